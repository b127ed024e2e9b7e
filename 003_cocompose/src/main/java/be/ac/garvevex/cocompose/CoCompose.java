package be.ac.garvevex.cocompose;

import be.ac.garvevex.cocompose.lang.DefaultTraversingModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.log.DefaultLog;
import be.ac.garvevex.cocompose.log.Log;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * The CoCompose composition engine.
 */
public class CoCompose
{
	/**
	 * Must stay declared before Singleton: the constructor writes into this table, and static
	 * fields are set up in textual order, so swapping them would make the constructor hit a null
	 * field.
	 */
	private static Properties defaults = new Properties();
	private static CoCompose Singleton = new CoCompose();
	
	/**
	 * Main method for starting CoCompose as a stand-alone application.
	 * Not yet implemented.
	 */
	 public static void main (String[] args)
	 {
	 	//TODO: implement main form CoCompose, calls default CoCompose with appropiate settings
	 	System.out.println("Stand-alone CoCompose2 not yet implemented...");
	 }
	
	/**
	 * Returns the default CoCompose object.
	 */
	public static CoCompose getDefault ()
	{
		return Singleton;
	}
	
	private Properties settings = null;
	private Log log = null;
	private ModelFactory factory = null;
	
	//List of referenced shared models
	private Hashtable sharedModels;
	private Hashtable sharedModelUsage;
	
	//Keeps track of which referenced models are no longer in use a all owners are removed.
	private RemoveReferencedModels removeRef;
	
	private CoCompose()
	{
		super();
		defaults.setProperty("model.factory", "be.ac.garvevex.cocompose.lang.impl.DefaultModelFactory");
		defaults.setProperty("model.writer", "be.ac.garvevex.cocompose.io.xmi.XMIModelWriter");
		defaults.setProperty("model.reader", "be.ac.garvevex.cocompose.io.xmi.XMIModelReader");
		defaults.setProperty("debugging.enabled", "false");
		defaults.setProperty("logging.log", "be.ac.garvevex.cocompose.log.DefaultLog");
		
		sharedModels = new Hashtable();
		sharedModelUsage = new Hashtable ();
		removeRef = new RemoveReferencedModels(this);
		
		// Keys missing from settings fall back to defaults, so getSetting sees the built-in class
		// names unless they are overridden.
		settings = new Properties (defaults);
		initSettings ();
	}
	
	public Log getLog ()
	{
		return log;
	}
	public ModelFactory getFactory ()
	{
		return factory;
	}
	
	/**
	 * Return the setting with the given name.
	 */
	public String getSetting (String name)
	{
		return settings.getProperty(name);
	}
	
	public Properties getSettings ()
	{
		return settings;
	}
	/**
	 * The given properties replace the current ones outright. Keys they lack reach the built-in
	 * defaults only if the caller built them on top of getSettings().
	 */
	public void setSettings (Properties properties)
	{
		settings = properties;
		initSettings ();
	}
	
	/**
	 * Add a model to the list of shared models.
	 * If the model with the same URI is already present in the list
	 * the use count will be increased by 1.
	 */
	public void addSharedModel (Model model)
	{
		// Reference count keyed by URI. The first model stored for a URI is kept; later adds with
		// that URI only raise the count. Example: add, add gives 2; one remove leaves 1 and keeps
		// the model; a second remove drops it.
		Integer usage = (Integer) sharedModelUsage.get(model.getUri());
		if (usage == null)
		{
			sharedModels.put(model.getUri(), model);
			usage = new Integer(1);
		}
		else
		{
			usage = new Integer (usage.intValue() + 1); //refcount++
		}
		sharedModelUsage.put(model.getUri(), usage);
	}
	
	/**
	 * Remove a model from the shared models if that model is no longer used.
	 * If other models are still using the shared model the use count is decreased.
	 */
	public void removeSharedModel (Model model)
	{
		Integer usage = (Integer) sharedModelUsage.get(model.getUri());
		// Removing a URI that was never added is a no-op.
		if (usage == null)
		{
			//This model was not a shared model
			return;
		}
		// The last release drops the model, then walks it and releases every other shared model its
		// elements refine, so removal cascades; a model that refines it back finds it gone.
		if (usage.intValue() > 1)
		{
			//Model still used by other models.
			usage = new Integer (usage.intValue() - 1); //refcount--
			sharedModelUsage.put(model.getUri(), usage);
		}
		else
		{
			//Model no longer used: remove from list
			sharedModels.remove(model.getUri());
			sharedModelUsage.remove(model.getUri());
			removeReferencedModels (model);
		}
	}
	
	/**
	 * Return a model with the given uri from the list of shared models.
	 * If no model with the given uri can be found in this list null is returned.
	 */
	public Model getSharedModel (String uri)
	{
		return (Model) sharedModels.get(uri);
	}
	
	/**
	 * Return a collection with all shared models.
	 */
	public Collection getSharedModels ()
	{
		// This is a live view of the table, so later adds and removes show through it.
		return sharedModels.values();
	}
	
	/**
	 * On any failure the error is only reported. The log falls back to DefaultLog if none exists
	 * yet, and the factory keeps its earlier value, which is null on the first call.
	 */
	private void initSettings ()
	{
		try
		{
			//Initialize the log
			log = (Log) Class.forName(getSetting("logging.log")).newInstance();
			// Debugging is on only for the exact, case-sensitive text "true".
			log.setDebugging(getSetting("debugging.enabled").equals("true"));
			//Initialize the model factory
			factory = (ModelFactory) Class.forName(getSetting("model.factory")).newInstance();
		}
		catch	(Exception e)
		{
			Exception we = new Exception("Error: could not initialise CoCompose settings: "+e.getMessage(), e);
			if (log == null)
			{
				log = new DefaultLog();
			}
			log.report(we);
		}	
	}
	
	private void removeReferencedModels (Model model)
	{
		try
		{
			// A traversal error is reported, not thrown, and the caller still drops this model
			// from both tables.
			removeRef.visit(model);
		}
		catch (ModelElementException e)
		{
			getLog().report(e);
		}
	}
	
	static class RemoveReferencedModels extends DefaultTraversingModelVisitor
	{
		final CoCompose outer;
		
		RemoveReferencedModels (CoCompose cocompose)
		{
			outer = cocompose;
		}
		
		public void visitRefinedElement (RefinedElement refinedElement) throws ModelElementException
		{
			super.visitRefinedElement(refinedElement);
			
			Model model = getModel(refinedElement);
			List inh = refinedElement.getInheritsFrom();
			for (int i=0; i<inh.size(); i++)
			{
				RefinedElement elt = (RefinedElement) inh.get(i);
				Model emodel = getModel(elt);
				// Only references into another model release a count; references inside the same
				// model are skipped. Each such reference releases once.
				if (!model.equals(emodel))
				{
					//element belongs to different model
					outer.removeSharedModel(emodel);
				}
			}
			List sup = refinedElement.getSuperimposesOn();
			for (int i=0; i<sup.size(); i++)
			{
				RefinedElement elt = (RefinedElement) sup.get(i);
				Model emodel = getModel(elt);
				if (!model.equals(emodel))
				{
					//element belongs to different model
					outer.removeSharedModel(emodel);
				}
			}
		}
		
		/**
		 * An element without a model stops the whole traversal.
		 */
		private Model getModel (ModelElement element) throws ModelElementException
		{
			Model model = element.getModel();
			if (model == null)
			{
				throw new ModelElementException ("Model must be set for each element", element);
			}
			return model;
		}
	}
}
