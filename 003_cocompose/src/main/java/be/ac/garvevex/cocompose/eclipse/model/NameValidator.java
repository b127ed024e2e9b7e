package be.ac.garvevex.cocompose.eclipse.model;

import be.ac.garvevex.cocompose.lang.core.ModelElement;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * A validator which can be used to validate a name
 * provided by a text cell editor.
 */
public class NameValidator implements ICellEditorValidator {

	private ModelElement subject;
	
	public NameValidator( ModelElement subject ) {
		this.subject = subject;
	}
	
	public String isValid( Object value ) {
		// Accepts anything when there is no subject, the value is not text, or the subject has no
		// namespace. Otherwise any name already registered in that namespace is rejected.
		if( ( subject == null ) || !( value instanceof String ) ) {
			return null;
		}
		if( ( subject.getNamespace() != null ) && subject.getNamespace().isRegistered( ( String )value ) ) {
			return new StringBuffer( ( String )value ).append( " is already in use within namespace " ).append( subject.getNamespace().getName() ).toString();
		}
		return null;
	}

}
