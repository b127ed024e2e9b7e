package be.ac.garvevex.cocompose.eclipse.commands;

import be.ac.garvevex.cocompose.lang.core.RelationElement;

import java.awt.Point;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * A basic command that changes the position and size of a figure
 * @see org.eclipse.gef.commands.Command
 * 
 */
public class SetConstraintCommand extends Command {

  private RelationElement element;
  private Point           newPos;
  private Point           oldPos;
  private Dimension       newSize;
  /**
   * Size only affects the label; execute, undo and redo change the position alone.
   */
  private Dimension       oldSize = new Dimension(-1, -1);

  /**
   * Default constructor
   */
  public SetConstraintCommand() {
    // Nothing to do
  }

  /**
   * @see org.eclipse.gef.commands.Command#execute()
   */
  public void execute() {
    // The old position is captured only on execute, so undo and redo alternate between these two
    // points.
    oldPos = element.getPosition();
    element.setPosition(newPos);
  }

  /**
   * @see org.eclipse.gef.commands.Command#getLabel()
   */
  public String getLabel() {
    // oldSize is never updated here, so the label is "Resize" unless newSize equals (-1,-1).
    return (oldSize.equals(newSize)) ? "Location" : "Resize";
  }

  /**
   * @see org.eclipse.gef.commands.Command#redo()
   */
  public void redo() {
    element.setPosition(newPos);
  }

  /**
   * @see org.eclipse.gef.commands.Command#undo()
   */
  public void undo() {
    element.setPosition(oldPos);
  }

  /**
   * @param rect a <code>Rectangle</code>
   */
  public void setPosition(Rectangle rect) {
    // This converts the draw2d rectangle's origin to the java.awt.Point that RelationElement
    // takes.
    setPosition(new Point(rect.x, rect.y));
    setSize(rect.getSize());
  }

  /**
   * Changes (x,y) position of an element.
   * @param point new position of the element, using this point to set (x,y)
   */
  public void setPosition(Point point) {
    this.newPos = point;
  }

  /**
   * Changes (width, height) size of the element to the given dimension
   * @param dim A dimension to change to.
   */
  public void setSize(Dimension dim) {
    this.newSize = dim;
  }

  /**
   * Sets the element to manipulate to the given argument.
   * @param relel A relation element.
   */
  public void setElement(RelationElement relel) {
    this.element = relel;
  }

}
