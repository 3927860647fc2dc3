/*
 * Puts a BufferedImage on the system clipboard by wrapping it in an ImageTransferable, with this
 * instance registered as owner. copyImage is a one-call shortcut that builds a throwaway instance,
 * and losing ownership needs no clean-up.
 */
package imageviewer.utility;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

public class ImageClipboard
	implements ClipboardOwner
{
	private Clipboard clipboard;
    
    public static void copyImage(BufferedImage image)
    {
        new ImageClipboard(image);
    }
    
    public ImageClipboard(BufferedImage image)
    {
    	clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        setClipboardImage(image);
    }

    public void setClipboardImage(BufferedImage image)
    {
    	ImageTransferable trans = new ImageTransferable(image);
        clipboard.setContents(trans, this);
    }

	@Override
	public void lostOwnership(Clipboard clipboard,
		Transferable transferable)
	{
	}
}
