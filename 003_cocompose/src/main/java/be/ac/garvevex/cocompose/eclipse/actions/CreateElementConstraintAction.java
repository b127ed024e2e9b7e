/*
 * Adds an element constraint to the selected Namespace through the shared create flow, enabled
 * only for one selected part whose model is a Namespace.
 */
package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.eclipse.CoComposeImages;
import be.ac.garvevex.cocompose.eclipse.commands.CreateCommand;
import be.ac.garvevex.cocompose.lang.ModelFactory;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IEditorPart;

public class CreateElementConstraintAction extends CreateAction {

	public static final String ID = "CreateElementConstraint";

	/**
	 * Caches the loaded Namespace class so later constructions skip the lookup.
	 */
	static Class namespaceClass;

	public CreateElementConstraintAction(IEditorPart editor, ModelFactory factory) throws ClassNotFoundException {
		super(editor, factory, loadNamespaceClass());
		setText("Element constraint");
		setId(ID);
		setToolTipText("Creates an element constraint within the selected element");
		setImageDescriptor(CoComposeImages.CONSTRAINT_OBJ);
	}

	/**
	 * Loads the class by name on first use; a missing class surfaces as an unchecked
	 * NoClassDefFoundError.
	 */
	private static Class loadNamespaceClass() {
		Class type = namespaceClass;
		if (type == null) {
			try {
				type = Class.forName("be.ac.garvevex.cocompose.lang.core.Namespace");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			namespaceClass = type;
		}
		return type;
	}

	/**
	 * Each call creates a fresh element constraint and attaches it to the owner-set command from
	 * the superclass.
	 */
	protected Command getCommand() {
		CreateCommand cmd = (CreateCommand) super.getCommand();
		cmd.setElement(factory.createElementConstraint());
		return cmd;
	}

}
