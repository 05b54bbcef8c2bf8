/*
 * Runs one of four commands (analyze, navigate, link or drop) against a workspace folder and
 * prints what the plug-in's classes return. main reads the command and the folder first. It then
 * walks the remaining arguments left to right: --requirements loads a requirements file into its
 * project's traceability project, --arguments holds a pattern for the next resource operand, and
 * every other argument names a resource, which is analyzed at once under analyze and kept as an
 * operand. Because the walk is in order, requirements given before a source file are already known
 * when that file is analyzed. Analyze prints trees and markers and stops, while the other commands
 * open editors on the active page and act on the operands.
 */
package com.lorbezo.requirement.example;

import com.lorbezo.requirement.CoverLink;
import com.lorbezo.requirement.Document;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.Project;
import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.RequirementFactory;
import com.lorbezo.requirement.RequirementUtils;
import com.lorbezo.requirement.Section;
import com.lorbezo.requirement.Text;
import com.lorbezo.requirement.cdt.Analyzer;
import com.lorbezo.requirement.cdt.CoverLinkDetector;
import com.lorbezo.requirement.cdt.DropTargetListener;
import com.lorbezo.requirement.cdt.Navigator;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;

/**
 * Does the Eclipse host's part for this plug-in, one command a job: it lays the stand-in workspace
 * over a folder, reads the requirements that the core would hold, creates the plug-in's classes,
 * calls them and prints what comes back.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Both the command and the workspace folder are required; with fewer than two arguments
		// the run ends with exit status 2.
		if (args.length < 2) {
			System.err.println("Usage: analyze|navigate|link|drop <workspace folder> [--requirements <path>] [--arguments <pattern>] ...");
			System.exit(2);
		}
		String command = args[0];
		ResourcesPlugin.setWorkspaceLocation(new File(args[1]));
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// A linked map keeps argument order for printing; a resource named twice keeps its first
		// place but holds the tree of its later analysis.
		Map<IResource, HierarchicalElement> extracted = new LinkedHashMap<IResource, HierarchicalElement>();
		List<String> operands = new ArrayList<String>();
		String arguments = null;
		// Options take the following argument through args[++i], so an option given last with no
		// value throws ArrayIndexOutOfBoundsException.
		for (int i = 2; i < args.length; i++) {
			if ("--requirements".equals(args[i])) {
				readRequirements(args[++i]);
			} else if ("--arguments".equals(args[i])) {
				arguments = args[++i];
			} else {
				IResource resource = root.findMember(args[i]);
				// The pattern goes to the next operand that names an existing resource and is then
				// cleared, so with "--arguments X a.c b.c" only a.c gets it.
				if (resource != null && arguments != null) {
					resource.setPersistentProperty(new QualifiedName("http://lorbezo.com/requirement", "analyzerArguments"), arguments);
					arguments = null;
				}
				if ("analyze".equals(command)) {
					// Analysis runs while arguments are still being read, so it knows only
					// requirements loaded by earlier --requirements options.
					extracted.put(resource, new Analyzer().extractHierarchicalElement(resource));
				}
				operands.add(args[i]);
			}
		}
		for (Map.Entry<IResource, HierarchicalElement> entry : extracted.entrySet()) {
			System.out.println("== " + entry.getKey());
			print(entry.getValue(), "");
			for (IMarker marker : entry.getKey().findMarkers(null, true, IResource.DEPTH_ZERO)) {
				// The severity indexes the array by IMarker's values 0 info, 1 warning, 2 error,
				// giving lines such as: marker <type> warning "<message>" 11-13.
				System.out.println("marker " + marker.getType() + " " + new String[] { "info", "warning", "error" }[(Integer) marker.getAttribute(IMarker.SEVERITY)] + " \""
						+ marker.getAttribute(IMarker.MESSAGE) + "\" " + marker.getAttribute(IMarker.CHAR_START) + "-" + marker.getAttribute(IMarker.CHAR_END));
			}
		}
		if ("analyze".equals(command)) {
			return;
		}
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if ("navigate".equals(command)) {
			// The first operand is split at "/" into the id path, e.g. "P/src/a.c" gives P, src
			// and a.c; a second operand, if present, is the hint.
			new Navigator().navigate(operands.get(0).split("/"), null, operands.size() > 1 ? operands.get(1) : null);
			// Pending display events are dispatched before the active editor is read, so work
			// queued on the display by navigate has run.
			runEventLoop();
			CEditor editor = (CEditor) page.getActiveEditor();
			System.out.println("editor: " + (editor == null ? null : ResourceUtil.getFile(editor.getEditorInput())));
			System.out.println("selected: " + (editor == null ? null : editor.getViewer().getTextWidget().getSelectionText()));
		} else if ("link".equals(command)) {
			CEditor editor = (CEditor) IDE.openEditor(page, (IFile) root.findMember(operands.get(0)), true);
			// The second operand is a character offset, passed as an empty region at that place; a
			// null result means no cover id was found there.
			IHyperlink[] hyperlinks = new CoverLinkDetector().detectHyperlinks(editor.getViewer(), new Region(Integer.parseInt(operands.get(1)), 0), false);
			if (hyperlinks == null) {
				System.out.println("no hyperlink");
			} else {
				IRegion region = hyperlinks[0].getHyperlinkRegion();
				System.out.println("hyperlink " + region.getOffset() + "+" + region.getLength() + ": " + editor.getViewer().getDocument().get(region.getOffset(), region.getLength()));
				hyperlinks[0].open();
				System.out.println("editor: " + ResourceUtil.getFile(page.getActiveEditor().getEditorInput()));
			}
		} else if ("drop".equals(command)) {
			// Operands are the file, a caret offset and comma-separated requirement ids, e.g.
			// /P/a.c 2 R1,R2.
			IFile file = (IFile) root.findMember(operands.get(0));
			CEditor editor = (CEditor) IDE.openEditor(page, file, true);
			DropTargetListener listener = new DropTargetListener();
			// Attach must come first, because the drop fired below looks up its target under
			// DND.DROP_TARGET_KEY on the editor's text widget.
			listener.attach(editor, null);
			List<Requirement> requirements = new ArrayList<Requirement>();
			Project project = RequirementUtils.getTraceabilityProject(file.getProject());
			for (String id : operands.get(2).split(",")) {
				requirements.add(project.getRequirement(id));
			}
			// The requirements are set on the shared transfer before the drop is fired; an id that
			// no document defines puts null in the list.
			RequirementUtils.getRequirementTransfer().setSelectedRequirements(requirements);
			StyledText text = (StyledText) editor.getAdapter(Control.class);
			text.setCaretOffset(Integer.parseInt(operands.get(1)));
			drop((DropTarget) text.getData(DND.DROP_TARGET_KEY));
			System.out.print(editor.getViewer().getDocument().get());
			listener.detach(editor);
			System.out.println("drop target after detach: " + (text.getData(DND.DROP_TARGET_KEY) != null));
		}
	}

	/**
	 * Reads a requirements file, one requirement a line (id, short description, text), and adds it
	 * to the traceability project of its project as one document.
	 */
	public static Document readRequirements(String path) throws Exception {
		// The path is workspace-relative; the document takes the file name as its id and the full
		// path as its filename, which the navigate-to-origin action later opens.
		IFile file = (IFile) ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		Document document = RequirementFactory.eINSTANCE.createDocument();
		document.setId(file.getName());
		document.setFilename(path);
		for (String line : CoreModel.TranslationUnit.read(file).split("\n")) {
			// The limit of 3 keeps later commas in the text, so "R1, Start, Boot, then run" gives
			// the text "Boot, then run"; a line with fewer than three fields, such as a blank one,
			// is skipped.
			String[] fields = line.split(",", 3);
			if (fields.length == 3) {
				Requirement requirement = RequirementFactory.eINSTANCE.createRequirement();
				requirement.setId(fields[0].trim());
				requirement.setShortDescription(fields[1].trim());
				Text text = RequirementFactory.eINSTANCE.createText();
				text.setValue(fields[2].trim());
				requirement.getTexts().add(text);
				document.getChildren().add(requirement);
			}
		}
		// Adding the document resolves waiting cover links to its requirements; reading the same
		// file twice adds a second document, and lookups find the first one.
		RequirementUtils.getTraceabilityProject(file.getProject()).addDocument(document);
		return document;
	}

	/**
	 * Fires SWT's drop event on the drop target, as SWT does on a real drop. Its event class is
	 * package-private, so it is created reflectively.
	 */
	public static void drop(DropTarget target) throws Exception {
		Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		event.widget = target;
		event.display = target.getDisplay();
		event.detail = DND.DROP_COPY;
		// notifyListeners calls the target's Drop listeners synchronously, so the editor text has
		// changed when this returns.
		target.notifyListeners(DND.Drop, event);
	}

	/**
	 * Runs the display's pending events, as the workbench's event loop would.
	 */
	public static void runEventLoop() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		while (display.readAndDispatch()) {
			// Next event
		}
	}

	/**
	 * Prints one line per element and recurses into children two spaces deeper; sections show
	 * their type and links, e.g. <type> <id> "<description>" covers R1 covers R9 (unresolved), and
	 * other elements show their class name.
	 */
	protected static void print(HierarchicalElement element, String indent) {
		StringBuilder line = new StringBuilder(indent);
		line.append(element instanceof Section ? ((Section) element).getType() : element.getClass().getSimpleName());
		line.append(" ").append(element.getId()).append(" \"").append(element.getShortDescription()).append("\"");
		if (element instanceof Section) {
			for (CoverLink coverLink : ((Section) element).getCoverLinks()) {
				line.append(" covers ").append(coverLink.getReferencedId()).append(coverLink.isUnresolved() ? " (unresolved)" : "");
			}
		}
		System.out.println(line);
		for (HierarchicalElement child : element.getChildren()) {
			print(child, indent + "  ");
		}
	}
}
