/*
 * Unpacks a frame's raw bytes bit by bit into one short per pixel, using the data set's columns,
 * rows and bit layout, then hands the array to renderSigned16.
 */
package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.dataset.DataSet;
import elrono.exception.LoadException;
import elrono.model.DicomImage;

/**
 * Pixel data decoder for grayscale frames whose cells are packed into a bit stream (bits
 * allocated other than 8 or 16, e.g. 12 or 1). Cell i starts at bit i * bitsAllocated, least
 * significant bit first; its value is the bitsStored bits that end at the high bit, sign
 * extended for signed pixel data. The values are rendered as 16 bit grayscale.
 */
public class PackedDecoder extends PixelDataDecoder2
{
	@Override
	public void prepareFrame(DicomImage x)
	{
		x.setPositionInSeries(16);
		x.setInterpolation(1);
	}

	@Override
	public RenderedImage decodeFrame(DicomImage x) throws LoadException
	{
		DataSet ds = x.getDataSet();
		byte[] raw = x.getRawBytes();
		if (raw == null)
			throw new LoadException("Pixel Data for frame # " + x.getStackIndex() + " is not available");
		int count = ds.getColumns() * ds.getRows();
		int allocated = ds.getBitsAllocated();
		int stored = ds.getBitsStored();
		// low is the first stored bit: a high bit of 11 with 12 bits stored gives 0.
		int low = ds.getHighBit() + 1 - stored;
		boolean signed = ds.getPixelRepresentation() == 1;
		if (allocated <= 0 || allocated > 16 || stored <= 0 || low < 0)
			throw new LoadException("Unsupported pixel cell of " + allocated + " bits");
		// The long product keeps large frames from overflowing int; 512 x 512 cells of 12 bits
		// need 393216 bytes.
		if ((long) count * allocated > (long) raw.length * 8)
			throw new LoadException("Pixel Data for frame # " + x.getStackIndex() + " is too short");
		short[] pixels = new short[count];
		for (int i = 0; i < count; i++)
		{
			long bit = (long) i * allocated;
			int cell = 0;
			// Bit b of a cell is read from byte bit / 8 at position bit % 8, so with 12 bits
			// allocated, cell 1 starts at bit 4 of byte 1.
			for (int b = 0; b < allocated; b++, bit++)
				if ((raw[(int) (bit >> 3)] & (1 << (bit & 7))) != 0)
					cell |= 1 << b;
			int value = (cell >> low) & ((1 << stored) - 1);
			// A signed cell takes two's complement at the stored width: 12 stored bits with the
			// value 0xFFF give -1.
			if (signed && (value & (1 << (stored - 1))) != 0)
				value -= 1 << stored;
			pixels[i] = (short) value;
		}
		return renderSigned16(pixels, x);
	}
}
