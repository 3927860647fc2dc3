/*
 * Holds an ImageViewer and a SettingsDialog for subclasses, plus a ready flag that markReady sets
 * to true; the three capability queries all answer true here.
 */
package imageviewer.hangingprotocol;

import imageviewer.ImageViewer;

import javax.swing.JPanel;

public class ViewerPanel extends JPanel {

  protected ImageViewer viewer = null;
  protected SettingsDialog overlay = null;

  protected boolean ready = false;

  public ViewerPanel(ImageViewer viewer, SettingsDialog overlay) {
    this.viewer = viewer;
    this.overlay = overlay;
  }

  public SettingsDialog getOverlay() {
    return overlay;
  }

  public void markReady() {
    ready = true;
  }

  public boolean isEditable() {
    return true;
  }

  public boolean isRemovable() {
    return true;
  }

  public boolean isSelectable() {
    return true;
  }
}
