/*
 * Turns each model-type case into a call to the case for its direct supertype, so a visit climbs
 * one step at a time until it reaches the empty visitModelElement. Every forward goes through
 * current. With current left as this, an override of a general case such as visitNamespace also
 * runs for every type below it, and if current is replaced, that visitor receives the forwarded
 * calls. visitModelElement and visitMultiplicity are not overridden and keep their empty defaults.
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
import be.ac.garvevex.cocompose.lang.core.ModelTransformation;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.Refinement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;
import be.ac.garvevex.cocompose.lang.properties.Property;
import be.ac.garvevex.cocompose.lang.properties.SimpleProperty;

/**
 * DefaultSuperModelVisitor is a ModelVisitor that will make every method
 * use its supertype. This means that visiting a Concept will call the
 * method visitRefinedElement. If the super type is adorned, for example, with
 * post- and/or pre-behavior, it will be executed normally.
 * 
 */
public abstract class DefaultSuperModelVisitor extends DefaultModelVisitor {

public void visitNamespace(Namespace namespace) throws ModelElementException {
	// Namespace sits one step above the root. Visiting a Model goes visitModel, visitNamespace,
	// then the empty visitModelElement.
	current.visitModelElement(namespace);
}

public void visitModel(Model model) throws ModelElementException {
	current.visitNamespace(model);
}

public void visitRelationship(Relationship relationship) throws ModelElementException {
	// Relationship goes straight to visitModelElement without passing Namespace, so an override of
	// visitNamespace never sees relationships.
	current.visitModelElement(relationship);
}

public void visitRelationElement(RelationElement relationElement) throws ModelElementException {
	current.visitNamespace(relationElement);
}

public void visitRefinement(Refinement refinement) throws ModelElementException {
	current.visitNamespace(refinement);
}

public void visitSolutionPattern(SolutionPattern solutionPattern) throws ModelElementException {
	// A SolutionPattern climbs three steps: visitRefinement, visitNamespace, then
	// visitModelElement.
	current.visitRefinement(solutionPattern); 
}

public void visitImplementationGenerator(ImplementationGenerator implementationGenerator) throws ModelElementException {
	current.visitRefinement(implementationGenerator);
}

public void visitImplementationRolePart(ImplementationRolePart rolePart) throws ModelElementException {
	current.visitNamespace(rolePart);
}

public void visitImplementationPattern(ImplementationPattern implementationPattern) throws ModelElementException {
	current.visitRefinement(implementationPattern);
}

public void visitModelTransformation(ModelTransformation modelTransformation) throws ModelElementException {
	current.visitRefinement(modelTransformation);
}

public void visitRefinedElement(RefinedElement refinedElement) throws ModelElementException {
	// Concept and Role both pass through here. For a Concept the full chain is visitConcept,
	// visitRefinedElement, visitRelationElement, visitNamespace, visitModelElement.
	current.visitRelationElement(refinedElement);
}

public void visitConcept(Concept concept) throws ModelElementException {
	current.visitRefinedElement(concept);
}

public void visitRole(Role role) throws ModelElementException {
	current.visitRefinedElement(role);
}

public void visitConstraint(Constraint constraint) throws ModelElementException {
	// Constraints form their own branch under Namespace. An AndConstraint goes visitAndConstraint,
	// visitCompositeConstraint, visitConstraint, visitNamespace, visitModelElement, which is four
	// forwards in all.
	current.visitNamespace(constraint);
}

public void visitElementConstraint(ElementConstraint elementConstraint) throws ModelElementException {
	current.visitConstraint(elementConstraint);
}

public void visitCompositeConstraint(CompositeConstraint compositeConstraint) throws ModelElementException {
	current.visitConstraint(compositeConstraint);
}

public void visitAndConstraint(AndConstraint andConstraint) throws ModelElementException {
	current.visitCompositeConstraint(andConstraint);
}

public void visitOrConstraint(OrConstraint orConstraint) throws ModelElementException {
	current.visitCompositeConstraint(orConstraint);
}

public void visitProperty(Property property) throws ModelElementException {
	// Properties also join the chain at Namespace, so a visitor that overrides visitNamespace sees
	// every SimpleProperty and ModelProperty too.
	current.visitNamespace(property);
}

public void visitSimpleProperty(SimpleProperty simpleProperty) throws ModelElementException {
	current.visitProperty(simpleProperty);
}

public void visitModelProperty(ModelProperty modelProperty) throws ModelElementException {
	// A ModelProperty passes through visitProperty and visitNamespace before it reaches
	// visitModelElement.
	current.visitProperty(modelProperty);
}

}
