/*
 * Refines a pattern with a solution model. Setting the model fires a "solutionModel" property
 * event whose old value is null, and accept dispatches to the solution-pattern visitor method.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;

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

	public void setSolutionModel(Model solutionModel) {
		this.solutionModel = solutionModel;
		firePropertyChange("solutionModel", null, solutionModel);
	}
}
