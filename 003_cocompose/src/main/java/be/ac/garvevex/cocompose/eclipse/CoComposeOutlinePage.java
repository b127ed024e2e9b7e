/*
 * Shows the editor's model two ways on one outline page: as a GEF tree viewer, and as a scrollable
 * thumbnail of the editor's graphical viewer, each on its own page of a PageBook. createControl
 * builds the page book with the tree control and a blank canvas, then configures the viewer, joins
 * it to the editor's selection synchronizer and loads the model. The thumbnail is built the first
 * time the overview page is shown. A title change from the editor rebuilds both the tree and the
 * thumbnail. dispose undoes the synchronizer, listener and thumbnail hooks.
 */
package be.ac.garvevex.cocompose.eclipse;

import be.ac.garvevex.cocompose.eclipse.dnd.CoComposeTemplateTransferDropTargetListener;
import be.ac.garvevex.cocompose.eclipse.editparts.TreePartFactory;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.PageBook;

//-----------------------------------------------------------------------
//-----------------------------------------------------------------------
// CoComposeOutlinePage
//  Provides a tree-based overview of a CoCompose Editors content
//-----------------------------------------------------------------------
//-----------------------------------------------------------------------
public class CoComposeOutlinePage extends ContentOutlinePage 
                                  implements IAdaptable,
                                             IPropertyListener{
  
  /**
   * Page ids passed to showPage; any other value makes showPage do nothing.
   */
  protected static final int ID_OUTLINE  = 0;
  protected static final int ID_OVERVIEW = 1;

  private CoComposeEditor editor; 
  
  private IAction showOutlineAction;
  private IAction showOverviewAction; 
  
  private PageBook pageBook;
  private Control outline;
  private Canvas overview;
  /**
   * Set after the first switch to the overview, so later switches reuse the thumbnail instead of
   * building a new one.
   */
  private boolean overviewInitialized = false;
  /**
   * Null until initializeOverview finds both a model and a ScalableFreeformRootEditPart; each use
   * checks for null.
   */
  private Thumbnail thumbnail;
  
  //-----------------------------------------------------------------------
  public CoComposeOutlinePage(EditPartViewer viewer, CoComposeEditor editor){
    super(viewer);
    // The editor is required. The constructor registers a listener on it, and almost every method
    // dereferences it.
    Assert.isNotNull(editor);
    this.editor = editor;
    editor.addPropertyListener(this); //the outline must know when the model changes
  }

  //-----------------------------------------------------------------------
  public void init(IPageSite pageSite) {
    super.init(pageSite);
    // The page's own action bars get global handlers taken from the editor's registry, so the
    // workbench undo, redo and delete commands run the editor's actions while this page is active.
    ActionRegistry registry = editor.getActionRegistry();
    IActionBars bars = pageSite.getActionBars();
    String id;
    //define the action handlers for the delete, undo and redo actions
    id = "undo"; //$NON-NLS-1$
    bars.setGlobalActionHandler(id, registry.getAction(id));
    id = "redo"; //$NON-NLS-1$
    bars.setGlobalActionHandler(id, registry.getAction(id));
    id = "delete"; //$NON-NLS-1$
    bars.setGlobalActionHandler(id, registry.getAction(id));
    // Makes the newly set handlers take effect in the menus and toolbars.
    bars.updateActionBars();
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IPropertyListener#propertyChanged(java.lang.Object, int)
   */
  public void propertyChanged(Object source, int propId) {
    // For PROP_TITLE, both the tree contents and the overview are rebuilt from the editor's
    // current model. All other ids are ignored.
    if (propId == IWorkbenchPart.PROP_TITLE){
      initializeOutlineViewer();
      initializeOverview();
    }    
  }

/*---------------------------------------------------------------------------------------------*/
  //-----------------------------------------------------------------------
  protected void configureOutlineViewer() {
    // Sharing the editor's edit domain means commands issued from the tree run on the same command
    // stack as those from the graphical viewer.
    getViewer().setEditDomain(editor.getEditDomain());
    getViewer().setEditPartFactory(new TreePartFactory());
    ContextMenuProvider provider = new CoComposeContextMenuProvider(getViewer(), editor.getActionRegistry()); 
    getViewer().setContextMenu(provider);
    // Registering the menu under this id lets other contributions add entries to the outline's
    // context menu.
    getSite().registerContextMenu("be.ac.garvevex.cocompose.outline.contextmenu", provider, getSite().getSelectionProvider()); //$NON-NLS-1$
    // Gives the tree the same keyboard bindings as the editor.
    getViewer().setKeyHandler(editor.getCommonKeyHandler());
    
    // Add drop listener.
    getViewer().addDropTargetListener(
    		new CoComposeTemplateTransferDropTargetListener(getViewer()));
    
    //configure toolbar actions
    IToolBarManager tbm = getSite().getActionBars().getToolBarManager();
    // The two toolbar buttons act as a pair: each calls showPage, which checks one button and
    // unchecks the other.
    showOutlineAction = new Action() {
      public void run() {
        showPage(ID_OUTLINE);
      }
    };
    showOutlineAction.setImageDescriptor(CoComposeImages.OUTLINE_OBJ);
    tbm.add(showOutlineAction);
    
    showOverviewAction = new Action() {
      public void run() {
        showPage(ID_OVERVIEW);
      }
    }; 
    showOverviewAction.setImageDescriptor(CoComposeImages.OVERVIEW_OBJ);
    tbm.add(showOverviewAction);
    // Starts on the tree page. Both actions must exist before this call, because showPage sets
    // their checked state.
    showPage(ID_OUTLINE);
  }//configureOutlineViewer

  //-----------------------------------------------------------------------
  public void createControl(Composite parent){
    // The page book, not the viewer's own control, is what getControl returns as the page's
    // top-level widget.
    pageBook = new PageBook(parent, SWT.NONE);
    outline = getViewer().createControl(pageBook);
    // The canvas stays blank until initializeOverview gives it a LightweightSystem.
    overview = new Canvas(pageBook, SWT.NONE);
    pageBook.showPage(outline);

    // configureOutlineViewer runs after the page book and its pages exist, because its final
    // showPage call switches between them.
    configureOutlineViewer();
    hookOutlineViewer();
    initializeOutlineViewer();
  }
  
  //-----------------------------------------------------------------------
  public void dispose(){
    // The viewer is removed from the selection synchronizer before super.dispose tears the page
    // down; the editor and its viewport no longer tell the page of changes.
    unhookOutlineViewer();
    editor.removePropertyListener(this);
    if (thumbnail != null)
      thumbnail.deactivate();
    super.dispose();
  }

  //-----------------------------------------------------------------------
  public Object getAdapter(Class type){
    // Exposes the zoom manager of the editor's graphical root, so zoom contributions keep working
    // while this page is active. Every other type gives null.
    if (type == org.eclipse.gef.editparts.ZoomManager.class)
      return ((ScalableFreeformRootEditPart)editor.getGraphicalViewer().getRootEditPart()).getZoomManager();
    return null;
  }
  
  //-----------------------------------------------------------------------
  public Control getControl()
  {
    return pageBook;
  }
  
  //-----------------------------------------------------------------------
  protected void hookOutlineViewer() {         
    // The synchronizer keeps the tree's selection in step with the editor's graphical selection.
    editor.getSelectionSynchronizer().addViewer(getViewer());
  }
  
  //-----------------------------------------------------------------------
  protected void initializeOutlineViewer(){
    // With no model, the viewer keeps whatever contents it already had.
    if (editor.getModel() != null)
      getViewer().setContents(editor.getModel());
  }  

  //-----------------------------------------------------------------------
  protected void initializeOverview() {
    // Without a model the overview canvas stays empty. Each call makes a new LightweightSystem on
    // the same canvas, and the thumbnail it replaces stops following the editor's viewport.
    if (editor.getModel() == null) return;
    if (thumbnail != null)
      thumbnail.deactivate();
    // The old thumbnail is deactivated before this new LightweightSystem replaces the canvas
    // contents.
    LightweightSystem lws = new LightweightSystem(overview);    
    RootEditPart rep = editor.getGraphicalViewer().getRootEditPart();
    // For any other root type, no thumbnail is made, and the field keeps the previous, already
    // deactivated one.
    if (rep instanceof ScalableFreeformRootEditPart){
      ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart)rep;
      // The root figure is cast to a Viewport so the thumbnail can show the visible region and let
      // it be dragged.
      thumbnail = new ScrollableThumbnail((Viewport)root.getFigure());
      // Only the printable layers are drawn, so handles and feedback figures do not appear in the
      // thumbnail.
      thumbnail.setSource(root.getLayer(LayerConstants.PRINTABLE_LAYERS));
      lws.setContents(thumbnail);
    }    
  }

  //-----------------------------------------------------------------------
  protected void showPage(int id) {
    if (id == ID_OUTLINE) {
      showOutlineAction.setChecked(true);
      showOverviewAction.setChecked(false);
      pageBook.showPage(outline);
      // The thumbnail is hidden while the tree is shown.
      if (thumbnail != null) {
        thumbnail.setVisible(false);
      }
    } else if (id == ID_OVERVIEW) {
      // The first switch builds the thumbnail. After that, only propertyChanged rebuilds it.
      if (!overviewInitialized) {
        initializeOverview();
        overviewInitialized = true;
      }
      showOutlineAction.setChecked(false);
      showOverviewAction.setChecked(true);
      pageBook.showPage(overview);
      if (thumbnail != null) {
        thumbnail.setVisible(true);
      }
    }
  }

  //-----------------------------------------------------------------------
  protected void unhookOutlineViewer() {
    // Removes the viewer that hookOutlineViewer added. dispose calls this before the page is torn
    // down.
    editor.getSelectionSynchronizer().removeViewer(getViewer());
  }
}
