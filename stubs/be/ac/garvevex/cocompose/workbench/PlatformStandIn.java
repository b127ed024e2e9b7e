/*
 * Stand-in for the running Eclipse platform that loads a plug-in: the OSGi framework (a
 * BundleContext serving a PackageAdmin whose bundles are all ACTIVE, and a preference service over
 * preferences kept in memory),
 * the plug-in descriptor the workbench hands to an Eclipse 3.0 style plug-in class, and the
 * workbench singletons (Workbench, WorkbenchPlugin, InternalGEFPlugin) that JFace, GEF and the
 * workbench's shared images look up, the extension registry (made without OSGi, holding the
 * workbench's extension points and what the plug-in's plugin.xml contributes, so that the
 * workbench's editor and wizard registries read them) and the workspace (WorkspaceFile). They are
 * set by reflection where the real platform sets them while it starts, once for the JVM; the
 * Workbench and the workspace are allocated without running their constructors.
 */
package be.ac.garvevex.cocompose.workbench;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.internal.resources.LocationValidator;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.gef.internal.InternalGEFPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.UIPlugin;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchImages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.activities.ws.WorkbenchActivitySupport;
import org.eclipse.ui.internal.ide.IDEInternalWorkbenchImages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.ide.model.WorkbenchAdapterBuilder;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

public class PlatformStandIn {

	private final String pluginId;
	private final URL installURL;
	private final Map bundles = new HashMap();
	private final Map services = new HashMap();

	/**
	 * Brings up the platform for the plug-in pluginId installed at installURL, and the workbench
	 * on display, unless it is up already.
	 * 
	 * @return the descriptor to construct the plug-in class with, or null if the platform was up
	 */
	public static IPluginDescriptor start(String pluginId, URL installURL, Display display) throws Exception {
		if (Workbench.getInstance() != null)
			return null;
		defineTableTree();
		PlatformStandIn platform = new PlatformStandIn(pluginId, installURL);
		BundleContext context = (BundleContext) StandIn.of(BundleContext.class, platform.new Context());
		set(InternalPlatform.getDefault(), "context", context);
		set(null, InternalPlatform.class.getDeclaredField("initialized"), Boolean.TRUE);
		set(null, Class.forName("org.eclipse.core.internal.runtime.Activator").getDeclaredField("bundleContext"),
			context);
		final IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), platform,
			null);
		contribute(registry, PlatformUI.PLUGIN_ID, entry(UIPlugin.class, "plugin.xml"), platform);
		contribute(registry, ResourcesPlugin.PI_RESOURCES, entry(ResourcesPlugin.class, "plugin.xml"), platform);
		contribute(registry, pluginId, new URL(installURL, "plugin.xml"), platform);
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});

		Workbench workbench = (Workbench) allocate(Workbench.class);
		set(workbench, "display", display);
		set(null, Workbench.class.getDeclaredField("instance"), workbench);
		set(workbench, "workbenchActivitySupport", new WorkbenchActivitySupport());
		Field preferenceStore = AbstractUIPlugin.class.getDeclaredField("preferenceStore");
		set(new WorkbenchPlugin(), preferenceStore, store("org.eclipse.ui.workbench"));
		set(null, PrefUtil.class.getDeclaredField("uiPreferenceStore"), store(PlatformUI.PLUGIN_ID));
		set(new InternalGEFPlugin(), preferenceStore, store("org.eclipse.gef"));

		Workspace workspace = (Workspace) allocate(WorkspaceFile.Workspace.class);
		set(workspace, Workspace.class.getDeclaredField("locationValidator"), new LocationValidator(workspace));
		set(null, ResourcesPlugin.class.getDeclaredField("workspace"), workspace);
		set(new ResourcesPlugin(), Plugin.class.getDeclaredField("preferences"),
			new org.eclipse.core.runtime.Preferences());
		new IDEWorkbenchPlugin();
		// the image the IDE declares for its Save As dialog
		WorkbenchImages.declareImage(IDEInternalWorkbenchImages.IMG_DLGBAN_SAVEAS_DLG, ImageDescriptor
			.createFromURL(entry(IDEWorkbenchPlugin.class, "icons/full/wizban/saveas_wiz.png")), true);
		WorkbenchAdapterBuilder.registerAdapters();

		return (IPluginDescriptor) StandIn.of(IPluginDescriptor.class, platform.new Descriptor());
	}

	private PlatformStandIn(String pluginId, URL installURL) {
		this.pluginId = pluginId;
		this.installURL = installURL;
		services.put(PackageAdmin.class.getName(), StandIn.of(PackageAdmin.class, new Admin()));
		services.put(IPreferencesService.class.getName(), StandIn.of(IPreferencesService.class, new Preferences()));
	}

	private Bundle bundle(String name) {
		Bundle bundle = (Bundle) bundles.get(name);
		if (bundle == null) {
			bundle = (Bundle) StandIn.of(Bundle.class, new BundleDelegate(name, bundles.size()));
			bundles.put(name, bundle);
		}
		return bundle;
	}

	/**
	 * Defines the TableTree stand-in (stubs/org/eclipse/swt/custom) in SWT's package under SWT's
	 * protection domain, as the loader refuses an unsigned class beside the signed SWT jar's.
	 */
	private static void defineTableTree() throws Exception {
		InputStream in = PlatformStandIn.class.getResourceAsStream("/org/eclipse/swt/custom/TableTree.class");
		MethodHandles.privateLookupIn(CLabel.class, MethodHandles.lookup()).defineClass(in.readAllBytes());
		in.close();
	}

	/** Adds the plugin.xml at url to the registry as what the bundle named id contributes. */
	private static void contribute(IExtensionRegistry registry, String id, URL url, Object token) throws Exception {
		registry.addContribution(url.openStream(), new RegistryContributor(id, id, null, null), false, null, null,
			token);
	}

	/** @return the entry at path in the jar of the Eclipse bundle that holds type */
	private static URL entry(Class type, String path) throws Exception {
		return new URL("jar:" + type.getProtectionDomain().getCodeSource().getLocation() + "!/" + path);
	}

	/** @return a preference store kept in memory for the plug-in qualifier */
	private static ScopedPreferenceStore store(String qualifier) throws Exception {
		ScopedPreferenceStore store = new ScopedPreferenceStore(new Scope(), qualifier);
		set(store, "defaultContext", new Scope());
		return store;
	}

	private static void set(Object target, String field, Object value) throws Exception {
		set(target, target.getClass().getDeclaredField(field), value);
	}

	private static void set(Object target, Field field, Object value) throws Exception {
		field.setAccessible(true);
		field.set(target, value);
	}

	private static Object allocate(Class type) throws Exception {
		Class unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Method allocate = unsafeClass.getMethod("allocateInstance", new Class[] { Class.class });
		return allocate.invoke(theUnsafe.get(null), new Object[] { type });
	}

	/** The framework's context: the services above, and the runtime's own bundle. */
	public class Context {
		public Bundle getBundle() {
			return bundle("org.eclipse.core.runtime");
		}

		/** The launcher's settings: locale, windowing system, operating system and arch. */
		public String getProperty(String key) {
			if (key.equals("osgi.nl"))
				return Locale.getDefault().toString();
			if (key.equals("osgi.ws"))
				return "gtk";
			if (key.equals("osgi.os"))
				return "linux";
			if (key.equals("osgi.arch"))
				return System.getProperty("os.arch");
			return System.getProperty(key);
		}

		public ServiceReference[] getServiceReferences(String clazz, String filter) {
			if (!services.containsKey(clazz))
				return null;
			final String[] objectClass = new String[] { clazz };
			return new ServiceReference[] { (ServiceReference) StandIn.of(ServiceReference.class, new Object() {
				public Object getProperty(String key) {
					return Constants.OBJECTCLASS.equals(key) ? objectClass : null;
				}
			}) };
		}

		public Object getService(ServiceReference reference) {
			return services.get(((String[]) reference.getProperty(Constants.OBJECTCLASS))[0]);
		}
	}

	/** Every bundle asked for is there and ACTIVE. */
	public class Admin {
		public Bundle[] getBundles(String symbolicName, String versionRange) {
			return new Bundle[] { bundle(symbolicName) };
		}
	}

	/**
	 * A bundle's entries are read from the plug-in's install root for the plug-in, and from the
	 * class path (the Eclipse jars) for the others.
	 */
	public class BundleDelegate {
		private final String name;
		private final long id;

		BundleDelegate(String name, long id) {
			this.name = name;
			this.id = id;
		}

		public int getState() {
			return Bundle.ACTIVE;
		}

		public String getSymbolicName() {
			return name;
		}

		public long getBundleId() {
			return id;
		}

		public java.util.Dictionary getHeaders() {
			return new Hashtable();
		}

		public URL getEntry(String path) throws Exception {
			if (path.startsWith("/"))
				path = path.substring(1);
			if (name.equals(pluginId))
				return new URL(installURL, path);
			return PlatformStandIn.class.getClassLoader().getResource(path);
		}
	}

	/** The descriptor of the plug-in: its id and install root. */
	public class Descriptor {
		public String getUniqueIdentifier() {
			return pluginId;
		}

		public URL getInstallURL() {
			return installURL;
		}
	}

	/** The preference service looks a key up in the nodes in turn. */
	public static class Preferences {
		public String get(String key, String defaultValue, org.osgi.service.prefs.Preferences[] nodes) {
			for (int i = 0; i < nodes.length; i++) {
				String value = nodes[i] == null ? null : nodes[i].get(key, null);
				if (value != null)
					return value;
			}
			return defaultValue;
		}
	}

	/** Preference scope kept in memory (the GEF palette's and the workbench's settings). */
	public static class Scope implements IScopeContext {
		private final EclipsePreferences root = new EclipsePreferences();

		public String getName() {
			return "memory";
		}

		public IEclipsePreferences getNode(String qualifier) {
			return (IEclipsePreferences) root.node(qualifier);
		}

		public org.eclipse.core.runtime.IPath getLocation() {
			return null;
		}
	}
}
