/*
 * For each selected resource, this action copies the project's directory into
 * CPPTESK_HOME/mcc/conf/tests with cp -r. It then reads the output of "ps aux" and looks for a
 * line containing "httpmcc", --port= and --cluster=. The cluster and port values from such a line
 * build an http URL, which is opened in a workbench browser unless a browser editor already shows
 * that URL. If no line matches, the user is told to start MCC.
 */
package com.galdafen.cpptesk.ide.popup.actions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * CppTesK run distributed test implementation
 */
public class RunDistributedTestActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Both fields are captured once, when the delegate is constructed. The shell from the window
	 * active at that moment is used for every dialog.
	 */
	private IWorkbench workbench = PlatformUI.getWorkbench();
	private Shell shell = workbench.getActiveWorkbenchWindow().getShell();
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		
		Runtime thisRuntime = Runtime.getRuntime();

		ISelection selection = workbench.getActiveWorkbenchWindow().getSelectionService().getSelection();
		
		if (selection == null || !(selection instanceof IStructuredSelection))
				return;
		
		Iterator<?> iter = ((IStructuredSelection)selection).iterator();
		
		while (iter.hasNext()) {
			
			Object item = iter.next();
			
			if (item instanceof IResource) {
				
				IProject project = ((IResource) item).getProject();
				String projectPath = project.getLocation().toPortableString();
				String cppTeskAddr = System.getenv("CPPTESK_HOME");
				
				try {
					
					// The whole project directory is copied, keeping the project directory's name
					// under tests.
					String cpCommand = "cp -r " + projectPath + " " + cppTeskAddr + "/mcc/conf/tests";
					Process cpProcess = thisRuntime.exec(cpCommand);
					// Exit codes 0 and 1 are both accepted, and anything else is only printed.
					if (cpProcess.waitFor() != 0 && cpProcess.waitFor() != 1)  {
						System.err.println("cp failed: " + cpProcess.waitFor());
					}
					cpProcess.destroy();
					
					// The process output is read only after waitFor returns.
					Process allShow = thisRuntime.exec("ps aux");
					
					if (allShow.waitFor() != 0) {
						System.err.println("ps aux failed: " + allShow.waitFor());
					}
					
					BufferedReader allShowInput = new BufferedReader(new InputStreamReader(allShow.getInputStream()));
					
					String in, portStr = "--port=", clustStr = "--cluster=";
					boolean isFound = false;
					// Every matching line is handled, so each matching process can open its own
					// browser.
					while ((in = allShowInput.readLine()) != null) {
						if (in.contains("httpmcc") && in.contains(portStr) && in.contains(clustStr)) {
							/* MCC found */
							isFound = true;
							// An option may be the last one on the line
							int portEnd = in.indexOf(' ', in.indexOf(portStr));
							if (portEnd < 0) portEnd = in.length();
							int clustEnd = in.indexOf(' ', in.indexOf(clustStr));
							if (clustEnd < 0) clustEnd = in.length();
							String portNum = in.substring(in.indexOf(portStr) + portStr.length(), portEnd);
							String clusterName = in.substring(in.indexOf(clustStr) + clustStr.length(), clustEnd);
							
							String urlStr = "http://" + clusterName + ":" + portNum + "/";
							URL url = new URL(urlStr);
							
							boolean isMCCPageOpened = false;
							for (IEditorReference reference : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences()) {
								// A page counts as open when an editor has the browser editor id
								// and its tooltip equals the URL, ignoring case.
								if (reference.getId().equalsIgnoreCase("org.eclipse.ui.browser.editor") && reference.getEditorInput().getToolTipText().equalsIgnoreCase(urlStr)) {
									isMCCPageOpened = true;
									break;
								}
							}
							
							if (!isMCCPageOpened) {
								// A null browser id asks the browser support to create a new
								// browser instance.
								PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null).openURL(url);
							}
							
						}
					}
					
					
					// Shown once per selected item when no line matched.
					if (!isFound) {
						MessageDialog.openInformation(shell, "C++TESK ERROR", "Start MCC first!");
					}
					
					allShow.destroy();
					
				} catch (IOException e) {
					MessageDialog.openError(shell, "C++TESK ERROR", e.getMessage());
					e.printStackTrace();
				} catch (InterruptedException e1) {
					MessageDialog.openError(shell, "C++TESK ERROR", e1.getMessage());
					e1.printStackTrace();
				} catch (PartInitException e) {
					MessageDialog.openError(shell, "C++TESK ERROR", e.getMessage());
					e.printStackTrace();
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
