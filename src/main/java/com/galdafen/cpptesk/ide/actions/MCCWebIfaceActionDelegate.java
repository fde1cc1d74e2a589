package com.galdafen.cpptesk.ide.actions;

import com.galdafen.cpptesk.ide.CppTesKUtils;
import com.galdafen.cpptesk.ide.dialogs.MCCInputDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Calls a dialog window with MCC server setup and starts the MCC server with its
 * parameters. After server launch it opens the server address in a web browser.
 */
public class MCCWebIfaceActionDelegate implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Represents main app function for MCCWebIfaceActionDelegate action.
	 */
	public void run(IAction action) {
		
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        //invoke MCCInputDialog 
        MCCInputDialog dialog = new MCCInputDialog(shell);
        // Null when the dialog is cancelled; otherwise four entries in the order port, config dir,
        // cluster, test runs dir.
        String[] outValues = dialog.open();
        
        // The server starts only if at least one entry is non-empty and none is empty; a null
        // entry changes neither flag.
        boolean notNull = false;
        boolean hasNull = false;
        
        if (outValues != null) {
            for (int i = 0; i < outValues.length; i++) {
                if (outValues[i] != null && !(outValues[i].length() == 0)) {
                    notNull = true;                  
                } else if (outValues[i] != null && outValues[i].length() == 0){
                    hasNull = true;
                    notNull = false;
                    CppTesKUtils.printToConsole("Some of MCC server input parameters is not set. Try it again.");                  
                    break;
                }
    		}
        }
        //MCC server starts with 'httpmcc.sh'
        if(notNull && !hasNull){
        	
    		String cppTeskAddr = System.getenv("CPPTESK_HOME");
    		if (cppTeskAddr == null || cppTeskAddr.length() == 0) {        			
    			CppTesKUtils.printToConsole("MCC error: CPPTESK_HOME is not initialized. Please install C++TesK first.");   			
    			return;
    		}
    		try{		
    			//script, which starts the server
    	        String mccAddr = cppTeskAddr.concat("/mcc/");
    	        //server parameters, passed as the script's arguments
    	        String[] mccStartCommand = new String[]{
    	        		"/bin/bash", mccAddr.concat("./httpmcc.sh"),
    	        		"--port=".concat(outValues[0]), "--confdir=".concat(outValues[1]),
    	        		"--cluster=".concat(outValues[2]), "--testrunsdir=".concat(outValues[3])
    	        	};
    	        //run script, its standard output discarded so that it never fills a pipe
    	        Process runMCCServer = new ProcessBuilder(mccStartCommand).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    	        
    	        // Only stderr is read, and only if data is already waiting, so a script that
    	        // prints its error later goes unreported here.
    	        InputStream serverStream = runMCCServer.getErrorStream(); 
    	        InputStreamReader serverStreamReader = new InputStreamReader(serverStream);
    	        BufferedReader input =
    	    			new BufferedReader(serverStreamReader);
    	        //check if script is OK
    	        if (input.ready()) {
    	            String in = input.readLine();
    	            while (in != null) {
    	            	//print script output, if it is not OK
    	            	CppTesKUtils.printToConsole(in);
    	            	//only what is waiting: a running server keeps the stream open
    	                in = input.ready() ? input.readLine() : null;
    	            }           
    	        }
    	        //the rest is read to its end and closed on a daemon thread, so that the server
    	        //never blocks on a full pipe
    	        Thread drain = new Thread(new Runnable() {
    	        	public void run() {
    	        		try (BufferedReader rest = input) {
    	        			while (rest.readLine() != null) { }
    	        		} catch (IOException e) {
    	        			e.printStackTrace();
    	        		}
    	        	}
    	        });
    	        drain.setDaemon(true);
    	        drain.start();
    	        
    	        URL url =  null;
    	        try{   
    	    		//open port in web browser
    	    		String urlStr = "http://".concat(dialog.getClusterName()).concat(":")
    	    			.concat(dialog.getPortNumber()).concat("/"); 	
    	    		url = new URL(urlStr); 
    	    		
    	    	}
    	    	catch (MalformedURLException e1) {
    	    		CppTesKUtils.printToConsole("MCC error: can't open the server page: " + e1.getMessage());
    	    		e1.printStackTrace();
    	    		return;
    	    	}
    	    	try {
    	    		PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null).openURL(url); 
    	    	} catch (PartInitException e) {		
	    			e.printStackTrace();
    	    	}
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
		}

	}
	
	public void dispose() {	}

	public void init(IWorkbenchWindow window) {
	}

	public void selectionChanged(IAction action,
			ISelection selection) {  }

}
