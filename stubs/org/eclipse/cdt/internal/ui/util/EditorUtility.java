// Stand-in for CDT's org.eclipse.cdt.internal.ui.util.EditorUtility.
package org.eclipse.cdt.internal.ui.util;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ISourceReference;
import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorPart;

public final class EditorUtility {

	/**
	 * Selects and reveals the source range of the element in the C editor.
	 */
	public static void revealInEditor(IEditorPart part, ICElement element) {
		if (part instanceof CEditor && element instanceof ISourceReference) {
			try {
				ISourceRange range = ((ISourceReference) element).getSourceRange();
				ISourceViewer viewer = ((CEditor) part).getViewer();
				viewer.setSelectedRange(range.getStartPos(), range.getLength());
				viewer.revealRange(range.getStartPos(), range.getLength());
			} catch (CModelException e) {
				// Nothing to reveal
			}
		}
	}
}
