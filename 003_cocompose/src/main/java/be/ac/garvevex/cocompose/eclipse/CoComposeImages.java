/*
 * Supplies the icons for CoCompose model elements from GIF files in the plug-in's install
 * directory. Each icon is a static ImageDescriptor built once, when the class loads, by joining a
 * relative path onto the install URL. getElementIcon runs an IconVisitor over a model element, and
 * the visitor's last setting picks the descriptor. That descriptor is then turned into a fresh SWT
 * Image. A single private instance is handed out through getInstance.
 */
package be.ac.garvevex.cocompose.eclipse;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.constraints.AndConstraint;
import be.ac.garvevex.cocompose.lang.constraints.Constraint;
import be.ac.garvevex.cocompose.lang.constraints.OrConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.ImplementationGenerator;
import be.ac.garvevex.cocompose.lang.core.ImplementationPattern;
import be.ac.garvevex.cocompose.lang.core.ImplementationRolePart;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.ModelTransformation;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;
import be.ac.garvevex.cocompose.lang.properties.Property;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Manages and provides access to the icons of CoCompose elements in Eclipse
 */
public class CoComposeImages {
  /**
   * Static fields initialise in textual order, so this must stay above every descriptor, since
   * each descriptor reads it through createURL. It also calls CoComposePlugin.getDefault(), which
   * is only non-null after the plug-in constructor has run. Loading this class before that fails
   * the static initialiser with a NullPointerException.
   */
  private static final URL BASE_URL = 
    CoComposePlugin.getDefault().getDescriptor().getInstallURL();
  
  private static final String PATH_ICONS = "icons/full/";
  /**
   * Paths are relative, so "concept.gif" becomes "icons/full/ctool16/concept.gif" and is resolved
   * below the install URL. If that URL does not end in a slash, standard relative resolution
   * replaces its last segment instead.
   */
  private static final String PATH_OBJ = PATH_ICONS + "ctool16/";
  private static final String PATH_WIZBAN = PATH_ICONS + "wizban/";
  
  /**
   * ELEMENT_OBJ doubles as the fallback icon: IconVisitor starts with it, so any element no
   * override handles shows this image.
   */
  public static final ImageDescriptor ELEMENT_OBJ = createImgDesc(PATH_OBJ + "cocompose.gif");
  public static final ImageDescriptor CONCEPT_OBJ = createImgDesc(PATH_OBJ + "concept.gif");
  public static final ImageDescriptor ROLE_OBJ = createImgDesc(PATH_OBJ + "role.gif");
  public static final ImageDescriptor RELATIONSHIP_OBJ = createImgDesc(PATH_OBJ + "connection16.gif");
  public static final ImageDescriptor SOL_PATT_OBJ = createImgDesc(PATH_OBJ + "sol_patt.gif");
  public static final ImageDescriptor IMPL_PATT_OBJ = createImgDesc(PATH_OBJ + "impl_patt.gif");
  public static final ImageDescriptor IMPL_GEN_OBJ = createImgDesc(PATH_OBJ + "impl_gen.gif");
  public static final ImageDescriptor IMPL_RP_OBJ = createImgDesc(PATH_OBJ + "impl_role_part.gif");
  public static final ImageDescriptor MODEL_TRANS_OBJ = createImgDesc(PATH_OBJ + "model_trans.gif");
  public static final ImageDescriptor PROPERTY_OBJ = createImgDesc(PATH_OBJ + "property.gif");
  public static final ImageDescriptor MODEL_PROP_OBJ = createImgDesc(PATH_OBJ + "model_prop.gif");
  public static final ImageDescriptor CONSTRAINT_OBJ = createImgDesc(PATH_OBJ + "constraint.gif");
  public static final ImageDescriptor AND_CONSTR_OBJ = createImgDesc(PATH_OBJ + "and_constr.gif");
  public static final ImageDescriptor OR_CONSTR_OBJ = createImgDesc(PATH_OBJ + "or_constr.gif");
  public static final ImageDescriptor OUTLINE_OBJ = createImgDesc(PATH_OBJ + "outline.gif");
  public static final ImageDescriptor OVERVIEW_OBJ = createImgDesc(PATH_OBJ + "overview.gif");

  public static final ImageDescriptor NEWMODEL_WIZBAN = createImgDesc(PATH_WIZBAN + "newModel_wiz.gif");
  
  /**
   * Declared after the descriptors, so by the time the sole instance exists every icon field is
   * already set; the private constructor keeps it the only one.
   */
  private static CoComposeImages Singleton = new CoComposeImages();
  
  /**
   * Each visitX override records one descriptor; the value left in icon after visit returns is the
   * one getElementIcon uses. The images field is stored but not read by any method here.
   */
  static class IconVisitor extends DefaultSuperModelVisitor {
    private ImageDescriptor icon;
    final CoComposeImages images;
    
    IconVisitor(CoComposeImages images) {
      super();
      this.images = images;
      // Default before any visit, so getIcon never returns null even if visiting sets nothing.
      this.icon = ELEMENT_OBJ;
    }
    public void visitConcept(Concept concept) throws ModelElementException {
      this.icon = CoComposeImages.CONCEPT_OBJ;
    }
    public void visitRole(Role role) throws ModelElementException {
      this.icon = CoComposeImages.ROLE_OBJ;
    }
    public void visitRelationship(Relationship relationship)
      throws ModelElementException {
      this.icon = CoComposeImages.RELATIONSHIP_OBJ;
    }
    public void visitSolutionPattern(SolutionPattern solutionPattern) {
      this.icon = CoComposeImages.SOL_PATT_OBJ;
    }
    public void visitImplementationPattern(
      ImplementationPattern implementationPattern) {
      this.icon = CoComposeImages.IMPL_PATT_OBJ;
    }
    public void visitImplementationGenerator(
      ImplementationGenerator implementationGenerator) {
      this.icon = CoComposeImages.IMPL_GEN_OBJ;
    }
    public void visitImplementationRolePart(
      ImplementationRolePart implementationRolePart) {
      this.icon = CoComposeImages.IMPL_RP_OBJ;
    }
    public void visitModelTransformation(ModelTransformation modelTransformation) {
      this.icon = CoComposeImages.MODEL_TRANS_OBJ;
    }
    public void visitProperty(Property property) {
      this.icon = CoComposeImages.PROPERTY_OBJ;
    }
    public void visitModelProperty(ModelProperty modelProperty) {
      this.icon = CoComposeImages.MODEL_PROP_OBJ;
    }
    public void visitConstraint(Constraint constraint) {
      this.icon = CoComposeImages.CONSTRAINT_OBJ;
    }
    public void visitAndConstraint(AndConstraint andConstraint) {
      this.icon = CoComposeImages.AND_CONSTR_OBJ;
    }
    public void visitOrConstraint(OrConstraint orConstraint) {
      this.icon = CoComposeImages.OR_CONSTR_OBJ;
    }
    
    public ImageDescriptor getIcon() {
      return this.icon;
    }
  }
  
  private CoComposeImages() {}
  
  /**
   * 
   * @return the singleton CoCompose Images manager
   */
  public static CoComposeImages getInstance() {
    return Singleton;
  }
  
  /**
   * Returns the appropriate icon for the model element
   * @return the icon for the specified model element
   * @param element the model element
   */
  // FIXME do not create a new image every time
  public Image getElementIcon(ModelElement element) {
    // A new visitor per call keeps icon state from leaking between elements.
    IconVisitor visitor = new IconVisitor(this);
    try {
      visitor.visit(element);
    } catch(ModelElementException e) {
      // The failure is only logged; execution continues and returns whatever icon was set before
      // the exception, at worst ELEMENT_OBJ.
      CoCompose.getDefault().getLog().report(e);
    }
    // createImage allocates a new SWT Image on every call, and SWT images hold native resources,
    // so the caller owns it and must dispose it.
    return visitor.getIcon().createImage();
  }
  
  /**
   * Utility method for constructing image descriptors from file paths.
   * @param path Image Path
   * @return ImageDescriptor for bundle-relative path
   */
  private static ImageDescriptor createImgDesc(String path) {
    return ImageDescriptor.createFromURL(createURL(path));
  }
  
  /**
   * Utility method for constructing URLs for getting resources from
   * this plugin.
   * @param path File path to construct URL for
   * @return Correct URL for bundle resource path, or null if the path is malformed
   */
  private static URL createURL(String path) {
    URL url = null;
    try {
      // A MalformedURLException yields null, so the descriptor is built from a null URL rather
      // than the class failing to load.
      url = new URL(BASE_URL, path);
    } catch(MalformedURLException mue) {
      return null;
    }
    return url;
  }
}
