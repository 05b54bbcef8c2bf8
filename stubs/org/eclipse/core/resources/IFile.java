// Stand-in for Eclipse's org.eclipse.core.resources.IFile: a file whose contents lie on disk.
package org.eclipse.core.resources;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;

public interface IFile extends IResource {

	InputStream getContents() throws CoreException;
}
