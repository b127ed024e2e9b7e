package be.ac.garvevex.cocompose.lang.constraints;

/**
 * The or-constraint groups a number of sub-constraints 
 * and is satisfiable when at least one of the constraints it groups is satisfiable.
 */
public interface OrConstraint extends CompositeConstraint
{

}
