/*
 * Supplies the Eclipse variants of the model elements, properties and constraints that the
 * language layer creates. Callers build models through the language-level return types and still
 * get objects that also act as Eclipse property sources, as the constraint variants show. Each
 * method just constructs a new instance. Nothing is cached or shared, so two calls always give two
 * distinct objects, and a caller that needs the same element again must keep the reference. To
 * reach the Eclipse-specific side, callers have to cast the returned object.
 */
package be.ac.garvevex.cocompose.eclipse.model;

import be.ac.garvevex.cocompose.eclipse.model.constraints.EclipseAndConstraint;
import be.ac.garvevex.cocompose.eclipse.model.constraints.EclipseElementConstraint;
import be.ac.garvevex.cocompose.eclipse.model.constraints.EclipseOrConstraint;
import be.ac.garvevex.cocompose.eclipse.model.core.EclipseConcept;
import be.ac.garvevex.cocompose.eclipse.model.core.EclipseImplementationGenerator;
import be.ac.garvevex.cocompose.eclipse.model.core.EclipseImplementationPattern;
import be.ac.garvevex.cocompose.eclipse.model.core.EclipseImplementationRolePart;
import be.ac.garvevex.cocompose.eclipse.model.core.EclipseModel;
import be.ac.garvevex.cocompose.eclipse.model.core.EclipseModelTransformation;
import be.ac.garvevex.cocompose.eclipse.model.core.EclipseRelationship;
import be.ac.garvevex.cocompose.eclipse.model.core.EclipseRole;
import be.ac.garvevex.cocompose.eclipse.model.core.EclipseSolutionPattern;
import be.ac.garvevex.cocompose.eclipse.model.properties.EclipseModelProperty;
import be.ac.garvevex.cocompose.eclipse.model.properties.EclipseSimpleProperty;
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
import be.ac.garvevex.cocompose.lang.impl.DefaultModelFactory;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;
import be.ac.garvevex.cocompose.lang.properties.SimpleProperty;

/**
 * Creates model elements and properties for the
 * Eclipse meta-model extension
 */
public class EclipseModelFactory extends DefaultModelFactory {
	
	/**
	 * A separate model is built on each call; elements made by this factory are not attached to it
	 * here.
	 */
	public Model createModel() {
		return new EclipseModel();
	}
	
	public Relationship createRelationship() {
		return new EclipseRelationship();
	}
	
	public Concept createConcept() {
		return new EclipseConcept();
	}
	
	public Role createRole() {
		return new EclipseRole();
	}
	
	public SolutionPattern createSolutionPattern() {
		return new EclipseSolutionPattern();
	}
	
	public ImplementationGenerator createImplementationGenerator() {
		return new EclipseImplementationGenerator();
	}
	
	public ImplementationRolePart createImplementationRolePart() {
		return new EclipseImplementationRolePart();
	}
	
	public ImplementationPattern createImplementationPattern() {
		return new EclipseImplementationPattern();
	}
	
	public ModelTransformation createModelTransformation() {
		return new EclipseModelTransformation();
	}

	/**
	 * Properties are made by the same factory as the elements, so both sides of a model are
	 * Eclipse variants.
	 */
	public SimpleProperty createSimpleProperty() {
		return new EclipseSimpleProperty();
	}
	
	public ModelProperty createModelProperty() {
		return new EclipseModelProperty();
	}
	
    /**
     * Each constraint constructor fetches the shared log from CoCompose and builds its
     * EclipseElement helper, so CoCompose's default instance must be available before these
     * methods run.
     */
    public ElementConstraint createElementConstraint() {
    	return new EclipseElementConstraint();
    }
    
    /**
     * The And and Or variants show only name and inverted in the property sheet. The element
     * constraint also lists its constrained elements.
     */
    public AndConstraint createAndConstraint() {
    	return new EclipseAndConstraint();
    }
    
    public OrConstraint createOrConstraint() {
    	return new EclipseOrConstraint();
    }
	
}
