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

/**
 * This implementation enriches the DefaultSimpleProperty with
 * the necessary functionality for the Eclipse property view.
 *
 * Since a simple property has no children, its property source
 * is reduced to what can be done with a simple model element.
 * (Hence, the use of a delegate of class EclipseElement for handling the
 * property source operations.)
 * 
 */
public class EclipseSimpleProperty extends DefaultSimpleProperty 
  implements IPropertyDescriptorCreator {
  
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
   * A null name reads as an empty string, never null.
   */
  public Object getPropertyValue(Object id) {
    if("name".equals(id)) {
      if(getName()==null)
        return new String();
      else
        return new String(getName());
    }
    else
      return element.getPropertyValue(id);
  }
  
  /**
   * A name the model rejects is logged, not propagated, so the property view gets no exception.
   */
  public void setPropertyValue(Object id, Object value) {
    if("name".equals(id)) {
      try{
        setName((String)value);
      }
      catch(ModelElementException e) {
        log.report(e);
      }
    }
    else
      element.setPropertyValue(id,value);
  }

  /**
   * Every id, including "name", is reset by the delegate.
   */
  public void resetPropertyValue(Object id) {
    element.resetPropertyValue(id);
  }
  
  public boolean isPropertySet(Object id) {
    return element.isPropertySet(id);
  }
  
  public Object getEditableValue() {
    return element.getEditableValue();
  }
  
  /**
   * Only the delegate's descriptors are returned. createDescriptors separately supplies the
   * validated name descriptor.
   */
  public IPropertyDescriptor[] getPropertyDescriptors() {
    return element.getPropertyDescriptors();
  }
}
