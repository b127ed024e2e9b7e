/*
 * A refinement element whose only added behaviour is visitor dispatch. Its accept routes to the
 * visitor's visitModelTransformation, while all structure and ownership handling comes from the
 * inherited refinement.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.ModelTransformation;

/**
 * Implementation of a Model Transformation.
 */
public class DefaultModelTransformation extends DefaultRefinement implements
        ModelTransformation {
    
    /** 
     * Default constructor.
     */
    public DefaultModelTransformation() {
        super();
    }

    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.core.ModelElement#accept(be.ac.garvevex.cocompose.lang.ModelVisitor)
     */
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitModelTransformation(this);
    }
}
