package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.CoComposeElementFactory;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.VisitedElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.operations.CopyElement;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Customized paste action that handles RelationElements as well.
 *  
 * FIXME needs testing!
 * 
 */
public class CoComposePasteAction extends SelectionAction {
  
  /**
   * Shared CoCompose settings, which supply the model factory and the log.
   */
  private CoCompose settings = CoCompose.getDefault();
  
  /**
   * Initializes the action with an Editor.
   * 
   * @param part the editor that has this action
   */
  public CoComposePasteAction(IWorkbenchPart part) {
    super(part);
  }
  
  /**
   * Returns whether the action is enabled: the clipboard must hold a list
   * and exactly one EditPart must be selected.
   * 
   * @return <code>true</code> if there is something to paste into a single selected EditPart
   */
  @SuppressWarnings("unchecked")
  protected boolean calculateEnabled() {
    // No contents in the clipboard
    if(getClipboardContents() == null)
      return false;
    List selected = getSelectedObjects();
    if(selected == null || selected.size() != 1)
      return false;
    // Exactly one selected object, and it must be an EditPart, which becomes the paste target.
    if(!(selected.get(0) instanceof EditPart))
      return false;
    return true;
  }

  /**
   * Creates the paste command. 
   * 
   * Creates a CompoundCommand to collect one or more commands. The execution of 
   * the created command will paste all the clipboard contents. 
   * A new element will be created for every element contained in the copied structure.
   * 
   * TODO Handle relationships between copied elements that serialize namespaces. 
   *      Perhaps the CopyElement operation would be good sport for this?
   *      Maybe a CreateElement operation as well, straight from serialized form?
   * 
   * @return the new paste command, or null if pasting is not possible
   */
  @SuppressWarnings("unchecked")
  protected Command createPasteCommand() {
    // Checked again because run can be invoked without going through enablement. Returns null when
    // pasting is not possible.
    if(!calculateEnabled())
      return null;
    // get EditPart from selection
    EditPart target = (EditPart)getSelectedObjects().get(0);
    CompoundCommand command = new CompoundCommand();
    // grab the copied pasteboard structure
    List clp = getClipboardContents();
    
    try {
      // first create all new model elements from the copied structure
      CopyElement copy = new CopyElement(settings.getFactory());
      // All copies are made before any command is built. On a ModelElementException the error is
      // reported and no command is returned, so nothing is pasted.
      List copies = copy.copy(clp); // copied model elements as CoCompose elements
      
      // build command from copied elements
      for(int i = 0; i < copies.size(); i++) {
        VisitedElement element = (VisitedElement)copies.get(i);
        CreateRequest request = new CreateRequest();
        // Each copy gets its own factory wrapping that copy as the template.
        request.setFactory(getFactory(element));
        request.setLocation(getPasteLocation(element));
        // The target EditPart decides the actual command for each creation request.
        command.add(target.getCommand(request));
      }
    } catch(ModelElementException e) {
      settings.getLog().report(e);
      return null;
    }
    // The pasted elements form one compound command, executed and undone as a single unit.
    return command;
  }
  
  /**
   * Convenience method to get the contents of the default Clipboard.
   * 
   * @return the contents of the Clipboard <b>or</b> null
   */
  protected List getClipboardContents() {
    // Any clipboard content that is not a List counts as empty.
    Object clp = Clipboard.getDefault().getContents();
    if(clp instanceof List)
      return (List)clp;
    return null;
  }

  /**
   * Convenience method - returns the Request factory for the specified template. 
   * 
   * @param template the element to create
   * @return the CreationFactory for the template
   */
  protected CreationFactory getFactory(Object template) {
    // FIXME Check if CoComposeElementFactory already compatible with CopyTemplates
    return new CoComposeElementFactory(settings.getFactory(), template);
  }
  
  /**
   * Convenience method - returns the target location for the specified element. 
   * TODO check if the real default paste location is not the cursor position!
   * 
   * @param element the pasted element
   * @return the position where the element should be added
   */
  protected Point getPasteLocation(VisitedElement element) {
    // Pasted elements are offset by (10, 10). A RelationElement at (100, 40) is pasted at (110,
    // 50). Other elements land at (10, 10).
    Point loc = new Point(10, 10);
    if(element instanceof RelationElement) {
      java.awt.Point pos = ((RelationElement)element).getPosition();
      loc.translate(pos.x, pos.y);
    }
    return loc;
  }
  
  /**
   * @see org.eclipse.gef.ui.actions.SelectionAction#init()
   */
  protected void init() {
    // set the Id of this action to PASTE
    setId(ActionFactory.PASTE.getId());
    setText(GEFMessages.PasteAction_Label);
    setToolTipText(GEFMessages.PasteAction_Tooltip);
  }

  /**
   * Paste the contents of the clipboard.
   * Calls the method to create the paste command. 
   */
  public void run() {
    execute(createPasteCommand());
  }
}
