package be.ac.garvevex.cocompose.eclipse.model.datatypes;

import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;

/**
 * Property source for the list of refined elements a RefinedElement superimposes on. The choices
 * are every RefinedElement in the shared models, minus the subject and its root namespace.
 */
public class SuperimposesOnPropertySource extends ModelElementsPropertySource
{
  private RefinedElement subject
                         = null;

  /**
   * Creates a new property source for the given RefinedElement
   * instance.
   *
   * @param subject the refinedElement instance for which we want
   *        to retrieve the model element values that is contained in
   *        the list of things refined elements superimposes on.
   */
  public SuperimposesOnPropertySource(RefinedElement subject)
  throws ClassNotFoundException
  {
    // No namespace is passed, so the choices come from all shared models.
    super( subject, subject.getSuperimposesOn(), getRefinedElementClass());
    this.subject = subject;
  }
  /**
   * The refined element class, used to specify the type of the list
   * of possible values for the superimposesOn list.
   */
  static Class refinedElementClass = null;
  private static Class getRefinedElementClass() {
    Class type = refinedElementClass;
    if(type == null) {
      try {
        type = Class.forName( "be.ac.garvevex.cocompose.lang.core.RefinedElement");
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      refinedElementClass = type;
    }
    return type;
  }
  /**
   * Removes the element from the RefinedElement's superimposesOn list.
   *
   * @param element the element to remove.
   */
  protected void removeElement(ModelElement element) {
    // Both ends of the link are cleared: the element loses the subject as superimposer, and the
    // subject loses the element.
    super.removeElement(element);
    ((RefinedElement)element).removeSuperimposer(subject);
    subject.removeSuperimposesOn((RefinedElement)element);
  }
  /**
   * Adds the element to the RefinedElement's superimposesOn list.
   *
   * @param index the index in the list at which the element is added.
   * @param element the element to add.
   */
  protected void addElement(int index, ModelElement element) {
    // Both ends of the link are set: the subject superimposes on the element, and the element
    // records the subject as superimposer. The model dependency is recorded afterwards.
    subject.addSuperimposesOn(index, (RefinedElement)element);
    ((RefinedElement)element).addSuperimposer(subject);
    super.addElement(index, element);
  }
}
