// Stand-in for CDT's org.eclipse.cdt.core.model.IMethodDeclaration.
package org.eclipse.cdt.core.model;

public interface IMethodDeclaration extends IMember {

	String getSignature() throws CModelException;

	String[] getParameterTypes();
}
