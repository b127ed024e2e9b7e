/*
 * Stores an element's relationships in one ordered list and splits them into two derived lists:
 * those where this element is the source participant, and all others. It also holds a diagram
 * position and a background colour. Adding or removing a relationship updates the main list first,
 * fires a structure event, then updates the matching derived list and fires again. A colour change
 * fires on this element and then on each owned relation element in turn, down the ownership tree.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;

import java.awt.Color;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

public abstract class DefaultRelationElement extends DefaultNamespace
    implements RelationElement {
	private static final Color DEFAULT_COLOR = new Color(255, 255, 192);

	private Vector relationships = new Vector();

	private Vector sourceRelationships = new Vector();

	private Vector targetRelationships = new Vector();

	private Point position = new Point(0, 0);

	/**
	 * Initialised through an overridable method during construction, so a subclass override runs
	 * before that subclass's own fields are set and can only rely on constants.
	 */
	private Color bgcolor = getDefaultBackgroundColor();

	protected Color getDefaultBackgroundColor() {
		return DEFAULT_COLOR;
	}

	public List getRelationships() {
		return relationships;
	}

	public List getSourceRelationships() {
		return sourceRelationships;
	}

	public List getTargetRelationships() {
		return targetRelationships;
	}

	public void accept(ModelVisitor modelVisitor)
	    throws ModelElementException {
		modelVisitor.visitRelationElement(this);
	}

	public void addRelationship(Relationship relationship) {
		addRelationship(-1, relationship);
	}

	/**
	 * Any negative index appends. The index is mapped by translateIndex from a position in the
	 * main list to a position in the derived list.
	 */
	public void addRelationship(int index, Relationship relationship) {
		if (index > -1)
			relationships.add(index, relationship);
		else relationships.add(relationship);
		fireStructureChange("relationships", relationship);

		// An element that is not the source participant, including one that is both source and
		// target by equals, ends up in the target list.
		if (relationship.getSourceParticipant().equals(this))
			addSourceRelationship(translateIndex(index, relationships, sourceRelationships),
				relationship);
		else
			addTargetRelationship(translateIndex(index, relationships, targetRelationships),
				relationship);
	}

	public void removeRelationship(Relationship relationship) {
		relationships.remove(relationship);
		fireStructureChange("relationships", relationship);

		if (relationship.getSourceParticipant() == this)
			removeSourceRelationship(relationship);
		else
			removeTargetRelationship(relationship);
	}

	public Point getPosition() {
		return position;
	}

	/**
	 * An equal point fires no event; the event's old value is always passed as null.
	 */
	public void setPosition(Point position) {
		if (this.position.equals(position))
			return;

		this.position = position;

		firePropertyChange("position", null, position);
	}

	public Color getBackgroundColor() {
		return bgcolor;
	}

	public void setBackgroundColor(Color bgcolor) {
		if (this.bgcolor.equals(bgcolor))
			return;

		this.bgcolor = bgcolor;

		fireBackgroundColorUpdate();
	}

	/**
	 * Children keep their own colours. Only the change notification is repeated for each owned
	 * DefaultRelationElement, depth first.
	 */
	protected void fireBackgroundColorUpdate() {
		firePropertyChange("backgroundcolor", null,
			getBackgroundColor());

		List children = getOwnedElements();
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof DefaultRelationElement) {
				((DefaultRelationElement) children.get(i)).fireBackgroundColorUpdate();
			}
	}

	private void addSourceRelationship(int index, Relationship relationship) {
		if (index > -1)
			sourceRelationships.add(index, relationship);
		else sourceRelationships.add(relationship);
		fireStructureChange("sourceRelationships", relationship);
	}

	private void removeSourceRelationship(Relationship relationship) {
		sourceRelationships.remove(relationship);
		fireStructureChange("sourceRelationships", relationship);
	}

	private void addTargetRelationship(int index, Relationship relationship) {
		if (index > -1)
			targetRelationships.add(index, relationship);
		else targetRelationships.add(relationship);
		fireStructureChange("targetRelationships", relationship);
	}

	private void removeTargetRelationship(Relationship relationship) {
		targetRelationships.remove(relationship);
		fireStructureChange("targetRelationships", relationship);
	}
}
