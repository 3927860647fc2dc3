/*
 * Shows the dialog's playback position as hours:minutes:seconds, adding the total duration when it
 * is known. It moves the position slider to match unless the user is dragging it, then packs the
 * dialog. Both values are treated as milliseconds.
 */
package imageviewer.dialogs;

import elrono.util.StringUtil;

/**
 * Update the duration display and the slider position.
 *
 */
class UpdateTimeDisplayTask implements Runnable {
    final DictationDialog dialog;

    UpdateTimeDisplayTask(DictationDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        // Set the new text on the duration display.
        long hours = (dialog.position / 1000) / 3600;
        long minutes = ((dialog.position / 1000) - hours * 3600) / 60;

        String text =
                StringUtil.padNumber((int) hours, 2) + ":" +
                StringUtil.padNumber((int) minutes, 2) + ":" +
                StringUtil.padNumber((int) ((dialog.position / 1000) - (hours * 3600) - (minutes * 60)), 2);

        // A duration of -1 means unknown, so only the position is shown.
        if (dialog.duration != -1) {
            hours = (dialog.duration / 1000) / 3600;
            minutes = ((dialog.duration / 1000) - hours * 3600) / 60;

            text += " / " +
                    StringUtil.padNumber((int) hours, 2) + ":" +
                    StringUtil.padNumber((int) minutes, 2) + ":" +
                    StringUtil.padNumber((int) ((dialog.duration / 1000) - (hours * 3600) - (minutes * 60)), 2);
        }

        dialog.durationValue.setText(text);

        // Handle the slider.
        synchronized (dialog.positionSlider) {
            // With positionFromFile set, the slider is held at 0 and its range is left alone.
            // Otherwise its range becomes 0 to the duration and its value the position. In both
            // cases a slider being dragged or adjusted is not moved.
            if (dialog.positionFromFile) {
                    if (!dialog.draggingSlider && !dialog.positionSlider.getValueIsAdjusting()) {
                        dialog.positionSlider.setValue(0);
                    }
            }
            else {
                    dialog.positionSlider.setMinimum(0);
                    dialog.positionSlider.setMaximum(
                            (int) (dialog.duration));

                    if (!dialog.draggingSlider && !dialog.positionSlider.getValueIsAdjusting()) {
                        dialog.positionSlider.setValue((int) dialog.position);
                    }
            }
        }

        dialog.pack();
    }
}
