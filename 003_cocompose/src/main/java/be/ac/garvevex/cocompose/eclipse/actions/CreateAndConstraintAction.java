/*
 * Adds an AND constraint to the selected Namespace through the shared create flow, enabled only
 * for one selected part whose model is a Namespace.
 */
package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.eclipse.CoComposeImages;
import be.ac.garvevex.cocompose.eclipse.commands.CreateCommand;
import be.ac.garvevex.cocompose.lang.ModelFactory;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

public class CreateAndConstraintAction extends CreateAction {

	public static final String ID = "CreateAndConstraint";

	/**
	 * Caches the loaded Namespace class so later constructions skip the lookup.
	 */
	static Class namespaceClass;

	public CreateAndConstraintAction(IWorkbenchPart editor, ModelFactory factory) throws ClassNotFoundException {
		super(editor, factory, loadNamespaceClass());
		setText("And constraint");
		setId(ID);
		setToolTipText("Creates an AND constraint within the selected element");
		setImageDescriptor(CoComposeImages.AND_CONSTR_OBJ);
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
	 * Each call creates a fresh AND constraint and attaches it to the owner-set command from the
	 * superclass.
	 */
	protected Command getCommand() {
		CreateCommand cmd = (CreateCommand) super.getCommand();
		cmd.setElement(factory.createAndConstraint());
		return cmd;
	}

}
