package be.ac.garvevex.cocompose.lang.core;

/**
 * An <code>ImplementationRolePart</code> visualizes a piece of implementation
 * code as a part in an implementation role.
 */
public interface ImplementationRolePart extends Namespace
{

    /**
     * The generator owning this part; reverse side of ImplementationGenerator.getRoleParts.
     */
    ImplementationGenerator getImplementationGenerator();
    
    void setImplementationGenerator(ImplementationGenerator ig);
}
