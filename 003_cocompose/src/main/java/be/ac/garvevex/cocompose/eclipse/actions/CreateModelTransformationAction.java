/*
 * Adds a model transformation inside the selected element, enabled only when one selected part's
 * model is both a Namespace and a RefinedElement.
 */
package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.eclipse.CoComposeImages;
import be.ac.garvevex.cocompose.eclipse.commands.CreateCommand;
import be.ac.garvevex.cocompose.lang.ModelFactory;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

public class CreateModelTransformationAction extends CreateAction {

	public static final String ID = "CreateModelTransformation";

	/**
	 * Caches the loaded RefinedElement class so later constructions skip the lookup.
	 */
	static Class refinedElementClass;

	public CreateModelTransformationAction(IWorkbenchPart editor, ModelFactory factory)
	        throws ClassNotFoundException {
		super(editor, factory, loadRefinedElementClass());
		setText("Model transformation");
		setId(ID);
		setToolTipText("Creates a model transformation within the selected element");
		setImageDescriptor(CoComposeImages.MODEL_TRANS_OBJ);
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
	 * Each call creates a fresh model transformation and attaches it to the owner-set command from
	 * the superclass.
	 */
	protected Command getCommand() {
		CreateCommand cmd = (CreateCommand) super.getCommand();
		cmd.setElement(factory.createModelTransformation());
		return cmd;
	}

}
