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

/**
 * ModelFactory is an interface to the pattern Abstract Factory. Any 
 * concrete factory can implement this interface to create new elements.
 * 
 */
public interface ModelFactory {

/** Returns a new empty model */
public Model createModel();

/** Returns a new empty relationship */
public Relationship createRelationship();

/** Returns a new empty solution pattern */
public SolutionPattern createSolutionPattern();

/** Returns a new empty implementation generator */
public ImplementationGenerator createImplementationGenerator();

/** Returns a new empty implementation rolepart */
public ImplementationRolePart createImplementationRolePart();

/** Returns a new empty implementation pattern */
public ImplementationPattern createImplementationPattern();

/** Returns a new empty model transformation */
public ModelTransformation createModelTransformation();

/** Returns a new empty concept */
public Concept createConcept();

/** Returns a new empty role */
public Role createRole();

/** Returns a new element constraint */
public ElementConstraint createElementConstraint();

/** Returns a new AND composite constraint */
public AndConstraint createAndConstraint();

/** Returns a new OR composite constraint */
public OrConstraint createOrConstraint();

/** Returns a new simple property */
public SimpleProperty createSimpleProperty();

/** Returns a new model property */
public ModelProperty createModelProperty();

}
