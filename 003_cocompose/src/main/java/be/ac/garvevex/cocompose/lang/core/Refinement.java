package be.ac.garvevex.cocompose.lang.core;

/**
 * A refinement is a superinterface for all classes 
 * that contain sub-elements which refine the content of another
 * collaborative software element.
 */
public interface Refinement extends Namespace
{

    /**
     * The element being refined; its getRefinements list is the reverse side.
     */
    RefinedElement getRefinedElement();
    void setRefinedElement(RefinedElement elem);
}
