package com.lorbezo.requirement;

import org.eclipse.core.resources.IResource;

/**
 * Reads a resource as a traceability document.
 */
public interface IAnalyzer {

	HierarchicalElement extractHierarchicalElement(IResource resource);

	String getDefaultArguments();
}
