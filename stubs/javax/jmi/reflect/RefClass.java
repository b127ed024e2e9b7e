/*
 * Stand-in for javax.jmi.reflect.RefClass of the JMI 1.0 API, which no registry serves: only the
 * member CoCompose calls. The working side is org.objectweb.modfact.jmi.reflect.RefPackageImpl.
 */
package javax.jmi.reflect;

import java.util.Collection;

public interface RefClass {
  /**
   * Returns the RefObjects of exactly this class in the package, in the order they were read.
   */
  Collection refAllOfClass();
}
