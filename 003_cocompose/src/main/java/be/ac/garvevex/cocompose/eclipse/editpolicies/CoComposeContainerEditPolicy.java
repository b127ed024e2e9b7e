package be.ac.garvevex.cocompose.eclipse.editpolicies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;

/** Defines the behavior for all ContainerEditParts (e.g. ConceptDiagrams) */
public class CoComposeContainerEditPolicy extends ContainerEditPolicy
{
    /**
     * @see org.eclipse.gef.editpolicies.ContainerEditPolicy#getCreateCommand(CreateRequest)
     */
    protected Command getCreateCommand( CreateRequest request )
    {
        // Returning null means this policy contributes no command for creation requests, so
        // creating children must be handled by another policy on the host.
        return null;
    }

    /**
     * Returns <code>null</code>; no orphan command is provided.
     * @see org.eclipse.gef.editpolicies.ContainerEditPolicy#getOrphanChildrenCommand(GroupRequest)
     */
    protected Command getOrphanChildrenCommand( GroupRequest request )
    {
        return null;
    }
}
