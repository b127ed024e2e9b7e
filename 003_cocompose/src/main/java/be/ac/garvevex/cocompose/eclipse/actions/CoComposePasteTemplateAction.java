package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.CoComposeElementFactory;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class CoComposePasteTemplateAction extends SelectionAction {

	private CreateRequest request;

	/**
	 * Instantiate a new PasteAction to be used in the provided WorkbenchPart.
	 * 
	 * @param part
	 *            The Workbenchpart to use this Action
	 */
	public CoComposePasteTemplateAction(IWorkbenchPart part) {
		super(part);
	}

	/**
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	protected boolean calculateEnabled() {
		// The command is built only so canExecute can be asked. It is then discarded, and run()
		// builds a fresh one.
		Command command = createPasteCommand();
		if (getClipboardContents() != null && command != null && command.canExecute()) return true;
		return false;
	}

	/**
	 * Asks the first selected EditPart for a command that handles a creation request
	 * built from the clipboard contents.
	 * 
	 * @return A command to paste model objects into model, or <code>null</code>
	 */
	protected Command createPasteCommand() {
		// Only the first selected object receives the request. With nothing selected there is no
		// command, so the action stays disabled.
		if (getSelectedObjects() != null && !getSelectedObjects().isEmpty()) {
			CreateRequest request = new CreateRequest();
			// The factory wraps the clipboard contents even when they are null. A null clipboard
			// is rejected separately in calculateEnabled.
			request.setFactory(getFactory(getClipboardContents()));
			request.setLocation(getPasteLocation());
			Object obj = getSelectedObjects().get(0);
			if (obj instanceof EditPart) return ((EditPart) obj).getCommand(request);
		}
		return null;
	}

	/**
	 * Gets the contents of the clipboard.
	 * 
	 * @return The clipboard contents
	 */
	protected Object getClipboardContents() {
		return Clipboard.getDefault().getContents();
	}

	/**
	 * Returns a factory that can be used to create the contents of the clipboard. This factory is
	 * set as the factory of the <code>CreateRequest</code>.
	 * 
	 * @param template
	 *            the contents of the clipboard
	 * @return The factory
	 */
	protected CreationFactory getFactory(Object template) {
		return new CoComposeElementFactory(CoCompose.getDefault().getFactory(), template);
	}

	/**
	 * Returns the location where the clipboard contents will be pasted. By default, the location
	 * returned is <code>(10,10)</code>.
	 * 
	 * @return The location where the contents will be pasted
	 */
	protected Point getPasteLocation() {
		return new Point(10, 10);
	}

	/**
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
	 */
	protected void init() {
		setId("paste");
		setText(GEFMessages.PasteAction_Label);
		setToolTipText(GEFMessages.PasteAction_Tooltip);
	}

	/**
	 * @see org.eclipse.gef.ui.actions.EditorPartAction#run()
	 */
	public void run() {
		// The command is built again here, so it reflects the clipboard and selection at the
		// moment of running.
		execute(createPasteCommand());
	}

}
