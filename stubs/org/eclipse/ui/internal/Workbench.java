// Stand-in for Eclipse's workbench: one window, a real SWT Shell on the default Display, with one
// page that holds the open editors, and the drag and drop service that puts real SWT drop targets
// on their controls.
package org.eclipse.ui.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dnd.IDragAndDropService;

public class Workbench implements IWorkbench, IWorkbenchWindow, IWorkbenchPage, IDragAndDropService {

	private final Display display = Display.getDefault();

	private final Shell shell = new Shell(display);

	private final List<IEditorReference> editors = new ArrayList<IEditorReference>();

	private IEditorPart activeEditor;

	public Display getDisplay() {
		return display;
	}

	public Shell getShell() {
		return shell;
	}

	public IWorkbenchWindow getActiveWorkbenchWindow() {
		return this;
	}

	public IWorkbenchPage getActivePage() {
		return this;
	}

	public IEditorPart getActiveEditor() {
		return activeEditor;
	}

	public IEditorReference[] getEditorReferences() {
		return editors.toArray(new IEditorReference[editors.size()]);
	}

	/**
	 * Adds the editor to the page, and makes it the active one when asked.
	 */
	public void addEditor(IEditorReference editor, boolean activate) {
		if (!editors.contains(editor)) {
			editors.add(editor);
		}
		if (activate) {
			activeEditor = editor.getEditor(false);
		}
	}

	public void addMergedDropTarget(Control control, int ops, Transfer[] transfers, DropTargetListener listener) {
		DropTarget target = new DropTarget(control, ops);
		target.setTransfer(transfers);
		target.addDropListener(listener);
	}

	public void removeMergedDropTarget(Control control) {
		DropTarget target = (DropTarget) control.getData(DND.DROP_TARGET_KEY);
		if (target != null) {
			target.dispose();
		}
	}
}
