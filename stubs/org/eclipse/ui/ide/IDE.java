// Stand-in for Eclipse's org.eclipse.ui.ide.IDE: opens a workspace file in a C editor.
package org.eclipse.ui.ide;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.Workbench;

public final class IDE {

	/**
	 * Reuses the editor of the file, or opens a new one on it, and activates it when asked.
	 */
	public static IEditorPart openEditor(IWorkbenchPage page, IFile input, boolean activate) throws PartInitException {
		if (input == null) {
			throw new PartInitException("No file to open");
		}
		Workbench workbench = (Workbench) page;
		IEditorReference editor = null;
		for (IEditorReference reference : page.getEditorReferences()) {
			if (ResourceUtil.getFile(reference.getEditor(false).getEditorInput()) == input) {
				editor = reference;
			}
		}
		if (editor == null) {
			editor = new CEditor(input, workbench.getShell());
		}
		workbench.addEditor(editor, activate);
		return editor.getEditor(false);
	}
}
