// Stand-in for Eclipse's org.eclipse.ui.IFileEditorInput: the input of an editor on a workspace file.
package org.eclipse.ui;

import org.eclipse.core.resources.IFile;

public interface IFileEditorInput extends IEditorInput {

	IFile getFile();
}
