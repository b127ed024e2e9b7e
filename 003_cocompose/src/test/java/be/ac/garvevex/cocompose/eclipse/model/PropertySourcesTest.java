package be.ac.garvevex.cocompose.eclipse.model;

import static org.junit.Assert.*;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.CoComposeElementFactory;
import be.ac.garvevex.cocompose.eclipse.TemplateConstants;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;

import java.util.Arrays;

import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

public class PropertySourcesTest {

	EclipseModelFactory f = new EclipseModelFactory();

	/**
	 * Each model gets its own URI, the name plus the .cocompose extension, so "a" gives
	 * a.cocompose.
	 */
	Model model(String name) throws Exception {
		Model m = f.createModel();
		m.setUri(name + ".cocompose");
		return m;
	}

	@Test
	public void solutionModelIsChosenAmongTheOtherSharedModels() throws Exception {
		Model a = model("a"), b = model("b");
		Concept c = f.createConcept();
		a.addOwnedElement(c);
		SolutionPattern sp = f.createSolutionPattern();
		c.addOwnedElement(sp);
		// The solution-model choices are drawn from these shared models, as the expected list
		// below shows. The finally block must undo both registrations even when an assertion
		// fails.
		CoCompose.getDefault().addSharedModel(a);
		CoCompose.getDefault().addSharedModel(b);
		try {
			IPropertySource ps = (IPropertySource) sp;
			ps.getPropertyDescriptors();
			// choices: <<none>>, b (the pattern's own model is left out)
			ps.setPropertyValue("solutionModel", new Integer(1));
			// Index 1 picks b, and reading the property back gives the index, not the model.
			assertSame(b, sp.getSolutionModel());
			assertEquals(new Integer(1), ps.getPropertyValue("solutionModel"));
		} finally {
			CoCompose.getDefault().removeSharedModel(a);
			CoCompose.getDefault().removeSharedModel(b);
		}
	}

	@Test
	public void constrainedElementIsAppendedFromTheRootNamespace() throws Exception {
		Model a = model("a");
		Concept c = f.createConcept();
		a.addOwnedElement(c);
		ElementConstraint ec = f.createElementConstraint();
		a.addOwnedElement(ec);
		// The constrainedElements value is itself a property source, with one entry per list
		// position keyed "0", "1" and so on. Setting key "0" to index 1 on the empty list appends
		// c.
		IPropertySource list = (IPropertySource) ((IPropertySource) ec).getPropertyValue("constrainedElements");
		list.getPropertyDescriptors();
		// choices: <<none>>, c (the constraint itself is left out)
		list.setPropertyValue("0", new Integer(1));
		assertEquals(Arrays.asList(new Object[] { c }), ec.getConstrainedElements());
	}

	@Test
	public void paletteTemplatesBecomeNewElementsOtherTemplatesStay() {
		// A template constant such as TEMPLATE_ROLE yields a fresh Role, while an element passed
		// in comes back as the very same object, as assertSame checks.
		assertTrue(new CoComposeElementFactory(f, TemplateConstants.TEMPLATE_ROLE).getNewObject() instanceof Role);
		Concept copied = f.createConcept();
		assertSame(copied, new CoComposeElementFactory(f, copied).getNewObject());
	}
}
