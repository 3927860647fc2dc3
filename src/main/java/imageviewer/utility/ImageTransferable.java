/*
 * Offers a single image as transferable data in exactly one flavor, DataFlavor.imageFlavor.
 */
package imageviewer.utility;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

class ImageTransferable
	implements Transferable
{
	private DataFlavor[] flavors;

	private BufferedImage image;

	public ImageTransferable(BufferedImage image)
	{
		flavors = new DataFlavor[] {DataFlavor.imageFlavor};
		this.image = image;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// Flavors are compared by reference to the shared imageFlavor constant, so any other
		// flavor object gets an UnsupportedFlavorException.
		if(flavor == DataFlavor.imageFlavor)
			return image;
		else throw new UnsupportedFlavorException(flavor);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor == DataFlavor.imageFlavor;
	}
}
