package com.galdafen.cpptesk.ide.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the name of the test to run.
 */
public class RunTestDialog extends InputDialog {

	/**
	 * With a null validator, InputDialog accepts any text, the empty one included.
	 */
	public RunTestDialog(Shell parentShell, String dialogTitle, String dialogMessage,
			String initialValue, IInputValidator validator) {
		super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
	}

}
