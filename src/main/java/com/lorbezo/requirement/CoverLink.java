package com.lorbezo.requirement;

/**
 * A link from a section to the requirement that it covers, by the requirement's id.
 */
public class CoverLink {

	protected String referencedId;

	protected boolean unresolved;

	public String getReferencedId() {
		return referencedId;
	}

	public void setReferencedId(String referencedId) {
		this.referencedId = referencedId;
	}

	public boolean isUnresolved() {
		return unresolved;
	}

	public void setUnresolved(boolean unresolved) {
		this.unresolved = unresolved;
	}
}
