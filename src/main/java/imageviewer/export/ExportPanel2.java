/*
 * Builds the DICOM export panel: a scrollable list with one check box per series of every study
 * that has series loaded, option check boxes, and a destination AE combo box. markInitialized
 * creates the components and fills the series list. When server export applies, it also starts
 * AETitleFetchTask on its own thread, which fills aeTitleCombo later through invokeLater. The
 * small listener classes forward button events to package-private methods here. doExport stores
 * the chosen options in UserSettings, collects the checked series, and hands them to the command
 * set's exportDicom with an ExportCallback2 that disables the export button while progress runs.
 */
package imageviewer.export;

import imageviewer.ImageViewer;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.VerticalStackLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import elrono.progress.ProgressListener;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;
import elrono.dicom.DateFormatter;

// panel to select series and export them as DICOM
public class ExportPanel2 extends ExportPanelBase {
    /**
     * Index-aligned with seriesList: box i stands for seriesList element i, which doExport relies
     * on. It stays null until loadSeries finds at least one series, so the select, deselect and
     * export loops check for null first.
     */
    private JCheckBox[] seriesCheckBoxes = null; // series check box array
    /**
     * Raw Vector of dicom2 Series, filled study by study in the order of studies, so its order is
     * the order of the check boxes.
     */
    private Vector seriesList = new Vector();
    /**
     * Distinct studies that own at least one loaded series, in the order their first series
     * appeared in collectPrimary's list.
     */
    private Vector studies = new Vector();

    /**
     * Only passes the viewer and dialog to the base. Components are built later in
     * markInitialized, so the component fields are null until then.
     */
    public ExportPanel2(ImageViewer imageViewer, ExportDialog2 context) {
        super(imageViewer, context);
    }

    @Override
    public void markInitialized() {
        // Order matters here. initComponents creates seriesCheckPanel and aeTitleCombo; loadSeries
        // then fills the panel, and the fetch task's AETitleAdder writes into the combo. Swapping
        // these calls would reach null fields.
        initComponents();
        loadSeries();
        fetchDestinationAETitles();
        // The base marking comes last, after the series list is filled. The AE titles may still be
        // arriving from the background thread at this point.
        super.markInitialized();
    }

    // collect the series of all loaded studies and build one check box per series
    private void loadSeries() {
        // Both vectors are cleared first so a repeated load does not duplicate studies or series.
        studies.removeAllElements();
        seriesList.removeAllElements();

        // collectPrimary returns viewer-model series. Each one is mapped into the dicom2 tree
        // through its first image's data set root record, whose parent is the Series and whose
        // grandparent is the Study.
        List seri = ViewerSession.getInstance().getClient().getPixelHandler().collectPrimary();
        for (int i = 0; i < seri.size(); i++) {
            Record rec1 = ((elrono.model.Series) seri.get(i)).getImage(0).getDataSet().getDocumentRoot();
            // A missing record, series or study level is skipped silently instead of failing the
            // whole load.
            if (rec1 != null) {
                Series series = (Series) rec1.getParent();
                if (series != null) {
                    Study study = (Study) series.getParent();
                    // The contains check keeps each study once: for example, three loaded series
                    // from two studies leave two entries here.
                    if (study != null && !studies.contains(study)) {
                        studies.addElement(study);
                    }
                }
            }
        }
        // The check box list is built from getChildrenByType on each study, not from the series
        // collectPrimary returned, so it follows what the study tree reports.
        for (int i = 0; i < studies.size(); i++) {
            Vector children = ((Study) studies.elementAt(i)).getChildrenByType("SERIES", true, null);
            seriesList.addAll(children);
        }
        
        // adding series
        seriesCheckPanel.removeAll();
        if (seriesList.size() > 0) {
            seriesCheckBoxes = new JCheckBox[seriesList.size()];
            for (int i = 0; i < seriesCheckBoxes.length; i++) {
                Series s = (Series) seriesList.elementAt(i);
                Study st = (Study) s.getParent();
                // These casts assume the tree is PatientNode above Study above Series. Any other
                // node type here throws ClassCastException, which loadSeries does not catch.
                PatientNode p = (PatientNode) st.getParent();
                // The caption is HTML so the Series, Study and Patient headings render bold. It
                // shows the series number, modality and description, the study description and
                // formatted study date, and the patient name and ID.
                String seriesText =
                        "<html><b>Series:</b> # " + s.getSeriesNumber() + " [" + s.getModality() +
                                ", \"" + s.getSeriesDescription() + "\"] - " +
                                "<b>Study:</b> \"" + st.getStudyDescription() + "\" [Date: " +
                                DateFormatter.formatDate(st.getStudyDate()) +
                                "] - " + "<b>Patient:</b> " + p.getPatientName() + " [ID: " +
                                p.getPatientId() + "]</html>";
                seriesCheckBoxes[i] = new JCheckBox();
                seriesCheckBoxes[i].setFont(GUIUtil.defaultFont);
                // Zero margin keeps the stacked check boxes tight inside the scroll pane.
                seriesCheckBoxes[i].setMargin(new Insets(0, 0, 0, 0));
                seriesCheckBoxes[i].setText(seriesText);
                seriesCheckPanel.add(seriesCheckBoxes[i]);
            }
        }
    }

    // request the destination AE titles in a background thread and fill the combo box
    private void fetchDestinationAETitles() {
        // The same three-part test appears in initComponents, for visibility, and in doExport, for
        // the destination; all three must agree. It requires dialog mode 0, the user setting
        // enabled, and a non-empty storageCommitAeTitle, which the fetch task also posts to.
        boolean canExportToServer =
                getContext().getMode() == 0 && UserSettings.getInstance().enableExportDcmToServer &&
                        ServerSettings.getInstance().storageCommitAeTitle.length() > 0;
        if (canExportToServer) {
            // The request runs off the event thread so the dialog stays responsive, and results
            // come back through invokeLater. When the test fails, no thread starts and the hidden
            // combo stays empty.
            Runnable fetcher = new AETitleFetchTask(this);
            Thread fetcherThread = new Thread(fetcher, "ExportDestAEsInitThread");
            fetcherThread.setPriority(Thread.NORM_PRIORITY);
            fetcherThread.start();
        }
    }

    // enable/disable the export button on the event thread
    void setExportButtonEnabled(final boolean enable) {
        // Called from ExportCallback2, whose progress calls can come from whichever thread runs
        // the export. The change is therefore routed through GUIUtil.runOnEventThread instead of
        // touching the button directly.
        GUIUtil.runOnEventThread(new ExportButtonEnabler3(this, enable), false);
    }

    //===========================================================================

    private void initComponents() {
        // Every component is created before any is configured, since the layout below refers to
        // all of them.
        seriesListLabel = new JLabel();
        seriesPanelHolder = new JPanel();
        seriesScrollPane = new JScrollPane();
        seriesCheckPanel = new JPanel();
        selectAllButton = new JButton();
        deselectAllButton = new JButton();
        dicomObjectsLabel = new JLabel();
        presentationStateCheckBox = new JCheckBox();
        keyImagesCheckBox = new JCheckBox();
        exportButton = new JButton();
        compressionLabel = new JLabel();
        compressionCheckBox = new JCheckBox();
        anonymLabel = new JLabel();
        anonymCheckBox = new JCheckBox();
        anonymPrefsButton = new JButton();
        origFilesCheckBox = new JCheckBox();
        destinationLabel = new JLabel();
        destinationAELabel = new JLabel();
        aeTitleCombo = new JComboBox();

        // OR-ing Font.BOLD into the current style keeps any existing style bits and adds bold;
        // each section heading uses the same pattern.
        seriesListLabel.setFont(seriesListLabel.getFont().deriveFont(seriesListLabel.getFont().getStyle() | Font.BOLD));
        seriesListLabel.setText(
                ServiceLocator.getResources().getString("export.seriesListLabel"));

        seriesPanelHolder.setBackground(new Color(255, 0, 0));
        seriesPanelHolder.setLayout(new BorderLayout());

        // Caps the scroll pane at 800 by 300; the vertical layout below also fixes the holder at
        // 170 high.
        seriesScrollPane.setMaximumSize(new Dimension(800, 300));

        seriesCheckPanel.setLayout(null);

        VerticalStackLayout vl1 = new VerticalStackLayout(0);
        vl1.setFillWidth(true);
        seriesCheckPanel.setLayout(vl1);

        // The check panel is the scroll pane's view, so a long series list scrolls instead of
        // growing the dialog.
        seriesScrollPane.setViewportView(seriesCheckPanel);

        seriesPanelHolder.add(seriesScrollPane, BorderLayout.CENTER);

        selectAllButton.setText(
                ServiceLocator.getResources().getString("export.selectAllSeriesCaption"));
        // Each button gets a small listener class that forwards to a package-private method of
        // this panel.
        selectAllButton.addActionListener(new SelectAllListener(this));

        deselectAllButton.setText(
                ServiceLocator.getResources().getString("export.deselectAllSeriesCaption"));
        deselectAllButton.addActionListener(new DeselectAllListener(this));

        dicomObjectsLabel.setFont(dicomObjectsLabel.getFont().deriveFont(dicomObjectsLabel.getFont()
                .getStyle() |
                Font.BOLD));
        dicomObjectsLabel.setText(
                ServiceLocator.getResources().getString("export.dicomObjectsToExport"));

        // The export option boxes start from UserSettings, and doExport writes their state back,
        // so the last choices show the next time the panel is built.
        presentationStateCheckBox.setSelected(UserSettings.getInstance().dcmSavePsEnabled);
        presentationStateCheckBox.setText(
                ServiceLocator.getResources().getString("export.expPSCaption"));
        presentationStateCheckBox.setMargin(new Insets(0, 2, 0, 2));

        keyImagesCheckBox.setSelected(UserSettings.getInstance().dcmSaveKiEnabled);
        keyImagesCheckBox.setText(
                ServiceLocator.getResources().getString("export.expKICaption"));
        keyImagesCheckBox.setMargin(new Insets(0, 2, 0, 2));

        exportButton.setText(
                ServiceLocator.getResources().getString("export.asDicom"));
        exportButton.addActionListener(new ExportListener(this));

        compressionLabel.setFont(compressionLabel.getFont().deriveFont(compressionLabel.getFont()
                .getStyle() |
                Font.BOLD));
        compressionLabel.setText(
                ServiceLocator.getResources().getString("export.streamCompressionLabel"));
        // Compression controls are shown only when showConnectionDialog is set and the dialog mode
        // is 0. When hidden, the box keeps its stored value, and doExport still passes that value
        // to the export.
        if (ServerSettings.getInstance().showConnectionDialog &&
                getContext().getMode() == 0) {
            compressionLabel.setVisible(true);
        } else {
            compressionLabel.setVisible(false);
        }

        compressionCheckBox.setSelected(UserSettings.getInstance().dcmStreamCompEnabled);
        compressionCheckBox.setText(
                ServiceLocator.getResources().getString("export.streamCompressionCaption"));
        compressionCheckBox.setMargin(new Insets(0, 2, 0, 2));
        if (ServerSettings.getInstance().showConnectionDialog &&
                getContext().getMode() == 0) {
            compressionCheckBox.setVisible(true);
        } else {
            compressionCheckBox.setVisible(false);
        }

        anonymLabel.setFont(anonymLabel.getFont().deriveFont(anonymLabel.getFont().getStyle() |
                Font.BOLD));
        anonymLabel.setText(
                ServiceLocator.getResources().getString("export.anonymLabel"));
        // The anonymization label, box and preferences button are created hidden, and GroupLayout
        // by default gives invisible components no space. doExport still passes anonymCheckBox's
        // state, which then equals the stored dcmAnonymizeOnExpEnabled.
        anonymLabel.setVisible(false);

        anonymCheckBox.setSelected(UserSettings.getInstance().dcmAnonymizeOnExpEnabled);
        anonymCheckBox.setText(
                ServiceLocator.getResources().getString("export.anonymCaption"));
        anonymCheckBox.setMargin(new Insets(0, 2, 0, 2));
        anonymCheckBox.setVisible(false);
        anonymCheckBox.addActionListener(new AnonymizeToggleListener(this));

        anonymPrefsButton.setText(
                ServiceLocator.getResources().getString("export.anonymPrefsCaption"));
        // The preferences button starts enabled exactly when anonymization is on;
        // onAnonymizeToggled keeps the two in step afterwards.
        anonymPrefsButton.setEnabled(UserSettings.getInstance().dcmAnonymizeOnExpEnabled);
        anonymPrefsButton.setVisible(false);
        anonymPrefsButton.addActionListener(new AnonymPrefsListener(this));

        origFilesCheckBox.setSelected(UserSettings.getInstance().dcmSaveOrigFilesEnabled);
        origFilesCheckBox.setText(
                ServiceLocator.getResources().getString("export.expOrigFiles"));
        origFilesCheckBox.setMargin(new Insets(0, 2, 0, 2));

        destinationLabel.setFont(destinationLabel.getFont().deriveFont(destinationLabel.getFont()
                .getStyle() |
                Font.BOLD));
        destinationLabel.setText(
                ServiceLocator.getResources().getString("export.destinationHeading"));
        // Same condition as fetchDestinationAETitles. When it is false, the destination heading,
        // label and combo are hidden.
        boolean exportToServer =
                getContext().getMode() == 0 && UserSettings.getInstance().enableExportDcmToServer &&
                        ServerSettings.getInstance().storageCommitAeTitle.length() > 0;
        destinationLabel.setVisible(exportToServer);

        destinationAELabel.setText(
                ServiceLocator.getResources().getString("export.desinationAE"));
        destinationAELabel.setVisible(exportToServer);

        aeTitleCombo.setVisible(exportToServer);

        // In the horizontal layout, the AE row is indented 10 with the combo fixed at 300 wide,
        // and the series holder stretches to the full width. The export button and the select and
        // deselect pair are pushed right by a gap that can grow without limit. The option boxes
        // sit indented 10 under their headings, and a trailing gap from 0 upward absorbs spare
        // width.
        GroupLayout gl1 = new GroupLayout(this);
        this.setLayout(gl1);
        gl1.setHorizontalGroup(
                gl1.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(gl1.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(gl1.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(gl1.createSequentialGroup()
                                                .addGap(10, 10, 10)
                                                .addComponent(destinationAELabel)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement
                                                        .RELATED)
                                                .addComponent(aeTitleCombo,
                                                        GroupLayout.PREFERRED_SIZE, 300,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE))
                                        .addGroup(gl1.createSequentialGroup()
                                                .addGroup(gl1.createParallelGroup(GroupLayout
                                                        .Alignment.LEADING)
                                                        .addComponent(seriesPanelHolder, GroupLayout
                                                                .DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addGroup(GroupLayout.Alignment.TRAILING,
                                                                gl1.createSequentialGroup()
                                                                        .addGap(0, 0,
                                                                                Short.MAX_VALUE)
                                                                        .addGroup(gl1.createParallelGroup(
                                                                                GroupLayout.Alignment
                                                                                        .LEADING)
                                                                                .addComponent(
                                                                                        exportButton,
                                                                                        GroupLayout
                                                                                                .Alignment
                                                                                                .TRAILING)
                                                                                .addGroup(GroupLayout.Alignment.TRAILING,
                                                                                        gl1
                                                                                                .createSequentialGroup()
                                                                                                .addComponent(
                                                                                                        selectAllButton)
                                                                                                .addPreferredGap(
                                                                                                        LayoutStyle.ComponentPlacement
                                                                                                                .RELATED)
                                                                                                .addComponent(
                                                                                                        deselectAllButton))))
                                                        .addGroup(gl1.createSequentialGroup()
                                                                .addGroup(gl1.createParallelGroup()
                                                                                .addComponent(
                                                                                        dicomObjectsLabel)
                                                                                .addComponent(
                                                                                        compressionLabel)
                                                                                .addComponent(
                                                                                        anonymLabel)
                                                                                .addGroup(gl1
                                                                                                .createSequentialGroup()
                                                                                                .addGap(10,
                                                                                                        10,
                                                                                                        10)
                                                                                                .addGroup(
                                                                                                        gl1.createParallelGroup
                                                                                                                        (GroupLayout.Alignment
                                                                                                                                .LEADING)
                                                                                                                .addComponent(
                                                                                                                        compressionCheckBox)
                                                                                                                .addComponent(
                                                                                                                        origFilesCheckBox)
                                                                                                                .addComponent(
                                                                                                                        presentationStateCheckBox)
                                                                                                                .addComponent(
                                                                                                                        keyImagesCheckBox)
                                                                                                                .addGroup(gl1
                                                                                                                                .createSequentialGroup()
                                                                                                                                .addComponent(
                                                                                                                                        anonymCheckBox)
                                                                                                                                .addGap(18,
                                                                                                                                        18,
                                                                                                                                        18)
                                                                                                                                .addComponent(
                                                                                                                                        anonymPrefsButton))))
                                                                .addComponent(seriesListLabel)
                                                                .addComponent(destinationLabel))
                                                .addGap(0, 214, Short.MAX_VALUE)))
                                .addContainerGap())))
        );
        // The vertical layout runs top to bottom: series heading, series holder fixed at 170 high,
        // select and deselect row, DICOM object options, anonymization row, compression, and
        // destination row. The growable gap before exportButton keeps the button at the bottom
        // when the dialog is taller.
        gl1.setVerticalGroup(
                gl1.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(gl1.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(seriesListLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(seriesPanelHolder, GroupLayout.PREFERRED_SIZE, 170,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(gl1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(deselectAllButton)
                                        .addComponent(selectAllButton))
                                .addGap(18, 18, 18)
                                .addComponent(dicomObjectsLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(origFilesCheckBox)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(presentationStateCheckBox)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(keyImagesCheckBox)
                                .addGap(18, 18, 18)
                                .addComponent(anonymLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(gl1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(anonymCheckBox)
                                        .addComponent(anonymPrefsButton))
                                .addGap(18, 18, 18)
                                .addComponent(compressionLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(compressionCheckBox)
                                .addGap(18, 18, 18)
                                .addComponent(destinationLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(gl1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(destinationAELabel)
                                        .addComponent(aeTitleCombo, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
                                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(exportButton)
                                .addContainerGap())
        );
    }

    // select all series
    void selectAllSeries(ActionEvent e) {
        // Does nothing when no series were loaded and seriesCheckBoxes is still null.
        if (seriesCheckBoxes != null) {
            for (int i = 0; i < seriesCheckBoxes.length; i++) {
                seriesCheckBoxes[i].setSelected(true);
            }
        }
    }

    // deselect all series
    final void deselectAllSeries(ActionEvent e) {
        // Mirror of selectAllSeries that clears every box; it is also a no-op while
        // seriesCheckBoxes is null.
        if (seriesCheckBoxes != null) {
            for (int i = 0; i < seriesCheckBoxes.length; i++) {
                seriesCheckBoxes[i].setSelected(false);
            }
        }
    }

    // export the selected series to dicom
    final void doExport(ActionEvent e) {
        // store selected characteristics
        UserSettings.getInstance().dcmSaveOrigFilesEnabled = origFilesCheckBox.isSelected();
        // Options are saved to UserSettings before the export begins, whatever its outcome.
        UserSettings.getInstance().dcmSavePsEnabled = presentationStateCheckBox.isSelected();
        UserSettings.getInstance().dcmSaveKiEnabled = keyImagesCheckBox.isSelected();
        UserSettings.getInstance().dcmStreamCompEnabled = compressionCheckBox.isSelected();
        // Stores the combo's selection even when the combo is hidden. With no titles loaded,
        // getSelectedItem returns null and that null is stored.
        UserSettings.getInstance().dcmExportDestAeTitle = (String) aeTitleCombo.getSelectedItem();

        // collect the selected series
        ArrayList series = new ArrayList();
        int seriesCount = 0;
        if (seriesCheckBoxes != null) {
            // Because box i matches seriesList element i, checking boxes 0 and 2 of three yields a
            // list with seriesList elements 0 and 2, in that order. With nothing checked, the list
            // is empty and is still passed on.
            for (int i = 0; i < seriesCheckBoxes.length; i++) {
                if (seriesCheckBoxes[i].isSelected()) {
                    series.add((Series) seriesList.elementAt(i));
                    seriesCount++;
                }
            }
        }

        // The destination stays empty unless server export applies. A null selection, as with an
        // empty combo, is also turned into an empty string.
        String destinationAE = "";
        boolean exportToServer =
                getContext().getMode() == 0 && UserSettings.getInstance().enableExportDcmToServer &&
                        ServerSettings.getInstance().storageCommitAeTitle.length() > 0;
        if (exportToServer) {
            destinationAE = (String) aeTitleCombo.getSelectedItem();
            if (destinationAE == null) {
                destinationAE = "";
            }
        }
        // The callback disables exportButton when progress starts and enables it when progress
        // finishes, so this button cannot start a second export in between.
        ProgressListener listener = new ExportCallback2(this);
        // The selected Series list, option flags, destination and callback go to the command set
        // along with the dialog's study, the dialog itself and its mode. The option flags are read
        // from the boxes again rather than from UserSettings; both hold the same values at this
        // point.
        ImageViewer.getInstance()
                .getCommandSet()
                .exportDicom(getContext().getStudy(), context, getContext().getMode(), series,
                        origFilesCheckBox.isSelected(),
                        presentationStateCheckBox.isSelected(), keyImagesCheckBox.isSelected(),
                        destinationAE, anonymCheckBox.isSelected(),
                        compressionCheckBox.isSelected(), listener);
    }

    final void onAnonymizeToggled(ActionEvent e) {
        // Enables the preferences button only while anonymization is checked.
        anonymPrefsButton.setEnabled(anonymCheckBox.isSelected());
    }

    final void openAnonymPrefs(ActionEvent e) {
    }

    // components
    private JLabel dicomObjectsLabel;
    private JButton anonymPrefsButton;
    private JCheckBox anonymCheckBox;
    private JLabel anonymLabel;
    private JButton deselectAllButton;
    private JLabel destinationAELabel;
    /**
     * Package-private so AETitleAdder and AETitleSelector can add and select titles through
     * task.panel. It holds raw String items, which doExport casts back.
     */
    JComboBox aeTitleCombo;
    private JLabel destinationLabel;
    private JCheckBox keyImagesCheckBox;
    private JCheckBox origFilesCheckBox;
    private JCheckBox presentationStateCheckBox;
    /**
     * Package-private so ExportButtonEnabler3 can change its enabled state.
     */
    JButton exportButton;
    private JButton selectAllButton;
    private JPanel seriesPanelHolder;
    private JLabel seriesListLabel;
    /**
     * Holds one check box per series, stacked vertically and shown through seriesScrollPane.
     */
    private JPanel seriesCheckPanel;
    private JScrollPane seriesScrollPane;
    private JCheckBox compressionCheckBox;
    private JLabel compressionLabel;
}
