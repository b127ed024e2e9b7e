/*
 * Exposes an implementation pattern to the Eclipse property sheet with two text properties, name
 * and content, which are read and written here. Other ids, the reset, the descriptor array, the
 * editable value and set-state queries go to the EclipseElement helper.
 */
package be.ac.garvevex.cocompose.eclipse.model.core;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.eclipse.model.NameValidator;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultImplementationPattern;
import be.ac.garvevex.cocompose.log.Log;

import java.util.List;
import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This class represents an ImplementationPattern.
 */
public class EclipseImplementationPattern extends DefaultImplementationPattern implements IPropertyDescriptorCreator {
	
	/**
	 * the objects logger
	 */
	private Log log = CoCompose.getDefault().getLog();
	
	/**
	  * helper object that handles all common Eclipse stuff (property source, etc.)
	  */
	 private EclipseElement element = new EclipseElement(this);
	 
	 /**
	  * get the property descriptors of this element
	  * 
	  * @return the property descriptors
	  */
	 public List createDescriptors(){
	 	// Name gets a NameValidator bound to this element, while content gets a text editor with
	 	// no validator, so any string is accepted.
	 	List descs = new Vector();
	 	TextPropertyDescriptor desc = new TextPropertyDescriptor("name", "name");
		desc.setValidator(new NameValidator(this));
		descs.add(desc);
	 	descs.add(new TextPropertyDescriptor("content", "content"));
	 	
	 	return descs;
	 }
	 
	public Object getPropertyValue(Object id) {
		if ("name".equals(id)){
			// A null name is returned as an empty string.
			if (getName() == null)
				return new String();
			else
				return new String(getName());
		} else if ("content".equals(id)){
			// As with the name, null content is turned into an empty string for the sheet.
			if (getContent() == null)
				return new String();
			else
				return new String(getContent());
		} else {
			return element.getPropertyValue(id);
		}		
	}
	
	public void setPropertyValue(Object id, Object value) {
		if ("name".equals(id)){
			try{
				// A ModelElementException from setName is logged and not rethrown.
				setName((String) value);
			} catch (ModelElementException me){
				log.report(me);
			}
		} else if ("content".equals(id)){
			// Content is set directly with no exception handling, and the value must be a String.
			setContent((String) value);
		} else {
			element.setPropertyValue(id, value);
		}	
	}
	
	public void resetPropertyValue(Object id) {
		// Neither name nor content is reset here; all ids go to the helper.
		element.resetPropertyValue(id);
	}
	
	public boolean isPropertySet(Object id) {
		return element.isPropertySet(id);
	}
	
	public Object getEditableValue(){
		return element.getEditableValue();
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return element.getPropertyDescriptors();
	}
}
