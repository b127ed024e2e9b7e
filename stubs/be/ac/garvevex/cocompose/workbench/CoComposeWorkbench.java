/*
 * Stand-in for the Eclipse workbench that loads the CoCompose plug-in (which cannot run here).
 * It does the workbench's part and no more: it reads 003_cocompose/plugin.xml, constructs the
 * plug-in class through its IPluginDescriptor constructor (install root 003_cocompose/), and
 * opens the declared editor on the model file named on the command line in one shell, with the
 * outline page and property sheet page the editor hands out, and the menu bar and tool bar its
 * action bar contributor fills. File > Save runs the editor's save action (the page's saveEditor
 * calls doSave); closing the shell disposes the editor, after asking to save a dirty one. The
 * editor or the outline, whichever has the focus, is the active part: the window's selection.
 * File > New and File > Import list the wizards plugin.xml contributes, run on the model file as
 * the selection; a menu named after the model file holds the actions plugin.xml contributes to
 * its context menu in the Navigator. An editor a wizard opens gets a window of its own, which
 * closes with this one. Ctrl+Z, Ctrl+Y, Ctrl+C, Ctrl+V and Ctrl+A run the Edit menu's actions,
 * as the workbench's key bindings do. An editor that fails to open ends the program with exit
 * code 1. Run it from the repository root; a model file argument is required.
 */
package be.ac.garvevex.cocompose.workbench;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.LabelRetargetAction;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.internal.misc.StringMatcher;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CoComposeWorkbench {

	/** The plug-in's install root, relative to the repository root. */
	private static final File INSTALL_ROOT = new File("003_cocompose");

	private final Shell shell;
	private final IEditorPart editor;
	/** The window's part and selection listeners: the workbench window, page and selection service. */
	private final List partListeners = new ArrayList();
	private final List selectionListeners = new ArrayList();
	private final IWorkbenchPage page;
	/** The active part's selection provider: the editor's, or the outline page's while it has the focus. */
	private ISelectionProvider active;
	/** The windows of the editors opened from this one; they close with it. */
	private final List opened = new ArrayList();

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: CoComposeWorkbench MODEL.cocompose (no model file given)");
			System.exit(1);
		}
		if (!new File(args[0]).isFile()) {
			System.err.println("no such model file: " + args[0]);
			System.exit(1);
		}
		Shell shell = null;
		try {
			shell = new CoComposeWorkbench(new File(args[0])).getShell();
		} catch (PartInitException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
		Display display = shell.getDisplay();
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		display.dispose();
	}

	/**
	 * Loads the plug-in and opens its editor on model in a new shell.
	 */
	public CoComposeWorkbench(File model) throws Exception {
		Display display = Display.getDefault();
		shell = new Shell(display);
		Window window = new Window();
		page = (IWorkbenchPage) StandIn.of(IWorkbenchPage.class, window);
		// The active workbench window is the data of the active shell.
		shell.setData(StandIn.of(IWorkbenchWindow.class, window));

		Document pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new File(INSTALL_ROOT, "plugin.xml"));
		Element plugin = pluginXml.getDocumentElement();
		IPluginDescriptor descriptor = PlatformStandIn.start(plugin.getAttribute("id"),
			INSTALL_ROOT.getAbsoluteFile().toURI().toURL(), display);
		// The platform and the plug-in start with the first window.
		if (descriptor != null) {
			// The platform log goes to standard error.
			Platform.addLogListener(new ILogListener() {
				public void logging(IStatus status, String id) {
					System.err.println(status);
					if (status.getException() != null)
						status.getException().printStackTrace();
				}
			});
			Class.forName(plugin.getAttribute("class")).getConstructor(new Class[] { IPluginDescriptor.class })
				.newInstance(new Object[] { descriptor });
		}
		Element editorXml = (Element) pluginXml.getElementsByTagName("editor").item(0);
		editor = (IEditorPart) Class.forName(editorXml.getAttribute("class")).newInstance();
		IEditorActionBarContributor contributor = (IEditorActionBarContributor) Class.forName(
			editorXml.getAttribute("contributorClass")).newInstance();

		// The window's menus the contributor adds its own after.
		Bars bars = new Bars();
		MenuManager fileMenu = new MenuManager("&File", "file");
		MenuManager editMenu = new MenuManager("&Edit", "edit");
		bars.menu.add(fileMenu);
		bars.menu.add(editMenu);
		contributor.init(bars.proxy(), page);

		shell.setLayout(new GridLayout());
		bars.toolBar.createControl(shell);
		SashForm rows = new SashForm(shell, SWT.VERTICAL);
		rows.setLayoutData(new GridData(GridData.FILL_BOTH));
		SashForm columns = new SashForm(rows, SWT.HORIZONTAL);
		final Composite editorArea = new Composite(columns, SWT.NONE);
		editorArea.setLayout(new FillLayout());

		final Site editorSite = new Site(bars);
		editorSite.id = editorXml.getAttribute("id");
		editorSite.contributor = contributor;
		final IFile file = WorkspaceFile.of(model);
		editor.init((IEditorSite) StandIn.of(IEditorSite.class, editorSite), new FileEditorInput(file));
		try {
			editor.createPartControl(editorArea);
		} catch (RuntimeException e) {
			// The workbench shows an error in place of an editor that fails to open.
			shell.dispose();
			throw new PartInitException("The editor could not be opened on " + model + ": " + e, e);
		}
		contributor.setActiveEditor(editor);
		activate(bars);

		final IContentOutlinePage outline = (IContentOutlinePage) editor.getAdapter(IContentOutlinePage.class);
		showPage(outline, columns, "Outline");
		// The focus going into the Outline view or the editor activates it, which hands its
		// selection to the selection listeners.
		outline.addSelectionChangedListener(forward(outline));
		final Listener activation = new Listener() {
			public void handleEvent(Event event) {
				ISelectionProvider part = null;
				for (Control c = (Control) event.widget; c != null; c = c.getParent())
					if (c == outline.getControl())
						part = outline;
					else if (c == editorArea)
						part = editorSite.selectionProvider;
				if (part != null && part != active) {
					active = part;
					fire(part.getSelection());
				}
			}
		};
		display.addFilter(SWT.FocusIn, activation);
		columns.setWeights(new int[] { 4, 1 });
		IPropertySheetPage properties = (IPropertySheetPage) editor.getAdapter(IPropertySheetPage.class);
		final Bars propertyBars = showPage(properties, rows, "Properties");
		rows.setWeights(new int[] { 3, 1 });
		if (properties instanceof PropertySheetPage) {
			((PropertySheetPage) properties).makeContributions(propertyBars.menu, propertyBars.toolBar, null);
			((PropertySheetPage) properties).setActionBars(propertyBars.proxy());
			propertyBars.toolBar.update(true);
		}
		selectionListeners.add(properties);
		properties.selectionChanged(editor, editorSite.selectionProvider.getSelection());

		final ActionRegistry registry = (ActionRegistry) editor.getAdapter(ActionRegistry.class);
		IAction save = registry.getAction(ActionFactory.SAVE.getId());
		save.setAccelerator(SWT.MOD1 | 'S');
		// The model file is the selection the wizards start from, as when it is selected in the
		// Navigator.
		IStructuredSelection selection = new StructuredSelection(file);
		fileMenu.add(wizards("&New", "newWizards", selection));
		fileMenu.add(new Separator());
		fileMenu.add(save);
		fileMenu.add(registry.getAction(ActionFactory.PRINT.getId()));
		fileMenu.add(new Separator());
		fileMenu.add(wizards("&Import", "importWizards", selection));
		fileMenu.add(new Separator());
		fileMenu.add(new Action("&Close") {
			public void run() {
				shell.close();
			}
		});
		// The workbench's Edit menu and its key bindings (the editor binds Delete itself). They run
		// the editor's actions, and the Properties page's handlers while a cell editor of it has the
		// focus.
		final String[] edits = { "undo", "redo", null, "copy", "paste", "delete", "selectAll" };
		char[] keys = { 'Z', 'Y', 0, 'C', 'V', 0, 'A' };
		final EditAction[] actions = new EditAction[edits.length];
		for (int i = 0; i < edits.length; i++)
			if (edits[i] == null)
				editMenu.add(new Separator());
			else {
				actions[i] = new EditAction(edits[i], registry.getAction(edits[i]));
				if (keys[i] != 0)
					actions[i].setAccelerator(SWT.MOD1 | keys[i]);
				editMenu.add(actions[i]);
			}
		final Control sheet = properties.getControl();
		final Listener editTarget = new Listener() {
			public void handleEvent(Event event) {
				Control focus = (Control) event.widget;
				while (focus != null && focus.getParent() != sheet)
					focus = focus.getParent();
				for (int i = 0; i < edits.length; i++)
					if (actions[i] != null)
						actions[i].setActionHandler(focus == null ? registry.getAction(edits[i])
							: propertyBars.getGlobalActionHandler(edits[i]));
			}
		};
		display.addFilter(SWT.FocusIn, editTarget);
		bars.menu.add(objectActions(file, selection));
		shell.setMenuBar(bars.menu.createMenuBar(shell));

		final List parts = new ArrayList();
		parts.add(properties);
		parts.add(outline);
		parts.add(editor);
		parts.add(contributor);
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				for (Iterator i = opened.iterator(); i.hasNext();) {
					Shell other = ((CoComposeWorkbench) i.next()).shell;
					if (!other.isDisposed())
						other.close();
					if (!other.isDisposed()) {
						event.doit = false;
						return;
					}
				}
				if (editor.isDirty()) {
					int answer = new MessageDialog(shell, "Save Resource", null, "'" + editor.getTitle()
						+ "' has been modified. Save changes?", MessageDialog.QUESTION, new String[] {
						IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0)
						.open();
					if (answer == 0)
						editor.doSave(new NullProgressMonitor());
					if (answer != 0 && answer != 1) {
						event.doit = false;
						return;
					}
				}
				// SWT can't dispose the Properties' tree while a cell editor in it has the focus.
				editor.setFocus();
				for (Iterator i = parts.iterator(); i.hasNext();)
					dispose(i.next());
				shell.getDisplay().removeFilter(SWT.FocusIn, activation);
				shell.getDisplay().removeFilter(SWT.FocusIn, editTarget);
			}
		});
		editor.addPropertyListener(new IPropertyListener() {
			public void propertyChanged(Object source, int propId) {
				shell.setText((editor.isDirty() ? "*" : "") + editor.getTitle() + " - CoCompose");
			}
		});
		shell.setText(editor.getTitle() + " - CoCompose");
		shell.setSize(1100, 750);
		shell.open();
	}

	public Shell getShell() {
		return shell;
	}

	public IEditorPart getEditor() {
		return editor;
	}

	/**
	 * Shows page in a view beside the editor, as the Outline and Properties views do.
	 * 
	 * @return the view's action bars
	 */
	private Bars showPage(IPage part, Composite parent, String title) throws Exception {
		ViewForm view = new ViewForm(parent, SWT.BORDER | SWT.FLAT);
		CLabel label = new CLabel(view, SWT.NONE);
		label.setText(title);
		view.setTopLeft(label);
		Bars bars = new Bars();
		view.setTopRight(bars.toolBar.createControl(view));
		if (part instanceof IPageBookViewPage)
			((IPageBookViewPage) part).init((IPageSite) StandIn.of(IPageSite.class, new Site(bars)));
		part.createControl(view);
		view.setContent(part.getControl());
		bars.toolBar.update(true);
		return bars;
	}

	/**
	 * @return a menu of the wizards the plug-in contributes to the workbench's extension point; each
	 *         is made from its class, given the selection and shown in a wizard dialog
	 */
	private MenuManager wizards(String label, String point, final IStructuredSelection selection) {
		MenuManager menu = new MenuManager(label);
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
			PlatformUI.PLUGIN_ID, point);
		for (int i = 0; i < elements.length; i++) {
			final IConfigurationElement element = elements[i];
			if (element.getName().equals("wizard"))
				menu.add(new Action(element.getAttribute("name")) {
					public void run() {
						IWorkbenchWizard wizard = (IWorkbenchWizard) create(element);
						wizard.init(PlatformUI.getWorkbench(), selection);
						new WizardDialog(shell, wizard).open();
					}
				});
		}
		return menu;
	}

	/**
	 * @return a menu labelled with the file, holding the actions the plug-in contributes to the
	 *         file's context menu in the Navigator, each told of the selection before it runs
	 */
	private MenuManager objectActions(IFile file, final IStructuredSelection selection) {
		MenuManager menu = new MenuManager(file.getName());
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
			PlatformUI.PLUGIN_ID, "popupMenus");
		for (int i = 0; i < elements.length; i++)
			if (elements[i].getName().equals("objectContribution")
				&& elements[i].getAttribute("objectClass").equals(IFile.class.getName())
				&& new StringMatcher(elements[i].getAttribute("nameFilter"), false, false).match(file.getName())) {
				final IConfigurationElement[] actions = elements[i].getChildren("action");
				for (int j = 0; j < actions.length; j++) {
					final IConfigurationElement element = actions[j];
					menu.add(new Action(element.getAttribute("label")) {
						public void run() {
							IObjectActionDelegate delegate = (IObjectActionDelegate) create(element);
							delegate.selectionChanged(this, selection);
							delegate.run(this);
						}
					});
				}
			}
		return menu;
	}

	/** @return the object made from the class the element names */
	private static Object create(IConfigurationElement element) {
		try {
			return element.createExecutableExtension("class");
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Activates the editor: the retarget actions the contributor registered with the page take up
	 * the handlers the editor set, the page's other part listeners hear of it.
	 */
	private void activate(Bars bars) throws Exception {
		Method setHandler = RetargetAction.class.getDeclaredMethod("setActionHandler", new Class[] { IAction.class });
		setHandler.setAccessible(true);
		for (Iterator i = new ArrayList(partListeners).iterator(); i.hasNext();) {
			Object listener = i.next();
			if (listener instanceof RetargetAction)
				setHandler.invoke(listener, new Object[] { bars.getGlobalActionHandler(((RetargetAction) listener).getId()) });
			else
				((IPartListener) listener).partActivated(editor);
		}
	}

	/** Hands the selection changes of source to the selection listeners while source is active. */
	private ISelectionChangedListener forward(final ISelectionProvider source) {
		return new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (source == active)
					fire(event.getSelection());
			}
		};
	}

	private void fire(ISelection selection) {
		for (Iterator i = new ArrayList(selectionListeners).iterator(); i.hasNext();)
			((ISelectionListener) i.next()).selectionChanged(editor, selection);
	}

	private static void dispose(Object part) {
		if (part instanceof IWorkbenchPart)
			((IWorkbenchPart) part).dispose();
		else if (part instanceof IPage)
			((IPage) part).dispose();
		else if (part instanceof IEditorActionBarContributor)
			((IEditorActionBarContributor) part).dispose();
	}

	/** The workbench window, its page and its selection service (one of each). */
	public class Window {
		public Shell getShell() {
			return shell;
		}

		public IWorkbench getWorkbench() {
			return PlatformUI.getWorkbench();
		}

		public IWorkbenchPage getActivePage() {
			return page;
		}

		public IWorkbenchWindow getWorkbenchWindow() {
			return (IWorkbenchWindow) shell.getData();
		}

		public IWorkbenchPage getPartService() {
			return page;
		}

		public IWorkbenchPage getSelectionService() {
			return page;
		}

		public void addPartListener(IPartListener listener) {
			partListeners.add(listener);
		}

		public void removePartListener(IPartListener listener) {
			partListeners.remove(listener);
		}

		public void addSelectionListener(ISelectionListener listener) {
			selectionListeners.add(listener);
		}

		public void removeSelectionListener(ISelectionListener listener) {
			selectionListeners.remove(listener);
		}

		/** The selection of the active part. */
		public ISelection getSelection() {
			return active.getSelection();
		}

		public IEditorPart getActiveEditor() {
			return editor;
		}

		public IWorkbenchPart getActivePart() {
			return editor;
		}

		public boolean saveEditor(IEditorPart part, boolean confirm) {
			part.doSave(new NullProgressMonitor());
			return true;
		}

		/** Opens the editor on a file in a window of its own, as at start. */
		public IEditorPart openEditor(IEditorInput input, String editorId, boolean activate) throws Exception {
			CoComposeWorkbench window = new CoComposeWorkbench(((IFileEditorInput) input).getFile().getLocation()
				.toFile());
			opened.add(window);
			return window.getEditor();
		}
	}

	/**
	 * The site of the editor or of a view's page. The active part's selection goes to the window's
	 * selection listeners.
	 */
	public class Site {
		private final Bars bars;
		String id;
		IEditorActionBarContributor contributor;
		ISelectionProvider selectionProvider;

		Site(Bars bars) {
			this.bars = bars;
		}

		public IWorkbenchPage getPage() {
			return page;
		}

		public IWorkbenchWindow getWorkbenchWindow() {
			return (IWorkbenchWindow) shell.getData();
		}

		public Shell getShell() {
			return shell;
		}

		public String getId() {
			return id;
		}

		public IWorkbenchPart getPart() {
			return editor;
		}

		public IActionBars getActionBars() {
			return bars.proxy();
		}

		public IEditorActionBarContributor getActionBarContributor() {
			return contributor;
		}

		public ISelectionProvider getSelectionProvider() {
			return selectionProvider;
		}

		public void setSelectionProvider(ISelectionProvider provider) {
			selectionProvider = provider;
			if (contributor != null) {
				active = provider;
				provider.addSelectionChangedListener(forward(provider));
			}
		}
	}

	/** An action of the workbench's Edit menu: it runs the handler it is given, at first the editor's action. */
	private static class EditAction extends LabelRetargetAction {
		EditAction(String id, IAction action) {
			super(id, action.getText());
			setActionHandler(action);
		}

		public void setActionHandler(IAction handler) {
			super.setActionHandler(handler);
		}
	}

	/** A part's menu, tool bar and global action handlers. */
	public static class Bars {
		final MenuManager menu = new MenuManager();
		final ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
		private final Map handlers = new HashMap();
		private IActionBars proxy;

		IActionBars proxy() {
			if (proxy == null)
				proxy = (IActionBars) StandIn.of(IActionBars.class, this);
			return proxy;
		}

		public IMenuManager getMenuManager() {
			return menu;
		}

		public IToolBarManager getToolBarManager() {
			return toolBar;
		}

		public void setGlobalActionHandler(String id, IAction handler) {
			handlers.put(id, handler);
		}

		public IAction getGlobalActionHandler(String id) {
			return (IAction) handlers.get(id);
		}

		public void updateActionBars() {
			menu.updateAll(true);
			toolBar.update(true);
		}
	}
}
