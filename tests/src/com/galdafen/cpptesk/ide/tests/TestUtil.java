package com.galdafen.cpptesk.ide.tests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.function.Consumer;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.language.settings.providers.ScannerDiscoveryLegacySupport;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.extension.impl.CDataFactory;
import org.eclipse.cdt.core.settings.model.extension.impl.CDefaultConfigurationData;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.internal.ObjectActionContributorManager;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Shared helper of the tests: projects, selection, the plug-in's actions as the workbench
 * contributes them, and answers to dialogs.
 */
@SuppressWarnings("restriction")
public class TestUtil {

	/** Dispatches UI events for the given time. */
	public static void waitUi(long millis) {
		// Must run on the UI thread; elsewhere getCurrent gives null.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					// Sleeps only when no event was pending, so a busy queue drains without delay.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupt ends the wait early.
					return;
				}
			}
		}
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Creates an open CDT project with one configuration, replacing any earlier one. */
	public static IProject cdtProject(String name) throws Exception {
		return cdtProject(name, null);
	}

	/** Creates the project in that folder, or in the workspace folder if null. */
	public static IProject cdtProject(String name, IPath location) throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		// Deletes any earlier project with its contents; a missing project is no error.
		project.delete(true, true, null);
		IProjectDescription projectDescription = workspace.newProjectDescription(name);
		// A null location means the default folder in the workspace.
		projectDescription.setLocation(location);
		CCorePlugin.getDefault().createCDTProject(projectDescription, project, null);
		// Settings are kept in the configuration itself, as with projects of older CDT releases.
		ScannerDiscoveryLegacySupport.setLanguageSettingsProvidersFunctionalityEnabled(project, false);
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		ICProjectDescription description = manager.createProjectDescription(project, false, true);
		CDefaultConfigurationData data = new CDefaultConfigurationData("cfg", "cfg", null);
		data.initEmptyData();
		CDataFactory factory = CDataFactory.getDefault();
		// A single language setting, g++ for C++ sources, holding all kinds of setting entries.
		factory.link(data.getRootFolderData(), factory.createLanguageData(data, data.getRootFolderData(), "gpp", "C++",
				"org.eclipse.cdt.core.g++", ICSettingEntry.ALL, new String[] { "org.eclipse.cdt.core.cxxSource" }, true));
		data.setModified(false);
		description.createConfiguration(CCorePlugin.DEFAULT_PROVIDER_ID, data);
		manager.setProjectDescription(project, description);
		return project;
	}

	/** Writes the file, with its folders, into the project. */
	public static IFile file(IProject project, String path, String text) throws Exception {
		IFile file = project.getFile(path);
		for (IContainer folder = file.getParent(); !folder.exists(); folder = folder.getParent()) {
			((IFolder) folder).create(true, true, null);
		}
		// Fails if the file exists, so each test writes into a fresh project.
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	/** Runs the command in the folder and waits for it to succeed. */
	public static void exec(File folder, String... command) throws Exception {
		// inheritIO sends the command's output to the test log.
		Process process = new ProcessBuilder(command).directory(folder).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException(String.join(" ", command) + " failed");
		}
	}

	/** The text of the plug-in's console, after the given time for pending output. */
	public static String console(long millis) {
		waitUi(millis);
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			// Gives the first console with the plug-in's name, or "" if none was created yet.
			if (console.getName().equals("C++TesK")) {
				return ((TextConsole) console).getDocument().get();
			}
		}
		return "";
	}

	/** The browser editors of the page that show the address. */
	public static long browsers(String url) {
		// Counts only browser editors whose tooltip equals the address exactly.
		return java.util.Arrays.stream(page().getEditorReferences()).filter(r -> r.getId().equals("org.eclipse.ui.browser.editor")
				&& r.getTitleToolTip().equals(url)).count();
	}

	/** Selects the resources in the Project Explorer, which becomes the active part. */
	public static IViewPart select(IResource... resources) throws Exception {
		IViewPart view = page().showView(IPageLayout.ID_PROJECT_EXPLORER);
		// The view first takes in resources that were just created.
		waitUi(200);
		((ISetSelectionTarget) view).selectReveal(new StructuredSelection(resources));
		// Lets the selection reach the action delegates before the caller runs them.
		waitUi(200);
		return view;
	}

	/** The action of the plug-in's menu with that id, as the action set contributes it. */
	public static IAction menuAction(String id) {
		WorkbenchWindow window = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Looks up the plug-in's menu first, then the action within it.
		return ((ActionContributionItem) item(item(window.getMenuBarManager(), "com.galdafen.cpptesk.ide.menu"), id)).getAction();
	}

	/** The action with that id in the context menu of the view, for its current selection. */
	public static IAction popupAction(IViewPart view, String id) {
		MenuManager menu = new MenuManager();
		// Object contributions go into the "additions" group, so the menu must have it.
		menu.add(new Separator("additions"));
		ObjectActionContributorManager.getManager().contributeObjectActions(view, menu,
				view.getSite().getSelectionProvider(), new HashSet<>());
		return ((ActionContributionItem) item(menu, id)).getAction();
	}

	private static IContributionItem item(Object manager, String id) {
		IContributionItem item = ((IContributionManager) manager).find(id);
		// Action sets wrap their items, possibly more than once; unwrap them to reach the action.
		while (item instanceof SubContributionItem) {
			item = ((SubContributionItem) item).getInnerItem();
		}
		return item;
	}

	/** Runs the answer on the shell with that title once it opens. */
	public static void answer(String title, Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		// Polls every 100 ms from the event loop that the dialog runs. If no such shell ever
		// opens, polling goes on for the rest of the session.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// Visible only, so a shell still being built is not answered too early.
					if (title.equals(shell.getText()) && shell.isVisible()) {
						answer.accept(shell);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Presses the button with that label in the shell, which must show it whole to be clicked;
	 * otherwise closes the shell, so that the action goes on without the answer and the test fails.
	 */
	public static void press(Shell shell, String label) {
		Button button = find(shell, Button.class, label);
		// Button bounds are relative to the button's parent; they are mapped into shell
		// coordinates to compare with the client area.
		Rectangle bounds = shell.getDisplay().map(button.getParent(), shell, button.getBounds());
		if (!shell.getClientArea().intersection(bounds).equals(bounds)) {
			shell.close();
			throw new AssertionError(label + " at " + bounds + " lies outside " + shell.getClientArea());
		}
		// A Selection event is sent directly instead of a real click.
		button.notifyListeners(SWT.Selection, null);
	}

	/** The first control of that class in the tree below the control, with that text if given. */
	public static <T extends Control> T find(Control control, Class<T> type, String text) {
		// Pre-order, depth first: the control itself is checked before its children.
		if (type.isInstance(control) && (text == null || text.equals(textOf(control)))) {
			return type.cast(control);
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Control control) {
		// Mnemonic ampersands are dropped, so "&OK" matches "OK". Controls other than buttons and
		// labels have null text and match only when no text is given.
		return control instanceof Button ? ((Button) control).getText().replace("&", "")
				: control instanceof Label ? ((Label) control).getText() : null;
	}

}
