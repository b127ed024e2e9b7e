/*
 * Makes each visit method forward the element to the method for its supertype, so one override
 * covers every subtype. For example, a Concept goes visitConcept, visitRefinedElement,
 * visitRelationElement, visitNamespace and then visitModelElement, which is still empty. A
 * subclass that overrides visitRefinement therefore also sees solution patterns, implementation
 * generators, implementation patterns and model transformations. Each forward goes through
 * current, not this, so a visitor swapped into current gets the whole chain. An override that
 * calls super first lets the supertype handling run before its own code.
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

public abstract class DefaultSuperModelVisitor extends DefaultModelVisitor {


	public DefaultSuperModelVisitor() {}

	/***************************************************************************
	 * Interface: ModelVisitor
	 **************************************************************************/
	
	public void visitNamespace(Namespace namespace) throws ModelElementException {
		// Namespace is the level just under the root, and most chains below pass through it.
		current.visitModelElement(namespace);
	}
	
	public void visitModel(Model model) throws ModelElementException {
		// A model is handled as a namespace, so namespace overrides also see the model itself.
		current.visitNamespace(model);
	}

	public void visitRelationship(Relationship relationship)
			throws ModelElementException {
		// A relationship skips the namespace level and goes straight to the root, so namespace
		// overrides never see it.
		current.visitModelElement(relationship);
	}

	
	public void visitRelationElement(RelationElement relationElement) 
				throws ModelElementException {
		// Refined elements, concepts and roles all reach visitNamespace through this step.
		current.visitNamespace(relationElement);
	}
	
	public void visitRefinement(Refinement refinement) 
			throws ModelElementException {
		current.visitNamespace(refinement);
	}
	
	public void visitSolutionPattern(SolutionPattern solutionPattern) 
			throws ModelElementException {
		// The four refinement kinds each forward to visitRefinement, which then reaches
		// visitNamespace.
		current.visitRefinement(solutionPattern);
	}

	public void visitImplementationGenerator(ImplementationGenerator implementationGenerator)
			throws ModelElementException {
		current.visitRefinement(implementationGenerator);
	}
	
	public void visitImplementationRolePart(ImplementationRolePart rolePart) 
			throws ModelElementException {
		// A role part sits directly under namespace and not under refinement, unlike the generator
		// and pattern kinds around it.
		current.visitNamespace(rolePart);
	}	
			
	public void visitImplementationPattern(ImplementationPattern implementationPattern) 
			throws ModelElementException {
		current.visitRefinement(implementationPattern);
	}
	
	public void visitModelTransformation(ModelTransformation modelTransformation)
			throws ModelElementException {
		current.visitRefinement(modelTransformation);
	}	
	
	public void visitRefinedElement(RefinedElement refinedElement)
			throws ModelElementException {
		// A refined element is treated as a relation element and continues up to visitNamespace.
		current.visitRelationElement(refinedElement);
	}
	
	public void visitConcept(Concept concept) throws ModelElementException {
		// Concept and role share the refined element chain, so an override of visitRefinedElement
		// catches both.
		current.visitRefinedElement(concept);
	}

	public void visitRole(Role role) throws ModelElementException {
		current.visitRefinedElement(role);
	}

	
	public void visitConstraint(Constraint constraint) 
	throws ModelElementException {
		// Every constraint kind ends up here and from here reaches visitNamespace.
		current.visitNamespace(constraint);
	}
	
	public void visitElementConstraint(ElementConstraint elementConstraint) 
	throws ModelElementException {
		current.visitConstraint(elementConstraint);
	}
	
	public void visitCompositeConstraint(CompositeConstraint compositeConstraint) 
	throws ModelElementException {
		current.visitConstraint(compositeConstraint);
	}

	public void visitAndConstraint(AndConstraint andConstraint) 
	throws ModelElementException {
		// And and or constraints go through visitCompositeConstraint first, then visitConstraint;
		// an element constraint goes straight to visitConstraint.
		current.visitCompositeConstraint(andConstraint);
	}

	public void visitOrConstraint(OrConstraint orConstraint) 
	throws ModelElementException {
		current.visitCompositeConstraint(orConstraint);
	}

	
	public void visitProperty(Property property)
			throws ModelElementException {
		// Both property kinds come through visitProperty and then visitNamespace.
		current.visitNamespace(property);
	}

	public void visitSimpleProperty(SimpleProperty simpleProperty) 
			throws ModelElementException {
		current.visitProperty(simpleProperty);
	}

	public void visitModelProperty(ModelProperty modelProperty) 
			throws ModelElementException {
		current.visitProperty(modelProperty);
	}

}
