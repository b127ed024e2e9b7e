/*
 * Routes model visitors on a property element to visitProperty, and keeps the inherited namespace
 * visit reachable through a separate method.
 */
package be.ac.garvevex.cocompose.lang.impl.properties;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultNamespace;
import be.ac.garvevex.cocompose.lang.properties.Property;

public abstract class DefaultProperty extends DefaultNamespace 
    implements Property {
    
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitProperty(this);
    }
    
    /**
     * Skips the override above and runs DefaultNamespace's accept on this same object, so callers
     * can ask for the namespace-level visit explicitly.
     */
    public void acceptSuper(ModelVisitor modelVisitor) throws ModelElementException {
        super.accept(modelVisitor);
    }
}
