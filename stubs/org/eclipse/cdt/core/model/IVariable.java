// Stand-in for CDT's org.eclipse.cdt.core.model.IVariable.
package org.eclipse.cdt.core.model;

public interface IVariable extends IDeclaration {
}
