package be.ac.garvevex.cocompose.io.convert;

import be.ac.garvevex.cocompose.CoCompose;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.xmi.MalformedXMIException;
import javax.jmi.xmi.XmiReader;

import org.objectweb.modfact.jmi.reflect.RefPackageImpl;
import org.objectweb.modfact.jmi.xmi.XmiReaderImpl;

/**
 * Facade class for accessing the methods of the XMI reader wrapped within JMI.
 *
 * This class sets the system property "org.objectweb.modfact.resourceURL"
 * to the URL of the metamodel resources.
 */
public class XmiReaderFacade {
  /**
   * Static fields initialize in textual order, so BASE_URL must stay above the two createURL calls
   * that resolve against it.
   */
  private static final String BASE_URL = CoCompose.getDefault().getSetting("base.url");
  private static final URL RESOURCE_URL = createURL("metamodels");
  private static final URL M2_URL = createURL("metamodels/metamodel_UML13.xml");

  static {
    // Runs once when the class loads, before any XmiReaderImpl here is created. If base.url is
    // missing or malformed, createURL fails the class loading and says why.
    System.setProperty("org.objectweb.modfact.resourceURL", RESOURCE_URL.toString());
  }
  /**
   * Create an URL from a base, relative path.
   * @param path a String of the relative path.
   * @return an URL to the resources at the specified relative path (e.g. "metamodels").
   */
  private static URL createURL(String path) {
    // Resolution follows java.net.URL relative rules: base "file:/app/" with "metamodels" gives
    // "file:/app/metamodels". Without the trailing slash the last base segment is replaced
    // instead.
    URL url = null;
    try {
      url = new URL(new URL(BASE_URL), path);
    } catch (MalformedURLException ex) {
      throw new IllegalStateException("The base.url setting " + BASE_URL + " is no URL: " + ex.getMessage());
    }
    return url;
  }
  
  protected XmiReader reader = new XmiReaderImpl();
    
  /**
   * Reads the XMI document from the given stream into the M1 repository.
   *
   * @param in an input stream.
   * @param url the URL associated to the stream.
   * @throws IOException   if an I/O exception occurs.
   * @throws MalformedXMIException   if the XMI document is not well-formed.
   * @return a Collection of the elements described in the input stream.
   */
  public Collection read(InputStream in, String url) throws IOException, MalformedXMIException {
    // Every call reloads the UML 1.3 metamodel and builds a fresh M1 package before the document
    // itself is read.
    RefPackage m1 = getM1Repository(M2_URL.toString());
    return reader.read(in, url, m1);
  }

  public RefPackage getM2Repository() {
    return RefPackageImpl.getM2Repository();
  }
  
  /**
   * Reads the metamodel document at url into the shared M2 repository. It then builds the M1
   * repository from the Package metaobject named "UML", and returns null if there is none.
   */
  public RefPackage getM1Repository(String url) throws IOException, MalformedXMIException {
    RefPackage m2 = getM2Repository();
    reader.read(url, m2);
    RefObject packageMetaobject = getMetaobject(m2, "Package", "UML");
    if (packageMetaobject == null) {
      return null;
    }
    return RefPackageImpl.getM1Repository(packageMetaobject);
  }

  /**
   * Returns the model metaobject with the given name in the given repository.
   *
   * @param r a repository.
   * @param refClass the class of the model metaobject to search for.
   * @param refName the name of the model metaobject to search for.
   * @return the model metaobject with the given name in the given resources of the repository.
   */
  protected RefObject getMetaobject(RefPackage r, String refClass, String refName) {
    // A linear scan in which the first metaobject with a matching name wins.
    for (Iterator i = r.refClass(refClass).refAllOfClass().iterator(); i.hasNext();) {
      RefObject metaobject = (RefObject) i.next();
      Object name = metaobject.refGetValue("name");
      if (name.equals(refName)) {
        return metaobject;
      }
    }
    return null;
  }
}
