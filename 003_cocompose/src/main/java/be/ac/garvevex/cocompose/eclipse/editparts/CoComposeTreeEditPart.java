/*
 * Presents a model element as a node in an SWT tree and keeps the node in step with the element.
 * While the part is active it listens to the element's property changes. An "ownedElements" change
 * rebuilds the child nodes, and any other change redraws the icon and label. Nodes have no
 * children unless a subclass overrides getModelChildren.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.eclipse.CoComposeImages;
import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeElementEditPolicy;
import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeTreeEditPolicy;
import be.ac.garvevex.cocompose.lang.core.ModelElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Tree editpart for tree nodes.
 */
public class CoComposeTreeEditPart extends AbstractTreeEditPart implements PropertyChangeListener {

  public CoComposeTreeEditPart(Object model) {
    super(model);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if(evt.getPropertyName().equals("ownedElements"))
      refreshChildren();
    else
      refreshVisuals();
  }
  
  public void activate() {
    super.activate();
    // Registration here mirrors the removal in deactivate, so each activation adds this part as a
    // listener once and each deactivation removes it.
    getModelElement().addPropertyChangeListener(this);
  }
  
  public void deactivate() {
    getModelElement().removePropertyChangeListener(this);
    super.deactivate();
  }

  /**
   * The property sheet asks the selected node for its property source: the model element.
   */
  public Object getAdapter(Class key) {
    // Only IPropertySource requests are answered with the model itself, and only when the model
    // implements that interface; other keys fall back to the default lookup.
    if(key == IPropertySource.class && getModel() instanceof IPropertySource)
      return getModel();
    return super.getAdapter(key);
  }

  protected void createEditPolicies() {
    // Subclasses call this first and may install another policy under the same role, which
    // replaces this one.
    installEditPolicy(EditPolicy.COMPONENT_ROLE, new CoComposeElementEditPolicy());
    
    // tree-specific
    installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new CoComposeTreeEditPolicy());
  }

  protected ModelElement getModelElement() {
    return (ModelElement) getModel();
  }

  protected List getModelChildren() {
    // An empty, immutable list, so a plain node creates no child parts.
    return Collections.EMPTY_LIST;
  }
  
  protected void refreshVisuals() {
    // The root content part's widget is the Tree itself rather than a TreeItem, so there is
    // nothing to label and the cast below would fail.
    if(getWidget() instanceof Tree)
      return;
    TreeItem item = (TreeItem)getWidget();

    // retrieve icon
    Image image = CoComposeImages.getInstance().getElementIcon(getModelElement());

    // match the icon background to the tree
    if(image != null)
      image.setBackground(item.getParent().getBackground());

    // set image & label
    setWidgetImage(image);
    setWidgetText(getModelElement().getName());
  }
}
