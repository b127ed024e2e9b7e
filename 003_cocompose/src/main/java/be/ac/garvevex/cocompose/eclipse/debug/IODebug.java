/*
 * Logs where a model is about to be read from, before either advised read runs, and closes that
 * entry in a separate after-advice method. The entry stays open across the read, so anything
 * logged during the read lands while it is open. Each beforeRead needs a matching endLogging.
 */
package be.ac.garvevex.cocompose.eclipse.debug;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.log.Log;

import java.io.InputStream;

import org.aspectj.lang.NoAspectBoundException;
import org.eclipse.core.runtime.IStatus;

public  class IODebug {

    private static Log log;
    public static IODebug ajc$perSingletonInstance;

    static {
        log = CoCompose.getDefault().getLog();
        ajc$postClinit();
    }

    // advice entry points called from woven code
    public void ajc$before$be_ac_garvevex_cocompose_eclipse_debug_IODebug$52d(String uri, ModelFactory factory) {
        beforeRead(uri);
    }

    public void ajc$before$be_ac_garvevex_cocompose_eclipse_debug_IODebug$5bd(InputStream input, ModelFactory factory) {
        // Uses the stream's toString as its description; a null input throws NullPointerException
        // here.
        beforeRead(input.toString());
    }

    public void ajc$after$be_ac_garvevex_cocompose_eclipse_debug_IODebug$66a() {
        endLogging();
    }

    public static void beforeRead(String msg) {
        log.log("reading model from " + msg, IStatus.INFO, null);
    }

    /**
     * Closes the entry opened by beforeRead, at the same INFO level.
     */
    public static void endLogging() {
        log.endLog(IStatus.INFO);
    }

    public static IODebug aspectOf() {
        IODebug debug = ajc$perSingletonInstance;
        if (debug != null) {
            return debug;
        }
        throw new NoAspectBoundException();
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new IODebug();
    }

}
