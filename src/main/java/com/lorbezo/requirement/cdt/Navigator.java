/*
 * Opens the workspace file that a requirement link's id path names and reveals a C element inside
 * it. navigate resolves the file and looks up the element on the calling thread. It then posts the
 * editor work to the SWT display thread, where workbench UI calls must run. findElementToDisplay
 * reads the ids that follow the file path as element names: first a top-level structure, function,
 * enumeration or variable, then optionally a field or method of a matched structure. The hint, a
 * comma-separated list of parameter types, narrows overloads. Exceptions are caught, so a failed
 * lookup opens no editor or reveals a coarser element.
 */
package com.lorbezo.requirement.cdt;

import com.lorbezo.requirement.INavigator;
import com.lorbezo.requirement.RequirementUtils;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IEnumeration;
import org.eclipse.cdt.core.model.IField;
import org.eclipse.cdt.core.model.IFunction;
import org.eclipse.cdt.core.model.IMethodDeclaration;
import org.eclipse.cdt.core.model.IStructure;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.model.IVariable;
import org.eclipse.cdt.internal.ui.util.EditorUtility;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;

public class Navigator implements INavigator {
	
	protected static Log log = LogFactory.getLog(Navigator.class.getName());
	
	@Override
	public void navigate(String[] ids, String referencedId, String hint) {
		if (ids == null || ids.length < 2) {
			return;
		}
		
		try {
			final IFile file = RequirementUtils.getFile(ids);
			final ICElement element = findElementToDisplay(file, ids, hint);
			
			//Run the actual UI functionality in SWT Thread
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
					IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
					
					boolean activate = false;
					
					//in case already a editor was available then we need to check if 
					//we need to toggle activation
					IEditorPart activeEditor = page.getActiveEditor();
					// When the active editor already shows this file, the editor is activated even
					// if the workbench open strategy would not activate it.
					if (activeEditor != null) {
						IEditorInput editorInput = activeEditor.getEditorInput();
						IFile openedFile = ResourceUtil.getFile(editorInput);
						if (file.equals(openedFile)) {
							activate = true;
						}
					}
					
					//Otherwise fall back to the workbench open strategy
					activate = activate || OpenStrategy.activateOnOpen();
							
					IEditorPart editor = null;
					try {
						editor = IDE.openEditor(
								page, file, activate);
					} catch (PartInitException e) {
						log.error("Could not open an editor on " + file, e);
					}
					
					// A null element means no id matched; the file is still opened, just not
					// scrolled to anything.
					if (editor != null && element != null) {
						EditorUtility.revealInEditor(editor, element);
					}
				}
			});
		} catch (Exception e) {
			//NOP
		}
	}

	protected ICElement findElementToDisplay(IFile file, String[] ids, String hint) {
		ICElement element = null;
		
		// idx starts at the last path segment's index, so ids[idx + 1] is the first id past the
		// path; for /proj/src/a.c (3 segments) idx is 2 and ids[3] names the top-level element.
		int idx = file.getFullPath().segmentCount() - 1;
		ICElement result = CoreModel.getDefault().create(file);
		
		// A null or empty hint yields null, so functions then match by signature alone and
		// structure methods by name alone.
		String[] argumentTypes = hint == null || hint.length() == 0 ? null : hint.split(",");
		
		try {
			if (result instanceof ITranslationUnit) {
				for (ICElement type : ((ITranslationUnit) result).getChildren()) {
					if (type instanceof IStructure) {
						IStructure structure = (IStructure) type;
						if (ids.length > idx + 1 && 
								ids[idx + 1].equals(structure.getElementName())) {
							element = structure;
							idx++;
							break;
						}
					} else if (type instanceof IFunction) {
						IFunction function = (IFunction) type;
						
						// Functions are compared by getSignature, not element name; with a hint,
						// parameter types must also equal the split hint exactly and in order,
						// since split does not trim spaces.
						if (ids.length > idx + 1 && ids[idx + 1].equals(function.getSignature())) {
							if (argumentTypes == null) {
								element = function;
								idx++;
								break;
							} else {
								//Compare the argument signature if possible
								String[] parameterTypes = function.getParameterTypes();
								if (parameterTypes != null && Arrays.equals(parameterTypes, argumentTypes)) {
									element = function;
									idx++;
									break;
								}
							}
						}
					} else if (type instanceof IEnumeration) {
						IEnumeration enumeration = (IEnumeration) type;
						if (ids.length > idx + 1 && 
								ids[idx + 1].equals(enumeration.getElementName())) {
							element = enumeration;
							// idx is not advanced for enumerations or variables, which is harmless
							// because only a structure is searched further below.
							break;
						}
					} else if (type instanceof IVariable) {
						IVariable variable = (IVariable) type;
						if (ids.length > idx + 1 && 
								ids[idx + 1].equals(variable.getElementName())) {
							element = variable;
							break;
						}
					}
				}
			}
			
			// Only a matched structure with one more id left is searched further; fields are tried
			// before methods.
			if (ids.length > idx + 1 && element instanceof IStructure) {
				for (IField field : ((IStructure) element).getFields()) {
					String elementName = ids[idx + 1];
					if (elementName.equals(field.getElementName())) {
						return field;
					}
				}
				
				// Without a hint, or when no method's parameter types equal it, the loop below
				// falls back to the first method with that name, so overloads resolve to whichever
				// is listed first.
				if (hint != null && hint.length() > 0) {
					for (IMethodDeclaration methodDecl : ((IStructure) element).getMethods()) {
						String elementName = ids[idx + 1];
						if (elementName.equals(methodDecl.getElementName())) {
							//Compare the argument signature if possible
							String[] parameterTypes = methodDecl.getParameterTypes();
							if (parameterTypes != null && Arrays.equals(parameterTypes, argumentTypes)) {
								return methodDecl;
							}
						}
					}
				} 
				
				for (IMethodDeclaration methodDecl : ((IStructure) element).getMethods()) {
					String elementName = ids[idx + 1];
					if (elementName.equals(methodDecl.getElementName())) {
						return methodDecl;
					}
				}
			}
		
		} catch (Exception e) {
			//NOP
		}
		//Return a fail back element if sub elements are not available
		return element;
	}
}
