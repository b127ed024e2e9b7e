/*
 * Gives every model type an empty visit method, so a subclass overrides only the types it needs.
 * Visiting starts at visit, which passes the element the visitor held in current instead of this
 * object, so a subclass can send dispatch elsewhere. The class also stores a stacked visitor,
 * which it only keeps and returns and never calls.
 */
package be.ac.garvevex.cocompose.lang;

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
 * DefaultModelVisitor is an abstract ModelVisitor whose implementation does
 * nothing. Override the methods that are necessary to model the
 * behavior you expect.<br>
 * The DefaultModelVisitor also keeps track of a stacked visitor.
 * 
 */
public abstract class DefaultModelVisitor implements ModelVisitor {
/**
 * The visitor that visit gives to elements. It starts as this object, and because it is protected
 * a subclass may point it at another visitor, which then receives every element that reaches
 * visit.
 */
protected ModelVisitor current = this;
/**
 * Null until setStacked is called. Nothing in this class reads it except getStacked.
 */
private ModelVisitor stacked = null;

public void visit(VisitedElement element) throws ModelElementException {
	// The element's accept method does the dispatch and receives current rather than this, so a
	// replaced current visitor handles the element.
	element.accept(current);
}

/**
 * Empty on purpose as the root case. A type whose method is not overridden is skipped quietly,
 * with no exception thrown.
 */
public void visitModelElement(ModelElement modelElement) throws ModelElementException {
	// return empty
}

public void visitNamespace(Namespace namespace) throws ModelElementException {
	// return empty
}

public void visitModel(Model model) throws ModelElementException {
	// return empty
}

public void visitRelationship(Relationship relationship) throws ModelElementException {
	// return empty
}

public void visitRelationElement(RelationElement relationElement) throws ModelElementException {
	// return empty
}

public void visitRefinement(Refinement refinement) throws ModelElementException {
	// return empty
}

public void visitSolutionPattern(SolutionPattern solutionPattern) throws ModelElementException {
	// return empty
}

public void visitImplementationGenerator(ImplementationGenerator implementationGenerator) throws ModelElementException {
	// return empty
}

public void visitImplementationRolePart(ImplementationRolePart rolePart) throws ModelElementException {
	// return empty
}

public void visitImplementationPattern(ImplementationPattern implementationPattern) throws ModelElementException {
	// return empty
}

public void visitModelTransformation(ModelTransformation modelTransformation) throws ModelElementException {
	// return empty
}

public void visitRefinedElement(RefinedElement refinedElement) throws ModelElementException {
	// return empty
}

public void visitConcept(Concept concept) throws ModelElementException {
	// return empty
}

public void visitRole(Role role) throws ModelElementException {
	// return empty
}

public void visitConstraint(Constraint constraint) throws ModelElementException {
	// return empty
}

public void visitElementConstraint(ElementConstraint elementConstraint) throws ModelElementException {
	// return empty
}

public void visitCompositeConstraint(CompositeConstraint compositeConstraint) throws ModelElementException {
	// return empty
}

public void visitAndConstraint(AndConstraint andConstraint) throws ModelElementException {
	// return empty
}

public void visitOrConstraint(OrConstraint orConstraint) throws ModelElementException {
	// return empty
}

public void visitProperty(Property property) throws ModelElementException {
	// return empty
}

public void visitSimpleProperty(SimpleProperty simpleProperty) throws ModelElementException {
	// return empty
}

public void visitModelProperty(ModelProperty modelProperty) throws ModelElementException {
	// return empty
}

/**
 * Like every other case here this does nothing, and no method in this class forwards to another.
 * Overriding a general case such as visitModelElement therefore does not cover a Multiplicity or
 * any other type.
 */
public void visitMultiplicity(Multiplicity multiplicity) throws ModelElementException {
	// return empty
}

/** @see ModelVisitor#getStacked() */
public ModelVisitor getStacked() {
	// Returns the value last passed to setStacked, or null if it was never called.
	return stacked;
}

/** @see ModelVisitor#setStacked(ModelVisitor) */
public void setStacked(ModelVisitor stacked) {
	// Replaces the previous value and leaves that value alone. Null is accepted and restores the
	// initial state.
	this.stacked = stacked;
}

}
