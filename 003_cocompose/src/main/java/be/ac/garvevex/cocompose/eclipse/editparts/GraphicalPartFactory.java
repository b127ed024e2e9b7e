/*
 * Maps each model object to its graphical part. The types are tested in the order Concept, Role,
 * Relationship, Model, so an object that matches several types gets the part for the first match;
 * the object is then attached as the part's model.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Part factory for the graphical view.
 */
public class GraphicalPartFactory implements EditPartFactory {
  
  public EditPart createEditPart(EditPart context, Object model) {
    EditPart part = null;
    if(model instanceof Concept)
      part = new ConceptEditPart();
    else if(model instanceof Role)
      part = new RoleEditPart();
    else if(model instanceof Relationship)
      part = new RelationshipEditPart();
    else if(model instanceof Model)
      part = new ModelEditPart();
    part.setModel(model);
    return part;
  }
}
