/*
 * Logs icon locations at INFO level through the plugin's shared log. Two instance entry points,
 * one taking a file name and one a URL, both pass a string to one static helper that logs it and
 * closes the entry. A single instance, built during class initialization, is returned by aspectOf.
 */
package be.ac.garvevex.cocompose.eclipse.model.debug;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.log.Log;

import java.net.URL;

import org.aspectj.lang.NoAspectBoundException;
import org.eclipse.core.runtime.IStatus;

public class IconValidatorDebug {

	/**
	 * Read once during class initialization, so CoCompose.getDefault() must already return an
	 * instance by then.
	 */
	private static Log log = CoCompose.getDefault().getLog();
	public static IconValidatorDebug ajc$perSingletonInstance;

	static
	{
		ajc$postClinit();
	}

	public void ajc$before$be_ac_garvevex_cocompose_eclipse_model_debug_IconValidatorDebug$584(String filename)
	{
		beforeImageExistsAt(filename);
	}

	public void ajc$before$be_ac_garvevex_cocompose_eclipse_model_debug_IconValidatorDebug$60e(URL uri)
	{
		// The URL must be non-null, since toString is called on it.
		beforeImageExistsAt(uri.toString());
	}

	public static void beforeImageExistsAt(String uri)
	{
		log.log("icon URI = " + uri, IStatus.INFO, null);
		log.endLog(IStatus.INFO);
	}

	public static IconValidatorDebug aspectOf()
	{
		IconValidatorDebug debug = ajc$perSingletonInstance;
		if (debug != null)
			return debug;
		// Reached only while the field is still null, which is before the static initializer has
		// assigned it.
		throw new NoAspectBoundException();
	}

	public static boolean hasAspect()
	{
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit()
	{
		ajc$perSingletonInstance = new IconValidatorDebug();
	}
}
