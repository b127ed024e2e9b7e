/*
 * Abstract base for properties, which are namespaces. Its accept sends them to the generic
 * property visitor method unless a subclass overrides it.
 */
package be.ac.garvevex.cocompose.lang.impl.properties;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultNamespace;
import be.ac.garvevex.cocompose.lang.properties.Property;

public abstract class DefaultProperty extends DefaultNamespace
    implements Property {
	public void accept(ModelVisitor modelVisitor)
	    throws ModelElementException {
		modelVisitor.visitProperty(this);
	}
}
