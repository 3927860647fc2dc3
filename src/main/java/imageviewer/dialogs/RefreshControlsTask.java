/*
 * Copies the dictation dialog's state fields onto its controls: button captions and icons, the
 * voice and status labels, and the enabled state of each action. It then packs the dialog so it
 * fits the new captions. It only reads fields, so the dialog's flags must be updated before this
 * runs.
 */
package imageviewer.dialogs;

/**
 * Refresh dialog status.
 *
 */
class RefreshControlsTask implements Runnable {
    final DictationDialog dialog;

    /**
     * Package constructor.
     */
    RefreshControlsTask(
            final DictationDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        dialog.playButton.setText(
                dialog.playButtonCaption);
        dialog.playButton.setIcon(
                dialog.primaryIcon);
        dialog.playAction.setEnabled(
                dialog.hasRecording);

        dialog.recordButton.setText(
                dialog.recordCaption);
        dialog.recordButton.setIcon(
                dialog.secondaryIcon);

        // The four recording actions need canRecord and a dialog that is not read-only; on
        // booleans, & gives the same result as && here. For example, canRecord true with readOnly
        // true disables all four.
        dialog.recordAction.setEnabled(
                dialog.canRecord & !dialog.readOnly);
        dialog.appendAction.setEnabled(
                dialog.canRecord & !dialog.readOnly);
        dialog.insertAction.setEnabled(
                dialog.canRecord & !dialog.readOnly);
        dialog.overwriteAction.setEnabled(
                dialog.canRecord & !dialog.readOnly);
        dialog.stopAction.setEnabled(
                dialog.isRecording);
        dialog.saveAction.setEnabled(
                dialog.canStop & !dialog.readOnly);
        dialog.cancelAction.setEnabled(
                dialog.canPlay);

        dialog.voiceNoLabel.setText(
                dialog.presentLabel);

        dialog.statusValue.setText(
                dialog.statusText);

        // The slider and the seek controls are enabled only during playback.
        dialog.positionSlider.setEnabled(
                dialog.playing);

        dialog.seekStartAction.setEnabled(
                dialog.playing);
        dialog.seekEndAction.setEnabled(
                dialog.playing);
        dialog.fastForwardAction.setEnabled(
                dialog.playing);
        dialog.rewindAction.setEnabled(
                dialog.playing);

        dialog.pack();
    }
}
