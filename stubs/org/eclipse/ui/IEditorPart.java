// Stand-in for Eclipse's org.eclipse.ui.IEditorPart.
package org.eclipse.ui;

public interface IEditorPart extends IWorkbenchPart {

	IEditorInput getEditorInput();
}
