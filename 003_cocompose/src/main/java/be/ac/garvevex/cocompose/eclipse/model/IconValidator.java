package be.ac.garvevex.cocompose.eclipse.model;

import be.ac.garvevex.cocompose.eclipse.model.debug.IconValidatorDebug;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * This class is a cell editor validator
 * which can be used to validate a filename containing an icon.
 */
public class IconValidator implements ICellEditorValidator {

	private final static String ERROR = "No image found at given URL";
	
	private RefinedElement subject;
	
	/**
	 * Creates an IconValidator on a RefinedElement
	 */
	public IconValidator( RefinedElement subject ) {
		this.subject = subject;
	}
	
	/**
	 * Checks whether a specific filename or URL points to a valid
	 * image file for given model element
	 */
	public String isValid( Object value ) {
		// Returning null accepts the value. With no subject, a non-string value or empty text, the
		// value is always accepted.
		if( ( subject == null ) || !( value instanceof String ) ) {
			return null;
		}
		String uri = ( String )value;
		if( uri.length() == 0 ) {
			return null;
		}
		try {
			if( isPath( uri ) ) {
				if( !imageExistsAt( convertToPath( uri ) ) ) {
					return ERROR;
				}
			} else {
				URL url = new URL( uri );
				if( !imageExistsAt( url ) ) {
					return ERROR;
				}
			}
		} catch( Exception e ) {
			// Malformed URLs, a missing model and I/O failures are reported through the
			// exception's message.
			return e.getMessage();
		}
		return null;
	}
	
	public boolean isPath( String uri ) {
		// Any text without a colon counts as a relative path, e.g. "icons/a.gif".
		// "file:/tmp/a.gif" is read as a URL.
		if( uri.indexOf( ':' ) == -1 ) {
			return true;
		}
		return false;
	}
	
	public String convertToPath( String uri ) throws IOException {
		Model model = subject.getModel(); 
		Assert.isNotNull( model );
		// Resolved against the model file's directory: model "/work/m.ccm" and "icons/a.gif" give
		// "/work/icons/a.gif".
		String parent = new File( model.getUri() ).getParentFile().getAbsolutePath();
		return new File( parent, uri ).getAbsolutePath();
	}
	
	public boolean imageExistsAt( String file ) {
		IconValidatorDebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_eclipse_model_debug_IconValidatorDebug$584(file);
		// The image data is null on failure; no native image is made just to check.
		if( ImageDescriptor.createFromFile( null, file ).getImageData() != null ) {
			return true;
		}
		return false;
	}
	
	public boolean imageExistsAt( URL url ) {
		IconValidatorDebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_eclipse_model_debug_IconValidatorDebug$60e(url);
		if( ImageDescriptor.createFromURL( url ).getImageData() != null ) {
			return true;
		}
		return false;
	}	
	
}
