package be.ac.garvevex.cocompose.lang.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;

import java.util.List;
import java.util.Map;

/**
 * The superinterface for all model elements which can contain
 * other elements and provide a namespace,
 * i.e. the elements need to have unique names and can be looked up
 * in the namespace using their name.
 */
public interface Namespace extends ModelElement
{

    List getOwnedElements();
    
    List getOwnedElements(Class ofKind);
    
    /**
     * Like getOwnedElements(Class), but nested namespaces are searched too.
     */
    List getDeepOwnedElements(Class ofKind);

    void addOwnedElement(ModelElement element) throws ModelElementException;
    void addOwnedElement(int pos, ModelElement element) throws ModelElementException;

    void removeOwnedElement(ModelElement element);

    ModelElement getOwnedElement(String name);

    ModelElement getDeepOwnedElement(ModelElement element);

    boolean isRegistered(String name);

    /**
     * Moves an owned element's entry from oldName to newName. It fails when newName is already
     * registered, which is the case ModelElement.setName reports.
     */
    void registerNameChange(String oldName, String newName) throws ModelElementException;

    Map getOwnedIds();


}
