/*
 * Names a relationship from its two participants once both are set, and keeps that name current.
 * registerElement adds the relationship as a listener on a participant and every namespace above
 * it. So a rename or move anywhere on that chain reaches propertyChange, which calls setName. When
 * both participants are present, setName ignores its argument and rebuilds the name. Setting a
 * participant unregisters the old participant's chain before registering the new one.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DefaultRelationship extends DefaultModelElement
    implements Relationship, PropertyChangeListener {
	private RelationElement sourceParticipant = null;

	private RelationElement targetParticipant = null;

	/**
	 * A rename or move of a participant or of any ancestor rebuilds the name; after a move the new
	 * enclosing namespaces are listened to as well. Failures are only logged.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String id = evt.getPropertyName();

		if (id.equals("namespace")) registerElement((ModelElement) evt.getNewValue());
		if (id.equals("name") || id.equals("namespace")) 
			try { setName(getName()); } 
			catch (ModelElementException e) { CoCompose.getDefault().getLog().report(e); }
	}

	public void accept(ModelVisitor modelVisitor)
	    throws ModelElementException {
		modelVisitor.visitRelationship(this);
	}

	public RelationElement getSourceParticipant() {
		return sourceParticipant;
	}

	/**
	 * The old participant's listeners are removed by following its current namespace chain.
	 */
	public void setSourceParticipant(RelationElement sourceParticipant) {
		unregisterElement(this.sourceParticipant); // make sure to erase previous info
		this.sourceParticipant = sourceParticipant;
		registerElement(this.sourceParticipant); // register new sourceParticipant and its enclosing namespaces!
		firePropertyChange("sourceParticipant", null, sourceParticipant);
	}

	public RelationElement getTargetParticipant() {
		return targetParticipant;
	}

	public void setTargetParticipant(RelationElement targetParticipant) {
		unregisterElement(this.targetParticipant); // make sure to erase previous info
		this.targetParticipant = targetParticipant;
		registerElement(this.targetParticipant);  // register new targetParticipant and its enclosing namespaces!
		firePropertyChange("targetParticipant", null, targetParticipant);
	}

	/**
	 * If either participant is null, the given name is stored unchanged. When both share a root
	 * namespace, the root name and one following separator character are cut from each full name.
	 * Example: root "M" with full names "M" plus separator plus "A" and "B" yields
	 * "Relationship(A, B)".
	 */
	public void setName(String name) throws ModelElementException {
		if (getSourceParticipant() == null || getTargetParticipant() == null)
			super.setName(name);
		else {
			Namespace ns = getSourceParticipant().getRootNamespace();
			String source = getSourceParticipant().getFullName();
			String target = getTargetParticipant().getFullName();
			if (ns.equals(getTargetParticipant().getRootNamespace())) {
				source = source.substring(ns.getName().length() + 1);
				target = target.substring(ns.getName().length() + 1);
			}

			super.setName(new StringBuffer("Relationship(").append(source).append(", ").append(target).append(
				")").toString());
		}
	}
	
	/**
	 * Recurses through getNamespace until it returns null, so every enclosing namespace up to the
	 * root gets this listener.
	 */
	protected void registerElement(ModelElement element) {
		if (element == null) return;
		
		element.addPropertyChangeListener(this);
		registerElement(element.getNamespace());
	}

	protected void unregisterElement(ModelElement element) {
		if (element == null) return;
		
		element.removePropertyChangeListener(this);
		unregisterElement(element.getNamespace());
	}
}
