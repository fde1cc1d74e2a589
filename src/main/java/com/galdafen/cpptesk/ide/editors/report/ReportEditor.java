/*
 * Adds nothing to TextEditor, so files open as plain editable text.
 */
package com.galdafen.cpptesk.ide.editors.report;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditor;

public class ReportEditor extends TextEditor implements IEditorPart {

}
