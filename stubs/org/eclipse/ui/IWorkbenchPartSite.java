// Stand-in for Eclipse's org.eclipse.ui.IWorkbenchPartSite: gives the services of the workbench to a part.
package org.eclipse.ui;

public interface IWorkbenchPartSite {

	<T> T getService(Class<T> api);
}
