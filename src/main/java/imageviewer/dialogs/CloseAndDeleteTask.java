/*
 * Runs the dictation dialog's close-and-delete step. If the study is not marked as dictated, it
 * first shows an error message. It then deletes the recording file if one exists and disposes the
 * dialog. The message is only a warning: deletion and disposal happen either way.
 */
package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;

import java.io.File;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

/**
 * Delete the recording file and close.
 *
 */
class CloseAndDeleteTask implements Runnable {
    final DictationDialog dialog;

    /**
     * Package constructor.
     */
    CloseAndDeleteTask(
            final DictationDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        // Warn if the study status was not set to dictated.
        if (!dialog.study.isDictated()) {
            GUIUtil.showMessageDialog(
                    dialog.studyPanel,
                    ServiceLocator.getResources().getString("err.dlg.studyStatusDictatedNotSet.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"),
                    JOptionPane.ERROR_MESSAGE);
        }

        File file = dialog.recordingFile();
        boolean result = false;

        if (file.exists()) {
            result = file.delete();
        }

        dialog.dispose();
    }
}
