/*
 * Provides the new-file page of the model creation wizard. It proposes a numbered default name. On
 * finish it creates the file, fills it with a newly created model serialized by the writer class
 * named in the "model.writer" setting, and opens the file in an editor.
 */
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

public class ModelWizardPage extends WizardNewFileCreationPage 
								implements SelectionListener {

	/**
	 * Static, so the numbering carries across wizard runs; it advances only after the model was
	 * written and the editor step succeeded.
	 */
	private static int ModelCount = 1;
	private IWorkbench workbench;
	private Log log = CoCompose.getDefault().getLog();

	public ModelWizardPage(IWorkbench workbench, IStructuredSelection selection) {
		super("newModelPage1", selection);
		this.workbench = workbench;
		setTitle("New CoCompose Model");
		setDescription("Create new CoCompose design language model");
		
		setImageDescriptor(CoComposeImages.NEWMODEL_WIZBAN);
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		// For example, the first page proposes "newModel1.cocompose", and after one successful
		// finish the next page proposes "newModel2.cocompose".
		setFileName("newModel"+ModelCount+".cocompose");
	}
	
	public void widgetSelected(SelectionEvent e) {
		
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	
	public boolean finish() {
	
		// A typed name such as "design" becomes "design.cocompose"; the extension is added before
		// the file is created.
		if( !getFileName().endsWith(".cocompose") ) {
			setFileName(getFileName()+".cocompose");
		}
		
		IFile newFile = createNewFile();
		
		// A null file means creation did not succeed, so the wizard stays open.
		if( newFile == null )
			return false;
		
		try {
			ModelFactory factory = CoCompose.getDefault().getFactory();
			
			Model model = factory.createModel();
			
			// The writer class is loaded by name and must have a public no-argument constructor.
			ModelWriter writer = (ModelWriter)Class.forName(CoCompose.getDefault().getSetting("model.writer")).newInstance();
						
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			
			writer.write(model, output);
			
			// The model is written to memory first; the bytes then replace the file's contents,
			// with force set to true and no local history kept.
			newFile.setContents(new ByteArrayInputStream(output.toByteArray()), true, false, null);
			
			output.close();
		}
		catch (Exception e) {
			// A failed write is reported and keeps the wizard open; no editor is opened on the
			// unwritten file.
			log.report(e);
			return false;
		}		

		if (!openFileEditor(newFile))
			return false;
		
		ModelCount++;
		return true;
	}

	protected boolean openFileEditor(IFile file) {
		
		try {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			IWorkbenchPage page= window.getActivePage();
			if (page != null) {
				IDE.openEditor(page, file, true);
			}		
			// With no active page, no editor is opened, yet this still counts as success.
			return true;
		}
		catch (PartInitException e) {
			log.report(e);
			return false;
		}
	}	
}
