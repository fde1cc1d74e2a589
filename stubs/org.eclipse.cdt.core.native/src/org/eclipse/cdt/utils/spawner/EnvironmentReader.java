/*
 * Stand-in for org.eclipse.cdt.utils.spawner.EnvironmentReader of the bundle
 * org.eclipse.cdt.core.native: the process environment, from System.getenv.
 */
package org.eclipse.cdt.utils.spawner;

import java.util.Properties;

public class EnvironmentReader {

	public static Properties getEnvVars() {
		Properties properties = new Properties();
		properties.putAll(System.getenv());
		return properties;
	}

	public static String getEnvVar(String name) {
		return System.getenv(name);
	}
}
