/*
 * Declares one create method for each element kind that can be made directly. Supertypes that the
 * visitor chain passes through, such as Namespace, Refinement, RelationElement, RefinedElement,
 * Constraint, CompositeConstraint and Property, have no create method here. ImplementationRolePart
 * does have one, even though it forwards straight to visitNamespace.
 */
package be.ac.garvevex.cocompose.lang;

import be.ac.garvevex.cocompose.lang.constraints.AndConstraint;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.constraints.OrConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.ImplementationGenerator;
import be.ac.garvevex.cocompose.lang.core.ImplementationPattern;
import be.ac.garvevex.cocompose.lang.core.ImplementationRolePart;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelTransformation;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;
import be.ac.garvevex.cocompose.lang.properties.SimpleProperty;

public interface ModelFactory {
	
	public Model createModel();
	
	public Relationship createRelationship();
	
	
	public SolutionPattern createSolutionPattern();	

	public ImplementationGenerator createImplementationGenerator();
	
	public ImplementationRolePart createImplementationRolePart();
	
	public ImplementationPattern createImplementationPattern();
	
	public ModelTransformation createModelTransformation();
	
	
	public Concept createConcept();
	
	public Role createRole();	
	
	/**
	 * The three constraint kinds offered here match the three leaf constraint hooks in
	 * ModelVisitor.
	 */
	public ElementConstraint createElementConstraint();

	public AndConstraint createAndConstraint();
	
	public OrConstraint createOrConstraint();

	
	/**
	 * Both property kinds go through visitProperty in DefaultSuperModelVisitor, so code handling
	 * properties in general need not tell them apart.
	 */
	public SimpleProperty createSimpleProperty();
		
	public ModelProperty createModelProperty();
		
}
