/*
 * Wraps another Printable and adds an optional header and footer to each page it prints, each made
 * of text, an image, or both. On every print call it loads the images from their paths, replaces
 * report tags in the text, and draws the header at the top and the footer at the bottom of the
 * imageable area. It then hands the body a MarginPageFormat whose area is reduced by the measured
 * header and footer heights plus 9 points. The load methods set the scale and width fields that
 * the draw methods read. Settings arrive only through the setters.
 */
package imageviewer.print;

import imageviewer.ImageViewer;
import elrono.dicom.DateFormatter;
import elrono.dicom.PersonNameElement;
import elrono.dicom.TimeFormatter;
import elrono.report.StructuredReport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public class HeaderFooterPrinter implements Printable {

    private ImageViewer viewer        = null;
    /**
     * The report supplies the tag values and may be null, in which case tags are printed as typed;
     * bodyPrintable draws the page content.
     */
    private StructuredReport   patient       = null;
    private Printable   bodyPrintable = null;

    /**
     * Each part stays off until it is enabled; sizes are image heights in millimetres, and an
     * empty path means no image is loaded.
     */
    private boolean headerTextEnabled  = false;
    private boolean headerImageEnabled = false;
    private double  headerImageSizeMm  = 10.0;
    private String  headerText         = "";
    private String  headerImagePath    = "";
    private boolean footerTextEnabled  = false;
    private boolean footerImageEnabled = false;
    private double  footerImageSizeMm  = 10.0;
    private String  footerText         = "";
    private String  footerImagePath    = "";

    /**
     * A null style selects SansSerif plain 10 in black; otherwise family, size, bold, italic and
     * foreground colour are read from the attribute set.
     */
    private MutableAttributeSet headerStyle   = null;
    private MutableAttributeSet footerStyle   = null;
    /**
     * Per-page values filled by the load methods: the scale maps image pixels to the requested
     * millimetre height, and the scaled width moves the text to the right of the image.
     */
    private BufferedImage       headerImage   = null;
    private double              headerScale   = 1.0;
    private double              headerImageWidth   = 0;
    private BufferedImage       footerImage   = null;
    private double              footerScale   = 1.0;
    private double              footerImageWidth   = 0;
    private double              footerImageHeight  = 0;

    public HeaderFooterPrinter(ImageViewer viewer, StructuredReport patient, Printable bodyPrintable) {
        this.viewer = viewer;
        this.patient = patient;
        this.bodyPrintable = bodyPrintable;
    }

    @Override
    public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
        Graphics2D g2 = (Graphics2D) graphics;
        
        // These hints stay on the graphics for everything drawn afterwards, including the body,
        // which draws on the same object.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Removes any clip so the header and footer, which lie outside the area later handed to
        // the body, are not cut off.
        g2.setClip(null);
        g2.setBackground(Color.WHITE);
        
        // Images and widths are cleared before every page so that a disabled or failed load leaves
        // neither a picture nor a text offset from the previous page.
        headerImage       = null;
        footerImage       = null;
        headerImageWidth  = 0;
        footerImageWidth  = 0;
        
        //*****************
        // Load images 
        //*****************
        if (headerImageEnabled) { loadHeaderImage(); }
        // Loading comes before any drawing because drawHeaderText and drawFooterText read the
        // image widths set here.
        if (footerImageEnabled) { loadFooterImage(); }

        //====================================
        // Draw header/footer text and images
        //====================================
        if (headerTextEnabled) {
            // The replaced text is written back to the field, and headerHeight later measures that
            // replaced string.
            headerText = replacePlaceholders(headerText);
            drawHeaderText(g2, format.getImageableX(), format.getImageableY());
        }
        
        if (footerTextEnabled) {
            footerText = replacePlaceholders(footerText);
            // The footer is anchored at the bottom edge of the imageable area, which is imageable
            // Y plus imageable height.
            drawFooterText(g2, format.getImageableX(), format.getImageableY() + format.getImageableHeight());
        }
            
        if (headerImageEnabled) {
            drawHeaderImage(g2, format.getImageableX(), format.getImageableY());
        }
        if (footerImageEnabled) {
            drawFooterImage(g2, format.getImageableX(), format.getImageableY() + format.getImageableHeight());
        }
            
        //======================
        // Print body 
        //======================
        int margin = 9;	// page margin
        // The body's page starts lower by the header height plus 9 points and ends higher by the
        // footer height plus 9; a 10 mm header image with no text gives (int) 28.35 + 9 = 37
        // points, since heights are truncated to whole points.
        MarginPageFormat pageFormat = new MarginPageFormat(format, (int) headerHeight(g2) + margin, (int) footerHeight(g2) + margin);
        // Only the body's answer decides whether this page exists.
        if (bodyPrintable.print(graphics, pageFormat, pageIndex) == Printable.NO_SUCH_PAGE) { return Printable.NO_SUCH_PAGE; }
        else { return Printable.PAGE_EXISTS; }
    }

    //========================================================================
    //  H E A D E R    F O O T E R    P R I N T . . .
    //========================================================================
    private double headerHeight(Graphics2D g2) {
        // The result is the larger of the text's string-bounds height and the image's requested
        // height in points, and 0 when neither part is enabled.
        double height = 0;
        if (headerTextEnabled) {
            Font font = null;
            if (headerStyle == null) {
                font = new Font("SansSerif", Font.PLAIN, 10);
            } else {
                String fontFamily = StyleConstants.getFontFamily(headerStyle);
                int    fontSize   = StyleConstants.getFontSize(headerStyle);
                 int style    = 0;
                // Bold and italic flags are OR-ed together, so both set gives BOLD | ITALIC.
                if (StyleConstants.isBold(headerStyle)) { style |= Font.BOLD; }
                if (StyleConstants.isItalic(headerStyle)) { style |= Font.ITALIC; }
                if (style == 0) { style = Font.PLAIN; }
                font = new Font(fontFamily, style, fontSize);
            }
            FontMetrics fontMetrics = g2.getFontMetrics(font);
            Rectangle2D bounds      = fontMetrics.getStringBounds(headerText, g2);
            // The string-bounds height is taken from the font's line metrics, so it covers a full
            // line rather than only the glyphs in this text.
            height = bounds.getHeight();
        }
        if (headerImageEnabled) {
            // Millimetres become points at 72 per inch: 10 mm gives 10 / 25.4 * 72 ≈ 28.35.
            double imageHeightPx = headerImageSizeMm / 25.4 * 72;	// height in pixels
            if (imageHeightPx > height) { height = imageHeightPx; }
        }
        return height;
    }
    
    private void drawHeaderText(Graphics2D g2, double px, double py) {
        // The text starts 10 points to the right of the scaled header image, or 10 points in from
        // the left edge when no image was loaded.
        double x = px + headerImageWidth + 10;
        double y = py;

        Font  font = null;
        Color color = Color.BLACK;
        if (headerStyle == null) {
            font  = new Font("SansSerif", Font.PLAIN, 10);
        } else {
            String fontFamily = StyleConstants.getFontFamily(headerStyle);
            int    fontSize   = StyleConstants.getFontSize(headerStyle);
             int style    = 0;
            if (StyleConstants.isBold(headerStyle)) { style |= Font.BOLD; }
            if (StyleConstants.isItalic(headerStyle)) { style |= Font.ITALIC; }
            if (style == 0) { style = Font.PLAIN; }
            font  = new Font(fontFamily, style, fontSize);
            color = StyleConstants.getForeground(headerStyle);
        }

        FontMetrics fontMetrics = g2.getFontMetrics(font);
        g2.setFont(font);
        g2.setColor(color);
        // Adding the ascent puts the tops of the tallest glyphs 2 points below the imageable top.
        y += fontMetrics.getAscent() + 2; // draw at baseline with margin
        g2.drawString(headerText, (float) x, (float) y);
    }
            
    private void loadHeaderImage() {
        // An empty path leaves headerImage null and its width 0.
        if (headerImagePath.length() == 0) { return; }
        try {
            BufferedImage orgImage = ImageIO.read(new File(headerImagePath));
            // Copying onto an opaque BGR image that has been filled with white, 5 pixels past
            // every edge, turns any transparency white.
            headerImage = new BufferedImage(orgImage.getWidth(), orgImage.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g2 = headerImage.createGraphics();
            g2.setBackground(Color.WHITE);
            g2.setColor(Color.WHITE);
            g2.fillRect(-5, -5, orgImage.getWidth() + 10, orgImage.getHeight() + 10);
            g2.drawRenderedImage(orgImage, AffineTransform.getTranslateInstance(0, 0));
            g2.dispose();
            orgImage = null;
        } catch (Exception e) {
            // Any read failure is printed and leaves no header image. This includes a file ImageIO
            // cannot decode, whose null result fails at getWidth.
            headerImage = null;
            e.printStackTrace();
        }
        if (headerImage == null) { return; }
        // Pixel height is read as points at 72 per inch. A 200 pixel tall image counts as 200 / 72
        // * 25.4 ≈ 70.6 mm, so a 10 mm target gives a scale of about 0.142, and a 300 pixel width
        // becomes about 42.5 points.
        double size = headerImage.getHeight() / 72.0 * 25.4;
        headerScale      = headerImageSizeMm / size;
        headerImageWidth = headerImage.getWidth() * headerScale;
    }
    
    private void drawHeaderImage(Graphics2D g2, double px, double py) {
        // The image's top-left corner sits at the imageable origin, scaled evenly on both axes so
        // its height matches the requested millimetres.
        AffineTransform at = AffineTransform.getTranslateInstance(px, py);
        at.scale(headerScale, headerScale);
        g2.drawRenderedImage(headerImage, at);
        // The reference is dropped after drawing, and print loads the image again for the next
        // page.
        headerImage = null;
    }
    
    private double footerHeight(Graphics2D g2) {
        double height = 0;
        if (footerTextEnabled) {
            Font font = null;
            if (footerStyle == null) {
                font = new Font("SansSerif", Font.PLAIN, 10);
            } else {
                String fontFamily = StyleConstants.getFontFamily(footerStyle);
                int    fontSize   = StyleConstants.getFontSize(footerStyle);
                 int style    = 0;
                if (StyleConstants.isBold(footerStyle)) { style |= Font.BOLD; }
                if (StyleConstants.isItalic(footerStyle)) { style |= Font.ITALIC; }
                if (style == 0) { style = Font.PLAIN; }
                font = new Font(fontFamily, style, fontSize);
            }
            FontMetrics fontMetrics = g2.getFontMetrics(font);
            Rectangle2D bounds      = fontMetrics.getStringBounds(footerText, g2);
            height = bounds.getHeight();
        }
        if (footerImageEnabled) {
            double imageHeightPx = footerImageSizeMm / 25.4 * 72;	// height in pixels
            if (imageHeightPx > height) { height = imageHeightPx; }
        }
        return height;
    }
    
    private void drawFooterText(Graphics2D g2, double px, double py) {
        // Uses the same offset rule as the header: 10 points past the scaled footer image width.
        double x = px + footerImageWidth + 10;
        double y = py;

        Font  font = null;
        Color color = Color.BLACK;
        if (footerStyle == null) {
            font  = new Font("SansSerif", Font.PLAIN, 10);
        } else {
            String fontFamily = StyleConstants.getFontFamily(footerStyle);
            int    fontSize   = StyleConstants.getFontSize(footerStyle);
             int style    = 0;
            if (StyleConstants.isBold(footerStyle)) { style |= Font.BOLD; }
            if (StyleConstants.isItalic(footerStyle)) { style |= Font.ITALIC; }
            if (style == 0) { style = Font.PLAIN; }
            font  = new Font(fontFamily, style, fontSize);
            color = StyleConstants.getForeground(footerStyle);
        }

        FontMetrics fontMetrics = g2.getFontMetrics(font);
        g2.setFont(font);
        g2.setColor(color);
        // Subtracting the descent and 2 more points keeps descenders 2 points above the imageable
        // bottom.
        y -= fontMetrics.getDescent() + 2; // draw at baseline with margin
        g2.drawString(footerText, (float) x, (float) y);
    }
            
    private void loadFooterImage() {
        if (footerImagePath.length() == 0) { return; }
        try {
            BufferedImage orgImage = ImageIO.read(new File(footerImagePath));
            footerImage = new BufferedImage(orgImage.getWidth(), orgImage.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g2 = footerImage.createGraphics();
            g2.setBackground(Color.WHITE);
            g2.setColor(Color.WHITE);
            g2.fillRect(-5, -5, orgImage.getWidth() + 10, orgImage.getHeight() + 10);
            g2.drawRenderedImage(orgImage, AffineTransform.getTranslateInstance(0, 0));
            g2.dispose();
            orgImage = null;
        } catch (Exception e) {
            footerImage = null;
            e.printStackTrace();
        }
        if (footerImage == null) { return; }
        double size = footerImage.getHeight() / 72.0 * 25.4;
        footerScale      = footerImageSizeMm / size;
        footerImageWidth = footerImage.getWidth() * footerScale;
        // Unlike the header, the footer also keeps its scaled height, because it is drawn upward
        // from the bottom edge.
        footerImageHeight = footerImage.getHeight() * footerScale;
    }
    
    private void drawFooterImage(Graphics2D g2, double px, double py) {
        // Moving up by the scaled height puts the image's bottom edge on the imageable bottom.
        AffineTransform at = AffineTransform.getTranslateInstance(px, py - footerImageHeight);
        at.scale(footerScale, footerScale);
        g2.drawRenderedImage(footerImage, at);
        footerImage = null;
    }
    
    /**
     * Without a report the text is returned unchanged. Each tag is replaced everywhere it occurs.
     * Values go in literally, and a missing value is replaced with an empty string.
     */
    private String replacePlaceholders(String text) {
        String result = text;
        if (patient == null) { return text; }
        // The name and dates go through the dicom formatters first; the other values are inserted
        // as the report returns them.
        String patientName            = PersonNameElement.formatName(patient.getPatientName());
        String patientId              = patient.getPatientId();
        String patientBirthDate       = DateFormatter.formatDate(patient.getPatientBirthDate());
        String studyDescr              = patient.getStudyDescription();
        String studyDate              = DateFormatter.formatDate(patient.getStudyDate());
        String studyTime              = TimeFormatter.formatTime(patient.getStudyTime());
        String accNumber              = patient.getAccessionNumber();
        String studyUid              = patient.getStudyInstanceUid();
        String modality               = patient.getModality();
        String seriesDescr                = patient.getSeriesDescription();
        result = result.replace("[PATIENTNAME]", orEmpty(patientName));
        result = result.replace("[PATIENTID]", orEmpty(patientId));
        result = result.replace("[PATIENTBIRTHDATE]", orEmpty(patientBirthDate));
        result = result.replace("[STUDYDESCR]", orEmpty(studyDescr));
        result = result.replace("[STUDYDATE]", orEmpty(studyDate));
        result = result.replace("[STUDYTIME]", orEmpty(studyTime));
        result = result.replace("[ACCNUMBER]", orEmpty(accNumber));
        result = result.replace("[STUDYUID]", orEmpty(studyUid));
        result = result.replace("[MODALITY]", orEmpty(modality));
        result = result.replace("[SERIESDESCR]", orEmpty(seriesDescr));
        return result;
    }

    /** A missing value counts as empty text. */
    static String orEmpty(String value) {
        return value == null ? "" : value;
    }
    
    //===================
    // Setters
    //===================
    public void setHeaderText(String t) { headerText = t; }
    /**
     * Setters only store values; print reloads images from these paths and re-measures heights on
     * every call, so a change shows on the next page printed.
     */
    public void setHeaderImagePath(String p) { headerImagePath = p; }
    public void setFooterText(String t) { footerText = t; }
    public void setFooterImagePath(String p) { footerImagePath = p; }
    public void setHeaderTextEnabled(boolean b) { headerTextEnabled = b; }
    public void setHeaderImageEnabled(boolean b) { headerImageEnabled = b; }
    public void setHeaderImageSizeMm(double s) { headerImageSizeMm = s; }
    public void setFooterImageSizeMm(double s) { footerImageSizeMm = s; }
    public void setFooterTextEnabled(boolean b) { footerTextEnabled = b; }
    public void setFooterImageEnabled(boolean b) { footerImageEnabled = b; }
    public void setHeaderStyle(MutableAttributeSet s) { headerStyle = s; }
    public void setFooterStyle(MutableAttributeSet s) { footerStyle = s; }
        
}
