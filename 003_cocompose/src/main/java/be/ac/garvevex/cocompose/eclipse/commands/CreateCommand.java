package be.ac.garvevex.cocompose.eclipse.commands;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.log.Log;

import java.awt.Point;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * 
 * Command for a creating a new element
 * @see org.eclipse.gef.commands.Command
 * 
 */
public class CreateCommand extends Command {

  private Log        log         = CoCompose.getDefault().getLog();

  private ModelElement element     = null;
  private Namespace  owner       = null;
  private int        index       = -1;

  /**
   * This records the element's owner, name, id and index before the move, so undo can put it back.
   */
  private Namespace  oldOwner    = null;
  private String     oldName     = null;
  private String     oldId       = null;
  private int        oldIndex    = -1;

  private Rectangle  position    = null;
  /** The element's position before the command placed it, put back by undo. */
  private Point      oldPosition = null;

  /**
   * Undo records these positions and redo reinserts the relationship there; on the first execute
   * they are -1.
   */
  private int        oldSrcIndex = -1;
  private int        oldTgtIndex = -1;
  
  /**
   * Default constructor
   */
  public CreateCommand() {
    super("Create");
  }

  /**
   * @see org.eclipse.gef.commands.Command#execute()
   */
  public void execute() {
    primExecute();
  }

  /**
   * @return Returns the owner.
   */
  public Namespace getOwner() {
    return owner;
  }

  /**
   * @param owner
   *          The owner to set.
   */
  public void setOwner(Namespace owner) {
    this.owner = owner;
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
   * @return the position of the element. May be 'null'
   */
  public Rectangle getPosition() {
    return position;
  }

  /**
   * @param position the position of the element
   * to set.
   */
  public void setPosition(Rectangle position) {
    this.position = position;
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
    // Undo detaches the element from its new owner and restores its previous id, name, place and
    // position.
    owner.removeOwnedElement(element);
    element.setNamespace(null);
    if (oldPosition != null) {
      ((RelationElement) element).setPosition(oldPosition);
    }
    if (oldOwner != null) {
      try {
        element.setId(oldId);
        element.setName(oldName);
        oldOwner.addOwnedElement(oldIndex, element);
      } catch (ModelElementException e) {
        log.report(e);
      }
    }
    // Undo unlinks the relationship from its participants and remembers its positions for redo.
    if (element instanceof Relationship) {
      Relationship rel = (Relationship) element;
      RelationElement src = rel.getSourceParticipant();
      if (src != null && src.getRelationships().contains(rel)) {
        oldSrcIndex=src.getRelationships().indexOf(rel);
        src.removeRelationship(rel);
      }
      RelationElement tgt = rel.getTargetParticipant();
      if (tgt != null && tgt.getRelationships().contains(rel)) {
        oldTgtIndex=tgt.getRelationships().indexOf(rel);
        tgt.removeRelationship(rel);
      }
    }
  }

  /**
   * Method for internal use of the execute()
   */
  protected void primExecute() {
    // This is taken again on every redo, after undo has restored the original state.
    oldId = element.getId();
    oldName = element.getName();
    oldOwner = element.getNamespace();
    if (oldOwner != null) {
      oldIndex = oldOwner.getOwnedElements().indexOf(element);
      oldOwner.removeOwnedElement(element);
    }
    // A null position keeps the element where it is; only RelationElements take a position.
    if(position!=null && element instanceof RelationElement) {
      RelationElement relel = (RelationElement) element;
      oldPosition = relel.getPosition();
      relel.setPosition(new Point(position.x, position.y));
    }
    if (element instanceof Relationship) {
      Relationship rel = (Relationship) element;
      RelationElement src = rel.getSourceParticipant();
      if (src != null && !src.getRelationships().contains(rel)) {
        src.addRelationship(oldSrcIndex, rel);
      }
      RelationElement tgt = rel.getTargetParticipant();
      if (tgt != null && !tgt.getRelationships().contains(rel)) {
        tgt.addRelationship(oldTgtIndex, rel);
      }
      // Relationships always go to the root namespace of the requested owner; owner is replaced,
      // so undo removes the relationship from that root.
      setOwner(getOwner().getRootNamespace());
    }

    try {
      element.setNamespace(null);
      // make sure that the id is still unique in the current model
      element.setId(adaptId(oldId));
      // Nested elements are also given ids checked against the target owner.
      if(element instanceof Namespace) {
        Namespace ns = (Namespace)element;
        List ownedElts = ns.getDeepOwnedElements(ModelElement.class);
        for(int i=0;i<ownedElts.size();i++) {
          ModelElement owned = (ModelElement)ownedElts.get(i);
          owned.setId(adaptId(owned.getId()));
        }
      }
      // make sure that the name is still unique in the current model
      element.setName(adaptName(oldName));

      // index defaults to -1 unless setIndex was called.
      owner.addOwnedElement(index, element);
    } catch (ModelElementException e) {
      log.report(e);
    }
    
  }

  /**
   * Adapts given id to be unique in the target namespace
   * 
   * @param id
   *          The id to adapt
   * @return The adapted id
   */
  protected String adaptId(String id) {
    // A clashing or missing id becomes null; no replacement id is generated here.
    if (id == null || owner.getOwnedIds().containsKey(id)) {
      return null;
    }
    return id;
  }

  /**
   * Adapts given name to be unique in the target namespace
   * 
   * @param name
   *          The name to adapt
   * @return The adapted name
   */
  protected String adaptName(String name) {
    if (name == null) {
      return null;
    }
    if (!owner.isRegistered(name)) {
      return name;
    }
    // If "Class" and "Class1" are both registered, the result is "Class2".
    int suffix = 1;
    while (owner.isRegistered(name + suffix)) {
      suffix++;
    }
    return name + suffix;
  }

  /**
   * @return Returns the index.
   */
  public int getIndex() {
    return index;
  }

  /**
   * @param i The index to set.
   */
  public void setIndex(int i) {
    index = i;
  }
  
}
