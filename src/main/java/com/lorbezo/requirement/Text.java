package com.lorbezo.requirement;

/**
 * A text of a requirement.
 */
public class Text {

	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
