/*
 * Turns a collection of JMI reflective objects into a CoCompose model. convert stores the
 * collection and picks the first object whose metaobject is named "Model". parseElement then walks
 * that object's ownedElement tree depth first, creating one Concept per owned object and copying
 * names.
 */
package be.ac.garvevex.cocompose.io.convert;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.log.Log;

import java.util.Collection;
import java.util.Iterator;

import javax.jmi.reflect.RefObject;

/**
 * Converts a collection of UML elements into a CoCompose model.
 */
public class UMLToCoCompose {
  
  private CoCompose settings = CoCompose.getDefault();
  private Log log = settings.getLog();
  private ModelFactory factory = settings.getFactory();
  
  protected Collection umlElements = null;
    
  public UMLToCoCompose() {
  }
  
  public Model convert(Collection umlElements) throws ModelElementException {
    this.umlElements = umlElements;
    
    RefObject modelObject = findObject("Model");
    if (modelObject == null) {
      // When the collection holds no Model object, the result is null rather than an empty model.
      return null;
    }

    Model model = factory.createModel();
    parseElement(model, modelObject);

    return model;
  }

  protected void parseElement(Namespace element, RefObject umlElement) throws ModelElementException {

    // Set the name
    Object name = umlElement.refGetValue("name");
    if (name != null) { element.setName(name.toString()); }
      
    try {
      // Set child elements
      Object ownedElements = umlElement.refGetValue("ownedElement");
      // A missing or non-collection ownedElement value means a leaf: the name is kept and no
      // children are added.
      if (!(ownedElements instanceof Collection)) {
        return;
      }
      for (Iterator i = ((Collection) ownedElements).iterator(); i.hasNext();) {
        RefObject ownedObject = (RefObject) i.next();
        Concept concept = factory.createConcept();
        // The concept is attached to its owner before its own subtree is parsed.
        element.addOwnedElement(concept);
        parseElement(concept, ownedObject);
      }
    } catch (RuntimeException e) {
      log.log(e.getMessage(), 1, e);
    }
  }
  
  protected RefObject findObject(String objectType) {
    for (Iterator i = umlElements.iterator(); i.hasNext();) {
      RefObject umlObject = (RefObject) i.next();
      if (((umlObject.refMetaObject()).refGetValue("name")).equals(objectType)) {
        return umlObject;
      }
    }
    return null;
  }
}
