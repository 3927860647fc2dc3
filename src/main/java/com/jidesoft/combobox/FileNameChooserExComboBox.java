package com.jidesoft.combobox;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * <code>FileNameChooserExComboBox</code> is a combo box component that combines a text field, a button for opening a
 * PopupPanel and a list to pick from.
 * <p/>
 * <code>FileNameChooserExComboBox</code> will pop up the <code>JFileChooser</code> which can allow you to choose a file
 * for this combobox.
 */

public class FileNameChooserExComboBox extends FileChooserExComboBox {
    public FileNameChooserExComboBox() {
        // Values are typed as String, not File, even though a File selection is handled below.
        setType(String.class);
    }

    @Override
    public PopupPanel createPopupComponent() {
        Object item = getSelectedItem();
        FileNameChooserPanel panel;
        // A File selection seeds the panel with the file itself. Any other value is passed as
        // text, and null becomes an empty string.
        if (item instanceof File) {
            panel = new FileNameChooserPanel((File) item) {
                @Override
                protected JFileChooser createFileChooser() {
                    JFileChooser fileChooser = super.createFileChooser();
                    // Both branches send the chooser through customizeFileChooser, so the same
                    // settings apply whichever constructor built the panel.
                    customizeFileChooser(fileChooser);
                    return fileChooser;
                }
            };
        }
        else {
            panel = new FileNameChooserPanel(item != null ? item.toString() : "") {
                @Override
                protected JFileChooser createFileChooser() {
                    JFileChooser fileChooser = super.createFileChooser();
                    customizeFileChooser(fileChooser);
                    return fileChooser;
                }
            };
            // Only the text branch is given the combo box's current directory.
            panel.setCurrentDirectory(getCurrentDirectory());
        }

        return panel;
    }
}
