/*
 * Builds a requirement-traceability tree of Document and Section nodes from Eclipse CDT resources
 * and attaches cover links taken from "@covers" comments. extractHierarchicalElement decides
 * between a folder node and a file tree. For a file, associateComments parses the AST and maps
 * each model element to the comment of its enclosing declaration, and updateSection turns the ids
 * in that comment into CoverLinks and markers. The static coverLinksPattern is shared state:
 * extractHierarchicalElement recompiles it from the resource's arguments before getRequirementIds
 * reads it, so that call must come first.
 */
package com.lorbezo.requirement.cdt;

import com.lorbezo.requirement.CoverLink;
import com.lorbezo.requirement.Document;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.IAnalyzer;
import com.lorbezo.requirement.Project;
import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.RequirementFactory;
import com.lorbezo.requirement.RequirementUtils;
import com.lorbezo.requirement.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTComment;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IDeclaration;
import org.eclipse.cdt.core.model.IEnumeration;
import org.eclipse.cdt.core.model.IField;
import org.eclipse.cdt.core.model.IFunction;
import org.eclipse.cdt.core.model.IMember;
import org.eclipse.cdt.core.model.IMethodDeclaration;
import org.eclipse.cdt.core.model.ISourceReference;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.core.model.IStructure;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.model.IVariable;
import org.eclipse.cdt.core.parser.ast.ASTAccessVisibility;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Analyzer for Eclipse CDT.
 */
public class Analyzer implements IAnalyzer {

	/**
	 * This pattern looks for @covers followed by a comma-separated list of requirement ids.
	 */
	public static String defaultArguments = "@covers (([^\\s,\\*]+)(\\s*,\\s*([^\\s,\\*]+))*)";

	/**
	 * Compiled from getArguments at the start of each extractHierarchicalElement call and stays
	 * null until then; being static, one pattern serves every instance. getRequirementIds reads
	 * group 1, so any configured pattern needs a first capturing group that holds the whole id
	 * list.
	 */
	public static Pattern coverLinksPattern;

	/**
	 * Which characters can separate requirement ids.
	 */
	public static final Pattern coverLinkSplitPattern = Pattern.compile("[\\s,]+");

	/**
	 * Logger.
	 */
	protected static Log log = LogFactory.getLog(Analyzer.class.getName());

	/**
	 * Consulted for files lying directly in a project; weak keys let an entry go once its project
	 * is otherwise unreferenced.
	 */
	protected Map<IProject, Document> projectToDocumentMap = new WeakHashMap<IProject, Document>();

	/**
	 * @see com.lorbezo.requirement.IAnalyzer#extractHierarchicalElement(IResource)
	 */
	public HierarchicalElement extractHierarchicalElement(IResource resource) {
		log.debug("Extracting hierarchical elements from resource: " + resource);
		// Returning here happens before the pattern is recompiled, so the previous
		// coverLinksPattern stays in effect.
		if (resource == null) {
			return null;
		}
		// Reset the arguments
		coverLinksPattern = Pattern.compile(getArguments(resource));

		// Setup the C model
		HierarchicalElement result = null;
		// A resource with no C element falls through both type checks and yields null.
		ICElement cElement = CoreModel.getDefault().create(resource);

		if (cElement instanceof ITranslationUnit) {
			result = extractHierarchicalElementFromFile((ITranslationUnit) cElement);

			// A file directly under the project has no folder Document above it, so when none is
			// cached a new Document named after the project wraps the file section; with a cached
			// document the bare file section is returned below.
			if (resource.getParent() instanceof IProject) {
				// For the root element, return the document.
				IProject project = (IProject) resource.getParent();
				Document document = this.projectToDocumentMap.get(project);
				if (document == null) {
					document = RequirementFactory.eINSTANCE.createDocument();
					document.setFilename(project.getName());
					document.setId(resource.getName());
					document.setShortDescription(project.getFullPath().toPortableString());
					document.setIcon("platform:/plugin/org.eclipse.cdt.ui/icons/full/obj16/cprojects.gif");
					// Add the result as the only child of the document.
					document.getChildren().add(result);
					// Return the document as the result.
					return document;
				}
			}
		} else if (cElement instanceof ICContainer) {
			// Folders yield a single empty node; their contents are not extracted here.
			result = extractHierarchicalElementFromPackageFolder((ICContainer) cElement);
		}

		if (log.isDebugEnabled()) {
			log.debug("Extracted hierarchical element:" + result + " for resource " + resource);
		}
		return result;
	}

	/**
	 * 
	 * @see com.lorbezo.requirement.IAnalyzer#extractHierarchicalElement(IResource)
	 */
	protected HierarchicalElement extractHierarchicalElementFromPackageFolder(ICContainer container) {
		assert (container != null);

		// Top-level folders become Documents and nested ones become Sections, e.g. "src" under the
		// project gives Document "src", while "src/util" gives Section "util" of type "folder".
		if (container.getParent() instanceof ICProject || container.getParent() instanceof ISourceRoot) {
			Document document = RequirementFactory.eINSTANCE.createDocument();
			document.setId(container.getPath().lastSegment());
			document.setIcon("platform:/plugin/org.eclipse.cdt.ui/icons/full/obj16/cfolder_obj.gif");

			log.debug("Extracting hierarchical elements from folder " + container.getElementName());

			return document;
		} else {
			Section packageSection = RequirementFactory.eINSTANCE.createSection();
			packageSection.setId(container.getElementName());
			packageSection.setIcon("platform:/plugin/org.eclipse.cdt.ui/icons/full/obj16/cfolder_obj.gif");
			packageSection.setShortDescription(container.getElementName());
			packageSection.setType("folder");
			return packageSection;
		}
	}

	/**
	 * 
	 * @see com.lorbezo.requirement.IAnalyzer#extractHierarchicalElement(IResource)
	 */
	protected HierarchicalElement extractHierarchicalElementFromFile(ITranslationUnit compilationUnit) {

		log.debug("Extracting hierarchical elements for file " + compilationUnit.getElementName());

		IResource resource = compilationUnit.getResource();
		// Markers are cleared first because updateSection recreates one per cover link; without
		// this, each run would add duplicates.
		RequirementUtils.clearMarkers(resource, IResource.DEPTH_INFINITE);

		Section fileSection = RequirementFactory.eINSTANCE.createSection();
		fileSection.setId(compilationUnit.getElementName());
		fileSection.setType("CompilationUnit");
		fileSection.setIcon("platform:/plugin/org.eclipse.cdt.ui/icons/full/obj16/c_file_obj.gif");

		fileSection.setShortDescription(compilationUnit.getElementName());
		try {

			Section typeSection;
			// Only top-level elements and the direct members of structures are turned into
			// sections.
			ICElement[] types = compilationUnit.getChildren();
			// Built once per file and shared by every updateSection call below.
			Map<ISourceReference, IASTComment> sourceReferenceToComments = associateComments(compilationUnit);
			for (int t = 0; t < types.length; t++) {
				ICElement type = types[t];
				if (type instanceof IStructure) {
					IStructure structure = (IStructure) type;
					typeSection = RequirementFactory.eINSTANCE.createSection();
					typeSection.setId(type.getElementName());
					typeSection.setType("Structure");
					typeSection.setShortDescription(type.getElementName());
					updateSection(typeSection, structure, resource, sourceReferenceToComments);
					// A structure that is the file's only top-level element is merged into the
					// file section, so its cover links and members sit directly under the file;
					// the same choice picks the parent at the member loop.
					if (types.length > 1) {
						fileSection.getChildren().add(typeSection);
					} else {
						fileSection.getCoverLinks().addAll(typeSection.getCoverLinks());
					}
					for (ICElement childElement : structure.getChildren()) {
						Section bodyDeclarationSection = RequirementFactory.eINSTANCE.createSection();
						if (childElement instanceof IField) {
							IField field = (IField) childElement;
							bodyDeclarationSection.setType("Field");
							bodyDeclarationSection.setShortDescription(field.getElementName());
							bodyDeclarationSection.setId(field.getElementName());
						} else if (childElement instanceof IMethodDeclaration) {
							IMethodDeclaration methodDeclaration = (IMethodDeclaration) childElement;
							bodyDeclarationSection.setType("MethodDeclaration");
							bodyDeclarationSection.setShortDescription(methodDeclaration.getElementName());
							bodyDeclarationSection.setId(methodDeclaration.getElementName());
						}
						bodyDeclarationSection.setIcon(getIcon(childElement));
						// Each member looks up its own comment, independent of the structure's.
						updateSection(bodyDeclarationSection, (ISourceReference) childElement, resource, sourceReferenceToComments);
						Section parentSection = types.length > 1 ? typeSection : fileSection;
						parentSection.getChildren().add(bodyDeclarationSection);
					}
				} else if (type instanceof IFunction) {
					IFunction function = (IFunction) type;
					Section functionSection = RequirementFactory.eINSTANCE.createSection();
					functionSection.setType("Function");
					// The signature serves as id so that functions sharing a name still get
					// distinct ids, while the plain name is shown.
					functionSection.setId(function.getSignature());
					functionSection.setShortDescription(function.getElementName());
					functionSection.setIcon(getIcon(function));
					fileSection.getChildren().add(functionSection);
					updateSection(functionSection, function, resource, sourceReferenceToComments);
				} else if (type instanceof IEnumeration) {
					IEnumeration enumeration = (IEnumeration) type;
					Section enumSection = RequirementFactory.eINSTANCE.createSection();
					enumSection.setType("Enumeration");
					enumSection.setId(enumeration.getElementName());
					enumSection.setShortDescription(enumeration.getElementName());
					enumSection.setIcon(getIcon(enumeration));
					fileSection.getChildren().add(enumSection);
					updateSection(enumSection, enumeration, resource, sourceReferenceToComments);
				} else if (type instanceof IVariable) {
					IVariable variable = (IVariable) type;
					Section variableSection = RequirementFactory.eINSTANCE.createSection();
					variableSection.setType("Variable");
					variableSection.setId(variable.getElementName());
					variableSection.setShortDescription(variable.getElementName());
					variableSection.setIcon(getIcon(variable));
					fileSection.getChildren().add(variableSection);
					updateSection(variableSection, variable, resource, sourceReferenceToComments);
				}
			}
		} catch (Exception ex) {
			// Any failure, such as a model exception or failed cast, ends the loop; the partly
			// filled file section is still returned.
			log.error("Could not read C translation unit " + compilationUnit.getElementName(), ex);
		}

		return fileSection;
	}

	/**
	 * Gathers all comments and all declarations of the translation unit in visit order, lets
	 * DropTargetListener pair declarations with comments, then maps each top-level element and
	 * structure member to the comment of its enclosing declaration. Returns an empty map when the
	 * file has no comments.
	 */
	public static Map<ISourceReference, IASTComment> associateComments(ITranslationUnit compilationUnit) throws Exception {
		final Map<IASTDeclaration, IASTComment> declarationToComments = new HashMap<IASTDeclaration, IASTComment>();

		// Filled by the visitor below
		final List<IASTComment> comments = new ArrayList<IASTComment>();
		final List<IASTDeclaration> declarations = new ArrayList<IASTDeclaration>();
		ASTVisitor visitor = new ASTVisitor() {
			public int visit(IASTTranslationUnit tu) {
				comments.addAll(Arrays.asList(tu.getComments()));
				return super.visit(tu);
			}

			public int visit(IASTDeclaration declaration) {
				declarations.add(declaration);
				return super.visit(declaration);
			}
		};
		// Set through Compatibility, which ignores CDT versions lacking the flag; comments still
		// arrive through getComments on the translation unit.
		Compatibility.setShouldVisitComment(visitor, true);
		visitor.shouldVisitTranslationUnit = true;
		visitor.shouldVisitDeclarations = true;
		// Visit the AST
		if (log.isDebugEnabled()) {
			log.debug("Visiting the AST ...");
		}
		// Skipping headers keeps declarations and offsets confined to this file; comment nodes
		// must be created or getComments returns none.
		compilationUnit.getAST(null, ITranslationUnit.AST_SKIP_ALL_HEADERS | ITranslationUnit.AST_CREATE_COMMENT_NODES).accept(visitor);
		if (log.isDebugEnabled()) {
			log.debug("AST visited.");
		}

		// Relies on both lists being in source order as the visitor produced them.
		DropTargetListener.updateDeclarationToCommentMap(declarationToComments, comments, declarations);

		Map<ISourceReference, IASTComment> sourceReferenceToComments = new HashMap<ISourceReference, IASTComment>();
		if (comments.size() > 0) {
			ICElement[] types = compilationUnit.getChildren();
			for (int t = 0; t < types.length; t++) {
				ICElement type = types[t];
				if (type instanceof IStructure) {
					IStructure structure = (IStructure) type;
					matchSourceReference(declarationToComments, declarations, sourceReferenceToComments, structure);
					for (ICElement childElement : structure.getChildren()) {
						if (childElement instanceof ISourceReference) {
							matchSourceReference(declarationToComments, declarations, sourceReferenceToComments, (ISourceReference) childElement);
						}
					}
				} else if (type instanceof IDeclaration) {
					// Functions, variables and enumerations are matched here; other non-structure
					// elements are left out.
					matchSourceReference(declarationToComments, declarations, sourceReferenceToComments, (ISourceReference) type);
				}
			}
		}
		return sourceReferenceToComments;
	}

	/**
	 * Scans declarations in source order and keeps the last one whose file range encloses the
	 * element's range, stopping at the first declaration that starts after the element. Example:
	 * an element at 100 of length 20 is enclosed by a declaration spanning 90 to 130, and a later
	 * one at 95 to 125 overrides it; one starting at 140 ends the scan.
	 */
	private static void matchSourceReference(Map<IASTDeclaration, IASTComment> declarationToComments, List<IASTDeclaration> declarations,
			Map<ISourceReference, IASTComment> sourceReferenceToComments, ISourceReference sourceReference)
			throws CModelException {
		int childStartPosition = sourceReference.getSourceRange().getStartPos();
		int childLength = sourceReference.getSourceRange().getLength();
		IASTDeclaration lastMatchingDeclaration = null;
		for (int i = 0; i < declarations.size(); i++) {
			IASTDeclaration declaration = declarations.get(i);
			// Problem declarations are skipped because their ranges come from text the parser
			// could not make sense of.
			if (declaration instanceof IASTProblemDeclaration) {
				continue;
			}
			int declarationOffset = declaration.getFileLocation().getNodeOffset();
			int declarationLength = declaration.getFileLocation().getNodeLength();
			if (declarationOffset <= childStartPosition && declarationOffset + declarationLength >= childStartPosition + childLength) {
				lastMatchingDeclaration = declaration;
			} else if (declarationOffset > childStartPosition) {
				// When the next declaration follows a macro, the element may start inside that
				// macro's expansion, so the range from the macro's offset to this declaration's
				// end is tested instead; the scan stops either way.
				if (DropTargetListener.isInMacro(declarations, i - 2)) {
					IASTDeclaration macro = declarations.get(i - 2);
					int macroOffset = macro.getFileLocation().getNodeOffset();
					if (macroOffset <= childStartPosition && declarationOffset + declarationLength >= childStartPosition + childLength) {
						lastMatchingDeclaration = declaration;
					}
				}
				break;
			}
		}
		// Elements with no enclosing declaration, or whose declaration has no comment, get no
		// entry, and updateSection then adds nothing for them.
		if (lastMatchingDeclaration != null) {
			IASTComment comment = declarationToComments.get(lastMatchingDeclaration);
			if (comment != null) {
				sourceReferenceToComments.put(sourceReference, comment);
			}
		}
	}

	/**
	 * For each id in the element's comment, creates a CoverLink and a marker carrying a message,
	 * severity and character range, registers a resolution listener and appends the link to the
	 * section. Unknown ids yield an error-severity problem marker and a link flagged unresolved;
	 * known ids yield a warning-severity marker.
	 */
	protected void updateSection(Section section, ISourceReference sourceReference, IResource resource, Map<ISourceReference, IASTComment> sourceReferenceToComments) {
		IASTComment theComment = sourceReferenceToComments.get(sourceReference);

		if (theComment != null) {
			String comment = new String(theComment.getComment());
			List<String> coveredRequirementIds = getRequirementIds(theComment);

			// One map is reused for all ids; every key is rewritten on each pass, so each marker
			// carries only the current id's values.
			Map<String, Object> attributes = new HashMap<String, Object>();
			for (String id : coveredRequirementIds) {
				CoverLink coverLink = RequirementFactory.eINSTANCE.createCoverLink();
				coverLink.setReferencedId(id);

				String description;
				attributes.put("requirementId", id);
				Project project = RequirementUtils.getTraceabilityProject(resource.getProject());
				Requirement requirement = project.getRequirement(id);
				String markerType = "com.lorbezo.requirement.core.requirementMarker";
				if (requirement == null) {
					attributes.put(IMarker.MESSAGE, id + ": undefined requirement");
					attributes.put(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
					coverLink.setUnresolved(true);
					markerType = "com.lorbezo.requirement.core.requirementProblemMarker";
				} else {
					description = requirement.getShortDescription();

					// Example: id "R1", short description "Login", first text "User logs in" gives
					// "R1(Login): User logs in"; an empty description gives "R1: User logs in". A
					// requirement with no texts makes get(0) throw, and that propagates out of
					// this method.
					description = id + ((description == null || description.length() == 0) ? ": " : "(" + description + "): ") + requirement.getTexts().get(0).getValue();
					attributes.put(IMarker.MESSAGE, description);
					attributes.put(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
				}

				// Prefer an occurrence of the id followed by ",", otherwise
				// take the first occurrence of the id.
				int idIndex = comment.indexOf(id + ",");
				// Preferring the id followed by a comma locates "R1" in "@covers R10, R1, R2" at
				// its own position rather than inside "R10".
				if (idIndex < 0) {
					idIndex = comment.indexOf(id);
				}

				// Comment offset plus the id's index within the comment text gives a file offset,
				// e.g. 200 + 12 = 212, and the end is 212 plus the id length.
				int startPosition = theComment.getFileLocation().getNodeOffset() + idIndex;
				attributes.put(IMarker.CHAR_START, startPosition);
				attributes.put(IMarker.CHAR_END, startPosition + id.length());
				// Notify the listener that will be monitoring the
				// requirement resources when they turn up.
				RequirementUtils.createCoverLinkResolutionListener(resource, coverLink);
				try {
					if (log.isDebugEnabled()) {
						log.debug("Creating asynchronous workspace job to update markers on resource " + resource + " in section " + section + " for requirement id: " + id
								+ ". New attributes:" + attributes);
					}
					// A failed marker is only logged; the cover link is still added.
					MarkerUtilities.createMarker(resource, attributes, markerType);
				} catch (CoreException ex) {
					log.error("Unable to create marker for resource " + resource.getName(), ex);
				}

				log.debug("Adding CoverLink " + coverLink + " to section " + section);

				section.getCoverLinks().add(coverLink);
			}
		}
	}

	public static List<String> getRequirementIds(IASTComment theComment) {
		String comment = new String(theComment.getComment());
		// Look for "@covers" followed by requirement ids.
		Matcher matcher = coverLinksPattern.matcher(comment);
		String requirementsAsString = null;
		while (matcher.find()) {
			// We want the *last* match.
			requirementsAsString = matcher.group(1);
		}
		if (requirementsAsString == null) {
			return Collections.emptyList();
		}
		return Arrays.asList(coverLinkSplitPattern.split(requirementsAsString));
	}

	/**
	 * Return the URI of an icon to be shown for a documentable element.
	 */
	protected String getIcon(ICElement childElement) throws CModelException {
		// A protected method gives ".../method_protected_obj.gif"; a member whose visibility is
		// none of the three keeps the bare "method" or "field" prefix, and non-members get null.
		if (childElement instanceof IFunction) {
			return "platform:/plugin/org.eclipse.cdt.ui/icons/obj16/function_obj.gif";
		} else if (childElement instanceof IMember) {
			StringBuffer buffer = new StringBuffer("platform:/plugin/org.eclipse.cdt.ui/icons/obj16/");
			buffer.append(childElement instanceof IMethodDeclaration ? "method" : "field");

			ASTAccessVisibility visibility = ((IMember) childElement).getVisibility();
			if (visibility == ASTAccessVisibility.PUBLIC) {
				buffer.append("_public_obj.gif");
			} else if (visibility == ASTAccessVisibility.PROTECTED) {
				buffer.append("_protected_obj.gif");
			} else if (visibility == ASTAccessVisibility.PRIVATE) {
				buffer.append("_private_obj.gif");
			}
			return buffer.toString();
		} else {
			return null;
		}
	}

	/**
	 * Walks from the resource up through its parents and takes the first persistent
	 * "analyzerArguments" value, e.g. a file inside a folder inherits a value set on the project;
	 * a read error is logged and the walk continues upward, and with no value anywhere the default
	 * is used.
	 */
	protected static String getArguments(IResource resource) {
		String arguments = null;
		// Walk up the resource hierarchy until a resource defines the arguments.
		IResource current = resource;
		while (arguments == null && current != null) {
			try {
				arguments = current.getPersistentProperty(new QualifiedName("http://lorbezo.com/requirement", "analyzerArguments"));
			} catch (CoreException e) {
				log.error("Could not read arguments from resource " + current + "!", e);
			}
			current = current.getParent();
		}
		return arguments == null ? defaultArguments : arguments;
	}

	public String getDefaultArguments() {
		return defaultArguments;
	}
}
