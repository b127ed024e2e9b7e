package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.CoComposeEditor;
import be.ac.garvevex.cocompose.eclipse.draw2d.AWTGraphics;
import be.ac.garvevex.cocompose.eclipse.editparts.GraphicalPartFactory;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.log.Log;

import cwi.SVGGraphics.SVGGraphics;

import java.awt.Canvas;
import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.jibble.epsgraphics.EpsGraphics2D;

/**
 * Exports a CoCompose model (<code>IFile</code>) to a given format.
 * 
 */
public class ExportAction extends SelectionAction {

    /**
     * Errors during export are reported through this log rather than thrown, so the progress
     * dialog never sees them.
     */
    Log log = CoCompose.getDefault().getLog();

    /**
     * The model captured from the selection; it stays null until handleSelectionChanged finds an
     * element that belongs to a model, and the action is disabled while it is null.
     */
    private Object contents = null;

    /**
     * At first this holds the edited file; run replaces it with the chosen export target, which
     * performSaveEPS and performSaveSVG read through getFile.
     */
    private IFile file = null;

    /**
     * Constructs a new export action.
     * @param workbenchPart
     *            The <code>IWorkbenchPart</code> referencing the CoCompose
     *            model to be exported.
     */
    public ExportAction(IWorkbenchPart workbenchPart) {
        super(workbenchPart);
    }

    /**
     * @see org.eclipse.gef.ui.actions.SelectionAction#run()
     */
    public void run() {
        // The cast holds because calculateEnabled only enables the action for a CoComposeEditor.
        CoComposeEditor editor = (CoComposeEditor) getWorkbenchPart();
        SaveAsDialog dialog = new SaveAsDialog(editor.getSite()
                .getWorkbenchWindow().getShell());
        // get the current file, construct a default filename for export from
        // that
        file = ((IFileEditorInput) editor.getEditorInput()).getFile();
        // The suggested name is the editor file's name cut at its first dot, e.g. "shop.model.ccm"
        // gives "shop".
        dialog.setOriginalName(stripFilename(file));
        dialog.open();
        IPath path = dialog.getResult();
        if (path == null) {
            // user cancelled the dialog
            return;
        }
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // From here on, the field names the export target, not the model file being edited.
        file = workspace.getRoot().getFile(path);
        // Make sure that extension determines the output; if extension is
        // unsupported: report
        WorkspaceModifyOperation operation;
        // The extension test is case-sensitive, so "out.EPS" goes to the unsupported branch.
        if (file.getName().endsWith(".eps")) {
            operation = buildEPSOperation();
        } else if (file.getName().endsWith(".svg")) {
            operation = buildSVGOperation();
        } else {
            // Not a recognized format...
            log.report(new IOException("Don't know how to export to "
                    + file.getName()
                    + "; currently only EPS and SVG formats are supported."));
            return;
        }
        try {
            // The operation is not forked, so it runs on the UI thread, which SWT needs for the
            // Shell that getRootEditPart creates.
            // The model itself is not saved, so the editor keeps its dirty state.
            new ProgressMonitorDialog(editor.getSite().getWorkbenchWindow()
                    .getShell()).run(false, // don't fork
                    true, // cancel = true
                    operation);
        } catch (Exception e) {
            log.report(e);
        }
    }

    /**
     * Exports the contents to EPS
     * @param monitor
     *            the <code>IProgressMonitor</code> to report on.
     */
    public void performSaveEPS(IProgressMonitor monitor) {
        // This local variable shadows the field; it is the export target chosen in run.
        IFile file = getFile();
        String name = stripFilename(file);
        if (name.indexOf('.') > -1) {
            // The name without its extension becomes the EPS document title.
            name = name.substring(0, name.indexOf('.'));
        }
        Graphics2D epsg;
        try {
            AbstractGraphicalEditPart part = (AbstractGraphicalEditPart) getRootEditPart();
            // AWTGraphics draws onto the underlying EpsGraphics2D.
            epsg = new EpsGraphics2D(name);
            AWTGraphics g = new AWTGraphics(epsg);
            g.setFontSizeFactor(1.2f);
            part.getFigure().paint(g);
            // Each char keeps only its low byte, so the EPS text must stay within the 8-bit range.
            char[] eps = g.toString().toCharArray();
            byte[] beps = new byte[eps.length];
            for (int i = 0; i < eps.length; i++) {
                beps[i] = (byte) eps[i];
            }
            ByteArrayInputStream input = new ByteArrayInputStream(beps);
            // An existing file is overwritten with force set and no local history; a missing one
            // is created.
            if (file.exists()) {
                file.setContents(input, true, false, monitor);
            } else {
                file.create(input, true, monitor);
            }
            g.dispose();
            // The hidden shell of the viewer painted from is released.
            part.getViewer().getControl().getShell().dispose();
        } catch (Exception e) {
            log.report(e);
        }
    }

    /**
     * Exports the contents to SVG
     * @param monitor
     *            the <code>IProgressMonitor</code> to report on.
     */
    public void performSaveSVG(IProgressMonitor monitor) {
        IFile file = getFile();
        stripFilename(file);
        try {
            AbstractGraphicalEditPart part = (AbstractGraphicalEditPart) getRootEditPart();
            // The canvas gets the content pane's client area, so the SVG size matches the drawn
            // diagram.
            Rectangle b = part.getContentPane().getClientArea();
            Canvas component = new Canvas();
            component.setBounds(b.x, b.y, b.width, b.height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);
            SVGGraphics svgg = SVGGraphics.create(ps, component);
            AWTGraphics g = new AWTGraphics(svgg);
            part.getFigure().paint(g);
            // The document is finished before its bytes are copied out of the buffer.
            svgg.close();
            ByteArrayInputStream input = new ByteArrayInputStream(
                    out.toByteArray());
            if (file.exists()) {
                file.setContents(input, true, false, monitor);
            } else {
                file.create(input, true, monitor);
            }
            g.dispose();
            // The hidden shell of the viewer painted from is released.
            part.getViewer().getControl().getShell().dispose();
        } catch (Exception e) {
            log.report(e);
        }
    }

    /**
     * Generates and returns a <code>RootEditPart</code> for the current model
     * contents.
     * @return a <code>RootEditPart</code> for the current model contents
     */
    protected RootEditPart getRootEditPart() {
        // The diagram is painted from a fresh viewer in its own Shell, so the editor's zoom and
        // scroll do not affect the export.
        Shell shell = new Shell();
        GraphicalViewer viewer = new ScrollingGraphicalViewer();
        viewer.createControl(shell);
        viewer.setEditDomain(new DefaultEditDomain(null));
        viewer.setRootEditPart(new ScalableFreeformRootEditPart());
        viewer.setEditPartFactory(new GraphicalPartFactory());
        // make sure to set the contents of the viewer to the right model !
        viewer.setContents(getContents());
        // Flushing builds the edit parts and figures now, so the figure can be painted straight
        // away.
        viewer.flush();
        return viewer.getRootEditPart();
    }

    /**
     * @see org.eclipse.gef.ui.actions.SelectionAction#handleSelectionChanged()
     */
    protected void handleSelectionChanged() {
        ISelection selection = getSelection();
        // For any other selection the previously captured model is kept.
        if (!(selection instanceof IStructuredSelection))
            return;
        IStructuredSelection sel = (IStructuredSelection) selection;
        Object obj = sel.getFirstElement();
        if (obj instanceof EditPart) {
            Object model = ((EditPart) obj).getModel();
            // Elements that are not attached to a model leave the contents unchanged.
            if (model instanceof ModelElement
                    && ((ModelElement) model).getModel() != null) {
                setContents(((ModelElement) model).getModel());
                refresh();
            }
        }
    }

    /**
     * Enable the action only if the selection of the IWorkBenchPart yields a
     * root model. The contents is grabbed by the selection.
     * @return true if an editor is present and a model root is captured
     * @see #handleSelectionChanged()
     */
    protected boolean calculateEnabled() {
        if (getWorkbenchPart() instanceof CoComposeEditor
                && getContents() != null) {
            return true;
        }
        return false;
    }

    /**
     * Initializes the labels for the action
     * @see org.eclipse.gef.ui.actions.SelectionAction#init()
     */
    protected void init() {
        // This id must match the one in ExportRetargetAction for the retarget action to reach this
        // handler.
        setId("export");
        setText("&Export...");
        setToolTipText("Export to external format...");
    }

    /**
     * Returns the current file of the workbenchpart
     * @return the current workspace file of the workbenchpart
     */
    public IFile getFile() {
        return file;
    }

    /**
     * Turns the name of the file into a plain filename without an
     * extension.
     * @param file
     *            the <code>IFile</code> to map
     * @return a plain filename of the input
     */
    protected String stripFilename(IFile file) {
        String name = file.getName();
        if (name.indexOf('.') > -1) {
            name = name.substring(0, name.indexOf('.'));
        }
        return name;
    }

    /**
     * Access to the contents set
     * @return the contents to be exposed
     */
    protected Object getContents() {
        return contents;
    }

    /**
     * Allows to change the contents
     * @param o
     *            the <code>Object</code> to expose
     */
    protected void setContents(Object o) {
        contents = o;
    }

    /**
     * Builds and returns the appropriate
     * <code>WorkspaceModifyOperation</code> for an EPS operation
     * @return a <code>WorkspaceModifyOperation</code>
     */
    private WorkspaceModifyOperation buildEPSOperation() {
        return new WorkspaceModifyOperation() {
            public void execute(IProgressMonitor monitor) throws CoreException {
                try {
                    // Failures are logged here, so the workspace operation always completes
                    // normally.
                    performSaveEPS(monitor);
                } catch (Exception e) {
                    log.report(e);
                }
            }
        };
    }

    /**
     * Builds and returns the appropriate
     * <code>WorkspaceModifyOperation</code> for an SVG operation
     * @return a <code>WorkspaceModifyOperation</code>
     */
    private WorkspaceModifyOperation buildSVGOperation() {
        return new WorkspaceModifyOperation() {
            public void execute(IProgressMonitor monitor) throws CoreException {
                try {
                    performSaveSVG(monitor);
                } catch (Exception e) {
                    log.report(e);
                }
            }
        };
    }

}
