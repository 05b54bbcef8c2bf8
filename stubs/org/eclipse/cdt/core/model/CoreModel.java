// Stand-in for CDT's org.eclipse.cdt.core.model.CoreModel: builds the C model of a resource from the
// AST of CDT's own parser (GCCLanguage for .c files, GPPLanguage for C++ files).
package org.eclipse.cdt.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTVisibilityLabel;
import org.eclipse.cdt.core.dom.ast.gnu.c.GCCLanguage;
import org.eclipse.cdt.core.dom.ast.gnu.cpp.GPPLanguage;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.cdt.core.parser.ast.ASTAccessVisibility;
import org.eclipse.cdt.internal.core.model.ASTStringUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

public class CoreModel {

	private static final CoreModel DEFAULT = new CoreModel();

	private static final List<String> EXTENSIONS = Arrays.asList("c", "cpp", "cc", "cxx", "h", "hpp");

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	/**
	 * A translation unit for a C or C++ file, a container for a folder, a C project for a project,
	 * else null.
	 */
	public ICElement create(IResource resource) {
		if (resource instanceof IFile) {
			IPath path = resource.getFullPath();
			// Decides by a fixed list of lower-case extensions, so a file named x.C gives null
			// here, while CDT decides by the file's content type.
			return EXTENSIONS.contains(path.getFileExtension()) ? new TranslationUnit((IFile) resource, null) : null;
		} else if (resource instanceof IFolder) {
			return new Container(resource, create(resource.getParent()));
		} else if (resource instanceof IProject) {
			return new CProject(resource);
		}
		return null;
	}

	/**
	 * An element of the C model: its source range is the offset and length of its AST node.
	 */
	static class CElement implements ICElement, IParent, ISourceReference, ISourceRange {

		final String name;

		final IResource resource;

		final ICElement parent;

		final List<ICElement> children = new ArrayList<ICElement>();

		int startPos;

		int length;

		String[] parameterTypes;

		ASTAccessVisibility visibility;

		CElement(String name, IResource resource, ICElement parent, IASTNode node) {
			this.name = name;
			this.resource = resource;
			this.parent = parent;
			if (node != null) {
				startPos = node.getFileLocation().getNodeOffset();
				length = node.getFileLocation().getNodeLength();
			}
		}

		public String getElementName() {
			return name;
		}

		public IResource getResource() {
			return resource;
		}

		public ICElement getParent() {
			return parent;
		}

		public IPath getPath() {
			return resource.getFullPath();
		}

		public ICElement[] getChildren() throws CModelException {
			return children.toArray(new ICElement[children.size()]);
		}

		public ISourceRange getSourceRange() {
			return this;
		}

		public int getStartPos() {
			return startPos;
		}

		public int getLength() {
			return length;
		}

		public String[] getParameterTypes() {
			return parameterTypes;
		}

		public String getSignature() {
			return name + "(" + String.join(", ", parameterTypes) + ")";
		}

		public ASTAccessVisibility getVisibility() {
			return visibility;
		}

		@SuppressWarnings("unchecked")
		<T> T[] children(Class<T> type, T[] array) {
			List<T> list = new ArrayList<T>();
			for (ICElement child : children) {
				if (type.isInstance(child)) {
					list.add((T) child);
				}
			}
			return list.toArray(array);
		}

		public String toString() {
			return name;
		}
	}

	static class Container extends CElement implements ICContainer {

		Container(IResource resource, ICElement parent) {
			super(resource.getName(), resource, parent, null);
		}
	}

	static class CProject extends CElement implements ICProject {

		CProject(IResource resource) {
			super(resource.getName(), resource, null, null);
		}
	}

	/**
	 * A source file, parsed from its text on disk or, as a working copy, from an editor's document.
	 */
	public static class TranslationUnit extends CElement implements ITranslationUnit {

		private final IDocument buffer;

		private IASTTranslationUnit ast;

		public TranslationUnit(IFile file, IDocument buffer) {
			super(file.getName(), file, CoreModel.getDefault().create(file.getParent()), null);
			this.buffer = buffer;
		}

		/**
		 * Ignores the style flags and passes no parse options, so AST_SKIP_ALL_HEADERS or
		 * AST_CREATE_COMMENT_NODES change nothing here, unlike CDT; building the first AST also
		 * fills this unit's model children.
		 */
		public IASTTranslationUnit getAST(IIndex index, int style) throws CoreException {
			if (ast == null) {
				String text = buffer != null ? buffer.get() : read((IFile) resource);
				FileContent content = FileContent.create(getPath().toString(), text.toCharArray());
				ast = ("c".equals(getPath().getFileExtension()) ? GCCLanguage.getDefault() : GPPLanguage.getDefault())
						.getASTTranslationUnit(content, new ScannerInfo(), IncludeFileContentProvider.getEmptyFilesProvider(), index, 0, new DefaultLogService());
				for (IASTDeclaration declaration : ast.getDeclarations()) {
					add(this, declaration, ASTAccessVisibility.PUBLIC);
				}
			}
			return ast;
		}

		public ICElement[] getChildren() throws CModelException {
			try {
				getAST(null, 0);
			} catch (CoreException e) {
				throw new CModelException(e.getStatus());
			}
			return super.getChildren();
		}

		/**
		 * Adds the elements that a declaration gives to the parent: a translation unit or a
		 * structure, whose members have the visibility given.
		 */
		private void add(CElement parent, IASTDeclaration declaration, ASTAccessVisibility visibility) {
			if (declaration instanceof IASTFunctionDefinition) {
				IASTFunctionDefinition definition = (IASTFunctionDefinition) declaration;
				String functionName = definition.getDeclarator().getName().toString();
				CElement element = parent instanceof Structure ? new Method(functionName, parent, declaration) : new Function(functionName, parent, declaration);
				element.parameterTypes = ASTStringUtil.getParameterSignatureArray(definition.getDeclarator());
				element.visibility = visibility;
				parent.children.add(element);
			} else if (declaration instanceof IASTSimpleDeclaration) {
				IASTSimpleDeclaration simpleDeclaration = (IASTSimpleDeclaration) declaration;
				IASTDeclSpecifier specifier = simpleDeclaration.getDeclSpecifier();
				if (specifier instanceof IASTCompositeTypeSpecifier) {
					IASTCompositeTypeSpecifier composite = (IASTCompositeTypeSpecifier) specifier;
					Structure structure = new Structure(composite.getName().toString(), parent, declaration);
					structure.visibility = visibility;
					parent.children.add(structure);
					ASTAccessVisibility memberVisibility = composite.getKey() == ICPPASTCompositeTypeSpecifier.k_class ? ASTAccessVisibility.PRIVATE : ASTAccessVisibility.PUBLIC;
					for (IASTDeclaration member : composite.getMembers()) {
						if (member instanceof ICPPASTVisibilityLabel) {
							memberVisibility = ASTAccessVisibility.values()[((ICPPASTVisibilityLabel) member).getVisibility() - 1];
						} else {
							add(structure, member, memberVisibility);
						}
					}
				} else if (specifier instanceof IASTEnumerationSpecifier) {
					parent.children.add(new Enumeration(((IASTEnumerationSpecifier) specifier).getName().toString(), parent, declaration));
				}
				// A typedef yields no typedef element here, while CDT's model adds one; only a
				// struct or enum it defines is kept.
				if (specifier.getStorageClass() == IASTDeclSpecifier.sc_typedef) {
					return;
				}
				for (IASTDeclarator declarator : simpleDeclaration.getDeclarators()) {
					String declaratorName = declarator.getName().toString();
					if (parent instanceof Structure) {
						CElement element = declarator instanceof IASTFunctionDeclarator ? new Method(declaratorName, parent, declaration) : new Field(declaratorName, parent, declaration);
						element.parameterTypes = declarator instanceof IASTFunctionDeclarator ? ASTStringUtil.getParameterSignatureArray((IASTFunctionDeclarator) declarator) : null;
						element.visibility = visibility;
						parent.children.add(element);
					} else if (!(declarator instanceof IASTFunctionDeclarator)) {
						parent.children.add(new Variable(declaratorName, parent, declaration));
					}
				}
			}
		}

		public static String read(IFile file) throws CoreException {
			try (InputStream in = file.getContents()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new CModelException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", e.getMessage(), e));
			}
		}
	}

	static class Structure extends CElement implements IStructure {

		Structure(String name, CElement parent, IASTNode node) {
			super(name, parent.resource, parent, node);
		}

		public IField[] getFields() {
			return children(IField.class, new IField[0]);
		}

		public IMethodDeclaration[] getMethods() {
			return children(IMethodDeclaration.class, new IMethodDeclaration[0]);
		}
	}

	static class Function extends CElement implements IFunction {

		Function(String name, CElement parent, IASTNode node) {
			super(name, parent.resource, parent, node);
		}
	}

	static class Method extends CElement implements IMethodDeclaration {

		Method(String name, CElement parent, IASTNode node) {
			super(name, parent.resource, parent, node);
		}
	}

	static class Field extends CElement implements IField {

		Field(String name, CElement parent, IASTNode node) {
			super(name, parent.resource, parent, node);
		}
	}

	static class Enumeration extends CElement implements IEnumeration {

		Enumeration(String name, CElement parent, IASTNode node) {
			super(name, parent.resource, parent, node);
		}
	}

	static class Variable extends CElement implements IVariable {

		Variable(String name, CElement parent, IASTNode node) {
			super(name, parent.resource, parent, node);
		}
	}
}
