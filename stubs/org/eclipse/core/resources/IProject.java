// Stand-in for Eclipse's org.eclipse.core.resources.IProject.
package org.eclipse.core.resources;

public interface IProject extends IContainer {
}
