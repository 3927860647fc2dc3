/*
 * Produces a fixed 512 by 512 placeholder picture that stands in for a document instead of decoded
 * pixels. Both decodeFrame and renderFrom attach a PlaceholderExporter to the DicomImage as its
 * colour palette, mark the image selected, and then return the picture from buildOverlay. That
 * picture is drawn once into a static field, and the same BufferedImage object is returned to
 * every later caller, so callers must not draw on it. Any failure other than running out of memory
 * reaches the caller as a LoadException.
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
import elrono.model.PlaceholderExporter;
import elrono.report.StructuredReport;
import elrono.resources.ServiceLocator;

/**
 * This class builds a rendered image to represent the presence of a 
 * document.
 *
 */
public class DocumentImageRenderer extends PixelDataDecoder2
{
    /**
     * Shared drawing for this class, null until the first buildOverlay call and never reset
     * afterwards.
     */
    private static BufferedImage cachedImage = null;
    
  
    
    @Override
    public void prepareFrame(DicomImage dicomImage)
    {
        dicomImage.setPositionInSeries(8);
        dicomImage.setInterpolation(2);    
    }
         
    @Override
    public RenderedImage decodeFrame(DicomImage dicomImage) throws LoadException
    {
        RenderedImage rendImage = null;
                                 
        try
        {
           ImageExporter exporter = new PlaceholderExporter();
           // Here the exporter reads from the image itself, whereas renderFrom gives it a report
           // and does not call export.
           exporter.export(dicomImage);         
                      
           dicomImage.setSelected(true);
           
           dicomImage.setColorPalette(exporter);             
           
           rendImage = buildOverlay(dicomImage);           
        } 
        catch(Throwable e)
        {
           // Catching Throwable wraps every exception and error in a LoadException that keeps only
           // the message; OutOfMemoryError is rethrown unchanged so memory exhaustion is not
           // reported as a load failure.
           e.printStackTrace();
           if (e instanceof OutOfMemoryError)
               throw (OutOfMemoryError)e;
           else
              throw new LoadException(e.getMessage());
        }
        return rendImage;
   }
    
    /** 
     * Renders based on provided report instead of getting it from source
     * image.
     */
    public RenderedImage renderFrom(DicomImage dicomImage, StructuredReport selected) throws LoadException 
    {
        RenderedImage rendImage = null;
               
        try
        {
           PlaceholderExporter exporter = new PlaceholderExporter();
           // The given report becomes the exporter's source in place of an export call on the
           // image; the returned pixels are still the same shared placeholder that decodeFrame
           // returns.
           exporter.setSource(selected);
                      
           dicomImage.setSelected(true);
           
           dicomImage.setColorPalette(exporter);             
           
           rendImage = buildOverlay(dicomImage);           
        } 
        catch(Throwable e)
        {
           e.printStackTrace();
           if (e instanceof OutOfMemoryError)
               throw (OutOfMemoryError)e;
           else
              throw new LoadException(e.getMessage());
        }
        return rendImage;

    }
    
    
    
    
    // the placeholder image is drawn once and then shared
    public static synchronized BufferedImage buildOverlay(DicomImage dicomImage)
    {
        // Because the method is synchronized, the null check and the drawing happen atomically, so
        // two threads cannot each draw and store a separate image.
        if (cachedImage != null)
            return cachedImage;
        
        int width = 512;
        int height = 512;
        
        
        cachedImage = new BufferedImage (width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g2d = cachedImage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);        
        g2d.setColor(Color.BLACK);
        g2d.setBackground(Color.BLACK);
        g2d.fillRect(0, 0, width, height);        
        g2d.setColor(Color.WHITE);
        // The border uses width-1 and height-1 so its right and bottom edges land on pixel 511 and
        // stay inside the 512-pixel image.
        g2d.drawRect(0, 0, width-1, height-1);
        
        String text = ServiceLocator.getResources().getString("textOverlay.srDocImageTextLabel");
        // The label may hold several lines separated by newlines; StringTokenizer skips empty
        // tokens, so blank lines take no vertical space.
        StringTokenizer strTok = new StringTokenizer(text,"\n");
        
        Font txtFont = new Font("Dialog", Font.BOLD, 30);
        g2d.setFont(txtFont);
        FontMetrics metric = g2d.getFontMetrics(txtFont);
        
        int txtWidth = 0;
        int txtHeight = 0;
        
        while (strTok.hasMoreTokens())
        {
            String token = strTok.nextToken();
            int newWidth = metric.stringWidth(token);
            if (newWidth > txtWidth)
                txtWidth = newWidth;
            // Each line counts ascent plus descent without leading, and the sum is the block
            // height used to centre the block vertically.
            txtHeight += metric.getAscent() + metric.getDescent();
        }
        
        g2d.setColor(Color.WHITE);
        strTok = new StringTokenizer(text,"\n");
        // This is the starting baseline; for example, with two lines measuring 40 pixels each,
        // txtHeight is 80 and the first line is drawn at y = 256 - 40 = 216.
        int textY = height/2 - txtHeight/2;
        while (strTok.hasMoreTokens())
        {
            String token = strTok.nextToken();
            // Each line is centred on its own width, x = (512 - lineWidth) / 2.
            g2d.drawString(token, (width-metric.stringWidth(token))/2, textY);
            textY += metric.getAscent() + metric.getDescent(); 
        }
        
        // Solid white band 25 pixels tall across the top edge.
        g2d.fillRect(0, 0, width-1, 25);
        // Right-pointing triangle with vertices (241,437), (281,462) and (241,487), inside the
        // circle of diameter 70 centred at (256,462) drawn below it.
        int x[] = {width/2-15,width/2+25,width/2-15};
        int y[] = {height-75,height-50,height-25};
        g2d.fillPolygon(x, y, 3);
        g2d.drawOval(width/2 - 35, height-85, 70, 70);

        // Disposing releases only the graphics context; the cached image keeps what was drawn.
        g2d.dispose();
        return cachedImage;   
    }

}
