/*
 * Sets the dialog's warning label text and icon, then packs, revalidates and repaints so the
 * dialog resizes to fit the new content.
 */
package imageviewer.dialogs;

import javax.swing.Icon;

class UpdateLabelTask implements Runnable {
    final String text;
    final Icon icon;
    final CreateEditSRDialog2 viewer;

    UpdateLabelTask(CreateEditSRDialog2 viewer, String text, Icon icon) {
        this.viewer = viewer;
        this.text = text;
        this.icon = icon;
    }

    @Override
    public void run() {
        viewer.warningLabel.setText(text);
        viewer.warningLabel.setIcon(icon);
        viewer.pack();
        viewer.revalidate();
        viewer.repaint();
    }
}
