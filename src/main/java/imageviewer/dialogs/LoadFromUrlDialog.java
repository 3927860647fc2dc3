/*
 * Builds a small dialog with a URL field and OK and Cancel buttons, all three routed to the single
 * actionPerformed handler. Cancel only closes the dialog. OK, or Enter in the field, closes it and
 * starts the load on a new thread, unless the field holds only whitespace; then nothing happens
 * and the dialog stays open. getLoadUrl assembles the final address from the settings and the
 * field, and it is read once, before the dialog is disposed.
 */
package imageviewer.dialogs;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;

import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Asks for the URL of a DICOM file and loads it. The field starts with the default load URL of the
 * user settings; the configured prefix and suffix are added around what the user typed.
 */
public class LoadFromUrlDialog extends JDialog implements ActionListener {

    private final ImageViewer viewer;
    private final JTextField urlField = new JTextField(40);
    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();

    public LoadFromUrlDialog(ImageViewer viewer, ScreenPanel targetScreen, boolean modal) {
        // The owner is the window that holds targetScreen, so the dialog stacks over that window.
        // Application-modal blocks every window of the application while the dialog is open, and
        // modeless blocks none.
        super(SwingUtilities.getWindowAncestor(targetScreen), ServiceLocator.getResources().getString("loadFromURLFrame.frameTitle"),
                modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.viewer = viewer;

        urlField.setText(UserSettings.getInstance().defaultLoadUrl);
        okButton.setText(ServiceLocator.getResources().getString("frame.generic.okCaption"));
        cancelButton.setText(ServiceLocator.getResources().getString("frame.generic.cancelCaption"));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        urlField.addActionListener(this);

        JPanel fieldPanel = new JPanel(new BorderLayout(6, 6));
        fieldPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        fieldPanel.add(new JLabel(ServiceLocator.getResources().getString("loadFromURLFrame.urlLabel")), BorderLayout.WEST);
        fieldPanel.add(urlField, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fieldPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(targetScreen);
    }

    /**
     * The URL as loaded: prefix, the typed text (trimmed), suffix.
     */
    public String getLoadUrl() {
        // The settings are read on every call, so a prefix or suffix changed while the dialog is
        // open is still applied. With prefix "p" and suffix "s", typing " a " gives "pas".
        return UserSettings.getInstance().autoPrependUrlPrefix + urlField.getText().trim() + UserSettings.getInstance().autoAppendUrlSuffix;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            dispose();
            return;
        }
        if (urlField.getText().trim().length() == 0) {
            return;
        }
        // The URL is captured in a final local before dispose, and the anonymous thread uses that
        // copy rather than reading the field.
        final String url = getLoadUrl();
        dispose();
        // The viewer waits until it is ready before loading, so the load leaves the event thread.
        Thread loader = new Thread(new Runnable() {
            public void run() {
                viewer.loadDICOMFile(url);
            }
        }, "LoadFromUrl");
        loader.start();
    }
}
