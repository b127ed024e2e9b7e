/*
 * A refinement that also points to a model holding its solution. Visitors are dispatched to
 * visitSolutionPattern.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;

/**
 * This is the default implementation of the SolutionPattern interface.
 */
public class DefaultSolutionPattern extends DefaultRefinement
	implements SolutionPattern {

	private Model solutionModel = null;
	
	public void accept(ModelVisitor modelVisitor) 
			throws ModelElementException {
		modelVisitor.visitSolutionPattern(this);
	}
	
	
	public Model getSolutionModel() {
		return solutionModel;
	}
	
	/**
	 * Accepts null, and fires "solutionModel" with null as the old value.
	 */
	public void setSolutionModel(Model solutionModel) {
		this.solutionModel = solutionModel;
		firePropertyChange("solutionModel", null, solutionModel);
	}
	
}
