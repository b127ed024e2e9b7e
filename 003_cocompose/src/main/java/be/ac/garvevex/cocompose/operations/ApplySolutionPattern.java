package be.ac.garvevex.cocompose.operations;

import be.ac.garvevex.cocompose.lang.DefaultTraversingModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;

import java.util.List;

/**
 * Operation that applies a solution pattern by copying the concepts
 * of its solution model into the model of its owner.
 */
public class ApplySolutionPattern extends DefaultTraversingModelVisitor {

    /** The model factory used to create elements */
    private ModelFactory factory = null;

    /** The solution pattern */
    private SolutionPattern solutionPattern = null;

    /** The refined element that is the owner of the solution pattern */
    private RefinedElement patternOwner = null;

    /** The model inside which the pattern will be applied */
    private Model targetModel = null;

    /** The element copy operation */
    private CopyElement copy = null;

    /**
     * Construct an operation that applies solution patterns
     *
     * @param factory  the model factory
     */
    public ApplySolutionPattern(ModelFactory factory) {
        if (factory == null) {
            // Fails at construction, so apply never runs without a factory.
            throw new Error("factory may not be null");
        }

        // Save arguments
        this.factory = factory;

        // Construct copy operation
        this.copy = new CopyElement(factory);
    }

    /**
     * Apply a solution pattern.
     *
     * @param solutionPattern  the solution pattern
     */
    public void apply(SolutionPattern solutionPattern)
        throws ModelElementException {

        // Sanity checks
        if (solutionPattern == null) {
            throw new ModelElementException(
                "Solution pattern may not be null");
        }
        // The pattern, owner and target model are stored in fields before visiting, because
        // visitConcept reads them.
        this.solutionPattern = solutionPattern;

        // Get the owner of the solution pattern, which must be a refined
        // element
        this.patternOwner = solutionPattern.getRefinedElement();
        // Checked in dependency order: the owner gives the target model, so each later check
        // relies on the earlier one passing.
        if (this.patternOwner == null) {
            throw new ModelElementException(
                "Solution pattern owner may not be null",
                this.solutionPattern);
        }

        // Get the target model
        this.targetModel = this.patternOwner.getModel();
        if (this.targetModel == null) {
            throw new ModelElementException(
                "Solution pattern owner must reside inside a model",
                this.patternOwner);
        }

        // Get the solution model
        if (solutionPattern.getSolutionModel() == null) {
            throw new ModelElementException(
                "Solution pattern must point to a model",
                this.solutionPattern);
        }

        // Apply transform
        this.visit(solutionPattern.getSolutionModel());
    }


    /**
     * Resolved once on first use and then cached in this static field.
     */
    private static Class modelElementClass;
    /**
     * Visit a concept.
     *
     * @param concept  the concept
     */
    public void visitConcept(Concept concept)
        throws ModelElementException {

        // Is this concept the default element of a model?
        boolean defaultElt = concept.getDefaultConceptOf() != null;

        // Is this concept owned by a role?
        List partOf = concept.getPartOf();
        // Concepts that are parts of a role are not copied on their own here.
        if (partOf.isEmpty()) {
            // Clone the whole concept (and its deep owned elements)
            Concept conceptCopy = (Concept)this.copy.copy(concept);
            // Clears the element map so the next concept's copy does not reuse this one's
            // mappings.
            this.copy.reset();

            // Create a new (model unique) id
            conceptCopy.setId(null);

            // Get all the deep owned elements of the concept
            List ownedElts;
            Class elementClass = modelElementClass;
            if( elementClass == null) {
              try {
                elementClass = Class.forName("be.ac.garvevex.cocompose.lang.core.ModelElement");
              } catch(ClassNotFoundException e) {
                // A missing class is turned into an error, not a checked exception.
                throw new java.lang.NoClassDefFoundError(e.getMessage());
              }
              modelElementClass = elementClass;
            }
            // The copy still carries the ids of the originals, so every owned element must have
            // its id cleared too.
            ownedElts = conceptCopy.getDeepOwnedElements(elementClass);

            // Create and/or replace their Id's since the concept is a new owner
            for (int i = 0; i < ownedElts.size(); i++) {
                ((ModelElement)ownedElts.get(i)).setId(null);
            }
            // For a default element, its direct owned elements (with theirs inside) move to the
            // pattern owner and the concept copy itself is not added.
            if(defaultElt) {
              List children = conceptCopy.getOwnedElements();
              for (int i = 0; i < children.size(); i++) {
                this.patternOwner.addOwnedElement((ModelElement)children.get(i));
              }
            }

            // Add concept to the target model
            if(!defaultElt) {
              // Only a concept that is not a model's default element is placed directly in the
              // target model.
              this.targetModel.addOwnedElement(conceptCopy);
            }
        }
    }
}
