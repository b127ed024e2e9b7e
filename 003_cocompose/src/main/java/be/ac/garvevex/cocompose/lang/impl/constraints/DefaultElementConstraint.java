package be.ac.garvevex.cocompose.lang.impl.constraints;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Each constrained element must match, by name, the tree of this constraint's owned elements.
 */
public class DefaultElementConstraint extends DefaultConstraint implements
        ElementConstraint {
    
    /** 
     * Default constructor.
     */
    public DefaultElementConstraint() {
        super();
    }    
    
    private Vector constrainedElements = new Vector();

    /**
     * This returns the live list, so direct edits skip the duplicate check and the
     * structure-change event.
     */
    public List getConstrainedElements() {
        return constrainedElements;
    }

    /** 
     * Add a constrained element to this constraint.
     * @param constrainedElement
     *            another element in the model that needs to conform to this
     *            constraint
     */
    public void addConstrainedElement(ModelElement constrainedElement) {
        addConstrainedElement(-1, constrainedElement);
    }

    /** 
     * Add a constrained element to this constraint.
     * @param constrainedElement
     *            another element in the model that needs to conform to this
     *            constraint
     */
    public void addConstrainedElement(int index, ModelElement constrainedElement) {
        // An element already present is ignored, and no event fires.
        if (constrainedElements.contains(constrainedElement)) return;
        // A negative index appends. Vector.add(index, ...) throws if index is greater than the
        // list size.
        if (index > -1)
        	constrainedElements.add(index, constrainedElement);
		else
			constrainedElements.add(constrainedElement);
        fireStructureChange("constrainedElements", constrainedElement);
    }

    /**
     * Remove a constrained element from this element constraint.
     * @param constrainedElement
     *            a constrained element
     */
    public void removeConstrainedElement(ModelElement constrainedElement) {
        constrainedElements.remove(constrainedElement);
        // The event fires even when the element was not in the list.
        fireStructureChange("constrainedElements", constrainedElement);
    }

    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.core.ModelElement#accept(be.ac.garvevex.cocompose.lang.ModelVisitor)
     */
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitElementConstraint(this);
    }
    
    public void acceptSuper(ModelVisitor modelVisitor) throws ModelElementException {
		super.accept(modelVisitor);
	}

    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.impl.constraints.DefaultConstraint#concreteCheck()
     */
    protected void concreteCheck() throws ModelElementException {
        Iterator constrElts = getConstrainedElements().iterator();
        while (constrElts.hasNext()) {
            checkElement((ModelElement) constrElts.next(), this);
        }
    }
    
    /**
     * Here root is the template namespace and element is the candidate. A non-namespace candidate
     * matches only a template with no owned elements.
     */
    private void checkElement(ModelElement element, Namespace root) throws ModelElementException {
        if (element instanceof Namespace) {
            checkNamespace((Namespace) element, root);
        } else {
            // a non-namespace element can only match a structure without owned elements
            if (root.getOwnedElements().size() != 0) throw new ModelElementException("Constraint " + getName() + " violated", this, 4);
        }
    }

    /**
     * Every template child must be registered by name in the candidate, and template children that
     * are namespaces are matched recursively. Extra candidate children are allowed. For example,
     * template {a, b{c}} matches {a, b{c, d}, e} but not {a, b{}}.
     */
    private void checkNamespace(Namespace namespace, Namespace root) throws ModelElementException {
        Iterator ownedElts = root.getOwnedElements().iterator();
        while (ownedElts.hasNext()) {
            ModelElement elt = (ModelElement) ownedElts.next();
            if (!namespace.isRegistered(elt.getName())) throw new ModelElementException("Constraint " + getName() + " violated", this, 4);
            else if (elt instanceof Namespace) {
                checkElement(namespace.getOwnedElement(elt.getName()), (Namespace) elt);
            }
        }
    }

}
