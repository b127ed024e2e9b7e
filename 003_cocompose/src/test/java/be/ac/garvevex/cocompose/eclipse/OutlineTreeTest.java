/*
 * Shows three concepts C0, C1 and C2 in a GEF TreeViewer with TreePartFactory inside a plain
 * shell, then drags C0's node onto C2's to check the outline's move command and its undo. The
 * plugin is installed through GraphicalViewerTest first, and the shell is disposed in finally even
 * when an assert fails.
 */
package be.ac.garvevex.cocompose.eclipse;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.eclipse.editparts.TreePartFactory;
import be.ac.garvevex.cocompose.eclipse.model.EclipseModelFactory;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.TreeEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/**
 * The outline tree (needs a display: run under Xvfb).
 */
public class OutlineTreeTest {

	@Test
	public void nodeDroppedOnALaterSiblingGoesJustBeforeIt() throws Exception {
		GraphicalViewerTest.installPlugin();
		EclipseModelFactory f = new EclipseModelFactory();
		Model m = f.createModel();
		Concept[] c = new Concept[3];
		for (int i = 0; i < 3; i++) {
			c[i] = f.createConcept();
			m.addOwnedElement(c[i]);
			c[i].setName("C" + i);
		}
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			shell.setSize(300, 300);
			TreeViewer viewer = new TreeViewer();
			viewer.createControl(shell);
			viewer.setEditDomain(new DefaultEditDomain(null));
			viewer.setEditPartFactory(new TreePartFactory());
			viewer.setContents(m);
			// Opening the shell and dispatching events lays out the tree, so the item bounds read
			// below are real.
			shell.open();
			while (display.readAndDispatch());

			Map parts = viewer.getEditPartRegistry();
			Rectangle target = ((TreeItem) ((TreeEditPart) parts.get(c[2])).getWidget()).getBounds();
			ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
			move.setEditParts((EditPart) parts.get(c[0]));
			// The drop point is 2 pixels inside C2's item. The command puts C0 just before C2, so
			// C0, C1, C2 becomes C1, C0, C2.
			move.setLocation(new Point(target.x + 2, target.y + 2));
			Command command = ((EditPart) parts.get(c[0])).getCommand(move);
			command.execute();
			assertEquals(Arrays.asList(new Object[] { c[1], c[0], c[2] }), m.getOwnedElements());
			// Undo restores the original order.
			command.undo();
			assertEquals(Arrays.asList(c), m.getOwnedElements());
		} finally {
			shell.dispose();
		}
	}
}
