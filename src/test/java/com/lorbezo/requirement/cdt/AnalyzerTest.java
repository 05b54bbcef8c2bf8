/*
 * Checks the C analyzer, and the comment mapping it shares with the drop listener, on small files
 * written into the test workspace. Each test either builds the tree with
 * Analyzer.extractHierarchicalElement or parses code straight into an AST, then asserts ids,
 * section types, cover links, icons and markers. A link is written as its id, followed by "?"
 * while it is unresolved. Arguments stored as persistent properties choose the cover tag.
 * lastCoverListOfCommentWins sets the static Analyzer.coverLinksPattern itself before calling
 * getRequirementIds.
 */
package com.lorbezo.requirement.cdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorbezo.requirement.CoverLink;
import com.lorbezo.requirement.Document;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.Section;
import com.lorbezo.requirement.example.Example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IASTComment;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.junit.Test;

public class AnalyzerTest extends WorkspaceTestCase {

	private static final QualifiedName ARGUMENTS = new QualifiedName("http://lorbezo.com/requirement", "analyzerArguments");

	/**
	 * Joins a section's cover link ids with spaces and marks unresolved ones with "?", e.g. "R1
	 * R9?".
	 */
	private static String links(HierarchicalElement element) {
		List<String> links = new ArrayList<String>();
		for (CoverLink coverLink : ((Section) element).getCoverLinks()) {
			links.add(coverLink.getReferencedId() + (coverLink.isUnresolved() ? "?" : ""));
		}
		return String.join(" ", links);
	}

	private static IResource resource(String path) {
		return ResourcesPlugin.getWorkspace().getRoot().findMember(path);
	}

	@Test
	public void analyzesFileIntoSectionsLinksAndMarkers() throws Exception {
		readRequirements();
		// Three cover comments: one before struct Point, one before its field y and one before
		// function f; in this string R1 starts at offset 11.
		String code = "/* @covers R1, R9 */\nstruct Point {\n\tint x;\n\t/* @covers R2 */\n\tint y;\n};\n\n/* @covers R2 */\nint f(int a, char** b) { return a; }\n";
		IFile file = write("/P/src/a.c", code);
		Section section = (Section) new Analyzer().extractHierarchicalElement(file);
		// The four markers asserted below are counted after two analyses of the file, so a
		// repeated run does not pile up markers.
		new Analyzer().extractHierarchicalElement(file);

		assertEquals("CompilationUnit", section.getType());
		Section point = (Section) section.getChildren().get(0);
		assertEquals("Point", point.getId());
		// No requirements file defines R9, so its link stays unresolved.
		assertEquals("R1 R9?", links(point));
		assertEquals("x", point.getChildren().get(0).getId());
		assertEquals("R2", links(point.getChildren().get(1)));
		// A function's id keeps its parameter types and drops their names: f(int a, char** b)
		// becomes f(int, char**).
		assertEquals("f(int, char**)", section.getChildren().get(1).getId());
		assertEquals("R2", links(section.getChildren().get(1)));

		IMarker[] markers = file.findMarkers(null, true, IResource.DEPTH_ZERO);
		// One marker per cover id (R1 and R9 on Point, R2 on y, R2 on f); R1's marker spans
		// exactly the two characters of its id.
		assertEquals(4, markers.length);
		assertEquals("R1(Start): Boot the board", markers[0].getAttribute(IMarker.MESSAGE));
		assertEquals(IMarker.SEVERITY_WARNING, markers[0].getAttribute(IMarker.SEVERITY));
		assertEquals(code.indexOf("R1"), markers[0].getAttribute(IMarker.CHAR_START));
		assertEquals(code.indexOf("R1") + 2, markers[0].getAttribute(IMarker.CHAR_END));
		// An undefined id gets a problem marker of error severity, while a defined id gets a
		// warning with its short description and text.
		assertEquals("com.lorbezo.requirement.core.requirementProblemMarker", markers[1].getType());
		assertEquals("R9: undefined requirement", markers[1].getAttribute(IMarker.MESSAGE));
		assertEquals(IMarker.SEVERITY_ERROR, markers[1].getAttribute(IMarker.SEVERITY));
	}

	@Test
	public void wrapsFileUnderProjectInDocumentWithItsSingleStructure() throws Exception {
		IFile file = write("/P/top.cpp", "/* @covers R1 */\nclass Solo {\n\tint x;\npublic:\n\tvoid m(int);\n};\n");
		Document document = (Document) new Analyzer().extractHierarchicalElement(file);

		// A file directly under the project comes back as a Document, with the project name as its
		// filename and the file name as its id.
		assertEquals("P", document.getFilename());
		assertEquals("top.cpp", document.getId());
		Section section = (Section) document.getChildren().get(0);
		assertEquals("R1?", links(section));
		assertEquals(Arrays.asList("Field", "MethodDeclaration"), Arrays.asList(((Section) section.getChildren().get(0)).getType(), ((Section) section.getChildren().get(1)).getType()));
		// Icons follow member visibility: x is private by class default, and m sits under public.
		assertTrue(section.getChildren().get(0).getIcon().endsWith("field_private_obj.gif"));
		assertTrue(section.getChildren().get(1).getIcon().endsWith("method_public_obj.gif"));
	}

	@Test
	public void analyzesFolders() throws Exception {
		write("/P/src/sub/b.c", "int b;\n");
		// A folder directly under the project is a Document, while a folder below it is a Section
		// of type "folder".
		assertEquals("src", ((Document) new Analyzer().extractHierarchicalElement(resource("/P/src"))).getId());
		Section sub = (Section) new Analyzer().extractHierarchicalElement(resource("/P/src/sub"));
		assertEquals("folder", sub.getType());
		assertEquals("sub", sub.getId());
	}

	@Test
	public void nearestParentArgumentsReplaceTheCoverTag() throws Exception {
		IFile file = write("/P/src/a.c", "/* @implements R1 @covers R2 */\nint v;\n");
		// The pattern on /P/src is nearer to the file than the one on /P, so @implements R1 is
		// found and @covers R2 is not.
		resource("/P").setPersistentProperty(ARGUMENTS, "@unused (R2)");
		resource("/P/src").setPersistentProperty(ARGUMENTS, "@implements (([^\\s,\\*]+)(\\s*,\\s*([^\\s,\\*]+))*)");
		Section section = (Section) new Analyzer().extractHierarchicalElement(file);

		assertEquals("R1?", links(section.getChildren().get(0)));
		// A file with no such property on any parent gets Analyzer.defaultArguments.
		assertEquals(Analyzer.defaultArguments, Analyzer.getArguments(write("/Q/q.c", "")));
	}

	@Test
	public void resolvesLinkWhenItsRequirementTurnsUp() throws Exception {
		IFile file = write("/P/a.c", "/* @covers R1 */\nint v;\nint w;\n");
		Document document = (Document) new Analyzer().extractHierarchicalElement(file);
		// Path: the document, then its first section, then that section's first child, which is
		// the section for v.
		CoverLink coverLink = ((Section) document.getChildren().get(0).getChildren().get(0)).getCoverLinks().get(0);
		assertTrue(coverLink.isUnresolved());

		// Loading requirements afterwards flips this same link object to resolved, through
		// Project.addDocument.
		readRequirements();
		assertFalse(coverLink.isUnresolved());
	}

	/**
	 * Parses the code and maps its top-level declarations to comments.
	 */
	private List<IASTDeclaration> mapComments(String code, Map<IASTDeclaration, IASTComment> map, List<IASTComment> comments) throws Exception {
		// ast.getComments lists the file's comments in order, so the tests pick comments by
		// position.
		IASTTranslationUnit ast = ((ITranslationUnit) CoreModel.getDefault().create(write("/P/m.c", code))).getAST(null, 22);
		comments.addAll(Arrays.asList(ast.getComments()));
		List<IASTDeclaration> declarations = Arrays.asList(ast.getDeclarations());
		DropTargetListener.updateDeclarationToCommentMap(map, comments, declarations);
		return declarations;
	}

	@Test
	public void commentGoesToNextDeclarationUnlessInsideThePreviousOne() throws Exception {
		Map<IASTDeclaration, IASTComment> map = new HashMap<IASTDeclaration, IASTComment>();
		List<IASTComment> comments = new ArrayList<IASTComment>();
		// "first" sits before f and maps to it; "inner" lies inside f's body, so g, the next
		// declaration, gets no comment.
		List<IASTDeclaration> declarations = mapComments("/* first */\nint f() {\n\t/* inner */\n\treturn 0;\n}\nint g;\n", map, comments);

		assertSame(comments.get(0), map.get(declarations.get(0)));
		assertNull(map.get(declarations.get(1)));
	}

	@Test
	public void declarationsAfterMacroShareItsComment() throws Exception {
		Map<IASTDeclaration, IASTComment> map = new HashMap<IASTDeclaration, IASTComment>();
		List<IASTComment> comments = new ArrayList<IASTComment>();
		// EXPORT is an unknown macro: "int a;", a problem declaration, "int b;", "int c;", "int d;"
		List<IASTDeclaration> declarations = mapComments("/* @covers R1 */\nint a;\nEXPORT int b;\nint c;\n/* tail */\nint d;\n", map, comments);

		// Index 0 counts as in a macro, while -1 and the last index do not; the R1 comment is
		// shared by int b after the macro, int c gets none, and "tail" goes to int d.
		assertTrue(DropTargetListener.isInMacro(declarations, 0));
		assertFalse(DropTargetListener.isInMacro(declarations, -1));
		assertFalse(DropTargetListener.isInMacro(declarations, declarations.size() - 1));
		assertSame(comments.get(0), map.get(declarations.get(2)));
		assertNull(map.get(declarations.get(3)));
		assertSame(comments.get(1), map.get(declarations.get(4)));
	}

	@Test
	public void lastCoverListOfCommentWins() throws Exception {
		List<IASTComment> comments = new ArrayList<IASTComment>();
		mapComments("/* @covers R1 @covers R2, R3 */\n/* none */\n", new HashMap<IASTDeclaration, IASTComment>(), comments);
		// getRequirementIds reads this static pattern, so it is set to the default here, and the
		// value stays for any later test.
		Analyzer.coverLinksPattern = Pattern.compile(Analyzer.defaultArguments);

		// Only the last @covers list counts, so R1 is dropped; a comment without a tag gives an
		// empty list.
		assertEquals(Arrays.asList("R2", "R3"), Analyzer.getRequirementIds(comments.get(0)));
		assertTrue(Analyzer.getRequirementIds(comments.get(1)).isEmpty());
	}
}
