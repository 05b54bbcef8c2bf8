// Stand-in for Eclipse's org.eclipse.core.resources.IContainer: a resource that holds others.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IContainer extends IResource {

	IResource findMember(String path);

	IResource findMember(IPath path);
}
