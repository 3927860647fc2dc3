/*
 * Callbacks for changes in what a display shows: hung images, the image or series in a panel, the
 * parent screen panel, study presets and hanging steps, grid tiling, and the MPR, cine and
 * sync-scroll switches. Every callback except newDICOMImageHung passes both the previous and the
 * current value.
 */
package imageviewer.display;

import imageviewer.hanging.DisplayPreset;
import imageviewer.hanging.HangingProtocolStep;
import elrono.model.DicomImage;
import elrono.model.Series;

public interface DisplayChangeListener {

    void newDICOMImageHung(DicomImage image);

    void displayedImageChanged(ImagePanel panel, DicomImage previous, DicomImage current);

    void displayedViewingSeriesChanged(SeriesDisplayPanel panel, Series previous, Series current);

    void parentScreenDisplayPanelChanged(ScreenDisplayPanel previous, ScreenDisplayPanel current);

    void studyViewPresetChanged(StudyDisplayPanel panel, DisplayPreset previous, DisplayPreset current);

    void appliedHangingStepChanged(StudyDisplayPanel panel, HangingProtocolStep previous, HangingProtocolStep current);

    /**
     * Tiling values arrive as old columns, old rows, then new columns, new rows.
     */
    void seriesTilingChanged(StudyDisplayPanel panel, int previousColumns, int previousRows, int currentColumns, int currentRows);

    void functionsMPREnabledChanged(StudyDisplayPanel panel, boolean previous, boolean current);

    void functionsCineEnabledChanged(StudyDisplayPanel panel, boolean previous, boolean current);

    void functionsSyncScrollEnabledChanged(StudyDisplayPanel panel, boolean previous, boolean current);

}
