// Stand-in for CDT's org.eclipse.cdt.internal.ui.editor.CEditor: an editor part on one workspace
// file, showing its text in an inner CSourceViewer, as CDT's AdaptedSourceViewer is.
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class CEditor implements IEditorPart, IEditorReference, IWorkbenchPartSite {

	public static final String ID = "org.eclipse.cdt.ui.editor.CEditor";

	private final IFileEditorInput input;

	private final CSourceViewer viewer;

	public CEditor(IFile file, Composite parent) throws PartInitException {
		input = new FileEditorInput(file);
		viewer = new AdaptedSourceViewer(parent);
		try {
			viewer.setDocument(new Document(CoreModel.TranslationUnit.read(file)));
		} catch (CoreException e) {
			throw new PartInitException(e.getMessage());
		}
	}

	class AdaptedSourceViewer extends CSourceViewer {

		AdaptedSourceViewer(Composite parent) {
			super(parent);
		}
	}

	public ISourceViewer getViewer() {
		return viewer;
	}

	/**
	 * The translation unit of the editor's current text, as CDT's working copy, or null when the
	 * file is no C or C++ source.
	 */
	public ICElement getInputCElement() {
		IFile file = input.getFile();
		// Builds a new translation unit on each call, where CDT's editor hands back its shared
		// working copy; each one parses the viewer's current text on first use.
		return CoreModel.getDefault().create(file) == null ? null : new CoreModel.TranslationUnit(file, viewer.getDocument());
	}

	public IEditorInput getEditorInput() {
		return input;
	}

	public IWorkbenchPartSite getSite() {
		return this;
	}

	/**
	 * Gives the workbench when it is of the requested type, else null, rather than looking up
	 * registered services as an Eclipse site does.
	 */
	public <T> T getService(Class<T> api) {
		Object workbench = PlatformUI.getWorkbench();
		return api.isInstance(workbench) ? api.cast(workbench) : null;
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == Control.class) {
			return adapter.cast(viewer.getTextWidget());
		}
		return adapter == ITextOperationTarget.class ? adapter.cast(viewer) : null;
	}

	public String getId() {
		return ID;
	}

	public IEditorPart getEditor(boolean restore) {
		return this;
	}
}
