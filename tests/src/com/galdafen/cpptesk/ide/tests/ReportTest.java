/*
 * Tests that opening a file with its default editor runs a converter instead of showing text. A
 * DOT graph becomes an image under graph/, after a dialog that asks for the output name, and a
 * trace becomes report/index.html. Each result must open in exactly one browser editor, while
 * opening either file with the plug-in's editor by id still shows its plain text.
 */
package com.galdafen.cpptesk.ide.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

/**
 * Graph files become images, trace files reports, and both open as text.
 */
public class ReportTest {

	/**
	 * A two-state graph in DOT syntax, written into fsm.gv.
	 */
	private static final String GRAPH = "digraph fsm { idle -> busy [label=\"start\"]; busy -> idle [label=\"done\"]; }\n";
	/**
	 * One passed and one failed line, which the report must count as one of each.
	 */
	private static final String TRACE = "sum PASSED\nmul FAILED got 6\n";

	/** Opens the file with its default editor, as a double click on it in the Project Explorer. */
	private static void open(IFile file) throws Exception {
		// Closing the editors first makes the browser counts cover only this open, and the 300 ms
		// wait gives the launcher time to finish.
		TestUtil.page().closeAllEditors(false);
		TestUtil.select(file);
		IDE.openEditor(TestUtil.page(), file);
		TestUtil.waitUi(300);
	}

	/** The browser editors that show the file of the project, as the launchers address it. */
	private static long browsers(IProject project, String path) throws Exception {
		// The address must match the browser editor's tooltip exactly, so it is built from the
		// project location as a file URL.
		return TestUtil.browsers(new URL("file:///" + project.getLocation().toPortableString() + path).toExternalForm());
	}

	@Test
	public void graphBecomesAnImage() throws Exception {
		IProject project = TestUtil.cdtProject("graphs");
		IFile graph = TestUtil.file(project, "fsm.gv", GRAPH);
		TestUtil.answer("FSM Graph Visualization", shell -> {
			Combo combo = TestUtil.find(shell, Combo.class, null);
			combo.select(3);
			// SWT's select does not fire a Selection event itself, so the listeners are notified
			// by hand; the test expects this choice to yield fsm.png.
			combo.notifyListeners(SWT.Selection, null);
			TestUtil.press(shell, "OK");
		});
		open(graph);
		byte[] image = Files.readAllBytes(new File(project.getLocation().toFile(), "graph/fsm.png").toPath());
		// A PNG file starts with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
		// identify the format.
		assertEquals("PNG", new String(image, 1, 3));
		assertEquals(1, browsers(project, "/graph/fsm.png"));

		boolean[] told = new boolean[1];
		TestUtil.answer("FSM Graph Visualization", shell -> {
			// An empty output name must be rejected with the error dialog.
			TestUtil.find(shell, Text.class, null).setText("");
			TestUtil.press(shell, "OK");
		});
		TestUtil.answer("FSM Graph Visualization error", shell -> {
			told[0] = TestUtil.find(shell, Label.class, "Incorrect name for output image! Try again.") != null;
			TestUtil.press(shell, "OK");
		});
		open(graph);
		assertTrue(told[0]);
		assertFalse(new File(project.getLocation().toFile(), "graph").exists());
	}

	@Test
	public void traceBecomesAReport() throws Exception {
		IProject project = TestUtil.cdtProject("traces");
		open(TestUtil.file(project, "run.trace", TRACE));
		String report = Files.readString(new File(project.getLocation().toFile(), "report/index.html").toPath());
		// From the trace the report must show one pass, one failure and a table row for mul.
		assertTrue(report.contains("Passed: 1, failed: 1") && report.contains("<td>mul</td>"), report);
		assertEquals(1, browsers(project, "/report/index.html"));
	}

	@Test
	public void openWithShowsTheText() throws Exception {
		IProject project = TestUtil.cdtProject("texts");
		// The editor ids are given relative to the plug-in's editors package, and opening by id
		// bypasses the converters.
		for (String[] file : new String[][] { { "fsm.gv", GRAPH, "graph.GraphEditor" }, { "run.trace", TRACE, "report.ReportEditor" } }) {
			IEditorPart editor = IDE.openEditor(TestUtil.page(), TestUtil.file(project, file[0], file[1]),
					"com.galdafen.cpptesk.ide.editors." + file[2]);
			ITextEditor text = (ITextEditor) editor;
			// The document must hold the file's text unchanged.
			assertEquals(file[1], text.getDocumentProvider().getDocument(editor.getEditorInput()).get());
		}
	}

}
