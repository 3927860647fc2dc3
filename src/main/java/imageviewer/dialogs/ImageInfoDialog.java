/*
 * Shows a non-modal window with the DICOM attributes of the image currently selected in a study's
 * display panel. Each category enabled in UserSettings gets an HTML tab, built from the tag names
 * TagGroups lists for it and showing only the tags present in the image's dataset. A last tab
 * holds a text dump of the image's file and also accepts files dropped from outside. As a
 * ScreenDisplayListener on the display panel it follows changes of the selected image panel, and
 * as a ViewListener on that panel it follows image changes; each change rebuilds every enabled
 * tab. Listeners are attached when the window is shown or opened and detached when it is closed.
 */
package imageviewer.dialogs;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.display.ViewListener;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.hierarchy.InstanceTable;
import imageviewer.widgets.hierarchy.PatientStudyTable;
import imageviewer.widgets.hierarchy.SeriesTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dictionary.VrTable;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.resources.ServiceLocator;
import elrono.tags.TagGroups;

/**
 * General info about a study or series.
 */
public class ImageInfoDialog extends JDialog implements ScreenDisplayListener, ViewListener, WindowListener {
    private ImageViewer viewer = null;
    private ScreenPanel study = null;

    // Components.
    private JTabbedPane tabs = new JTabbedPane(
            JTabbedPane.BOTTOM,
            JTabbedPane.WRAP_TAB_LAYOUT);

    /**
     * There is one HTML pane per category, and each is filled only when its UserSettings flag is
     * set. A disabled category's pane stays empty and is never added as a tab.
     */
    private JEditorPane metaInfoPane = new JEditorPane();
    private JEditorPane patientPane = new JEditorPane();
    private JEditorPane studyPane = new JEditorPane();
    private JEditorPane seriesPane = new JEditorPane();
    private JEditorPane equipmentPane = new JEditorPane();
    private JEditorPane imagePane = new JEditorPane();
    private JEditorPane clinicalTrialPane = new JEditorPane();
    /**
     * This plain-text area holds the element dump and is also the drop target for external files.
     */
    private JTextArea dicomDumpArea = new JTextArea();

    // Icons.
    public static final SVGIcon infoIcon = GUIUtil.loadSvgIcon("Info.svg");
    public static final SVGIcon gearsIcon;
    public static final SVGIcon datasetIcon;

    static {
        // The static block runs after infoIcon's initializer, so infoIcon is already loaded here.
        // All three icons get a square preferred size equal to the tool icon size.
        infoIcon.setPreferredSize(
                new Dimension(
                GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        gearsIcon = GUIUtil.loadSvgIcon("Gears.svg");
        gearsIcon.setPreferredSize(
                new Dimension(
                GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        datasetIcon = GUIUtil.loadSvgIcon("Dataset.svg");
        datasetIcon.setPreferredSize(
                new Dimension(
                GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    }

    /**
     * Prepare the dialog.
     */
    public ImageInfoDialog(
            final ImageViewer viewer,
            final ScreenPanel study) {
        // The argument false makes the dialog non-modal, so the viewer stays usable while it is
        // open. The study must not be null, since its owner frame is read first.
        super(
                study.getOwnerFrame(),
                false);

        // Initialize fields.
        this.viewer = viewer;
        this.study = study;

        // initUi already fills the panes from the current selection; listeners are attached only
        // later, when the window opens or is shown.
        initUi();

        // Windows events listener.
        addWindowListener(this);
    }

    /**
     * Registers on the display panel for selection changes and, if a panel is selected, on that
     * panel for image changes. Callers remove first so the dialog is never registered twice.
     */
    private void addListeners() {
        this.study.getDisplayPanel().addListener(this);

        if (this.study.getDisplayPanel().getSelectedPanel() != null) {
            this.study.getDisplayPanel().getSelectedPanel().addListener2(this);
        }
    }

    /**
     * Mirrors addListeners. The view listener is removed from the panel selected now, which is the
     * panel selectedImageDisplayPanelChanged last moved it to.
     */
    private void removeListeners() {
        this.study.getDisplayPanel().removeListener(this);

        if (this.study.getDisplayPanel().getSelectedPanel() != null) {
            this.study.getDisplayPanel().getSelectedPanel().removeListener2(this);
        }
    }

    public void windowActivated(final WindowEvent e) {
    }

    /**
     * windowClosed fires only after dispose, while windowClosing fires on a close request. Under
     * HIDE_ON_CLOSE, windowClosing is the event that detaches the listeners when the user closes
     * the window.
     */
    public void windowClosed(final WindowEvent e) {
        removeListeners();
    }

    public void windowClosing(final WindowEvent e) {
        removeListeners();
    }

    public void windowDeactivated(final WindowEvent e) {
    }

    public void windowDeiconified(final WindowEvent e) {
    }

    public void windowIconified(final WindowEvent e) {
    }

    /**
     * Removing before adding keeps a single registration even when setVisible(true) has already
     * attached the listeners.
     */
    public void windowOpened(final WindowEvent e) {
        removeListeners();
        addListeners();
    }

    /**
     * Moves the view listener from the previously selected image panel to the newly selected one,
     * so image changes are followed only on the selected panel, then rebuilds all tabs. Either
     * panel may be null.
     */
    public void selectedImageDisplayPanelChanged(
            final ImagePanel previous,
            final ImagePanel selected) {
        if (previous != null) {
            previous.removeListener2(this);
        }
        if (selected != null) {
            selected.addListener2(this);
        }

        refresh();
    }

    /**
     * Hover changes are ignored; the shown data follows the selection only.
     */
    public void hoverImageDisplayPanelChanged(
            final ImagePanel previous,
            final ImagePanel selected) {
    }

    public void displayedImageChangedInStudyPanel(
            final StudyDisplayPanel studyPanel,
            final SeriesDisplayPanel seriesPanel,
            final ImagePanel imagePanel,
            final DicomImage previousImage,
            final DicomImage selectedImage) {
    }

    public void displayedViewingSeriesChangedInStudyPanel(
            final StudyDisplayPanel study,
            final SeriesDisplayPanel series,
            final Series previousSeries,
            final Series selectedSeries) {
    }

    public void seriesTilingChangedInStudyPanel(
            final StudyDisplayPanel study,
            final int columnsInGrid,
            final int rowsInGrid,
            final int columnIndex,
            final int rowIndex) {
    }

    public void studyDisplayPanelAdded(
            final StudyDisplayPanel studyPanel) {
    }

    public void studyDisplayPanelRemoved(
            final StudyDisplayPanel studyPanel) {
    }

    /**
     * Any image change on the selected panel rebuilds all tabs, whatever the previous and new
     * images are.
     */
    public void onImageChanged(
            final ImagePanel imagePanel,
            final DicomImage previousImage,
            final DicomImage newImage) {
        refresh();
    }

    /**
     * Panel removal and panel changes are ignored; only image and selection changes refresh the
     * dialog.
     */
    public void onPanelRemoved(final ImagePanel panel) {
    }

    public void onPanelChanged(final ImagePanel panel) {
    }

    /**
     * Override default behavior.
     */
    public void setVisible(final boolean isVisible) {
        // Turning always-on-top on and straight off again raises the window above others once
        // without pinning it there.
        super.setVisible(isVisible);

        if (isVisible) {
            setAlwaysOnTop(true);
            toFront();
            requestFocus();
            setAlwaysOnTop(false);

            // Reattaching and refreshing on every show means a reopened dialog reflects the
            // selection current at that moment.
            removeListeners();
            addListeners();

            refresh();
        }
    }

    /**
     * Define the UI layout.
     */
    public void initUi() {
        setTitle(ServiceLocator.getResources().getString("operation.imageInfo.infoTitle"));

        setSize(new Dimension(650, 500));

        // Default close action.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        // Configure sub components.
        configureHtmlPane(metaInfoPane);
        configureHtmlPane(patientPane);
        configureHtmlPane(studyPane);
        configureHtmlPane(seriesPane);
        configureHtmlPane(equipmentPane);
        configureHtmlPane(imagePane);

        configureHtmlPane(clinicalTrialPane);

        // DICOM dump text area.
        configureTextArea(dicomDumpArea);
        // The dump area gets an ExternalFileDropTarget, so a file dropped on it replaces the dump
        // with that file's contents.
        installDropTarget(dicomDumpArea);

        // Scroll panes.
        JScrollPane metaInfoScrollPane = new JScrollPane(metaInfoPane);
        JScrollPane patientScrollPane = new JScrollPane(patientPane);
        JScrollPane studyScrollPane = new JScrollPane(studyPane);
        JScrollPane seriesScrollPane = new JScrollPane(seriesPane);
        JScrollPane equipmentScrollPane = new JScrollPane(equipmentPane);
        JScrollPane imageScrollPane = new JScrollPane(imagePane);
        JScrollPane clinicalTrialScrollPane = new JScrollPane(clinicalTrialPane);
        JScrollPane dumpScrollPane = new JScrollPane(dicomDumpArea);

        // Populate tabs.
        populateTabs(tabs, metaInfoScrollPane, patientScrollPane,
                studyScrollPane, seriesScrollPane, equipmentScrollPane,
                imageScrollPane, clinicalTrialScrollPane, dumpScrollPane);
        tabs.revalidate();

        BorderLayout layout = new BorderLayout();
        layout.setHgap(0);
        layout.setVgap(5);

        getContentPane().setLayout(layout);

        // The tab pane, dump tab included, is placed in the dialog only when at least one of these
        // six flags is set; with all six off, the content pane stays empty.
        if (UserSettings.getInstance().showMetaInfo ||
                UserSettings.getInstance().showPatientInfo ||
                UserSettings.getInstance().showStudyInfo ||
                UserSettings.getInstance().showSeriesInfo ||
                UserSettings.getInstance().showImageInfo ||
                UserSettings.getInstance().showEquipmentInfo) {
            getContentPane().add(tabs, BorderLayout.CENTER);
        }

        // Fills every enabled pane and the dump once at construction, from whatever image is
        // selected at that time.
        refreshContents();
    }

    /**
     * Set general layout on an editor pane.
     */
    private void configureHtmlPane(final JEditorPane editorPane) {
        // The content type must be HTML before any setText call, and honoring display properties
        // makes the HTML text use the font set below. The caret step at the end stops the caret
        // from following text updates, so replacing the text does not scroll the view.
        editorPane.setContentType("text/html");
        editorPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        editorPane.setEditable(false);
        editorPane.setFont(GUIUtil.defaultFont);
        editorPane.setBackground(Color.WHITE);

        editorPane.setAlignmentX(JEditorPane.LEFT_ALIGNMENT);
        editorPane.setAlignmentY(JEditorPane.TOP_ALIGNMENT);

        ((DefaultCaret) editorPane.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    }

    /**
     * Configure the text area.
     */
    private void configureTextArea(final JTextArea textArea) {
        // The area is read-only and white, and its caret ignores text updates, so a new dump does
        // not move the view. The popup menu reuses the area's own select-line, select-all and
        // copy-to-clipboard actions, so text can be copied without editing.
        textArea.setEditable(false);
        textArea.setOpaque(true);
        textArea.setBackground(Color.WHITE);
        ((DefaultCaret) textArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

        // Map available actions.
        Action selectLine = textArea.getActionMap().get("select-line");
        Action selectAll = textArea.getActionMap().get("select-all");
        Action copyToClipboard = textArea.getActionMap().get("copy-to-clipboard");

        // Create the popup menu.
        JPopupMenu menu = new JPopupMenu();
        menu.add(selectLine);
        menu.add(selectAll);
        menu.add(copyToClipboard);

        textArea.setComponentPopupMenu(menu);
    }

    /**
     * Enable drag-n-drop from file system.
     */
    private void installDropTarget(final JTextArea textArea) {
        textArea.setDropTarget(
                new ExternalFileDropTarget(
                this,
                textArea));
    }

    /**
     * Initialize tabs and panels.
     */
    private void populateTabs(
            final JTabbedPane tabs,
            final JScrollPane metaInfoScrollPane,
            final JScrollPane patientScrollPane,
            final JScrollPane studyScrollPane,
            final JScrollPane seriesScrollPane,
            final JScrollPane equipmentScrollPane,
            final JScrollPane imageScrollPane,
            final JScrollPane clinicalTrialScrollPane,
            final JScrollPane dumpScrollPane) {
        // The small preferred size does not limit the tab pane, which fills the dialog's CENTER
        // region. TOP replaces the BOTTOM placement given when tabs was created.
        tabs.setPreferredSize(new Dimension(100, 80));
        tabs.setFont(GUIUtil.defaultFont);
        tabs.setTabPlacement(JTabbedPane.TOP);

        // index counts the tabs added so far, so each tooltip goes to the tab just added. Tabs
        // come in a fixed order: patient, study, series, equipment, image, clinical trial, meta
        // info, then dump. For example, with only study and image enabled, study is tab 0, image
        // is tab 1 and the dump is tab 2.
        int index = 0;

        if (UserSettings.getInstance().showPatientInfo) {
            tabs.addTab(
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.patientLabel"),
                    PatientStudyTable.PATIENT_ICON,
                    patientScrollPane);
            tabs.setToolTipTextAt(
                    index,
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.patientLabel"));
            index++;
        }

        if (UserSettings.getInstance().showStudyInfo) {
            tabs.addTab(
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.studyLabel"),
                    PatientStudyTable.STUDY_ICON,
                    studyScrollPane);
            tabs.setToolTipTextAt(
                    index,
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.studyLabel"));
            index++;
        }

        if (UserSettings.getInstance().showSeriesInfo) {
            tabs.addTab(
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.seriesLabel"),
                    SeriesTable.seriesIcon,
                    seriesScrollPane);
            tabs.setToolTipTextAt(
                    index,
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.seriesLabel"));
            index++;
        }

        if (UserSettings.getInstance().showEquipmentInfo) {
            tabs.addTab(
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.equipmentLabel"),
                    gearsIcon,
                    equipmentScrollPane);
            tabs.setToolTipTextAt(
                    index,
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.equipmentLabel"));
            index++;
        }

        if (UserSettings.getInstance().showImageInfo) {
            tabs.addTab(
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.imageLabel"),
                    InstanceTable.imageIcon,
                    imageScrollPane);
            tabs.setToolTipTextAt(
                    index,
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.imageLabel"));
            index++;
        }

        if (UserSettings.getInstance().showClinicalTrialInfo) {
            tabs.addTab(
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.clinicalTrial"),
                    InstanceTable.imageIcon,
                    clinicalTrialScrollPane);
            tabs.setToolTipTextAt(
                    index,
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.clinicalTrial"));
            index++;
        }

        if (UserSettings.getInstance().showMetaInfo) {
            tabs.addTab(
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.metaInfoLabel"),
                    infoIcon,
                    metaInfoScrollPane);
            tabs.setToolTipTextAt(
                    index,
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.metaInfoLabel"));
            index++;
        }

        // Always the last tab.
        tabs.addTab(
                ServiceLocator.getResources().getString(
                "operation.imageInfo.dicomDump"),
                datasetIcon,
                dumpScrollPane);
        // Unlike the other tabs, the dump tab's tooltip is a fixed English text rather than a
        // resource string.
        tabs.setToolTipTextAt(
                index,
                "DICOM dump");
        index++;
    }

    /**
     * Each single-category loader passes true for both header and footer, so it writes one
     * complete HTML table into its pane, replacing the previous text.
     */
    private synchronized void loadMetaInfo(final JEditorPane editorPane) {
        StringBuffer html = new StringBuffer();

        appendTagSection(html, "METAINFO", true, true);

        editorPane.setText(html.toString());
    }

    private synchronized void loadPatientInfo(final JEditorPane editorPane) {
        StringBuffer html = new StringBuffer();

        appendTagSection(html, "PATIENT", true, true);

        editorPane.setText(html.toString());
    }

    private synchronized void loadStudyInfo(final JEditorPane editorPane) {
        StringBuffer html = new StringBuffer();

        appendTagSection(html, "STUDY", true, true);

        editorPane.setText(html.toString());
    }

    private synchronized void loadSeriesInfo(final JEditorPane editorPane) {
        StringBuffer html = new StringBuffer();

        appendTagSection(html, "SERIES", true, true);

        editorPane.setText(html.toString());
    }

    private synchronized void loadEquipmentInfo(final JEditorPane editorPane) {
        StringBuffer html = new StringBuffer();

        appendTagSection(html, "EQUIPMENT", true, true);

        editorPane.setText(html.toString());
    }

    private synchronized void loadClinicalTrialInfo(final JEditorPane editorPane) {
        StringBuffer html = new StringBuffer();

        appendTagSection(html, "CLINICALTRIAL", true, true);

        editorPane.setText(html.toString());
    }

    /**
     * Load and display the image info in the specified pane.
     */
    private synchronized void loadImageInfo(final JEditorPane pane) {
        StringBuffer html = new StringBuffer();

        // Three categories share one table: only the first opens it and only the last closes it.
        // With no image selected, only the first writes its no-image row, because the other two
        // have useHeader false.
        appendTagSection(html, "GENERALIMAGE", true, false);
        appendTagSection(html, "IMAGEPLANE", false, false);
        appendTagSection(html, "IMAGEPIXEL", false, true);

        pane.setText(
                html.toString());
    }

    /**
     * Load and display a general DICOM dump.
     */
    private synchronized void loadDicomDump(final JTextArea textArea) {
        // The selection is read fresh on each call; if there is no selected image or no dataset,
        // the area is cleared.
        DicomImage currentImage = study.getDisplayPanel().getSelectedImageData();

        DataSet dataset = null;

        if (currentImage != null) {
            dataset = currentImage.getDataSet();
        }

        if (dataset != null) {
            try {
                // The dump comes from rereading the image's file from disk into a new DataSet, not
                // from the dataset already in memory. It uses the same open, read and close steps
                // as a dropped file, and any failure clears the area.
                File targetFile = dataset.getFile();

                DataSet externalSet = new DataSet(
                        targetFile.getAbsolutePath(),
                        false);

                externalSet.openStream();
                externalSet.readFile(
                        true, 3);
                externalSet.closeInput();

                textArea.setText(
                        externalSet.dumpElements());

            }
            catch (Exception ex) {
                textArea.setText("");
            }
        }
        else {
            textArea.setText("");
        }
    }

    /**
     * Append an HTML table section with the tags of a category.
     */
    private void appendTagSection(
            final StringBuffer html,
            final String category,
            final boolean useHeader,
            final boolean useFooter) {
        // The header opens html and a 620-pixel-wide borderless white table, and the footer closes
        // both. A caller that spreads one table over several calls must open it with the first
        // call and close it with the last.
        if (useHeader) {
            html.append(
                    "<html> <table width=\"" + 620 + "\" border=\"0\" " +
                    "cellpadding=\"" + 1 + "\" cellspacing=\"" + 0 + "\" " +
                    "bgcolor=\"#FFFFFF\">");
        }

        // Get the default tag set for the selected category.
        Enumeration tags = TagGroups.getGroup(category).elements();

        // The dataset comes from the image currently selected in the display panel; a null image
        // or dataset leads to the else branch.
        DicomImage currentImage = this.study.getDisplayPanel().getSelectedImageData();

        DataSet dataset = null;

        if (currentImage != null) {
            dataset = currentImage.getDataSet();
        }

        if (dataset != null) {
            while (tags.hasMoreElements()) {
                // Get the current tag's name.
                String tagName = (String) tags.nextElement();

                // The element is <code>null</code> if it is not present in the
                // dataset.
                DataElement tagValue = dataset.getElement(tagName);

                // Add all tags that are in the dataset.
                if (tagValue != null) {
                    // Each present tag gives two rows: its display name on grey, then its escaped
                    // value on white. Tags missing from the dataset add nothing, so a section can
                    // produce no rows at all.
                    html.append(
                            // Table heading with the characteristics' name.
                            "<tr> <td bgcolor=\"#DDDDDD\">&nbsp;<b>" +
                            VrTable.getDisplayName(tagName) +
                            ": </b></td> </tr>");
                    html.append(
                            // The value corresponding to the tag.
                            "<tr> <td bgcolor=\"#FFFFFF\">&nbsp;" +
                            escapeHtml(tagValue.getValueText()) +
                            "</td> </tr>");
                }
            }
        }
        else if (useHeader) {
            // Only a section that opens the table reports the missing selection, so a table built
            // from several sections shows the message once.
            html.append(
                    "<tr> <td bgcolor=\"#FFFFFF\">&nbsp;<i>" +
                    ServiceLocator.getResources().getString(
                    "operation.imageInfo.noImageSelectedLabel") +
                    "</i> </td> </tr>");
        }

        if (useFooter) {
            html.append(
                    "</table> </html>");
        }
    }

    /**
     * Encode plain text for display inside HTML.
     */
    private static String escapeHtml(final String text) {
        // A null value is shown as the text null, because String.valueOf returns that for a null
        // reference.
        if (text == null) {
            return String.valueOf(text);
        }

        // Example: "a<b & c" becomes "a&lt;b &amp; c", so DICOM values cannot inject markup into
        // the table.
        StringBuilder out = new StringBuilder(text.length());

        // Every character other than the five listed is copied unchanged, so the output is never
        // shorter than the input.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
            }
        }

        return out.toString();
    }

    /**
     * Update and repaint the table.
     */
    public void refreshContents() {
        // Only enabled categories are reloaded, matching the tabs populateTabs added. The dump is
        // always reloaded because its tab is always present.
        if (UserSettings.getInstance().showMetaInfo) {
            loadMetaInfo(metaInfoPane);
        }

        if (UserSettings.getInstance().showPatientInfo) {
            loadPatientInfo(patientPane);
        }

        if (UserSettings.getInstance().showStudyInfo) {
            loadStudyInfo(studyPane);
        }

        if (UserSettings.getInstance().showSeriesInfo) {
            loadSeriesInfo(seriesPane);
        }

        if (UserSettings.getInstance().showEquipmentInfo) {
            loadEquipmentInfo(equipmentPane);
        }

        if (UserSettings.getInstance().showImageInfo) {
            loadImageInfo(imagePane);
        }

        if (UserSettings.getInstance().showClinicalTrialInfo) {
            loadClinicalTrialInfo(clinicalTrialPane);
        }

        loadDicomDump(dicomDumpArea);

        repaint();
    }

    /**
     * Entry point used by the listeners and by setVisible; it rebuilds all contents.
     */
    public void refresh() {
        refreshContents();
    }
}
