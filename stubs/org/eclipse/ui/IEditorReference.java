// Stand-in for Eclipse's org.eclipse.ui.IEditorReference.
package org.eclipse.ui;

public interface IEditorReference {

	String getId();

	IEditorPart getEditor(boolean restore);
}
