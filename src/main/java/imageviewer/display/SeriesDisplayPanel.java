package imageviewer.display;

import imageviewer.ImageViewer;
import imageviewer.commands.actions.SeriesActionsManager;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.DisplayPreset;
import imageviewer.hanging.PanelHangingRule;
import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;
import elrono.model.Series;
import elrono.model.Study;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

/**
 * Handles the display of a (general) series of DICOM images. The series display
 * panel is responsible for displaying a series of images in a number of
 * different layouts.
 */
public class SeriesDisplayPanel extends JPanel implements ScreenDisplayListener, ViewListener, OverlayVisitor {
    private ImageViewer viewer = null; //!< parent viewer
    private StudyDisplayPanel studyPanel = null; //!< parent study display panel
    private Series displayedSeries = null; //!< series currently displayed
    private int panelIndex = -1; //!< the index of this panel
    private int tileColumns = 0; //!< the number of columns for tiling
    private int tileRows = 0; //!< the number of rows for tiling
    /**
     * Tiles in row-major order. After setTiling, the size equals tileColumns * tileRows, and each
     * tile's index equals its list position.
     */
    private Vector /* ImageDisplayPanelStd */imagePanels = new Vector(); //!< list of image display panels in series display panel
    /**
     * Null whenever no swap is in progress. Otherwise it shares the same tile objects as the list
     * it was cloned from.
     */
    private Vector /* ImageDisplayPanelStd */ savedPanels = null; //!< list of image display panels while views are swapped
    private int savedColumns = 0; //!< stored tile columns
    private int savedRows = 0; //!< stored tile rows
    private ImageDisplayPanelStd savedActivePanel = null; //!< stored active panel
    private ImageDisplayPanelStd selectedPanel = null; //!< selected panel
    /**
     * Set when a tile is loaded as parent, stepped, or painted while selected. It is used as the
     * anchor for sync scrolling.
     */
    private ImageDisplayPanelStd activePanel = null; //!< current active panel (the one we last interacted with)
    private boolean syncEnabled = false; //!< is synchronized scroll activated for this panel?
    private SeriesMoviePlayer overlayController = null; //!< the overlay controller for this series panel
    private SeriesActionsManager actionsManager;

    /**
     * Holds WeakReferences to listeners and is guarded by its own monitor.
     */
    private final ArrayList /* <DisplayedImageListener */listeners = new ArrayList(); //!< external listeners

    /**
     * Instantiates a new series display panel.
     * 
     * @param viewer the parent viewer
     * @param studyPanel the parent study display panel
     * @param index the index of this panel
     */
    public SeriesDisplayPanel(ImageViewer viewer, StudyDisplayPanel studyPanel, int index) {
        this.viewer = viewer;
        this.studyPanel = studyPanel;
        this.panelIndex = index;

        this.actionsManager = new SeriesActionsManager(this.viewer, this);
        this.overlayController = new SeriesMoviePlayer(this.viewer, this);
        // The movie player is created and initialized before any tile exists.
        overlayController.attach();

        setFocusable(true);
        setBackground(Color.DARK_GRAY);

        // register for selected viewing image changed in current study panel
        activate(false);
        // tileColumns and tileRows start at 0, so this call always passes setTiling's change check
        // and creates the first tile. studyPanel must not be null, because activate and setTiling
        // use it.
        setTiling(1, 1);

    }

    /**
     * Refresh the series panel setup.
     */
    public void refresh() {
        refresh(true);
    }

    public void refresh(boolean showDefaultImage) {

        if (overlayController != null) {
            overlayController.stop();
        }

        deactivate(false);

        // Saved panels are reset too, so a later restorePanels cannot bring back stale images.
        if (showDefaultImage) {
            // reset all the sub panels, including the saved ones
            if (imagePanels != null) {
                for (int i = 0; i < imagePanels.size(); i++) {
                    ImageDisplayPanelStd idp = (ImageDisplayPanelStd) imagePanels.get(i);
                    idp.resetView();
                }
            }

            if (savedPanels != null) {
                for (int i = 0; i < savedPanels.size(); i++) {
                    ImageDisplayPanelStd idp = (ImageDisplayPanelStd) savedPanels.get(i);
                    idp.resetView();
                }
            }
        }

    }

    public final void activate(boolean showDefaultImage) {
        this.studyPanel.getParentPanel().addListener(this);

        if (showDefaultImage) {
            // load the default image in the sub panels
            for (int i = 0; i < imagePanels.size(); i++) {
                getPanel(i).loadDefaultImage();
            }
        }
    }

    public final void deactivate(boolean deselectImage) {
        this.studyPanel.getParentPanel().removeListener(this);

        if (deselectImage) {
            // deselect image in sub panels
            for (int i = 0; i < imagePanels.size(); i++) {
                getPanel(i).hideFocusBorder();
            }
        }
    }

    /**
     * Adds the listener.
     * 
     * @param newListener the new listener
     */
    public void addListener(DisplayedImageListener newListener) {

        synchronized (listeners) {
            // Listeners are held weakly, so registering does not keep them alive. Dead entries are
            // purged lazily by removeListener and snapshotListeners. Duplicates are not filtered.
            listeners.add(new WeakReference(newListener));
        }
    }

    /**
     * Removes the listener.
     * 
     * @param oldListener the old listener
     */
    public void removeListener(DisplayedImageListener oldListener) {

        // if weak reference has been freed, list will not match both versions,
        // keep on scanning until list is empty or we removed an equal listener
        int i = 0;
        // Cleared weak references are dropped as the scan passes them, without advancing i,
        // because the next entry shifts into slot i. Only the first live entry equal to
        // oldListener is removed, so a listener added twice needs two calls.
        boolean removed = true;
        DisplayedImageListener listener = null;

        while (removed) {
            // The lock is taken per step, not across the whole scan, so the size is re-checked
            // every time round.
            synchronized (listeners) {
                if (i >= listeners.size()) {
                    removed = false;
                } else {
                    listener = (DisplayedImageListener) ((WeakReference) listeners.get(i)).get();

                    if (listener == null) {
                        listeners.remove(i);
                    } else if (listener.equals(oldListener)) {
                        listeners.remove(i);
                        removed = false;
                    } else {
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Snapshot listeners.
     * 
     * @return a copy of the current listeners list
     */
    protected ArrayList snapshotListeners() {
        // Returns null rather than an empty list when no live listener remains, and callers check
        // for null. Notifying from a copy lets a listener add or remove listeners without holding
        // the lock.
        ArrayList copy = null;

        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                for (Iterator iter = listeners.iterator(); iter.hasNext();) {
                    DisplayedImageListener listener = (DisplayedImageListener) ((WeakReference) iter.next()).get();

                    if (listener == null) {
                        iter.remove();
                    } else {
                        if (copy == null) {
                            copy = new ArrayList();
                        }

                        copy.add(listener);
                    }
                }
            }
        }

        return copy;
    }

    /**
     * Callback for internal change of the display series.
     * 
     * @param oldSeries the old series
     * @param series the series currently displayed
     */
    public void onDisplayedSeriesChanged(Series oldSeries, Series series) {
        // The sync flag is refreshed before any notification, so listeners already see the new
        // series' setting.
        syncSelectionState();

        // notify the study panel
        studyPanel.scheduleRefresh();

        // notify all heard listeners
        ArrayList copy = snapshotListeners();

        for (int i = 0; copy != null && i < copy.size(); i++) {
            DisplayedImageListener listener = (DisplayedImageListener) copy.get(i);
            listener.displayedViewingSeriesChanged(oldSeries, series);
        }
    }

    /**
     * Callback for change of the displayed image of the given image panel to the
     * new image.
     * 
     * @param imagePanel the image panel
     * @param oldImage the old image
     * @param newImage the new image
     */
    public void onImageChanged(ImagePanel imagePanel, DicomImage oldImage, DicomImage newImage) {
        if (imagePanel == selectedPanel) {
            notifyImageChanged(imagePanel, oldImage, newImage);
        }

        ArrayList copy = snapshotListeners();

        for (int i = 0; copy != null && i < copy.size(); i++) {
            DisplayedImageListener listener = (DisplayedImageListener) copy.get(i);
            listener.displayedImageChanged(imagePanel, oldImage, newImage);
        }
    }

    /**
     * The selected image display panel has changed.
     * 
     * @param oldPanel the old image display panel
     * @param panel the new image display panel
     */
    @Override
    public void selectedImageDisplayPanelChanged(ImagePanel oldPanel, ImagePanel panel) {

        // unregister the previous selected image panel (if any)
        if (selectedPanel != null) {
            selectedPanel.removeListener2(this);

            // unregister the displayed image of the previous selected image panel (if any)
            if (selectedPanel.getImage() != null) {
                selectedPanel.getImage().removeListener(this);
            }
        }

        // Only panels whose display model is this series panel are tracked. For any other panel,
        // the old one's listeners are removed but selectedPanel keeps its previous value.
        if (panel != null && panel instanceof ImageDisplayPanelStd
                && ((ImageDisplayPanelStd) panel).getDisplayModel().equals(this)) {
            // new panel selected, register to paint hooks
            selectedPanel = (ImageDisplayPanelStd) panel;
            panel.addListener2(this);

            // register to receive signals from image changes in the new selected image panel
            if (panel.getImage() != null) {
                panel.getImage().addListener(this);
            }
        }

    }

    @Override
    public void hoverImageDisplayPanelChanged(ImagePanel oldPanel, ImagePanel panel) {
        // intentionally empty
    }

    /**
     * Callback for displayed image changed in the selected image display panel in
     * the current study panel.
     * 
     * @param studyPanel the study display panel
     * @param seriesPanel the series display panel
     * @param imagePanel the image panel
     * @param oldImage the old image
     * @param newImage the new image
     */
    @Override
    public void displayedImageChangedInStudyPanel(StudyDisplayPanel studyPanel, SeriesDisplayPanel seriesPanel,
            ImagePanel imagePanel, DicomImage oldImage, DicomImage newImage) {
        // do nothing
    }

    /**
     * Handles displayed viewing series changed in the currently selected series
     * panel of the current study panel.
     * 
     * @param studyPanel the study display panel
     * @param seriesPanel the series display panel
     * @param oldSeries the old series
     * @param series the series
     */
    @Override
    public void displayedViewingSeriesChangedInStudyPanel(StudyDisplayPanel studyPanel, SeriesDisplayPanel seriesPanel,
            Series oldSeries, Series series) {
        // do nothing
    }

    @Override
    public void seriesTilingChangedInStudyPanel(StudyDisplayPanel panel, int newNrCols, int newNrRows, int oldNrCols,
            int oldNrRows) {
        // do nothing
    }

    @Override
    public void studyDisplayPanelAdded(StudyDisplayPanel panel) {
        // do nothing
    }

    @Override
    public void studyDisplayPanelRemoved(StudyDisplayPanel panel) {
        // do nothing
    }

    @Override
    public void drawTopLeft(DicomImage image) {
        // do nothing
    }

    @Override
    public void drawZoomInfo(DicomImage image) {
        // Each paint callback from the selected panel marks it as the active panel, which
        // syncScrollToImage relies on. drawTopLeft and drawScale leave it unchanged.
        activePanel = selectedPanel;
    }

    @Override
    public void drawTopRight(DicomImage image) {
        activePanel = selectedPanel;
    }

    @Override
    public void drawWindowInfo(DicomImage image) {
        activePanel = selectedPanel;
    }

    @Override
    public void drawImageInfo(DicomImage image) {
        activePanel = selectedPanel;
    }

    @Override
    public void drawBottomRight(DicomImage image) {
        activePanel = selectedPanel;
    }

    @Override
    public void drawAnnotations(DicomImage image) {
        activePanel = selectedPanel;
    }

    @Override
    public void drawScale(DicomImage image) {
        // do nothing
    }

    @Override
    public void drawPatientInfo(DicomImage image) {
        activePanel = selectedPanel;
    }

    @Override
    public void drawStudyInfo(DicomImage image) {
        activePanel = selectedPanel;
    }

    @Override
    public void drawBottomLeft(DicomImage image) {
        activePanel = selectedPanel;
    }

    @Override
    public void drawSeriesInfo(DicomImage image) {
        activePanel = selectedPanel;
    }

    @Override
    public void drawCenter(DicomImage image) {
        activePanel = selectedPanel;
    }

    /**
     * Mix two images.
     * 
     * @param image the base image.
     * @param overlay the overlay.
     */
    @Override
    public void blendImages(RenderedImage image, RenderedImage overlay) {
        // do nothing
    }

    /**
     * Moves this overlay visitor from the old image to the new one, so exactly the shown image
     * stays registered.
     */
    public void notifyImageChanged(ImagePanel imagePanel, DicomImage oldImage, DicomImage newImage) {
        // remove internal listener for displayed image
        if (oldImage != null) {
            oldImage.removeListener(this);
        }

        // register the internal listener for currently displayed image
        if (newImage != null) {
            newImage.addListener(this);
        }
    }

    @Override
    public void onPanelChanged(ImagePanel imagePanel) {
        // do nothing

    }

    @Override
    public void onPanelRemoved(ImagePanel imagePanel) {
        // do nothing
    }

    public void syncScrollToImage(DicomImage image) {
        // handle sync scroll button
        if (studyPanel.isManualSyncEnabled() || studyPanel.isSeriesSyncEnabled()) {
            // get selected image panel
            ImageDisplayPanelStd selectedPanel = getSelectedPanel();

            // With linked or sync scroll on and no tile of this series panel selected, dropping
            // activePanel sends the code into the cross-viewer branch below instead of a local
            // sync.
            if (selectedPanel == null) {
                // cannot sync scroll w/o a selected panel in this series display panel
                activePanel = null;
            }

        }

        // if there is an active panel and it has an image, sync scroll the other image panels
        if ((activePanel != null) && (activePanel.getImage() != null)) {
            // if the active image panel is off the track, sync scroll cannot be performed
            int nPanels = imagePanels.size();
            int activePanelIndex = activePanel.getPanelIndex();
            int activeImagePosition = activePanel.getImage().getPositionInSeries();
            int shiftValue = image.getPositionInSeries() - activeImagePosition;

            // Skip syncing when the active panel cannot reach the requested image within the tile
            // grid. For example, with 4 tiles, active panel index 2 showing position 10, and a
            // requested image at 14, the shift is 4 and 2 + 4 = 6 ≥ 4, so nothing changes. A
            // requested image at 11 gives 3 < 4 and syncing goes ahead. The requested image itself
            // is only used for this check; the other panels are refilled from the active panel's
            // own image.
            if (activePanelIndex + shiftValue < 0 || (activePanelIndex + shiftValue >= nPanels)) {
                return;
            }

            // sync the other panels to the active panel
            syncPanelsFrom(activePanel.getPanelIndex(), 1.0f, true);
        } else if (studyPanel.isManualSyncEnabled() || studyPanel.isSeriesSyncEnabled()) // if there is no active panel, and a
        /*
         * scroll-sync button is on, activate scroll-sync for all coupled panels
         */
        {

            // Every active screen panel of every viewer is visited. Only study panels whose study
            // matches this one (by StringUtil.isEqual) are scrolled, and only through their own
            // active image panel.
            ArrayList vwrInstances = ImageViewer.getInstance().getViewers();
            Study displayedStudy = studyPanel.getHangingProtocol();

            // notify all viewers with sync scroll to all selected (active) study panels
            for (Iterator viewers = vwrInstances.iterator(); viewers.hasNext();) {
                ScreenPanel screenPanel = (ScreenPanel) viewers.next();

                if (!screenPanel.isDockable()) {
                    continue; // skip non-active panels
                }

                for (Iterator panels = screenPanel.getDisplayPanel().getStudyPanels().iterator(); panels.hasNext();) {
                    StudyDisplayPanel panel = (StudyDisplayPanel) panels.next();
                    Study otherStudy = panel.getHangingProtocol();

                    if (StringUtil.areEqual(otherStudy, displayedStudy)) {
                        ImageDisplayPanelStd imagePanel = panel.getSelectedImagePanel();

                        if (imagePanel != null) {
                            panel.isPanelSynced(imagePanel);
                        }
                    }
                }
            }

            // Returning here keeps this panel from being synced a second time after the loop
            // above.
            return; // do not sync scroll current panel, everything has already been dealt with
        } else {

            // else just activate the currently selected image and wait for action

            DicomImage displayFirstImage = image.getImageStack().getImage(0);

            /*
             * check if the given image matches for the preset
             */
            DisplayPreset preset = studyPanel.getStudyViewPreset();

            // Only presets of kind 1 with a non-empty source are checked. Rules are looked up by a
            // 1-based panel number, so panel index 0 uses rule 1.
            if (preset != null && preset.getKind() == 1
                    && preset.getSource() != null && (!preset.getSource().isAutoHanging())) {
                int panelIndexForSeries = getPanelIndex() + 1;
                PanelHangingRule panelHangingRule = preset.getSource().findRule(panelIndexForSeries, false);

                // If the hanging rule exists and rejects the first image's data set, nothing is
                // shown. A missing rule or a missing first image lets the image through.
                if ((displayFirstImage != null)
                        && ((panelHangingRule != null) && (panelHangingRule.matches(displayFirstImage.getDataSet()) == false))) {
                    //
                    // preset image selection rules and image selection rules make image selections impossible
                    //
                    return;
                }
            }

            showImage(displayFirstImage, 0, false, false);
            // Keep the index up-to-date.
            syncPanelsFrom(0, 1.0f, true);

        }
    }

    /**
     * Gets the displayed series.
     * 
     * @return the displayed series
     */
    public Series getDisplayedSeries() {
        return displayedSeries;
    }

    /**
     * Checks if the series display panel has an active panel.
     * 
     * @return true if an active panel exists.
     */
    public boolean hasActivePanel() {
        return activePanel != null;
    }

    public SeriesActionsManager getActionsManager() {
        return actionsManager;
    }

    /**
     * Gets the study panel.
     * 
     * @return the study panel
     */
    public StudyDisplayPanel getStudyPanel() {
        return studyPanel;
    }

    /**
     * Gets the selected panel (the image display panel that is currently receiving user actions).
     * 
     * @return the selected panel
     */
    public ImageDisplayPanelStd getSelectedPanel() {
        // Returns the screen's selected image panel only if it is one of this series panel's
        // tiles, otherwise null.
        ImagePanel panel = studyPanel.getParentPanel().getSelectedPanel();
        if (imagePanels.contains(panel)) {
            return (ImageDisplayPanelStd) panel;
        }

        return null;
    }

    /**
     * Sets the panel index.
     * 
     * @param newIndex the new panel index
     */
    public void setPanelIndex(int newIndex) {
        this.panelIndex = newIndex;
    }

    /**
     * Sets the image tiling to 1x1, with given panel displayed.
     */
    public void showSinglePanel(ImageDisplayPanelStd panel) {
        tileColumns = tileRows = 1;
        imagePanels.clear();
        imagePanels.add(panel);

        updatePanels();
    }

    /**
     * Sets the number of tile columns and rows of the series display panel.
     * 
     * @param nCols the number of tile columns
     * @param nRows the number of tile rows
     */
    public void setTiling(int nCols, int nRows) {
        // Calling with the current size does nothing: no dialog and no resync.
        if ((nCols != tileColumns) || (nRows != tileRows)) {

            // disable all the synchronized scroll buttons if the tiling is not 1x1
            if (studyPanel != null && (studyPanel.isSeriesSyncEnabled() || studyPanel.isManualSyncEnabled())) {
                // Sync and linked scroll are only kept in a 1x1 layout. Any other tiling turns
                // both off and tells the user once.
                if (!(nCols == 1 && nRows == 1)) {
                    // disable synchronized scroll and show information dialog
                    if (studyPanel.isSeriesSyncEnabled()) {
                        studyPanel.disableAutoSync();
                    }

                    if (studyPanel.isManualSyncEnabled()) {
                        studyPanel.disableManualSync(true);
                    }

                    GUIUtil.showMessageDialog(
                            studyPanel,
                            ServiceLocator.getResources().getString("msg.dlg.syncScrollDisabledForTiling.msg"),
                            ServiceLocator.getResources().getString("msg.dlg.generic.title"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }

            // first, update remaining parameters
            tileColumns = nCols;
            tileRows = nRows;

            // second, remove image panels if settings decrease number
            removeExtraPanels();

            // third, add image panels if settings increase number
            addMissingPanels();

            // fourth, update the child panels with listener panel and tile, and perform the layout
            updatePanels();

            // sync the panels from the first panel showing an image
            ImageDisplayPanelStd firstPanel = findFirstImagePanel();

            // With no tile showing an image, there is nothing to sync from and the tiles stay
            // empty.
            if (firstPanel != null) {
                syncPanelsFrom(firstPanel.getPanelIndex(), 1.0f, true);
            }
        }
    }

    /**
     * Removes extra panels from the list if setting decrease number of panels.
     */
    private boolean removeExtraPanels() {
        // remove image panels if settings decrease number
        ScreenDisplayPanel screenDisplayPanel = studyPanel.getParentPanel();
        boolean someActivePanelRemoved = false;

        // Trims the list until its size equals columns times rows.
        while (imagePanels.size() > (tileColumns * tileRows)) {
            ImageDisplayPanelStd idp = getPanel(imagePanels.size() - 1);
            SeriesDisplayPanel activeTileSeries = screenDisplayPanel.getSelectedImage();
            if ((activeTileSeries != null) && (activeTileSeries.equals(idp))) {
                someActivePanelRemoved = true;
            }

            idp.resetView(); // reset the removed panel
            imagePanels.removeElementAt(imagePanels.size() - 1); // end of list
        }

        return someActivePanelRemoved;
    }

    /**
     * Adds missing image panels to the list if setting require more panels.
     */
    private boolean addMissingPanels() {
        // add image panels if settings increase number
        boolean addedMissingPanels = false;
        // Each new tile is created with the next free index and initialized before being appended.
        while (imagePanels.size() < (tileColumns * tileRows)) {
            ImageDisplayPanelStd idpnl = new ImageDisplayPanelStd(viewer, this, imagePanels.size());
            idpnl.initialize();
            imagePanels.add(idpnl); // end of list
            addedMissingPanels = true;
        }

        return addedMissingPanels;
    }

    /**
     * Updates the panels.
     */
    public void updatePanels() {
        // major shaping of the current series display panel
        for (int i = 0; i < imagePanels.size(); i++) {
            ((ImageDisplayPanelStd) imagePanels.elementAt(i)).setPanelIndex(i);
            ((ImageDisplayPanelStd) imagePanels.elementAt(i)).addListener2(this);
        }

        // The layout task gets a copy of the list and the current row and column counts. It
        // therefore lays out the state of this call, even if the tiling changes before it runs on
        // the event thread.
        Vector oldPanels = (Vector) imagePanels.clone();
        final int tilingRows = tileRows;
        final int tilingColumns = tileColumns;

        Runnable tileLayoutCall = new TileLayoutTask(this, tilingRows, tilingColumns, oldPanels);

        GUIUtil.runOnEventThread(tileLayoutCall, false);
    }

    /**
     * Releases all images.
     */
    public void releaseImages() {
        if (imagePanels != null) {
            for (int i = 0; i < imagePanels.size(); i++) {
                ((ImageDisplayPanelStd) imagePanels.elementAt(i)).setImage(null, true);
            }
        }

        displayedSeries = null;
    }

    public void reloadImages() {
        if (imagePanels != null) {
            for (int i = 0; i < imagePanels.size(); i++) {
                ((ImageDisplayPanelStd) imagePanels.elementAt(i)).setImage(((ImageDisplayPanelStd) imagePanels.elementAt(i)).getImage(), true);
            }
        }
    }

    public void refreshOverlays() {
        if (imagePanels != null) {
            for (int i = 0; i < imagePanels.size(); i++) {
                ((ImageDisplayPanelStd) imagePanels.elementAt(i)).repaint();
            }
        }
    }

    public void applyZoomLevel(float level, int xpos, int ypos) {
        if (imagePanels != null) {
            for (int i = 0; i < imagePanels.size(); i++) {
                ((ImageDisplayPanelStd) imagePanels.elementAt(i)).setZoom(level);
                ((ImageDisplayPanelStd) imagePanels.elementAt(i)).scrollTo(xpos, ypos, false);
            }
        }
    }

    /**
     * Sets the annotations.
     * 
     * @param topLeftAnnotation the top left annotation
     * @param topRightAnnotation the top right annotation
     */
    public void setAnnotations(String topLeftAnnotation, String topRightAnnotation) {
        if (imagePanels != null) {
            for (int i = 0; i < imagePanels.size(); i++) {
                ((ImageDisplayPanelStd) imagePanels.elementAt(i)).setUnitLabelX(topLeftAnnotation);
                ((ImageDisplayPanelStd) imagePanels.elementAt(i)).setUnitLabelY(topRightAnnotation);
            }
        }
    }

    /**
     * Sets the orientation.
     * 
     * @param orientation the orientation
     */
    public void setOrientation(int orientation) {
        if (imagePanels != null) {
            for (int i = 0; i < imagePanels.size(); i++) {
                ((ImageDisplayPanelStd) imagePanels.elementAt(i)).setOrientation(orientation);
            }
        }
    }

    /**
     * Sets the flip.
     * 
     * @param flip the flip
     */
    public void setFlip(int flip) {
        if (imagePanels != null) {
            for (int i = 0; i < imagePanels.size(); i++) {
                ((ImageDisplayPanelStd) imagePanels.elementAt(i)).setFlip(flip);
            }
        }
    }

    /**
     * Load a new series and image at index in the panel numbered panelNr. Only the edit parameters changed,
     * annotations, zoom etc stay intact for the panel.
     * 
     * @param series the series
     * @param imageNr the new image number
     * @param panelNr the panel nr
     */
    public void loadSeries(Series series, int imageNr, int panelNr, boolean isParent) {
        ImageDisplayPanelStd panel = getPanel(panelNr);
        loadSeriesWithZoom(series, imageNr, panelNr, panel.getZoom(), panel.isFitToWindow(),
                false, isParent);
    }

    /**
     * Load a new series and image at index in the panel numbered panelNr. Only the edit parameters changed,
     * annotations, zoom etc stay intact for the panel.
     * 
     * @param series the series
     * @param imageNr the new image number
     * @param panelNr the panel nr
     * @param zoomLevel the current zoom level
     * @param zoomStyle the current zoom style
     * @param resetPan reset pan coordinates to zero
     */
    public void loadSeriesWithZoom(Series series, int imageNr, int panelNr, float zoomLevel, boolean zoomStyle, boolean resetPan,
            boolean isParent) {
        if (series == null) {
            return;
        }

        // An image number past the end is ignored. It must not be negative, because
        // Vector.elementAt throws for negative indices.
        if (imageNr >= series.getImageCount()) {
            return;
        }

        showImage((DicomImage) series.getImages().elementAt(imageNr), panelNr, zoomLevel, zoomStyle, resetPan, isParent);
    }

    /**
     * Show image at index in the panel numbered panelNr. Only the edit parameters changed, annotations, zoom etc stay intact for the panel
     * 
     * @param image The new image
     * @param panelNr The panel number in the View
     */
    public void showImage(DicomImage image, int panelNr, float zoomLevel, boolean zoomStyle, boolean resetPan,
            boolean isParent) {
        // panelNr must name an existing tile; getPanel returns null otherwise and the next line
        // would throw.
        ImageDisplayPanelStd panel = getPanel(panelNr);
        DicomImage previousImage = panel.getImage();

        if ((image == null) || (image.getDisplayImage() == null)) {
            return;
        }

        // Showing the image already in the tile does nothing, so no events fire.
        if ((previousImage != null) && (image.equals(previousImage))) {
            return; // nothing to change
        }

        // determine the series to which the image belongs
        Series series = image.getImageStack();

        if (series == null) {
            return; // very strange
        }

        // determine the study to which the image belongs
        Study study = series.getStudy();

        if (study == null) {
            return; // very strange
        }

        // if the image to be displayed comes from another series, we need to update
        // the current study and series
        if ((displayedSeries == null) || (!displayedSeries.equals(series))) {
            Series oldSeries = displayedSeries;
            displayedSeries = series;

            // the series panel notifies the study panel of changes
            studyPanel.setHangingProtocol(study);
            // the series panel invokes its own callback for displayed series changed
            onDisplayedSeriesChanged(oldSeries, displayedSeries);

            // check if we also need to notify the viewer to not lose view
            if (studyPanel != null) {
                studyPanel.onViewingSeriesChanged(this, oldSeries, displayedSeries);

                // notify the screen display panel as well
                ScreenDisplayPanel screenDisplayPanel = studyPanel.getParentPanel();

                if (screenDisplayPanel != null) {
                    screenDisplayPanel.fireViewingSeriesChanged(studyPanel, this, oldSeries, displayedSeries);
                }
            }
        }

        // load the series; but keep some view parameters
        panel.setImageWithZoom(image, zoomLevel, zoomStyle, true);

        // assign the selected image panel
        if (isParent) {
            // Only a parent load moves the active panel. Sync loads pass false so the anchor stays
            // put.
            activePanel = panel;
        }

        if (resetPan) {
            // A true resetPan selects the tile in the screen display panel.
            studyPanel.getParentPanel().setSelectedPanel(panel);
        }

        // The image changed event fires on every successful load, whether or not the series
        // changed.
        if (studyPanel != null) {
            // notify end change
            studyPanel.notifyImageHung(image);
        }
    }

    /**
     * Show image at index in the panel numbered panelNr. Only the edit parameters changed, annotations, zoom etc stay intact for the panel
     * 
     * @param image The new image
     * @param panelNr The panel number in the View
     */
    public void showImage(DicomImage image, int panelNr, boolean resetPan, boolean isParent) {
        ImageDisplayPanelStd panel = getPanel(panelNr);
        DicomImage previousImage = panel.getImage();

        if ((image == null) || (image.getDisplayImage() == null)) {
            return;
        }

        if ((previousImage != null) && (image.equals(previousImage))) {
            return; // nothing to change
        }

        // determine the series to which the image belongs
        Series series = image.getImageStack();

        if (series == null) {
            return; // very strange
        }

        // determine the study to which the image belongs
        Study study = series.getStudy();

        if (study == null) {
            return; // very strange
        }

        // if the image to be displayed comes from another series, we need to update
        // the current study and series
        if ((displayedSeries == null) || (!displayedSeries.equals(series))) {
            Series oldSeries = displayedSeries;
            displayedSeries = series;

            // the series panel notifies the study panel of changes
            studyPanel.setHangingProtocol(study);
            // the series panel invokes its own callback for displayed series changed
            onDisplayedSeriesChanged(oldSeries, displayedSeries);

            // check if we also need to notify the viewer to not lose view
            if (studyPanel != null) {
                studyPanel.onViewingSeriesChanged(this, oldSeries, displayedSeries);

                // notify the screen display panel as well
                ScreenDisplayPanel screenDisplayPanel = studyPanel.getParentPanel();

                if (screenDisplayPanel != null) {
                    screenDisplayPanel.fireViewingSeriesChanged(studyPanel, this, oldSeries, displayedSeries);
                }
            }

        }

        // load the series; but keep some view parameters
        panel.setImage(image, true);

        // assign the selected image panel
        if (isParent) {
            activePanel = panel;
        }

        if (resetPan) {
            studyPanel.getParentPanel().setSelectedPanel(panel);
        }

        if (studyPanel != null) {
            // notify end change
            studyPanel.notifyImageHung(image);
        }
    }

    /**
     * Shows the series by selecting the first image in the series.
     * 
     * @param selectedSeries
     * @param resetPan true to reset the pan of the panel
     * @param isParent true to make the panel the active panel
     */
    public void showSeries(Series selectedSeries, boolean resetPan, boolean isParent) {
        if (selectedSeries == null) {
            return; // no change
        }

        // determine the image to display (the first image)
        DicomImage image = selectedSeries.getImage(0);

        if (image == null) {
            return; // no image in series
        }

        // A new series always starts at zoom 1.0 in tile 0, and the remaining tiles follow with
        // the next images.
        showImage(image, 0, 1.0f, true, resetPan, isParent);
        syncPanelsFrom(0, 1.0f, true);
    }

    /**
     * Sync panels starting from the panel at the index, using the given zoom
     * values for the other panels.
     * 
     * @param index
     * @param refZoomLevel
     * @param reset
     */
    public void syncPanelsFrom(int index, float refZoomLevel, boolean reset) {
        // An out-of-range index does nothing.
        ImageDisplayPanelStd refPanel = getPanel(index);

        if (refPanel == null) {
            return;
        }

        DicomImage refImage = refPanel.getImage();

        // A reference tile without an image empties every tile and forgets the displayed series.
        if (refImage == null) {
            releaseImages();
            return;
        }

        /*
         * Load the preceding images into the panels before the reference panel
         */
        DicomImage prevImage = refImage.getPreviousImage(1);

        // Tiles before the reference get the preceding images, nearest first, and tiles after it
        // get the following ones. Tiles beyond either end of the series are cleared. For example,
        // with 4 tiles, index 1 showing position 5, and the series ending at 6: tile 0 gets 4,
        // tile 2 gets 6, and tile 3 is cleared.
        for (int i = (index - 1); i >= 0; i--) {
            if (prevImage != null) {
                ImageDisplayPanelStd prevPanel = getPanel(i);
                // reset is passed on as the zoom style with the reference zoom level. isParent is
                // false so activePanel is not moved.
                loadSeriesWithZoom(prevImage.getImageStack(), prevImage.getPositionInSeries(), i, refZoomLevel, reset,
                        false, false);

                /*
                 * sync other panels with reference values
                 */
                if (!reset) {
                    // Pan offsets follow the reference tile only when reset is false.
                    prevPanel.scrollTo(refPanel.getOffsetX(), refPanel.getOffsetY(), true);
                }

                prevImage = prevImage.getPreviousImage(1);
            } else {
                getPanel(i).setImage(null, true);
            }
        }

        DicomImage nextImage = refImage.getNextImage(1);

        for (int i = (index + 1); i < imagePanels.size(); i++) {
            if (nextImage != null) {
                ImageDisplayPanelStd nextPanel = getPanel(i);
                loadSeriesWithZoom(nextImage.getImageStack(), nextImage.getPositionInSeries(), i, refZoomLevel, reset,
                        false, false);

                /*
                 * sync other panels with reference values
                 */
                if (!reset) {
                    nextPanel.scrollTo(refPanel.getOffsetX(), refPanel.getOffsetY(), true);
                }

                nextImage = nextImage.getNextImage(1);
            } else {
                getPanel(i).setImage(null, true);
            }
        }

        return;
    }

    /**
     * Preview the previous frame of the current series, or in all of the
     * panels.
     * 
     * @param panel
     * @param warn
     */
    public void showFrameOffset(ImageDisplayPanelStd panel, int offset, boolean warn) {
        ScreenPanel owner = studyPanel.getParentPanel().getParentPanel();
        ImageDisplayPanelStd activePanel = panel;

        // Stepping backward starts from the last tile with an image when no usable panel is given.
        if ((activePanel == null) || (activePanel.getImage() == null)) {
            activePanel = findLastImagePanel();
        }

        if ((activePanel == null) || (activePanel.getImage() == null)) {
            return;
        }

        DicomImage currentFrame = activePanel.getImage();
        DicomImage previousFrame = null;

        if (currentFrame != null) {
            /*
             * get previous frame
             */
            previousFrame = currentFrame.getPreviousImage(offset);
        }

        // At the start of the series, either loop into the previous series or warn. Looping
        // returns early because showPreviousSeries already syncs the tiles.
        if (previousFrame == null) {
            /*
             * If we can loop through series.
             */
            if (UserSettings.getInstance().isFrameScrollOverflowToOtherSeries()) {
                /*
                 * Go to previous series.
                 */
                showPreviousSeries(warn);

                DicomImage mostRecentFrame = activePanel.getImage();

                /*
                 * Switch series was successful, and is the result not already selected?
                 */
                if (!StringUtil.areEqual(mostRecentFrame, currentFrame) && (mostRecentFrame != null)) {
                    /*
                     * Show the last frame of the series.
                     */
                    showFrameAtIndex(panel, mostRecentFrame.getImageStack().getImageCount() - 1, warn);
                }

                return;
            } else {
                if (warn) {
                    /*
                     * first frame has already been reached
                     */
                    GUIUtil.showMessageDialog(
                            owner,
                            ServiceLocator.getResources().getString("warn.dlg.noPreviousFrameWarn.msg"),
                            ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        } else {
            /*
             * show previous frame
             */
            activePanel.setImage(previousFrame, false);
            activePanel.repaint();
            // Paints now instead of waiting for a queued repaint, so the frame is visible before
            // the remaining tiles are synced.
            activePanel.paintImmediately(0, 0, activePanel.getWidth(), activePanel.getHeight());

            /*
             * Update active panel.
             */
            this.activePanel = activePanel;
        }

        // Runs in the non-loop cases as well, including after a warning, so the tiles stay
        // consistent.
        syncPanelsFrom(activePanel.getPanelIndex(), activePanel.getZoom(), activePanel.isFitToWindow());

    }

    /**
     * Preview the next frame of the current series, or in all of the
     * panels.
     * 
     * @param panel
     * @param warn
     */
    public void showNextFrame(ImageDisplayPanelStd panel, int offset, boolean warn) {
        ScreenPanel owner = studyPanel.getParentPanel().getParentPanel();
        ImageDisplayPanelStd activePanel = panel;

        // Stepping forward starts from the first tile with an image when no usable panel is given.
        if ((activePanel == null) || (activePanel.getImage() == null)) {
            activePanel = findFirstImagePanel();
        }

        if ((activePanel == null) || (activePanel.getImage() == null)) {
            return;
        }

        DicomImage currentFrame = activePanel.getImage();
        DicomImage nextFrame = null;

        if (currentFrame != null) {
            /*
             * get next frame
             */
            nextFrame = currentFrame.getNextImage(offset);
        }

        // At the end of the series, either loop into the next series, which starts at its first
        // image, or warn.
        if (nextFrame == null) {
            /*
             * If we can loop through series.
             */
            if (UserSettings.getInstance().isFrameScrollOverflowToOtherSeries()) {
                /*
                 * Go to next series.
                 */
                showNextSeries(warn);
                return;
            } else {
                if (warn) {
                    /*
                     * last frame has already been reached
                     */
                    GUIUtil.showMessageDialog(
                            owner,
                            ServiceLocator.getResources().getString("warn.dlg.noNextFrameWarn.msg"),
                            ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        } else {
            /*
             * show next frame
             */
            activePanel.setImage(nextFrame, false);
            activePanel.repaint();
            activePanel.paintImmediately(0, 0, activePanel.getWidth(), activePanel.getHeight());

            /*
             * Update current panel.
             */
            this.activePanel = activePanel;
        }

        syncPanelsFrom(activePanel.getPanelIndex(), activePanel.getZoom(), activePanel.isFitToWindow());

    }

    public void showFrameAtIndex(ImageDisplayPanelStd panel, int index, boolean warn) {
        ScreenPanel owner = studyPanel.getParentPanel().getParentPanel();
        ImageDisplayPanelStd activePanel = panel;

        if ((activePanel == null) || (activePanel.getImage() == null)) {
            activePanel = findFirstImagePanel();
        }

        if ((activePanel == null) || (activePanel.getImage() == null)) {
            return;
        }

        DicomImage currentFrame = activePanel.getImage();
        DicomImage nextFrame = null;

        /*
         * get the frame at the index if available
         */
        if (currentFrame != null) {
            Series currentSeries = currentFrame.getImageStack();

            // An index past the end of the series shows the next-frame warning and changes no
            // image.
            if ((currentSeries != null) && (index < currentSeries.getImageCount())) {
                nextFrame = currentSeries.getImage(index);
            }
        }

        if (nextFrame == null) {
            if (warn) {
                /*
                 * frame is not available
                 */
                GUIUtil.showMessageDialog(
                        owner,
                        ServiceLocator.getResources().getString("warn.dlg.noNextFrameWarn.msg"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                        JOptionPane.WARNING_MESSAGE);
            }
        } else {
            /*
             * show the frame
             */
            activePanel.setImage(nextFrame, false);
            activePanel.repaint();
            activePanel.paintImmediately(0, 0, activePanel.getWidth(), activePanel.getHeight());

            /*
             * Update current panel.
             */
            this.activePanel = activePanel;
        }

        syncPanelsFrom(activePanel.getPanelIndex(), activePanel.getZoom(), activePanel.isFitToWindow());
    }

    public void stepBackward(ImageDisplayPanelStd panel, boolean isParent) {
        ImageDisplayPanelStd activePanel = panel;

        if ((activePanel == null) || (activePanel.getImage() == null)) {
            activePanel = findLastImagePanel();
        }

        if ((activePanel == null) || (activePanel.getImage() == null)) {
            return;
        }

        DicomImage currentImage = activePanel.getImage();
        Series currentSeries = currentImage.getImageStack();
        // Pages back by a whole screen of tiles and clamps at the first image. For example, 3x3
        // tiles at position 4 gives -5, which becomes 0.
        int decreasingOffset = currentImage.getPositionInSeries() - (tileColumns * tileRows);

        if (decreasingOffset < 0) {
            decreasingOffset = 0;
        }

        // Loaded as parent, so the stepped tile becomes the active panel.
        loadSeries(currentSeries, decreasingOffset, activePanel.getPanelIndex(), true);
        syncPanelsFrom(activePanel.getPanelIndex(), activePanel.getZoom(), activePanel.isFitToWindow());
    }

    public void stepForward(ImageDisplayPanelStd panel, boolean isParent) {
        ImageDisplayPanelStd activePanel = panel;

        if ((activePanel == null) || (activePanel.getImage() == null)) {
            activePanel = findFirstImagePanel();
        }

        if ((activePanel == null) || (activePanel.getImage() == null)) {
            return;
        }

        DicomImage currentImage = activePanel.getImage();
        Series currentSeries = currentImage.getImageStack();
        // Pages forward by a whole screen and clamps at the last image. For example, 2x2 tiles at
        // position 10 of 12 images gives 14, which becomes 11.
        int increasingOffset = currentImage.getPositionInSeries() + (tileColumns * tileRows);

        if (increasingOffset >= currentSeries.getImageCount()) {
            increasingOffset = currentSeries.getImageCount() - 1;
        }

        loadSeries(currentSeries, increasingOffset, activePanel.getPanelIndex(), true);
        syncPanelsFrom(activePanel.getPanelIndex(), activePanel.getZoom(), activePanel.isFitToWindow());
    }

    /**
     * Shows the previous series.
     * 
     * @param warn warns if true and warp is denied
     */
    public void showPreviousSeries(boolean warn) {
        ScreenPanel owner = studyPanel.getParentPanel().getParentPanel();
        Series series = getDisplayedSeries();

        if (series == null) {
            return;
        }

        Study study = series.getStudy();

        if (study == null) {
            return;
        }

        int seriesNo = series.getPosition();

        // Series index 0 is the first series, so there is nothing before it.
        if (seriesNo == 0) {
            // can't go back while this is the first series
            if (warn) {
                GUIUtil.showMessageDialog(
                        owner,
                        ServiceLocator.getResources().getString("warn.dlg.noPreviousSeriesWarn.msg"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                        JOptionPane.WARNING_MESSAGE);
            }

            return;
        }

        // show the previous series
        Series previousSeries = study.getGroup(seriesNo - 1);

        if (previousSeries == null) {
            if (warn) {
                GUIUtil.showMessageDialog(
                        owner,
                        ServiceLocator.getResources().getString("warn.dlg.noPreviousSeriesWarn.msg"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                        JOptionPane.WARNING_MESSAGE);
            }
        } else {
            // always start at the first image of an preceding series
            DicomImage previousSeriesImage = previousSeries.getImage(0);
            DicomImage sourceSeriesImage = null;
            ImageDisplayPanelStd first = findFirstImagePanel();

            if (first != null) {
                sourceSeriesImage = first.getImage();
            }

            // determine if the source and target images are of equal dimensions
            boolean isEqualDimensions = ((sourceSeriesImage != null)
                    && (previousSeriesImage != null)
                    && (sourceSeriesImage.getDisplayImage().getWidth() == previousSeriesImage.getDisplayImage().getWidth()) && (sourceSeriesImage.getDisplayImage()
                    .getHeight() == previousSeriesImage.getDisplayImage().getHeight()));

            if (isEqualDimensions) {
                // activate the previous image!
                showImage(previousSeriesImage, 0, false, true);
            } else {
                showImage(previousSeriesImage, 0, 1.0f, true, false, true);
            }

            // Re-fills every tile from tile 0 after switching series.
            syncPanelsFrom(0, 1.0f, true);
        }
    }

    /**
     * Shows the next series.
     * 
     * @param warn warns if true and warp is denied
     */
    public void showNextSeries(boolean warn) {
        ScreenPanel owner = studyPanel.getParentPanel().getParentPanel();
        Series series = getDisplayedSeries();

        if (series == null) {
            return;
        }

        Study study = series.getStudy();

        if (study == null) {
            return;
        }

        int seriesNo = series.getPosition();

        // The last series has index getSeriesCount() - 1.
        if (seriesNo == (study.getGroupCount() - 1)) {
            // can't go forward while this is the last series
            if (warn) {
                GUIUtil.showMessageDialog(
                        owner,
                        ServiceLocator.getResources().getString("warn.dlg.noNextSeriesWarn.msg"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                        JOptionPane.WARNING_MESSAGE);
            }

            return;
        }

        Series nextSeries = study.getGroup(seriesNo + 1);

        if (nextSeries == null) {
            if (warn) {
                GUIUtil.showMessageDialog(
                        owner,
                        ServiceLocator.getResources().getString("warn.dlg.noNextSeriesWarn.msg"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                        JOptionPane.WARNING_MESSAGE);
            }
        } else {
            // always start at the first image!
            DicomImage nextSeriesImage = nextSeries.getImage(0);
            DicomImage sourceSeriesImage = null;
            ImageDisplayPanelStd first = findFirstImagePanel();

            if (first != null) {
                sourceSeriesImage = first.getImage();
            }

            // determine if the source and target images are of equal dimensions
            boolean isEqualDimensions = ((sourceSeriesImage != null)
                    && (nextSeriesImage != null)
                    && (sourceSeriesImage.getDisplayImage().getWidth() == nextSeriesImage.getDisplayImage().getWidth()) && (sourceSeriesImage.getDisplayImage()
                    .getHeight() == nextSeriesImage.getDisplayImage().getHeight()));

            if (isEqualDimensions) {
                // activate the next image!
                showImage(nextSeriesImage, 0, false, true);
            } else {
                showImage(nextSeriesImage, 0, 1.0f, true, false, true);
            }

            syncPanelsFrom(0, 1.0f, true);
        }
    }

    /**
     * Mark all image display panels in the Series display panel as not selected.
     */
    public void clearSelection() {
        for (int i = 0; i < imagePanels.size(); i++) {
            getPanel(i).hideFocusBorder();
        }
    }

    /**
     * Returns the list of image panels.
     * 
     * @return
     */
    public Vector getPanels() {
        // This is the live list, not a copy, so changing it changes this panel's tiles.
        return imagePanels;
    }

    /**
     * Determines whether the given image is visible in any of the image panels.
     * 
     * @param image
     * @return true if image is found in one of the panels, false otherwise.
     */
    public boolean containsImage(DicomImage image) {
        if (image == null) {
            return false;
        }

        for (int i = 0; i < imagePanels.size(); i++) {
            ImageDisplayPanelStd displayPanel = getPanel(i);
            DicomImage displayedImage = displayPanel.getImage();

            // Matches by equals, not identity.
            if ((displayedImage != null) && (displayedImage.equals(image))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Retrieve the first image panel that shows an active image.
     * 
     * @return
     */
    public ImageDisplayPanelStd findFirstImagePanel() {
        for (int i = 0; i < imagePanels.size(); i++) {
            ImageDisplayPanelStd displayPanel = getPanel(i);
            DicomImage displayedImage = displayPanel.getImage();

            if (displayedImage != null) {
                return displayPanel;
            }
        }

        return null;
    }

    /**
     * Retrieve the last image panel that shows an active image.
     * 
     * @return
     */
    public ImageDisplayPanelStd findLastImagePanel() {
        for (int i = imagePanels.size() - 1; i >= 0; i--) {
            ImageDisplayPanelStd displayPanel = getPanel(i);
            DicomImage displayedImage = displayPanel.getImage();

            if (displayedImage != null) {
                return displayPanel;
            }
        }

        return null;
    }

    /**
     * Returns the requested panel or null if it does not exist.
     * 
     * @param index
     * @return The panel at the specified index or null
     */
    public ImageDisplayPanelStd getPanel(int index) {
        // Out-of-range indices give null instead of throwing.
        if ((index < 0) || (index >= imagePanels.size())) {
            return null;
        }

        return ((ImageDisplayPanelStd) imagePanels.elementAt(index));
    }

    /**
     * Getter.
     * 
     * @return the panelIndex
     */
    public int getPanelIndex() {
        return panelIndex;
    }

    /**
     * Getter.
     * 
     * @return the number of tile columns
     */
    public int getTileColumns() {
        return tileColumns;
    }

    /**
     * Getter.
     * 
     * @return the number of tile rows
     */
    public int getTileRows() {
        return tileRows;
    }

    /**
     * Capture image.
     * 
     * @return buffered image.
     */
    public BufferedImage captureImage() {
        // Captures at the panel's current size. A zero width or height makes the BufferedImage
        // constructor throw.
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_3BYTE_BGR);

        paint(image.getGraphics());

        return image;
    }

    /**
     * Captures the image of a tiled series display.
     * 
     * @return the buffered image
     */
    public BufferedImage captureTiledImage() {
        // Each cell is as large as the largest tile capture, laid out row-major. For example, 2
        // columns by 3 rows with a largest capture of 400x300 gives 800x900.
        BufferedImage[] panelImages = new BufferedImage[tileColumns * tileRows];
        int maxWidth = 0;
        int maxHeight = 0;

        // get all of the panel images and maximum width and height
        for (int i = 0; i < imagePanels.size(); i++) {
            panelImages[i] = getPanel(i).renderThumbnail((Rectangle2D.Double) null);

            if (panelImages[i] != null) {
                if (panelImages[i].getWidth() > maxWidth) {
                    maxWidth = panelImages[i].getWidth();
                }

                if (panelImages[i].getHeight() > maxHeight) {
                    maxHeight = panelImages[i].getHeight();
                }
            }
        }

        // Null means no tile produced a capture.
        if ((maxWidth == 0) || (maxHeight == 0)) {
            return null; // We got nothing.
        }

        // A single tile's capture is returned as is, without composing.
        if (panelImages.length == 1) {
            return panelImages[0];
        }

        BufferedImage image = new BufferedImage(maxWidth * tileColumns, maxHeight * tileRows, BufferedImage.TYPE_3BYTE_BGR);

        // set up graphics context
        Graphics2D g2D = image.createGraphics();

        // iterate over the panels and render in correct composition
        int j = 0;

        for (int i = 0; i < tileRows; i++) {
            for (int k = 0; k < tileColumns; k++) {
                // Tiles without a capture leave their cell at the image's initial all-zero pixels.
                if (panelImages[j] != null) {
                    AffineTransform at = AffineTransform.getTranslateInstance(k * maxWidth, i * maxHeight);
                    g2D.drawRenderedImage(panelImages[j], at);
                }
                j++;
            }
        }

        // clear memory allocated for graphics context
        g2D.dispose();
        g2D = null;

        return image;
    }

    /**
     * Sets the synchronized scroll enabled.
     */
    private void syncSelectionState() {
        if (getDisplayedSeries() != null) {
            // Without a displayed series, the flag keeps its last value.
            setSyncEnabled(getDisplayedSeries().getStudy().supportsSyncScroll());
        }
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        // Only updates the flag when it changes.
        if (this.syncEnabled != syncEnabled) {
            this.syncEnabled = syncEnabled;
        }
    }

    public SeriesMoviePlayer getOverlayController() {
        return overlayController;
    }

    /**
     * Resets the tiling to 1x1 and starts the cine; showOverlays pauses and hideOverlays stops it.
     */
    public void resetLayout() {
        setTiling(1, 1);
        overlayController.play();
    }

    public void hideOverlays() {
        overlayController.stop();
    }

    public void showOverlays() {
        overlayController.pause();
    }

    /**
     * Clears the panels used to save the series display panel when swapped with SplitViewingPanel.
     */
    public void clearSavedPanels() {
        if (savedPanels != null) {
            for (int i = 0; i < imagePanels.size(); i++) {
                ImageDisplayPanelStd panel = (ImageDisplayPanelStd) imagePanels.get(i);

                if (!containsPanel(panel)) {
                    panel.resetView();
                }
            }

            savedPanels = null;
        }

        // Saved dimensions and the active tile are cleared even when nothing was saved.
        savedColumns = 0;
        savedRows = 0;
        savedActivePanel = null;
    }

    /**
     * Save the panels used in the series display panel before they are changed by swapping in SplitViewingPanel.
     * 
     * @param imagePanel the active panel.
     */
    public void savePanels(ImageDisplayPanelStd imagePanel) {
        // Earlier saved state is dropped first. The clone is shallow, so saved and current lists
        // share the same tile objects.
        clearSavedPanels();
        savedPanels = (Vector) imagePanels.clone();
        savedColumns = tileColumns;
        savedRows = tileRows;
        savedActivePanel = imagePanel;
    }

    /**
     * Restore the series display panel back to the saved panels after swapping back from SplitViewingPanel.
     */
    public void restorePanels() {
        if (savedPanels != null) {
            // Swaps the saved list back in, lays it out again, re-syncs from the saved active
            // tile, and then forgets the saved state.
            imagePanels = savedPanels;
            tileColumns = savedColumns;
            tileRows = savedRows;

            updatePanels();
            syncPanelsFrom(savedActivePanel.getPanelIndex(), savedActivePanel.getZoom(), savedActivePanel.isFitToWindow());
            clearSelection();
            clearSavedPanels();
        }
    }

    /**
     * Whether this series display panel contains the specified image display panel.
     * 
     * @param panel the image display panel.
     * @return whether the image display panel is found.
     */
    public boolean containsPanel(ImageDisplayPanelStd panel) {
        if (imagePanels != null) {
            return imagePanels.contains(panel);
        }

        return false;
    }

    /**
     * Hangs an image added to the study: an empty panel shows it in its first tile, and a panel
     * already showing its series fills its empty tiles.
     * 
     * @param image the added image
     */
    public void hangImage(DicomImage image) {
        if (image == null) {
            return;
        }

        if (displayedSeries == null) {
            showImage(image, 0, 1.0f, true, false, false);
            syncPanelsFrom(0, 1.0f, true);
        } else if (displayedSeries.equals(image.getImageStack())) {
            ImageDisplayPanelStd first = getPanel(0);
            syncPanelsFrom(0, first.getZoom(), first.isFitToWindow());
        }
    }

    /**
     * A panel of a frozen study panel keeps its series.
     */
    public boolean isLocked() {
        return studyPanel != null && studyPanel.isFrozen();
    }

    public void setHorizontalAlign(int align) {
        for (int i = 0; i < imagePanels.size(); i++) {
            getPanel(i).setHorizontalAlign(align);
        }
    }

    public void setVerticalAlign(int align) {
        for (int i = 0; i < imagePanels.size(); i++) {
            getPanel(i).setVerticalAlign(align);
        }
    }

    /**
     * Clears the annotation selection of the shown images before a geometry transform.
     */
    public void prepareForTransform() {
        for (int i = 0; i < imagePanels.size(); i++) {
            getPanel(i).resetImageState();
        }
    }

    public void resetDisplay() {
        for (int i = 0; i < imagePanels.size(); i++) {
            getPanel(i).resetDisplay();
        }
    }
}
