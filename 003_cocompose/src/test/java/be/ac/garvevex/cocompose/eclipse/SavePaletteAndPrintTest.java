/*
 * Writes model files into a temporary folder, opens them in CoComposeWorkbench, and checks saving,
 * a second model referring to the first, renaming a palette entry through its customizer dialog,
 * and the print actions' dialogs. Modal dialogs are handled by display timers queued before the
 * action that opens them. answer reschedules itself every 100 ms and records what it saw, while
 * the palette test's timer runs once after 200 ms. Every test closes its workbench shells in
 * finally. answer reads GTK top-level windows through SWT's internal GTK bindings, so it works
 * only on SWT's GTK port.
 */
package be.ac.garvevex.cocompose.eclipse;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.eclipse.actions.CoComposePrintAction;
import be.ac.garvevex.cocompose.io.xmi.XMIModelReader;
import be.ac.garvevex.cocompose.io.xmi.XMIModelWriter;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.impl.DefaultModelFactory;
import be.ac.garvevex.cocompose.workbench.CoComposeWorkbench;
import be.ac.garvevex.cocompose.workbench.WorkspaceFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.ui.palette.CustomizeAction;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Save and shared models, palette customisation and print, in the editor the stand-in workbench
 * opens (needs a display: run under Xvfb).
 */
public class SavePaletteAndPrintTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The model root opening of each file written here, with id 0. Only the xmi and CoCompose
	 * namespaces are declared.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CoCompose:Model xmi:version=\"2.0\""
		+ " xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:CoCompose=\"http://research-lab.example/cocompose\" xmi:id=\"0\">";

	/**
	 * Writes HEAD, then elements, then the closing tag to the file name in dir, and returns the
	 * file. An empty elements string gives a model with no elements.
	 */
	static File file(File dir, String name, String elements) throws Exception {
		File file = new File(dir, name);
		FileWriter out = new FileWriter(file);
		out.write(HEAD + elements + "</CoCompose:Model>");
		out.close();
		return file;
	}

	/**
	 * Serialises the model with XMIModelWriter and decodes the output as UTF-8. saveAndSharedModel
	 * compares two models by this text.
	 */
	private static String text(Model model) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMIModelWriter().write(model, out);
		return out.toString("UTF-8");
	}

	/** A moved element saved; the file reads back the same; a model linking to the file shares the editor's. */
	@Test
	public void saveAndSharedModel() throws Exception {
		File dir = tmp.newFolder("my models");
		File shop = file(dir, "shop.cocompose", "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"1\" name=\"Customer\"/>");
		// Vip inherits from Customer through the href shop.cocompose#1, which names id 1 in the
		// shop file.
		File user = file(dir, "user.cocompose", "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"1\" name=\"Vip\">"
			+ "<inheritsFrom href=\"shop.cocompose#1\"/></ownedElement>");
		CoComposeWorkbench workbench = new CoComposeWorkbench(shop);
		CoComposeWorkbench linking = null;
		try {
			CoComposeEditor editor = (CoComposeEditor) workbench.getEditor();
			Model model = editor.getModel();
			EditPart customer = (EditPart) editor.getGraphicalViewer().getEditPartRegistry().get(
				model.getOwnedElement("Customer"));
			ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
			move.setEditParts(customer);
			// A move by (60, 80) makes the editor dirty, and saving must clear that.
			move.setMoveDelta(new Point(60, 80));
			editor.getEditDomain().getCommandStack().execute(customer.getCommand(move));
			assertTrue(editor.isDirty());
			editor.getActionRegistry().getAction(ActionFactory.SAVE.getId()).run();
			assertFalse(editor.isDirty());
			// The saved file, read back with a DefaultModelFactory, produces the same XMI text as
			// the editor's model.
			assertEquals(text(model), text(new XMIModelReader().read(shop.getPath(), new DefaultModelFactory())));

			linking = new CoComposeWorkbench(user);
			RefinedElement vip = (RefinedElement) ((CoComposeEditor) linking.getEditor()).getModel().getOwnedElement("Vip");
			// The second workbench resolves Vip's inheritsFrom to the same Customer object the
			// first editor holds.
			assertSame(model.getOwnedElement("Customer"), vip.getInheritsFrom().get(0));
		} finally {
			if (linking != null)
				linking.getShell().close();
			workbench.getShell().close();
		}
	}

	/** The palette's Customize... renames the selected entry; a name with '*' is refused; the tool still works. */
	@Test
	public void paletteEntryRenamed() throws Exception {
		CoComposeWorkbench workbench = new CoComposeWorkbench(file(tmp.getRoot(), "p.cocompose", ""));
		try {
			CoComposeEditor editor = (CoComposeEditor) workbench.getEditor();
			final PaletteViewer palette = editor.getEditDomain().getPaletteViewer();
			PaletteEntry concept = null;
			// Looks through every key of the palette's registry for the entry labelled Concept.
			// The last match wins, and concept stays null if no entry matches.
			for (Iterator i = palette.getEditPartRegistry().keySet().iterator(); i.hasNext();) {
				Object entry = i.next();
				if (entry instanceof PaletteEntry && "Concept".equals(((PaletteEntry) entry).getLabel()))
					concept = (PaletteEntry) entry;
			}
			palette.select((EditPart) palette.getEditPartRegistry().get(concept));
			ContextMenuProvider menu = (ContextMenuProvider) palette.getContextMenu();
			// Fills the palette's context menu for the selected entry; the CustomizeAction is
			// looked for among its items below.
			menu.menuAboutToShow(menu);
			// A one-element array lets the anonymous Runnable pass its result back.
			final boolean[] okAfterStar = { true };
			// The customizer dialog blocks, so its steps run from a timer queued before the action
			// opens it. After 200 ms the timer sets the name field, which still reads Concept, to
			// Entity and then to Ent*ty, records whether OK is enabled, and closes the dialog.
			workbench.getShell().getDisplay().timerExec(200, new Runnable() {
				public void run() {
					Shell dialog = palette.getCustomizerDialog().getShell();
					Text name = (Text) find(dialog, Text.class, "Concept");
					name.setText("Entity");
					name.setText("Ent*ty");
					okAfterStar[0] = find(dialog, Button.class, "OK").isEnabled();
					dialog.close();
				}
			});
			IContributionItem[] items = menu.getItems();
			for (int i = 0; i < items.length; i++)
				if (items[i] instanceof ActionContributionItem
					&& ((ActionContributionItem) items[i]).getAction() instanceof CustomizeAction)
					((ActionContributionItem) items[i]).getAction().run();
			// The label Entity is kept, while the starred name disabled OK.
			assertEquals("Entity", concept.getLabel());
			assertFalse(okAfterStar[0]);
			// the renamed entry's tool still creates on the canvas
			palette.setActiveTool((ToolEntry) concept);
			// With the renamed entry as the active tool, a click at (200, 150) creates
			// ModelElement0.
			CanvasEditingTest.click(editor.getGraphicalViewer().getControl(), new Point(200, 150));
			assertNotNull(editor.getModel().getOwnedElement("ModelElement0"));
			// Marks the current state as saved, so the editor has no unsaved changes when its
			// shell closes.
			editor.getEditDomain().getCommandStack().markSaveLocation();
		} finally {
			workbench.getShell().close();
		}
	}

	/** The editor's print action and the model file's print action ask the print mode first. */
	@Test
	public void printAsksThePrintMode() throws Exception {
		File model = file(tmp.getRoot(), "k.cocompose", "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"1\" name=\"C\"/>");
		CoComposeWorkbench workbench = new CoComposeWorkbench(model);
		try {
			// answer starts before the action runs, because the print mode dialog blocks run until
			// it closes. It presses Fit page and then OK.
			List seen = answer("Fit page");
			((CoComposeEditor) workbench.getEditor()).getActionRegistry().getAction(ActionFactory.PRINT.getId()).run();
			// Once done is in the list, the timer stops on its next run.
			seen.add("done");
			// the choice went on to the printer's dialog, whose printer goes with it to the print operation
			assertEquals(Arrays.asList(new String[] { "print mode", "printer", "done" }), seen);

			CoComposePrintAction action = new CoComposePrintAction();
			// The file action gets the model file as its selection.
			action.selectionChanged(action, new StructuredSelection(WorkspaceFile.of(model)));
			// Cancel in the print mode dialog ends the action there, so no printer dialog is seen.
			seen = answer("Cancel");
			// The shell count is taken before the action, so a hidden shell left open by the
			// action would raise it.
			int shells = Display.getCurrent().getShells().length;
			action.run(action);
			seen.add("done");
			assertEquals(Arrays.asList(new String[] { "print mode", "done" }), seen);
			// the hidden shell of the viewer it printed from is gone
			assertEquals(shells, Display.getCurrent().getShells().length);
		} finally {
			workbench.getShell().close();
		}
	}

	/**
	 * Answers the print mode dialog by pressing button (then OK), and closes the printer dialog GTK
	 * shows, until "done" is seen.
	 * 
	 * @return what was seen, in turn
	 */
	static List answer(final String button) {
		// The timer fills seen on the display thread. The list is returned at once, and callers
		// read it after the action they trigger has returned.
		final List seen = new ArrayList();
		final Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			public void run() {
				// Once a caller has added done, the runnable returns without rescheduling itself,
				// which ends the polling.
				if (seen.contains("done"))
					return;
				Shell[] shells = display.getShells();
				// Every visible shell titled Print mode gets the button pressed, followed by OK
				// unless the button was Cancel.
				for (int i = 0; i < shells.length; i++)
					if (shells[i].isVisible() && "Print mode".equals(shells[i].getText())) {
						seen.add("print mode");
						press(find(shells[i], Button.class, button));
						if (!button.equals("Cancel"))
							press(find(shells[i], Button.class, "OK"));
					}
				// The printer dialog is a native GTK window with no SWT Shell, so GTK's top-level
				// windows are listed directly.
				long list = GTK.gtk_window_list_toplevels();
				for (int i = 0; i < OS.g_list_length(list); i++) {
					long window = OS.g_list_nth_data(list, i);
					long type = OS.G_OBJECT_TYPE_NAME(window);
					// The type name is a C string: strlen gives its length without the terminating
					// null, and its bytes are copied into a Java array so they can be compared
					// with GtkPrintUnixDialog.
					byte[] name = new byte[C.strlen(type)];
					C.memmove(name, type, name.length);
					if (new String(name).equals("GtkPrintUnixDialog") && GTK.gtk_widget_get_visible(window)) {
						seen.add("printer");
						// Emitting close on a visible GtkPrintUnixDialog dismisses it. The signal
						// name is passed with a terminating null.
						OS.g_signal_emit_by_name(window, "close\0".getBytes());
					}
				}
				// Only the list is freed, not the windows in it.
				OS.g_list_free(list);
				// Rescheduling every 100 ms keeps polling until done is seen.
				display.timerExec(100, this);
			}
		});
		return seen;
	}

	static void press(Control button) {
		((Button) button).setSelection(true);
		// Sets the selection and then sends a Selection event with no event data, which runs the
		// button's listeners without a real click.
		button.notifyListeners(SWT.Selection, null);
	}

	/** @return the control of the given type whose text matches the pattern text under parent, or null */
	static Control find(Composite parent, Class type, String text) {
		// Depth-first search under parent. The text argument goes to String.matches, so it is a
		// regular expression that must match a control's whole text. Only Text and Button controls
		// can be matched; a control of any other matching type is cast to Button.
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])
				&& (children[i] instanceof Text ? ((Text) children[i]).getText() : ((Button) children[i]).getText()).matches(text))
				return children[i];
			if (children[i] instanceof Composite) {
				Control found = find((Composite) children[i], type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
