package be.ac.garvevex.cocompose.lang.core;

/**
 * A relationship unifies an association for any subclasses of
 * <code>RelationElement</code>.
 */
public interface Relationship extends ModelElement
{

    /**
     * Ends of the relationship. Each end is a RelationElement that lists it among its
     * relationships.
     */
    RelationElement getSourceParticipant();
    void setSourceParticipant(RelationElement elem);

    RelationElement getTargetParticipant();
    void setTargetParticipant(RelationElement elem);

}
