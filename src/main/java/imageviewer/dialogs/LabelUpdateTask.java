/*
 * Sets the dictation dialog's warning label to the given text and icon. It then packs the dialog
 * to fit the changed label, revalidates it and repaints it.
 */
package imageviewer.dialogs;

import javax.swing.Icon;

class LabelUpdateTask implements Runnable {
    final String text;
    final Icon icon;
    final DictationDialog dialog;

    /**
     * Package constructor.
     */
    LabelUpdateTask(
            final DictationDialog dialog,
            final String text,
            final Icon icon) {
        this.dialog = dialog;
        this.text = text;
        this.icon = icon;
    }

    public void run() {
        dialog.warningLabel.setText(
                text);
        dialog.warningLabel.setIcon(
                icon);

        dialog.pack();
        dialog.revalidate();

        dialog.repaint();
    }
}
