// Stand-in for Eclipse's org.eclipse.ui.dnd.IDragAndDropService: puts drop targets on the controls of parts.
package org.eclipse.ui.dnd;

import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

public interface IDragAndDropService {

	void addMergedDropTarget(Control control, int ops, Transfer[] transfers, DropTargetListener listener);

	void removeMergedDropTarget(Control control);
}
