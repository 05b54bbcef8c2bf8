// Stand-in for CDT's org.eclipse.cdt.core.model.IFunction: a function definition.
package org.eclipse.cdt.core.model;

public interface IFunction extends IDeclaration {

	String getSignature() throws CModelException;

	String[] getParameterTypes();
}
