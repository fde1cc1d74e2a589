/*
 * Stand-in for org.eclipse.cdt.utils.WindowsRegistry of the bundle org.eclipse.cdt.core.native:
 * only the members that CDT core calls. There is no Windows registry here, so no key has a value.
 */
package org.eclipse.cdt.utils;

public class WindowsRegistry {

	private static final WindowsRegistry registry = new WindowsRegistry();

	public static WindowsRegistry getRegistry() {
		return registry;
	}

	public String getLocalMachineValue(String subkey, String name) {
		// Always null, unlike CDT on Windows.
		return null;
	}

	public String getCurrentUserValue(String subkey, String name) {
		return null;
	}

	public String getCurrentUserKeyName(String subkey, int index) {
		return null;
	}
}
