/*
 * Builds an HTML report from the launched file with the report.sh script under CPPTESK_HOME and
 * opens its index.html in a workbench browser. The report goes to a report folder beside that
 * file. The folder is first deleted with rm -rf and awaited, and the script runs only if that
 * delete exits with 0. Exit codes go to the console via CppTesKUtils.printToConsole.
 */
package com.galdafen.cpptesk.ide.editors.report;

import com.galdafen.cpptesk.ide.CppTesKUtils;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ReportEditorLauncher implements IEditorLauncher {        

    public void open(IPath file) {
    	Runtime thisRuntime = Runtime.getRuntime();
    	String reportGenAddr = System.getenv("CPPTESK_HOME");
    	if (reportGenAddr == null || reportGenAddr.length() == 0) {
    		CppTesKUtils.printToConsole("FSM Graph Visualization error: CPPTESK_HOME is not initialized. Please install C++TesK first.");
    	}
    	ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService()
				.getSelection();
    	String tracePath = "";
    	String reportDirpath = "";
    	
    	// The paths come from the launched file, not from the selection; the selection only has to
    	// be structured, otherwise both stay empty. E.g. /ws/proj/run.log gives reportDirpath
    	// /ws/proj.
    	if (selection != null && selection instanceof IStructuredSelection) {
			tracePath = file.makeAbsolute().toPortableString();
			reportDirpath = tracePath.substring(0, tracePath.lastIndexOf("/"));
		}
    	
    	Process removePrevious;
		try {
			removePrevious = thisRuntime.exec(new String[] { "rm", "-rf",
					reportDirpath + "/report" });
			try {
				if (removePrevious.waitFor() == 0) {
					// The script writes into the --dest folder that was just removed, taking the
					// launched file as its last argument.
					Process reportGeneration = thisRuntime.exec(new String[] {
							reportGenAddr + "/bin/report.sh",
							"--dest=" + reportDirpath + "/report",
							tracePath });						
					if (reportGeneration.waitFor() != 0) {
						CppTesKUtils.printToConsole("ERROR: "	+ reportGeneration.exitValue());
					} else {
						// Opened only after the script exits with 0.
						URL url = new URL("file:///" + reportDirpath
								+ "/report/index.html");					    
						try {
			                PlatformUI.getWorkbench().getBrowserSupport()
			                        .createBrowser(null).openURL(url);
			            } catch (PartInitException e) {
			                e.printStackTrace();
			            }
					}
				}
				else {
					CppTesKUtils.printToConsole("ERROR: "+removePrevious.exitValue());
				}
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}    	
    }
    
}
