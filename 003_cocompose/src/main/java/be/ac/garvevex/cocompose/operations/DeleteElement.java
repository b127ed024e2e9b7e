package be.ac.garvevex.cocompose.operations;

import be.ac.garvevex.cocompose.lang.DefaultTraversingModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;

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
    public void visitModelElement(final ModelElement modelElement) throws ModelElementException {
        // One undelete record is pushed per deleted element. undo pops them in reverse, so each
        // index recorded here is valid again when its element is reinserted.
        super.visitModelElement(modelElement);

        // Create an undelete and add it to the stack
        final UndeleteElement undelete = new UndeleteElement();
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

        // The other elements of the model let go of it in the lists the writer writes as
        // references; the undelete gives it back to them at the same index
        if (modelElement.getModel() != null) new DefaultTraversingModelVisitor() {
            public void visitRefinedElement(RefinedElement element) throws ModelElementException {
                super.visitRefinedElement(element);
                int[] index = {element.getInheritsFrom().indexOf(modelElement), element.getSuperimposesOn().indexOf(modelElement), -1};
                if (index[0] > -1) element.removeInheritsFrom((RefinedElement)modelElement);
                if (index[1] > -1) element.removeSuperimposesOn((RefinedElement)modelElement);
                if (index[0] > -1 || index[1] > -1) undelete.addReferrer(element, index);
            }
            public void visitElementConstraint(ElementConstraint constraint) throws ModelElementException {
                super.visitElementConstraint(constraint);
                int index = constraint.getConstrainedElements().indexOf(modelElement);
                if (index > -1) {
                    constraint.removeConstrainedElement(modelElement);
                    undelete.addReferrer(constraint, new int[] {-1, -1, index});
                }
            }
        }.visit(modelElement.getModel());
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
        // The model no longer depends on the models of the elements it inherits from or
        // superimposes on; the element keeps its lists, so the undelete adds the dependencies back
        List refs = new Vector(refinedElement.getInheritsFrom());
        refs.addAll(refinedElement.getSuperimposesOn());
        for (int i = 0; i < refs.size(); i++) {
            removeSharedModel(refinedElement, (ModelElement)refs.get(i));
        }
    }

    /**
     * Visit a concept: it leaves the parts of its roles, and keeps its own part-of list so the
     * undelete can put it back
     */
    public void visitConcept(Concept concept) throws ModelElementException {
        super.visitConcept(concept);
        List partOf = concept.getPartOf();
        for (int i = 0; i < partOf.size(); i++) {
            ((Role)partOf.get(i)).removePart(concept);
        }
    }

    /**
     * Visit a role: it leaves the part-of of its concepts, and keeps its own parts
     */
    public void visitRole(Role role) throws ModelElementException {
        super.visitRole(role);
        List parts = role.getParts();
        for (int i = 0; i < parts.size(); i++) {
            ((Concept)parts.get(i)).removePartOf(role);
        }
    }

    /**
     * Visit a solution pattern: drops the dependency on the solution model
     */
    public void visitSolutionPattern(SolutionPattern solutionPattern) throws ModelElementException {
        super.visitSolutionPattern(solutionPattern);
        removeSharedModel(solutionPattern, solutionPattern.getSolutionModel());
    }

    /**
     * Visit a model property: drops the dependency on the target model
     */
    public void visitModelProperty(ModelProperty modelProperty) throws ModelElementException {
        super.visitModelProperty(modelProperty);
        removeSharedModel(modelProperty, modelProperty.getTargetModel());
    }

    /**
     * Takes away the dependency of the subject's model on the value's model, under the conditions
     * the undelete adds it back (counted, see Model.removeDependsOn)
     */
    private void removeSharedModel(ModelElement subject, ModelElement value) {
        Model model = subject.getModel();
        Model emodel = value == null ? null : value.getModel();
        if (model != null && emodel != null && !model.equals(emodel)) model.removeDependsOn(emodel);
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
