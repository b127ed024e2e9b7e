/*
 * Routes model visitors on a simple property to visitSimpleProperty.
 */
package be.ac.garvevex.cocompose.lang.impl.properties;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.properties.SimpleProperty;

public class DefaultSimpleProperty extends DefaultProperty
    implements SimpleProperty {

    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitSimpleProperty(this);
    }
    
    /**
     * Runs DefaultProperty.accept rather than DefaultNamespace's, so the visitor receives this
     * element through visitProperty, one level up.
     */
    public void acceptSuper(ModelVisitor modelVisitor) throws ModelElementException {
        super.accept(modelVisitor);
    }
}
