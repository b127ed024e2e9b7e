/*
 * Graphical part for a Concept. It redraws when the concept's default-concept link changes, and
 * draws the label in bold while getDefaultConceptOf is non-null. The refined-element part then
 * refreshes the icon, colour and position.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.lang.core.Concept;

import java.beans.PropertyChangeEvent;

/**
 * Graphical editpart for Concept model elements.
 */
public class ConceptEditPart extends RefinedElementEditPart {

  public void propertyChange(PropertyChangeEvent evt) {
    if("defaultConceptOf".equals(evt.getPropertyName()))
      refreshVisuals();
    else
      super.propertyChange(evt);
  }

  protected Concept getConcept() {
    return (Concept)getModel();
  }
  
  protected void refreshVisuals() {
    getConceptFigure().setBold(getConcept().getDefaultConceptOf() != null);
    getConceptFigure().setLabel(getConcept().getName());
    super.refreshVisuals();
  }
}
