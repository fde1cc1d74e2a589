/*
 * Eclipse calls open with a file's path, and the method renders that file into an image with the
 * graphviz.sh script under CPPTESK_HOME, then shows the image in a workbench browser. Output goes
 * to a graph folder beside the file first selected in the workbench. That folder is deleted with
 * rm -rf, recreated with mkdir, then filled by the script. A GraphInputDialog supplies the image
 * name and format. Each process is awaited in turn; a nonzero exit from rm or the script stops the
 * run with its code printed to standard output.
 */
package com.galdafen.cpptesk.ide.editors.graph;

import com.galdafen.cpptesk.ide.dialogs.GraphInputDialog;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class GraphEditorLauncher implements IEditorLauncher {         
 		
    public void open(IPath file) {
        
    	Runtime thisRuntime = Runtime.getRuntime();
    	Shell shell = 
    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // Installation root; the script path below is built from it.
        String graphScriptAddr = System.getenv("CPPTESK_HOME");
        if (graphScriptAddr == null || graphScriptAddr.length() == 0) {
    		MessageDialog.openInformation(
    				shell,
    				"FSM Graph Visualization error",
    				"CPPTESK_HOME is not initialized. Please install C++TesK first.");
    	}
        
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService()
				.getSelection();
		String graphPath = "";
		String graphDirpath = "";

		// Only a structured selection is read, and its first element is cast to IFile, so it must
		// be a workspace file; otherwise both paths stay empty. E.g. /ws/proj/fsm.xml gives
		// graphDirpath /ws/proj.
		if (selection != null && selection instanceof IStructuredSelection) {
			IFile graphFile = (IFile) ((IStructuredSelection) selection).getFirstElement();
			graphPath = graphFile.getLocation().toPortableString();
			graphDirpath = graphPath.substring(0, graphPath.lastIndexOf("/"));
		}

		Process removePrevious;
		try {
			// The delete runs while the dialog is open; its exit code is checked only after a name
			// is given.
			removePrevious = thisRuntime.exec(new String[] { "rm", "-rf",
					graphDirpath + "/graph" });

			GraphInputDialog dialog = new GraphInputDialog(
					shell);
			String outFileName = dialog.open();
			String extension = dialog.getExtension();

			// A null name skips every later step, and an empty name only shows a message.
			if (outFileName != null && outFileName.equalsIgnoreCase("")) {
				MessageDialog
						.openInformation(shell, "FSM Graph Visualization error",
								"Incorrect name for output image! Try again.");
			} else if (outFileName != null) {

				try {
					if (removePrevious.waitFor() == 0) {
						Process graphDirCreation = thisRuntime.exec(new String[] {
								"mkdir", graphDirpath + "/graph" });
						if (graphDirCreation.waitFor() != 0) {
							System.out.println("ERROR: "
									+ graphDirCreation.exitValue());
						}
						// The input is the launched file's absolute path, and the output is e.g.
						// /ws/proj/graph/fsm.png for name fsm and extension png.
						Process graphGeneration = thisRuntime.exec(new String[] {
								graphScriptAddr + "/bin/graphviz.sh",
								"--format=" + extension,
								file.makeAbsolute().toPortableString(),
								graphDirpath + "/graph/" + outFileName + "." + extension });						
						
						if (graphGeneration.waitFor() != 0) {
							System.out.println("ERROR: "
									+ graphGeneration.exitValue());
						} else {
							// Reached only when the script exits with 0, so the image should
							// exist.
							URL url = new URL("file:///" + graphDirpath
									+ "/graph/" + outFileName + "." + extension);							
							try {
				                PlatformUI.getWorkbench().getBrowserSupport()
				                        .createBrowser("openUrl").openURL(url);
				            } catch (PartInitException e) {
				                e.printStackTrace();
				            }
							
						}
					} else {
						System.out.println("ERROR: " + removePrevious.exitValue());
					}
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    }
}
