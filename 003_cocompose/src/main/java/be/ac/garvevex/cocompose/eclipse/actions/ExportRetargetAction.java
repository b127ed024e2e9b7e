package be.ac.garvevex.cocompose.eclipse.actions;

import org.eclipse.ui.actions.RetargetAction;

/**
 * Retarget action for export actions, allowing for dynamic handling of
 * actions.
 * 
 */
public class ExportRetargetAction extends RetargetAction {

    /**
     * Constructs an export retarget action.
     */
    public ExportRetargetAction() {
        // The id "export" must equal ExportAction's id so the retarget action routes to it.
        super("export", "&Export...");
    }

}
