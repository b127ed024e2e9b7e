package be.ac.garvevex.cocompose.eclipse.model.datatypes;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Point property source: the x and y of a position as text properties.
 */
public class PointPropertySource implements IPropertySource
{
  public static final String ID_X = "x";
  public static final String ID_Y = "y";

  private static IPropertyDescriptor[] descriptors =
  {
    new TextPropertyDescriptor(ID_X, "x"),
    new TextPropertyDescriptor(ID_Y, "y")
  };

  private Point point = null;

  /**
   * Works on a copy of the given point.
   */
  public PointPropertySource(Point point)
  {
    this.point = new Point(point);
  }

  public Object getEditableValue() {
    return this;
  }

  public IPropertyDescriptor[] getPropertyDescriptors() {
    return descriptors;
  }

  public Object getPropertyValue(Object id)
  {
    if (ID_X.equals(id))
      return Integer.toString(point.x);
    else if (ID_Y.equals(id))
      return Integer.toString(point.y);
    else
      return null;
  }

  public boolean isPropertySet(Object id)
  {
    return true;
  }

  public void resetPropertyValue(Object id) {
  }

  /**
   * Text that is not a number leaves the coordinate as it was.
   */
  public void setPropertyValue(Object id, Object value)
  {
    try
    {
      if (ID_X.equals(id))
        point.x = Integer.parseInt((String)value);
      else if (ID_Y.equals(id))
        point.y = Integer.parseInt((String)value);
    }
    catch (NumberFormatException e)
    {
    }
  }

  /**
   * @return a copy of the point.
   */
  public Point getValue()
  {
    return new Point(point);
  }

  public String toString()
  {
    return "(" + point.x + ", " + point.y + ")";
  }
}
