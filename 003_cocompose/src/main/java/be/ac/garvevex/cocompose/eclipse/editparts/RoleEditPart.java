/*
 * Graphical part for a Role, drawn as a dashed ConceptFigure. Its label is the name, a space and
 * the multiplicity, and it is bold while the role is the default role of some element.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.eclipse.figures.ConceptFigure;
import be.ac.garvevex.cocompose.lang.core.Role;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;

/**
 * Graphical editpart for Role model elements.
 */
public class RoleEditPart extends RefinedElementEditPart {

  public void propertyChange(PropertyChangeEvent evt) {
    String id = evt.getPropertyName();
    if(id.equals("multiplicity"))
      refreshVisuals();
    else if("defaultRoleOf".equals(evt.getPropertyName()))
      refreshVisuals();
    else
      super.propertyChange(evt);
  }
  
  protected IFigure createFigure() {
    ConceptFigure fig = (ConceptFigure)super.createFigure();
    fig.setLinestyle(Graphics.LINE_DASH);
    return fig;
  }

  protected void refreshVisuals() {
    getConceptFigure().setBold(getRole().getDefaultRoleOf() != null);
    // String.valueOf turns a null name into the text null; for example, name buyer with
    // multiplicity 1..* gives the label buyer 1..*.
    getConceptFigure().setLabel(new StringBuffer(String.valueOf(getRole().getName())).append(' ').append(getRole().getMultiplicity()).toString());
    super.refreshVisuals();
  }
  
  protected Role getRole() {
    return (Role)getModel();
  }
}
