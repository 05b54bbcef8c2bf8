// Stand-in for CDT's org.eclipse.cdt.core.model.IMember: a member of a structure.
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.parser.ast.ASTAccessVisibility;

public interface IMember extends IDeclaration {

	ASTAccessVisibility getVisibility() throws CModelException;
}
