/*
 * Base graphical part for namespaces. It shows only the RelationElement members of the namespace
 * as child parts, rebuilds them on an "ownedElements" event, and accepts new children through a
 * container policy. Each child ConceptFigure is told which figure contains it for as long as it is
 * shown.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeContainerEditPolicy;
import be.ac.garvevex.cocompose.eclipse.figures.ConceptFigure;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RelationElement;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;

/**
 * Graphical editpart for Namespace model elements.
 */
public abstract class NamespaceEditPart extends ModelElementEditPart {
  
  public void propertyChange(PropertyChangeEvent evt) {
    if("ownedElements".equals(evt.getPropertyName()))
      // make sure all children are refreshed
      refreshChildren();
    else
      super.propertyChange(evt);
  }
  
  protected void createEditPolicies() {
    super.createEditPolicies();

    // change policies
    installEditPolicy(EditPolicy.CONTAINER_ROLE, new CoComposeContainerEditPolicy());
  }  

  protected Namespace getNamespace() {
    return (Namespace)getModel();
  }
  
  protected List getOwnedElements() {
    // Returns every owned element, unlike getModelChildren, which keeps only RelationElements.
    return getNamespace().getOwnedElements();
  }
  
  // only RelationElements are shown as children
  protected List getModelChildren() {
    return getNamespace().getOwnedElements(RelationElement.class);
  }
  
  protected void addChildVisual(EditPart childEditPart, int index) {
    super.addChildVisual(childEditPart, index);

    // Connect concept to container: required for constrained movement
    IFigure child = ((GraphicalEditPart)childEditPart).getFigure();
    if(child instanceof ConceptFigure)
      ((ConceptFigure)child).setContainer(getFigure());
  }

  protected void removeChildVisual(EditPart childEditPart) {
    // Disconnect concept from container
    IFigure child = ((GraphicalEditPart)childEditPart).getFigure();
    if(child instanceof ConceptFigure)
      ((ConceptFigure)child).setContainer(null);
    super.removeChildVisual(childEditPart);
  }
}
