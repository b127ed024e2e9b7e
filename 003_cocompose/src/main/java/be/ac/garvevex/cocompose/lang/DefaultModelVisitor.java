/*
 * An abstract base visitor whose hooks all do nothing, so a subclass overrides only the element
 * kinds it cares about. visit hands an element to the visitor held in current, and the element's
 * accept calls back the matching visitXxx method on that visitor. current starts as this object,
 * so by default dispatch comes back here. Subclasses in this package call their forwards through
 * current as well, which lets a replacement visitor take over every call. The stacked visitor is
 * only stored and returned here.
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

public abstract class DefaultModelVisitor implements ModelVisitor {

	/**
	 * Target of every dispatch made by visit and by the forwarding in DefaultSuperModelVisitor and
	 * DefaultTraversingModelVisitor; assigning another visitor here makes all of those calls reach
	 * it instead of this object.
	 */
	protected ModelVisitor current = this;
	
	/**
	 * Starts null and is only read back through getStacked; nothing in this class acts on it.
	 */
	private ModelVisitor stacked = null;



	public DefaultModelVisitor() {}



	/***************************************************************************
	 * Interface: ModelVisitor
	 **************************************************************************/
	
	public void visit(VisitedElement element) throws ModelElementException {
		// Double dispatch: accept picks the method for the element's own kind, and it runs on
		// current, which need not be this object.
		element.accept(current);
	}

	/**
	 * Root hook that the supertype chains in DefaultSuperModelVisitor end at; it stays empty there
	 * too, so a chain stops here unless a subclass overrides it.
	 */
	public void visitModelElement(ModelElement modelElement)
			throws ModelElementException {
	}
	

	public void visitNamespace(Namespace namespace) throws ModelElementException {
	}

	public void visitModel(Model model) throws ModelElementException {
	}


	public void visitRelationship(Relationship relationship)
			throws ModelElementException {
	}


	public void visitRelationElement(RelationElement relationElement) 
	throws ModelElementException {
	}
	
	public void visitRefinement(Refinement refinement) 
			throws ModelElementException {
	}

	public void visitSolutionPattern(SolutionPattern solutionPattern) 
			throws ModelElementException {
	}	
	
	public void visitImplementationGenerator(ImplementationGenerator implementationGenerator)
			throws ModelElementException {
	}
	
	public void visitImplementationRolePart(ImplementationRolePart rolePart) 
			throws ModelElementException {
	}
	
	public void visitImplementationPattern(ImplementationPattern implementationPattern) 
			throws ModelElementException {
	}
	
	public void visitModelTransformation(ModelTransformation modelTransformation)
			throws ModelElementException {
	}
	
	public void visitRefinedElement(RefinedElement refinedElement)
			throws ModelElementException {
	}
	
	public void visitConcept(Concept concept) throws ModelElementException {
	}

	public void visitRole(Role role) throws ModelElementException {
	}
	
	
	public void visitConstraint(Constraint constraint) 
	throws ModelElementException {
	}
	
	public void visitElementConstraint(ElementConstraint elementConstraint) 
	throws ModelElementException {
	}
	
	public void visitCompositeConstraint(CompositeConstraint compositeConstraint) 
	throws ModelElementException {
	}

	public void visitAndConstraint(AndConstraint andConstraint) 
	throws ModelElementException {
	}

	public void visitOrConstraint(OrConstraint orConstraint) 
	throws ModelElementException {
	}


	public void visitProperty(Property property)
			throws ModelElementException {
	}

	public void visitSimpleProperty(SimpleProperty simpleProperty) 
			throws ModelElementException {
	}

	public void visitModelProperty(ModelProperty modelProperty) 
			throws ModelElementException {
	}
	
	/**
	 * DefaultSuperModelVisitor adds no forward for this hook, so a multiplicity reaches only this
	 * method; DefaultTraversingModelVisitor calls it for each role.
	 */
	public void visitMultiplicity(Multiplicity multiplicity) throws ModelElementException {
	}


	/**
	 * Returns whatever setStacked last stored, or null if it was never called.
	 */
	public ModelVisitor getStacked() {
		return stacked;
	}

	public void setStacked(ModelVisitor stacked) {
		this.stacked = stacked;
	}

}
