/*
 * Gathers nested log entries into one status tree and writes it to the plug-in's Eclipse log only
 * when the outermost entry is closed. Each log call pushes a status and each endLog pops one, so
 * calls must pair up with the same level. Below WARNING, both ends are skipped unless debugging is
 * on. report closes every open entry at once and shows the newest one in an error dialog.
 */
package be.ac.garvevex.cocompose.eclipse.log;

import be.ac.garvevex.cocompose.eclipse.CoComposePlugin;
import be.ac.garvevex.cocompose.log.Log;

import java.util.Enumeration;
import java.util.Stack;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

public class EclipseLog implements Log {
	
	private boolean debugging;
	/**
	 * Open entries, bottom first; index 0 is the root that is written out once the stack empties.
	 */
	private Stack lastLogs;
	private String uid;
	private ILog log;
	private Shell shell;
	
	public EclipseLog() {
		debugging = false;
		lastLogs = new Stack();
		uid = CoComposePlugin.getDefault().getDescriptor().getUniqueIdentifier();
		log = CoComposePlugin.getDefault().getLog();
		// Plug-in id, log and shell are read once here, so an active workbench window must exist
		// when this is built.
		shell = CoComposePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
	}
	
	public void log( String message, int level, Throwable exception ) {
		// endLog uses the same filter, so a skipped entry never pops some other open entry.
		if( !isDebugging() && ( level < IStatus.WARNING ) ) {
			return;
		}
		// Indent the message once for every open log level
		Enumeration levels = lastLogs.elements();
		while( levels.hasMoreElements() ) {
			levels.nextElement();
			message = new StringBuffer( "    ").append( message ).toString();
		}
		IStatus st = new Status( level, uid, 0, message, exception );
		// Example: log a, then log b turns root a into a MultiStatus, adds the indented b to it
		// and leaves the stack as a, b.
		if( lastLogs.size() == 1 ) {
			Object o = lastLogs.pop();
			if( !( o instanceof MultiStatus ) ) {
				// The root keeps its own severity; the entries added to it can only raise it.
				final IStatus root = ( IStatus )o;
				o = new MultiStatus( root.getPlugin(), root.getCode(), root.getMessage(), root.getException() ) {{
					setSeverity( root.getSeverity() );
				}};
			}
			lastLogs.push( o );
		}
		// Every nested entry becomes a direct child of the root, whatever its depth.
		if( !lastLogs.isEmpty() ) {
			( ( MultiStatus )lastLogs.get( 0 ) ).add( st );
		}
		lastLogs.push( st );
	}
	
	public void endLog( int level ) {
		if( !isDebugging() && ( level < IStatus.WARNING ) ) {
			return;
		}
		if( !lastLogs.isEmpty() ) {
			IStatus st = ( IStatus )lastLogs.pop();
			if( lastLogs.isEmpty() ) {
				// Log the last complete thing
				log.log( st );
			}
		}
	}
	
	public void report( Throwable e ) {
		log( e.getMessage(), IStatus.ERROR, e );
		// Peek before flushing, because flushLog empties the stack.
		IStatus st = ( IStatus )lastLogs.peek();
		flushLog();
		new ErrorDialog( shell, "Error", st.getMessage(), st, IStatus.ERROR ).open();
	}
	
	public boolean isDebugging() {
		return debugging;
	}

	public void setDebugging( boolean b ) {
		debugging = b;
	}

	/**
	 * ERROR always passes endLog's filter, so each pass pops and the loop ends.
	 */
	private void flushLog() {
		while( !lastLogs.isEmpty() ) {
			endLog( IStatus.ERROR );
		}
	}

}
