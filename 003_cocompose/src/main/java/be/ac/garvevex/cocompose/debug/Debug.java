package be.ac.garvevex.cocompose.debug;

/**
 * A debug trace: entries opened by log nest until endLog closes them.
 */
public interface Debug
{
	/**
	 * Whether tracing is on.
	 */
	public boolean debug ();
	
	public void log (String message, Throwable exception);
	
	public void endLog ();
}
