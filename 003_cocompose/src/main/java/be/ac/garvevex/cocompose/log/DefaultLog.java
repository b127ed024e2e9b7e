/*
 * Prints entries to System.err, indented four spaces for each entry still open, so nested log and
 * endLog pairs read as a tree.
 */
package be.ac.garvevex.cocompose.log;

/**
 * The default log: writes to System.err. Levels below WARNING (2) are dropped unless debugging.
 */
public class DefaultLog implements Log
{
	private static final int WARNING = 2;
	private static final int ERROR = 4;
	
	private boolean debugging = false;
	private int depth = 0;
	
	public void log (String message, int level, Throwable exception)
	{
		// With debugging off, INFO (1) is dropped; WARNING (2) and ERROR (4) always print.
		if (!isDebugging() && level < WARNING)
		{
			return;
		}
		StringBuffer line = new StringBuffer();
		for (int i=0; i<depth; i++)
		{
			line.append("    ");
		}
		System.err.println(line.append(message));
		if (exception != null)
		{
			exception.printStackTrace();
		}
		depth++;
	}
	
	public void endLog (int level)
	{
		// endLog filters exactly as log does, so a dropped entry never changes depth and the pairs
		// stay balanced.
		if (!isDebugging() && level < WARNING)
		{
			return;
		}
		if (depth > 0)
		{
			depth--;
		}
	}
	
	public void report (Throwable e)
	{
		// The entry is opened and closed at once, so a report leaves the depth as it was.
		log(e.getMessage(), ERROR, e);
		endLog(ERROR);
	}
	
	public boolean isDebugging ()
	{
		return debugging;
	}
	
	public void setDebugging (boolean b)
	{
		debugging = b;
	}
}
