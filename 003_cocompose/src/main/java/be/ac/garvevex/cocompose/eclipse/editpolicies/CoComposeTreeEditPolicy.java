package be.ac.garvevex.cocompose.eclipse.editpolicies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * Moves a tree node within its parent: the move request is handed on to the parent as a
 * move-children request, which its tree container policy turns into a command.
 */
public class CoComposeTreeEditPolicy extends AbstractEditPolicy
{
	public Command getCommand(Request request)
	{
		if (RequestConstants.REQ_MOVE.equals(request.getType()))
			return getMoveCommand((ChangeBoundsRequest) request);
		return null;
	}

	protected Command getMoveCommand(ChangeBoundsRequest request)
	{
		EditPart parent = getHost().getParent();
		// The root node has no parent to move within.
		if (parent == null)
			return UnexecutableCommand.INSTANCE;
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE_CHILDREN);
		move.setEditParts(getHost());
		move.setLocation(request.getLocation());
		return parent.getCommand(move);
	}
}
