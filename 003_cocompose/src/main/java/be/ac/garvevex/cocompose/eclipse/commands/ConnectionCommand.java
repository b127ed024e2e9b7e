package be.ac.garvevex.cocompose.eclipse.commands;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;

import org.eclipse.gef.commands.Command;

/**
 * A command for creating/reconnecting relationships
 * @see org.eclipse.gef.commands.Command
 * 
 */
public class ConnectionCommand extends Command {

  /**
   * A null new participant means that end of the relationship is left unchanged.
   */
  private RelationElement sourceParticipant    = null;
  private RelationElement targetParticipant    = null;
  private RelationElement oldSourceParticipant = null;
  private RelationElement oldTargetParticipant = null;
  private Relationship    relationship         = null;
  private int             sourceIndex          = -1;
  private int             targetIndex          = -1;
  private int             oldSourceIndex       = -1;
  private int             oldTargetIndex       = -1;

  /**
   * Default constructor
   */
  public ConnectionCommand() {
    super("Connect");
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
    // Only the ends that primExecute changed are reverted.
    if (sourceParticipant != null) {
      sourceParticipant.removeRelationship(relationship);
      relationship.setSourceParticipant(oldSourceParticipant);
      if (oldSourceParticipant != null) {
        // The relationship is reinserted at its recorded index, so the old participant's order is
        // restored.
        oldSourceParticipant.addRelationship(oldSourceIndex, relationship);
      }
    }
    if (targetParticipant != null) {
      targetParticipant.removeRelationship(relationship);
      relationship.setTargetParticipant(oldTargetParticipant);
      if (oldTargetParticipant != null) {
        oldTargetParticipant.addRelationship(oldTargetIndex, relationship);
      }
    }
    rename();
  }

  /**
   * @return Returns the sourceParticipant
   */
  public RelationElement getSourceParticipant() {
    return sourceParticipant;
  }

  /**
   * @param sourceParticipant
   *          The sourceParticipant to set
   */
  public void setSourceParticipant(RelationElement sourceParticipant) {
    this.sourceParticipant = sourceParticipant;
  }

  /**
   * @return Returns the targetParticipant
   */
  public RelationElement getTargetParticipant() {
    return targetParticipant;
  }

  /**
   * @param targetParticipant
   *          The targetParticipant to set
   */
  public void setTargetParticipant(RelationElement targetParticipant) {
    this.targetParticipant = targetParticipant;
  }

  /**
   * @return Returns the relationship.
   */
  public Relationship getRelationship() {
    return relationship;
  }

  /**
   * @param relationship
   *          The relationship to set.
   */
  public void setRelationship(Relationship relationship) {
    // This records the current participants and their positions for undo, so it must be called
    // before execute and after any earlier changes to the relationship.
    this.relationship = relationship;
    if (relationship != null) {
      oldSourceParticipant = relationship.getSourceParticipant();
      oldTargetParticipant = relationship.getTargetParticipant();
      if (oldSourceParticipant != null) {
        oldSourceIndex = oldSourceParticipant.getRelationships().indexOf(
            relationship);
      }
      if (oldTargetParticipant != null) {
        oldTargetIndex = oldTargetParticipant.getRelationships().indexOf(
            relationship);
      }
    }
  }

  /**
   * @return Returns the sourceIndex.
   */
  public int getSourceIndex() {
    return sourceIndex;
  }

  /**
   * @param sourceIndex
   *          The sourceIndex to set.
   */
  public void setSourceIndex(int sourceIndex) {
    this.sourceIndex = sourceIndex;
  }

  /**
   * @return Returns the targetIndex.
   */
  public int getTargetIndex() {
    return targetIndex;
  }

  /**
   * @param targetIndex
   *          The targetIndex to set.
   */
  public void setTargetIndex(int targetIndex) {
    this.targetIndex = targetIndex;
  }

  /**
   * Method for internal use of the execute()
   */
  protected void primExecute() {
    // relationship must be non-null once either participant is set.
    if (sourceParticipant != null) {
      if (oldSourceParticipant != null) {
        // The old link is dropped first; if the new participant is the same element, the
        // relationship moves to sourceIndex.
        oldSourceParticipant.removeRelationship(relationship);
      }
      relationship.setSourceParticipant(sourceParticipant);
      sourceParticipant.addRelationship(sourceIndex, relationship);
    }
    if (targetParticipant != null) {
      if (oldTargetParticipant != null) {
        oldTargetParticipant.removeRelationship(relationship);
      }
      relationship.setTargetParticipant(targetParticipant);
      targetParticipant.addRelationship(targetIndex, relationship);
    }
    rename();
  }

  /**
   * The relationship's name is derived from its participants, but it is recomputed only on a name
   * or namespace event: a reconnected end would leave the old participants' name in place.
   */
  private void rename() {
    try {
      relationship.setName(relationship.getName());
    } catch (ModelElementException e) {
      CoCompose.getDefault().getLog().report(e);
    }
  }

}
