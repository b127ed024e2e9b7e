package be.ac.garvevex.cocompose.eclipse;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.io.xmi.XMIModelReader;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.impl.DefaultModelFactory;
import be.ac.garvevex.cocompose.workbench.CoComposeWorkbench;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Model > Export..., File > New and File > Import, and the model file's
 * Print action, reached through the stand-in workbench's menus, their dialogs worked as a user
 * does (needs a display: run under Xvfb).
 */
public class WorkbenchMenusTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The project folder of the model file: the workspace root is its parent. */
	private File models;
	private CoComposeWorkbench workbench;
	/** Errors the program reported to the platform log. */
	private final OutlineCopyDeleteRefineTest.Errors errors = new OutlineCopyDeleteRefineTest.Errors();

	@Before
	public void open() throws Exception {
		models = tmp.newFolder("models");
		File shop = new File(models, "shop.cocompose");
		Files.copy(new File("examples/shop.cocompose").toPath(), shop.toPath());
		ErrorDialog.AUTOMATED_MODE = true;
		workbench = new CoComposeWorkbench(shop);
		Platform.addLogListener(errors);
	}

	@After
	public void close() {
		Platform.removeLogListener(errors);
		workbench.getShell().close();
	}

	/** @return the action at the end of the path of labels in the window's menu bar */
	private IAction action(String[] path) {
		List items = new ArrayList();
		MenuItem[] bar = workbench.getShell().getMenuBar().getItems();
		for (int i = 0; i < bar.length; i++)
			items.add(bar[i].getData());
		for (int i = 0, p = 0; i < items.size(); i++) {
			Object item = items.get(i);
			String label = item instanceof MenuManager ? ((MenuManager) item).getMenuText()
				: item instanceof ActionContributionItem ? ((ActionContributionItem) item).getAction().getText() : "";
			if (!label.replaceAll("&", "").equals(path[p]))
				continue;
			if (++p == path.length)
				return ((ActionContributionItem) item).getAction();
			items = Arrays.asList(((MenuManager) item).getItems());
			i = -1;
		}
		return null;
	}

	/** Works the dialog the next action opens; a dialog left open is closed. */
	private abstract static class Work implements Runnable {
		private Throwable failure;

		public void run() {
			Shell[] shells = Display.getCurrent().getShells();
			for (int i = shells.length - 1; i >= 0; i--)
				if (shells[i].isVisible() && shells[i].getData() instanceof Dialog) {
					try {
						work(shells[i]);
					} catch (Throwable e) {
						failure = e;
					} finally {
						if (!shells[i].isDisposed())
							shells[i].close();
					}
					return;
				}
			Display.getCurrent().timerExec(100, this);
		}

		abstract void work(Shell dialog) throws Exception;
	}

	/** Runs the action at path while work works the dialog it opens. */
	private void run(String[] path, Work work) throws Throwable {
		Display.getCurrent().timerExec(100, work);
		action(path).run();
		if (work.failure != null)
			throw work.failure;
	}

	private static void type(Shell dialog, String old, String text) {
		((Text) SavePaletteAndPrintTest.find(dialog, Text.class, old)).setText(text);
	}

	private static Button button(Shell dialog, String label) {
		return (Button) SavePaletteAndPrintTest.find(dialog, Button.class, label);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(models, name).toPath()), "ISO-8859-1");
	}

	private Model model(String name) throws Exception {
		return new XMIModelReader().read(new File(models, name).getPath(), new DefaultModelFactory());
	}

	/** @return whether a window of the workbench shows an editor on the file name */
	private static boolean editorOpen(String name) {
		Shell[] shells = Display.getCurrent().getShells();
		for (int i = 0; i < shells.length; i++)
			if (shells[i].getText().equals(name + " - CoCompose"))
				return true;
		return false;
	}

	private void export(final String name, final String button) throws Throwable {
		run(new String[] { "Model", "Export..." }, new Work() {
			void work(Shell dialog) {
				type(dialog, "", "models");
				type(dialog, "shop", name);
				SavePaletteAndPrintTest.press(button(dialog, button));
			}
		});
	}

	/** The diagram exported as EPS or SVG by the name's extension; another is refused; Cancel writes nothing. */
	@Test
	public void exportFromTheModelMenu() throws Throwable {
		CoComposeEditor editor = (CoComposeEditor) workbench.getEditor();
		GraphicalViewer viewer = editor.getGraphicalViewer();
		EditPart shop = (EditPart) viewer.getEditPartRegistry().get(editor.getModel().getOwnedElement("Shop"));
		viewer.select(shop);
		assertTrue(action(new String[] { "Model", "Export..." }).isEnabled());
		// an unsaved move stays unsaved: the export writes another file
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		move.setEditParts(shop);
		move.setMoveDelta(new Point(10, 10));
		editor.getEditDomain().getCommandStack().execute(shop.getCommand(move));
		export("shop.eps", "OK");
		assertTrue(editor.isDirty());
		editor.getEditDomain().getCommandStack().markSaveLocation();
		assertTrue(read("shop.eps").startsWith("%!PS-Adobe-3.0 EPSF-3.0"));
		export("shop.svg", "OK");
		assertTrue(read("shop.svg").contains("<svg"));
		export("shop.png", "OK");
		assertEquals(Arrays.asList(new String[] {
			"Don't know how to export to shop.png; currently only EPS and SVG formats are supported." }), errors);
		export("gone.eps", "Cancel");
		assertEquals(3, models.list().length);
	}

	/** The new model page suggests a name and refuses an existing one; Finish writes the model and opens it. */
	@Test
	public void newModelFromTheFileMenu() throws Throwable {
		run(new String[] { "File", "New", "CoCompose Model" }, new Work() {
			void work(Shell dialog) {
				type(dialog, "newModel1.cocompose", "shop.cocompose");
				assertFalse(button(dialog, "&Finish").isEnabled());
				type(dialog, "shop.cocompose", "orders");
				SavePaletteAndPrintTest.press(button(dialog, "&Finish"));
			}
		});
		assertTrue(model("orders.cocompose").getOwnedElements().isEmpty());
		assertTrue(editorOpen("orders.cocompose"));
	}

	/** A file that is not XMI is refused and leaves no model; a UML 1.3 XMI file is imported and opened. */
	@Test
	public void importFromTheFileMenu() throws Throwable {
		final File notes = tmp.newFile("notes.xml");
		FileWriter out = new FileWriter(notes);
		out.write("<html><body>shop</body></html>");
		out.close();
		run(new String[] { "File", "Import", "XMI model into CoCompose" }, new Work() {
			void work(Shell dialog) {
				type(dialog, "", notes.getPath());
				type(dialog, "newModel\\d+\\.cocompose", "uml");
				SavePaletteAndPrintTest.press(button(dialog, "&Finish"));
				assertEquals(1, errors.size());
				assertTrue(((String) errors.get(0)).endsWith("notes.xml: not an XMI document"));
				assertFalse(new File(models, "uml.cocompose").exists());
				type(dialog, notes.getPath(), new File("003_cocompose/src/test/resources/uml13.xmi").getAbsolutePath());
				SavePaletteAndPrintTest.press(button(dialog, "&Finish"));
			}
		});
		assertNotNull(model("uml.cocompose").getOwnedElement("Customer"));
		assertTrue(editorOpen("uml.cocompose"));
	}

	/** Print CoCompose Model... in the model file's menu asks the print mode, then the printer. */
	@Test
	public void printFromTheModelFilesMenu() {
		List seen = SavePaletteAndPrintTest.answer("Fit page");
		action(new String[] { "shop.cocompose", "Print CoCompose Model..." }).run();
		seen.add("done");
		assertEquals(Arrays.asList(new String[] { "print mode", "printer", "done" }), seen);
	}
}
