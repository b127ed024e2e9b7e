/*
 * Top-level graphical part for the whole model, drawn as an opaque freeform layer with a 5-pixel
 * margin on which children are placed by absolute position. It drops the inherited node and
 * selection-feedback policies, makes itself a root component, and routes connections through a fan
 * router backed by a bendpoint router. That router pair is rebuilt on each "router" event.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeXYLayoutEditPolicy;
import be.ac.garvevex.cocompose.eclipse.model.core.EclipseModel;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.AutomaticRouter;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.FanRouter;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.gef.tools.DeselectAllTracker;
import org.eclipse.gef.tools.MarqueeDragTracker;

/**
 * EditPart for a Model.
 */
public class ModelEditPart extends NamespaceEditPart implements LayerConstants {

  public DragTracker getDragTracker(Request req) {
    // right mouse button
    if(req instanceof SelectionRequest && ((SelectionRequest)req).getLastButtonPressed() == 3) {
      return new DeselectAllTracker(this);
    } else {
      return new MarqueeDragTracker();
    }
  }
  
  public void propertyChange(PropertyChangeEvent evt) {
    String id = evt.getPropertyName();
    if("router".equals(id))
      refreshVisuals();
    else
      super.propertyChange(evt);
  }
  
  protected void createEditPolicies() {
    super.createEditPolicies();
    // remove node and selection policies
    installEditPolicy(EditPolicy.NODE_ROLE, null);
    installEditPolicy("GraphicalNodeEditPolciy", null);
    installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, null);
    // change policies
    installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
    installEditPolicy(EditPolicy.LAYOUT_ROLE, new CoComposeXYLayoutEditPolicy());
  }
  
  protected EclipseModel getCoComposeModel() {
    return (EclipseModel)getModel();
  }
  
  protected void refreshVisuals() {
    // smart routing
    ConnectionLayer cLayer = (ConnectionLayer)getLayer(CONNECTION_LAYER);
    // A new router pair is built on every call, without reading the model's router setting; the
    // fan router spreads out connections that share both ends and passes bendpoints on to the next
    // router.
    AutomaticRouter router = new FanRouter();
    router.setNextRouter(new BendpointConnectionRouter());
    cLayer.setConnectionRouter(router);
  }
  
  protected IFigure createFigure() {
    Figure f = new FreeformLayer();
    f.setLayoutManager(new FreeformLayout());
    f.setBorder(new MarginBorder(5));
    f.setBackgroundColor(ColorConstants.listBackground);
    f.setOpaque(true);
    return f;
  }
}
