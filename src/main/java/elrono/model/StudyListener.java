package elrono.model;

import elrono.cadmarker.Combination;

/**
 * Listener for changes in a study.
 */
public interface StudyListener {
    /**
     * Image has been changed in some way.
     * @param study the study
     * @param image the image
     */
    void onImageChanged(final Study study, final DicomImage image);

    /**
     * Selected series changed.
     * @param study the study
     * @param series the series
     */
    void onSeriesChanged(final Study study, final Series series);

    /**
     * Patient-name change.
     * @param study the study
     * @param name the new name
     */
    void onNameChanged(final Study study, final String name);

    /**
     * Study-date changed.
     * @param study the study
     * @param date the new date
     */
    void onDateChanged(final Study study, final String date);

    /**
     * Study-time changed.
     * @param study the study
     * @param time the new time
     */
    void onTimeChanged(final Study study, final String time);

    /**
     * Study-description changed.
     * @param study the study
     * @param desc the new description
     */
    void onDescriptionChanged(final Study study, final String desc);

    /**
     * Patient-id changed.
     * @param study the study
     * @param id the new id
     */
    void onIdChanged(final Study study, final String id);

    /**
     * Selection-state of the study has changed.
     * @param study the study
     * @param selected new state
     */
    void onStudySelectionChanged(final Study study, final boolean selected);

    /**
     * Study has been updated.
     * @param study the study
     */
    void onStudyUpdated(final Study study);

    /**
     * Layout in study changed.
     * @param study the study
     * @param comb the new layout
     * @param pref the preferred value
     */
    void onLayoutChanged(final Study study,
        final Combination comb, final Combination pref);
}
