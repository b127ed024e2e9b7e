/*
 * Exposes an implementation role part to the Eclipse property sheet with one editable property,
 * its name, which is read and written here. Every other id and all other sheet queries go to the
 * EclipseElement helper.
 */
package be.ac.garvevex.cocompose.eclipse.model.core;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.eclipse.model.NameValidator;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultImplementationRolePart;
import be.ac.garvevex.cocompose.log.Log;

import java.util.List;
import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This class represents an ImplementationRolePart.
 */
public class EclipseImplementationRolePart extends DefaultImplementationRolePart implements IPropertyDescriptorCreator {
	
	/**
	 * the objects logger
	 */
	private Log log = CoCompose.getDefault().getLog();
	
	/**
	  * helper object that handles all common Eclipse stuff (property source, etc.)
	  */
	 private EclipseElement element = new EclipseElement(this);
	 
	 /**
	  * Builds the descriptor list, which holds only the name, checked by a NameValidator bound to
	  * this element.
	  */
	 public List createDescriptors(){
	 	List descs = new Vector();
	 	TextPropertyDescriptor desc = new TextPropertyDescriptor("name", "name");
		desc.setValidator(new NameValidator(this));
		descs.add(desc);
	 	
	 	return descs;
	 }
	 
	public Object getPropertyValue(Object id) {
		if ("name".equals(id)){
			// A null name is given to the sheet as an empty string.
			if (getName() == null)
				return new String();
			else
				return new String(getName());
		} else {
			return element.getPropertyValue(id);
		}		
	}
	
	public void setPropertyValue(Object id, Object value) {
		if ("name".equals(id)){
			try{
				// The value must be a String. A ModelElementException from setName is logged and
				// not rethrown.
				setName((String) value);
			} catch (ModelElementException me){
				log.report(me);
			}
		} else {
			element.setPropertyValue(id, value);
		}	
	}
	
	public void resetPropertyValue(Object id) {
		// Reset is left entirely to the helper.
		element.resetPropertyValue(id);
	}
	
	public boolean isPropertySet(Object id) {
		return element.isPropertySet(id);
	}
	
	public Object getEditableValue(){
		return element.getEditableValue();
	}
	
	/**
	 * The descriptor array comes from the helper, not from createDescriptors directly.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return element.getPropertyDescriptors();
	}
}
