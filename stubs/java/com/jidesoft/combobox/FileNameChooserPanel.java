// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.FileNameChooserPanel (not served): the file
// chooser popup panel that selects the chosen file's path as a String.
package com.jidesoft.combobox;

import java.io.File;

public class FileNameChooserPanel extends FileChooserPanel {
    public FileNameChooserPanel(String path) {
        super(path);
    }

    public FileNameChooserPanel(File file) {
        super(file);
    }

    @Override
    public void setSelectedObject(Object object) {
        super.setSelectedObject(object instanceof File ? ((File) object).getAbsolutePath() : object);
    }
}
