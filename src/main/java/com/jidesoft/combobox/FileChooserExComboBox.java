/*
 * Combo box whose popup is a file-chooser panel, started from the current selection and from a
 * stored directory. Each popup builds its JFileChooser through the panel's factory method, then
 * hands it to customizeFileChooser so this combo box can adjust it before display. The directory
 * stored by setCurrentDirectory is read again each time a popup is created.
 */
package com.jidesoft.combobox;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * This is a ExComboBox which uses a JFileChooser as a popup.
 */
public class FileChooserExComboBox extends AbstractFileExComboBox {
    /**
     * Directory applied to every new popup; null until set.
     */
    private File currentDirectory;

    /**
     * Creates a FileChooserExComboBox and prepare to choose files via JFileChooser.
     *
     * @see javax.swing.JFileChooser
     */
    public FileChooserExComboBox() {
        super();
    }

    @Override
    public PopupPanel createPopupComponent() {
        FileChooserPanel popup;
        Object selectedItem = getSelectedItem();
        // A File selection seeds the panel with that File; when branchMode is 0 the popup is
        // returned here, otherwise control falls through and a second panel is built from the
        // selection's text.
        if (selectedItem instanceof File) {
            popup = new FileChooserPanel((File) selectedItem
            ) {
                @Override
                protected JFileChooser createFileChooser() {
                    JFileChooser fileChooser = super.createFileChooser();
                    FileChooserExComboBox.this.customizeFileChooser(fileChooser);
                    return fileChooser;
                }
            };
            if (PopupPanel.branchMode == 0) {
                popup.setCurrentDirectory(getCurrentDirectory());
                return popup;
            }
        }
        // Non-File selections, such as typed text, are passed as their toString() value; a null
        // selection gives an empty path.
        popup = new FileChooserPanel(selectedItem != null ? selectedItem.toString() : "") {
            @Override
            protected JFileChooser createFileChooser() {
                JFileChooser fileChooser = super.createFileChooser();
                FileChooserExComboBox.this.customizeFileChooser(fileChooser);
                return fileChooser;
            }
        };

        popup.setCurrentDirectory(getCurrentDirectory());
        return popup;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    public void setCurrentDirectory(File currentDirectory) {
        this.currentDirectory = currentDirectory;
    }
}
