/*
 * Shows a modal, resizable window that reports decoding errors. It holds a heading, an error icon,
 * a scrollable pane that renders the caller's message as HTML, and one OK button. The constructor
 * stores the viewer, study and message before building the layout, so the message is already set
 * when buildLayout reads it. Pressing OK, pressing Enter or closing the window all hide the
 * dialog, and because it is modal a caller's setVisible(true) returns at that point.
 * OkButtonListener forwards the button's action to onOkClicked.
 */
package imageviewer.dialogs;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import elrono.resources.ServiceLocator;

/**
 * A dialog to show details concerning decoding errors.
 */
public class DecodingErrorDialog extends JDialog {
    private ImageViewer viewer = null;
    private ScreenPanel study = null;

    // Actual result.
    private int result = 1;

    // Display details.
    private String message = "";

    // Components.
    private JLabel headingLabel = new JLabel();
    private JLabel iconLabel = new JLabel();
    private JEditorPane detailsPane = new JEditorPane();
    private JButton okButton = new JButton();

    /**
     * Prepare the dialog.
     */
    public DecodingErrorDialog(
            final ImageViewer viewer,
            final ScreenPanel study,
            final String message) {
        // The study must not be null, because its owner frame is read before any field is
        // assigned. The argument true makes the dialog modal. The title comes from the viewer
        // configuration, not from the resource bundle used for the other texts.
        super(
                study.getOwnerFrame(),
                ViewerSession.getInstance().viewerConfig.getString(
                "err.dlg.decodingErrorsFrame.title"),
                true);

        // Initialize fields.
        this.viewer = viewer;
        this.study = study;
        this.message = message;

        // Enabling window events lets processWindowEvent receive closing events even though no
        // WindowListener is added.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // A failure while building is only printed, so the dialog can still be shown with whatever
        // layout was built before the failing step.
        try {
            buildLayout();

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildLayout() {
        setSize(600, 450);
        setResizable(true);

        JPanel mainPanel = new JPanel();

        // Main panel.
        viewer.configurePanel(mainPanel, "err.dlg.decodingErrorsFrame.frameTitle", null);

        JPanel textPanel = new JPanel();

        // Labels.
        viewer.configureLabel(
                headingLabel,
                "err.dlg.decodingErrorsFrame.headingLabel",
                null,
                null,
                null,
                false);

        // Replaces whatever text configureLabel set with one HTML label that stacks the heading
        // and the details heading, separated by a blank line.
        headingLabel.setText(
                "<html>" +
                ServiceLocator.getResources().getString(
                "err.dlg.decodingErrorsFrame.headingLabel") +
                "<br><br>" +
                ServiceLocator.getResources().getString(
                "err.dlg.decodingErrorsFrame.detailsHeadingLabel") +
                "</html>");

        viewer.configureLabel(
                iconLabel,
                null,
                null,
                null,
                "Error.png",
                false);

        // Edit pane.
        detailsPane.setFont(
                GUIUtil.defaultFont);
        detailsPane.putClientProperty(
                "JEditorPane.honorDisplayProperties",
                Boolean.TRUE);
        detailsPane.setEditable(false);

        // The content type must be set before setText so the message is parsed as HTML rather than
        // shown as plain text.
        detailsPane.setContentType(
                "text/html");
        detailsPane.setText(
                message);

        JScrollPane scrollPane = new JScrollPane(detailsPane);

        // Buttons.
        viewer.configureButton(
                okButton,
                "err.dlg.decodingErrorsFrame.okCaption",
                null,
                null,
                null,
                true,
                true,
                null);
        okButton.addActionListener(
                new OkButtonListener(this));

        textPanel.setLayout(new BorderLayout(5, 5));
        textPanel.add(headingLabel, BorderLayout.NORTH);
        textPanel.add(scrollPane, BorderLayout.CENTER);
        textPanel.add(okButton, BorderLayout.SOUTH);

        mainPanel.setLayout(new BorderLayout(10, 0));
        mainPanel.add(iconLabel, BorderLayout.WEST);
        mainPanel.add(textPanel, BorderLayout.CENTER);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Centering on the owner uses the size set at the start of this method.
        setLocationRelativeTo(
                this.getOwner());

        okButton.setDefaultCapable(true);
        // With OK as the root pane's default button, pressing Enter triggers it.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Respond to <code>okButton</code> being pressed: set the result and hide
     * the dialog.
     */
    public void onOkClicked(final ActionEvent event) {
        // OK_OPTION is 0, which replaces the initial value 1.
        result = JOptionPane.OK_OPTION;

        setVisible(false);
    }

    /**
     * Process window events for this dialog window.
     */
    protected void processWindowEvent(final WindowEvent event) {
        super.processWindowEvent(event);

        if (event.getID() == WindowEvent.WINDOW_ACTIVATED) {

        }

        // Closing the window hides it just as OK does, but leaves result unchanged.
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            setVisible(false);
        }
    }
}
