package be.ac.garvevex.cocompose.eclipse.wizards;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.CoComposeImages;
import be.ac.garvevex.cocompose.io.ModelWriter;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;

public class ModelWizardPage 
  extends WizardNewFileCreationPage
  implements SelectionListener
{
  /**
   * The counter is shared by all instances and only advances after a successful finish, so names
   * run newModel1.cocompose, newModel2.cocompose, and so on.
   */
  private static int ModelCount = 1;
  private IWorkbench workbench;
  private Log log = CoCompose.getDefault().getLog();

  /**
   * Constructor for ModelWizardPage.
   * 
   * @param workbench
   * @param selection
   */
  public ModelWizardPage(IWorkbench workbench, IStructuredSelection selection) {
    super("newModelPage1", selection);
    this.workbench = workbench;
    this.setTitle("New CoCompose Model");
    this.setDescription("Create new CoCompose design language model");
    this.setImageDescriptor(CoComposeImages.NEWMODEL_WIZBAN);
  }

  /**
   * @see IDialogPage#createControl(Composite)
   */
  public void createControl(Composite parent) {
    super.createControl(parent);
    this.setFileName(new StringBuffer("newModel").append(ModelCount).append(".cocompose").toString());
  }
  
  public void widgetSelected(SelectionEvent e) {}
  /**
   * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
   */
  public void widgetDefaultSelected(SelectionEvent e) { }
  
  /**
   * This method is invoked when the user has finished entering the
   * required information.
   * @return true if successful, false otherwise.
   */
  public boolean finish() {
    // cocompose extension is appended if not already supplied
    if (!getFileName().endsWith(".cocompose")) {
      // For example, "diagram" becomes "diagram.cocompose".
      this.setFileName(new StringBuffer(getFileName()).append(".cocompose").toString());
    }
    
    IFile newFile = createNewFile();
    if (newFile == null)
      return false; // creation failed
        
    // write model DSL contents to file
    try {
  	
      // generate empty model...
      ModelFactory factory = CoCompose.getDefault().getFactory();
      Model model = factory.createModel();
      
      // instantiate specific model writer
      ModelWriter writer = (ModelWriter)Class.forName(CoCompose.getDefault().getSetting("model.writer")).newInstance();
      
      // write to stream
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      writer.write(model,output);

      // set file contents by supplying a stream
      newFile.setContents(new ByteArrayInputStream(output.toByteArray()), true, false, null);
      output.close();
      
    }catch(Exception e) {
      // A failure while writing is reported and keeps the wizard open; no editor is opened on the
      // unwritten file.
      log.report(e);
      return false;
    }
  
    // Since the file resource was created, open it for editing
    if (!openFileEditor(newFile)) {
      return false;
    }
    // The counter moves on only when the file was created and the editor step succeeded.
    ModelCount = ModelCount + 1;
    return true;
  }

  /**
   * Opens an editor for the given file on the active
   * workbench page, if there is one.
   * 
   * @param file the file containing the model from which the contents must be shown
   * @return boolean True on success, false otherwise.
   */
  private boolean openFileEditor(IFile file) {
    try {
      // open workbench window and page
      IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
      IWorkbenchPage page = window.getActivePage();
      // With no active page nothing is opened, yet the result is still true.
      if(page != null)
        // open editor on file
        IDE.openEditor(page, file, true);
      return true;
    }
    catch (PartInitException e) {
      log.report(e);
      return false;
    }
  }
}
