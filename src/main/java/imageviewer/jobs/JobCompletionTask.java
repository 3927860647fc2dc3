package imageviewer.jobs;

import imageviewer.settings.ServerSettings;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.WaitLayerUI;

import javax.swing.SwingUtilities;

/**
 * The AE titles are loaded inside run itself; only the combo box follow-up is queued with
 * invokeLater.
 */
class JobCompletionTask implements Runnable {
    JobCompletionTask(PatientsStudiesPanel panel) {
        this.outer = panel;
    }

    final PatientsStudiesPanel outer;

    /**
     * Loads the AE title lists while the dialog's wait layer is shown.
     */
    @Override
    public void run() {
        try {
            // Set the wait layer on the specified dialog and start it if it is not null:
            WaitLayerUI aDialogWaitLayer = GUIUtil.getDialogWaitLayer(outer.getDialog());
            if (aDialogWaitLayer != null) {
                aDialogWaitLayer.start();
            }

            // Outside query mode nothing is loaded, so the combo boxes keep whatever they hold and
            // may get only the default item.
            if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query")) {
                // Load list of calling and called AE titles:
                outer.loadCallingAeTitles();
                outer.loadCalledAeTitles();
            }

            // Queue the remaining work to run on the dispatch thread:
            SwingUtilities.invokeLater(new ComboBoxRefreshTask(this));
        } catch (Exception e) {
            // Failures are only printed; the finally block still stops the wait layer.
            e.printStackTrace();
        } finally {
            // Set the wait layer on the specified dialog and stop it if it is not null:
            WaitLayerUI aDialogWaitLayer = GUIUtil.getDialogWaitLayer(outer.getDialog());
            if (aDialogWaitLayer != null) {
                aDialogWaitLayer.stop();
            }
        }
    }
}
