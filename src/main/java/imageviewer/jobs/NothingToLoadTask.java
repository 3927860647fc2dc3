/*
 * Shows the localized nothing-to-load warning for a screen, replacing any dialog the screen
 * already holds.
 */
package imageviewer.jobs;

import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class NothingToLoadTask implements Runnable {
    final ScreenPanel owner;

    NothingToLoadTask(ScreenPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.dialog != null) {
            owner.dialog.dispose();
            owner.dialog = null;
        }
        // 2 and -1 are JOptionPane.WARNING_MESSAGE and DEFAULT_OPTION, giving a warning icon with
        // a single default button.
        final JOptionPane pane = new JOptionPane(ServiceLocator.getInstance().getString("warn.nothingToLoad.msg"), 2, -1);
        // The dialog is kept in owner.dialog so that CloseDialogTask can dispose it later.
        owner.dialog = pane.createDialog(owner, ServiceLocator.getInstance().getString("warn.dlg.generic.title"));
        owner.dialog.setLocationRelativeTo(owner);
        owner.dialog.setVisible(true);
    }
}
