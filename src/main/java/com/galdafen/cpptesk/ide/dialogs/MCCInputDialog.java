/*
 * Modal SWT dialog that collects four MCC server settings: port, configurations directory, cluster
 * and test runs directory, each prefilled with a default. open() runs the event loop and returns
 * the input array. OK copies the four text fields into that array in the same order; Cancel
 * replaces the array with null. The getters index this array, so they are meant to be called only
 * after OK, because after Cancel they throw NullPointerException. MCCWebIfaceActionDelegate reads
 * indices 0 to 3 by position as --port, --confdir, --cluster and --testrunsdir.
 */
package com.galdafen.cpptesk.ide.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Represents MCC server setup dialog window.
 */
public class MCCInputDialog extends Dialog {
		
	private String mainMessage;
	private String portMessage = "Port Number: ";
	private String confMessage = "Configurations Directory: ";
	private String clusterMessage = "Cluster Type: ";
	private String testrunMessage = "Test Runs Directory: ";
	
	/**
	 * Index order is fixed: 0 port, 1 configurations directory, 2 cluster, 3 test runs directory.
	 * Closing the window without OK or Cancel returns this array with all four elements null,
	 * which MCCWebIfaceActionDelegate treats as nothing to start.
	 */
	private String[] input = new String[4];
	/**
	 * Filled by createContents in the same index order as input, so the OK handler can copy the
	 * fields by position.
	 */
	private Text[] texts = new Text[4];							
		
	public MCCInputDialog(Shell parent) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	}

	public MCCInputDialog(Shell parent, int style) {
		super(parent, style);
		setText("MCC server configuration");
		setMessage("Set following parameters:\n");
	}

	/**
	 * Returns the internal array itself, and the OK handler reads the widgets through it.
	 */
	public Text[] getAllText() {
		return texts;
	}

	/** Set dialog window main message. */
	public void setMessage(String message) {
		this.mainMessage = message;
	}
	
	/** Returns input. */
	public String[] getInput() {
		return input;
	}

	/** Set input. */
	public void setInput(String[] input) {
		// OK writes indices 0 to 3, so any array passed here needs at least four elements.
		this.input = input;
	}

	/** Open MCC setup dialog window. */
	public String[] open() {
		
		Shell shell = new Shell(getParent(), getStyle());			
		shell.setText(getText());
		createContents(shell);
		shell.pack();
		
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return input;
	}

	/**
	 *  Place all the MCC setup widgets in the dialog window.
	 */
	private void createContents(final Shell shell) {			
		
		Label label = new Label(shell, SWT.FILL);
		label.setText(mainMessage);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		data.verticalSpan = 2;
		label.setLayoutData(data);
		
		shell.setLayout(new GridLayout(2, true));
		
		// Each pass adds a caption label and a text field, each spanning both columns, so the four
		// pairs stack vertically. The switches map the index to its caption and default value.
		for (int i = 0; i < texts.length; i++) {
			label = new Label(shell, SWT.HORIZONTAL);
			switch(i) {
			case 0: label.setText(portMessage);      break;
			case 1: label.setText(confMessage);      break;
			case 2: label.setText(clusterMessage);   break;
			case 3: label.setText(testrunMessage);   break;
			default: 								 break;
			}
			data = new GridData(SWT.FILL, SWT.LEFT, false, false);
			data.horizontalSpan = 2;
			data.verticalSpan = 2;
			label.setLayoutData(data);
			
			final Text text = new Text(shell, SWT.BORDER);
			switch(i) {
			case 0: text.insert("2010");       break;
			case 1: text.insert("conf");       break;
			case 2: text.insert("localhost");  break;
			case 3: text.insert("testruns");   break;
			default: 						   break;
			}
			data = new GridData(SWT.FILL, SWT.RIGHT, false, false);
			data.horizontalSpan = 2;
			data.verticalSpan = 2;
			text.setLayoutData(data);
			
			texts[i] = text;
			
		}
			
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		data = new GridData(SWT.FILL, SWT.LEFT, true, false);
		ok.setLayoutData(data);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The widgets are read before close disposes them; calling getText() on a disposed
				// Text would throw.
				input[0] = getAllText()[0].getText() ;
				input[1] = getAllText()[1].getText() ;  
				input[2] = getAllText()[2].getText() ; 
				input[3] = getAllText()[3].getText() ;				
				shell.close();
			}
		});

		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		data = new GridData(SWT.FILL, SWT.RIGHT, true, false);
		cancel.setLayoutData(data);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Nulling the array signals cancellation to open()'s caller, which must check for
				// null before indexing into the result.
				input = null;
				shell.close();
			}
		});

		shell.setDefaultButton(ok);
	}

	/** Returns MCC server port number. */
	public String getPortNumber(){ return input[0]; }
	
	/** Returns MCC server configurations directory name. */
	public String getConfFoldername(){ return input[1]; }
	
	/** Returns MCC server cluster name. */
	public String getClusterName(){ return input[2]; }
	
	/** Returns MCC server test runs directory name. */
	public String getTestRunFolderName(){ return input[3]; }
	
}
