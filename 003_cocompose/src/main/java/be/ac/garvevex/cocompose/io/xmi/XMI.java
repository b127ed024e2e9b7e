/*
 * Builds qualified XML names for the xmi, CoCompose and Diagram namespaces used when model
 * elements are read and written.
 */
package be.ac.garvevex.cocompose.io.xmi;

/**
 * Representation of the XMI Namespace
 */
public abstract class XMI {
  public static final String NS = "xmi";
  public static final String NS_URI = "http://www.omg.org/XMI";

  public static String qName(String lname) {
    // href is returned bare and is never written as "xmi:href".
    if (lname.equals("href")) {
      return lname;
    } else {
      return new StringBuffer().append(NS).append(':').append(lname).toString();
    }
  }

  /**
   * Representation of the CoCompose Namespace.
   */
  public static class CoCompose {
    public static final String NS = "CoCompose";
    public static final String NS_URI = "http://ssel.garvevex.ac.be/cocompose";

    public static String qName(String lname) {
      // A name is prefixed only when its first letter is upper case: "Concept" gives
      // "CoCompose:Concept", while "name" stays "name". An empty string throws at charAt(0).
      if ((lname.toUpperCase().charAt(0) == lname.charAt(0))) {
        return new StringBuffer().append(NS).append(':').append(lname).toString();
      } else {
        return lname;
      }
    }
  }

  public static class Diagram {
    public static final String NS = "Diagram";
    public static final String NS_URI = "http://ssel.garvevex.ac.be/cocompose/diagram";

    public static String qName(String lname) {
      if ((lname.toUpperCase().charAt(0) == lname.charAt(0))) {
        return new StringBuffer().append(NS).append(':').append(lname).toString();
      } else {
        return lname;
      }
    }
  }
}
