/*
 * Reads the cross-references that an XMI element's attributes hold as ids and links them to the
 * objects already built, using a caller-supplied map from id to element. setAttributes must be
 * called with the element's attributes before the Model is visited. visitModel then resolves the
 * defaultConcept and defaultRole ids and sets the link on both sides.
 */
package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Role;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Visitor that reads the links (references) from XMI files to ModelElements.
 */
public class XMIElementLinkAttributesReader extends DefaultSuperModelVisitor {

  private Attributes atts = null;
  private Map elementMap = null;
  
  /**
   * Needs the elementMap to look up ids.
   */
  public XMIElementLinkAttributesReader(Map elementMap) throws ModelElementException {
    // A null map is rejected up front, so getFromElementMap can look ids up without checking the
    // map.
    if (elementMap == null) throw new ModelElementException("ElementMap may not be null");
    this.elementMap = elementMap;
  }
  
  /**
   * XMI Attributes of the ModelElement.
   * @param atts the XMI attributes to read.
   */
  public void setAttributes(Attributes atts) {
    this.atts = atts;
  }
  
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitModel(be.ac.garvevex.cocompose.lang.core.Model)
   */
  public void visitModel(Model model) throws ModelElementException {
    super.visitModel(model);

    // A missing attribute yields null, which getFromElementMap passes through, so the instanceof
    // test fails and no default concept is set. An id that maps to something other than a Concept
    // is skipped the same way.
    String defConceptId = atts.getValue(XMI.CoCompose.qName("defaultConcept"));
    Object defConcept = getFromElementMap(defConceptId);
    if (defConcept instanceof Concept) {
      // The link is set in both directions, from the model to the concept and from the concept
      // back to the model.
      model.setDefaultConcept((Concept) defConcept);
      ((Concept) defConcept).setDefaultConceptOf(model);
    }

    String defRoleId = atts.getValue(XMI.CoCompose.qName("defaultRole"));
    Object defRole = getFromElementMap(defRoleId);
    if (defRole instanceof Role) {
      model.setDefaultRole((Role) defRole);
      ((Role) defRole).setDefaultRoleOf(model);
    }

  }

  private Object getFromElementMap(String id) {
    // Guards the lookup so that an absent attribute never reaches the map as a null key.
    if (id == null) return null;
    return elementMap.get(id);
  }
}
