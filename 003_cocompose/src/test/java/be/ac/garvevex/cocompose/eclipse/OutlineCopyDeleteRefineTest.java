/*
 * Opens CoComposeWorkbench on SHOP, written to a temporary folder, and checks the outline tree,
 * copy and paste, deletion and applying a solution pattern by sending GEF requests, running
 * actions and using the command stack. open writes pattern.cocompose before the shop file,
 * switches ErrorDialog to automated mode and starts listening to the platform log. It then stores
 * the model, the canvas's edit part registry and the command stack in fields that the tests share.
 * Most tests end by asserting that errors caught no ERROR status. close stops listening, empties
 * the command stack and closes the shell.
 */
package be.ac.garvevex.cocompose.eclipse;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.workbench.CoComposeWorkbench;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The outline, copy and paste, delete, applying a solution pattern, in the editor the stand-in
 * workbench opens (needs a display: run under Xvfb).
 */
public class OutlineCopyDeleteRefineTest {

	/**
	 * The opening of every model file these tests write: the XML declaration and the Model root
	 * with id 0, left unclosed so elements and the closing tag can be appended. The href
	 * pattern.cocompose#0 in SHOP names this root id in the pattern file.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CoCompose:Model xmi:version=\"2.0\""
		+ " xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:CoCompose=\"http://research-lab.example/cocompose\""
		+ " xmlns:Diagram=\"http://research-lab.example/cocompose/diagram\" xmi:id=\"0\">";

	/** Shop holds Catalogue and the pattern Checkout; Catalogue is linked to Product. */
	private static final String SHOP = HEAD
		+ "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"1\" name=\"Shop\">"
		+ "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"2\" name=\"Catalogue\"/>"
		+ "<ownedElement xmi:type=\"CoCompose:SolutionPattern\" xmi:id=\"3\" name=\"Checkout\">"
		+ "<solutionModel href=\"pattern.cocompose#0\"/></ownedElement></ownedElement>"
		+ "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"4\" name=\"Product\"><xmi:Extension>"
		+ "<Diagram:GraphicElement><position x=\"200\" y=\"300\"/><color r=\"10\" g=\"200\" b=\"30\"/>"
		+ "</Diagram:GraphicElement></xmi:Extension></ownedElement>"
		+ "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"5\" name=\"Order\"/>"
		+ "<ownedElement xmi:type=\"CoCompose:Relationship\" xmi:id=\"9\" name=\"Relationship(Shop.Catalogue, Product)\">"
		+ "<participant xmi:idref=\"2\"/><participant xmi:idref=\"4\"/></ownedElement></CoCompose:Model>";

	/**
	 * JUnit creates this folder before each test and deletes it afterwards. Both files go in it,
	 * so the relative href in SHOP names a file in the same folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CoComposeWorkbench workbench;
	private CoComposeEditor editor;
	private Model model;
	/**
	 * The canvas viewer's edit part registry, which maps model elements to their graphical edit
	 * parts. An element missing from it has no part on the canvas.
	 */
	private Map parts;
	/**
	 * The editor's command stack. Tests execute request commands on it and undo or redo through
	 * it, so every change goes through the editor's history.
	 */
	private CommandStack stack;
	/** Errors the program reported to the platform log. */
	private final Errors errors = new Errors();

	/** Listens to the platform log for the messages of the errors reported. */
	static class Errors extends ArrayList implements ILogListener {
		/**
		 * The platform log calls this for each status it records. Only ERROR statuses are kept,
		 * and only their messages, so warnings never fail the error-count asserts.
		 */
		public void logging(IStatus status, String plugin) {
			if (status.getSeverity() == IStatus.ERROR)
				add(status.getMessage());
		}
	}

	@Before
	public void open() throws Exception {
		// The pattern file is written first, so it already exists when the workbench reads SHOP,
		// whose Checkout refers to it.
		write("pattern.cocompose", HEAD + "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"1\" name=\"Cart\"/></CoCompose:Model>");
		// With AUTOMATED_MODE set, JFace's ErrorDialog does not open its dialog, so a reported
		// error cannot leave the test waiting on a modal window.
		ErrorDialog.AUTOMATED_MODE = true;
		workbench = new CoComposeWorkbench(write("shop.cocompose", SHOP));
		// The listener is added only after the workbench is built, so errors logged while the file
		// is opened are not counted.
		Platform.addLogListener(errors);
		editor = (CoComposeEditor) workbench.getEditor();
		model = editor.getModel();
		parts = editor.getGraphicalViewer().getEditPartRegistry();
		stack = editor.getEditDomain().getCommandStack();
		// Dispatches pending events so the shell, canvas and outline are laid out before tests
		// read tree items or their bounds.
		pump();
	}

	@After
	public void close() {
		Platform.removeLogListener(errors);
		// Flushing empties the undo and redo history before the shell closes.
		stack.flush();
		workbench.getShell().close();
	}

	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file;
	}

	/**
	 * Runs readAndDispatch until no event is left, so paints, layouts and runnables the editor
	 * queued happen before the next assert. It must run on the display's thread, because
	 * Display.getCurrent() is null anywhere else.
	 */
	private static void pump() {
		while (Display.getCurrent().readAndDispatch())
			;
	}

	/**
	 * The canvas part of the model element called name, or null when the registry has no part for
	 * it.
	 */
	private EditPart part(String name) {
		return (EditPart) parts.get(model.getOwnedElement(name));
	}

	/** The outline's viewer: the one of the tree whose items are edit parts. */
	private EditPartViewer outline() {
		// Breadth-first search of the shell's widgets: each Composite's children are appended to
		// controls, and the loop condition rereads the list's size, so descendants are visited
		// after their ancestors. A tree with no items is skipped, because it has no first item
		// whose data could be tested.
		List controls = new ArrayList(Arrays.asList(workbench.getShell().getChildren()));
		for (int i = 0; i < controls.size(); i++) {
			Object c = controls.get(i);
			if (c instanceof Tree && ((Tree) c).getItemCount() > 0 && ((Tree) c).getItem(0).getData() instanceof EditPart)
				return ((EditPart) ((Tree) c).getItem(0).getData()).getViewer();
			if (c instanceof Composite)
				controls.addAll(Arrays.asList(((Composite) c).getChildren()));
		}
		// Null when no tree with edit part data exists, for example when the outline is empty.
		return null;
	}

	/**
	 * A point 2 pixels inside the top-left corner of the tree item's bounds, so the drop location
	 * falls inside that item and not on its edge. For example, an item at (0, 18) gives (2, 20).
	 */
	private static Point at(EditPart treePart) {
		Rectangle r = ((TreeItem) ((org.eclipse.gef.TreeEditPart) treePart).getWidget()).getBounds();
		return new Point(r.x + 2, r.y + 2);
	}

	/** The context menu the viewer shows now. */
	private static MenuManager contextMenu(EditPartViewer viewer) {
		// Emptying the menu and then rebuilding it fills it from the viewer's current selection,
		// so entries left from an earlier selection cannot remain.
		ContextMenuProvider menu = (ContextMenuProvider) viewer.getContextMenu();
		menu.removeAll();
		menu.buildContextMenu(menu);
		return menu;
	}

	/**
	 * The names of the elements, in list order. Every element must be a Namespace, or the cast
	 * throws.
	 */
	private static List names(List elements) {
		List names = new ArrayList();
		for (int i = 0; i < elements.size(); i++)
			names.add(((Namespace) elements.get(i)).getName());
		return names;
	}

	@Test
	public void outlineShowsTheTreeFollowsTheCanvasTakesTemplatesMovesAndShowsTheOverview() throws Exception {
		EditPartViewer tree = outline();
		Map nodes = tree.getEditPartRegistry();
		Concept shop = (Concept) model.getOwnedElement("Shop");
		EditPart shopNode = (EditPart) nodes.get(shop);
		// The outline's root has one node for each top-level element, while Catalogue's node sits
		// under Shop's node.
		assertEquals(model.getOwnedElements().size(), tree.getContents().getChildren().size());
		assertSame(shopNode, ((EditPart) nodes.get(shop.getOwnedElement("Catalogue"))).getParent());

		// Selection follows both ways: a canvas selection selects the matching outline node, and
		// an outline selection selects the matching canvas part.
		editor.getGraphicalViewer().select(part("Product"));
		assertEquals(Arrays.asList(new Object[] { nodes.get(model.getOwnedElement("Product")) }), tree.getSelectedEditParts());
		tree.select((EditPart) nodes.get(model.getOwnedElement("Order")));
		assertEquals(Arrays.asList(new Object[] { part("Order") }), editor.getGraphicalViewer().getSelectedEditParts());

		// The Concept template of the palette dropped on Shop's node.
		CreateRequest drop = new CreateRequest();
		// The factory makes a concept from the palette's concept template, as a palette drop
		// would. Placing the request on Shop's node makes Shop the owner.
		drop.setFactory(new CoComposeElementFactory(CoCompose.getDefault().getFactory(), TemplateConstants.TEMPLATE_CONCEPT));
		drop.setLocation(at(shopNode));
		stack.execute(shopNode.getCommand(drop));
		// Shop already owns Catalogue and Checkout, so the new concept is its third element, at
		// index 2.
		Concept dropped = (Concept) shop.getOwnedElements().get(2);
		assertSame(shopNode, ((EditPart) nodes.get(dropped)).getParent());
		assertNotNull(parts.get(dropped));
		stack.undo();
		// Undo removes the node from the outline's registry again.
		assertNull(nodes.get(dropped));

		// Order dragged onto Product's node goes before it.
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		EditPart order = (EditPart) nodes.get(model.getOwnedElement("Order"));
		move.setEditParts(order);
		move.setLocation(at((EditPart) nodes.get(model.getOwnedElement("Product"))));
		// A node dropped on a sibling goes just before that sibling. The concepts Shop, Product,
		// Order become Shop, Order, Product; the relationship is left out of this list by the
		// Concept.class filter.
		stack.execute(order.getCommand(move));
		assertEquals(Arrays.asList(new String[] { "Shop", "Order", "Product" }), names(model.getOwnedElements(Concept.class)));
		// The outline's root also lists the relationship, but Order still comes second, at index
		// 1, right after Shop.
		assertEquals(1, tree.getContents().getChildren().indexOf(nodes.get(model.getOwnedElement("Order"))));

		// The overview button shows the thumbnail of the diagram (Product's colour).
		ToolBar buttons = (ToolBar) ((ViewForm) tree.getControl().getParent().getParent()).getTopRight();
		((ActionContributionItem) buttons.getItem(1).getData()).getAction().run();
		// The tree's parent holds the outline's pages. After the second toolbar button, at item
		// index 1, runs its action, the second child is the overview canvas, shown in place of the
		// hidden tree.
		Control[] pages = tree.getControl().getParent().getChildren();
		Canvas overview = (Canvas) pages[1];
		assertTrue(overview.isVisible() && !tree.getControl().isVisible());
		// The overview must paint the diagram before it is printed into an image.
		pump();
		// The overview is printed into an off-screen image of the same size, and its pixels are
		// read back as ImageData before the image is disposed.
		Image image = new Image(overview.getDisplay(), overview.getSize().x, overview.getSize().y);
		GC gc = new GC(image);
		overview.print(gc);
		gc.dispose();
		ImageData pixels = image.getImageData();
		image.dispose();
		boolean product = false;
		// Every pixel is tested for Product's colour from SHOP, RGB (10, 200, 30), so the check
		// passes only if the thumbnail shows that colour somewhere.
		for (int x = 0; x < pixels.width; x++)
			for (int y = 0; y < pixels.height; y++)
				product |= pixels.palette.getRGB(pixels.getPixel(x, y)).equals(new org.eclipse.swt.graphics.RGB(10, 200, 30));
		assertTrue(product);

		// An outline page closed while the editor stays open hears no more of its model.
		((IPage) editor.getAdapter(IContentOutlinePage.class)).dispose();
		// Setting the model again after the outline page was disposed must not reach the page; any
		// error this logged would show up in errors.
		editor.setModel(model);
		pump();
		// The list's text is the failure message, so a failing run shows every message that was
		// logged.
		assertEquals(errors.toString(), 0, errors.size());
	}

	@Test
	public void copyAndPasteTwiceGivesFreshLinkedCopiesOffsetOnTheCanvas() throws Exception {
		// The relationship selected first, before the elements it links.
		editor.getGraphicalViewer().setSelection(new StructuredSelection(new Object[] {
			part("Relationship(Shop.Catalogue, Product)"), part("Shop"), part("Product") }));
		// The copy action takes the current selection: the relationship first, then Shop and
		// Product.
		editor.getActionRegistry().getAction("copy").run();
		// Selecting the model's own part makes the diagram the paste target.
		editor.getGraphicalViewer().setSelection(new StructuredSelection(parts.get(model)));
		// Each paste adds its own copy, named with the suffix 1 or 2, with its own Catalogue and
		// relationship.
		editor.getActionRegistry().getAction("paste").run();
		editor.getActionRegistry().getAction("paste").run();
		pump();
		// Each copy's relationship links that copy's Catalogue and Product, not the originals.
		// Both Product copies sit at (210, 310), which is the original's (200, 300) plus 10 on
		// each axis.
		for (int i = 1; i <= 2; i++) {
			Concept catalogue = (Concept) ((Concept) model.getOwnedElement("Shop" + i)).getOwnedElement("Catalogue");
			RelationElement product = (RelationElement) model.getOwnedElement("Product" + i);
			Relationship link = (Relationship) model.getOwnedElement("Relationship(Shop" + i + ".Catalogue, Product" + i + ")");
			assertSame(catalogue, link.getSourceParticipant());
			assertSame(product, link.getTargetParticipant());
			assertEquals(new java.awt.Point(210, 310), product.getPosition());
			assertNotNull(parts.get(product));
			assertNotNull(parts.get(link));
		}
		assertEquals(errors.toString(), 0, errors.size());
		// Undoing both pastes also removes the first copy, Shop1.
		stack.undo();
		stack.undo();
		pump();
		assertNull(model.getOwnedElement("Shop1"));
		assertEquals(0, errors.size());
	}

	@Test
	public void deleteByKeyAndByMenuUndoRedoAnElementWithChildrenAndItsRelationship() throws Exception {
		Concept shop = (Concept) model.getOwnedElement("Shop");
		Relationship link = (Relationship) model.getOwnedElement("Relationship(Shop.Catalogue, Product)");
		RelationElement product = (RelationElement) model.getOwnedElement("Product");
		// Shop and, after it, its own relationship; the Delete key.
		editor.getGraphicalViewer().setSelection(new StructuredSelection(new Object[] { part("Shop"), parts.get(link) }));
		// A made-up Delete key event goes straight to the canvas's key handler, which returns true
		// when it acts on the key.
		Event key = new Event();
		key.widget = editor.getGraphicalViewer().getControl();
		key.character = 127;
		key.keyCode = SWT.DEL;
		assertTrue(editor.getGraphicalViewer().getKeyHandler().keyPressed(new KeyEvent(key)));
		assertNull(model.getOwnedElement("Shop"));
		// With Shop, its nested Catalogue and the link gone, Product has no relationships left.
		assertTrue(product.getRelationships().isEmpty());
		// Undo restores the same objects, not copies: Shop, the link under its name, Product's
		// relationship list and a canvas part for Catalogue.
		stack.undo();
		assertSame(shop, model.getOwnedElement("Shop"));
		assertSame(link, model.getOwnedElement(link.getName()));
		assertEquals(Arrays.asList(new Object[] { link }), product.getRelationships());
		assertNotNull(parts.get(shop.getOwnedElement("Catalogue")));
		stack.redo();
		assertNull(model.getOwnedElement("Shop"));
		stack.undo();
		// The whole sequence of delete, undo, redo and undo must log no error.
		pump();
		assertEquals(errors.toString(), 0, errors.size());

		// The context menu's Delete on Product.
		editor.getGraphicalViewer().select(part("Product"));
		((ActionContributionItem) contextMenu(editor.getGraphicalViewer()).find("delete")).getAction().run();
		// Deleting Product alone also takes its relationship away, so Catalogue, the other
		// participant, has none left.
		assertNull(model.getOwnedElement("Product"));
		assertTrue(((Concept) shop.getOwnedElement("Catalogue")).getRelationships().isEmpty());
		// Undo puts Product back as the link's target and puts the link back in Product's
		// relationships.
		stack.undo();
		assertSame(product, link.getTargetParticipant());
		assertTrue(product.getRelationships().contains(link));
	}

	@Test
	public void refineInTheOutlineAppliesTheSolutionPatternAndUndoRestoresTheModel() throws Exception {
		EditPartViewer tree = outline();
		Concept shop = (Concept) model.getOwnedElement("Shop");
		// Checkout is the solution pattern under Shop, and it is selected in the outline, not on
		// the canvas.
		tree.select((EditPart) tree.getEditPartRegistry().get(shop.getOwnedElement("Checkout")));
		// The user clicks in the outline: it becomes the active part.
		assertTrue(tree.getControl().forceFocus());
		// Refine is a submenu, found by its text with the & mnemonic, and its first item applies
		// Checkout. If no such submenu exists, refine stays null and the run call throws.
		IContributionItem[] items = contextMenu(tree).getItems();
		MenuManager refine = null;
		for (int i = 0; i < items.length; i++)
			if (items[i] instanceof MenuManager && "&Refine".equals(((MenuManager) items[i]).getMenuText()))
				refine = (MenuManager) items[i];
		((ActionContributionItem) refine.getItems()[0]).getAction().run();
		// Refining gives the editor a new model object. It holds Cart from pattern.cocompose,
		// keeps Shop's Checkout, and is shown by both the outline and the canvas.
		Model refined = editor.getModel();
		assertNotNull(refined.getOwnedElement("Cart"));
		assertNotNull(((Namespace) refined.getOwnedElement("Shop")).getOwnedElement("Checkout"));
		assertSame(refined, tree.getContents().getModel());
		assertNotNull(editor.getGraphicalViewer().getEditPartRegistry().get(refined.getOwnedElement("Cart")));
		// Undo brings back the original model object, without Cart, in both the editor and the
		// outline.
		stack.undo();
		assertSame(model, editor.getModel());
		assertNull(model.getOwnedElement("Cart"));
		assertSame(model, tree.getContents().getModel());
	}
}
