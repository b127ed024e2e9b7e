package be.ac.garvevex.cocompose.eclipse.editpolicies;

import be.ac.garvevex.cocompose.eclipse.commands.CreateCommand;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.TreeContainerEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Creates, adds and moves the children of a namespace node in the outline tree. Each becomes a
 * CreateCommand that puts the element into the host's namespace at the index of the tree item
 * under the mouse (-1, at the end, when there is none).
 */
public class CoComposeTreeContainerEditPolicy extends TreeContainerEditPolicy
{
	protected Command getCreateCommand(CreateRequest request)
	{
		CreateCommand create = createCommand((ModelElement) request.getNewObject(),
				findIndexOfTreeItemAt(request.getLocation()));
		create.setLabel("Create");
		return create;
	}

	protected Command getAddCommand(ChangeBoundsRequest request)
	{
		CompoundCommand command = new CompoundCommand("Add");
		int index = findIndexOfTreeItemAt(request.getLocation());
		List parts = request.getEditParts();
		for (int i = 0; i < parts.size(); i++) {
			EditPart child = (EditPart) parts.get(i);
			command.add(createCommand((ModelElement) child.getModel(), index));
		}
		return command;
	}

	protected Command getMoveChildrenCommand(ChangeBoundsRequest request)
	{
		CompoundCommand command = new CompoundCommand("Move");
		List children = getHost().getChildren();
		int index = findIndexOfTreeItemAt(request.getLocation());
		List parts = request.getEditParts();
		for (int i = 0; i < parts.size(); i++) {
			EditPart child = (EditPart) parts.get(i);
			// The command takes the element out before putting it back, so a target after its old
			// place moves up by one.
			int newIndex = index;
			if (newIndex > children.indexOf(child))
				newIndex--;
			command.add(createCommand((ModelElement) child.getModel(), newIndex));
		}
		return command;
	}

	protected CreateCommand createCommand(ModelElement element, int index)
	{
		CreateCommand create = new CreateCommand();
		create.setOwner((Namespace) getHost().getModel());
		create.setElement(element);
		create.setIndex(index);
		return create;
	}
}
