/*
 * Stand-in for the running Eclipse platform that loads a plug-in: the OSGi framework (a
 * BundleContext serving a PackageAdmin whose bundles are all ACTIVE, and a preference service over
 * preferences kept in memory),
 * the plug-in descriptor the workbench hands to an Eclipse 3.0 style plug-in class, and the
 * workbench singletons (Workbench, WorkbenchPlugin, InternalGEFPlugin) that JFace, GEF and the
 * workbench's shared images look up. They are set by reflection where the real platform sets
 * them while it starts; the Workbench is allocated without running its constructor.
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
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.gef.internal.InternalGEFPlugin;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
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
	/** Whether the TableTree stand-in is defined (once for the JVM). */
	private static boolean tableTree;

	/**
	 * Brings up the platform for the plug-in pluginId installed at installURL, and the workbench
	 * on display.
	 * 
	 * @return the descriptor to construct the plug-in class with
	 */
	public static IPluginDescriptor start(String pluginId, URL installURL, Display display) throws Exception {
		defineTableTree();
		PlatformStandIn platform = new PlatformStandIn(pluginId, installURL);
		BundleContext context = (BundleContext) StandIn.of(BundleContext.class, platform.new Context());
		set(InternalPlatform.getDefault(), "context", context);
		set(null, InternalPlatform.class.getDeclaredField("initialized"), Boolean.TRUE);
		set(null, Class.forName("org.eclipse.core.internal.runtime.Activator").getDeclaredField("bundleContext"),
			context);

		Workbench workbench = (Workbench) allocate(Workbench.class);
		set(workbench, "display", display);
		set(null, Workbench.class.getDeclaredField("instance"), workbench);
		new WorkbenchPlugin();
		InternalGEFPlugin gef = new InternalGEFPlugin();
		ScopedPreferenceStore store = new ScopedPreferenceStore(new Scope(), "org.eclipse.gef");
		set(store, "defaultContext", new Scope());
		set(gef, AbstractUIPlugin.class.getDeclaredField("preferenceStore"), store);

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
		if (tableTree)
			return;
		InputStream in = PlatformStandIn.class.getResourceAsStream("/org/eclipse/swt/custom/TableTree.class");
		MethodHandles.privateLookupIn(CLabel.class, MethodHandles.lookup()).defineClass(in.readAllBytes());
		in.close();
		tableTree = true;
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

	/** Preference scope kept in memory (the GEF palette's settings). */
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
