/*
 * Decodes an RLE-compressed palette-color frame straight into interleaved RGB. It reads the three
 * palette descriptors and table data, then runs PackBits on the stream from offset 64. Every
 * decoded byte is used as a palette index and looked up in the three tables through
 * PaletteDecoder.lutIndex, so no index buffer is kept. Overlays are then painted into the RGB
 * buffer, which is wrapped as an image. The descriptors must be UnsignedShortElement and the
 * tables OtherWordElement; any other type raises a ClassCastException, which the catch turns into
 * a LoadException.
 */
package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.OtherWordElement;
import elrono.dicom.UnsignedShortElement;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

public class RlePaletteDecoder2 extends PixelDataDecoder2{

  @Override
  public void prepareFrame(DicomImage frame){
    frame.setPositionInSeries(8);
    // Same position and interpolation settings as the uncompressed palette decoder.
    frame.setInterpolation(2);
  }

  @Override
  public RenderedImage decodeFrame(DicomImage frame) throws LoadException {

    Object[] lutSwappedData = null;
    byte[] rawData = null;
    Object[] lutSwappedData2 = null;
    int dataLength = 0;
    Object[] lutData8 = null;
    short[] rawData16 = null;
    short[] lutData16 = null;
    byte [] lut8Red = null;
    byte [] lut8Green = null;
    byte [] lut8Blue = null;
    int [] lut16Red = null;
    int [] lut16Green = null;
    int [] lut16Blue = null;
    int[] lutSizeArray = null;
    int[] lutStartPtArray = null;
    int lutDepthArray[] = null;
    int lutEntries = 0;

    int movieFrames = 0;
    int segmentCount = 0;
    int bitsStored = 0;

    int lowDataIndex = 0;
    int highDataIndex = 0;
    int dataIndex = 0;

    BufferPool byteArrayMgr = ServiceLocator.getPixelOps();

    DataSet ds = frame.getDataSet();
    int columns = ds.getColumns();
    int rows = ds.getRows();

    try {

      rawData = frame.getRawBytes();

      if (rawData == null){
        throw new LoadException("Pixel Data for frame # " +
            frame.getStackIndex() + " is not available");
      }

      //=== Get LUT Descriptors and Data ===//

      //Red Palette Color LUT Descriptor

      DataElement element3 = dataSet.getElement("0028,1101");
      // Descriptor values are the entry count, the first mapped pixel value and the bits per
      // entry.
      lutEntries = (int)((UnsignedShortElement)element3).getValues()[0];
      int redFirstMapped = (int)((UnsignedShortElement)element3).getValues()[1];
      int redDescBits = (int)((UnsignedShortElement)element3).getValues()[2];
      // An entry count of 0 means 65536; Math.pow yields 65536.0, which the cast turns into an
      // int.
      if (lutEntries == 0) {lutEntries = (int)Math.pow(2,16);}

      //Green Palette Color LUT Descriptor

      DataElement element4 = dataSet.getElement("0028,1102");
      // Each descriptor overwrites lutEntries, so after blue only the blue count remains.
      lutEntries = (int)((UnsignedShortElement)element4).getValues()[0];
      int greenFirstMapped = (int)((UnsignedShortElement)element4).getValues()[1];
      int greenDescBits = (int)((UnsignedShortElement)element4).getValues()[2];
      if (lutEntries == 0) {lutEntries = (int)Math.pow(2,16);}

      //Blue Palette Color LUT Descriptor

      DataElement element5 = dataSet.getElement("0028,1103");
      lutEntries = (int)((UnsignedShortElement)element5).getValues()[0];
      int blueFirstMapped = (int)((UnsignedShortElement)element5).getValues()[1];
      int blueDescBits = (int)((UnsignedShortElement)element5).getValues()[2];
      if (lutEntries == 0) {lutEntries = (int)Math.pow(2,16);}

      //Red Palette Color LUT Data
      DataElement element49 = dataSet.getElement("0028,1201");
      // 16-bit entries are reduced to their high byte, e.g. 0xFF00 / 256 = 0xFF, and only the byte
      // table is used for lookups.
      if (redDescBits == 16){
        lut16Red = ((OtherWordElement)element49).getIntValues();
        lut8Red = new byte[lut16Red.length];
        for (int i=0; i<lut16Red.length; i++){
          lut8Red [i] = (byte)(lut16Red[i]/256);
        }
      } else {
        // 8-bit entries are taken as swapped bytes with no check against the entry count.
        lut8Red = ((OtherWordElement)element49).getSwappedBytes();
      }

      //Green Palette Color LUT Data
      DataElement element50 = dataSet.getElement("0028,1202");
      if (greenDescBits == 16){
        lut16Green = ((OtherWordElement)element50).getIntValues();
        lut8Green = new byte[lut16Green.length];
        for (int i=0; i<lut16Green.length; i++){
          lut8Green [i] = (byte)(lut16Green[i]/256);
        }
      } else {
        lut8Green = ((OtherWordElement)element50).getSwappedBytes();
      }

      //Blue Palette Color LUT Data
      DataElement element51 = dataSet.getElement("0028,1203");
      if (blueDescBits == 16){
        lut16Blue = ((OtherWordElement)element51).getIntValues();
        lut8Blue = new byte[lut16Blue.length];
        for (int i=0; i<lut16Blue.length; i++){
          lut8Blue [i] = (byte)(lut16Blue[i]/256);
        }
      } else {
        lut8Blue = ((OtherWordElement)element51).getSwappedBytes();
      }

      int RLElog = 0;
      int imageArrayEntry = 0;

      //Get Segment Count from Header
      segmentCount = (int)(rawData[0+0*4]& 0xff  |
          (rawData[1+0*4] << 8 ) & 0xff00 |
          (rawData[2+0*4] << 16) & 0xff0000 |
          (rawData[3+0*4] << 24) & ~0xffffff);

      int theSegStart = 4;

      // At most 15 segment offsets fit in the 64-byte header.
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

      //Initialize Data Array

      byte[] data = null;
      if (byteArrayMgr!= null){
        // Three output bytes per pixel, one each for red, green and blue.
        data = byteArrayMgr.obtainBytes(columns*rows*3);
      } else {
        data = new byte[columns*rows*3];
      }

      // Each decoded palette index expands to one RGB triple
      int I = 64;
      while (I < rawData.length) {
        if (rawData[I] >= 0 && rawData[I] <= 127) {
          // Literal run: each of the n+1 bytes is one palette index that yields three output
          // bytes, e.g. control 1 with bytes 5 and 7 writes six bytes.
          for (int i=0; i < rawData[I] + 1; i++){
            // One bound test per triple is enough, because data.length is a multiple of 3 and
            // imageArrayEntry always advances by 3.
            if (imageArrayEntry < data.length &&
                I + 1 + i < rawData.length){
              byte index = rawData [I + 1 + i];
              // Masking turns a stored byte of -56 into index 200; lutIndex then subtracts the
              // first mapped value and clamps to the table length.
              data [imageArrayEntry++] = lut8Red [PaletteDecoder.lutIndex(index & 0xff, redFirstMapped, lut8Red.length)];
              data [imageArrayEntry++] = lut8Green [PaletteDecoder.lutIndex(index & 0xff, greenFirstMapped, lut8Green.length)];
              data [imageArrayEntry++] = lut8Blue [PaletteDecoder.lutIndex(index & 0xff, blueFirstMapped, lut8Blue.length)];
            }
          }
          I += rawData[I] + 2;
        } else {
          if (rawData[I] <= -1 && rawData[I] >= -127) {
            RLElog = (int)rawData[I];
            I++;
            if (I < rawData.length){
              // Replicate run: control -2 writes the same color three times, stopping early once
              // the buffer is full.
              for (int i=0; i < -RLElog + 1 && imageArrayEntry < data.length; i++){
                byte index = rawData [I];
                data [imageArrayEntry++] = lut8Red [PaletteDecoder.lutIndex(index & 0xff, redFirstMapped, lut8Red.length)];
                data [imageArrayEntry++] = lut8Green [PaletteDecoder.lutIndex(index & 0xff, greenFirstMapped, lut8Green.length)];
                data [imageArrayEntry++] = lut8Blue [PaletteDecoder.lutIndex(index & 0xff, blueFirstMapped, lut8Blue.length)];
              }
            }
            I ++;
          } else {
            // Control -128 is a no-op byte.
            I += 1;
          }
        }
      }

      //=== Check for Overlays in data ===//
      DataElement elOverlay = dataSet.getElement("6000,3000");
      // Overlays are painted into the RGB buffer before it is wrapped.
      if (elOverlay != null && elOverlay.getValueLength() >0){
        paintOverlays(data,0,columns,rows,false);
      }

      return toRgbImage(data, columns,rows,false);

    } catch (Throwable err) {
      // OutOfMemoryError passes through unchanged; any other failure, including a cast or index
      // error, becomes a LoadException that keeps only the message.
      err.printStackTrace();
      if (err instanceof OutOfMemoryError) {
        throw (OutOfMemoryError)err;
      } else {
        throw new LoadException(err.getMessage());
      }
    }

  }
  
}
