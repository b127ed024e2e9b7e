/*
 * Import wizard with exactly one page that implements the wizard interface directly rather than
 * extending a base class, so paging, buttons and titles are all answered by the methods here. The
 * page is built in addPages from the workbench and selection stored by init, and both canFinish
 * and performFinish are delegated to it.
 */
package be.ac.garvevex.cocompose.eclipse.wizards;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.log.Log;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A wizard for importing XMI models.
 */
public class XMIImportWizard implements IImportWizard {
  private IStructuredSelection selection = null;
  private IWorkbench workbench = null;
  private XMIImportWizardPage wizardPage = null;
  private IWizardContainer container = null;
  private Log log = CoCompose.getDefault().getLog();

  public XMIImportWizard() {
    super();
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.workbench = workbench;
    this.selection = selection;
  }

  /**
   * getPages, getStartingPage and getNextPage all hand out this one instance, so addPages must run
   * before any of them.
   */
  public void addPages() {
    wizardPage = new XMIImportWizardPage(this,workbench,selection); 
  }

  /**
   * Finish is enabled exactly when the page reports itself complete.
   */
  public boolean canFinish() {
    return wizardPage.isPageComplete();
  }

  public void createPageControls(Composite pageContainer) {
    // dummy
  }

  public void dispose() {
    // dummy
  }

  public IWizardContainer getContainer() {
    return container;
  }

  public Image getDefaultPageImage() {
    return null;
  }

  public IDialogSettings getDialogSettings() {
    return null;
  }

  /**
   * A null argument asks for the first page; after the single page there is no next one.
   */
  public IWizardPage getNextPage(IWizardPage page) {
    if(page == null)
      return wizardPage;
    else
      return null;
  }

  public IWizardPage getPage(String pageName) {
    if(wizardPage.getName().equals(pageName))
    	return wizardPage;
    else
      return null;
  }

  public int getPageCount() {
    return 1;
  }

  public IWizardPage[] getPages() {
    return new IWizardPage[] {wizardPage};
  }

  public IWizardPage getPreviousPage(IWizardPage page) {
    return null;
  }

  public IWizardPage getStartingPage() {
    return wizardPage;
  }

  public RGB getTitleBarColor() {
    return null;
  }

  public String getWindowTitle() {
    return "Import XMI model";
  }

  public boolean isHelpAvailable() {
    return false;
  }

  /**
   * One page needs no back or next buttons, but the container is asked to provide a progress
   * monitor.
   */
  public boolean needsPreviousAndNextButtons() {
    return false;
  }

  public boolean needsProgressMonitor() {
    return true;
  }

  public boolean performCancel() {
    return true;
  }

  public boolean performFinish() {
    return wizardPage.finish();
  }

  public void setContainer(IWizardContainer wizardContainer) {
    this.container = wizardContainer;
  }

}
