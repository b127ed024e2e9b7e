/*
 * Logs reader state while XMI models are parsed. It records the current namespace after
 * owned-element start and end handling, for both XMIModelReader and XMIModelLinkReader. It also
 * records the lower and upper bounds before a multiplicity is read. Every message is opened and
 * closed at once, so none of them stays open for later entries.
 */
package be.ac.garvevex.cocompose.eclipse.debug;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.io.xmi.XMIModelLinkReader;
import be.ac.garvevex.cocompose.io.xmi.XMIModelReader;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.log.Log;

import org.aspectj.lang.NoAspectBoundException;
import org.eclipse.core.runtime.IStatus;
import org.xml.sax.Attributes;

public  class XMIModelReaderDebug {

    private static Log log;
    public static XMIModelReaderDebug ajc$perSingletonInstance;

    static {
        log = CoCompose.getDefault().getLog();
        ajc$postClinit();
    }

    // advice entry points called from woven code
    public void ajc$after$be_ac_garvevex_cocompose_eclipse_debug_XMIModelReaderDebug$5e4(XMIModelReader r) {
        afterStartOwnedElement(r.getNamespace());
    }

    public void ajc$after$be_ac_garvevex_cocompose_eclipse_debug_XMIModelReaderDebug$66f(XMIModelReader r) {
        afterEndOwnedElement(r.getNamespace());
    }

    public void ajc$after$be_ac_garvevex_cocompose_eclipse_debug_XMIModelReaderDebug$6f6(XMIModelLinkReader r) {
        afterStartOwnedElement(r.getNamespace());
    }

    public void ajc$after$be_ac_garvevex_cocompose_eclipse_debug_XMIModelReaderDebug$785(XMIModelLinkReader r) {
        afterEndOwnedElement(r.getNamespace());
    }

    public void ajc$before$be_ac_garvevex_cocompose_eclipse_debug_XMIModelReaderDebug$810(Attributes attrs) {
        beforeStartMultiplicity(attrs);
    }

    /**
     * The namespace is joined into the message by its toString; a null namespace appears as null.
     */
    public static void afterStartOwnedElement(Namespace ns) {
    	log.log("Namespace now is "+ns, IStatus.INFO, null);
    	log.endLog(IStatus.INFO);
    }
    
    public static void afterEndOwnedElement(Namespace ns) {
    	log.log("Namespace re-set to "+ns, IStatus.INFO, null);
    	log.endLog(IStatus.INFO);
    }
    
    /**
     * Attributes.getValue returns null for a missing attribute, so lower 1 with no upper logs
     * Reading multiplicity [1..null].
     */
    public static void beforeStartMultiplicity(Attributes attrs) {
    	log.log("Reading multiplicity ["+attrs.getValue("lower")+".."+attrs.getValue("upper")+"]", IStatus.INFO, null);
    	log.endLog(IStatus.INFO);
    }

    public static XMIModelReaderDebug aspectOf() {
        XMIModelReaderDebug debug = ajc$perSingletonInstance;
        if (debug != null) {
            return debug;
        }
        throw new NoAspectBoundException();
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Called last in the static initializer, after log is set.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new XMIModelReaderDebug();
    }

}
