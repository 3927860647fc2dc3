/*
 * Holds a BufferedImage together with a DicomImage overlay; both are fixed at construction and are
 * only read back through the getters.
 */
package elrono.model;

import java.awt.image.BufferedImage;

public class ImageWithOverlay {

	protected BufferedImage image;
	protected DicomImage overlay;


	public ImageWithOverlay(BufferedImage aImage, DicomImage aOverlay){
		image = aImage;
		overlay = aOverlay;
	}

	public BufferedImage getImage(){
		return(image);
	}

	public DicomImage getOverlay(){
		return(overlay);
	}

}
