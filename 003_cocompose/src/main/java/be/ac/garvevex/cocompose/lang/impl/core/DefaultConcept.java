package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.Role;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

/**
 * A concept whose background colour follows the roles it is part of.
 */
public class DefaultConcept extends DefaultRefinedElement implements Concept {
    
    private Vector partOf = new Vector();
    private Model defaultConceptOf = null;
    
    /** 
     * Default constructor.
     */
    public DefaultConcept() {
        super();
    }    
    
    /**
     * Accept method needed for interpreting. 
     * @see be.ac.garvevex.cocompose.lang.core.ModelElement#accept(be.ac.garvevex.cocompose.lang.ModelVisitor)
     */
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitConcept(this);
    }

    /**
     * This returns the live list, so direct edits skip the events and the colour update.
     */
    public List getPartOf() {
        return partOf;
    }

    /**
     * Add a role to the list of roles this concept is part of.
     * @param partOf
     *            a role
     */
    public void addPartOf(Role partOf) {
        addPartOf(-1, partOf);
    }

    /**
     * Add a role to the list of roles this concept is part of.
     * @param partOf
     *            a role
     */
    public void addPartOf(int index, Role partOf) {
        // A role already present is ignored, with no event. A negative index appends.
        if (this.partOf.contains(partOf)) return;
        if (index > -1) {
        	this.partOf.add(index, partOf);
        } else {
        	this.partOf.add(partOf);
        }
        fireStructureChange("partOf", partOf);
        // Changing partOf can change getBackgroundColor, so colour listeners are told after the
        // structure event.
        this.fireBackgroundColorUpdate();
    }

    /**
     * Remove a role from the list of roles this concept is part of.
     * @param partOf
     *            a role
     */
    public void removePartOf(Role partOf) {
        this.partOf.remove(partOf);
        // The events fire even if the role was not in the list.
        fireStructureChange("partOf", partOf);
        this.fireBackgroundColorUpdate();
    }

    /**
     * Get the default background color of this concept.
     * @return the default background color
     * @see be.ac.garvevex.cocompose.lang.core.RefinedElement#getBackgroundColor()
     */
    public Color getBackgroundColor() {
        // Exactly one role gives that role's colour. Zero roles, or several, fall back to an
        // enclosing RefinedElement namespace and then to the inherited default.
        if (getPartOf().size() == 1) {
            return ((Role) getPartOf().get(0)).getBackgroundColor();
        } else if (getNamespace() instanceof RefinedElement) {
            return ((RefinedElement) getNamespace()).getBackgroundColor();
        } else {
            return super.getBackgroundColor();
        }
    }
    
    /**
     * Returns the model of which this concept is the default concept. Concepts
     * can only be default concepts of one model.
     * @return the model of which this concept is the default concept
     */
    public Model getDefaultConceptOf() {
        return defaultConceptOf;
    }
    
    /**
     * Sets the model of which this concept is the default concept.
     * @param model the model
     */
    public void setDefaultConceptOf(Model model) {
        defaultConceptOf = model;
        firePropertyChange("defaultConceptOf", null, model);
    }
    
}
