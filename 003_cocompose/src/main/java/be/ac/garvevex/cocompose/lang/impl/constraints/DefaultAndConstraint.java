/*
 * Checks a conjunction: the constraint holds only when every owned constraint's check passes.
 * Children are checked in list order, and each child applies its own inversion inside check().
 */
package be.ac.garvevex.cocompose.lang.impl.constraints;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.constraints.AndConstraint;
import be.ac.garvevex.cocompose.lang.constraints.Constraint;

import java.util.Iterator;

public class DefaultAndConstraint extends DefaultCompositeConstraint implements
        AndConstraint {

    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.core.ModelElement#accept(be.ac.garvevex.cocompose.lang.ModelVisitor)
     */
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitAndConstraint(this);
    }
    
    /**
     * Dispatches as a plain composite constraint: the parent's accept calls the visitor's
     * visitCompositeConstraint instead of visitAndConstraint.
     */
    public void acceptSuper(ModelVisitor modelVisitor) throws ModelElementException {
		super.accept(modelVisitor);
	}
    
    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.impl.constraints.DefaultConstraint#concreteCheck()
     */
    protected void concreteCheck() throws ModelElementException {
        // Iterates a copy of the owned list. The first failing child throws and ends the loop, so
        // later children are not checked, and an empty list passes.
        Iterator ownedConstr = getOwnedConstraints().iterator();
        while (ownedConstr.hasNext()) {
            ((Constraint) ownedConstr.next()).check();
        }
    }

}
