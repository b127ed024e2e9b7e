/*
 * Checks two CoCompose singleton services. Settings name the model factory and log classes, and a
 * class that cannot be loaded keeps the previous factory and is reported through the log. Shared
 * models are counted per add and released together with the models they refer to. Each test
 * restores or releases what it changed, so the singleton is left as it was found.
 */
package be.ac.garvevex.cocompose;

import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.impl.DefaultModelFactory;

import java.util.Properties;

import junit.framework.TestCase;

public class CoComposeTest extends TestCase
{
	public static class OtherFactory extends DefaultModelFactory {}
	
	public void testSettingsReplaceFactoryAndLogAndBadClassKeepsOld ()
	{
		CoCompose cc = CoCompose.getDefault();
		Properties old = cc.getSettings();
		try
		{
			// The old settings serve as defaults, so only the two keys set here differ from them.
			Properties p = new Properties(old);
			p.setProperty("model.factory", OtherFactory.class.getName());
			p.setProperty("logging.log", RecordingLog.class.getName());
			cc.setSettings(p);
			assertTrue(cc.getFactory() instanceof OtherFactory);
			assertSame(RecordingLog.last, cc.getLog());
			
			ModelFactory before = cc.getFactory();
			Properties bad = new Properties(old);
			bad.setProperty("model.factory", "no.such.Factory");
			bad.setProperty("logging.log", RecordingLog.class.getName());
			cc.setSettings(bad);
			assertSame(before, cc.getFactory());
			// The log in effect holds exactly one entry, whose text contains the bad class name
			// somewhere past its first character.
			assertEquals(1, RecordingLog.last.entries.size());
			assertTrue(((String) RecordingLog.last.entries.get(0)).indexOf("no.such.Factory") > 0);
		}
		finally
		{
			cc.setSettings(old);
		}
		// Restoring the saved settings must bring back a plain DefaultModelFactory, not the
		// OtherFactory subclass.
		assertEquals(DefaultModelFactory.class, cc.getFactory().getClass());
	}
	
	private Model model (String uri)
	{
		// The uri set here is the key getSharedModel finds the model by.
		Model m = CoCompose.getDefault().getFactory().createModel();
		m.setUri(uri);
		return m;
	}
	
	public void testSharedModelsAreCountedAndReleasedInCascade () throws Exception
	{
		CoCompose cc = CoCompose.getDefault();
		ModelFactory f = cc.getFactory();
		Model base = model("shared/base.cocompose");
		Concept parent = f.createConcept();
		base.addOwnedElement(parent);
		Model user = model("shared/user.cocompose");
		Concept child = f.createConcept();
		user.addOwnedElement(child);
		child.addInheritsFrom(parent);
		// base refines user back: releasing one must not release the other endlessly
		Concept other = f.createConcept();
		base.addOwnedElement(other);
		other.addInheritsFrom(child);
		
		cc.addSharedModel(user);
		cc.addSharedModel(user);
		cc.addSharedModel(base);
		// user was added twice, so one removal leaves both models shared; the second removal drops
		// user and, with it, the base model that user refers to.
		cc.removeSharedModel(user);
		assertSame(user, cc.getSharedModel("shared/user.cocompose"));
		assertSame(base, cc.getSharedModel("shared/base.cocompose"));
		cc.removeSharedModel(user);
		assertNull(cc.getSharedModel("shared/user.cocompose"));
		assertNull(cc.getSharedModel("shared/base.cocompose"));
	}
}
