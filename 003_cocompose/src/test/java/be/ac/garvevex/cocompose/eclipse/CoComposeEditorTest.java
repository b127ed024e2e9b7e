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
import java.io.FileWriter;
import java.io.Writer;
import java.util.Map;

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
		Writer out = new FileWriter(file);
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CoCompose:Model xmi:version=\"2.0\""
			+ " xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:CoCompose=\"http://research-lab.example/cocompose\" xmi:id=\"0\">"
			+ "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"1\" name=\"C\"/>"
			+ "<ownedElement xmi:type=\"CoCompose:Role\" xmi:id=\"2\" name=\"R\"/>"
			+ "<ownedElement xmi:type=\"CoCompose:Relationship\" xmi:id=\"3\" name=\"Relationship(C, R)\">"
			+ "<participant xmi:idref=\"1\"/><participant xmi:idref=\"2\"/></ownedElement></CoCompose:Model>");
		out.close();

		CoComposeWorkbench workbench = new CoComposeWorkbench(file);
		CoComposeEditor editor = (CoComposeEditor) workbench.getEditor();
		Model model = editor.getModel();
		try {
			Map parts = editor.getGraphicalViewer().getEditPartRegistry();
			assertTrue(parts.get(model) instanceof ModelEditPart);
			assertTrue(parts.get(model.getOwnedElement("C")) instanceof ConceptEditPart);
			assertTrue(parts.get(model.getOwnedElement("R")) instanceof RoleEditPart);
			assertTrue(parts.get(model.getOwnedElement("Relationship(C, R)")) instanceof RelationshipEditPart);

			// Delete the relationship, then save through the editor's save action.
			editor.getGraphicalViewer().select((EditPart) parts.get(model.getOwnedElement("Relationship(C, R)")));
			ActionRegistry actions = editor.getActionRegistry();
			actions.getAction(ActionFactory.DELETE.getId()).run();
			assertTrue(actions.getAction(ActionFactory.SAVE.getId()).isEnabled());
			actions.getAction(ActionFactory.SAVE.getId()).run();
			assertFalse(editor.isDirty());
		} finally {
			// a failed check leaves nothing unsaved, so that closing does not stop to ask
			editor.getEditDomain().getCommandStack().markSaveLocation();
			workbench.getShell().close();
		}
		Model saved = new XMIModelReader().read(file.getPath(), new DefaultModelFactory());
		assertNotNull(saved.getOwnedElement("C"));
		assertNull(saved.getOwnedElement("Relationship(C, R)"));
		// closing the shell disposed the editor, which released its shared model
		assertNull(CoCompose.getDefault().getSharedModel(model.getUri()));
	}
}
