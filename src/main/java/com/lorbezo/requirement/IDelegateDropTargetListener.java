/*
 * Drop listener that attach hooks onto a workbench part and detach removes again; tests pair them
 * around a single drop.
 */
package com.lorbezo.requirement;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Accepts requirements dropped on a workbench part.
 */
public interface IDelegateDropTargetListener extends DropTargetListener {

	void attach(IWorkbenchPart part, ISelection selection);

	void detach(IWorkbenchPart part);
}
