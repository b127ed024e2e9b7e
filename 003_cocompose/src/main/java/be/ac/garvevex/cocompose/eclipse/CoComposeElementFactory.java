package be.ac.garvevex.cocompose.eclipse;

import be.ac.garvevex.cocompose.lang.ModelFactory;

import org.eclipse.gef.requests.CreationFactory;

/**
 * Creation factory for palette templates and pasted or dropped elements.
 */
public class CoComposeElementFactory implements CreationFactory {

  private ModelFactory factory;
  private Object template;

  public CoComposeElementFactory(ModelFactory factory, Object template) {
    this.factory = factory;
    this.template = template;
  }

  /**
   * A palette template id gives a new element of the model factory; any other template, such as a
   * copied element, is handed back as it is.
   */
  public Object getNewObject() {
    if(TemplateConstants.TEMPLATE_CONCEPT.equals(template))
      return factory.createConcept();
    if(TemplateConstants.TEMPLATE_ROLE.equals(template))
      return factory.createRole();
    return template;
  }

  public Object getObjectType() {
    return template;
  }
}
