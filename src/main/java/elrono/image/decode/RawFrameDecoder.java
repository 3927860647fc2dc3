/*
 * Wraps a frame's uncompressed RGB bytes as an image without converting any values. prepareFrame
 * sets two fixed display values on the frame. decodeFrame fetches the raw bytes, paints overlays
 * into them when the dataset carries overlay data, and then builds the image from that same array,
 * so painting has to come before toRgbImage. The planar configuration decides whether the bytes
 * are read as interleaved triplets or as three separate colour planes.
 */
package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.dataset.DataSet;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;
import elrono.dicom.DataElement;

/**
 * Decode Raw Stream
 */
public class RawFrameDecoder extends PixelDataDecoder2 {

    @Override
    public void prepareFrame(DicomImage frame) {
        frame.setPositionInSeries(8);
        frame.setInterpolation(2);
    }

    @Override
    public RenderedImage decodeFrame(DicomImage frame) throws LoadException {

        // image properites
        DataSet dataSet = frame.getDataSet();
        int width = dataSet.getColumns();
        int height = dataSet.getRows();
        DataElement overlayData;

        ServiceLocator.getBufferPool();

        try {

            // get pixels
            byte[] pixels = frame.getRawBytes();
            if (pixels == null) {
                throw new LoadException("Pixel Data for frame # "
                        + frame.getStackIndex() + " is not available");
            }
            // Planar configuration 0 means R, G, B triplets per pixel. Any other value means all
            // red bytes, then all green, then all blue, which is signalled by passing true to
            // paintOverlays and toRgbImage.
            RenderedImage imageRendered;
            // RGB
            if (dataSet.getPlanarConfiguration() == 0) {

                // paint DICOM overlays
                overlayData = dataSet.getElement("6000,3000");
                // Overlays are painted only when the overlay data element exists and has a
                // non-zero length. An absent or empty element leaves the pixels untouched.
                if (overlayData != null && overlayData.getLength() > 0) {
                    paintOverlays(pixels, 0, width, height, false);
                }
                imageRendered = toRgbImage(pixels, width, height, false);

                // planar
            } else {
                // paint DICOM overlays
                overlayData = dataSet.getElement("6000,3000");
                if (overlayData != null && overlayData.getLength() > 0) {
                    paintOverlays(pixels, 0, width, height, true);
                }

                imageRendered = toRgbImage(pixels, width, height, true);
            }

            return imageRendered;
        } catch (Throwable e) {
            // Every failure is printed and rethrown as a new LoadException carrying only the
            // original message, including the LoadException thrown above for missing pixels.
            // OutOfMemoryError is rethrown as it is rather than wrapped.
            e.printStackTrace();
            if (e instanceof OutOfMemoryError) {
                throw (OutOfMemoryError) e;

            } else {
                throw new LoadException(e.getMessage());
            }
        }
    }

}
