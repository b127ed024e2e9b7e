/*
 * Stand-in for org.objectweb.modfact.jmi.reflect.RefPackageImpl of ObjectWeb ModFact, which no
 * registry serves: the two repositories CoCompose asks for, as plain in-memory packages of objects
 * that org.objectweb.modfact.jmi.xmi.XmiReaderImpl fills from XMI.
 */
package org.objectweb.modfact.jmi.reflect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

public class RefPackageImpl implements RefPackage {
  /**
   * The MOF kinds the M2 repository knows: a metamodel is read as a Package of Classes.
   */
  private static final String[] MOF_CLASSES = {"Package", "Class"};
  private static RefPackageImpl M2 = null;

  /**
   * Class name to its RefClassImpl.
   */
  private Map classes = new HashMap();

  /**
   * Returns the M2 repository shared by all readers, made on first use; metamodels read into it
   * stay there.
   */
  public static RefPackage getM2Repository() {
    if (M2 == null) {
      M2 = new RefPackageImpl();
      for (int i = 0; i < MOF_CLASSES.length; i++) {
        RefObjectImpl metaobject = new RefObjectImpl(null);
        metaobject.set("name", MOF_CLASSES[i]);
        M2.classes.put(MOF_CLASSES[i], new RefClassImpl(metaobject));
      }
    }
    return M2;
  }

  /**
   * Returns a new, empty M1 repository with a class for each Class metaobject in the "contents" of
   * the given Package metaobject.
   */
  public static RefPackage getM1Repository(RefObject packageMetaobject) {
    RefPackageImpl m1 = new RefPackageImpl();
    Object contents = packageMetaobject.refGetValue("contents");
    if (contents instanceof Collection) {
      for (Iterator i = ((Collection) contents).iterator(); i.hasNext();) {
        RefObject metaobject = (RefObject) i.next();
        if ("Class".equals(metaobject.refMetaObject().refGetValue("name"))) {
          m1.classes.put(metaobject.refGetValue("name"), new RefClassImpl(metaobject));
        }
      }
    }
    return m1;
  }

  public RefClass refClass(String className) {
    return (RefClass) classes.get(className);
  }

  /**
   * Creates an object of the named class in this package, or returns null if it has no such class.
   */
  public RefObjectImpl create(String className) {
    RefClassImpl refClass = (RefClassImpl) classes.get(className);
    if (refClass == null) {
      return null;
    }
    RefObjectImpl object = new RefObjectImpl(refClass.metaobject);
    refClass.objects.add(object);
    return object;
  }

  static class RefClassImpl implements RefClass {
    private RefObject metaobject;
    private List objects = new ArrayList();

    RefClassImpl(RefObject metaobject) {
      this.metaobject = metaobject;
    }

    public Collection refAllOfClass() {
      return objects;
    }
  }

  /**
   * An object with the feature values it was read with; features it was not given are null.
   */
  public static class RefObjectImpl implements RefObject {
    private RefObject metaobject;
    private Map values = new HashMap();

    RefObjectImpl(RefObject metaobject) {
      this.metaobject = metaobject;
    }

    public Object refGetValue(String featureName) {
      return values.get(featureName);
    }

    public RefObject refMetaObject() {
      return metaobject;
    }

    public void set(String featureName, Object value) {
      values.put(featureName, value);
    }
  }
}
