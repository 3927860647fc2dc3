/*
 * Renders uncompressed 8-bit pixel bytes. prepareFrame chooses position 8 and interpolation 0,
 * then switches to 16 and 1 when the frame's value range exceeds what a byte holds. decodeFrame
 * fetches the raw bytes, burns any overlay into them in place and renders them as unsigned 8-bit.
 */
package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.exception.LoadException;
import elrono.model.DicomImage;

public class RawDecoder extends PixelDataDecoder2{

  @Override
  public void prepareFrame(DicomImage frame){
    frame.setPositionInSeries(8);
    frame.setInterpolation(0);
    double min = frame.getMinValue();
    double max = frame.getMaxValue();
    // For example, min -200 or max 1000 selects the 16 and 1 settings, while a range of 0..255
    // keeps 8 and 0.
    if (min < -128 || max > 255){
      frame.setPositionInSeries(16);
      frame.setInterpolation(1);
    }
  }

  @Override
  public RenderedImage decodeFrame(DicomImage frame) throws LoadException {

    int dataLength = 0;
    byte[] pixelData = null;

    DataSet ds = frame.getDataSet();
    ds.getColumns();
    ds.getRows();

    try {

      pixelData = frame.getRawBytes();

      if (pixelData == null){
        throw new LoadException("Pixel Data for frame # " +
          frame.getStackIndex() + " is not available");
      }

      //=== Check for Overlays in data ===//
      DataElement elOverlay = dataSet.getElement("6000,3000");
      if (elOverlay != null && elOverlay.getValueLength() >0){
        // The overlay is written into pixelData itself, so the rendered image shows it.
        burnOverlayInto8Bit(pixelData, frame);
      }

      return renderUnsigned8(pixelData, frame);

    } catch (Throwable err) {
      err.printStackTrace();
      if (err instanceof OutOfMemoryError) {
        throw (OutOfMemoryError)err;
      } else {
        throw new LoadException(err.getMessage());
      }
    }

  }
  
}
