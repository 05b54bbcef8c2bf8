// Stand-in for Eclipse's org.eclipse.ui.IWorkbench: the one workbench.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

public interface IWorkbench {

	Display getDisplay();

	IWorkbenchWindow getActiveWorkbenchWindow();
}
