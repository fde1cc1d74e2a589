/*
 * Runs inside the workbench and checks two things: that CDT lists the plug-in's keywords language,
 * and how the highlighting toggle behaves. The toggle is reached the way a user reaches it, from
 * the plug-in's menu bar menu or from the Project Explorer context menu, both through TestUtil.
 * Running it on a project maps three C/C++ content types to the keywords language, writes the new
 * state into the project comment and changes the action's label; running it again reverses all
 * three. It must also do nothing for a text selection and be disabled on a closed project.
 */
package com.galdafen.cpptesk.ide.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.language.ProjectLanguageConfiguration;
import org.eclipse.cdt.core.model.ICLanguageKeywords;
import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

/**
 * The keywords language as CDT registers it, and the highlighting toggle.
 */
public class HighlightTest {

	/**
	 * Both the registration check and each mapping check compare against this id.
	 */
	private static final String LANGUAGE_ID = "com.galdafen.cpptesk.ide.language.Keywords";
	/**
	 * Each toggle must map or unmap all of these, and only these three are checked.
	 */
	private static final String[] CONTENT_TYPES = { "org.eclipse.cdt.core.cxxSource",
			"org.eclipse.cdt.core.cxxHeader", "org.eclipse.cdt.core.cHeader" };

	@Test
	public void registeredLanguageListsTheToolkitKeywords() {
		// If the language is not registered, get() throws NoSuchElementException, so the test
		// fails here rather than on a null.
		ILanguage language = Arrays.stream(LanguageManager.getInstance().getRegisteredLanguages())
				.filter(l -> l.getId().equals(LANGUAGE_ID)).findFirst().get();
		assertTrue(language.getName().equalsIgnoreCase("C++TesK Extension"));
		List<String> keywords = Arrays.asList(language.getAdapter(ICLanguageKeywords.class).getKeywords());
		// The list must hold the toolkit words and also ordinary C++ keywords such as class and
		// template, so the language adds to C++ rather than replacing it; the list is printed if
		// the check fails.
		assertTrue(keywords.containsAll(List.of("CPPTESK_MODEL", "IBEGIN", "class", "template")), keywords.toString());
	}

	@Test
	public void toggleMapsAndUnmapsTheProjectsContentTypes() throws Exception {
		IProject project = TestUtil.cdtProject("highlight");
		IViewPart view = TestUtil.select(project);
		IAction action = TestUtil.menuAction("com.galdafen.cpptesk.ide.syntaxHighlight");
		// A new project has an empty comment, so the first label offers to enable.
		assertEquals("Enable C++TESK Highlighting", action.getText());

		action.run();
		assertEquals("C++TesK Syntax Enabled", project.getDescription().getComment());
		for (String contentType : CONTENT_TYPES) {
			// A null configuration asks for the mapping that is not tied to one build
			// configuration.
			assertEquals(LANGUAGE_ID, mappings(project).getLanguageForContentType(null, contentType));
		}
		// The project is selected again so the context menu is rebuilt for its new state; its
		// label must now offer to disable.
		TestUtil.select(project);
		assertEquals("Disable C++TESK Highlighting", TestUtil.popupAction(view, "com.galdafen.cpptesk.ide.popup.syntaxHighlight").getText());

		// The same menu action, run a second time, must undo the first run and leave no mapping.
		action.run();
		assertEquals("C++TesK Syntax Disabled", project.getDescription().getComment());
		for (String contentType : CONTENT_TYPES) {
			assertNull(mappings(project).getLanguageForContentType(null, contentType));
		}
	}

	@Test
	public void toggleSwitchesAProjectOnceForSeveralOfItsFiles() throws Exception {
		IProject project = TestUtil.cdtProject("twofiles");
		// Two files of one project are selected. If the toggle ran once per file it would enable
		// and then disable again, ending Disabled; the assertion requires one switch per project.
		TestUtil.select(TestUtil.file(project, "a.cpp", ""), TestUtil.file(project, "b.h", ""));
		TestUtil.menuAction("com.galdafen.cpptesk.ide.syntaxHighlight").run();
		assertEquals("C++TesK Syntax Enabled", project.getDescription().getComment());
	}

	@Test
	public void menuActionsPassOverATextSelection() throws Exception {
		IProject project = TestUtil.cdtProject("edited");
		ITextEditor editor = (ITextEditor) IDE.openEditor(TestUtil.page(), TestUtil.file(project, "a.cpp", "int a;"),
				"org.eclipse.ui.DefaultTextEditor");
		// Selecting text makes the editor, not the Project Explorer, the active part, so each menu
		// action receives a text selection.
		editor.selectAndReveal(0, 3);
		for (String id : new String[] { "syntaxHighlight", "buildProject", "runTest", "runDistributedTest" }) {
			TestUtil.menuAction("com.galdafen.cpptesk.ide." + id).run();
		}
		// The comment is still empty, which shows the highlighting toggle did not act on the text
		// selection.
		assertEquals("", project.getDescription().getComment());
		// Closing the editors without saving leaves the page empty for the tests that follow.
		TestUtil.page().closeAllEditors(false);
	}

	@Test
	public void closedProjectDisablesTheAction() throws Exception {
		IProject project = TestUtil.cdtProject("closed");
		project.close(null);
		IViewPart view = TestUtil.select(project);
		IAction action = TestUtil.popupAction(view, "com.galdafen.cpptesk.ide.popup.syntaxHighlight");
		assertFalse(action.isEnabled());
		// A closed project gets neither the Enable nor the Disable label, only the neutral Toggle
		// text.
		assertEquals("Toggle C++TESK Highlighting", action.getText());
	}

	/**
	 * The mappings are read again from LanguageManager on each call, so every check sees the
	 * current state.
	 */
	private static ProjectLanguageConfiguration mappings(IProject project) throws Exception {
		return LanguageManager.getInstance().getLanguageConfiguration(project);
	}

}
