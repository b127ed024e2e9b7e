package be.ac.garvevex.cocompose.eclipse.commands;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.log.Log;
import be.ac.garvevex.cocompose.operations.DeleteElement;

import org.eclipse.gef.commands.Command;

/**
 * This is the command for deleting elements
 * @see be.ac.garvevex.cocompose.operations.DeleteElement
 * 
 */
public class DeleteCommand extends Command {

  private Log  log           = CoCompose.getDefault().getLog();

  /**
   * Undo relies on this same instance having done the deletion in visit.
   */
  private DeleteElement deleteElement = new DeleteElement();

  private ModelElement element     = null;

  /**
   * Default constructor
   * @see be.ac.garvevex.cocompose.operations.DeleteElement
   */
  public DeleteCommand() {
    super("Delete");
  }

  /**
   * @see org.eclipse.gef.commands.Command#execute()
   */
  public void execute() {
    primExecute();
  }

  /**
   * @see org.eclipse.gef.commands.Command#redo()
   */
  public void redo() {
    primExecute();
  }

  /**
   * @see org.eclipse.gef.commands.Command#undo()
   */
  public void undo() {
    try {
      deleteElement.undo();
    } catch (ModelElementException e) {
      log.report(e);
    }
  }

  /**
   * @return Returns the element.
   */
  public ModelElement getElement() {
    return element;
  }

  /**
   * @param element
   *          The element to set.
   */
  public void setElement(ModelElement element) {
    this.element = element;
  }

  /**
   * Method for internal use of the execute()
   */
  protected void primExecute() {
    // An element already deleted with its owner or a participant by an earlier command of the same
    // delete is left alone, or undoing both would add it back twice.
    if (!getElement().getNamespace().getOwnedElements().contains(getElement()))
      return;
    try {
      // The element must be set before execute; redo visits it again.
      deleteElement.visit(getElement());
    } catch (ModelElementException e) {
      log.report(e);
    }
  }
  
}
