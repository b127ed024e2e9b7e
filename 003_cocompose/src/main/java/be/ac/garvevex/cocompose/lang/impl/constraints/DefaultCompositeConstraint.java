/*
 * Keeps a parent-child link between a composite constraint and the constraints it owns, alongside
 * the general owned-element list of the parent namespace. Adding or removing an owned element also
 * updates the constraint list and the child's owner reference. This lets subclasses such as the
 * and/or constraints walk their children in order.
 */
package be.ac.garvevex.cocompose.lang.impl.constraints;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.constraints.CompositeConstraint;
import be.ac.garvevex.cocompose.lang.constraints.Constraint;
import be.ac.garvevex.cocompose.lang.core.ModelElement;

import java.util.List;
import java.util.Vector;

public abstract class DefaultCompositeConstraint extends DefaultConstraint implements
        CompositeConstraint {
    
    /** 
     * Default constructor.
     */
    public DefaultCompositeConstraint() {
        super();
    }
    
    /**
     * Holds only the Constraint subset of the owned elements, in list order. It is kept in step by
     * addOwnedElement and removeOwnedElement.
     */
    private Vector ownedConstraints = new Vector();

    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.core.ModelElement#accept(be.ac.garvevex.cocompose.lang.ModelVisitor)
     */
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitCompositeConstraint(this);
    }
	
	/**
	 * Bypasses this class's visitCompositeConstraint dispatch and reaches the visitor's
	 * visitConstraint through the parent's accept.
	 */
	public void acceptSuper(ModelVisitor modelVisitor) throws ModelElementException {
		super.accept(modelVisitor);
	}

    /**
     * Returns a copy, so callers can iterate while children are added or removed without affecting
     * this list.
     */
    public List getOwnedConstraints() {
        return (List) ownedConstraints.clone();
    }

	public void addOwnedElement(int index, ModelElement modelElement) throws ModelElementException {
		// The parent stores the element first; if it throws, the constraint list and the owner
		// reference are left untouched.
		super.addOwnedElement(index, modelElement);
		if (modelElement instanceof Constraint) {
			addOwnedConstraint(translateIndex(index, ownedConstraints), (Constraint) modelElement);
		}
	}

	public void removeOwnedElement(ModelElement modelElement) {
		// The constraint is dropped here, and its owner reference cleared, before the parent
		// removes the element.
		if (modelElement instanceof Constraint) 
			removeOwnedConstraint((Constraint) modelElement);
		super.removeOwnedElement(modelElement);
	}

    /** 
     * Add a constraint to this composite constraint's owned constraints.
     * @param constraint
     *            a constraint
     */
    private void addOwnedConstraint(int index, Constraint constraint) throws ModelElementException {
        // A negative index appends; otherwise Vector.add throws if the index is greater than the
        // list size.
        if (index > -1) 
        	ownedConstraints.add(index, constraint);
        else
        	ownedConstraints.add(constraint);
        constraint.setOwnerConstraint(this);
    }
    
    /**
     * Remove a constraint from this composite constraint's owned
     * constraints.
     * @param constraint
     *            a constraint
     */
    private void removeOwnedConstraint(Constraint constraint) {
        ownedConstraints.remove(constraint);
        constraint.setOwnerConstraint(null);
    }
	
	
}
