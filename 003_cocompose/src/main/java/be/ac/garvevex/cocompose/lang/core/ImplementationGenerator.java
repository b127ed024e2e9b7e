package be.ac.garvevex.cocompose.lang.core;

import java.util.List;

/**
 * An <code>ImplementationGenerator</code> is the basis for the generation of implementation code.
 * It can only generate code based on the <code>ImplementationRolePart</code>s it owns.
 */
public interface ImplementationGenerator extends Refinement
{

    /**
     * Gets the role parts of this generator.
     */
    List getRoleParts();

}
