/*
 * Makes requirement ids after "@covers" clickable in C editors. detectHyperlinks scans the visible
 * text for "@covers" lines, finds the token under the hovered offset and returns one hyperlink
 * whose action navigates to that requirement's origin. getResource finds the file behind the
 * viewer by reading its enclosing editor reflectively; without a file-backed editor no link is
 * offered.
 */
package com.lorbezo.requirement.cdt;

import com.lorbezo.requirement.RequirementUtils;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.cdt.internal.ui.editor.CSourceViewer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Detect coverlinks (and turn them into hyperlinks)!
 * 
 */
public class CoverLinkDetector extends AbstractHyperlinkDetector {

	/**
	 * Logger.
	 */
	protected static Log log = LogFactory.getLog(CoverLinkDetector.class.getName());

	public CoverLinkDetector() {
		log.debug("Initialized coverlink hyperlink detector.");
	}

	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {

		log.debug("Detecting hyperlinks ...");

		// Only CDT source viewers are handled, since getResource depends on their enclosing
		// editor.
		if (region == null || !(textViewer instanceof CSourceViewer)) {
			return null;
		}

		IResource resource = getResource(textViewer);
		if (resource == null) {
			return null;
		}

		IDocument document = textViewer.getDocument();

		// Only the visible region is scanned, so match offsets are relative to it and its offset
		// is added back below.
		IRegion visibleRegion = textViewer.getVisibleRegion();
		try {
			String text = document.get(visibleRegion.getOffset(), visibleRegion.getLength());

			// A fixed pattern, not the per-resource arguments Analyzer reads; "." excludes line
			// terminators, so each match runs to the end of its line.
			Pattern pattern = Pattern.compile("@covers (.)*");
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				String line = matcher.group(0);
				Pattern p = Pattern.compile("[\\s,]+");
				// Take care not to overshoot the comment! Skip "*".
				int indexOfStar = line.indexOf("*");
				if (indexOfStar >= 0) {
					line = line.substring(0, indexOfStar);
				}
				// For "@covers R1, R2" the tokens are "@covers", "R1" and "R2".
				String[] tokens = p.split(line);
				String requirementId = null;
				// Each token is looked up after the previous one, so an id inside an earlier token is skipped.
				int tokenIndex = 0;
				for (String token : tokens) {
					tokenIndex = line.indexOf(token, tokenIndex);
					int tokenStart = visibleRegion.getOffset() + matcher.start() + tokenIndex;
					// Both ends are inclusive, so an offset just past the token's last character
					// still selects it; e.g. region offset 0, match at 100 and token index 12
					// cover offsets 112 to 114 for "R2".
					if (tokenStart <= region.getOffset() && tokenStart + token.length() >= region.getOffset()) {
						requirementId = token;
						break;
					}
					tokenIndex += token.length();
				}
				if (requirementId != null) {
					IAction openAction = RequirementUtils.createNavigateToOriginAction(resource, requirementId);
					// tokenIndex still holds the matched token's index because the loop broke
					// before advancing it.
					int start = visibleRegion.getOffset() + matcher.start() + tokenIndex;
					int length = requirementId.length();
					return new IHyperlink[] { new CoverLinkHyperlink(new Region(start, length), openAction) };
				}
			}
		} catch (Exception ex) {
			log.error("Could not detect hyperlinks !", ex);
		}
		return null;

	}

	/**
	 * Reads "this$0", the field Java generates for an inner class's outer instance, assuming the
	 * viewer is an inner class of CEditor; any failure is logged and null is returned, so no
	 * hyperlinks are offered.
	 */
	protected IResource getResource(ITextViewer textViewer) {
		IResource resource = null;
		try {
			// FIXME: can we avoid using reflection to "piggy back" on the AdaptedSourceViewer's CEditor?
			Field field = textViewer.getClass().getDeclaredField("this$0");
			field.setAccessible(true);
			CEditor editor = (CEditor) field.get(textViewer);
			IEditorInput editorInput = editor.getEditorInput();
			if (editorInput instanceof IFileEditorInput) {
				resource = ((IFileEditorInput) editorInput).getFile();
			}
			field.setAccessible(false);
		} catch (Exception e) {
			log
					.error(
							"Cannot detect hyperlinks in C files. This relies on java reflection, and is probably broken because the CEditor's AdaptedSourceViewer has changed.",
							e);
		}
		return resource;
	}

}
