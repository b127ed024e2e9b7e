/*
 * Stand-in for org.eclipse.swt.custom.TableTree, which SWT dropped after the 3.x releases this
 * plug-in was built for. JFace 3.3's ColorCellEditor (the property sheet's colour cell) asks
 * whether its control is a TableTree; no TableTree widget exists here, so the class has no
 * members. The SWT jar is signed and the class loader refuses an unsigned class in its package, so
 * PlatformStandIn defines this one under SWT's own protection domain before the workbench opens.
 */
package org.eclipse.swt.custom;

public class TableTree {
}
