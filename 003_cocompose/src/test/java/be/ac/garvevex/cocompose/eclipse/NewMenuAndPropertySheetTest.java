package be.ac.garvevex.cocompose.eclipse;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.eclipse.actions.CreateImplementationGeneratorAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateImplementationRolePartAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateSolutionPatternAction;
import be.ac.garvevex.cocompose.eclipse.figures.ConceptFigure;
import be.ac.garvevex.cocompose.lang.core.ImplementationGenerator;
import be.ac.garvevex.cocompose.lang.core.ImplementationRolePart;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.workbench.CoComposeWorkbench;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.TreeEditPart;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The context menu's New entries and the property sheet, in the editor the stand-in workbench
 * opens (needs a display: run under Xvfb).
 */
public class NewMenuAndPropertySheetTest {

	private CoComposeWorkbench workbench;
	private CoComposeEditor editor;
	private Model model;

	@Before
	public void open() throws Exception {
		File file = File.createTempFile("shop", ".cocompose");
		file.deleteOnExit();
		Files.copy(new File("examples/shop.cocompose").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		workbench = new CoComposeWorkbench(file);
		editor = (CoComposeEditor) workbench.getEditor();
		model = editor.getModel();
	}

	@After
	public void close() {
		editor.getEditDomain().getCommandStack().markSaveLocation();
		workbench.getShell().close();
	}

	/** New on the selected owner puts the element under it in the outline; other kinds are left out. */
	@Test
	public void newElementsGoUnderTheirOwner() {
		Namespace concept = (Namespace) model.getOwnedElement("Customer");
		EditPartViewer canvas = editor.getGraphicalViewer();
		canvas.select((EditPart) canvas.getEditPartRegistry().get(concept));
		assertNull(newEntry(canvas, CreateImplementationRolePartAction.ID));
		newEntry(canvas, CreateImplementationGeneratorAction.ID).getAction().run();
		ModelElement generator = (ModelElement) concept.getOwnedElements().get(0);
		assertTrue(generator instanceof ImplementationGenerator);
		EditPart node = outline(generator);
		assertSame(concept, node.getParent().getModel());

		// The generator is only in the outline: selected there, it takes a role part, no solution pattern.
		activate(node);
		node.getViewer().select(node);
		assertNull(newEntry(node.getViewer(), CreateSolutionPatternAction.ID));
		newEntry(node.getViewer(), CreateImplementationRolePartAction.ID).getAction().run();
		ModelElement part = (ModelElement) ((ImplementationGenerator) generator).getOwnedElements().get(0);
		assertTrue(part instanceof ImplementationRolePart);
		assertSame(generator, outline(part).getParent().getModel());

		editor.getEditDomain().getCommandStack().undo();
		assertNull(node.getViewer().getEditPartRegistry().get(part));
	}

	/** Property sheet edits show in the canvas and the outline, NameValidator refuses, undo reverts. */
	@Test
	public void propertySheetEditsAreUndoable() {
		ModelElement role = model.getOwnedElement("Seller");
		GraphicalEditPart part = (GraphicalEditPart) editor.getGraphicalViewer().getEditPartRegistry().get(role);
		editor.getGraphicalViewer().select(part);
		ConceptFigure figure = (ConceptFigure) part.getFigure();
		String label = figure.getLabel();

		IPropertySheetEntry name = entry("name");
		edit(name, "Buyer");
		assertEquals("Seller", role.getName());
		assertNotNull(name.getErrorText());
		edit(name, "Vendor");
		edit(entry("upper bound"), "5");
		edit(entry("background color"), new RGB(1, 2, 3));
		assertEquals("Vendor [1..5]", figure.getLabel());
		assertEquals(new RGB(1, 2, 3), figure.getBackgroundColor().getRGB());
		assertEquals("Vendor", ((TreeItem) ((TreeEditPart) outline(role)).getWidget()).getText());

		CommandStack stack = editor.getEditDomain().getCommandStack();
		stack.undo();
		stack.undo();
		stack.undo();
		assertEquals(label, figure.getLabel());
		assertEquals("Seller", ((TreeItem) ((TreeEditPart) outline(role)).getWidget()).getText());
	}

	/** The action of the context menu's New entry id, as the menu of viewer shows it now; null if left out. */
	private static ActionContributionItem newEntry(EditPartViewer viewer, String id) {
		ContextMenuProvider menu = (ContextMenuProvider) viewer.getContextMenu();
		menu.removeAll();
		menu.menuAboutToShow(menu);
		IMenuManager entries = (IMenuManager) menu.getItems()[0];
		return (ActionContributionItem) entries.find(id);
	}

	/** The outline's node of element. */
	private EditPart outline(ModelElement element) {
		Tree tree = tree(workbench.getShell(), EditPart.class);
		return (EditPart) ((EditPart) tree.getItem(0).getData()).getViewer().getEditPartRegistry().get(element);
	}

	/** The property sheet's tree, showing the selection's properties. */
	private Tree propertySheet() {
		return tree(workbench.getShell(), IPropertySheetEntry.class);
	}

	/** The tree in parent whose items hold data of type. */
	static Tree tree(Composite parent, Class type) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Tree && ((Tree) children[i]).getItemCount() > 0
				&& type.isInstance(((Tree) children[i]).getItem(0).getData()))
				return (Tree) children[i];
			if (children[i] instanceof Composite && tree((Composite) children[i], type) != null)
				return tree((Composite) children[i], type);
		}
		return null;
	}

	/** The property sheet's entry shown as label, among the top ones and those nested in them. */
	private IPropertySheetEntry entry(String label) {
		TreeItem[] items = propertySheet().getItems();
		IPropertySheetEntry[] entries = new IPropertySheetEntry[items.length];
		for (int i = 0; i < items.length; i++)
			entries[i] = (IPropertySheetEntry) items[i].getData();
		return find(entries, label);
	}

	private static IPropertySheetEntry find(IPropertySheetEntry[] entries, String label) {
		for (int i = 0; i < entries.length; i++) {
			IPropertySheetEntry found = label.equals(entries[i].getDisplayName()) ? entries[i]
				: entries[i].hasChildEntries() ? find(entries[i].getChildEntries(), label) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Puts value in the entry's cell editor and applies it, as the property sheet does on Enter. */
	private void edit(IPropertySheetEntry entry, Object value) {
		entry.getEditor(propertySheet()).setValue(value);
		entry.applyEditorValue();
	}

	/** Gives the focus to node's tree, making the outline the active part. */
	private static void activate(EditPart node) {
		Tree tree = ((TreeItem) ((TreeEditPart) node).getWidget()).getParent();
		tree.getShell().forceActive();
		tree.setFocus();
		while (tree.getDisplay().readAndDispatch())
			;
	}
}
