/*
 * Adapts a simple property for the Eclipse property sheet. Only "name" is read and written here;
 * resets, set checks, the editable value, the descriptors and all other ids go to an
 * EclipseElement helper.
 */
package be.ac.garvevex.cocompose.eclipse.model.properties;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.eclipse.model.NameValidator;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.impl.properties.DefaultSimpleProperty;
import be.ac.garvevex.cocompose.log.Log;

import java.util.List;
import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class EclipseSimpleProperty extends DefaultSimpleProperty implements IPropertyDescriptorCreator {
	
	private Log log = CoCompose.getDefault().getLog();
	
	private EclipseElement element = new EclipseElement(this);

	/**
	 * Gives one text descriptor for "name", validated by a NameValidator bound to this property.
	 */
	public List createDescriptors() {
		
		List descs = new Vector();
		
		TextPropertyDescriptor desc = new TextPropertyDescriptor("name", "name");
		
		desc.setValidator(new NameValidator(this));
		
		descs.add(desc);
		
		return descs;
	}

	public Object getPropertyValue(Object id) {
		
		// Returns a new String copy, or an empty string when the name is null, so the sheet gets
		// no null.
		if ("name".equals(id)) {	
			if( getName() == null ) {
				return new String();
			}
			
			return new String(getName());
		}
		
		return element.getPropertyValue(id);
	}

	public void setPropertyValue(Object id, Object value) {
	
		if ("name".equals(id)) {
			try {
				// A ModelElementException from the setter is logged and not rethrown; a value that
				// is not a String fails the cast instead.
				setName((String)value);
			}
			catch (ModelElementException e) {
				log.report(e);
			}		
		}
		else {
			
			element.setPropertyValue(id, value);
		}
	}

	public void resetPropertyValue(Object id) {
		
		element.resetPropertyValue(id);
	}

	public boolean isPropertySet(Object id) {
		return element.isPropertySet(id);
	}

	public Object getEditableValue() {
		return element.getEditableValue();
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		
		return element.getPropertyDescriptors();
	}
}
