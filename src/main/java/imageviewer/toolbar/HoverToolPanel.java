/*
 * Builds a small tool bar of frame-stepping, orientation-reset and cut-line buttons and shows it
 * in an undecorated, slightly translucent dialog just below the MPR 2D image panel that the mouse
 * hovers over. The display manager supplies the hover panel and the button actions. Its listener
 * callback refreshes which orientation button shows, along with the popup's width and position,
 * whenever the hover moves to another MPR 2D panel. ensurePopup builds the dialog lazily, and
 * showPopup rebuilds it when the hover panel sits in a different window. A one-shot 1.5 second
 * timer hides the dialog unless the mouse re-enters it or its buttons, and losing window focus
 * hides it at once.
 */
package imageviewer.toolbar;

import com.jidesoft.swing.AutoRepeatButtonUtils;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImagePanel;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;
import elrono.model.DicomImage;
import elrono.model.Series;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Floating tool bar shown below the hovered MPR 2D image panel.
 */
public class HoverToolPanel extends JPanel implements ScreenDisplayListener, MouseListener, WindowFocusListener {
    //-----------------------------------------------------------------------
    // Attributes
    //-----------------------------------------------------------------------
    private ImageViewer viewer = null;
    /**
     * Source of the hover panel and of the actions bound to the buttons; it must be assigned
     * before initComponents runs.
     */
    private ScreenDisplayPanel displayManager = null;
    /**
     * Dialog that hosts this panel; it is null until ensurePopup builds it, and showPopup sets it
     * back to null when the owner window changes.
     */
    private JDialog popup = null;
    /**
     * Window the current dialog was created for; showPopup compares it with the hover panel's
     * window to decide whether to rebuild the dialog.
     */
    private Window ownerWindow = null;
    /**
     * One-shot timer whose firing calls hidePopup through HoverHideListener; a pointer exit
     * restarts it and a pointer entry stops it.
     */
    private final Timer hideTimer;
    private JideButton nextFrameButton;
    private JideButton prevFrameButton;
    private JideButton axialButton;
    private JideButton coronalButton;
    private JideButton sagittalButton;
    private JideToggleButton cutLinesToggle;

    //-----------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------
    public HoverToolPanel(ImageViewer viewer, ScreenDisplayPanel displayManager) {
        this.viewer = viewer;
        this.displayManager = displayManager;
        // initComponents reaches the actions manager through displayManager, so both fields are
        // assigned first.
        initComponents();

        // From here on, hover changes reach hoverImageDisplayPanelChanged, which keeps the
        // orientation buttons in step.
        this.displayManager.addListener(this);
        ImagePanel hoverPanel = this.displayManager.getHoverPanel();

        // If no MPR 2D panel is hovered yet, all three orientation buttons keep the visible state
        // that initComponents left them in.
        if(hoverPanel != null && (hoverPanel instanceof ImageDisplayPanelMPR2D)) {
            updateButtons();
        }

        HoverHideListener lis = new HoverHideListener(this);
        // A 1500 ms delay with repeats off gives exactly one hide, 1.5 seconds after the last
        // restart.
        hideTimer = new Timer(1500, lis);
        hideTimer.setRepeats(false);
    }

    //-----------------------------------------------------------------------
    // Methods

    public boolean isPopupVisible() {
        // Querying visibility builds the dialog on first use, so even hidePopup can create it.
        ensurePopup();
        return popup.isVisible();
    }

    /**
     * Sets the popup visible.
     * @param visible
     */
    public void setPopupVisible(boolean visible) {
        ensurePopup();
        if(popup != null) {
            // Packing before showing sizes the dialog to the tool bar's preferred layout;
            // updatePopup then raises its width to the hover panel's width and moves it under that
            // panel.
            popup.pack();
            popup.setVisible(visible);
        }
        updatePopup();
    }

    public void restartHideTimer() {
        synchronized (hideTimer) {
            // Restarting a running timer resets its 1.5 second countdown, so each new exit
            // postpones the hide.
            hideTimer.restart();
        }
    }

    public void stopHideTimer() {
        synchronized (hideTimer) {
            hideTimer.stop();
        }
    }

    public void showPopup(boolean restartHideTimer) {
        Window _owner = null;
        ImagePanel hoverPanel = displayManager.getHoverPanel();

        if(hoverPanel != null) {
            _owner = SwingUtilities.getWindowAncestor(hoverPanel);
        } else {
            _owner = SwingUtilities.getWindowAncestor(displayManager);
        }

        // A dialog stays tied to the window it was created for. When the hover panel lives in
        // another window, the old dialog is disposed, and ensurePopup, reached through
        // isPopupVisible, makes a new one owned by the new window and records that window in
        // ownerWindow.
        if(_owner != ownerWindow) {
            if(popup != null) {
                popup.dispose();
                popup = null;
            }
        }

        // Showing only when hidden avoids repacking and repositioning a dialog that is already on
        // screen.
        if(!isPopupVisible()) {
            setPopupVisible(true);
        }

        // With false, the timer is left as it is, so a popup with no running timer stays up until
        // a mouse exit restarts the timer or focus is lost.
        if(restartHideTimer) {
            restartHideTimer();
        }
    }

    public void hidePopup() {
        if(isPopupVisible()) {
            setPopupVisible(false);
        }
    }

    private JDialog ensurePopup() {
        if(popup == null) {
            // The dialog's owner is the hover panel's window, or the display manager's window when
            // nothing is hovered.
            ImagePanel _owner = displayManager.getHoverPanel();

            if(_owner != null) {
                ownerWindow = SwingUtilities.getWindowAncestor(_owner);
            } else {
                ownerWindow = SwingUtilities.getWindowAncestor(displayManager);
            }

            popup = new JDialog(ownerWindow);

            // This must come before setOpacity, because Window.setOpacity throws on a decorated
            // window; it also throws where translucency is unsupported, and the catch then leaves
            // the dialog opaque.
            popup.setUndecorated(true);

            try {
                popup.setOpacity(0.9f);
            } catch(Throwable t) {
                //Setting opacity can generate an exception
            }

            popup.getContentPane().setLayout(new BorderLayout());
            // This panel becomes the dialog's whole content, so packing sizes the dialog to the
            // tool bar.
            popup.getContentPane().add(this, BorderLayout.CENTER);

            //Force layout.
            popup.pack();

            // Losing focus hides the popup, and the mouse listener stops or restarts the hide
            // timer as the pointer enters or leaves the dialog.
            popup.addWindowFocusListener(this);
            popup.addMouseListener(this);
        }

        return popup;
    }

    public void updatePopup() {
        ImagePanel panel = displayManager.getHoverPanel();

        if(panel != null) {
            if(popup != null) {
                // Height 20 is only a floor: Window.setMinimumSize enlarges a smaller dialog, so
                // the popup ends up at least as wide as the hover panel.
                Dimension size = new Dimension(panel.getWidth(), 20);
                popup.setMinimumSize(size);
            }

            positionPopup(panel);
        }
    }

    public void positionPopup(ImagePanel panel) {
        if(panel != null) {
            JScrollPane scrollPane = panel.getScrollPane();

            if(scrollPane != null && popup != null) {
                // The point starts at the scroll pane's top-left corner on screen and moves down
                // by the pane's height, so the popup's top edge lands on the pane's bottom edge.
                Point point = scrollPane.getLocationOnScreen();
                point.translate(0, scrollPane.getHeight());
                GraphicsConfiguration gc = scrollPane.getGraphicsConfiguration();
                // Looks up the screen panel for the display the scroll pane is on; that panel's
                // owner frame bounds are the area the popup is kept inside.
                ScreenPanel screenPanel = viewer.findViewerByConfiguration(gc);

                if(screenPanel != null) {
                    Frame ownerFrame = screenPanel.getOwnerFrame();

                    if(ownerFrame != null) {
                        Rectangle gcBounds = ownerFrame.getBounds();

                        // For example, with frame x 0 and width 1920, point.x 1800 and popup width
                        // 300 give 2100, which exceeds 1920, so x becomes 1620.
                        if(point.x + popup.getWidth() > gcBounds.x + gcBounds.width) {
                            point.x = gcBounds.x + gcBounds.width - popup.getWidth();
                        }

                        // The same clamp for the bottom edge lifts the popup over the lower part
                        // of a panel that sits near the frame's foot.
                        if(point.y + popup.getHeight() > gcBounds.y + gcBounds.height) {
                            point.y = gcBounds.y + gcBounds.height - popup.getHeight();
                        }
                    }
                }

                // Without a matching screen panel or owner frame, the unclamped point below the
                // scroll pane is used.
                popup.setLocation(point);
            }
        }
    }

    //-------------------------------------------------------------------
    // Events
    //-------------------------------------------------------------------
    @Override
    public void selectedImageDisplayPanelChanged(ImagePanel oldImagePanel, ImagePanel newImagePanel) {

    }

    @Override
    public void hoverImageDisplayPanelChanged(ImagePanel oldHoverImagePanel, ImagePanel newHoverImagePanel) {
        // Hovering a non-MPR 2D panel, or nothing at all, leaves the buttons, size and position as
        // they were.
        if(newHoverImagePanel != null && (newHoverImagePanel instanceof ImageDisplayPanelMPR2D)) {
            updateButtons();
            updatePopup();
        }
    }

    @Override
    public void displayedViewingSeriesChangedInStudyPanel(StudyDisplayPanel panel, SeriesDisplayPanel seriesPanel, Series oldSeries, Series newSeries) {

    }

    @Override
    public void  displayedImageChangedInStudyPanel(StudyDisplayPanel studyPanel, SeriesDisplayPanel seriesPanel, ImagePanel imagePanel, DicomImage oldImage, DicomImage newImage) {

    }

    @Override
    public void seriesTilingChangedInStudyPanel(StudyDisplayPanel studyPanel, int oldNumRows, int oldNumCols, int numRows, int numCols) {

    }

    @Override
    public void studyDisplayPanelAdded(StudyDisplayPanel panel) {

    }

    @Override
    public void studyDisplayPanelRemoved(StudyDisplayPanel panel) {

    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // This fires for the dialog and, through the listeners added in initComponents, for each
        // button, so hovering over a button also stops the hide countdown.
        stopHideTimer();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Before any dialog exists, the timer is not started.
        if(popup != null) {
            restartHideTimer();
        }
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {

    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        // Any loss of focus, such as activating another window, hides the popup at once without
        // waiting for the timer.
        hidePopup();
    }

    //-------------------------------------------------------------------
    // Utilities

    private void updateButtons() {
        ImagePanel panel = displayManager.getHoverPanel();

        // Traced: index 0 shows the sagittal button, 1 the coronal, 2 the axial; any other index
        // leaves all three hidden.
        if(panel != null && (panel instanceof ImageDisplayPanelMPR2D)) {
            sagittalButton.setVisible(false);
            coronalButton.setVisible(false);
            axialButton.setVisible(false);

            // Only the reset button for the panel's own orientation is shown
            if(panel.getPanelIndex() == 0) {
                sagittalButton.setVisible(true);
            } else if(panel.getPanelIndex() == 1) {
                coronalButton.setVisible(true);
            } else if(panel.getPanelIndex() == 2) {
                axialButton.setVisible(true);
            }
        }
    }

    void onPropertyChange(PropertyChangeEvent e) {

    }

    //-----------------------------------------------------------------------
    // Generated Code
    //-----------------------------------------------------------------------

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        prevFrameButton = new JideButton();
        nextFrameButton = new JideButton();
        axialButton = new JideButton();
        coronalButton = new JideButton();
        sagittalButton = new JideButton();
        cutLinesToggle = new JideToggleButton();

        setBorder(BorderFactory.createEtchedBorder());
        setOpaque(false);
        // Routes this panel's own property changes to onPropertyChange through
        // HoverPropertyListener.
        addPropertyChangeListener(new HoverPropertyListener(this));

        // Each button takes its icon and handler from a named action of the parent panel's actions
        // manager. The cast on the next line requires that action's icon to be an SVGIcon, which
        // is then sized to the standard button icon size.
        prevFrameButton.setAction(displayManager.getParentPanel().getActionsManager().getAction("navigatePreviousFrameHoverMPR2DImage"));
        ((SVGIcon) prevFrameButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        prevFrameButton.setFocusPainted(false);
        prevFrameButton.setMargin(new Insets(3, 3, 3, 3));
        // Auto-repeat keeps firing the frame-step action while the button is held down.
        AutoRepeatButtonUtils.install(prevFrameButton);
        // Registering this panel on every button means that hovering any button stops the hide
        // timer and leaving it restarts the timer.
        prevFrameButton.addMouseListener(this);

        nextFrameButton.setAction(displayManager.getParentPanel().getActionsManager().getAction("navigateNextFrameHoverMPR2DImage"));
        ((SVGIcon) nextFrameButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        nextFrameButton.setFocusPainted(false);
        nextFrameButton.setMargin(new Insets(3, 3, 3, 3));
        AutoRepeatButtonUtils.install(nextFrameButton);
        nextFrameButton.addMouseListener(this);

        axialButton.setAction(displayManager.getParentPanel().getActionsManager().getAction("resetToAxialHoverMPR2DImage"));
        ((SVGIcon) axialButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        axialButton.setFocusPainted(false);
        axialButton.setMargin(new Insets(3, 3, 3, 3));
        axialButton.addMouseListener(this);

        coronalButton.setAction(displayManager.getParentPanel().getActionsManager().getAction("resetToCoronalHoverMPR2DImage"));
        ((SVGIcon) coronalButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        coronalButton.setFocusPainted(false);
        coronalButton.setMargin(new Insets(3, 3, 3, 3));
        coronalButton.addMouseListener(this);

        sagittalButton.setAction(displayManager.getParentPanel().getActionsManager().getAction("resetToSagittalHoverMPR2DImage"));
        ((SVGIcon) sagittalButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        sagittalButton.setFocusPainted(false);
        sagittalButton.setMargin(new Insets(3, 3, 3, 3));
        sagittalButton.addMouseListener(this);

        cutLinesToggle.setAction(displayManager.getParentPanel().getActionsManager().getAction("mpr2DToggleCutLinesHoverMPR2DImage"));
        ((SVGIcon) cutLinesToggle.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        cutLinesToggle.setFocusPainted(false);
        cutLinesToggle.addMouseListener(this);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the two frame buttons touch, an 18 px gap separates them from the three
        // orientation buttons, and another 18 px comes before the cut-line toggle. The trailing
        // gap can stretch, so any extra width from the minimum size lands at the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(prevFrameButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(nextFrameButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(axialButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(coronalButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sagittalButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(cutLinesToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, all six controls sit in one row with 4 px above and below.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(cutLinesToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(sagittalButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(coronalButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(axialButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nextFrameButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(prevFrameButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4))
        );
    }// </editor-fold>//GEN-END:initComponents


}
