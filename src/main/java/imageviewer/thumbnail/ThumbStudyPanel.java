/*
 * Shows one study as a sorted row or column of ThumbSeriesPanel children, one per series, kept in
 * the panels list and in the component tree at matching positions. Study events are not handled
 * inline but queued on the ThumbnailPanel2 group with this panel as target; the group later calls
 * onSeriesSelected, which creates and inserts a series panel if needed, renumbers all panels and
 * feeds it every image. Layout switches push the matching mode down to each child and adjust the
 * lazily built scroll pane. Every read or write of panels synchronizes on that list.
 */
package imageviewer.thumbnail;

import imageviewer.ImageViewer;
import imageviewer.render.LoggerHolder;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.VerticalStackLayout;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import elrono.cadmarker.Combination;
import elrono.model.DicomImage;
import elrono.model.ImageTransferable;
import elrono.model.Series;
import elrono.model.SeriesList;
import elrono.model.Study;
import elrono.model.StudyListener;

public class ThumbStudyPanel extends JPanel implements SelectionListener, StudyListener {

    /**
     * Left-aligned, 3-pixel gap between children, no vertical gap; both layouts are static and
     * shared by every instance.
     */
    private static final FlowLayout horizontalLayout = new FlowLayout(0, 3, 0);
    private static final VerticalStackLayout verticalLayout = new VerticalStackLayout(0, 0, 3);
    private ImageViewer imageViewer = null;
    ThumbnailPanel2 thumbnailGroup = null;
    private JScrollPane scrollPane = null;
    /**
     * -1 until a layout method runs, then 1 for horizontal and 0 for vertical; the layout methods
     * do nothing when already in the requested orientation.
     */
    private int orientation = -1;
    private Study study = null;
    int offset = 0;
    int spacing = 0;
    private boolean stopRequested = false;
    /**
     * Series panels in sort order as decided by ThumbSeriesPanel.compareSeries; list index equals
     * each panel's index after updatePanelIndexes.
     */
    private final ArrayList panels = new ArrayList();

    public ThumbStudyPanel(ImageViewer imageViewer, ThumbnailPanel2 thumbnailGroup, Study study) {
        this.imageViewer = imageViewer;
        this.thumbnailGroup = thumbnailGroup;
        this.study = study;
        // Registered here and removed in disposePanels, so each instance must be disposed to stop
        // receiving study events.
        study.addListener(this);
    }

    /**
     * Disposes each child under the list lock, then unregisters from the study.
     */
    public void disposePanels() {
        synchronized (this.panels) {
            for (int index = 0; index < this.panels.size(); ++index) {
                ((ThumbSeriesPanel) this.panels.get(index)).dispose();
            }
        }

        this.study.removeListener(this);
    }

    @Override
    public void onImageChanged(Study source, DicomImage image) {
        LoggerHolder.getInstance().getLogger().debug("ThumbStudyPanel.newDICOMImageAdded() - START");
        // Queued on the group rather than handled here; the group receives this panel as the
        // target for the later update.
        this.getGroup().queueImageLoad(image, this);
        LoggerHolder.getInstance().getLogger().debug("ThumbStudyPanel.newDICOMImageAdded() - END");
    }

    @Override
    public void onSeriesChanged(Study source, Series series) {
        LoggerHolder.getInstance().getLogger().debug("ThumbStudyPanel.newViewingSeriesAdded() - START");
        // Same queueing as for images; the group later drives onSeriesSelected.
        this.getGroup().queueSeriesLoad(series, this);
        LoggerHolder.getInstance().getLogger().debug("ThumbStudyPanel.newViewingSeriesAdded() - END");
    }

    @Override
    public void onNameChanged(Study source, String value) {
    }

    @Override
    public void onDateChanged(Study source, String value) {
    }

    @Override
    public void onTimeChanged(Study source, String value) {
    }

    @Override
    public void onDescriptionChanged(Study source, String value) {
    }

    @Override
    public void onIdChanged(Study source, String value) {
    }

    @Override
    public void onStudySelectionChanged(Study source, boolean selected) {
    }

    @Override
    public void onStudyUpdated(Study source) {
    }

    @Override
    public void onLayoutChanged(Study source, Combination oldCombination, Combination newCombination) {
    }

    public ThumbnailPanel2 getGroup() {
        return this.thumbnailGroup;
    }

    /**
     * Built once on first call; its bar policies follow the orientation at that moment, and with
     * orientation still -1 the defaults stay until a layout method sets them.
     */
    public JScrollPane getScrollPane() {
        if (this.scrollPane == null) {
            this.scrollPane = new JScrollPane(this);
            if (this.orientation == 1) {
                // Horizontal strip: never a vertical bar, horizontal bar as needed.
                this.scrollPane.setVerticalScrollBarPolicy(21);
                this.scrollPane.setHorizontalScrollBarPolicy(30);
            } else if (this.orientation == 0) {
                // Vertical column: vertical bar as needed, never a horizontal bar.
                this.scrollPane.setVerticalScrollBarPolicy(20);
                this.scrollPane.setHorizontalScrollBarPolicy(31);
            }

            // 16-pixel steps for arrow and wheel scrolling in both directions.
            this.scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
            this.scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        }

        return this.scrollPane;
    }

    /**
     * Anything not a ThumbStudyPanel sorts first (-1); a null own study gives -1, even if the
     * other is null too, a null other study gives 1, otherwise Study.compareTo decides.
     */
    public int compareByStudy(Object other) {
        if (!(other instanceof ThumbStudyPanel)) {
            return -1;
        } else {
            Study otherStudy = ((ThumbStudyPanel) other).getStudy();
            return this.study == null ? -1 : (otherStudy == null ? 1 : this.study.compareTo(otherStudy));
        }
    }

    public void useHorizontalLayout() {
        // Children switch first, then the scroll pane policies if the pane exists, then this
        // panel's layout; orientation is recorded last.
        if (this.orientation != 1) {
            synchronized (this.panels) {
                for (int index = 0; index < this.panels.size(); ++index) {
                    ((ThumbSeriesPanel) this.panels.get(index)).useHorizontalLayout();
                }
            }

            if (this.scrollPane != null) {
                this.scrollPane.setVerticalScrollBarPolicy(21);
                this.scrollPane.setHorizontalScrollBarPolicy(30);
            }

            this.setLayout(horizontalLayout);
            this.validate();
            this.orientation = 1;
        }
    }

    public void useVerticalLayout() {
        // Mirror of useHorizontalLayout, but the children get their fixed layout rather than a
        // vertical one.
        if (this.orientation != 0) {
            synchronized (this.panels) {
                for (int index = 0; index < this.panels.size(); ++index) {
                    ((ThumbSeriesPanel) this.panels.get(index)).useFixedLayout();
                }
            }

            if (this.scrollPane != null) {
                this.scrollPane.setVerticalScrollBarPolicy(20);
                this.scrollPane.setHorizontalScrollBarPolicy(31);
            }

            this.setLayout(verticalLayout);
            this.validate();
            this.orientation = 0;
        }
    }

    // Inserts the panel before the first one that sorts after it, or at the end.
    private void insertPanelSorted(ThumbSeriesPanel panel) {
        // Declared outside the loop so that, when no panel sorts after the new one, the final
        // value equals the list size and the panel is appended. Example: list A, C and new B: B vs
        // A is not below zero, B vs C is, so position is 1.
        int index = 0;
        int position = -1;
        synchronized (this.panels) {
            for (index = 0; index < this.panels.size(); ++index) {
                if (panel.compareSeries((ThumbSeriesPanel) this.panels.get(index)) < 0) {
                    position = index;
                    break;
                }
            }

            if (position == -1) {
                position = index;
            }

            this.panels.add(position, panel);
        }

        // The component is added at the same position as in the list, keeping screen order equal
        // to list order.
        GUIUtil.runOnEventThread(new AddThumbnailTask(this, panel, position), true);
    }

    /**
     * Linear search using Series.equals on each panel's series; returns null when no panel holds
     * the series.
     */
    public ThumbSeriesPanel findPanel(Series series) {
        synchronized (this.panels) {
            for (int index = 0; index < this.panels.size(); ++index) {
                ThumbSeriesPanel panel = (ThumbSeriesPanel) this.panels.get(index);
                if (panel.getSeries().equals(series)) {
                    return panel;
                }
            }

            return null;
        }
    }

    public Study getStudy() {
        return this.study;
    }

    /**
     * Scrolls only when the image's bounds are not fully visible, placing the thumbnail's leading
     * edge at the middle of the viewport. Example: bounds.x 900 and viewport width 400 give x 700;
     * bounds.x 100 gives -100, clamped to 0. getScrollPane must have been called first, since
     * scrollPane is used without a null check.
     */
    public void scrollToImage(DicomImage image, boolean unused) {
        Rectangle bounds = this.getImageBounds(image);
        JViewport viewport = this.scrollPane.getViewport();
        if (!viewport.getViewRect().contains(bounds)) {
            if (this.orientation == 1) {
                int x = bounds.x - viewport.getWidth() / 2;
                if (x < 0) {
                    x = 0;
                }

                viewport.setViewPosition(new Point(x, 0));
            } else if (this.orientation == 0) {
                int y = bounds.y - viewport.getHeight() / 2;
                if (y < 0) {
                    y = 0;
                }

                viewport.setViewPosition(new Point(0, y));
            }

        }
    }

    /**
     * Returns bounds in this panel's coordinates: the thumbnail's bounds, which are relative to
     * its series panel, shifted by that panel's location. Falls back to the whole series panel
     * when the thumbnail bounds are null or zero width, and to an empty rectangle at the origin
     * when no panel holds the image's series. findPanel locks the same list again, which Java
     * monitors allow.
     */
    private Rectangle getImageBounds(DicomImage image) {
        Rectangle result = new Rectangle(0, 0, 0, 0);
        synchronized (this.panels) {
            ThumbSeriesPanel panel = this.findPanel(image.getImageStack());
            if (panel != null) {
                Rectangle panelBounds = panel.getBounds();
                Rectangle thumbBounds = panel.getThumbBounds(image);
                if (thumbBounds != null && thumbBounds.width > 0) {
                    Rectangle combined = new Rectangle(panelBounds.x + thumbBounds.x, panelBounds.y + thumbBounds.y,
                            thumbBounds.width, thumbBounds.height);

                    result = combined;
                } else {
                    result = panelBounds;
                }
            }

            return result;
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void updateStatusText(String text) {
        // The title text is handed to the event thread instead of being set from the calling
        // thread.
        GUIUtil.runOnEventThread(new SetTabTitleTask(this, text), false);
    }

    /**
     * Sets each panel's index to its list position; updateSelection compares these indexes with
     * its lastIndex argument.
     */
    private void updatePanelIndexes() {
        synchronized (this.panels) {
            for (int index = 0; index < this.panels.size(); ++index) {
                ((ThumbSeriesPanel) this.panels.get(index)).setIndex(index);
            }
        }
    }

    @Override
    public void onDataSelected(DicomImage image) {
        LoggerHolder.getInstance().getLogger().debug("ThumbStudyPanel.manageNewDICOMImage() - START");
        // Status reads as the study's text followed by its item count in parentheses.
        this.updateStatusText(this.getStudy().toString() + " (" + this.getStudy().countItems() + ")");
        LoggerHolder.getInstance().getLogger().debug("ThumbStudyPanel.manageNewDICOMImage() - END");
    }

    @Override
    public void onSeriesSelected(Series series) {
        LoggerHolder.getInstance().getLogger().debug("ThumbStudyPanel.manageNewViewingSeries() - START");
        // A known series only gets its images fed; a new one is created, inserted sorted and the
        // indexes are renumbered before any image is fed, so indexes are correct while thumbnails
        // load.
        ThumbSeriesPanel existing = this.findPanel(series);
        int index;
        if (existing != null) {
            for (index = 0; index < series.getImageCount(); ++index) {
                existing.onDataSelected(series.getImage(index));
                // Stops feeding images early once stopRequested is true; the status text is still
                // updated after the loop.
                if (this.stopRequested) {
                    break;
                }
            }
        } else {
            ThumbSeriesPanel created = ThumbSeriesPanel.create(this.imageViewer, this, series);
            this.insertPanelSorted(created);
            this.updatePanelIndexes();

            for (index = 0; index < series.getImageCount(); ++index) {
                created.onDataSelected(series.getImage(index));
                if (this.stopRequested) {
                    break;
                }
            }
        }

        this.updateStatusText(this.getStudy().toString() + " (" + this.getStudy().countItems() + ")");
        LoggerHolder.getInstance().getLogger().debug("ThumbStudyPanel.manageNewViewingSeries() - END");
    }

    @Override
    public void onImageSelected(Study source) {
    }

    /**
     * Each child re-applies its own selection state.
     */
    public void refreshAll() {
        synchronized (this.panels) {
            for (int index = 0; index < this.panels.size(); ++index) {
                ((ThumbSeriesPanel) this.panels.get(index)).refreshSelection();
            }

        }
    }

    /**
     * Range selection: selecting turns on at the first selected panel and turns off at the first
     * panel with index above lastIndex, so panels from the first selected one through lastIndex
     * end up selected and all others cleared. Example: indexes 0 to 4, only panel 1 selected,
     * lastIndex 3: panel 0 false, 1 to 3 true, 4 false. A selected panel beyond lastIndex is
     * cleared, since the index test comes after the selected test.
     */
    public void updateSelection(int lastIndex) {
        boolean selecting = false;
        synchronized (this.panels) {
            for (int index = 0; index < this.panels.size(); ++index) {
                ThumbSeriesPanel panel = (ThumbSeriesPanel) this.panels.get(index);
                if (panel.isSelected()) {
                    selecting = true;
                }

                if (panel.getIndex() > lastIndex) {
                    selecting = false;
                }

                panel.setSelected(selecting);
            }
        }
    }

    /**
     * Hands the same transferable to every child, each acting on its own selected items.
     */
    public void applyToPanels(ImageTransferable transferable) {
        synchronized (this.panels) {
            for (int index = 0; index < this.panels.size(); ++index) {
                ((ThumbSeriesPanel) this.panels.get(index)).forEachSelected(transferable);
            }

        }
    }

    /**
     * Appends the series of each selected panel to the given list, in panel order.
     */
    public void collectSelected(SeriesList seriesList) {
        synchronized (this.panels) {
            for (int index = 0; index < this.panels.size(); ++index) {
                if (((ThumbSeriesPanel) this.panels.get(index)).isSelected()) {
                    seriesList.add(((ThumbSeriesPanel) this.panels.get(index)).getSeries());
                }
            }

        }
    }

    /**
     * The study listener is registered in the constructor, before the layout task runs on the
     * event thread.
     */
    public static ThumbStudyPanel create(ImageViewer viewer, ThumbnailPanel2 group, Study study) {
        ThumbStudyPanel panel = new ThumbStudyPanel(viewer, group, study);
        GUIUtil.runOnEventThread(new UpdateLayoutTask(panel, group), true);
        return panel;
    }
}
