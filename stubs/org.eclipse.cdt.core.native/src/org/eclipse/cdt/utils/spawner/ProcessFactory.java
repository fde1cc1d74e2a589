/*
 * Stand-in for org.eclipse.cdt.utils.spawner.ProcessFactory of the bundle
 * org.eclipse.cdt.core.native: processes started through Runtime.exec.
 */
package org.eclipse.cdt.utils.spawner;

import java.io.File;
import java.io.IOException;

/**
 * Both exec methods always start the process through Runtime.exec, whereas CDT's own factory uses
 * its native spawner when that library is available.
 */
public class ProcessFactory {

	private static final ProcessFactory factory = new ProcessFactory();

	public static ProcessFactory getFactory() {
		return factory;
	}

	public Process exec(String[] cmdarray, String[] envp) throws IOException {
		return Runtime.getRuntime().exec(cmdarray, envp);
	}

	public Process exec(String[] cmdarray, String[] envp, File dir) throws IOException {
		return Runtime.getRuntime().exec(cmdarray, envp, dir);
	}
}
