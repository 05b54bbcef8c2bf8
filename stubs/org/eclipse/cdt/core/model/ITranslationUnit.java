// Stand-in for CDT's org.eclipse.cdt.core.model.ITranslationUnit: a C or C++ source file.
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.core.runtime.CoreException;

public interface ITranslationUnit extends ICElement, IParent, ISourceReference {

	int AST_SKIP_ALL_HEADERS = 6;

	int AST_CREATE_COMMENT_NODES = 16;

	IASTTranslationUnit getAST(IIndex index, int style) throws CoreException;
}
