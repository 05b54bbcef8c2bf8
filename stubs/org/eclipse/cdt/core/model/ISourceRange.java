// Stand-in for CDT's org.eclipse.cdt.core.model.ISourceRange: the offset and length of an element's source.
package org.eclipse.cdt.core.model;

public interface ISourceRange {

	int getStartPos();

	int getLength();
}
