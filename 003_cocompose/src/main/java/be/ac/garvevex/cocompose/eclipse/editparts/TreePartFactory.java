/*
 * Picks the tree part for a model object: a namespace gets the container part, which lists its
 * owned elements as children, and any other object gets a leaf part; both are built with the
 * object as their model.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.lang.core.Namespace;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * EditPart factory for the tree viewer.
 */
public class TreePartFactory implements EditPartFactory {
  
  public EditPart createEditPart(EditPart context, Object model) {
    EditPart part;
    if(model instanceof Namespace)
      part = new CoComposeContainerTreeEditPart(model);
    else
      part = new CoComposeTreeEditPart(model);
    return part;
  }
}
