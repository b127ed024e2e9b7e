/*
 * Lets an element constraint be viewed and edited in Eclipse's property sheet through three
 * entries: name, inverted and the list of constrained elements. Name and inverted map onto the
 * inherited accessors, with inverted held as Integer 1 or 0. The constrained elements appear as a
 * nested property source. Any id not handled here goes to an EclipseElement helper, which returns
 * null and ignores writes, reports each property as set, and caches the descriptor list after the
 * first request.
 */
package be.ac.garvevex.cocompose.eclipse.model.constraints;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.eclipse.model.NameValidator;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.BooleanPropertyDescriptor;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.ConstrainedElementsPropertySource;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.impl.constraints.DefaultElementConstraint;
import be.ac.garvevex.cocompose.log.Log;

import java.util.List;
import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * An Eclipse Element Constraint
 */
public class EclipseElementConstraint extends DefaultElementConstraint implements IPropertyDescriptorCreator {
	
	private Log log;
	private EclipseElement element;
	
	public EclipseElementConstraint() {
		log = CoCompose.getDefault().getLog();
		element = new EclipseElement( this );
	}
	
	public List createDescriptors() {
		List descs = new Vector();
		TextPropertyDescriptor desc = new TextPropertyDescriptor( "name", "name" );
		desc.setValidator( new NameValidator( this ) );			
		descs.add( desc );
		// A plain PropertyDescriptor has no cell editor, so this entry can't be edited in place;
		// its value is opened as nested properties instead.
		descs.add( new PropertyDescriptor( "constrainedElements", "constrained elements" ) );
		descs.add( new BooleanPropertyDescriptor( "inverted", "inverted" ) );
		return descs;
	}
		
	public Object getPropertyValue( Object id ) {
		if( "name".equals( id ) ) {
			if( getName() == null ) {
				// An empty string stands for an unset name so the text editor is not handed null.
				return new String();
			}
			return new String( getName() );
		} else if( "inverted".equals( id ) ) {
			if( isInverted() ) {
				return new Integer( 1 );
			} else {
				return new Integer( 0 );
			}
		} if( "constrainedElements".equals( id ) ) {
			// A new source wrapping this constraint is built on every read; none is kept.
			return new ConstrainedElementsPropertySource( this );
		}
		return element.getPropertyValue( id );
	}
	
	public void setPropertyValue( Object id, Object value ) {
		if( "name".equals( id ) ) {
			try {
				setName( ( String )value );
			} catch( ModelElementException e ) {
				// setName failures go to the log, so the edit ends without an exception.
				log.report( e );
			}
		} else if( "inverted".equals( id ) ) {
			// Exactly 1 means inverted and any other Integer means not; the value must be an
			// Integer.
			if( ( ( Integer )value ).intValue() == 1  ) {
				setInverted( true );
			} else {
				setInverted( false );
			}
		} else {
			// constrainedElements lands here too, and the helper's setter ignores it.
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
