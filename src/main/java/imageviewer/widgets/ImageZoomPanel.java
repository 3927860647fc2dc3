package imageviewer.widgets;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.Vector;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.OpImage;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;

import imageviewer.display.ImagePanel;
import elrono.image.filter.ImageChain;
import elrono.model.DicomImage;

/**
 * ImageZoomPanel is a component to show a zoomed part of an image
 * in the form of a magnifier tool.
 */
public class ImageZoomPanel extends JComponent {

	/**
	 * The display image and the source panel are kept together: setDisplay clears one and reloads
	 * both.
	 */
	private DicomImage image;
	private ImagePanel display = null;
	/**
	 * Magnifier factor relative to the display; paintComponent multiplies it by the display's own
	 * zoom.
	 */
	private float zoom = 3;




	/**
	 * Instantiates a new ImageZoomPanel
	 */
	public ImageZoomPanel() {
		setOpaque(true);
	}


	/**
	 * Sets the display panel which is used to get the image from.
	 * @param panel the display panel
	 */
	public void setDisplay(ImagePanel panel) {
		// Crop nodes left on the old image's chain are detached before switching, so they do not
		// stay attached to it.
		if(image != null) {
			removeCropOperations();
			image = null;
		}
		display = panel;
		if(display != null) {
			image = display.getImage();
		}
	}


	/**
	 * Sets the zoom
	 */
	public void setZoom(float z) {
		// Clamped so the scale used in paintComponent never reaches zero or goes negative, since
		// the region size is divided by it.
		if(z < 0.005) {
			zoom = 0.005f;
		}
		else {
			zoom = z;
		}
		this.repaint();
	}
	/**
	 * Is called automatically when this component needs repainting.
	 */
	public synchronized void paintComponent(Graphics g) {

		if(g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setColor(getBackground());
			g2d.fillRect(0, 0, getWidth(), getHeight());

			if(image != null && display != null) {
				RenderedImage img = image.getDisplayImage();
				Dimension size = this.getSize();
				Point location = this.getLocation();
				display.getInsets();
				// E.g. zoom 3 on a display zoomed 2 gives scale 6, so a 120-pixel-wide magnifier
				// covers (int)(20 + 0.5) + 2 = 22 image pixels, one margin pixel on each side.
				float scale = zoom * display.getZoom();

				// Determine the x point of the left upper corner in image space
				// Determine the y point of the left upper corner in image space
				int w = (int)((size.width / scale) + 0.5f) + 2;
				int h = (int)((size.height / scale) + 0.5f) + 2;
				// The magnifier centre is taken from panel coordinates into image pixels by
				// removing the display offset and zoom.
				int centerX = (int)((location.x - display.getOffsetX() + size.width / 2.0f) / display.getZoom() + 0.5f);
				int centerY = (int)((location.y - display.getOffsetY() + size.height / 2.0f) / display.getZoom() + 0.5f);
				// One extra pixel to the left and top matches the margin added to w and h.
				int tlX = (int)(centerX - (w / 2.0f) + 0.5f) - 1;
				int tlY = (int)(centerY - (h / 2.0f) + 0.5f) - 1;
				int deltaX = 0;
				int deltaY = 0;
				// The region is clipped to the image; the clipped amount is kept so the drawing is
				// shifted by it in magnified pixels.
				if(tlX < 0) {
					deltaX = -tlX;
					tlX = 0;
				}
				if(tlY < 0) {
					deltaY = -tlY;
					tlY = 0;
				}
				if(tlX + w > img.getWidth()) {
					w = img.getWidth() - tlX;
				}
				if(tlY + h > img.getHeight()) {
					h = img.getHeight() - tlY;
				}

				// Nothing to draw when the magnifier lies wholly outside the image.
				if(w <= 0 || h <= 0) {
					return;
				}

				// The Java Advanced Imaging operations.. the crop operation
				// to obtain the part of the image which is contained by the
				// magnifier and the scale operation to magnify the cropped
				// part.
				RenderedOp crop = null;
				RenderedOp magnify = null;

				// Crop nodes from the previous paint are detached first, so the source does not
				// gather one more sink per repaint.
				try {

					// Remove any previous crop or scale operations
					removeCropOperations();

					// Add the crop operation
					ParameterBlock cropPB = new ParameterBlock();
					cropPB.addSource(img);
					cropPB.add((float)tlX);
					cropPB.add((float)tlY);
					cropPB.add((float)w);
					cropPB.add((float)h);

					crop = JAI.create("crop", cropPB, null);
					// This tag is what removeCropOperations looks for to find and drop this node.
					crop.setProperty("nodeOperation", "Crop");

					// Scale the cropped part.
					ParameterBlock scalePB = new ParameterBlock();
					scalePB.addSource(crop);
					scalePB.add(scale); //x scale factor
					scalePB.add(scale); //y scale factor
					// The crop keeps image coordinates, so the output origin lands at tlX * scale
					// - (tlX + 1) * scale = -scale, one source pixel left of the component edge.
					// E.g. tlX 10, scale 6: 60 - 66 = -6.
					scalePB.add(-((tlX + 1) * scale)); //x translate
					scalePB.add(-((tlY + 1) * scale)); //y translate
					scalePB.add(Interpolation.getInstance(Interpolation.INTERP_BILINEAR));

					magnify = JAI.create("scale", scalePB);
					magnify.setProperty("nodeOperation", "Magnify");

					// Tiles are rebuilt on every paint, so they are kept out of the tile cache.
					final OpImage rendering = (OpImage)magnify.getRendering();
					rendering.setTileCache(null);
					// Draw the image

					g2d.drawRenderedImage(magnify, AffineTransform.getTranslateInstance(deltaX * scale, deltaY * scale));

					cropPB.removeParameters();
					cropPB.removeSources();
					cropPB = null;

					scalePB.removeParameters();
					scalePB.removeSources();
					scalePB = null;
				}
				catch(Throwable e) {

				}
			}
		}
	}

	/**
	 * Moves the magnifier so its centre is at (x, y) in display coordinates; points inside the
	 * display insets are clamped so the centre stays on the inner edge.
	 */
	public final void centerOn(int x, int y) {
		if(display == null) {
			return;
		}
		Insets b = display.getInsets();
		Dimension size = this.getSize();
		Dimension imageSize = display.getSize();
		int hw = size.width / 2;
		int hh = size.height / 2;
		int newX = x - hw;
		int newY = y - hh;

		if(x < b.left) {
			newX = -hw + b.left;
		}
		if(y < b.top) {
			newY = -hh + b.top;
		}
		if(x >= imageSize.width - b.right) {
			newX = imageSize.width - hw - b.right;
		}
		if(y >= imageSize.height - b.bottom) {
			newY =  imageSize.height - hh - b.bottom;
		}

		this.setLocation(newX, newY);
	}


	/**
	 * Finds the node tagged "Zoom" (a "scale", else a "SubsampleAverage") on the display image and
	 * removes and disposes each of its sinks tagged "Crop". Returns false when there is no such
	 * node or nothing was removed.
	 */
	private boolean removeCropOperations() {
		boolean b = false;
		if(image != null) {
			PlanarImage source = (PlanarImage)ImageChain.getOperationSource(image.getDisplayImage(), "scale", "Zoom");
			if(source == null) {
				source = (PlanarImage)ImageChain.getOperationSource(image.getDisplayImage(), "SubsampleAverage", "Zoom");
			}
			if(source == null) return false;
			Vector v = source.getSinks();
			for(int i = 0; i < v.size(); i++) {
				RenderedOp op = (RenderedOp)(v.elementAt(i));
				Object opName = op.getProperty("nodeOperation");
				String s = "";
				// Nodes without the tag return UndefinedProperty and are treated as not being a
				// crop.
				if(!opName.equals(Image.UndefinedProperty)) {
					s = (String)op.getProperty("nodeOperation");
				}
				if(s.equalsIgnoreCase("Crop")) {
					b = source.removeSink(op);
					op.dispose();
				}
			}
		}
		return b;
	}
}
