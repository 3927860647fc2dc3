/*
 * Shows a floating cine toolbar in an undecorated, non-focusable, slightly translucent dialog
 * placed at the bottom of the series panel under the mouse in the screen display. Hover changes
 * from the screen display move this panel's listener registrations from the old series panel to
 * the new one and refresh the fps display, the cine control visibility and the cine toggle action.
 * Toolbar buttons are bound to named actions from the parent panel's actions manager. The fps
 * slider writes to the hovered panel's overlay controller, and movie callbacks update labels on
 * the event thread, then repack and reposition the dialog. The dialog is built lazily, rebuilt
 * when its owning window changes, and hidden by a one-shot Swing timer unless the mouse comes
 * back.
 */
package imageviewer.toolbar;

import imageviewer.ImageViewer;
import imageviewer.display.DisplayedImageListener;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.MoviePlayerListener;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.SeriesMoviePlayer;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;

import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.util.NumberFormatter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * One instance acts as its own listener for screen display, series panel, movie player, component,
 * mouse and dialog focus events, so the same object is registered with many sources and must be
 * removed from each when the hover target changes.
 */
public class CineHoverPanel extends javax.swing.JPanel implements ScreenDisplayListener, DisplayedImageListener, MoviePlayerListener, ComponentListener, MouseListener, WindowFocusListener
{
    public CineHoverPanel(ImageViewer imageViewer, ScreenDisplayPanel displayPanel)
    {
        super();
        
        // Both fields must be set before initComponents, which reads displayHost's actions manager
        // for every button and calls imageViewer's view commands to fill the functions popup.
        this.imageViewer = imageViewer;
        this.displayHost = displayPanel;
        
        initComponents();
        
        this.displayHost.addListener(this);
        
        // If a series panel is already hovered at construction, its state is loaded and listeners
        // are attached; the dialog does not exist yet, so refreshAll skips its pack and layout
        // step.
        SeriesDisplayPanel hoverImage = this.displayHost.getHoverImage();
        
        if ( hoverImage != null ) 
        {
            refreshAll();
            hoverImage.getOverlayController().addListener(this);
            hoverImage.addListener(this);
        }

        HideTimerListener hideTimerListener = new HideTimerListener(this);

        // A one-shot 1500 ms timer whose listener calls hidePanel; javax.swing.Timer fires on the
        // event thread, so the hide runs there. The schedule methods below change its delay and
        // restart it.
        hideTimer = new Timer(1500, hideTimerListener);
        hideTimer.setRepeats(false);
    }
    
    /**
     * ensureDialog runs first, so asking whether the panel is shown builds the dialog if none
     * exists yet.
     */
    public boolean isShown()
    {
        ensureDialog();
        return dialog.isVisible();
    }
    
    public void setShown(boolean show)
    {
        ensureDialog();
        
        // refreshLayout sets the dialog's minimum width to the hovered panel's width and positions
        // it; the pack that follows then sizes the dialog to its preferred size, which the window
        // keeps at or above that minimum.
        refreshLayout();
        
        if ( dialog != null )
        {
            dialog.pack();
            dialog.setVisible(show);
        }
    }
    
    /**
     * Schedule a hide of the panel.
     * Panel will be hidden if no new schedule or cancel is done.
     * Will hide after <code>1500 ms</code>.
     */
    public void scheduleHide()
    {
        // The delay change and the restart are kept together under the timer's monitor, so one
        // caller cannot change the delay between another caller's two steps.
        synchronized (hideTimer)
        {
            hideTimer.setInitialDelay(1500);
            // restart drops any pending fire and starts the countdown again, so repeated calls
            // keep postponing the hide: calls at 0 ms and 1000 ms hide the panel at 2500 ms.
            hideTimer.restart();
        }
    }
    
    /**
     * Schedule a hide of the panel.
     * Panel will be hidden if no new schedule or cancel is done.
     * Will hide after <code>100 ms</code>.
     */
    public void scheduleHideSoon()
    {
        synchronized (hideTimer)
        {
            // The short delay is used by mouseExited: moving from one toolbar child to the next
            // fires an exit and then an enter, and the enter's cancelHide stops the timer before
            // these 100 ms pass.
            hideTimer.setInitialDelay(100);
            hideTimer.restart();
        }
    }
    
    /**
     * Cancel any scheduled hide events.
     */
    public void cancelHide()
    {
        synchronized(hideTimer)
        {
            // Stopping discards the pending hide; a later schedule call starts a fresh countdown.
            hideTimer.stop();
        }
    }
    
    /**
     * Show the panel.
     * The dialog is recreated when the owning window has changed.
     * @param fadeIn If TRUE a hide is scheduled after showing the panel.
     */
    public void showPanel(boolean fadeIn)
    {
        Window ownerWindow = null;
        
        // The owner is chosen by the same rule as in ensureDialog, the hovered ImagePanel's window
        // or else the display host's window, so the comparison below matches how the dialog was
        // built.
        ImagePanel currentHoverPanel = displayHost.getHoverPanel();

        if ( currentHoverPanel != null )
            ownerWindow = SwingUtilities.getWindowAncestor(currentHoverPanel);
        else
            ownerWindow = SwingUtilities.getWindowAncestor(displayHost);
                    
        // When the hover target now lies in another window, the old dialog is disposed and
        // cleared, so isShown below builds a new one owned by the new window; with the same owner
        // the existing dialog is reused.
        if ( ownerWindow != this.owner )
        {
            if ( this.dialog != null )
            {
                this.dialog.dispose();
                this.dialog = null;
            }
        }
                
        // setShown runs only when the dialog is not visible, so repeated showPanel calls on a
        // visible panel do not repack or move it.
        if ( !isShown() )
            setShown(true);
        
        // With fadeIn the 1500 ms hide is armed right after showing; mouse entry cancels it.
        if ( fadeIn )
        {
            scheduleHide();
        }
    }
    
    /**
     * Hide the panel.
     * Will hide immediately.
     */
    public void hidePanel()
    {
        // Like isShown, this builds the dialog if none exists; setShown(false) still repacks and
        // positions before hiding.
        if ( isShown() )
            setShown(false);
    }
    
    /**
     * Get the dialog, creating it if none exists yet.
     * @return The dialog.
     */
    private JDialog ensureDialog()
    {
        if ( dialog == null )
        {
            // The chosen window is stored in owner so showPanel can later detect that the hover
            // target moved to another window.
            ImagePanel currentHoverPanel = displayHost.getHoverPanel();
            
            if ( currentHoverPanel != null )
                owner = SwingUtilities.getWindowAncestor(currentHoverPanel);
            else
                owner = SwingUtilities.getWindowAncestor(displayHost);
            
            dialog = new JDialog(owner);
            // A non-focusable window state means showing the dialog does not take keyboard focus
            // from the window that holds the images.
            dialog.setFocusable(false);
            dialog.setFocusableWindowState(false);
            
            // The dialog must be undecorated before setOpacity, which throws
            // IllegalComponentStateException for decorated windows and
            // UnsupportedOperationException where translucency is unsupported; both land in the
            // catch and leave the dialog opaque.
            dialog.setUndecorated(true);
            try
            {
                dialog.setOpacity(0.9f);
            }
            catch (Throwable e)
            {
                // Opacity is optional, ignore failures
            }

            dialog.getContentPane().setLayout(new BorderLayout());
            // Adding this panel to the new content pane removes it from any previous parent, so a
            // rebuilt dialog takes over the same set of controls.
            dialog.getContentPane().add(this, BorderLayout.CENTER);
            dialog.pack();
            
            // Focus loss on the dialog may hide it, and mouse enter and exit on the dialog drive
            // the hide timer like on the child controls.
            dialog.addWindowFocusListener(this);
            dialog.addMouseListener(this);
        }
        return dialog;
    }
    
    public void refreshLayout()
    {
        // When the functions popup is open, the button is clicked programmatically before the
        // dialog is resized and moved.
        if ( this.functionsButton.getPopupMenu().isShowing() )
            this.functionsButton.doClick();
        
        SeriesDisplayPanel hoverImagePanel = displayHost.getHoverImage();
        
        if ( hoverImagePanel != null )
        {
            if ( dialog != null )
            {
                // The dialog spans at least the hovered panel's width: a panel 512 px wide gives a
                // minimum of 512 by 20.
                Dimension dia = new Dimension(hoverImagePanel.getWidth(), 20);
                dialog.setMinimumSize(dia);
            }
            
            // Runs even with no dialog; positionDialog then does nothing.
            positionDialog(hoverImagePanel);
        }
    }
    
    /**
     * Position the cine controls at the bottom of a displaypanel.
     * @param displayPanel The display panel to position the cine controls at.
     */
    public void positionDialog(SeriesDisplayPanel displayPanel)
    {
        if ( displayPanel != null && dialog != null )
        {
            // getLocationOnScreen throws IllegalComponentStateException when the panel is not
            // showing; the empty catch then leaves the dialog where it was.
            try
            {
                java.awt.Point p = displayPanel.getLocationOnScreen();
                // The dialog's top-left corner goes to the panel's bottom-left corner, so the
                // toolbar sits just below the panel.
                p.translate(0, displayPanel.getHeight());
                
                Window wnd = SwingUtilities.getWindowAncestor(displayPanel);
                if ( wnd != null )
                {
                    Rectangle r = wnd.getBounds();
                    
                    java.awt.Point pp = wnd.getLocationOnScreen();
                    
                    // Clamps so the dialog does not extend past the right edge of the panel's
                    // window; with the window at x 0 and 800 wide, a 300 px dialog starting at x
                    // 600 is moved to x 500.
                    if ( p.x + dialog.getWidth() > pp.x + r.width )
                    {
                        p.x = pp.x + r.width - dialog.getWidth();
                    }
                    // Same clamp for the bottom edge: a panel at y 200 and 400 high puts p.y at
                    // 600; in a 600 high window at y 0 a 30 px dialog is moved up to y 570, over
                    // the panel's lower part.
                    if ( p.y + dialog.getHeight() > pp.y + r.height )
                    {
                        p.y = pp.y + r.height - dialog.getHeight();
                    }
                }
                dialog.setLocation(p);
            }
            catch (Exception e)
            {
            }
        }
    }
    
    private void syncFunctionState()
    {
        // lock is taken only here, so concurrent callers apply the hovered panel's flag one at a
        // time.
        synchronized(lock)
        {
            SeriesDisplayPanel hoverImagePanel = displayHost.getHoverImage();

            if ( hoverImagePanel != null )
            {
                // The hovered panel's sync flag decides whether the cine controls are shown;
                // setControlsVisible writes the same value back to that panel.
                boolean functionsShown = hoverImagePanel.isSyncEnabled();

                setControlsVisible(functionsShown);
            }
        }
    }
    
    public void setControlsVisible(final boolean show)
    {
        final SeriesDisplayPanel seriesDisplayPanel = displayHost.getHoverImage();
        
        // Swing changes are handed to GUIUtil.runOnEventThread; the hovered panel is read before,
        // on the calling thread, and used for the flag update below.
        GUIUtil.runOnEventThread(
            new Runnable()
            {
                public void run()
                {
                    playButton.setVisible(show);
                    pauseButton.setVisible(show);
                    stopButton.setVisible(show);
                    actualFpsLabel.setVisible(show);
                    defaultFpsButton.setVisible(show);
                    fpsLabel.setVisible(show);
                    fpsSlider.setVisible(show);
                    loopLoopingToggle.setVisible(show);
                    loopOnceToggle.setVisible(show);
                    loopSweepToggle.setVisible(show);

                    revalidate();
                    repaint();
            
                    // Showing or hiding ten controls changes the preferred width, so the dialog is
                    // repacked and refreshLayout reapplies the minimum width and position.
                    if ( dialog != null )
                    {
                        dialog.pack();
                        refreshLayout();
                    }
                }
            }
        , false);

        // Storing the choice on the hovered series panel lets refreshAll restore it when that
        // panel is hovered again.
        if ( seriesDisplayPanel != null )
            seriesDisplayPanel.setSyncEnabled(show);
    }
    
    public void selectedImageDisplayPanelChanged(ImagePanel oldPanel, ImagePanel newPanel)
    {
    }
    
    public void hoverImageDisplayPanelChanged(ImagePanel oldPanel, ImagePanel newPanel)
    {
        // Only ImageDisplayPanelStd exposes a display model, so other ImagePanel types get no
        // listener changes.
        if ( oldPanel != null && oldPanel instanceof ImageDisplayPanelStd )
        {
            ((ImageDisplayPanelStd) oldPanel).getDisplayModel().removeComponentListener(this);
            
            // Removing this panel from the old series panel and its overlay controller stops
            // events from a panel no longer hovered from updating the toolbar.
            SeriesDisplayPanel oldDisplayPanel = ((ImageDisplayPanelStd) oldPanel).getDisplayModel();
            
            oldDisplayPanel.getOverlayController().removeListener(this);
            oldDisplayPanel.removeListener(this);
        }
        
        if ( newPanel != null && newPanel instanceof ImageDisplayPanelStd )
        {
            // refreshAll and refreshLayout read the hover image from displayHost, not from
            // newPanel; listeners are attached to the new series panel after the refresh.
            refreshAll();
            refreshLayout();
            
            SeriesDisplayPanel newDisplayPanel = ((ImageDisplayPanelStd) newPanel).getDisplayModel();

            newDisplayPanel.getOverlayController().addListener(this);
            newDisplayPanel.addListener(this);
            // The component listener makes resizes and moves of the series panel call
            // refreshLayout while the dialog is shown.
            newDisplayPanel.addComponentListener(this);
        }
    }
    
    public void displayedImageChangedInStudyPanel(StudyDisplayPanel studyDisplayPanel, SeriesDisplayPanel seriesDisplayPanel, ImagePanel imagePanel, DicomImage oldImage, DicomImage newImage)
    {
    }
    
    public void displayedViewingSeriesChangedInStudyPanel(StudyDisplayPanel studyDisplayPanel, SeriesDisplayPanel seriesDisplayPanel, Series oldSeries, Series newSeries)
    {
    }
    
    public void seriesTilingChangedInStudyPanel(StudyDisplayPanel studyDisplayPanel, int oldX, int oldY, int newX, int newY)
    {
    }
    
    public void studyDisplayPanelAdded(StudyDisplayPanel studyDisplayPanel)
    {
    }
    
    public void studyDisplayPanelRemoved(StudyDisplayPanel studyDisplayPanel)
    {
    }

    public void displayedImageChanged(ImagePanel imagePanel, DicomImage oldImage, DicomImage newImage)
    {
    }
    
    /**
     * A new series in the hovered panel can carry a different fps and sync flag, so everything is
     * reloaded.
     */
    public void displayedViewingSeriesChanged(Series oldSeries, Series newSeries)
    {
        refreshAll();
    }

    public void movieStarted(SeriesMoviePlayer viewModel)
    {
    }
    
    /**
     * The measured rate is cleared once playback stops; the label shrinks, so the dialog is
     * repacked and placed again.
     */
    public void movieStopped(SeriesMoviePlayer viewModel)
    {
        GUIUtil.runOnEventThread(
            new Runnable()
            {
                public void run()
                {
                    actualFpsLabel.setText("");
                    
                    if ( dialog != null )
                    {
                        dialog.pack();
                        refreshLayout();
                    }
                }
            }
        , false);
    }
    
    public void moviePaused(SeriesMoviePlayer viewModel)
    {
        GUIUtil.runOnEventThread(
            new Runnable()
            {
                public void run()
                {
                    actualFpsLabel.setText("");
                    
                    if ( dialog != null )
                    {
                        dialog.pack();
                        refreshLayout();
                    }
                }
            }
        , false);
    }
    
    /**
     * updateFpsDisplay reads the fps from the hovered panel's overlay controller rather than using
     * newFPS.
     */
    public void fpsChanged(SeriesMoviePlayer viewModel, int newFPS)
    {
        GUIUtil.runOnEventThread(
            new Runnable()
            {
                public void run()
                {
                    updateFpsDisplay();
                    
                    if ( dialog != null )
                    {
                        dialog.pack();
                        refreshLayout();
                    }
                }
            }
        , false);
    }
    
    public void loopModeChanged(SeriesMoviePlayer viewModel, int newLoopMode)
    {
    }
    
    /**
     * The label gets text like " [actual X fps]", with X from NumberFormatter.format given 1 as
     * its second argument; the width change forces a repack.
     */
    public void actualFPSUpdated(SeriesMoviePlayer viewModel, final double actualFPS)
    {
        GUIUtil.runOnEventThread(
            new Runnable()
            {
                public void run()
                {
                    actualFpsLabel.setText(" [actual " + NumberFormatter.format(actualFPS, 1) + " fps]");
                    
                    if ( dialog != null )
                    {
                        dialog.pack();
                        refreshLayout();
                    }
                }
            }
        , false);
    }
    
    public void mouseClicked(MouseEvent e)
    {
    }
    
    public void mousePressed(MouseEvent e)
    {
    }
    
    public void mouseReleased(MouseEvent e)
    {
    }
    
    /**
     * Registered on the dialog, every toolbar control, the functions popup and its items, so
     * pointing at any of them stops a pending hide.
     */
    public void mouseEntered(MouseEvent e)
    {
        cancelHide();
    }
    
    /**
     * A 100 ms hide starts on each exit and is cancelled by the next enter; leaving the toolbar
     * entirely lets it fire.
     */
    public void mouseExited(MouseEvent e)
    {
        if ( dialog != null )
            scheduleHideSoon();
    }
    
    public void windowGainedFocus(WindowEvent e)
    {
    }
    
    /**
     * getOppositeWindow is null when focus moves to a window outside this application; the panel
     * stays then and hides only when focus moves to another of its windows.
     */
    public void windowLostFocus(WindowEvent e)
    {
        if ( e.getOppositeWindow() != null )
            hidePanel();
    }
    
    /**
     * Order: fps values first, then the sync flag that shows or hides the cine controls, then the
     * toggle action; pack and layout run last, once all sizes are final.
     */
    private void refreshAll()
    {
        updateFpsDisplay();
        syncFunctionState();
        syncCineToggle();
    
        if ( dialog != null )
        {
            dialog.pack();
            refreshLayout();
        }
    }
    
    /**
     * Copies the hovered overlay controller's fps to the slider, its tooltip and fpsLabel; with
     * nothing hovered, nothing changes.
     */
    final void updateFpsDisplay()
    {
        SeriesDisplayPanel hoverImage = displayHost.getHoverImage();
        
        if ( hoverImage != null )
        {
            int hoverFps = hoverImage.getOverlayController().getFps();
            
            // Setting the slider fires onSliderChanged, which writes the value back to the overlay
            // controller and repacks; the comparison limits this to real changes.
            if ( hoverFps != fpsSlider.getValue() )
            {
                fpsSlider.setValue(hoverFps);
                fpsSlider.setToolTipText("" + hoverFps + " fps");
            }
            fpsLabel.setText("" + hoverFps + " fps");
            // The measured rate is cleared until the next actualFPSUpdated.
            actualFpsLabel.setText("");
        }
    }
    
    private void syncCineToggle()
    {
        SeriesDisplayPanel hoverImage = displayHost.getHoverImage();
        
        if ( hoverImage != null )
        {
            boolean enabled = hoverImage.isSyncEnabled();
            
            // Setting the action's SELECTED_KEY updates the selected state of every toggle button
            // or menu item bound to that action.
            Action syncToggle = displayHost.getParentPanel().getActionsManager().getAction("functionsToggleCineEnabledHoverSeries");
            syncToggle.putValue(Action.SELECTED_KEY, enabled);
        }
    }
    
    // Implementation of ComponentListener
    public void componentResized(ComponentEvent e)
    {
        // isShown builds the dialog if none exists, so a resize event can create it while leaving
        // it hidden.
        if ( isShown() )
            refreshLayout();
    }

    public void componentMoved(ComponentEvent e)
    {
        if ( isShown() )
            refreshLayout();
    }

    public void componentShown(ComponentEvent e)
    {
        
    }

    public void componentHidden(ComponentEvent e)
    {
        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        loopModeGroup = new javax.swing.ButtonGroup();
        loadOriginalButton = new com.jidesoft.swing.JideButton();
        previousFrameButton = new com.jidesoft.swing.JideButton();
        nextFrameButton = new com.jidesoft.swing.JideButton();
        previousSceneButton = new com.jidesoft.swing.JideButton();
        nextSceneButton = new com.jidesoft.swing.JideButton();
        previousSeriesButton = new com.jidesoft.swing.JideButton();
        nextSeriesButton = new com.jidesoft.swing.JideButton();
        playButton = new com.jidesoft.swing.JideButton();
        pauseButton = new com.jidesoft.swing.JideButton();
        stopButton = new com.jidesoft.swing.JideButton();
        fpsSlider = new javax.swing.JSlider();
        fpsLabel = new javax.swing.JLabel();
        actualFpsLabel = new javax.swing.JLabel();
        defaultFpsButton = new com.jidesoft.swing.JideButton();
        loopOnceToggle = new com.jidesoft.swing.JideToggleButton();
        loopLoopingToggle = new com.jidesoft.swing.JideToggleButton();
        loopSweepToggle = new com.jidesoft.swing.JideToggleButton();
        functionsButton = new com.jidesoft.swing.JideSplitButton();

        setBorder(javax.swing.BorderFactory.createEtchedBorder());
        setOpaque(false);
        addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
                onPropertyChanged(evt);
            }
        });

        // Each button takes its text and icon from a named action; the icon cast requires that
        // action's icon to be an SVGIcon, sized here by GUIUtil.getButtonIconSize.
        loadOriginalButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("loadOriginalSeriesVersionHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)loadOriginalButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        loadOriginalButton.setFocusPainted(false);
        loadOriginalButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        loadOriginalButton.addMouseListener(this);
        // Visible only when server settings are ready, lossy-first loading is requested and
        // automatic loading of the original is off; this is read once, at construction.
        loadOriginalButton.setVisible( ServerSettings.getInstance().isReady() && UserSettings.getInstance().isReqImgsAsLossyFirst() && !UserSettings.getInstance().isReqImgsAsOrigAfterLossyAuto() );

        previousFrameButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("navigatePreviousFrameHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)previousFrameButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        previousFrameButton.setFocusPainted(false);
        previousFrameButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        // Frame and scene navigation visibility is likewise read from user settings only once,
        // here.
        previousFrameButton.setVisible( UserSettings.getInstance().showFrameNavigation );
        previousFrameButton.addMouseListener(this);

        nextFrameButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("navigateNextFrameHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)nextFrameButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        nextFrameButton.setFocusPainted(false);
        nextFrameButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        nextFrameButton.setVisible( UserSettings.getInstance().showFrameNavigation );
        nextFrameButton.addMouseListener(this);

        previousSceneButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("navigatePreviousSceneHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)previousSceneButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        previousSceneButton.setFocusPainted(false);
        previousSceneButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        previousSceneButton.setVisible( UserSettings.getInstance().showSceneNavigation );
        previousSceneButton.addMouseListener(this);

        nextSceneButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("navigateNextSceneHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)nextSceneButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        nextSceneButton.setFocusPainted(false);
        nextSceneButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        nextSceneButton.setVisible( UserSettings.getInstance().showSceneNavigation );
        nextSceneButton.addMouseListener(this);

        previousSeriesButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("navigatePreviousSeriesHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)previousSeriesButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        previousSeriesButton.setFocusPainted(false);
        previousSeriesButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        previousSeriesButton.addMouseListener(this);

        nextSeriesButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("navigateNextSeriesHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)nextSeriesButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        nextSeriesButton.setFocusPainted(false);
        nextSeriesButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        nextSeriesButton.addMouseListener(this);

        playButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("cinePlayMovieHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)playButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        playButton.setFocusPainted(false);
        playButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        playButton.addMouseListener(this);
        // Play, pause, stop, both fps labels, the slider, the default fps button and the loop
        // toggles start hidden; setControlsVisible shows or hides them as one group.
        playButton.setVisible(false);

        pauseButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("cinePauseMovieHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)pauseButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        pauseButton.setFocusPainted(false);
        pauseButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        pauseButton.addMouseListener(this);
        pauseButton.setVisible(false);

        stopButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("cineStopMovieHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)stopButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        stopButton.setFocusPainted(false);
        stopButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        stopButton.addMouseListener(this);
        stopButton.setVisible(false);

        // The range is 1 to 80 fps with ticks every 5; the initial value of 1 is replaced by
        // updateFpsDisplay as soon as a panel is hovered.
        fpsSlider.setMajorTickSpacing(5);
        fpsSlider.setMaximum(80);
        fpsSlider.setMinimum(1);
        fpsSlider.setMinorTickSpacing(5);
        fpsSlider.setPaintTicks(true);
        fpsSlider.setValue(1);
        fpsSlider.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                onSliderChanged(evt);
            }
        });
        fpsSlider.addMouseListener(this);
        fpsSlider.setVisible(false);

        // Placeholder texts, overwritten by updateFpsDisplay and the movie callbacks.
        fpsLabel.setText("0 fps");
        fpsLabel.addMouseListener(this);
        fpsLabel.setVisible(false);

        actualFpsLabel.setText("[]");
        actualFpsLabel.addMouseListener(this);
        actualFpsLabel.setVisible(false);

        defaultFpsButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("cineApplyDefaultFPSHoverSeries"));
        ((com.kitfox.svg.app.beans.SVGIcon)defaultFpsButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        defaultFpsButton.setFocusPainted(false);
        defaultFpsButton.setMargin(new java.awt.Insets(3, 3, 3, 3));
        defaultFpsButton.addMouseListener(this);
        defaultFpsButton.setVisible(false);

        loopOnceToggle.setAction(displayHost.getParentPanel().getActionsManager().getAction("cineSetLoopModeToPlayOnceHoverSeries"));
        // The group makes the three loop-mode toggles mutually exclusive.
        loopModeGroup.add(loopOnceToggle);
        ((com.kitfox.svg.app.beans.SVGIcon)loopOnceToggle.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        loopOnceToggle.addMouseListener(this);
        loopOnceToggle.setVisible(false);
        loopLoopingToggle.setAction(displayHost.getParentPanel().getActionsManager().getAction("cineSetLoopModeToLoopingHoverSeries"));
        loopModeGroup.add(loopLoopingToggle);
        ((com.kitfox.svg.app.beans.SVGIcon)loopLoopingToggle.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        loopLoopingToggle.addMouseListener(this);
        loopLoopingToggle.setVisible(false);
        loopSweepToggle.setAction(displayHost.getParentPanel().getActionsManager().getAction("cineSetLoopModeToSweepingHoverSeries"));
        loopModeGroup.add(loopSweepToggle);
        ((com.kitfox.svg.app.beans.SVGIcon)loopSweepToggle.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        loopSweepToggle.addMouseListener(this);
        loopSweepToggle.setVisible(false);
        functionsButton.setAction(displayHost.getParentPanel().getActionsManager().getAction("functionsToggle"));
        ((com.kitfox.svg.app.beans.SVGIcon)functionsButton.getIcon()).setPreferredSize(new java.awt.Dimension(GUIUtil.getButtonIconSize(),GUIUtil.getButtonIconSize()));
        // With always-dropdown set, clicking the split button opens its popup.
        functionsButton.setAlwaysDropdown(true);
        functionsButton.addMouseListener(this);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // One left-to-right row: zero gaps join related buttons, preferred gaps separate groups,
        // the slider and labels get fixed widths of 100, 39 and 95 px, and a trailing gap of at
        // least 230 px may grow without limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(loadOriginalButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(previousFrameButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(nextFrameButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(previousSceneButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(nextSceneButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(previousSeriesButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(nextSeriesButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(playButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(pauseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(stopButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fpsSlider, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fpsLabel, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(actualFpsLabel, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(defaultFpsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(loopOnceToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(loopLoopingToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(loopSweepToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(functionsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(230, Short.MAX_VALUE))
        );
        // Vertically all controls share one row with 4 px above and below; the two fps labels are
        // baseline-aligned.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(functionsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(loadOriginalButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(loopSweepToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(loopLoopingToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(loopOnceToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(defaultFpsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(fpsLabel)
                        .addComponent(actualFpsLabel))
                    .addComponent(fpsSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(playButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pauseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(stopButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nextSeriesButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(previousSeriesButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nextSceneButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(previousSceneButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nextFrameButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(previousFrameButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4))
        );
        
        // Linking the vertical sizes gives the slider and both labels the same height.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {actualFpsLabel, fpsLabel, fpsSlider});

        // The popup's menu items come from the view commands and are bound to the parent panel.
        imageViewer.getViewCommands().addHoverCineMenuItem(functionsButton.getPopupMenu(), displayHost.getParentPanel());

        functionsButton.getPopupMenu().addMouseListener(this);
        
        // Runs after the items are added, so each menu item present now also cancels the hide on
        // hover and keeps the toolbar open while the menu is used.
        java.awt.Component[] popupComps = functionsButton.getPopupMenu().getComponents();
        
        for (int i = 0; i < popupComps.length; i++)
            popupComps[i].addMouseListener(this);
    }

    /**
     * Fired for every value change, including changes made by updateFpsDisplay; the label and
     * tooltip follow the slider.
     */
    private void onSliderChanged(javax.swing.event.ChangeEvent evt) {
        fpsSlider.setToolTipText("" + fpsSlider.getValue() + " fps");
        fpsLabel.setText("" + fpsSlider.getValue() + " fps");
        
        SeriesDisplayPanel hoverImage = displayHost.getHoverImage();
        
        // The slider's value becomes the hovered panel's playback rate.
        if ( hoverImage != null )
            hoverImage.getOverlayController().setFps(fpsSlider.getValue());

        if ( dialog != null )
        {
            dialog.pack();
            refreshLayout();
        }
    }

    private void onPropertyChanged(java.beans.PropertyChangeEvent evt) {
        
    }

    /**
     * The package-visible controls are the ten that setControlsVisible shows or hides.
     */
    javax.swing.JLabel actualFpsLabel;
    com.jidesoft.swing.JideButton defaultFpsButton;
    javax.swing.JLabel fpsLabel;
    javax.swing.JSlider fpsSlider;
    private com.jidesoft.swing.JideSplitButton functionsButton;
    private com.jidesoft.swing.JideButton loadOriginalButton;
    private javax.swing.ButtonGroup loopModeGroup;
    com.jidesoft.swing.JideToggleButton loopLoopingToggle;
    com.jidesoft.swing.JideToggleButton loopOnceToggle;
    com.jidesoft.swing.JideToggleButton loopSweepToggle;
    private com.jidesoft.swing.JideButton nextFrameButton;
    private com.jidesoft.swing.JideButton nextSceneButton;
    private com.jidesoft.swing.JideButton nextSeriesButton;
    com.jidesoft.swing.JideButton pauseButton;
    com.jidesoft.swing.JideButton playButton;
    private com.jidesoft.swing.JideButton previousFrameButton;
    private com.jidesoft.swing.JideButton previousSceneButton;
    private com.jidesoft.swing.JideButton previousSeriesButton;
    com.jidesoft.swing.JideButton stopButton;

    private ImageViewer imageViewer = null;
    private ScreenDisplayPanel displayHost = null;
    
    /**
     * Built lazily by ensureDialog and replaced by showPanel when the owning window changes.
     */
    JDialog dialog = null;
    /**
     * Window the current dialog was built for.
     */
    private java.awt.Window owner = null;
    
    /**
     * One-shot timer shared by the schedule and cancel methods, which synchronize on it.
     */
    private final Timer hideTimer;

    /**
     * Monitor used only by syncFunctionState.
     */
    private final Object lock = new Object();
    
}
