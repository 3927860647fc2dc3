/*
 * Stores nine geometry values as immutable doubles set once by the constructor. Callers must keep
 * the parameter order: spacing and thickness, then direction, then origin. Only the origin can be
 * read from outside.
 */
package imageviewer.display;

/**
 * The geometry of the image shown in a panel: pixel spacing, slice thickness, row direction and
 * origin, taken from the image when ImagePanel.getViewState is called. Manual sync scroll keeps
 * one per series in the DisplaySetTemplate and aligns panels by the change of the origin.
 */
public class ImageGeometry {

   private final double pixelSpacingX;
   private final double pixelSpacingY;
   private final double sliceThickness;
   private final double directionX;
   private final double directionY;
   private final double directionZ;
   private final double originX;
   private final double originY;
   private final double originZ;

   public ImageGeometry(
      double pixelSpacingX, double pixelSpacingY, double sliceThickness,
      double directionX, double directionY, double directionZ,
      double originX, double originY, double originZ)
   {
      this.pixelSpacingX = pixelSpacingX;
      this.pixelSpacingY = pixelSpacingY;
      this.sliceThickness = sliceThickness;
      this.directionX = directionX;
      this.directionY = directionY;
      this.directionZ = directionZ;
      this.originX = originX;
      this.originY = originY;
      this.originZ = originZ;
   }

   /**
    * getX, getY and getZ return the origin coordinates, so two instances can be compared by
    * subtracting these values axis by axis.
    */
   public double getX() {
      return originX;
   }

   public double getY() {
      return originY;
   }

   public double getZ() {
      return originZ;
   }
}
