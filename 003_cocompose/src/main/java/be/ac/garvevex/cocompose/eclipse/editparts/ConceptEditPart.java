/*
 * Draws a concept with its name as the label, in bold when the concept is some element's default
 * concept, on top of the shared refined-element icon handling.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.lang.core.Concept;

import java.beans.PropertyChangeEvent;

public class ConceptEditPart extends RefinedElementEditPart {
	
	public ConceptEditPart() {
		super();		
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		// This property only changes the bold state, so it redraws directly instead of passing the
		// event up.
		if ("defaultConceptOf".equals(evt.getPropertyName())) {
			refreshVisuals();
		}
		else super.propertyChange(evt);
	}
	
	protected Concept getConcept() {
		return (Concept)getModel();
	}
	
	protected void refreshVisuals() {
		getConceptFigure().setLabel(getConcept().getName());
		getConceptFigure().setBold((getConcept().getDefaultConceptOf() != null));
		super.refreshVisuals();
	}
	
}
