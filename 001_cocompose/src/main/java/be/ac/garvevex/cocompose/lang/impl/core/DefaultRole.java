/*
 * Defines a role whose background colour is drawn in turn from a fixed palette shared by all
 * roles. The role also holds an ordered list of concept parts without duplicates, a multiplicity
 * and an optional model it is the default role of. Each change fires a structure or property
 * event, and accept dispatches to the role-specific visitor method.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

public class DefaultRole extends DefaultRefinedElement implements Role {
	private static final Color[] DEFAULT_COLORS = {
			new Color(255, 204, 153), new Color(35, 225, 223),
			new Color(111, 114, 255), new Color(111, 255, 111),
			new Color(154, 10, 10), new Color(250, 113, 30), new Color(0, 150, 255) };

	/**
	 * Static, so the colour sequence runs across every DefaultRole created in this class loader.
	 */
	private static int FillColorIndex = 0;

	private Multiplicity multiplicity = new Multiplicity();

	private Vector parts = new Vector();
   
	private Model defaultRoleOf = null;
      
	/**
	 * The first role gets palette entry 0, the seventh entry 6, and the eighth wraps back to entry
	 * 0.
	 */
	public DefaultRole() {
		setBackgroundColor(DEFAULT_COLORS[FillColorIndex]);
		FillColorIndex++;
		if (FillColorIndex >= DEFAULT_COLORS.length) FillColorIndex = 0;
	}

	public void accept(ModelVisitor modelVisitor) throws ModelElementException {
		modelVisitor.visitRole(this);
	}

	public void addPart(Concept concept) {
		addPart(-1, concept);
	}

	public void addPart(int index, Concept concept) {
		// A concept already present is ignored with no event, whatever index is given.
		if (parts.contains(concept))
			return;
		
		if (index > -1)
			parts.add(index, concept);
		else parts.add(concept);
		fireStructureChange("parts", concept);
	}

	public void removePart(Concept concept) {
		parts.remove(concept);
		fireStructureChange("parts", concept);
	}

	public List getParts() {
		return parts;
	}

	public Multiplicity getMultiplicity() {
		return multiplicity;
	}

	public void setMultiplicity(Multiplicity multiplicity) {
		// Replacing null with a fresh Multiplicity means getMultiplicity never returns null.
		if (multiplicity == null) multiplicity = new Multiplicity();
		
		this.multiplicity = multiplicity;
		firePropertyChange("multiplicity", null, multiplicity);
	}
   
	public Model getDefaultRoleOf() {
		return defaultRoleOf;
	}
	
	public void setDefaultRoleOf(Model model) {
		defaultRoleOf = model;
		firePropertyChange("defaultRoleOf", null, model);
	}
}
