// Stand-in for Eclipse's org.eclipse.core.resources.IWorkspaceRoot.
package org.eclipse.core.resources;

public interface IWorkspaceRoot extends IContainer {
}
