/*
 * Graphical part for a Relationship, drawn as a polyline connection between its end parts. While
 * active it listens to the relationship, and while its figure is active it also listens to the
 * figure's connection-router changes. Both a router change and a "bendpoint" event lead to
 * refreshBendpoints. Endpoint handles and connection commands come from the two policies it
 * installs.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeConnectionEditPolicy;
import be.ac.garvevex.cocompose.lang.core.Relationship;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Graphical editpart for Relationship model elements.
 */
public class RelationshipEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {
  
  public void activate() {
    super.activate();
    getRelationship().addPropertyChangeListener(this);
  }
  
  public void deactivate() {
    super.deactivate();
    getRelationship().removePropertyChangeListener(this);
  }

  public void activateFigure() {
    super.activateFigure();
    // The listener is registered for the router property name only, so no other figure property
    // event reaches propertyChange.
    getFigure().addPropertyChangeListener(Connection.PROPERTY_CONNECTION_ROUTER, this);
  }
  
  public void deactivateFigure() {
    getFigure().removePropertyChangeListener(Connection.PROPERTY_CONNECTION_ROUTER, this);
    super.deactivateFigure();
  }

  public void propertyChange(PropertyChangeEvent evt) {
    String id = evt.getPropertyName();
    if(Connection.PROPERTY_CONNECTION_ROUTER.equals(id)) {
      refreshBendpoints();
    }
    else if("bendpoint".equals(id)) {
      refreshBendpoints();
    }
  }
  
  /**
   * The property sheet asks the selected part for its property source: the relationship.
   */
  public Object getAdapter(Class key) {
    // The relationship itself is returned only when it implements IPropertySource; otherwise the
    // usual adapter lookup applies.
    if(key == IPropertySource.class && getModel() instanceof IPropertySource)
      return getModel();
    return super.getAdapter(key);
  }

  // bendpoints are not synchronized with the model
  protected void refreshBendpoints() {
  }
      
  protected void createEditPolicies() {
    installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
    installEditPolicy(EditPolicy.CONNECTION_ROLE, new CoComposeConnectionEditPolicy());
  }  
  
  protected IFigure createFigure() {
    if(getRelationship() == null) // no figure without a model
      return null;
    return new PolylineConnection();
  }

  protected Relationship getRelationship() {
    return (Relationship)getModel();
  }
}
