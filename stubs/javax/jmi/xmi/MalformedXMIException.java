/*
 * Stand-in for javax.jmi.xmi.MalformedXMIException of the JMI 1.0 API, which no registry serves.
 */
package javax.jmi.xmi;

public class MalformedXMIException extends Exception {
  public MalformedXMIException(String message) {
    super(message);
  }
}
