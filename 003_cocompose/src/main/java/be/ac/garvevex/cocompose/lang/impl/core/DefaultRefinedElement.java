/*
 * Extends relation elements with refinements, inheritance and superimposition links, and an icon
 * URI that falls back to one inherited from parents. Owned elements that are refinements are
 * mirrored into a separate refinements list, placed by translateIndex so both lists keep the same
 * relative order. Each element it inherits from gets this object as a property listener, so an
 * icon change up the inheritance chain is re-fired here as this element's own "iconUri" change. On
 * dispose the element removes itself from the superimposers of every element it superimposes on.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.Refinement;
import be.ac.garvevex.cocompose.lang.datatypes.URI;
import be.ac.garvevex.cocompose.log.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

/**
 * This class is the base class for all model elements that can be refined 
 * (concepts and roles).
 */
public abstract class DefaultRefinedElement extends DefaultRelationElement
	implements RefinedElement, PropertyChangeListener {

	
	/**
	 * Receives any exception raised while resolving an inherited icon, which is then reported
	 * instead of thrown.
	 */
	private Log log = CoCompose.getDefault().getLog();
	private Vector refinements = new Vector();
	private Vector inheritsFrom = new Vector();
	private Vector superimposesOn = new Vector();
	private Vector superimposers = new Vector();
	private String iconUri = null;

	/**
	 * Reached for events from the elements in inheritsFrom, which were subscribed in
	 * addInheritsFrom. It re-fires the effective icon: the own icon when one is set, otherwise the
	 * first one inherited.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("iconUri")) {
			String uri = this.getIconUri();
			if(uri == null) uri = this.getInheritedIconUri();
			firePropertyChange("iconUri", null, uri);
		}
	}
	
	public void accept(ModelVisitor modelVisitor) 
			throws ModelElementException {
		modelVisitor.visitRefinedElement(this);
	}

	public void addOwnedElement(int index, ModelElement modelElement) 
			throws ModelElementException {
		// Name and id registration run first, so a clash throws before the refinements list is
		// touched. For example, with owned [A, R1, B] and R2 added at 3, translateIndex steps back
		// past B to R1, at refinements index 0, and returns 1, so R2 lands right after R1.
		super.addOwnedElement( index, modelElement );
		if( modelElement instanceof Refinement) {
			addRefinement(translateIndex( index, this.refinements ),
				(Refinement)modelElement);
		}
	}

	public void removeOwnedElement(ModelElement modelElement) {
		// Dropped from the refinements list before the owned list, since both removals go by the
		// same object.
		if( modelElement instanceof Refinement) {
			removeRefinement((Refinement)modelElement);
		}
		super.removeOwnedElement( modelElement );
	}

	/* Refinement methods. */
	private void addRefinement(int index, Refinement refinement) 
			throws ModelElementException {
		if(index > -1) refinements.add(index, refinement);
		else refinements.add(refinement);
		// Back-link to this element, so the refinement can tell which element it refines.
		refinement.setRefinedElement(this);
		fireStructureChange("refinements", refinement);
	}

	private void removeRefinement(Refinement refinement) {
		refinements.remove(refinement);
		fireStructureChange("refinements", refinement);
	}

	public List getRefinements() {
		return refinements;
	}

	/* Inheritance and superimposition methods. */
	public List getInheritsFrom() {
		return inheritsFrom;
	}

	public void addInheritsFrom(RefinedElement inheritsFrom) {
		addInheritsFrom(-1, inheritsFrom);
	}

	public void addInheritsFrom(int index, RefinedElement inheritsFrom) {
		if(index > -1) this.inheritsFrom.add(index, inheritsFrom);
		else this.inheritsFrom.add(inheritsFrom);
		// Subscribing lets propertyChange hear the parent's icon changes. A null entry may be
		// stored in the list but is never listened to.
		if(inheritsFrom != null) inheritsFrom.addPropertyChangeListener(this);
		fireStructureChange("inheritsFrom", inheritsFrom);
		// the inherited icon may have changed
		if(this.getIconUri() == null)
			this.firePropertyChange(
				"iconUri", null, this.getInheritedIconUri());
	}

	public void removeInheritsFrom(RefinedElement inheritsFrom) {
		this.inheritsFrom.remove(inheritsFrom);
		if(inheritsFrom != null) inheritsFrom.removePropertyChangeListener(this);
		fireStructureChange("inheritsFrom", inheritsFrom);
		// Removing a parent can change which inherited icon applies, so listeners get the
		// recomputed value.
		if(this.getIconUri() == null)
			this.firePropertyChange(
				"iconUri", null, this.getInheritedIconUri());
	}

	public List getSuperimposesOn() {
		return superimposesOn;
	}

	public void addSuperimposesOn(RefinedElement superimposesOn) {
		addSuperimposesOn(-1, superimposesOn);
	}

	/**
	 * Only this element's list changes here; the other element's superimposers list is changed
	 * through addSuperimposer, and dispose later removes this element from it.
	 */
	public void addSuperimposesOn(int index, RefinedElement superimposesOn) {
		if(index > -1) this.superimposesOn.add(index, superimposesOn);
		else this.superimposesOn.add(superimposesOn);
		fireStructureChange("superimposesOn", superimposesOn);
	}

	public void removeSuperimposesOn(RefinedElement superimposesOn) {
		this.superimposesOn.remove(superimposesOn);
		fireStructureChange("superimposesOn", superimposesOn);
	}

	public List getSuperimposers() {
		return superimposers;
	}

	public void addSuperimposer(RefinedElement superimposer) {
		addSuperimposer(-1, superimposer);
	}

	/**
	 * Unlike the other lists, changes to superimposers fire no structure change.
	 */
	public void addSuperimposer(int index, RefinedElement superimposer) {
		if(index > -1) superimposers.add(index, superimposer);
		else superimposers.add(superimposer);
	}

	public void removeSuperimposer(RefinedElement superimposer) {
		superimposers.remove(superimposer);
	}

	/**
	 * Returns the URI for the inherited icon, if any such icon exists.
	 * @return the URI or null if there is no inherited icon.
	 */
	public String getInheritedIconUri() {
		// Searches parents depth-first in list order and returns the first icon found. A parent's
		// own icon wins over anything that parent inherits. Any exception, such as a bad URI, is
		// logged and gives null.
		try {
			List inh = this.getInheritsFrom();
			RefinedElement element;
			for(int index = 0; index < inh.size(); index++) {
				element = (RefinedElement)inh.get(index);
				String iconUri = element.getIconUri();
				if(iconUri == null) iconUri = element.getInheritedIconUri();
				if(iconUri != null) {
					// Spaces are escaped as %20 so the path parses as a URI; a later step turns
					// them back into spaces.
					URI uri = new URI(iconUri.replaceAll(" ","%20"));
					if(uri.isAbsolute())
						return uri.toString();
						
					//recalculate path to element
					Model model = this.getModel();
					Model emodel = element.getModel();
					// A relative icon path is relative to the parent's model file. The text of the
					// parent model's URI up to and including its last '/' is joined with the icon
					// path. The result is then made relative to this element's model URI. Without
					// both models, the raw path is returned.
					if(model != null && emodel != null) {
						uri = new URI((emodel
								.getUri().substring(0,
									emodel.getUri().lastIndexOf('/')+1) +
										iconUri).replaceAll(" ","%20"));
						iconUri = uri.getRelativeUri(model.getUri()).replaceAll("%20"," ");
					}
					return iconUri;
				}
			}
		} catch(Exception e) {
			log.report(e);
		}
		return null;
	}
	
	public String getIconUri() {
		return this.iconUri;
	}
	
	public void setIconUri(String uri) {
		this.iconUri = uri;
		firePropertyChange("iconUri", null, this.getIconUri());
	}

	/**
	 * Called when this model element is being disposed. Makes sure elements
	 * that are being superimposed by this element know about this change.
	 */
	public void dispose() {
		// Only superimposition back-links are undone; refinements and inheritance links are left
		// as they are.
		List superimp = this.getSuperimposesOn();
		RefinedElement element;
		for(int index = 0; index < superimp.size(); index++) {
			element = (RefinedElement)superimp.get(index);
			element.removeSuperimposer(this);
		}
	}
}
