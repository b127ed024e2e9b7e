package be.ac.garvevex.cocompose.eclipse.editpolicies;

import be.ac.garvevex.cocompose.eclipse.commands.CreateCommand;
import be.ac.garvevex.cocompose.eclipse.commands.SetConstraintCommand;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RelationElement;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Provides functionality for creating, changing or
 * deleting a child from the host's {@link ModelElement}.
 */
public class CoComposeXYLayoutEditPolicy extends XYLayoutEditPolicy
{
    /**
     * Returns a Command to add a child to the host's <code>ModelElement</code>
     * @param child the child to be added
     * @param constraint the child's new bounds/location
     * @return a Command to place a child within the host's ModelElement
     */
    protected Command createAddCommand(EditPart child, Object constraint)
    {
        // An add reuses CreateCommand to place the child's existing element in this host's
        // namespace. The constraint change is chained so the move and the new bounds form one
        // command.
        CreateCommand add = new CreateCommand();
        add.setOwner( (Namespace)getHost().getModel() );
        add.setElement( (ModelElement)child.getModel() );
        add.setLabel("Add");
        	
        return add.chain( createChangeConstraintCommand(child, constraint) );
    }

    /**
     * Returns a Command to change a child's bounds/location
     * @param child the child to be modified
     * @param constraint the child's new bounds/location
     * @return a Command to change a child's bounds/location 
     */
    protected Command createChangeConstraintCommand(
        EditPart child,
        Object constraint)
    {
        SetConstraintCommand positionCommand = new SetConstraintCommand();
        // The child's model must be a RelationElement, and the constraint must be a Rectangle.
        positionCommand.setElement( (RelationElement)child.getModel() );
        positionCommand.setPosition( (Rectangle)constraint );
        return positionCommand;
    }

    /**
     * Returns a non-resizable edit policy for the child
     * @param child the child to be edited
     * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#createChildEditPolicy(EditPart)
     */
    protected EditPolicy createChildEditPolicy(EditPart child)
    {
        // Children can be selected and moved, but they get no resize handles.
        return new NonResizableEditPolicy();
    }

    /**
     * Returns a Command to create a ModelElement within this ModelElement
     * @param request the creation request
     * @return a Command to create an element
     * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getCreateCommand(CreateRequest)
     */    
    protected Command getCreateCommand( CreateRequest request )
    {
        CreateCommand create = new CreateCommand();
        create.setOwner( (Namespace)getHost().getModel() );
        create.setElement((ModelElement)request.getNewObject());
        // The layout policy turns the request's location into a Rectangle, which becomes the new
        // element's initial position.
        Rectangle constraint = (Rectangle)getConstraintFor(request);
        create.setPosition(constraint);
        create.setLabel("Create");
        return create;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getDeleteDependantCommand(org.eclipse.gef.Request)
     */
	protected Command getDeleteDependantCommand(Request request) {
		// Null means no extra command is contributed for deleting dependants.
		return null;
	}
}
