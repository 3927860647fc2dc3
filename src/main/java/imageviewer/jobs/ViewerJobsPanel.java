package imageviewer.jobs;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameDropListener;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import imageviewer.ImageViewer;
import imageviewer.ObservableWorker;
import imageviewer.settings.ClientSettings;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.VerticalStackLayout;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class is a container for the job progress panels of a screen.
 */
public class ViewerJobsPanel extends JPanel implements DockableFrameDropListener, DockableFrameListener {
    /**
     * Creates new ViewerJobsPanel
     *
     * @param newViewer
     * The main viewer window
     */
    public ViewerJobsPanel(ImageViewer newViewer, ScreenPanel jobManager) {
        // The dockable frame is made only by createDockableFrame; until then the dock methods
        // change nothing.
        viewer = newViewer;
        this.jobManager = jobManager;

        initComponents();
    }

    /**
     * Gets the DockableFrame object that contains this panel.
     */
    public DockableFrame getDockableFrame() {
        return dockableFrame;
    }

    /**
     * Creates a dockable frame that contains this panel.
     */
    public DockableFrame createDockableFrame() {
        // Create the new frame using this form as the content and define the various properties
        this.dockableFrame = new DockableFrame("ViewerJobsPanel.DockableFrame." + jobManager.getScreenId());
        // The frame key built above contains the screen id, so each screen gets its own jobs
        // frame.
        this.dockableFrame.setAvailableButtons(6);
        this.dockableFrame.setShowGripper(true);
        // Title, side title and tab title all use the same resource string.
        this.dockableFrame.setTitle(ServiceLocator.getResources().getString("viewerJobs.title"));
        this.dockableFrame.setSideTitle(ServiceLocator.getResources().getString("viewerJobs.title"));
        this.dockableFrame.setTabTitle(ServiceLocator.getResources().getString("viewerJobs.title"));
        this.dockableFrame.getContentPane().add(this, BorderLayout.CENTER);
        this.dockableFrame.getContext().setInitMode(4);
        this.dockableFrame.getContext().setInitSide(2);
        // The initial side 2 is the same value passed to applyDockSizes below, so the first sizes
        // match it.
        this.dockableFrame.getContext().setInitIndex(2);

        // Set the sizes
        applyDockSizes(2);

        // Use a disabled action for floating, closing and docking
        CloseFrameAction aCloseAction = new CloseFrameAction(this);
        // One disabled action serves as the floating, close and dockable action;
        // CloseFrameAction.isEnabled always returns false.
        this.dockableFrame.setFloatingAction(aCloseAction);
        this.dockableFrame.setCloseAction(aCloseAction);
        this.dockableFrame.setMaximizable(false);
        this.dockableFrame.setDockableAction(aCloseAction);
        // Needed so dockableFrameAdded can register this panel with the frame's docking manager.
        this.dockableFrame.addDockableFrameListener(this);

        // Return the new frame
        return dockableFrame;
    }

    /**
     * Updates the layout of this panel based on the dock side of the docking frame
     */
    private void updateDockSide() {
        // Check if there is a dockable frame to get the information from:
        if (dockableFrame != null) {
            // Set the layout orientation to match the dock side:
            switch (dockableFrame.getContext().getCurrentDockSide()) {
                // Sides 1 and 2 use the vertical layout, 4 and 8 the horizontal one; any other
                // value keeps the current orientation.
                case 1:
                case 2:
                    // The check avoids a revalidate when the orientation already matches.
                    if (layoutOrientation != 1) {
                        setVerticalLayout();
                    }
                    break;
                case 4:
                case 8:
                    if (layoutOrientation != 0) {
                        setHorizontalLayout();
                    }
                    break;
            }
        }
    }

    /**
     * Stores the vertical orientation and redoes the layout.
     */
    private void setVerticalLayout() {
        // 1 means vertical and 0 horizontal, as documented on the field.
        layoutOrientation = 1;
        revalidate();
    }

    /**
     * Stores the horizontal orientation and redoes the layout.
     */
    private void setHorizontalLayout() {
        layoutOrientation = 0;
        revalidate();
    }

    /**
     * Sets the undocked, docked and autohide sizes of the dockable frame for the given dock side.
     *
     * @param dockSide
     * The current position of the dockable frame
     */
    private void applyDockSizes(int dockSide) {
        // Check if there is a dockable frame to set the initial location and size for:
        if (dockableFrame != null) {
            // Calculate the initial size and location:
            Dimension aVerticalInitialFrameSize = new Dimension(400, ClientSettings.getInstance().getThumbnailsSize() + 65);
            // Both sizes depend on the thumbnail size; for example 100 gives 400 x 165 vertically
            // and 230 x 400 horizontally.
            Dimension aHorizontalInitialFrameSize = new Dimension((ClientSettings.getInstance().getThumbnailsSize() * 2) + 30, 400);

            // Only sides 1, 2, 4 and 8 set sizes; other values leave the frame unchanged.
            switch (dockSide) {
                case 1:
                case 2:
                    // Each size gets 2 more pixels and is used undocked, docked and autohidden;
                    // for example 400 x 165 becomes 402 x 167. Undocked frames open at 100,100.
                    dockableFrame.setUndockedBounds(new Rectangle(100, 100, (int) aVerticalInitialFrameSize.getWidth() + 2,
                            (int) aVerticalInitialFrameSize.getHeight() + 2));
                    dockableFrame.setDockedWidth((int) aVerticalInitialFrameSize.getWidth() + 2);
                    dockableFrame.setDockedHeight((int) aVerticalInitialFrameSize.getHeight() + 2);
                    dockableFrame.setAutohideWidth((int) aVerticalInitialFrameSize.getWidth() + 2);
                    dockableFrame.setAutohideHeight((int) aVerticalInitialFrameSize.getHeight() + 2);
                    break;
                case 4:
                case 8:
                    dockableFrame.setUndockedBounds(new Rectangle(100, 100, (int) aHorizontalInitialFrameSize.getWidth() + 2,
                            (int) aHorizontalInitialFrameSize.getHeight() + 2));
                    dockableFrame.setDockedWidth((int) aHorizontalInitialFrameSize.getWidth() + 2);
                    dockableFrame.setDockedHeight((int) aHorizontalInitialFrameSize.getHeight() + 2);
                    dockableFrame.setAutohideWidth((int) aHorizontalInitialFrameSize.getWidth() + 2);
                    dockableFrame.setAutohideHeight((int) aHorizontalInitialFrameSize.getHeight() + 2);
                    break;
            }
        }
    }

    /**
     * Resizes the JobProgressPanels in this container to match the size of the panel.
     */
    private void resizeJobPanels() {
        // Resize each of the job panels to match their parent
        Component aComponentList[] = jobsContainer.getComponents();
        // Only JobProgressPanel children are resized; other components are skipped.
        for (int lp = 0; lp < aComponentList.length; lp++) {
            if (aComponentList[lp] instanceof JobProgressPanel) {
                JobProgressPanel aJobPanel = (JobProgressPanel) aComponentList[lp];

                // Get the size to match the current container size and minus a constant to indicate
                // the initial padding
                Dimension aPreferredSize = aJobPanel.getPreferredSize();
                // Width follows this panel, not the scroll viewport: 300 gives 296. Before this
                // panel has a width, 0 gives -4. Height stays at the preferred value.
                aPreferredSize.setSize(this.getWidth() - JOB_PANEL_HORIZONTAL_PADDING, aPreferredSize.getHeight());
                aJobPanel.setPreferredSize(aPreferredSize);
                aJobPanel.setSize(aPreferredSize);
            }
        }

        // Redo layout
        validate();
        // Validate lays out the new sizes before the repaint.
        repaint();
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Method called when a frame is being dropped on another frame.
     *
     * @param frame
     * The frame being dropped
     * @param dropFrame
     * The frame that was dropped onto
     * @param newSide
     * The new docking side
     * @return Whether the docking is allowed to continue or not
     */
    @Override
    public boolean isDockingAllowed(DockableFrame frame, Component dropFrame, int newSide) {
        // Check if this frame is the one that will change the sizes
        if (frame.equals(dockableFrame)) {
            // Only this panel's own frame is checked; any other frame is always allowed. A side of
            // -1 is refused.
            if (newSide != -1) {
                int dockSide = newSide;

                // Check if the dropFrame parameter is a dockable frame:
                if (dropFrame instanceof DockableFrame) {
                    // Dropped onto another frame, this frame takes over that frame's current side
                    // for its sizes.
                    dockSide = ((DockableFrame) dropFrame).getContext().getCurrentDockSide();
                }

                // Resize the components
                applyDockSizes(dockSide);
            } else {
                // This frame/panel should not be docked like this
                return false;
            }
        }

        // Default to return that the frame can be dropped
        return true;
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Method called when the dockable frame was added to the docking manager.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameAdded(DockableFrameEvent aDockableFrameEvent) {
        // Check whether the frame's docking manager has changed:
        if (!StringUtil.areEqual(dockingManager, aDockableFrameEvent.getDockableFrame().getDockingManager())) {
            // Check if the docking manager is currently set to something:
            if (dockingManager != null) {
                // Stop listening to the previous docking manager:
                dockingManager.removeDockableFrameDropListener(this);
            }

            // Update the docking manager object:
            dockingManager = aDockableFrameEvent.getDockableFrame().getDockingManager();
            // The listener is added only when the manager changes, so one manager never gets this
            // panel twice.
            dockingManager.addDockableFrameDropListener(this);
        }

        // Update the dock side:
        updateDockSide();
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called after the dockable frame was successfully dropped on a frame.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameDocked(DockableFrameEvent aDockableFrameEvent) {
        // Update the frame sizes
        applyDockSizes(aDockableFrameEvent.getDockableFrame().getContext().getCurrentDockSide());

        // Update the dock side:
        updateDockSide();
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called after the dockable frame was successfully dragged inside docking manager.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameMoved(DockableFrameEvent aDockableFrameEvent) {
        // Update the frame sizes
        applyDockSizes(aDockableFrameEvent.getDockableFrame().getContext().getCurrentDockSide());

        // Update the dock side:
        updateDockSide();
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called when the dockable frame is ready to be activated, either it is visible before or floating or tabbed.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameActivated(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called when the dockable frame has been displayed in autohide mode in viewport. This can happen when this frame was shown but
     * hidden again with "show in viewport" flag when the application starts.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameAutohidden(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called when the dockable frame is going to be shown in autohide frame. The frame displayed in auto hide frame may be
     * different than the frame you get in this event.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameAutohideShowing(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called when the dockable frame is becoming inactive.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameDeactivated(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called after the dockable frame was successfully dropped into floating state.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameFloating(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called after the dockable frame was hidden.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameHidden(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called after the dockable frame was successfully maximized.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameMaximized(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called when the dockable frame was about to be removed from docking manager.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameRemoved(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called after the dockable frame was successfully restored.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameRestored(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called before the dockable frame was shown.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameShown(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called after the dockable frame tab was hidden. This method is called only when the dockable frame is in the group. If the
     * group has only one tab. This method will not be called.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameTabHidden(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called when the dockable frame tab is ready to be shown. This method is called only when the tab is broken off.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameTabShown(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Notification interface for the docking framework.
     * <p/>
     * Called when the dockable frame was about to transferred to a new DockingManager.
     *
     * @param aDockableFrameEvent
     * The docking event
     */
    @Override
    public void dockableFrameTransferred(DockableFrameEvent aDockableFrameEvent) {
    }

    /**
     * Called when a new job is added to the screen.
     *
     * @param aJob The job that is to be added to this screen.
     */
    public void addJob(ObservableWorker aJob) {
        // Increase the counter:
        jobCount++;

        // Create the new job panel:
        JobProgressPanel aJobProgressPanel = new JobProgressPanel(viewer, viewer.getController(), aJob);

        // Run on the event queue:
        GUIUtil.runOnEventThread(new AddPanelTask(this, aJobProgressPanel), false);
    }

    /**
     * Called when a job has finished and should be removed from the screen.
     *
     * @param aJob The job which has finished.
     */
    public void removeJob(final ObservableWorker aJob) {
        // Update the counter:
        jobCount--;

        // Run on the event queue:
        GUIUtil.runOnEventThread(new PanelRemover(this, aJob), false);
    }

    /**
     * Package-visible so the helper listeners and tasks in this package can reach them.
     */
    JScrollPane scrollPane;

    /**
     * AddPanelTask adds new job panels here, and resizeJobPanels reads them back.
     */
    JPanel jobsContainer;

    /**
     * Null until dockableFrameAdded runs; then it is the manager this panel listens to for drops.
     */
    private DockingManager dockingManager = null;

    /**
     * Null until createDockableFrame runs; the dock methods do nothing while it is null.
     */
    private DockableFrame dockableFrame = null;

    /**
     * A value indicating the current orientation of the layout of the job containers (1 vertical, 0 horizontal).
     */
    private int layoutOrientation = 1;

    /** A reference to the main ImageViewer window. */
    private ImageViewer viewer = null;

    /** A reference to the screen that this job manager is displayed on. */
    private ScreenPanel jobManager = null;

    /**
     * The number of jobs that this panel is currently displaying.
     */
    private int jobCount = 0;

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        scrollPane = new JScrollPane();
        jobsContainer = new JPanel();

        // Resize events are taken both from this panel and from the scroll pane.
        this.addComponentListener(new MainResizeListener(this));
        scrollPane.addComponentListener(new SecondaryResizeListener(this));

        // Add the job container panel to the scroll pane
        jobsContainer.setLayout(null);
        scrollPane.setViewportView(jobsContainer);
        VerticalStackLayout aLayout = new VerticalStackLayout(1, 0, 0);
        // This replaces the null layout set above before any job panel is added.
        jobsContainer.setLayout(aLayout);

        // Add the scroll pane to the panel
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane fills the panel both ways, starting at 301 by 44 and growing without
        // limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE)
        );
    }

    /**
     * Called when the panel is resized.
     */
    void onResized(ComponentEvent e) {
        // Every resize recomputes the width of all job panels.
        resizeJobPanels();
    }

    /**
     * Called when this component is hidden; does nothing.
     */
    void onComponentHidden(ComponentEvent e) {
    }

    /**
     * The number of extra pixels to remove from the width of the job panels, in order to add some padding to the left and right
     * side of the container.
     */
    static final int JOB_PANEL_HORIZONTAL_PADDING = 4;
}
