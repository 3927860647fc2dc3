/*
 * Stand-in for the commercial JIDE docking resources (not served): the strings of the frame
 * title bar buttons and the undo entries, from DockingBundle.
 */
package com.jidesoft.docking;

import java.util.Locale;
import java.util.ResourceBundle;

public class DockingResources {
    public static final String BASENAME = "com.jidesoft.docking.DockingBundle";

    public static ResourceBundle getResourceBundle(Locale locale) {
        return ResourceBundle.getBundle(BASENAME, locale);
    }
}
