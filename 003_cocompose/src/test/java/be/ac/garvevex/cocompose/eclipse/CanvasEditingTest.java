/*
 * Opens the editor on a temporary three-element model and drives it only through user-level input:
 * palette tools, synthetic SWT mouse events, drop-target events built by reflection, and registry
 * actions. Every input is followed by draining the event queue, so edits have reached the model
 * and the edit parts before any check. The checks look at the model and at the viewer's edit-part
 * registry, and undo confirms that each change went through the command stack.
 */
package be.ac.garvevex.cocompose.eclipse;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.eclipse.dnd.NativeDropRequest;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.workbench.CoComposeWorkbench;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The editor the stand-in workbench opens, driven the way a user does:
 * palette tools and mouse events on the diagram canvas, drops on its drop target, the editor's
 * actions (needs a display: run under Xvfb).
 */
public class CanvasEditingTest {

	private CoComposeWorkbench workbench;
	private CoComposeEditor editor;
	private Model model;
	private GraphicalViewer viewer;
	private Control canvas;

	@Before
	public void open() throws Exception {
		File file = File.createTempFile("canvas", ".cocompose");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		// The model holds concept C at (20, 20), role R at (300, 20) and concept D at (20, 200);
		// the tests rely on these names and positions.
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CoCompose:Model xmi:version=\"2.0\""
			+ " xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:CoCompose=\"http://research-lab.example/cocompose\""
			+ " xmlns:Diagram=\"http://research-lab.example/cocompose/diagram\" xmi:id=\"0\">"
			+ element("Concept", 1, "C", 20, 20) + element("Role", 2, "R", 300, 20)
			+ element("Concept", 3, "D", 20, 200) + "</CoCompose:Model>");
		out.close();
		// The workbench reads the file and opens its editor; every field below is taken from that
		// editor.
		workbench = new CoComposeWorkbench(file);
		editor = (CoComposeEditor) workbench.getEditor();
		model = editor.getModel();
		viewer = editor.getGraphicalViewer();
		canvas = viewer.getControl();
		// Drains the events left over from opening, so later pointer positions are computed on a
		// settled canvas.
		settle();
	}

	/**
	 * Builds one ownedElement entry whose diagram position sits in an XMI extension; the name is
	 * what the tests look the element up by.
	 */
	private static String element(String type, int id, String name, int x, int y) {
		return "<ownedElement xmi:type=\"CoCompose:" + type + "\" xmi:id=\"" + id + "\" name=\"" + name
			+ "\"><xmi:Extension><Diagram:GraphicElement><position x=\"" + x + "\" y=\"" + y
			+ "\"/></Diagram:GraphicElement></xmi:Extension></ownedElement>";
	}

	@After
	public void close() {
		// unsaved edits would make the workbench ask whether to save them
		editor.getEditDomain().getCommandStack().markSaveLocation();
		workbench.getShell().close();
	}

	private void settle() {
		Display display = canvas.getDisplay();
		// readAndDispatch returns false once no event is pending, so the loop ends when the queue
		// is empty and never sleeps.
		while (display.readAndDispatch())
			;
	}

	private GraphicalEditPart part(Object element) {
		// Gives null when the element has no edit part, which the undo checks use to see that a
		// figure went away.
		return (GraphicalEditPart) viewer.getEditPartRegistry().get(element);
	}

	private Point centre(Object element) {
		// The mouse helpers send this point unchanged as canvas coordinates.
		return part(element).getFigure().getBounds().getCenter();
	}

	/** Picks the palette entry with the given label, as a click on it does. */
	private void tool(String label) {
		List entries = new ArrayList();
		entries.add(editor.getEditDomain().getPaletteViewer().getPaletteRoot());
		// The list grows while it is walked, since each container appends its children, which
		// makes a breadth-first search of the whole palette tree; if several leaves carry the
		// label, the last one found stays active.
		for (int i = 0; i < entries.size(); i++) {
			PaletteEntry entry = (PaletteEntry) entries.get(i);
			if (entry instanceof PaletteContainer)
				entries.addAll(((PaletteContainer) entry).getChildren());
			else if (label.equals(entry.getLabel()))
				editor.getEditDomain().getPaletteViewer().setActiveTool((ToolEntry) entry);
		}
	}

	private static void mouse(Control canvas, int type, Point p, int state) {
		Event e = new Event();
		e.x = p.x;
		e.y = p.y;
		// Moves report no button and presses and releases report button 1; stateMask BUTTON1 on
		// later events says the button is held.
		e.button = type == SWT.MouseMove ? 0 : 1;
		e.stateMask = state;
		canvas.notifyListeners(type, e);
	}

	/** Clicks the canvas at p, as the mouse does. */
	static void click(Control canvas, Point p) {
		// The move first tells the active tool where the pointer is; the press and the release
		// with BUTTON1 held then make the click.
		mouse(canvas, SWT.MouseMove, p, 0);
		mouse(canvas, SWT.MouseDown, p, 0);
		mouse(canvas, SWT.MouseUp, p, SWT.BUTTON1);
		while (canvas.getDisplay().readAndDispatch())
			;
	}

	private void drag(Point from, Point to) {
		mouse(canvas, SWT.MouseMove, from, 0);
		mouse(canvas, SWT.MouseDown, from, 0);
		// A move just off the start point with the button held begins the drag before the pointer
		// jumps to the target.
		mouse(canvas, SWT.MouseMove, from.getTranslated(10, 10), SWT.BUTTON1);
		mouse(canvas, SWT.MouseMove, to, SWT.BUTTON1);
		mouse(canvas, SWT.MouseUp, to, SWT.BUTTON1);
		settle();
	}

	private void run(String action) {
		editor.getActionRegistry().getAction(action).run();
		// Draining the events lets the command's effects reach the viewer before anything is
		// checked.
		settle();
	}

	private ModelElement selected() {
		List selection = viewer.getSelectedEditParts();
		// Tools and drops select what they create, so exactly one selected part is expected and
		// its model element is returned.
		assertEquals(1, selection.size());
		return (ModelElement) ((EditPart) selection.get(0)).getModel();
	}

	/** Palette Concept and Role tools, on the canvas and inside a concept; undo. */
	@Test
	public void createConceptAndRoleFromThePalette() {
		// Positions are compared as java.awt.Point because the model stores them that way, while
		// the canvas works with draw2d points.
		Concept c = (Concept) model.getOwnedElement("C");
		tool("Concept");
		click(canvas, new Point(200, 300));
		Concept concept = (Concept) selected();
		assertSame(model, concept.getNamespace());
		// The expected names follow the owner's element count here: the model already holds three
		// elements and C none, giving ModelElement3 and, below, ModelElement0.
		assertEquals("ModelElement3", concept.getName());
		assertEquals(new java.awt.Point(200, 300), concept.getPosition());

		tool("Role");
		click(canvas, centre(c));
		Role role = (Role) selected();
		assertSame(c, role.getNamespace());
		assertEquals("ModelElement0", role.getName());

		// The first undo removes the role together with its edit part; the second removes the
		// concept and takes the stack back to its save location, so the editor is clean.
		run(ActionFactory.UNDO.getId());
		assertFalse(c.getOwnedElements().contains(role));
		assertNull(part(role));
		run(ActionFactory.UNDO.getId());
		assertNull(model.getOwnedElement("ModelElement3"));
		assertFalse(editor.isDirty());
	}

	/** The connection tool joins two elements, once only; an end is dragged elsewhere. */
	@Test
	public void createAndReconnectARelationship() {
		RelationElement c = (RelationElement) model.getOwnedElement("C");
		RelationElement r = (RelationElement) model.getOwnedElement("R");
		RelationElement d = (RelationElement) model.getOwnedElement("D");
		// With the connection tool active, the first click picks the source and the second the
		// target.
		tool("Relationship");
		click(canvas, centre(c));
		click(canvas, centre(r));
		Relationship rel = (Relationship) model.getOwnedElement("Relationship(C, R)");
		assertSame(c, rel.getSourceParticipant());
		assertSame(r, rel.getTargetParticipant());
		CommandStack stack = editor.getEditDomain().getCommandStack();
		// Kept so the check below can show that the refused attempt added nothing to the command
		// stack.
		Command created = stack.getUndoCommand();

		// The node policy refuses a second relationship between the same two elements.
		click(canvas, centre(r));
		click(canvas, centre(c));
		assertSame(created, stack.getUndoCommand());
		assertEquals(1, c.getRelationships().size());

		// Clearing the active tool brings back the palette's default tool, so clicks now select
		// instead of connecting.
		editor.getEditDomain().getPaletteViewer().setActiveTool(null);
		Connection line = (Connection) part(rel).getFigure();
		// Selecting the connection shows its end handles; the target end is its last point, which
		// is dragged onto D's centre.
		click(canvas, line.getPoints().getMidpoint());
		drag(line.getPoints().getLastPoint(), centre(d));
		assertSame(d, rel.getTargetParticipant());
		// Reconnecting renames the relationship and moves it from R's relationship list to D's.
		assertEquals("Relationship(C, D)", rel.getName());
		assertTrue(d.getRelationships().contains(rel));
		assertFalse(r.getRelationships().contains(rel));
		assertSame(part(d), ((org.eclipse.gef.ConnectionEditPart) part(rel)).getTarget());
		// One undo restores the old target, the old name and the edit part's connection to R.
		run(ActionFactory.UNDO.getId());
		assertSame(r, rel.getTargetParticipant());
		assertSame(rel, model.getOwnedElement("Relationship(C, R)"));
		assertSame(part(r), ((org.eclipse.gef.ConnectionEditPart) part(rel)).getTarget());
	}

	/** Sends a drag over pointer and a drop to the canvas's drop target, as SWT does. */
	private int drop(Transfer transfer, Object data, Point pointer) throws Exception {
		// DNDEvent is not public, so its no-argument constructor is opened by reflection to build
		// an event that the drop listeners accept.
		Constructor dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor(new Class[0]);
		dnd.setAccessible(true);
		Event e = (Event) dnd.newInstance(new Object[0]);
		TransferData type = transfer.getSupportedTypes()[0];
		// The transfer's first supported type is offered as the only data type, with copy and move
		// both allowed.
		String[] fields = { "dataTypes", "dataType", "operations" };
		Object[] values = { new TransferData[] { type }, type, Integer.valueOf(DND.DROP_COPY | DND.DROP_MOVE) };
		for (int i = 0; i < fields.length; i++) {
			Field f = e.getClass().getField(fields[i]);
			f.setAccessible(true);
			f.set(e, values[i]);
		}
		// Drop events carry display coordinates, so the canvas point is converted first.
		Point p = new Point(canvas.toDisplay(pointer.x, pointer.y));
		e.x = p.x;
		e.y = p.y;
		// Preset to copy; a listener that refuses the drop lowers it to DROP_NONE, and the caller
		// reads the final value.
		e.detail = DND.DROP_COPY;
		// The drop target keeps itself on the control under this key.
		Widget target = (Widget) canvas.getData(DND.DROP_TARGET_KEY);
		// Enter, over and accept come first so the listeners can pick a target and an operation;
		// the data is set only right before Drop.
		target.notifyListeners(DND.DragEnter, e);
		target.notifyListeners(DND.DragOver, e);
		target.notifyListeners(DND.DropAccept, e);
		e.data = data;
		target.notifyListeners(DND.Drop, e);
		settle();
		return e.detail;
	}

	/** A palette template dropped on the canvas; text dropped on a concept. */
	@Test
	public void dropATemplateAndText() throws Exception {
		// The template names the kind of element to create, and the drop point becomes the new
		// role's position.
		TemplateTransfer.getInstance().setTemplate(TemplateConstants.TEMPLATE_ROLE);
		assertEquals(DND.DROP_COPY, drop(TemplateTransfer.getInstance(), null, new Point(150, 120)));
		Role role = (Role) selected();
		assertSame(model, role.getNamespace());
		assertEquals(new java.awt.Point(150, 120), role.getPosition());

		// An element of the model dropped into C moves there; undo puts it back where it was.
		RelationElement d = (RelationElement) model.getOwnedElement("D");
		TemplateTransfer.getInstance().setTemplate(d);
		drop(TemplateTransfer.getInstance(), null, centre(model.getOwnedElement("C")));
		assertSame(model.getOwnedElement("C"), d.getNamespace());
		run(ActionFactory.UNDO.getId());
		assertSame(model, d.getNamespace());
		assertEquals(new java.awt.Point(20, 200), d.getPosition());

		// The text goes to the edit part under the pointer as a native drop request; as no
		// CoCompose edit policy gives a command for it, the drop is refused.
		final List requests = new ArrayList();
		// The probe answers only native drop requests, making D's part their target, and records
		// every request it is asked to turn into a command; it returns null, so it gives none.
		part(model.getOwnedElement("D")).installEditPolicy("probe", new AbstractEditPolicy() {
			public EditPart getTargetEditPart(Request request) {
				return NativeDropRequest.REQ_NATIVE_DROP.equals(request.getType()) ? getHost() : null;
			}

			public Command getCommand(Request request) {
				requests.add(request);
				return null;
			}
		});
		// The undo command before the drop; finding the same one afterwards means nothing was
		// executed.
		Command undo = editor.getEditDomain().getCommandStack().getUndoCommand();
		assertEquals(DND.DROP_NONE, drop(TextTransfer.getInstance(), "text", centre(model.getOwnedElement("D"))));
		assertSame(undo, editor.getEditDomain().getCommandStack().getUndoCommand());
		Request request = (Request) requests.get(requests.size() - 1);
		// The request keeps its data in a private field, read by reflection to check that the
		// dropped text reached it.
		Field data = NativeDropRequest.class.getDeclaredField("data");
		data.setAccessible(true);
		assertEquals("text", data.get(request));
	}

	/** View > Zoom In / Zoom Out; alignment of two selected elements, undone. */
	@Test
	public void zoomAndAlign() {
		ZoomManager zoom = (ZoomManager) editor.getAdapter(ZoomManager.class);
		run(GEFActionConstants.ZOOM_IN);
		// One zoom in goes above 1 and two zoom outs from there go below 1; resetting to 1 keeps
		// the later figure bounds unscaled.
		assertTrue(zoom.getZoom() > 1);
		run(GEFActionConstants.ZOOM_OUT);
		run(GEFActionConstants.ZOOM_OUT);
		assertTrue(zoom.getZoom() < 1);
		zoom.setZoom(1);

		RelationElement r = (RelationElement) model.getOwnedElement("R");
		RelationElement d = (RelationElement) model.getOwnedElement("D");
		viewer.select(part(r));
		// The part appended last is GEF's primary selection, so D is the reference both alignments
		// use.
		viewer.appendSelection(part(d));
		run(GEFActionConstants.ALIGN_LEFT);
		// Left alignment moves R to D's x of 20 and keeps its own y of 20.
		assertEquals(new java.awt.Point(20, 20), r.getPosition());
		run(GEFActionConstants.ALIGN_BOTTOM);
		Rectangle primary = part(d).getFigure().getBounds();
		assertEquals(primary.bottom(), part(r).getFigure().getBounds().bottom());
		// Two undos, one per alignment, return R to its original (300, 20).
		run(ActionFactory.UNDO.getId());
		run(ActionFactory.UNDO.getId());
		assertEquals(new java.awt.Point(300, 20), r.getPosition());
	}
}
