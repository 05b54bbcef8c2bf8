// Stand-in for Eclipse's org.eclipse.ui.texteditor.MarkerUtilities.
package org.eclipse.ui.texteditor;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public final class MarkerUtilities {

	public static void createMarker(IResource resource, Map<String, Object> attributes, String markerType) throws CoreException {
		// Unlike Eclipse, this stub does not wrap creating the marker and setting its attributes
		// in one workspace operation.
		resource.createMarker(markerType).setAttributes(attributes);
	}
}
