package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.impl.DefaultElement;

/**
 * Default implementation of a model element.
 */
public abstract class DefaultModelElement extends DefaultElement implements
        ModelElement {

    private String id = null;
    
    private String name = null;

    private Namespace namespace = null;
    
    /** 
     * Default constructor.
     */
    public DefaultModelElement() {}
    
    /**
     * Returns the name of this model element.
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Retruns the full name of this model element, i.e. prefixed with names of
     * enclosing namespaces.
     * @return the full name
     * @see be.ac.garvevex.cocompose.lang.core.Element#getFullName()
     */
    public String getFullName() {
        // The result joins all enclosing namespace names with dots, root first. Element "x" in "b"
        // in root "a" gives "a.b.x".
        String value = getName();
        Namespace ns = getNamespace();
        if (ns == null) return value;
        while (ns.getNamespace() != null) {
            value = ns.getName() + "." + value;
            ns = ns.getNamespace();
        }
        return ns.getName() + "." + value;
    }

    /**
     * Set the name of this model element.
     * @param name
     *            the name
     * @throws ModelElementException
     *             if the enclosing namespace rejects the name change
     */
    public void setName(String name) throws ModelElementException {
        // An unchanged name does nothing. The namespace is told before the field changes, so if it
        // throws, the name stays as it was.
        if (this.name == null || !this.name.equals(name)){
            if (namespace != null) namespace.registerNameChange(this.name, name);
            this.name = name;
            firePropertyChange("name", null, name);
        }
    }
    
	/**
	 * @see be.ac.garvevex.cocompose.lang.core.Element#getNamespace()
	 */
	public Namespace getNamespace() {
		return namespace;
	}

	/**
	 * @see be.ac.garvevex.cocompose.lang.core.Element#setNamespace(be.ac.garvevex.cocompose.lang.core.Namespace)
	 */
	public void setNamespace(Namespace namespace) {
		this.namespace = namespace;
        firePropertyChange("namespace", null, namespace);
	}


	/**
     * Return the unique ID of this model element.
     * @return the UID.
     */
    public String getId() {
        return id;
    }
    
    /**
     * Set the UID of this model element.
     * @param id
     *            the UID
     */
    public void setId(String id) {
        // No event fires here. DefaultModel overrides this method to keep its id map in step.
        this.id = id;
    }

    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitModelElement(this);
    }
    
	/**
	 * Unlike getFullName, this leaves out the root namespace, so the example above gives "b.x".
	 */
	public String toString() {
		String value = getName();
		Namespace ns = getNamespace();
		if (ns == null) return value;
		while (ns.getNamespace() != null) {
			value = ns.getName() + "." + value;
			ns = ns.getNamespace();
		}
		return value;
	}
	
	/**
	 * Retruns the root namespace of this model element
	 * @return the root namespace
	 */
	public Namespace getRootNamespace() {
		// An element with no namespace gives null, not itself.
		Namespace ns = getNamespace();
		if (ns == null) return null;
		while (ns.getNamespace() != null) {
			ns = ns.getNamespace();
		}
		return ns;
	}
	
	/**
	 * This is null when the root namespace is not a Model, including when there is no namespace at
	 * all.
	 */
	public Model getModel() {
		Namespace ns = getRootNamespace();
		if (ns instanceof Model)
			return (Model) ns;
		else
			return null;
	}

}
