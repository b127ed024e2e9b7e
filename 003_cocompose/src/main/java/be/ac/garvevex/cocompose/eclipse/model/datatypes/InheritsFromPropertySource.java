package be.ac.garvevex.cocompose.eclipse.model.datatypes;

import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;

/**
 * Property source for the list of refined elements a RefinedElement inherits from. The choices
 * are every RefinedElement in the shared models, minus the subject and its root namespace.
 */
public class InheritsFromPropertySource extends ModelElementsPropertySource
{
  private RefinedElement subject
                         = null;

  public InheritsFromPropertySource(RefinedElement subject)
  {
    super(subject, subject.getInheritsFrom(), RefinedElement.class);
    this.subject = subject;
  }
  /**
   * Removes the element from the RefinedElement's inheritsFrom list.
   *
   * @param element the element to remove.
   */
  protected void removeElement(ModelElement element) {
    super.removeElement(element);
    subject.removeInheritsFrom((RefinedElement)element);
  }
  /**
   * Adds the element to the RefinedElement's inheritsFrom list.
   *
   * @param index the index in the list at which the element is added.
   * @param element the element to add.
   */
  protected void addElement(int index, ModelElement element) {
    subject.addInheritsFrom(index, (RefinedElement)element);
    super.addElement(index, element);
  }
}
