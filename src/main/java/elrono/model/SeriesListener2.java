package elrono.model;

/**
 * Listener for changes in a series.
 */
public interface SeriesListener2 {
    /**
     * Image added into the series.
     * @param series the series
     * @param im the image
     */
    void onImageAdded(final Series series, final DicomImage im);

    /**
     * Image was replaced.
     * @param series the series
     * @param old the image replaced
     * @param img the new image
     */
    void onImageReplaced(final Series series,
        final DicomImage old, final DicomImage img);

    /**
     * The selection-state is changed.
     * @param series the series
     * @param sel the new state
     */
    void onSelectionChanged(final Series series, final boolean sel);

    /**
     * Hidden state changed.
     * @param series the series
     * @param hidden the state
     */
    void onHiddenChanged(final Series series, final boolean hidden);
}
