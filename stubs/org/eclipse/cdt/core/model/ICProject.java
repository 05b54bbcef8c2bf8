// Stand-in for CDT's org.eclipse.cdt.core.model.ICProject: a C project.
package org.eclipse.cdt.core.model;

public interface ICProject extends ICElement, IParent {
}
