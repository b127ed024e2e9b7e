/*
 * Logs model reads and writes through the plugin's shared log. Four instance entry points turn a
 * URI, an input stream or a model into a string and pass it to beforeRead or beforeWrite. A fifth
 * entry point calls endLogging to close the entry. The message and its endLog call come from
 * separate methods. A single instance, built during class initialization, is returned by aspectOf.
 */
package be.ac.garvevex.cocompose.io.debug;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.log.Log;

import java.io.InputStream;
import java.io.OutputStream;

import org.aspectj.lang.NoAspectBoundException;

public class IODebug {

	private static Log log = CoCompose.getDefault().getLog();
	public static IODebug ajc$perSingletonInstance;

	static
	{
		ajc$postClinit();
	}

	public void ajc$before$be_ac_garvevex_cocompose_io_debug_IODebug$5c7(String uri, ModelFactory factory)
	{
		beforeRead(uri);
	}

	public void ajc$before$be_ac_garvevex_cocompose_io_debug_IODebug$663(InputStream input, ModelFactory factory)
	{
		// For a stream, the logged source is the stream's toString text rather than a path, and
		// the input must be non-null.
		beforeRead(input.toString());
	}

	public void ajc$before$be_ac_garvevex_cocompose_io_debug_IODebug$71c(Model model)
	{
		beforeWrite(model.getUri());
	}

	public void ajc$before$be_ac_garvevex_cocompose_io_debug_IODebug$79a(Model model, OutputStream output)
	{
		beforeWrite(model.getUri());
	}

	public void ajc$after$be_ac_garvevex_cocompose_io_debug_IODebug$845()
	{
		endLogging();
	}
	
	public static void beforeRead(String source)
	{
		// Level 1 here matches the endLog(1) call in endLogging.
		log.log("Reading model from " + source, 1, null);
	}

	public static void beforeWrite(String destination)
	{
		log.log("Writing model to " + destination, 1, null);
	}

	public static void endLogging()
	{
		log.endLog(1);
	}

	public static IODebug aspectOf()
	{
		IODebug debug = ajc$perSingletonInstance;
		if (debug != null)
			return debug;
		throw new NoAspectBoundException();
	}

	public static boolean hasAspect()
	{
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit()
	{
		ajc$perSingletonInstance = new IODebug();
	}
}
