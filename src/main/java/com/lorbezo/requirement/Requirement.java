package com.lorbezo.requirement;

import java.util.ArrayList;
import java.util.List;

/**
 * A requirement of a traceability document, described by its texts.
 */
public class Requirement extends HierarchicalElement {

	protected List<Text> texts = new ArrayList<Text>();

	public List<Text> getTexts() {
		return texts;
	}
}
