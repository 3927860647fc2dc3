package imageviewer.dialogs;

import javax.swing.Icon;

/**
 * Updates the text and icon of the dialog's status label and refreshes the dialog.
 */
class SetTitleAndIconTask implements Runnable {

    final String text;
    final Icon icon;
    final CreateEditSRDialog dialog;

    SetTitleAndIconTask(CreateEditSRDialog parent, String text, Icon icon) {
        dialog = parent;
        // Text and icon are captured at construction, so later changes by the caller are not seen.
        this.text = text;
        this.icon = icon;
    }

    @Override
    public void run() {
        // Touches Swing components, so this should run on the event dispatch thread.
        dialog.errorLabel.setText(text);
        dialog.errorLabel.setIcon(icon);
        // Packs because new text or icon can change the label's preferred size.
        dialog.pack();
        dialog.revalidate();
        dialog.repaint();
    }
}
