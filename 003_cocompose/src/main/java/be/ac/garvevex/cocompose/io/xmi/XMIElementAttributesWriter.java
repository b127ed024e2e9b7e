package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.VisitedElement;
import be.ac.garvevex.cocompose.lang.constraints.Constraint;
import be.ac.garvevex.cocompose.lang.core.ImplementationPattern;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Visitor that writes the attributes of a ModelElement to an XMI file. This visitor has these responsibilities:
 * <ul>
 * <li>Write the type attribute of the ModelElement.</li>
 * <li>Write the lower and upper properties of the Multiplicity.</li>
 * <li>Add the rootAttributes to the ModelElement. (This is normally only the root "model" element)
 * </ul>
 */
public class XMIElementAttributesWriter extends DefaultSuperModelVisitor {

  /**
   * A single attribute list is reused for every element and cleared on each visit. The Attributes
   * returned by getAttributes are therefore only valid until the next visit.
   */
  private AttributesImpl attributes = new AttributesImpl();
  private XMIElementType type = new XMIElementType();
  private Attributes rootAttributes = null;

  public XMIElementAttributesWriter() { }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitModelElement(be.ac.garvevex.cocompose.lang.core.ModelElement)
   */
  public void visitModelElement(ModelElement modelElement) throws ModelElementException {
    super.visitModelElement(modelElement);

    // Root attributes are added first, so they come before type and id in the written order.
    addRootAttributes();

    // The type visitor must run before the type attribute is added below, because getType is read
    // from it.
    type.visit(modelElement);

    // TODO: Make ModelElementType a Datatype?!? and get rid of XMIElementType.java
    attributes.addAttribute(XMI.NS_URI, "type", XMI.qName("type"), "CDATA", type.getType());
    // The id is added on every visit, with no null check, unlike name.
    attributes.addAttribute(XMI.NS_URI, "id", XMI.qName("id"), "ID", modelElement.getId());
    if (modelElement.getName() != null)
      { attributes.addAttribute(XMI.CoCompose.NS_URI, "name", XMI.CoCompose.qName("name"), "CDATA", modelElement.getName()); }
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitRefinedElement(be.ac.garvevex.cocompose.lang.core.RefinedElement)
   */
  public void visitRefinedElement(RefinedElement refinedElement) throws ModelElementException {
    super.visitRefinedElement(refinedElement);

    if (refinedElement.getIconUri() != null) {
      attributes.addAttribute(XMI.CoCompose.NS_URI, "iconUri", XMI.CoCompose.qName("iconUri"), "CDATA", refinedElement.getIconUri());
    }
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitModel(be.ac.garvevex.cocompose.lang.core.Model)
   */
  public void visitModel(Model model) throws ModelElementException {
    // For the Model itself, name and type are removed again. The type removal relies on
    // visitModelElement having added it earlier in this visit; otherwise getIndex returns -1 and
    // removeAttribute rejects that index.
    super.visitModel(model);

    if (attributes.getIndex(XMI.CoCompose.qName("name")) > -1) {
      attributes.removeAttribute(attributes.getIndex(XMI.CoCompose.qName("name")));
    }
    
    attributes.removeAttribute(attributes.getIndex(XMI.qName("type")));
    
    if (model.getDefaultConcept() != null) {
      // Default concept and role are written as id references, which
      // XMIElementLinkAttributesReader resolves through its element map.
      attributes.addAttribute(XMI.CoCompose.NS_URI, "defaultConcept", XMI.CoCompose.qName("defaultConcept"), "CDATA", model.getDefaultConcept().getId());
    }
    if (model.getDefaultRole() != null) {
      attributes.addAttribute(XMI.CoCompose.NS_URI, "defaultRole", XMI.CoCompose.qName("defaultRole"), "CDATA", model.getDefaultRole().getId());
    }
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitImplementationPattern(be.ac.garvevex.cocompose.lang.core.ImplementationPattern)
   */
  public void visitImplementationPattern(ImplementationPattern implementationPattern) throws ModelElementException {
    super.visitImplementationPattern(implementationPattern);

    if (implementationPattern.getContent() != null) {
      attributes.addAttribute(XMI.CoCompose.NS_URI, "content", XMI.CoCompose.qName("content"), "CDATA", implementationPattern.getContent());
    }
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitConstraint(be.ac.garvevex.cocompose.lang.constraints.Constraint)
   */
  public void visitConstraint(Constraint constraint) throws ModelElementException {
    super.visitConstraint(constraint);

    // The flag is always written, as "true" or "false", so the reader always finds a value.
    if (constraint.isInverted()) {
      attributes.addAttribute(XMI.CoCompose.NS_URI, "inverted", XMI.CoCompose.qName("inverted"), "CDATA", "true");
    } else {
      attributes.addAttribute(XMI.CoCompose.NS_URI, "inverted", XMI.CoCompose.qName("inverted"), "CDATA", "false");
    }
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitMultiplicity(be.ac.garvevex.cocompose.lang.datatypes.Multiplicity)
   */
  public void visitMultiplicity(Multiplicity multiplicity) throws ModelElementException {
    super.visitMultiplicity(multiplicity);

    // Bounds are written as decimal text, e.g. lower 0 and upper 1 become "0" and "1". No other
    // mapping is applied to them.
    attributes.addAttribute(XMI.CoCompose.NS_URI, "lower", XMI.CoCompose.qName("lower"), "CDATA", Integer.toString(multiplicity.getLower()));
    attributes.addAttribute(XMI.CoCompose.NS_URI, "upper", XMI.CoCompose.qName("upper"), "CDATA", Integer.toString(multiplicity.getUpper()));
  }

  public Attributes getAttributes() {
    return attributes;
  }
  
  /**
   * Visits the given element and accordingly edits its attributes.
   *
   * @param visitedElement is the element to to visit.
   * @throws ModelElementException if an error occurs while visiting the element.
   */
  public void visit(VisitedElement visitedElement) throws ModelElementException {
    // Cleared before accept so attributes of the previous element do not carry over.
    attributes.clear();
    visitedElement.accept(current);
  }
  
  /**
   * @return Returns the rootAttributes.
   */
  public Attributes getRootAttributes() {
    return rootAttributes;
  }
  
  /**
   * The root XMI attributes of the Model.
   * @param rootAttributes The rootAttributes to set.
   */
  public void setRootAttributes(Attributes rootAttributes) {
    this.rootAttributes = rootAttributes;
  }
  
  /**
   * Add the pending rootAttributes to the current XMI ModelElement,
   * then set rootAttributes to null so they are added only once.
   */
  private void addRootAttributes() {
    if (rootAttributes != null) {
      for (int index = 0; index < rootAttributes.getLength(); index++) {
        attributes.addAttribute(rootAttributes.getURI(index), rootAttributes.getLocalName(index), 
                                rootAttributes.getQName(index), rootAttributes.getType(index), rootAttributes.getValue(index));
      }
      // Clearing after the first use means only the first element visited, normally the model,
      // receives the root attributes.
      setRootAttributes(null);
    }
  }

  public void setStacked(ModelVisitor stacked) {
    super.setStacked(stacked);
    // The nested type visitor is given the same stacked visitor as this one.
    type.setStacked(stacked);
  }
}
