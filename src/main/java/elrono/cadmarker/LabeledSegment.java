package elrono.cadmarker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.util.Vector;

import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;
import javax.media.jai.operator.TransposeType;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.util.Point3D;

/**
 * One labeled line segment with two optional branch segments.
 */
public class LabeledSegment
{
   /** Segment number. */
   private int number;
   /** Segment state: 0 is unaccepted, 1 is accepted. */
   private int state;
   /** Line. */
   protected Line2D.Double line;
   /** The branch A. */
   protected LabeledSegment branchA;
   /** The branch B. */
   protected LabeledSegment branchB;
   
   /**
    * Starts unaccepted with no line and no branches. draw reads the line without a null check, so
    * setLine must be called before the segment is drawn.
    */
   public LabeledSegment(int number)
   {
      this.state = 0;
      this.line = null;
      this.branchA = null;
      this.branchB = null;

      this.number = number;
   }

   /**
    * Sets a branch A.
    * @param branchA The branch.
    */
   public void setBranchA(LabeledSegment branchA)
   {
      this.branchA = branchA;
   }

   /**
    * Sets a branch B.
    * @param branchB The branch.
    */
   public void setBranchB(LabeledSegment branchB)
   {
      this.branchB = branchB;
   }

   /**
    * Sets the state.
    * @param state The state.
    */
   public void setState(int state)
   {
      this.state = state;
   }

   /**
    * Sets the line.
    * @param x1 First point - x.
    * @param y1 First point - y.
    * @param x2 Second point - x.
    * @param y2 Second point - y.
    */
   public void setLine(double x1, double y1, double x2, double y2)
   {
      // The existing Line2D is updated in place rather than replaced, so any holder of this line
      // object sees the new endpoints.
      if (line == null) { line = new Line2D.Double(x1, y1, x2, y2); }
      else { line.x1 = x1; line.y1 = y1; line.x2 = x2; line.y2 = y2; }
   }

   /**
    * Rotates the line and its branches.
    * @param width  The width of the original image.
    * @param height The height of the original image.
    */
   public void rotate90(int width, int height)
   {
      // Quarter turn clockwise in image coordinates with y pointing down: (x, y) becomes (height -
      // 1 - y, x). With height 100, (10, 20) becomes (79, 10). Endpoints are truncated to whole
      // pixels, and branches are turned even when this segment has no line.
      if (line != null)
      {
         int x1 = height - 1 - (int)line.y1;
         int y1 = (int)line.x1;
         int x2 = height - 1 - (int)line.y2;
         int y2 = (int)line.x2;

         line.setLine(x1, y1, x2, y2);
      }
      if (branchA != null) { branchA.rotate90(width, height); }
      if (branchB != null) { branchB.rotate90(width, height); }
   }

   /**
    * Flips the line and its branches.
    * @param width  The width of the original image.
    * @param height The height of the original image.
    */
   public void flipHorizontal(int width, int height)
   {
      if (line != null)
      {
         // Mirrors across the vertical centre line: x becomes width - 1 - x. With width 512,
         // column 0 maps to 511 and 511 maps to 0.
         int x1 = width - 1 - (int)line.x1;
         int y1 = (int)line.y1;
         int x2 = width - 1 - (int)line.x2;
         int y2 = (int)line.y2;

         line.setLine(x1, y1, x2, y2);
      }
      
      if (branchA != null) { branchA.flipHorizontal(width, height); }
      if (branchB != null) { branchB.flipHorizontal(width, height); }
   }

   /**
    * Flips the line and its branches.
    * @param width  The width of the original image.
    * @param height The height of the original image.
    */
   public void flipVertical(int width, int height)
   {
      if (line != null)
      {
         int x1 = (int)line.x1;
         // Mirrors across the horizontal centre line: y becomes height - 1 - y. x keeps its
         // position but loses any fraction.
         int y1 = height - 1 - (int)line.y1;
         int x2 = (int)line.x2;
         int y2 = height - 1 - (int)line.y2;

         line.setLine(x1, y1, x2, y2);
      }
      if (branchA != null) { branchA.flipVertical(width, height); }
      if (branchB != null) { branchB.flipVertical(width, height); }
   }

   /**
    * Draws the segment.
    * @param g          The graphics context.
    * @param imageRect  The image bounding rectangle.
    * @param clip       The clipping rectangle.
    * @param scale      The image scale factor.
    * @param preview    The preview flag. When true a fixed font is used and no area is filled.
    * @param painter    The overlay painter supplying the font.   
    */
   public void draw(Graphics2D g, Rectangle2D.Double imageRect, Rectangle2D.Double clip, double scale, boolean preview, OverlayPainter painter)
   {
      // Colour and font are restored at the end and the stroke before the label, so the caller
      // gets its context back as it was.
      Color color = g.getColor();
      Font f = g.getFont();
      Font fnt = null;
      // Preview never touches painter, so painter may be null only when preview is true.
      if (preview) { fnt = new Font("Dialog", Font.BOLD, 12); }
      else { fnt = painter.getFont().deriveFont(Font.BOLD); }
      FontMetrics fm = g.getFontMetrics(fnt);
      g.setFont(fnt);
      
      Stroke stroke = g.getStroke();

      // A solid black line drawn first, with the caller's stroke, shows through the gaps of the
      // dashed line on top and keeps the segment visible on any background.
      g.setColor(Color.BLACK);
      // Each image point is scaled, shifted by the image origin and rounded by adding 0.5 and
      // truncating. For x 100.3, scale 2 and origin 10: 200.6 + 0.5 + 10 = 211.1, giving 211.
      // Every point below uses the same mapping.
      g.drawLine((int)(line.getX1() * scale + 0.5 + imageRect.x), (int)(line.getY1() * scale + 0.5 + imageRect.y),
                 (int)(line.getX2() * scale + 0.5 + imageRect.x), (int)(line.getY2() * scale + 0.5 + imageRect.y));

      // 0: unaccepted, 1: accepted
      if (state == 0) { g.setColor(Color.ORANGE); } else
      if (state == 1) { g.setColor(Color.GREEN); } else { g.setColor(Color.WHITE); }
      // 5 pixels on, 5 pixels off. The dash colour is the state colour chosen just above.
      float[] dash1 = { 5f, 5f };      
      g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f));                 
      g.drawLine((int)(line.getX1() * scale + 0.5 + imageRect.x), (int)(line.getY1() * scale + 0.5 + imageRect.y),
                 (int)(line.getX2() * scale + 0.5 + imageRect.x), (int)(line.getY2() * scale + 0.5 + imageRect.y));

      if (branchA != null)
      {
         if (branchA.line != null)
         {
            // Branches use the same dashed state colour but get no black underlay.
            g.drawLine((int)(branchA.line.getX1() * scale + 0.5 + imageRect.x), (int)(branchA.line.getY1() * scale + 0.5 + imageRect.y),
                       (int)(branchA.line.getX2() * scale + 0.5 + imageRect.x), (int)(branchA.line.getY2() * scale + 0.5 + imageRect.y));
         }
      }

      if (branchB != null)
      {
         if (branchB.line != null)
         {
            g.drawLine((int)(branchB.line.getX1() * scale + 0.5 + imageRect.x), (int)(branchB.line.getY1() * scale + 0.5 + imageRect.y),
                       (int)(branchB.line.getX2() * scale + 0.5 + imageRect.x), (int)(branchB.line.getY2() * scale + 0.5 + imageRect.y));
         }
      }

      // get polygon point from branches
      if (branchA != null && branchA.line != null)
      {
         if (branchB != null && branchB.line != null)
         {            
            // Corners run from branch A's start to its end, then from branch B's end back to its
            // start. This order only outlines the area when both branches point roughly the same
            // way.
            int xPoints[] = new int[4];
            int yPoints[] = new int[4];            

            xPoints[0] = (int)(branchA.line.getX1() * scale + 0.5 + imageRect.x);
            xPoints[1] = (int)(branchA.line.getX2() * scale + 0.5 + imageRect.x);
            xPoints[2] = (int)(branchB.line.getX2() * scale + 0.5 + imageRect.x);
            xPoints[3] = (int)(branchB.line.getX1() * scale + 0.5 + imageRect.x);

            yPoints[0] = (int)(branchA.line.getY1() * scale + 0.5 + imageRect.y);
            yPoints[1] = (int)(branchA.line.getY2() * scale + 0.5 + imageRect.y);
            yPoints[2] = (int)(branchB.line.getY2() * scale + 0.5 + imageRect.y);
            yPoints[3] = (int)(branchB.line.getY1() * scale + 0.5 + imageRect.y);
            
            // The integer centre of the four corners serves as the reference point. The signs of
            // the cross products of corners 0-1 and 2-3 relative to it show whether both pairs
            // turn the same way.
            int cx = (xPoints[0] + xPoints[1] + xPoints[2] + xPoints[3]) / 4;
            int cy = (yPoints[0] + yPoints[1] + yPoints[2] + yPoints[3]) / 4;
            
            int dx0 = xPoints[0] - cx;
            int dy0 = yPoints[0] - cy;
            int dx1 = xPoints[1] - cx;
            int dy1 = yPoints[1] - cy;
            int dx2 = xPoints[2] - cx;
            int dy2 = yPoints[2] - cy;
            int dx3 = xPoints[3] - cx;
            int dy3 = yPoints[3] - cy;               
            
            // swap the last two points when the winding order differs, so the polygon does not cross itself
            if (Math.signum(dx0 * dy1 - dy0 * dx1) != Math.signum(dx2 * dy3 - dy2 * dx3))
            {
               int x = xPoints[2];
               int y = yPoints[2];

               xPoints[2] = xPoints[3];
               yPoints[2] = yPoints[3];
               xPoints[3] = x;
               yPoints[3] = y;
            }
            
            // The fill uses the state colour at alpha 70 of 255 so the image stays visible
            // underneath. Preview draws only the outlines.
            if (!preview)
            {  
               Color curColor = g.getColor();
               g.setColor(new Color(curColor.getRed(), curColor.getGreen(), curColor.getBlue(), 70));
               g.fillPolygon(xPoints, yPoints, xPoints.length);               
               g.setColor(curColor);
            }
         }
      }

      // The stroke is restored before the label so the label box is drawn solid, not dashed.
      g.setStroke(stroke);

      double startX = line.getX1() * scale + imageRect.x;
      double startY = line.getY1() * scale + imageRect.y;

      String label = "" + number;
      int lblWidth = fm.stringWidth(label);
      int lblHeight = fm.getAscent();
      int lblAscent = lblHeight;
      // The label is centred on the line's first point, with its baseline half an ascent below
      // that point. Integer division applies, so a width of 15 shifts it left by 7.
      double lblX = startX - lblWidth / 2;
      double lblY = startY + lblAscent / 2;

      int margin = 4;
      int border = 4;

      // keep the label inside the clipping rectangle
      if (lblX < margin) { lblX = margin; }
      // Left and top limits keep the box corner at 0. With lblX = margin the box starts at x 0,
      // and with this lblY the box top is at y 0.
      if (lblY < lblHeight + border) { lblY = lblHeight + border; }
      // Bottom and right checks run last and are measured against the clip, so they win when the
      // clip is too small for the whole label.
      if (lblY + border >= clip.y + clip.getHeight()) { lblY = clip.y + clip.getHeight() - border - 1; }
      if (lblX + margin + lblWidth >= clip.x + clip.getWidth()) { lblX = clip.x + clip.getWidth() - margin - lblWidth - 1; }

      // draw rectangle
      int delta = 8;

      // The box covers the label plus margin on each side and ascent plus border above and below
      // the text. A label 14 wide with ascent 12 gets a 22 by 20 box with corner arcs of 8.
      // Descenders are not covered.
      g.setColor(new Color(50, 50, 50));
      g.fillRoundRect((int)(lblX - margin), (int)(lblY - lblAscent - border),
                      lblWidth + margin * 2, lblAscent + border * 2, delta, delta);
      g.setColor(Color.LIGHT_GRAY);
      g.drawRoundRect((int)(lblX - margin), (int)(lblY - lblAscent - border),
                      lblWidth + margin * 2, lblAscent + border * 2, delta, delta);
      g.setColor(Color.CYAN);
      g.drawString(label, (int)lblX, (int)lblY);

      g.setColor(color);
      g.setFont(f);
   }
   
   /**
    * Computes the part of the intersection line of the RL slice with the AP slice
    * that lies within the RL slice, in AP image coordinates.
    * @param ap  The AP slice.
    * @param rl  The RL slice.
    * @return The labeled segment on success, otherwise null.
    */
   public static LabeledSegment fromSlices(DicomImage ap, DicomImage rl)
   {
      // v holds AP pixel hits and vpos the matching patient-space points. Both hold one entry per
      // accepted edge, in the same order.
      Vector v = new Vector();
      Vector vpos = new Vector();
      
      // Returns null for a missing slice or data set, different studies, geometry marked
      // Double.MAX_VALUE, a zero size, or an edge hit count other than two.
      if (rl == null) { return null; }
      DataSet dataSetCoronal = rl.getDataSet();
      if (dataSetCoronal == null ) { return null; }
     
      if (ap == null) { return null; }
      
      DataSet dataSet = ap.getDataSet();
      if (dataSet == null) { return null; }
      // both slices must belong to the same study
      if (dataSet.getStudyInstanceUid().equals(dataSetCoronal.getStudyInstanceUid()) == false) { return null; }

      // get the origin of the RL plane
      double originX = rl.getOriginX();
      double originY = rl.getOriginY();
      double originZ = rl.getOriginZ();            
      if (originX == Double.MAX_VALUE || originY == Double.MAX_VALUE || originZ == Double.MAX_VALUE) { return null; }

      // first direction vector of the RL plane
      double xSpace = rl.getPixelSpacingX();
      double ySpace = rl.getPixelSpacingY();
      double zSpace = rl.getSliceThickness();

      // second direction vector of the RL plane
      double dirX = rl.getDirectionX();
      double dirY = rl.getDirectionY();
      double dirZ = rl.getDirectionZ();

      // check the data
      if (xSpace == Double.MAX_VALUE || ySpace == Double.MAX_VALUE || zSpace == Double.MAX_VALUE ||
          dirX == Double.MAX_VALUE || dirY == Double.MAX_VALUE || dirZ == Double.MAX_VALUE) { return null; }

      // normalize the first direction vector
      double dx = xSpace;
      double dy = ySpace;
      double dz = zSpace;
      double len = Math.sqrt(dx * dx + dy * dy + dz * dz);

      dx /= len;
      dy /= len;
      dz /= len;

      // divide the second direction vector by the length of the normalized first one
      dirX /= Math.sqrt(dx * dx + dy * dy + dz * dz);
      dirY /= Math.sqrt(dx * dx + dy * dy + dz * dz);
      dirZ /= Math.sqrt(dx * dx + dy * dy + dz * dz);

      double bSpace = rl.getRowSpacing(0, 0);
      double aSpace = rl.getColumnSpacing(0, 0);

      // RL "width" comes from rows and pairs with bSpace, while "height" comes from columns and
      // pairs with aSpace in the extents used below.
      int rlWidth = dataSetCoronal.getRows();
      if (rlWidth == 0) { return null; }

      int rlHeight = dataSetCoronal.getColumns();
      if (rlHeight == 0) { return null; }

      // normal of the RL plane: cross product of its direction vectors
      double cX = dy * dirZ - dz * dirY;
      double cY = -(dx * dirZ - dz * dirX);
      double cZ = dx * dirY - dy * dirX;

      // get the origin of the AP plane
      double originXAP = ap.getOriginX();
      double originYAP = ap.getOriginY();
      double originZAP = ap.getOriginZ();
      if (originXAP == Double.MAX_VALUE || originYAP == Double.MAX_VALUE ||originZAP == Double.MAX_VALUE) { return null; }

      // first direction vector of the AP plane
      xSpace = ap.getPixelSpacingX();
      ySpace = ap.getPixelSpacingY();
      zSpace = ap.getSliceThickness();

      // second direction vector of the AP plane
      double dirXAP = ap.getDirectionX();
      double dirYAP = ap.getDirectionY();
      double dirZAP = ap.getDirectionZ();

      if (xSpace == Double.MAX_VALUE || ySpace == Double.MAX_VALUE || zSpace == Double.MAX_VALUE ||
          dirXAP == Double.MAX_VALUE || dirYAP == Double.MAX_VALUE || dirZAP == Double.MAX_VALUE) { return null; }

      // normalize the first direction vector
      double dxAP = xSpace;
      double dyAP = ySpace;
      double dzAP = zSpace;
      len = Math.sqrt(dxAP * dxAP + dyAP * dyAP + dzAP * dzAP);

      dxAP /= len;
      dyAP /= len;
      dzAP /= len;

      // divide the second direction vector by the length of the normalized first one
      dirXAP /= Math.sqrt(dxAP * dxAP + dyAP * dyAP + dzAP * dzAP);
      dirYAP /= Math.sqrt(dxAP * dxAP + dyAP * dyAP + dzAP * dzAP);
      dirZAP /= Math.sqrt(dxAP * dxAP + dyAP * dyAP + dzAP * dzAP);

      double bSpaceAP = ap.getRowSpacing(0, 0);
      double aSpaceAP = ap.getColumnSpacing(0, 0);

      int apWidth = dataSet.getRows();
      if (apWidth == 0) { return null; }

      int apHeight = dataSet.getColumns();
      if (apHeight == 0) { return null; }

      // get the intersections
      Point Xi = null;
      Point3D CXi = null;

      double bX = 0, bY = 0, bZ = 0;

      // test the edge at the first row of AP
      if (Math.abs(dxAP * cX + dyAP * cY + dzAP * cZ) > 0.001)
      {
         bX = originXAP;
         bY = originYAP;
         bZ = originZAP;
        
         // Distance along the edge from b to where it meets the RL plane: -(c · (b - o)) / (c ·
         // dAP).
         double alpha = -(cX * (bX - originX) + cY * (bY - originY) + cZ * (bZ - originZ)) / (cX * dxAP + cY * dyAP + cZ * dzAP);

         double vectorSize = aSpaceAP * apHeight;
         // The hit counts only within the edge length aSpaceAP * apHeight. A 0.001 tolerance at
         // both ends keeps hits exactly on a corner.
         if (alpha > -0.001 && alpha < vectorSize + 0.001)
         {
            // Pixel position along the edge, rounded. With apHeight 512 and spacing 0.5 the length
            // is 256, so alpha 128 gives 128 / 256 * 511 + 0.5 = 256.
            Xi = new Point((int)(alpha / vectorSize * (apHeight - 1)  + 0.5), 0);
            CXi = new Point3D(bX + alpha * dxAP, bY + alpha * dyAP, bZ + alpha * dzAP);

            v.addElement(Xi);
            vpos.addElement(CXi);
         }
      }

      // test the edge at the last row of AP
      if (Math.abs(dxAP * cX + dyAP * cY + dzAP * cZ) > 0.001)
      {
         // The last-row edge is the first one shifted by apWidth * bSpaceAP along dirAP, and its
         // hits lie in pixel row apWidth - 1.
         bX = (originXAP + apWidth * bSpaceAP * dirXAP);
         bY = (originYAP + apWidth * bSpaceAP * dirYAP);
         bZ = (originZAP + apWidth * bSpaceAP * dirZAP);
        
         double alpha = -(cX * (bX - originX) + cY * (bY - originY) + cZ * (bZ - originZ)) / (cX * dxAP + cY * dyAP + cZ * dzAP);

         double vectorSize = aSpaceAP * apHeight;
         if (alpha > -0.001 && alpha < vectorSize + 0.001)
         {
            Xi = new Point((int)(alpha / vectorSize * (apHeight - 1) + 0.5), apWidth - 1);
            CXi = new Point3D(bX + alpha * dxAP, bY + alpha * dyAP, bZ + alpha * dzAP);

            v.addElement(Xi);
            vpos.addElement(CXi);
         }
      }

      // test the edge at the first column of AP
      if (Math.abs(dirXAP * cX + dirYAP * cY + dirZAP * cZ) > 0.001)
      {
         bX = (originXAP);
         bY = (originYAP);
         bZ = (originZAP);

         double alpha = -(cX * (bX - originX) + cY * (bY - originY) + cZ * (bZ - originZ)) / (cX * dirXAP + cY * dirYAP + cZ * dirZAP);

         double vectorSize = bSpaceAP * apWidth;
         
         if (alpha > -0.001 && alpha < vectorSize + 0.001)
         {
            Xi = new Point(0, (int)(alpha / vectorSize * (apWidth - 1) + 0.5));
            CXi = new Point3D(bX + alpha * dirXAP, bY + alpha * dirYAP, bZ + alpha * dirZAP);

            v.addElement(Xi);
            vpos.addElement(CXi);
         }
      }

      // test the edge at the last column of AP
      if (Math.abs(dirXAP * cX + dirYAP * cY + dirZAP * cZ) > 0.001)
      {
         bX = (originXAP + apHeight * aSpaceAP * dxAP);
         bY = (originYAP + apHeight * aSpaceAP * dyAP);
         bZ = (originZAP + apHeight * aSpaceAP * dzAP);

         double alpha = -(cX * (bX - originX) + cY * (bY - originY) + cZ * (bZ - originZ)) / (cX * dirXAP + cY * dirYAP + cZ * dirZAP);

         double vectorSize = bSpaceAP * apWidth;
         if (alpha > -0.001 && alpha < vectorSize + 0.001)
         {
            Xi = new Point(apHeight - 1, (int)(alpha / vectorSize * apWidth + 0.5));
            CXi = new Point3D(bX + alpha * dirXAP, bY + alpha * dirYAP, bZ + alpha * dirZAP);
          
            v.addElement(Xi);
            vpos.addElement(CXi);
         }
      }
      
      // No hits (parallel planes or a miss) and corner hits counted on two edges both end here
      // with null.
      if (vpos.size() != 2) { return null; }            
      
      Point3D point1 = (Point3D)vpos.elementAt(0);
      Point3D point2 = (Point3D)vpos.elementAt(1);
      
      // Chord between the two hits in patient space. dist is its length and q its unit direction.
      double vecX = point2.getX() - point1.getX();
      double vecY = point2.getY() - point1.getY();
      double vecZ = point2.getZ() - point1.getZ();
      
      double dist = Math.sqrt(vecX * vecX + vecY * vecY + vecZ * vecZ);

      vecX /= dist;
      vecY /= dist;
      vecZ /= dist;

      // intersect the line r = r0 + t q with the planes through p with normal n:
      // t = -(n . (r0 - p)) / (n . q)

      // direction of line
      double qX = vecX;
      double qY = vecY;
      double qZ = vecZ;

      // start point of the line
      double rX = point1.getX();
      double rY = point1.getY();
      double rZ = point1.getZ();
      
      // point from plane
      double pX = originX;
      double pY = originY;
      double pZ = originZ;
      
      double alphaStart = 0;
      double alphaEnd = 0;

      double alphaStartSide;
      double alphaEndSide;

      double alphaStartAPSide = 0;
      double alphaEndAPSide = 0;
      
      // first direction of RL
      double normX = dx;
      double normY = dy;
      double normZ = dz;

      // second direction of RL
      double normXAP = dirX;
      double normYAP = dirY;
      double normZAP = dirZ;

      // compute the alphas where the line enters and leaves the extent of the RL image
      // along its first direction
      if (normX * qX + normY * qY + normZ * qZ > 0 | 
         normX * qX + normY * qY + normZ * qZ == 0 & 1/(normX * qX + normY * qY + normZ * qZ) == Double.POSITIVE_INFINITY)
      {
         // The RL image spans 0 to rlHeight * aSpace along d from its origin. The crossings are
         // ordered so the start comes before the end, and the roles swap when q points against d.
         // Testing 1/a == +infinity separates +0.0 from -0.0, so a line parallel to the slab and
         // inside it gets start -infinity and end +infinity in either branch.
         alphaStartSide = -(normX * (rX - pX) + normY * (rY - pY) + normZ * (rZ - pZ)) / (normX * qX + normY * qY + normZ * qZ);
         alphaEndSide = (-(normX * (rX - pX) + normY * (rY - pY) + normZ * (rZ - pZ)) + rlHeight * aSpace) / (normX * qX + normY * qY + normZ * qZ);
      }
      else
      {
         alphaEndSide = -(normX * (rX - pX) + normY * (rY - pY) + normZ * (rZ - pZ)) / (normX * qX + normY * qY + normZ * qZ);
         alphaStartSide = (-(normX * (rX - pX) + normY * (rY - pY) + normZ * (rZ - pZ)) + rlHeight * aSpace) / (normX * qX + normY * qY + normZ * qZ);   
      }

      // and along its second direction
      if (normXAP * qX + normYAP * qY + normZAP * qZ > 0 | 
          normXAP * qX + normYAP * qY + normZAP * qZ == 0 & 1/(normXAP * qX + normYAP * qY + normZAP * qZ) == Double.POSITIVE_INFINITY)
      {
         // Same slab test along dir, with the extent rlWidth * bSpace.
         alphaStartAPSide = -(normXAP * (rX - pX) + normYAP * (rY - pY) + normZAP * (rZ - pZ)) / (normXAP * qX + normYAP * qY + normZAP * qZ);
         alphaEndAPSide = (-(normXAP * (rX - pX) + normYAP * (rY - pY) + normZAP * (rZ - pZ)) + rlWidth * bSpace) / (normXAP * qX + normYAP * qY + normZAP * qZ);
      }
      else
      {
         alphaEndAPSide = -(normXAP * (rX - pX) + normYAP * (rY - pY) + normZAP * (rZ - pZ)) / (normXAP * qX + normYAP * qY + normZAP * qZ);
         alphaStartAPSide = (-(normXAP * (rX - pX) + normYAP * (rY - pY) + normZAP * (rZ - pZ)) + rlWidth * bSpace) / (normXAP * qX + normYAP * qY + normZAP * qZ);   
      }

      // select the 'inner' alphas
      if (alphaStartAPSide > alphaStartSide)
      {
        alphaStart = alphaStartAPSide;
      }
      else
      {
        alphaStart = alphaStartSide;
      }

      if (alphaStart < 0) { alphaStart = 0; }
      if (alphaStart > dist) { return null; } 

      if (alphaEndAPSide < alphaEndSide)
      {
        alphaEnd = alphaEndAPSide;
      }
      else
      {
        alphaEnd = alphaEndSide;
      }

      if (alphaEnd < 0) { return null; }
      if (alphaEnd > dist) { alphaEnd = dist; }

      // The pixel hits are the ends of the same chord, so patient distances scale by modLen /
      // dist. With dist 200, modLen 400 and alpha 50, the result is 100 pixels.
      Point start = (Point)v.elementAt(0);
      Point end = (Point)v.elementAt(1);
      
      double modStart = (end.getX() - start.getX());
      double modEnd = (end.getY() - start.getY());
     
      double modLen = Math.sqrt(modStart * modStart + modEnd * modEnd);
      modStart /= modLen;
      modEnd /= modLen;
      
      // recompute the alphas in image coordinates
      double alphaStartAPmod = alphaStart * (modLen / dist);
      double alphaEndAPmod = alphaEnd * (modLen / dist);
      
      // Copied before start is moved, so end is still measured from the original start.
      Point top = new Point(start.x, start.y);
      double deltaX = top.getX();
      double deltaY = top.getY();
     
      // Point.setLocation(double, double) rounds to the nearest int, so both endpoints land on
      // whole pixels.
      start.setLocation(deltaX + alphaStartAPmod * modStart, deltaY + alphaStartAPmod * modEnd);
      end.setLocation(deltaX + alphaEndAPmod * modStart, deltaY + alphaEndAPmod * modEnd);
      
      // create the new segment
      LabeledSegment segment = new LabeledSegment(rl.getIndex() + 1);
      segment.setLine(start.getX(), start.getY(), end.getX(), end.getY());

      // apply all possible transpose operations of the included ap plane to line segment
      Vector transposeOperations = new Vector();
      RenderedImage image = ap.getDisplayImage();
      if (image instanceof RenderedOp)
      {
         RenderedOp op = (RenderedOp)image;
         
         // Walks the chain through source 0 only. Inserting at the front puts the transpose
         // nearest the source first, so the loop below replays them in pipeline order.
         while (op != null && op.getNumSources() > 0 && op.getSourceObject(0) != null)
         {
            if (op instanceof RenderedOp)
            {
               if (op.getOperationName().equalsIgnoreCase("transpose"))
               {
                  transposeOperations.insertElementAt(op, 0);
               }
               
               if (op.getSourceObject(0) instanceof RenderedOp)
               {
                  op = (RenderedOp)op.getSourceObject(0);
               }
               else
               {
                  op = null;
               }
            }
         }
      }    
      
      for (int i = 0; i < transposeOperations.size(); i++)
      {
         RenderedOp transPose = (RenderedOp)transposeOperations.elementAt(i);
         
         String operation = transPose.getOperationName();                    
         Object obj = transPose.getSourceObject(0);
         if (obj instanceof RenderedImage)
         {
            RenderedImage image2 = (RenderedImage)obj;

            // These are the sizes of this transpose's input, which the mirror and turn formulas
            // need.
            int imgWidth = image2.getWidth();
            int imgHeight = image2.getHeight();
            
            if (operation.equalsIgnoreCase("transpose"))
            {
               TransposeType transpose = (TransposeType)transPose.getObjectParameter(0);
            
               if (transpose.equals(TransposeDescriptor.ROTATE_270))
               {
                  // 270 degrees as three clockwise quarter turns. Each turn swaps width and
                  // height, so the argument order alternates.
                  segment.rotate90(imgWidth, imgHeight);
                  segment.rotate90(imgHeight, imgWidth);
                  segment.rotate90(imgWidth, imgHeight);
               }
               else if (transpose.equals(TransposeDescriptor.ROTATE_180))
               {
                  segment.rotate90(imgWidth, imgHeight);
                  segment.rotate90(imgHeight, imgWidth);
               }
               else if (transpose.equals(TransposeDescriptor.ROTATE_90))
               {
                  // JAI's ROTATE_90 turns clockwise, the same way as rotate90.
                  segment.rotate90(imgWidth, imgHeight);
               }
               else if (transpose.equals(TransposeDescriptor.FLIP_HORIZONTAL))
               {
                  segment.flipHorizontal(imgWidth, imgHeight);
               }
               else if (transpose.equals(TransposeDescriptor.FLIP_VERTICAL))
               {
                  segment.flipVertical(imgWidth, imgHeight);
               }
            }
         }
      }
      
      return segment;
   }   
}
