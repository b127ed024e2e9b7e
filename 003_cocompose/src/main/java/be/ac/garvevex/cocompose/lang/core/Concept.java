package be.ac.garvevex.cocompose.lang.core;

import java.util.List;

/**
 * A <code>Concept</code> is used for the description of domain-specific concepts.
 */
public interface Concept extends RefinedElement
{

    /**
     * Retrieves all roles in which this concept is a part.
     */
    List getPartOf();

    /**
     * Adds a role to the roles in which this concept is a part.
     */
    void addPartOf(Role role);
    
    /**
     * Inserts a role in the roles in which this concept is a part, at the given position.
     */
    void addPartOf(int index, Role role);

    /**
     * Removes a role from the roles in which this concept is a part.
     */
    void removePartOf(Role role);


    /**
     * Gets the model of which this concept is a 'default' concept
     */
    Model getDefaultConceptOf();
    /**
     * Reverse side of Model.setDefaultConcept. A model and its default concept refer to each
     * other, so a change on one side belongs with one on the other.
     */
    void setDefaultConceptOf(Model m);
    
}
