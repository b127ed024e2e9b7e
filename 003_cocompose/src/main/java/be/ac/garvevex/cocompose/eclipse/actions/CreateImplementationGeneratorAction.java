/*
 * Adds an implementation generator inside the selected element, enabled only when one selected
 * part's model is both a Namespace and a RefinedElement.
 */
package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.eclipse.CoComposeImages;
import be.ac.garvevex.cocompose.eclipse.commands.CreateCommand;
import be.ac.garvevex.cocompose.lang.ModelFactory;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IEditorPart;

public class CreateImplementationGeneratorAction extends CreateAction {

	public static final String ID = "CreateImplementationGenerator";

	/**
	 * Caches the loaded RefinedElement class so later constructions skip the lookup.
	 */
	static Class refinedElementClass;

	public CreateImplementationGeneratorAction(IEditorPart editor, ModelFactory factory) throws ClassNotFoundException {
		super(editor, factory, loadRefinedElementClass());
		setText("Implementation generator");
		setId(ID);
		setToolTipText("Creates an implementation generator within the selected element");
		setImageDescriptor(CoComposeImages.IMPL_GEN_OBJ);
	}

	/**
	 * Loads the class by name on first use; a missing class surfaces as an unchecked
	 * NoClassDefFoundError.
	 */
	private static Class loadRefinedElementClass() {
		Class type = refinedElementClass;
		if (type == null) {
			try {
				type = Class.forName("be.ac.garvevex.cocompose.lang.core.RefinedElement");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			refinedElementClass = type;
		}
		return type;
	}

	/**
	 * Each call creates a fresh implementation generator and attaches it to the owner-set command
	 * from the superclass.
	 */
	protected Command getCommand() {
		CreateCommand cmd = (CreateCommand) super.getCommand();
		cmd.setElement(factory.createImplementationGenerator());
		return cmd;
	}

}
