/*
 * Shows a namespace as an expandable tree node whose child nodes are the namespace's owned
 * elements. It keeps the base node's policies and adds container policies on top. The node placed
 * directly under the root also gets a root component policy.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeContainerEditPolicy;
import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeTreeContainerEditPolicy;
import be.ac.garvevex.cocompose.lang.core.Namespace;

import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * Tree editpart for namespace nodes.
 */
public class CoComposeContainerTreeEditPart extends CoComposeTreeEditPart {

  public CoComposeContainerTreeEditPart(Object model) {
    super(model);
  }

  protected Namespace getNamespace() {
    return (Namespace) getModel();
  }
  
  protected void createEditPolicies() {
    super.createEditPolicies();

    // change policies
    installEditPolicy(EditPolicy.CONTAINER_ROLE, new CoComposeContainerEditPolicy());
    installEditPolicy(EditPolicy.TREE_CONTAINER_ROLE, new CoComposeTreeContainerEditPolicy());
    // Installing under the same role replaces the element policy set by the base class, but only
    // for the top-level node.
    if (getParent() instanceof RootEditPart) {
      installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
    }
  }

  protected List getModelChildren() {
    // Overrides the base class's empty list so that namespace nodes get child parts.
    return getNamespace().getOwnedElements();
  }
}
