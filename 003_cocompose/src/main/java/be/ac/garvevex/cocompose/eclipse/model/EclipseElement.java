package be.ac.garvevex.cocompose.eclipse.model;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This is the base class for every part of the meta-model which will be
 * exposed as part of a properties view in Eclipse
 */
public class EclipseElement implements IPropertySource {
	
	/**
	 * Built on the first request and then kept. Later changes to what the creator returns are not
	 * picked up.
	 */
	private IPropertyDescriptor[] desc;
	private IPropertyDescriptorCreator creator;
	
	/**
	 * Constructs an Eclipse element, given a property descriptor creator
	 */
	public EclipseElement( IPropertyDescriptorCreator creator ) {
		this.desc = null;
		this.creator = creator;
	}
	
	/**
	 * Defaults for ids a subclass does not handle: there is no value, every id is reported as set,
	 * and edits and resets are ignored.
	 */
	public Object getPropertyValue( Object id ) {
		return null;
	}
	public boolean isPropertySet( Object id ) {
		return true;
	}
	public void resetPropertyValue( Object id ) {
	}
	public void setPropertyValue( Object id, Object value ) {
	}
	public Object getEditableValue() {
		return creator;
	}
	
	/**
	 * Returns an array of IPropertyDescriptor's, by querying the corresponding
	 * PropertyDescriptorCreator
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		if( desc == null ) {
			desc = createDescriptorsArray( creator.createDescriptors() );
		}
		return desc;
	}
	
	/*
	 * Converts a Collection of IPropertyDescriptors to an Array
	 */
	private IPropertyDescriptor[] createDescriptorsArray( Collection desc ) {
		// The order follows the collection's iterator, so a List keeps the creator's order.
		IPropertyDescriptor[] idesc = new IPropertyDescriptor[ desc.size() ];
		int index = 0;
		Iterator descIt = desc.iterator();
		while( descIt.hasNext() ) {
			idesc[ index ] = ( IPropertyDescriptor )descIt.next();
			index++;
		}
		return idesc;
	}

	final void resetPropertyValue( String propName ) {
	}
	
	final void setPropertyValue( String propName, Object val ) {
	}
	
}
