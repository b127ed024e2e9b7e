/*
 * Base graphical part for refined elements such as concepts. It draws a ConceptFigure with an icon
 * and lets child figures be placed freely in the figure's content pane. On each visual refresh it
 * turns the element's own icon URI, or the inherited one, into an SWT image. A value with no colon
 * is a file path relative to the model file's directory, and any other value is parsed as a URL.
 * Failures are logged rather than thrown.
 */
package be.ac.garvevex.cocompose.eclipse.editparts;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.editpolicies.CoComposeXYLayoutEditPolicy;
import be.ac.garvevex.cocompose.eclipse.figures.ConceptFigure;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.log.Log;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Graphical editpart for refined model elements (Concept/Role).
 */
public abstract class RefinedElementEditPart extends RelationElementEditPart {

  /**
   * The plug-in log, fetched when the part is constructed; it records missing icons and any
   * failure during refresh.
   */
  private Log log = CoCompose.getDefault().getLog();
  
  public void propertyChange(PropertyChangeEvent evt) {
    String id = evt.getPropertyName();
    if(id.equals("iconUri"))
      refreshVisuals();
    else
      super.propertyChange(evt);
  }
  
  public IFigure getContentPane() {
    // Child figures go into the concept figure's inner pane, not the outer figure, so the XY
    // layout policy positions them there.
    return getConceptFigure().getContentPane();
  }
  
  protected void createEditPolicies() {
    super.createEditPolicies();
    
    // change policies
    installEditPolicy(EditPolicy.LAYOUT_ROLE, new CoComposeXYLayoutEditPolicy());
  }
  
  protected IFigure createFigure() {
    return new ConceptFigure();
  }
  
  protected void refreshVisuals() {
    try {
      // register icon, falling back to the inherited one
      String uri = getRefinedElement().getIconUri();
      // The icon made by the previous refresh is released once the figure has another.
      Image old = getConceptFigure().getIcon();
      if (uri == null) {
        uri = getRefinedElement().getInheritedIconUri();
      }
      if (uri != null) {
        Image icon = null;
        // A value with a scheme prefix such as "file:" is parsed as a URL, while "icons/c.gif" has
        // no colon and is resolved against the model.
        if (uri.indexOf(':') == -1) {
          // relative icon path: resolve against the model's directory
          Model model = getRefinedElement().getModel();
          // A null model fails this assertion, and the catch below logs the failure.
          Assert.isNotNull(model);
          // For example, a model URI of /work/m.cc with the icon "icons/c.gif" gives
          // /work/icons/c.gif.
          String parent = new File(model.getUri()).getParentFile().getAbsolutePath();
          uri = new File(parent, uri).getAbsolutePath();
        
          // createImage(false) returns null instead of a placeholder image when loading fails,
          // which the check below reports.
          icon = ImageDescriptor.createFromFile(null, uri).createImage(false);
        } else {
          // A malformed URL throws here and jumps to the catch, so the figure keeps its previous
          // icon.
          URL url = new URL(uri);
          icon = ImageDescriptor.createFromURL(url).createImage(false);
        }
        if(icon == null) {
          String message = new StringBuffer("Icon not found at ").append(uri).toString();
          ModelElementException e = new ModelElementException(message, getRefinedElement(), 2);
          // The warning is logged, but the null icon is still set, so the figure shows no icon.
          log.log(message, IStatus.WARNING, e);
          log.endLog(IStatus.WARNING);
        }
        getConceptFigure().setIcon(icon);
      }
      else
        getConceptFigure().setIcon(null);
      // This runs after both branches, so clearing the icon also frees the previous image.
      if (old != null) old.dispose();
    } catch(Exception e) {
      log.report(e);
    }
    // Placed outside the try so the inherited refresh still runs when the icon step fails.
    super.refreshVisuals();
  }
  
  protected RefinedElement getRefinedElement() {
    return (RefinedElement)getModel();
  }

  protected ConceptFigure getConceptFigure() {
    return (ConceptFigure)getFigure();
  }
}
