// Stand-in for Eclipse's org.eclipse.core.resources.ResourcesPlugin: gives the one workspace.
package org.eclipse.core.resources;

import java.io.File;

public final class ResourcesPlugin {

	private static Workspace workspace;

	public static IWorkspace getWorkspace() {
		return workspace;
	}

	/**
	 * Stand-in setup only: lays a new workspace over the folder, whose sub-folders are projects.
	 */
	public static void setWorkspaceLocation(File folder) {
		workspace = new Workspace(folder);
	}
}
