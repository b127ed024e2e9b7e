/*
 * Builds Eclipse status entries for nested debug messages and writes each finished tree to the
 * plugin log. lastLogs holds the open entries, with the outermost at index 0. log pushes one entry
 * and endLog pops one, so the calls must pair up, and only the pop that empties the stack writes
 * anything.
 */
package be.ac.garvevex.cocompose.eclipse.debug;

import be.ac.garvevex.cocompose.debug.Debug;
import be.ac.garvevex.cocompose.eclipse.CoComposePlugin;

import java.util.Enumeration;
import java.util.Stack;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class EclipseDebug implements Debug{

    private Stack lastLogs;
    
    public EclipseDebug() {
        this.lastLogs = new Stack();
    }

    public boolean debug() {
        return CoComposePlugin.getDefault().isDebugging();
    }

    public void log(String message, Throwable exception) {
        // indent by the current nesting depth
        for (Enumeration levels = lastLogs.elements(); levels.hasMoreElements(); levels.nextElement()) {
            message = "    "+message;
        }
        IStatus st = new Status(IStatus.INFO, CoComposePlugin.getDefault().getDescriptor().getUniqueIdentifier(), IStatus.OK, message, exception);
        // Example: log(a) then log(b) turns a into a MultiStatus and adds b to it, indented four
        // spaces; two endLog calls then write a, holding b.
        if (lastLogs.size() == 1) {
            Object o = lastLogs.pop();
            if (!(o instanceof MultiStatus)) {
                o = new MultiStatus(((IStatus)o).getPlugin(), ((IStatus)o).getCode(), ((IStatus)o).getMessage(), ((IStatus)o).getException());
            }
            lastLogs.push(o);
        }

        if (!lastLogs.isEmpty())
            ((MultiStatus)lastLogs.get(0)).add(st);

        lastLogs.push(st);
    }

    /**
     * With nothing open, this does nothing.
     */
    public void endLog() {
        if (!lastLogs.isEmpty()) {
            IStatus st = (IStatus)lastLogs.pop();
            if (lastLogs.isEmpty())
                CoComposePlugin.getDefault().getLog().log(st);
        }
    }

}
