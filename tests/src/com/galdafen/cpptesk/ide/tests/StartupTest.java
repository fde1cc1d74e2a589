package com.galdafen.cpptesk.ide.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The workbench runs the plug-in's start-up, which activates the bundle; no plug-in class
 * is touched here first.
 */
public class StartupTest {

	@Test
	public void startupActivatesThePlugin() throws Exception {
		Bundle bundle = Platform.getBundle("com.galdafen.cpptesk.ide");
		// Up to 100 waits of 100 ms, about 10 s, since start-up activation happens after the
		// workbench comes up.
		for (int i = 0; i < 100 && bundle.getState() != Bundle.ACTIVE; i++) {
			TestUtil.waitUi(100);
		}
		assertEquals(Bundle.ACTIVE, bundle.getState());
	}

}
