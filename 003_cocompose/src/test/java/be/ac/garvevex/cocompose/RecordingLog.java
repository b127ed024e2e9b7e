package be.ac.garvevex.cocompose;

import be.ac.garvevex.cocompose.log.DefaultLog;

import java.util.List;
import java.util.Vector;

/**
 * Test log: a DefaultLog that also records the entries it lets through, indented by depth.
 */
public class RecordingLog extends DefaultLog
{
	public static RecordingLog last;
	public List entries = new Vector();
	private int depth = 0;
	
	public RecordingLog()
	{
		last = this;
	}
	
	public void log (String message, int level, Throwable exception)
	{
		if (isDebugging() || level >= 2)
		{
			entries.add(indent() + message);
			depth++;
		}
	}
	
	public void endLog (int level)
	{
		if ((isDebugging() || level >= 2) && depth > 0) depth--;
	}
	
	private String indent ()
	{
		StringBuffer b = new StringBuffer();
		for (int i=0; i<depth; i++) b.append("  ");
		return b.toString();
	}
	
	/**
	 * Installs this log class through the settings, with debugging on or off; returns the old
	 * settings.
	 */
	public static java.util.Properties install (boolean debugging)
	{
		java.util.Properties old = CoCompose.getDefault().getSettings();
		java.util.Properties p = new java.util.Properties(old);
		p.setProperty("logging.log", RecordingLog.class.getName());
		p.setProperty("debugging.enabled", String.valueOf(debugging));
		CoCompose.getDefault().setSettings(p);
		return old;
	}
}
