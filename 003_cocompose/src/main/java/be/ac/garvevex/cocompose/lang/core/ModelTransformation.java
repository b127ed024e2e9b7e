package be.ac.garvevex.cocompose.lang.core;

/**
 * A <code>ModelTransformation</code> is a kind of refinement.
 */
public interface ModelTransformation extends Refinement
{

}
