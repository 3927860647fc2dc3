/*
 * Observer contract for an image panel: general change, removal, or replacement of its image (old
 * and new).
 */
package imageviewer.display;

import elrono.model.DicomImage;

public abstract interface ViewListener
{

  public abstract void onPanelChanged(ImagePanel panel);

  public abstract void onPanelRemoved(ImagePanel panel);

  public abstract void onImageChanged(ImagePanel panel, DicomImage oldImage, DicomImage newImage);
}
