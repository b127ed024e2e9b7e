package be.ac.garvevex.cocompose.lang.core;

import be.ac.garvevex.cocompose.lang.Element;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.VisitedElement;

/**
 * The common superinterface for all classes 
 * that make up a collaborative software modelling language.
 */
public interface ModelElement extends Element, Cloneable, VisitedElement
{
    /**
     * Denotes the name of the element.
     */
    String getName();
    
    /**
     * Denotes the complete name of the element.
     */
    String getFullName();
    
    /**
     * Sets the name of the element.
     * 
     * @throws ModelElementException if the name of this element is already
     * in the namespace where this element is.
     */
    void setName(String name) throws ModelElementException;
    
    /**
     * Gets the namespace to which this element belongs,
     * or null if there is none.
     */
    Namespace getNamespace();

    /**
     * Sets the underlying namespace of this element.
     * The name of this element is immediately registered at
     * the new namespace and unregistered at the old one.
     */
    void setNamespace(Namespace ns);

    /**
     * Separate from getName; Namespace.getOwnedIds collects the ids of owned elements.
     */
    String getId();

    void setId(String id);

    
    /**
     * The outermost namespace enclosing this element. Because a Model is the only toplevel
     * element, in a complete model this is a Model.
     */
    Namespace getRootNamespace();
    
    /**
     * The model this element belongs to through its enclosing namespaces.
     */
    Model getModel();

}
