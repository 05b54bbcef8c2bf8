/*
 * Checks that Navigator opens the file in the active C editor and selects the named element's
 * source, given a slash-split element path, the requirement id R1 and an optional parameter-type
 * hint. The navigate helper asserts which file the editor shows and hands back the selected text.
 */
package com.lorbezo.requirement.cdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lorbezo.requirement.example.Example;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.junit.Test;

public class NavigatorTest extends WorkspaceTestCase {

	/**
	 * Navigates as the core would, runs the event loop and gives the active editor's selection.
	 */
	private String navigate(IFile file, String ids, String hint) {
		new Navigator().navigate(ids.split("/"), "R1", hint);
		Example.runEventLoop();
		CEditor editor = (CEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		assertSame(file, ResourceUtil.getFile(editor.getEditorInput()));
		return editor.getViewer().getTextWidget().getSelectionText();
	}

	@Test
	public void opensFileAndSelectsNamedElement() throws Exception {
		IFile c = write("/P/src/a.c", "struct Point {\n\tint x;\n\tint y;\n};\nint f(int a, char** b) { return a; }\n");
		IFile cpp = write("/P/b.cpp", "class Shape {\npublic:\n\tvoid move(int dx);\n\tvoid move(double dx);\n};\n");

		// A field's range is its whole declaration, so the path ending in Point/y selects "int y;"
		// with its semicolon.
		assertEquals("int y;", navigate(c, "P/src/a.c/Point/y", null));
		assertEquals("int f(int a, char** b) { return a; }", navigate(c, "P/src/a.c/f(int, char**)", "int,char**"));
		// The hint "double" picks the second of the two move overloads rather than the first.
		assertEquals("void move(double dx);", navigate(cpp, "P/b.cpp/Shape/move", "double"));
		// An element name the file does not hold still opens the editor but leaves an empty
		// selection.
		assertEquals("", navigate(write("/P/c.c", "int z;\n"), "P/c.c/Nothing", null));
	}

	@Test
	public void hintMatchingNoOverloadFallsBackToFirstMethod() throws Exception {
		IFile cpp = write("/P/b.cpp", "class Shape {\npublic:\n\tvoid move(int dx);\n\tvoid move(double dx);\n};\n");

		// Neither overload takes "char", so the first declared move, the int one, is selected.
		assertEquals("void move(int dx);", navigate(cpp, "P/b.cpp/Shape/move", "char"));
	}
}
