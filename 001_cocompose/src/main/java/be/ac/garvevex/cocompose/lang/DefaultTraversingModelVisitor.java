package be.ac.garvevex.cocompose.lang;

import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.Role;

import java.util.List;
import java.util.Vector;

/**
 * DefaultTraversingModelVisitor is a default (super-)model visitor that is
 * able to traverse the Namespace hierarchy level by level. The traversing
 * takes place in depth-first order by visiting the contained elements of each
 * Namespace, descending in each branch until that branch has no more branches
 * itself. The Multiplicity of each Role element is visited too.
 * 
 */
public abstract class DefaultTraversingModelVisitor extends DefaultSuperModelVisitor {

public void visitNamespace(Namespace namespace) throws ModelElementException {
	// The super-type chain runs first, so each namespace is handled before its children.
	super.visitNamespace(namespace);
	
	// visit a copy of the owned elements
	List ownedElts = new Vector(namespace.getOwnedElements());
	// The loop walks a copy, so owned elements added or removed during the visit do not disturb it
	// and are not seen in this pass.
	for (int i = 0; i < ownedElts.size(); i++) {
		((ModelElement)ownedElts.get(i)).accept(current);
	}
}

public void visitRole(Role role) throws ModelElementException {
	// The multiplicity is visited after the role's own chain, which includes its owned elements.
	super.visitRole(role);
	
	// visit the multiplicity of the role
	role.getMultiplicity().accept(current);
}

}
