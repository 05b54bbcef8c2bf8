// Stand-in for Eclipse's org.eclipse.ui.IEditorInput.
package org.eclipse.ui;

public interface IEditorInput {
}
