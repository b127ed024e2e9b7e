/*
 * A checked exception for visitor and model operations. It carries the model element it concerns,
 * which may be null, and an integer kind code. Constructors that take no code set it to 4.
 * Constructors that wrap another exception copy its message and stack trace rather than keeping it
 * as the cause.
 */
package be.ac.garvevex.cocompose.lang;

import be.ac.garvevex.cocompose.lang.core.ModelElement;

public class ModelElementException extends Exception {

	private ModelElement subject;

	private int type;

	public ModelElementException(String message, ModelElement subject, int type) {
		super(message);
		setSubject(subject);
		setType(type);
	}

	public ModelElementException(String message, ModelElement subject) {
		// 4 is the code given by every constructor that is not passed one.
		this(message, subject, 4);
	}

	public ModelElementException(String message) {
		this(message, null, 4);
	}

	public ModelElementException(Exception exception) {
		this(exception.getMessage());
		// Only the message and trace are copied, so getCause stays null and the wrapped
		// exception's type is lost.
		setStackTrace(exception.getStackTrace());
	}

	public ModelElementException(Exception exception, ModelElement subject) {
		this(exception.getMessage(), subject);
		setStackTrace(exception.getStackTrace());
	}
	
	public ModelElementException(Exception exception, ModelElement subject, int type) {
		this(exception.getMessage(), subject, type);
		setStackTrace(exception.getStackTrace());
	}

	public ModelElementException(ModelElementException exception) {
		// Keeps the subject and code as well as the message, so a rethrown copy reports the same
		// element and kind.
		this(exception.getMessage(), exception.getSubject(), exception
				.getType());
		setStackTrace(exception.getStackTrace());
	}

	public ModelElement getSubject() {
		return subject;
	}

	public void setSubject(ModelElement subject) {
		this.subject = subject;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
