package be.ac.garvevex.cocompose.operations;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Visitor that re-links a deleted element into the structures it was removed from, using the
 * back-references it still holds and the indices stored here.
 */
public class UndeleteElement extends DefaultSuperModelVisitor {

	private ModelElement deletedElement = null;
	
	/**
	 * All three indices stay -1 until set, so they should be set before the element is visited.
	 */
	private int elementIndex = -1;
	private int sourceIndex = -1;
	private int targetIndex = -1;
	
	/**
	 * The elements that referred to the deleted element, each with the index it had in their
	 * inheritsFrom, superimposesOn and constrainedElements lists (-1: not there).
	 */
	private Hashtable referrers = new Hashtable();
	
	public ModelElement getDeletedElement() {
		return deletedElement;
	}
	public void setDeletedElement(ModelElement deletedElement) {
		this.deletedElement = deletedElement;
	}

	
	/* 
	 * Puts the ModelElement back into its namespace
	 * at the stored element index.
	 */
	public void visitModelElement(ModelElement modelElement) throws ModelElementException {
		super.visitModelElement(modelElement);
		if(modelElement.getNamespace() != null) {
			// An element without a namespace is not re-inserted anywhere.
			modelElement.getNamespace().addOwnedElement(getElementIndex(), modelElement);
		}
		// The elements that referred to it refer to it again, at the same index.
		for (Enumeration e = referrers.keys(); e.hasMoreElements();) {
			ModelElement referrer = (ModelElement)e.nextElement();
			int[] index = (int[])referrers.get(referrer);
			if (index[0] > -1) ((RefinedElement)referrer).addInheritsFrom(index[0], (RefinedElement)modelElement);
			if (index[1] > -1) ((RefinedElement)referrer).addSuperimposesOn(index[1], (RefinedElement)modelElement);
			if (index[2] > -1) ((ElementConstraint)referrer).addConstrainedElement(index[2], modelElement);
		}
	}
	
	/*
	 * Re-adds the Relationship to its source and target participants
	 * at the stored indices.
	 */
	public void visitRelationship(Relationship relationship) throws ModelElementException {
		super.visitRelationship(relationship);
		// Source and target each keep their own index, because the relationship sat at a different
		// position in each participant's list.
		relationship.getSourceParticipant().addRelationship(getSourceIndex(), relationship);
		relationship.getTargetParticipant().addRelationship(getTargetIndex(), relationship);
	}

		
	/*
	 * Restores the model dependencies on the models of the elements
	 * this element inherits from or superimposes on.
	 */
	public void visitRefinedElement(RefinedElement refinedElement) throws ModelElementException {
		super.visitRefinedElement(refinedElement);
		List inhFrom = refinedElement.getInheritsFrom();
		for(int i=0; i<inhFrom.size(); i++) {
			RefinedElement elt = (RefinedElement) inhFrom.get(i);
			addSharedModel(refinedElement, elt);
		}
		List supOn = refinedElement.getSuperimposesOn();
		for(int i=0; i<supOn.size(); i++) {
			RefinedElement elt = (RefinedElement) supOn.get(i);
			addSharedModel(refinedElement, elt);
		}
	}
	
	public void visitConcept(Concept concept) throws ModelElementException {
		super.visitConcept(concept);
		// Inverse problem of defaultRole : use the defaultConceptOf slot to update the relation
		if (concept.getDefaultConceptOf() != null) {
			// The concept still holds the reverse slot, so the owner's forward link is set again
			// from it.
			concept.getDefaultConceptOf().setDefaultConcept(concept);
		}
		// Add part to parts
		List partOf = concept.getPartOf();
		for (int index = 0; index < partOf.size(); index++) {
			((Role)partOf.get(index)).addPart(concept);
		}
	}
	
	
	public void visitRole(Role role) throws ModelElementException {
		super.visitRole(role);
		// Inverse problem of defaultRole : use the defaultRoleOf slot to update the relation
		if (role.getDefaultRoleOf() != null) {
			role.getDefaultRoleOf().setDefaultRole(role);
		}
		// Add partOf to part
		List parts = role.getParts();
		// Restores the other half of the part relation, the mirror of the loop in visitConcept.
		for (int index = 0; index < parts.size(); index++) {
			((Concept)parts.get(index)).addPartOf(role);
		}
	}
	
	/*
	 * Restores the model dependency on the solution model.
	 */
	public void visitSolutionPattern(SolutionPattern solutionPattern) throws ModelElementException {
		super.visitSolutionPattern(solutionPattern);
		if(solutionPattern.getSolutionModel() != null) {
			addSharedModel(solutionPattern, solutionPattern.getSolutionModel());
		}
	}
	
	/*
	 * Restores the model dependency on the target model.
	 */
	public void visitModelProperty(ModelProperty modelProperty) throws ModelElementException {
		super.visitModelProperty(modelProperty);
		if(modelProperty.getTargetModel() != null) {
			addSharedModel(modelProperty, modelProperty.getTargetModel());
		}
	}


	public int getElementIndex() {
		return elementIndex;
	}

	public void setElementIndex(int elementIndex) {
		this.elementIndex = elementIndex;
	}

	public int getSourceIndex() {
		return sourceIndex;
	}

	public void setSourceIndex(int sourceIndex) {
		this.sourceIndex = sourceIndex;
	}

	public int getTargetIndex() {
		return targetIndex;
	}

	public void setTargetIndex(int targetIndex) {
		this.targetIndex = targetIndex;
	}

	public void addReferrer(ModelElement referrer, int[] index) {
		referrers.put(referrer, index);
	}
	
	/**
	 * Makes the subject's model depend on the value's model. It skips a null value, either model
	 * being null, or both being the same model, so a model never gets a dependency on itself.
	 */
	private void addSharedModel(ModelElement subject, ModelElement value) {
		if (value == null) return;
		
		Model model = subject.getModel();
		Model emodel = value.getModel();
		if (model != null && emodel != null) {
			if (model.equals(emodel)) 
				return;
			model.addDependsOn(emodel);
		}
	}
}
