// Stand-in for CDT's org.eclipse.cdt.core.model.IField.
package org.eclipse.cdt.core.model;

public interface IField extends IMember {
}
