/*
 * Drives the MCC server actions from the plug-in's menu. The start configuration dialog is
 * answered by filling its text fields, then the tests check the page served on the chosen port,
 * the browser editors that open, the project copied for a distributed run and the server stopping.
 * Without a running server, or with a blank field, nothing may start and no editor may open.
 */
package com.galdafen.cpptesk.ide.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Starting the MCC server, running a distributed test on it and stopping it.
 */
public class MccTest {

	/**
	 * The answer is scheduled before the action runs because the dialog blocks. Field i goes into
	 * child 2 + 2i of the shell, so the first field lands in child 2 and the fourth in child 8.
	 */
	private static void start(String... fields) {
		TestUtil.answer("MCC server configuration", shell -> {
			for (int i = 0; i < fields.length; i++) {
				((Text) shell.getChildren()[2 + 2 * i]).setText(fields[i]);
			}
			TestUtil.press(shell, "OK");
		});
		TestUtil.menuAction("com.galdafen.cpptesk.ide.startMCC").run();
	}

	/** The server's page, once it answers; null if it does not within the time. */
	private static String page(String url, int tries) throws Exception {
		// The page is retried every 200 ms, so 50 tries give the server about ten seconds to
		// answer, and one try checks only the present state.
		for (int i = 0; i < tries; i++) {
			try (InputStream in = new URL(url).openStream()) {
				return new String(in.readAllBytes());
			} catch (java.io.IOException e) {
				TestUtil.waitUi(200);
			}
		}
		return null;
	}

	@Test
	public void startRunDistributedTestAndStop() throws Exception {
		int port;
		// Port 0 lets the system choose a free port; the socket is closed at once so the server
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String url = "http://localhost:" + port + "/";
		// Imported from its own folder, outside the workspace folder.
		IProject project = TestUtil.cdtProject("distributed",
				new Path(Files.createTempDirectory("outside").toString()).append("distributed"));
		TestUtil.select(project);
		TestUtil.page().closeAllEditors(false);

		// The second field, conf, reappears below in the path mcc/conf/tests/distributed.
		start(String.valueOf(port), "conf", "localhost", "testruns");
		assertTrue(page(url, 50) != null);
		assertEquals(1, TestUtil.browsers(url));

		TestUtil.page().closeAllEditors(false);
		TestUtil.select(project);
		TestUtil.menuAction("com.galdafen.cpptesk.ide.runDistributedTest").run();
		// The action runs twice, but only one browser editor may show the server.
		TestUtil.menuAction("com.galdafen.cpptesk.ide.runDistributedTest").run();
		assertTrue(new File(System.getenv("CPPTESK_HOME"), "mcc/conf/tests/distributed/.project").isFile());
		assertEquals(1, TestUtil.browsers(url));
		assertTrue(page(url, 1).contains("<li>distributed</li>"));

		TestUtil.menuAction("com.galdafen.cpptesk.ide.stopMCC").run();
		// One try after 500 ms must find the server no longer answering.
		TestUtil.waitUi(500);
		assertEquals(null, page(url, 1));
	}

	@Test
	public void withoutServerNothingStartsOrOpens() throws Exception {
		TestUtil.select(TestUtil.cdtProject("lonely"));
		Shell[] said = new Shell[1];
		TestUtil.answer("C++TESK ERROR", shell -> {
			assertTrue(TestUtil.find(shell, Label.class, "Start MCC first!") != null);
			said[0] = shell;
			TestUtil.press(shell, "OK");
		});
		TestUtil.menuAction("com.galdafen.cpptesk.ide.runDistributedTest").run();
		assertTrue(said[0] != null);

		TestUtil.page().closeAllEditors(false);
		// A blank first field must produce the console message, no browser editor and no
		// httpmcc.py process; ps aux limits this check to Unix-like systems.
		start("", "conf", "localhost", "testruns");
		assertTrue(TestUtil.console(500).contains("Some of MCC server input parameters is not set. Try it again."));
		assertEquals(0, TestUtil.page().getEditorReferences().length);
		assertFalse(new String(new ProcessBuilder("ps", "aux").start().getInputStream().readAllBytes()).contains("httpmcc.py"));
	}

}
