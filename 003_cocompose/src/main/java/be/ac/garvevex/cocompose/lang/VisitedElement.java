/*
 * Implementers call back the visitor method that matches their own kind.
 */
package be.ac.garvevex.cocompose.lang;

public interface VisitedElement {
	
	public void accept(ModelVisitor visitor) throws ModelElementException;

}
