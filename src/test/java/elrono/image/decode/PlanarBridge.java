/*
 * Returns a BufferedImage unchanged; any other image has its pixels copied into a new one through
 * a JAI PlanarImage wrapper.
 */
package elrono.image.decode;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.media.jai.PlanarImage;

/** Test helper: a RenderedImage as a BufferedImage. */
class PlanarBridge {
    static BufferedImage copy(RenderedImage img) {
        return img instanceof BufferedImage ? (BufferedImage) img : PlanarImage.wrapRenderedImage(img).getAsBufferedImage();
    }
}
