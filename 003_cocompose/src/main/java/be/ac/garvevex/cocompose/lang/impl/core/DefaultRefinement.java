package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.Refinement;

/**
 * This class is the base class for all model elements that are refinements to 
 * other model elements (such as SolutionPattern).
 */
public abstract class DefaultRefinement extends DefaultNamespace
	implements Refinement {

	/**
	 * Back-reference to the refined element that owns this refinement.
	 * DefaultRefinedElement.addRefinement sets it.
	 */
	private RefinedElement refinedElement = null; 

	public RefinedElement getRefinedElement() {
		return refinedElement;
	}

	/**
	 * Only stores the reference and notifies listeners. The refined element's refinements list is
	 * not updated here.
	 */
	public void setRefinedElement(RefinedElement refinedElement) {
		this.refinedElement = refinedElement;
		firePropertyChange("refinedElement", null, refinedElement);
	}

	public void accept(ModelVisitor modelVisitor) 
			throws ModelElementException {
		modelVisitor.visitRefinement(this);
	}
}
