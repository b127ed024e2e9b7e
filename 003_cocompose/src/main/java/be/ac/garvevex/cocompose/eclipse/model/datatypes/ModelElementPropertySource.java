package be.ac.garvevex.cocompose.eclipse.model.datatypes;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A GUI auxiliary class, which is used to select a ModelElement in the list of
 * ModelElements available in a Namespace.
 */
public class ModelElementPropertySource implements IPropertySource {

	private Namespace namespace = null;
	private IPropertyDescriptor[] desc = null;
	private List values = null;
	private List elements = null;
	private ModelElement element = null;
	private Object id;
	private String name;

	public ModelElementPropertySource(
			ModelElement subject,
			ModelElement value, 
			Namespace namespace, 
			Class elementClass,
			Object id, 
			String name){
		
		Assert.isNotNull(namespace);
		Assert.isNotNull(id);
		Assert.isNotNull(name);
		
		this.element = value;
		this.namespace = namespace;
		this.id = id;
		this.name = name;
		
		// A null elementClass offers every ModelElement found anywhere below the namespace.
		if(elementClass!=null){
			elements = namespace.getDeepOwnedElements(elementClass);
		}
		else{
			elements = namespace.getDeepOwnedElements(ModelElement.class);
		}
		
		// The list is built once. Elements added to the namespace later appear only in a new
		// instance.
		values =  createValues();
	}

	/**
	 * Offers the elements of the given class in all of CoCompose's shared models (and each shared
	 * model of that class), leaving out the subject and its root namespace.
	 */
	public ModelElementPropertySource(
			ModelElement subject,
			ModelElement value,
			Class elementClass,
			Object id,
			String name){

		Assert.isNotNull(id);
		Assert.isNotNull(name);

		this.element = value;
		this.id = id;
		this.name = name;

		if(elementClass == null){
			elementClass = ModelElement.class;
		}
		elements = new Vector();
		Iterator shared = CoCompose.getDefault().getSharedModels().iterator();
		while(shared.hasNext()){
			Namespace ns = (Namespace) shared.next();
			elements.addAll(ns.getDeepOwnedElements(elementClass));
			if(elementClass.isInstance(ns)){
				elements.add(ns);
			}
		}
		elements.remove(subject);
		elements.remove(subject.getRootNamespace());

		values =  createValues();
	}

	public Object getEditableValue(){

		return this;
	}
	
	/**
	 * Returns an array of IPropertyDescriptors for this IPropertySource. 
	 * This array is used to populate a property sheet.
	 * @return an array of IPropertyDescriptor
	 */
	public IPropertyDescriptor[] getPropertyDescriptors(){
		try{
			// Descriptors are cached after the first success. If creation throws, the trace is
			// printed and null is returned.
			if(desc == null){
				desc = createDescriptorsArray(createPropertyDescriptors());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return desc;
	}

	/**
	 * Returns the property value for the given property identifier in this property source, or null.
	 * @param id - the id of the property for which a value is requested
	 * @return the property value or null
	 */
	public Object getPropertyValue(Object id){
		
		try{
			if(element != null){
				return new Integer(elements.indexOf(element)+1);
			}
			else{
				return new Integer(0);
			}
		}
		catch(NumberFormatException e){
			return null;
		}
	}

	/**
	 * Returns whether the property value in this property source is a 
	 * default value for the given property identifier.
	 * @param id the id of the property for which a value is requested
	 * @return always true
	 */
	public boolean isPropertySet(Object id){
		return true;
	}

	/**
	 * Resets the property value for the given property identifier to its default value, 
	 * if any. If there is no default value, then the property value should be left as is.
	 * @param id the id of the property to reset
	 */
	public void resetPropertyValue(Object id){
		element = null;
	}

	/**
	 * Sets the property value for the given property identifier in this property source, 
	 * if possible. The implementation may accept the property value being a wrapped value, 
	 * or it may expect it to be unwrapped.
	 * @param id the id of the property for which a value is specified
	 * @param value to receive the given property value.
	 */
	public void setPropertyValue(Object id, Object value){
		try{
			// The value must be an Integer combo index. Another type or an index past the list
			// throws here, and that is not caught.
			int valueIndex = ((Integer)value).intValue();

			if(valueIndex>0){
				// The indices of the values are shifted (one space to the right)
				// relative to elements, because the values list holds a
				// non-element ("<<none>>") as its first entry. The element
				// variable therefore points to the element at index-1.
				element = (ModelElement) elements.get(valueIndex-1);
			}
			else{
				element = null;
			}
		}
		catch(NumberFormatException e){
			e.printStackTrace();
		}
	}	
	
	/**
	 * Returns the ModelElement maintained by this property source.
	 * @return the ModelElement 
	 */
	public ModelElement getValue(){
		return element;
	}
	
	/**
	 * Returns a string representation of this object.
	 * @return the string presentation
	 */
	public String toString(){
		String value;
		if(element != null){
			value =  element.toString();
		}
		else{
			value = "<<none>>";
		}
		return value;
	}
	
	
	
	/*
	 * Creates the array of property descriptors
	 */
	private List createPropertyDescriptors(){
		
		List descs = new Vector();
		
		ComboBoxPropertyDescriptor desc = 
			new ComboBoxPropertyDescriptor(id, name, createStringArray(values));
		// The label provider gets the element list to turn a combo index into a label.
		desc.setLabelProvider(new IndexedLabelProvider(elements));
		descs.add(desc);

		return descs;
	}
	

	/*
	 * Creates the values array (with "<<none>>" as the first element)
	 */
	private List createValues(){
		
		List values = new Vector();
				
		values.add("<<none>>");
		Iterator elts = elements.iterator();
		while(elts.hasNext()){
			values.add(elts.next().toString());
		}
		return values;
	} 
	
	/*
	 * Creates an array of descriptors from a Collection
	 */
	private IPropertyDescriptor[] createDescriptorsArray(Collection desc){
	
		IPropertyDescriptor idesc[] = new IPropertyDescriptor[desc.size()];
		int index = 0;
		Iterator descIt = desc.iterator();
		while(descIt.hasNext()){
			idesc[index] = (IPropertyDescriptor) descIt.next();
			index++;
		}		
		
		return idesc;
	}

	/*
	 * Creates an array of Strings from a Collection
	 */
	private String[] createStringArray(Collection coll){
	
		String strings[] = new String[coll.size()];
		int index = 0;
		Iterator collIt = coll.iterator();
		while(collIt.hasNext()){
			strings[index] = (String) collIt.next();
			index++;
		}
		
		return strings;
	}	
	
}
