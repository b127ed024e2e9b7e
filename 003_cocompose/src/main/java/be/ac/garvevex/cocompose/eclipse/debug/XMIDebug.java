/*
 * Traces SAX element events from XMI parsing as log entries. A start entry is left open and is
 * closed only by the matching end event, which then writes and closes its own end entry. Start and
 * end calls must therefore pair up in document order.
 */
package be.ac.garvevex.cocompose.eclipse.debug;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.log.Log;

import org.aspectj.lang.NoAspectBoundException;
import org.eclipse.core.runtime.IStatus;
import org.xml.sax.Attributes;

public  class XMIDebug {

    private static Log log;
    public static XMIDebug ajc$perSingletonInstance;

    static {
        log = CoCompose.getDefault().getLog();
        ajc$postClinit();
    }

    // advice entry points called from woven code
    public void ajc$before$be_ac_garvevex_cocompose_eclipse_debug_XMIDebug$50e(String uri, String local, String raw,
    		Attributes attrs) {
        beforeStartElement(uri, local, raw, attrs);
    }

    public void ajc$before$be_ac_garvevex_cocompose_eclipse_debug_XMIDebug$5ee(String uri, String local, String raw) {
        beforeEndElement(uri, local, raw);
    }

    public static void beforeStartElement(String uri, String local, String raw, Attributes attrs) {
    	log.log("start "+uri+":"+local+" ("+raw+")", IStatus.INFO, null);
    }

    /**
     * Example: for <a><b/></a>, the end of b closes start b, then logs end b while start a is
     * still open; the end of a closes start a and logs end a after it.
     */
    public static void beforeEndElement(String uri, String local, String raw) {
    	log.endLog(IStatus.INFO);
    	log.log("end "+uri+":"+local+" ("+raw+")", IStatus.INFO, null);
    	log.endLog(IStatus.INFO);
    }

    public static XMIDebug aspectOf() {
        XMIDebug debug = ajc$perSingletonInstance;
        if (debug != null) {
            return debug;
        }
        throw new NoAspectBoundException();
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new XMIDebug();
    }

}
