// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.AbstractFileExComboBox (not served): the base
// of the file combo boxes; subclasses adjust the file chooser in customizeFileChooser.
package com.jidesoft.combobox;

import java.io.File;

import javax.swing.JFileChooser;

public abstract class AbstractFileExComboBox extends ExComboBox {
    public AbstractFileExComboBox() {
        super(DROPDOWN);
        setType(File.class);
    }

    /** Called with each file chooser the popup creates; nothing by default. */
    protected void customizeFileChooser(JFileChooser fileChooser) {
    }
}
