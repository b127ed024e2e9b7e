package be.ac.garvevex.cocompose.eclipse;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.actions.ApplySolutionPatternAction;
import be.ac.garvevex.cocompose.eclipse.debug.CoComposeEditorDebug;
import be.ac.garvevex.cocompose.eclipse.actions.CoComposeCopyAction;
import be.ac.garvevex.cocompose.eclipse.actions.CoComposePasteAction;
import be.ac.garvevex.cocompose.eclipse.actions.CoComposePrintAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateAndConstraintAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateElementConstraintAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateImplementationGeneratorAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateImplementationPatternAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateImplementationRolePartAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateModelPropertyAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateModelTransformationAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateOrConstraintAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateSimplePropertyAction;
import be.ac.garvevex.cocompose.eclipse.actions.CreateSolutionPatternAction;
import be.ac.garvevex.cocompose.eclipse.actions.ExportAction;
import be.ac.garvevex.cocompose.eclipse.dnd.CoComposeTemplateTransferDropTargetListener;
import be.ac.garvevex.cocompose.eclipse.dnd.TextTransferDropTargetListener;
import be.ac.garvevex.cocompose.eclipse.editparts.GraphicalPartFactory;
import be.ac.garvevex.cocompose.eclipse.palette.CoComposePaletteCustomizer;
import be.ac.garvevex.cocompose.io.ModelReader;
import be.ac.garvevex.cocompose.io.ModelWriter;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.EventObject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.DirectEditAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.parts.GraphicalEditorWithPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The GEF editor the workbench opens on a CoCompose model file.
 * 
 */
public class CoComposeEditor extends GraphicalEditorWithPalette {

  /**
   * Shared settings: the model factory, reader and writer classes, the shared models and the log.
   */
  private CoCompose settings = CoCompose.getDefault();
  private Log log = settings.getLog();

  private Model model = null;
  private KeyHandler sharedKeyHandler = null;

  public CoComposeEditor() {
    // The edit domain asks for the palette root as it is set, so the plug-in must already exist.
    setEditDomain(new DefaultEditDomain(this));
  }

  /**
   * @return the model shown in this editor
   */
  public Model getModel() {
    return model;
  }

  /**
   * Shows the given model and fires the title property, on which the outline page rebuilds
   * itself.
   * @param model the new model
   */
  public void setModel(Model model) {
    this.model = model;
    // Before createPartControl there is no viewer yet; initializeGraphicalViewer sets the contents
    // then.
    if(getGraphicalViewer() != null)
      getGraphicalViewer().setContents(model);
    firePropertyChange(PROP_TITLE);
  }

  /**
   * Reads the model of the file input with the reader class named by the model.reader setting.
   * The model is one of CoCompose's shared models while the editor is open.
   */
  protected void setInput(IEditorInput input) {
    super.setInput(input);
    IFile file = ((IFileEditorInput)input).getFile();
    setPartName(file.getName());
    try {
      ModelReader reader = (ModelReader)Class.forName(settings.getSetting("model.reader")).newInstance();
      Model model = reader.read(file.getContents(false), file.getLocation().toString(), settings.getFactory());
      settings.addSharedModel(model);
      setModel(model);
    } catch(Exception e) {
      log.report(e);
    }
  }

  public void dispose() {
    if(getModel() != null)
      settings.removeSharedModel(getModel());
    super.dispose();
  }

  public void doSave(IProgressMonitor monitor) {
    performSave(monitor);
  }

  /**
   * Writes the model with the writer class named by the model.writer setting into the input
   * file, then marks the command stack saved. A failure is reported and leaves the editor dirty.
   */
  protected void performSave(IProgressMonitor monitor) {
    try {
      ModelWriter writer = (ModelWriter)Class.forName(settings.getSetting("model.writer")).newInstance();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      writer.write(getModel(), out);
      IFile file = ((IFileEditorInput)getEditorInput()).getFile();
      file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, monitor);
      getCommandStack().markSaveLocation();
    } catch(Exception e) {
      log.report(e);
    }
    CoComposeEditorDebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_eclipse_debug_CoComposeEditorDebug$57c();
  }

  /**
   * Announces the dirty state with each command, so that the save action and the workbench follow
   * it.
   */
  public void commandStackChanged(EventObject event) {
    firePropertyChange(PROP_DIRTY);
    super.commandStackChanged(event);
  }

  protected PaletteRoot getPaletteRoot() {
    return CoComposePlugin.createPalette();
  }

  protected void configurePaletteViewer() {
    super.configurePaletteViewer();
    // The palette's context menu offers Customize..., which opens the customizer's pages.
    getPaletteViewer().setContextMenu(new PaletteContextMenuProvider(getPaletteViewer()));
    getPaletteViewer().setCustomizer(new CoComposePaletteCustomizer());
  }

  protected void initializePaletteViewer() {
    super.initializePaletteViewer();
    // Palette entries can be dragged onto the diagram or the outline.
    getPaletteViewer().addDragSourceListener(new TemplateTransferDragSourceListener(getPaletteViewer()));
  }

  protected void configureGraphicalViewer() {
    super.configureGraphicalViewer();
    GraphicalViewer viewer = getGraphicalViewer();
    // The outline and the export actions cast the root to ScalableFreeformRootEditPart.
    ScalableFreeformRootEditPart root = new ScalableFreeformRootEditPart();
    viewer.setRootEditPart(root);
    viewer.setEditPartFactory(new GraphicalPartFactory());

    ContextMenuProvider provider = new CoComposeContextMenuProvider(viewer, getActionRegistry());
    viewer.setContextMenu(provider);
    getSite().registerContextMenu("be.ac.garvevex.cocompose.editor.contextmenu", provider, viewer); //$NON-NLS-1$
    viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer).setParent(getCommonKeyHandler()));

    // The zoom actions need the root's zoom manager, which exists only now.
    IAction action = new ZoomInAction(root.getZoomManager());
    getActionRegistry().registerAction(action);
    action = new ZoomOutAction(root.getZoomManager());
    getActionRegistry().registerAction(action);
  }

  protected void initializeGraphicalViewer() {
    GraphicalViewer viewer = getGraphicalViewer();
    viewer.setContents(getModel());
    viewer.addDropTargetListener(new CoComposeTemplateTransferDropTargetListener(viewer));
    viewer.addDropTargetListener(new TextTransferDropTargetListener(viewer, TextTransfer.getInstance()));
  }

  /**
   * Registers GEF's own actions (undo, redo, select all, delete, save), then every action the
   * context menu and the action bar contributor look up by id.
   */
  protected void createActions() {
    super.createActions();
    ModelFactory factory = settings.getFactory();
    try {
      registerSelectionAction(new CreateSolutionPatternAction(this, factory));
      registerSelectionAction(new CreateModelTransformationAction(this, factory));
      registerSelectionAction(new CreateImplementationPatternAction(this, factory));
      registerSelectionAction(new CreateImplementationGeneratorAction(this, factory));
      registerSelectionAction(new CreateImplementationRolePartAction(this, factory));
      registerSelectionAction(new CreateSimplePropertyAction(this, factory));
      registerSelectionAction(new CreateModelPropertyAction(this, factory));
      registerSelectionAction(new CreateElementConstraintAction(this, factory));
      registerSelectionAction(new CreateAndConstraintAction(this, factory));
      registerSelectionAction(new CreateOrConstraintAction(this, factory));
    } catch(ClassNotFoundException e) {
      log.report(e);
    }
    registerSelectionAction(new ApplySolutionPatternAction(this, factory));
    registerSelectionAction(new CoComposeCopyAction(this));
    // CoComposePasteAction and CoComposePasteTemplateAction share the id "paste", ExportAction and
    // ExportEPSAction the id "export": the fuller one of each is registered.
    registerSelectionAction(new CoComposePasteAction(this));
    registerSelectionAction(new ExportAction(this));
    registerSelectionAction(new DirectEditAction((IWorkbenchPart)this));

    registerSelectionAction(new AlignmentAction((IWorkbenchPart)this, PositionConstants.LEFT));
    registerSelectionAction(new AlignmentAction((IWorkbenchPart)this, PositionConstants.CENTER));
    registerSelectionAction(new AlignmentAction((IWorkbenchPart)this, PositionConstants.RIGHT));
    registerSelectionAction(new AlignmentAction((IWorkbenchPart)this, PositionConstants.TOP));
    registerSelectionAction(new AlignmentAction((IWorkbenchPart)this, PositionConstants.MIDDLE));
    registerSelectionAction(new AlignmentAction((IWorkbenchPart)this, PositionConstants.BOTTOM));

    // Replaces GEF's print action: the print mode is asked first, as for a model file.
    getActionRegistry().registerAction(new PrintAction(this) {
      public void run() {
        CoComposePrintAction.print(getGraphicalViewer(), getTitle());
      }
    });
  }

  /**
   * Registers the action and updates it on every selection change.
   */
  protected void registerSelectionAction(IAction action) {
    getActionRegistry().registerAction(action);
    getSelectionActions().add(action.getId());
  }

  /**
   * Key bindings shared by the graphical viewer and the outline: Delete deletes, F2 edits
   * directly.
   * @return the common key handler
   */
  public KeyHandler getCommonKeyHandler() {
    if(sharedKeyHandler == null) {
      sharedKeyHandler = new KeyHandler();
      sharedKeyHandler.put(KeyStroke.getPressed(SWT.DEL, SWT.DEL, 0),
        getActionRegistry().getAction(ActionFactory.DELETE.getId()));
      sharedKeyHandler.put(KeyStroke.getPressed(SWT.F2, 0),
        getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT));
    }
    return sharedKeyHandler;
  }

  /**
   * Hands out the outline page and the zoom manager; GEF adds the property sheet page, the
   * command stack and the rest.
   */
  public Object getAdapter(Class type) {
    if(type == IContentOutlinePage.class)
      return new CoComposeOutlinePage(new TreeViewer(), this);
    if(type == ZoomManager.class)
      return ((ScalableFreeformRootEditPart)getGraphicalViewer().getRootEditPart()).getZoomManager();
    return super.getAdapter(type);
  }

  /*
   * Made public for the outline page, the commands and the actions.
   */
  public ActionRegistry getActionRegistry() {
    return super.getActionRegistry();
  }

  public DefaultEditDomain getEditDomain() {
    return super.getEditDomain();
  }

  public GraphicalViewer getGraphicalViewer() {
    return super.getGraphicalViewer();
  }

  public SelectionSynchronizer getSelectionSynchronizer() {
    return super.getSelectionSynchronizer();
  }
}
