/*
 * Writes a timestamped INFO entry through the shared Log whenever its after-advice method runs,
 * opening and closing the entry in one step. The static initializer sets log before it creates the
 * single instance, so any instance returned by aspectOf already has a log to write to.
 */
package be.ac.garvevex.cocompose.eclipse.debug;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.log.Log;

import java.util.Date;

import org.aspectj.lang.NoAspectBoundException;
import org.eclipse.core.runtime.IStatus;

public  class CoComposeEditorDebug {

    private static Log log;
    public static CoComposeEditorDebug ajc$perSingletonInstance;

    static {
        log = CoCompose.getDefault().getLog();
        ajc$postClinit();
    }

    // advice entry point called from woven code
    public void ajc$after$be_ac_garvevex_cocompose_eclipse_debug_CoComposeEditorDebug$57c() {
        afterPerformSave();
    }

    public static void afterPerformSave() {
    	log.log(">>> Model saved <<< "+(new Date()), IStatus.INFO, null);
    	log.endLog(IStatus.INFO);
    }

    /**
     * Returns the instance made during class initialization, and throws NoAspectBoundException if
     * ajc$perSingletonInstance is still null.
     */
    public static CoComposeEditorDebug aspectOf() {
        CoComposeEditorDebug debug = ajc$perSingletonInstance;
        if (debug != null) {
            return debug;
        }
        throw new NoAspectBoundException();
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new CoComposeEditorDebug();
    }

}
