/*
 * Prints a model file picked in the workbench. When the selection becomes one file, that file is
 * read into a model by a reader class named in the plugin settings, and the model is kept. Running
 * the action builds an offscreen GEF viewer on a temporary shell, fills it with that model and
 * passes it to the shared print routine. The selection must be handled before the action runs,
 * since run uses the file and model stored there.
 */
package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.editparts.GraphicalPartFactory;
import be.ac.garvevex.cocompose.io.ModelReader;
import be.ac.garvevex.cocompose.lang.core.Model;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.print.PrintGraphicalViewerOperation;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CoComposePrintAction extends Action implements IObjectActionDelegate {
	
	private Object contents;
	private IFile selectedFile;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// do nothing
	}

	public void run(IAction action) {
		// A file whose model could not be read has been reported, and nothing is printed.
		if (getContents() == null)
			return;
		// The viewer needs a control to lay out its figures, so a hidden shell hosts it and is
		// disposed after printing.
		Shell shell = new Shell();
		GraphicalViewer viewer = new ScrollingGraphicalViewer();
		viewer.createControl(shell);
		viewer.setEditDomain(new DefaultEditDomain(null));
		viewer.setRootEditPart(new ScalableFreeformRootEditPart());
		viewer.setEditPartFactory(new GraphicalPartFactory());
		viewer.setContents(getContents());
		// Flushing creates the edit parts and figures now, before the print operation reads them.
		viewer.flush();
		print(viewer, selectedFile.getName());
		shell.dispose();
	}

	/**
	 * Asks the print mode, then the printer, and prints the viewer's contents as job name; the
	 * editor's print action prints through here too.
	 */
	public static void print(GraphicalViewer viewer, String name) {
		Shell shell = viewer.getControl().getShell();
		int printMode = new PrintModeDialog(shell).open();
		// -1 from the mode dialog ends printing before any printer is asked for.
		if (printMode == -1)
			return;
		
		PrintDialog dialog = new PrintDialog(shell, SWT.NONE);
		PrinterData data = dialog.open();
		
		// PrintDialog.open returns null when cancelled, so nothing is printed.
		if (data != null) {
			PrintGraphicalViewerOperation op;
			Printer printer = new Printer(data);
			op = new PrintGraphicalViewerOperation(printer, viewer);
			op.setPrintMode(printMode);
			op.run(name);
			// The printer holds system resources, which are released once the job has run.
			printer.dispose();
		}
	}

    public void selectionChanged(IAction action, ISelection selection) {
    	// Other selection kinds, and selections without exactly one element, keep the earlier file
    	// and model.
    	if (selection instanceof IStructuredSelection == false)
    		return;    	
    	IStructuredSelection sel = (IStructuredSelection)selection;
    	if (sel.size() != 1)
    		return;
    	
    	// The element is cast to IFile outside the try, so another element type is not caught
    	// below.
    	selectedFile = (IFile)sel.getFirstElement();
    	try{
    		// The reader is created reflectively through its no-argument constructor. Any failure
    		// in lookup, creation or reading goes to the catch.
    		ModelReader reader = (ModelReader)Class.forName(CoCompose.getDefault().getSetting("model.reader")).newInstance();
    		Model model = reader.read(selectedFile.getContents(false), selectedFile.getLocation().toString(),CoCompose.getDefault().getFactory());
    		setContents(model);
    	}catch(Exception e){
    		// The model of an earlier file is not printed under this one's name.
    		setContents(null);
    		CoCompose.getDefault().getLog().report(e);
    	}
    }
    
    protected Object getContents() {
		return contents;
	}
    
    protected void setContents(Object o) {
    	contents = o;
    }
}
