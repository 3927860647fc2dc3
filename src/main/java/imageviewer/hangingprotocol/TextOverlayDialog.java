/*
 * Builds a modal editor around a HangingProtocolFramePanel with OK and Cancel buttons. The caller
 * runs refreshEditor, shows the dialog, and reads getResult once setVisible returns. Only onOk
 * calls saveToParams.
 */
package imageviewer.hangingprotocol;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import elrono.cadmarker.HangingProtocolFrame;
import elrono.resources.ServiceLocator;

/**
 * Modal dialog that edits one overlay text (a HangingProtocolFrame) in a HangingProtocolFramePanel.
 * OK writes the controls back into the frame; the frame is left untouched otherwise.
 */
public class TextOverlayDialog extends JDialog
{
    /**
     * Starts at 1 so that a dialog closed from its title bar reads as cancelled. Only OK sets 0.
     */
    private int result = 1;

    private final HangingProtocolFramePanel editor;

    public TextOverlayDialog(Dialog parent, HangingProtocolFrame frame)
    {
        // The dialog is modal, so setVisible(true) blocks the caller until onOk, onCancel or the
        // title bar hides it.
        super(parent, true);

        setTitle(ServiceLocator.getResources().getString("textOverlay.viewModify"));

        editor = new HangingProtocolFramePanel(frame);
        editor.onInit();

        JButton okButton = new JButton(ServiceLocator.getResources().getString("frame.generic.okCaption"));
        okButton.addActionListener(this::onOk);
        JButton cancelButton = new JButton(ServiceLocator.getResources().getString("frame.generic.cancelCaption"));
        cancelButton.addActionListener(this::onCancel);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(editor, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
        // Pressing Enter in the editor triggers OK, which saves.
        getRootPane().setDefaultButton(okButton);

        // Packing after every component is added sizes the dialog to fit them; centering
        // afterwards needs that size.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Loads the frame's current values into the editor; call before showing the dialog.
     */
    public void refreshEditor()
    {
        editor.loadFromParams();
        editor.resetPreview();
    }

    /**
     * @return <code>0</code> if the dialog was closed with OK, <code>1</code> otherwise
     */
    public int getResult()
    {
        return result;
    }

    private void onOk(ActionEvent evt)
    {
        // Values are saved and the result set before hiding, because hiding a modal dialog
        // releases the waiting caller.
        editor.saveToParams();
        result = 0;
        setVisible(false);
    }

    private void onCancel(ActionEvent evt)
    {
        // Resetting to 1 keeps an earlier OK on the same dialog from reading as accepted.
        result = 1;
        setVisible(false);
    }
}
