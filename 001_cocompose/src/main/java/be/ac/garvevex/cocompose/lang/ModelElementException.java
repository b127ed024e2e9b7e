package be.ac.garvevex.cocompose.lang;

import be.ac.garvevex.cocompose.lang.core.ModelElement;

/**
 * ModelElementException is an exception that returns the
 * element in which an error occured. It also holds the type of
 * error, eg. a warning, ...
 * 
 */
public class ModelElementException extends Exception {
	private ModelElement subject;
	private int type;


public ModelElementException(String message, ModelElement subject, int type) {
	super(message);
	setSubject(subject);
	setType(type);
}

public ModelElementException(String message, ModelElement subject) {
	// Without a type given, 4 is used.
	this(message, subject, 4);
}

public ModelElementException(String message) {
	this(message, null, 4);
}

public ModelElementException(Exception exception) {
	// A null message in the given exception gives a null message here too.
	this(exception.getMessage());
	// Only the message and stack trace are kept; the given exception is not set as the cause.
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
	// Subject and type are copied as well, so rewrapping keeps all of the original's details.
	this(exception.getMessage(), exception.getSubject(), exception.getType());
	setStackTrace(exception.getStackTrace());
}

/** Returns the element that caused the error */
public ModelElement getSubject() {
	return subject;
}

/** Sets the element that caused the error */
public void setSubject(ModelElement subject) {
	this.subject = subject;
}

/** Returns the type of error */
public int getType() {
	return type;
}

/** Sets the type of error */
public void setType(int type) {
	this.type = type;
}

}
