/*
 * Logs the location of an icon before it is checked, accepting either a file path string or a URL.
 * Each entry is closed at once, so nothing nests beneath it. Both entry points go through
 * beforeImageExistsAt, using the singleton built in the static initializer.
 */
package be.ac.garvevex.cocompose.eclipse.debug;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.log.Log;

import java.net.URL;

import org.aspectj.lang.NoAspectBoundException;
import org.eclipse.core.runtime.IStatus;

public  class IconValidatorDebug {

    private static Log log;
    public static IconValidatorDebug ajc$perSingletonInstance;

    static {
        log = CoCompose.getDefault().getLog();
        ajc$postClinit();
    }

    // advice entry points called from woven code
    public void ajc$before$be_ac_garvevex_cocompose_eclipse_debug_IconValidatorDebug$57e(String file) {
        beforeImageExistsAt(file);
    }

    public void ajc$before$be_ac_garvevex_cocompose_eclipse_debug_IconValidatorDebug$608(URL url) {
        // A null url throws NullPointerException before anything is logged.
        beforeImageExistsAt(url.toString());
    }
	
    public static void beforeImageExistsAt(String uri) {
        log.log("icon URI = " + uri, IStatus.INFO, null);
        log.endLog(IStatus.INFO);
    }

    /**
     * Throws NoAspectBoundException if the static initializer has not set the instance.
     */
    public static IconValidatorDebug aspectOf() {
        IconValidatorDebug debug = ajc$perSingletonInstance;
        if (debug != null) {
            return debug;
        }
        throw new NoAspectBoundException();
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new IconValidatorDebug();
    }

}
