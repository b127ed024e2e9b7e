/*
 * A role that takes the next fill color from a fixed palette when built, and keeps a
 * duplicate-free list of concept parts. It also holds a multiplicity that is never null and an
 * optional model for which it is the default role. Every setter and list change fires a property
 * or structure event.
 */
package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

/**
 * This is the default implementation of the <code>Role</code> interface.
 */
public class DefaultRole extends DefaultRefinedElement implements Role {
  
  /** Each new constructed role is given a different fillcolor. */
	private static final Color[] DEFAULT_COLORS = new Color[] {
    ( new Color(255, 204, 153) ), 
    ( new Color(35, 225, 223) ), 
    ( new Color(111,114,255) ),
    ( new Color(111,255,111) ),
    ( new Color(154,10,10) ),
    ( new Color(250,113,30) ),
    ( new Color(0,150,255) )
    
  };

	/**
	 * Static counter shared by all roles. It wraps after seven, so the eighth role built gets the
	 * first color again.
	 */
	private static int FillColorIndex = 0;
	
	private Multiplicity multiplicity = new Multiplicity();
	private Vector parts = new Vector();
  private Model defaultRoleOf = null;

	public DefaultRole() {
		super();
		// Goes through setBackgroundColor, so a color differing from the inherited default fires a
		// color event during construction.
		this.setBackgroundColor(DEFAULT_COLORS[FillColorIndex]);
		FillColorIndex++;
		if( FillColorIndex >= DEFAULT_COLORS.length) FillColorIndex = 0; 
	}

	public void accept(ModelVisitor modelVisitor) 
			throws ModelElementException {
		modelVisitor.visitRole(this);
	}

	public void addPart(Concept concept) {
		addPart(-1, concept);
	}
	
	public void addPart(int index, Concept concept) {
		// A concept already present is ignored and fires no event, whatever the index.
		if(parts.contains(concept)) return;
		if(index > -1) parts.add(index, concept);
		else parts.add(concept);
		fireStructureChange("parts", concept);
	}

	public void removePart(Concept concept) {
		parts.remove(concept);
		fireStructureChange("parts", concept);
	}

	public  List  getParts()  {
		return  this.parts;
	}

	public Multiplicity getMultiplicity() {
		return multiplicity;
	}

	public void setMultiplicity(Multiplicity multiplicity) {
		// A null argument is replaced by a fresh Multiplicity, so getMultiplicity never returns
		// null.
		if(multiplicity == null) 
			multiplicity = new Multiplicity();
		this.multiplicity = multiplicity;
		firePropertyChange("multiplicity", null, multiplicity);		
	}

  public  Model  getDefaultRoleOf()  {
    return  this.defaultRoleOf;
  }

  /**
   * Stored without any check and announced with null as the old value.
   */
  public  void  setDefaultRoleOf(Model  model)  {
    this.defaultRoleOf  =  model;
    this.firePropertyChange("defaultRoleOf",  null,  model);
  }
}
