package com.lorbezo.requirement.cdt;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

/**
 * Hyperlink over a requirement id of a cover link: opening it runs the given action.
 */
public class CoverLinkHyperlink implements IHyperlink {

	protected IRegion region;

	protected IAction action;

	public CoverLinkHyperlink(IRegion region, IAction action) {
		this.region = region;
		this.action = action;
	}

	@Override
	public IRegion getHyperlinkRegion() {
		return region;
	}

	@Override
	public String getTypeLabel() {
		return null;
	}

	@Override
	public String getHyperlinkText() {
		return action.getText();
	}

	@Override
	public void open() {
		action.run();
	}
}
