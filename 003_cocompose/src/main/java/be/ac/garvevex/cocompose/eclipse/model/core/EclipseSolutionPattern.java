/*
 * Connects the core solution pattern to an Eclipse properties view, exposing an editable name plus
 * a solutionModel property. getPropertyDescriptors rebuilds solModelPS from the current solution
 * model each time it runs. The get, set and reset branches for solutionModel go through that
 * instance, so descriptors must be requested before a solutionModel value is set, or the assertion
 * in setPropertyValue fails. Other ids go to the shared EclipseElement helper.
 */
package be.ac.garvevex.cocompose.eclipse.model.core;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.eclipse.model.NameValidator;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.ModelElementPropertySource;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultSolutionPattern;
import be.ac.garvevex.cocompose.log.Log;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class EclipseSolutionPattern extends DefaultSolutionPattern 
	implements IPropertyDescriptorCreator {
	
	private Log log = CoCompose.getDefault().getLog();
	private EclipseElement element = new EclipseElement(this);
	
	/**
	 * Null until getPropertyDescriptors first runs; each later call replaces it with a new
	 * instance.
	 */
	private ModelElementPropertySource solModelPS = null;
	
	
    public List createDescriptors() {
		List descs = new Vector();

		TextPropertyDescriptor desc = new TextPropertyDescriptor("name", "name");
		desc.setValidator(new NameValidator(this));
		descs.add(desc);
				
		return descs;
	}

	
	public java.lang.Object getPropertyValue(java.lang.Object id) {    	
		if ("name".equals(id)) {
			if (super.getName() == null) {
				return new String();
			} else {
				return new String(super.getName());
			}

		} else if ("solutionModel".equals(id)) {
			// Before any descriptors are built there is no source to ask, so Integer 0 is
			// returned.
			if (solModelPS == null){
				return new Integer(0);
			} else {
				return solModelPS.getPropertyValue(id);			
			}
	
		} else {
			return element.getPropertyValue(id);
		}
	}

	public void setPropertyValue(java.lang.Object id, java.lang.Object value) {
		if ("name".equals(id)) {
			try {
				super.setName((String) value);
			} catch (ModelElementException ex) {
				log.report(ex);
			}

		} else if ("solutionModel".equals(id)) {
			// first set the new value of the property-model to the 
			// stored instance of ModelElementPropertySource, then
			// get the value and put it in the property-model
			Assert.isNotNull(solModelPS);
			// The source holds the chosen model, and its value is then copied into the solution
			// pattern.
			solModelPS.setPropertyValue(id,value);
			super.setSolutionModel((Model) solModelPS.getValue());	
		} else {
			element.setPropertyValue(id, value);
		}
	}
	
	public void resetPropertyValue(java.lang.Object id) {
		if ("solutionModel".equals(id)) {
			if (solModelPS != null){
				solModelPS.resetPropertyValue(id);
			}
			// The solution model is cleared even when no source exists yet.
			super.setSolutionModel(null);
		} else {
			element.resetPropertyValue(id);
		}    			
	}
	
	
	/**
	 * Joins the helper's descriptors first, then the solution-model ones. With one of each, the
	 * array has length 2 and the solution-model descriptor sits at index 1.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {     	
		Model solutionModel = super.getSolutionModel();

		solModelPS = new ModelElementPropertySource(
			this,solutionModel,Model.class,"solutionModel","solution model"		
		);
		
		IPropertyDescriptor[] solModelDescs = 
			solModelPS.getPropertyDescriptors();
		IPropertyDescriptor[] elementDescs = element.getPropertyDescriptors();
		IPropertyDescriptor[] descriptors = new IPropertyDescriptor[elementDescs.length+solModelDescs.length];
		
		//add the solution pattern elements to descriptors
		for (int i = 0; i < elementDescs.length; i++) {
			descriptors[i] = elementDescs[i];
		}
		
		//add solution model descriptors:		
		for (int i = 0; i < solModelDescs.length; i++){
			descriptors[i+elementDescs.length] = solModelDescs[i];
		}
			
		return descriptors;
	}
	
	public boolean isPropertySet(java.lang.Object id) {
		return element.isPropertySet(id);
	}		
	
	public java.lang.Object getEditableValue() {
		return element.getEditableValue();
	}	
}
