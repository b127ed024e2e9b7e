/*
 * Tests for the copy, delete-with-undo and solution-pattern operations on one fixture model. setUp
 * builds A holding Inner holding Deep, a concept B, and a role R with B as its part. It also adds
 * a relationship from Inner to B and makes A and R the model's default concept and role. Each link
 * is set by hand on both of its ends, and the tests check both ends after copying, after deleting,
 * after saving and reading back, and after undoing.
 */
package be.ac.garvevex.cocompose.operations;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.io.xmi.XMIModelReader;
import be.ac.garvevex.cocompose.io.xmi.XMIModelWriter;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

public class OperationsTest extends TestCase
{
	private ModelFactory f = CoCompose.getDefault().getFactory();
	private Model model;
	private Concept a, b, inner;
	private Role role;
	private Relationship rel;
	
	protected void setUp () throws Exception
	{
		model = f.createModel();
		model.setUri("file:/tmp/ops.cocompose");
		a = concept(model, "A");
		inner = concept(a, "Inner");
		concept(inner, "Deep");
		b = concept(model, "B");
		role = f.createRole();
		role.setName("R");
		model.addOwnedElement(role);
		// Both directions of the part link are set, since later tests check both getParts and
		// getPartOf.
		role.addPart(b);
		b.addPartOf(role);
		rel = relate(inner, b);
		// The default concept and role are linked both ways; delete must clear and undo must
		// restore both.
		model.setDefaultConcept(a);
		a.setDefaultConceptOf(model);
		model.setDefaultRole(role);
		role.setDefaultRoleOf(model);
	}
	
	private Concept concept (Namespace ns, String name) throws ModelElementException
	{
		return add(ns, f.createConcept(), name);
	}
	
	/**
	 * The name is set before adding so the namespace checks it. The same element is returned with
	 * its own type.
	 */
	private <T extends ModelElement> T add (Namespace ns, T e, String name) throws ModelElementException
	{
		e.setName(name);
		ns.addOwnedElement(e);
		return e;
	}
	
	private Relationship relate (Concept source, Concept target) throws ModelElementException
	{
		Relationship r = f.createRelationship();
		r.setSourceParticipant(source);
		r.setTargetParticipant(target);
		// Both participants learn of the relationship before it joins the model, where its name is
		// derived from them.
		source.addRelationship(r);
		target.addRelationship(r);
		model.addOwnedElement(r);
		return r;
	}
	
	public void testCopyElementsWithTheirLinks () throws Exception
	{
		// Copies come back in the order given. Links between copied elements point to the copies:
		// rel2's source is the copy of the nested Inner. Links to elements outside the list, such
		// as role and model, keep pointing to the originals.
		List copies = new CopyElement(f).copy(Arrays.asList(new Object[] {a, b, rel}));
		Concept a2 = (Concept) copies.get(0);
		Concept b2 = (Concept) copies.get(1);
		Relationship rel2 = (Relationship) copies.get(2);
		Concept inner2 = (Concept) a2.getOwnedElement("Inner");
		assertNotSame(inner, inner2);
		assertNotNull(inner2.getOwnedElement("Deep"));
		assertSame(inner2, rel2.getSourceParticipant());
		assertSame(b2, rel2.getTargetParticipant());
		assertTrue(b2.getRelationships().contains(rel2));
		assertEquals(Arrays.asList(new Object[] {role}), b2.getPartOf());
		assertSame(model, a2.getDefaultConceptOf());
	}
	
	public void testCopyWholeModel () throws Exception
	{
		// Copying the model rewires every internal link, the default concept and role included, to
		// the copies.
		Model copy = (Model) new CopyElement(f).copy(model);
		Concept a2 = (Concept) copy.getOwnedElement("A");
		Role role2 = (Role) copy.getOwnedElement("R");
		assertNotSame(a, a2);
		assertSame(a2, copy.getDefaultConcept());
		assertSame(copy, a2.getDefaultConceptOf());
		assertSame(role2, copy.getDefaultRole());
		assertEquals(Arrays.asList(new Object[] {copy.getOwnedElement("B")}), role2.getParts());
		// The relationship keeps its derived name in the copy because the participants keep
		// theirs.
		Relationship rel2 = (Relationship) copy.getOwnedElement(rel.getName());
		assertSame(a2.getOwnedElement("Inner"), rel2.getSourceParticipant());
	}
	
	public void testDeleteAndUndoRestoreOrderIdsAndLinks () throws Exception
	{
		// The snapshot is taken into a new Vector so the deletion does not change it.
		List order = new java.util.Vector(model.getOwnedElements());
		String innerId = inner.getId();
		DeleteElement delete = new DeleteElement();
		// Deleting A also removes its subtree's ids, the relationship touching Inner, B's link to
		// it, and the model's default concept.
		delete.visit(a);
		assertFalse(model.getOwnedElements().contains(a));
		assertFalse(model.getOwnedElements().contains(rel));
		assertFalse(b.getRelationships().contains(rel));
		assertNull(model.getDefaultConcept());
		assertNull(model.getOwnedIds().get(innerId));
		
		delete.undo();
		assertEquals(order, model.getOwnedElements());
		assertSame(inner, model.getOwnedIds().get(innerId));
		assertSame(inner, a.getOwnedElement("Inner"));
		assertTrue(b.getRelationships().contains(rel));
		assertTrue(inner.getRelationships().contains(rel));
		assertSame(a, model.getDefaultConcept());
		
		// Each DeleteElement records one deletion, so the role gets its own instance for its own
		// undo.
		DeleteElement deleteRole = new DeleteElement();
		deleteRole.visit(role);
		assertNull(model.getDefaultRole());
		deleteRole.undo();
		assertSame(role, model.getDefaultRole());
	}
	
	/**
	 * Deleting a role that has parts, a concept that is part of a role and a concept
	 * others refer to leaves no link to them, so the saved model reads back; undo brings every
	 * link back.
	 */
	public void testDeleteLinkedElementsSaveReadBackAndUndo () throws Exception
	{
		Model lib = f.createModel();
		lib.setUri("file:/tmp/lib.cocompose");
		// B is the only element that refers into lib, so deleting B must drop the model's
		// dependency on lib.
		b.addInheritsFrom(concept(lib, "Base"));
		model.addDependsOn(lib);
		Role r2 = add(model, f.createRole(), "R2");
		r2.addPart(b);
		b.addPartOf(r2);
		Concept sub = concept(model, "Sub");
		sub.addInheritsFrom(b);
		sub.addInheritsFrom(a);
		sub.addSuperimposesOn(a);
		ElementConstraint ec = add(model, f.createElementConstraint(), "ec");
		ec.addConstrainedElement(b);
		ec.addConstrainedElement(a);
		
		DeleteElement[] deletes = { new DeleteElement(), new DeleteElement(), new DeleteElement() };
		deletes[0].visit(role);
		deletes[1].visit(b);
		deletes[2].visit(a);
		assertTrue(model.getDependsOn().isEmpty());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMIModelWriter().write(model, out);
		// The model is read back under its own URI with the same factory. Any link left to a
		// deleted element would fail here.
		Model read = new XMIModelReader().read(new ByteArrayInputStream(out.toByteArray()), model.getUri(), f);
		assertTrue(((Role) read.getOwnedElement("R2")).getParts().isEmpty());
		assertTrue(((Concept) read.getOwnedElement("Sub")).getInheritsFrom().isEmpty());
		
		// Undo runs in reverse order of deletion, so each undo finds the state its deletion left
		// behind.
		for (int i = 2; i >= 0; i--) deletes[i].undo();
		assertEquals(Arrays.asList(new Object[] {b}), role.getParts());
		assertEquals(Arrays.asList(new Object[] {b}), r2.getParts());
		assertEquals(2, b.getPartOf().size());
		assertTrue(b.getPartOf().containsAll(Arrays.asList(new Object[] {role, r2})));
		// Undo restores each link at its former position, not only its presence: B stays before A.
		assertEquals(Arrays.asList(new Object[] {b, a}), sub.getInheritsFrom());
		assertEquals(Arrays.asList(new Object[] {a}), sub.getSuperimposesOn());
		assertEquals(Arrays.asList(new Object[] {b, a}), ec.getConstrainedElements());
		assertEquals(Collections.singleton(lib), model.getDependsOn());
	}
	
	/**
	 * Applying the pattern copies the solution model's non-default top-level elements (X) into the
	 * model. The default concept itself is not copied. Its children (Z, with W and V nested) go
	 * into B, the element that owns the pattern, and their ids are registered in the model.
	 */
	public void testApplySolutionPatternAndRefuseSecondApplication () throws Exception
	{
		Model solution = f.createModel();
		solution.setUri("file:/tmp/solution.cocompose");
		Concept x = f.createConcept();
		x.setName("X");
		solution.addOwnedElement(x);
		concept(x, "X1");
		Concept def = f.createConcept();
		def.setName("Default");
		solution.addOwnedElement(def);
		solution.setDefaultConcept(def);
		def.setDefaultConceptOf(solution);
		Concept z = concept(def, "Z");
		concept(concept(z, "W"), "V");
		
		SolutionPattern pattern = f.createSolutionPattern();
		b.addOwnedElement(pattern);
		pattern.setSolutionModel(solution);
		ApplySolutionPattern apply = new ApplySolutionPattern(f);
		apply.apply(pattern);
		
		Concept x2 = (Concept) model.getOwnedElement("X");
		assertNotSame(x, x2);
		assertNotNull(x2.getOwnedElement("X1"));
		assertNull(model.getOwnedElement("Default"));
		Namespace z2 = (Namespace) b.getOwnedElement("Z");
		Namespace w2 = (Namespace) z2.getOwnedElement("W");
		assertSame(b, z2.getNamespace());
		assertSame(w2, model.getOwnedIds().get(w2.getId()));
		assertNotNull(w2.getOwnedElement("V"));
		assertNull(b.getOwnedElement("W"));
		
		try
		{
			apply.apply(pattern);
			fail("applied twice");
		}
		catch (ModelElementException e)
		{
			// The second application clashes with the X already copied in. The message must
			// contain "not unique" past its first character.
			assertTrue(e.getMessage().indexOf("not unique") > 0);
		}
	}
}
