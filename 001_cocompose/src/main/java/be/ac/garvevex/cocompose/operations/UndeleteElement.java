package be.ac.garvevex.cocompose.operations;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;

/**
 * Operation that adds a removed element back into the model.
 *
 */
public class UndeleteElement extends DefaultSuperModelVisitor {

    /** The deleted element */
    private ModelElement deletedElement = null;

    /** The index of the deleted element in the owner */
    private int elementIndex = -1;

    /** The index of the source participant relationship */
    private int sourceIndex = -1;

    /** The index of the target participant relationship */
    private int targetIndex = -1;


    /**
     * Get the deleted element.
     *
     * @return the deleted element
     */
    public ModelElement getDeletedElement() {
        // The element stays referenced so undo can re-add this exact object.
        return this.deletedElement;
    }

    /**
     * Set the deleted element.
     *
     * @param deletedElement  the deleted element
     */
    public void setDeletedElement(ModelElement deletedElement) {
        this.deletedElement = deletedElement;
    }

    /**
     * Visit a model element
     */
    public void visitModelElement(ModelElement modelElement) throws ModelElementException {
        super.visitModelElement(modelElement);

        // Add the element back into its namespace
        if (modelElement.getNamespace() != null) {
            // Relies on the element still reporting its namespace after deletion. The index is -1
            // if none was recorded.
            modelElement.getNamespace().addOwnedElement(this.getElementIndex(), modelElement);
        }
    }

    /**
     * Visit a relationship
     */
    public void visitRelationship(Relationship relationship) throws ModelElementException {
        super.visitRelationship(relationship);

        // Add relationship back into element
        relationship.getSourceParticipant().addRelationship(this.getSourceIndex(), relationship);
        // The source is restored before the target; each uses the index recorded before deletion.
        relationship.getTargetParticipant().addRelationship(this.getTargetIndex(), relationship);
    }

    /**
     * Visit a refined element
     */
    public void visitRefinedElement(RefinedElement refinedElement) throws ModelElementException {
        super.visitRefinedElement(refinedElement);

        // Reset default element link
        if (refinedElement instanceof Concept && ((Concept)refinedElement).getDefaultConceptOf() != null) {
            // Restores the model pointer that DeleteElement cleared, using the link the element
            // kept.
            ((Concept)refinedElement).getDefaultConceptOf().setDefaultConcept((Concept)refinedElement);
        }
        if (refinedElement instanceof Role && ((Role)refinedElement).getDefaultRoleOf() != null) {
            ((Role)refinedElement).getDefaultRoleOf().setDefaultRole((Role)refinedElement);
        }
    }

    /** Get the element index */
    public int getElementIndex() {
        return this.elementIndex;
    }

    /** Set the element index */
    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    /** Get the source index */
    public int getSourceIndex() {
        return this.sourceIndex;
    }

    /** Set the source index */
    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    /** Get the target index */
    public int getTargetIndex() {
        return this.targetIndex;
    }

    /** Set the target index */
    public void setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
    }
}
