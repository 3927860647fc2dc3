package elrono.image.decode;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.DirectColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.zip.InflaterInputStream;

import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.OtherWordElement;
import elrono.dicom.UnsignedShortElement;
import elrono.model.DicomImage;
import elrono.model.lut.LutCache;
import elrono.syntax.TransferSyntax;
import elrono.util.NumberFormatter;
import elrono.resources.ServiceLocator;
import elrono.exception.LoadException;
import elrono.image.filter.LutFilter;

/**
 * Base class of the pixel data decoders. Selects a decoder for a data set
 * and renders decoded pixel buffers as images.
 */

public abstract class PixelDataDecoder2
{
  public PixelDataDecoder2()
  {
  }

  protected DataSet         dataSet      = null;
  protected static final Object lock         = new Object();
  protected static int      refCount     = 0;

  public static PixelDataDecoder2 createDecoder(DataSet ds)
  {
    if(ds == null) return null;
    
    int frames       = ds.getNumberOfFrames();
    long pixDataLen  = 0;
    
    DataElement pixel = ds.getElement("7FE0,0010");
    if (pixel != null && pixel.getLength()>0 && 
        pixel.getLength() != 0xFFFFFFFFL)
    {
      pixDataLen = pixel.getLength();
    }

    // detect placeholder (no pixels)
    if (ds.isPlaceholder())
    {
      // placeholder image-generator
      return new PlaceholderDecoder();
    }
    
    // objects that do not represent real images need
    // a special decoder to generate a dummy image
    if (ds.isNonImageObject())
    {
      return new DocumentImageRenderer(); 
    }

    // detect multi-frame movies
    if (TransferSyntax.getCompressionType(ds.getTransferSyntaxUid()) ==
        3)
    {
      return new MovieImageRenderer();
    }

    // ///////////////////////////////////////
    // G R A Y S C A L E M O N O C H R O M E //
    // ///////////////////////////////////////
    if(ds.getPhotometricInterpretation().startsWith("MONOCHROME") &&
       TransferSyntax.getCompressionType(
          ds.getTransferSyntaxUid()) ==
       0 && 
       ds.getSamplesPerPixel() == 1 && 
       ds.getBitsAllocated() == 8 &&
       ds.getBitsStored() == 8 &&
       ds.getHighBit() == 7)
    {
      return new RawDecoder();
    }


    if(ds.getPhotometricInterpretation().startsWith("MONOCHROME") &&
        TransferSyntax.getCompressionType(
           ds.getTransferSyntaxUid()) ==
        2 && 
        ds.getSamplesPerPixel() == 1 && 
        ds.getBitsAllocated() == 8 &&
        ds.getBitsStored() == 8 &&
        ds.getHighBit() == 7)
     {
       return new RleDecoder();
     }

    else if(ds.getPhotometricInterpretation().startsWith("MONOCHROME") &&
       TransferSyntax.getCompressionType(
          ds.getTransferSyntaxUid()) ==
       0 && 
       ds.getSamplesPerPixel() == 1 && 
       ds.getBitsAllocated() == 16)
    {
      // covers grayscale images with 16 bits allocated
      return new PixelDataDecoder();
    }

    else if(ds.getPhotometricInterpretation().startsWith("MONOCHROME") &&
        TransferSyntax.getCompressionType(
           ds.getTransferSyntaxUid()) ==
        2 && 
        ds.getSamplesPerPixel() == 1 && 
        ds.getBitsAllocated() == 16)
    {
       return new Rle16Decoder();
    }

    // ///////////////////////////////////////
    // P A L E T T E D   R G B   I M A G E   //
    // ///////////////////////////////////////
    else if(ds.getPhotometricInterpretation().
        equals("PALETTE COLOR") &&
      TransferSyntax.getCompressionType(
         ds.getTransferSyntaxUid()) ==
      0 &&
      // single composite for palette
      ds.getSamplesPerPixel() == 1 &&
      ((ds.getBitsAllocated() == 8 &&
       ds.getBitsStored() == 8 &&
       ds.getHighBit() == 7)
       ||
       (ds.getBitsAllocated() == 16 &&
        ds.getBitsStored() == 16 &&
        ds.getHighBit() == 15)
      ))
    {
      return new PaletteDecoder();
    }

    else if(ds.getPhotometricInterpretation().
        equals("PALETTE COLOR") &&
        TransferSyntax.getCompressionType(
           ds.getTransferSyntaxUid()) ==
        2 &&
        // single composite for palette
        ds.getSamplesPerPixel() == 1 &&
           ds.getBitsAllocated() == 8 &&
           ds.getBitsStored() == 8 &&
           ds.getHighBit() == 7)
    {
      // RLE palette decoder, 8 bit
      return new RlePaletteDecoder2();
    }
    
    else if(ds.getPhotometricInterpretation().
        equals("PALETTE COLOR") &&
        TransferSyntax.getCompressionType(
           ds.getTransferSyntaxUid()) ==
        2 &&
        // single composite for palette
        ds.getSamplesPerPixel() == 1 &&
           ds.getBitsAllocated() == 16 &&
           ds.getBitsStored() == 16 &&
           ds.getHighBit() == 15)
    {
      // RLE palette decoder, 16 bit
      return new RlePaletteDecoder();
    }
    // ///////////////////////////////////////
    // R A W   I M A G E   D E C O D E R S   //
    // ///////////////////////////////////////

    // uncompressed 8 bit RGB
    else if (ds.getPhotometricInterpretation().equals("RGB") &&
        TransferSyntax.getCompressionType(ds.getTransferSyntaxUid()) ==
          0 &&
          ds.getSamplesPerPixel() == 3 &&
          ds.getBitsAllocated() == 8 &&
          ds.getBitsStored() == 8 &&
          ds.getHighBit() == 7)
    {
      return new RawFrameDecoder();
    }

    // uncompressed 8 bit YBR_FULL
    else if (ds.getPhotometricInterpretation().equals("YBR_FULL") &&
          TransferSyntax.getCompressionType(ds.getTransferSyntaxUid()) ==
            0 &&
            ds.getSamplesPerPixel() == 3 &&
            ds.getBitsAllocated() == 8 &&
            ds.getBitsStored() == 8 &&
            ds.getHighBit() == 7)
    {
      return new YbrToRgbDecoder();
    }

    else if (ds.getPhotometricInterpretation().equals("YBR_FULL_422") &&
          TransferSyntax.getCompressionType(ds.getTransferSyntaxUid()) ==
            0 &&
            ds.getBitsAllocated() == 8 &&
            ds.getBitsStored() == 8 &&
            ds.getHighBit() == 7 &&
            // pixel data that holds three full samples per pixel,
            // i.e. it is not actually 422 encoded.
            pixDataLen > 0 && frames > 0 &&
            (pixDataLen / frames) ==
              (ds.getRows() * ds.getColumns() * 3))
    {
      return new YbrToRgbDecoder();
    }

    else if (ds.getPhotometricInterpretation().equals("YBR_FULL_422") &&
        TransferSyntax.getCompressionType(ds.getTransferSyntaxUid()) ==
          0 &&
          ds.getBitsAllocated() == 8 &&
          ds.getBitsStored() == 8 &&
          ds.getHighBit() == 7)
    {
      return new Ybr422Decoder();
    }
    
    // RLE planar RGB images
    else if (ds.getPhotometricInterpretation().equals("RGB") &&
        TransferSyntax.getCompressionType(ds.getTransferSyntaxUid()) ==
          2 &&
          ds.getSamplesPerPixel() == 3 &&
          ds.getBitsAllocated() == 8 &&
          ds.getBitsStored() == 8 &&
          ds.getHighBit() == 7)
    {
      return new RlePlanarRgbDecoder();
    }

    // RLE planar YBR images
    else if (ds.getPhotometricInterpretation().equals("YBR_FULL") &&
        TransferSyntax.getCompressionType(ds.getTransferSyntaxUid()) ==
          2 &&
          ds.getSamplesPerPixel() == 3 &&
          ds.getBitsAllocated() == 8 &&
          ds.getBitsStored() == 8 &&
          ds.getHighBit() == 7)
    {
      return new RleYbrDecoder();
    }

    // ///////////////////////////////
    // C O M P R E S S E D   S T U F F
    // ///////////////////////////////
    if (TransferSyntax.getCompressionType(ds.getTransferSyntaxUid()) ==
        1)
    {
      return new JpegImageDecoder();
    }

    if (TransferSyntax
        .getCompressionType(ds.getTransferSyntaxUid()) ==
        4) return new PackedDecoder();

    return null;
  }

  /** Return the resources mutex */
  public static Object getLock()
  {
    return lock;
  }
  
  /** Set Dataset Object the decoder belongs to */
  public void setDataSet(DataSet ds)
  {
    dataSet = ds;
  }
  
  /** Decode (uncompress) frame pixel data and 
   *  calculate modality, window and lut. */
  public abstract RenderedImage decodeFrame(DicomImage img) throws
    LoadException;
  
  /** Decompress frame and just calculate the
   *  lut and window. */
  public abstract void prepareFrame(DicomImage img);
  
  /** Function to make an RGB image of the pixels array.
   
  @param pixbuf <CODE>byte[]</CODE> the buffer with bytes.
  @param width <CODE>int</CODE> the width of the viewable area.
  @param height <CODE>int</CODE> the height of the viewable area.
  @param isplanar if planar: the color bytes are in 3 planes '...RRRRRR...GGGGGG...BBBBBBB..',
         if packed they are stored per triplet: RGBRGBRGBRGBRGB...
  @return the RGB image, or <CODE>null</CODE> on failure.
  */
  public RenderedImage toRgbImage(byte[] pixbuf, int width, int height, boolean isplanar)
  {
    BufferPool bp = ServiceLocator.getPixelOps();
    
    if(pixbuf == null) return null;
    BufferedImage bufferedimage = null;
    try
    {
      int[] pixels = null;
      // take the pixel buffer from the pool if there is one
      if (bp != null)
        pixels = bp.obtainInts(width*height);
      else
        pixels = new int[width*height];
      
      int l = pixels.length;
      if (isplanar)
      { 
        for (int k = 0, k1 = 0, k2 = width * height, k3 = (width * height) * 2; k < l; k++)
        {
          pixels[k] = ((pixbuf[k1++] << 16) & 0xff0000) |
                      ((pixbuf[k2++] << 8)  & 0xff00 ) |
                      ((pixbuf[k3++])       & 0xff);
        }
        int abitmasks[] =
        {
          0xff0000, 0xff00, 255
        };
        DirectColorModel directcolormodel = new DirectColorModel(24, 0xff0000,
          0xff00, 255);
        WritableRaster writableraster = Raster.createWritableRaster(
          new SinglePixelPackedSampleModel(3, width, height,
          width,
          abitmasks), new DataBufferInt(pixels, pixels.length),null);
        bufferedimage = new BufferedImage(directcolormodel, writableraster, false,
          null);
      }
      else
      {
        for (int k = 0, k1 = 0; k < l; k++)
        {
          pixels[k] = ((pixbuf[k1++] << 16) & 0xff0000) |
                      ((pixbuf[k1++] << 8)  & 0xff00 ) |
                      ((pixbuf[k1++])       & 0xff);
        }
        int abitmasks[] =
        {
          0xff0000, 0xff00, 255
        };
        DirectColorModel directcolormodel = new DirectColorModel(24, 0xff0000,
          0xff00, 255);
        WritableRaster writableraster = Raster.createWritableRaster(
          new SinglePixelPackedSampleModel(3, width, height,
          width,
          abitmasks), new DataBufferInt(pixels, pixels.length),null);
        bufferedimage = new BufferedImage(directcolormodel, writableraster, false,
          null);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return bufferedimage;
  }
  
 /** Returns a grayscale rendered image for a pixel buffer.
  * @param pixbuf byte [] the buffer
  * @param width int the width
  * @param height int the height 
  * @return BufferedImage an image.
  */  
  public RenderedImage toGrayImage(byte [] pixbuf, int width, int height)
  {
    if(pixbuf == null) return null;
    
    BufferedImage bufferedimage = null;
 
    try
    {
      // ////////////////////////
      // BufferedImage for bytes
      // ////////////////////////
      DataBufferByte databufferbyte = new DataBufferByte(pixbuf,pixbuf.length);
      int pixelStride    = 1;
      int scanlineStride = width;
      int offsets[]      = { 0 };
      PixelInterleavedSampleModel pixelinterleavedsamplemodel = 
         new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height,
         pixelStride, scanlineStride, offsets);
      WritableRaster writableraster = 
         Raster.createWritableRaster(pixelinterleavedsamplemodel,
         databufferbyte,null);
      int colorSpace = ColorSpace.CS_GRAY;
      ColorSpace colorspace = ColorSpace.getInstance(colorSpace);
      ComponentColorModel componentcolormodel =
       new ComponentColorModel(colorspace, false, false,
         Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
      bufferedimage = new BufferedImage(componentcolormodel, writableraster,
                                        false, null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    return bufferedimage;
  }
  
  /** Returns a grayscale rendered image for a short array.
   * @param pixbuf short [] the buffer
   * @param width int the width
   * @param height int the height 
   * @param displayBits int the display bits of the image
   * @return BufferedImage an image.
   */  
   public RenderedImage toGray16Image(short [] pixbuf, int width, int height, int displayBits)
   {
     if(pixbuf == null) return null;
     
     BufferedImage bufferedimage = null;
  
     try
     {
       // ////////////////////////
       // BufferedImage for shorts
       // ////////////////////////
       DataBufferUShort databufferushort = new DataBufferUShort(pixbuf,pixbuf.length);
       int pixelStride    = 1;
       int scanlineStride = width;
       int offsets[]      = { 0 };
       PixelInterleavedSampleModel pixelinterleavedsamplemodel = 
         new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, 
             width, height, pixelStride, scanlineStride, offsets);
       WritableRaster writableraster = 
         Raster.createWritableRaster(pixelinterleavedsamplemodel,
         databufferushort,null);
       int colorSpace = ColorSpace.CS_GRAY;
       ColorSpace colorspace = ColorSpace.getInstance(colorSpace);
       ComponentColorModel componentcolormodel =
        new ComponentColorModel(colorspace, false, false,
          Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
       bufferedimage = new BufferedImage(componentcolormodel, writableraster,
                                         false, null);
     }
     catch (Exception e)
     {
       e.printStackTrace();
     }
     
     return bufferedimage;
   }
   
  /**
   * Renders an 8 bit grayscale image. If the value range of the image
   * does not fit into 8 bits, the buffer is widened to a 16 bit array
   * and rendered by the 16 bit function.
   * @param array byte [] the byte [] array with the image.
   * @return RenderedImage the rendered image
   */
  public RenderedImage renderUnsigned8(byte [] array, DicomImage gvimg)
  {
    DataSet ds = gvimg.getDataSet();
    gvimg.setPositionInSeries(8);
    
    int width  = dataSet.getColumns();
    int height = dataSet.getRows();
    int bits   = dataSet.getBitsStored();
    
    double minValue = gvimg.getMinValue();
    double maxValue = gvimg.getMaxValue();
    double centerValue = gvimg.getOffset();
    double windowWidth = gvimg.getScale();
    double zoomFactor  = gvimg.getRescaleSlope();
    double shiftValue  = gvimg.getRescaleIntercept();
    String lutName     = gvimg.getUnits();
    
    // values outside the 8 bit range: convert the byte buffer
    // to a 16 bit buffer and render that one instead.
    if((minValue<-128) || (maxValue>255))
    {
      short [] array2 = new short[width*height];
      for(int i=0; i<array2.length; i++)
        array2[i] = (short) (array[i] & 0xFF);
      
      gvimg.computeWindow16Bit();
      
      // now use the generic 16 bit rendering functions
      // to render the 8 bit buffer as a 2D buffered image.
      return renderSigned16(array2, gvimg);
    }
    gvimg.setInterpolation(0);
    
    // signed view offset for Hounsfield units or CT
    if (lutName.equalsIgnoreCase("HU") ||
        ds.getModality().equalsIgnoreCase("CT"))
      gvimg.setViewOffset(-128, 128);
    else
      gvimg.setViewOffset(0, 0);

    if((centerValue != 0.0) ||
       (windowWidth != 1.0) ||
       (zoomFactor  != 1.0) ||
       (shiftValue  != 0.0) )
    {
      // now convert a small byte LUT to go from
      // the old to the new window.
      LutCache.getCachedByteLut(dataSet.getPixelRepresentation(),
          bits,  
          zoomFactor,
          shiftValue, 
          windowWidth,
          centerValue).apply(array, gvimg);
      
      gvimg.setZoomFactor(zoomFactor);
      gvimg.setShiftValue(shiftValue);      
    }
    
    return toGrayImage(array, width, height);
  }
  
  
  /** 
   * Applies the modality filter and LUT filter to the values
   * in an image filter.
   */   
  public void applyModalityAndLut(DicomImage dicomImage)
  {
    DataSet ds = dicomImage.getDataSet();
 
    LutFilter lf = new LutFilter(dicomImage);
    lf.setInterpolate(false);

    if ((dicomImage.getInterpolation() != 0) &&
        (dicomImage.getInterpolation() != 1))
    {
      if (dicomImage.getInterpolation() == 2)
      {
        lf.setWindow(256, 128);
        dicomImage.setRotationOffset(256, 128);
      }
    }
    else
    {
      dicomImage.computeLut();

      if (dicomImage.getLutData() != null)
        lf.setLut(dicomImage.getLutData(),
          dicomImage.getLutCount(),
          dicomImage.getLutBits(),
          dataSet);

      // invert stuff differently for MONOCHROME1
      // if a VOI LUT is present.
      if (((dicomImage.getVoiLut() == null) &&
           (ds.getPhotometricInterpretation().equalsIgnoreCase("MONOCHROME1"))) ||
           ((dicomImage.getVoiLut() != null) &&
          (dicomImage.getVoiLut().getPresentationLutShape().equalsIgnoreCase("INVERSE"))))
      {
        // set 'flipped'.
        dicomImage.setFlipped(true);
      }

      // must check here if a lut is available.
      if (dicomImage.getLutData() != null)
      {
        // interpolate the lut to the current
        // window width parameters
        lf.setWindow( (int) (dicomImage.getLutStep() *
                                    dicomImage.getScale()),
          (int) (dicomImage.getLutOffset() *
                                      dicomImage.getScale() +
                                      dicomImage.getOffset())
          );

        lf.buildLut();

        // set rotate offsets for filter.    
        dicomImage.setRotationOffset(dicomImage.getPanX(), dicomImage.getPanY());
      }
      else
      {
        // if lut-step is 0, use a linear 1:1 mapping.
        if(dicomImage.getLutStep() != 0.0)
        {
          lf.setWindow( (int) (dicomImage.getLutStep() *
                                      dicomImage.getScale()),
            (int) (dicomImage.getLutOffset() *
                                        dicomImage.getScale() +
                                        dicomImage.getOffset())
            );
        }
        else
        {
          if (dicomImage.getDisplayBits() == 8)
          {
            lf.setWindow(256, 128);
          }
          else
          {
            lf.setWindow(65536, 32768);
          }

          lf.buildLut();

          // set rotate offsets for filter.
          dicomImage.setRotationOffset(dicomImage.getPanX(), dicomImage.getPanY());
        }
      }

      // a VOI lut from the image file overrides
      // anything set with window width parameters.
      if ((dicomImage.getVoiLut() != null) &&
          (dicomImage.getVoiLut().getLutData() != null))
      {
        lf.setVoiLut(
          dicomImage.getVoiLut().getLutData(),
          dicomImage.getVoiLut().getTableDescriptor()
          );
      }

      // ////////////////////////////////////////////
      // the next part takes care of image with a
      // Lut as filter.
      // ////////////////////////////////////////////
      if (dicomImage.getVoiLut() != null)
      {
        // must check if it is a color table and apply it.
        byte [][] rgb = dicomImage.getVoiLut().getPaletteData();

        // an R-G-B lut is present?
        if (rgb != null)
        {
          // present a new lut to the filter...
          lf.setRgbLut(rgb, "Loaded PS LUT");
        }
      }
    }
  }
  
  /** Renders a 16 bit grayscale image, applying the modality
   * rescale and window values of the image first.
   *
   * @param array the 16 bit pixel buffer
   * @param gvimg the image the buffer belongs to
   * @return RenderedImage the rendered image
   */
  public RenderedImage renderSigned16(short [] array, DicomImage gvimg)
  {
    DataSet ds = gvimg.getDataSet();
    gvimg.setPositionInSeries(16);

    int width  = dataSet.getColumns();
    int height = dataSet.getRows();
    int bits   = dataSet.getBitsStored();
    
    double centerValue = gvimg.getOffset();
    double windowWidth = gvimg.getScale();
    double zoomFactor  = gvimg.getRescaleSlope();
    double shiftValue  = gvimg.getRescaleIntercept();
    String lutName     = gvimg.getUnits();
    
    gvimg.setInterpolation(1);
    
    // signed view offset for Hounsfield units or CT
    if (lutName.equalsIgnoreCase("HU") ||
        ds.getModality().equalsIgnoreCase("CT"))
      gvimg.setViewOffset(-32768, 32767);
    else
      gvimg.setViewOffset(0, 0);

    if((centerValue != 0.0) ||
       (windowWidth != 1.0) ||
       (zoomFactor  != 1.0) ||
       (shiftValue  != 0.0) )
    {
      // now convert a short LUT to go from
      // the old to the new window.
      LutCache.getCachedShortLut(ds.getPixelRepresentation(),
          bits,  
          zoomFactor,
          shiftValue, 
          windowWidth,
          centerValue).apply(array, gvimg);
      
      gvimg.setZoomFactor(zoomFactor);
      gvimg.setShiftValue(shiftValue);      
    }
    
    // ///////////////////////////////
    // now we render a shorts!
    // ///////////////////////////////
    return toGray16Image(array, width, height, bits);
  }
  
  
  /** Burn overlays into the 8 bit pixel data.
   *  Always returns <CODE>true</CODE>.
   */
  public boolean burnOverlayInto8Bit(byte []pixels,
                                     DicomImage di)
  {
    int cols    = dataSet.getColumns();
    int rows    = dataSet.getRows();
    int width   = cols;
    
    int color = 255;
    if(di.isFlipped()) color = 0;
    
    // iterate over the overlay groups
    // defined by the DICOM standard.
    int ovlGroup = 0x6000;
    String grpString = NumberFormatter.toHexString(ovlGroup, 4);
    
    // get the overlay data element, which stands as marker
    // for finding if an overlay is present.
    DataElement ovlData = dataSet.getElement(
        grpString + ",3000");
    
    while ((ovlData != null) &&
           // at most 16 overlay groups, 0x6000 to 0x601E
           (ovlGroup <= (0x600F + 15)))
    {
      try
      {
        // get some data elements that describe
        // the overlay. note that there may be multiple
        // overlays in one data set.
        DataElement ovl_origin        = null;
        DataElement ovl_type          = null;
        UnsignedShortElement ovl_rows = null;
        UnsignedShortElement ovl_cols = null;
        
        ovl_origin = dataSet.getElement(grpString+",0050");
        ovl_type = dataSet.getElement(grpString+",0040");

        ovl_rows = (UnsignedShortElement) dataSet.getElement(
            grpString+",0010");

        ovl_cols = (UnsignedShortElement) dataSet.getElement(
            grpString+",0011");

        // only graphics overlays are drawn
        if ((ovlData != null) &&
            (ovlData.getLength() > 0) &&
            (ovl_origin != null) &&
            (ovl_type != null) &&
            (ovl_type.getStringValue()
             .equals("G")) &&
            (ovl_rows != null) &&
            (ovl_cols != null))
        {
          byte [] ovlBits = null;

          if (ovlData.getVr().equals(
            "OW"))
          {
            ovlBits = ( (OtherWordElement) ovlData).getBytes(false);
          }
          else
          {
            ovlBits = ovlData.getBytes(false);
          }

          // origins
          int x0 = 0;
          int y0 = 0;

          String originStr = ovl_origin.getStringValue();
          StringTokenizer ot = new StringTokenizer(originStr, "\\,");

          if (ot.countTokens() == 2)
          {
            y0 = Integer.parseInt(ot.nextToken().trim());
            x0 = Integer.parseInt(ot.nextToken().trim());
            x0--;
            y0--;

            // start drawing the stuff;
            int ovlRows = ovl_rows.getValues()[0];
            int ovlCols = ovl_cols.getValues()[0];

            // pixel loop for overlays
            boolean pix;
            int cx, cy, idx = 0, shift = 0;
            cy = 0;
            cx = 0;

            // loop over all the pixels
            while (idx < ovlBits.length)
            {
              // find the stuff
              pix = ( ( (ovlBits[idx]) >> shift &
                       1) == 1);
              int cxr = x0 + cx;
              int cyr = y0 + cy;

              if (pix && cxr >= 0 && cxr < width && cyr >= 0 && cyr < rows)
              {
                int p = cyr * width + cxr;
                if (p < pixels.length)
                  pixels[p] = (byte) (color & 0xFF);
              }

              // pixel paint calculations
              if (shift == 7)
              {
                idx++;
                shift = 0;
              }
              else
              {
                shift++;
              }

              if (++cx == ovlCols)
              {
                cy++;
                cx = 0;
              }
            }
          }
        } // if
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // go and find the next overlay
      // or null when done.
      ovlGroup += 2;
      grpString = NumberFormatter.toHexString(ovlGroup, 4);
      ovlData = dataSet.getElement(
          grpString+",3000");
    } // end while

    return true;
  }

  /** Burn overlays into the 16 bit pixel data. Overlays stored
   *  in the unused high bits of the pixel data are burned in too.
   *  
   *  @param pixels the short array to burn the overlays on
   *  @param di the image frame the overlay builds a mask for
   *  @return boolean always <CODE>true</CODE>
   */
  public boolean burnOverlayInto16Bit(short [] pixels,
                                      DicomImage di)
  {
    int cols    = dataSet.getColumns();
    int rows    = dataSet.getRows();
    int width   = cols;
    int height  = rows;
    int highbit = dataSet.getHighBit();
    
    int color = 0xffff;
    if(di.isFlipped()) color = 0x0000;
    
    // iterate over the overlay groups
    // defined by the DICOM standard.
    int ovlGroup = 0x6000;
    
    // compute the group string
    String grpString = NumberFormatter.toHexString(ovlGroup, 4);
    
    // at most 16 overlay groups, 0x6000 to 0x601E
    while ((dataSet.getElement(grpString + ",0010") != null) &&
           (ovlGroup <= (0x600F + 15)))
    {
      try
      {
        DataElement ovlData = dataSet.getElement(grpString + ",3000");
        
        // get some data elements that describe
        // the overlay. note that there may be multiple
        // overlays in one data set.
        DataElement ovl_origin        = null;
        DataElement ovl_type          = null;
        UnsignedShortElement ovl_bits = null;
        UnsignedShortElement ovl_position = null;
        UnsignedShortElement ovl_rows = null;
        UnsignedShortElement ovl_cols = null;

        ovl_origin        = dataSet.getElement(grpString+",0050");
        ovl_type          = dataSet.getElement(grpString+",0040");
        ovl_bits          = (UnsignedShortElement) dataSet.getElement(grpString+",0100");
        ovl_position      = (UnsignedShortElement) dataSet.getElement(grpString+",0102");
        ovl_rows          = (UnsignedShortElement) dataSet.getElement(grpString+",0010");
        ovl_cols          = (UnsignedShortElement) dataSet.getElement(grpString+",0011");

        // check if there is a valid element with data, a valid origin
        // and if it is a graphics overlay
        if ((ovlData != null) &&
            (ovlData.getLength() > 0) &&
            (ovl_origin != null) &&
            (ovl_type != null) &&
            (ovl_type.getStringValue()
             .equals("G")) &&
            (ovl_rows != null) &&
            (ovl_cols != null))
        {
          byte [] ovlBits = null;

          // overlay data is stored in the 60xx,3000 element,
          // independent of the image pixel data.
          if (ovlData.getVr().equals("OW"))
          {
            ovlBits = ( (OtherWordElement) ovlData).getBytes(false);
          }
          else
          {
            ovlBits = ovlData.getBytes(false);
          }

          // origins
          int x0 = 0;
          int y0 = 0;

          // the origin is stored as "row\column".
          String originStr = ovl_origin.getStringValue();
          StringTokenizer ot = new StringTokenizer(originStr, "\\,");

          if (ot.countTokens() == 2)
          {
            y0 = Integer.parseInt(ot.nextToken().trim());
            x0 = Integer.parseInt(ot.nextToken().trim());
            
            // minus 1 1 for the pixel space offset
            x0--;
            y0--;

            // start drawing the stuff;
            int ovlRows = ovl_rows.getValues()[0];
            int ovlCols = ovl_cols.getValues()[0];

            // pixel loop for overlays
            boolean pix;
            int cx, cy, idx = 0, shift = 0;
            cy = 0;
            cx = 0;

            // loop over all the pixels
            while (idx < ovlBits.length)
            {
              // shift the overlay bit in question
              // to the rightmost position.
              pix = ( ( (ovlBits[idx]) >> shift &
                       1) == 1);

              int cxr = x0 + cx;
              int cyr = y0 + cy;

              // set the overlay pixel value. White or Black
              // depending on the flipped flag.
              if (pix && cxr >= 0 && cxr < width && cyr >= 0 && cyr < height)
              {
                int p = cyr * width + cxr;
                if (p < pixels.length)
                  pixels[p] = (short) color;
              }

              // pixel paint calculations
              if (shift == 7)
              {
                idx++;
                shift = 0;
              }
              else
              {
                shift++;
              }

              if (++cx == ovlCols)
              {
                cy++;
                cx = 0;
              }
            }
          }
        } // if
        // overlay stored in a pixel data bit above the high bit
        else if((ovl_origin != null) &&
                (ovl_type != null) &&
                (ovl_type.getStringValue()
                .equals("G")) &&
                (ovl_bits != null) &&
                (ovl_bits.getLength() >= 2) &&
                (ovl_position != null) &&
                (ovl_position.getLength() >= 2) &&
                (ovl_position.getValues()[0] > highbit) &&
                (ovl_rows != null) &&
                (ovl_rows.getLength() >= 2) &&
                (ovl_rows.getValues()[0] == height) &&
                (ovl_cols != null) &&
                (ovl_cols.getLength() >= 2) &&
                (ovl_cols.getValues()[0] == width))
        {
          // only handled at the pixel origin 1,1.
          int x0 = 0;
          int y0 = 0;

          String originStr = ovl_origin.getStringValue();
          StringTokenizer ot = new StringTokenizer(originStr, "\\,");

          if (ot.countTokens() == 2)
          {
            x0 = Integer.parseInt(ot.nextToken().trim());
            y0 = Integer.parseInt(ot.nextToken().trim());
            if ((x0 == 1) &&
                (y0 == 1))
            {
              // the corner value is ok;
              short mask = (short) (1 << ovl_position.getValues()[0]);
              int size   = pixels.length;
              
              for(int i=0; i<size; i++)
              {
                if((pixels[i] & mask) != 0)
                  pixels[i] = (short) color;
              }
            }
          }          
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // go and find the next overlay
      ovlGroup += 2;
      grpString = NumberFormatter.toHexString(ovlGroup, 4);
    } // end while

    return true;
  }
  
  /** Paints overlays on top of the pixel buffer data. The passed
   *  array is supposed to hold three color channels coded as RGB.   
   *  
   *  @param pixbuf an RGB image buffer.
   *  @param offset the offset of the image in the buffer
   *  @param width the width of the image to paint
   *  @param height the height of the image to paint
   *  @param isplanar if the colors are planar RRRRRGGGGGBBBB  
   *  @return boolean always <CODE>true</CODE>
   */  
  public boolean paintOverlays(byte[] pixbuf, int offset, int width, int height, boolean isplanar)
  {
    int color = 0xff;
    
    // iterate over the overlay groups
    // defined by the DICOM standard.
    int ovlGroup = 0x6000;
    String grpString = NumberFormatter.toHexString(ovlGroup, 4);
    
    // get the overlay data element, which stands as marker
    // for finding if an overlay is present.
    DataElement ovlData = dataSet.getElement(
        grpString+",3000");
    
    while ((ovlData != null) &&
           // at most 16 overlay groups, 0x6000 to 0x601E
           (ovlGroup <= (0x600F + 15)))
    {
      try
      {
        // get some data elements that describe
        // the overlay. note that there may be multiple
        // overlays in one data set.
        DataElement ovl_origin        = null;
        DataElement ovl_type          = null;
        UnsignedShortElement ovl_bitCnt = null;
        UnsignedShortElement ovl_bitPos = null;
        UnsignedShortElement ovl_rows = null;
        UnsignedShortElement ovl_cols = null;
        
        ovl_origin = dataSet.getElement(grpString+",0050");
        ovl_type   = dataSet.getElement(grpString+",0040");
        ovl_bitCnt = (UnsignedShortElement) dataSet.getElement(grpString+",0100");
        ovl_bitPos = (UnsignedShortElement) dataSet.getElement(grpString+",0102");
        ovl_rows   = (UnsignedShortElement) dataSet.getElement(grpString+",0010");
        ovl_cols   = (UnsignedShortElement) dataSet.getElement(grpString+",0011");

        // only single bit graphics overlays are drawn
        if ((ovlData != null) &&
            (ovl_origin != null) &&
            (ovl_type != null) &&
            (ovl_type.getStringValue()
             .equals("G")) &&
            (ovl_bitCnt != null) &&
            (ovl_bitCnt.getLength() >= 2) &&
            (ovl_bitCnt.getValues()[0] == 1) &&
            (ovl_bitPos != null) &&
            (ovl_bitPos.getLength() >= 2) &&
            (ovl_bitPos.getValues()[0] == 0) && 
            (ovl_type.getStringValue()
             .equals("G")) &&
            (ovl_rows != null) &&
            (ovl_cols != null))
        {
          byte [] ovlBits = null;

          if (ovlData.getVr().equals(
            "OW"))
          {
            ovlBits = ( (OtherWordElement) ovlData).getBytes(false);
          }
          else
          {
            ovlBits = ovlData.getBytes(false);
          }

          // origins
          int x0 = 0;
          int y0 = 0;

          String originStr = ovl_origin.getStringValue();
          StringTokenizer ot = new StringTokenizer(originStr, "\\,");

          if (ot.countTokens() == 2)
          {
            y0 = Integer.parseInt(ot.nextToken().trim());
            x0 = Integer.parseInt(ot.nextToken().trim());
            x0--;
            y0--;

            // start drawing the stuff;
            int rows = ovl_rows.getValues()[0];
            int cols = ovl_cols.getValues()[0];

            // pixel loop for overlays
            boolean pix;
            int cx, cy, idx = 0, shift = 0;
            cy = 0;
            cx = 0;

            // loop over all the pixels
            while (idx < ovlBits.length)
            {
              // find things...
              pix = ( ( (ovlBits[idx]) >> shift &
                       1) == 1);
              
              // overlay pixel paint location
              int cxr = x0 + cx;
              int cyr = y0 + cy;

              if (pix && cxr >= 0 && cxr < width && cyr >= 0 && cyr < height)
              {
                if (isplanar)
                {
                  int first = offset + (cyr) * width + (cxr);
                  int last  = offset + width * height * 2 + (cyr) * width + (cxr);
                  if (first >= 0 && last < pixbuf.length)
                  {
                    pixbuf[offset + (cyr) * width + (cxr)] = (byte) color;
                    pixbuf[offset + width * height + (cyr) * width + (cxr)] = (byte) color;
                    pixbuf[offset + width * height * 2 + (cyr) * width + (cxr)] = (byte) color;
                  }
                }
                else
                {
                  int first = offset + (cyr) * width * 3 + (cxr*3);
                  if (first >= 0 && first + 2 < pixbuf.length)
                  {
                    pixbuf[offset + (cyr) * width * 3 + (cxr*3)]     = (byte) color;
                    pixbuf[offset + (cyr) * width * 3 + (cxr*3) + 1] = (byte) color;
                    pixbuf[offset + (cyr) * width * 3 + (cxr*3) + 2] = (byte) color;
                  }
                }
              }

              // pixel paint calculations
              if (shift == 7)
              {
                idx++;
                shift = 0;
              }
              else
              {
                shift++;
              }

              if (++cx == cols)
              {
                cy++;
                cx = 0;
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // go and find the next overlay
      // or null when done.
      ovlGroup += 2;
      grpString = NumberFormatter.toHexString(ovlGroup, 4);
      ovlData = dataSet.getElement(
          grpString+",3000");
    } // end while

    return true;
  }
  

  /**
   *  Function that inflates data using ZLIB.
   *
   *  @exception IOException  
   *  @param buf <CODE>byte []</CODE> deflated data behind a 16 byte header
   *  @return <CODE>byte []</CODE> inflated buffer
   */
  public byte[] inflateFragment(byte[] buf)
    throws IOException
  {
    BufferPool bp = ServiceLocator.getPixelOps();
    
    // skip 16 bytes of header
    ByteArrayInputStream bais = new ByteArrayInputStream(buf, 16, buf.length - 16);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    InflaterInputStream iis = new InflaterInputStream(bais);
    
    // take the read buffer from the pool if there is one
    byte[] bb = null;
    if (bp != null)
      bb = bp.obtainBytes(1024);
    else
      bb = new byte[1024];
    
    int c = 0;
    boolean z = true;
    while (z)
    {
      c = iis.read(bb);
      if (c > 0)
      {
        baos.write(bb, 0, c);
      }
      else
      {
        z = false;
      }
    }

    bais.close();
    baos.close();

    byte[] inflated = baos.toByteArray();

    // release the read buffer
    if (bp != null)
      bp.recycleBytes(bb);
    
    return inflated;
  }
  
  /**
   * Inflates a deflated pixel data fragment and converts the
   * little endian bytes into a short array that can be used by
   * the 16 bit grayscale rendering functions.
   * 
   * @param file byte[] the bytebuffer from the PixelData element
   * @return short [] the converted shortbuffer
   */
  public short [] bytesToShorts(byte [] file) throws IOException
  {
    BufferPool bp = ServiceLocator.getPixelOps();
    
    byte []bb = inflateFragment(file);
    file = bb;
    int len  = bb.length;
    short [] shortBuffer = null;
    
    // take the shortbuffer from the pool if there is one
    if (bp != null)
      shortBuffer = bp.obtainShorts(len/2);
    else  
      shortBuffer = new short[len/2];
    
    // ////////////////////////////////////////
    // Convert bytebuffer to short per hand now:
    // ////////////////////////////////////////
    for(int i=0, off=0; i<len/2; i++)
    {
      int b1 = (file[off++] & 0xFF);
      int b2 = (file[off++] << 8 & 0xFF00);
      shortBuffer[i] = (short) (b1 | b2);
    }

    // release bytebuffer
    if (bp != null)
      bp.recycleBytes(file);
    
    return shortBuffer;
  }
}
