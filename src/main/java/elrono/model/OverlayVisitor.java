/*
 * Callbacks for painting text and graphics onto a DicomImage: one for each screen corner and the
 * centre, one for each information block (patient, study, series, image, window, zoom),
 * annotations and a scale, plus blending two rendered images.
 */
package elrono.model;

import java.awt.image.RenderedImage;

public interface OverlayVisitor {

	public void drawTopLeft(DicomImage aImage);

	public void drawBottomLeft(DicomImage aImage);

	public void drawTopRight(DicomImage aImage);

	public void drawBottomRight(DicomImage aImage);

	public void drawCenter(DicomImage aImage);

	public void drawPatientInfo(DicomImage aImage);

	public void drawStudyInfo(DicomImage aImage);

	public void drawSeriesInfo(DicomImage aImage);

	public void drawImageInfo(DicomImage aImage);

	public void drawWindowInfo(DicomImage aImage);

	public void drawZoomInfo(DicomImage aImage);

	public void drawAnnotations(DicomImage aImage);

	public void drawScale(DicomImage aImage);

	public void blendImages(RenderedImage aImage1, RenderedImage aImage2);

}
