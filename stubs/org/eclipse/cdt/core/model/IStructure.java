// Stand-in for CDT's org.eclipse.cdt.core.model.IStructure: a struct, class or union.
package org.eclipse.cdt.core.model;

public interface IStructure extends IDeclaration, IParent {

	IField[] getFields() throws CModelException;

	IMethodDeclaration[] getMethods() throws CModelException;
}
