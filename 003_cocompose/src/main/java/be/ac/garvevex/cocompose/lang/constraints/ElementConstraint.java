package be.ac.garvevex.cocompose.lang.constraints;

import be.ac.garvevex.cocompose.lang.core.ModelElement;

import java.util.List;

/**
 * An <code>ElementConstraint</code> groups a number of model elements that
 * have to be checked for satisfiability of a condition.
 */
public interface ElementConstraint extends Constraint
{

    /**
     * Model elements this constraint's condition is checked against.
     */
    List getConstrainedElements();

    void addConstrainedElement(ModelElement element);
    /**
     * Inserts at list position pos, shifting later elements back.
     */
    void addConstrainedElement(int pos, ModelElement element);

    void removeConstrainedElement(ModelElement element);
}
