/*
 * Turns a palette-color frame into 24-bit RGB by looking up every stored pixel value in three
 * per-channel tables taken from the data set. decodeFrame reads the pixels as bytes or shorts
 * depending on bits stored, then the red, green and blue descriptors and table data. It builds
 * byte tables, plus int tables when entries are 16 bits wide, and writes interleaved RGB triples
 * into a pooled or fresh buffer. Overlays are then painted in and the buffer is wrapped as an
 * image. lutIndex is the clamp that turns a pixel value into a table slot, and the RLE palette
 * decoder calls it too.
 */
package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.DicomShortElement;
import elrono.dicom.OtherWordElement;
import elrono.dicom.UnsignedShortElement;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

public class PaletteDecoder extends PixelDataDecoder2 {

	@Override
	public void prepareFrame(DicomImage frame) {
		// Position 8 and interpolation 2 are set unconditionally, whatever range the pixel values
		// cover.
		frame.setPositionInSeries(8);
		frame.setInterpolation(2);
	}

	@Override
	public RenderedImage decodeFrame(DicomImage frame) throws LoadException {

		Object[] lutSwappedData = null;
		byte[] rawData8 = null;
		Object[] lutData8 = null;
		short[] rawData16 = null;
		short[] lutData16 = null;
		byte[] lut8Red = null;
		byte[] lut8Green = null;
		byte[] lut8Blue = null;
		int[] lut16Red = null;
		int[] lut16Green = null;
		int[] lut16Blue = null;
		int redSize = 0;
		int greenSize = 0;
		int blueSize = 0;
		int redDescBits = 0;
		int greenDescBits = 0;
		int blueDescBits = 0;
		int redFirstMapped = 0;
		int greenFirstMapped = 0;
		int blueFirstMapped = 0;

		int lutEntries = 0;

		BufferPool byteArrayMgr = ServiceLocator.getPixelOps();

		DataSet ds = frame.getDataSet();
		int columns = ds.getColumns();
		int rows = ds.getRows();

		try {

			// Bits stored of exactly 8 selects the byte path and any other value reads shorts, so
			// only one of rawData8 and rawData16 is ever filled.
			if (dataSet.getBitsStored() == 8) {
				rawData8 = frame.getRawBytes();
			} else {
				rawData16 = frame.getPixelsAsShort();
			}

			if (rawData8 == null && rawData16 == null) {
				throw new LoadException("Pixel Data for frame # "
						+ frame.getStackIndex() + " is not available");
			}

			// Descriptor values: entry count, first mapped value, bits per entry
			DataElement element3 = dataSet.getElement("0028,1101");
			// The descriptor may arrive as either short type; if it is absent or of another type,
			// count, first mapped value and bit depth all stay 0.
			if (element3 instanceof UnsignedShortElement) {
				lutEntries = (int) ((UnsignedShortElement) element3).getValues()[0];
				redFirstMapped = (int) ((UnsignedShortElement) element3).getValues()[1];
				redDescBits = (int) ((UnsignedShortElement) element3).getValues()[2];
			} else if (element3 instanceof DicomShortElement) {
				lutEntries = (int) ((DicomShortElement) element3).getValues()[0];
				redFirstMapped = (int) ((DicomShortElement) element3).getValues()[1];
				redDescBits = (int) ((DicomShortElement) element3).getValues()[2];
			}
			// A descriptor entry count of 0 means 65536 entries, as DICOM defines it for tables
			// indexed by 16-bit values.
			if (lutEntries == 0) {
				lutEntries = 65536;
			}

			// Each descriptor overwrites lutEntries, so the blue descriptor's count is the one the
			// data-length checks below compare against.
			DataElement element4 = dataSet.getElement("0028,1102");
			if (element4 instanceof UnsignedShortElement) {
				lutEntries = (int) ((UnsignedShortElement) element4).getValues()[0];
				greenFirstMapped = (int) ((UnsignedShortElement) element4).getValues()[1];
				greenDescBits = (int) ((UnsignedShortElement) element4).getValues()[2];
			} else if (element4 instanceof DicomShortElement) {
				lutEntries = (int) ((DicomShortElement) element4).getValues()[0];
				greenFirstMapped = (int) ((DicomShortElement) element4).getValues()[1];
				greenDescBits = (int) ((DicomShortElement) element4).getValues()[2];
			}
			if (lutEntries == 0) {
				lutEntries = 65536;
			}

			DataElement element5 = dataSet.getElement("0028,1103");
			if (element5 instanceof UnsignedShortElement) {
				lutEntries = (int) ((UnsignedShortElement) element5).getValues()[0];
				blueFirstMapped = (int) ((UnsignedShortElement) element5).getValues()[1];
				blueDescBits = (int) ((UnsignedShortElement) element5).getValues()[2];
			} else if (element5 instanceof DicomShortElement) {
				lutEntries = (int) ((DicomShortElement) element5).getValues()[0];
				blueFirstMapped = (int) ((DicomShortElement) element5).getValues()[1];
				blueDescBits = (int) ((DicomShortElement) element5).getValues()[2];
			}
			if (lutEntries == 0) {
				lutEntries = 65536;
			}

			DataElement element49 = dataSet.getElement("0028,1201");
			// With 16-bit entries the full table is kept in lut16Red, and an 8-bit copy keeps the
			// high byte of each entry, e.g. 0xABCD / 256 = 0xAB.
			if (redDescBits == 16) {
				lut16Red = ((OtherWordElement) element49).getIntValues();
				lut8Red = new byte[lut16Red.length];
				for (int i = 0; i < lut16Red.length; i++) {
					lut8Red[i] = (byte) (lut16Red[i] / 256);
				}
			} else {
				// For 8-bit entries the element length picks the layout: one byte per entry is
				// used as swapped bytes, and two bytes per entry keeps the low byte of each short;
				// any other length leaves lut8Red null.
				if (element49.getValueLength() == lutEntries) {
					lut8Red = ((OtherWordElement) element49).getSwappedBytes();
				} else if (element49.getValueLength() == lutEntries * 2) {
					lutData16 = ((OtherWordElement) element49).getShortValues();
					lut8Red = new byte[lutData16.length];
					for (int i = 0; i < lutData16.length; i++) {
						// Only the low byte survives, e.g. 0x12FF becomes 0xFF.
						lut8Red[i] = (byte) (lutData16[i] & 0xFF);
					}
				}

			}
			// Green follows the same depth and length rules as red.
			DataElement element50 = dataSet.getElement("0028,1202");
			if (greenDescBits == 16) {
				lut16Green = ((OtherWordElement) element50).getIntValues();
				lut8Green = new byte[lut16Green.length];
				for (int i = 0; i < lut16Green.length; i++) {
					lut8Green[i] = (byte) (lut16Green[i] / 256);
				}
			} else {
				if (element50.getValueLength() == lutEntries) {
					lut8Green = ((OtherWordElement) element50).getSwappedBytes();
				} else if (element50.getValueLength() == lutEntries * 2) {
					lutData16 = ((OtherWordElement) element50).getShortValues();
					lut8Green = new byte[lutData16.length];
					for (int i = 0; i < lutData16.length; i++) {
						lut8Green[i] = (byte) (lutData16[i] & 0xFF);
					}
				}

			}
			// Blue follows the same depth and length rules as red.
			DataElement element51 = dataSet.getElement("0028,1203");
			if (blueDescBits == 16) {
				lut16Blue = ((OtherWordElement) element51).getIntValues();
				lut8Blue = new byte[lut16Blue.length];
				for (int i = 0; i < lut16Blue.length; i++) {
					lut8Blue[i] = (byte) (lut16Blue[i] / 256);
				}
			} else {
				if (element51.getValueLength() == lutEntries) {
					lut8Blue = ((OtherWordElement) element51).getSwappedBytes();
				} else if (element51.getValueLength() == lutEntries * 2) {
					lutData16 = ((OtherWordElement) element51).getShortValues();
					lut8Blue = new byte[lutData16.length];
					for (int i = 0; i < lutData16.length; i++) {
						lut8Blue[i] = (byte) (lutData16[i] & 0xFF);
					}
				}

			}

			DataElement elDataLut = null;

			byte[] data = null;
			if (byteArrayMgr != null) {
				// Three bytes per pixel, so a 512 x 512 frame needs 786432 bytes; the pool is used
				// when the locator supplies one.
				data = byteArrayMgr.obtainBytes(columns * rows * 3);
			} else {
				data = new byte[columns * rows * 3];
			}

			// The branches are tried in order: 16-bit pixels with full 16-bit tables, then 16-bit
			// pixels with byte tables, then 8-bit pixels, which need all three byte tables to be
			// non-null.
			if (rawData16 != null && lut16Red != null && lut16Green != null
					&& lut16Blue != null) {

				for (int i = 0; i < columns * rows; i++) {
					// The pixel is masked to 0..65535 so negative shorts index correctly, and each
					// entry's top byte is taken, e.g. entry 0xABCD gives 0xAB.
					data[i * 3] = (byte) ((lut16Red[lutIndex(rawData16[i] & 0xFFFF, redFirstMapped, lut16Red.length)] & 0x0000FFFF) >> 8);
					data[i * 3 + 1] = (byte) ((lut16Green[lutIndex(rawData16[i] & 0xFFFF, greenFirstMapped, lut16Green.length)] & 0x0000FFFF) >> 8);
					data[i * 3 + 2] = (byte) ((lut16Blue[lutIndex(rawData16[i] & 0xFFFF, blueFirstMapped, lut16Blue.length)] & 0x0000FFFF) >> 8);
				}
			} else if (rawData16 != null && lut8Red != null && lut8Green != null
					&& lut8Blue != null) {

				for (int i = 0; i < columns * rows; i++) {
					data[i * 3] = lut8Red[lutIndex(rawData16[i] & 0xFFFF, redFirstMapped, lut8Red.length)];
					data[i * 3 + 1] = lut8Green[lutIndex(rawData16[i] & 0xFFFF, greenFirstMapped, lut8Green.length)];
					data[i * 3 + 2] = lut8Blue[lutIndex(rawData16[i] & 0xFFFF, blueFirstMapped, lut8Blue.length)];
				}
			} else if (rawData8 != null) {

				for (int i = 0; i < columns * rows; i++) {
					// Masking with 0xFF turns a stored byte of -56 back into index 200 before the
					// first mapped value is subtracted.
					data[i * 3] = lut8Red[lutIndex(rawData8[i] & 0xFF, redFirstMapped, lut8Red.length)];
					data[i * 3 + 1] = lut8Green[lutIndex(rawData8[i] & 0xFF, greenFirstMapped, lut8Green.length)];
					data[i * 3 + 2] = lut8Blue[lutIndex(rawData8[i] & 0xFF, blueFirstMapped, lut8Blue.length)];
				}
			}

			DataElement elOverlay = dataSet.getElement("6000,3000");
			// Overlays are painted only when the overlay data element exists and is non-empty, and
			// they go into the RGB buffer before it is wrapped.
			if (elOverlay != null && elOverlay.getValueLength() > 0) {
				paintOverlays(data, 0, columns, rows, false);
			}

			return toRgbImage(data, columns, rows, false);

		} catch (Throwable err) {
			// Every failure is printed; OutOfMemoryError passes through unchanged, and anything
			// else becomes a LoadException that carries only the message.
			err.printStackTrace();
			if (err instanceof OutOfMemoryError) {
				throw (OutOfMemoryError)err;
			} else {
				throw new LoadException(err.getMessage());
			}
		}

	}

	/**
	 * Shifts the value by the first mapped value and clamps it to 0..length-1. For example, value
	 * 10 with first mapped 20 gives index 0, value 300 with first mapped 0 and length 256 gives
	 * 255, and value 100 with first mapped 20 gives 80.
	 */
	static int lutIndex(int value, int firstMapped, int length) {
		int index = value - firstMapped;
		if (index < 0) {
			return 0;
		}
		if (index >= length) {
			return length - 1;
		}
		return index;
	}

}
