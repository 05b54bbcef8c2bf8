// Stand-in for CDT's org.eclipse.cdt.core.model.ISourceRoot: a source folder.
package org.eclipse.cdt.core.model;

public interface ISourceRoot extends ICContainer {
}
