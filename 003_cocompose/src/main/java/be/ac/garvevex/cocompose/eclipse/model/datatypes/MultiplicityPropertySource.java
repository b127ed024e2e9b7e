package be.ac.garvevex.cocompose.eclipse.model.datatypes;

import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Multiplicity property source. Multiplicities have lower and upper
 * bounds. These are represented as text properties and can thus
 * be set in the property view. Currently, one could enter any
 * number.
 */
public class MultiplicityPropertySource implements IPropertySource
{
  /**
   * The ID of the property for the lower bound.
   */
  public static final String ID_LOWER = "lowerBound";
  /**
   * The ID of the property for the upper bound.
   */
  public static final String ID_UPPER = "upperBound";

  /**
   * A list of property descriptors.
   */
  private static IPropertyDescriptor[] descriptors = 
  {
    new TextPropertyDescriptor(ID_LOWER, "lower bound"),
    new TextPropertyDescriptor(ID_UPPER, "upper bound")
  };
  
  /**
   * The subject, which is a multiplicity
   */
  private Multiplicity multiplicity = null;

  /**
   * Creates a new property source for the given multiplicity.
   *
   * @param multiplicity the multiplicity for which we need an
   *        datatype source.
   */
  public MultiplicityPropertySource(Multiplicity multiplicity)
  {
    // Works on a copy, so edits in the property view do not touch the caller's multiplicity until
    // getValue is read.
    this.multiplicity = new Multiplicity( multiplicity);
  }
  /**
   * Returns the editable value.
   *
   * @return this property source instance.
   */
  public Object getEditableValue() {
    return this;
  }
  /**
   * Returns the list of descriptors.
   *
   * @return the list of descriptors.
   */
  public IPropertyDescriptor[] getPropertyDescriptors() {
    // The descriptor array is static and shared by every instance.
    return descriptors;
  }
  /**
   * Returns the value for a named property. The result
   * is a string object describing the value of the multiplicity bound.
   *
   * @param id the id of the property. Can be either <code>ID_LOWER</code>
   *        or <code>ID_UPPER</code> for the lower and upper bound
   *        respectively.
   * @return the string object describing the lower or upper bound.
   */
  public Object getPropertyValue(Object id)
  {
    // The bound is returned as decimal text, for example a lower bound of 0 gives "0".
    if (ID_LOWER.equals(id))
      return new String(new Integer(multiplicity.getLower()).toString());
    else if (ID_UPPER.equals(id))
      return new String(new Integer(multiplicity.getUpper()).toString());
    else
      return null;
  }
  /**
   * Returns true, as each element is considered set.
   *
   * @param id the id specifying which property needs to be checked.
   * @return true.
   */
  public boolean isPropertySet(Object id)
  {
    return true;
  }
  /**
   * Resets the property value. Does nothing.
   *
   * @param id the id specifying the property we need to reset.
   */
  public void resetPropertyValue(Object id) {
  }
  /**
   * Sets the value for a named property.
   *
   * @param id the id of the property. Can be either <code>ID_LOWER</code>
   *        or <code>ID_UPPER</code> for the lower and upper bound
   *        respectively.
   */
  public void setPropertyValue(Object id, Object value)
  {
    if (ID_LOWER.equals(id))
      try
      {
        // The value is expected as text from the text cell editor.
        Integer lower = new Integer((String)value);
        multiplicity.setLower(lower);
      }
      catch (NumberFormatException e)
      {
        // Text that is not a number stores -1 as the bound instead of leaving the old value.
        multiplicity.setLower(Multiplicity.MANY);
      }
    // The two ids differ, so at most one of the two branches runs.
    if (ID_UPPER.equals(id))
      try
      {
        Integer upper = new Integer((String)value);
        multiplicity.setUpper(upper);
      }
      catch (NumberFormatException e)
      {
        multiplicity.setUpper(Multiplicity.MANY);
      }
  }
  /**
   * Returns the value of this property source.
   *
   * @return the multiplicity object.
   */
  public Multiplicity getValue()
  {
    // Returns a fresh copy, so later edits to this source do not alter values already handed out.
    return new Multiplicity(multiplicity);
  }
  /**
   * Returns the string representation of this multiplicity.
   *
   * @return the string version of this multiplicity.
   */
  public String toString()
  {
    if(multiplicity != null)
      return multiplicity.toString();
    else
      return super.toString();
  }
}
