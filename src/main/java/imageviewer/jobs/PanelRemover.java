/*
 * Removes the progress panel that shows a given job from a jobs panel's container, then refreshes
 * the layout using the screen's jobsContainer and scrollPane fields.
 */
package imageviewer.jobs;

import imageviewer.ObservableWorker;

import java.awt.Component;

class PanelRemover implements Runnable {
    final ObservableWorker target;
    final ViewerJobsPanel screen;

    PanelRemover(ViewerJobsPanel screen, ObservableWorker target) {
        this.screen = screen;
        this.target = target;
    }

    @Override
    public void run() {
        Component[] components = screen.jobsContainer.getComponents();
        // Only the first JobProgressPanel whose job equals the target is removed; other kinds of
        // component are skipped.
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JobProgressPanel) {
                JobProgressPanel panel = (JobProgressPanel)components[i];
                if (panel.getJob().equals(target)) {
                    screen.jobsContainer.remove(panel);
                    screen.jobsContainer.validate();
                    screen.jobsContainer.repaint();
                    break;
                }
            }
        }
        // Runs even when no panel matched, so the scroll pane is refreshed either way.
        screen.scrollPane.validate();
        screen.scrollPane.repaint();
    }
}
