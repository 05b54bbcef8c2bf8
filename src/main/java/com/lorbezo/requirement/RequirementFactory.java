/*
 * Creates each model element through its plain constructor; every call returns a new, empty
 * object, and eINSTANCE is the shared factory the reader and tests use.
 */
package com.lorbezo.requirement;

/**
 * Creates the elements of the traceability model.
 */
public class RequirementFactory {

	public static final RequirementFactory eINSTANCE = new RequirementFactory();

	public Document createDocument() {
		return new Document();
	}

	public Section createSection() {
		return new Section();
	}

	public Requirement createRequirement() {
		return new Requirement();
	}

	public Text createText() {
		return new Text();
	}

	public CoverLink createCoverLink() {
		return new CoverLink();
	}
}
