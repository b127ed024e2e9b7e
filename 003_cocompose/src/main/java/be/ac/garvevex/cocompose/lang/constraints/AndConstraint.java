package be.ac.garvevex.cocompose.lang.constraints;

/**
 * The and-constraint groups a number of sub-constraints 
 * and is satisfiable only when all constraints it groups are satisfiable.
 */
public interface AndConstraint extends CompositeConstraint
{

}
