package be.ac.garvevex.cocompose.operations;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.VisitedElement;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;

import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.internal.runtime.Assert;

/**
 * This subclass of the SuperModelVisitor CopyElementLinks is used to copy the links between elements.
 */
public class CopyElementLinks extends DefaultSuperModelVisitor
{

    /**
     * Most recently created copied element
     */
    private VisitedElement copy = null;
    /**
     * Map with the mapping from the visited elements to their copies
     */
    protected Hashtable elementMap = null;

    /**
     * Constructs a link copier that looks up copies in the specified map.
     *
     * @param elementMap Hashtable to use for copies storage
     */
    public CopyElementLinks(Hashtable elementMap)
    {
        super();

        // The map is shared with CopyElement and filled by it before this visitor runs.
        Assert.isNotNull(elementMap);

        //Store fields
        this.elementMap = elementMap;
    }

    /**
     * Visit the namespace and copy the links of its owned elements.
     *
     * @param namespace The namespace to copy.
     */
    public void visitNamespace(Namespace namespace)
            throws ModelElementException
    {
        // Super(visit the namespace)
        super.visitNamespace(namespace);

        /* Get the result from the super call and try to see if it is a copy
         * of a namespace element
         */
        Namespace ns = (Namespace) copy;

        // Copy links to the owned elements
        List owned = namespace.getOwnedElements();
        // Owned elements are visited in the same order CopyElement used.
        for (int i = 0; i < owned.size(); i++)
        {
            ModelElement element = (ModelElement) owned.get(i);
            // Each child's copy must already be in the map; setCopy asserts non-null. The visit
            // then fills that copy's links.
            setCopy((VisitedElement) elementMap.get(element));
            visit(element);
        }

        // Set the copy
        copy = ns;
    }

    /**
     * Visit the model and copy its link to the default element.
     *
     * @param model The model to copy.
     */
    public void visitModel(Model model)
            throws ModelElementException
    {
        //Super(visit
        super.visitModel(model);

        //Copy default element
        Model m = (Model) copy;
        // Null when the default element was not part of this copy. There is no fallback to the
        // original here.
        m.setDefaultElement((RefinedElement) elementMap.get(model.getDefaultElement()));
    }

    /**
     * Visit the Relationship and copy its participant links.
     *
     * @param relationship The relationship to copy.
     */
    public void visitRelationship(Relationship relationship)
            throws ModelElementException
    {
        //Super(visit
        super.visitRelationship(relationship);

        //Copy participants
        Relationship rel = (Relationship) copy;

        // Get the source participant and if it is not copied, copy only the
        // reference to the original.
        RelationElement source =
                (RelationElement) elementMap.get(relationship.getSourceParticipant());
        // Participants outside the copied set map to null and fall back to the original elements.
        RelationElement target =
                (RelationElement) elementMap.get(relationship.getTargetParticipant());

        if (source == null)
        {
            source = relationship.getSourceParticipant();
        }
        if (target == null)
        {
            target = relationship.getTargetParticipant();
        }

        rel.setSourceParticipant(source);
        rel.setTargetParticipant(target);
        // When falling back, the original participant also gains a reference to the copied
        // relationship.
        source.addRelationship(rel);
        target.addRelationship(rel);
    }

    /**
     * Visits the given RefinedElement element.
     *
     * @param refinedElement RefinedElement element to visit
     */
    public void visitRefinedElement(RefinedElement refinedElement)
            throws ModelElementException
    {
        //Super(visit
        super.visitRefinedElement(refinedElement);

        //Copy reference model
        RefinedElement refel = (RefinedElement) copy;

        // Left unset when the source is not the default element of any model.
        if (refinedElement.getDefaultElementOf() != null)
        {
            /* get the model in the element map, if it is not copied just
             * a reference to the original model is put
             */
            Model model = (Model)
                    elementMap.get(refinedElement.getDefaultElementOf());

            // The model was not copied, so the copy points at the original model.
            if (model == null)
            {
                model = refinedElement.getDefaultElementOf();
            }

            refel.setDefaultElementOf(model);
        }
    }

    /**
     * Copies links to relations of which this Concept is part of and to all
     * contained elements properties.
     *
     * @param concept Concept element to copy
     */
    public void visitConcept(Concept concept)
            throws ModelElementException
    {
        //Super(visit
        super.visitConcept(concept);

        //Copy part of links
        Concept c = (Concept) copy;
        List partOf = concept.getPartOf();
        for (int i = 0; i < partOf.size(); i++)
        {
            // Roles outside the copied set are linked as the original roles.
            Role role = (Role) elementMap.get(partOf.get(i));
            if (role == null)
            {
                role = (Role) partOf.get(i);
            }
            c.addPartOf(role);
        }
    }

    /**
     * Copies the links of the Role element to its parts.
     *
     * @param role Role element to copy
     */
    public void visitRole(Role role)
            throws ModelElementException
    {
        //Super(visit
        super.visitRole(role);
        Role r = (Role) copy;

        //Copy source links
        List parts = role.getParts();
        for (int i = 0; i < parts.size(); i++)
        {
            // Parts outside the copied set are linked as the original concepts.
            Concept concept = (Concept) elementMap.get(parts.get(i));
            if (concept == null)
            {
                concept = (Concept) parts.get(i);
            }
            r.addPart(concept);
        }
    }

    /**
     * Sets the copy whose links are filled in by the next visit.
     *
     * @param copy Copied element, must not be null
     */
    public void setCopy(VisitedElement copy)
    {
        // A null here means the element has no entry in elementMap.
        Assert.isNotNull(copy);
        this.copy = copy;
    }
}
