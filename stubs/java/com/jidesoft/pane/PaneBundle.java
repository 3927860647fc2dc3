/*
 * Part of the OutlookTabbedPane stand-in (not served): its English strings.
 */
package com.jidesoft.pane;

import java.util.ListResourceBundle;

public class PaneBundle extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        return new Object[][]{
                {"OutlookTabbedPane.option.title", "Navigation Pane Options"},
                {"OutlookTabbedPane.display", "Display buttons in this order"},
                {"OutlookTabbedPane.option.moveUp", "Move Up"},
                {"OutlookTabbedPane.option.moveUp.mnemonic", "U"},
                {"OutlookTabbedPane.option.moveDown", "Move Down"},
                {"OutlookTabbedPane.option.moveDown.mnemonic", "D"},
                {"OutlookTabbedPane.option.reset", "Reset"},
                {"OutlookTabbedPane.option.reset.mnemonic", "R"},
                {"OutlookTabbedPane.showFewerButtons", "Show Fewer Buttons"},
                {"OutlookTabbedPane.options", "Navigation Pane Options..."},
        };
    }
}
