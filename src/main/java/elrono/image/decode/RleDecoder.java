/*
 * Decodes a DICOM RLE frame into one byte per pixel. The header's segment count and offsets are
 * parsed. PackBits decoding then runs from offset 64 to the end of the input, filling a pooled or
 * fresh buffer until it is full. Overlays are then burned in and the result is rendered as
 * unsigned 8-bit. prepareFrame chooses its settings from the frame's value range in the same way
 * as the raw decoder.
 */
package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

public class RleDecoder extends PixelDataDecoder2{

  @Override
  public void prepareFrame(DicomImage frame){
    frame.setPositionInSeries(8);
    frame.setInterpolation(0);
    double min = frame.getMinValue();
    double max = frame.getMaxValue();
    // Values outside -128..255, such as max 4095, select position 16 and interpolation 1.
    if (min < -128 || max > 255){
      frame.setPositionInSeries(16);
      frame.setInterpolation(1);
    }
  }

  @Override
  public RenderedImage decodeFrame(DicomImage frame) throws LoadException {

    byte[] rawData = null;

    BufferPool pixelMgr = ServiceLocator.getPixelOps();

    DataSet ds = frame.getDataSet();
    int columns = ds.getColumns();
    int rows = ds.getRows();

    try {

      rawData = frame.getRawBytes();

      if (rawData == null){
        throw new LoadException("Pixel Data for frame # " +
          frame.getStackIndex() + " is not available");
      }

      int segmentCount =
        (int)(rawData[0+0*4]& 0xff  |
              (rawData[1+0*4] << 8 ) & 0xff00 |
              (rawData[2+0*4] << 16) & 0xff0000 |
              (rawData[3+0*4] << 24) & ~0xffffff);

      int theSegStart = 4;

      int[] rleSegments = new int[Math.min(segmentCount, 15)];

      //Get Segment Start Points from Header
      for(int i=0; i < rleSegments.length; i++){
        if (i<15){
          rleSegments [i] =
            (int)(rawData [theSegStart + (i*4)] & 0xff  |
                (rawData [theSegStart + (i*4) + 1] << 8) & 0xff00 |
                (rawData [theSegStart + (i*4) + 2] << 16) & 0xff0000 |
                (rawData [theSegStart + (i*4) + 3] << 24) & ~0xffffff);
        }
      }

      byte[] data = null;
      if (pixelMgr != null){
        // One output byte per pixel; output beyond columns*rows is dropped by the imageArrayEntry
        // bound in both run types.
        data  = pixelMgr.obtainBytes(columns*rows);
      } else {
        data = new byte[columns * rows];
      }

      int imageArrayEntry = 0;
      int I = 64;
      while (I < rawData.length) {
        if (rawData[I] >= 0 && rawData[I] <= 127) {
          for (int i=0; i < rawData[I] + 1 && imageArrayEntry < data.length; i++){
            // Stops copying when a literal run extends past the end of truncated input.
            if (I + 1 + i < rawData.length){
              data [imageArrayEntry++] = rawData [I + 1 + i];              
            }
          }
          I += rawData[I] + 2;
        } else {
          // Replicate run: control -n repeats the next byte n+1 times, e.g. -127 writes it 128
          // times.
          if (rawData[I] <= -1 && rawData[I] >= -127) {
            int RLElog = (int)rawData[I];
            I++;
            if (I < rawData.length){
              for (int i=0; i < -RLElog + 1 && imageArrayEntry < data.length; i++){
                data [imageArrayEntry++] = rawData [I];
              }
            }
            I ++;
          } else {
            // Control -128 is a no-op byte.
            I += 1;
          }
        }
      }

      //=== Check for Overlay in data ===//
      DataElement elOverlay = dataSet.getElement("6000,3000");
      if (elOverlay != null && elOverlay.getValueLength() >0){
        burnOverlayInto8Bit(data, frame);
      }

      return renderUnsigned8(data, frame);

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
