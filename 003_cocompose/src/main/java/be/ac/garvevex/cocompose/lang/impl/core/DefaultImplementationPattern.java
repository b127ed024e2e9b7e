/*
 * Keeps one code-pattern string as a refinement, notifies listeners when it is set, and hands
 * itself to the visitor's implementation-pattern callback.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.ImplementationPattern;

/**
 * Default implementation of an implementation pattern: a refinement holding a code pattern.
 */
public class DefaultImplementationPattern extends DefaultRefinement implements
		ImplementationPattern {

	private String content = null;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		// With null passed as the old value, PropertyChangeSupport fires on every call, even when
		// the same text is set again.
		firePropertyChange("content", null, content);
	}

	public void accept(ModelVisitor modelVisitor) throws ModelElementException {
		modelVisitor.visitImplementationPattern(this);
	}
}
