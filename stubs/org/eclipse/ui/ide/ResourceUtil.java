// Stand-in for Eclipse's org.eclipse.ui.ide.ResourceUtil.
package org.eclipse.ui.ide;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Only IFileEditorInput inputs yield a file here, unlike Eclipse, which asks the input's adapter.
 */
public final class ResourceUtil {

	public static IFile getFile(IEditorInput editorInput) {
		return editorInput instanceof IFileEditorInput ? ((IFileEditorInput) editorInput).getFile() : null;
	}
}
