package be.ac.garvevex.cocompose.operations;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.VisitedElement;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;

import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * Operation that copies links from an element.
 *
 */
public class CopyElementLinks extends DefaultSuperModelVisitor {

    /** The copy of the visited element */
    private VisitedElement copy = null;
    
    /** Maps original elements to their copies */
    protected Hashtable elementMap = null;
    
    public CopyElementLinks(Hashtable elementMap) {
      // The map is shared with CopyElement and filled by its first pass, so it must exist before
      // any links are copied.
      Assert.isNotNull(elementMap);
      this.elementMap = elementMap;
    }

    /**
     * Visits a namespace.
     *
     * @param namespace  the namespace
     */
    public void visitNamespace(Namespace namespace) throws ModelElementException {
        super.visitNamespace(namespace);

        Namespace ns = (Namespace)this.copy;

        // Copy the links of all owned elements into their copies
        List owned = namespace.getOwnedElements();
        for (int i = 0; i < owned.size(); i++) {
            ModelElement me = (ModelElement) owned.get(i);
            
            // Points this.copy at the owned element's copy before visiting it. setCopy rejects
            // null, so every owned element must have been mapped in the first pass.
            this.setCopy((VisitedElement)this.elementMap.get(me));
            
            this.visit(me);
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
        super.visitModel(model);

        Model m = (Model)this.copy;

        // Fix links to default concept and role
        if (model.getDefaultConcept() != null) {
            // The map supplies the copy made in the first pass for the default element.
            m.setDefaultConcept((Concept)this.elementMap.get(model.getDefaultConcept()));
        }
        if (model.getDefaultRole() != null) {
            m.setDefaultRole((Role)this.elementMap.get(model.getDefaultRole()));
        }
    }

    /**
     * Visits a relationship.
     *
     * @param relationship  the relationship
     */
    public void visitRelationship(Relationship relationship)
        throws ModelElementException {
        super.visitRelationship(relationship);

        Relationship rel = (Relationship)this.copy;

        // Fix links (participants)
        // Links to copied elements are replaced by links to copies; links to
        // elements outside the copied element sets must be maintained
        RelationElement source = (RelationElement)this.elementMap.get(relationship.getSourceParticipant());
        // Hashtable.get returns null for an element that was not copied; the fallback below then
        // keeps the original participant.
        RelationElement target = (RelationElement)this.elementMap.get(relationship.getTargetParticipant());
        if (source == null) {
            source = relationship.getSourceParticipant();
        }
        if (target == null) {
            target = relationship.getTargetParticipant();
        }

        // Add relationship to source and target participants
        rel.setSourceParticipant(source);
        rel.setTargetParticipant(target);
        // A participant outside the copied set also gains a link to the new relationship copy.
        source.addRelationship(rel);
        target.addRelationship(rel);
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

        // Fix link to the model this is the default concept or role of (which may
        // point to elements outside of the set of copied elements)
        Model defaultOf = refinedElement instanceof Concept ? ((Concept)refinedElement).getDefaultConceptOf()
            : refinedElement instanceof Role ? ((Role)refinedElement).getDefaultRoleOf() : null;
        if (defaultOf != null) {
            Model model = (Model)this.elementMap.get(defaultOf);
            if (model == null) {
                // The model was not copied, so the link keeps pointing at the original model.
                model = defaultOf;
            }
            if (refel instanceof Concept) ((Concept)refel).setDefaultConceptOf(model);
            else ((Role)refel).setDefaultRoleOf(model);
        }
    }

    /**
     * Visits a concept.
     *
     * @param concept  the concept
     */
    public void visitConcept(Concept concept) throws ModelElementException {
        super.visitConcept(concept);

        Concept c = (Concept)this.copy;

        // Fix link to roles (which may point to elements
        // outside of the set of copied elements)
        List partOf = concept.getPartOf();
        for (int i = 0; i < partOf.size(); i++) {
            Role role = (Role)this.elementMap.get(partOf.get(i));
            if (role == null) {
                // The role was not copied, so the original role is kept as the link target.
                role = (Role)partOf.get(i);
            }
            c.addPartOf(role);
        }
    }

    /**
     * Visits a role.
     *
     * @param role  the role
     */
    public void visitRole(Role role) throws ModelElementException {
        super.visitRole(role);

        Role r = (Role)this.copy;

        // Fix link to parts (which may point to elements
        // outside of the set of copied elements)
        List parts = role.getParts();
        for (int i = 0; i < parts.size(); i++) {
            Concept concept = (Concept)this.elementMap.get(parts.get(i));
            if (concept == null) {
                // The part was not copied, so the original concept is kept.
                concept = (Concept)parts.get(i);
            }
            r.addPart(concept);
        }
    }

    /**
     * Visits a solution pattern.
     *
     * @param solutionPattern  the solution pattern
     */
    public void visitSolutionPattern(SolutionPattern solutionPattern)
        throws ModelElementException {
        super.visitSolutionPattern(solutionPattern);

        SolutionPattern s = (SolutionPattern)this.copy;

        // Fix link to solution model (which may point to an element
        // outside of the copied element sets)
        if (solutionPattern.getSolutionModel() != null) {
            Model solModel =
                (Model)this.elementMap.get(solutionPattern.getSolutionModel());
            if (solModel == null) {
                solModel = solutionPattern.getSolutionModel();
            }
            s.setSolutionModel(solModel);
        }
    }

    /**
     * Visits an element constraint.
     *
     * @param elementConstraint  the element constraint
     */
    public void visitElementConstraint(ElementConstraint elementConstraint) throws ModelElementException {
        super.visitElementConstraint(elementConstraint);

        ElementConstraint c = (ElementConstraint)this.copy;

        // Fix constrained elements (which may point to elements
        // outside the copied element sets)
        List celts = elementConstraint.getConstrainedElements();
        for (int i = 0; i < celts.size(); i++) {
            ModelElement elt = (ModelElement)this.elementMap.get(celts.get(i));
            if (elt == null) {
                // The constrained element was not copied, so the original element is kept.
                elt = (ModelElement)celts.get(i);
            }
            c.addConstrainedElement(elt);
        }
    }

    /**
     * Visits a model property.
     *
     * @param modelProperty  the model property
     */
    public void visitModelProperty(ModelProperty modelProperty) throws ModelElementException {
        super.visitModelProperty(modelProperty);

        ModelProperty p = (ModelProperty)this.copy;

        // Fix property target model (which may point to an element
        // outside of the copied element sets)
        if (modelProperty.getTargetModel() != null) {
            Model targetModel =
                (Model)this.elementMap.get(modelProperty.getTargetModel());
            if (targetModel == null) {
                // The target model was not copied, so the original model is kept.
                targetModel = modelProperty.getTargetModel();
            }
            p.setTargetModel(targetModel);
        }
    }

    /** Set the copy into which the links are copied. */
    public void setCopy(VisitedElement copy) {
      // Fails at once if an element has no copy in the map.
      Assert.isNotNull(copy);
      this.copy = copy;
    }
}
