/*
 * For each selected resource, this action asks the user for a simulator, rewrites the g++ include
 * paths and predefined macros of every CDT configuration of the resource's project, saves the
 * project description and runs an incremental build. When Icarus Verilog is chosen, it then runs
 * two external commands. The first, iverilog, compiles the project's .v sources into
 * <project>.vvp. The second, g++, links the built object files and libraries into a shared
 * <project>.vpi; RunTestActionDelegate later loads both files. The build directory name, derived
 * once per item, is passed to every CppTesKUtils lookup. Failures are shown in dialogs and printed
 * to stderr, and they do not stop the steps that follow.
 */
package com.galdafen.cpptesk.ide.popup.actions;

import com.galdafen.cpptesk.ide.CppTesKUtils;
import com.galdafen.cpptesk.ide.dialogs.BuildDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CIncludePathEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICMacroEntry;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * CppTesK project build implementation
 */
public class BuildProjectActionDelegate implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Set again for each selected resource in run; the loop and all later steps for that item read
	 * it.
	 */
	private IProject project;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		
		// The selection is read from the selection service at run time, because selectionChanged
		// ignores its argument.
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		// Folder paths from getSourcePaths are appended directly to this location. For example, an
		// entry "/demo/src" becomes "<workspace>/demo/src".
		IPath location = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		
		if (selection == null || !(selection instanceof IStructuredSelection))
			return;
		
		Iterator<?> iter = ((IStructuredSelection)selection).iterator();
		
		while (iter.hasNext()) {
			Object item = iter.next();
			
			if (item instanceof IResource) {
				project = ((IResource) item).getProject();
				
				// Only the first output directory of the active configuration is used, although
				// the settings below are written into every configuration.
				ICOutputEntry outputEntry = CoreModel.getDefault().getProjectDescription(project).getActiveConfiguration().getBuildSetting().getOutputDirectories()[0];
				
				// Keeps the text after the last '/'. For example, "demo/Debug" gives "Debug". If
				// there is no '/', lastIndexOf returns -1 and the whole name is kept.
				String buildDirName = outputEntry.getName().substring(outputEntry.getName().lastIndexOf('/') + 1);
				
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				BuildDialog dialog = new BuildDialog(shell);
				// A null result means the dialog was cancelled, and every remaining step is
				// skipped for this item.
				String selectedSimulator = dialog.open();
				
				if (selectedSimulator != null) {
				
					// Configuring project's include settings
					ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
					// Every configuration is updated, not just the active one.
					for (ICConfigurationDescription configDescription : projectDescription.getConfigurations()) {
						
						// Getting all source folders
						List<String> folders = new ArrayList<String>();
						// getSourcePaths fills folders, and these extensions decide which files
						// count as C/C++ sources.
						List<String> cppExtensions = new ArrayList<String>();
						cppExtensions.add("c");
						cppExtensions.add("cpp");
						cppExtensions.add("h");
						cppExtensions.add("hpp");
						CppTesKUtils.getSourcePaths(project, buildDirName, folders, cppExtensions);
						ICFolderDescription projectRoot = configDescription.getRootFolderDescription();
						ICLanguageSetting[] settings = projectRoot.getLanguageSettings();
						
						for (ICLanguageSetting setting : settings) {
							
							// Setting it only for C++...
							if ("org.eclipse.cdt.core.g++".equals(setting.getLanguageId())) {
								
								// Adding private directories to "Include paths"
								List<ICLanguageSettingEntry> includes = new ArrayList<ICLanguageSettingEntry>();
								// Existing entries are copied first so that user settings survive
								// the call to setSettingEntries.
								includes.addAll(setting.getSettingEntriesList(ICSettingEntry.INCLUDE_PATH));
								// The order of these entries is the CppTesK headers, then the
								// iverilog headers (Icarus only), then the veritool headers, then
								// the project's source folders.
								includes.add(new CIncludePathEntry(System.getenv("CPPTESK_HOME") + "/include", ICSettingEntry.LOCAL));
								
								if (selectedSimulator.equalsIgnoreCase("Icarus Verilog")) {
									includes.add(new CIncludePathEntry(System.getenv("ICARUS_HOME") + "/include/iverilog", ICSettingEntry.LOCAL));
								}
								
								includes.add(new CIncludePathEntry(System.getenv("VERITOOL_HOME") + "/include", ICSettingEntry.LOCAL));
									
								for (int j = 0; j < folders.size(); ++j) {
									// The contains check uses CIncludePathEntry equality, so a
									// source folder already in the list is not added again when
									// the build is repeated.
									if (!includes.contains(new CIncludePathEntry(location.toPortableString() + folders.get(j), ICSettingEntry.LOCAL))) {
										includes.add(new CIncludePathEntry(location.toPortableString() + folders.get(j), ICSettingEntry.LOCAL));
									}
								}
								
								// setSettingEntries replaces the whole include list with this one.
								setting.setSettingEntries(ICSettingEntry.INCLUDE_PATH, includes);
								
								// Adding predefined macros to "Predefined symbols"
								String[] defineNames = {"ICARUS_VERILOG", "ATL_CLONE_DISABLE", "CPPTESK_SHORT_NAMES", "CPPTESK_SHORT_SHORT_NAMES", "CPPTESK_SCENARIO_NON_VIRTUAL_BASE", "DEBUG"};
								
								List<ICLanguageSettingEntry> defines = new ArrayList<ICLanguageSettingEntry>();
								// Existing macros are copied for the same reason as the include
								// paths.
								defines.addAll(setting.getSettingEntriesList(ICSettingEntry.MACRO));
								
								// ICARUS_VERILOG is added only when Icarus Verilog was chosen, and
								// the other five names are added in every case. For example,
								// choosing Icarus adds six macros, and any other simulator adds
								// five.
								for (int ii = 0; ii < defineNames.length; ++ii) {
									if (!defineNames[ii].equalsIgnoreCase("ICARUS_VERILOG") || selectedSimulator.equalsIgnoreCase("Icarus Verilog")) {
										// Creates a macro with an empty value and no flags.
										ICMacroEntry entry = (ICMacroEntry)CDataUtil.createEntry(ICSettingEntry.MACRO, defineNames[ii], "", null, 0);
										defines.add(entry);
									}
								}
								
								setting.setSettingEntries(ICSettingEntry.MACRO, defines);
								
							}
							
						}
						
					}
					
					try {
						// The edits made above take effect only when the description is stored
						// here.
						CoreModel.getDefault().setProjectDescription(project, projectDescription);
					} catch (CoreException e) {
						MessageDialog.openError(shell, "C++TESK ERROR", "Can't get project " + project.getName() + " description");
						e.printStackTrace();
					}
					
					// Building project
					try {
						// The build runs before the simulator steps, so the object files and
						// lib<project>.a that the link below searches for can exist.
						project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
					} catch (CoreException e) {
						MessageDialog.openError(shell, "C++TESK ERROR", "Can't build project: " + e.getMessage());
						e.printStackTrace();
					}
					
					// Collects the folders that hold .v files; they become iverilog -I options.
					List<String> hdlFolders = new ArrayList<String>();
					List<String> hdlExtensions = new ArrayList<String>();
					hdlExtensions.add("v");
					CppTesKUtils.getSourcePaths(project, buildDirName, hdlFolders, hdlExtensions);
					
					// Collecting HDL modules
					List<String> hdlModules = new ArrayList<String>();
					// Collects the .v files themselves; they become iverilog inputs.
					CppTesKUtils.getAllSources(project, buildDirName, hdlModules, hdlExtensions);
					
					if (selectedSimulator.equalsIgnoreCase("Icarus Verilog")) {
						
						String vvpCreateCommand = System.getenv("ICARUS_HOME");
						if (vvpCreateCommand == null || vvpCreateCommand.length() == 0) {
							MessageDialog.openInformation(shell, "Error", "ICARUS_HOME variable should be initialized");
							// Moves on to the next selected item, skipping both the iverilog and
							// the .vpi steps.
							continue;
						}
						vvpCreateCommand += "/bin/iverilog ";
						
						for (int i = 0; i < hdlFolders.size(); ++i) {
							
							List<String> tbenchFolder = new ArrayList<String>();
							String tbenchContainStr = "Generated by veritool";
							
							CppTesKUtils.getFolderWithFile(project, "testbench.v", buildDirName, tbenchContainStr, tbenchFolder);
							
							// A folder gets an -I option only when the testbench folder's path
							// does not contain it.
							if (!tbenchFolder.get(0).contains(hdlFolders.get(i))) {
								// Drops the leading "/<project>" from the folder entry. For
								// example, "/demo/rtl".substring(5) is "/rtl", which gives
								// "<projectLocation>/rtl".
								vvpCreateCommand += "-I" + project.getLocation().toPortableString() + hdlFolders.get(i).substring(project.getName().length() + 1) + " ";
							}
						}
						
						for (int i = 0; i < hdlModules.size(); ++i) {
							vvpCreateCommand += hdlModules.get(i) + " ";
						}
						// -o writes <projectLocation>/<project>.vvp, the file that
						// RunTestActionDelegate passes to vvp.
						vvpCreateCommand += "-v -o " + project.getLocation().toPortableString() +  "/" + project.getName() + ".vvp";
						
						try {
							// exec(String) splits the command on whitespace, so each
							// space-separated part becomes a separate argument.
							Process vvpCreate = Runtime.getRuntime().exec(vvpCreateCommand);
							
							// waitFor blocks until iverilog exits. A non-zero code is only
							// printed, and the .vpi link still runs.
							if (vvpCreate.waitFor() != 0) {
								System.err.println("Icarus Verilog error code: " + vvpCreate.exitValue());
							}
							
						} catch (IOException e) {
							MessageDialog.openError(shell, "C++TESK ERROR", "Can't exec " + vvpCreateCommand + ": " +e.getMessage());
							e.printStackTrace();
						} catch (InterruptedException e1) {
							MessageDialog.openError(shell, "C++TESK ERROR", "Can't get output value of " + vvpCreateCommand + ": " + e1.getMessage());
							e1.printStackTrace();
						}
						
						// The shared object is named <project>.vpi in the project location, which
						// matches the -M and -m options used by RunTestActionDelegate.
						String vpiCommand = "/usr/bin/g++ -o " + project.getLocation().toPortableString() + "/" + project.getName() +".vpi -shared ";
						List<String> objectFiles = new ArrayList<String>();
						List<String> objExtensions = new ArrayList<String>();
						objExtensions.add("o");
						// Every .o file found under the project is passed to the linker.
						CppTesKUtils.getAllSources(project, buildDirName, objectFiles, objExtensions);
						for (int i = 0; i < objectFiles.size(); ++i) {
							vpiCommand += objectFiles.get(i) + " ";
						}
						vpiCommand += "-L" + project.getLocation().toPortableString() + " ";
						vpiCommand += "-L" + System.getenv("VERITOOL_HOME") + "/lib" + " ";
						vpiCommand += "-L" + System.getenv("ICARUS_HOME") + "/lib" + " ";
						vpiCommand += "-L" + System.getenv("CPPTESK_HOME") + "/lib" + " ";
						List<String> libLocation = new ArrayList<String>();
						CppTesKUtils.findFile("lib" + project.getName() + ".a", project, libLocation);
						// Adds the directory that holds lib<project>.a so that -l<project>
						// resolves. For example, "/ws/demo/Debug/libdemo.a" gives
						// "-L/ws/demo/Debug".
						vpiCommand += "-L" + libLocation.get(0).substring(0, libLocation.get(0).lastIndexOf('/')) + " ";
						
						// The project library is listed before the toolkit and system libraries it
						// is linked with.
						vpiCommand += "-l" + project.getName() + " -lveritool -lveriuser -lvpi -lcpptesk-toolkit -lgcov -lpthread";
						
						try {
							Process vpiCreate = Runtime.getRuntime().exec(vpiCommand);
							
							if (vpiCreate.waitFor() != 0) {
								System.err.println("vpi creation process error code: " + vpiCreate.exitValue());
							}
							
						} catch (IOException e) {
							MessageDialog.openError(shell, "C++TESK ERROR", "Can't exec " + vpiCommand + ": " +e.getMessage());
							e.printStackTrace();
						} catch (InterruptedException e1) {
							MessageDialog.openError(shell, "C++TESK ERROR", "Can't get output value of " + vpiCommand + ": " + e1.getMessage());
							e1.printStackTrace();
						}
						
					}
				
				}
				
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

}
