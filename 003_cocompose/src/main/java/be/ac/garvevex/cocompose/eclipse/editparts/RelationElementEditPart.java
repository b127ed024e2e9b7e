package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeNodeEditPolicy;
import be.ac.garvevex.cocompose.lang.core.RelationElement;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.swt.widgets.Display;

/**
 * Graphical editpart for RelationElement (Graphical Node) model elements.
 */
public abstract class RelationElementEditPart extends NamespaceEditPart implements NodeEditPart {

  /**
   * One chopbox anchor serves every connection end, so each relationship meets the figure's border
   * on the line toward its centre.
   */
  private ConnectionAnchor anchor = new ChopboxAnchor(getFigure());

  /** The colour the last refresh made for the figure; the next refresh releases it. */
  private org.eclipse.swt.graphics.Color background = null;

  public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
    return anchor;
  }

  public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
    return anchor;
  }

  public ConnectionAnchor getSourceConnectionAnchor(Request request) {
    return anchor;
  }

  public ConnectionAnchor getTargetConnectionAnchor(Request request) {
    return anchor;
  }
  
  /**
   * Position and colour changes redo the figure and its layout constraint. Relationship-list
   * changes refresh only the matching connection side.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    String id = evt.getPropertyName();
    if(id.equals("position") || id.equals("backgroundcolor")) {
      refreshVisuals();
    }
    else if("sourceRelationships".equals(id)) {
      refreshSourceConnections();
    } else if("targetRelationships".equals(id)) {
      refreshTargetConnections();
    }
    else
      super.propertyChange(evt);
  }

  protected void createEditPolicies() {
    super.createEditPolicies();
    // This key is spelled as ModelEditPart spells it when removing the policy, so the two must
    // stay equal.
    installEditPolicy("GraphicalNodeEditPolciy", new CoComposeNodeEditPolicy());
  }  
  
  protected RelationElement getRelationElement() {
    return (RelationElement)getModel();
  }
  
  protected List getModelSourceConnections() {
    return getRelationElement().getSourceRelationships();
  }
  
  protected List getModelTargetConnections() {
    return getRelationElement().getTargetRelationships();
  }
  
  /**
   * Builds a new SWT Color from the model's AWT colour on each refresh and releases the one before.
   * Display.getCurrent() needs the UI thread, or it returns null.
   */
  protected void refreshVisuals() {
    /* register background color */
    Color cl = getRelationElement().getBackgroundColor();
    org.eclipse.swt.graphics.Color old = background;
    background = new org.eclipse.swt.graphics.Color(Display.getCurrent(), cl.getRed(), cl.getGreen(), cl.getBlue());
    getFigure().setBackgroundColor(background);
    if (old != null) old.dispose();
    /* register position */
    Point pos = new Point(getRelationElement().getPosition().x, getRelationElement().getPosition().y);
    // size -1 lets the figure use its preferred size
    Rectangle rect = new Rectangle(pos, new Dimension(-1, -1));
    ((GraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), rect);
    
    // The layout constraint is set before super refreshes any further visuals.
    super.refreshVisuals();
  }
}
