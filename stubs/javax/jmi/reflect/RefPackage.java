/*
 * Stand-in for javax.jmi.reflect.RefPackage of the JMI 1.0 API, which no registry serves: only the
 * member CoCompose calls. The working side is org.objectweb.modfact.jmi.reflect.RefPackageImpl.
 */
package javax.jmi.reflect;

public interface RefPackage {
  /**
   * Returns the class proxy of the named metaclass, or null if this package has no such class.
   */
  RefClass refClass(String className);
}
