/*
 * Copies XMI attribute values onto a model element. setAttributes supplies the SAX attributes;
 * visiting the element then runs each override, which calls super and then reads its own keys. An
 * absent attribute leaves the element's current value alone, so reading never clears a field.
 */
package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.constraints.Constraint;
import be.ac.garvevex.cocompose.lang.core.ImplementationPattern;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;

import org.xml.sax.Attributes;

/**
 * Visitor that reads the attributes of a ModelElement from an XMI file.
 */
public class XMIElementAttributesReader extends DefaultSuperModelVisitor {

  /**
   * Must be set before any visit, because every override calls getValue on it without a null
   * check.
   */
  private Attributes atts = null;

  /**
   * XMI Attributes of the ModelElement.
   * @param atts the XMI attributes to read.
   */
  public void setAttributes(Attributes atts) {
    this.atts = atts;
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitModelElement(be.ac.garvevex.cocompose.lang.core.ModelElement)
   */
  public void visitModelElement(ModelElement modelElement) throws ModelElementException {
    super.visitModelElement(modelElement);
    
    // Looked up by the qualified name "xmi:id".
    String id = atts.getValue(XMI.qName("id"));
    if (id != null) { modelElement.setId(id); }

    // CoCompose.qName leaves "name" unprefixed, so the key is plain "name", the same qualified
    // name XMIElementAttributesWriter uses.
    String name = atts.getValue(XMI.CoCompose.qName("name"));
    if (name != null) { modelElement.setName(name); }
  }
    
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitRefinedElement(be.ac.garvevex.cocompose.lang.core.RefinedElement)
   */
  public void visitRefinedElement(RefinedElement refinedElement) throws ModelElementException {
    super.visitRefinedElement(refinedElement);
    
    String iconUri = atts.getValue(XMI.CoCompose.qName("iconUri"));
    if (iconUri != null) { refinedElement.setIconUri(iconUri); }
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitImplementationPattern(be.ac.garvevex.cocompose.lang.core.ImplementationPattern)
   */
  public void visitImplementationPattern(ImplementationPattern implementationPattern) throws ModelElementException {
    super.visitImplementationPattern(implementationPattern);

    // The content attribute is read only for implementation patterns; when it is absent, any
    // existing content stays.
    String content = atts.getValue(XMI.CoCompose.qName("content"));
    if (content != null) { implementationPattern.setContent(content); }
  }
  
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor#visitConstraint(be.ac.garvevex.cocompose.lang.constraints.Constraint)
   */
  public void visitConstraint(Constraint constraint) throws ModelElementException {
    super.visitConstraint(constraint);

    String inverted = atts.getValue(XMI.CoCompose.qName("inverted"));
    if (inverted != null) {
      // The comparison is exact and case-sensitive: "true" sets true, while "TRUE", "yes" or ""
      // set false. A missing attribute leaves the flag as it was.
      if (inverted.equals("true")) {
        constraint.setInverted(true);
      } else {
        constraint.setInverted(false);
      }
    }
  }
  
}
