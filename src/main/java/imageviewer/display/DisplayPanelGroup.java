/*
 * Pages a set of study panels through a study's series as if they were one strip. The series slots
 * of all panels are joined in the order the panels were added. advanceSelection and
 * retreatSelection first check that the shown series positions form one gapless run, then call
 * shiftPanels to move the whole strip by one screenful. The study passed to setSource limits how
 * far forward paging can go.
 */
package imageviewer.display;

import imageviewer.ImageViewer;

import java.util.ArrayList;

import elrono.model.Study;

public class DisplayPanelGroup {

    protected ImageViewer viewer;
    protected Study seriesSource = null;
    protected final ArrayList panels = new ArrayList();

    public DisplayPanelGroup(ImageViewer viewer) {
        this.viewer = viewer;
    }

    public void addPanel(StudyDisplayPanel panel) {
        synchronized (panels) {
            panels.add(panel);
        }
    }

    public void setSource(Study source) {
        seriesSource = source;
    }

    public void advanceSelection() {
        ArrayList displayed = new ArrayList();
        synchronized (panels) {
            StudyDisplayPanel sdp;
            for (int i=0; i<panels.size(); i++) {
                sdp = (StudyDisplayPanel)panels.get(i);
                displayed.addAll(sdp.getPanelList());
            }
        }
        boolean contiguous = true;
        int last = -1;
        SeriesDisplayPanel sdp;
        // Slots are walked front to back, and each shown position must be exactly one more than
        // the one before it. Empty slots are skipped and do not break the run. At the end, last
        // holds the highest shown position, or -1 if nothing is shown.
        for (int i=0; i<displayed.size(); i++) {
            sdp = (SeriesDisplayPanel)displayed.get(i);
            if (sdp.getDisplayedSeries() != null) {
                if (last == -1) {
                    last = sdp.getDisplayedSeries().getPosition();
                } else {
                    if (sdp.getDisplayedSeries().getPosition() == last + 1) {
                        last = sdp.getDisplayedSeries().getPosition();
                    } else {
                        contiguous = false;
                        break;
                    }
                }
            }
        }
        if (contiguous) {
            // Example: slots show 0..3 and the study has 10 groups, so last becomes 4 and the
            // strip restarts at series 4. With nothing shown, the strip starts at 0.
            last++;
            if (last < seriesSource.getGroupCount()) {
                shiftPanels(last);
            }
        }
    }

    public void retreatSelection() {
        ArrayList displayed = new ArrayList();
        synchronized (panels) {
            StudyDisplayPanel sdp;
            for (int i=0; i<panels.size(); i++) {
                sdp = (StudyDisplayPanel)panels.get(i);
                displayed.addAll(sdp.getPanelList());
            }
        }
        boolean contiguous = true;
        int last = -1;
        SeriesDisplayPanel sdp;
        for (int i=displayed.size()-1; i>=0; i--) {
            sdp = (SeriesDisplayPanel)displayed.get(i);
            if (sdp.getDisplayedSeries() != null) {
                if (last == -1) {
                    last = sdp.getDisplayedSeries().getPosition();
                } else {
                    if (sdp.getDisplayedSeries().getPosition() == last - 1) {
                        last = sdp.getDisplayedSeries().getPosition();
                    } else {
                        contiguous = false;
                        break;
                    }
                }
            }
        }
        if (contiguous) {
            // Walking back to front leaves last at the lowest shown position, and subtracting the
            // slot count gives the start of the previous screenful. Example with 4 slots: 6..9
            // gives 2; 2..5 gives -2, which is clamped to 0; 0..3 gives -4, so nothing moves.
            last -= displayed.size();

            if (last < 0 && last > -displayed.size()) {
                last = 0;
            }
            if (last >= 0) {
                shiftPanels(last);
            }
        }
    }

    /**
     * Each panel starts at firstSeriesIndex plus the slot count of the panels before it. Example:
     * panels of 2 and 3 slots with a start of 4 begin at 4 and 6.
     */
    public void shiftPanels(int firstSeriesIndex) {
        synchronized (panels) {
            int idx = 0;
            for (int i=0; i<panels.size(); i++) {
                ((StudyDisplayPanel)panels.get(i)).showSeriesAt(idx + firstSeriesIndex, true);
                idx += ((StudyDisplayPanel)panels.get(i)).getPanelCount();
            }
        }
    }


}
