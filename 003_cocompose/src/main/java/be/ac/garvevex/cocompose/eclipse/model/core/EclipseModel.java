package be.ac.garvevex.cocompose.eclipse.model.core;

import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.ModelElementPropertySource;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultModel;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This class represents a model.
 */
public class EclipseModel extends DefaultModel implements IPropertyDescriptorCreator {
	
	public static final String ID_ROUTER 	= "router";
	/**
	  * helper object that handles all common Eclipse stuff (property source, etc.)
	  */
	 private EclipseElement element = new EclipseElement(this);
	 
	 /**
	  * Both sources are rebuilt on every getPropertyDescriptors call and stay null until the first
	  * one.
	  */
	 private ModelElementPropertySource defConceptPS = null;
	 private ModelElementPropertySource defRolePS = null;
	 
	 /**
	  * Cached class metadata for loaded classes (for speed only)
	  */
	 static Class conceptClassCache;
	 /**
	  * Filled lazily by getPropertyDescriptors, which then reuses the cached class on later calls.
	  */
	 static Class roleClassCache;
	 
	 /**
	  * get the property descriptors of this element
	  * 
	  * @return the property descriptors
	  */
	 public List createDescriptors(){
	 	List descs = new Vector();
	 	// All three are read-only descriptors. The default concept and default role descriptors
	 	// are appended in getPropertyDescriptors, not here.
	 	descs.add(new PropertyDescriptor("name", "name"));
	 	descs.add(new PropertyDescriptor("uri", "URI"));
	 	descs.add(new PropertyDescriptor("dependsOn", "depends on"));
	 	
	 	return descs;
	 }
	 
	public Object getPropertyValue(Object id) {
		if ("name".equals(id)){
			if (getName() == null)
				return new String();
			else
				return new String(getName());
		} else if ("uri".equals(id)){
			if (getUri() == null)
				return new String();
			else {
				return new String(getUri());
			}
		} else if ("dependsOn".equals(id)){
			// dependsOn is shown only as its toString text.
			return getDependsOn().toString();
		} else if ("defaultConcept".equals(id)){
			if (defConceptPS == null)	// this can happen when the property source is not initialized yet. Return the first selection index
				return new Integer(0);
			else
				return defConceptPS.getPropertyValue(id);
		} else if ("defaultRole".equals(id)){
			if (defRolePS == null)		// this can happen when the property source is not initialized yet. Return the first selection index
				return new Integer(0);
			else
				return defRolePS.getPropertyValue(id);
		} else {
			return element.getPropertyValue(id);
		}		
	}
	
	public void setPropertyValue(Object id, Object value) {
		if ("defaultConcept".equals(id)){
			// getPropertyDescriptors must have run first, because it creates defConceptPS.
			// Otherwise the assertion fails.
			Assert.isNotNull(defConceptPS);
			defConceptPS.setPropertyValue(id, value);
			
			// The old default concept's back-reference is cleared before the new one is set, so
			// only the current default points back to this model.
			if (getDefaultConcept() != null) getDefaultConcept().setDefaultConceptOf(null);
			
			// take the newly selected concept from the property source
			Concept newConcept = (Concept) defConceptPS.getValue();
			
			// A null selection leaves the model with no default concept and sets no
			// back-reference.
			setDefaultConcept(newConcept);
			if (newConcept != null) 
				newConcept.setDefaultConceptOf(this);
		} else if ("defaultRole".equals(id)){
			// getPropertyDescriptors must have run first, because it creates defRolePS.
			Assert.isNotNull(defRolePS);
			defRolePS.setPropertyValue(id, value);
			
			// The old default role's back-reference is cleared first, so only the current default
			// role points back to this model.
			if (getDefaultRole() != null) getDefaultRole().setDefaultRoleOf(null);
			
			// take the newly selected role from the property source
			Role newRole = (Role) defRolePS.getValue();
			
			setDefaultRole(newRole);
			if (newRole != null) 
				newRole.setDefaultRoleOf(this);
		} else {
			element.setPropertyValue(id, value);
		}	
	}
	
	public void resetPropertyValue(Object id) {
		element.resetPropertyValue(id);
	}
	
	/**
	 * Creates new property sources for the default concept and role on each call, replacing the
	 * ones setPropertyValue relies on.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] conceptDescriptors;
		IPropertyDescriptor[] roleDescriptors;
		IPropertyDescriptor[] elementDescriptors;
		
		// then get the property source for the concept
		Concept defaultConcept = getDefaultConcept();

        // Class.forName runs only when the cache is empty. The lookup is not synchronized.
        Class conceptClass = conceptClassCache;
        if (conceptClass == null) {
            try {
                conceptClass = Class.forName("be.ac.garvevex.cocompose.lang.core.Concept");
            }
            catch (ClassNotFoundException e) {
                // The checked exception is rethrown as an error so the method needs no throws
                // clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            conceptClassCache = conceptClass;
        }
        defConceptPS = new ModelElementPropertySource(this, defaultConcept, this, conceptClass, "defaultConcept", "default concept");

		// then get the property source for the role
		Role defaultRole = getDefaultRole();

        // Same lazy lookup as for the concept class.
        Class roleClass = roleClassCache;
        if (roleClass == null) {
            try {
                roleClass = Class.forName("be.ac.garvevex.cocompose.lang.core.Role");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            roleClassCache = roleClass;
        }
		defRolePS = new ModelElementPropertySource(this, defaultRole, this, roleClass, "defaultRole", "default role");
		// Now, get the descriptors for defaultConcept and defaultRole, to add them to the descriptors for the model
		conceptDescriptors = defConceptPS.getPropertyDescriptors();
		// Only the first descriptor of each nested source is used below.
		roleDescriptors = defRolePS.getPropertyDescriptors();
		// Now, get the descriptors of the model itself, to add them too
		elementDescriptors = element.getPropertyDescriptors();
		// add the 2 extra descriptors for default concept and default role
		IPropertyDescriptor[] allDescriptors = new IPropertyDescriptor[elementDescriptors.length+2];
		// The helper's descriptors come first, followed by the two extra ones. For example, 3
		// descriptors give an array of 5, with the extra ones at indices 3 and 4.
		for (int i = 0; i < elementDescriptors.length; i++){
			allDescriptors[i] = elementDescriptors[i];
		}
		allDescriptors[elementDescriptors.length] = conceptDescriptors[0];
		allDescriptors[elementDescriptors.length+1] = roleDescriptors[0];
		// return the array
		return allDescriptors;
	}
	
	public boolean isPropertySet(Object id) {	
		return element.isPropertySet(id);
	}
	
	public Object getEditableValue(){
		return element.getEditableValue();
	}
}
