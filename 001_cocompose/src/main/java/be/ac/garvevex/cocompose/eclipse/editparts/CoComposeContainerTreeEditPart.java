/*
 * Tree-viewer part for a Namespace: its tree children are all owned elements of the namespace.
 * When it sits directly under the root part, it replaces the element component policy installed by
 * the superclass with a root one.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.lang.core.Namespace;

import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

public class CoComposeContainerTreeEditPart extends CoComposeTreeEditPart {

	public CoComposeContainerTreeEditPart(Object model) {
		super(model);
	}
	
	protected Namespace getNamespace() {
		return (Namespace)getModel();		
	}
	
	protected void createEditPolicies() {
		super.createEditPolicies();
		if (getParent() instanceof RootEditPart) {
			 installEditPolicy(EditPolicy.COMPONENT_ROLE,
	                    new RootComponentEditPolicy());
		}
	}
	
	protected List getModelChildren() {
		return (getNamespace().getOwnedElements());		
	}
	
}
