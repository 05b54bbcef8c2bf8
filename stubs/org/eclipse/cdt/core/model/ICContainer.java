// Stand-in for CDT's org.eclipse.cdt.core.model.ICContainer: a folder of C sources.
package org.eclipse.cdt.core.model;

public interface ICContainer extends ICElement, IParent {
}
