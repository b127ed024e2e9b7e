/*
 * Holds a back reference from a role part to the implementation generator that owns it. The
 * generator sets this reference when the part is added as an owned element, and each set fires a
 * property event.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.ImplementationGenerator;
import be.ac.garvevex.cocompose.lang.core.ImplementationRolePart;

public class DefaultImplementationRolePart extends DefaultNamespace implements
        ImplementationRolePart {
    
    /** 
     * Default constructor.
     */
    public DefaultImplementationRolePart() {
        super();
    }
    
    private ImplementationGenerator implementationGenerator = null;

    public ImplementationGenerator getImplementationGenerator() {
        return implementationGenerator;
    }

    public void setImplementationGenerator(ImplementationGenerator generator) {
    	implementationGenerator  = generator;
        // The old value is always reported as null; listeners receive only the new generator.
        firePropertyChange("implementationGenerator", null, generator);
    }

    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.core.ModelElement#accept(be.ac.garvevex.cocompose.lang.ModelVisitor)
     */
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitImplementationRolePart(this);
    }

}
