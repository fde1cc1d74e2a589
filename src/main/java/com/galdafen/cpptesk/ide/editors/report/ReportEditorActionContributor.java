/*
 * Adds nothing to TextEditorActionContributor, so the editor gets the standard text-editing
 * actions.
 */
package com.galdafen.cpptesk.ide.editors.report;

import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.editors.text.TextEditorActionContributor;

public class ReportEditorActionContributor extends TextEditorActionContributor
    implements IEditorActionBarContributor {

}
