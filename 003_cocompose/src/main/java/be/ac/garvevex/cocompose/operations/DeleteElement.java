package be.ac.garvevex.cocompose.operations;

import be.ac.garvevex.cocompose.lang.DefaultTraversingModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;

import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Operation that deletes a model element, remembering
 * which elements must be added back upon an undo.
 */
public class DeleteElement extends DefaultTraversingModelVisitor{
    /** The stack containing undelete elements */
    private Stack undeleteElements = new Stack();


    /**
     * Visit a model element
     */
    public void visitModelElement(ModelElement modelElement) throws ModelElementException {
        // One undelete record is pushed per deleted element. undo pops them in reverse, so each
        // index recorded here is valid again when its element is reinserted.
        super.visitModelElement(modelElement);

        // Create an undelete and add it to the stack
        UndeleteElement undelete = new UndeleteElement();
        undelete.setDeletedElement(modelElement);
        this.undeleteElements.push(undelete);

        // Remove the element from the model
        Namespace ns = modelElement.getNamespace();
        if (ns != null) {
            // Recorded before removal. For example, with owned [A, B, C], deleting B records 1;
            // undo inserts B at 1 to get [A, B, C] back.
            undelete.setElementIndex(ns.getOwnedElements().indexOf(modelElement));
            ns.removeOwnedElement(modelElement);
        }
    }

    /**
     * Visit a relationship
     */
    public void visitRelationship(Relationship relationship) throws ModelElementException {
        super.visitRelationship(relationship);

        // Save relationship index
        UndeleteElement undelete =
            (UndeleteElement)this.undeleteElements.peek();
        // peek takes the record pushed for this relationship when super reached visitModelElement.
        // Indexes are read before the removals below.
        undelete.setSourceIndex(
            relationship.getSourceParticipant().
            getRelationships().indexOf(relationship));
        undelete.setTargetIndex(
            relationship.getTargetParticipant().
            getRelationships().indexOf(relationship));

        // Remove relationship from model
        relationship.getSourceParticipant().removeRelationship(relationship);
        relationship.getTargetParticipant().removeRelationship(relationship);
    }

    public void visitRelationElement(RelationElement relationElement) throws ModelElementException{
      // The relationships are deleted before the element itself, so their records sit lower on the
      // stack. On undo the element is back before its relationships are reattached.
      List rs = new Vector(relationElement.getRelationships()); // bind new vector to avoid concurrent modification exception
      
      for(int i = 0; i < rs.size(); i++) {
        Relationship r = (Relationship)rs.get(i);
        
        r.accept(this.current);
      }
       
      super.visitRelationElement(relationElement);      
    }
    
    /**
     * Visit a refined element
     */
    public void visitRefinedElement(RefinedElement refinedElement) throws ModelElementException {
        super.visitRefinedElement(refinedElement);

        // Remove default element link
        if (refinedElement instanceof Concept && ((Concept)refinedElement).getDefaultConceptOf() != null) {
            // Only the model's pointer is cleared. The element keeps its own defaultConceptOf so
            // the undelete can restore the link.
            ((Concept)refinedElement).getDefaultConceptOf().setDefaultConcept(null);
        }
        if (refinedElement instanceof Role && ((Role)refinedElement).getDefaultRoleOf() != null) {
            ((Role)refinedElement).getDefaultRoleOf().setDefaultRole(null);
        }
    }
    
    /**
     * Undo the delete
     */
    public void undo() throws ModelElementException {
        // Re-add all elements that were deleted
        while ( !this.undeleteElements.isEmpty() ) {
            UndeleteElement undelete =
                (UndeleteElement)this.undeleteElements.pop();
            // Each record replays only its own element.
            undelete.visit(undelete.getDeletedElement());
        }
    }
}
