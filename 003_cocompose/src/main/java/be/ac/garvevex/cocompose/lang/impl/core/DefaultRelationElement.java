/*
 * Holds the relationships an element takes part in, with a full list and source and target
 * sublists. The sublists keep the same relative order as the full list. It also holds a screen
 * position and a background color. A color change re-fires a color event down the tree of owned
 * relation elements.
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

/**
 * This class is the base class for all model elements that can have
 * relationships (concepts and roles).
 */
public abstract class DefaultRelationElement extends DefaultNamespace
	implements RelationElement {

	/** The default background color of this element */
	private static final Color DEFAULT_COLOR = new Color(255,255,192);

	/** The relationships this element participates in. */
	private Vector relationships = new Vector();
	/** The relationships this element is a source participant in. */
	private Vector sourceRelationships = new Vector();
	/** The relationships this element is a target participant in. */
	private Vector targetRelationships = new Vector();
	/** The position on the screen where this element is to be displayed */
	private Point position = new Point(0, 0); 
	/** The background color this element is to be displayed with */
	private Color bgcolor = this.getDefaultBackgroundColor();
	
	
	/**
	 * Runs from the bgcolor field initializer during construction, so a subclass override runs
	 * before that subclass's own fields are assigned.
	 */
	protected Color getDefaultBackgroundColor(){
		return DEFAULT_COLOR;
	}

	/**
	 * Returns the live list, so caller edits bypass structure-change events.
	 */
	public List getRelationships() {
		return relationships;
	};

	public List getSourceRelationships() {
		return sourceRelationships;
	};

	public List getTargetRelationships() {
		return targetRelationships;
	};

	public void accept(ModelVisitor modelVisitor) 
			throws ModelElementException {
		modelVisitor.visitRelationElement(this);
	}

	public void addRelationship(Relationship relationship) {
		addRelationship(-1, relationship);
	}

	/**
	 * The full list is updated first because translateIndex reads it to place the entry in a
	 * sublist. For example, with [S1, T1], adding source S2 at 1 gives [S1, S2, T1]; the preceding
	 * S1 is at sources index 0, so S2 goes to index 1. Any relationship whose source is not this
	 * element counts as a target.
	 */
	public void addRelationship(int index, Relationship relationship) {
		if(index > -1) relationships.add(index, relationship);
		else relationships.add(relationship);
		fireStructureChange("relationships", relationship);

		if(relationship.getSourceParticipant().equals(this))
			addSourceRelationship(
				translateIndex(index, this.relationships, sourceRelationships), 
				relationship);
		else addTargetRelationship(
			translateIndex(index, this.relationships, targetRelationships), 
			relationship);
	}

	public void removeRelationship(Relationship relationship) {
		relationships.remove(relationship);
		fireStructureChange("relationships", relationship);

		// Chooses the sublist by identity with the source participant, so a relationship this
		// element sources is taken out of sourceRelationships.
		if(relationship.getSourceParticipant() == this)
			removeSourceRelationship(relationship);
		else removeTargetRelationship(relationship);
	}

	public Point getPosition(){ return this.position;}

	public void setPosition(Point position) {
		// An equal position is ignored and fires nothing; otherwise the event carries null as the
		// old value.
		if(this.position.equals(position)) return;
		this.position = position;
		firePropertyChange("position", null, this.position);	
	}
	
	public Color getBackgroundColor(){ return this.bgcolor;}

	public void setBackgroundColor(Color bgcolor) {
		// An equal color is ignored. Otherwise the change cascades through
		// fireBackgroundColorUpdate.
		if(this.bgcolor.equals(bgcolor)) return;
		this.bgcolor = bgcolor;
		this.fireBackgroundColorUpdate();
	}
	
	/**
	 * Each owned DefaultRelationElement, at any depth, fires an event with its own current color,
	 * not the new parent color.
	 */
	protected void fireBackgroundColorUpdate(){
		firePropertyChange("backgroundcolor", null, this.getBackgroundColor());
		List children = getOwnedElements();
		for(int i = 0; i < children.size(); i++){
			if(children.get(i) instanceof DefaultRelationElement){
				((DefaultRelationElement) children.get(i)).fireBackgroundColorUpdate();
			}
		}
	}

	/**
	 * Reached only from addRelationship, with an index already translated into this sublist; -1
	 * appends.
	 */
	private void addSourceRelationship(int index, Relationship relationship) {
		if(index > -1) sourceRelationships.add(index, relationship);
		else sourceRelationships.add(relationship);
		fireStructureChange("sourceRelationships", relationship);
	}

	private void removeSourceRelationship(Relationship relationship) {
		sourceRelationships.remove(relationship);
		fireStructureChange("sourceRelationships", relationship);
	}

	private void addTargetRelationship(int index, Relationship relationship) {
		if(index > -1) targetRelationships.add(index, relationship);
		else targetRelationships.add(relationship);
		fireStructureChange("targetRelationships", relationship);
	}

	private void removeTargetRelationship(Relationship relationship) {
		targetRelationships.remove(relationship);
		fireStructureChange("targetRelationships", relationship);
	}
}
