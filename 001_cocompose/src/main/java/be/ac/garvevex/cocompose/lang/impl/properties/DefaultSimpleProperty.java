/*
 * Property with no state of its own. It overrides accept so that visitors receive the more
 * specific simple-property callback.
 */
package be.ac.garvevex.cocompose.lang.impl.properties;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.properties.SimpleProperty;

public class DefaultSimpleProperty extends DefaultProperty
    implements SimpleProperty {
	public void accept(ModelVisitor modelVisitor)
	    throws ModelElementException {
		modelVisitor.visitSimpleProperty(this);
	}
}
