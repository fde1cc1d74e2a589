/*
 * Toggles, for each selected project, whether CDT maps the C++ source, C++ header and C header
 * content types to the language named "C++TesK Extension", and labels the menu action to match.
 * The on/off state lives in the project description's comment string. run flips that comment, adds
 * or removes the language mappings and file specs, and stores the project's mapping configuration.
 * selectionChanged reads the same comment to choose the action text. The fields carry state
 * between projects within one run and across later runs.
 */
package com.galdafen.cpptesk.ide.popup.actions;

import com.galdafen.cpptesk.ide.CppTesKUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.cdt.core.language.ProjectLanguageConfiguration;
import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Serves as both an object contribution and a window action, so run ignores its action argument
 * and reads the selection from the workbench itself.
 */
public class SyntaxHighlightActionDelegate implements IObjectActionDelegate,IWorkbenchWindowActionDelegate {

	/**
	 * Direction of the last toggle: -1 removes mappings, 1 adds them. It starts at 0, which maps
	 * nothing, and is only set when a description was read, so otherwise the previous value is
	 * reused.
	 */
	private int enableMappingFlag = 0;
	/**
	 * Overwritten for each selected resource in run, so it names the project being processed.
	 */
	private IProject project;
	/**
	 * Language configuration fetched for the current project, edited in place and then persisted
	 * through storeLanguageMappingConfiguration.
	 */
	private ProjectLanguageConfiguration fMappings;

	public SyntaxHighlightActionDelegate() {
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		LanguageManager manager = LanguageManager.getInstance();
		// Takes the selection from the active window rather than from selectionChanged, so it
		// works the same for both delegate kinds.
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		
		// A non-structured selection, such as text in an editor, does nothing.
		if (selection == null || !(selection instanceof IStructuredSelection)) {
			return;
		}
		// Each project is switched once, however many of its resources are selected.
		Set<IProject> switched = new HashSet<IProject>();
		for (Iterator<?> iter = ((IStructuredSelection) selection).iterator(); iter.hasNext(); ) {
			Object item = iter.next();
			if (item instanceof IResource) {
				project = ((IResource) item).getProject();
				// add returns false for a project already handled. For example, with two files of
				// one project selected, the second is skipped and does not toggle the project
				// back.
				if (!project.isOpen() || !project.isAccessible() || !switched.add(project)) {
					continue;
				}
				IProjectDescription projectDescription = null;
				try {
					projectDescription = project.getDescription();
				} catch (CoreException e) {
					e.printStackTrace();
				}
				if (projectDescription != null) {
					// Only this exact text, ignoring case, counts as enabled. Any other comment
					// counts as disabled, so the first run on a project enables highlighting.
					if (projectDescription.getComment().equalsIgnoreCase("C++TesK Syntax Enabled")) {
						projectDescription.setComment("C++TesK Syntax Disabled");
						// FORCE writes the description even if the project's description file is out
						// of sync with the workspace.
						try {
							// If the write fails, the stack trace is printed and the mapping
							// change below still goes ahead.
							project.setDescription(projectDescription, IResource.FORCE, null);
						} catch (CoreException e) {
							e.printStackTrace();
						}
						
						enableMappingFlag = -1;
					}
					else {
						projectDescription.setComment("C++TesK Syntax Enabled");
						try {
							project.setDescription(projectDescription, IResource.FORCE, null);
						} catch (CoreException e){
							e.printStackTrace();
						}
						
						enableMappingFlag = 1;
					}
				}


				// Matched by display name. cppTesKLanguage stays null if no registered language
				// has that name.
				ILanguage[] allLanguages = manager.getRegisteredLanguages();		
				ILanguage cppTesKLanguage = null;
				for (int i = 0; i < allLanguages.length; i++) {
					if (allLanguages[i].getName().equalsIgnoreCase("C++TesK Extension")) {
						cppTesKLanguage = allLanguages[i];
						break;
					}
				}

				// The three CDT content types are picked out of all platform content types by id.
				// Each stays null if absent.
				IContentType[] types = Platform.getContentTypeManager().getAllContentTypes();		
				IContentType forHeader = null;
				IContentType forHeaderPP = null;
				IContentType forSource = null;
				String cppSource = null;
				String cHeader = null;
				String hppHeader = null;
				for (int i = 0; i < types.length; i++) {
					if (types[i].getId().equalsIgnoreCase("org.eclipse.cdt.core.cxxSource")) {
						forSource = types[i];
					}
					else
						if (types[i].getId().equalsIgnoreCase("org.eclipse.cdt.core.cxxHeader")) {
							forHeaderPP = types[i]; //C++ header file
						}
						else
							if (types[i].getId().equalsIgnoreCase("org.eclipse.cdt.core.cHeader")) {
								forHeader = types[i]; //C header file
							}		
				}

				// The ids are looked up again among content types the language manager knows, so
				// hppHeader, cppSource and cHeader stay null when CDT has not registered that
				// type.
				String[] contentTypes = manager.getRegisteredContentTypeIds();
				for (int i = 0; i < contentTypes.length; i++) {
					if (contentTypes[i].equalsIgnoreCase("org.eclipse.cdt.core.cxxHeader")) {
						hppHeader = contentTypes[i];
					}
					else
						if (contentTypes[i].equalsIgnoreCase("org.eclipse.cdt.core.cxxSource")) {
							cppSource = contentTypes[i];
						}
						else
							if (contentTypes[i].equalsIgnoreCase("org.eclipse.cdt.core.cHeader")) {
								cHeader = contentTypes[i];
							}
				}
				
				// Disable path: it removes the mappings and file specs that the enable path adds.
				if (enableMappingFlag==-1) {
					try {
						fMappings = manager.getLanguageConfiguration(project);
					} catch (CoreException e1) {
						e1.printStackTrace();
					}
					// Removes the project's mappings for the three ids that the language manager
					// reported.
					fMappings.removeContentTypeMapping(null, hppHeader);		
					fMappings.removeContentTypeMapping(null, cHeader);
					fMappings.removeContentTypeMapping(null, cppSource);


					IContentType[] affectedContentTypes = null;
					Set<IContentType> affectedContentTypeSet= new HashSet<IContentType>();

					try {
						// The id strings are passed as extension specs, mirroring the addFileSpec
						// calls in the enable path.
						forHeaderPP.removeFileSpec(hppHeader, IContentType.FILE_EXTENSION_SPEC);
						forHeader.removeFileSpec(cHeader, IContentType.FILE_EXTENSION_SPEC);
						forSource.removeFileSpec(cppSource, IContentType.FILE_EXTENSION_SPEC);
						// Collecting the types in a set means each type is passed once. add fails
						// only when the same object is already present.
						if(!affectedContentTypeSet.add(forHeader)) {
							CppTesKUtils.printToConsole("Can't add content type" + forHeader.getName());
						}
						if(!affectedContentTypeSet.add(forHeaderPP)) {
							CppTesKUtils.printToConsole("Can't add content type" + forHeaderPP.getName());
						}
						if(!affectedContentTypeSet.add(forSource)) {
							CppTesKUtils.printToConsole("Can't add content type" + forSource.getName());
						}
					} catch (CoreException e) {						
						e.printStackTrace();
					}		
					// The array lists the changed types, and the call persists fMappings for the
					// project.
					affectedContentTypes = affectedContentTypeSet.toArray(new IContentType[affectedContentTypeSet.size()]);
					try {
						manager.storeLanguageMappingConfiguration(project, affectedContentTypes);
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
				else
					if (enableMappingFlag == 1) {
						try {
							fMappings = manager.getLanguageConfiguration(project);
						} catch (CoreException e1) {
							e1.printStackTrace();
						}

						fMappings.addContentTypeMapping(null, forSource.getId(), cppTesKLanguage.getId());
						fMappings.addContentTypeMapping(null, forHeader.getId(), cppTesKLanguage.getId());
						fMappings.addContentTypeMapping(null, forHeaderPP.getId(), cppTesKLanguage.getId());

						IContentType[] affectedContentTypes = null;
						Set<IContentType> affectedContentTypeSet=new HashSet<IContentType>();		

						try {
							// These calls reverse the removeFileSpec calls in the disable path, in
							// a different order.
							forHeader.addFileSpec(cHeader, IContentType.FILE_EXTENSION_SPEC);
							forHeaderPP.addFileSpec(hppHeader, IContentType.FILE_EXTENSION_SPEC);
							forSource.addFileSpec(cppSource, IContentType.FILE_EXTENSION_SPEC);					
							if(!affectedContentTypeSet.add(forHeader)) {
								CppTesKUtils.printToConsole("Can't add content type" + forHeader.getName());
							}
							if(!affectedContentTypeSet.add(forHeaderPP)) {
								CppTesKUtils.printToConsole("Can't add content type" + forHeaderPP.getName());
							}
							if(!affectedContentTypeSet.add(forSource)) {
								CppTesKUtils.printToConsole("Can't add content type" + forSource.getName());
							}
						} catch (CoreException e) {		
							e.printStackTrace();
						}					
						affectedContentTypes = affectedContentTypeSet.toArray(new IContentType[affectedContentTypeSet.size()]);
						try {
							manager.storeLanguageMappingConfiguration(project, affectedContentTypes);
						} catch (CoreException e) {		
							e.printStackTrace();
						}
					} 				
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Called as the selection changes. It only sets the label and, for closed projects,
		// disables the action.
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		for (Iterator<?> iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
			Object item = iter.next();
			if (item instanceof IResource) {
				IProject project = ((IResource) item).getProject();
				// A closed or inaccessible project gets a neutral label and a disabled action.
				// With several resources selected, the label left is the one set for the last
				// resource.
				if (!project.isOpen() || !project.isAccessible()) {
					action.setText("Toggle C++TESK Highlighting");
					action.setEnabled(false);
					continue;
				}
				try {
					IProjectDescription description = project.getDescription();
					// Reads the same comment that run writes, and the label offers the opposite of
					// the current state.
					if (description.getComment().equalsIgnoreCase("C++TesK Syntax Enabled")) {
						action.setText("Disable C++TESK Highlighting");
					}
					else {
						action.setText("Enable C++TESK Highlighting");
					}
				} catch (CoreException e) {
					// A description that cannot be read is reported in a dialog on the active
					// window's shell, and the label is left unchanged.
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					MessageDialog.openError(shell, "C++TESK ERROR", "Can't get project " + 
							project.getName() + "description: " + e.getMessage());
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Nothing is kept from the window, so init and dispose have no work.
	 */
	@Override
	public void init(IWorkbenchWindow window) {		
	}

	@Override
	public void dispose() {		
	}
}
