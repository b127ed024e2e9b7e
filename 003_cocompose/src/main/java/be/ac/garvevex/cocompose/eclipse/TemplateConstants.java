package be.ac.garvevex.cocompose.eclipse;

/**
 * Generic template ID string constants
 * 
 */
public class TemplateConstants {
  
  /**
   * Template ids handed to the palette creation entries for concepts and roles.
   */
  public final static String TEMPLATE_CONCEPT = "concept template";
  public final static String TEMPLATE_ROLE = "role template";
}
