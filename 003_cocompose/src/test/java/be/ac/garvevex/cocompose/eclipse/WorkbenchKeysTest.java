package be.ac.garvevex.cocompose.eclipse;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.workbench.CoComposeWorkbench;

import java.io.File;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The workbench's Edit key bindings, and a model file that cannot be read, in the
 * stand-in workbench (needs a display: run under Xvfb).
 */
public class WorkbenchKeysTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CoComposeWorkbench workbench;
	private CoComposeEditor editor;
	private Display display;

	@Before
	public void open() throws Exception {
		workbench = new CoComposeWorkbench(SavePaletteAndPrintTest.file(tmp.getRoot(), "keys.cocompose",
			"<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"1\" name=\"C\"/>"));
		editor = (CoComposeEditor) workbench.getEditor();
		display = workbench.getShell().getDisplay();
	}

	@After
	public void close() {
		editor.getEditDomain().getCommandStack().markSaveLocation();
		workbench.getShell().close();
	}

	private void settle() {
		while (display.readAndDispatch())
			;
	}

	/** Types Ctrl and key on the keyboard, into the focused canvas. */
	private void ctrl(char key) {
		post(SWT.KeyDown, SWT.CTRL, (char) 0);
		post(SWT.KeyDown, 0, key);
		post(SWT.KeyUp, 0, key);
		post(SWT.KeyUp, SWT.CTRL, (char) 0);
		settle();
	}

	private void post(int type, int keyCode, char character) {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		e.character = character;
		display.post(e);
	}

	/** Ctrl+C, Ctrl+V, Ctrl+Z, Ctrl+Y and Ctrl+A do what the Edit menu's actions do. */
	@Test
	public void editKeys() {
		Model model = editor.getModel();
		GraphicalViewer viewer = editor.getGraphicalViewer();
		workbench.getShell().forceActive();
		viewer.getControl().setFocus();
		viewer.select((EditPart) viewer.getEditPartRegistry().get(model.getOwnedElement("C")));
		settle();
		ctrl('c');
		viewer.select(viewer.getContents());
		settle();
		ctrl('v');
		assertNotNull(model.getOwnedElement("C1"));
		ctrl('z');
		assertNull(model.getOwnedElement("C1"));
		ctrl('y');
		assertNotNull(model.getOwnedElement("C1"));
		ctrl('a');
		assertEquals(2, viewer.getSelectedEditParts().size());

		// In the name field of the Properties, Ctrl+Z acts on the typed text, not the diagram.
		viewer.select((EditPart) viewer.getEditPartRegistry().get(model.getOwnedElement("C1")));
		Tree sheet = NewMenuAndPropertySheetTest.tree(workbench.getShell(), IPropertySheetEntry.class);
		Event click = new Event();
		for (int i = 0; i < sheet.getItemCount(); i++)
			if (sheet.getItem(i).getText().equals("name"))
				click.item = sheet.getItem(i);
		sheet.notifyListeners(SWT.DefaultSelection, click);
		post(SWT.KeyDown, 0, 'x');
		post(SWT.KeyUp, 0, 'x');
		ctrl('z');
		assertEquals("x", ((Text) display.getFocusControl()).getText());
		assertNotNull(model.getOwnedElement("C1"));
	}

	/** A model file that cannot be read is reported, and the editor is not opened. */
	@Test
	public void unreadableModel() throws Exception {
		File file = SavePaletteAndPrintTest.file(tmp.getRoot(), "bad.cocompose", "<ownedElement xmi:type=\"CoCompose:Concept\"");
		ErrorDialog.AUTOMATED_MODE = true;
		try {
			new CoComposeWorkbench(file);
			fail("opened");
		} catch (PartInitException e) {
			assertTrue(e.getMessage().startsWith("The editor could not be opened on " + file));
		}
	}
}
