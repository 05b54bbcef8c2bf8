package com.lorbezo.requirement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;

/**
 * Carries the requirements being dragged. The drag source sets them when the drag starts, and a
 * drop target reads them with getSelectedRequirements.
 */
public class RequirementTransfer extends ByteArrayTransfer {

	protected static final String TYPE_NAME = "com.lorbezo.requirement.RequirementTransfer";

	protected static final int TYPE_ID = registerType(TYPE_NAME);

	protected List<Requirement> selectedRequirements = new ArrayList<Requirement>();

	public List<Requirement> getSelectedRequirements() {
		return selectedRequirements;
	}

	public void setSelectedRequirements(List<Requirement> selectedRequirements) {
		this.selectedRequirements = selectedRequirements;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}
}
