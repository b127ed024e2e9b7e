/*
 * Gives ordinary edit parts their delete behavior: when GEF asks for a delete command, the host's
 * model element is wrapped in a DeleteCommand and returned.
 */
package be.ac.garvevex.cocompose.eclipse.editpolicies;

import be.ac.garvevex.cocompose.eclipse.commands.DeleteCommand;
import be.ac.garvevex.cocompose.lang.core.ModelElement;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Defines the default behavior of most editparts
 */
public class CoComposeElementEditPolicy extends ComponentEditPolicy
{
	/** @see org.eclipse.gef.editpolicies.ComponentEditPolicy#createDeleteCommand(GroupRequest) */
	protected Command createDeleteCommand(final GroupRequest request)
	{
		DeleteCommand deleteCmd = new DeleteCommand();
		// This cast assumes each host using this policy has a ModelElement model; any other model
		// throws ClassCastException.
		deleteCmd.setElement((ModelElement) getHost().getModel());

		return deleteCmd;
	}
}
