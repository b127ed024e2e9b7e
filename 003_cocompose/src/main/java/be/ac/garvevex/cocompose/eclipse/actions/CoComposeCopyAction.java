package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;

import java.util.List;
import java.util.Vector;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * A CoCompose specific CopyAction
 * 
 * @see org.eclipse.gef.ui.actions.CopyTemplateAction
 * 
 */
public class CoComposeCopyAction extends SelectionAction {

  /**
   * The List of top-level ModelElements to copy, or null when there is nothing to copy. Null
   * disables the action.
   */
  private Object template = null;

  /**
   * Initializes the action with the editor as part.
   * 
   * @param part
   *            The editor that has this action
   */
  public CoComposeCopyAction(IWorkbenchPart part) {
    super(part);
  }

  /**
   * @see org.eclipse.ui.actions.WorkbenchPartAction#dispose()
   */
  public void dispose() {
    template = null;
  }

  /**
   * Puts the list of copied model elements on the clipboard.
   */
  public void run() {
    // Places the list object itself on the clipboard. Each later selection change builds a new
    // list, so the clipboard contents stay fixed.
    Clipboard.getDefault().setContents(template);
  }

  /**
   * @see org.eclipse.gef.ui.actions.SelectionAction#init()
   */
  protected void init() {
    setId(ActionFactory.COPY.getId());
    setText(GEFMessages.CopyAction_Label);
    setToolTipText(GEFMessages.CopyAction_Tooltip);
  }

  /**
   * Returns true if there are model elements to copy.
   * 
   * @return <code>true</code> if the action should be enabled
   */
  protected boolean calculateEnabled() {
    if (template != null)
      return true;
    return false;
  }

  /**
   * @see org.eclipse.gef.ui.actions.SelectionAction#handleSelectionChanged()
   */
  protected void handleSelectionChanged() {
    ISelection s = getSelection();
    // A selection that is not structured leaves the previous template, and the enablement,
    // unchanged.
    if (!(s instanceof IStructuredSelection))
      return;
    
    IStructuredSelection selection = (IStructuredSelection) s;

    template = null;
    List toclip = new Vector();
    List elements = selection.toList();

    for (int i = 0; i < elements.size(); i++) {
      Object obj = elements.get(i);
      if(obj instanceof EditPart) {
        Object model = ((EditPart)obj).getModel();
        // Elements without a namespace are never copied.
        if (model instanceof ModelElement && ((ModelElement)model).getNamespace() != null)
          toclip.add(model);
      }
    }
    
    // Remove elements that have their containers in this list.
    List remove = new Vector();
    // Only the direct namespace is checked, against the full list, because removal waits until
    // after the loop. A, B in A, C in B: B and C are dropped. A and C alone, with B not selected:
    // both are kept.
    for (int i = 0; i < toclip.size(); i++) {
      ModelElement element = (ModelElement)toclip.get(i);
      if (toclip.contains(element.getNamespace()))
        remove.add(element);
    }
    toclip.removeAll(remove);
    // Relationships go last: the copy links them to the copies of their participants made before
    // them, and the paste creates them once those have their new names.
    List relationships = new Vector();
    for (int i = 0; i < toclip.size(); i++)
      if (toclip.get(i) instanceof Relationship)
        relationships.add(toclip.get(i));
    toclip.removeAll(relationships);
    toclip.addAll(relationships);
    // Enable the Copy button if any elements remain.
    if (!toclip.isEmpty())
      template = toclip;
    
    // fire the action changed event so the GUI updates.
    refresh();
  }
}
