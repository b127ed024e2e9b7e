/*
 * Walks the model tree depth first, pre-order. Each namespace first runs its supertype chain and
 * is then dispatched child by child to current. A role also dispatches its multiplicity after its
 * own chain. Every kind that forwards through visitNamespace therefore recurses into its owned
 * elements.
 */
package be.ac.garvevex.cocompose.lang;

import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.Role;

import java.util.List;
import java.util.Vector;

public abstract class DefaultTraversingModelVisitor extends DefaultSuperModelVisitor {

	public DefaultTraversingModelVisitor() {
		super();
	}


	/***************************************************************************
	 * Interface: ModelVisitor
	 **************************************************************************/
	
	public void visitNamespace(Namespace namespace) throws ModelElementException {
		super.visitNamespace(namespace);
		// The owned elements are copied into a new list first, so a visit that adds or removes
		// children of this namespace does not disturb the loop.
		List ownedElts = new Vector(namespace.getOwnedElements());
		for (int i = 0; i < ownedElts.size(); i++) {
			((ModelElement)ownedElts.get(i)).accept(current);
		}
	}

	

	public void visitRole(Role role) throws ModelElementException {
		super.visitRole(role);
		// The multiplicity is not among the owned elements, so it is dispatched here explicitly,
		// after the role's own chain has run.
		role.getMultiplicity().accept(current);
	}

}
