// Stand-in for Eclipse's org.eclipse.ui.PlatformUI: gives the one workbench, made on first use.
package org.eclipse.ui;

import org.eclipse.ui.internal.Workbench;

public final class PlatformUI {

	private static Workbench workbench;

	public static synchronized IWorkbench getWorkbench() {
		if (workbench == null) {
			workbench = new Workbench();
		}
		return workbench;
	}
}
