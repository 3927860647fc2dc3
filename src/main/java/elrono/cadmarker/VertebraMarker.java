package elrono.cadmarker;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.Study;
import elrono.util.StringUtil;
import elrono.util.VectorMath;

/**
 * Manages vertebra markers used to label anatomical structures in images.
 * Allows getting a label, a position and a row and column. 
 * Also allows getting the associated image layer.
 */
public class VertebraMarker
{
   /** The array of vertebra labels that can be used by marker. */
   public static final String LABELS[] =
      { "C1", "C2", "C3", "C4", "C5", "C6", "C7", "T1", "T2", "T3", "T4", "T5", "T6", "T7", "T8", "T9", "T10",
        "T11", "T12", "L1", "L2", "L3", "L4", "L5", "S1", "S2", "S3", "S4", "S5" };

   /** The study containing this marker. */
   protected Study view = null;
   /** Layer containing the marker.*/
   protected Combination layer = null;
   /** The coordinates of the mark. */
   protected double coordinates[];
   /** The label of the mark. */
   protected String label;
   /** The spine column containing the marker. */
   protected int column = -1;
   /** The waypoint row, relative to its spine column. */
   protected int row = -1;
   /** 
    * Holds true when the marker is valid.
    * Initially set to false.
    */
   protected boolean valid = false;
   
   /**
    * Creates a vertebra marker.
    * @param view  The study containing the vertebra markers.
    * @param layer The current image layer.  
    * @param coordinates The coordinates of the mark.
    * @param label The label of the mark.
    */
   public VertebraMarker(Study view, Combination layer, double[] coordinates, String label)
   {
      // The coordinates array is kept by reference, so later changes made through the caller's
      // array show up here.
      this.view = view;
      this.layer = layer;
      this.coordinates = coordinates;
      this.label = label;
   }

   /**
    * Gets the index of indicated label in the LABELS array.
    * @param label The label
    * @return index When label found, otherwise -1.
    */
   public static int indexOfLabel(String label)
   {
      // Exact, case-sensitive match. A null or unknown label gives -1.
      for (int i = 0; i < LABELS.length; i++)
      {
         if (LABELS[i].equals(label)) { return i; }
      }
      return -1;
   }
   
   /**
    * Gets the waypoint row of the marker.
    * @return The waypoint row.
    */
   public int getRow()
   {
      // -1 until setRow is called.
      return row;
   }

   /**
    * Gets the spine column containing the marker.
    * @return column The spine column.
    */
   public int getColumn()
   {
      // -1 until setColumn is called.
      return column;
   }

   /**
    * Gets the 3D coordinates of mark.
    * @return coordinates The mark coordinates.
    */
   public double[] getCoordinates()
   {
      return coordinates;
   }

   /**
    * Gets the label of mark.
    * @return The mark label.
    */
   public String getLabel()
   {
      return label;
   }
   
   /**
    * Gets the current layer of the mark.
    * @return The layer.
    */
   public Combination getLayer()
   {
      return layer;
   }
   
   /**
    * Sets the coordinates of mark. 
    * @param coordinates The coordinates related to selected layer.
    */
   public void setCoordinates(double coordinates[])
   {
      // Only coordinate changes notify the study. Row and column setters do not.
      this.coordinates = coordinates;
      // notify the study of the change
      if (view != null) { view.notifyChanged(); }
   }

   /**
    * Sets the waypoint row, relative to its spine column.
    * @param row The waypoint row.
    */
   public void setRow(int row)
   {
      this.row = row;
   }

   /**
    * Sets the spine column containing the marker.
    * @param column The spine column.
    */
   public void setColumn(int column)
   {
      this.column = column;
   }
      
   /**
    * Projects this marker onto the indicated image, using 3D image coordinates.
    * @param group The AnnotationGroup for the result.
    * @param image The image to be tested.
    * @return result The result containing resulting data on success, otherwise null.
    */
   public Annotation match(AnnotationGroup group, DicomImage image)
   {
      Annotation result = null;
      int i, j;
      double dotNormalProduct;
      double waypointPos[];
      double diff[];
     
      // image geometry data
      DataSet dataSet = image.getDataSet();
      double origin[] = { image.getOriginX(), image.getOriginY(), image.getOriginZ() };
      double pixelSpacing[] = { image.getPixelSpacingX(), image.getPixelSpacingY(), image.getSliceThickness() };
      // Both axes are normalized so dot products give distances in patient units. The normal is
      // their cross product.
      VectorMath.normalize(pixelSpacing);
      double row[] = { image.getDirectionX(), image.getDirectionY(), image.getDirectionZ() };
      VectorMath.normalize(row);
      double normal[] = VectorMath.cross(pixelSpacing, row);
      double pixelColumnSpacing = image.getColumnSpacing(0, 0);
      double pixelRowSpacing = image.getRowSpacing(0, 0);
             
      // Check data
      if (image.hasUndefinedOrientation() ||
          pixelColumnSpacing == 0 || pixelRowSpacing == 0 ||
          origin[0] == Double.MAX_VALUE || origin[1] == Double.MAX_VALUE || origin[2] == Double.MAX_VALUE) { return null; }
       
      // Project the marker onto the image plane and convert it to a pixel position.
      if (StringUtil.areEqual(getLabel(), dataSet.getFrameOfReferenceUid()))
      {
         waypointPos = getCoordinates();
         diff = VectorMath.subtract(waypointPos, origin);
         dotNormalProduct = VectorMath.dot(diff, normal);
         // A marker more than 25 units from the plane, on either side, is not projected onto this
         // image.
         if (Math.abs(dotNormalProduct) > 25) { return null; }
         // Rounding adds 0.5 and truncates toward zero, so offsets down to -1.5 pixels still give
         // index 0. An offset of 10.2 with spacing 0.5 gives 20.4, which becomes 20.
         i = (int)(VectorMath.dot(diff, pixelSpacing) / pixelColumnSpacing + 0.5);
         j = (int)(VectorMath.dot(diff, row) / pixelRowSpacing + 0.5);
         // i is bounded by columns and j by rows.
         if (i >= 0 && i < dataSet.getColumns() && j >= 0 && j < dataSet.getRows())
         {
            // The annotation keeps the absolute distance from the plane.
            result = new Annotation(this, group, image, i, j, Math.abs(dotNormalProduct));
         }
      }
         
      return result;
   }
}
