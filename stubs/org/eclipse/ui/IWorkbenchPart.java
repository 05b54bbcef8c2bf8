// Stand-in for Eclipse's org.eclipse.ui.IWorkbenchPart.
package org.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;

public interface IWorkbenchPart extends IAdaptable {

	IWorkbenchPartSite getSite();
}
