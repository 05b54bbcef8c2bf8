/*
 * Checks that the detector turns a cover id under the cursor into a hyperlink that opens the
 * requirements file. It also checks that the detector returns null for a plain viewer, for a null
 * region, and for an offset away from the ids.
 */
package com.lorbezo.requirement.cdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.internal.Workbench;
import org.junit.Test;

public class CoverLinkDetectorTest extends WorkspaceTestCase {

	/**
	 * Here the comment starts at offset 7, R1 at 18 and R2 at 22.
	 */
	private static final String CODE = "int a;\n/* @covers R1, R2 */\nint v;\n";

	@Test
	public void linksIdUnderCursorToItsRequirementsFile() throws Exception {
		readRequirements();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		CEditor editor = (CEditor) IDE.openEditor(page, write("/P/a.c", CODE), true);
		// Offset 23 lies inside R2, and the region asserted below still covers the whole id:
		// offset 22, length 2.
		IHyperlink[] hyperlinks = new CoverLinkDetector().detectHyperlinks(editor.getViewer(), new Region(CODE.indexOf("R2") + 1, 0), false);

		IRegion region = hyperlinks[0].getHyperlinkRegion();
		assertEquals(CODE.indexOf("R2"), region.getOffset());
		assertEquals(2, region.getLength());
		hyperlinks[0].open();
		assertEquals(ResourcesPlugin.getWorkspace().getRoot().findMember("/P/reqs.txt"), ResourceUtil.getFile(page.getActiveEditor().getEditorInput()));
	}

	@Test
	public void givesNoHyperlinkOutsideCEditorOrWithoutRegionOrOffTheIds() throws Exception {
		TextViewer viewer = new TextViewer(((Workbench) PlatformUI.getWorkbench()).getShell(), SWT.NONE);
		viewer.setDocument(new Document(CODE));
		CEditor editor = (CEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), write("/P/a.c", CODE), true);

		// Offset 12 falls inside the comment, but in a plain TextViewer; offset 2 lies inside int
		// a, before any comment.
		assertNull(new CoverLinkDetector().detectHyperlinks(viewer, new Region(12, 0), false));
		assertNull(new CoverLinkDetector().detectHyperlinks(editor.getViewer(), null, false));
		assertNull(new CoverLinkDetector().detectHyperlinks(editor.getViewer(), new Region(2, 0), false));
	}
}
