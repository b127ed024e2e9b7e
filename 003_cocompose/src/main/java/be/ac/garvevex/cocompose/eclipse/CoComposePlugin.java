package be.ac.garvevex.cocompose.eclipse;

import be.ac.garvevex.cocompose.CoCompose;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This is the main CoCompose plug-in for Eclipse.
 * 
 */
public class CoComposePlugin extends AbstractUIPlugin {
  
  private static final String SETTINGS_FILE = "cocompose.properties";
  
  /**
   * Holds the first plug-in instance constructed. It stays null until then, and CoComposeImages
   * reads it during its own class initialization.
   */
  private static CoComposePlugin Singleton;
  /**
   * Shared settings object, fetched once when this class loads.
   */
  private static CoCompose Settings = CoCompose.getDefault();
  
  public CoComposePlugin(IPluginDescriptor desc) {
    super(desc);
    // First instance wins. Later instances never replace it.
    if(CoComposePlugin.Singleton == null)
      CoComposePlugin.Singleton = this;

    try {
      // The settings file sits at the plug-in install root. asLocalURL turns it into a local file
      // URL so getFile gives a filesystem path.
      URL settingsurl = new URL(getDescriptor().getInstallURL(), SETTINGS_FILE);
      settingsurl = Platform.asLocalURL(settingsurl);
      // Loads into the existing Properties object, so keys in the file overwrite any already
      // present before setSettings stores it back.
      Properties settings = Settings.getSettings();
      // The install root, against which XmiReaderFacade resolves the metamodels.
      settings.setProperty("base.url", Platform.asLocalURL(getDescriptor().getInstallURL()).toString());
      FileInputStream in = new FileInputStream(new File(settingsurl.getFile()));
      try {
        settings.load(in);
      } finally {
        in.close();
      }
      Settings.setSettings(settings);
      // Only the exact string "true" enables debugging. A missing key or file throws inside the
      // try and is only printed to stderr. Construction still succeeds.
      setDebugging(settings.getProperty("debugging.enabled").equals("true"));
    } catch(Exception e) {
      System.err.println("Error: could not load CoCompose settings file " + SETTINGS_FILE);
      e.printStackTrace();
    }
  }
  
  /**
   * Manages and toggles Eclipse plug-in tracing, as well as tracing as configured 
   * in the settings file loaded.
   */
  @Override
  public void setDebugging(boolean value) {
    super.setDebugging(value);
    // The log may not exist yet. In that case only Eclipse tracing is toggled.
    if(Settings.getLog() != null)
      Settings.getLog().setDebugging(value);
  }
  
  /**
   * 
   * @return the plugin (singleton) instance
   */
  public static CoComposePlugin getDefault() {
    return CoComposePlugin.Singleton;
  }
  
  /**
   * Returns the Palette Root for the GEF-GraphicalEditor plug-in.
   * 
   * @return the Palette Root for this editor.
   */
  static PaletteRoot createPalette() {
    PaletteRoot cocomposePalette = new PaletteRoot();
    // Categories appear in list order: the control group first, then the element drawer.
    cocomposePalette.addAll(createCategories(cocomposePalette));
    return cocomposePalette;
  }
  
  /**
   * Creates all palette containers for the given PaletteRoot.
   * 
   * @param root the PaletteRoot
   * @return a List of PaletteContainers
   */
  private static List createCategories(PaletteRoot root) {
    List categories = new ArrayList();
    // The root is passed in because the control group also sets the root's default tool.
    categories.add(createControlGroup(root));
    categories.add(createComponentsDrawer());
    return categories;
  }
  
  /*
   * FIXME Localize the Strings!
   */
  /**
   * Creates the control group with the selection, marquee and relationship
   * tools, and makes the selection tool the default entry of the root.
   * No translation enabled!
   * 
   * @param root the PaletteRoot
   * @return a PaletteContainer with the palette entries
   */
  @SuppressWarnings("unchecked")
  private static PaletteContainer createControlGroup(PaletteRoot root) {
    PaletteGroup controlGroup = new PaletteGroup("Control");

    List entries = new ArrayList();

    ToolEntry tool = new SelectionToolEntry();
    entries.add(tool);
    // The selection tool is made the palette's default entry.
    root.setDefaultEntry(tool);

    entries.add(new MarqueeToolEntry());

    // Add separator
    PaletteSeparator sep = new PaletteSeparator("be.ac.garvevex.cocompose.sep2");
    // The separator is locked against user customization of the palette.
    sep.setUserModificationPermission(PaletteEntry.PERMISSION_NO_MODIFICATION);
    entries.add(sep);

    // Add relationship tool
    tool =
      new ConnectionCreationToolEntry(
        "Relationship", "Relationship between CoCompose elements", null, //factory
        CoComposeImages.RELATIONSHIP_OBJ, 
        CoComposeImages.RELATIONSHIP_OBJ);
    entries.add(tool);

    controlGroup.addAll(entries);
    return controlGroup;
  }
  
  /**
   * Creates a palette drawer with an entry for each element
   * 
   * @return a PaletteContainer with the palette drawer
   */
  @SuppressWarnings("unchecked")
  private static PaletteContainer createComponentsDrawer() {

    PaletteDrawer drawer =
      new PaletteDrawer("Elements", CoComposeImages.ELEMENT_OBJ);
    
    List entries = new ArrayList();
    
    // FIXME implement template and factory creation through reflection!
    
    Class conceptClass = conceptClassCache;
    // Each element class is looked up by name once and cached in a static field. A missing class
    // becomes a NoClassDefFoundError, so palette creation fails instead of silently dropping the
    // entry.
    if(conceptClass == null) {
      try {
        conceptClass = Class
          .forName("be.ac.garvevex.cocompose.eclipse.model.core.EclipseConcept");
      } catch(ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      conceptClassCache = conceptClass;
    }

    CombinedTemplateCreationEntry combined =
      new CombinedTemplateCreationEntry(
        "Concept", // label
        "CoCompose concept language element", // description
        TemplateConstants.TEMPLATE_CONCEPT, // template id
        new SimpleFactory(conceptClass), // factory
        CoComposeImages.CONCEPT_OBJ, 
        CoComposeImages.CONCEPT_OBJ); // icons
    entries.add(combined);
    
    
    Class roleClass = roleClassCache;
    if(roleClass == null) {
      try {
        roleClass = Class
          .forName("be.ac.garvevex.cocompose.eclipse.model.core.EclipseRole");
      } catch(ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      roleClassCache = roleClass;
    }

    combined =
      new CombinedTemplateCreationEntry(
        "Role", // label
        "CoCompose role language element", // description
        TemplateConstants.TEMPLATE_ROLE, // template id
        new SimpleFactory(roleClass), // factory
        CoComposeImages.ROLE_OBJ, 
        CoComposeImages.ROLE_OBJ); // icons
    entries.add(combined);
     
    drawer.addAll(entries);
    
    return drawer;
  }
  
  /*
   * Class.forName cache fields
   */
  static Class conceptClassCache;
  static Class roleClassCache;
}
