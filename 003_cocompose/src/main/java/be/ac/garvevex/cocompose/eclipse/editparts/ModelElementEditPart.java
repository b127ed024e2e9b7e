package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeElementEditPolicy;
import be.ac.garvevex.cocompose.lang.core.ModelElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base graphical editpart for model elements.
 */
public abstract class ModelElementEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

  /**
   * Listens to the model element only while active.
   */
  public void activate() {
    super.activate();
    getModelElement().addPropertyChangeListener(this);
  }

  public void deactivate() {
    getModelElement().removePropertyChangeListener(this);
    super.deactivate();
  }

  /**
   * Any change not handled by a subclass may alter the figure, so the visuals are refreshed.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    refreshVisuals();
  }

  /**
   * The property sheet asks the selected part for its property source: the model element.
   */
  public Object getAdapter(Class key) {
    if(key == IPropertySource.class && getModel() instanceof IPropertySource)
      return getModel();
    return super.getAdapter(key);
  }

  protected void createEditPolicies() {
    installEditPolicy(EditPolicy.COMPONENT_ROLE, new CoComposeElementEditPolicy());
  }

  protected ModelElement getModelElement() {
    return (ModelElement)getModel();
  }
}
