package imageviewer.display.natives;

import imageviewer.render.LoggerHolder;
import imageviewer.utility.GUIUtil;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileOutputStream;

import javax.media.jai.RenderedOp;

import elrono.AppSettings;
import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.fileio.FileUtil;
import elrono.model.DicomImage;
import elrono.model.LazyRenderedImage;
import elrono.model.Series;
import elrono.util.NumberFormatter;
import elrono.util.StringReplacer;
import elrono.resources.ServiceLocator;

import vtk.vtkDataArray;
import vtk.vtkImageData;
import vtk.vtkImageReader;
import vtk.vtkImageReader2;
import vtk.vtkUnsignedCharArray;
import vtk.vtkUnsignedShortArray;

/**
 * This class converts a JAI RenderedImage into a vtkImageData class.
 */
public class VtkImageVolume
{

    /**
     * Status of the series and image validation.
     */
    protected int status = 0;
    
    /** The image data that is built. */
    protected vtkImageData imageData;
    
    /** The image reader that is constructed based on the data. */
    protected vtkImageReader2 imageReader;
    
    /** The series to use for generating the image. */
    protected Series series = null;
    
    /** The underlying type of the data, either byte (0) or short (1). */
    protected int dataType = -1;
    
    /** Height of a slice. */
    protected int height = 0;
    
    /** Width of a slice. */
    protected int width = 0;
    
    /** X spacing of a pixel. */
    protected double spacingX = Double.MAX_VALUE;
    
    /** Y spacing of a pixel. */
    protected double spacingY = Double.MAX_VALUE;
    
    /** Z spacing between slices. */
    protected double spacingZ = Double.MAX_VALUE;
    
    /** Offset from 0 of the voxel values. */
    protected double offset = 0.0D;
    
    /** Scaling factor that is used to maximize the images grayscalens. */
    protected double scale = 1.0D;
    
    /** Used to hold the bounds of the volume in 3D space. */
    protected double[] bounds = null;
    
    /** The directory that contains the volume. */
    protected File directory;


    /**
     * The constructor for this class.
     * 
     * @param p_series The series to base this class's data off of.
     */
    public VtkImageVolume(Series p_series)
    {
       // Nothing is computed here; validate() must run before buildVolume(), because it sets
       // dataType, the slice size, the spacing, the offset and the scale.
       series = p_series;
    }


    /**
     * This method releases the image's resources.
     */
    public void release()
    {
       // Only a volume built in mode 1 has a reader, and the field is nulled at the end, so a
       // second call does nothing.
       if (imageReader != null)
       {
          // The file name, prefix and pattern are reset before the reader is handed off, so it no
          // longer names the volume file deleted below.
          imageReader.SetFileName("");
          imageReader.SetFilePrefix("");
          imageReader.SetFilePattern("");
          imageReader.ComputeInternalFileName(-1);
            imageReader.OpenFile();

          // the native reader is deleted by a separate task
          ReaderDeleter hueDelete = new ReaderDeleter(this, imageReader);
          // The native Delete runs in a separate task, so the reader must not be touched after
          // this point.
          GUIUtil.runOnEventThread(hueDelete, false);
          
          // The directory is only set in mode 1; deleting it removes the raw volume file.
          FileUtil.deleteDirectory(directory);
          imageReader = null;
       }
    }


    /**
     * This method builds the actual volume that is displayed in vtkVolume.
     * 
     * @param p_mode Either 0 or 1, where 0 is VTKImageData (VTK memory) and
     *               1 is VTKImageReader (file format).
     */
    public void buildVolume(int p_mode)
    {
       DicomImage vtkimage = null;
       // This is the z dimension of the volume and caps both copy loops; images with getLocation()
       // < 1 are skipped and not counted.
       int imageAmount = series.countDisplayed();

       // Mode 0 builds the volume in VTK memory; mode 1 writes a raw file that vtkImageReader
       // reads back. With dataType still -1, neither branch builds anything.
       if (p_mode == 0)
       {
          if (dataType == 1)
          {
             imageData = new vtkImageData();
             imageData.SetOrigin(0, 0, 0);
             imageData.SetSpacing(spacingX, spacingY, spacingZ);

             vtkUnsignedShortArray tmpScalars = new vtkUnsignedShortArray();

             // The dimensions are set before AllocateScalars so that the allocation matches width
             // * height * imageAmount.
             imageData.SetDimensions(width, height, imageAmount);
             // 5 = VTK_UNSIGNED_SHORT
             imageData.AllocateScalars(5, 1);

             int imageOffset = 0;
             int imageCount;
             int i;
             // For 512 x 512 pixels and 100 slices this is 26,214,400 shorts, about 50 MB, plus
             // the VTK copy.
             short[] volumeShorts = new short[width * height * imageAmount];

             // Slices are packed one after another in series order, so the z index is the count of
             // accepted images.
             for (i = 0, imageCount = 0; i < series.getImageCount() && imageCount < imageAmount; i++)
             {
                vtkimage = series.getImage(i);
                if (vtkimage.getImageType() >= 1)
                {
                   short[] shortData = getShortData(vtkimage);
                   // Each slice is taken to be width * height long; validate() rejects images
                   // whose rows or columns differ.
                   System.arraycopy(shortData, 0, volumeShorts, imageOffset, shortData.length);
                   imageOffset += shortData.length;
                   imageCount++;
                } // if
             } // for

             // The Java array becomes the point scalars, replacing those allocated above.
             tmpScalars.SetJavaArray(volumeShorts);
             imageData.GetPointData().SetScalars(tmpScalars);
             
             tmpScalars = null;
          }
          else if (dataType == 0)
          {
             imageData = new vtkImageData();
             imageData.SetOrigin(0, 0, 0);
             imageData.SetSpacing(spacingX, spacingY, spacingZ);

             vtkUnsignedCharArray tmpScalars = new vtkUnsignedCharArray();

             imageData.SetDimensions(width, height, imageAmount);
             // 3 = VTK_UNSIGNED_CHAR
             imageData.AllocateScalars(3, 1);
             // Same layout as the short branch, with one byte per voxel.
             byte[] volumeBytes = new byte[width * height * imageAmount];

             int i;
             int imageOffset = 0;
             int imageCount;
             // Same filter and cap as the short branch.
             for (i = 0, imageCount = 0; i < series.getImageCount() && imageCount < imageAmount; i++)
             {
                vtkimage = series.getImage(i);
                if (vtkimage.getImageType() >= 1)
                {
                   byte[] byteData = getByteData(vtkimage);
                   System.arraycopy(byteData, 0, volumeBytes, imageOffset, byteData.length);
                   imageOffset += byteData.length;
                   imageCount++;
                } // if
             } // for

             tmpScalars.SetJavaArray(volumeBytes);
             
             imageData.GetPointData().SetScalars(tmpScalars);
             tmpScalars = null;
          }
          vtkimage = null;
          
          LoggerHolder.getInstance().getLogger().debug("NeoVTKImageData.buildVTKImageData().GC() - START");
          /** Call garbage collector after creation of large array. */
          System.gc();
          LoggerHolder.getInstance().getLogger().debug("NeoVTKImageData.buildVTKImageData().GC() - END");
       }
       else if (p_mode == 1)
       {
          try
          {
             // A unique directory name keeps each volume's file separate; release() deletes the
             // whole directory.
             directory = new File(AppSettings.getInstance().getTempDirectory(), "Volume_"
                   + StringReplacer.uniqueString());
             if (!directory.exists())
             {
                directory.mkdirs();
             }
             // Rescale buffers come from this pool and are returned right after they are written.
             BufferPool byteMan = ServiceLocator.getPixelOps();
            
             File volumeFile = new File(directory, "SeriesVolume.raw");
             
             int i;
             int imageOffset;
             FileOutputStream outStream = null;
             try
             {
                outStream = new FileOutputStream(volumeFile);
                short[] dataToWrite = null;
                byte[] byteToWrite = null;
                // Here imageOffset counts written slices, not array positions; writing stops after
                // imageAmount slices.
                for (i = 0, imageOffset = 0; i < series.getImageCount() && imageOffset < imageAmount; i++)
                {
                   vtkimage = series.getImage(i);
                   if (vtkimage.getImageType() >= 1)
                   {
                      if (dataType == 1)
                      {
                         dataToWrite = getShortData(vtkimage);
                         short[] pixelData = null;
                         
                         double vtkOffset = vtkimage.getOffset();
                         double vtkScale = vtkimage.getScale();
                         // Slices whose own offset and scale differ from the common values set by
                         // validate() are remapped as ((v - sliceOffset) / sliceScale * scale) +
                         // offset. For example, 1000 with a slice offset of 0 and scale of 1, and
                         // a volume scale of 2 and offset of 100, becomes 2100.
                         if ((vtkOffset != offset) || (vtkScale != scale))
                         {
                            // rescale the pixels to the common offset and scale of the volume
                            int length = dataToWrite.length;
                            pixelData = byteMan.obtainShorts(length);
                            for (int p = 0; p < length; p++)
                            {
                               // & 0xFFFF reads the stored short as 0..65535; the cast keeps only
                               // the low 16 bits of the result.
                               pixelData[p] = (short) ((((dataToWrite[p] & 0xFFFF) - vtkOffset) / vtkScale * scale) + offset);
                            } // for
                         } // if

                         if (pixelData != null)
                         {
                            FileUtil.writeShorts(pixelData, outStream, 128 * 1024);
                            // Only pooled buffers are recycled; the slice array itself is never
                            // returned to the pool.
                            byteMan.recycleShorts(pixelData);
                            pixelData = null;
                         } // if
                         else
                         {
                            FileUtil.writeShorts(dataToWrite, outStream, 128 * 1024);
                         } // else

                        
                      } // if
                      else if (dataType == 0)
                      {
                         byteToWrite = getByteData(vtkimage);
                         
                         byte[] pixelData = null;
                         double vtkOffset = vtkimage.getOffset();
                         double vtkScale = vtkimage.getScale();
                         if ((vtkOffset != offset) || (vtkScale != scale))
                         {
                            // rescale the pixels to the common offset and scale of the volume
                            int length = byteToWrite.length;
                            pixelData = byteMan.obtainBytes(length);
                            for (int p = 0; p < length; p++)
                            {
                               // & 0xFF reads the stored byte as 0..255; the cast keeps only the
                               // low 8 bits.
                               pixelData[p] = (byte) ((((byteToWrite[p] & 0xFF) - vtkOffset) / vtkScale * scale) + offset);
                            } // for
                         }// if

                         if (pixelData != null)
                         {
                            FileUtil.writeBytes(pixelData, outStream, 128 * 1024);
                            byteMan.recycleBytes(pixelData);
                            pixelData = null;
                         } // if
                         else
                         {
                            FileUtil.writeBytes(byteToWrite, outStream, 128 * 1024);
                         } // else
                        

                      } // if
                      vtkimage = null;
                      imageOffset++;
                   } // if
                } // for
             } // try
             finally
             {
                // The stream is closed before the reader is created, so the reader sees the
                // complete file.
                if (outStream != null)
                {
                   outStream.close();
                } // if
             } // finally

             imageReader = new vtkImageReader();
                
             // The file's first row is treated as the bottom row, so rows are not flipped.
             imageReader.FileLowerLeftOn();
             imageReader.SetFileDimensionality(3);
             imageReader.SetFileName(volumeFile.getAbsolutePath());
             // VTK extents are inclusive, hence the - 1 on each axis. The z range has to match the
             // number of slices written.
             imageReader.SetDataExtent(0, width - 1, 0, height - 1, 0, imageAmount - 1);
             imageReader.SetDataSpacing(spacingX, spacingY, spacingZ);
             imageReader.SetDataOrigin(0, 0, 0);

             if (dataType == 1)
             {

                imageReader.SetDataScalarTypeToUnsignedShort();

                // the shorts are written big endian
                imageReader.SetDataByteOrderToBigEndian();
             }

             else if (dataType == 0)
             {
                imageReader.SetDataScalarTypeToUnsignedChar();
             }

             // The whole file is read here, so the cost of loading falls within this call.
             imageReader.UpdateWholeExtent();
          } // try
          catch (Exception exception2)
          {
             // Failures are only printed; the caller gets no signal, and imageReader may be set
             // without having read the data.
             exception2.printStackTrace();           
          } // catch

       } // else if

       // The bounds come from the series in both modes, even after a failure above.
       bounds = series.computeBounds();
    } // method


    /**
     * This method gets the bounds of the computed volume.
     * 
     * @return double[] The computed bounds of the volume.
     */
    public double[] getBounds()
    {
       return bounds;
    } // method


    /**
     * This method computes the diagonal of the volume cube, in 3D space.
     * 
     * @return double The diagonal of the volume cube, in 3D space.
     */
    public double getDiagonal()
    {
       // The bounds are read as min/max pairs per axis. For a 100 x 200 x 50 box the result is
       // sqrt(10000 + 40000 + 2500), about 229.1. Before buildVolume() it returns 0.
       if (bounds != null)
          return Math.sqrt((bounds[1] - bounds[0])
                * (bounds[1] - bounds[0]) + (bounds[3] - bounds[2])
                * (bounds[3] - bounds[2]) + (bounds[5] - bounds[4])
                * (bounds[5] - bounds[4]));
       return 0.0;
    } // method


    /**
     * This method returns a number which represents the validity of the
     * rendering of the 3D image.
     * 
     * @return int 0 if it is valid; otherwise a bit mask of the problems
     *         that were found.
     */
    public int validate()
    {
       // Bits 1 and 2 are warnings and scanning continues; every other bit returns at once with
       // the bits set so far.
       status = 0;
       
       if (series == null)
       {
          // no slices found
          status |= 0x400;
          return status;
       }

       // Series with fewer than 10 loaded images are rejected.
       if (series.countDisplayed() < 10)
       {
          // not enough images
          status |= 0x800;
          return status;
       }

       DicomImage vtkimage = null;
       double offsetMaxVTK = -Double.MAX_VALUE;
       double offsetMinVTK = Double.MAX_VALUE;
       double scaleMaxVTK = -Double.MAX_VALUE;
       double scaleMinVTK = Double.MAX_VALUE;
       double greyscaleMax = -Double.MAX_VALUE;
       double greyscaleMin = Double.MAX_VALUE;

       double x, y, z;
       double xPrev, yPrev, zPrev;

       // dataType stays -1 until the first accepted image; the format check compares against it.
       dataType = -1;
       int prevIndex = -1;
       int acceptedCount = 0;
       
       double xNormal, yNormal, zNormal;

       DataSet vtkData;

       // The filter on getLocation() >= 1 is the same one buildVolume() uses.
       for (int i = 0; i < series.getImageCount(); i++)
       {
          vtkimage = series.getImage(i);
          if (vtkimage.getImageType() >= 1)
          {
             vtkData = vtkimage.getDataSet();

             // check the data type
             if ((vtkimage.getInterpolation() != 1)
                   && (vtkimage.getInterpolation() != 0))
             {
                status |= 0x100;
                return status;
             } // if

             // check the data format is the same for all images
             if ((vtkimage.getInterpolation() != dataType) && (dataType != -1))
             {
                status |= 0x8000;
                return status;
             } //if
             
             offsetMaxVTK = Math.max(offsetMaxVTK, vtkimage.getOffset());
             offsetMinVTK = Math.min(offsetMinVTK, vtkimage.getOffset());
             scaleMaxVTK = Math.max(scaleMaxVTK, vtkimage.getScale());
             scaleMinVTK = Math.min(scaleMinVTK, vtkimage.getScale());
             dataType = vtkimage.getInterpolation();

             x = vtkimage.getPositionX();
             y = vtkimage.getPositionY();
             z = vtkimage.getPositionZ();

             // check the position
             if ((x == Double.MAX_VALUE) || (y == Double.MAX_VALUE) || (z == Double.MAX_VALUE))
             {
                status |= 0x200;
                return status;
             } // if

             // check the orientation
             double xS = vtkimage.getRowCosineX();
             double yS = vtkimage.getRowCosineY();
             double zS = vtkimage.getRowCosineZ();
             xNormal = vtkimage.getColumnCosineX();
             yNormal = vtkimage.getColumnCosineY();
             zNormal = vtkimage.getColumnCosineZ();
             if ((xS == Double.MAX_VALUE) || (yS == Double.MAX_VALUE) || (zS == Double.MAX_VALUE)
                   || (xNormal == Double.MAX_VALUE) || (yNormal == Double.MAX_VALUE)
                   || (zNormal == Double.MAX_VALUE))
            {
                status |= 0x200;
                return status;
             } // if

             // check the pixel spacing values
             double xSpacingNew = vtkimage.getColumnSpacing(0, 0);
             double ySpacingNew = vtkimage.getRowSpacing(0, 0);
             // A spacing of zero is rejected.
             if ((xSpacingNew == 0.0) || (ySpacingNew == 0.0))
             {
                status |= 0x200;
                return status;
             } // if

             // check the pixel spacing
             if (acceptedCount == 0)
             {
                spacingX = xSpacingNew;
                spacingY = ySpacingNew;
             } // if
             else
             {
                if ((spacingX != xSpacingNew) || (spacingY != ySpacingNew))
                {
                   status |= 0x2000;
                   return status;
                } // if
             } // else

             // check the image size
             int slices = vtkData.getColumns();
             int rows = vtkData.getRows();
             if (acceptedCount == 0)
             {
                width = slices;
                height = rows;
             } // if
             else
             {
                if ((width != slices) || (height != rows))
                {
                   status |= 0x4000;
                   return status;
                } // if
             } // else

             if (acceptedCount > 0)
             {
                DicomImage prevImage = series.getImage(prevIndex);

                // normal of the slice plane
                double crossProductX = yS * zNormal - zS * yNormal;
                double crossProductY = -(xS * zNormal - zS * xNormal);
                double crossProductZ = xS * yNormal - yS * xNormal;

                xPrev = prevImage.getPositionX();
                yPrev = prevImage.getPositionY();
                zPrev = prevImage.getPositionZ();

                // vector between this image and previous one
                double vectorToNextImageX = x - xPrev;
                double vectorToNextImageY = y - yPrev;
                double vectorToNextImageZ = z - zPrev;

                // Two slices at the same position give a length of 0. The divisions then yield
                // NaN, the tolerance check below stays false, and newZSpacing becomes 0.
                double vectorLength = Math.sqrt(
                    vectorToNextImageX * vectorToNextImageX +
                    vectorToNextImageY * vectorToNextImageY +
                    vectorToNextImageZ * vectorToNextImageZ);
                       
               // Normalize the vector between the two planes
                vectorToNextImageX /= vectorLength;
                vectorToNextImageY /= vectorLength;
                vectorToNextImageZ /= vectorLength;
                
                // the cosine of 90 degrees is zero, so the vector should be perpendicular to both directions
                
                double xDot = vectorToNextImageX * xS + vectorToNextImageY * yS + vectorToNextImageZ * zS;
                double yDot = vectorToNextImageX * xNormal + vectorToNextImageY * yNormal + vectorToNextImageZ * zNormal;
                
                // A dot product of 0.001 is about 0.06 degrees away from perpendicular; larger
                // values only set warning bit 2.
                if ((Math.abs(xDot) > 0.001) || (Math.abs(yDot) > 0.001))
                {
                    // normals slightly differ
                    status |= 2;
                } // if
                
                // With a normal of (0, 0, 1) and z values of 10 then 12.5, the spacing is 2.5. The
                // sign gives the slice direction, and a negative spacing is kept as is.
                double newZSpacing = (x - xPrev) * crossProductX + (y - yPrev) * crossProductY + (z - zPrev) * crossProductZ;
                
                if (acceptedCount == 1)
                {
                    spacingZ = newZSpacing;
                } // if
                else
                {
                    // A change of sign means the slice order reverses within the series; a zero on
                    // either side does not trigger this.
                    if (spacingZ > 0 && newZSpacing < 0 || spacingZ < 0 && newZSpacing > 0)
                    {
                        // inconsistent slice order
                        status |= 0x1000;
                        return status;
                    } // if
                    
                    // check if spacing differs between slices
                    if (!NumberFormatter.approximatelyEqual(newZSpacing, spacingZ, 0.1))
                    {
                        status |= 1;
                    } // if
                } // else
             } // if

             // Find minimum and maximum greyscale values
             if ((vtkimage.getMinValue() != Double.MAX_VALUE) && (vtkimage.getMinValue() < greyscaleMin))
             {
                greyscaleMin = vtkimage.getMinValue();
             } // if
             
             if ((vtkimage.getMaxValue() != -Double.MAX_VALUE) && (vtkimage.getMaxValue() > greyscaleMax))
             {
                greyscaleMax = vtkimage.getMaxValue();
             } // if
             prevIndex = i;
             acceptedCount++;
          } // if
       } // for

       // Offset and scale are recomputed on every call.
       offset = 0.0;
       scale = 1.0;

       double valueRange = greyscaleMax - greyscaleMin;
       double stretchedRange;

       // For unsigned shorts, a range between 255 and 65535 keeps a scale of 1 and is only
       // centred. For min 1000 and max 3000, offset = -1000 + (65535 - 2000) / 2 = 30767.5, so the
       // values map to 30767.5..32767.5. A range of 0..100 gets a scale of 640 and an offset of
       // 767.5.
       if (dataType == 1)
       {
          if ((valueRange < 255.0) || (valueRange > 65535.0))
             scale = 64000.0 / valueRange;
          stretchedRange = (scale * greyscaleMax) - (scale * greyscaleMin);

          // putting max in center of 'data format dynamic range'
          double middlePoint = (65535.0 - stretchedRange) / 2.0;
          offset = -scale * greyscaleMin + middlePoint;
       } // if
       else if (dataType == 0)
       {
          // For bytes, a range between 128 and 255 keeps a scale of 1. A range of 0..50 gets a
          // scale of 5, a stretched range of 250 and an offset of 2.5.
          if ((valueRange < 128.0) || (valueRange > 255.0))
             scale = 250.0 / valueRange;
          stretchedRange = (scale * greyscaleMax) - (scale * greyscaleMin);

          // putting max in center of 'data format dynamic range'
          double middlePoint = (255.0 - stretchedRange) / 2.0;
          offset = -scale * greyscaleMin + middlePoint;
       } // if

       return status;
    } // method


    /**
     * This method will convert the imageData passed in as a parameter into a
     * standard buffered image.
     * 
     * @param p_image vtkImageData The image data to create the buffered image from.
     * @return BufferedImage The BufferedImage that has been created.
     */
    public BufferedImage toBufferedImage(vtkImageData p_image)
    {
       BufferedImage image = null;
       vtkDataArray array = p_image.GetPointData().GetScalars();
       int[] extent = p_image.GetExtent();
       
       // Only the x and y extents are used, so the image covers the first width * height values of
       // the array.
       int width = extent[1] - extent[0] + 1;
       int height = extent[3] - extent[2] + 1;
       
       if (array instanceof vtkUnsignedShortArray)
       {
          short[] shortData;
          DataBufferUShort bufferShort;

          vtkUnsignedShortArray vtkArray = (vtkUnsignedShortArray) array;
          // The Java array is fetched before Delete is called on the VTK array.
          shortData = vtkArray.GetJavaArray();

          vtkArray.Delete();
          bufferShort = new DataBufferUShort(shortData, shortData.length);

          // Preparing the raster writable, 1 band, gray scale
          int[] bandOffsets = { 0 };
          // One band, a pixel stride of 1 and a scanline stride of width.
          WritableRaster raster = Raster.createWritableRaster(
             new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, width, height, 1, width, bandOffsets), bufferShort,
             null);

          // Creating the color model th emodel is gray scale with 2^16 values
          // possible
          ColorSpace textureColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
          // No alpha and not premultiplied, so each sample is a plain grey level.
          ComponentColorModel textureColorModel = new ComponentColorModel(textureColorSpace, false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_USHORT);

          // Creating the bufferedImage associated with the writable raster and
          // the color model
          image = new BufferedImage(textureColorModel, raster, false, null);
       } // if
       else if (array instanceof vtkUnsignedCharArray)
       {
          byte[] byteData;
          DataBufferByte bufferByte;

          vtkUnsignedCharArray vtkArray = (vtkUnsignedCharArray) array;
          byteData = vtkArray.GetJavaArray();

          vtkArray.Delete();
          bufferByte = new DataBufferByte(byteData, byteData.length);

          // Preparing the raster writable, 1 band, gray scale
          int[] bandOffsets = { 0 };
          WritableRaster raster = Raster.createWritableRaster(
             new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1, width, bandOffsets),
                bufferByte, null);

          // Creating the color model th emodel is gray scale with 2^8 possible
          // values
          ColorSpace textureColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
          ComponentColorModel textureColorModel = new ComponentColorModel(textureColorSpace, false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

          // Creating the bufferedImage associated with the writable raster and
          // the color model
          image = new BufferedImage(textureColorModel, raster, false, null);
       } // else if

       // The result is null when the scalars are neither unsigned short nor unsigned char.
       return image;
    } // method


    /**
     * This is a special version of finalize() for diagnostic purposes only.
     */
    @Override
    protected void finalize()
    {
        // Only prints a message; native resources are freed through release(), not here.
        System.out.println("finalize() called on NeoVTKImageData object.");
    }


    /**
     * Getter for property spacingX.
     * 
     * @return Value of property spacingX.
     */
    public double getSpacingX()
    {
        return spacingX;
    }


    /**
     * Getter for property spacingY.
     * 
     * @return Value of property spacingY.
     */
    public double getSpacingY()
    {
        return spacingY;
    }


    /**
     * Getter for property spacingZ.
     * 
     * @return Value of property spacingZ.
     */
    public double getSpacingZ()
    {
        return spacingZ;
    }


    /**
     * Getter for property image data.
     * 
     * @return The imageData.
     */
    public vtkImageData getImageData()
    {
        return imageData;
    }


    /**
     * @return The imageReader.
     */
    public vtkImageReader2 getImageReader()
    {
        return imageReader;
    }


    /**
     * @return The series.
     */
    public Series getSeries()
    {
        return series;
    }


    /**
     * @return The offset.
     */
    public double getOffset()
    {
        return offset;
    }


    /**
     * @return The scale.
     */
    public double getScale()
    {
        return scale;
    }




    /**
     * @param p_bImage An image to get byte data from.
     * @return byte[] The byte data from the image.
     */
    private byte[] getByteData(DicomImage p_bImage)
    {
       RenderedImage buffImage;
       // Returns null when the format is not 0 or when no LazyRenderedImage is found in the chain.
       if (p_bImage.getInterpolation() == 0)
       {
          buffImage = null;
          buffImage = loadImage(p_bImage);

          if (buffImage != null)
          {
             // The cast assumes that a byte-format image has a byte data buffer; only bank 0 is
             // used.
             return ((DataBufferByte) (buffImage.getData().getDataBuffer())).getData(0);
          } // if
       } // if
       
       return null;
    } // method


    /**
     * @param p_bImage An image containing short data.
     * @return short[] The image data for the DICOM image.
     */
    private short[] getShortData(DicomImage p_bImage)
    {
       RenderedImage buffImage;

       // Returns null when the format is not 1 or when no LazyRenderedImage is found.
       if (p_bImage.getInterpolation() == 1)
       {
          buffImage = null;
          buffImage = loadImage(p_bImage);

          if (buffImage != null)
          {
             return ((DataBufferUShort) (buffImage.getData().getDataBuffer())).getData(0);
          } // if
       } // if
       
       return null;
    } // method


    /**
     * This method is used to load the RenderedImage by walking down the
     * sources of the rendering chain.
     * 
     * @param p_image The image to load.
     * @return The <tt>RenderedImage</tt> that was loaded.
     */
    private LazyRenderedImage loadImage(DicomImage p_image)
    {
        RenderedImage output = null;
        if (p_image == null)
        {
            return null;
        } // if
        else
        { // assume it's unscaled (!)
            // Starts from the unscaled image and follows each RenderedOp's first source until a
            // LazyRenderedImage is reached.
            output = p_image.getRenderedImage(false);
            while (true)
            {
                if (output instanceof LazyRenderedImage)
                {
                    break;
                } // if
                else
                {
                    if (output instanceof RenderedOp)
                    {
                        output = (RenderedImage) (((RenderedOp) output).getSourceObject(0));
                    } // if
                    else
                    {
                        // Any other node, or a missing source, ends the walk with null.
                        output = null;
                        break;
                    } // else
                } // else
            } // while
        } // else

        return (LazyRenderedImage) output;
    } // loadImage

} // class
