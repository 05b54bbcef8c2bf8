// Stand-in for CDT's org.eclipse.cdt.core.model.IParent: an element with children.
package org.eclipse.cdt.core.model;

public interface IParent {

	ICElement[] getChildren() throws CModelException;
}
