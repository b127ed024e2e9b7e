/*
 * Adapts a model property for the Eclipse property sheet, handling the "name" and "targetModel"
 * ids itself and passing every other id to an EclipseElement helper. The target model is edited
 * through a ModelElementPropertySource that getPropertyDescriptors creates anew on each call, so
 * that method must run before a "targetModel" value is set. Until the source exists, reading that
 * id gives Integer 0.
 */
package be.ac.garvevex.cocompose.eclipse.model.properties;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.eclipse.model.NameValidator;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.ModelElementPropertySource;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.impl.properties.DefaultModelProperty;
import be.ac.garvevex.cocompose.log.Log;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class EclipseModelProperty extends DefaultModelProperty implements IPropertyDescriptorCreator {

	private Log log = CoCompose.getDefault().getLog();
	
	private EclipseElement element = new EclipseElement(this);
	
	private ModelElementPropertySource tgtModelPS = null;

	/**
	 * Supplies one text descriptor for "name", whose NameValidator checks edits against this
	 * property.
	 */
	public List createDescriptors() {
		
		List descs = new Vector();
		
		TextPropertyDescriptor desc = new TextPropertyDescriptor("name", "name");
		
		desc.setValidator(new NameValidator(this));
		
		descs.add(desc);
		
		return descs;
	}

	public Object getPropertyValue(Object id) {
		
		// A fresh String is returned for the name, and an empty one when no name is set, so the
		// sheet never receives null.
		if ("name".equals(id)) {
			if( getName() == null ) {
				return new String();
			}
			
			return new String(getName());
		} 
		else if ("targetModel".equals(id)) {
			if( tgtModelPS == null ) {
				return new Integer(0);
			}
			
			return tgtModelPS.getPropertyValue(id);
		}
		
		return element.getPropertyValue(id);
	}

	public void setPropertyValue(Object id, Object value) {
		
		if ("name".equals(id)) {
			try {
				// A ModelElementException from the setter is written to the log and not passed on
				// to the caller.
				setName((String)value);
			}
			catch (ModelElementException e) {
				log.report(e);
			}		
		}
		else if ("targetModel".equals(id)) {
			// This fails when getPropertyDescriptors has not yet created the source. Otherwise the
			// chosen value goes into the source, is read back from it and is stored as the target
			// model.
			Assert.isNotNull(tgtModelPS);	
			tgtModelPS.setPropertyValue(id, value);
			
			setTargetModel((Model)tgtModelPS.getValue());
		}
		else {
			element.setPropertyValue(id, value);
		}
	}

	public void resetPropertyValue(Object id) {
				
		if ("targetModel".equals(id)) {
			if (tgtModelPS != null) {
				tgtModelPS.resetPropertyValue(id);
			}
			
			// The target model is cleared even when no source exists yet.
			setTargetModel(null);
		}
		else {
			element.resetPropertyValue(id);
		}
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
	
		// The source is rebuilt from the current target model on each call, replacing any earlier
		// one.
		tgtModelPS = new ModelElementPropertySource(this, getTargetModel(), Model.class, "targetModel", "target model");

		IPropertyDescriptor[] targetDescriptors = tgtModelPS.getPropertyDescriptors();
		IPropertyDescriptor[] elementDescriptors = element.getPropertyDescriptors();
		// Element descriptors come first, then the target ones; with 3 element descriptors and 1
		// target descriptor, the target one lands at index 3.
		IPropertyDescriptor[] allDescriptors = new IPropertyDescriptor[elementDescriptors.length + targetDescriptors.length];
		
		for (int i = 0; i < elementDescriptors.length; i++) {
			allDescriptors[i] = elementDescriptors[i]; 
		}
		
		for (int i = 0; i < targetDescriptors.length; i++) {
			allDescriptors[i+elementDescriptors.length] = targetDescriptors[i]; 
		}
		
		return allDescriptors;
	}

	
	public boolean isPropertySet(Object id) {
		
		return element.isPropertySet(id);
	}

	public Object getEditableValue() {

		return element.getEditableValue();
	}
}
