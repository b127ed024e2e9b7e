/*
 * Maps an XMI type name to a new, empty model element made by the ModelFactory given at
 * construction. The type names are qualified names built with XMI.CoCompose.qName, and
 * createElement returns null for an unknown name, so callers must check the result.
 */
package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.ModelElement;

/**
 * Creates new model elements based on type information.
 *
 */
public class XMIElementTypeSwitch {

	private ModelFactory factory;

	/**
	 * A null factory is rejected here so that createElement can call it without a check.
	 */
	public XMIElementTypeSwitch(ModelFactory factory) throws ModelElementException {
		if (factory == null)
			throw new ModelElementException("Model factory may not be null");
		this.factory = factory;
	}

	public ModelElement createElement(String type) {
		// Matching uses exact string equality against the qualified names, so an unqualified name
		// falls through to null, and a null type argument throws NullPointerException on this
		// first comparison.
		if (type.equals(XMI.CoCompose.qName("Model")))
			return factory.createModel();
		else if (type.equals(XMI.CoCompose.qName("Concept")))
			return factory.createConcept();
		else if (type.equals(XMI.CoCompose.qName("Role")))
			return factory.createRole();
		else if (type.equals(XMI.CoCompose.qName("Relationship")))
			return factory.createRelationship();
		else if (type.equals(XMI.CoCompose.qName("SolutionPattern")))
			return factory.createSolutionPattern();
		else if (type.equals(XMI.CoCompose.qName("ImplementationPattern")))
			return factory.createImplementationPattern();
		else if (type.equals(XMI.CoCompose.qName("ImplementationGenerator")))
			return factory.createImplementationGenerator();
		else if (type.equals(XMI.CoCompose.qName("ImplementationRolePart")))
			return factory.createImplementationRolePart();
		else if (type.equals(XMI.CoCompose.qName("ModelTransformation")))
			return factory.createModelTransformation();
		else if (type.equals(XMI.CoCompose.qName("SimpleProperty")))
			return factory.createSimpleProperty();
		else if (type.equals(XMI.CoCompose.qName("ModelProperty")))
			return factory.createModelProperty();
		else if (type.equals(XMI.CoCompose.qName("ElementConstraint")))
			return factory.createElementConstraint();
		else if (type.equals(XMI.CoCompose.qName("AndConstraint")))
			return factory.createAndConstraint();
		else if (type.equals(XMI.CoCompose.qName("OrConstraint")))
			return factory.createOrConstraint();
		else
			return null; // unknown type
	}

}
