/*
 * Implements ModelFactory by constructing a new instance of the matching Default implementation
 * class for each create call. Callers get back only the interface types from the lang.core,
 * lang.constraints and lang.properties packages, while the concrete classes stay in the impl
 * packages. The factory keeps no state, and each call builds a separate object with its
 * no-argument constructor, so two calls never return the same element. Any linking between the
 * returned objects, such as ownership, participants or refined elements, is done later by the
 * caller through the interface setters.
 */
package be.ac.garvevex.cocompose.lang.impl;

import be.ac.garvevex.cocompose.lang.ModelFactory;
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
import be.ac.garvevex.cocompose.lang.impl.constraints.DefaultAndConstraint;
import be.ac.garvevex.cocompose.lang.impl.constraints.DefaultElementConstraint;
import be.ac.garvevex.cocompose.lang.impl.constraints.DefaultOrConstraint;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultConcept;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultImplementationGenerator;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultImplementationPattern;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultImplementationRolePart;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultModel;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultModelTransformation;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultRelationship;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultRole;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultSolutionPattern;
import be.ac.garvevex.cocompose.lang.impl.properties.DefaultModelProperty;
import be.ac.garvevex.cocompose.lang.impl.properties.DefaultSimpleProperty;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;
import be.ac.garvevex.cocompose.lang.properties.SimpleProperty;

public class DefaultModelFactory implements ModelFactory
{
 
    /**
     * Gives a Model, the root element of a model; its uri, default concept and default role are
     * set afterwards through its setters.
     */
    public Model createModel()
    {
        return new DefaultModel();
    }

    /**
     * The relationship is returned without participants; the caller links it with
     * setSourceParticipant and setTargetParticipant.
     */
    public Relationship createRelationship()
    {
        return new DefaultRelationship();
    }
    
    /**
     * The solution model is not supplied here; the caller attaches it through setSolutionModel.
     */
    public SolutionPattern createSolutionPattern()
    {
        return new DefaultSolutionPattern();
    }
    
    public ImplementationGenerator createImplementationGenerator()
    {
        return new DefaultImplementationGenerator();
    }

    /**
     * The role part is returned unlinked; its generator is attached through
     * setImplementationGenerator.
     */
    public ImplementationRolePart createImplementationRolePart()
    {
        return new DefaultImplementationRolePart();
    }

    public ImplementationPattern createImplementationPattern() 
    {
        return new DefaultImplementationPattern();
    }

    public ModelTransformation createModelTransformation()
    {
        return new DefaultModelTransformation();
    }
    
    public Concept createConcept() 
    {
        return new DefaultConcept();
    }
    
    /**
     * Role and Concept keep two sides of one link: Role.addPart mirrors Concept.getPartOf.
     */
    public Role createRole()
    {
        return new DefaultRole();
    }
    
    public ElementConstraint createElementConstraint()
    {
        return new DefaultElementConstraint();
    }
    /**
     * Sub-constraints of the returned composite point back to it through setOwnerConstraint.
     */
    public AndConstraint createAndConstraint()
    {
        return new DefaultAndConstraint();
    }
    public OrConstraint createOrConstraint()
    {
        return new DefaultOrConstraint();
    }

    public SimpleProperty createSimpleProperty()
    {
        return new DefaultSimpleProperty();
    }
    public ModelProperty createModelProperty()
    {
        return new DefaultModelProperty();
    }

}
