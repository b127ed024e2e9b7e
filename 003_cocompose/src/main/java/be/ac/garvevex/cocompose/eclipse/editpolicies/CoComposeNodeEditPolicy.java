/*
 * Builds the commands for drawing and rewiring relationship connections between relation elements.
 * Creating a connection takes two calls. On the source node, getConnectionCreateCommand makes a
 * ConnectionCommand with a fresh Relationship and stores it in the request. On the target node,
 * getConnectionCompleteCommand takes that same command back, sets the target and chains a
 * CreateCommand that adds the relationship to the root namespace. Reconnecting builds a new
 * ConnectionCommand for the existing relationship with only the moved end set.
 */
package be.ac.garvevex.cocompose.eclipse.editpolicies;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.commands.ConnectionCommand;
import be.ac.garvevex.cocompose.eclipse.commands.CreateCommand;
import be.ac.garvevex.cocompose.eclipse.editparts.RelationElementEditPart;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/** An EditPolicy which can give commands to deal with Connection creation and reconnection */
public class CoComposeNodeEditPolicy extends GraphicalNodeEditPolicy
{
    /**
     * @see GraphicalNodeEditPolicy#getConnectionCompleteCommand(CreateConnectionRequest)
     */
    protected Command getConnectionCompleteCommand(
        CreateConnectionRequest request )
    {
        // This is the command stored by getConnectionCreateCommand on the source node, so its
        // source participant and relationship are already set.
        ConnectionCommand command = (ConnectionCommand) request.getStartCommand();
        // The target is set before the duplicate check because that check reads it back from the
        // command.
        command.setTargetParticipant( getRelationElement() );

        // do not create the relationship if the two model elements already share a Relationship
        List srcRels = command.getSourceParticipant().getRelationships();
        List tgtRels = command.getTargetParticipant().getRelationships();
        // The source list is copied so retainAll leaves the element's own list untouched. For
        // example, source [r1, r2] and target [r2] leave [r2], so the connection is refused.
        List common = new Vector(srcRels);
        common.retainAll(tgtRels);
        if (!common.isEmpty()) return null;
        
        // get the targetconnectionanchor
        // if it is null then this RelationElementEditPart does not
        // provide much; immediately return null to signal this
        ConnectionAnchor anchor =
            getRelationElementEditPart().getTargetConnectionAnchor(request);
        // A null anchor means this host cannot take a connection end here, and returning null
        // marks the target as not allowed.
        if (anchor == null)
            return null;

        CreateCommand create = new CreateCommand();
        // The new relationship is owned by the root namespace of the target element, not by the
        // host's direct container.
        Namespace ns = getRelationElement().getRootNamespace();
        create.setOwner(ns);
        create.setElement(command.getRelationship());

        // The chained command first wires the participants, then adds the relationship to the
        // namespace; undo runs the two in reverse.
        return command.chain(create);
    }

    /**
     * @see GraphicalNodeEditPolicy#getConnectionCreateCommand(CreateConnectionRequest)
     */
    protected Command getConnectionCreateCommand( final CreateConnectionRequest request )
    {
        ConnectionCommand command = new ConnectionCommand();
        // Each new connection gets its own Relationship from the plugin's factory; the target end
        // is filled in later by getConnectionCompleteCommand.
        command.setRelationship(CoCompose.getDefault().getFactory().createRelationship());
        command.setSourceParticipant( getRelationElement() );
        getRelationElementEditPart().getSourceConnectionAnchor(request);
        // Storing the command in the request lets the completing call on the target node retrieve
        // it.
        request.setStartCommand(command);
        return command;
    }

    /**
     * @see GraphicalNodeEditPolicy#getReconnectTargetCommand(ReconnectRequest)
     */
    protected Command getReconnectTargetCommand( final ReconnectRequest request )
    {
        ConnectionCommand command = new ConnectionCommand();
        // The existing relationship of the connection being dragged is reused rather than a new
        // one being created.
        command.setRelationship( (Relationship)request.getConnectionEditPart().getModel() );

        getRelationElementEditPart().getTargetConnectionAnchor(request);
        // Only the target is set here; the source participant is left unset on this command.
        command.setTargetParticipant( getRelationElement() );

        return command;
    }

    /**
     * @see GraphicalNodeEditPolicy#getReconnectSourceCommand(ReconnectRequest)
     */
    protected Command getReconnectSourceCommand( final ReconnectRequest request )
    {
        ConnectionCommand command = new ConnectionCommand();
        command.setRelationship( (Relationship)request.getConnectionEditPart().getModel() );

        getRelationElementEditPart().getSourceConnectionAnchor(request);
        // Only the source is set here; the target participant is left unset on this command.
        command.setSourceParticipant( getRelationElement() );
        
        return command;
    }
   
    /** @return the used host as a RelationElementEditPart */
    protected RelationElementEditPart getRelationElementEditPart()
    {
        // The host must be a RelationElementEditPart, so this policy belongs only on such parts.
        return (RelationElementEditPart)getHost();
    }
    
    protected RelationElement getRelationElement()
    {
        // The host's model is assumed to be a RelationElement, and both participants of a
        // connection are taken from here.
        return (RelationElement)getHost().getModel();
    }
}
