/*
 * Adapts a concept model element to the Eclipse property sheet by listing its properties and
 * converting each value between the model's types and the sheet's types. Property ids are plain
 * strings that must match across the descriptor list, the getter, the setter and the reset. Any id
 * not handled here is passed to the EclipseElement helper built around this object, as are the
 * descriptor array, the editable value and set-state queries.
 */
package be.ac.garvevex.cocompose.eclipse.model.core;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.eclipse.model.IconValidator;
import be.ac.garvevex.cocompose.eclipse.model.NameValidator;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.InheritsFromPropertySource;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.PartOfPropertySource;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.PointPropertySource;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.SuperimposesOnPropertySource;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultConcept;
import be.ac.garvevex.cocompose.log.Log;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import lombok.SneakyThrows;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This class represents a concept.
 */
public class EclipseConcept extends DefaultConcept implements IPropertyDescriptorCreator{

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
	 	// The order of adding sets the list order. Name and icon URI get text editors with
	 	// validators, while position, part of, inherits from and superimposes on use plain
	 	// descriptors, which supply no cell editor.
	 	List descs = new Vector();
	 	TextPropertyDescriptor desc = new TextPropertyDescriptor("name", "name");
		desc.setValidator(new NameValidator(this));
		descs.add(desc);
	 	descs.add(new PropertyDescriptor("position", "position"));
	 	descs.add(new ColorPropertyDescriptor("backgroundcolor", "background color"));
	 	descs.add(new PropertyDescriptor("partOf", "part of"));
	 	descs.add(new PropertyDescriptor("inheritsFrom", "inherits from"));
	 	descs.add(new PropertyDescriptor("superimposesOn", "superimposes on"));
	 	desc = new TextPropertyDescriptor("iconUri", "icon URI");
		desc.setValidator(new IconValidator(this));
		descs.add(desc);
	 	
	 	return descs;
	 }
	 
	/**
	 * Lombok's SneakyThrows lets any checked exception from the calls below leave this method
	 * without a throws clause.
	 */
	@SneakyThrows
	public Object getPropertyValue(Object id) {
		if ("name".equals(id)){
			// A null name is returned as an empty string so the sheet never receives null, and the
			// icon URI below follows the same rule.
			if (getName() == null)
				return new String();
			else
				return new String(getName());
		} else if ("position".equals(id)){
			// The model keeps an AWT point, which is copied into a draw2d Point, so (40, 25) stays
			// (40, 25), and then wrapped in a PointPropertySource.
			return new PointPropertySource(new Point(getPosition().x, getPosition().y));
		} else if ("backgroundcolor".equals(id)){
			// The AWT Color is converted channel by channel to the SWT RGB that the color
			// descriptor expects, so Color(255, 128, 0) becomes RGB(255, 128, 0).
			return new RGB(getBackgroundColor().getRed(), getBackgroundColor().getGreen(), getBackgroundColor().getBlue());
		} else if ("partOf".equals(id)){
			return new PartOfPropertySource(this);
		} else if ("inheritsFrom".equals(id)){
			return new InheritsFromPropertySource(this);
		} else if ("superimposesOn".equals(id)){
			return new SuperimposesOnPropertySource(this);
		} else if ("iconUri".equals(id)){
			if (getIconUri() == null)
				return new String();
			else
				return new String(getIconUri());
		} else {
			return element.getPropertyValue(id);
		}		
	}
	
	public void setPropertyValue(Object id, Object value) {
		if ("name".equals(id)){
			try{
				// The value must be a String. A ModelElementException from setName is logged and
				// not rethrown to the caller.
				setName((String) value);
			} catch (ModelElementException me){
				log.report(me);
			}
		} else if ("position".equals(id)){
			// This expects the same PointPropertySource type that getPropertyValue hands out and
			// copies its coordinates back into an AWT point.
			PointPropertySource ptPS = (PointPropertySource)value;
			setPosition(new java.awt.Point(ptPS.getValue().x, ptPS.getValue().y));
		} else if ("backgroundcolor".equals(id)){
			Color bgcolor = new Color(((RGB)value).red, ((RGB)value).green, ((RGB)value).blue);
			setBackgroundColor(bgcolor);
		} else if ("iconUri".equals(id)){
			// an empty URI clears the icon
			if (((String)value).length() == 0)
				setIconUri(null);
			else
				setIconUri((String)value);
		} else {
			element.setPropertyValue(id, value);
		}	
	}
	
	public void resetPropertyValue(Object id) {
		if ("position".equals(id)) {
			// Position resets to the origin (0, 0) and the background to the class default; every
			// other id, including name and icon URI, goes to the helper.
			this.setPosition(new java.awt.Point(0, 0));
		} else if ("backgroundcolor".equals(id)) {
			this.setBackgroundColor(this.getDefaultBackgroundColor());
		} else {
			element.resetPropertyValue(id);
		}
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
