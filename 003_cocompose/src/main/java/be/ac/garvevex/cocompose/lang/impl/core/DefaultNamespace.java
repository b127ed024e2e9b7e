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
 * This is the base class for all model elements creating namespaces. It
 * provides default implementations for the management of owned elements, which
 * happens to be the most common functionality between the various namespaces
 * implementations.
 */
public abstract  class DefaultNamespace extends DefaultModelElement 
	implements Namespace {

	private Vector ownedElements = new Vector();

	/** Keeps track of all owned names within this namespace. */
	private Hashtable ownedNames = new Hashtable();
	
	/** Keeps track of all owned ids; only used by the root namespace. */
	private Hashtable ownedIds = new Hashtable();

	public void accept(ModelVisitor modelVisitor) 
			throws ModelElementException {
		modelVisitor.visitNamespace(this);
	}

	/* Namespace methods. */

	public void addOwnedElement(ModelElement modelElement) 
			throws ModelElementException {
		addOwnedElement(-1, modelElement);
	}
	
	/**
	 * Inserts at index, or appends when index is -1. An unnamed element first gets the free name
	 * "ModelElement<n>", where n starts at the current child count. With 3 children and
	 * "ModelElement3" taken, it becomes "ModelElement4".
	 */
	public void addOwnedElement(int index, ModelElement modelElement) 
			throws ModelElementException {
		if(modelElement.getName() == null) {
			int serial;
			for(serial = ownedElements.size();
			isRegistered("ModelElement" + serial);
			serial++);
			modelElement.setName("ModelElement" + serial);
		}

		// Registration runs before the list insert, so a duplicate name or id throws before the
		// element joins ownedElements or gets this namespace.
		register(modelElement);
		if(index > -1) ownedElements.add(index, modelElement);
		else ownedElements.add(modelElement);
		modelElement.setNamespace(this);
		fireStructureChange("ownedElements", modelElement);
	}

	public void removeOwnedElement(ModelElement modelElement) {
		ownedElements.remove(modelElement);
		unregister(modelElement);
		fireStructureChange("ownedElements", modelElement);
	}

	/**
	 * Returns the live vector, not a copy, so callers see later additions and removals.
	 */
	public List getOwnedElements() {
		return ownedElements;
	}

	public List getOwnedElements(Class elementClass) {
		Vector filteredElements = new Vector();
		Enumeration elements = ownedElements.elements();
		while(elements.hasMoreElements()) {
			Object element = elements.nextElement();
			if(elementClass.isInstance(element))
				filteredElements.add(element);
		}
		return filteredElements;
	}
	
	/**
	 * Depth-first: each match comes before the matches nested inside it, and recursion enters
	 * every owned Namespace, matching or not.
	 */
	public List getDeepOwnedElements(Class elementClass) {
		Vector filteredElements = new Vector();
		Enumeration elements = ownedElements.elements();
		Object element;
		while(elements.hasMoreElements()) {
			element = elements.nextElement();
			if(elementClass.isInstance(element)) {
				filteredElements.add(element);
			}
			if(element instanceof Namespace){
				filteredElements.addAll(((Namespace)element).getDeepOwnedElements(elementClass));
			}
		}
		return filteredElements;
	}

	public ModelElement getOwnedElement(String name) {
		return (ModelElement)ownedNames.get(name);
	}
	
	/**
	 * Finds the element in this tree that sits at the same name path as copy in another tree. It
	 * walks up copy's namespaces and then resolves names downward from this namespace. Returns
	 * null if copy has no namespace or any step misses.
	 */
	public ModelElement getDeepOwnedElement(ModelElement copy) {
		Namespace ns = copy.getNamespace();
		if(ns == null) return null;
		if(ns.getNamespace() != null) {
			ModelElement element = getDeepOwnedElement(ns);
			if(element instanceof Namespace) return ((Namespace)element).getOwnedElement(copy.getName());
			else return null;
		} else {
			return getOwnedElement(copy.getName());
		}
	}

	public boolean isRegistered(String name) {
		return ownedNames.containsKey(name);
	}

	/**
	 * Renaming to the same name does nothing. The new name must be free and the old one must
	 * exist. Hashtable rejects null keys.
	 */
	public void registerNameChange(String oldName, String newName) 
			throws ModelElementException {
		if(newName != null && newName.equals(oldName)) return;
		
		if(ownedNames.containsKey(newName)) {
			throw new ModelElementException("Name " + newName + 
				" not unique within namespace " + getName(), 
				this, 4);
		}
		if(!ownedNames.containsKey(oldName)) {
			throw new ModelElementException("Name " + oldName + 
				" does not exist within namespace " + getName(), 
				this, 4);
		}
		Object element = ownedNames.get(oldName);
		ownedNames.remove(oldName);
		ownedNames.put(newName, element);
	}
	
	public Namespace getRootNamespace() {
		Namespace ns = this;
		while(ns.getNamespace() != null) {
			ns = ns.getNamespace();
		}
		return ns;
	}

	protected  int  translateIndex(int  index, List otherList) {
		return translateIndex(index, this.ownedElements, otherList);
	}

	/**
	 * Maps an insert position in sourceList to the matching position in otherList. The element at
	 * index is the one just added. Values below 1 pass through unchanged (-1 appends, 0 inserts at
	 * front). Otherwise it finds the nearest earlier element also in otherList and returns the
	 * slot after it. Returns 0 when no earlier element is in otherList.
	 */
	protected  int  translateIndex(int  index, List sourceList, List otherList) {
		if(index < 1) return index;
		index --;
		Object element = sourceList.get(index);
		while(!otherList.contains(element) && index > 0) {
			element = sourceList.get(--index);
		}
		return otherList.indexOf(element) + 1;
	}
	
	/**
	 * Smallest unused non-negative integer in the root's id table. With ids "0", "1" and "3"
	 * taken, this yields "2".
	 */
	private  String  getOwnedElementId(ModelElement modelElement) {
		Map  ownedIds  =  getOwnedIds();
		int subid;
		for(subid  =  0;  ownedIds.containsKey(Integer.toString(subid));  subid++);
		return  Integer.toString(subid);
	}
	
	/**
	 * Claims ids for the element and, recursively, everything it owns in the shared root table.
	 * Elements without an id get a fresh one. An id already held by another element throws.
	 */
	private  void  checkId(ModelElement  element,  Map  ownedIds) throws  ModelElementException {
		if  (element.getId() !=  null) {
			if  (ownedIds.containsKey(element.getId()) && ownedIds.get(element.getId()) != element)	
				throw  new  ModelElementException("Id "  +  element.getId() +  " not unique",  element,  4);
		} else {
			  element.setId(getOwnedElementId(element));
		}
		ownedIds.put(element.getId(),  element);
		if  (element  instanceof  Namespace)  {
			List  ownedElts  =  ((Namespace)  element).getOwnedElements();
			for  (int  index  =  0;  index  <  ownedElts.size();  index++)
				this.checkId((ModelElement)  ownedElts.get(index),  ownedIds);
		}
	}
	
	private  void  unCheckId(ModelElement  element,  Map  ownedIds)  {	
		// Only the element's own entry goes: an id that clashed stays with the element holding it,
		// and an element the refused subtree never reached has none.
		if  (element.getId() != null && ownedIds.get(element.getId()) == element)
			ownedIds.remove(element.getId());
		if  (element  instanceof  Namespace)	{
			List  ownedElts  =  ((Namespace)  element).getOwnedElements();
			for  (int  index  =  0;  index  <  ownedElts.size();  index++)
				this.unCheckId((ModelElement)  ownedElts.get(index),  ownedIds);				
		}
	}
	
	/**
	 * Ids are unique across the whole tree because every namespace defers to its root's table.
	 */
	public  Map  getOwnedIds()  {
		if  (this.getNamespace()  !=  null)	{
			return  this.getNamespace().getOwnedIds();
		}  else  {
			return this.ownedIds;
		}
	}
	
	/**
	 * The id check runs before the name check and covers the whole subtree being added. A refused
	 * element gives back the ids it claimed.
	 */
	private void register(ModelElement element) throws ModelElementException {
		try {
			this.checkId(element,  this.getOwnedIds());
			if(ownedNames.containsKey(element.getName())) {
				throw new ModelElementException("Name " + element.getName() + 
					" not unique within namespace " + getName(), 
					element, 4);
			}
		} catch (ModelElementException e) {
			this.unCheckId(element, this.getOwnedIds());
			throw e;
		}
		ownedNames.put(element.getName(), element);
	}

	private void unregister(ModelElement element) {
		this.unCheckId(element,  this.getOwnedIds());
		ownedNames.remove(element.getName());
	}
}
