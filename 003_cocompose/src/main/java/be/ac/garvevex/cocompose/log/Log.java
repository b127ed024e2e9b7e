package be.ac.garvevex.cocompose.log;

/**
 * The log every CoCompose module writes through. An entry opened by log is closed by endLog with
 * the same level; entries opened in between nest inside it. Levels are the
 * org.eclipse.core.runtime.IStatus severities (INFO 1, WARNING 2, ERROR 4).
 */
public interface Log
{
	public void log (String message, int level, Throwable exception);
	
	public void endLog (int level);
	
	/**
	 * Logs the throwable as an error and shows it to the user.
	 */
	public void report (Throwable e);
	
	public boolean isDebugging ();
	
	public void setDebugging (boolean b);
}
