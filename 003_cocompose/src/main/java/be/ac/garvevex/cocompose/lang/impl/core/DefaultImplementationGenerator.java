/*
 * Tracks the implementation role parts a generator owns, as a subset of its owned elements. Adding
 * an owned element that is a role part inserts it into the role-part list at a translated index,
 * points the part back at this generator and fires a structure change. Removing one drops it from
 * the list before the parent removes the element.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.ImplementationGenerator;
import be.ac.garvevex.cocompose.lang.core.ImplementationRolePart;
import be.ac.garvevex.cocompose.lang.core.ModelElement;

import java.util.List;
import java.util.Vector;

public class DefaultImplementationGenerator extends DefaultRefinement implements
		ImplementationGenerator {

	private Vector roleParts = new Vector();

	/* (non-Javadoc)
	 * @see be.ac.garvevex.cocompose.lang.core.ModelElement#accept(be.ac.garvevex.cocompose.lang.ModelVisitor)
	 */
	public void accept(ModelVisitor modelVisitor) throws ModelElementException {
		modelVisitor.visitImplementationGenerator(this);
	}

	public void addOwnedElement(int index, ModelElement modelElement) throws ModelElementException {
		// The parent stores the element first, so an element it rejects never reaches the
		// role-part list.
		super.addOwnedElement(index, modelElement);
		if (modelElement instanceof ImplementationRolePart) {
			addRolePart(translateIndex(index, roleParts), (ImplementationRolePart) modelElement);
		}
	}

	public void removeOwnedElement(ModelElement modelElement) {
		if (modelElement instanceof ImplementationRolePart) 
			removeRolePart((ImplementationRolePart) modelElement);
		super.removeOwnedElement(modelElement);
	}

	private void addRolePart(int index, ImplementationRolePart part) throws ModelElementException {
		// A negative index appends to the end of the list.
		if (index > -1) 
			roleParts.add(index, part);
		else
			roleParts.add(part);
		part.setImplementationGenerator(this);
		fireStructureChange("roleParts", part);
	}

	private void removeRolePart(ImplementationRolePart part) {
		roleParts.remove(part);
		fireStructureChange("roleParts", part);
	}

	/**
	 * Returns the live list itself; edits made through it fire no structure change.
	 */
	public List getRoleParts() {
		return roleParts;
	}

}
