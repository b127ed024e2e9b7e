package be.ac.garvevex.cocompose.eclipse.model.datatypes;

import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.core.ModelElement;

/**
 * Property source for the constrained elements of an element constraint. The choices are the
 * model elements beneath the constraint's root namespace.
 */
public class ConstrainedElementsPropertySource extends ModelElementsPropertySource
{
  private ElementConstraint subject
                         = null;

  public ConstrainedElementsPropertySource(ElementConstraint subject)
  {
    super(subject, subject.getConstrainedElements(), subject.getRootNamespace(), null);
    this.subject = subject;
  }
  /**
   * Removes the element from the constraint's constrained elements.
   *
   * @param element the element to remove.
   */
  protected void removeElement(ModelElement element) {
    super.removeElement(element);
    subject.removeConstrainedElement(element);
  }
  /**
   * Adds the element to the constraint's constrained elements.
   *
   * @param index the index in the list at which the element is added.
   * @param element the element to add.
   */
  protected void addElement(int index, ModelElement element) {
    subject.addConstrainedElement(index, element);
    super.addElement(index, element);
  }
}
