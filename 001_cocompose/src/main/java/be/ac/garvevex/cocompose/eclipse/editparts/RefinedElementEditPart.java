/*
 * Graphical part for a refined element, drawn as a ConceptFigure whose content pane holds the
 * child figures under an XY layout policy. An "iconUri" event redraws it. Each redraw loads the
 * icon named by the URI, sets it on the figure and disposes of the image shown before, then goes
 * on to the relation-element refresh of colour and position.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeXYLayoutEditPolicy;
import be.ac.garvevex.cocompose.eclipse.figures.ConceptFigure;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URL;

import org.eclipse.core.internal.runtime.Assert;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class RefinedElementEditPart extends RelationElementEditPart {
	public void propertyChange(PropertyChangeEvent evt) {
		String id = evt.getPropertyName();
		if (id.equals("iconUri")) {
			refreshVisuals();
		}
        else super.propertyChange(evt);
	}
	
    public IFigure getContentPane() {
        return this.getConceptFigure().getContentPane();
    }

    protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.LAYOUT_ROLE,
                new CoComposeXYLayoutEditPolicy());
	}

	protected IFigure createFigure() {
		return new ConceptFigure();
	}
		
	protected void refreshVisuals() {
		try {
			String uri = getRefinedElement().getIconUri();			
			// The icon made by the previous refresh is released once the figure has another.
			Image old = getConceptFigure().getIcon();
			if (uri != null) {
				Image icon;
				/* relative URI? resolve it against the model's directory */
				if (uri.indexOf(':') == -1) {
					Model model = getRefinedElement().getModel();
					Assert.isNotNull(model);
					String parent = new File(model.getUri()).getParentFile().getAbsolutePath();
					String file = new File(parent,uri).getAbsolutePath();
					// createImage(false) yields null rather than a placeholder image when loading
					// fails, so the figure then shows no icon.
					icon = ImageDescriptor.createFromFile(null,file).createImage(false); 
				}
				else {
					URL url = new URL(uri);
					icon = ImageDescriptor.createFromURL(url).createImage(false);
				}
				getConceptFigure().setIcon(icon);
			}
			else {			
				getConceptFigure().setIcon(null);			
			}
			if (old != null) old.dispose();
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
		super.refreshVisuals();
	}
	
	protected RefinedElement getRefinedElement() {
		return (RefinedElement)getModel();
	}
	
	protected ConceptFigure getConceptFigure() {
		return (ConceptFigure)getFigure();
	}
	
}
