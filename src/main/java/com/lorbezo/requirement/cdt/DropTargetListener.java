package com.lorbezo.requirement.cdt;

import com.lorbezo.requirement.IDelegateDropTargetListener;
import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.RequirementUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTComment;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTProblem;
import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dnd.IDragAndDropService;

/**
 * Drop handler for C editors. It writes the IDs of the dragged requirements into the block comment
 * in front of the declaration under the drop position, or inserts a new comment when there is
 * none.
 */
public class DropTargetListener implements IDelegateDropTargetListener {
	
	protected static Log log = LogFactory.getLog(DropTargetListener.class.getName());
	
	protected ITextOperationTarget operationTarget = null;
	
	private String coverTagForResource;

	private Pattern coverLinksPattern;

	@Override
	public void dragEnter(DropTargetEvent event) { }

	@Override
	public void dragLeave(DropTargetEvent event) { }

	@Override
	public void dragOperationChanged(DropTargetEvent event) { }

	@Override
	public void dragOver(DropTargetEvent event) { }

	@Override
	public void drop(DropTargetEvent event) {
		// The drop target's control is assumed to be a StyledText. Otherwise the cast throws
		// before anything else runs.
		DropTarget dt = (DropTarget) event.getSource();
		StyledText styledText = (StyledText) dt.getControl();
		
		// Null means the drop landed on no open C editor, and the drop is then ignored.
		CEditor editor = findTargetEditor(styledText);
		if (editor == null) {
			return;
		}
		
		operationTarget = editor.getAdapter(ITextOperationTarget.class);
		
		styledText.setFocus();
		// The caret offset is taken as the drop position.
		int widgetOffset = styledText.getCaretOffset();
		
		List<Requirement> selectedRequirements = RequirementUtils.getRequirementTransfer().getSelectedRequirements();
		
		// Map the drop position to a declaration in the editor
		ProjectionViewer projectionViewer = (ProjectionViewer) editor.getViewer();
		
		// Folded regions make widget offsets differ from document offsets, so AST positions can
		// only be compared after this conversion.
		int offset = projectionViewer.widgetOffset2ModelOffset(widgetOffset);
		
		ICElement cElement = editor.getInputCElement();
		assert (cElement instanceof ITranslationUnit);
		
		IResource resource = cElement.getResource();
		// This must run before addComment or updateComment, because both read the cover tag and
		// pattern it sets.
		processAnalyzerArguments(resource);
		
		final ITranslationUnit translationUnit = (ITranslationUnit) cElement;
		try {
			Map<IASTDeclaration, IASTComment> declarationToComments = new HashMap<IASTDeclaration, IASTComment>();
			
			//Collect all the comments from the compilation unit to an ordered list
			final List<IASTComment> comments = new ArrayList<IASTComment>();
			
			//Collect all declarations in order traversed by the visitor
			final List<IASTDeclaration> declarations = new ArrayList<IASTDeclaration>();
			
			// The visitor collects comments and declarations in traversal order.
			// updateDeclarationToCommentMap relies on both lists being sorted by offset.
			ASTVisitor astVisitor = new ASTVisitor() {
				@Override
				public int visit(IASTTranslationUnit tu) {
					comments.addAll(Arrays.asList(tu.getComments()));
					return super.visit(tu);
				}

				@Override
				public int visit(IASTDeclaration declaration) {
					declarations.add(declaration);
					return super.visit(declaration);
				}
			};
			
			//Instruct the visitor what kind of elements to visit
			Compatibility.setShouldVisitComment(astVisitor, true);
			astVisitor.shouldVisitTranslationUnit = true;
			astVisitor.shouldVisitDeclarations = true;
			
			translationUnit.getAST(null, ITranslationUnit.AST_SKIP_ALL_HEADERS | ITranslationUnit.AST_CREATE_COMMENT_NODES)
					.accept(astVisitor);
			
			IASTDeclaration theASTDeclaration = null;
			
			for (int i = 0; i < declarations.size(); i++) {
				IASTDeclaration astDeclaration = declarations.get(i);
				
				if (astDeclaration.getFileLocation() != null) {
					int currentStart = astDeclaration.getFileLocation().getNodeOffset();
					int currentEnd = currentStart + astDeclaration.getFileLocation().getNodeLength();
					
					//Check if the drop offset falls within the current declaration
					if (offset >= currentStart && offset <= currentEnd) {
						theASTDeclaration = astDeclaration;
						
						//If current declaration was macro expansion then just use the 
						//previous real declaration
						if (isInMacro(declarations, i - 2)) {
							theASTDeclaration = declarations.get(i - 2);
						}
					}
				}
			}
			
			//Only if we have a declaration associated to the current drop offset we can do something 
			if (theASTDeclaration != null) {
				updateDeclarationToCommentMap(declarationToComments, comments, declarations);
				
				IASTComment theASTComment = 
						declarationToComments.get(theASTDeclaration);
				if (theASTComment == null) {
					addComment(theASTDeclaration, selectedRequirements, editor.getViewer().getDocument());
				} else {
					updateComment(theASTComment, selectedRequirements, editor.getViewer().getDocument());
				}
			}
		} catch (Exception e) {
			log.error("Unexpected error while handling drop! ", e);
		}
	}

	/**
	 * The editor is matched by identity of its control with the drop widget. Null is returned when
	 * no open C editor owns it.
	 */
	protected CEditor findTargetEditor(StyledText styledText) {
		CEditor targetEditor = null;
		//Find the open C editor whose control is the drop target
		IEditorReference[] editorReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		for (IEditorReference editorReference : editorReferences) {
			if ("org.eclipse.cdt.ui.editor.CEditor".equals(editorReference.getId())) {
				IEditorPart editor = editorReference.getEditor(false);
				if (editor != null) {
					Object control = editor.getAdapter(Control.class);
					if (control == styledText && editor instanceof CEditor) {
						targetEditor = (CEditor) editor;
						break;
					}
				}
			}
		}
		return targetEditor;
	}

	protected void processAnalyzerArguments(IResource resource) {
		String arguments = Analyzer.getArguments(resource);
		// The first space-separated token becomes the cover tag. The whole string, spaces
		// included, is compiled as the cover-link pattern, so it must be valid regex with a
		// capturing group 1.
		String[] args = arguments.split(" ");
		if (args.length > 0) {
			coverTagForResource = args[0];
		}
		coverLinksPattern = Pattern.compile(arguments);
	}
	
	protected void addComment(
			IASTDeclaration theASTDeclaration,
			List<Requirement> selectedRequirements, IDocument iDocument) 
					throws BadLocationException {
		int currentStart = theASTDeclaration.getFileLocation().getNodeOffset();
		boolean insertNecessaryComma = false;
		StringBuffer requirementIds = new StringBuffer();
		for (Requirement requirement : selectedRequirements) {
			if (insertNecessaryComma) {
				requirementIds.append(", ");
			} else {
				insertNecessaryComma = true;
			}
			requirementIds.append(requirement.getId());
		}
		String newCommentText = new StringBuilder(
			"/* ").append(coverTagForResource).append(" ").append(requirementIds.toString()).append("\n*/\n").toString();
		
		iDocument.replace(currentStart, 0, newCommentText);
	}
	
	/**
	 * Two-pointer merge over offset-sorted lists. Each declaration gets the last comment starting
	 * before it, and a comment is never given to two declarations in a row. Example: comments at 0
	 * and 50 (length 5), declarations at 10 (length 30) and 60. The comment at 0 maps to 10, and
	 * the comment at 50 maps to 60 because it ends at 55, past 40. With no comments or no
	 * declarations the map stays empty.
	 */
	public static void updateDeclarationToCommentMap(
			Map<IASTDeclaration, IASTComment> declarationToComments,
			List<IASTComment> comments, List<IASTDeclaration> declarations) {
		int currentCommentIndex = 0;
		int currentDeclarationIndex = 0;
		
		IASTComment lastAssociatedComment = null;
		
		IASTDeclaration lastDeclarationInMacro = null;
		
		IASTDeclaration previousDeclaration = null;
		
		// The comment index is never reset, so each comment is examined once per pass except the
		// one that stopped the inner loop.
		while (currentDeclarationIndex < declarations.size() && currentCommentIndex < comments.size()) {
		
			IASTDeclaration currentDeclaration = declarations.get(currentDeclarationIndex);
			if (currentDeclaration.getFileLocation() == null) {
				currentDeclarationIndex++;
				continue;
			}
			int currentStart = currentDeclaration.getFileLocation().getNodeOffset();
			boolean assigned = false;
			
			//Look up the comment directly preceding the current declaration
			while (true) {
				IASTComment currentComment = comments.get(currentCommentIndex);
				int commentStart = currentComment.getFileLocation().getNodeOffset();
				
				if (commentStart > currentStart) {
					//We've passed the comments which can possibly be associated to the 
					//current declaration
					if (currentCommentIndex - 1 >= 0) {
						IASTComment commentToAssociate = comments.get(currentCommentIndex - 1);
						if (commentToAssociate != lastAssociatedComment) {
							declarationToComments.put(currentDeclaration, commentToAssociate);
							assigned = true;
							lastAssociatedComment = commentToAssociate;
						}
					}
					// The break comes before the increment, so this comment is rechecked for the
					// next declaration.
					break;
				} else {
					//Last chance, finished iterating through comments but still do not have any
					//associated comments
					if (currentCommentIndex == comments.size() - 1) {
						IASTComment commentToAssociate = comments.get(currentCommentIndex);
						if (commentToAssociate != lastAssociatedComment) {
							int currentCommentLength = commentToAssociate.getFileLocation().getNodeLength();
							// With no previous declaration, the comment can belong to no other one.
							int declarationEnd = -1;
							if (previousDeclaration != null && previousDeclaration.getFileLocation() != null) {
								declarationEnd = previousDeclaration.getFileLocation().getNodeOffset() + previousDeclaration.getFileLocation().getNodeLength();
							}
							if (commentStart + currentCommentLength > declarationEnd) {
								declarationToComments.put(currentDeclaration, commentToAssociate);
								assigned = true;
								lastAssociatedComment = commentToAssociate;
							}
						}
					}
				}
				
				currentCommentIndex++;
				if (currentCommentIndex >= comments.size()) {
					break;
				}
			}
			
			//We still do not have an assigned comment, therefore associate the declaration
			//with the same comment as the previous macro expansion
			if (!assigned && lastDeclarationInMacro != null) {
				IASTComment commentOnLastMacro = declarationToComments.get(lastDeclarationInMacro);
				if (commentOnLastMacro != null) {
					declarationToComments.put(currentDeclaration, commentOnLastMacro);
				}
			}
			
			//Check if we are in macro expansion
			if (isInMacro(declarations, currentDeclarationIndex)) {
				lastDeclarationInMacro = currentDeclaration;
			} else {
				//Only if the latest declaration was not a problem declaration which means that
				//a macro was expanded erroneously do we remove the declaration
				if (!(currentDeclaration instanceof IASTProblemDeclaration)) {
					lastDeclarationInMacro = null;
				}
			}
			previousDeclaration = currentDeclaration;
			
			currentDeclarationIndex++;
		}
	}

	/**
	 * This method calculates whether the current index of array
	 * is in macro expansion or not
	 * 
	 * @param declarations the declarations 
	 * @param currentDeclarationIndex the current index to check
	 * 
	 * @return true if currentDeclaration is part of macro expansion, otherwise false
	 */
	public static boolean isInMacro(List<IASTDeclaration> declarations,
			int currentDeclarationIndex) {
		// An index is "in a macro" when the next declaration is a problem with this category.
		// Out-of-range indexes, including negative ones, give false.
		int nextIndex = currentDeclarationIndex + 1;
		if (currentDeclarationIndex >= 0 && nextIndex < declarations.size()) {
				
			IASTDeclaration nextDeclaration = declarations.get(nextIndex);
			if (nextDeclaration instanceof IASTProblemDeclaration) {
				IASTProblemDeclaration problemDeclaration = (IASTProblemDeclaration) nextDeclaration;
				IASTProblem problem = problemDeclaration.getProblem();
				if (problem.checkCategory(IASTProblem.PREPROCESSOR_MACRO_USAGE_ERROR)) {
					return true;
				}
			}
		}
		return false;
	}
	
	protected void updateComment(
			IASTComment theASTComment, List<Requirement> selectedRequirements, IDocument iDocument) 
					throws BadLocationException {
		String commentAsString = new String(theASTComment.getComment());
		
		Matcher matcher = coverLinksPattern.matcher(commentAsString);
		String requirementsAsString = null;
		int requirementsStart = -1;
		// Only the last match in the comment is used.
		while (matcher.find()) {
			requirementsAsString = matcher.group(1);
			requirementsStart = matcher.start(1);
		}
		
		if (requirementsAsString != null) {
			//Append the currently selected element after the last on current list
			List<String> split = Arrays.asList(Analyzer.coverLinkSplitPattern.split(requirementsAsString));
			
			// No leading comma is written when the split list ends in an empty entry.
			boolean insertNecessaryComma = split.size() > 0 && 
					split.get(split.size() - 1).length() != 0;
			
			StringBuffer newText = new StringBuffer(requirementsAsString);
			// IDs already listed are skipped. If the split yields R1 and R2, dropping R2 and R3
			// turns "R1, R2" into "R1, R2, R3 ".
			for (Requirement requirement : selectedRequirements) {
				if (!split.contains(requirement.getId())) {
					if (insertNecessaryComma) {
						newText.append(", ");
					} else {
						insertNecessaryComma = true;
					}
					newText.append(requirement.getId());
				}
			}
			newText.append(" ");
			
			// The replacement position is where the last match's list starts within the comment.
			int requirementsOffset = theASTComment.getFileLocation().getNodeOffset() + requirementsStart;
			
			iDocument.replace(
					requirementsOffset,
					requirementsAsString.length(),
					newText.toString());
		} else {
			int commentEnd = commentAsString.indexOf("*/");
			// A line comment has no terminator: the tag goes at its end, on the same line.
			boolean lineComment = commentEnd < 0;
			if (lineComment) {
				commentEnd = commentAsString.length();
			}
			int commentEndOffset = theASTComment.getFileLocation().getNodeOffset() + commentEnd;
			
			boolean insertNecessaryComma = false;
			StringBuffer requirementIds = new StringBuffer();
			for (Requirement requirement : selectedRequirements) {
				if (insertNecessaryComma) {
					requirementIds.append(", ");
				} else {
					insertNecessaryComma = true;
				}
				requirementIds.append(requirement.getId());
				requirementIds.append(" ");
			}
			
			//No special link tag specified let's just add a new line above the comment end, or the tag at the
			//end of a line comment
			String newCommentText = new StringBuilder(
				lineComment ? " " : "\n\t* ").append(coverTagForResource).append(" ").append(requirementIds.toString()).toString();
			iDocument.replace(commentEndOffset, 0, newCommentText);
		}
	}

	@Override
	public void dropAccept(DropTargetEvent event) { }

	@Override
	public void attach(final IWorkbenchPart part,
			ISelection selection) {
		// The requirement transfer is registered for copy, move and link on the part's control.
		// The part is left unchanged if the service or control is absent.
		IDragAndDropService dragAndDropService = part.getSite().getService(IDragAndDropService.class);
		if (dragAndDropService != null) {
			Control control = part.getAdapter(Control.class);
			if (control != null) {
				dragAndDropService.addMergedDropTarget(
						control, 
						DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK, 
						new Transfer[] { RequirementUtils.getRequirementTransfer() }, 
						this);
			}
		}
	}

	@Override
	public void detach(IWorkbenchPart part) {
		IDragAndDropService dragAndDropService =  
				part.getSite().getService(IDragAndDropService.class);
		if (dragAndDropService != null) {
			Control control = part.getAdapter(Control.class);
			if (control != null) {
				// The target is removed by the same control that attach registered.
				dragAndDropService.removeMergedDropTarget(control);
			}
		}
	}
}
