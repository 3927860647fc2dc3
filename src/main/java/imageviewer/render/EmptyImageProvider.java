/*
 * Overlay renderer that supplies a placeholder image and applies presentation-state settings and
 * CAD marks to DicomImages. getEmptyImage builds one shared placeholder lazily. applySettings runs
 * a fixed sequence that reloads pixels if the rescale values changed, then applies windowing,
 * overlays, shutter, annotations, displayed area and rotation. applyFilter adds the CAD markers
 * chosen by an overlay filter.
 */
package imageviewer.render;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.graphics.GraphicsLoader;
import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.ArrayList;

import elrono.overlay.OverlayFilter;
import elrono.model.DicomImage;
import elrono.model.LazyRenderedImage;
import elrono.model.OverlayRenderer;
import elrono.model.cadmarker.CadMarkers;
import elrono.model2.PresentationState2;

public class EmptyImageProvider extends OverlayRenderer {

	private ImageViewer	viewer	= null;

	public EmptyImageProvider(ImageViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Returns the same placeholder for any DicomImage, because the argument is not used.
	 */
	@Override
	public RenderedImage getEmptyImage(DicomImage dicomImage) {
		// The lock makes creation happen once: a second caller waits and then finds the cache
		// filled.
		synchronized (emptyImageLock) {
			if (emptyImageCache == null) {
				int w = 128;
				int h = 128;
				// A 128x128 BGR image, filled black before the SVG icon is painted over it at full
				// size.
				emptyImageCache = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
				Graphics2D g2 = ((BufferedImage) emptyImageCache).createGraphics();
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2.setColor(Color.BLACK);
				g2.setBackground(Color.BLACK);
				g2.fillRect(0, 0, w, h);
				SVGIcon icon = GUIUtil.loadSvgIcon("EmptyImage.svg");
				icon.setPreferredSize(new Dimension(w, h));
				icon.paintIcon(null, g2, 0, 0);
				g2.dispose();
			}
			return emptyImageCache;
		}
	}

	@Override
	public void applySettings(DicomImage img, PresentationState2 presentationState2) {
		DicomImage dicomImage = img;
		PresentationState2 ps = presentationState2;

		try {
			if (ps == null) {
				return;
			}

			dicomImage.setVoiLut(ps);

			// 1. reload the image if the rescale values differ
			if (ps.getRescaleSlope() != dicomImage.getZoomFactor() || ps.getRescaleIntercept() != dicomImage.getShiftValue()) {
				RenderedImage ri = dicomImage.getBaseImage();
				if (ri instanceof LazyRenderedImage) {
					((LazyRenderedImage) ri).releaseResources();
					dicomImage.load();
					dicomImage.computeLut();
				}
			}

			// 2. apply windowing
			dicomImage.setVoiLutAndRefresh(ps);

			// 3. apply overlays for specified presentation state
			dicomImage.applyOverlays(ps);

			// 3a. rebuild the overlay
			GraphicsLoader.addShutter(viewer, ps, dicomImage);

			// 3b. apply classic overlays
			GraphicsLoader.addGraphicAnnotations(viewer, ps, dicomImage, false);

			// 3c. take the displayed area, before the rotation moves its corners
			dicomImage.applyDisplayedArea(ps);

			// 4. apply rotations/flips summary
			dicomImage.applyRotationOverlays(ps);

			// 5. apply rotation graphics
			GraphicsLoader.addGraphicAnnotations(viewer, ps, dicomImage, true);

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void applyFilter(DicomImage dicomImage, OverlayFilter filter) {
		// Adds markers only when the filter yields a non-null, non-empty list.
		ArrayList marks = CadMarkers.collectFor(filter, dicomImage);
		if (marks != null && marks.size() > 0) {
			dicomImage.addGraphicObjects(marks);
		}
	}

}
