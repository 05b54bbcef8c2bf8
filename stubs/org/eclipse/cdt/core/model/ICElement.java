// Stand-in for CDT's org.eclipse.cdt.core.model.ICElement: an element of the C model.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface ICElement {

	String getElementName();

	IResource getResource();

	ICElement getParent();

	IPath getPath();
}
