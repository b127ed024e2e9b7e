/*
 * Stand-in for the workspace (org.eclipse.core.resources) that the workbench opens an editor on
 * and whose resources its dialogs and wizards show and create: a folder on disk is the workspace
 * root, its sub-folders are the projects, theirs the folders, and the files below are the files.
 * A resource is a StandIn IWorkspaceRoot, IProject, IFolder or IFile whose delegate, a
 * WorkspaceFile, reads and writes the java.io.File directly; there is one for each type and path,
 * so that handles compare equal. The workspace (ResourcesPlugin.getWorkspace()) is a Workspace
 * allocated without its constructor (see PlatformStandIn) that answers the root and runs
 * operations straight away, with no scheduling rules.
 */
package be.ac.garvevex.cocompose.workbench;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class WorkspaceFile {

	/** The folder that is the workspace root. */
	private static IPath root;
	/** The handles given out, by type and full path. */
	private static final Map handles = new HashMap();

	private final File file;
	/** The path in the workspace, and the handle this is the delegate of. */
	private final IPath path;
	private IResource resource;

	private WorkspaceFile(IPath path) {
		this.path = path;
		file = root.append(path).toFile();
	}

	/**
	 * @return the workspace file for file; if it does not lie in a project of the workspace, its
	 *         folder's parent becomes the workspace root, so that it does
	 */
	public static IFile of(File file) {
		IPath location = new Path(file.getAbsolutePath());
		if (root == null || !root.isPrefixOf(location) || location.segmentCount() - root.segmentCount() < 2) {
			root = location.removeLastSegments(2);
			handles.clear();
		}
		return (IFile) handle(IFile.class, location.removeFirstSegments(root.segmentCount()));
	}

	private static IResource handle(Class type, IPath path) {
		path = path.makeAbsolute();
		WorkspaceFile delegate = (WorkspaceFile) handles.get(type.getName() + path);
		if (delegate == null) {
			delegate = new WorkspaceFile(path);
			delegate.resource = (IResource) StandIn.of(type, delegate);
			handles.put(type.getName() + path, delegate);
		}
		return delegate.resource;
	}

	/** @return the root, a project or a folder at path */
	private static IContainer container(IPath path) {
		return (IContainer) handle(path.segmentCount() == 0 ? IWorkspaceRoot.class
			: path.segmentCount() == 1 ? IProject.class : IFolder.class, path);
	}

	public String getName() {
		return path.segmentCount() == 0 ? "" : file.getName();
	}

	public int getType() {
		return resource instanceof IFile ? IResource.FILE : resource instanceof IFolder ? IResource.FOLDER
			: resource instanceof IProject ? IResource.PROJECT : IResource.ROOT;
	}

	public IPath getLocation() {
		return new Path(file.getAbsolutePath());
	}

	public IPath getFullPath() {
		return path;
	}

	/** No content type is known for a file: the editor follows its name. */
	public IContentDescription getContentDescription() {
		return null;
	}

	public IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public IContainer getParent() {
		return path.segmentCount() == 0 ? null : container(path.removeLastSegments(1));
	}

	/** A file exists where there is a plain file, a container where there is a folder. */
	public boolean exists() {
		return resource instanceof IFile ? file.isFile() : file.isDirectory();
	}

	public boolean isAccessible() {
		return exists();
	}

	public boolean isOpen() {
		return exists();
	}

	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(resource, adapter);
	}

	public IProject getProject(String name) {
		return (IProject) container(path.append(name));
	}

	public IProject[] getProjects() {
		IResource[] members = members();
		IProject[] projects = new IProject[members.length];
		System.arraycopy(members, 0, projects, 0, members.length);
		return projects;
	}

	public IFile getFile(IPath file) {
		return (IFile) handle(IFile.class, path.append(file));
	}

	public IFolder getFolder(IPath folder) {
		return (IFolder) handle(IFolder.class, path.append(folder));
	}

	public IResource findMember(IPath member) {
		IResource found = new File(file, member.toString()).isDirectory() ? container(path.append(member))
			: getFile(member);
		return found.exists() ? found : null;
	}

	/** The folders below (the projects, for the root), and the files below a project or folder. */
	public IResource[] members() {
		List members = new ArrayList();
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isDirectory())
				members.add(container(path.append(files[i].getName())));
			else if (path.segmentCount() > 0)
				members.add(getFile(new Path(files[i].getName())));
		return (IResource[]) members.toArray(new IResource[members.size()]);
	}

	public void create(boolean force, boolean local, IProgressMonitor monitor) {
		file.mkdir();
	}

	public void create(InputStream source, boolean force, IProgressMonitor monitor) throws CoreException {
		setContents(source, force, false, monitor);
	}

	public InputStream getContents(boolean force) throws CoreException {
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void setContents(InputStream source, boolean force, boolean keepHistory, IProgressMonitor monitor)
		throws CoreException {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = source.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw failure(e);
		}
	}

	private CoreException failure(IOException e) {
		return new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", 0, e.getMessage(), e));
	}

	/** The workspace: its root, and operations run at once in the calling thread. */
	public static class Workspace extends org.eclipse.core.internal.resources.Workspace {
		public IWorkspaceRoot getRoot() {
			return (IWorkspaceRoot) container(Path.ROOT);
		}

		public void run(IWorkspaceRunnable action, ISchedulingRule rule, int flags, IProgressMonitor monitor)
			throws CoreException {
			action.run(monitor);
		}

		/** Operations need no scheduling rules. */
		public IResourceRuleFactory getRuleFactory() {
			return (IResourceRuleFactory) StandIn.of(IResourceRuleFactory.class, null);
		}
	}
}
