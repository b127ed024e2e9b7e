/*
 * Tree-viewer part that shows one model element as a tree item and keeps that item in step with
 * the element through property-change events. It is registered on the element from activate until
 * deactivate. An "ownedElements" event rebuilds the children, and any other event redraws the
 * item's icon and name. By default it has no children, so it serves as the leaf part of the tree.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.eclipse.CoComposeImages;
import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeElementEditPolicy;
import be.ac.garvevex.cocompose.lang.core.ModelElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CoComposeTreeEditPart extends AbstractTreeEditPart implements PropertyChangeListener {

	public CoComposeTreeEditPart(Object model) {
		super(model);
	}
	
	public void propertyChange(PropertyChangeEvent evt) {		
		if (evt.getPropertyName().equals("ownedElements")) {
			refreshChildren();
		}
		else {
			refreshVisuals();		
		}
	}

    public void activate() {
    	super.activate();
        getModelElement().addPropertyChangeListener(this);
    }

    /**
     * Removes this listener from the model element.
     */
    public void deactivate() {
        // The listener is dropped before the superclass deactivates, the reverse of activate,
        // which registers it only after the superclass has activated.
        getModelElement().removePropertyChangeListener(this);
        super.deactivate();   
    }
    
    /**
     * Create EditPolicies here
     */
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new CoComposeElementEditPolicy()); 
    }
    
	protected ModelElement getModelElement() {
		return (ModelElement)getModel();
	}
	
    protected List getModelChildren() {
        return Collections.EMPTY_LIST;
    }	
    
    protected void refreshVisuals() {
        // the tree widget itself has no icon or text to update
        if (getWidget() instanceof Tree) {
            return;
        }
        TreeItem item = (TreeItem) getWidget();
        Image image = CoComposeImages.getInstance().getElementIcon(getModelElement());
        if (image != null)
            image.setBackground(item.getParent().getBackground());
        setWidgetImage(image);
        setWidgetText(getModelElement().getName());
    }
    
}
