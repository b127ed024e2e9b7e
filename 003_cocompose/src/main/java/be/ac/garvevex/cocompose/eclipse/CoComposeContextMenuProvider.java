/*
 * Builds the right-click menu for a GEF editor viewer by looking up actions by id in the registry
 * passed to the constructor, and rebuilds it on every call to buildContextMenu. Create actions go
 * into a "New" submenu, solution-pattern application goes into a "Refine" submenu, and edit, file
 * and align actions go into named groups of the top-level menu. Most actions appear only when
 * enabled, and a submenu is attached only when it received at least one entry.
 */
package be.ac.garvevex.cocompose.eclipse;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

/**
 * Provides the context menu for a given part.
 */
public class CoComposeContextMenuProvider extends ContextMenuProvider
{
	/**
	 * Source of every action shown in the menu; each entry is looked up here by its id whenever
	 * the menu is built.
	 */
	private ActionRegistry actionRegistry;
	
	public CoComposeContextMenuProvider (EditPartViewer viewer, ActionRegistry registry)
	{
		super(viewer);
		setActionRegistry(registry);
	}
	
	/*
	 * @see ContextMenuProvider#buildContextMenu(IMenuManager)
	 */
	public void buildContextMenu(IMenuManager manager)
	{
		IAction action;

		// Created fresh on each build, so the menu reflects which create actions are enabled at
		// the moment it opens.
		MenuManager newmenu = new MenuManager("&New");
		action = getActionRegistry().getAction("CreateSolutionPattern");
		if (action.isEnabled())
		{
			newmenu.add(action);
		}
		action = getActionRegistry().getAction("CreateModelTransformation");
		if (action.isEnabled())
		{
			newmenu.add(action);
		}
		action = getActionRegistry().getAction("CreateImplementationPattern");
		if (action.isEnabled())
		{
			newmenu.add(action);
		}
		action = getActionRegistry().getAction("CreateImplementationGenerator");
		if (action.isEnabled())
		{
			newmenu.add(action);
		}
		action = getActionRegistry().getAction("CreateImplementationRolePart");
		if (action.isEnabled())
		{
			newmenu.add(action);
		}
		// A separator goes in only after some earlier entry, so the submenu never starts with a
		// dividing line.
		if (!newmenu.isEmpty())
		{
			newmenu.add(new Separator());
		}
		
		action = getActionRegistry().getAction("CreateSimpleProperty");
		if (action.isEnabled())
		{
			newmenu.add(action);
		}
		action = getActionRegistry().getAction("CreateModelProperty");
		if (action.isEnabled())
		{
			newmenu.add(action);
		}
		if (!newmenu.isEmpty())
		{
			newmenu.add(new Separator());
		}
		
		action = getActionRegistry().getAction("CreateElementConstraint");
		if (action.isEnabled())
		{
			newmenu.add(action);
		}
		action = getActionRegistry().getAction("CreateAndConstraint");
		if (action.isEnabled())
		{
			newmenu.add(action);
		}
		action = getActionRegistry().getAction("CreateOrConstraint");
		if (action.isEnabled())
		{
			newmenu.add(action);
		}
		// Separators count as items, but one is only added after a real action, so a submenu with
		// no enabled actions is still left out.
		if (!newmenu.isEmpty())
		{
			manager.add(newmenu);
		}

		MenuManager refmenu = new MenuManager("&Refine");
		action = getActionRegistry().getAction("ApplySolutionPattern");
		if (action.isEnabled())
		{
			refmenu.add(action);
		}
		if (!refmenu.isEmpty())
		{
			manager.add(refmenu);
		}
		
		// This must run before any appendToGroup call, because JFace rejects appending to a group
		// that does not exist with IllegalArgumentException; the "group.file" marker added next
		// ends up after the standard groups.
		GEFActionConstants.addStandardActionGroups(manager);
				
		manager.add(new GroupMarker("group.file"));
		
		// Undo and redo are appended whether or not they are enabled, unlike the other entries, so
		// they always show and appear greyed out when unavailable.
		action = getActionRegistry().getAction("undo");
		manager.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

		action = getActionRegistry().getAction("redo");
		manager.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

		action = getActionRegistry().getAction("copy");
		if (action.isEnabled())
		{
			manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
		}
		action = getActionRegistry().getAction("paste");
		if (action.isEnabled())
		{
			manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
		}
		action = getActionRegistry().getAction("delete");
		if (action.isEnabled())
		{
			manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
		}

		// Direct edit is looked up by GEF's constant id rather than a literal name like the
		// entries above.
		action = getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT);
		if (action.isEnabled())
		{
			manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
		}
		
		action = getActionRegistry().getAction("export");
		if (action.isEnabled())
		{
			manager.appendToGroup("group.file", action);
		}
		
		// Enabled alignment actions are collected in their own submenu, which is attached to the
		// trailing GROUP_REST group only if it is non-empty.
		MenuManager submenu = new MenuManager("&Align");
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_LEFT);
		if (action.isEnabled())
		{
			submenu.add(action);
		}
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_CENTER);
		if (action.isEnabled())
		{
			submenu.add(action);
		}
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_RIGHT);
		if (action.isEnabled())
		{
			submenu.add(action);
		}
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_TOP);
		if (action.isEnabled())
		{
			submenu.add(action);
		}
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_MIDDLE);
		if (action.isEnabled())
		{
			submenu.add(action);
		}
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_BOTTOM);
		if (action.isEnabled())
		{
			submenu.add(action);
		}
		if (!submenu.isEmpty())
		{
			manager.appendToGroup(GEFActionConstants.GROUP_REST, submenu);
		}
	}

	private ActionRegistry getActionRegistry()
	{
		return actionRegistry;
	}

	private void setActionRegistry(ActionRegistry actionRegistry)
	{
		this.actionRegistry = actionRegistry;
	}
}
