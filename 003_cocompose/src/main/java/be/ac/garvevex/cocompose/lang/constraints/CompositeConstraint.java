package be.ac.garvevex.cocompose.lang.constraints;

import java.util.List;

/**
 * The composite constraint class is the superinterface of all 
 * constraints that group other constraints, such as the <code>AndConstraint</code>
 * or the <code>OrConstraint</code> classes.
 */
public interface CompositeConstraint extends Constraint
{

    /**
     * The grouped sub-constraints. AndConstraint needs all of them satisfiable, OrConstraint at
     * least one.
     */
    List getOwnedConstraints();

}
