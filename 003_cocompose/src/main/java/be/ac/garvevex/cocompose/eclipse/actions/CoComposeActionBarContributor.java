/*
 * Builds the workbench actions for the CoCompose editor and places them in its toolbar and menus.
 * buildActions registers retarget actions, and declareGlobalActionKeys adds the print key. The two
 * contribute methods then look those actions up by id. Any id fetched there must be registered
 * here first, or the lookup finds nothing.
 */
package be.ac.garvevex.cocompose.eclipse.actions;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.AlignmentRetargetAction;
import org.eclipse.gef.ui.actions.CopyRetargetAction;
import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.PasteRetargetAction;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Entry point for adding workbench actions.
 * 
 */
public class CoComposeActionBarContributor extends ActionBarContributor {
  
  /**
   * Start building actions
   */
  protected void buildActions() {
    // Copy, paste and delete are registered but never placed on the toolbar or menus here;
    // registering them still lets the editor's own actions answer the workbench's global Edit
    // commands.
    addRetargetAction(new UndoRetargetAction());
    addRetargetAction(new RedoRetargetAction());
    addRetargetAction(new DeleteRetargetAction());
    addRetargetAction(new CopyRetargetAction());
    addRetargetAction(new PasteRetargetAction());

    addRetargetAction(new AlignmentRetargetAction(PositionConstants.LEFT));
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.CENTER));
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.RIGHT));
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.TOP));
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.MIDDLE));
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.BOTTOM));
    
    addRetargetAction(new ZoomInRetargetAction());
    addRetargetAction(new ZoomOutRetargetAction());
    
    // contributeToMenu fetches this action by the literal id "export", so that string must match
    // the id ExportRetargetAction carries.
    addRetargetAction(new ExportRetargetAction());
  }

  /**
   * Keep a reference to selected global actions
   */
  protected void declareGlobalActionKeys() {
    // Print has no retarget action here; declaring its key only lets the editor's print action
    // serve the workbench's global Print command.
    addGlobalActionKey(ActionFactory.PRINT.getId());
  }

  /**
   * Contributes a number of buttons to the toolbar
   * @param tbm the tool bar manager to contribute toolbar
   */
  public void contributeToToolBar(IToolBarManager tbm) {
    
    tbm.add(getAction(ActionFactory.UNDO.getId()));
    tbm.add(getAction(ActionFactory.REDO.getId()));
    tbm.add(new Separator());

    tbm.add(getAction(GEFActionConstants.ALIGN_LEFT));
    tbm.add(getAction(GEFActionConstants.ALIGN_CENTER));
    tbm.add(getAction(GEFActionConstants.ALIGN_RIGHT));
    tbm.add(new Separator());
    tbm.add(getAction(GEFActionConstants.ALIGN_TOP));
    tbm.add(getAction(GEFActionConstants.ALIGN_MIDDLE));
    tbm.add(getAction(GEFActionConstants.ALIGN_BOTTOM));
    tbm.add(new Separator());
    
    // The zoom combo works through the page, so it follows whichever editor is active there.
    tbm.add(new ZoomComboContributionItem(getPage()));
  }

  /**
   * Contribute elements to the menu bar
   * @param menubar the menu bar manager
   */
  public void contributeToMenu(IMenuManager menubar) {
    // The parent's contributions go in first, so the Edit menu used as the anchor below is already
    // in place.
    super.contributeToMenu(menubar);
    
    MenuManager modelMenu = new MenuManager("&Model");
    modelMenu.add(getAction("export"));
    menubar.insertAfter("edit", modelMenu);
    
    MenuManager viewMenu = new MenuManager("&View");
    viewMenu.add(getAction(GEFActionConstants.ZOOM_IN));
    viewMenu.add(getAction(GEFActionConstants.ZOOM_OUT));
    // Both menus are inserted directly after "edit", so View, added second, sits before Model: the
    // bar reads Edit, View, Model.
    menubar.insertAfter("edit", viewMenu);
  }
}
