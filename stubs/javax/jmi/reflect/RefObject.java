/*
 * Stand-in for javax.jmi.reflect.RefObject of the JMI 1.0 API, which no registry serves: only the
 * members CoCompose calls. The working side is org.objectweb.modfact.jmi.reflect.RefPackageImpl.
 */
package javax.jmi.reflect;

public interface RefObject {
  /**
   * Returns the value of the named attribute or reference: a String for a single value, a
   * Collection of RefObjects for nested or referenced objects, null if the object has none.
   */
  Object refGetValue(String featureName);

  /**
   * Returns the metaobject this object is an instance of.
   */
  RefObject refMetaObject();
}
