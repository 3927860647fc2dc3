package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.cache.BufferPool;
import elrono.dicom.DataElement;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

/**
 * Pixel data decoder for frames whose pixel data is read as 16-bit words.
 */
public class PixelDataDecoder extends PixelDataDecoder2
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
		try
		{
			// get the frame as a set of short
			short[] pixelData = null;
			// Only this transfer syntax mode arrives as raw bytes that must be turned into shorts.
			// Every other mode is read directly as 16-bit words.
			if (dataSet.getTransferSyntaxMode() == 171)
			{
				// the raw bytes have to be converted into words
				BufferPool cache = ServiceLocator.getBufferPool();
				byte[] bytes = x.getRawBytes();
				// The byte array is no longer needed once converted, so it can go back to the pool
				// straight away.
				pixelData = bytesToShorts(bytes);
				if (cache != null)
					cache.recycleBytes(bytes);
			}
			else
				pixelData = x.getPixelsAsShort();
			if (pixelData == null)
				throw new LoadException("Pixel Data for frame # " + x.getStackIndex() + " is not available");

			// burn overlays
			DataElement burnedOverlays = dataSet.getElement("6000,0010");
			// Overlays are burned into the word array before rendering, so they end up as image
			// pixels rather than as a separate layer.
			if (burnedOverlays != null && burnedOverlays.getValueLength() >= 2)
				burnOverlayInto16Bit(pixelData, x);

			return renderSigned16(pixelData, x);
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
}
