/*
 * Stops the MCC server by scanning the output of ps aux for the first line that contains "httpmcc"
 * but not "bash". It takes that line's second whitespace-separated column as the PID and runs kill
 * on it. If either command cannot run, an error dialog is shown; a nonzero kill exit status is
 * only printed to standard output. Both child processes are destroyed at the end, whether or not
 * the calls succeeded.
 */
package com.galdafen.cpptesk.ide.actions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Kill MCC server process.
 */
public class StopMCCActionDelegate implements IWorkbenchWindowActionDelegate {

	public void run(IAction action) {
		Runtime thisRuntime = Runtime.getRuntime();
		
		Process allShow = null;
		String in ="";
		String pid = "";
		//search for 'httpmcc' substring in output of 'ps aux' 
		//command, which shows all running processes. Get the
		//second token from string (line with 'httpmcc' 
		//substring) - this is a process ID.
		try {
			allShow = thisRuntime.exec("ps aux");
			BufferedReader allShowInput =
					new BufferedReader(new
							InputStreamReader(allShow.getInputStream()));
			
			in = allShowInput.readLine();
				while (in != null) {
					// Excluding "bash" skips lines such as the /bin/bash httpmcc.sh launcher
					// started by MCCWebIfaceActionDelegate.
					if (in.contains("httpmcc") && !in.contains("bash")) {

						// For a line "user    1234  0.0 ...", indexOf(' ') is 4, the loop stops at
						// the first non-space, index 8, and indexOf(' ', 8) is 12, so pid is
						// "1234".
						int spaceBegin = in.indexOf(' ');
						int spaceEnd = 0;
						for (int i = spaceBegin; i < in.length()-1; i++) {
							if (in.charAt(i) != ' ') {
								spaceEnd = i;
								break;
							}
						}			
						spaceBegin = spaceEnd;
						spaceEnd = in.indexOf(' ', spaceBegin);
						pid = in.substring(spaceBegin, spaceEnd);
						
						break;				
					}
					in = allShowInput.readLine();
				}
				
		} catch (IOException e) {
			Shell shell = 
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageDialog.openError(shell, "C++TESK ERROR", 
							"Can't exec \"ps aux\" command or " +
							"parse the output");
			e.printStackTrace();
		}	
		//destroy process with received PID
		Process kill = null;
		try {
			kill = thisRuntime.exec("kill " + pid);
			// waitFor blocks until kill exits; only its exit status decides whether the failure
			// message is printed.
			if(kill.waitFor() != 0){
				System.out.println("Can't destroy MCC!");
			}
		} catch (IOException e) {
			Shell shell = 
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageDialog.openError
				(shell, "C++TESK ERROR", "Can't kill MCC server : " + e.getMessage());
			e.printStackTrace();
		}
		catch (InterruptedException e) {	
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageDialog.openError(shell, "C++TESK ERROR",	"Can't kill MCC server : "
							+ e.getMessage());
			e.printStackTrace();
		}
		
		// kill and allShow stay null if their exec call threw.
		if (kill != null) {
			kill.destroy();
		}
		if (allShow != null) {
			allShow.destroy();
		}
	}

	public void dispose() {
	}

	public void selectionChanged(IAction action, ISelection selection) { }
	
	public void init(IWorkbenchWindow window) { }

}
