// Stand-in for Eclipse's org.eclipse.core.resources.IResource: a file, folder, project or the root.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;

public interface IResource {

	int DEPTH_ZERO = 0;

	int DEPTH_ONE = 1;

	int DEPTH_INFINITE = 2;

	String getName();

	IContainer getParent();

	IProject getProject();

	IPath getFullPath();

	String getPersistentProperty(QualifiedName key) throws CoreException;

	void setPersistentProperty(QualifiedName key, String value) throws CoreException;

	IMarker createMarker(String type) throws CoreException;

	IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException;

	void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException;
}
