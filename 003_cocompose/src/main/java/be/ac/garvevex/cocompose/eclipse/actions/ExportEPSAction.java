/*
 * Exports the diagram shown in a CoCompose editor as an EPS file in the workspace. run suggests a
 * name built from the editor's file, asks for a target path, stores it in the file field and wraps
 * performSave in a workspace operation shown in a progress dialog. performSave paints the root
 * figure into an EPSGraphics, turns its text into bytes and writes or creates the file. Any
 * exception is reported to the log, not thrown.
 */
package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.CoComposeEditor;
import be.ac.garvevex.cocompose.eclipse.draw2d.EPSGraphics;
import be.ac.garvevex.cocompose.log.Log;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.SaveAsDialog;

public class ExportEPSAction extends WorkbenchPartAction {

    /** The log to report messages to */
    Log log = CoCompose.getDefault().getLog();
    
	/**
	 * Holds the editor's file while the suggested name is built, then the chosen target;
	 * performSave reads it through getFile, so run must set it first.
	 */
	private IFile file = null;

	/**
	 * @param part
	 */
	public ExportEPSAction(IWorkbenchPart part) {
		super(part);
	}

	public void run() {
		// guaranteed to be casted properly since #calculateEnabled() checks
		// the type
		CoComposeEditor graphEditor = (CoComposeEditor) getWorkbenchPart();
		final SaveAsDialog dialog = new SaveAsDialog(graphEditor.getSite()
				.getWorkbenchWindow().getShell());

		file = ((IFileEditorInput) graphEditor.getEditorInput()).getFile();

		String filename = file.getName();
		// Keeps the text before the first dot, so "net.v2.ccp" gives "net" and the suggested name
		// "net.eps"; a name without a dot is used whole.
		if (filename.indexOf('.') > -1)
			filename = filename.substring(0, filename.indexOf('.'));
		filename += ".eps";

		dialog.setOriginalName(filename);
        dialog.open();
		IPath path = dialog.getResult();

		// A null result means the dialog was cancelled, so nothing is written.
		if (path == null)
			return;


		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		file = workspace.getRoot().getFile(path);


		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			public void execute(IProgressMonitor monitor) throws CoreException {
				try {
					performSave(monitor);
				} catch (Exception e) {
		            log.report(e);
				}
			}
		};
		
		try {
			// Runs on the UI thread (fork=false), where the live figures are painted. The model
			// itself is not saved, so the editor keeps its dirty state.
			new ProgressMonitorDialog(graphEditor.getSite().getWorkbenchWindow()
					.getShell()).run(false, true, op);
		} catch (Exception x) {
		    log.report(x);
		}

	}

	public void performSave(IProgressMonitor monitor) {
		CoComposeEditor editor = (CoComposeEditor) getWorkbenchPart();
		IFile file = getFile();

		String name = file.getName();
		// The same stem goes to EPSGraphics, so a target "net.eps" gives "net".
		if (name.indexOf('.') > -1)
			name = name.substring(0, name.indexOf('.'));
		try {
			EPSGraphics g = new EPSGraphics(name);

			AbstractGraphicalEditPart part = (AbstractGraphicalEditPart) editor.getGraphicalViewer()
					.getRootEditPart();
			// Painting the root edit part's figure draws the whole diagram into g.
			part.getFigure().paint(g);

			char[] eps = g.toString().toCharArray();
			byte[] beps = new byte[eps.length];
			// Each char becomes one byte holding its low eight bits.
			for (int i = 0; i < eps.length; i++)
				beps[i] = (byte) eps[i];
			ByteArrayInputStream input = new ByteArrayInputStream(beps);
			// An existing target is overwritten with force set and no local history kept;
			// otherwise it is created.
			if (file.exists())
				file.setContents(input, true, false, monitor);
			else
				file.create(input, true, monitor);
			g.dispose();
		} catch (Exception e) {
		    log.report(e);
		}
	}
	
    protected boolean calculateEnabled() {
        // run relies on this check for its cast to CoComposeEditor.
        return getWorkbenchPart() instanceof CoComposeEditor ;
    }

	protected void init() {
        setId("export");
        setText("Export to EPS...");
        setToolTipText("Export to EPS image...");
	}
	
	public IFile getFile() {
		return file;
	}
}
