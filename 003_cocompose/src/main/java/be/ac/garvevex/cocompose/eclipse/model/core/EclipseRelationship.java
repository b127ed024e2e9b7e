package be.ac.garvevex.cocompose.eclipse.model.core;

import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultRelationship;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This class represents a relationship in the model.
 */
public class EclipseRelationship extends DefaultRelationship implements IPropertyDescriptorCreator {

	/**
	  * helper object that handles all common Eclipse stuff (property source, etc.)
	  */
	 private EclipseElement element = new EclipseElement(this);
	 
	 /**
	  * This field holds all the points in between the source and target.
	  */
	private List bendpoints = new Vector();
	
	/**
	 * insert a new bendpoint
	 */
	public void insertBendpoint(int index, Bendpoint point) {
		// The index must lie between 0 and the list size. Later points shift up by one.
		bendpoints.add(index, point);
		// The event carries no old or new value, so listeners must re-read getBendpoints().
		this.firePropertyChange("bendpoint", null, null);
	}
	
	/**
	 * remove a bendpoint
	 */
	public void removeBendpoint(int index) {
		// Later points shift down by one. An index outside the list throws
		// IndexOutOfBoundsException.
		bendpoints.remove(index);
		this.firePropertyChange("bendpoint", null, null);
	}
	
	/**
	 * set a bendpoint
	 */
	public void setBendpoint(int index, Bendpoint point) {
		// Replaces the point at an existing index and does not change the list size.
		bendpoints.set(index, point);
		this.firePropertyChange("bendpoint", null, null);
	}
	
	/**
	 * set the bendpoints list
	 */
	public void setBendpoints(List points) {
		// The given list is kept itself, not copied. Later changes made through it fire no event.
		bendpoints = points;
		this.firePropertyChange("bendpoint", null, null);
	}

	/**
	 * get the bendpoints list
	 */
	public List getBendpoints() {
		// Returns the live list. Edits made through it bypass the "bendpoint" event.
		return bendpoints;
	}	 
	 
	 /**
	  * get the property descriptors of this element
	  * 
	  * @return the property descriptors
	  */
	 public List createDescriptors(){
	 	List descs = new Vector();
		// The name is shown read-only, with no cell editor.
		descs.add(new PropertyDescriptor("name", "name"));
	 	
	 	return descs;
	 }
	 
	public Object getPropertyValue(Object id) {
		if ("name".equals(id)){
			if (getName() == null)
				return new String();
			else
				return new String(getName());
		} else {
			return element.getPropertyValue(id);
		}		
	}
	
	public void setPropertyValue(Object id, Object value) {
		// This class handles no ids itself, name included. Every id goes to the helper.
		element.setPropertyValue(id, value);
	}
	
	public void resetPropertyValue(Object id) {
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
