package be.ac.garvevex.cocompose.lang.core;

/**
 * An <code>ImplementationPattern</code> is an implementation refinement pattern
 * that generates implementation code based on a code pattern that contains placeholders
 * for the formal parameters.
 */
public interface ImplementationPattern extends Refinement
{
    
    /**
     * The code pattern, with placeholders for the formal parameters.
     */
    String getContent();
    void setContent(String content);
    
}
