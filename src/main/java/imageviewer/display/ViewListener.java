package imageviewer.display;

import elrono.model.DicomImage;

/**
 * Callbacks for panel changes, removals and image swaps, with the old and new image.
 */
public abstract interface ViewListener
{

  public abstract void notifyPanelChanged(ImagePanel panel);

  public abstract void notifyPanelRemoved(ImagePanel panel);

  public abstract void notifyImageChanged(ImagePanel panel, DicomImage oldImage, DicomImage newImage);
}
