// Stand-in for CDT's org.eclipse.cdt.core.model.IDeclaration.
package org.eclipse.cdt.core.model;

public interface IDeclaration extends ICElement, ISourceReference {
}
