package com.galdafen.cpptesk.ide;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Helpers shared by the actions: the plug-in's console and the searches through a project.
 * Folders are given as workspace full paths ("/project/folder"), files as absolute file system
 * paths.
 */
public class CppTesKUtils {

	/** Name of the plug-in's console in the Console view. */
	private static final String CONSOLE_NAME = "C++TesK";

	/**
	 * Prints a line to the plug-in's console and shows it in the Console view.
	 */
	public static void printToConsole(String message) {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		MessageConsole console = null;
		for (IConsole existing : manager.getConsoles()) {
			// There is no break, so the last matching console wins. A console of this name that is
			// not a MessageConsole is passed over.
			if (CONSOLE_NAME.equals(existing.getName()) && existing instanceof MessageConsole) {
				console = (MessageConsole) existing;
			}
		}
		// The console is added only when none exists, so repeated calls reuse one entry in the
		// Console view.
		if (console == null) {
			console = new MessageConsole(CONSOLE_NAME, null);
			manager.addConsoles(new IConsole[] { console });
		}
		// Each call opens and closes its own stream; the console itself stays registered.
		try (MessageConsoleStream stream = console.newMessageStream()) {
			stream.println(message);
		} catch (IOException e) {
			e.printStackTrace();
		}
		manager.showConsoleView(console);
	}

	/**
	 * Adds each folder of the container (itself included) that holds a file with one of the
	 * extensions; the build folder is left out.
	 */
	public static void getSourcePaths(IContainer container, String buildDirName, List<String> folders,
			List<String> extensions) {
		try {
			// members() throws CoreException when the container does not exist or its project is
			// closed. The catch then leaves the list unchanged for this container.
			for (IResource member : container.members()) {
				if (member instanceof IFolder && !member.getName().equals(buildDirName)) {
					getSourcePaths((IFolder) member, buildDirName, folders, extensions);
				} else if (member instanceof IFile && extensions.contains(member.getFileExtension())
						&& !folders.contains(container.getFullPath().toPortableString())) {
					folders.add(container.getFullPath().toPortableString());
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds every file of the container with one of the extensions, the build folder included,
	 * since the build writes the object files there.
	 */
	public static void getAllSources(IContainer container, String buildDirName, List<String> files,
			List<String> extensions) {
		try {
			for (IResource member : container.members()) {
				if (member instanceof IFolder) {
					getAllSources((IFolder) member, buildDirName, files, extensions);
				} else if (member instanceof IFile && extensions.contains(member.getFileExtension())) {
					// Absolute file system paths are added without any duplicate check.
					files.add(member.getLocation().toPortableString());
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds each folder outside the build folder that holds a file of that name containing the
	 * text.
	 */
	public static void getFolderWithFile(IContainer container, String fileName, String buildDirName,
			String containedText, List<String> folders) {
		try {
			for (IResource member : container.members()) {
				if (member instanceof IFolder && !member.getName().equals(buildDirName)) {
					getFolderWithFile((IFolder) member, fileName, buildDirName, containedText, folders);
				} else if (member instanceof IFile && member.getName().equals(fileName)) {
					// The whole file is read as UTF-8. An exception ends the walk of this
					// container only; the calling level goes on.
					try (InputStream in = ((IFile) member).getContents()) {
						if (new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(containedText)) {
							folders.add(container.getFullPath().toPortableString());
						}
					}
				}
			}
		} catch (CoreException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds each file of the container with that name.
	 */
	public static void findFile(String fileName, IContainer container, List<String> files) {
		try {
			for (IResource member : container.members()) {
				if (member instanceof IFolder) {
					findFile(fileName, (IFolder) member, files);
				} else if (member.getName().equals(fileName)) {
					files.add(member.getLocation().toPortableString());
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

}
