/*
 * Tests for the core model API: naming, ids, change events, ordering of owned elements, constraint
 * checking and traversal. Every element comes from the shared factory and is placed in a model
 * that setUp creates fresh for each test. The assertions fix the observable rules. Unnamed
 * elements get numbered names. Full and relationship names are derived from owners and
 * participants. Typed views such as refinements keep the order of the owner's single owned-element
 * list.
 */
package be.ac.garvevex.cocompose.lang;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.constraints.AndConstraint;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.constraints.OrConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.ImplementationGenerator;
import be.ac.garvevex.cocompose.lang.core.ImplementationRolePart;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;

import java.awt.Color;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import junit.framework.TestCase;

public class ModelCoreTest extends TestCase
{
	/**
	 * One factory from the default CoCompose instance serves every test; only the model is rebuilt
	 * per test.
	 */
	private ModelFactory f = CoCompose.getDefault().getFactory();
	private Model model;
	
	protected void setUp ()
	{
		model = f.createModel();
		// The model takes its name from this URI: testBuildingAModel expects "shop", the file name
		// without its extension.
		model.setUri("file:/tmp/models/shop.cocompose");
	}
	
	/**
	 * The name is set before the element is added, so the namespace's duplicate-name check sees
	 * it. A null name leaves naming to the namespace, which hands out "ModelElement" plus a
	 * counter.
	 */
	private Concept concept (be.ac.garvevex.cocompose.lang.core.Namespace ns, String name) throws ModelElementException
	{
		Concept c = f.createConcept();
		if (name != null) c.setName(name);
		ns.addOwnedElement(c);
		return c;
	}
	
	public void testBuildingAModel () throws Exception
	{
		assertEquals("shop", model.getName());
		Concept a = concept(model, null);
		Concept b = concept(model, null);
		// Default names count up in the order of adding: the first unnamed element is
		// ModelElement0, the next ModelElement1.
		assertEquals("ModelElement0", a.getName());
		assertEquals("ModelElement1", b.getName());
		Concept inner = concept(a, "Inner");
		// The full name joins the model name and each owner's name with dots, down to the element.
		assertEquals("shop.ModelElement0.Inner", inner.getFullName());
		assertSame(model, inner.getModel());
		
		List ids = Arrays.asList(new String[] {model.getId(), a.getId(), b.getId(), inner.getId()});
		// Four ids in a set of size four means each element got a distinct id.
		assertEquals(4, new java.util.HashSet(ids).size());
		// The model's id map also reaches elements nested inside other elements, not only its
		// direct children.
		assertSame(inner, model.getOwnedIds().get(inner.getId()));
		
		try
		{
			b.setName("ModelElement0");
			fail("duplicate name accepted");
		}
		catch (ModelElementException e)
		{
			// A refused rename leaves the old name in place.
			assertEquals("ModelElement1", b.getName());
		}
		Concept dup = f.createConcept();
		dup.setName("ModelElement0");
		try
		{
			model.addOwnedElement(dup);
			fail("duplicate name accepted");
		}
		catch (ModelElementException e)
		{
			// A refused add leaves no trace in either the owned list or the id map.
			assertFalse(model.getOwnedElements().contains(dup));
			assertFalse(model.getOwnedIds().containsValue(dup));
		}
	}
	
	public void testRelationshipIsNamedAfterItsParticipants () throws Exception
	{
		Concept a = concept(model, "A");
		Concept inner = concept(a, "Inner");
		Role r = f.createRole();
		model.addOwnedElement(r);
		r.setName("R");
		Relationship rel = f.createRelationship();
		rel.setSourceParticipant(inner);
		rel.setTargetParticipant(r);
		model.addOwnedElement(rel);
		// The name is built from the participants' full names without the model prefix, so it
		// changes when an owner is renamed.
		assertEquals("Relationship(A.Inner, R)", rel.getName());
		a.setName("B");
		assertEquals("Relationship(B.Inner, R)", rel.getName());
		assertSame(rel, model.getOwnedElement("Relationship(B.Inner, R)"));
	}
	
	public void testChangeEventsReachListeners () throws Exception
	{
		Concept a = concept(model, "A");
		Concept inner = concept(a, "Inner");
		final List events = new Vector();
		PropertyChangeListener l = new PropertyChangeListener()
		{
			public void propertyChange (PropertyChangeEvent evt)
			{
				// Each event is recorded as "sourceName:propertyName".
				events.add(((be.ac.garvevex.cocompose.lang.core.ModelElement) evt.getSource()).getName() + ":" + evt.getPropertyName());
			}
		};
		a.addPropertyChangeListener(l);
		inner.addPropertyChangeListener(l);
		a.setPosition(new Point(10, 20));
		a.setBackgroundColor(Color.red);
		concept(a, "Other");
		a.removePropertyChangeListener(l);
		a.setPosition(new Point(1, 1));
		// A background colour change reaches Inner as well, while a position change does not.
		// Adding Other fires ownedElements on A only. No event follows removeListener.
		assertEquals(Arrays.asList(new String[] {"A:position", "A:backgroundcolor", "Inner:backgroundcolor",
				"A:ownedElements"}), events);
	}
	
	public void testRefinementsRolePartsAndConstraintsKeepOrder () throws Exception
	{
		Concept owner = concept(model, "Owner");
		SolutionPattern first = f.createSolutionPattern();
		owner.addOwnedElement(first);
		concept(owner, "Part");
		SolutionPattern second = f.createSolutionPattern();
		// Indexes count every owned element, including the Part concept. Owned is [first, Part],
		// so index 2 puts second after Part. getRefinements keeps only the solution patterns in
		// that order.
		owner.addOwnedElement(2, second);
		SolutionPattern zero = f.createSolutionPattern();
		owner.addOwnedElement(0, zero);
		assertEquals(Arrays.asList(new Object[] {zero, first, second}), owner.getRefinements());
		assertSame(owner, second.getRefinedElement());
		owner.removeOwnedElement(first);
		assertEquals(Arrays.asList(new Object[] {zero, second}), owner.getRefinements());
		
		ImplementationGenerator gen = f.createImplementationGenerator();
		owner.addOwnedElement(gen);
		ImplementationRolePart p1 = f.createImplementationRolePart();
		gen.addOwnedElement(p1);
		concept(gen, "Filler");
		ImplementationRolePart p2 = f.createImplementationRolePart();
		// The Filler concept takes index 1, so index 2 appends p2 after it; getRoleParts skips
		// Filler.
		gen.addOwnedElement(2, p2);
		assertEquals(Arrays.asList(new Object[] {p1, p2}), gen.getRoleParts());
		assertSame(gen, p2.getImplementationGenerator());
		
		AndConstraint and = f.createAndConstraint();
		model.addOwnedElement(and);
		ElementConstraint c1 = f.createElementConstraint();
		and.addOwnedElement(c1);
		concept(and, "Filler");
		ElementConstraint c2 = f.createElementConstraint();
		and.addOwnedElement(2, c2);
		assertEquals(Arrays.asList(new Object[] {c1, c2}), and.getOwnedConstraints());
		assertSame(and, c2.getOwnerConstraint());
	}
	
	/**
	 * An element constraint that owns a Cart concept holds when each constrained element owns a
	 * Cart. Inverting negates the whole result: with Shop and Bare it holds, with Shop alone it is
	 * violated.
	 */
	public void testConstraintChecking () throws Exception
	{
		Concept shop = concept(model, "Shop");
		concept(shop, "Cart");
		Concept bare = concept(model, "Bare");
		
		ElementConstraint needsCart = f.createElementConstraint();
		model.addOwnedElement(needsCart);
		concept(needsCart, "Cart");
		needsCart.addConstrainedElement(shop);
		needsCart.check();
		needsCart.addConstrainedElement(bare);
		assertViolated(needsCart);
		needsCart.setInverted(true);
		needsCart.check();
		needsCart.removeConstrainedElement(bare);
		assertViolated(needsCart);
		needsCart.setInverted(false);
		
		// A constraint with no owned concepts holds for Bare, so the And holds until a failing
		// member joins.
		ElementConstraint anything = f.createElementConstraint();
		anything.addConstrainedElement(bare);
		AndConstraint and = f.createAndConstraint();
		model.addOwnedElement(and);
		and.addOwnedElement(anything);
		and.check();
		ElementConstraint failing = f.createElementConstraint();
		and.addOwnedElement(failing);
		// The Cart requirement is added after the constraint joins the And. Checking reads the
		// current contents at check time.
		concept(failing, "Cart");
		failing.addConstrainedElement(bare);
		assertViolated(and);
		
		OrConstraint or = f.createOrConstraint();
		model.addOwnedElement(or);
		and.removeOwnedElement(failing);
		or.addOwnedElement(failing);
		assertViolated(or);
		// Passing constrains nothing and owns nothing, so it holds and makes the Or hold.
		// Inverting the Or then violates it.
		ElementConstraint passing = f.createElementConstraint();
		or.addOwnedElement(passing);
		or.check();
		or.setInverted(true);
		assertViolated(or);
	}
	
	private void assertViolated (be.ac.garvevex.cocompose.lang.constraints.Constraint c)
	{
		try
		{
			c.check();
			fail("constraint " + c.getName() + " held");
		}
		catch (ModelElementException e)
		{
			// The message must contain "violated" past its first character; any other
			// ModelElementException message fails the test.
			assertTrue(e.getMessage().indexOf("violated") > 0);
		}
	}
	
	public void testTraversalVisitsPreOrderWithMultiplicityAfterOwnedElements () throws Exception
	{
		Concept a = concept(model, "A");
		concept(a, "A1");
		Role r = f.createRole();
		r.setName("R");
		model.addOwnedElement(r);
		concept(r, "R1");
		final List seen = new Vector();
		new DefaultTraversingModelVisitor()
		{
			public void visitModelElement (be.ac.garvevex.cocompose.lang.core.ModelElement e)
			{
				seen.add(e.getName());
			}
			
			public void visitConcept (Concept c) throws ModelElementException
			{
				seen.add("concept");
				super.visitConcept(c);
			}
			
			public void visitMultiplicity (Multiplicity m)
			{
				seen.add("multiplicity");
			}
		}.visit(model);
		// Pre-order: the model first, then each concept reported as "concept" before its name. The
		// role R gets no "concept" entry. The single multiplicity entry comes after R's owned
		// element R1.
		assertEquals(Arrays.asList(new String[] {"shop", "concept", "A", "concept", "A1", "R",
				"concept", "R1", "multiplicity"}), seen);
	}
}
