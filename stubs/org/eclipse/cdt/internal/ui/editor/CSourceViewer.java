// Stand-in for CDT's org.eclipse.cdt.internal.ui.editor.CSourceViewer: the source viewer of the C
// editor, a real JFace ProjectionViewer.
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CSourceViewer extends ProjectionViewer {

	public CSourceViewer(Composite parent) {
		super(parent, null, null, false, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
	}
}
