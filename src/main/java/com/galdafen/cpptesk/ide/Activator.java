package com.galdafen.cpptesk.ide;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle and holds its preference store.
 */
public class Activator extends AbstractUIPlugin {

	/** The shared instance. */
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault gives null from then on until the
		// next start.
		plugin = null;
		super.stop(context);
	}

	/** Returns the shared instance. */
	public static Activator getDefault() {
		return plugin;
	}

}
