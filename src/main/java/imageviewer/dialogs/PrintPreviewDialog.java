/*
 * Renders a structured report as HTML into a modal, undecorated, zero-sized dialog and then prints
 * it with the header and footer configured in UserSettings. The first doLayout call renders the
 * report into the text pane and starts a 500 ms one-shot timer. When the timer fires,
 * ClosePreviewListener calls print and then disposes the dialog, which ends the modal wait of
 * whoever showed it. print preselects the last used printer by name, shrinks the pane font and
 * wraps the pane's printable in a HeaderFooterPrinter. It then shows the system print dialog and
 * prints only if the user confirms; any failure is logged and reported in a warning dialog.
 */
package imageviewer.dialogs;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.print.HeaderFooterPrinter;
import imageviewer.utility.GUIUtil;

import java.awt.Font;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import elrono.report.ContentVisitor;
import elrono.report.StructuredReport;
import elrono.resources.ServiceLocator;

public class PrintPreviewDialog extends JDialog {

    /**
     * Report and renderer are kept until the first layout pass, where they are handed to
     * renderContent.
     */
    private StructuredReport report;
    private ContentVisitor context;
    /**
     * Guards doLayout so that rendering and the timer start happen once, even though Swing may lay
     * the dialog out many times.
     */
    private boolean started = false;
    
    /** Creates the print preview dialog */
    public PrintPreviewDialog(JDialog pParent, StructuredReport pReport, ContentVisitor pContext) {
        
        // Modal: setVisible on this dialog blocks its caller until the timer's listener disposes
        // it.
        super(pParent, true);
        
        report = pReport;
        context = pContext;
        
        initComponents();

        // Overrides the size pack gave in initComponents; an undecorated 0x0 window shows nothing
        // on screen while the pane still holds the rendered content.
        this.setSize(0, 0);
        this.setLocationRelativeTo(pParent);

    }

    @Override
    public void doLayout(){
        
        if ( !started ) {
            started = true;
            
            // Rendering uses the pixel handler of the session's client; an exception thrown here
            // propagates out of doLayout.
            String reportText = report.renderContent(context, ViewerSession.getInstance().getClient().getPixelHandler());

            textPane.setText(reportText);
            // Caret at 0 keeps the view at the start of the document.
            textPane.setCaretPosition(0);
            
            // A Swing Timer fires on the event thread, here once after 500 ms, by which time the
            // dialog has shown and laid out the HTML; its listener then prints and disposes.
            Timer timer = new Timer(500, new ClosePreviewListener(this));
            timer.setRepeats(false);
            timer.start();
        }
        
        // Runs on every call, the first one included, so the components are always laid out.
        super.doLayout();
    }
    
    /**
     * Called from ClosePreviewListener on the event thread; the catch at the end takes every
     * Throwable, so the listener always goes on to dispose the dialog.
     */
    final void print(){

        try {
            PrinterJob job = PrinterJob.getPrinterJob();

            // Preselects the printer whose name equals the saved srPrnDlgPrinterName. The first
            // match ends the loop even when setPrintService throws, and with no match the job
            // keeps its default service.
            PrintService[] printServices = PrinterJob.lookupPrintServices();
            for (int i = 0; i < printServices.length; i++) {
                System.out.println("Print Service Name: "+printServices[i].getName());

                if ( printServices[i].getName().equals(UserSettings.getInstance().srPrnDlgPrinterName) ) {
                    try {
                        job.setPrintService( printServices[i] );
                    }
                    catch ( Exception exc ) {
                        exc.printStackTrace();
                    }
                    break;
                }
            }

            // Scales the font to about two thirds and rounds to a whole size: a 12 pt font gives
            // 7.92 + 0.5 = 8.42, which the int cast turns into 8.
            float siz = (int) (textPane.getFont().getSize2D() * 0.66 + 0.5);
            Font fnt = textPane.getFont().deriveFont( siz );
            // revalidate and repaint queue a new layout and paint of the pane with the smaller
            // font.
            textPane.setFont(fnt);
            textPane.revalidate();
            textPane.repaint();
            siz = (float) textPane.getFont().getSize2D();

            // Null header and footer formats give a printable of the pane content alone; the
            // header and footer settings go to the HeaderFooterPrinter that wraps it.
            Printable after = textPane.getPrintable(null, null);

            // Every header and footer value is read from the UserSettings singleton at print time,
            // so changes made before printing take effect.
            HeaderFooterPrinter hfPrinter = new HeaderFooterPrinter(ImageViewer.getInstance(), report, after);

            hfPrinter.setHeaderTextEnabled(UserSettings.getInstance().srHeaderTextEnabled);
            hfPrinter.setHeaderText(UserSettings.getInstance().srHeaderText);
            hfPrinter.setHeaderImageEnabled(UserSettings.getInstance().srHeaderImgEnabled);
            hfPrinter.setHeaderImageSizeMm(UserSettings.getInstance().srHeaderImgHeight);
            hfPrinter.setHeaderImagePath(UserSettings.getInstance().srHeaderImgPathname);

            hfPrinter.setFooterTextEnabled(UserSettings.getInstance().srFooterTextEnabled);
            hfPrinter.setFooterText(UserSettings.getInstance().srFooterText);
            hfPrinter.setFooterImageEnabled(UserSettings.getInstance().srFooterImgEnabled);
            hfPrinter.setFooterImageSizeMm(UserSettings.getInstance().srFooterImgHeight);
            hfPrinter.setFooterImagePath(UserSettings.getInstance().srFooterImgPathname);

            // Header text style: family, size, bold, italic and color, each taken from the header
            // settings.
            SimpleAttributeSet atr = new SimpleAttributeSet();
            StyleConstants.setFontFamily(atr, UserSettings.getInstance().srHeaderFontFamily);
            StyleConstants.setFontSize(atr, UserSettings.getInstance().srHeaderFontSize);
            StyleConstants.setBold(atr, UserSettings.getInstance().srHeaderFontBold);
            StyleConstants.setItalic(atr, UserSettings.getInstance().srHeaderFontItalic);
            StyleConstants.setForeground(atr, UserSettings.getInstance().srHeaderTextColor);

            // Footer text style, built the same way from the footer settings.
            SimpleAttributeSet atr2 = new SimpleAttributeSet();
            StyleConstants.setFontFamily(atr2, UserSettings.getInstance().srFooterFontFamily);
            StyleConstants.setFontSize(atr2, UserSettings.getInstance().srFooterFontSize);
            StyleConstants.setBold(atr2, UserSettings.getInstance().srFooterFontBold);
            StyleConstants.setItalic(atr2, UserSettings.getInstance().srFooterFontItalic);
            StyleConstants.setForeground(atr2, UserSettings.getInstance().srFooterTextColor);

            hfPrinter.setHeaderStyle(atr);
            hfPrinter.setFooterStyle(atr2);

            // One attribute set serves applyPrintSettings, the print dialog, readPrintSettings and
            // job.print, so choices made in the dialog reach the printed job.
            HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();

            SRViewDialog.applyPrintSettings(attributes);

            // printDialog returns false when the user cancels; then nothing is printed and no
            // setting is stored.
            if ( job.printDialog(attributes) ) {

                PrintService selectedPrinter = job.getPrintService();

                if ( selectedPrinter != null ) {
                    System.out.println( "Chosen printer: "+selectedPrinter.getName() );

                    // Stored so that the next call preselects this printer in the loop above.
                    UserSettings.getInstance().srPrnDlgPrinterName = selectedPrinter.getName();
                }

                SRViewDialog.readPrintSettings(attributes);

                // The job prints the header/footer wrapper rather than the bare pane printable.
                job.setPrintable( hfPrinter );
                job.print(attributes);
            }
        }

        catch ( Throwable xcp ) {
            // Catching Throwable also covers Errors from the print system; after the stack trace
            // the user sees a localized warning dialog.
            xcp.printStackTrace();

            GUIUtil.showMessageDialog(
                this,
                ServiceLocator.getResources().getString("warn.dlg.upgradeJREWarn.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                JOptionPane.WARNING_MESSAGE
            );
        }
    }

    /**
     * Builds one HTML text pane inside a scroll pane that fills the content pane.
     */
    private void initComponents() {
        this.scrollPane = new javax.swing.JScrollPane();
        this.textPane = new javax.swing.JTextPane();

        // Closing from the window system does nothing, so the dialog goes away only through the
        // timer's dispose.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        this.setTitle(ServiceLocator.getResources().getString("viewSRFrame.renderingForPrint"));
        this.setUndecorated(true);
        // With text/html content, setText parses the rendered report as HTML.
        this.textPane.setContentType("text/html");
        this.scrollPane.setViewportView(this.textPane);

        this.getContentPane().add(this.scrollPane, java.awt.BorderLayout.CENTER);

        this.pack();
    }
    
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTextPane textPane;
    
}
