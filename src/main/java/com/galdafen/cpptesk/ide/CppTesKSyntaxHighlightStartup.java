/*
 * Hooks into workbench early startup and only constructs a SyntaxHighlightActionDelegate,
 * discarding the new instance.
 */
package com.galdafen.cpptesk.ide;

import com.galdafen.cpptesk.ide.popup.actions.SyntaxHighlightActionDelegate;

import org.eclipse.ui.IStartup;

public class CppTesKSyntaxHighlightStartup implements IStartup {

	@Override
	public void earlyStartup() {
		new SyntaxHighlightActionDelegate();
	}

}
