/*
 * Modal SWT dialog that asks for an output image name, prefilled with "fsm", and an image
 * extension chosen from bmp, gif, jpg or png. open() runs the event loop and returns the typed
 * name when OK is pressed, or null on Cancel. If the window is closed another way, it returns
 * whatever input already held, which is null unless setInput was called. The extension is tracked
 * separately by a combo listener and is read afterwards through getExtension().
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
import org.eclipse.swt.widgets.Text;

/**
 * Represents graph image construction dialog window.
 */
public class GraphInputDialog extends Dialog {
	private String message;
	private String input;
	/**
	 * Matches the combo's initial text, so getExtension() returns "bmp" even if the user never
	 * touches the combo.
	 */
	private String selectedExtension = "bmp";
	
	public GraphInputDialog(Shell parent) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	}

	public GraphInputDialog(Shell parent, int style) {
		super(parent, style);
		setText("FSM Graph Visualization");
		setMessage("Please select extension type and enter a name for an output image:");
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	/** Open graph image settings dialog window. */
	public String open() {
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
	 *  Place all the widgets in the dialog window.
	 */
	private void createContents(final Shell shell) {
		Label label = new Label(shell, SWT.HORIZONTAL);
		label.setText(message);
		GridData data = new GridData();
		data.horizontalSpan = 3;
		data.verticalSpan = 3;
		label.setLayoutData(data);
		
		final Text text = new Text(shell, SWT.BORDER);
		text.insert("fsm");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		data.verticalSpan = 3;
		text.setLayoutData(data);
		
		// Three equal columns: the message and the text field each span all three, which leaves
		// the combo, OK and Cancel together on one row.
		shell.setLayout(new GridLayout(3, true));
		
		final Combo combo = new Combo(shell, SWT.FLAT | SWT.BORDER | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		combo.add("bmp");
		combo.add("gif");
		combo.add("jpg");
		combo.add("png");
		combo.setText("bmp");
		// Only an actual selection updates selectedExtension; setText("bmp") above fires no
		// selection event.
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectedExtension = combo.getItem(combo.getSelectionIndex());
			}
		});
	
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		data = new GridData(GridData.FILL_HORIZONTAL);
		ok.setLayoutData(data);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Only the name is captured here, because the extension was already stored by the
				// combo listener.
				input = text.getText();
				shell.close();
			}
		});

		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		data = new GridData(SWT.FILL, SWT.RIGHT, true, false);
		cancel.setLayoutData(data);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// A null return is how the caller tells a cancel apart from an empty name.
				input = null;
				shell.close();
			}
		});

		shell.setDefaultButton(ok);
	}

	/** Returns specified output image extension. */
	public String getExtension() {
		return selectedExtension;
	}
}
