package be.ac.garvevex.cocompose.eclipse.model.datatypes;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

/**
 * Property descriptor for a boolean: a combo box whose value is the Integer index, 0 for false and
 * 1 for true.
 */
public class BooleanPropertyDescriptor extends ComboBoxPropertyDescriptor
{
  public BooleanPropertyDescriptor(Object id, String displayName)
  {
    super(id, displayName, new String[] {"false", "true"});
  }
}
