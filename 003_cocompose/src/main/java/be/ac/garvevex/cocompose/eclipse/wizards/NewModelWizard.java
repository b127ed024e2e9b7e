/*
 * Wizard for a new model: the workbench calls init with the workbench and selection, addPages
 * hands both to a single ModelWizardPage, and finishing delegates to that page.
 */
package be.ac.garvevex.cocompose.eclipse.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewModelWizard extends Wizard implements INewWizard {

	private ModelWizardPage wizardPage = null;
	private IStructuredSelection selection = null;
	private IWorkbench workbench = null;
	
    
    public NewModelWizard() {
    }
    
    public void addPages() {
		// Relies on init having run first; otherwise the page receives a null workbench and
		// selection.
		wizardPage = new ModelWizardPage(workbench, selection);
		addPage(wizardPage);
    }
    
	/**
	 * Returns true if the wizard should be closed, false if it should remain open.
	 */
    public boolean performFinish() {
		return wizardPage.finish();
    }    
    
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    	this.workbench = workbench;
    	this.selection = selection;
    }
}
