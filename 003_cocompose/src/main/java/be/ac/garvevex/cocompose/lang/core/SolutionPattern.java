package be.ac.garvevex.cocompose.lang.core;

/**
 * A <code>SolutionPattern</code> is placed between the participants in a domain model
 * and the role parts in a role model. It represents a solution to cope with the
 * interaction between the participants in the domain model.
 */
public interface SolutionPattern extends Refinement
{
  
    /**
     * The model describing this solution, held as a Model of its own.
     */
    Model getSolutionModel();
    
    void setSolutionModel(Model m);
    
}
