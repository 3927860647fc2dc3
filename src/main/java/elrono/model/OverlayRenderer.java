/*
 * Prepares DicomImage objects for display. It builds one shared placeholder image, copies
 * presentation-state settings onto an image, and applies display mode and order from a key object
 * document that lists the image. The placeholder is created on first request and kept in a static
 * field guarded by a lock, so all instances and threads get the same object.
 */
package elrono.model;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.StringTokenizer;

import elrono.overlay.OverlayFilter;
import elrono.model2.PresentationState2;
import elrono.report.KeyObjectDocument;
import elrono.resources.ServiceLocator;

public class OverlayRenderer {
	
	protected static RenderedImage emptyImageCache = null;
	protected static final Object emptyImageLock = new Object();
	
	
	/**
	 * Draws, only once, a 512 by 512 black image with a white border. The resource text is centred
	 * line by line and a white bar is drawn across the top; aImage plays no part in the result.
	 */
	public RenderedImage getEmptyImage(DicomImage aImage){
		java.awt.image.RenderedImage ri = null;
		
		synchronized (emptyImageLock){
			if (emptyImageCache == null){
				int w = 512;
				int h = 512;
				
				emptyImageCache = new java.awt.image.BufferedImage(w, h, 
						java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
				Graphics2D g = ((java.awt.image.BufferedImage) emptyImageCache).createGraphics();
				
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g.setColor(Color.BLACK);
				g.setBackground(Color.BLACK);
				g.fillRect(0, 0, w, h);
				g.setColor(Color.WHITE);
				g.drawRect(0, 0, w-1, h-1);
				
				// Compute label size
				String text = ServiceLocator.getResources().getString("textOverlay.emptyImageTextLabel");
				int tlw = 0;
				int tlh = 0;
				StringTokenizer st = new StringTokenizer(text, "\n");
				Font f = new Font("Dialog", Font.BOLD, 30);
				g.setFont(f);
				FontMetrics fm = g.getFontMetrics(f);
				while (st.hasMoreTokens()){
					String s = st.nextToken();
					int a = fm.stringWidth(s);
					if (a > tlw){
						tlw = a;
					}
					// Each line adds its ascent plus descent, so tlh becomes the height of the
					// whole text block, which is used to centre it vertically.
					tlh += fm.getAscent() + fm.getDescent();
				}
				
				// Draw text
				int x0;
				// Example: two lines of 35 pixels each give tlh 70, so the first baseline is at
				// 256 - 35 = 221.
				int y0 = h/2 - tlh/2;

				g.setColor(Color.WHITE);
				st = new StringTokenizer(text, "\n");
				while (st.hasMoreTokens()){
					String s = st.nextToken();
					// Each line is centred horizontally on its own width.
					x0 = (w - fm.stringWidth(s))/2;
					g.drawString(s, x0, y0);
					y0 += fm.getAscent() + fm.getDescent();
				}
				g.fillRect(0, 0, w-1, 25);
				
				// Done
				g.dispose();				
			}
			ri = emptyImageCache;
		}

		return(ri);
	}

	public void applySettings(DicomImage aImage, PresentationState2 aSettings) {

		try {
			if (aSettings != null){
				// The calls run in this order. An exception from any of them is printed and the
				// remaining calls are skipped. Null settings leave the image unchanged.
				aImage.setVoiLut(aSettings);
				aImage.setVoiLutAndRefresh(aSettings);
				aImage.applyOverlays(aSettings);
				aImage.applyRotationOverlays(aSettings);
			}
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	public void applyFilter(DicomImage aImage, OverlayFilter aFilter) {
		
	}

	public void applyElement(DicomImage aImage, KeyObjectDocument aElement) {
		// Nothing changes unless the document is non-null and lists this image; the title code
		// sets the display mode and the modifier code sets the order.
		if ((aElement != null) && (aElement.containsInstance(aImage))) {
			aImage.setDisplayMode(aElement.getDocumentTitleCode());
			aImage.setDisplayOrder(aElement.getModifierCode());
		}
	}
	
}
