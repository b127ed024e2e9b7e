/*
 * Single-page new-model wizard: the workbench calls init to store the workbench and selection,
 * addPages then builds the page from them, and finishing is delegated to that page.
 */
package be.ac.garvevex.cocompose.eclipse.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This is a simple wizard for creating a new CoCompose model.
 */
public class NewModelWizard extends Wizard implements INewWizard {
  private ModelWizardPage wizardPage = null;
  private IStructuredSelection selection = null;
  private IWorkbench workbench = null;
  
  public NewModelWizard() {
    super();
  }

  public void addPages() {
    // Relies on init having run first; otherwise the page gets a null workbench and selection.
    wizardPage = new ModelWizardPage(workbench, selection);
    addPage(wizardPage);
  }

  public boolean performFinish() {
    return wizardPage.finish();
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.workbench = workbench;
    this.selection = selection;
  }

}
