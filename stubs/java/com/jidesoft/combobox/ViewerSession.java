// Stand-in for the commercial JIDE combobox resource strings (not served), under the name its in-tree caller
// (MultilineStringComboBox) gives it: the texts of the combo box popups.
package com.jidesoft.combobox;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

public class ViewerSession extends ListResourceBundle {
    private static final Object[][] CONTENTS = {
            {"ComboBox.multilineStringTitle", "Edit Text"},
    };
    private static final ViewerSession INSTANCE = new ViewerSession();

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }

    public static ResourceBundle getResourceBundle(Locale locale) {
        return INSTANCE;
    }
}
