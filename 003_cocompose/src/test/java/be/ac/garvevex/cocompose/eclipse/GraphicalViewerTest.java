/*
 * Checks the plug-in's palette and the edit parts GraphicalPartFactory builds for a model that was
 * written to XMI and read back. With no Eclipse platform running, installPlugin makes a plug-in
 * instance whose only service is an install URL for the icons to resolve against, and sets it as
 * the singleton. The viewer is then assembled by hand on a plain shell and given the read model.
 * ExportTest reuses installPlugin for the same purpose.
 */
package be.ac.garvevex.cocompose.eclipse;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.eclipse.editparts.ConceptEditPart;
import be.ac.garvevex.cocompose.eclipse.editparts.GraphicalPartFactory;
import be.ac.garvevex.cocompose.eclipse.editparts.ModelEditPart;
import be.ac.garvevex.cocompose.eclipse.editparts.RelationshipEditPart;
import be.ac.garvevex.cocompose.eclipse.editparts.RoleEditPart;
import be.ac.garvevex.cocompose.eclipse.model.EclipseModelFactory;
import be.ac.garvevex.cocompose.io.xmi.XMIModelReader;
import be.ac.garvevex.cocompose.io.xmi.XMIModelWriter;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

/**
 * The palette and the diagram of a model read from a file (needs a display: run under Xvfb).
 */
public class GraphicalViewerTest {

	/**
	 * The plug-in without a running platform: only its descriptor's install URL (003_cocompose/),
	 * which CoComposeImages resolves the icons against.
	 */
	static void installPlugin() throws Exception {
		// Unsafe.allocateInstance creates the plug-in object without running any of its
		// constructors.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
		CoComposePlugin plugin = (CoComposePlugin) unsafe.allocateInstance(CoComposePlugin.class);
		final java.net.URL root = new File("003_cocompose/").toURI().toURL();
		// The descriptor proxy answers getInstallURL with that root and every other method with
		// null.
		Object descriptor = Proxy.newProxyInstance(IPluginDescriptor.class.getClassLoader(),
			new Class[] { IPluginDescriptor.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					return m.getName().equals("getInstallURL") ? root : null;
				}
			});
		// The descriptor field is private to Plugin, so reflection sets it on the new instance.
		f = Plugin.class.getDeclaredField("descriptor");
		f.setAccessible(true);
		f.set(plugin, descriptor);
		// A static field, so it is set with a null receiver and makes this instance the singleton
		// that the plug-in code reads.
		f = CoComposePlugin.class.getDeclaredField("Singleton");
		f.setAccessible(true);
		f.set(null, plugin);
	}

	@Test
	public void paletteAndEditPartsForAModelReadFromAFile() throws Exception {
		installPlugin();
		ModelFactory factory = new EclipseModelFactory();
		Model model = factory.createModel();
		model.setName("m");
		Concept c = factory.createConcept();
		model.addOwnedElement(c);
		c.setName("C");
		Role r = factory.createRole();
		model.addOwnedElement(r);
		r.setName("R");
		Relationship rel = factory.createRelationship();
		rel.setSourceParticipant(c);
		rel.setTargetParticipant(r);
		model.addOwnedElement(rel);
		File file = File.createTempFile("viewer", ".cocompose");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		// The viewer then shows objects the reader created; the relationship is never named here,
		// yet it is looked up below as Relationship(C, R).
		new XMIModelWriter().write(model, out);
		out.close();
		model = new XMIModelReader().read(file.getPath(), factory);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			// The palette: the element drawer offers concept and role templates with their icons.
			PaletteRoot palette = CoComposePlugin.createPalette();
			// Child 1 of the palette root is the drawer of element templates; its first two
			// entries are concept and then role.
			List entries = ((PaletteContainer) palette.getChildren().get(1)).getChildren();
			assertEquals(TemplateConstants.TEMPLATE_CONCEPT, ((CombinedTemplateCreationEntry) entries.get(0)).getTemplate());
			assertEquals(TemplateConstants.TEMPLATE_ROLE, ((CombinedTemplateCreationEntry) entries.get(1)).getTemplate());
			// Creating the role's small icon shows that images resolve against the install URL set
			// by installPlugin.
			assertNotNull(((CombinedTemplateCreationEntry) entries.get(1)).getSmallIcon().createImage(false));

			GraphicalViewer viewer = new ScrollingGraphicalViewer();
			// The control is created on the shell first; flush then makes the viewer build its
			// edit parts at once.
			viewer.createControl(shell);
			viewer.setEditDomain(new DefaultEditDomain(null));
			viewer.setRootEditPart(new ScalableFreeformRootEditPart());
			viewer.setEditPartFactory(new GraphicalPartFactory());
			viewer.setContents(model);
			viewer.flush();

			Map parts = viewer.getEditPartRegistry();
			assertTrue(parts.get(model) instanceof ModelEditPart);
			assertTrue(parts.get(model.getOwnedElement("C")) instanceof ConceptEditPart);
			assertTrue(parts.get(model.getOwnedElement("R")) instanceof RoleEditPart);
			assertTrue(parts.get(model.getOwnedElement("Relationship(C, R)")) instanceof RelationshipEditPart);
			// the property sheet gets the selected part's model as its property source
			assertSame(model.getOwnedElement("C"), ((IAdaptable) parts.get(model.getOwnedElement("C"))).getAdapter(IPropertySource.class));
		} finally {
			// Disposing the shell also disposes the viewer's control.
			shell.dispose();
		}
	}
}
