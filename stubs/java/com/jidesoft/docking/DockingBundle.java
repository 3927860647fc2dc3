/*
 * Part of the JIDE docking stand-in (not served): the English strings of DockingResources.
 */
package com.jidesoft.docking;

import java.util.ListResourceBundle;

public class DockingBundle extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        return new Object[][]{
                {"DockableFrameTitlePane.closeText", "Close"},
                {"DockableFrameTitlePane.closeTooltip", "Close"},
                {"DockableFrameTitlePane.autohideText", "Autohide"},
                {"DockableFrameTitlePane.autohideTooltip", "Autohide"},
                {"DockableFrameTitlePane.hideAutohideText", "Hide"},
                {"DockableFrameTitlePane.hideAutohideTooltip", "Hide"},
                {"DockableFrameTitlePane.floatingText", "Floating"},
                {"DockableFrameTitlePane.floatingTooltip", "Toggle floating"},
                {"DockableFrameTitlePane.dockableText", "Dockable"},
                {"DockableFrameTitlePane.dockableTooltip", "Toggle dockable"},
                {"DockableFrameTitlePane.maximizeText", "Maximize"},
                {"DockableFrameTitlePane.maximizeTooltip", "Maximize or restore"},
                {"Undo.toggleAutohide", "Toggle Autohide"},
                {"Undo.hide", "Hide"},
                {"Undo.toggle", "Toggle Floating"},
                {"Undo.maximize", "Maximize"},
                {"Undo.restore", "Restore"},
        };
    }
}
