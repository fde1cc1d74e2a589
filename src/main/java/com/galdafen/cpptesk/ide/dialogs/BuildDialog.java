/*
 * Modal SWT dialog that asks the user to pick a simulator from a fixed read-only list and returns
 * the chosen name. open() builds the widgets, then runs the event loop until the shell is
 * disposed. OK stores the selected combo item and closes; Cancel stores null and closes. Closing
 * the window any other way returns the initial empty string.
 */
package com.galdafen.cpptesk.ide.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BuildDialog extends Dialog {
	public BuildDialog(Shell parent) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	}

	public BuildDialog(Shell parent, int style) {
		super(parent, style);
		setText("C++TesK build dialog");
	}
	
	/**
	 * The combo lists exactly these entries in this order, and index 0 is preselected.
	 */
	private final static String[] SIMULATORS = {"Icarus Verilog"};
	private String selectedSimulator = "";
	
	public String open() {
		Shell shell = new Shell(getParent(), getStyle());
		shell.setText(getText());
		createContents(shell);
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		// Blocks the caller by dispatching UI events until OK, Cancel or the window's close button
		// disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return selectedSimulator;
	}
	
	private void createContents(final Shell shell) {
		// An empty label spanning both grid columns serves as a spacer above the selection row.
		Label label = new Label(shell, SWT.HORIZONTAL);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		data.verticalSpan = 2;
		label.setLayoutData(data);
		
		shell.setLayout(new GridLayout(2, true));
		
		label = new Label (shell, SWT.CENTER);
		label.setText("Select simulator:");
		
		final Combo combo = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY);
		final int n = SIMULATORS.length;
		for (int i = 0; i < n; i++)
			combo.add(SIMULATORS[i]);
		combo.select(0);
	
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		data = new GridData(SWT.FILL, SWT.LEFT, true, false);
		ok.setLayoutData(data);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Read-only with item 0 preselected, so the selection index points at a real
				// entry.
				selectedSimulator = combo.getItem(combo.getSelectionIndex());
				shell.close();
			}
		});

		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		data = new GridData(SWT.FILL, SWT.RIGHT, true, false);
		cancel.setLayoutData(data);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				selectedSimulator = null;
				shell.close();
			}
		});

		shell.setDefaultButton(ok);
	}
}
