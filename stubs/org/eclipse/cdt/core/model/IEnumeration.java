// Stand-in for CDT's org.eclipse.cdt.core.model.IEnumeration.
package org.eclipse.cdt.core.model;

public interface IEnumeration extends IDeclaration {
}
