// Stand-in for CDT's org.eclipse.cdt.core.model.ISourceReference: an element with a range in its source.
package org.eclipse.cdt.core.model;

public interface ISourceReference {

	ISourceRange getSourceRange() throws CModelException;
}
