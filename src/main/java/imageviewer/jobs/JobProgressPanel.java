package imageviewer.jobs;

import com.jidesoft.tooltip.BalloonTip;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.ObservableWorker;
import imageviewer.WorkerObserver;
import imageviewer.utility.GUIUtil;
import elrono.progress.ProgressListener;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This class represents a single job that is displayed in the job manager. It shows the job's name, percentage completion, elapsed
 * and remaining time.
 */
public class JobProgressPanel extends JPanel implements ProgressListener {
    /**
     * The components are not built here; until hidePanel runs, the queued tasks find a null
     * progress bar and return without effect.
     */
    public JobProgressPanel(ImageViewer newViewer, WorkerObserver newModel, ObservableWorker newJob) {
        // Store the references and create the progress updater
        viewer = newViewer;
        jobsModel = newModel;
        job = newJob;
        // One updater is reused for every progress event; each event overwrites its fields before
        // queuing it again.
        progressUpdater = new ProgressUpdater(this);
        progressUpdater.setJob(job);

        // Register this panel as a listener with the job
        job.addWeakListener(this);
    }

    private ImageViewer viewer;

    private WorkerObserver jobsModel;

    ObservableWorker job;

    private ProgressUpdater progressUpdater;

    private BalloonTip tooltip = null;

    /**
     * Builds the components and hides this panel. The panel will be redisplayed when the job starts.
     */
    public void hidePanel() {
        // Meant to run once: a second call replaces all components, while an existing tooltip
        // keeps the old details panel.
        initComponents();
        setVisible(false);
    }

    /**
     * Gets the job that this panel currently represents
     */
    public ObservableWorker getJob() {
        return job;
    }

    /**
     * Handles the progressStarted event of the progress listener interface
     *
     * @param source
     * The job whose progress is being monitored
     * @param maxValue
     * The maximum progress value
     */
    @Override
    public void progressStarted(Object source, int maxValue, String total) {
        // A maxValue of 999999999 makes ShowProgressTask switch the bar to indeterminate instead
        // of setting a range.
        GUIUtil.runOnEventThread(new ShowProgressTask(this, maxValue), false);
    }

    /**
     * Handles the progressChanged event of the progress listener interface
     *
     * @param source
     * The job whose progress is being monitored
     * @param aProgress
     * The current progress value
     */
    @Override
    public void progressChanged(Object source, int aProgress, String message) {
        // This local shadows the job field; the updater gets the event source for its time values.
        ObservableWorker job = (ObservableWorker) source;
        progressUpdater.setJob(job);
        progressUpdater.setProgressValue(aProgress);
        progressUpdater.setText(message);
        // The same updater object is queued each time, so if several runs are pending they all
        // show the most recently set values.
        GUIUtil.runOnEventThread(progressUpdater, false);
    }

    /**
     * Handles the progressFinished event of the progress listener interface
     */
    @Override
    public void progressFinished(Object source, String total) {
        // The panel is passed twice; JobFinishedTask uses the second reference to remove this
        // listener from the job.
        final JobProgressPanel sourcePanel = this;
        final ObservableWorker job = (ObservableWorker) source;
        GUIUtil.runOnEventThread(new JobFinishedTask(this, job, sourcePanel), false);
    }

    /**
     * Shows the tooltip for this panel
     */
    private void showTooltip() {
        // Create the tooltip on first use
        if (tooltip == null) {
            // Created on first hover and reused; it wraps the details panel built by
            // initComponents.
            tooltip = new BalloonTip(detailsPanel);
        }

        // Make sure it is showing
        if (!tooltip.isVisible()) {
            // Shown at offset 0,0 relative to the progress bar.
            tooltip.show(progressBar, 0, 0);
        }
    }

    /**
     * Hides the tooltip for this panel
     */
    private void hideTooltip() {
        // Hide the tooltip if it exists and is showing
        if (tooltip != null) {
            // Nothing to hide before the first mouse enter creates the tooltip.
            if (tooltip.isVisible()) {
                tooltip.hide();
            }
        }
    }

    private javax.swing.JPanel detailsPanel;

    private javax.swing.JLabel elapsedCaption;

    JLabel elapsedValue;

    private javax.swing.JLabel jobNameCaption;

    private javax.swing.JLabel jobNameValue;

    JProgressBar progressBar;

    private javax.swing.JLabel remainingCaption;

    JLabel remainingValue;

    private JButton removeButton;

    /** Initializes the form components. */
    private void initComponents() {
        detailsPanel = new javax.swing.JPanel();
        jobNameCaption = new javax.swing.JLabel();
        jobNameValue = new javax.swing.JLabel();
        elapsedCaption = new javax.swing.JLabel();
        elapsedValue = new javax.swing.JLabel();
        remainingCaption = new javax.swing.JLabel();
        remainingValue = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        removeButton = new javax.swing.JButton();

        detailsPanel.setOpaque(false);

        jobNameCaption.setText("Job name:");

        // Placeholder only; the job name replaces it below.
        jobNameValue.setText("[]");

        elapsedCaption.setText("Elapsed time:");

        // Times start at zero and are updated by the progress tasks.
        elapsedValue.setText("00:00:00");

        remainingCaption.setText("Remaining time (estimated):");

        remainingValue.setText("00:00:00");

        javax.swing.GroupLayout detailsPanelLayout = new javax.swing.GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(detailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                detailsPanelLayout.createSequentialGroup().addGap(0, 0, 0).addGroup(
                        detailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                                detailsPanelLayout.createSequentialGroup().addComponent(jobNameCaption).addGap(18, 18, 18).addComponent(
                                        jobNameValue)).addGroup(
                                detailsPanelLayout.createSequentialGroup().addComponent(elapsedCaption).addGap(18, 18, 18).addComponent(
                                        elapsedValue)).addGroup(
                                detailsPanelLayout.createSequentialGroup().addComponent(remainingCaption).addGap(18, 18, 18).addComponent(
                                        remainingValue))).addGap(0, 0, 0)));
        detailsPanelLayout.setVerticalGroup(detailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                detailsPanelLayout.createSequentialGroup().addGap(0, 0, 0).addGroup(
                        detailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jobNameCaption)
                                .addComponent(jobNameValue)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(
                        detailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(elapsedCaption)
                                .addComponent(elapsedValue)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(
                        detailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(remainingCaption)
                                .addComponent(remainingValue)).addGap(0, 0, 0)));

        // Needs a non-null job, which the constructor stores.
        jobNameValue.setText(job.getName());

        // The tooltip follows the mouse over the progress bar only, not over the whole panel.
        progressBar.addMouseListener(new TooltipMouseAdapter(this));

        removeButton.setMargin(new Insets(2, 2, 2, 2));
        // The icon is square, using the tool icon size for both width and height.
        SVGIcon anIcon = GUIUtil.loadSvgIcon("Remove.svg");
        anIcon.setPreferredSize(new java.awt.Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        removeButton.setIcon(anIcon);
        removeButton.addActionListener(new RemoveButtonListener(this));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // 4 pixel margins on both sides; the progress bar starts at 165 pixels wide and takes all
        // extra width.
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addGap(4, 4, 4).addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 165,
                        Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(removeButton)
                        .addGap(4, 4, 4)));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addGap(4, 4, 4).addGroup(
                        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(removeButton,
                                javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(
                                layout.createSequentialGroup().addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE,
                                        javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(0, 0,
                                        Short.MAX_VALUE))).addGap(4, 4, 4)));
        // Keeps the progress bar and the remove button the same height.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] { progressBar, removeButton });

        // Button visibility is decided only here, from the job's busy state when the components
        // are built.
        removeButton.setVisible(job.isBusy());
    }

    /**
     * Called when the user clicks the Remove button.
     */
    void removeJob(ActionEvent aE) {
        // This only asks the job to stop; the panel is neither removed nor hidden here.
        job.cancel();
    }

    /**
     * Hover handling for the progress bar, delivered by TooltipMouseAdapter.
     */
    void onMouseEnter(MouseEvent aEvent) {
        // Show the tooltip
        showTooltip();
    }

    final void onMouseExit(MouseEvent aE) {
        // Hide the tooltip
        hideTooltip();
    }
}
