package com.galdafen.cpptesk.ide.tests;

import org.eclipse.swt.widgets.Display;

/**
 * Shared helper of the tests: runs the workbench's event loop.
 */
public class TestUtil {

	/** Dispatches UI events for the given time. */
	public static void waitUi(long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

}
