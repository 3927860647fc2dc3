/*
 * Shows one DicomImage in a print-layout cell and paints its overlays scaled to that cell, whose
 * size comes from the PrintLayoutPanel settings. setImage and setImageWithZoom replace the image
 * under imageLock, move this panel's image and series listeners to the new image, and queue the
 * repaint or rescale on the event thread. They notify image listeners only after the lock is
 * released. paintComponent takes the same lock, so a paint does not run in the middle of either
 * setter's swap. Mouse, wheel and drop input all go to one ViewerInputHandler that initialize
 * installs.
 */
package imageviewer.print;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;
import imageviewer.display.ImagePanel;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.DashedBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.dnd.DropTarget;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.SeriesListener2;
import elrono.model.Study;
import elrono.cadmarker.AnnotationGroup;
import elrono.cadmarker.Combination;
import elrono.cadmarker.HangingProtocolFrame;
import elrono.util.StringUtil;

public class AnnotationManager extends ImagePanel implements SeriesListener2 {
   /**
    * Supplies page width and height, rows, columns and border color for painting, and the
    * controller that getStudyPanel reads; getStudyPanel returns null when this is null.
    */
   protected PrintLayoutPanel settings;
   /**
    * Stays null until initialize runs, which is why release checks it before removing listeners.
    */
   protected ViewerInputHandler mouseHandler = null;

   public AnnotationManager(ImageViewer imageViewer, PrintLayoutPanel settings, int selectedIndex) {
      super(imageViewer, selectedIndex);
      this.settings = settings;
   }

   @Override
   public void initialize() {
      super.initialize();
      // One handler object serves mouse clicks, motion, the scroll pane's wheel events and
      // drag-and-drop.
      this.mouseHandler = new ViewerInputHandler(this.viewer, this);
      this.addMouseListener(this.mouseHandler);
      this.addMouseMotionListener(this.mouseHandler);
      this.scrollPane.addMouseWheelListener(this.mouseHandler);
      // Action mask 3 is DnDConstants.ACTION_COPY_OR_MOVE; constructing the DropTarget attaches it
      // to this component, so no reference needs to be kept.
      new DropTarget(this, 3, this.mouseHandler);
   }

   @Override
   public void release() {
      super.release();
      if (this.mouseHandler != null) {
         this.removeMouseListener(this.mouseHandler);
         this.removeMouseMotionListener(this.mouseHandler);
      }
   }

   @Override
   public ScreenDisplayPanel getStudyPanel() {
      ScreenDisplayPanel panel = null;
      if (this.settings != null) {
         panel = this.settings.getController().getContext().getScreenDisplayPanel();
      }

      return panel;
   }

   @Override
   public Study getSeries() {
      // Returns the Study of the current image's stack, or null when there is no image or the
      // image has no stack.
      if (this.image != null) {
         Series series = this.image.getImageStack();
         if (series != null) {
            return series.getStudy();
         }
      }

      return null;
   }

   @Override
   public void onImageAdded(Series series, DicomImage addedImage) {
      // Any image added to the watched series triggers a repaint, even if it is not the image
      // shown.
      this.repaint();
   }

   @Override
   public void onImageReplaced(Series series, DicomImage oldImage, DicomImage newImage) {
      // Only a replacement of the image currently shown swaps it in, through setImage with update
      // true; oldImage must be non-null here.
      if (oldImage.equals(this.image)) {
         this.setImage(newImage, true);
      }

   }

   @Override
   public void onSelectionChanged(Series series, boolean selected) {
   }

   @Override
   public void onHiddenChanged(Series series, boolean hidden) {
   }

   // moves this panel's listeners from the old image and its stack to the new ones
   @Override
   protected void swapImageListeners(DicomImage oldImage, DicomImage newImage) {
      // Nothing happens when both images are equal and non-null, or when both are null. Otherwise
      // listeners come off the old image and its stack and go onto the new ones, so each swap
      // leaves this panel registered on one image only.
      if (oldImage == null || !oldImage.equals(newImage)) {
         if (oldImage != null || newImage != null) {
            if (oldImage != null) {
               oldImage.removeListener(this);
               if (oldImage.getImageStack() != null) {
                  oldImage.getImageStack().removeListener(this);
               }
            }

            if (newImage != null) {
               newImage.addListener(this);
               if (newImage.getImageStack() != null) {
                  newImage.getImageStack().addListener(this);
               }
            }
         }
      }
   }

   public PrintLayoutPanel getSettings() {
      return this.settings;
   }

   @Override
   public void setImage(DicomImage newImage, boolean update) {
      // The old and new images are captured inside the lock so the later comparison uses the exact
      // pair that was swapped.
      DicomImage previousImage = null;
      DicomImage currentImage = null;
      synchronized(this.imageLock) {
         previousImage = this.image;
         currentImage = newImage;
         this.image = newImage;
         this.swapImageListeners(previousImage, currentImage);
         // Rendering happens under the lock, before the deferred repaint task is queued for the
         // event thread.
         this.renderImage();
         GUIUtil.runOnEventThread(new DeferredRepaintTask(this, update), false);
      }

      // Listeners are notified outside the synchronized block, so their code runs without
      // imageLock held, and only when StringUtil.areEqual reports the two images differ.
      if (!StringUtil.areEqual(previousImage, currentImage)) {
         this.notifyImageChanged(this, previousImage, currentImage);
      }

   }

   @Override
   public void setImageWithZoom(DicomImage newImage, float zoom, boolean applyZoom, boolean update) {
      DicomImage previousImage = null;
      DicomImage currentImage = null;
      synchronized(this.imageLock) {
         previousImage = this.image;
         currentImage = newImage;
         this.image = newImage;
         this.swapImageListeners(previousImage, currentImage);
         // Unlike setImage there is no renderImage call here; zoom, applyZoom, the image and
         // update all go to the ScaleUpdateTask run on the event thread.
         GUIUtil.runOnEventThread(new ScaleUpdateTask(this, zoom, applyZoom, newImage, update), false);
      }

      if (!StringUtil.areEqual(previousImage, currentImage)) {
         this.notifyImageChanged(this, previousImage, currentImage);
      }

   }

   @Override
   public void paintComponent(Graphics graphics) {
      // While imageLock is null nothing is painted at all.
      if (this.imageLock != null) {
         synchronized(this.imageLock) {
            Graphics2D g2 = (Graphics2D)graphics;
            // Reset on every paint before any layer is drawn.
            this.iconBandHeight = 0;
            // Shows the cross-hatched grid when there is no image, or when an image of type 1 or
            // higher has no rendering yet; type 0 images skip this rendering check and
            // checkRendering.
            if (this.image == null || this.image.getImageType() >= 1 && this.rendering == null) {
               this.paintGrid(g2);
               return;
            }

            Study study = this.getSeries();
            if (this.image.getImageType() >= 1) {
               this.checkRendering();
            }

            this.updateOffsets();
            this.paintBackground(g2);
            // Adding 0.5 before the int cast rounds to the nearest pixel: a width of 513 at zoom
            // 0.75 gives 384.75 + 0.5 = 385.25, so 385.
            int scaledWidth = (int)(this.image.getDisplayImage().getWidth() * this.zoomFactor + 0.5D);
            int scaledHeight = (int)(this.image.getDisplayImage().getHeight() * this.zoomFactor + 0.5D);
            Rectangle2D.Double imageBounds = new Rectangle2D.Double(this.offsetX, this.offsetY, scaledWidth, scaledHeight);
            Rectangle2D.Double viewBounds = new Rectangle2D.Double(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
            // The visible part of the image is the intersection of the view rectangle and the
            // scaled image rectangle.
            Rectangle2D.Double visibleBounds = (Rectangle2D.Double)viewBounds.createIntersection(imageBounds);
            // size of one page cell, and the part of it the visible image covers
            double cellWidth = this.settings.getPageWidth() / this.settings.getColumns();
            double cellHeight = this.settings.getPageHeight() / this.settings.getRows();
            // Scales the cell by the fraction of the view the image covers: a page width of 800
            // over 2 columns gives 400, and a visible width of 300 in a 600-wide view gives 200.
            double visibleCellWidth = cellWidth * (visibleBounds.width / viewBounds.width);
            double visibleCellHeight = cellHeight * (visibleBounds.height / viewBounds.height);
            // Layers tied to the image get the full cell bounds, while watermark and labels get
            // the visible-cell bounds.
            Rectangle2D.Double cellBounds = new Rectangle2D.Double(0.0D, 0.0D, cellWidth, cellHeight);
            Rectangle2D.Double visibleCellBounds = new Rectangle2D.Double(0.0D, 0.0D, visibleCellWidth, visibleCellHeight);

            try {
               // Text and shapes are antialiased, while rendering, alpha interpolation and color
               // rendering favor speed.
               g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
               g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
               g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
               g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
               g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
               g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
               this.paintPlaceholder(g2, imageBounds, viewBounds);
               // The overlay-text frame found for this image's data set feeds ruler ticks, side
               // labels and corner labels.
               HangingProtocolFrame overlayTexts = UserSettings.getInstance().getOverlayTexts().findOverlayText(this.image.getDataSet());
               // Only images of type 1 or higher get these overlay layers; type 0 images get just
               // the placeholder, watermark and side labels.
               if (this.image.getImageType() >= 1) {
                  this.getSharedHelper().paintElements(g2, this.image, imageBounds, viewBounds, cellBounds, this.zoomFactor, false);
                  this.getSharedHelper().paintGraphics(g2, this.image, imageBounds, viewBounds, cellBounds, this.zoomFactor, false, true);
                  this.getSharedHelper().paintReferenceObjects(g2, this.image, null, imageBounds, viewBounds, cellBounds, this.zoomFactor, false, this.selectionStart, this.startMarkers, this.endMarkers);
                  this.getSharedHelper().paintRulerTicks(g2, overlayTexts, this.image, imageBounds, viewBounds, cellBounds, this.zoomFactor, false);
                  // Hit areas are rebuilt on every paint, one AnnotationGroup per selected
                  // Combination at the current zoom, so they follow zoom changes. They are cleared
                  // even when nothing is selected, so earlier groups disappear.
                  this.hitAreas.clear();
                  if (study != null && study.getSelectionCount() > 0) {
                     ArrayList selection = study.getSelection();

                     // The null check in the loop condition lets a null selection list end the
                     // loop at once.
                     for(int index = 0; selection != null && index < selection.size(); ++index) {
                        Combination combination = (Combination)selection.get(index);
                        AnnotationGroup group = combination.buildGroups(this.image, this.zoomFactor);
                        this.hitAreas.add(group);
                     }

                     this.getSharedHelper().paintItems(g2, this.image, this.hitAreas, imageBounds, viewBounds, cellBounds, this.zoomFactor, false);
                  }
               }

               this.getSharedHelper().paintWatermark(g2, imageBounds, visibleBounds, visibleCellBounds);
               this.getSharedHelper().paintSideLabels(g2, overlayTexts, this, imageBounds, visibleBounds, visibleCellBounds, this.repaintQueued, this.zoomFactor, false);
               if (this.image.getImageType() >= 1) {
                  this.getSharedHelper().paintCornerLabels(g2, overlayTexts, this.image, imageBounds, visibleBounds, visibleCellBounds, this.repaintQueued, false);
                  this.getSharedHelper().paintSecondaryElements(g2, this.image, imageBounds, viewBounds, cellBounds, this.zoomFactor, false);
                  this.getSharedHelper().paintElementBorders(g2, this.image, imageBounds, viewBounds, cellBounds, this.zoomFactor, false);
                  this.getSharedHelper().paintShapes(g2, this.image, imageBounds, viewBounds, cellBounds, this.zoomFactor, true);
               }
            } catch (Exception e) {
               ;
            }

         }
      }
   }

   // fills the panel with the border color and a diagonal cross-hatch
   protected void paintGrid(Graphics2D g2) {
      // The caller's color is saved here and restored at the end.
      Color previousColor = g2.getColor();
      g2.setColor(this.settings.getBorderColor());
      g2.fillRect(0, 0, this.getWidth(), this.getHeight());
      g2.setColor(Color.LIGHT_GRAY);

      int spacing = 20;
      for(int x = -this.getHeight(); x < this.getWidth(); x += spacing) {
         g2.drawLine(x, 0, x + this.getHeight(), this.getHeight());
      }

      for(int x = this.getWidth() + this.getHeight(); x > 0; x -= spacing) {
         g2.drawLine(x, 0, x - this.getHeight(), this.getHeight());
      }

      // Width and height minus 1 keep the one-pixel outline inside the component's bounds.
      g2.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
      g2.setColor(previousColor);
   }

   @Override
   public void showFocusBorder() {
      for(Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(); focusOwner != null; focusOwner = focusOwner.getParent()) {
      }

      Object target = null;
      // The focus indicator is a dashed border in RGB 110, 188, 235 set on the scroll pane, not on
      // this panel.
      DashedBorder border = new DashedBorder(new Color(110, 188, 235));
      this.getScrollPane().setBorder(border);
   }
}
