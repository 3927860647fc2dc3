/*
 * Bundles a labelled list of distinct DicomImage objects into a clipboard or drag-and-drop payload
 * that can be read back only inside the same JVM. The single advertised flavor is a JVM-local
 * object reference to this class, and asking for it returns the transferable itself, so receivers
 * read the images through getImageCount and getImage.
 */
package elrono.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

/**
 * Transferable that carries a set of DICOM images within the JVM.
 */
public class ImageTransferable implements Transferable
{
	private String m_label = "";
	private ArrayList m_images = new ArrayList();
	
	public void addImage(DicomImage p_image) {
		// contains uses equals, so adding an image equal to one already held keeps a single entry.
		if (!m_images.contains(p_image))
			m_images.add(p_image);
	}
	
	public int getImageCount() { return m_images.size(); }
	public DicomImage getImage(int p_number) { return (DicomImage)m_images.get(p_number); }
	
	public String getLabel() { return m_label; }
	public void setLabel(String p_label) { m_label = p_label; }
	
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// Accepts only flavors whose representation class equals this object's runtime class; any
		// other flavor throws.
		if (flavor.getRepresentationClass() != null && flavor.getRepresentationClass().equals(this.getClass()))
			return this;
		else
			throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		DataFlavor imageFlavor = null;
		imageFlavor = createImageFlavor();
		// If the flavor cannot be built, an empty array is returned and no flavor is advertised.
		return imageFlavor != null
		? new DataFlavor[] { imageFlavor }
		: new DataFlavor[]{};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		if (flavor.getRepresentationClass() != null && flavor.getRepresentationClass().equals(this.getClass()))
			return true;
		else
			return false;	
	}
	
	public static DataFlavor createImageFlavor()
	{
		DataFlavor imageFlavor = null;
		try {
			// The jvm-local-objectref MIME type makes the flavor pass the object reference itself,
			// without serialization.
			String mimeType = "application/x-java-jvm-local-objectref;class=" + ImageTransferable.class.getName();
			imageFlavor = new DataFlavor(mimeType);
		} catch (Exception ex) { 
			ex.printStackTrace();
			imageFlavor = null;
		}
		return imageFlavor;
	}
}
