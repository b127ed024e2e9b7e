package be.ac.garvevex.cocompose.eclipse.model.datatypes;

import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Role;

/**
 * Property source for getting access to roles of a concept. These
 * describe the roles that the concept wants to play using
 * combo box propertydescriptors corresponding one to one to the
 * index of the role in the PartOf list. The combo boxes display
 * the roles in the model, replacing the existing role with the
 * chosen role.
 */
public class PartOfPropertySource extends ModelElementsPropertySource
{
  /**
   * A typed reference kept beside the base class's private subject. It is set only after super()
   * returns, which is sufficient because the base constructor never calls addElement or
   * removeElement.
   */
  private Concept subject
                         = null;
  /**
   * Creates a new property source for the given concept instance.
   *
   * @param subject the concept instance for which we want to retrieve
   *        the model element values that is contained in this list.
   */
  public PartOfPropertySource(Concept subject)
  throws ClassNotFoundException
  {
    // Choices are the Role elements beneath the concept's root namespace, so the casts to Role
    // below hold for any chosen value.
    super(subject, subject.getPartOf(), subject.getRootNamespace(), getRoleClass());
    this.subject = subject;
  }
  /**
   * The role class, used to specify the type of the list of possible
   * values for the role list.
   */
  static Class roleClass = null;
  private static Class getRoleClass() {
    Class type = roleClass;
    if(type == null) {
      try {
        type = Class.forName("be.ac.garvevex.cocompose.lang.core.Role");
      }
      catch (ClassNotFoundException e) {
        // A missing class surfaces as NoClassDefFoundError, not as the ClassNotFoundException the
        // constructor declares.
        throw new NoClassDefFoundError(e.getMessage());
      }
      roleClass = type;
    }
    return type;
  }
  /**
   * Removes the element from the Concept's partof list.
   *
   * @param element the element to remove.
   */
  protected void removeElement(ModelElement element) {
    // The model dependency is dropped first, then the role leaves the partOf list. addElement runs
    // the two steps in reverse order.
    super.removeElement(element);
    subject.removePartOf((Role)element);
  }
  /**
   * Adds the element to the Concept's partof list.
   *
   * @param index the index in the list at which the element is added.
   * @param element the element to add.
   */
  protected void addElement(int index, ModelElement element) {
    // The role enters the partOf list at the given index before the model dependency is recorded.
    subject.addPartOf(index, (Role)element);
    super.addElement(index, element);
  }
}
