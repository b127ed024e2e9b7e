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

import org.eclipse.core.internal.runtime.Assert;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This implementation enriches the DefaultModelProperty with
 * the necessary functionality for the Eclipse property view.
 * 
 * It uses a delegate of class EclipseElement for handling the
 * property source operations of the model element. The target
 * model property gets its property source from a different type
 * of object, namely a property source for the target model.
 */
public class EclipseModelProperty extends DefaultModelProperty implements IPropertyDescriptorCreator {

  
  private Log log = CoCompose.getDefault().getLog();
  private EclipseElement element = new EclipseElement(this);
  
  /**
   * Creates the property descriptors for this kind of model element.
   *
   * @return A list holding the descriptor of the name property
   */
  public List createDescriptors() {
	List descs = new Vector();
	TextPropertyDescriptor desc = new TextPropertyDescriptor("name","name");
	desc.setValidator(new NameValidator(this));
	descs.add(desc);
    return descs;
  }
  
  /**
   * A null name reads as an empty string. The target model reads as Integer 0 until
   * getPropertyDescriptors has built tgtModelPS.
   */
  public Object getPropertyValue(Object id) {
    if("name".equals(id)) {
      if(getName()==null)
        return new String();
      else
        return new String(getName());
    }
    else if("targetModel".equals(id)) {
      if(tgtModelPS==null)
        return new Integer(0);
      else
        return tgtModelPS.getPropertyValue(id);
    }
    else
      return element.getPropertyValue(id);
  }
  
  public void setPropertyValue(Object id, Object value) {
    if("name".equals(id)) {
      try{
        // A rejected name is logged rather than thrown to the property view.
        setName((String)value);
      }
      catch(ModelElementException e) {
        log.report(e);
      }
    }
    else if("targetModel".equals(id)) {
      // getPropertyDescriptors must have run first. The property source is updated before its
      // value is read back, so the new target model comes from the source and must be a Model.
      Assert.isNotNull(tgtModelPS);
      tgtModelPS.setPropertyValue(id,value);
      setTargetModel((Model)tgtModelPS.getValue());
    }
    else
      element.setPropertyValue(id,value);
  }

  public void resetPropertyValue(Object id) {
  	// The target model is cleared even when no property source exists yet.
  	if ("targetModel".equals(id)) {
  	  if(tgtModelPS != null){
        tgtModelPS.resetPropertyValue(id);
  	  }
      setTargetModel(null);
  	}
  	else{
  	  element.resetPropertyValue(id);
  	}
  }
  
  static Class modelClass;
  
  private ModelElementPropertySource tgtModelPS = null;
  
  public IPropertyDescriptor[] getPropertyDescriptors() {
	Model targetModel = getTargetModel();
	// the Model class is looked up once and cached
	Class cls = modelClass;
	if (cls == null) {
	  try {
		cls = Class.forName("be.ac.garvevex.cocompose.lang.core.Model");
      } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	  }
	  modelClass = cls;
	}	
    // A new source is built on every call. Later get, set and reset calls use the one from the
    // latest call.
    tgtModelPS = new ModelElementPropertySource(this, targetModel, 
    		                                     cls, "targetModel", 
                                                 "target model");
    
    IPropertyDescriptor[] targetDescriptors = tgtModelPS.getPropertyDescriptors();
    IPropertyDescriptor[] elementDescriptors = element.getPropertyDescriptors();
    // Element descriptors come first, then target descriptors. For example, 2 element and 1 target
    // descriptor give 3, with the target at index 2.
    IPropertyDescriptor[] allDescriptors
      = new IPropertyDescriptor[elementDescriptors.length + targetDescriptors.length];
    
    for(int i = 0; i<elementDescriptors.length; i++)
      allDescriptors[i] = elementDescriptors[i];
    for(int i = 0; i<targetDescriptors.length; i++)
      allDescriptors[i+elementDescriptors.length] = targetDescriptors[i];
      
    return allDescriptors;
  }
  
  public boolean isPropertySet(Object id) {
    return element.isPropertySet(id);
  }
  
  public Object getEditableValue() {
    return element.getEditableValue();
  }


}
