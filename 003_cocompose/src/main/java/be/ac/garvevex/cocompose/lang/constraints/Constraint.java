package be.ac.garvevex.cocompose.lang.constraints;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Namespace;

/**
 * The constraint class is the superinterface of all 
 * constraints.
 * 
 */
public interface Constraint extends Namespace
{
    
    /**
     * Tests whether this constraint is satisfied.
     * 
     * @throws ModelElementException if this constraint is not satisfiable.
     */
    void check() throws ModelElementException;
    
    /**
     * Gets the <code>CompositeConstraint</code> that refers to this constraint
     * as one of its parts
     */
    CompositeConstraint getOwnerConstraint();
    /**
     * Reverse side of getOwnerConstraint. The owner is a CompositeConstraint, such as an
     * AndConstraint or OrConstraint.
     */
    void setOwnerConstraint(CompositeConstraint owner);

    /**
     * Denotes whether this constraint is complemented or not.
     */
    boolean isInverted();
    /**
     * An inverted constraint stands for the complement of its condition.
     */
    void setInverted(boolean inverted);
    
}
