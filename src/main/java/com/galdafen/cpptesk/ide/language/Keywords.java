/*
 * Defines a CDT language that keeps GPPLanguage's C++ parsing but gives it its own id and display
 * name. It uses CppTesKScannerExtensionConfiguration for scanner setup.
 */
package com.galdafen.cpptesk.ide.language;

import org.eclipse.cdt.core.dom.ast.gnu.cpp.GPPLanguage;
import org.eclipse.cdt.core.dom.parser.IScannerExtensionConfiguration;
import org.eclipse.cdt.core.model.ICLanguageKeywords;
import org.eclipse.cdt.core.parser.IScannerInfo;

public class Keywords extends GPPLanguage implements ICLanguageKeywords {      
    
    public Object getAdapter(Keywords adapter) {
        if (ICLanguageKeywords.class.equals(adapter)) {
            return this;
        }
        return super.getAdapter(adapter.getClass());
    }
    
	@Override
    public String getId() {
        return "com.galdafen.cpptesk.ide.language.Keywords";
    }
    
	@Override
    public String getName() {
        return "C++Tesk Extension";
    }

    /**
     * Returns a new configuration instance on each call, whatever the scanner info.
     */
    protected IScannerExtensionConfiguration getScannerExtensionConfiguration(IScannerInfo info) {
        return new CppTesKScannerExtensionConfiguration();
    }    
    
}
