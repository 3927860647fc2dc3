/*
 * Callbacks fired by SeriesCollection about images, image stacks and Study entries.
 */
package elrono.model;

public interface SeriesListener
{
	public void imageRemoved(DicomImage p_image_item);
	public void imageAdded(DicomImage p_image_item);
	public void viewerChanged(Series p_image_stack);
	public void seriesAdded(Study p_series_group);
	public void seriesRemoved(Study p_series_group);
}
