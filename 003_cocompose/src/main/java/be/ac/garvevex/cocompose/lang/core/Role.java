package be.ac.garvevex.cocompose.lang.core;

import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;

import java.util.List;

/**
 * A <code>Role</code> is used for the description of the participation of a concept in a relationship.
 */
public interface Role extends RefinedElement
{

    /**
     * Gets the parts of which this role is composed.
     */
    List getParts();

    /**
     * Reverse side of Concept.getPartOf.
     */
    void addPart(Concept concept);
    void addPart(int index, Concept concept);

    void removePart(Concept concept);
    
    Multiplicity getMultiplicity();
    void setMultiplicity(Multiplicity m);
    
    /**
     * Reverse side of Model.getDefaultRole.
     */
    Model getDefaultRoleOf();
    void setDefaultRoleOf(Model m);

}
