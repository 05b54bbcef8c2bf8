/*
 * Drops requirements R1 and R2 on C editors and compares the resulting text, checking how the
 * cover comment is created, rewritten or extended. The private drop helper attaches a listener,
 * fills the shared transfer, places the caret, fires the SWT drop through Example.drop, then
 * detaches and asserts that the drop target is gone. Every caret offset used lies inside "int v".
 */
package com.lorbezo.requirement.cdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorbezo.requirement.Project;
import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.RequirementUtils;
import com.lorbezo.requirement.example.Example;

import java.util.Arrays;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class DropTargetListenerTest extends WorkspaceTestCase {

	/**
	 * Drops R1 and R2 at the offset of the file's editor, as a drag from the requirements view
	 * would, and gives the editor's text.
	 */
	private String drop(IFile file, int offset) throws Exception {
		CEditor editor = (CEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
		DropTargetListener listener = new DropTargetListener();
		listener.attach(editor, null);
		Project project = RequirementUtils.getTraceabilityProject(file.getProject());
		// The requirements come from the file's traceability project, so readRequirements must run
		// earlier in the test.
		RequirementUtils.getRequirementTransfer().setSelectedRequirements(Arrays.asList(new Requirement[] { project.getRequirement("R1"), project.getRequirement("R2") }));
		StyledText text = (StyledText) editor.getAdapter(Control.class);
		text.setCaretOffset(offset);
		Example.drop((DropTarget) text.getData(DND.DROP_TARGET_KEY));
		listener.detach(editor);
		assertNull(text.getData(DND.DROP_TARGET_KEY));
		return editor.getViewer().getDocument().get();
	}

	@Test
	public void writesDroppedIdsIntoCoverComment() throws Exception {
		readRequirements();
		assertEquals("/* @covers R1, R2\n*/\nint v;\n", drop(write("/P/a.c", "int v;\n"), 2));
		assertEquals("/* @covers R1, R2 */\nint v;\n", drop(write("/P/b.c", "/* @covers R1*/\nint v;\n"), 18));
		assertEquals("/* Value. \n\t* @covers R1 , R2 */\nint v;\n", drop(write("/P/c.c", "/* Value. */\nint v;\n"), 15));
		assertEquals("int w;\n// Width @covers R1 , R2 \nint v;\n", drop(write("/P/d.c", "int w;\n// Width\nint v;\n"), 17));
		assertEquals("/* Uses R1. @covers R1, R2 */\nint v;\n", drop(write("/P/e.c", "/* Uses R1. @covers R1*/\nint v;\n"), 27));
	}

	@Test
	public void customArgumentsGiveTheCoverTag() throws Exception {
		readRequirements();
		IFile file = write("/P/a.c", "int v;\n");
		// Arguments on the parent folder make the written tag @implements instead of @covers.
		file.getParent().setPersistentProperty(new QualifiedName("http://lorbezo.com/requirement", "analyzerArguments"), "@implements (([^\\s,\\*]+)(\\s*,\\s*([^\\s,\\*]+))*)");

		assertEquals("/* @implements R1, R2\n*/\nint v;\n", drop(file, 2));
	}
}
