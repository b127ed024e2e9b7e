/*
 * Lets an Or constraint be viewed and edited in Eclipse's property sheet. It offers a name entry,
 * guarded against names already registered in the namespace, and an inverted flag passed as
 * Integer 1 or 0. Both map onto the inherited accessors. Everything else is passed to an
 * EclipseElement created with this as creator, which asks createDescriptors once and keeps the
 * resulting array.
 */
package be.ac.garvevex.cocompose.eclipse.model.constraints;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.eclipse.model.NameValidator;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.BooleanPropertyDescriptor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.impl.constraints.DefaultOrConstraint;
import be.ac.garvevex.cocompose.log.Log;

import java.util.List;
import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * An Eclipse Or Constraint
 */
public class EclipseOrConstraint extends DefaultOrConstraint implements IPropertyDescriptorCreator {
	
	private Log log;
	/**
	 * Fallback for unknown ids; it returns null for them and ignores writes.
	 */
	private EclipseElement element;
	
	public EclipseOrConstraint() {
		log = CoCompose.getDefault().getLog();
		element = new EclipseElement( this );
	}
	
	public List createDescriptors() {
		List descs = new Vector();
		TextPropertyDescriptor desc = new TextPropertyDescriptor( "name", "name" );
		desc.setValidator( new NameValidator( this ) );			
		descs.add( desc );
		descs.add( new BooleanPropertyDescriptor( "inverted", "inverted" ) );
		return descs;
	}
		
	public Object getPropertyValue( Object id ) {
		if( "name".equals( id ) ) {
			// A null name is shown as an empty string, which keeps the text cell editor from
			// seeing null.
			if( getName() == null ) {
				return new String();
			}
			return new String( getName() );
		} else if( "inverted".equals( id ) ) {
			if( isInverted() ) {
				// The boolean descriptor expects Integer 1 for true and 0 for false.
				return new Integer( 1 );
			} else {
				return new Integer( 0 );
			}
		}
		return element.getPropertyValue( id );
	}
	
	public void setPropertyValue( Object id, Object value ) {
		if( "name".equals( id ) ) {
			try {
				setName( ( String )value );
			} catch( ModelElementException e ) {
				// A ModelElementException from setName is passed to the log and not rethrown.
				log.report( e );
			}
		} else if( "inverted".equals( id ) ) {
			// Only the value 1 sets inversion; every other Integer clears it.
			if( ( ( Integer )value ).intValue() == 1  ) {
				setInverted( true );
			} else {
				setInverted( false );
			}
		} else {
			element.setPropertyValue( id, value );
		}
	}
	
	public void resetPropertyValue(Object id){
		element.resetPropertyValue( id );
	}
	
	public boolean isPropertySet( Object id ) {
		return element.isPropertySet( id );
	}
	
	public Object getEditableValue() {
		return element.getEditableValue();
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return element.getPropertyDescriptors();
	}
	
}
