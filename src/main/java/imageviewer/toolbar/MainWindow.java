/*
 * A study toolbar panel that builds its buttons from named actions in the study panel's actions
 * manager and keeps their visibility in step with the hung study. attach() builds the components
 * and registers this panel as a listener on the study panel and its parent screen panel. detach()
 * removes those registrations and the study subscription. The first hung image fixes the study,
 * subscribes to it, and runs the MPR, cine and sync-scroll checks. Under syncLock, each check
 * turns its feature on when the test passes and never turns it off. Visibility changes and refresh
 * requests go to GUIUtil.runOnEventThread as task objects, while the enabled flags are set on the
 * calling thread and reported back to studyDisplayPanel.
 */
package imageviewer.toolbar;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideToggleButton;
import com.jidesoft.swing.JideToggleSplitButton;
import com.jidesoft.tooltip.BalloonTip;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.commands.actions.StudyAction;
import imageviewer.display.DisplayChangeListener;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.MoviePlayerListener;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.SeriesMoviePlayer;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.DisplayPreset;
import imageviewer.hanging.HangingProtocolStep;
import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.model.StudyListener;
import elrono.cadmarker.Combination;

/**
 * One instance receives screen, movie-player, display and study events. Most of these callbacks
 * are empty, and only those that drive toolbar state have bodies.
 */
public class MainWindow extends JPanel implements ScreenDisplayListener, MoviePlayerListener, DisplayChangeListener, StudyListener {
    ImageViewer imageViewer = null;
    StudyDisplayPanel studyDisplayPanel = null;
    /**
     * Set by onAncestorAdded once the balloon timers have started.
     */
    private boolean timersStarted = false;
    /**
     * Created by DropboxBalloonShower when its timer fires and read by DropboxBalloonHider. It
     * stays null if the show branch never ran, and the hider checks for that.
     */
    BalloonTip dropboxBalloon = null;
    /**
     * Limits newDICOMImageHung to the first hung image. Nothing in this class resets it.
     */
    private boolean imageHungHandled = false;
    /**
     * The study subscribed to on the first hung image, kept so detach() can unsubscribe. It is
     * null until an image is hung.
     */
    private Study hungStudy = null;
    /**
     * Serializes the three check methods, so two callbacks running them at once cannot both see a
     * feature off and both enable it.
     */
    private final Object syncLock = new Object();
    /**
     * The feature flags are assigned only inside their setters, so every change is reported to
     * studyDisplayPanel.
     */
    private boolean cineEnabled = false;
    private boolean mprEnabled = false;
    private boolean syncScrollEnabled = false;

    /** Creates new form MainWindow */
    public MainWindow(ImageViewer imageViewer, StudyDisplayPanel studyDisplayPanel) {
        // Only stores the collaborators. Components and listener registrations wait for attach().
        this.imageViewer = imageViewer;

        this.studyDisplayPanel = studyDisplayPanel;
    }

    /**
     * Must run before detach(). Components are built before any listener is registered because
     * callbacks such as fpsChanged read fpsSlider, which is null until initComponents() runs.
     */
    public void attach() {
        initComponents();

        ScreenDisplayPanel screenDisplayPanel = studyDisplayPanel.getParentPanel();

        // Add listeners to this instance
        studyDisplayPanel.addListener(this);

        // The study panel may not be inside a screen panel yet. In that case only the study-panel
        // registration is made, and parentScreenDisplayPanelChanged registers on the parent when
        // one appears.
        if (screenDisplayPanel != null) {
            screenDisplayPanel.addListener(this);
        }
    }

    /**
     * Reverses attach(). The parent screen panel is read at detach time, and
     * parentScreenDisplayPanelChanged keeps that panel equal to the one this panel is registered
     * on. hungStudy is null when no image was ever hung, so there may be no study to unsubscribe.
     */
    public void detach() {
        studyDisplayPanel.removeListener(this);

        ScreenDisplayPanel screenDisplayPanel = studyDisplayPanel.getParentPanel();

        if (screenDisplayPanel != null) {
            screenDisplayPanel.removeListener(this);
        }

        if (hungStudy != null) {
            hungStudy.removeListener(this);
        }
    }

    /**
     * Enables MPR when DemoLicense flag 2048 is set and the study from getHangingProtocol() has
     * modality CT, MR or PT. For example, a study with only CR leaves MPR off, and a later
     * onTimeChanged can still enable it if the modality test then passes. Once MPR is on, later
     * calls stop at the first test.
     */
    private void checkMprAvailability() {
        synchronized (syncLock) {
            if (!isMprEnabled()) {
                if (DemoLicense.isFlagSet(2048)) {
                    Study study = studyDisplayPanel.getHangingProtocol();

                    if (study.hasModality("CT") || study.hasModality("MR") || study.hasModality("PT")) {
                        updateMprEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Uses the same modality test as the MPR check but without the license flag. Opening cine
     * happens inside the enabling branch, so with auto-start play turned on, cine opens only on
     * the off-to-on transition and not on every later check.
     */
    private void checkCineAvailability() {
        synchronized (syncLock) {
            if (!isCineEnabled()) {
                Study study = studyDisplayPanel.getHangingProtocol();

                if (study.hasModality("CT") || study.hasModality("MR") || study.hasModality("PT")) {
                    updateCineEnabled(true);

                    if (UserSettings.getInstance().isAutoStartPlayOnSeriesHang()) {
                        studyDisplayPanel.openCine();
                    }
                }
            }
        }
    }

    /**
     * Enables sync-scroll once the hung-protocol study reports supportsSyncScroll(). It is rerun
     * from onStudySelectionChanged, so a selection change can turn sync-scroll on later.
     */
    private void checkSyncScrollAvailability() {
        synchronized (syncLock) {
            if (!isSyncScrollEnabled()) {
                if (studyDisplayPanel.getHangingProtocol().supportsSyncScroll()) {
                    updateSyncScrollEnabled(true);
                }
            }
        }
    }

    /**
     * Hands a VisibilityUpdater for mprButton to the event thread, then records the flag on the
     * calling thread. The setter notifies studyDisplayPanel only if the value actually changed.
     */
    public void updateMprEnabled(final boolean enabled) {
        GUIUtil.runOnEventThread(new VisibilityUpdater(this, enabled), false);
        setMprEnabled(enabled);
    }

    /**
     * Follows the updateMprEnabled pattern, with PanelVisibilityTask as the event-thread task.
     */
    public void updateSyncScrollEnabled(final boolean enabled) {
        GUIUtil.runOnEventThread(new PanelVisibilityTask(this, enabled), false);
        setSyncScrollEnabled(enabled);
    }

    /**
     * Follows the updateMprEnabled pattern, with ToolbarVisibilityTask as the event-thread task.
     */
    public void updateCineEnabled(final boolean enabled) {
        GUIUtil.runOnEventThread(new ToolbarVisibilityTask(this, enabled), false);
        setCineEnabled(enabled);
    }

    /**
     * Shows the movie controls (play, pause, stop, frame rate); nothing starts playing.
     */
    public void showCineControls() {
        // No flag changes here, so studyDisplayPanel receives no cine notification.
        GUIUtil.runOnEventThread(new PanelVisibilityTask(this, true), false);
    }

    public boolean isCineEnabled() {
        return cineEnabled;
    }

    public boolean isMprEnabled() {
        return mprEnabled;
    }

    public boolean isSyncScrollEnabled() {
        return syncScrollEnabled;
    }

    /**
     * Notifies only on a real change. Because the flag has just flipped, !this.cineEnabled is the
     * old value: false to true sends (false, true), and a second call with true sends nothing.
     */
    public void setCineEnabled(boolean cineEnabled) {
        if (this.cineEnabled != cineEnabled) {
            this.cineEnabled = cineEnabled;

            studyDisplayPanel.notifyCineEnabledChanged(!this.cineEnabled, this.cineEnabled);
        }
    }

    /**
     * Uses the same change-only notification as setCineEnabled.
     */
    public void setMprEnabled(boolean mprEnabled) {
        if (this.mprEnabled != mprEnabled) {
            this.mprEnabled = mprEnabled;

            studyDisplayPanel.notifyMprEnabledChanged(!this.mprEnabled, this.mprEnabled);
        }
    }

    /**
     * Uses the same change-only notification as setCineEnabled.
     */
    public void setSyncScrollEnabled(boolean syncScrollEnabled) {
        if (this.syncScrollEnabled != syncScrollEnabled) {
            this.syncScrollEnabled = syncScrollEnabled;

            studyDisplayPanel.notifySyncScrollEnabledChanged(!this.syncScrollEnabled, this.syncScrollEnabled);
        }
    }

    /**
     * Rechecks MPR and cine so a study that failed the modality test on the first hung image can
     * enable them later. Sync-scroll is left to onStudySelectionChanged.
     */
    @Override
    public void onTimeChanged(Study study, String time) {
        checkMprAvailability();
        checkCineAvailability();
    }

    @Override
    public void onDescriptionChanged(Study study, String description) {
        // Non-impl
    }

    @Override
    public void onIdChanged(Study study, String id) {
        // Non-impl
    }

    @Override
    public void onStudySelectionChanged(Study study, boolean selected) {
        checkSyncScrollAvailability();
    }

    @Override
    public void onImageChanged(Study study, DicomImage image) {
        // Non-impl
    }

    @Override
    public void onSeriesChanged(Study study, Series series) {
        // Non-impl
    }

    @Override
    public void onNameChanged(Study study, String name) {
        // Non-impl
    }

    @Override
    public void onDateChanged(Study study, String date) {
        // Non-impl
    }

    @Override
    public void onStudyUpdated(Study study) {
        // Non-impl
    }

    @Override
    public void onLayoutChanged(Study study, Combination oldCombination, Combination newCombination) {
        // Non-impl
    }

    /**
     * Acts only on the first hung image. It takes the study from the image's stack and subscribes
     * so later study events rerun the checks. It keeps the study for detach(), refreshes both
     * labels, and runs all three availability checks. Later images, even from another study, are
     * ignored.
     */
    @Override
    public void newDICOMImageHung(DicomImage image) {
        if (!imageHungHandled) {
            // Set before any other work, so a call made while this one is still running on the
            // same thread returns immediately.
            imageHungHandled = true;

            Study study = image.getImageStack().getStudy();

            study.addListener(this);
            hungStudy = study;
        
            refreshPresetLabel();
            refreshHangingStepLabel();
            checkMprAvailability();
            checkCineAvailability();
            checkSyncScrollAvailability();
        }
    }

    @Override
    public void studyViewPresetChanged(StudyDisplayPanel studyPanel, DisplayPreset oldPreset, DisplayPreset newPreset) {
        refreshPresetLabel();
    }

    @Override
    public void appliedHangingStepChanged(StudyDisplayPanel studyPanel, HangingProtocolStep oldStep, HangingProtocolStep newStep) {
        refreshHangingStepLabel();
    }

    @Override
    public void displayedImageChanged(ImagePanel imagePanel, DicomImage oldImage, DicomImage newImage) {
        // Non-impl
    }

    @Override
    public void displayedImageChangedInStudyPanel(StudyDisplayPanel studyPanel, SeriesDisplayPanel seriesDisplayPanel, ImagePanel imagePanel, DicomImage oldImage, DicomImage newImage) {
        // Non-impl
    }

    @Override
    public void displayedViewingSeriesChanged(SeriesDisplayPanel seriesDisplayPanel, Series oldSeries, Series newSeries) {
        // Non-impl
    }

    /**
     * Moves the screen-panel registration from the old parent to the new one, so detach()
     * unregisters from the panel actually registered on. Either side may be null when the study
     * panel enters or leaves a screen panel.
     */
    @Override
    public void parentScreenDisplayPanelChanged(ScreenDisplayPanel oldScreenDisplayPanel, ScreenDisplayPanel newScreenDisplayPanel) {
        if (oldScreenDisplayPanel != null) {
            oldScreenDisplayPanel.removeListener(this);
        }

        if (newScreenDisplayPanel != null) {
            newScreenDisplayPanel.addListener(this);
        }
    }

    @Override
    public void seriesTilingChanged(StudyDisplayPanel studyPanel, int numberHoriz, int numberVert, int newViewHoriz, int newViewVert) {
        // Non-impl
    }

    @Override
    public void functionsMPREnabledChanged(StudyDisplayPanel studyDisplayPanel, boolean oldEnabled, boolean newEnabled) {
        // Non-impl
    }

    @Override
    public void functionsCineEnabledChanged(StudyDisplayPanel studyDisplayPanel, boolean oldEnabled, boolean newEnabled) {
        // Non-impl
    }

    @Override
    public void functionsSyncScrollEnabledChanged(StudyDisplayPanel studyDisplayPanel, boolean oldEnabled, boolean newEnabled) {
        // Non-impl
    }

    /**
     * Maps each image panel to its study panel through its series display model. A panel that is
     * null, is not an ImageDisplayPanelStd, or has no display model maps to null. The hanging-step
     * label is refreshed only when the two study panels are different objects. Moving the
     * selection between two images of one study panel does nothing, while moving from one study
     * panel to another, or from none to one, refreshes it.
     */
    @Override
    public void selectedImageDisplayPanelChanged(ImagePanel oldImagePanel, ImagePanel newImagePanel) {
        StudyDisplayPanel oldScreenPanel = null;
        StudyDisplayPanel newScreenPanel = null;

        if (oldImagePanel != null && oldImagePanel instanceof ImageDisplayPanelStd) {
            SeriesDisplayPanel sdp = ((ImageDisplayPanelStd)oldImagePanel).getDisplayModel();

            if (sdp != null) {
                oldScreenPanel = sdp.getStudyPanel();
            }
        }

        if (newImagePanel != null && newImagePanel instanceof ImageDisplayPanelStd) {
            SeriesDisplayPanel sdp = ((ImageDisplayPanelStd)newImagePanel).getDisplayModel();

            if (sdp != null) {
                newScreenPanel = sdp.getStudyPanel();
            }
        }

        if (oldScreenPanel != newScreenPanel) {
            refreshHangingStepLabel();
        }
    }

    @Override
    public void hoverImageDisplayPanelChanged(ImagePanel oldImagePanel, ImagePanel newImagePanel) {
        // Non-impl
    }

    @Override
    public void displayedViewingSeriesChangedInStudyPanel(StudyDisplayPanel studyPanel, SeriesDisplayPanel seriesDisplayPanel, Series oldSeries, Series newSeries) {
        // Non-impl
    }

    @Override
    public void seriesTilingChangedInStudyPanel(StudyDisplayPanel studyPanel, int numberHoriz, int numberVert, int newViewHoriz, int newViewVert) {
        // Non-impl
    }

    @Override
    public void studyDisplayPanelAdded(StudyDisplayPanel studyPanel) {
        // Non-impl
    }

    @Override
    public void studyDisplayPanelRemoved(StudyDisplayPanel studyPanel) {
        // Non-impl
    }

    @Override
    public void movieStarted(SeriesMoviePlayer player) {
        // Non-impl
    }

    @Override
    public void movieStopped(SeriesMoviePlayer player) {
        // Non-impl
    }

    @Override
    public void moviePaused(SeriesMoviePlayer player) {
        // Non-impl
    }

    /**
     * Compares the player's new rate with the slider. If the player reports 25 while the slider
     * shows 40, FpsResetTask is queued on the event thread; if the values are equal, nothing is
     * queued.
     */
    @Override
    public void fpsChanged(SeriesMoviePlayer player, int newFps) {
        if (newFps != fpsSlider.getValue()) {
            GUIUtil.runOnEventThread(new FpsResetTask(this), false);
        }
    }

    @Override
    public void loopModeChanged(SeriesMoviePlayer player, int loopMode) {
        // Non-impl
    }

    @Override
    public void actualFPSUpdated(SeriesMoviePlayer player, double fps) {
        // Non-impl
    }

    /**
     * Each refresh method only queues its task through GUIUtil.runOnEventThread; the component
     * work happens inside the task classes.
     */
    public void refreshHangingStepLabel() {
        GUIUtil.runOnEventThread(new HangingStepUpdateTask(this), false);
    }

    protected void refreshPresetLabel() {
        GUIUtil.runOnEventThread(new PresetUpdateTask(this), false);
    }

    /**
     * Called each time the presetButton dropdown opens.
     */
    protected void refreshPresetMenu() {
        GUIUtil.runOnEventThread(new PresetPopupRebuildTask(this), false);
    }


    /**
     * Called each time the hangingStepButton dropdown opens.
     */
    protected void refreshHangingStepMenu() {
        GUIUtil.runOnEventThread(new PopupRebuildTask(this), false);
    }

    /**
     * Rebuilds the tiling menu when it opens, so its grids start from the current tiling.
     */
    void viewMenuSelected(MenuEvent evt) {
        // The popup is cleared first so that repeated openings do not append a second set of
        // tiling items.
        displayModeButton.getPopupMenu().removeAll();
        imageViewer.getViewCommands().addTilingMenuItems(displayModeButton.getPopupMenu(), studyDisplayPanel);
    }

    /**
     * Rebuilds the functions menu when it opens.
     */
    void toolsMenuSelected(MenuEvent evt) {
        // Cleared for the same reason as the tiling menu, because addToggleMenuItems appends
        // items.
        functionsButton.getPopupMenu().removeAll();
        imageViewer.getViewCommands().addToggleMenuItems(functionsButton.getPopupMenu(), studyDisplayPanel);
    }

    /**
     * Called each time the manualSyncButton dropdown opens.
     */
    protected void refreshSyncMenu() {
        GUIUtil.runOnEventThread(new SyncScrollMenuTask(this), false);
    }

    // Shows the Dropbox balloon after 2 seconds and hides it after 12 seconds
    private void startBalloonTimers() {
        // Both timers start together, so the hide fires 10 seconds after the show, on the event
        // thread like other Swing timer work. If the shower skips because flag 4096 is off or
        // dropboxButton is null, the hider also skips or finds dropboxBalloon null.
        ActionListener showAction = new DropboxBalloonShower(this);
        Timer showTimer = new Timer(2000, showAction);
        // Each timer fires once. With repeats on, the balloon would be recreated every 2 seconds
        // and hidden every 12.
        showTimer.setRepeats(false);
        showTimer.start();

        ActionListener hideAction = new DropboxBalloonHider(this);
        Timer hideTimer = new Timer(12000, hideAction);
        hideTimer.setRepeats(false);
        hideTimer.start();
    }

    /**
     * Creates every toolbar component, wires each button to a named action from
     * studyDisplayPanel's actions manager, sets initial visibility, and lays everything out in one
     * GroupLayout row. Each getIcon() result is cast to SVGIcon and given a square preferred size
     * of GUIUtil.getButtonIconSize(), so each of these actions must supply an SVG icon or the cast
     * throws.
     */
    private void initComponents() {// GEN-BEGIN:initComponents
        displayModeButton = new JideSplitButton();
        fullScreenButton = new JideButton();
        autoSyncButton = new JideToggleButton();
        manualSyncButton = new JideToggleSplitButton();
        originalStudyButton = new JideButton();
        previousStudyButton = new JideButton();
        nextStudyButton = new JideButton();
        playMovieButton = new JideButton();
        pauseMovieButton = new JideButton();
        stopMovieButton = new JideButton();
        fpsSlider = new JSlider();
        fpsLabel = new JLabel();
        applyDefaultFpsButton = new JideButton();
        mprButton = new JideButton();
        functionsButton = new JideSplitButton();
        dropboxButton = new JideButton();
        firstSeparator = new JSeparator();
        hangingStepButton = new JideSplitButton();
        presetButton = new JideSplitButton();
        prevHangingStepButton = new JideButton();
        nextHangingStepButton = new JideButton();
        secondSeparator = new JSeparator();

        setBorder(BorderFactory.createEtchedBorder());
        // The dropdown holds the tiling items. They are filled once here so the menu has content
        // on first open, and viewMenuSelected rebuilds them on later opens.
        displayModeButton.setAction(studyDisplayPanel.getActionsManager().getAction("displayMode"));
        ((SVGIcon)displayModeButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        displayModeButton.setAlwaysDropdown(true);
        displayModeButton.setMargin(new Insets(3, 3, 3, 3));
        imageViewer.getViewCommands().addTilingMenuItems(displayModeButton.getPopupMenu(), studyDisplayPanel);
        displayModeButton.addMenuListener(new ViewMenuListener(this));
        fullScreenButton.setAction(studyDisplayPanel.getActionsManager().getAction("displayEnterFullScreen"));
        ((SVGIcon)fullScreenButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        fullScreenButton.setFocusPainted(false);
        fullScreenButton.setMargin(new Insets(3, 3, 3, 3));
        autoSyncButton.setAction(studyDisplayPanel.getActionsManager().getAction("navigateAutoSyncSeriesScrollToggle"));
        ((SVGIcon)autoSyncButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        autoSyncButton.setFocusPainted(false);
        autoSyncButton.setMargin(new Insets(3, 3, 3, 3));
        // The sync buttons start hidden, and this method never shows them.
        autoSyncButton.setVisible(false);
        manualSyncButton.setAction(studyDisplayPanel.getActionsManager().getAction("navigateManualSyncSeriesScrollToggle"));
        ((SVGIcon)manualSyncButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        manualSyncButton.setMargin(new Insets(3, 3, 3, 3));
        manualSyncButton.setVisible(false);
        // Opening the manual-sync dropdown rebuilds it through refreshSyncMenu.
        manualSyncButton.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                onSyncMenu(evt);
            }
        });
        originalStudyButton.setAction(studyDisplayPanel.getActionsManager().getAction("loadOriginalStudyVersion"));
        originalStudyButton.setFocusPainted(false);
        ((SVGIcon)originalStudyButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        // Shown only when the server settings are ready, images are requested lossy first, and the
        // original is not fetched automatically afterwards. With lossy-first on and auto-original
        // also on, the button stays hidden.
        originalStudyButton.setVisible(ServerSettings.getInstance().isReady() && UserSettings.getInstance().isReqImgsAsLossyFirst() && !UserSettings.getInstance().isReqImgsAsOrigAfterLossyAuto());
        previousStudyButton.setAction(studyDisplayPanel.getActionsManager().getAction("loadPreviousStudy"));
        previousStudyButton.setFocusPainted(false);
        ((SVGIcon)previousStudyButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        // Previous and next study buttons appear only when the worklist is enabled. This is read
        // once, at build time.
        previousStudyButton.setVisible(UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled());
        nextStudyButton.setAction(studyDisplayPanel.getActionsManager().getAction("loadNextStudy"));
        nextStudyButton.setFocusPainted(false);
        ((SVGIcon)nextStudyButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        nextStudyButton.setVisible(UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled());
        playMovieButton.setAction(studyDisplayPanel.getActionsManager().getAction("cinePlayMovie"));
        ((SVGIcon)playMovieButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        playMovieButton.setFocusPainted(false);
        playMovieButton.setMargin(new Insets(3, 3, 3, 3));
        // The play, pause and stop buttons, the fps slider, the fps label and the default-fps
        // button all start hidden.
        playMovieButton.setVisible(false);
        pauseMovieButton.setAction(studyDisplayPanel.getActionsManager().getAction("cinePauseMovie"));
        ((SVGIcon)pauseMovieButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        pauseMovieButton.setFocusPainted(false);
        pauseMovieButton.setMargin(new Insets(3, 3, 3, 3));
        pauseMovieButton.setVisible(false);
        stopMovieButton.setAction(studyDisplayPanel.getActionsManager().getAction("cineStopMovie"));
        ((SVGIcon)stopMovieButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        stopMovieButton.setFocusPainted(false);
        stopMovieButton.setMargin(new Insets(3, 3, 3, 3));
        stopMovieButton.setVisible(false);
        // The slider ranges from 1 to 80 fps with ticks every 5. Its start value is the integer
        // midpoint, (1 + 80) / 2 = 40.
        fpsSlider.setMajorTickSpacing(5);
        fpsSlider.setMaximum(80);
        fpsSlider.setMinimum(1);
        fpsSlider.setMinorTickSpacing(5);
        fpsSlider.setPaintTicks(true);
        // Set before the change listener is attached, so building the slider does not call
        // onFpsChanged or push 40 fps to the series panels.
        fpsSlider.setValue((fpsSlider.getMinimum() + fpsSlider.getMaximum()) / 2);
        // Disabled until the first press. No rate reaches the series panels until
        // onFpsMousePressed enables the slider.
        fpsSlider.setEnabled(false);
        fpsSlider.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                onFpsMousePressed(evt);
            }
        });
        fpsSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                onFpsChanged(evt);
            }
        });
        fpsSlider.setVisible(false);
        // Placeholder text until the slider is first pressed.
        fpsLabel.setText("- fps");
        fpsLabel.setEnabled(false);
        fpsLabel.setVisible(false);
        applyDefaultFpsButton.setAction(studyDisplayPanel.getActionsManager().getAction("cineApplyDefaultFPS"));
        ((SVGIcon)applyDefaultFpsButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        applyDefaultFpsButton.setFocusPainted(false);
        applyDefaultFpsButton.setMargin(new Insets(3, 3, 3, 3));
        applyDefaultFpsButton.setVisible(false);
        mprButton.setAction(studyDisplayPanel.getActionsManager().getAction("imagePerformMPR"));
        mprButton.setFocusPainted(false);
        
        ((SVGIcon)mprButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        // Stays hidden until updateMprEnabled(true) queues a VisibilityUpdater.
        mprButton.setVisible(false);
        functionsButton.setAction(studyDisplayPanel.getActionsManager().getAction("functionsToggle"));
        ((SVGIcon)functionsButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        functionsButton.setAlwaysDropdown(true);
        dropboxButton.setAction(studyDisplayPanel.getActionsManager().getAction("shareStudyThroughDropbox"));
        dropboxButton.setFocusPainted(false);
        ((SVGIcon)dropboxButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        // Visible only when DemoLicense flag 4096 is set and sharing through this button is
        // enabled in the user settings.
        dropboxButton.setVisible(DemoLicense.isFlagSet(4096) && UserSettings.getInstance().isShareThroughDbxEnabled());
        // ancestorAdded fires when the button or one of its ancestors is added to a hierarchy or
        // made visible. The first such event starts the balloon timers through onAncestorAdded.
        dropboxButton.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorMoved(AncestorEvent evt) {
            }
            @Override
            public void ancestorRemoved(AncestorEvent evt) {
            }
            @Override
            public void ancestorAdded(AncestorEvent evt) {
                onAncestorAdded(evt);
            }
        });
        firstSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);
        hangingStepButton.setText("Hanging Step");
        hangingStepButton.setAlwaysDropdown(true);
        // The hanging-step and preset menus are both rebuilt on every open, through
        // refreshHangingStepMenu and refreshPresetMenu.
        hangingStepButton.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                onHangingStepMenu(evt);
            }
        });
        presetButton.setText("Preset");
        presetButton.setAlwaysDropdown(true);
        presetButton.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                onPresetMenu(evt);
            }
        });
        // The previous and next hanging-step buttons size their action's LARGE_ICON_KEY SVG to
        // GUIUtil.getToolIconSize(), not to the button icon size used elsewhere.
        StudyAction prevAction = studyDisplayPanel.getActionsManager().getAction("displayApplyPrevHangStep");
        ((SVGIcon)prevAction.getValue(Action.LARGE_ICON_KEY)).setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        prevHangingStepButton.setAction(prevAction);
        prevHangingStepButton.setFocusPainted(false);
        StudyAction nextAction = studyDisplayPanel.getActionsManager().getAction("displayApplyNextHangStep");
        ((SVGIcon)nextAction.getValue(Action.LARGE_ICON_KEY)).setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        nextHangingStepButton.setAction(nextAction);
        nextHangingStepButton.setFocusPainted(false);
        secondSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);
        // Components sit in one sequential row. Zero gaps glue pairs together: display mode with
        // full screen, auto with manual sync, previous with next study, and play, pause and stop.
        // 18-pixel gaps set off MPR, functions and dropboxButton. The stretchable gap before
        // firstSeparator, up to Short.MAX_VALUE, pushes the hanging-step and preset controls to
        // the right edge. The slider, label and second separator have fixed widths of 100, 39 and
        // 2.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(displayModeButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(fullScreenButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(autoSyncButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(manualSyncButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(originalStudyButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(previousStudyButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(nextStudyButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(playMovieButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(pauseMovieButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(stopMovieButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fpsSlider, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fpsLabel, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(applyDefaultFpsButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(mprButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(functionsButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(dropboxButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(firstSeparator, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(prevHangingStepButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(hangingStepButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nextHangingStepButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(secondSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(presetButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Every component shares one non-resizable parallel group between 2-pixel top and bottom
        // gaps. Only fpsLabel and fpsSlider may stretch to the group's height, and
        // applyDefaultFpsButton asks for 22.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(firstSeparator)
                    .addComponent(secondSeparator)
                    .addComponent(nextHangingStepButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(prevHangingStepButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(hangingStepButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dropboxButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(functionsButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(applyDefaultFpsButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fpsLabel, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                    .addComponent(fpsSlider, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                    .addComponent(presetButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(originalStudyButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nextStudyButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(previousStudyButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(displayModeButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fullScreenButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(autoSyncButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(manualSyncButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(playMovieButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pauseMovieButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(stopMovieButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(mprButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2))
        );
        // linkSize gives the slider and label one height, and gives the listed buttons a common
        // height equal to the largest of their preferred heights. The hanging-step and preset
        // buttons are not in that list.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {fpsLabel, fpsSlider});
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {applyDefaultFpsButton, autoSyncButton, displayModeButton, fullScreenButton, functionsButton, originalStudyButton, manualSyncButton, mprButton, nextStudyButton, pauseMovieButton, playMovieButton, previousStudyButton, dropboxButton, stopMovieButton});

        // The functions menu is filled once here, and ToolsMenuListener is attached for later
        // opens.
        imageViewer.getViewCommands().addToggleMenuItems(functionsButton.getPopupMenu(), studyDisplayPanel);
        functionsButton.addMenuListener(new ToolsMenuListener(this));
    }// GEN-END:initComponents

    private void onHangingStepMenu(MenuEvent evt) {// GEN-FIRST:event_onHangingStepMenu
        refreshHangingStepMenu();
    }// GEN-LAST:event_onHangingStepMenu

    /**
     * Runs on every value change, including each step of a drag. It updates the tooltip and label,
     * then pushes the value to the overlay controller of every panel in
     * studyDisplayPanel.getPanelList(). Each element of that raw list is cast, so the list must
     * hold only SeriesDisplayPanel objects.
     */
    private void onFpsChanged(ChangeEvent evt) {// GEN-FIRST:event_onFpsChanged
        fpsSlider.setToolTipText("" + fpsSlider.getValue() + " fps");
        fpsLabel.setText(fpsSlider.getValue() + " fps");

        ArrayList seriesDisplayPanels = studyDisplayPanel.getPanelList();

        for (int i = 0; i < seriesDisplayPanels.size(); i++) {
            ((SeriesDisplayPanel)seriesDisplayPanels.get(i)).getOverlayController().setFps(fpsSlider.getValue());
        }
    }// GEN-LAST:event_onFpsChanged

    /**
     * The first press on the disabled slider enables it and re-dispatches the same press so it
     * moves the thumb immediately. It then replaces the "- fps" placeholder and pushes the current
     * value to every series panel. Later presses do nothing here because the slider is already
     * enabled, and value changes go through onFpsChanged.
     */
    private void onFpsMousePressed(MouseEvent evt) {// GEN-FIRST:event_onFpsMousePressed
        if (!fpsSlider.isEnabled()) {
            fpsSlider.setEnabled(true);
            fpsSlider.dispatchEvent(evt);
            fpsLabel.setEnabled(true);
            fpsLabel.setText(fpsSlider.getValue() + " fps");

            ArrayList seriesDisplayPanels = studyDisplayPanel.getPanelList();

            for (int i = 0; i < seriesDisplayPanels.size(); i++) {
                ((SeriesDisplayPanel)seriesDisplayPanels.get(i)).getOverlayController().setFps(fpsSlider.getValue());
            }
        }
    }// GEN-LAST:event_onFpsMousePressed

    private void onSyncMenu(MenuEvent evt) {// GEN-FIRST:event_onSyncMenu
        refreshSyncMenu();
    }// GEN-LAST:event_onSyncMenu

    private void onPresetMenu(MenuEvent evt) {// GEN-FIRST:event_onPresetMenu
        refreshPresetMenu();
    }// GEN-LAST:event_onPresetMenu

    /**
     * Guarded so the balloon timers start only on the first ancestor event, even if the toolbar is
     * removed and added again.
     */
    private void onAncestorAdded(AncestorEvent evt) {// GEN-FIRST:event_onAncestorAdded
        if (!timersStarted) {
            startBalloonTimers();
            timersStarted = true;
        }
    }// GEN-LAST:event_onAncestorAdded


    /**
     * Package-private fields are read by helper classes in this package: VisibilityUpdater uses
     * mprButton, and the balloon classes use dropboxButton. The private fields are used only
     * inside this class.
     */
    JideButton applyDefaultFpsButton;
    JideToggleButton autoSyncButton;
    private JideSplitButton displayModeButton;
    javax.swing.JLabel fpsLabel;
    javax.swing.JSlider fpsSlider;
    private JideButton fullScreenButton;
    private JideSplitButton functionsButton;
    private JideButton nextHangingStepButton;
    private JideButton prevHangingStepButton;
    JideSplitButton hangingStepButton;
    private JideButton originalStudyButton;
    JideToggleSplitButton manualSyncButton;
    JideButton mprButton;
    private JideButton nextStudyButton;
    JideButton pauseMovieButton;
    JideButton playMovieButton;
    private JideButton previousStudyButton;
    JideButton dropboxButton;
    private JSeparator secondSeparator;
    private JSeparator firstSeparator;
    JideButton stopMovieButton;
    JideSplitButton presetButton;
// End of variables declaration//GEN-END:variables

    
}
