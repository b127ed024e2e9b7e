/*
 * Drives XMIImportWizardPage.importModel directly, from a path to an XMI file into an output
 * stream, without any workbench, and reads the written bytes back with XMIModelReader to check
 * them. A UML 1.3 file must become a model whose elements are all Concepts, nested as the expected
 * string shows. A file that is not XMI, and XMI without a UML model, must each throw and leave the
 * stream empty. The class-level setup points the base.url setting at the 003_cocompose folder
 * before any test runs.
 */
package be.ac.garvevex.cocompose.eclipse.wizards;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.io.xmi.XMIModelReader;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;

import javax.jmi.xmi.MalformedXMIException;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The import below the workspace calls of XMIImportWizardPage.finish(): XMI file to the bytes of
 * the new model file.
 */
public class XMIImportTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void installRoot() {
		// The setting is set once on the shared singleton's settings, and nothing here resets it.
		CoCompose.getDefault().getSettings().setProperty("base.url", new File("003_cocompose").toURI().toString());
	}

	/** "name[child, ...]", asserting each element below the model is a Concept. */
	static String tree(Namespace ns) {
		// Builds the string depth first: a leaf gives only its name, otherwise the children follow
		// in brackets, separated by ", ". hasNext puts the closing bracket after the last child,
		// so a Concept stock with children Item and Shelf gives stock[Item, Shelf].
		String s = ns.getName();
		if (ns.getOwnedElements().isEmpty())
			return s;
		s += "[";
		for (Iterator i = ns.getOwnedElements().iterator(); i.hasNext();) {
			ModelElement e = (ModelElement) i.next();
			// The cast to Namespace below relies on this check, since an element that is no
			// Concept fails the assertion first.
			assertTrue(e instanceof Concept);
			s += tree((Namespace) e) + (i.hasNext() ? ", " : "]");
		}
		return s;
	}

	/** Imports a file holding xmi, asserting that nothing is written for the new model file. */
	void importModel(String xmi) throws Exception {
		// newFile makes a fresh, uniquely named empty file in the temporary folder on each call.
		File file = dir.newFile();
		FileWriter w = new FileWriter(file);
		w.write(xmi);
		w.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The assertion sits in finally so that it runs even when importModel throws, which is
		// what the refusing tests expect; the exception then still reaches @Test(expected).
		try {
			XMIImportWizardPage.importModel(file.getPath(), out);
		} finally {
			assertEquals(0, out.size());
		}
	}

	@Test
	public void importsUmlModelAsNestedConcepts() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The path is relative to the working directory, like the base.url folder.
		XMIImportWizardPage.importModel("003_cocompose/src/test/resources/uml13.xmi", out);
		// The bytes are parsed again under the URI shop.cocompose with the singleton's factory.
		Namespace model = new XMIModelReader().read(new ByteArrayInputStream(out.toByteArray()), "shop.cocompose", CoCompose.getDefault().getFactory());
		assertEquals("shop[Order, Customer, Payable, stock[Item, Shelf], places]", tree(model));
	}

	@Test(expected = MalformedXMIException.class)
	public void refusesFileThatIsNotXmi() throws Exception {
		importModel("<html><body>shop</body></html>");
	}

	@Test(expected = ModelElementException.class)
	public void refusesXmiWithoutUmlModel() throws Exception {
		importModel("<XMI><XMI.content><UML:Class name='Order'/></XMI.content></XMI>");
	}
}
