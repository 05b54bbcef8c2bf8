package com.lorbezo.requirement;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a document, such as a C element, with the links that it has to requirements.
 */
public class Section extends HierarchicalElement {

	protected String type;

	protected List<CoverLink> coverLinks = new ArrayList<CoverLink>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<CoverLink> getCoverLinks() {
		return coverLinks;
	}
}
