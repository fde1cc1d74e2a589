/*
 * For each selected resource, this action asks for a scenario name, saves it in the plugin
 * preference store, and runs Icarus vvp on the project's <project>.vvp with the project's .vpi
 * module loaded. Each line vvp writes to standard output is passed to CppTesKUtils.printToConsole.
 * It depends on the .vvp and .vpi files that BuildProjectActionDelegate produces in the project
 * location.
 */
package com.galdafen.cpptesk.ide.popup.actions;

import com.galdafen.cpptesk.ide.Activator;
import com.galdafen.cpptesk.ide.CppTesKUtils;
import com.galdafen.cpptesk.ide.dialogs.RunTestDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * CppTesK run test implementation
 */
public class RunTestActionDelegate implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Set again for each selected resource and used to build the vvp command.
	 */
	private IProject project;
	
	private IPreferenceStore store;
	/**
	 * The preference key under which the last entered scenario name is kept.
	 */
	private String storeTestNameParam = "CppTesKTestName";
	
	public RunTestActionDelegate() {
		// The plugin's preference store is taken once, in the constructor.
		store = Activator.getDefault().getPreferenceStore();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		
		Runtime r = Runtime.getRuntime();
		
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		
		if (selection == null || !(selection instanceof IStructuredSelection))
			return;
		
		Iterator<?> iter = ((IStructuredSelection)selection).iterator();
		
		while (iter.hasNext()) {
			
			Object item = iter.next();
			
			if (item instanceof IResource) {
				
				this.project = ((IResource) item).getProject();
				
				RunTestDialog dialog = null;
				// The dialog is pre-filled with the last saved scenario name.
				if (store != null && store instanceof IPersistentPreferenceStore) {
					dialog = new RunTestDialog(shell, "C++TesK Test Run Dialog",
							"Enter test name:", store.getString(storeTestNameParam), null);
				}
				// Cancelling the dialog skips this item.
				if (dialog.open() == Window.OK) {
					String testName = dialog.getValue();
					
					if (store != null && store instanceof IPersistentPreferenceStore) {
						// The name is saved before it is checked, so an empty entry is stored too.
						store.setValue(storeTestNameParam, testName);
					}
					
					// Nothing runs when the name is empty or when ICARUS_HOME is unset or empty,
					// and no message is shown in either case.
					if (testName != null && testName.length() > 0) {
						String icarusHome = System.getenv("ICARUS_HOME");
						if (icarusHome != null && icarusHome.length() != 0) {
							// For example, with project demo at /ws/demo and scenario s1, the
							// command is "<ICARUS_HOME>/bin/vvp -M/ws/demo -mdemo
							// /ws/demo/demo.vvp +scen=s1 +argv=""".
							String runTestCommand = icarusHome + "/bin/vvp ";
							runTestCommand += "-M" + project.getLocation().toPortableString() + " ";
							runTestCommand += "-m" + project.getName() + " ";
							runTestCommand += project.getLocation().toPortableString() + "/" + project.getName() + ".vvp ";
							runTestCommand += "+scen=" + testName + " ";
							runTestCommand += "+argv=\"\"";
							
							try {
								
								// The process runs with the project location as its working
								// directory.
								Process runTestProcess = r.exec(runTestCommand, null, project.getLocation().makeAbsolute().toFile());
								BufferedReader input = new BufferedReader(new InputStreamReader(runTestProcess.getInputStream()));
								String in;
								// Standard output is read until end of stream, and only then is
								// waitFor called. Standard error is not read.
								while ((in = input.readLine()) != null) {
									CppTesKUtils.printToConsole(in);
								}
								
								// A non-zero exit code is only printed to stderr.
								if (runTestProcess.waitFor() != 0) {
									System.err.println("Process exit code: " + runTestProcess.exitValue());
								}
								
							} catch (InterruptedException e1) {
								MessageDialog.openError(shell, "C++TESK ERROR", "Can't get output value of " + runTestCommand + ": " + e1.getMessage());
								e1.printStackTrace();
							} catch (IOException e1) {
								MessageDialog.openError(shell, "C++TESK ERROR", "Can't exec " + runTestCommand + ": " + e1.getMessage());
								e1.printStackTrace();
							}
							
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
