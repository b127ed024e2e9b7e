package be.ac.garvevex.cocompose.lang.impl.constraints;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.constraints.CompositeConstraint;
import be.ac.garvevex.cocompose.lang.constraints.Constraint;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultNamespace;

/**
 * Subclasses supply concreteCheck, and check applies inversion on top of it.
 */
public abstract class DefaultConstraint extends DefaultNamespace implements Constraint {
    
    private CompositeConstraint ownerConstraint = null;
    /**
     * This defaults to false, so a constraint is not inverted until setInverted(true) is called.
     */
    private boolean inverted;
    
    /** 
     * Default constructor.
     */
    public DefaultConstraint() {
        super();
    }    
    

    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.core.ModelElement#accept(be.ac.garvevex.cocompose.lang.ModelVisitor)
     */
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitConstraint(this);
    }
    
    public void acceptSuper(ModelVisitor modelVisitor) throws ModelElementException {
		super.accept(modelVisitor);
	}

    /**
     * Check the validity of this constraint. If this constraint is inverted,
     * the validity of its inverse is checked.
     * @throws ModelElementException
     *             in case this constraint does not hold for the current model
     */
    public void check() throws ModelElementException {
        // When inverted, a failing concreteCheck means the constraint holds, so its exception is
        // swallowed. A passing concreteCheck becomes a violation.
        if (isInverted()) {
            try {
                concreteCheck();
            } catch (ModelElementException e) {
                // do nothing the constraint is valid.
                return;
            }
            // This is reached only when concreteCheck succeeded. The code 4 matches the violation
            // code used elsewhere in this package.
            throw new ModelElementException("Constraint " + getName() + " violated", this, 4);
        } else {
            concreteCheck();
        }
    }
    
    /**
     * Check this constraint without taking into account inversion.
     * @throws ModelElementException
     *             if the constraint is violated
     */
    protected abstract void concreteCheck() throws ModelElementException;
    
    /**
     * Get the owner constraint of this constraint.
     * @return the owner constraint
     */
    public CompositeConstraint getOwnerConstraint() {
        return ownerConstraint;
    }

    /**
     * Set the owner constraint of this constraint.
     * @param ownerConstraint
     *            the owner constraint.
     */
    public void setOwnerConstraint(CompositeConstraint ownerConstraint) {
        this.ownerConstraint = ownerConstraint;
    }
	
	/**
	 * Check wether this constraint is inverted.
	 * 
	 * @see be.ac.garvevex.cocompose.lang.constraints.Constraint#isInverted()
	 */
	public boolean isInverted() {
		return inverted;
	}

	/**
	 * Set the inverted state of this constraint.
	 * 
	 * @see be.ac.garvevex.cocompose.lang.constraints.Constraint#setInverted(boolean)
	 */
	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}
}
