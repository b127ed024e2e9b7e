/*
 * Checks a disjunction: the constraint holds as soon as one owned constraint's check passes.
 * Children are tried in list order over a copy of the owned list.
 */
package be.ac.garvevex.cocompose.lang.impl.constraints;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.constraints.Constraint;
import be.ac.garvevex.cocompose.lang.constraints.OrConstraint;

import java.util.Iterator;

public class DefaultOrConstraint extends DefaultCompositeConstraint implements
        OrConstraint {

    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.core.ModelElement#accept(be.ac.garvevex.cocompose.lang.ModelVisitor)
     */
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitOrConstraint(this);
    }
    
    public void acceptSuper(ModelVisitor modelVisitor) throws ModelElementException {
		super.accept(modelVisitor);
	}

    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.impl.constraints.DefaultConstraint#concreteCheck()
     */
    protected void concreteCheck() throws ModelElementException {
        // Each failure is remembered so that, when no child passes, the last child's exception is
        // rethrown. With no children nothing is thrown, so the check passes.
        ModelElementException lastException = null;
        Iterator ownedConstr = getOwnedConstraints().iterator();
        while (ownedConstr.hasNext()) {
            try {
                ((Constraint) ownedConstr.next()).check();
                // The first passing child ends the check, and later children are not run.
                return;
            } catch (ModelElementException e) {
                lastException = e;
            }
        }
        if (lastException != null) throw lastException;
    }
}
