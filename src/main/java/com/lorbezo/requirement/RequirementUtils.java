package com.lorbezo.requirement;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Services of the traceability core that the analyzers, navigators and drop targets share.
 */
public class RequirementUtils {

	protected static Log log = LogFactory.getLog(RequirementUtils.class.getName());

	protected static Map<IProject, Project> traceabilityProjects = new HashMap<IProject, Project>();

	protected static RequirementTransfer requirementTransfer;

	/**
	 * The traceability project of an Eclipse project, made on first use.
	 */
	public static synchronized Project getTraceabilityProject(IProject project) {
		Project traceabilityProject = traceabilityProjects.get(project);
		if (traceabilityProject == null) {
			traceabilityProject = new Project();
			traceabilityProjects.put(project, traceabilityProject);
		}
		return traceabilityProject;
	}

	/**
	 * Removes the markers that the analyzers create from the resource, to the given depth.
	 */
	public static void clearMarkers(IResource resource, int depth) {
		try {
			resource.deleteMarkers("com.lorbezo.requirement.core.requirementMarker", true, depth);
			resource.deleteMarkers("com.lorbezo.requirement.core.requirementProblemMarker", true, depth);
		} catch (CoreException e) {
			log.error("Could not clear the markers of " + resource, e);
		}
	}

	/**
	 * While the link is unresolved, the traceability project of the resource's project keeps it,
	 * and resolves it when a document that defines its requirement is added.
	 */
	public static void createCoverLinkResolutionListener(IResource resource, CoverLink coverLink) {
		if (coverLink.isUnresolved()) {
			getTraceabilityProject(resource.getProject()).unresolvedCoverLinks.add(coverLink);
		}
	}

	/**
	 * The workspace file named by the leading ids, taken as path segments from the project down,
	 * or null.
	 */
	public static IFile getFile(String[] ids) {
		IPath path = IPath.ROOT;
		for (String id : ids) {
			path = path.append(id);
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			if (resource == null || resource instanceof IFile) {
				return (IFile) resource;
			}
		}
		return null;
	}

	/**
	 * An action that opens the document that defines the requirement, in the traceability project
	 * of the resource's project.
	 */
	public static IAction createNavigateToOriginAction(final IResource resource, final String requirementId) {
		return new Action(requirementId) {
			@Override
			public void run() {
				Document document = getTraceabilityProject(resource.getProject()).getDocument(requirementId);
				if (document == null) {
					log.warn("No document defines requirement " + requirementId);
					return;
				}
				IResource file = ResourcesPlugin.getWorkspace().getRoot().findMember(document.getFilename());
				try {
					IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), (IFile) file, true);
				} catch (CoreException e) {
					log.error("Could not open " + document.getFilename(), e);
				}
			}
		};
	}

	/**
	 * The one requirement transfer, made on first use.
	 */
	public static synchronized RequirementTransfer getRequirementTransfer() {
		if (requirementTransfer == null) {
			requirementTransfer = new RequirementTransfer();
		}
		return requirementTransfer;
	}
}
