/*
 * Property holding a target model reference, with setter and getter. Setting it fires a
 * "targetModel" property event whose old value is null.
 */
package be.ac.garvevex.cocompose.lang.impl.properties;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;

public class DefaultModelProperty extends DefaultProperty
    implements ModelProperty {
	private Model targetModel = null;
    
    public Model getTargetModel() {
        return targetModel;
    }
    
    /**
     * No equality check, so setting the same model again still fires an event.
     */
    public void setTargetModel(Model model) {
        targetModel = model;
        firePropertyChange("targetModel", null, model);
    }
    
	public void accept(ModelVisitor modelVisitor)
	    throws ModelElementException {
		modelVisitor.visitModelProperty(this);
	}
}
