package com.lorbezo.requirement;

/**
 * The root of a traceability document tree, read from one file.
 */
public class Document extends HierarchicalElement {

	protected String filename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
