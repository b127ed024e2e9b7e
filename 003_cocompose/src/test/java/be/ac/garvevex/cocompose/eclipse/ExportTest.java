/*
 * Builds a small model, shows it in a viewer that ExportAction constructs, and checks the EPS and
 * SVG files written by ExportAction and ExportEPSAction. The save dialog is skipped by setting
 * each action's private target field to a proxy IFile backed by a plain temporary file. Expected
 * boxes and sizes come from the viewer's primary layer, so both formats must cover exactly the
 * drawn area. Content checks look for each element's name, the concept's colour and, in the SVG,
 * an embedded icon.
 */
package be.ac.garvevex.cocompose.eclipse;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.eclipse.actions.ExportAction;
import be.ac.garvevex.cocompose.eclipse.actions.ExportEPSAction;
import be.ac.garvevex.cocompose.eclipse.model.EclipseModelFactory;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The diagram exported as EPS and SVG below the save dialog and the workspace (needs a display:
 * run under Xvfb).
 */
public class ExportTest {

	Model model;
	/** The viewer the last ExportAction built. */
	EditPartViewer viewer;
	/** The drawn area of the diagram: the viewer's primary layer. */
	Rectangle drawn;
	/**
	 * A fresh temporary directory for each test, holding the exported files and the icon.
	 */
	File dir;

	static RelationElement add(Namespace owner, RelationElement element, String name, int x, int y)
			throws Exception {
		owner.addOwnedElement(element);
		element.setName(name);
		element.setPosition(new Point(x, y));
		return element;
	}

	/**
	 * A concept with a nested concept and a colour, a role placed beyond the screen (1280x1024
	 * under xvfb-run) and a relationship between them, shown in a viewer that ExportAction builds.
	 */
	@Before
	public void diagram() throws Exception {
		ModelFactory factory = new EclipseModelFactory();
		model = factory.createModel();
		model.setName("m");
		RelationElement shop = add(model, factory.createConcept(), "Shop", 20, 30);
		// Orange (255, 200, 0), which the EPS must give as setrgbcolor 1.0 0.78431374 0.0 (200 /
		// 255 as a float) and the SVG as fill:rgb(255,200,0).
		shop.setBackgroundColor(new Color(255, 200, 0));
		add(shop, factory.createConcept(), "Till", 0, 0);
		// Placed at (1500, 1200), past a 1280x1024 screen, so the export has to cover the whole
		// drawn area and not only the visible part.
		RelationElement buyer = add(model, factory.createRole(), "Buyer", 1500, 1200);
		Relationship rel = factory.createRelationship();
		// The relationship is set on both participants and added to both of their lists before the
		// model owns it.
		rel.setSourceParticipant(shop);
		shop.addRelationship(rel);
		rel.setTargetParticipant(buyer);
		buyer.addRelationship(rel);
		model.addOwnedElement(rel);

		exportAction();
		// drawn is read from the viewer built here; each later exportAction call replaces viewer
		// with its own.
		drawn = ((GraphicalEditPart) viewer.getRootEditPart()).getContentPane().getBounds();
		dir = Files.createTempDirectory("export").toFile();
	}

	/** Points the action's target at a proxy IFile over a plain file, as run does after the save dialog. */
	static File target(Object action, Class actionClass, final File f) throws Exception {
		// The proxy answers getName and exists from the real file and copies the stream given to
		// create or setContents into it; every other method returns null.
		Object file = Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class[] { IFile.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
					if (m.getName().equals("getName"))
						return f.getName();
					if (m.getName().equals("exists"))
						return Boolean.valueOf(f.exists());
					if (m.getName().equals("create") || m.getName().equals("setContents"))
						Files.copy((InputStream) args[0], f.toPath(), StandardCopyOption.REPLACE_EXISTING);
					return null;
				}
			});
		// getDeclaredField looks only in the given class, so it must be the class that declares
		// "file", not a subclass of it.
		Field field = actionClass.getDeclaredField("file");
		field.setAccessible(true);
		field.set(action, file);
		return f;
	}

	ExportAction exportAction() {
		// The instance initializer runs while the action is constructed, so its contents are set
		// and viewer is captured as soon as it exists.
		return new ExportAction(null) {
			{
				setContents(model);
				viewer = getRootEditPart().getViewer();
			}
		};
	}

	/** An EPS document titled after the file, boxed round the drawn area, with the names as text. */
	void assertEps(File file) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the EPS text is read byte for byte.
		String eps = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n"));
		assertTrue(eps.contains("\n%%Title: shop\n"));
		assertTrue(eps.trim().endsWith("showpage\n\n%%EOF"));
		Matcher box = Pattern.compile("\n%%BoundingBox: (\\d+) (\\d+) (\\d+) (\\d+)\n").matcher(eps);
		assertTrue(box.find());
		// The box's origin must equal the drawn area's; its right and bottom may be off by one.
		assertEquals(drawn.x, Integer.parseInt(box.group(1)));
		assertEquals(drawn.y, Integer.parseInt(box.group(2)));
		assertEquals(drawn.right(), Integer.parseInt(box.group(3)), 1);
		assertEquals(drawn.bottom(), Integer.parseInt(box.group(4)), 1);
		assertTrue(eps.contains("(Shop) show"));
		assertTrue(eps.contains("(Till) show"));
		// The role's label carries its multiplicity after the name.
		assertTrue(eps.contains("(Buyer [0..*]) show"));
		// the concept's orange
		assertTrue(eps.contains("1.0 0.78431374 0.0 setrgbcolor"));
	}

	@Test
	public void exportActionWritesEps() throws Exception {
		ExportAction action = exportAction();
		File eps = target(action, ExportAction.class, new File(dir, "shop.eps"));
		// Called directly instead of through run, so no dialog opens and the file set by target is
		// written.
		action.performSaveEPS(null);
		assertEps(eps);
	}

	@Test
	public void exportActionWritesSvg() throws Exception {
		// A concept's icon is embedded as a PNG image.
		model.setUri(new File(dir, "m.cocompose").getPath());
		// The icon is written as GIF; the SVG is expected to carry it as PNG data.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", new File(dir, "shop.gif"));
		((RefinedElement) model.getOwnedElement("Shop")).setIconUri("shop.gif");
		ExportAction action = exportAction();
		File svg = target(action, ExportAction.class, new File(dir, "shop.svg"));
		action.performSaveSVG(null);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Stops the parser from loading the SVG's external DTD while parsing.
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = dbf.newDocumentBuilder().parse(svg);
		Element root = doc.getDocumentElement();
		assertEquals("svg", root.getTagName());
		// Width and height equal the drawn area, whatever the screen size.
		assertEquals(String.valueOf(drawn.width), root.getAttribute("width"));
		assertEquals(String.valueOf(drawn.height), root.getAttribute("height"));
		// background, and for each element a fill, a border and the header line
		assertTrue(doc.getElementsByTagName("rect").getLength() >= 8);
		// One path, matching the single relationship.
		assertEquals(1, doc.getElementsByTagName("path").getLength());
		NodeList texts = doc.getElementsByTagName("text");
		assertEquals(3, texts.getLength());
		assertEquals("Till", texts.item(0).getTextContent());
		assertEquals("Shop", texts.item(1).getTextContent());
		assertEquals("Buyer [0..*]", texts.item(2).getTextContent());
		assertTrue(new String(Files.readAllBytes(svg.toPath()), "UTF-8").contains("fill:rgb(255,200,0)"));
		assertTrue(((Element) doc.getElementsByTagName("image").item(0)).getAttribute("xlink:href")
			.startsWith("data:image/png;base64,"));
	}

	@Test
	public void exportEpsActionPaintsTheEditorsViewer() throws Exception {
		// The plug-in singleton is put in place before the editor and the action are built, since
		// no platform is running.
		GraphicalViewerTest.installPlugin();
		// The editor subclass only supplies the viewer built in diagram, so the action paints that
		// viewer and the same EPS checks apply.
		ExportEPSAction action = new ExportEPSAction(new CoComposeEditor() {
			public GraphicalViewer getGraphicalViewer() {
				return (GraphicalViewer) viewer;
			}
		});
		File eps = target(action, ExportEPSAction.class, new File(dir, "shop.eps"));
		action.performSave(null);
		assertEps(eps);
	}
}
