package be.ac.garvevex.cocompose.operations;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.VisitedElement;
import be.ac.garvevex.cocompose.lang.constraints.AndConstraint;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.constraints.OrConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.ImplementationGenerator;
import be.ac.garvevex.cocompose.lang.core.ImplementationPattern;
import be.ac.garvevex.cocompose.lang.core.ImplementationRolePart;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.ModelTransformation;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;
import be.ac.garvevex.cocompose.lang.properties.SimpleProperty;

import java.awt.Point;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Visitor that makes a copy of a visited element (type unsafe).
 *
 */
public class CopyElement extends DefaultSuperModelVisitor {

    /** The factory used to create new elements */
    private ModelFactory factory = null;

    /** The copy of the visited element */
    private VisitedElement copy = null;

    /** the element copy map */
    protected Hashtable elementMap = new Hashtable();

    /** the link copy operation */
    protected CopyElementLinks copyLinks = new CopyElementLinks(this.elementMap);

    /**
     * Construct an element copy operation
     *
     * @param factory  the model factory
     */
    public CopyElement(ModelFactory factory) {
        // The factory is used for every copied element, so a null factory is rejected at once.
        if (factory == null) {
            throw new Error("factory may not be null");
        }

        // Save arguments
        this.factory  = factory;

    }

    /**
     * Get a copy of a given visited element.
     *
     * @param visitedElement  the visited element
     * @return a copy of the visited element
     * @exception ModelElementException
     */
    public VisitedElement copy(VisitedElement visitedElement)
        throws ModelElementException {

      // Make completely independent copy
      this.visit(visitedElement);
      // Second pass. The links pass shares this.elementMap, so a link to an element copied in the
      // first pass is redirected to its copy. A link to any other element keeps the original.
      this.copyLinks.setCopy(this.copy);
      this.copyLinks.visit(visitedElement);

      // The result is the top-level copy, as the links pass does not change this.copy.
      return this.copy;
    }

    /**
     * Get a list of copies of the given visited elements.
     *
     * @param visitedElements  the visited elements
     * @return a list of copies
     * @exception ModelElementException
     */
    public List copy(List visitedElements)
        throws ModelElementException {

      // The element map is not cleared between elements, so copies made earlier in the list stay
      // available as link targets.
      List copies = new Vector();
      for (int i = 0; i < visitedElements.size(); i++) {
          copies.add(this.copy((VisitedElement)visitedElements.get(i)));
      }

      return copies;
    }

    /**
     * Visits a model element.
     *
     * @param modelElement  the model element
     */
    public void visitModelElement(ModelElement modelElement)
        throws ModelElementException {
        // The concrete visit method has already put a new factory element into this.copy before
        // this runs. This method only fills in the shared attributes.
        super.visitModelElement(modelElement);

        ModelElement cp = (ModelElement)this.copy;

        // Records original to copy. CopyElementLinks depends on every copied element being in this
        // map.
        this.elementMap.put(modelElement, this.copy);

        // The original id is kept; callers that need new ids clear them afterwards.
        cp.setId(modelElement.getId());
        cp.setName(modelElement.getName());
    }

    /**
     * Visits a namespace.
     *
     * @param namespace  the namespace
     */
    public void visitNamespace(Namespace namespace) throws ModelElementException {
        super.visitNamespace(namespace);

        Namespace ns = (Namespace)this.copy;

        // Construct a deep copy by visiting all owned elements and adding them
        new CopyElement(this.factory);
        // Each owned element is visited recursively. The recursive visit replaces this.copy, so
        // the namespace copy is held in ns.
        List owned = namespace.getOwnedElements();
        for (int i = 0; i < owned.size(); i++) {
            this.visit((ModelElement) owned.get(i));
            ModelElement localel = (ModelElement)this.getCopy();
            ns.addOwnedElement(localel);
            localel.setNamespace(ns);
        }

        // Restores this.copy, which the owned-element visits overwrote.
        this.copy = ns;
    }

    /**
     * Visits a model.
     *
     * @param model  the model
     */
    public void visitModel(Model model) throws ModelElementException {
        // The copy must exist before super runs, because the more general visit methods here cast
        // this.copy and fill it in. The same order holds for every create-then-super method below.
        this.copy = this.factory.createModel();
        super.visitModel(model);

        Model m = (Model)this.copy;
        m.setUri(model.getUri());
    }

    /**
     * Visits a relationship.
     *
     * @param relationship  the relationship
     */
    public void visitRelationship(Relationship relationship)
        throws ModelElementException {
        this.copy = this.factory.createRelationship();
        super.visitRelationship(relationship);
    }

    /**
     * Visits a solution pattern.
     *
     * @param solutionPattern  the solution pattern
     */
    public void visitSolutionPattern(SolutionPattern solutionPattern)
        throws ModelElementException {
        this.copy = this.factory.createSolutionPattern();
        super.visitSolutionPattern(solutionPattern);
    }

    /**
     * Visits an implementation generator.
     *
     * @param implementationGenerator  the implementation generator
     */
    public void visitImplementationGenerator(ImplementationGenerator implementationGenerator) throws ModelElementException {
        this.copy = this.factory.createImplementationGenerator();
        super.visitImplementationGenerator(implementationGenerator);
    }

    /**
     * Visits an implementation role part.
     *
     * @param rolePart  the rolePart
     */
    public void visitImplementationRolePart(ImplementationRolePart rolePart) throws ModelElementException {
        this.copy = this.factory.createImplementationRolePart();
        super.visitImplementationRolePart(rolePart);
    }

    /**
     * Visits an implementation pattern.
     *
     * @param implementationPattern  the implementation pattern
     */
    public void visitImplementationPattern(ImplementationPattern implementationPattern) throws ModelElementException {
        this.copy = this.factory.createImplementationPattern();
        super.visitImplementationPattern(implementationPattern);
    }

    /**
     * Visits a model transformation.
     *
     * @param modelTransformation  the modelTransformation
     */
    public void visitModelTransformation(ModelTransformation modelTransformation) throws ModelElementException {
        this.copy = this.factory.createModelTransformation();
        super.visitModelTransformation(modelTransformation);
    }

    /**
     * Visit a relation-aware element.
     *
     * @param relationElement  the relation-aware element
     */
    public void visitRelationElement(RelationElement relationElement)
        throws ModelElementException {
        super.visitRelationElement(relationElement);

        RelationElement relel = (RelationElement)this.copy;
        // Cloned so the original and the copy do not share one mutable Point. Color is immutable
        // and can be shared.
        relel.setPosition((Point)relationElement.getPosition().clone());
        relel.setBackgroundColor(relationElement.getBackgroundColor());
    }

    /**
     * Visit a refined element.
     *
     * @param refinedElement  the refined element
     */
    public void visitRefinedElement(RefinedElement refinedElement)
        throws ModelElementException {
        super.visitRefinedElement(refinedElement);

        RefinedElement refel = (RefinedElement)this.copy;
        refel.setIconUri(refinedElement.getIconUri());
    }

    /**
     * Visits a concept.
     *
     * @param concept  the concept
     */
    public void visitConcept(Concept concept) throws ModelElementException {
        this.copy = this.factory.createConcept();
        super.visitConcept(concept);
    }

    /**
     * Visits a role.
     *
     * @param role  the role
     */
    public void visitRole(Role role) throws ModelElementException {
        this.copy = this.factory.createRole();
        super.visitRole(role);

        // Visiting the multiplicity replaces this.copy, so the role copy is kept in r and restored
        // afterwards.
        Role r = (Role) this.copy;
        this.visit(role.getMultiplicity());
        r.setMultiplicity((Multiplicity)this.getCopy());
        this.copy = r;
    }

    /**
     * Visits an element constraint.
     *
     * @param elementConstraint  the element constraint
     */
    public void visitElementConstraint(ElementConstraint elementConstraint) throws ModelElementException {
        this.copy = this.factory.createElementConstraint();
        super.visitElementConstraint(elementConstraint);
    }

    /**
     * Visits an And constraint.
     *
     * @param andConstraint  the And constraint
     */
    public void visitAndConstraint(AndConstraint andConstraint) throws ModelElementException {
        this.copy = this.factory.createAndConstraint();
        super.visitAndConstraint(andConstraint);
    }

    /**
     * Visits an Or constraint.
     *
     * @param orConstraint  the Or constraint
     */
    public void visitOrConstraint(OrConstraint orConstraint) throws ModelElementException {
        this.copy = this.factory.createOrConstraint();
        super.visitOrConstraint(orConstraint);
    }

    /**
     * Visits a simple property.
     *
     * @param simpleProperty  the simple property
     */
    public void visitSimpleProperty(SimpleProperty simpleProperty) throws ModelElementException {
        this.copy = this.factory.createSimpleProperty();
        super.visitSimpleProperty(simpleProperty);
    }

    /**
     * Visits a model property.
     *
     * @param modelProperty  the model property
     */
    public void visitModelProperty(ModelProperty modelProperty) throws ModelElementException {
        this.copy = this.factory.createModelProperty();
        super.visitModelProperty(modelProperty);
    }

    /**
     * Visits a multiplicity.
     *
     * @param multiplicity  the multiplicity
     */
    public void visitMultiplicity(Multiplicity multiplicity)
        throws ModelElementException {
        // Not a model element, so it is never entered in the element map.
        this.copy = new Multiplicity(multiplicity);
    }

    /** Get the copy. */
    public VisitedElement getCopy() {
        return this.copy;
    }

    /** Reset the copy operation */
    public void reset() {
      // Clearing the map stops a later copy from resolving links to copies made earlier.
      this.copy = null;
      this.elementMap.clear();
    }
}
