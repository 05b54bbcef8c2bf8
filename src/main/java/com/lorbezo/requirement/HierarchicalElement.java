/*
 * Holds the id, short description and icon common to documents, sections and requirements, plus
 * the ordered children that form the tree; getChildren returns the live list, so callers add
 * children through it.
 */
package com.lorbezo.requirement;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a traceability document tree: a document, a section or a requirement.
 */
public class HierarchicalElement {

	protected String id;

	protected String shortDescription;

	protected String icon;

	protected List<HierarchicalElement> children = new ArrayList<HierarchicalElement>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<HierarchicalElement> getChildren() {
		return children;
	}
}
