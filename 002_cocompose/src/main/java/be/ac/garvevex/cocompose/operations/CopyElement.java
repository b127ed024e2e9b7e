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

import org.eclipse.core.internal.runtime.Assert;

/**
 * This subclass of the SuperModelVisitor VisitElement is used to make copies
 * from model elements. The source model element won't be affected in order to
 * avoid to destroy its structure.
 *
 */
public class CopyElement extends DefaultSuperModelVisitor
{

    /**
     * Factory for creating copied elements
     */
    private ModelFactory factory = null;

    /**
     * Most recently created copied element
     */
    private VisitedElement copy = null;

    /**
     * Map for storing source element versus new elements
     */
    protected Hashtable elementMap = new Hashtable();

    /**
     * Link copier
     */
    protected CopyElementLinks copyLinks =
        new CopyElementLinks(elementMap);

    /**
     * Constructs a CopyElement visitor with the specified factory. The visitor
     * will use this ModelFactory to create new elements.
     * 
     * @param factory                 ModelFactory to use
     */
    public CopyElement(ModelFactory factory)
    {
        // Each visitX creates the right kind of copy before calling super, so the shared
        // superclass steps fill in that same object.
        super();
        
        // A factory is required; every created copy comes from it.
        Assert.isNotNull(factory);
        
        //Store factory
        this.factory = factory;
    }

    /**
     * Copy a model element. This method will visit the given ModelElement and 
     * create a copy of the element.
     * 
     * @param element                 ModelElement to copy
     * @return                        Copy of the supplied element
     */
    public VisitedElement copy(VisitedElement element)
        throws ModelElementException
    {

        // Copy the element
        visit(element);

        // Switch the elementcopy in the link copier and visit the copier
        copyLinks.setCopy(copy);
        // The second pass runs after the whole structure is copied, so links can be resolved
        // through elementMap. It starts from the root copy.
        copyLinks.visit(element);

        // Return the copy
        return copy;
    }

    /**
     * Copy a list of model elements. This method will visit every given
     * ModelElement and create a copy of the elements.
     * 
     * @param elements                List of ModelElement to copy
     * @return                        List containing a copy of every
     *                                element in the original list
     */
    public List copy(List elements)
        throws ModelElementException
    {
        // Create storage for the copies.
        List copies = new Vector();

        // Iterate over the list of elements and create a copy of each.
        for (int i = 0; i < elements.size(); i++)
        {
            // elementMap is not cleared between elements, so links between elements in the same
            // list resolve to their copies. Each element gets its own link pass.
            copies.add(copy((VisitedElement) elements.get(i)));
        }

        // Return the resulting list of copies
        return copies;
    }

    /**
     * Visit method of the SuperModelVisitor class. Visits the given model
     * element to create a copy of it.
     * 
     * @param modelElement            ModelElement to copy
     */
    @Override
    public void visitModelElement(ModelElement modelElement)
        throws ModelElementException
    {
        //Copy properties
        super.visitModelElement(modelElement);
        //Add to copy map
        ModelElement cp = (ModelElement) copy;
        // Source-to-copy entry read by CopyElementLinks. Every copied element passes through here,
        // so each one has a copy available for the link pass.
        elementMap.put(modelElement, copy);
        //Copy name
        cp.setName(modelElement.getName());    
    }

    /**
     * Visit the namespace and construct a copy of it.
     * 
     * @param namespace The namespace o copy.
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

        new CopyElement(factory);

        // Copy the elements
        List owned = namespace.getOwnedElements();
        // Names are copied unchanged, so they stay unique in the new namespace as they were in the
        // source.
        for (int i = 0; i < owned.size(); i++)
        {
            // Visiting a child overwrites copy, which is why ns is held and copy is restored after
            // the loop.
            visit((ModelElement) owned.get(i));
            // The child's copy is the most recent copy, read right after its visit.
            ModelElement localel = (ModelElement) getCopy();
            // Registration assigns the child an id from the copy tree's root and throws on a
            // duplicate id or name.
            ns.addOwnedElement(localel);
            localel.setNamespace(ns);
        }

        // Set the copy
        copy = ns;
    }

    /**
     * Visit the model and construct a copy of it.
     * 
     * @param model The model to copy.
     */
    public void visitModel(Model model)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createModel();
        //Super(visit
        super.visitModel(model);
    }

    /**
     * Visit the Relationship and construct a copy of it.
     * 
     * @param relationship            The relationship to copy.
     */
    public void visitRelationship(Relationship relationship)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createRelationship();
        //Super(visit
        super.visitRelationship(relationship);
    }

    /**
     * Visit the SolutionPattern and construct a copy of it.
     * 
     * @param solutionPattern         The SolutionPattern to copy.
     */
    public void visitSolutionPattern(SolutionPattern solutionPattern)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createSolutionPattern();
        //Super(visit
        super.visitSolutionPattern(solutionPattern);
    }

    /**
     * Visits the given ImplementationGenerator element.
     * 
     * @param implementationGenerator ImplementationGenerator element to visit
     */
    public void visitImplementationGenerator(ImplementationGenerator implementationGenerator)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createImplementationGenerator();
        //Super(visit
        super.visitImplementationGenerator(implementationGenerator);
    }

    /**
     * Visits the given ImplementationRolePart element.
     * 
     * @param rolePart                ImplementationRolePart element to visit
     */
    public void visitImplementationRolePart(ImplementationRolePart rolePart)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createImplementationRolePart();
        //Super(visit
        super.visitImplementationRolePart(rolePart);
    }
    
    /**
     * Visits the given ImplementationPattern element.
     * 
     * @param implementationPattern       ImplementationPattern element to visit
     */
    public void visitImplementationPattern(ImplementationPattern implementationPattern)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createImplementationPattern();
        //Super(visit
        super.visitImplementationPattern(implementationPattern);
    }

    /**
     * Visits the given RelationElement element.
     * 
     * @param relationElement         RelationElement element to visit
     */
    public void visitRelationElement(RelationElement relationElement)
        throws ModelElementException
    {
        //Super(visit
        super.visitRelationElement(relationElement);

        //Copy locaction and color
        RelationElement relel = (RelationElement) copy;
        // The Point is cloned so moving the copy does not move the original. The color below is
        // shared as is.
        relel.setPosition((Point) relationElement.getPosition().clone());
        relel.setBackgroundColor(relationElement.getBackgroundColor());
    }

    /**
     * Visits the given RefinedElement element.
     * 
     * @param refinedElement          RefinedElement element to visit
     */
    public void visitRefinedElement(RefinedElement refinedElement)
        throws ModelElementException
    {
        //Super(visit
        super.visitRefinedElement(refinedElement);

        //Copy icon
        RefinedElement refel = (RefinedElement) copy;
        // The icon URI string is shared with the original.
        refel.setIconUri(refinedElement.getIconUri());
    }

    /**
     * Visits all Concept elements to  make a copy.
     * 
     * @param concept   Concept element to copy
     */
    public void visitConcept(Concept concept)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createConcept();
        //Super(visit
        super.visitConcept(concept);
    }

    /**
     * Creates a copy of the Role element.
     * 
     * @param role                    Role element to copy
     */
    public void visitRole(Role role)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createRole();
        //Super(visit
        super.visitRole(role);
        // Held before visiting the multiplicity, which replaces copy.
        Role r = (Role) copy;

        //Set multiplicity
        visit(role.getMultiplicity());
        // The multiplicity copy is not put in elementMap.
        r.setMultiplicity((Multiplicity) getCopy());

        // Set the copy
        copy = r;
    }

    /**
     * Creates a copy of the ElementConstraint element.
     * 
     * @param elementConstraint       ElementConstraint element to copy
     */
    public void visitElementConstraint(ElementConstraint elementConstraint)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createElementConstraint();
        //Super(visit
        super.visitElementConstraint(elementConstraint);
    }

    /**
     * Creates a copy of the AndConstraint element.
     * 
     * @param andConstraint           AndConstraint element to copy
     */
    public void visitAndConstraint(AndConstraint andConstraint)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createAndConstraint();
        //Super(visit
        super.visitAndConstraint(andConstraint);
    }

    /**
     * Creates a copy of the OrConstraint element.
     * 
     * @param orConstraint            OrConstraint element to copy
     */
    public void visitOrConstraint(OrConstraint orConstraint)
            throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createOrConstraint();
        //Super(visit
        super.visitOrConstraint(orConstraint);
    }

    /**
     * Creates a copy of the SimpleProperty element.
     * 
     * @param simpleProperty          SimpleProperty element to copy
     */
    public void visitSimpleProperty(SimpleProperty simpleProperty)
            throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createSimpleProperty();
        //Super(visit
        super.visitSimpleProperty(simpleProperty);
    }

    /**
     * Creates a copy of the ModelProperty element.
     * 
     * @param modelProperty           ModelProperty element to copy
     */
    public void visitModelProperty(ModelProperty modelProperty)
        throws ModelElementException
    {
        //Create a copy of the right type
        copy = factory.createModelProperty();
        //Super(visit
        super.visitModelProperty(modelProperty);
    }

    /**
     * Creates a copy of the Multiplicity element.
     * 
     * @param multiplicity            Multiplicity element to visit
     */
    public void visitMultiplicity(Multiplicity multiplicity)
        throws ModelElementException
    {
        // Create a copy of the multiplicity object
        copy = new Multiplicity(multiplicity);
    }

    /**
     * Returns the most recently created copy.
     * 
     * @return  Most recently copied element
     */
    public VisitedElement getCopy()
    {
        // After a namespace visit this is the namespace copy, not its last child.
        return copy;
    }

    /**
     * Resets all storage in this CopyElement instance so that it can be reused.
     */
    public void reset()
    {
        // Without a reset, later copies reuse earlier map entries, so links may resolve to copies
        // from previous calls.
        copy = null;
        elementMap.clear();
    }
}
