// Stand-in for Eclipse's org.eclipse.ui.part.FileEditorInput.
package org.eclipse.ui.part;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IFileEditorInput;

/**
 * Accepts a null file, unlike Eclipse, which throws.
 */
public class FileEditorInput implements IFileEditorInput {

	private final IFile file;

	public FileEditorInput(IFile file) {
		this.file = file;
	}

	public IFile getFile() {
		return file;
	}
}
