/*
 * Stand-in for org.objectweb.modfact.jmi.xmi.XmiReaderImpl of ObjectWeb ModFact, which no registry
 * serves. It reads XMI 1.x with the JDK's DOM parser into an org.objectweb.modfact.jmi.reflect.
 * RefPackageImpl. Under XMI.content, an element named after a class of the package, with or
 * without prefix or dotted path ("UML:Class", "Foundation.Core.Class"), becomes an object. Its XML
 * attributes and child elements are its features, named by their last dotted part
 * ("Foundation.Core.ModelElement.name" gives "name"): an xmi.value or text gives a String, nested
 * objects and xmi.idref references give a List. Elements of classes the package lacks are skipped
 * with all they hold, and so are references to them. A document that is not XML, not XMI, or
 * refers to an xmi.id it lacks is refused with MalformedXMIException.
 */
package org.objectweb.modfact.jmi.xmi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.xmi.MalformedXMIException;
import javax.jmi.xmi.XmiReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.objectweb.modfact.jmi.reflect.RefPackageImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmiReaderImpl implements XmiReader {
  private RefPackageImpl extent;
  /**
   * xmi.id to its element, for the whole document.
   */
  private Map elements;
  /**
   * Element to the object read from it, or to null if its class is unknown.
   */
  private Map objects;

  public Collection read(String uri, RefPackage extent) throws IOException, MalformedXMIException {
    InputStream in = new URL(uri).openStream();
    try {
      return read(in, uri, extent);
    } finally {
      in.close();
    }
  }

  public Collection read(InputStream stream, String uri, RefPackage extent) throws IOException, MalformedXMIException {
    Document document;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // XMI 1.0 files name a DTD that is seldom at hand and not needed.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler());
      document = builder.parse(stream, uri);
    } catch (SAXException e) {
      throw new MalformedXMIException(uri + ": " + e.getMessage());
    } catch (ParserConfigurationException e) {
      throw new MalformedXMIException(e.getMessage());
    }
    Element root = document.getDocumentElement();
    Element content = null;
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeName().equals("XMI.content")) {
        content = (Element) n;
      }
    }
    if (!root.getNodeName().equals("XMI") || content == null) {
      throw new MalformedXMIException(uri + ": not an XMI document");
    }
    this.extent = (RefPackageImpl) extent;
    elements = new HashMap();
    objects = new HashMap();
    NodeList all = document.getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++) {
      Element e = (Element) all.item(i);
      if (e.hasAttribute("xmi.id")) {
        elements.put(e.getAttribute("xmi.id"), e);
      }
    }
    List outermost = new ArrayList();
    for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && object((Element) n) != null) {
        outermost.add(object((Element) n));
      }
    }
    return outermost;
  }

  /**
   * Returns the object read from the element, reading it on first call; null if its class is
   * unknown. The object is recorded before its features are read, so references may cycle.
   */
  private RefObject object(Element element) throws MalformedXMIException {
    if (objects.containsKey(element)) {
      return (RefObject) objects.get(element);
    }
    RefPackageImpl.RefObjectImpl object = extent.create(lastPart(element.getNodeName()));
    objects.put(element, object);
    if (object == null) {
      return null;
    }
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      if (!a.getNodeName().startsWith("xmi.") && !a.getNodeName().startsWith("xmlns")) {
        object.set(a.getNodeName(), a.getNodeValue());
      }
    }
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && !n.getNodeName().startsWith("XMI.")) {
        object.set(lastPart(n.getNodeName()), value((Element) n));
      }
    }
    return object;
  }

  /**
   * Returns the value a feature element holds: its xmi.value or text, or the List of the objects
   * it nests or refers to.
   */
  private Object value(Element feature) throws MalformedXMIException {
    if (feature.hasAttribute("xmi.value")) {
      return feature.getAttribute("xmi.value");
    }
    List values = null;
    for (Node n = feature.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        Element e = (Element) n;
        if (e.hasAttribute("xmi.idref")) {
          e = (Element) elements.get(e.getAttribute("xmi.idref"));
          if (e == null) {
            throw new MalformedXMIException("no element has xmi.id " + ((Element) n).getAttribute("xmi.idref"));
          }
        }
        values = values == null ? new ArrayList() : values;
        if (object(e) != null) {
          values.add(object(e));
        }
      }
    }
    return values == null ? feature.getTextContent().trim() : values;
  }

  /**
   * "UML:Namespace.ownedElement" gives "ownedElement", "Foundation.Core.Class" gives "Class".
   */
  private static String lastPart(String name) {
    String local = name.substring(name.indexOf(':') + 1);
    return local.substring(local.lastIndexOf('.') + 1);
  }
}
