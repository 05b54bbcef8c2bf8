// Stand-in for Eclipse's workspace: the resources of one folder on disk, one handle per path, with
// persistent properties and markers kept in memory.
package org.eclipse.core.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;

class Workspace implements IWorkspace {

	private final File location;

	private final Map<IPath, Resource> handles = new HashMap<IPath, Resource>();

	private final Root root = new Root();

	Workspace(File location) {
		this.location = location;
		handles.put(IPath.ROOT, root);
	}

	public IWorkspaceRoot getRoot() {
		return root;
	}

	/**
	 * The handle of the file or folder at this path, or null when there is none on disk.
	 */
	Resource handle(IPath path) {
		Resource resource = handles.get(path);
		File file = new File(location, path.toString());
		// Files written straight to disk are found at once here, with no refresh as Eclipse needs.
		// Any folder directly under the root is taken as a project without being created or
		// opened.
		if (resource == null && file.exists() && path.segmentCount() > 0) {
			if (file.isFile()) {
				resource = new FileResource(path);
			} else if (path.segmentCount() == 1) {
				resource = new ProjectResource(path);
			} else {
				resource = new FolderResource(path);
			}
			handles.put(path, resource);
		}
		return resource;
	}

	abstract class Resource implements IResource {

		final IPath path;

		private final Map<QualifiedName, String> properties = new HashMap<QualifiedName, String>();

		private final List<Marker> markers = new ArrayList<Marker>();

		Resource(IPath path) {
			this.path = path;
		}

		public String getName() {
			return path.segmentCount() == 0 ? "" : path.lastSegment();
		}

		public IContainer getParent() {
			return path.segmentCount() == 0 ? null : (IContainer) handle(path.removeLastSegments(1));
		}

		public IProject getProject() {
			return path.segmentCount() == 0 ? null : (IProject) handle(path.uptoSegment(1));
		}

		public IPath getFullPath() {
			return path;
		}

		File file() {
			return new File(location, path.toString());
		}

		public String getPersistentProperty(QualifiedName key) {
			return properties.get(key);
		}

		public void setPersistentProperty(QualifiedName key, String value) {
			properties.put(key, value);
		}

		public IMarker createMarker(String type) {
			Marker marker = new Marker(type);
			markers.add(marker);
			return marker;
		}

		public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) {
			List<Marker> found = new ArrayList<Marker>();
			for (Resource resource : tree(depth)) {
				for (Marker marker : resource.markers) {
					// Matches the exact type only and ignores includeSubtypes, unlike Eclipse,
					// which also takes subtypes of the type when that flag is true.
					if (type == null || type.equals(marker.type)) {
						found.add(marker);
					}
				}
			}
			return found.toArray(new IMarker[found.size()]);
		}

		public void deleteMarkers(String type, boolean includeSubtypes, int depth) {
			for (Resource resource : tree(depth)) {
				for (Iterator<Marker> i = resource.markers.iterator(); i.hasNext();) {
					if (type == null || type.equals(i.next().type)) {
						i.remove();
					}
				}
			}
		}

		/**
		 * This resource and its members on disk to the given depth.
		 */
		private List<Resource> tree(int depth) {
			List<Resource> tree = new ArrayList<Resource>();
			tree.add(this);
			String[] names = file().list();
			if (depth > DEPTH_ZERO && names != null) {
				for (String name : names) {
					tree.addAll(handle(path.append(name)).tree(depth == DEPTH_ONE ? DEPTH_ZERO : depth));
				}
			}
			return tree;
		}

		public IResource findMember(String member) {
			return findMember(IPath.fromPortableString(member));
		}

		public IResource findMember(IPath member) {
			return handle(path.append(member));
		}

		public String toString() {
			return path.toString();
		}
	}

	class FileResource extends Resource implements IFile {

		FileResource(IPath path) {
			super(path);
		}

		public InputStream getContents() throws CoreException {
			try {
				return new FileInputStream(file());
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", e.getMessage(), e));
			}
		}
	}

	class FolderResource extends Resource implements IFolder {

		FolderResource(IPath path) {
			super(path);
		}
	}

	class ProjectResource extends Resource implements IProject {

		ProjectResource(IPath path) {
			super(path);
		}
	}

	class Root extends Resource implements IWorkspaceRoot {

		Root() {
			super(IPath.ROOT);
		}
	}

	static class Marker implements IMarker {

		final String type;

		private final Map<String, Object> attributes = new HashMap<String, Object>();

		Marker(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public Object getAttribute(String attributeName) {
			return attributes.get(attributeName);
		}

		public void setAttributes(Map<String, ? extends Object> attributes) {
			this.attributes.putAll(attributes);
		}
	}
}
