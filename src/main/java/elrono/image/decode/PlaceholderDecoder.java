/*
 * Gives a frame whose content is handed to an exporter a fixed drawn image instead of decoded
 * pixels. decodeFrame runs a PdfExporter on the frame, marks it selected and stores the exporter
 * through setColorPalette, then returns the shared placeholder. createPlaceholderImage draws a 512
 * x 512 black image once and caches it in a static field. The image carries a localized multi-line
 * label centred on it, a filled bar along the top and a play symbol near the bottom.
 */
package elrono.image.decode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.StringTokenizer;

import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.model.ImageExporter;
import elrono.model.PdfExporter;
import elrono.resources.ServiceLocator;

public class PlaceholderDecoder extends PixelDataDecoder2 {

  /**
   * One image serves every frame; it is built on the first call and guarded by the class lock of
   * the synchronized static method.
   */
  private static BufferedImage placeholderImage = null;

  @Override
  public void prepareFrame(DicomImage frame) {
    frame.setPositionInSeries(8);
    frame.setInterpolation(2);
  }

  @Override
  public RenderedImage decodeFrame(DicomImage frame)
      throws LoadException {

    try {

      ImageExporter exporter = new PdfExporter();

      // The export runs before the frame is changed, so an exception here leaves the frame
      // unselected and is wrapped as a LoadException.
      exporter.export(frame);
      frame.setSelected(true);
      frame.setColorPalette(exporter);
      return createPlaceholderImage(frame);

    } catch (Throwable err) {
      err.printStackTrace();
      if (err instanceof OutOfMemoryError) {
        throw (OutOfMemoryError)err;
      } else {
        throw new LoadException(err.getMessage());
      }
    }

  }

  /**
   * The frame argument is not used in drawing, and every call after the first returns the same
   * instance, so drawing on the result would change what every frame shows.
   */
  public synchronized static BufferedImage createPlaceholderImage(DicomImage frame){
    if (placeholderImage != null) return placeholderImage;
    int w = 512;
    int h = 512;
    placeholderImage = new BufferedImage(w,h,BufferedImage.TYPE_3BYTE_BGR);
    Graphics2D g2d = placeholderImage.createGraphics();
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

    g2d.setColor(Color.BLACK);
    g2d.setBackground(Color.BLACK);
    g2d.fillRect(0,0,w,h);
    g2d.setColor(Color.WHITE);
    g2d.drawRect(0,0,w-1,h-1);
    String text = ServiceLocator.getResources().getString("textOverlay.pdfDocImageTextLabel");

    StringTokenizer st = new StringTokenizer(text, "\n");

    Font font = new Font("Dialog", Font.BOLD, 20);
    g2d.setFont(font);

    FontMetrics fontMetrics = g2d.getFontMetrics(font);
    int maxWidth = 0;
    int totalHeight = 0;
    // The first pass only measures: it tracks the widest line and sums ascent plus descent for
    // each line so the block can be centred.
    while (st.hasMoreTokens()) {
      String line = st.nextToken();
      int width = fontMetrics.stringWidth(line);
      if(width > maxWidth) {
        maxWidth = width;
      }
      int height = fontMetrics.getAscent() + fontMetrics.getDescent();
      totalHeight += height;
    }
    
    g2d.setColor(Color.WHITE);
    st = new StringTokenizer(text, "\n");
    // The text block is centred vertically, e.g. three lines of 28 pixels give totalHeight 84 and
    // a first baseline at 256 - 42 = 214.
    int y = (h/2) - (totalHeight/2);
    while (st.hasMoreTokens()) {
      String line = st.nextToken();
      // Each line is centred on its own width, not on the widest line.
      int x = (w - fontMetrics.stringWidth(line))/2;

      g2d.drawString(line, x, y);

      int height = fontMetrics.getAscent() +
      fontMetrics.getDescent();

      y+= (height); 
    }
    g2d.fillRect(0,0,w-1,25);
    // Play Icon
    g2d.fillPolygon(new int[]{(w/2)-15, (w/2)+25, (w/2)-15}, 
        new int[]{h-75, h-50, h-25}, 3);
    // The 70-pixel circle is centred horizontally and spans from h-85 to h-15, around the
    // triangle.
    g2d.drawOval((w/2)-35,h-85,70,70);
    
    g2d.dispose();
    return placeholderImage;
  }

}
