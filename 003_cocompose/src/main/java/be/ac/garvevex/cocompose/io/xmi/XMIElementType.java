/*
 * Maps a model element to the qualified name written as its xmi:type, such as "CoCompose:Concept".
 * visit clears the stored name and passes the inherited current field to the element's accept.
 * Whichever override below that accept reaches assigns the name, and getType reads it back. Each
 * override only assigns and none calls super or another visit method, so if accept invokes several
 * of them the last assignment wins. XMIElementAttributesWriter keeps one instance and calls visit
 * and then getType for each element.
 */
package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.lang.DefaultModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.VisitedElement;
import be.ac.garvevex.cocompose.lang.constraints.AndConstraint;
import be.ac.garvevex.cocompose.lang.constraints.CompositeConstraint;
import be.ac.garvevex.cocompose.lang.constraints.Constraint;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.constraints.OrConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.ImplementationGenerator;
import be.ac.garvevex.cocompose.lang.core.ImplementationPattern;
import be.ac.garvevex.cocompose.lang.core.ImplementationRolePart;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.ModelTransformation;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.Refinement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;
import be.ac.garvevex.cocompose.lang.properties.Property;
import be.ac.garvevex.cocompose.lang.properties.SimpleProperty;

/**
 * Visitor that returns the type of a particular ModelElement as a String.
 * 
 * String type property contains the qualified XMI type of a particular ModelElement.
 */
public class XMIElementType extends DefaultModelVisitor {
  
  /**
   * Holds the result of the latest visit; it is null before any visit and right after visit resets
   * it.
   */
  private String type = null;
  
  public XMIElementType() { }
  
  /**
   * Returns the last type if the visitor was visiting a ModelElement child, null otherwise.
   *
   * @return the XMI Element Type.
   */
  public String getType() {
    // Null when the element's accept reached none of the overrides in this class, so callers must
    // allow for a missing type.
    return type; 
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitModelElement(be.ac.garvevex.cocompose.lang.core.ModelElement)
   */
  public void visitModelElement(ModelElement modelElement) throws ModelElementException {
    // Traced: qName("ModelElement") finds that 'M' equals its upper-case form, so it returns
    // "CoCompose" + ':' + "ModelElement", giving "CoCompose:ModelElement".
    type = XMI.CoCompose.qName("ModelElement");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitNamespace(be.ac.garvevex.cocompose.lang.core.Namespace)
   */
  public void visitNamespace(Namespace namespace) throws ModelElementException {
    // Only assigns and does not fall through to visitModelElement, so a namespace is reported as
    // "CoCompose:Namespace" and nothing more general.
    type = XMI.CoCompose.qName("Namespace");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitModel(be.ac.garvevex.cocompose.lang.core.Model)
   */
  public void visitModel(Model model) throws ModelElementException {
    // Gives "CoCompose:Model"; XMIElementAttributesWriter.visitModel removes the xmi:type
    // attribute again, so the model's written attributes do not keep this value.
    type = XMI.CoCompose.qName("Model");
  }
  
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitRelationship(be.ac.garvevex.cocompose.lang.core.Relationship)
   */
  public void visitRelationship(Relationship relationship) throws ModelElementException {
    // Each local name here starts with a capital letter; with a lower-case first letter, qName
    // would return the name bare, without the CoCompose: prefix.
    type = XMI.CoCompose.qName("Relationship");
  }
  
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitRelationElement(be.ac.garvevex.cocompose.lang.core.RelationElement)
   */
  public void visitRelationElement(RelationElement relationElement) throws ModelElementException {
    // The string is built anew with a StringBuffer on every call and is not cached.
    type = XMI.CoCompose.qName("RelationElement");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitRefinement(be.ac.garvevex.cocompose.lang.core.Refinement)
   */
  public void visitRefinement(Refinement refinement) throws ModelElementException {
    // The names are plain literals, independent of the Java class names; changing a literal
    // changes the xmi:type text written for that kind.
    type = XMI.CoCompose.qName("Refinement");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitSolutionPattern(be.ac.garvevex.cocompose.lang.core.SolutionPattern)
   */
  public void visitSolutionPattern(SolutionPattern solutionPattern) throws ModelElementException {
    type = XMI.CoCompose.qName("SolutionPattern");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitImplementationGenerator(be.ac.garvevex.cocompose.lang.core.ImplementationGenerator)
   */
  public void visitImplementationGenerator(ImplementationGenerator implementationGenerator) throws ModelElementException {
    // Like every override here, this uses its argument only for dispatch and never reads it.
    type = XMI.CoCompose.qName("ImplementationGenerator");
  }
  
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitImplementationRolePart(be.ac.garvevex.cocompose.lang.core.ImplementationRolePart)
   */
  public void visitImplementationRolePart(ImplementationRolePart rolePart) throws ModelElementException {
    // Although the parameter is called rolePart, the written type keeps the full name
    // "CoCompose:ImplementationRolePart".
    type = XMI.CoCompose.qName("ImplementationRolePart");
  }
  
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitImplementationPattern(be.ac.garvevex.cocompose.lang.core.ImplementationPattern)
   */
  public void visitImplementationPattern(ImplementationPattern implementationPattern) throws ModelElementException {
    // XMIElementAttributesWriter adds the content attribute for this kind separately; this visitor
    // contributes only the type name.
    type = XMI.CoCompose.qName("ImplementationPattern");
  }
  
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitModelTransformation(be.ac.garvevex.cocompose.lang.core.ModelTransformation)
   */
  public void visitModelTransformation(ModelTransformation modelTransformation) throws ModelElementException {
    type = XMI.CoCompose.qName("ModelTransformation");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitRefinedElement(be.ac.garvevex.cocompose.lang.core.RefinedElement)
   */
  public void visitRefinedElement(RefinedElement refinedElement) throws ModelElementException {
    // The writer's visitRefinedElement adds iconUri independently; this visitor sets only the
    // type, and the two do not share state.
    type = XMI.CoCompose.qName("RefinedElement");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitConcept(be.ac.garvevex.cocompose.lang.core.Concept)
   */
  public void visitConcept(Concept concept) throws ModelElementException {
    // UMLToCoCompose builds every owned element through factory.createConcept; those elements are
    // written as "CoCompose:Concept" when their accept calls this method.
    type = XMI.CoCompose.qName("Concept");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitRole(be.ac.garvevex.cocompose.lang.core.Role)
   */
  public void visitRole(Role role) throws ModelElementException {
    type = XMI.CoCompose.qName("Role");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitConstraint(be.ac.garvevex.cocompose.lang.constraints.Constraint)
   */
  public void visitConstraint(Constraint constraint) throws ModelElementException {
    // Constraint subtypes have their own overrides; a constraint whose accept calls only this
    // method is typed "CoCompose:Constraint".
    type = XMI.CoCompose.qName("Constraint");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitElementConstraint(be.ac.garvevex.cocompose.lang.constraints.ElementConstraint)
   */
  public void visitElementConstraint(ElementConstraint elementConstraint) throws ModelElementException {
    type = XMI.CoCompose.qName("ElementConstraint");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitCompositeConstraint(be.ac.garvevex.cocompose.lang.constraints.CompositeConstraint)
   */
  public void visitCompositeConstraint(CompositeConstraint compositeConstraint) throws ModelElementException {
    // CompositeConstraint, AndConstraint and OrConstraint each assign their own name; which one
    // ends up stored depends only on the calls made by the element's accept.
    type = XMI.CoCompose.qName("CompositeConstraint");
  }
  
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitAndConstraint(be.ac.garvevex.cocompose.lang.constraints.AndConstraint)
   */
  public void visitAndConstraint(AndConstraint andConstraint) throws ModelElementException {
    type = XMI.CoCompose.qName("AndConstraint");
  }
  
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitOrConstraint(be.ac.garvevex.cocompose.lang.constraints.OrConstraint)
   */
  public void visitOrConstraint(OrConstraint orConstraint) throws ModelElementException {
    type = XMI.CoCompose.qName("OrConstraint");
  }
  
  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitProperty(be.ac.garvevex.cocompose.lang.properties.Property)
   */
  public void visitProperty(Property property) throws ModelElementException {
    // Gives "CoCompose:Property"; SimpleProperty and ModelProperty below assign their own names
    // instead.
    type = XMI.CoCompose.qName("Property");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitSimpleProperty(be.ac.garvevex.cocompose.lang.properties.SimpleProperty)
   */
  public void visitSimpleProperty(SimpleProperty simpleProperty) throws ModelElementException {
    type = XMI.CoCompose.qName("SimpleProperty");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitModelProperty(be.ac.garvevex.cocompose.lang.properties.ModelProperty)
   */
  public void visitModelProperty(ModelProperty modelProperty)
      throws ModelElementException {
    type = XMI.CoCompose.qName("ModelProperty");
  }

  /**
   * @see be.ac.garvevex.cocompose.lang.DefaultModelVisitor#visitMultiplicity(be.ac.garvevex.cocompose.lang.datatypes.Multiplicity)
   */
  public void visitMultiplicity(Multiplicity multiplicity) throws ModelElementException {
    // Multiplicity belongs to the datatypes package yet gets the same CoCompose prefix; the writer
    // adds its lower and upper attributes separately.
    type = XMI.CoCompose.qName("Multiplicity");
  }
  
  /**
   * Reset the last type returned.
   * @param visitedElement is the element to visit.
   * @throws ModelElementException when the visit fails.
   */
  public void visit(VisitedElement visitedElement) throws ModelElementException {
    // The reset matters because one instance serves many elements: without it, an element whose
    // accept reached no override would report the previous element's type.
    type = null;
    // accept receives the inherited current field rather than this object.
    visitedElement.accept(current);
  }


}
