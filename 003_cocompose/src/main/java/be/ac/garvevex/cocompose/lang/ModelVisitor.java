/*
 * The visitor contract, with one method for each model element kind and supertype. An element's
 * accept calls back the method for its own kind, so the right overload is chosen at run time and
 * not by the static type. DefaultModelVisitor makes every method empty, and
 * DefaultSuperModelVisitor chains each method to its supertype's method.
 * DefaultTraversingModelVisitor then recurses into owned elements and role multiplicities. The
 * stacked accessors let one visitor hold another.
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

public interface ModelVisitor {

	/**
	 * Generic entry point: in DefaultModelVisitor it calls the element's accept with the current
	 * visitor instead of picking a method itself.
	 */
	public void visit(VisitedElement element) throws ModelElementException;

	/**
	 * Root of the kind hierarchy; in the default chains every other element method ends up here,
	 * except visitMultiplicity.
	 */
	public void visitModelElement(ModelElement modelElement) throws ModelElementException;

	/**
	 * The level most kinds pass through on their way to the root; in DefaultTraversingModelVisitor
	 * it also walks the owned elements.
	 */
	public void visitNamespace(Namespace namespace) throws ModelElementException;
	
	public void visitModel(Model model) throws ModelElementException;


	public void visitRelationship(Relationship relationship) throws ModelElementException;

	
	public void visitRelationElement(RelationElement relationElement) throws ModelElementException;
	
	/**
	 * Common supertype of solution patterns, implementation generators, implementation patterns
	 * and model transformations.
	 */
	public void visitRefinement(Refinement refinement) throws ModelElementException;
	
	public void visitSolutionPattern(SolutionPattern solutionPattern) throws ModelElementException;

	public void visitImplementationGenerator(ImplementationGenerator implementationGenerator)
			throws ModelElementException;
	
	public void visitImplementationRolePart(ImplementationRolePart rolePart) 
			throws ModelElementException;

	public void visitImplementationPattern(ImplementationPattern implementationPattern)
			throws ModelElementException;
	
	public void visitModelTransformation(ModelTransformation modelTransformation)
			throws ModelElementException;
	
	
	/**
	 * Shared step for concepts and roles, which continues to visitRelationElement.
	 */
	public void visitRefinedElement(RefinedElement refinedElement)
			throws ModelElementException;

	public void visitConcept(Concept concept) throws ModelElementException;
	
	public void visitRole(Role role) throws ModelElementException;


	/**
	 * Common step for element, and and or constraints, which continues to visitNamespace.
	 */
	public void visitConstraint(Constraint constraint) 
			throws ModelElementException;
	
	public void visitElementConstraint(ElementConstraint elementConstraint) 
			throws ModelElementException;
	
	/**
	 * Reached by and and or constraints but not by element constraints.
	 */
	public void visitCompositeConstraint(CompositeConstraint compositeConstraint) 
			throws ModelElementException;

	public void visitAndConstraint(AndConstraint andConstraint) 
			throws ModelElementException;

	public void visitOrConstraint(OrConstraint orConstraint) 
			throws ModelElementException;

	
	public void visitProperty(Property property) throws ModelElementException;

	public void visitSimpleProperty(SimpleProperty simpleProperty)
			throws ModelElementException;

	public void visitModelProperty(ModelProperty modelProperty)
			throws ModelElementException;

	/**
	 * Outside the element chain: it is reached from a role's multiplicity during traversal, not as
	 * an owned element.
	 */
	public void visitMultiplicity(Multiplicity multiplicity)
			throws ModelElementException;

	/**
	 * DefaultModelVisitor stores this in a field that starts null and does nothing else with it.
	 */
	public ModelVisitor getStacked();

	public void setStacked(ModelVisitor stacked);

}
