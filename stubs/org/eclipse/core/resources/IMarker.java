// Stand-in for Eclipse's org.eclipse.core.resources.IMarker: typed attributes on a resource.
package org.eclipse.core.resources;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public interface IMarker {

	String MESSAGE = "message";

	String SEVERITY = "severity";

	String CHAR_START = "charStart";

	String CHAR_END = "charEnd";

	int SEVERITY_WARNING = 1;

	int SEVERITY_ERROR = 2;

	String getType() throws CoreException;

	Object getAttribute(String attributeName) throws CoreException;

	void setAttributes(Map<String, ? extends Object> attributes) throws CoreException;
}
