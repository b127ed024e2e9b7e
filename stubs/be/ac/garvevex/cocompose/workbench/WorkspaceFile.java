/*
 * Stand-in for the workspace file (org.eclipse.core.resources.IFile) that the workbench opens an
 * editor on: the delegate of a StandIn IFile over a java.io.File, reading and writing it directly.
 */
package be.ac.garvevex.cocompose.workbench;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class WorkspaceFile {

	private final File file;

	private WorkspaceFile(File file) {
		this.file = file;
	}

	public static IFile of(File file) {
		return (IFile) StandIn.of(IFile.class, new WorkspaceFile(file));
	}

	public String getName() {
		return file.getName();
	}

	public IPath getLocation() {
		return new Path(file.getAbsolutePath());
	}

	public IPath getFullPath() {
		return getLocation();
	}

	public boolean exists() {
		return file.exists();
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
}
