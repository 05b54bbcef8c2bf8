// Stand-in for Eclipse's org.eclipse.ui.IWorkbenchPage: the page that holds the open editors.
package org.eclipse.ui;

public interface IWorkbenchPage {

	IEditorPart getActiveEditor();

	IEditorReference[] getEditorReferences();
}
