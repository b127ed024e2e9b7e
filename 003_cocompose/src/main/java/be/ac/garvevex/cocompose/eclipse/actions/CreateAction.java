/*
 * Base for actions that add one new model element inside the single selected edit part. Enablement
 * checks the selection and the model type. run builds a command whose owner is the selected
 * Namespace and executes it, and subclasses attach the element to create.
 */
package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.eclipse.commands.CreateCommand;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Namespace;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public abstract class CreateAction extends SelectionAction {

	protected ModelFactory factory;
	/**
	 * Extra type the selected model must also be an instance of, besides Namespace, for the action
	 * to be enabled.
	 */
	private Class elementClass;

	public CreateAction(IWorkbenchPart editor, ModelFactory factory, Class elementClass) {
		super(editor);
		Assert.isNotNull(factory);
		Assert.isNotNull(elementClass);
		this.factory = factory;
		this.elementClass = elementClass;
	}

	public void run() {
		execute(getCommand());
	}

	protected boolean calculateEnabled() {
		List parts = getSelectedObjects();
		// An empty selection or several selected parts both disable the action.
		if (parts.size() != 1) {
			return false;
		} else {
			Object o = parts.get(0);
			if (!(o instanceof EditPart)) {
				return false;
			} else {
				EditPart part = (EditPart) o;
				if (!(part.getModel() instanceof Namespace)) {
					return false;
				} else {
					if (!elementClass.isInstance(part.getModel())) return false;
					return true;
				}
			}
		}
	}

	protected Command getCommand() {
		// Casts without checks, so this relies on calculateEnabled having passed for the current
		// selection.
		EditPart part = (EditPart) getSelectedObjects().get(0);
		Namespace ns = (Namespace) part.getModel();
		CreateCommand cmd = new CreateCommand();
		cmd.setOwner(ns);
		return cmd;
	}
}
