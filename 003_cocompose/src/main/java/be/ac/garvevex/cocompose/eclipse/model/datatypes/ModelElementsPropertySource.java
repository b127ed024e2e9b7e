package be.ac.garvevex.cocompose.eclipse.model.datatypes;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.log.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Property source for getting access to a list of model elements.
 * These describe the list of model elements of a class, using
 * combo box propertydescriptors corresponding one to one to the
 * index of a model element in the list. The combo boxes display
 * the possible values of the list, replacing the existing value
 * with the chosen value. These values can be extracted from the
 * set of existing model elements in the model, beneath a certain
 * root namespace.<br>
 * Effectively this property source encapsulates a list of model
 * elements. As such it can also be viewed as the datatype for a
 * list of model elements.
 */
public abstract class ModelElementsPropertySource implements IPropertySource {

  /**
   * Fetched once at construction; supplies the shared models, the log and the shared-model
   * bookkeeping done in addElement and removeElement.
   */
  private CoCompose settings	
                          = CoCompose.getDefault();
  /**
   * The element whose list is edited. It is kept out of its own choices, and its model gains or
   * loses dependencies on other models.
   */
  private ModelElement subject
                          = null;
  /**
   * The list of model elements to transform into property
   * descriptors.
   */ 
  private List values     = null;
  /**
   * The descriptors corresponding to the list of model elements.
   */
  private IPropertyDescriptor[] desc
                          = null;
  private List possValues = null;
  private List valueStrings
                          = null;
  /**
   * Creates a new datatype source based on an existing
   * element list and a new possible element value list.
   *
   * @param values the model element list.
   * @param namespace the root namespace object of the model from
   *        which the possible values need to be selected.
   * @param elementClass the Class describing which types of elements
   *        can be attached to the given values list.
   */
  public ModelElementsPropertySource( ModelElement subject
                                    , List values
                                    , Namespace namespace
                                    , Class elementClass) {
    Assert.isNotNull(subject);
    Assert.isNotNull(values);
    this.subject = subject;
    this.values = values;
    // Possible values must exist before the value strings, because createValueStrings iterates
    // possValues.
    createPossibleValues(elementClass, namespace);
    createValueStrings();
  }
  /**
   * Creates a new datatype source based on an existing
   * element list and a new possible element value list.
   *
   * @param values the model element list.
   * @param elementClass the Class describing which types of elements
   *        can be attached to the given values list.
   */
  public ModelElementsPropertySource(ModelElement subject, List values, Class elementClass) {
    Assert.isNotNull(subject);
    Assert.isNotNull(values);
    this.subject = subject;
    this.values = values;
    // Without a namespace, the choices are drawn from every shared model in the settings.
    createPossibleValues(elementClass);
    createValueStrings();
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
    try {
      // Descriptors are built once and cached. If building throws, the exception is logged, desc
      // stays null, null is returned, and the next call tries again.
      if (desc == null) {
        desc = createDescriptorsArray(createPropertyDescriptors());
      }
    }
    catch (Exception e) {
      getLog().report(e);
    }
    return desc;
  }
  /**
   * Returns the value for a named property. In this case the id is a
   * number specifying which item of the list needs to be looked up.
   * the resulting values is the index of the selected element.
   *
   * @param id the id, a list index, stating which list item needs to be returned.
   * @return the index of the selected element, the index of "&lt;&lt;none&gt;&gt;"
   *         if none is selected, or <code>null</code> if the id is not a number.
   */
  public Object getPropertyValue(Object id) {
    List values = getValues();
    List valueStrings = getValueStrings();
    // the id of an item should be a number
    try {
      int index = Integer.parseInt((String)id);
      if (index < values.size()) {
        String fullname = ((ModelElement)values.get(index)).getFullName(); 
        // Gives -1 when the current element's full name is not among the offered values.
        return new Integer(valueStrings.indexOf(fullname));
      }
      else
        return new Integer(valueStrings.indexOf("<<none>>"));
    } catch (NumberFormatException e) {
      getLog().report(e);
      return null;
    }
  }
  /**
   * Returns true, saying that each element has a value.
   *
   * @param id the id specifying which property needs to be checked.
   * @return true.
   */
  public boolean isPropertySet(Object id) {
    return true;
  }
  /**
   * Resets the value of the property identified by id.
   *
   * @param id the id specifying wich property needs to be reset.
   */
  public void resetPropertyValue(Object id) {
    List values = getValues();
    // the id of an item should be a number
    try {
      int index = Integer.parseInt((String)id);
      // Ids past the end of the list have nothing to reset and are ignored.
      if (index < values.size()) {
        removeElement((ModelElement)values.get(index));
      }
    } catch (NumberFormatException e) {
      getLog().report(e);
    }
  }
  /**
   * Sets the property value, so sets the combo box's selected item.
   *
   * @param id the id specifying the list item of which we want to
   *        set the value. The lower this id, the higher in the list
   *        the value will be.
   */
  public void setPropertyValue(Object id, Object value) {
    List values = getValues();
    List possValues = getPossibleValues();
    try {
      int index = Integer.parseInt((String)id),
          vindex= ((Integer)value).intValue();
      // replace the original value with the new value
      if(index >= values.size())
        index = -1;
      else {
        removeElement(
                    (ModelElement)values.get(index));
      }
      if(vindex > 0)
        addElement(index,
                 (ModelElement)possValues.get(vindex - 1));      
    } catch (NumberFormatException e) {
      getLog().report(e);
    }
  }
  /**
   * Returns a string version of this property source describing
   * the values contained in this source.
   *
   * @return a string version representing this property source.
   */
  public String toString() {
    // Renders the list as "[a, b]", or "[]" when it is empty.
    String value = "[";
    List values = getValues();
    
    for (int index = 0; index < values.size(); index++) {
      value += values.get(index);
      if (index < values.size() - 1) {
        value += ", ";
      }
    }
    value += "]";
    return value;
  }
  /**
   * Removes the model element. This base version drops the
   * dependency of the subject's model on the element's model.
   *
   * @param element the model element to be removed.
   */
  protected void removeElement(ModelElement element) {
    Model model = subject.getModel();
    Model emodel = element.getModel();
    // Dependencies are tracked only between two distinct known models. A missing model, or an
    // element in the subject's own model, changes nothing.
    if(model == null || emodel == null)
      return;
    if(model.equals(emodel))
      return;
    getSettings().removeSharedModel(emodel);
    model.removeDependsOn( emodel);
  }
  /**
   * Adds the model element. This base version makes the subject's
   * model depend on the element's model.
   *
   * @param index the index at which the element will be added.
   * @param element the model element to be added.
   */
  protected void addElement(int index, ModelElement element) {
    Model model = subject.getModel();
    Model emodel = element.getModel();
    // Same rule as removeElement: only a reference into another model adds a shared model and a
    // dependency.
    if(model == null || emodel == null)
      return;
    if(model.equals(emodel))
      return;
    getSettings().addSharedModel(emodel);
    model.addDependsOn( emodel);
  }
  /**
   * Returns the settings objects.
   *
   * @return the settings object.
   */
  protected CoCompose getSettings() {
    return settings;
  }
  /**
   * Returns the logging utility class.
   *
   * @return the internal log object.
   */
  protected Log getLog() {
    return settings.getLog();
  }
  /**
   * Returns the value strings list.
   *
   * @return the value strings list.
   */
  protected List getValueStrings() {
    return valueStrings;
  }
  /**
   * Returns the list of possible values.
   * 
   * @return the list of possible values.
   */
  protected List getPossibleValues() {
    return possValues;
  }
  /**
   * Returns the values list.
   *
   * @return the values list.
   */
  protected List getValues() {
    return values;
  }
  /**
   * Creates a combo box descriptor for each value in the list,
   * plus one extra descriptor for appending a new value.
   *
   * @return the list of property descriptors.
   */
  protected List createPropertyDescriptors()
  {
    List values = getValues();
    List possValues = getPossibleValues();
    List descs = new Vector();
    
    // Every descriptor offers the same labels, so a combo index always means the same possible
    // value.
    String[] valueStrings = createStringArray(getValueStrings());
    Iterator vs = values.iterator();
    while(vs.hasNext()) {
      vs.next();
      // The id is the element's position as a string, for example "0", "1", counted by the
      // descriptors made so far, so an element listed twice gets two ids.
      Integer id = new Integer(descs.size());
      ComboBoxPropertyDescriptor desc =
               new ComboBoxPropertyDescriptor(
                          id.toString(), id.toString(), valueStrings);
      desc.setLabelProvider(new IndexedLabelProvider(possValues));
      descs.add(desc);
    }
    // One extra descriptor with id values.size() lets a new value be appended to the end of the
    // list.
    Integer id = new Integer(values.size());
    ComboBoxPropertyDescriptor desc =
               new ComboBoxPropertyDescriptor(
                          id.toString(), id.toString(), valueStrings);
    desc.setLabelProvider(new IndexedLabelProvider(possValues));
    descs.add(desc);
    return descs;
  }
  /**
   * Returns an array of property descriptors based on
   * a collection of property descriptors.
   *
   * @param desc the collection of property descriptors to
   *        be transformed into a descriptor array.
   *
   * @return an array of property descriptors based on <code>desc</code>.
   */
  protected IPropertyDescriptor[] createDescriptorsArray(Collection desc) {
    IPropertyDescriptor[] idesc = new IPropertyDescriptor[desc.size()];
    int index = 0;
    Iterator descIt = desc.iterator();
    while(descIt.hasNext()) {
      idesc[index] = (IPropertyDescriptor)descIt.next();
      index++;
    }
    return idesc;
  }
  /**
   * Returns an array of strings based on a collection of strings.
   *
   * @param coll the collection of strings to be
   *        transformed into an array of strings.
   *
   * @return an array of strings based on <code>coll</code>.
   */
  protected String[] createStringArray(Collection coll) {
    String[] strings = new String[coll.size()];
    int index = 0;
    Iterator collIt = coll.iterator();
    while(collIt.hasNext()) {
      strings[index] = (String)collIt.next();
      index++;
    }
    return strings;
  }
  /**
   * Cached ModelElement class, used when no element class is given.
   */
  static Class modelElementClass = null;
  /**
   * Creates the list of possible values: the elements of the given
   * class beneath the given namespace, excluding the subject.
   *
   * @param elementClass the class of elements returned in the list of
   *        possible values. If <code>null</code> then
   *        ModelElement is assumed.
   * @param namespace the top namespace, beneath which all elements
   *        need to be placed.
   */
  private void createPossibleValues( Class elementClass
                                   , Namespace namespace)
  {
    Assert.isNotNull(namespace);
    Class type;
    // get all the possible values
    if( elementClass != null)
    {
      possValues = namespace.getDeepOwnedElements( elementClass);
    }
    else
    {
      // The ModelElement class is loaded once and cached in a static field shared by all
      // instances.
      type = modelElementClass;
      if (type == null)
    	try
        {
          type = Class.forName( "be.ac.garvevex.cocompose.lang.core.ModelElement");
        }
        catch (ClassNotFoundException e) {
          // A missing class is rethrown as an unchecked error, so callers need no checked
          // handling.
          throw new NoClassDefFoundError(e.getMessage());
        }
        modelElementClass = type;
      possValues = namespace.getDeepOwnedElements(type);
    }
    // The subject is excluded so it cannot be chosen as a value of its own list.
    possValues.remove(subject);
  }
  /**
   * Creates the list of possible values from all shared models: the
   * elements of the given class beneath each shared model, and the
   * shared model itself if it is of that class. The subject and its
   * root namespace are excluded.
   *
   * @param elementClass the class of elements returned in the list of
   *        possible values. If <code>null</code> then
   *        ModelElement is assumed.
   */
  private void createPossibleValues(Class elementClass)
  {
    Iterator shared = getSettings().getSharedModels().iterator();
    possValues = new Vector();
    while(shared.hasNext()) {
      Namespace ns = (Namespace)shared.next();
      // get all the possible values
      if(elementClass != null) {
        // we need to be a subclass of the given element class
        possValues.addAll(ns.getDeepOwnedElements(elementClass));
        // The shared model itself is also a candidate when it has the requested class.
        if (elementClass.isInstance(ns))
          possValues.add(ns);
      }
      else {
        Class type = modelElementClass;
        if (type == null)
          try {
            type = Class.forName(
                      "be.ac.garvevex.cocompose.lang.core.ModelElement");
          }
          catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
          modelElementClass = type;
        possValues.addAll(ns.getDeepOwnedElements(type));
        if(ns instanceof ModelElement)
          possValues.add(ns);
      }
    }
    // Both the subject and its own root namespace are left out of the choices.
    possValues.remove(subject);
    Namespace ns = subject.getRootNamespace();
    if(ns != null)
      possValues.remove(ns);
  }
  /**
   * Creates the list of value strings corresponding to the list of
   * possible values. 
   */
  private void createValueStrings() {
    valueStrings = new Vector();
    valueStrings.add("<<none>>");
    Iterator elts = possValues.iterator();
    while(elts.hasNext()) {
      valueStrings.add(
           ((ModelElement)elts.next()).getFullName());
    }    
  }
}
