/*
 * Supplies the command GEF runs when a connection is deleted. The host connection's model element
 * is handed to a new DeleteCommand, which is returned for the editor to execute.
 */
package be.ac.garvevex.cocompose.eclipse.editpolicies;

import be.ac.garvevex.cocompose.eclipse.commands.DeleteCommand;
import be.ac.garvevex.cocompose.lang.core.ModelElement;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * @see org.eclipse.gef.editpolicies.ConnectionEditPolicy
 */
public class CoComposeConnectionEditPolicy extends ConnectionEditPolicy
{
	/**
	 * @see ConnectionEditPolicy#getDeleteCommand(GroupRequest)
	 */
	protected Command getDeleteCommand(final GroupRequest request)
	{
		DeleteCommand command = new DeleteCommand();
		// The host's model must be a ModelElement; any other model type makes this cast throw
		// ClassCastException.
		command.setElement((ModelElement) getHost().getModel());
		return command;
	}
}
