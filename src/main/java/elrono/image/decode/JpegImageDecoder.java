package elrono.image.decode;

import com.sun.media.jai.codec.ByteArraySeekableStream;

import dicomcodec.images.decoders.NeoJPEGDecoder;

import java.awt.color.ColorSpace;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.OtherWordElement;
import elrono.dicom.UnsignedShortElement;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;
import elrono.syntax.TransferSyntax;

/**
 * Pixel data decoder for JPEG, JPEG-LS and JPEG-2000 images. The NeoJPEGDecoder is used when available, otherwise the data is read through a JAI
 * image reader.
 */
public class JpegImageDecoder extends PixelDataDecoder2
{
	@Override
	public void prepareFrame(DicomImage x)
	{
		// discover the color space
		String photoInterp = x.getDataSet().getPhotometricInterpretation();
		// The value used here is bits allocated, even though the variable is called bitsStored.
		int bitsStored = dataSet.getBitsAllocated();

		if (photoInterp.startsWith("MONOCHROME"))
		{
			if (bitsStored > 8)
			{
				// there could be padding bits
				x.setPositionInSeries(16);
				x.setInterpolation(1);
			}
			else
			{
				x.setPositionInSeries(8);
				x.setInterpolation(0);

				// it may behave like a 16-bit image
				double minValue = x.getMinValue();
				// The 8-bit choice is checked against the actual value range of the frame.
				double maxValue = x.getMaxValue();

				// check for values outside 8-bit range
				if (minValue < -128 || maxValue > 255)
				{
					// A maximum of 300, for example, exceeds 255, so the frame takes the same path
					// as data deeper than 8 bits.
					x.setPositionInSeries(16);
					x.setInterpolation(1);
				}
			}
		}
		else
		{
			// the image will be byte aligned (RGB)
			x.setPositionInSeries(8);
			x.setInterpolation(2);
		}
	}

	@Override
	public RenderedImage decodeFrame(DicomImage x) throws LoadException
	{
		RenderedOp rendering = null;
		short[] pixelDataWord = null;
		RenderedImage img = null;
		ImageReader reader = null;
		ByteArraySeekableStream stream = null;

		// try to obtain a buffer pool
		BufferPool cache = ServiceLocator.getBufferPool();
		DataSet dicomImage = x.getDataSet();
		int cols = dicomImage.getColumns();
		int rows = dicomImage.getRows();
		String photoInterp = dicomImage.getPhotometricInterpretation();
		try
		{
			// retrieve the size of the pixel data
			int length = (int) x.getPixelData().getTotalSize();

			// prepare a buffer
			byte[] rawFrameBytes = null;
			if (cache != null)
			{
				// The pooled buffer is filled from the frame. When there is no pool, the frame's
				// own raw bytes are used and length follows their size.
				byte[] buffer = cache.obtainBytes(length);
				x.readRawBytes(buffer);
				rawFrameBytes = buffer;
			}
			else
			{
				rawFrameBytes = x.getRawBytes();
				length = rawFrameBytes.length;
			}
			if (rawFrameBytes == null)
				throw new LoadException("Pixel Data for frame # " + x.getStackIndex() + " is not available");

			// trim the JPEG-2000 codestream to its SOC and EOC markers
			if (TransferSyntax.isJpeg2000(dataSet.getTransferSyntaxMode()))
			{
				// search the start-of-codestream marker (FF4F)
				int startIndex = 0;
				int endIndex = rawFrameBytes.length;

				// This stops at the first FF 4F pair. If none is found, it stops at length - 2.
				while ((rawFrameBytes[startIndex] != (byte) 0xFF || rawFrameBytes[startIndex + 1] != (byte) 0x4F)
						&& ++startIndex <= rawFrameBytes.length - 2)
					;

				// search the end-of-codestream marker (FFD9); endIndex points past it
				while (rawFrameBytes[endIndex - 2] != (byte) 0xFF || rawFrameBytes[endIndex - 1] != (byte) 0xD9)
				{
					// The scan walks backward from the end. Reaching fewer than two bytes means no
					// end marker was found.
					if (--endIndex >= 2)
						continue;

					// the end marker is missing: append it, replacing a trailing 00H byte if present
					int tail = 0;
					// For example, "... 12 00" becomes "... 12 FF D9" (grown by one byte, with the
					// trailing 00 overwritten), and "... 12 34" becomes "... 12 34 FF D9".
					if (rawFrameBytes[rawFrameBytes.length - 2] != 0x00 && rawFrameBytes[rawFrameBytes.length - 1] == 0x00)
						tail = 1;
					else
						tail = 2;
					rawFrameBytes = Arrays.copyOfRange(rawFrameBytes, 0, rawFrameBytes.length + tail);

					// add the markers
					rawFrameBytes[rawFrameBytes.length - 2] = (byte) 0xFF;
					rawFrameBytes[rawFrameBytes.length - 1] = (byte) 0xD9;
					endIndex = rawFrameBytes.length;
					break;
				}

				// A start found at or after the end means no usable codestream lies between the
				// markers.
				if (startIndex >= endIndex)
					throw new LoadException("Unable to find SOC and EOC markers in JPEG-2000 codestream");
				// Bytes before FF 4F and after FF D9 are cut off. A copy is made only when
				// something is actually trimmed.
				if (startIndex > 0 || endIndex < rawFrameBytes.length)
					rawFrameBytes = Arrays.copyOfRange(rawFrameBytes, startIndex, endIndex);
			}

			// the buffer will contain either bytes (grays) or shorts (bitsStored > 8)
			byte[] pixelDataBytes = null;
			// For JPEG lossy and lossless data this value is replaced below when the native
			// decoder is present. The 8/16-bit split then follows the replaced value.
			int bitsStored = dataSet.getBitsStored();

			// overlay data in the 6000 group
			boolean burnedOverlays = false;
			DataElement burnedOverlay16 = dataSet.getElement("6000,0010");
			// Overlays are burned only when this element holds at least two bytes.
			if (burnedOverlay16 != null && burnedOverlay16.getValueLength() >= 2)
				burnedOverlays = true;

			// prefer the native decoder when available
			if (NeoJPEGDecoder.d())
			{
				boolean decoded = false;
				boolean signed = dicomImage.getPixelRepresentation() != 0;
				boolean ybr = false;

				// the bit depth of JPEG data is read from the stream
				if (TransferSyntax.isJpegLossy(dataSet.getTransferSyntaxMode()) || TransferSyntax.isJpegLossless(dataSet.getTransferSyntaxMode()))
					bitsStored = NeoJPEGDecoder.a(rawFrameBytes);

				// prepare the decoder
				NeoJPEGDecoder decoder = new NeoJPEGDecoder();

				if (photoInterp.startsWith("MONOCHROME"))
				{
					// perform the decompression
					if (bitsStored <= 8)
					{
						// Monochrome output has one sample per pixel. Deeper data gets one short
						// per pixel instead of one byte.
						int length2 = frameLength(cols, rows, 1);
						if (cache != null)
							pixelDataBytes = cache.obtainBytes(length2);
						else
							pixelDataBytes = new byte[length2];
						if (TransferSyntax.isJpegLossy(dataSet.getTransferSyntaxMode()) || TransferSyntax.isJpegLossless(dataSet.getTransferSyntaxMode()))
							decoded = decoder.decodeJPEGByteArray(rawFrameBytes, pixelDataBytes, bitsStored, ybr, signed);
						else if (TransferSyntax.isJpeg2000(dataSet.getTransferSyntaxMode()))
							decoded = decoder.decodeJPEG2000ByteArray(rawFrameBytes, pixelDataBytes, bitsStored, ybr, signed);
						else if (TransferSyntax.isJpegLs(dataSet.getTransferSyntaxMode()))
							decoded = decoder.decodeJPEGLSByteArray(rawFrameBytes, pixelDataBytes, bitsStored, ybr, signed);
					}
					else
					{
						int length2 = frameLength(cols, rows, 1);
						if (cache != null)
							pixelDataWord = cache.obtainShorts(length2);
						else
							pixelDataWord = new short[length2];
						if (TransferSyntax.isJpegLossy(dataSet.getTransferSyntaxMode()) || TransferSyntax.isJpegLossless(dataSet.getTransferSyntaxMode()))
							decoded = decoder.decodeJPEGByteArray(rawFrameBytes, pixelDataWord, bitsStored, ybr, signed);
						else if (TransferSyntax.isJpeg2000(dataSet.getTransferSyntaxMode()))
							decoded = decoder.decodeJPEG2000ByteArray(rawFrameBytes, pixelDataWord, bitsStored, ybr, signed);
						else if (TransferSyntax.isJpegLs(dataSet.getTransferSyntaxMode()))
							decoded = decoder.decodeJPEGLSByteArray(rawFrameBytes, pixelDataWord, bitsStored, ybr, signed);
					}
				}
				else
				{
					if (photoInterp.indexOf("YBR") >= 0)
						ybr = true;
					// 3 for the RGB components
					int length2 = frameLength(cols, rows, 3);
					// For example, 512 x 512 x 3 gives 786432 bytes of interleaved RGB.
					if (cache != null)
						pixelDataBytes = cache.obtainBytes(length2);
					else
						pixelDataBytes = new byte[length2];
					if (TransferSyntax.isJpegLossy(dataSet.getTransferSyntaxMode()) || TransferSyntax.isJpegLossless(dataSet.getTransferSyntaxMode()))
					{
						decoded = decoder.decodeJPEGByteArray(rawFrameBytes, pixelDataBytes, bitsStored, ybr, signed);
						// For JPEG lossy and lossless data, the YBR flag goes only to the decoder.
						// Clearing it skips the Java conversion below, which then runs only for
						// JPEG 2000 and JPEG-LS.
						ybr = false;
					}
					else if (TransferSyntax.isJpeg2000(dataSet.getTransferSyntaxMode()))
					{
						// YBR_RCT and YBR_ICT never reach the Java YBR conversion.
						if (photoInterp.equals("YBR_RCT") || photoInterp.equals("YBR_ICT"))
							ybr = false; // no YBR conversion for these color spaces
						decoded = decoder.decodeJPEG2000ByteArray(rawFrameBytes, pixelDataBytes, bitsStored, ybr, signed);
					}
					else if (TransferSyntax.isJpegLs(dataSet.getTransferSyntaxMode()))
						decoded = decoder.decodeJPEGLSByteArray(rawFrameBytes, pixelDataBytes, bitsStored, ybr, signed);

					// convert the YBR data to RGB
					if (decoded && ybr)
					{
						int Y;
						int PBX;
						int PRX;
						int R, G, B;

						// Each pixel occupies three consecutive bytes, Y, Cb and Cr, which are
						// overwritten in place with R, G and B.
						for (int w = 0; w < pixelDataBytes.length; w += 3)
						{
							Y = pixelDataBytes[w] & 0x00FF; // maps to 0..255
							PBX = pixelDataBytes[w + 1] & 0x00FF;
							PRX = pixelDataBytes[w + 2] & 0x00FF;

							// For example, Y = 128, Cb = 128, Cr = 255 gives R = 128 + 1.402 * 127
							// = 306, which is clamped to 255.
							R = (int) (Y + (double) 1.402 * (PRX - 128));
							G = (int) (Y - (double) 0.34414 * (PBX - 128) - (double) 0.71414 * (PRX - 128));
							B = (int) (Y + (double) 1.772 * (PBX - 128));

							// clamp to 0..255
							R = Math.min(Math.max(R, 0), 255);
							G = Math.min(Math.max(G, 0), 255);
							B = Math.min(Math.max(B, 0), 255);

							pixelDataBytes[w] = (byte) R;
							pixelDataBytes[w + 1] = (byte) G;
							pixelDataBytes[w + 2] = (byte) B;
						}
					}
				}
				// When none of the transfer syntax checks matched, decoded stays false and this
				// also fails.
				if (!decoded)
					throw new LoadException("Decoding of image through NeoJPEGDecoder failed");
			}
			else
			{
				// setup a Java Image Reader manually: create a seekable byte stream
				stream = new ByteArraySeekableStream(rawFrameBytes);
				// The bit depth decides whether a generic JPEG reader may be accepted.
				reader = getImageReader(TransferSyntax.getUid(dataSet.getTransferSyntaxMode()), bitsStored);
				if (reader == null)
					throw new LoadException("Unable to find an appropriate JPEG decoder: neither NeoJPEGDecoder nor an appropriate JIIO reader is available");

				// create a parameter block based on the opened stream
				ParameterBlock pb = new ParameterBlock();
				// The JAI ImageRead parameters are positional. The stream comes first and the
				// reader last, with default placeholders in between.
				pb.add(stream);
				pb.add(new Integer(0)); // index of the image to decode
				pb.add(false);
				pb.add(false);
				pb.add(false);
				pb.add(null);
				pb.add(null);
				pb.add(null);
				pb.add(reader); // the ImageReader

				rendering = JAI.create("ImageRead", pb);
				// The rendering is evaluated lazily from the reader and stream. Both stay open
				// until after the pixel data is extracted below.
				pb.removeParameters();
			}

			// extract the pixel data from an image read through JAI
			if (rendering != null && pixelDataBytes == null && photoInterp.startsWith("MONOCHROME") && dataSet.getSamplesPerPixel() == 1 && bitsStored <= 8)
			{
				// an image type supporting byte arrays
				pixelDataBytes = toByteArray(x, rendering);
			}
			else if (rendering != null && pixelDataWord == null && photoInterp.startsWith("MONOCHROME") && dataSet.getSamplesPerPixel() == 1 && bitsStored > 8)
			{
				// an image type supporting short arrays
				pixelDataWord = toShortArray(x, rendering);
			}
			else if (rendering != null && pixelDataBytes == null && photoInterp.equalsIgnoreCase("PALETTE COLOR") && dataSet.getSamplesPerPixel() == 1 && bitsStored <= 8)
			{
				// an image type supporting byte arrays
				pixelDataBytes = toByteArray(x, rendering);
			}
			else if (rendering != null && pixelDataBytes == null)
			{
				// interleaved RGB bytes
				pixelDataBytes = toRgbBytes(x, rendering);
			}

			// generate the image from one of the bit-depth data arrays
			if (pixelDataBytes != null && photoInterp.startsWith("MONOCHROME") && dataSet.getSamplesPerPixel() == 1 && bitsStored <= 8)
			{
				// Overlays are burned into the sample arrays before the image is built from them.
				if (burnedOverlays)
					burnOverlayInto8Bit(pixelDataBytes, x);
				img = renderUnsigned8(pixelDataBytes, x);
			}
			else if (pixelDataWord != null && photoInterp.startsWith("MONOCHROME") && dataSet.getSamplesPerPixel() == 1 && bitsStored > 8)
			{
				if (burnedOverlays)
					burnOverlayInto16Bit(pixelDataWord, x);
				img = renderSigned16(pixelDataWord, x);
			}
			else if (pixelDataBytes != null && photoInterp.equalsIgnoreCase("PALETTE COLOR") && dataSet.getSamplesPerPixel() == 1 && bitsStored <= 8)
			{
				// The result is a new RGB array three times the size of the palette indexes.
				pixelDataBytes = applyPaletteLut(x, pixelDataBytes, 0, cols, rows);
				// overlays burning
				if (burnedOverlays)
					paintOverlays(pixelDataBytes, 0, cols, rows, false);
				img = toRgbImage(pixelDataBytes, cols, rows, false);
				// cache the array
				if (cache != null)
					cache.recycleBytes(pixelDataBytes);
			}
			else
			{
				// overlays burning
				if (burnedOverlays)
					paintOverlays(pixelDataBytes, 0, cols, rows, false);
				img = toRgbImage(pixelDataBytes, cols, rows, false);
				// cache the array
				if (cache != null)
					cache.recycleBytes(pixelDataBytes);
			}
			// recycle the raw array
			if (cache != null)
				cache.recycleBytes(rawFrameBytes);

			// The raw array goes back to the pool only after decoding, because the JAI stream
			// reads from it.
			rawFrameBytes = null;
			pixelDataBytes = null;
			pixelDataWord = null;

			// dispose of freeable resources
			if (reader != null)
			{
				// The reader is disposed only after the pixels have been copied out of the
				// rendering.
				reader.dispose();
				rendering = null;
				reader = null;
			}

			// close the stream opened for the JAI reader
			if (stream != null)
			{
				stream.close();
				stream = null;
			}
			return img;
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			// Memory exhaustion is rethrown unchanged. Any other failure is wrapped in a
			// LoadException that keeps only the message.
			if (ex instanceof OutOfMemoryError)
				throw (OutOfMemoryError) ex;
			else
				throw new LoadException(ex.getMessage());
		}
	}

	/**
	 * Returns an image reader for the passed transfer syntax UID. The plug-in registry is scanned when no reader of the required format is
	 * registered.
	 * 
	 * @param transferSyntax
	 *        The transfer syntax UID
	 * @param bitsStored
	 *        The bit depth; a generic JPEG reader is only accepted up to 8 bits
	 * @return The reader, or null if none is available
	 */
	public static ImageReader getImageReader(String transferSyntax, int bitsStored)
	{
		// standard transfer syntaxes
		ImageReader reader = null;
		Iterator readers = null;

		// These UIDs are routed to jpeg-lossless, 4.80 and 4.81 to jpeg-ls, 4.90 to 4.95 to
		// jpeg2000, and anything else to jpeg.
		if (transferSyntax.equals("1.2.840.10008.1.2.4.57") || transferSyntax.equals("1.2.840.10008.1.2.4.58") || transferSyntax.equals("1.2.840.10008.1.2.4.65")
				|| transferSyntax.equals("1.2.840.10008.1.2.4.66") || transferSyntax.equals("1.2.840.10008.1.2.4.70"))
		{
			readers = ImageIO.getImageReadersByFormatName("jpeg-lossless");
			// The registry is rescanned only when the first lookup finds no reader at all.
			if (!readers.hasNext())
			{
				// force bootstrap: explicitly register plug-ins
				ImageIO.scanForPlugins();
				readers = ImageIO.getImageReadersByFormatName("jpeg-lossless");
			}
			while (readers.hasNext() && reader == null)
			{
				reader = (javax.imageio.ImageReader) readers.next();
				// Only readers whose toString names CLibJPEGImageReader are accepted. Otherwise
				// this branch returns null.
				if (reader.toString().indexOf("CLibJPEGImageReader") == -1)
					reader = null;
			}
		}
		else if (transferSyntax.equals("1.2.840.10008.1.2.4.80") || transferSyntax.equals("1.2.840.10008.1.2.4.81"))
		{
			// JPEG-LS
			readers = ImageIO.getImageReadersByFormatName("jpeg-ls");
			if (!readers.hasNext())
			{
				// force bootstrap: explicitly register plug-ins
				ImageIO.scanForPlugins();
				readers = ImageIO.getImageReadersByFormatName("jpeg-ls");
			}
			while (readers.hasNext() && reader == null)
			{
				reader = (javax.imageio.ImageReader) readers.next();
				if (reader.toString().indexOf("CLibJPEGImageReader") == -1)
					reader = null;
			}
		}
		else if (transferSyntax.equals("1.2.840.10008.1.2.4.90") || transferSyntax.equals("1.2.840.10008.1.2.4.91")
				|| transferSyntax.equals("1.2.840.10008.1.2.4.92") || transferSyntax.equals("1.2.840.10008.1.2.4.93")
				|| transferSyntax.equals("1.2.840.10008.1.2.4.94") || transferSyntax.equals("1.2.840.10008.1.2.4.95"))
		{
			// JPEG-2000
			readers = ImageIO.getImageReadersByFormatName("jpeg2000");
			if (!readers.hasNext())
			{
				// force bootstrap: explicitly register plug-ins
				ImageIO.scanForPlugins();
				readers = ImageIO.getImageReadersByFormatName("jpeg2000");
			}
			while (readers.hasNext() && reader == null)
			{
				reader = (javax.imageio.ImageReader) readers.next();
				// A J2KImageReader is preferred. If none is found, any registered jpeg2000 reader
				// is taken.
				if (reader.toString().indexOf("J2KImageReader@") == -1)
					reader = null;
			}
			if (reader == null)
			{
				readers = ImageIO.getImageReadersByFormatName("jpeg2000");
				if (readers.hasNext())
					reader = (javax.imageio.ImageReader) readers.next();
			}
		}
		else
		{
			// generic JPEG
			readers = ImageIO.getImageReadersByFormatName("jpeg");

			if (!readers.hasNext())
			{
				// force bootstrap: explicitly register plug-ins
				ImageIO.scanForPlugins();
				readers = ImageIO.getImageReadersByFormatName("jpeg");
			}
			while (readers.hasNext() && reader == null)
			{
				reader = (javax.imageio.ImageReader) readers.next();
				if (reader.toString().indexOf("CLibJPEGImageReader") == -1)
				{
					reader = null;
				}
			}
			// fall back to any JPEG reader for data up to 8 bits
			if (reader == null && bitsStored <= 8)
			{
				readers = ImageIO.getImageReadersByFormatName("jpeg");
				if (readers.hasNext())
					reader = (javax.imageio.ImageReader) readers.next();
			}
		}
		return reader;
	}

	/**
	 * Maps palette indexes to interleaved RGB bytes through the red, green and blue palette color lookup tables.
	 * 
	 * @param pixels
	 *        The 8-bit palette indexes
	 * @return The array after application of the LUT
	 */
	public byte[] applyPaletteLut(DicomImage x, byte[] pixels, int offset, int width, int height)
	{
		int length, redBits, greenBits, blueBits;
		int i;
		byte[] r, g, b;
		byte[] pixels24 = null;
		BufferPool cache = ServiceLocator.getBufferPool();

		// get the R palette descriptor
		DataElement de = dataSet.getElement("0028,1101");

		// A first value of 0 in a palette descriptor means 65536 entries. The third value is the
		// entry bit depth.
		length = ((UnsignedShortElement) de).getValues()[0];
		if (length == 0)
		{
			length = 65536;
		}
		redBits = ((UnsignedShortElement) de).getValues()[2];

		// get the G palette descriptor
		de = dataSet.getElement("0028,1102");

		length = ((UnsignedShortElement) de).getValues()[0];
		if (length == 0)
		{
			length = 65536;
		}
		greenBits = ((UnsignedShortElement) de).getValues()[2];

		// get the B palette descriptor
		de = dataSet.getElement("0028,1103");

		length = ((UnsignedShortElement) de).getValues()[0];
		if (length == 0)
		{
			length = 65536;
		}
		blueBits = ((UnsignedShortElement) de).getValues()[2];

		// construct the R LUT; 16-bit entries are reduced to their high byte
		de = dataSet.getElement("0028,1201");
		// For 16-bit entries only the high byte is kept, so 0x1234 becomes 0x12.
		if (redBits == 16)
		{
			int[] data;
			if (de.getValueRepresentation().equalsIgnoreCase("US"))
				data = ((UnsignedShortElement) de).getValues();
			else
				data = ((OtherWordElement) de).getIntValues();

			r = new byte[data.length];
			for (i = 0; i < data.length; i++)
				r[i] = (byte) (data[i] / 256);
		}
		else
			r = ((OtherWordElement) de).getSwappedBytes();

		// construct the G LUT
		de = dataSet.getElement("0028,1202");

		if (greenBits == 16)
		{
			int[] data;
			if (de.getValueRepresentation().equalsIgnoreCase("US"))
				data = ((UnsignedShortElement) de).getValues();
			else
				data = ((OtherWordElement) de).getIntValues();

			g = new byte[data.length];
			for (i = 0; i < data.length; i++)
				g[i] = (byte) (data[i] / 256);
		}
		else
			g = ((OtherWordElement) de).getSwappedBytes();

		// construct the B LUT
		de = dataSet.getElement("0028,1203");

		if (blueBits == 16)
		{
			int[] data;
			if (de.getValueRepresentation().equalsIgnoreCase("US"))
				data = ((UnsignedShortElement) de).getValues();
			else
				data = ((OtherWordElement) de).getIntValues();

			b = new byte[data.length];
			for (i = 0; i < data.length; i++)
				b[i] = (byte) (data[i] / 256);
		}
		else
			b = ((OtherWordElement) de).getSwappedBytes();
		de = null;

		// create the 3*8 byte array
		if (cache != null)
			pixels24 = cache.obtainBytes(width * height * 3);
		else
			pixels24 = new byte[width * height * 3];

		for (i = 0; i < width * height; i++)
		{
			// The index is masked to 0..255, so byte 0xFF reads as 255 rather than -1.
			int index = ((int) pixels[i]) & 0x00FF;
			// values beyond the end of a LUT map to its last entry
			pixels24[i * 3] = (byte) (r[Math.min(index, r.length - 1)]);
			pixels24[i * 3 + 1] = (byte) (g[Math.min(index, g.length - 1)]);
			pixels24[i * 3 + 2] = (byte) (b[Math.min(index, b.length - 1)]);
		}
		return pixels24;
	}

	/**
	 * Copies the first band of an image into a byte array.
	 * 
	 * @param img
	 *        The image to read
	 * @return The 8-bit samples, row by row
	 */
	protected byte[] toByteArray(DicomImage x, RenderedImage img)
	{
		int i, j;

		BufferPool cache = ServiceLocator.getBufferPool();

		// get the size of the image to transform
		Raster r = img.getData();
		int width = r.getWidth();
		int height = r.getHeight();

		byte[] pixels = null;
		if (cache != null)
			pixels = cache.obtainBytes(width * height);
		else
			pixels = new byte[width * height];
		// The samples are stored row-major. Casting to byte keeps only the low 8 bits of each
		// sample.
		for (j = 0; j < height; j++)
			for (i = 0; i < width; i++)
				pixels[j * width + i] = (byte) r.getSample(i, j, 0);

		return pixels;
	}

	/**
	 * Copies the first band of an image into a short array.
	 * 
	 * @param img
	 *        The image to read
	 * @return The 16-bit samples, row by row
	 */
	protected short[] toShortArray(DicomImage x, RenderedImage img)
	{
		int i, j;

		BufferPool cache = ServiceLocator.getBufferPool();

		// get the size of the image to transform
		Raster r = img.getData();
		int width = r.getWidth();
		int height = r.getHeight();

		short[] pixels = null;
		if (cache != null)
			pixels = cache.obtainShorts(width * height);
		else
			pixels = new short[width * height];
		// Casting to short keeps only the low 16 bits of each sample.
		for (j = 0; j < height; j++)
			for (i = 0; i < width; i++)
				pixels[j * width + i] = (short) r.getSample(i, j, 0);

		return pixels;
	}

	/**
	 * Makes an array of interleaved RGB components from an RGB or YCbCr image.
	 * 
	 * @param img
	 *        The image to render into the byte array
	 * @return The RGB bytes, or null for other color spaces
	 */
	public byte[] toRgbBytes(DicomImage x, RenderedImage img)
	{
		byte[] rgb = null;
		int type = img.getColorModel().getColorSpace().getType();
		Raster r = img.getData();
		SampleModel sampleModel = r.getSampleModel();
		int width = r.getWidth();
		int height = r.getHeight();

		// use the raster data directly if it is already interleaved RGB
		if (type == ColorSpace.TYPE_RGB && sampleModel instanceof ComponentSampleModel)
		{
			ComponentSampleModel componentSampleModel = (ComponentSampleModel) sampleModel;
			int[] bandOffsets = componentSampleModel.getBandOffsets();
			// The raster's own array is returned only when the layout is exactly R, G, B
			// interleaved with no padding.
			if (componentSampleModel.getNumBands() == 3 && bandOffsets[0] == 0 && bandOffsets[1] == 1 && bandOffsets[2] == 2 && componentSampleModel.getPixelStride() == 3 && componentSampleModel.getScanlineStride() == width * 3)
			{
				DataBuffer buf = r.getDataBuffer();
				if (buf instanceof DataBufferByte)
				{
					// This array belongs to the raster and was not taken from the pool.
					rgb = ((DataBufferByte) buf).getData();
					if (rgb.length != width * height * 3)
						rgb = null;
					else
						return rgb; // ready
				}
			}
		}

		// get an RGB buffer to return
		BufferPool cache = ServiceLocator.getBufferPool();
		if (cache != null)
			rgb = cache.obtainBytes(width * height * 3);
		else
			rgb = new byte[width * height * 3];

		int x0, y0;
		int index;
		int c;

		int i;
		// converters
		final double k00 = 1.402;
		final double k01 = -0.34414;
		final double k02 = -0.71414;
		final double k03 = 1.772;

		index = 0;

		// copy RGB samples
		if (type == ColorSpace.TYPE_RGB)
		{
			for (y0 = 0; y0 < height; y0++)
				for (x0 = 0; x0 < width; x0++)
				{
					for (c = 0; c < 3; c++)
						rgb[index++] = (byte) (r.getSample(x0, y0, c) & 0x00FF);
				}
			// The band values are masked to 0..255 before they are narrowed to bytes.
			return rgb;
		}

		// Color spaces other than RGB and YCbCr return null. Nothing has been written into the
		// buffer in that case.
		if (type != ColorSpace.TYPE_YCbCr)
		{
			// unsupported color space
			return null;
		}

		// convert YCbCr samples to RGB
		int Cr, Cb;
		int r0, g0, b0;
		for (y0 = 0; y0 < height; y0++)
			for (x0 = 0; x0 < width; x0++)
			{
				i = r.getSample(x0, y0, 0) & 0x00FF;
				Cb = r.getSample(x0, y0, 1) & 0x00FF;
				Cr = r.getSample(x0, y0, 2) & 0x00FF;

				// These are the same coefficients as the native-path YBR conversion, so both paths
				// give the same RGB.
				r0 = (int) (i + k00 * (Cr - 128));
				g0 = (int) (i + k01 * (Cb - 128) + k02 * (Cr - 128));
				b0 = (int) (i + k03 * (Cb - 128));

				// clamp to 0..255
				r0 = Math.min(Math.max(r0, 0), 255);
				g0 = Math.min(Math.max(g0, 0), 255);
				b0 = Math.min(Math.max(b0, 0), 255);
				rgb[index++] = (byte) r0;
				rgb[index++] = (byte) g0;
				rgb[index++] = (byte) b0;
			}
		return rgb;
	}

	private static int frameLength(int cols, int rows, int samples) throws LoadException
	{
		long n = (long) cols * rows * samples;
		// The product is computed as a long, so 70000 x 70000 is detected as exceeding the int
		// range instead of wrapping.
		if (cols < 0 || rows < 0 || n > Integer.MAX_VALUE)
			throw new LoadException("Invalid frame dimensions " + cols + "x" + rows);
		return (int) n;
	}
}
