/*
 * Decodes a DICOM RLE frame made of two byte segments, high-order bytes then low-order bytes, into
 * 16-bit samples. It first reads the segment count and offsets from the header. A PackBits loop
 * then writes the first segment to even positions and the second to odd positions of a buffer with
 * two bytes per pixel. It jumps to the next segment's offset when the plane fills or the input
 * reaches that offset. The planes are then joined into shorts, overlays are burned in and the
 * result is rendered as signed 16-bit.
 */
package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

public class Rle16Decoder extends PixelDataDecoder2{

  @Override
  public void prepareFrame(DicomImage frame){
    frame.setPositionInSeries(16);
    frame.setInterpolation(1);
  }

  @Override
  public RenderedImage decodeFrame(DicomImage frame) throws LoadException {

    byte[] rawData = null;
    int dataLength = 0;
    byte[] segmentData = null;
    byte[] segmentAssembly = null;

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

      // The header's first word is read as a little-endian 32-bit integer, e.g. bytes 02 00 00 00
      // give 2.
      int segmentCount =
        (int)(rawData[0+0*4]& 0xff  |
              (rawData[1+0*4] << 8 ) & 0xff00 |
              (rawData[2+0*4] << 16) & 0xff0000 |
              (rawData[3+0*4] << 24) & ~0xffffff);

      int theSegStart = 4;

      // The 64-byte RLE header has room for 15 segment offsets after the count, so no more than 15
      // are read; offsets count from the start of rawData.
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


      //Initialize 2 Planes of Short-Like data

      byte[] data8bit = null;
      if (pixelMgr != null){
        data8bit  =
          pixelMgr.obtainBytes((columns*rows*2));
      } else {
        data8bit = new byte[columns * rows*2];
      }

      // Next output position of the high byte plane and the low byte plane
      int[] segIndex = new int[2];
      // Plane 0 starts at 0 and plane 1 at 1, and each advances by 2, so the high and low bytes of
      // each pixel end up next to each other.
      segIndex[0] = 0;
      segIndex[1] = 1;
      int segIndexInc = 0;
      
      // Decoding starts just past the 64-byte header, which is where the first segment begins.
      int I = 64;
      while (I < rawData.length) {
        if (rawData[I] >= 0 && rawData[I] <= 127) {
          for (int i=0; i < rawData[I] + 1; i++){
            if (segIndex[segIndexInc] < data8bit.length &&
                I + 1 + i < rawData.length){
              data8bit [segIndex[segIndexInc]] = rawData [I + 1 + i];
              segIndex[segIndexInc] += 2;
            }
          }
          I += rawData[I] + 2;
          // test for segment change
          if (segIndexInc < segIndex.length-1){
            if (segIndex[segIndexInc] >= data8bit.length ||
                I >= rleSegments [segIndexInc + 1]){
              segIndexInc++;
              I = rleSegments [segIndexInc];
            }
          }
        } else {
          if (rawData[I] <= -1 && rawData[I] >= -127) {
            int RLElog = (int)rawData[I];
            I++;
            if (I < rawData.length){
              for (int i=0; i < -RLElog + 1 && segIndex[segIndexInc] < data8bit.length; i++){
                data8bit [segIndex[segIndexInc]] = rawData [I];
                segIndex[segIndexInc] += 2;
              }
            }
            I ++;
            // test for segment change
            if (segIndexInc < segIndex.length-1){
              if (segIndex[segIndexInc] >= data8bit.length ||
                  I >= rleSegments [segIndexInc + 1]){
                segIndexInc++;
                I = rleSegments [segIndexInc];
              }
            }
          } else {
            // Control -128 is a no-op byte and is only stepped over.
            I += 1;
            // test for segment change
            if (segIndexInc < segIndex.length-1){
              if (I >= rleSegments [segIndexInc + 1]){
                segIndexInc++;
                I = rleSegments[segIndexInc];
              }
            }
          }
        }
      }
      
      short[] data16 = null;
      if (pixelMgr != null){
        data16  = pixelMgr.obtainShorts(data8bit.length/2);
      } else {
        data16 = new short[data8bit.length/2];
      }
      

      int shortDataIndex = 0;

      // The even byte is the high byte and the odd byte the low one, e.g. 0x01 then 0x2C give
      // 0x012C = 300.
      for (int i = 0; i < data8bit.length; i+=2, shortDataIndex++){
        data16 [shortDataIndex] =
          (short)(data8bit[i+1] & 0x00FF | (data8bit[i] << 8) & 0xFF00);
      }

      //=== Check for Overlays in data ===//
      
      DataElement elOverlay = dataSet.getElement("6000,0010");
      // The overlay test here uses the 6000,0010 element with at least 2 bytes, not the overlay
      // data element that the 8-bit decoders check.
      if (elOverlay != null && elOverlay.getValueLength() >= 2){
        burnOverlayInto16Bit(data16, frame);        
      }

      return renderSigned16(data16, frame);
    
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
