/*
 * Tests the XMI reader and writer of CoCompose models against each other: a model is written, read
 * back and written again, and the texts must match. One XMIModelWriter field serves every write in
 * a test, and text() renders a model to UTF-8 text through it, so that outputs compare as strings.
 * Other tests cover the example file, hrefs between files in folders whose names hold spaces,
 * inherited icons resolved across such folders, which concept gets a link that follows a nested
 * relationship, and the reader's message for three participants.
 */
package be.ac.garvevex.cocompose.io;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.RecordingLog;
import be.ac.garvevex.cocompose.io.xmi.XMIModelReader;
import be.ac.garvevex.cocompose.io.xmi.XMIModelWriter;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.constraints.AndConstraint;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.core.*;
import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMIModelIOTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private final ModelFactory f = CoCompose.getDefault().getFactory();
	/** One writer for every write: a reused writer must give the same text. */
	private final XMIModelWriter w = new XMIModelWriter();

	/**
	 * Names the element before adding it and returns it with its own type, so calls can nest: in
	 * add(add(shop, ...), ...) the inner result becomes the namespace of the outer call.
	 */
	private <T extends ModelElement> T add(Namespace ns, T e, String name) throws Exception {
		e.setName(name);
		ns.addOwnedElement(e);
		return e;
	}

	private String text(Model m) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		w.write(m, out);
		return out.toString("UTF-8");
	}

	/** Every kind and link is written to a file, read back and written again unchanged. */
	@Test
	public void roundTrip() throws Exception {
		// The URI is a plain file path; w.write(m) without a stream writes to it, and the reader
		// then loads it from that path.
		String uri = new File(tmp.getRoot(), "m.cocompose").getPath();
		Model m = f.createModel();
		m.setUri(uri);
		Concept shop = add(m, f.createConcept(), "Shop");
		shop.setPosition(new Point(40, 60));
		shop.setBackgroundColor(new Color(10, 20, 30));
		shop.setIconUri("icons/shop.gif");
		Concept till = add(shop, f.createConcept(), "Till");
		Role owner = add(m, f.createRole(), "Owner");
		Multiplicity mult = new Multiplicity();
		mult.setLower(1);
		owner.setMultiplicity(mult);
		Concept person = add(m, f.createConcept(), "Person");
		// Both sides of each two-way link are set by hand: partOf with parts, and superimposesOn
		// with superimposers. inheritsFrom is set on one side only.
		person.addPartOf(owner);
		owner.addPart(person);
		person.addInheritsFrom(shop);
		person.addSuperimposesOn(till);
		till.addSuperimposer(person);
		// The relationship is owned by the model and is listed in each participant's
		// relationships, so after reading, owner's first relationship must be the same object as
		// shop's.
		Relationship rel = f.createRelationship();
		rel.setSourceParticipant(shop);
		rel.setTargetParticipant(owner);
		m.addOwnedElement(rel);
		shop.addRelationship(rel);
		owner.addRelationship(rel);
		SolutionPattern sp = add(shop, f.createSolutionPattern(), "sp");
		// Like mprop below, this links back to the model itself, which the reader must resolve to
		// the new model r.
		sp.setSolutionModel(m);
		add(shop, f.createImplementationPattern(), "ip").setContent("a < \"b\"");
		add(add(shop, f.createImplementationGenerator(), "ig"), f.createImplementationRolePart(), "rp");
		add(shop, f.createModelTransformation(), "mt");
		add(m, f.createSimpleProperty(), "sprop");
		add(m, f.createModelProperty(), "mprop").setTargetModel(m);
		AndConstraint and = add(m, f.createAndConstraint(), "and");
		ElementConstraint ec = add(add(and, f.createOrConstraint(), "or"), f.createElementConstraint(), "ec");
		ec.setInverted(true);
		ec.addConstrainedElement(till);
		m.setDefaultConcept(shop);
		m.setDefaultRole(owner);

		// The model is written to the file, read back as r, and parsed again from the text as s.
		// All three texts must be equal, which also checks that reusing the writer w gives the
		// same output.
		w.write(m);
		Model r = new XMIModelReader().read(uri, f);
		String written = text(m);
		assertEquals(written, text(r));
		Model s = new XMIModelReader().read(new ByteArrayInputStream(written.getBytes("UTF-8")), uri, f);
		assertEquals(written, text(s));

		Concept shop2 = (Concept) r.getOwnedElement("Shop");
		Concept till2 = (Concept) shop2.getOwnedElement("Till");
		Role owner2 = (Role) r.getOwnedElement("Owner");
		Concept person2 = (Concept) r.getOwnedElement("Person");
		assertEquals(new Point(40, 60), shop2.getPosition());
		assertEquals(new Color(10, 20, 30), shop2.getBackgroundColor());
		assertEquals("icons/shop.gif", shop2.getIconUri());
		// With only the lower bound set to 1, the multiplicity reads back and prints as [1..*].
		assertEquals("[1..*]", owner2.getMultiplicity().toString());
		assertSame(owner2, person2.getPartOf().get(0));
		assertSame(person2, owner2.getParts().get(0));
		assertSame(shop2, person2.getInheritsFrom().get(0));
		assertSame(till2, person2.getSuperimposesOn().get(0));
		assertSame(person2, till2.getSuperimposers().get(0));
		Relationship rel2 = (Relationship) shop2.getRelationships().get(0);
		assertSame(owner2, rel2.getTargetParticipant());
		assertSame(rel2, owner2.getRelationships().get(0));
		assertSame(r, ((SolutionPattern) shop2.getOwnedElement("sp")).getSolutionModel());
		// Four refinements: sp, ip, ig and mt. Till is also owned by shop but is a Concept, so the
		// count leaves it out.
		assertEquals(4, shop2.getRefinements().size());
		assertEquals("a < \"b\"", ((ImplementationPattern) shop2.getOwnedElement("ip")).getContent());
		assertEquals(1, ((ImplementationGenerator) shop2.getOwnedElement("ig")).getRoleParts().size());
		assertSame(r, ((ModelProperty) r.getOwnedElement("mprop")).getTargetModel());
		AndConstraint and2 = (AndConstraint) r.getOwnedElement("and");
		// The or constraint is the and constraint's first owned constraint, and ec is found by
		// name inside it.
		ElementConstraint ec2 = (ElementConstraint) ((Namespace) and2.getOwnedConstraints().get(0)).getOwnedElement("ec");
		assertTrue(ec2.isInverted());
		assertSame(till2, ec2.getConstrainedElements().get(0));
		assertSame(shop2, r.getDefaultConcept());
		assertSame(owner2, r.getDefaultRole());
	}

	/** The hand-written example of the README reads back, and writes out as the same text. */
	@Test
	public void exampleReadsBack() throws Exception {
		File file = new File("examples/shop.cocompose");
		Model m = new XMIModelReader().read(file.getPath(), f);
		// The whole file goes into an array sized by its length and is compared, as UTF-8 text,
		// with the writer's output, so any change in the writer's formatting or order fails this
		// test.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		in.readFully(data);
		in.close();
		assertEquals(new String(data, "UTF-8"), text(m));
	}

	/** Hrefs into another file, across a relative path with a space, share one model. */
	@Test
	public void linksIntoAnotherFile() throws Exception {
		// The folder name holds a space, so the written hrefs must carry a relative path through
		// it.
		File dir = new File(tmp.getRoot(), "my models");
		new File(dir, "app").mkdirs();
		Model lib = f.createModel();
		lib.setUri(new File(dir, "lib.cocompose").getPath());
		Concept base = add(lib, f.createConcept(), "Base");
		w.write(lib);
		// One model sits in the subfolder app and one beside lib, and both inherit from Base, so
		// only the first href has to climb with ../.
		String[] uris = { new File(dir, "app/a.cocompose").getPath(), new File(dir, "b.cocompose").getPath() };
		for (int i = 0; i < 2; i++) {
			Model app = f.createModel();
			app.setUri(uris[i]);
			add(app, f.createConcept(), "Sub").addInheritsFrom(base);
			w.write(app);
		}

		Model a = new XMIModelReader().read(uris[0], f);
		Model b = new XMIModelReader().read(uris[1], f);
		Concept baseA = (Concept) ((Concept) a.getOwnedElement("Sub")).getInheritsFrom().get(0);
		Concept baseB = (Concept) ((Concept) b.getOwnedElement("Sub")).getInheritsFrom().get(0);
		assertEquals("Base", baseA.getName());
		// Reading both files resolves Base to one object, whose model is registered as shared
		// under its URI and is listed in each reading model's getDependsOn.
		assertSame(baseA, baseB);
		Model shared = baseA.getModel();
		assertSame(shared, CoCompose.getDefault().getSharedModel(shared.getUri()));
		assertTrue(a.getDependsOn().contains(shared));
		assertTrue(b.getDependsOn().contains(shared));
		// From app/a.cocompose the href to Base is ../lib.cocompose, followed by Base's xmi id
		// after #.
		assertTrue(text(a).indexOf("href=\"../lib.cocompose#1\"") > 0);
	}

	/**
	 * Across folders with spaces, an inherited relative icon, also one inherited
	 * two steps up, names the existing file, and no error is reported.
	 */
	@Test
	public void inheritedIconAcrossFoldersWithSpaces() throws Exception {
		// install is given false, unlike the debug-trace test's true. The old settings it returns
		// are put back in finally.
		Properties old = RecordingLog.install(false);
		try {
			File lib = tmp.newFolder("shared lib");
			new File(lib, "seed.gif").createNewFile();
			Model plants = f.createModel();
			plants.setUri(new File(lib, "plants.cocompose").getPath());
			Concept seed = add(plants, f.createConcept(), "Seed");
			seed.setIconUri("seed.gif");
			w.write(plants);
			Model fruits = f.createModel();
			fruits.setUri(new File(tmp.newFolder("fruit lib"), "fruits.cocompose").getPath());
			Concept fruit = add(fruits, f.createConcept(), "Fruit");
			// Apple inherits the seed icon one step up, and Pear two steps up through Fruit in the
			// fruit lib folder.
			fruit.addInheritsFrom(seed);
			w.write(fruits);
			File mine = tmp.newFolder("my models");
			Model orchard = f.createModel();
			orchard.setUri(new File(mine, "orchard.cocompose").getPath());
			add(orchard, f.createConcept(), "Apple").addInheritsFrom(seed);
			add(orchard, f.createConcept(), "Pear").addInheritsFrom(fruit);
			w.write(orchard);

			Model r = new XMIModelReader().read(orchard.getUri(), f);
			String[] names = { "Apple", "Pear" };
			for (int i = 0; i < names.length; i++) {
				String icon = ((Concept) r.getOwnedElement(names[i])).getInheritedIconUri();
				// The inherited URI is relative to orchard's folder, so it is resolved from there,
				// and the canonical files must match seed.gif in shared lib, as a path such as
				// ../shared lib/seed.gif would.
				assertEquals(new File(lib, "seed.gif").getCanonicalFile(), new File(mine, icon).getCanonicalFile());
			}
			assertEquals("[]", RecordingLog.last.entries.toString());
		} finally {
			CoCompose.getDefault().setSettings(old);
		}
	}

	/** A link of a concept after a nested concept that ends with a relationship is the outer concept's. */
	@Test
	public void linkAfterANestedRelationship() throws Exception {
		// A contains B, and B ends with relationship R. The partOf after B's end tag belongs to A,
		// so the reader must give A the link to S and leave B with none.
		String xml = "<?xml version=\"1.0\"?>\n<CoCompose:Model xmlns:xmi=\"http://www.omg.org/XMI\""
			+ " xmlns:CoCompose=\"http://research-lab.example/cocompose\" xmi:id=\"0\">"
			+ "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"1\" name=\"A\">"
			+ "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"2\" name=\"B\">"
			+ "<ownedElement xmi:type=\"CoCompose:Relationship\" xmi:id=\"3\" name=\"R\">"
			+ "<participant xmi:idref=\"2\"/><participant xmi:idref=\"4\"/></ownedElement></ownedElement>"
			+ "<partOf xmi:idref=\"4\"/></ownedElement>"
			+ "<ownedElement xmi:type=\"CoCompose:Role\" xmi:id=\"4\" name=\"S\"/></CoCompose:Model>";
		// The XML is parsed from memory; the path only supplies the model's URI.
		Model m = new XMIModelReader().read(new ByteArrayInputStream(xml.getBytes("UTF-8")),
			new File(tmp.getRoot(), "n.cocompose").getPath(), f);
		Concept a = (Concept) m.getOwnedElement("A");
		assertEquals(1, a.getPartOf().size());
		assertSame(m.getOwnedElement("S"), a.getPartOf().get(0));
		assertTrue(((Concept) a.getOwnedElement("B")).getPartOf().isEmpty());
	}

	/** A relationship with three participants is refused with the reader's own message. */
	@Test
	public void threeParticipantsFail() throws Exception {
		File file = tmp.newFile("bad.cocompose");
		String xml = "<?xml version=\"1.0\"?>\n<CoCompose:Model xmlns:xmi=\"http://www.omg.org/XMI\""
			+ " xmlns:CoCompose=\"http://research-lab.example/cocompose\" xmi:id=\"0\">"
			+ "<ownedElement xmi:type=\"CoCompose:Concept\" xmi:id=\"1\" name=\"A\"/>"
			+ "<ownedElement xmi:type=\"CoCompose:Relationship\" xmi:id=\"2\" name=\"R\">"
			+ "<participant xmi:idref=\"1\"/><participant xmi:idref=\"1\"/><participant xmi:idref=\"1\"/>"
			+ "</ownedElement></CoCompose:Model>";
		// The file is written as UTF-8 bytes and read back by path; fail is reached only if the
		// reader returns a model.
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.getBytes("UTF-8"));
		out.close();
		try {
			new XMIModelReader().read(file.getPath(), f);
			fail("model handed on");
		} catch (ModelElementException e) {
			// The exact message from the reader is compared, not a wrapped one.
			assertEquals("more than two participant tags found within a relationship tag", e.getMessage());
		}
	}
}
