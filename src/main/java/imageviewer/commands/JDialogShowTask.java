/*
 * Prepares a dictation dialog and shows it: initialize runs before the dialog becomes visible, and
 * centring comes after.
 */
package imageviewer.commands;

import imageviewer.dialogs.DictationDialog;

class JDialogShowTask implements Runnable {

    final DictationDialog dialog;
    final ReportCommands owner;

    JDialogShowTask(ReportCommands commands, DictationDialog dictationDialog) {
        owner = commands;
        dialog = dictationDialog;
    }

    public void run() {
        dialog.initialize();
        dialog.setVisible(true);
        dialog.centerOnOwner();
    }
}
