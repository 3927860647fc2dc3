/*
 * Popup panel that embeds a JFileChooser and turns its action events into the popup's selected
 * object. A constructor records either a File or a path string, and initComponents then builds the
 * chooser through createFileChooser, which subclasses override to customize it. On approve, the
 * chooser's selected file becomes the selected object; other commands re-set the existing
 * selection.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class FileChooserPanel extends PopupPanel {
    /**
     * Path used when no File was given; setCurrentDirectory can overwrite it with a File's
     * absolute path.
     */
    private String directoryPath;
    JFileChooser fileChooser;
    private File directory;

    public FileChooserPanel(String directoryPath) {
        this.directoryPath = directoryPath;
        initComponents();
    }

    public FileChooserPanel(File directory) {
        this.directory = directory;
        initComponents();
    }

    protected void initComponents() {
        setLayout(new BorderLayout());
        add(createFileChooserPanel(), BorderLayout.CENTER);
    }

    /**
     * The directory field is always updated first; when branchMode is 0, the call stops before the
     * chooser exists or on a null directory, and otherwise converts the File to its absolute path
     * before moving the chooser there.
     */
    public void setCurrentDirectory(File currentDirectory) {
        int i = PopupPanel.branchMode;
        this.directory = currentDirectory;
        if (i == 0) {
            if (fileChooser == null) {
                return;
            }
        }
        if (i == 0) {
            if (directory == null) {
                return;
            }
            directoryPath = this.directory.getAbsolutePath();
        }
        fileChooser.setCurrentDirectory(new File(directoryPath));
    }

    protected JComponent createFileChooserPanel() {
        fileChooser = createFileChooser();
        fileChooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // For example, APPROVE_SELECTION stores the chosen file, while a cancel command
                // re-sets the current selected object; when branchMode is 0, a null command is
                // handled the same way as cancel.
                int i = PopupPanel.branchMode;
                String command = e.getActionCommand();
                if (i == 0) {
                    if (command == null) {
                        setSelectedObject(getSelectedObject());
                        return;
                    }
                    command = e.getActionCommand();
                }
                if (command.equals(JFileChooser.APPROVE_SELECTION)) {
                    setSelectedObject(fileChooser.getSelectedFile());
                    if (i == 0) {
                        return;
                    }
                }
                setSelectedObject(getSelectedObject());
            }
        });
        // The popup's title follows the chooser's dialog title.
        setTitle(fileChooser.getDialogTitle());
        return fileChooser;
    }

    protected JFileChooser createFileChooser() {
        // A File given to the constructor is both the start directory and the preselected entry;
        // otherwise the path string is used for both.
        if (directory != null) {
            JFileChooser fileChooser = new JFileChooser(directory);
            fileChooser.setSelectedFile(directory);
            return fileChooser;
        }
        else {
            JFileChooser fileChooser = new JFileChooser(directoryPath);
            // Any exception from preselecting the path is ignored, so the chooser is still
            // returned.
            try {
                fileChooser.setSelectedFile(new File(directoryPath));
            }
            catch (Exception e) {
            }
            return fileChooser;
        }
    }

    @Override
    public boolean needsButtons() {
        // The embedded JFileChooser shows its own approve and cancel buttons, so the popup needs
        // none.
        return false;
    }
}
