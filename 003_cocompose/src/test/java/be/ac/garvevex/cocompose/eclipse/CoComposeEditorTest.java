/*
 * Opens the editor on a copy of the shop example and checks the edit part built for each kind of
 * element. It then deletes a relationship and saves, both through the editor's registered actions,
 * with debugging on so that the save is traced on the platform log, where a listener captures it.
 * After the shell closes, the saved file is read back and the shared model is expected to be
 * released.
 */
package be.ac.garvevex.cocompose.eclipse;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.editparts.ConceptEditPart;
import be.ac.garvevex.cocompose.eclipse.editparts.ModelEditPart;
import be.ac.garvevex.cocompose.eclipse.editparts.RelationshipEditPart;
import be.ac.garvevex.cocompose.eclipse.editparts.RoleEditPart;
import be.ac.garvevex.cocompose.io.xmi.XMIModelReader;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.impl.DefaultModelFactory;
import be.ac.garvevex.cocompose.workbench.CoComposeWorkbench;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.Test;

/**
 * The stand-in workbench opens the editor on a model file (needs a display: run under Xvfb).
 */
public class CoComposeEditorTest {

	@Test
	public void editorShowsTheModelFileAndSavesIt() throws Exception {
		File file = File.createTempFile("editor", ".cocompose");
		file.deleteOnExit();
		// Saving into a temporary copy leaves the example file unchanged.
		Files.copy(new File("examples/shop.cocompose").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		CoComposeWorkbench workbench = new CoComposeWorkbench(file);
		final List logged = new Vector();
		// Each status message is recorded together with its children's messages, so a trace sent
		// as a multi-status is seen as well.
		Platform.addLogListener(new ILogListener() {
			public void logging(IStatus status, String plugin) {
				logged.add(status.getMessage());
				IStatus[] children = status.getChildren();
				for (int i = 0; i < children.length; i++)
					logged.add(children[i].getMessage());
			}
		});
		CoComposeEditor editor = (CoComposeEditor) workbench.getEditor();
		Model model = editor.getModel();
		try {
			// The registry is keyed by model element, so each lookup checks the part built for one
			// element kind.
			Map parts = editor.getGraphicalViewer().getEditPartRegistry();
			assertTrue(parts.get(model) instanceof ModelEditPart);
			assertTrue(parts.get(model.getOwnedElement("Shop")) instanceof ConceptEditPart);
			assertTrue(parts.get(model.getOwnedElement("Buyer")) instanceof RoleEditPart);
			assertTrue(parts.get(model.getOwnedElement("Relationship(Customer, Order)")) instanceof RelationshipEditPart);

			// Delete the relationship, then save through the editor's save action.
			editor.getGraphicalViewer().select((EditPart) parts.get(model.getOwnedElement("Relationship(Customer, Order)")));
			ActionRegistry actions = editor.getActionRegistry();
			// with debugging on, the save is traced on the plug-in log
			CoCompose.getDefault().getLog().setDebugging(true);
			actions.getAction(ActionFactory.DELETE.getId()).run();
			// The delete left an unsaved change, so save is expected to be enabled.
			assertTrue(actions.getAction(ActionFactory.SAVE.getId()).isEnabled());
			actions.getAction(ActionFactory.SAVE.getId()).run();
			assertFalse(editor.isDirty());
			// The trace names the model's uri, and the last message logged must be the save's
			// closing line.
			assertTrue(logged.contains("Writing model to " + model.getUri()));
			assertTrue(((String) logged.get(logged.size() - 1)).startsWith(">>> Model saved <<< "));
		} finally {
			// a failed check leaves nothing unsaved, so that closing does not stop to ask
			editor.getEditDomain().getCommandStack().markSaveLocation();
			workbench.getShell().close();
		}
		// Reading with a plain DefaultModelFactory checks the saved file apart from the editor's
		// model objects.
		Model saved = new XMIModelReader().read(file.getPath(), new DefaultModelFactory());
		assertNotNull(saved.getOwnedElement("Shop"));
		assertNull(saved.getOwnedElement("Relationship(Customer, Order)"));
		// closing the shell disposed the editor, which released its shared model
		assertNull(CoCompose.getDefault().getSharedModel(model.getUri()));
	}
}
