/*
 * Stand-in for javax.jmi.xmi.XmiReader of the JMI 1.0 API, which no registry serves: only the
 * members CoCompose calls. The working side is org.objectweb.modfact.jmi.xmi.XmiReaderImpl.
 */
package javax.jmi.xmi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import javax.jmi.reflect.RefPackage;

public interface XmiReader {
  /**
   * Reads the XMI document at the given URI into the extent and returns its outermost objects.
   */
  Collection read(String uri, RefPackage extent) throws IOException, MalformedXMIException;

  /**
   * Reads the XMI document from the stream (uri names it) into the extent and returns its
   * outermost objects.
   */
  Collection read(InputStream stream, String uri, RefPackage extent) throws IOException, MalformedXMIException;
}
