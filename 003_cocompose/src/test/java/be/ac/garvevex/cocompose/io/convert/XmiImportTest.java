package be.ac.garvevex.cocompose.io.convert;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.io.xmi.XMIModelReader;
import be.ac.garvevex.cocompose.io.xmi.XMIModelWriter;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import javax.jmi.xmi.MalformedXMIException;

import org.junit.BeforeClass;
import org.junit.Test;

public class XmiImportTest {
	@BeforeClass
	public static void installRoot() {
		CoCompose.getDefault().getSettings().setProperty("base.url", new File("003_cocompose").toURI().toString());
	}

	/** "name[child, ...]", each element a Concept below the model. */
	static String tree(Namespace ns) {
		String s = ns.getName();
		if (ns.getOwnedElements().isEmpty())
			return s;
		s += "[";
		for (Iterator i = ns.getOwnedElements().iterator(); i.hasNext();) {
			ModelElement e = (ModelElement) i.next();
			assertTrue(e instanceof Concept);
			s += tree((Namespace) e) + (i.hasNext() ? ", " : "]");
		}
		return s;
	}

	@Test
	public void importsOwnedElementsAsNestedConcepts() throws Exception {
		File xmi = new File("003_cocompose/src/test/resources/uml13.xmi");
		Model model = new UMLToCoCompose().convert(new XmiReaderFacade().read(new FileInputStream(xmi), xmi.toURI().toString()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMIModelWriter().write(model, out);
		Model read = new XMIModelReader().read(new ByteArrayInputStream(out.toByteArray()), "shop.cocompose", CoCompose.getDefault().getFactory());
		assertEquals("shop[Order, Customer, Payable, stock[Item, Shelf], places]", tree(read));
	}

	@Test(expected = MalformedXMIException.class)
	public void refusesWhatIsNotXmi() throws Exception {
		new XmiReaderFacade().read(new ByteArrayInputStream("<html/>".getBytes()), "x.xmi");
	}

	@Test
	public void findsNoModelWithoutUmlModel() throws Exception {
		String xmi = "<XMI><XMI.content><Foundation.Core.Class name='A'/></XMI.content></XMI>";
		assertNull(new UMLToCoCompose().convert(new XmiReaderFacade().read(new ByteArrayInputStream(xmi.getBytes()), "x.xmi")));
	}
}
