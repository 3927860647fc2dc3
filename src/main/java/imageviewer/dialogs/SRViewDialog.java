/*
 * Shows a structured report as read-only HTML in a non-modal dialog, with a rendering-template
 * chooser and Print, Print Preferences and Close buttons. On the first layout pass it puts a wait
 * layer over itself and loads the rendering templates on a background thread. Choosing a different
 * template starts another thread that renders the report again into the text pane. Clicking an
 * image link in the report finds the matching secondary image and shows it alone in a study panel
 * on this screen or on another dockable screen. Two static methods copy print settings between
 * UserSettings fields and a PrintRequestAttributeSet using the Java Print Service integer codes,
 * so applyPrintSettings restores what readPrintSettings stored.
 */
package imageviewer.dialogs;

import imageviewer.ImageViewer;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.structuredreport.SRRenderingTemplatesXMLRep;
import imageviewer.structuredreport.StructuredReportWriter;
import imageviewer.structuredreport.Template;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.Sides;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.Study;
import elrono.report.HtmlRenderer;
import elrono.report.ReportBuilder;
import elrono.report.StructuredReport;
import elrono.resources.ServiceLocator;

/**
 * Displays the structured report dialog.
 */
public class SRViewDialog extends JDialog implements ActionListener, WindowListener, HyperlinkListener {
    
    /**
     * Application object: used to hold and release the SR view in the help commands, and to walk
     * every viewer screen when an image link has to be resolved.
     */
    private ImageViewer viewer;
    
    /** Viewer screen this dialog belongs to */
    private ScreenPanel viewerWindow = null;
    
    /** SR with the data */
    StructuredReport report = null;

    /**
     * Set to true when this form is laid out for the first time.
     */
    private boolean initialized = false;
    
    
    /** Template to use for rendering the report */
    Template selectedTemplate;
    
    private JPanel buttonPanel;
    private JButton closeButton;
    private JPanel contentPanel;
    private JButton printButton;
    private JButton printPrefsButton;
    private JScrollPane scrollPane;
    /**
     * Package-private, so other code in this package can reach it directly. It is read-only HTML,
     * which is what lets Swing fire the hyperlink events handled in hyperlinkUpdate.
     */
    JTextPane reportPane;
    /**
     * Holds Template items. Every selection comes in through actionPerformed and goes on to
     * onTemplateSelected.
     */
    JComboBox templateCombo;
    private JLabel templateLabel;
    private JPanel headerPanel;

    /** The list of structured report templates. */
    SRRenderingTemplatesXMLRep templates;
    
    
    /**
     * Creates the structured report dialog.
     * @param viewer The image viewer
     * @param viewerWindow The viewer screen this dialog belongs to
     * @param report The structured report to present.
     */
    public SRViewDialog(ImageViewer viewer, ScreenPanel viewerWindow, StructuredReport report) {
        // Passing the viewer window's graphics configuration opens the dialog on the same screen
        // as that window. The false flag makes it non-modal, so the viewer stays usable while the
        // report is open.
        super(viewerWindow.getOwnerFrame(), "", false, viewerWindow.getGraphicsConfiguration());
        
        this.viewer                 = viewer;
        this.viewerWindow           = viewerWindow;
        this.report                = report;      
        
        // Builds the whole component tree, which ends with pack(). The setSize call below then
        // replaces the packed size with a fixed 850x600.
        this.initComponents();
        // Making Close the default button means that pressing Enter in the dialog closes it.
        this.getRootPane().setDefaultButton(this.closeButton);
        this.setSize(850, 600);
        
        // Must run after setSize: the centring uses the final size, so changing the order would
        // place the dialog off-centre.
        this.centerOnOwner();
    }    

    
    @Override
    public void setVisible(boolean b) {
        // The hold or release is done before super.setVisible, so the help commands already know
        // about the SR view while the window is being shown or hidden.
        if(b == true) {
            viewer.getHelpCommands().holdSrView();
        } else {
            viewer.getHelpCommands().releaseSrView();
        }
        
        super.setVisible(b);
        
        // Turning always-on-top on and then off brings the dialog above its owner and other
        // windows once, without leaving it pinned there.
        if(b == true) {
            this.setAlwaysOnTop(true);
            this.toFront();
            this.requestFocus();
            this.setAlwaysOnTop(false);
        }
    }
    
    
    @Override
    public void dispose() {
        // Closing by button or title bar ends here. The SR view is released again even if
        // setVisible(false) already released it.
        viewer.getHelpCommands().releaseSrView();
        
        super.dispose();
    }
    
    
    /**
     * Method called to init components when frame is displayed.
     */
    @Override
    public void doLayout() {
        // The flag makes this block run only on the first layout pass. At that point the dialog is
        // realised, so the wait layer can cover it while the templates load off the event thread.
        if(!initialized) {
            initialized = true;
            GUIUtil.wrapDialogWithWaitLayer(this);
            this.startTemplateLoading();
        }
        
        super.doLayout();
    }

    
    /**
     * Centers this dialog on the owner window.
     */
    public void centerOnOwner()
    {
        this.setLocationRelativeTo(this.getOwner());
    }    

    
    /**
     * Starts a new thread which loads the structured report rendering templates.
     */
    private void startTemplateLoading() {
        // The task gets this dialog so it can work on the dialog's fields. The loading does not
        // hold up the event thread.
        TemplateLoadTask templInit  = new TemplateLoadTask(this);
        Thread tmplLoaderThread     = new Thread(templInit, "SRTemplatesInitThread");
        
        tmplLoaderThread.setPriority(Thread.NORM_PRIORITY);
        tmplLoaderThread.start();
    }
    
        
    /**
     * Generates the HTML text.
     */
    final void updateReportText() {
        // Both branches render through the client's pixel handler. Only the renderer differs
        // between the two.
        String content = "";
        
        // A ReportBuilder report is rendered with the chosen template. Any other report uses the
        // shared HtmlRenderer, and for it selectedTemplate is not read at all.
        if(this.report instanceof ReportBuilder) {
            StructuredReportWriter renderer = new StructuredReportWriter(this.selectedTemplate);
            content = report.renderContent(renderer, ViewerSession.getInstance().getClient().getPixelHandler());
        } else {
            content = report.renderContent(HtmlRenderer.getInstance(), ViewerSession.getInstance().getClient().getPixelHandler());
        }
        
        this.reportPane.setText(content);
        // Moves the caret back to the start so the pane scrolls to the top of the new text, not to
        // wherever the old caret was.
        this.reportPane.setCaretPosition(0);
    }    

    
    /**
     * Starts a new thread which generates the HTML.
     */
    private void startHtmlGeneration() {
        // Rendering runs on its own thread so that switching templates does not block the event
        // thread while the HTML is built.
        RenderTextTask htmlGeneratorTask    = new RenderTextTask(this);
        Thread htmlGeneratorThread          = new Thread(htmlGeneratorTask, "SRHTMLGeneratorThread");
        
        htmlGeneratorThread.setPriority(Thread.NORM_PRIORITY);
        htmlGeneratorThread.start();
    }    

    
    @Override
    public void hyperlinkUpdate(HyperlinkEvent evt) {
        // Only clicks are handled. Hover enter and exit events are ignored.
        if(evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            URL u = evt.getURL();
            if(u != null) {
                //It's a link to an image
                String imgCmd = u.toString();
                if(imgCmd.startsWith("file://ImgSOPInstUID-")) {
                    //Parse link command
                    String linkEx = imgCmd.substring(21);
                    // The link must hold both tokens, or nextToken throws NoSuchElementException.
                    // A UID that itself contains "-" would be split at that point.
                    StringTokenizer linkTok = new StringTokenizer(linkEx, "-");
                    String sopInstUID = linkTok.nextToken();
                    String imgFrame = linkTok.nextToken();

                    //Check if the image frame number is set
                    int ifNum = 1;
                    // Frame numbers start at 1. If the token is empty or cannot be parsed, ifNum
                    // stays 1 and the first frame is used.
                    if(imgFrame.length() > 0) {
                        try {
                            // Anything from the first backslash onward is dropped before parsing.
                            // For example, "3\x" becomes "3", so ifNum is 3.
                            int cpos = imgFrame.indexOf('\\');
                            if(cpos >= 0) {
                                imgFrame = imgFrame.substring(0, cpos);
                            }

                            // A NumberFormatException lands in the catch below, which prints the
                            // stack trace and leaves ifNum at 1.
                            ifNum = Integer.parseInt(imgFrame);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    //Lookup image to display
                    List<DicomImage> imgList = ViewerSession.getInstance().getClient().getPixelHandler().collectSecondary();

                    // Stays false only when no secondary image matches. That case leads to the
                    // warning dialog at the end.
                    boolean found = false;
                    // The loop does not stop at the first match. Every image with this UID and
                    // stack index is shown in turn.
                    for(DicomImage img : imgList) {
                        DataSet fileDS = img.getDataSet();
                        // The stack index starts at 0 and the frame number at 1, so frame 3
                        // matches stack index 2. Images with no data set are skipped.
                        if(fileDS != null && fileDS.getSOPInstanceUID().equals(sopInstUID) && 
                                img.getStackIndex() == ifNum - 1) {
                            found = true;

                            //Image found - display it
                            Study study = img.getImageStack().getStudy();

                            //First search for the study on this active display
                            StudyDisplayPanel panel = this.viewerWindow.getDisplayPanel().getStudyPanel(study);

                            // The active screen's display is searched first. Other screens are
                            // tried only if it does not show the study.
                            if(panel == null) {
                                //If the active study is not shown on the active display, search 
                                //if it is visible by another display
                                for(int index = 0; index < viewer.getViewerCount() && panel == null; index++) {
                                    // Only dockable screens are searched, and the loop stops at
                                    // the first one that shows the study.
                                    if(viewer.getViewerAt(index).isDockable()) {
                                        panel = viewer.getViewerAt(index).getDisplayPanel().getStudyPanel(
                                                study);
                                    }
                                }
                            }

                            //If the study was found, update the panel
                            if(panel != null) {
                                //If the image is already the only one displayed there is nothing to do
                                if(panel.getRows() == 1 && panel.getColumns() == 1 && 
                                        panel.getPanel(0).getTileRows() == 1 &&
                                        panel.getPanel(0).getTileColumns() == 1) {

                                    DicomImage foundImg = 
                                            panel.getPanel(0).getPanel(0).getImage();
                                    // The return skips both the re-layout and the warning check,
                                    // so clicking the same link again has no visible effect.
                                    if(foundImg != null && foundImg.equals(img)) {
                                        return;
                                    }
                                }

                                // The panel is collapsed to one cell and one tile, so that
                                // showImage on panel 0 leaves the linked image as the only one
                                // shown.
                                panel.setLayout2(1, 1);
                                panel.setSeriesTiling(1, 1);
                                panel.getPanel(0).showImage(
                                        img, 0, 1.0f, true, true, true);
                            }
                        }
                    }

                    if(found == false) {
                        // Title and message are resource strings. The dialog is shown over the
                        // viewer window, not over this dialog.
                        GUIUtil.showMessageDialog(
                                this.viewerWindow, ServiceLocator.getResources().getString(
                                "warn.dlg.linkedImageNotFound.msg"), ServiceLocator.getResources().getString(
                                "warn.dlg.generic.title"), 
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        }        
    }

    
    /**
     * Rebuilds print request attributes from the saved UserSettings fields. The integer codes are
     * the Java Print Service attribute values that readPrintSettings stored. The set keeps one
     * attribute per category, so each add replaces any earlier value of that category.
     */
    public static void applyPrintSettings(PrintRequestAttributeSet attributes) {
        //Apply the last printable area coordinates that were used
        attributes.add(new MediaPrintableArea(UserSettings.getInstance().srPrnDlgPrintableAreaX, 
                                              UserSettings.getInstance().srPrnDlgPrintableAreaY, 
                                              UserSettings.getInstance().srPrnDlgPrintableAreaWidth, 
                                              UserSettings.getInstance().srPrnDlgPrintableAreaHeight, 
                                              UserSettings.getInstance().srPrnDlgPrintableAreaUnit));

        
        //Sheet orientation
        switch (UserSettings.getInstance().srPrnDlgSheetOrientation) {
            // Codes 3 to 6 are the OrientationRequested values that readPrintSettings saves from
            // getValue(). Any other code falls back to portrait.
            case (3):
                attributes.add(OrientationRequested.PORTRAIT);
                break;
            case (4):
                attributes.add(OrientationRequested.LANDSCAPE);
                break;
            case (5):
                attributes.add(OrientationRequested.REVERSE_LANDSCAPE);
                break;
            case (6):
                attributes.add(OrientationRequested.REVERSE_PORTRAIT);
                break;
            default:
                attributes.add(OrientationRequested.PORTRAIT);
        }
        
        //Number of copies
        attributes.add(new Copies(UserSettings.getInstance().srPrnDlgCopies));
        
        //Print Quality
        switch (UserSettings.getInstance().srPrnDlgPrintQuality) {
            // Codes 3 to 5 are the DRAFT, NORMAL and HIGH values of PrintQuality. Any other code
            // falls back to HIGH.
            case (3):
                attributes.add(PrintQuality.DRAFT);
                break;
            case (4):
                attributes.add(PrintQuality.NORMAL);
                break;
            case (5):
                attributes.add(PrintQuality.HIGH);
                break;
            default:
                attributes.add(PrintQuality.HIGH);
        }
        
        
        //Job name
        attributes.add(new JobName(UserSettings.getInstance().srPrnDlgJobName, null));
        
        
        //Media size
        switch (UserSettings.getInstance().srPrnDlgMediaSize) {
        // Each case number is the getValue() of the MediaSizeName it adds, running from ISO_A0 at
        // 0 to NA_8X10 at 72. With no default, -1 or any other value adds no media size.
        case (0):
            attributes.add(MediaSizeName.ISO_A0);
            break;
        case (1):
            attributes.add(MediaSizeName.ISO_A1);
            break;
        case (2):
            attributes.add(MediaSizeName.ISO_A2);
            break;
        case (3):
            attributes.add(MediaSizeName.ISO_A3);
            break;
        case (4):
            attributes.add(MediaSizeName.ISO_A4);
            break;
        case (5):
            attributes.add(MediaSizeName.ISO_A5);
            break;
        case (6):
            attributes.add(MediaSizeName.ISO_A6);
            break;
        case (7):
            attributes.add(MediaSizeName.ISO_A7);
            break;
        case (8):
            attributes.add(MediaSizeName.ISO_A8);
            break;
        case (9):
            attributes.add(MediaSizeName.ISO_A9);
            break;
        case (10):
            attributes.add(MediaSizeName.ISO_A10);
            break;
        case (11):
            attributes.add(MediaSizeName.ISO_B0);
            break;
        case (12):
            attributes.add(MediaSizeName.ISO_B1);
            break;
        case (13):
            attributes.add(MediaSizeName.ISO_B2);
            break;
        case (14):
            attributes.add(MediaSizeName.ISO_B3);
            break;
        case (15):
            attributes.add(MediaSizeName.ISO_B4);
            break;
        case (16):
            attributes.add(MediaSizeName.ISO_B5);
            break;
        case (17):
            attributes.add(MediaSizeName.ISO_B6);
            break;
        case (18):
            attributes.add(MediaSizeName.ISO_B7);
            break;
        case (19):
            attributes.add(MediaSizeName.ISO_B8);
            break;
        case (20):
            attributes.add(MediaSizeName.ISO_B9);
            break;
        case (21):
            attributes.add(MediaSizeName.ISO_B10);
            break;
        case (22):
            attributes.add(MediaSizeName.JIS_B0);
            break;
        case (23):
            attributes.add(MediaSizeName.JIS_B1);
            break;
        case (24):
            attributes.add(MediaSizeName.JIS_B2);
            break;
        case (25):
            attributes.add(MediaSizeName.JIS_B3);
            break;
        case (26):
            attributes.add(MediaSizeName.JIS_B4);
            break;
        case (27):
            attributes.add(MediaSizeName.JIS_B5);
            break;
        case (28):
            attributes.add(MediaSizeName.JIS_B6);
            break;
        case (29):
            attributes.add(MediaSizeName.JIS_B7);
            break;
        case (30):
            attributes.add(MediaSizeName.JIS_B8);
            break;
        case (31):
            attributes.add(MediaSizeName.JIS_B9);
            break;
        case (32):
            attributes.add(MediaSizeName.JIS_B10);
            break;
        case (33):
            attributes.add(MediaSizeName.ISO_C0);
            break;
        case (34):
            attributes.add(MediaSizeName.ISO_C1);
            break;
        case (35):
            attributes.add(MediaSizeName.ISO_C2);
            break;
        case (36):
            attributes.add(MediaSizeName.ISO_C3);
            break;
        case (37):
            attributes.add(MediaSizeName.ISO_C4);
            break;
        case (38):
            attributes.add(MediaSizeName.ISO_C5);
            break;
        case (39):
            attributes.add(MediaSizeName.ISO_C6);
            break;
        case (40):
            attributes.add(MediaSizeName.NA_LETTER);
            break;
        case (41):
            attributes.add(MediaSizeName.NA_LEGAL);
            break;
        case (42):
            attributes.add(MediaSizeName.EXECUTIVE);
            break;
        case (43):
            attributes.add(MediaSizeName.LEDGER);
            break;
        case (44):
            attributes.add(MediaSizeName.TABLOID);
            break;
        case (45):
            attributes.add(MediaSizeName.INVOICE);
            break;
        case (46):
            attributes.add(MediaSizeName.FOLIO);
            break;
        case (47):
            attributes.add(MediaSizeName.QUARTO);
            break;
        case (48):
            attributes.add(MediaSizeName.JAPANESE_POSTCARD);
            break;
        case (49):
            attributes.add(MediaSizeName.JAPANESE_DOUBLE_POSTCARD);
            break;
        case (50):
            attributes.add(MediaSizeName.A);
            break;
        case (51):
            attributes.add(MediaSizeName.B);
            break;
        case (52):
            attributes.add(MediaSizeName.C);
            break;
        case (53):
            attributes.add(MediaSizeName.D);
            break;
        case (54):
            attributes.add(MediaSizeName.E);
            break;
        case (55):
            attributes.add(MediaSizeName.ISO_DESIGNATED_LONG);
            break;
        case (56):
            attributes.add(MediaSizeName.ITALY_ENVELOPE);
            break;
        case (57):
            attributes.add(MediaSizeName.MONARCH_ENVELOPE);
            break;
        case (58):
            attributes.add(MediaSizeName.PERSONAL_ENVELOPE);
            break;
        case (59):
            attributes.add(MediaSizeName.NA_NUMBER_9_ENVELOPE);
            break;
        case (60):
            attributes.add(MediaSizeName.NA_NUMBER_10_ENVELOPE);
            break;
        case (61):
            attributes.add(MediaSizeName.NA_NUMBER_11_ENVELOPE);
            break;
        case (62):
            attributes.add(MediaSizeName.NA_NUMBER_12_ENVELOPE);
            break;
        case (63):
            attributes.add(MediaSizeName.NA_NUMBER_14_ENVELOPE);
            break;
        case (64):
            attributes.add(MediaSizeName.NA_6X9_ENVELOPE);
            break;
        case (65):
            attributes.add(MediaSizeName.NA_7X9_ENVELOPE);
            break;
        case (66):
            attributes.add(MediaSizeName.NA_9X11_ENVELOPE);
            break;
        case (67):
            attributes.add(MediaSizeName.NA_9X12_ENVELOPE);
            break;
        case (68):
            attributes.add(MediaSizeName.NA_10X13_ENVELOPE);
            break;
        case (69):
            attributes.add(MediaSizeName.NA_10X14_ENVELOPE);
            break;
        case (70):
            attributes.add(MediaSizeName.NA_10X15_ENVELOPE);
            break;
        case (71):
            attributes.add(MediaSizeName.NA_5X7);
            break;
        case (72):
            attributes.add(MediaSizeName.NA_8X10);
            break;
        }
        
        //Media tray
        switch (UserSettings.getInstance().srPrnDlgMediaTray) {
            // MediaSizeName and MediaTray both belong to the Media category, so a tray added here
            // replaces a media size added above. readPrintSettings stores at most one of the two
            // and -1 for the other, so normally only one of these switches adds anything.
            case (0):
                attributes.add(MediaTray.TOP);
                break;
            case (1):
                attributes.add(MediaTray.MIDDLE);
                break;
            case (2):
                attributes.add(MediaTray.BOTTOM);
                break;
            case (3):
                attributes.add(MediaTray.ENVELOPE);
                break;
            case (4):
                attributes.add(MediaTray.MANUAL);
                break;
            case (5):
                attributes.add(MediaTray.LARGE_CAPACITY);
                break;
            case (6):
                attributes.add(MediaTray.MAIN);
                break;
            case (7):
                attributes.add(MediaTray.SIDE);
                break;
        }
        
        //Chromaticity
        switch (UserSettings.getInstance().srPrnDlgChromaticity) {
            // 0 and 1 are the values of MONOCHROME and COLOR. Any other value falls back to
            // colour.
            case (0):
                attributes.add(Chromaticity.MONOCHROME);
                break;
            case (1):
                attributes.add(Chromaticity.COLOR);
                break;
            default:
                attributes.add(Chromaticity.COLOR);
        }
        
        
        //Sides
        switch(UserSettings.getInstance().srPrnDlgSides) {
            // 0, 1 and 2 are the values of ONE_SIDED, TWO_SIDED_LONG_EDGE and
            // TWO_SIDED_SHORT_EDGE. Any other value falls back to one-sided.
            case(0):
                attributes.add(Sides.ONE_SIDED);
                break;
            case(1):
                attributes.add(Sides.TWO_SIDED_LONG_EDGE);
                break;
            case(2):
                attributes.add(Sides.TWO_SIDED_SHORT_EDGE);
                break;
            default:
                attributes.add(Sides.ONE_SIDED);
        }
    }
    
    
    /**
     * Saves the attributes chosen in a print dialog back into UserSettings, in the form
     * applyPrintSettings reads. A missing attribute leaves its setting unchanged, except media
     * size and tray, which are always overwritten.
     */
    public static void readPrintSettings(PrintRequestAttributeSet attributes) {
        //Read the attributes chosen for printing
        MediaPrintableArea mpa              = (MediaPrintableArea)attributes.get(MediaPrintableArea.class);
        OrientationRequested or             = (OrientationRequested)attributes.get(OrientationRequested.class);
        Copies copies                       = (Copies)attributes.get(Copies.class);
        PrintQuality pq                     = (PrintQuality)attributes.get(PrintQuality.class);
        JobName jobName                     = (JobName)attributes.get(JobName.class);
        Chromaticity chroma                 = (Chromaticity)attributes.get(Chromaticity.class);
        Sides sides                         = (Sides)attributes.get(Sides.class);
        // Looking up by the Media category returns whatever single media attribute the set holds,
        // which may be a size name or a tray.
        Media media                         = (Media)attributes.get(Media.class);

        
        //Update printer settings
        UserSettings.getInstance().srPrnDlgPrintableAreaUnit = MediaPrintableArea.MM;
        // The unit is forced to millimetres first, so the four stored coordinates are always
        // millimetre values, whatever unit the area was made in.
        if(mpa != null) {
            UserSettings.getInstance().srPrnDlgPrintableAreaX      = mpa.getX(UserSettings.getInstance().srPrnDlgPrintableAreaUnit);
            UserSettings.getInstance().srPrnDlgPrintableAreaY      = mpa.getY(UserSettings.getInstance().srPrnDlgPrintableAreaUnit);
            UserSettings.getInstance().srPrnDlgPrintableAreaWidth  = mpa.getWidth(UserSettings.getInstance().srPrnDlgPrintableAreaUnit);
            UserSettings.getInstance().srPrnDlgPrintableAreaHeight = mpa.getHeight(UserSettings.getInstance().srPrnDlgPrintableAreaUnit);
        }
        
        //Orientation
        if(or != null) {
            // Stores the raw OrientationRequested value (3 to 6). That is the code the orientation
            // switch in applyPrintSettings expects.
            UserSettings.getInstance().srPrnDlgSheetOrientation         = or.getValue();
        }

        //Copies
        if(copies != null) {
            UserSettings.getInstance().srPrnDlgCopies                   = copies.getValue();
        }
        
        //Print Quality
        if(pq != null) {
            UserSettings.getInstance().srPrnDlgPrintQuality             = pq.getValue();
        }
        
        //Job name
        if(jobName != null) {
            UserSettings.getInstance().srPrnDlgJobName                  = jobName.getValue();
        }
        
        //Chromaticity
        if(chroma != null) {
            UserSettings.getInstance().srPrnDlgChromaticity             = chroma.getValue();
        }
        
        //Sides
        if(sides != null) {
            UserSettings.getInstance().srPrnDlgSides                    = sides.getValue();
        }
        
        
        //Media size and tray
        int mediaSize = -1;
        // Both start at -1, and -1 matches no case in applyPrintSettings. A media kind that is
        // absent, or that is neither a size name nor a tray, therefore adds nothing on the next
        // apply.
        int mediaTray = -1;
        if(media != null) {
            if(media instanceof MediaSizeName) {
                mediaSize                                               = media.getValue();
            } else if(media instanceof MediaTray) {
                mediaTray                                               = media.getValue();
            }
        }
        
        UserSettings.getInstance().srPrnDlgMediaSize                    = mediaSize;
        UserSettings.getInstance().srPrnDlgMediaTray                    = mediaTray;
    }
    
    
    private void initComponents() {

        contentPanel = new JPanel();
        headerPanel = new JPanel();
        templateLabel = new JLabel();
        templateCombo = new JComboBox<Template>();
        scrollPane = new JScrollPane();
        reportPane = new JTextPane();
        buttonPanel = new JPanel();
        closeButton = new JButton();
        printButton = new JButton();
        printPrefsButton = new JButton();

        // The title-bar close button does nothing by itself. windowClosing sends the request to
        // onWindowCloseRequest, which disposes the dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(ServiceLocator.getResources().getString("viewSRFrame.frameTitle"));
        addWindowListener(this);

        contentPanel.setLayout(new BorderLayout());

        templateLabel.setText(ServiceLocator.getResources().getString(
                "viewSRFrame.reportTemplate"));

        // The combo box shares actionPerformed with the buttons, where the event source decides
        // which handler runs.
        templateCombo.addActionListener(this);

        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        // The label keeps its preferred width, and the combo box starts at 630 and grows without
        // limit to fill the header's width.
        headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                headerPanelLayout.createSequentialGroup().addContainerGap().addComponent(
                templateLabel).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(
                templateCombo, 0, 630, Short.MAX_VALUE).addContainerGap()));
        headerPanelLayout.setVerticalGroup(headerPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                headerPanelLayout.createSequentialGroup().addContainerGap().addGroup(
                headerPanelLayout.createParallelGroup(
                GroupLayout.Alignment.BASELINE).addComponent(templateLabel).addComponent(
                templateCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)));

        contentPanel.add(headerPanel, BorderLayout.PAGE_START);

        // The pane must stay read-only: Swing only fires hyperlink events from a non-editable HTML
        // pane, and image navigation depends on them.
        reportPane.setEditable(false);
        reportPane.setContentType("text/html");
        reportPane.addHyperlinkListener(this);
        scrollPane.setViewportView(reportPane);

        contentPanel.add(scrollPane, BorderLayout.CENTER);

        closeButton.setText(ServiceLocator.getResources().getString(
                "viewSRFrame.closeCaption"));
        closeButton.addActionListener(this);

        printButton.setText(ServiceLocator.getResources().getString(
                "viewSRFrame.printCaption"));
        printButton.addActionListener(this);

        printPrefsButton.setText(ServiceLocator.getResources().getString(
                "viewSRFrame.printPrefsCaption"));
        printPrefsButton.addActionListener(this);

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // The gap of at least 397 that can grow pushes Close to the right edge, while Print and
        // Print Preferences stay together on the left.
        buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                GroupLayout.Alignment.TRAILING,
                buttonPanelLayout.createSequentialGroup().addContainerGap().addComponent(
                printButton).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(
                printPrefsButton).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED, 397,
                Short.MAX_VALUE).addComponent(closeButton).addContainerGap()));
        // Print and Print Preferences get the same width, and all three buttons get the same
        // height.
        buttonPanelLayout.linkSize(SwingConstants.HORIZONTAL,
                new Component[]{
                    printButton,
                    printPrefsButton});

        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                buttonPanelLayout.createSequentialGroup().addContainerGap().addGroup(
                buttonPanelLayout.createParallelGroup(
                GroupLayout.Alignment.BASELINE).addComponent(closeButton).addComponent(
                printButton).addComponent(printPrefsButton)).addContainerGap(
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        buttonPanelLayout.linkSize(SwingConstants.VERTICAL,
                new Component[]{
                    closeButton,
                    printButton,
                    printPrefsButton});

        contentPanel.add(buttonPanel, BorderLayout.PAGE_END);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        // Packs to the preferred sizes. The constructor then overrides the result with a fixed
        // size.
        pack();
    }

    
    /**
     * Method called when an action performed event occurs.
     * 
     * @param evt An ActionEvent object that encapsulates information about the event occured
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Compares the event source by reference against each component. Events from any other
        // source are ignored.
        if(evt.getSource() == this.templateCombo) {
            this.onTemplateSelected(evt);
        } else if(evt.getSource() == this.closeButton) {
            this.onCloseButton(evt);
        } else if(evt.getSource() == this.printButton) {
            this.onPrintClicked(evt);
        } else if (evt.getSource() == this.printPrefsButton) {
            this.onPrintPrefsClicked(evt);
        }
    }    

    
    /**
     * Method called when the window is activated.
     */
    @Override
    public void windowActivated(WindowEvent evt) { }

    
    /**
     * Method called when the window is closed.
     */
    @Override
    public void windowClosed(WindowEvent evt) { }

    
    /**
     * Method called when the window is closing.
     */
    @Override
    public void windowClosing(WindowEvent evt) 
    { 
        // Only close requests for this dialog lead to disposal.
        if(evt.getSource() == this) {
            this.onWindowCloseRequest(evt);
        }
    }

    
    /**
     * Method called when the window is deactivated.
     */
    @Override
    public void windowDeactivated (WindowEvent evt) { }

    
    /**
     * Method called when the window is deiconified.
     */
    @Override
    public void windowDeiconified (WindowEvent evt) { }

    
    /**
     * Method called when the window is iconified.
     */
    @Override
    public void windowIconified (WindowEvent evt) { }

    
    /**
     * Method called when the window is opened.
     */
    @Override
    public void windowOpened (WindowEvent evt) { }
    
    
    /**
     * Method called when the action is performed on the 'Close' button.
     */
    private void onCloseButton(ActionEvent evt)
    {
        this.dispose();
    }
    
    
    /**
     * Opens a print preview for the report. All three buttons are disabled while the preview is
     * set up, and turned back on once setVisible returns or a Throwable is caught.
     */
    private void onPrintClicked(ActionEvent evt) {
        this.printButton.setEnabled(false);
        this.printPrefsButton.setEnabled(false);
        this.closeButton.setEnabled(false);
        
        HtmlRenderer renderer = null;
        
        // A ReportBuilder report is printed with the "print" variant of the chosen template's
        // name, if there is one. Otherwise the screen template is used. Other reports use the
        // shared HtmlRenderer, as on screen.
        if(this.report instanceof ReportBuilder) {
            //Look up the 'print' variant of the selected rendering template
            Template selectedPrintTemplate = this.templates.findTemplate(
                    this.selectedTemplate.getName(), "print");

            //If a 'print' rendering template isn't found use the rendering template
            //for screen display 
            if(selectedPrintTemplate == null) {
                selectedPrintTemplate = selectedTemplate;
            }
            
            //Create a renderer that can be used to render the report
            renderer = new StructuredReportWriter(selectedPrintTemplate);
        } else {
            renderer = HtmlRenderer.getInstance();
        }
        
        try 
        {
            // Any Throwable from building or showing the preview is caught and printed, so the
            // buttons below are always enabled again.
            new PrintPreviewDialog(this, this.report, renderer).setVisible(true);
        } 
        catch(Throwable e) 
        {
            e.printStackTrace();
        }
        
        this.printButton.setEnabled(true);
        this.printPrefsButton.setEnabled(true);
        this.closeButton.setEnabled(true);
    }
    
    
    /**
     * Method called when the close request for this window.
     * 
     * @param evt An WindowEvent object that encapsulates information about the event occured
     */
    private void onWindowCloseRequest(WindowEvent evt)
    {
        this.dispose();
    }
    
    
    private void onPrintPrefsClicked(ActionEvent evt) {
        // The dialog gets the viewer, the screen and this dialog.
        PrintPreferencesDialog printPrefsDlg = new PrintPreferencesDialog(this.viewer, this.viewerWindow, this);
        printPrefsDlg.setVisible(true);
    }
    
    
    /**
     * Method called when the user selects a report rendering template.
     * 
     * @param evt An window ActionEvent object that encapsulates informations about the event occured.
     */
    private void onTemplateSelected(ActionEvent evt) {
        // The combo box holds Template objects, so the cast matches its items. getSelectedItem may
        // be null when nothing is selected.
        Template tmpl = 
            (Template)this.templateCombo.getSelectedItem();

        // This is a reference comparison, so choosing the same item again starts no render. Any
        // different object starts a new rendering thread, even one that is equal in content.
        if(tmpl != this.selectedTemplate) {
            this.selectedTemplate = tmpl;
            this.startHtmlGeneration();
        }        
    }
}
