/*
 * Adds a role part inside the selected element, enabled only when one selected part's model is
 * both a Namespace and an ImplementationGenerator.
 */
package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.eclipse.CoComposeImages;
import be.ac.garvevex.cocompose.eclipse.commands.CreateCommand;
import be.ac.garvevex.cocompose.lang.ModelFactory;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IEditorPart;

public class CreateImplementationRolePartAction extends CreateAction {

	public static final String ID = "CreateImplementationRolePart";

	/**
	 * Caches the loaded ImplementationGenerator class so later constructions skip the lookup.
	 */
	static Class implementationGeneratorClass;

	public CreateImplementationRolePartAction(IEditorPart editor, ModelFactory factory)
	        throws ClassNotFoundException {
		super(editor, factory, loadImplementationGeneratorClass());
		setText("Role part");
		setId(ID);
		setToolTipText("Creates a role part within the selected implementation generator");
		setImageDescriptor(CoComposeImages.IMPL_RP_OBJ);
	}

	/**
	 * Loads the class by name on first use; a missing class surfaces as an unchecked
	 * NoClassDefFoundError.
	 */
	private static Class loadImplementationGeneratorClass() {
		Class type = implementationGeneratorClass;
		if (type == null) {
			try {
				type = Class.forName("be.ac.garvevex.cocompose.lang.core.ImplementationGenerator");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			implementationGeneratorClass = type;
		}
		return type;
	}

	/**
	 * Each call creates a fresh role part and attaches it to the owner-set command from the
	 * superclass.
	 */
	protected Command getCommand() {
		CreateCommand cmd = (CreateCommand) super.getCommand();
		cmd.setElement(factory.createImplementationRolePart());
		return cmd;
	}

}
