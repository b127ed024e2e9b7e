package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Abstract superclass for all namesapce elements. Implements common datafields
 * and accessor and mutator methods.
 */
public abstract class DefaultNamespace extends DefaultModelElement implements
        Namespace {

    //Datafields
    private Vector ownedElements = new Vector();
    /**
     * Name-to-element index for this namespace only. Names are unique per namespace, not per tree.
     */
    private Hashtable ownedNames = new Hashtable();
    /**
     * Id map; only the root namespace's map is used, since getOwnedIds delegates to the parent.
     */
    private Hashtable ownedIds = new Hashtable();

    //Methods

    /**
     * Accept method of the Visitor abstraction. Visits this model element using
     * the supplied ModelVisitor
     * 
     * @param  modelVisitor  ModelVisitor that is visiting this element
     */
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitNamespace(this);
    }

    /**
     * Adds a model element to this namespace.
     * 
     * @param  newModelElement  ModelElement to add
     */
    public void addOwnedElement(ModelElement newModelElement)
            throws ModelElementException {
        // An index of -1 means append at the end of the owned element list.
        addOwnedElement(-1, newModelElement);
    }

    /**
     * Adds a new modelelement to the namespace at the given index position.
     * 
     * @param  newIndex         Position of the inserted model element
     * @param  newModelElement  ModelElementImpl to add
     */
    public void addOwnedElement(int newIndex, ModelElement newModelElement)
            throws ModelElementException {
        //Assign a dummy name if no name defined yet
        if (newModelElement.getName() == null) {
            //Find non existing name
            int i = ownedElements.size();
            // Probing starts at the current element count. With 3 owned elements and
            // "ModelElement3" taken, the element is named "ModelElement4".
            while (isRegistered(new StringBuffer("ModelElement")
                    .append(i).toString())) {
                i++;
            }
            // The name must be set before register, which indexes the element by name.
            newModelElement.setName(new StringBuffer("ModelElement")
                    .append(i).toString());
        }

        //register model element
        register(newModelElement);

        //Add element to list of owned elements
        if (newIndex > -1) {
            // Registration runs first, so a duplicate id or name throws before the element enters
            // the list. The index must lie in 0..size.
            ownedElements.add(newIndex, newModelElement);
        } else {
            ownedElements.add(newModelElement);
        }
        //Set namespace
        newModelElement.setNamespace(this);

        // Fire structural change event
        fireStructureChange("ownedElements", newModelElement);
    }

    /**
     * Remove the given model element from the namespace.
     * 
     * @param  modelElement  ModelElement to remove
     */
    public void removeOwnedElement(ModelElement modelElement) {
        //Remove model element
        ownedElements.remove(modelElement);

        //Unregister it
        unregister(modelElement);

        // Fire structural change event
        fireStructureChange("ownedElements", modelElement);
    }

    /**
     * Returns a list view of the model elements owned by this namespace.
     * 
     * @return    List of owned ModelElements
     */
    public List getOwnedElements() {
        // Returns the backing vector itself. Changes made through it skip the name and id
        // registration.
        return ownedElements;
    }

    /**
     * Returns a list view of the model elements owned by this namespace that
     * are of the specified class.
     * 
     * @param  elementClass  Class of the elements to return
     * @return               List of owned ModelElements that are of the
     *                       specified class
     */
    public List getOwnedElements(Class elementClass) {
        //Filter returned list so that it only contains model elements of the
        // specified class.
        Vector results = new Vector();
        for (Enumeration i = ownedElements.elements(); i.hasMoreElements();) {
            Object modelElement = i.nextElement();
            if (elementClass.isInstance(modelElement)) {
                results.add(modelElement);
            }
        }

        //Return list of matching model elements
        return results;
    }

    /**
     * Returns a deep list view of the model elements owned by this namespace
     * that are of the specified class. Deep meaning that also the children
     * namespaces are searched
     * 
     * @param  elementClass  Class of the elements to return
     * @return               List of owned ModelElements that are of the
     *                       specified class
     */
    public List getDeepOwnedElements(Class elementClass) {
        //Filter returned list so that it only contains model elements of the
        // specified class.
        Vector results = new Vector();
        for (Enumeration i = ownedElements.elements(); i.hasMoreElements();) {
            Object modelElement = i.nextElement();
            if (elementClass.isInstance(modelElement)) {
                results.add(modelElement);
            }
            // A matching namespace is added before its own matches, so results come out in
            // depth-first, parent-first order.
            if (modelElement instanceof Namespace) {
                // do a deep search if child is a namespace
                results.addAll(((Namespace) modelElement)
                        .getDeepOwnedElements(elementClass));
            }
        }
        //Return list of matching model elements
        return results;
    }

    /**
     * Returns a model element from this namespace with the specified name.
     * 
     * @param  name  Name of the element to return
     * @return       ModelElement with the specified name
     */
    public ModelElement getOwnedElement(String name) {
        // Null when no element with that name is registered here.
        return (ModelElement) ownedNames.get(name);
    }

    /**
     * Returns the element of this namespace tree that corresponds to the given
     * element, found by following the names along the given element's
     * namespace path.
     *
     * @param  elemCopy      Element whose counterpart is searched
     * @return               Matching ModelElement, or null if none is found
     */
    public ModelElement getDeepOwnedElement(ModelElement elemCopy) {
        // First get the namespace of the argument element
        Namespace ns = elemCopy.getNamespace();

        // An element without a namespace has no path to follow.
        if (ns == null)
            // no origin of model namespaces
            return null;

        // Resolves the parent namespace recursively by name. This namespace stands in for the root
        // of the argument's tree, so only the path below the root is matched by name.
        if (ns.getNamespace() != null) {
            // find the namespace in a deep way
            ModelElement res = getDeepOwnedElement(ns);

            if (res instanceof Namespace) {
                // get the child with the same name as the original
                return ((Namespace) res).getOwnedElement(elemCopy.getName());
            } else {
                // The path breaks off when a name is missing or names a non-namespace element.
                return null; // There is no matching namespace
            }
        } else {
            // The argument sits directly in a root namespace, so it is looked up by name here.
            return getOwnedElement(elemCopy.getName());
        }
    }

    /**
     * Checks if this namespace already has an element with the given name.
     * 
     * @param  name  Name to check
     * @return       true when an element with the name has been registered
     */
    public boolean isRegistered(String name) {
        // Checks names only; ids are checked against the root's id map.
        return ownedNames.containsKey(name);
    }

    /**
     * Notifies this namesapce that the name of a model element has changed.
     * Responsibility of this method is to update the registration of the
     * element.
     * 
     * @param  oldName  Old name of the element
     * @param  newName  New name of the element
     */
    public void registerNameChange(String oldName, String newName)
            throws ModelElementException {
        //Change registered name when no conflicts ocur
        if (ownedNames.containsKey(newName)) {
            // The new name is checked first, so renaming an element to its current name also
            // throws here.
            throw new ModelElementException(new StringBuffer("Name ")
                    .append(newName).append(" not unique within namespace ")
                    .append(getName()).toString(), this,
                    4);
        } else if (!ownedNames.containsKey(oldName)) {
            // The old name must still be registered, or there is no element to move.
            throw new ModelElementException(new StringBuffer("Name ")
                    .append(oldName)
                    .append(" does not exist within namespace ")
                    .append(getName()).toString(), this,
                    4);
        } else {
            // preserve pointer for old name
            Object value = ownedNames.get(oldName);
            //Remove old name from list
            ownedNames.remove(oldName);
            //Add new name with old object
            ownedNames.put(newName, value);
        }
    }

    /**
     * Returns all registered model elements together with their identifiers. If
     * there is a parent namespace then it delegates to it, so that the ids are
     * kept by the root namespace.
     * 
     * @return    Map of identifiers to model elements
     */
    public Map getOwnedIds() {
        // Every namespace in a tree shares the root's map, so ids are unique across the whole
        // tree.
        if (getNamespace() != null) {
            //delegate Id processing to the root namesapce
            return getNamespace().getOwnedIds();
        } else {
            return ownedIds;
        }
    }

    /**
     * Returns the root namespace for this namespace, found by walking up the
     * parent namespaces.
     * 
     * @return    Root Namespace for this namespace.
     */
    public Namespace getRootNamespace() {
        // Walks up until a namespace has no parent. A namespace with no parent returns itself.
        Namespace rootNamespace = this;
        while (rootNamespace.getNamespace() != null) {
            rootNamespace = rootNamespace.getNamespace();
        }
        return rootNamespace;
    }

    /**
     * Translate an index to correspond to another list.
     * 
     * @param  index      Index to translate
     * @param  otherList  List to translate the index to
     * @return            Translated index
     */
    protected int translateIndex(int index, List otherList) {
        // Translates from this namespace's own owned element order.
        return translateIndex(index, ownedElements, otherList);
    }

    /**
     * Translates an index from one list to an index for another list.
     * 
     * @param   index      Index of element
     * @param   sourceList List in which the index is expressed
     * @param   otherList  List to which the index will point after translation
     * @return             translated index: the position right after the
     *         nearest preceding source element that is also in the other list,
     *         or 0 when no such element is found.
     */
    protected int translateIndex(int index, List sourceList, List otherList) {
        // Indexes of 0 or below are returned unchanged, so -1 (append) passes through.
        if (index < 1)
            return index;

        Object element;
        do {
            // Scans backwards from the element just before the index. With source [a,b,c,d], other
            // [a,c] and index 3, c matches and the result is 1+1 = 2.
            element = sourceList.get(--index);
        } while (otherList.contains(element) == false && index > 0);

        if (otherList.contains(element)) {
            return otherList.indexOf(element) + 1;
        }
        // else make insertion at position 0
        return index;
    }

    /**
     * Generates an id for the specified model element.
     * 
     * @param  modelElement  ModelElement for which an id needs to be generated.
     * @return               Lowest numeric id not yet in use
     */
    private String getOwnedElementId(ModelElement modelElement) {
        // Ids come from the root's map, so they are unique across the whole tree.
        Map identifiedElements = getOwnedIds();

        int subid = 0;
        // Takes the lowest unused number. With "0", "1" and "3" taken, the result is "2". The scan
        // is linear in the number of ids in use.
        while (identifiedElements.containsKey(Integer.toString(subid))) {
            subid++;
        }

        return Integer.toString(subid);
    }

    /**
     * Register the given element. This method registers an element in the maps
     * that provide access with eiter the name or the id of the element.
     * 
     * @param   element The element to be registered in the various maps.
     */
    private void register(ModelElement element) throws ModelElementException {
        // register id and check for uniqueness
        if (element.getId() != null) {
            // Explicit ids are checked against the whole tree, not just this namespace.
            if (getOwnedIds().containsKey(element.getId())) {
                throw new ModelElementException(new StringBuffer("Id ")
                        .append(element.getId())
                        .append(" not unique").toString(), element,
                        4);
            }
        } else { // get the root namespace
            element.setId(getOwnedElementId(element)); // generate the id
        }
        // Callers must supply a non-null name, since Hashtable rejects null keys. addOwnedElement
        // always assigns one.
        if (ownedNames.containsKey(element.getName())) {
            throw new ModelElementException(new StringBuffer(
                    "Name ").append(element.getName())
                    .append(" not unique within namespace ")
                    .append(getName()).toString(), element,
                    4);
        } else {
            ownedNames.put(element.getName(), element);
            // The id is recorded only once the name is accepted, so a refused element keeps none.
            getOwnedIds().put(element.getId(), element);
        }
    }

    /**
     * Unregister the given element. This method unregisters an element from the
     * maps that provide access with the name or the id of the element.
     * 
     * @param   element The element to be unregistered from the various maps.
     */
    private void unregister(ModelElement element) {
        // unregister id and name
        getOwnedIds().remove(element.getId());
        // Removal is keyed by the current name, so renames must go through registerNameChange to
        // keep this map in step.
        ownedNames.remove(element.getName());
    }
}
