package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This is the default Relationship implementation.
 */
public class DefaultRelationship extends DefaultModelElement 
	implements Relationship, PropertyChangeListener {

	private RelationElement sourceParticipant = null,
			targetParticipant = null;

	public DefaultRelationship() {
		super();
	}

	/**
	 * Fires for this relationship's participants and all their enclosing namespaces. Any rename or
	 * move there recomputes the derived name, and after a move the new enclosing namespaces are
	 * listened to as well. The name argument is ignored while both participants are set.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String id = evt.getPropertyName();
		if(id.equals("namespace"))
			this.registerElement((ModelElement) evt.getNewValue());
		if(id.equals("name") || id.equals("namespace")) {
			try {
				this.setName(getName());
			} catch(ModelElementException e) {
				CoCompose.getDefault().getLog().report(e);
			}
		}
	}

	public void accept(ModelVisitor modelVisitor) 
			throws ModelElementException {
		modelVisitor.visitRelationship(this);
	}

	public RelationElement getSourceParticipant() {
		return sourceParticipant;
	}
	
	/**
	 * Listeners move from the old participant's namespace chain to the new one. The name itself is
	 * recomputed only on a later name or namespace event.
	 */
	public void setSourceParticipant(RelationElement sourceParticipant) {
		// Unregister listeners
		this.unregisterElement(this.sourceParticipant);
		this.sourceParticipant = sourceParticipant;
		// Register listeners
		this.registerElement(this.sourceParticipant);
		firePropertyChange("sourceParticipant", null, sourceParticipant);
	}

	public RelationElement getTargetParticipant() {
		return targetParticipant;
	}
	
	public void setTargetParticipant(RelationElement targetParticipant) {
		/* Unregister listeners */
		this.unregisterElement(this.targetParticipant);
		this.targetParticipant = targetParticipant;
		/* Register listeners */
		this.registerElement(this.targetParticipant);
		firePropertyChange("targetParticipant", null, targetParticipant);
	}

	/**
	 * With both participants set, the name is always "Relationship(source, target)", with each
	 * full name stripped up to its first '.'. For example "M.A.B" becomes "A.B", and a name
	 * without '.' is kept whole.
	 */
	public void setName(String name) throws ModelElementException {
		
		if (this.getSourceParticipant()!=null &&
				this.getTargetParticipant()!=null){
			
			String source =this.getSourceParticipant().getFullName();
			source = source.substring(source.indexOf('.')+1);
			String target =this.getTargetParticipant().getFullName();
			target = target.substring(target.indexOf('.')+1);
			
			super.setName("Relationship(" +
					source + ", " +	target + ")");	
				}
		else {
			super.setName(name);
		}

	}
	
	/**
	 * Registers this relationship for name changes by tracking the element
	 * and all of its enclosing namespaces.
	 * @param element the element to track, may be null
	 */
	protected void registerElement(ModelElement element) {
		if(element == null) return;
		element.addPropertyChangeListener(this);
		this.registerElement(element.getNamespace());
	}
	
	/**
	 * Walks the participant's current namespace chain. It must be the same chain as when
	 * registered, or earlier ancestors keep this listener.
	 */
	protected void unregisterElement(ModelElement element) {
		if(element == null) return;
		element.removePropertyChangeListener(this);
		this.unregisterElement(element.getNamespace());
	}

}
