// Stand-in for the commercial JIDE grid class com.jidesoft.grid.GridResource (not served): the strings of the
// grid's menus and dialogs.
package com.jidesoft.grid;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

public class GridResource extends ListResourceBundle {
    private static final Object[][] CONTENTS = {
            {"TableColumnChooser.dialogTitle", "Choose Columns"},
            {"TableColumnChooser.hideColumn", "Hide Column"},
            {"TableColumnChooser.showAllColumns", "Show All Columns"},
            {"TableColumnChooser.resetColumns", "Reset Columns"},
            {"TableColumnChooser.moreColumns", "More Columns..."},
            {"TableColumnChooser.autoResize", "Auto Resize This Column"},
            {"TableColumnChooser.autoResizeAll", "Auto Resize All Columns"},
            {"Filter.FilterChooserDialogTitle", "Choose Columns to Search"},
            {"Filter.searchAll", "All Columns"},
            {"Filter.keepParentNode", "Keep Parent Node"},
            {"Filter.keepAllChildren", "Keep All Children"},
            {"Filter.moreColumns", "More Columns..."},
    };
    private static final GridResource INSTANCE = new GridResource();

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }

    public static ResourceBundle getResourceBundle(Locale locale) {
        // The locale is ignored in this stub, which always gives these English strings; JIDE's
        // GridResource looks up the bundle for the given locale.
        return INSTANCE;
    }
}
