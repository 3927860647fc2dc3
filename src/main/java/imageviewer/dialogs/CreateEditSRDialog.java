/*
 * Shows a Swing dialog that creates or edits a structured report for one study. loadFromDataSet,
 * loadFromReport or loadFromTemplate fill the form, and writeToReport or writeToTemplate copy it
 * back out. Template query, retrieval, storing and report export run on worker objects that call
 * back through showError and showMessage. Those callbacks hold or release the matching help
 * commands and run follow-up tasks on the event thread. While open, the dialog listens to the
 * linked panel's display to warn when the selected image is from another study and to link a
 * selected image as best illustration. setLinkedPanel must precede initialize, which dereferences
 * the linked panel.
 */
package imageviewer.dialogs;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.background2.ClientActionNotifier;
import imageviewer.background2.SrExporter;
import imageviewer.background2.SrTemplateQuerier;
import imageviewer.background2.SrTemplateRetriever;
import imageviewer.background2.SrTemplateStorer;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.display.ViewListener;
import imageviewer.error.MessageSink;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.SettingsListener;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.hanging.SrTemplate;
import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.PersonNameElement;
import elrono.dicom.UnsignedShortElement;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.cadmarker.OverlayPainter;
import elrono.report.CodedConcept;
import elrono.report.ContentItem;
import elrono.report.ImageReferenceItem;
import elrono.report.ReportBuilder;
import elrono.report.Verification;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

/**
 * The dialog implements every listener interface itself. actionPerformed, componentShown,
 * focusLost and the window callbacks compare the event source with its controls and call private
 * handlers. The display and view callbacks end in warnIfDifferentStudy, so one object receives all
 * events from its controls and from the linked panel.
 */
public class CreateEditSRDialog extends JDialog implements ScreenDisplayListener, ViewListener, MessageSink, ActionListener, ComponentListener, FocusListener, WindowListener {
    public static final int[] widthPresets = {1024, 1024, 1280, 1600, 1920};
    public static final int[] heightPresets = {720, 720, 800, 950, 1050};
    /**
     * viewer supplies the help commands and the list of viewer panels. studyPanel owns the
     * dialog's frame and screen and is handed to every worker and to most confirmation dialogs.
     * linkedPanel is the panel whose selected image is watched and can be linked.
     */
    private ImageViewer viewer = null;
    private ScreenPanel studyPanel = null;
    private ScreenPanel linkedPanel = null;
    /**
     * True while the title shows the different-study warning; warnIfDifferentStudy compares it
     * with the current state so that a title task is queued only when the warning has to appear or
     * disappear.
     */
    private boolean warningShown = false;
    /**
     * Report header values, filled by loadFromDataSet or loadFromReport and written as they are by
     * writeToReport; until one of those runs they stay empty strings.
     */
    protected String contentDate = "";
    protected String contentTime = "";
    /**
     * Character set written into every report by writeToReport; none of the load methods change
     * it.
     */
    protected String specificCharacterSet = "ISO_IR 192";
    protected String patientName = "";
    protected String patientId = "";
    protected String patientIdIssuer = "";
    protected String birthDate = "";
    protected String patientSex = "";
    protected String studyUid = "";
    protected String studyId = "";
    protected String studyDate = "";
    protected String studyTime = "";
    protected String accessionNumber = "";
    protected String referringPhysician = "";
    protected String studyDescription = "";
    protected String seriesDescription = "";
    /**
     * Series description written to the report; loadFromReport replaces this default with the
     * saved report's own description.
     */
    protected String seriesDescriptionText = "Structured Reports Series";
    /**
     * Series number for the report unless setSeriesNumber or loadFromReport replaces it.
     */
    protected int seriesNumber = 30000000;
    protected String seriesUid = "";
    protected String seriesDate = "";
    /**
     * Instance number for the report; loadFromReport sets it one past the saved report's instance
     * number.
     */
    protected int sequenceNumber = 1;
    /**
     * Best-illustration link: sopClassUid and sopInstanceUid must both be non-empty for a link to
     * count in refreshLinkedImage and writeToReport. frameNumber is a 1-based frame string such as
     * "1", compared as text in findLinkedImage.
     */
    protected String sopClassUid = "";
    protected String sopInstanceUid = "";
    protected String frameNumber = "";
    /**
     * Study and series UIDs of the linked image, passed along with the best illustration in
     * writeToReport and cleared together with the rest of the link.
     */
    protected String referencedStudyUid = "";
    protected String referencedSeriesUid = "";
    /**
     * Set only by loadFromReport. It picks the edit rather than SR-edit help commands in
     * setVisible and dispose, picks the cancel message in confirmCancel, and stops
     * refreshTemplates from preselecting the default template.
     */
    private boolean fromSavedReport = false;
    /**
     * Mirrors whether the dialog was last shown through setVisible, so each help command is held
     * once on showing and released once on hiding or disposing.
     */
    private boolean visible = false;
    /**
     * Worker objects of the current jobs; each is replaced when a new job of its kind starts.
     */
    SrTemplateQuerier queryTask = null;
    SrTemplateRetriever retrieveTask = null;
    SrTemplateStorer storeTask = null;
    private SrExporter exportTask = null;
    /**
     * Toolbar icons for the template buttons, loaded in initialize and sized to
     * GUIUtil.getToolIconSize in both directions before initComponents puts them on the buttons.
     */
    private SVGIcon deleteIcon;
    private SVGIcon markDefaultIcon;
    private SVGIcon clearDefaultIcon;
    private JLabel illustrationLabel;
    private JButton cancelButton;
    private JButton clearDefaultButton;
    private JRadioButton completeRadio;
    private JRadioButton partialRadio;
    private ButtonGroup completionGroup;
    private JLabel completionLabel;
    private JButton deleteTemplateButton;
    private JLabel docTitleLabel;
    private JComboBox docTitleCombo;
    private JLabel findingsLabel;
    private TextArea findingsArea;
    private JLabel bestIllustrLabel;
    private JButton linkImageButton;
    private JButton markDefaultButton;
    private JButton okButton;
    private JLabel patientLabel;
    private JLabel patientInfoLabel;
    private JButton resetLinkButton;
    private JButton saveTemplateButton;
    private JComboBox templateCombo;
    private JLabel templateLabel;
    private JLabel studyLabel;
    private JLabel studyInfoLabel;
    private JRadioButton fetusRadio;
    private JRadioButton patientRadio;
    private JRadioButton specimenRadio;
    private ButtonGroup subjectGroup;
    private JLabel subjectLabel;
    private JLabel observerFamilyNameLabel;
    private JTextField observerFamilyNameField;
    private JLabel observerFirstNameLabel;
    private JTextField observerFirstNameField;
    private JLabel observerOrgLabel;
    private JTextField observerOrgField;
    private JRadioButton unverifiedRadio;
    private JRadioButton verifiedRadio;
    private ButtonGroup verificationGroup;
    private JLabel verificationLabel;
    private JPanel observerPanel;
    JLabel errorLabel;

    /**
     * Uses the study panel's owner frame and graphics configuration, so the dialog opens over that
     * panel on the same screen. No components exist until initialize runs.
     */
    public CreateEditSRDialog(ImageViewer iv, ScreenPanel sp, boolean modal) {
        super(sp.getOwnerFrame(), "", modal, sp.getGraphicsConfiguration());
        this.viewer = iv;
        this.studyPanel = sp;
    }

    /**
     * Detaches from the linked panel's display area and from its currently selected image panel.
     * Called from dispose().
     */
    private void removeListeners() {
        // Only the currently selected image panel is detached; this matches
        // selectedImageDisplayPanelChanged, which moves the view listener to each new selection.
        if (this.linkedPanel != null && this.linkedPanel.getDisplayPanel() != null) {
            this.linkedPanel.getDisplayPanel().removeListener((ScreenDisplayListener)this);
            if (this.linkedPanel.getDisplayPanel().getSelectedPanel() != null) {
                this.linkedPanel.getDisplayPanel().getSelectedPanel().removeListener2((ViewListener)this);
            }
        }
    }

    /**
     * Must be called before initialize, which reads the linked panel without a null check.
     */
    public void setLinkedPanel(ScreenPanel sp) {
        this.linkedPanel = sp;
    }

    /**
     * Order matters here: the icons must exist before initComponents assigns them to the template
     * buttons, and the combo must exist before refreshTemplates empties it. The observer fields
     * start disabled to match the default Unverified choice.
     */
    public void initialize() {
        this.deleteIcon = GUIUtil.loadSvgIcon("Delete.svg");
        this.deleteIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.markDefaultIcon = GUIUtil.loadSvgIcon("MarkAsDef.svg");
        this.markDefaultIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.clearDefaultIcon = GUIUtil.loadSvgIcon("ClearDef.svg");
        this.clearDefaultIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.initComponents();
        this.refreshTemplates();
        this.setObserverEnabled(false);
        // Preferred size and actual size both come from ClientSettings, overriding the size that
        // pack gave at the end of initComponents.
        this.setPreferredSize(ClientSettings.getInstance().getCreateEditSRDlgSize());
        this.setSize(ClientSettings.getInstance().getCreateEditSRDlgSize());
        this.addComponentListener((ComponentListener)new FrameResizeListener(this));
        this.centerOnOwner();
        // The template query runs only when a data source path is set, the same condition under
        // which initComponents shows the template label and combo.
        if (ServerSettings.getInstance().dataSourcePath.length() > 0) {
            this.startTemplateQuery();
        }
        // Registers for display events and for image changes of the current selection;
        // removeListeners undoes both when the dialog is disposed.
        if (this.linkedPanel.getDisplayPanel() != null) {
            this.linkedPanel.getDisplayPanel().addListener((ScreenDisplayListener)this);
            if (this.linkedPanel.getDisplayPanel().getSelectedPanel() != null) {
                this.linkedPanel.getDisplayPanel().getSelectedPanel().addListener2((ViewListener)this);
            }
        }
    }

    /**
     * Reads the study UID of the linked panel's selected image, leaving it null if the panel is
     * not dockable, has no display or has no selected image. Then it queues a SetTitleAndIconTask
     * through GUIUtil.runOnEventThread only when the warning state has to change.
     */
    private void warnIfDifferentStudy() {
        String suid = null;
        if (this.linkedPanel.isDockable() && this.linkedPanel.getDisplayPanel() != null) {
            DicomImage img = this.linkedPanel.getDisplayPanel().getSelectedImageData();
            if (img != null) {
                DataSet ds = img.getDataSet();
                suid = ds.getStudyInstanceUid();
            }
        }
        // only update the warning when its state has to change
        if (!StringUtil.areEqual(this.studyUid, suid) && !this.warningShown || StringUtil.areEqual(this.studyUid, suid) && this.warningShown || suid == null && this.warningShown) {
            String msg = "";
            ImageIcon icon = null;
            // Example: report study "1.2", image study "1.3", no warning shown: the first clause
            // holds and the else branch shows the warning. A second call with the same image
            // matches no clause, so nothing is queued. Selecting an image of "1.2", or losing the
            // selection, makes a clause true and this branch clears the warning.
            if (suid == null || StringUtil.areEqual(this.studyUid, suid)) {
                this.warningShown = false;
                msg = "";
                icon = null;
            } else {
                this.warningShown = true;
                msg = ServiceLocator.getResources().getString("warn.selStudyDiffRepStudy.msg");
                icon = GUIUtil.loadScaledImageIcon("Warning.png", 1.0f);
            }
            SetTitleAndIconTask task = new SetTitleAndIconTask(this, msg, icon);
            GUIUtil.runOnEventThread(task, false);
        }
    }

    /**
     * A help command is held only on a hidden-to-shown transition and released only on
     * shown-to-hidden, so repeated calls with the same value keep holds and releases balanced.
     * fromSavedReport picks the edit or SR-edit pair on both transitions, so it must not change
     * while the dialog is shown.
     */
    @Override
    public void setVisible(boolean value) {
        if (value && !this.visible) {
            if (this.fromSavedReport) {
                this.viewer.getHelpCommands().holdEdit();
            } else {
                this.viewer.getHelpCommands().holdSrEdit();
            }
        } else if (!value && this.visible) {
            if (this.fromSavedReport) {
                this.viewer.getHelpCommands().releaseEdit();
            } else {
                this.viewer.getHelpCommands().releaseSrEdit();
            }
        }
        this.visible = value;
        super.setVisible(value);
        // Turning always-on-top on and off again raises the dialog above other windows once
        // without leaving it pinned there.
        if (value) {
            this.setAlwaysOnTop(true);
            this.toFront();
            this.requestFocus();
            this.setAlwaysOnTop(false);
        }
    }

    /**
     * Releases the help command if the dialog is still marked visible and clears the flag, so a
     * later setVisible(false) does not release the same command a second time.
     */
    @Override
    public void dispose() {
        if (this.visible) {
            if (this.fromSavedReport) {
                this.viewer.getHelpCommands().releaseEdit();
            } else {
                this.viewer.getHelpCommands().releaseSrEdit();
            }
            this.visible = false;
        }
        // Makes the viewer frames focusable again, undoing onDialogShown under the same condition.
        if (!this.viewer.isApplet || UserSettings.getInstance().useSeparateFrames) {
            ArrayList v = this.viewer.getViewers();
            for (int i = 0; i < v.size(); ++i) {
                ScreenPanel sp = (ScreenPanel)v.get(i);
                Frame f = sp.getOwnerFrame();
                if (f == null) continue;
                f.setFocusableWindowState(true);
            }
        }
        // Listeners are removed before super.dispose so the closed dialog stops receiving display
        // and image events from the linked panel.
        this.removeListeners();
        super.dispose();
    }

    public final void centerOnOwner() {
        this.setLocationRelativeTo(this.getOwner());
    }

    /**
     * Both numbers are copied into the report by writeToReport, so they must be set before saving.
     */
    public void setSeriesNumber(int value) {
        this.seriesNumber = value;
    }

    public void setSequenceNumber(int value) {
        this.sequenceNumber = value;
    }

    /**
     * Handles worker failures by tag: each branch holds a help command and runs a task on the
     * event thread. invokeAndWait blocks the calling worker until the task finishes, so this must
     * not be called on the event thread itself. Exceptions from waiting or from the task are
     * ignored, as are unknown tags.
     */
    @Override
    public void showError(String tag) {
        if (tag.equals("SR_EXPORTER_THREAD")) {
            this.viewer.getHelpCommands().holdSave();
            // The exporter branch uses invokeLater instead, so the worker does not wait for
            // HideFrameTask to run.
            SwingUtilities.invokeLater(new HideFrameTask(this));
        } else if (tag.equals("SR_TEMPLATES_QUERIER")) {
            this.viewer.getHelpCommands().holdQuery();
            try {
                FrameRefreshTask task = new FrameRefreshTask(this);
                SwingUtilities.invokeAndWait(task);
            }
            catch (Exception exc) {
            }
        } else if (tag.equals("SR_TEMPLATE_RETRIEVER")) {
            this.viewer.getHelpCommands().holdRetrieval();
            try {
                FrameUpdateTask fut = new FrameUpdateTask(this);
                SwingUtilities.invokeAndWait(fut);
            }
            catch (Exception e) {
            }
        } else if (tag.equals("SR_TEMPLATE_STORER")) {
            this.viewer.getHelpCommands().holdSave();
            try {
                LockForStoreTask ft = new LockForStoreTask(this);
                SwingUtilities.invokeAndWait(ft);
            }
            catch (Exception e) {
            }
        } else if (tag.equals("SR_TEMPLATE_DELETER")) {
            this.viewer.getHelpCommands().holdSave();
            try {
                LockForDeleteTask ftl = new LockForDeleteTask(this);
                SwingUtilities.invokeAndWait(ftl);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Handles worker success callbacks by tag. Each branch runs its follow-up task on the event
     * thread and releases, in a finally block, the help command that the matching showError branch
     * holds, so the release also happens when queueing or waiting throws.
     */
    @Override
    public void showMessage(String tag) {
        if (tag.equals("SR_EXPORTER_THREAD")) {
            try {
                // invokeLater runs tasks in queue order, so ShowFrameTask runs before
                // DisposeFrameTask. Disposing is queued only when the exporter reports isExported;
                // otherwise only the show task runs.
                SwingUtilities.invokeLater(new ShowFrameTask(this));
                if (this.exportTask != null && this.exportTask.isExported()) {
                    SwingUtilities.invokeLater(new DisposeFrameTask(this));
                }
                this.exportTask = null;
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
            finally {
                this.viewer.getHelpCommands().releaseSave();
            }
        } else if (tag.equals("SR_TEMPLATES_QUERIER")) {
            try {
                // The worker waits here until QuerySRTemplatesTask has run on the event thread,
                // and only then releases the query command.
                SwingUtilities.invokeAndWait(new QuerySRTemplatesTask(this, this));
            }
            catch (Exception e) {
            }
            finally {
                this.viewer.getHelpCommands().releaseQuery();
            }
            // refreshTemplates lists templates only while queryTask is non-null, so after this
            // line it just empties the combo.
            this.queryTask = null;
        } else if (tag.equals("SR_TEMPLATE_RETRIEVER")) {
            try {
                SwingUtilities.invokeAndWait(new RetrieveSRTemplateTask(this, this));
            }
            catch (Exception e) {
            }
            finally {
                this.viewer.getHelpCommands().releaseRetrieval();
            }
            this.retrieveTask = null;
        } else if (tag.equals("SR_TEMPLATE_STORER")) {
            try {
                SwingUtilities.invokeAndWait(new StoreSRTemplateTask(this, this));
            }
            catch (Exception e) {
            }
            finally {
                this.viewer.getHelpCommands().releaseSave();
            }
            this.retrieveTask = null;
        } else if (tag.equals("SR_TEMPLATE_DELETER")) {
            try {
                SwingUtilities.invokeAndWait(new DeleteSRTemplateTask(this, this));
            }
            catch (Exception e) {
            }
            finally {
                this.viewer.getHelpCommands().releaseSave();
            }
            this.retrieveTask = null;
        }
    }

    /**
     * Detaching the action listener around the edit keeps the selection change from reaching
     * onTemplateSelected and its confirmation dialog; afterwards nothing is selected.
     */
    void removeTemplateItem(SrTemplate st) {
        this.templateCombo.removeActionListener((ActionListener)this);
        this.templateCombo.removeItem((Object)st);
        this.templateCombo.setSelectedItem(null);
        this.templateCombo.addActionListener((ActionListener)this);
    }

    /**
     * Replaces any entry with the same name, ignoring case, so storing "chest" while "Chest" is
     * listed leaves a single entry. With sort set, st goes before the first entry for which
     * st.compareByName(entry) is negative, otherwise at the end. select makes it the selection
     * without firing onTemplateSelected.
     */
    void addTemplateItem(SrTemplate st, boolean sort, boolean select) {
        this.templateCombo.removeActionListener((ActionListener)this);
        for (int j = 0; j < this.templateCombo.getItemCount(); ++j) {
            SrTemplate ct = (SrTemplate)this.templateCombo.getItemAt(j);
            if (!st.getTemplateName().equalsIgnoreCase(ct.getTemplateName())) continue;
            // Only the first same-name entry is removed; the break stops the scan there.
            this.templateCombo.removeItem((Object)ct);
            break;
        }
        if (sort) {
            boolean added = false;
            for (int j = 0; j < this.templateCombo.getItemCount(); ++j) {
                SrTemplate ct = (SrTemplate)this.templateCombo.getItemAt(j);
                if (st.compareByName(ct) >= 0) continue;
                this.templateCombo.insertItemAt((Object)st, j);
                added = true;
                break;
            }
            if (!added) {
                this.templateCombo.addItem((Object)st);
            }
        } else {
            this.templateCombo.addItem((Object)st);
        }
        if (select) {
            this.templateCombo.setSelectedItem((Object)st);
        }
        this.templateCombo.addActionListener((ActionListener)this);
    }

    private void startTemplateQuery() {
        this.queryTask = new SrTemplateQuerier(this.viewer, this.studyPanel, this);
        this.queryTask.setListener((MessageSink)this);
        this.queryTask.start();
    }

    /**
     * Rebuilds the template combo from a successful query, sorted by name, and preselects the
     * user's default template without asking. Before any query, or after a failed one, it only
     * empties the combo.
     */
    final void refreshTemplates() {
        this.templateCombo.removeActionListener((ActionListener)this);
        // removeAllItems changes the selection, so the listener is detached to avoid a
        // confirmation prompt.
        this.templateCombo.removeAllItems();
        this.templateCombo.addActionListener((ActionListener)this);
        SrTemplate preselectedTemplate = null;
        if (this.queryTask != null && this.queryTask.isSuccess()) {
            for (int i = 0; i < this.queryTask.getTemplateCount(); ++i) {
                SrTemplate tpl = this.queryTask.getTemplate(i);
                this.addTemplateItem(tpl, true, false);
                // A template is preselected only when no saved report is being edited, none is
                // chosen yet, a default name is set, and the name matches exactly, case included.
                // With default "Chest" and templates "chest" and "Chest", the second is chosen.
                if (this.fromSavedReport || preselectedTemplate != null || UserSettings.getInstance().selSrTemplateName.length() <= 0 || !tpl.getTemplateName().equals(UserSettings.getInstance().selSrTemplateName)) continue;
                preselectedTemplate = tpl;
            }
        }
        // addTemplateItem reattaches the listener, so it is detached again before selecting;
        // applySelectedTemplate(false) then applies or retrieves the default template with no
        // confirmation.
        this.templateCombo.removeActionListener((ActionListener)this);
        if (preselectedTemplate != null) {
            this.templateCombo.setSelectedItem((Object)preselectedTemplate);
            this.applySelectedTemplate(false);
        } else {
            this.templateCombo.setSelectedItem(null);
        }
        this.templateCombo.addActionListener((ActionListener)this);
    }

    /**
     * Applies the combo's selection to the form. After an optional confirmation, a parsed template
     * is loaded at once, while an unparsed one is fetched by an SrTemplateRetriever on its own
     * thread. The retriever's outcome is handled by the SR_TEMPLATE_RETRIEVER branches of
     * showError and showMessage. With no selection nothing happens.
     */
    private void applySelectedTemplate(boolean confirm) {
        if (this.templateCombo.getSelectedItem() != null) {
            if (confirm) {
                int[] what = new int[]{GUIUtil.showWarningDialog(this.studyPanel, ServiceLocator.getResources().getString("msg.dlg.confirmApplySRTemplate.msg"), ServiceLocator.getResources().getString("msg.dlg.generic.title"), 0)};
                // A result of 1 declines. The selection is then cleared while the listener is
                // attached; the action event this fires finds no selection, so the nested call
                // returns without doing anything.
                if (what[0] == 1) {
                    this.templateCombo.setSelectedItem(null);
                    return;
                }
            }
            SrTemplate tpl = (SrTemplate)this.templateCombo.getSelectedItem();
            if (!tpl.getParsed()) {
                this.retrieveTask = new SrTemplateRetriever(this.viewer, this.studyPanel, this);
                this.retrieveTask.setListener(this);
                this.retrieveTask.setTemplate(tpl);
                this.retrieveTask.startInThread();
            } else {
                this.loadFromTemplate(tpl);
            }
        }
    }

    /**
     * Copies patient and study header values from an image's DataSet and shows them in the patient
     * and study labels; a null DataSet changes nothing. It leaves fromSavedReport and all series
     * values as they were.
     */
    public void loadFromDataSet(DataSet ds) {
        String dicomPatientName;
        if (ds == null) {
            return;
        }
        // Content date and time are taken from getAlternateValue and getAlternateValue2 of the
        // DataSet.
        this.contentDate = ds.getAlternateValue();
        this.contentTime = ds.getAlternateValue2();
        this.patientName = ds.getPatientName();
        this.patientId = ds.getPatientId();
        this.patientIdIssuer = ds.getPatientIdIssuer();
        this.birthDate = ds.getPatientBirthDate();
        this.patientSex = ds.getPatientSex();
        // studyUid is what warnIfDifferentStudy and refreshLinkedImage compare selected images
        // against.
        this.studyUid = ds.getStudyInstanceUid();
        this.studyId = ds.getStudyId();
        this.studyDate = ds.getStudyDate();
        this.studyTime = ds.getStudyTime();
        this.accessionNumber = ds.getAccessionNumber();
        this.referringPhysician = ds.getReferringPhysician();
        this.studyDescription = ds.getStudyDescription();
        String patInfo = "";
        // With an issuer, the ID is shown as "[ID = 123 [ISS]]", otherwise as "[ID = 123]". Sex
        // and the formatted birth date follow, separated by commas.
        if (this.patientIdIssuer != null && this.patientIdIssuer.length() > 0) {
            dicomPatientName = PersonNameElement.formatName(ds.getPatientName());
            patInfo = dicomPatientName + " [ID = " + ds.getPatientId() + " [" + this.patientIdIssuer + "]], " + ds.getPatientSex() + ", " + DateFormatter.formatDate(ds.getPatientBirthDate());
        } else {
            dicomPatientName = PersonNameElement.formatName(ds.getPatientName());
            patInfo = dicomPatientName + " [ID = " + ds.getPatientId() + "], " + ds.getPatientSex() + ", " + DateFormatter.formatDate(ds.getPatientBirthDate());
        }
        String studyInfo = ds.getStudyDescription() + ", " + DateFormatter.formatDate(ds.getStudyDate());
        this.patientInfoLabel.setText(patInfo);
        this.studyInfoLabel.setText(studyInfo);
        // If any verifying-observer value is configured in UserSettings, the observer fields are
        // locked and filled from the settings. Otherwise they stay editable and keep their current
        // text.
        if (UserSettings.getInstance().getVerifyingObsFirstName().length() > 0 || UserSettings.getInstance().getVerifyingObsFamName().length() > 0 || UserSettings.getInstance().getVerifyingObsOrg().length() > 0) {
            this.observerFirstNameField.setEditable(false);
            this.observerFamilyNameField.setEditable(false);
            this.observerOrgField.setEditable(false);
            this.observerFirstNameField.setText(UserSettings.getInstance().getVerifyingObsFirstName());
            this.observerFamilyNameField.setText(UserSettings.getInstance().getVerifyingObsFamName());
            this.observerOrgField.setText(UserSettings.getInstance().getVerifyingObsOrg());
        } else {
            this.observerFirstNameField.setEditable(true);
            this.observerFamilyNameField.setEditable(true);
            this.observerOrgField.setEditable(true);
        }
    }

    /**
     * Fills the header, series values and form from a saved report, and marks the dialog as
     * editing that report; null does nothing. Call it before showing the dialog, because
     * setVisible picks its help commands from fromSavedReport.
     */
    public void loadFromReport(ReportBuilder sr) {
        if (sr == null) {
            return;
        }
        this.contentDate = sr.getContentDate();
        this.contentTime = sr.getContentTime();
        this.fromSavedReport = true;
        this.patientName = sr.getPatientName();
        this.patientId = sr.getPatientId();
        this.patientIdIssuer = sr.getIssuerOfPatientId();
        this.birthDate = sr.getPatientBirthDate();
        this.patientSex = sr.getPatientSex();
        this.studyUid = sr.getStudyInstanceUid();
        this.studyId = sr.getStudyId();
        this.studyDate = sr.getStudyDate();
        this.studyTime = sr.getStudyTime();
        this.accessionNumber = sr.getAccessionNumber();
        this.referringPhysician = sr.getReferringPhysicianName();
        this.studyDescription = sr.getStudyDescription();
        this.seriesDescription = sr.getSeriesDescription();
        // Both description fields take the saved value, so writeToReport writes back the saved
        // description instead of the default text.
        this.seriesDescriptionText = sr.getSeriesDescription();
        this.seriesNumber = sr.getSeriesNumber();
        this.seriesUid = sr.getSeriesInstanceUid();
        this.seriesDate = sr.getSeriesDate();
        // The edited report gets the next instance number: a saved instance number of 3 is written
        // back as 4.
        this.sequenceNumber = sr.getInstanceNumber() + 1;
        String patInfo = "";
        if (this.patientIdIssuer != null && this.patientIdIssuer.length() > 0) {
            String dicomPatientName = PersonNameElement.formatName(sr.getPatientName());
            patInfo = dicomPatientName + " [ID = " + sr.getPatientId() + " [" + this.patientIdIssuer + "]], " + sr.getPatientSex() + ", " + DateFormatter.formatDate(sr.getPatientBirthDate());
        } else {
            String dicomPatientName = PersonNameElement.formatName(sr.getPatientName());
            patInfo = dicomPatientName + " [ID = " + sr.getPatientId() + "], " + sr.getPatientSex() + ", " + DateFormatter.formatDate(sr.getPatientBirthDate());
        }
        String studyInfo = sr.getStudyDescription() + ", " + DateFormatter.formatDate(sr.getStudyDate());
        this.patientInfoLabel.setText(patInfo);
        this.studyInfoLabel.setText(studyInfo);
        boolean found = false;
        CodedConcept docTitle = sr.getObservationContext();
        if (docTitle != null) {
            // The title code is turned into its description through the "sr.docTitle." resource
            // key. With no code, or no description, the description for code "18748-4" is selected
            // instead.
            String descr = ServiceLocator.getResources().getString("sr.docTitle." + docTitle.getCodeValue());
            if (descr != null) {
                found = true;
                this.docTitleCombo.setSelectedItem((Object)descr);
            }
        }
        if (!found) {
            this.docTitleCombo.setSelectedItem((Object)ServiceLocator.getResources().getString("sr.docTitle.18748-4"));
        }
        String code = sr.getSubjectCode();
        // Subject codes map to radio buttons: "121026" selects fetus, "121027" specimen, and any
        // other code patient. writeToReport writes "121025" for patient.
        if (code.equals("121026")) {
            this.fetusRadio.setSelected(true);
        } else if (code.equals("121027")) {
            this.specimenRadio.setSelected(true);
        } else {
            this.patientRadio.setSelected(true);
        }
        // Only the exact strings "COMPLETE" and "VERIFIED" select those buttons; any other value
        // falls back to Partial or Unverified.
        if (sr.getCompletionFlag().equals("COMPLETE")) {
            this.completeRadio.setSelected(true);
        } else {
            this.partialRadio.setSelected(true);
        }
        if (sr.getVerificationFlag().equals("VERIFIED")) {
            this.verifiedRadio.setSelected(true);
        } else {
            this.unverifiedRadio.setSelected(true);
        }
        // The observer fields follow the verification choice, just as when the user clicks the
        // radio buttons.
        this.setObserverEnabled(this.verifiedRadio.isSelected());
        if (UserSettings.getInstance().getVerifyingObsFirstName().length() > 0 || UserSettings.getInstance().getVerifyingObsFamName().length() > 0 || UserSettings.getInstance().getVerifyingObsOrg().length() > 0) {
            this.observerFirstNameField.setEditable(false);
            this.observerFamilyNameField.setEditable(false);
            this.observerOrgField.setEditable(false);
            this.observerFirstNameField.setText(UserSettings.getInstance().getVerifyingObsFirstName());
            this.observerFamilyNameField.setText(UserSettings.getInstance().getVerifyingObsFamName());
            this.observerOrgField.setText(UserSettings.getInstance().getVerifyingObsOrg());
        } else {
            this.observerFirstNameField.setEditable(true);
            this.observerFamilyNameField.setEditable(true);
            this.observerOrgField.setEditable(true);
            // Without configured observer values, the first evidence item supplies the observer:
            // "Doe^Jane" becomes family name "Doe" and first name "Jane". Without an item, all
            // three fields are cleared.
            Verification vf = sr.getFirstEvidenceItem();
            if (vf != null) {
                String[] name = splitObserverName(vf.getObserverName());
                this.observerFamilyNameField.setText(name[0]);
                this.observerFirstNameField.setText(name[1]);
                this.observerOrgField.setText(vf.getVerifyingOrganization());
            } else {
                this.observerFamilyNameField.setText("");
                this.observerFirstNameField.setText("");
                this.observerOrgField.setText("");
            }
        }
        String findings = sr.getTextValue();
        this.findingsArea.setText(findings);
        // The image reference is restored from the report; getVendorLocation and
        // getVendorIdentifier are taken as the referenced study and series UIDs. Without a
        // reference, the previous link values stay.
        ImageReferenceItem irItem = sr.getImageItem();
        if (irItem != null) {
            this.sopClassUid = irItem.getReferencedSopClassUid();
            this.sopInstanceUid = irItem.getReferencedSopInstanceUid();
            this.frameNumber = irItem.getFrameNumbers();
            this.referencedStudyUid = irItem.getVendorLocation();
            this.referencedSeriesUid = irItem.getVendorIdentifier();
        }
        if (irItem != null) {
            // Example label: three HTML lines "SOP Class: …", "SOP Inst: …", "Frame Num: 1".
            String text = "<html>SOP Class: " + this.sopClassUid + "<br/>" + "SOP Inst: " + this.sopInstanceUid + "<br/>" + "Frame Num: " + this.frameNumber + "</html>";
            this.illustrationLabel.setText(text);
            // A thumbnail is shown only if the referenced image and frame are among the loaded
            // images; otherwise only the UID text appears.
            DicomImage img = this.findLinkedImage();
            if (img != null) {
                ImageIcon thumb = this.createThumbnail(img);
                this.illustrationLabel.setIcon(thumb);
            }
        }
        // validate and pack refit the dialog to the longer labels and the thumbnail.
        this.validate();
        this.pack();
    }

    /**
     * Applies a template's title, subject, flags, observer and findings, but leaves the patient,
     * study, series and linked image untouched; null does nothing.
     */
    public void loadFromTemplate(SrTemplate tpl) {
        if (tpl == null) {
            return;
        }
        boolean found = false;
        String code = tpl.getDocumentTitleCode();
        String descr = ServiceLocator.getResources().getString("sr.docTitle." + code);
        // Unlike loadFromReport, an unknown title code leaves the current title selection as it
        // is.
        if (descr != null) {
            found = true;
            this.docTitleCombo.setSelectedItem((Object)descr);
        }
        code = tpl.getSubjectCode();
        if (code.equals("121026")) {
            this.fetusRadio.setSelected(true);
        } else if (code.equals("121027")) {
            this.specimenRadio.setSelected(true);
        } else {
            this.patientRadio.setSelected(true);
        }
        if (tpl.getCompletionFlag().equals("COMPLETE")) {
            this.completeRadio.setSelected(true);
        } else {
            this.partialRadio.setSelected(true);
        }
        if (tpl.getVerificationFlag().equals("VERIFIED")) {
            this.verifiedRadio.setSelected(true);
        } else {
            this.unverifiedRadio.setSelected(true);
        }
        this.setObserverEnabled(this.verifiedRadio.isSelected());
        if (UserSettings.getInstance().getVerifyingObsFirstName().length() > 0 || UserSettings.getInstance().getVerifyingObsFamName().length() > 0 || UserSettings.getInstance().getVerifyingObsOrg().length() > 0) {
            this.observerFirstNameField.setEditable(false);
            this.observerFamilyNameField.setEditable(false);
            this.observerOrgField.setEditable(false);
            this.observerFirstNameField.setText(UserSettings.getInstance().getVerifyingObsFirstName());
            this.observerFamilyNameField.setText(UserSettings.getInstance().getVerifyingObsFamName());
            this.observerOrgField.setText(UserSettings.getInstance().getVerifyingObsOrg());
        } else {
            this.observerFirstNameField.setEditable(true);
            this.observerFamilyNameField.setEditable(true);
            this.observerOrgField.setEditable(true);
            // Observer values come from the template only when none are configured in
            // UserSettings.
            String[] name = splitObserverName(tpl.getVerifyingObserverName());
            this.observerFamilyNameField.setText(name[0]);
            this.observerFirstNameField.setText(name[1]);
            this.observerOrgField.setText(tpl.getVerifyingObserverOrganization());
        }
        String findings = tpl.getFindingsText();
        this.findingsArea.setText(findings);
    }

    /**
     * Links the report to an image. It takes the linked panel's selected image if any, else the
     * first image of the report's study that is selected in another dockable viewer. If the linked
     * panel is missing, not dockable or has no display, no image is found and the existing link is
     * only shown again.
     */
    public void refreshLinkedImage() {
        DicomImage curImage = null;
        DicomImage linkedImage = null;
        if (this.linkedPanel != null && this.linkedPanel.isDockable() && this.linkedPanel.getDisplayPanel() != null) {
            curImage = this.linkedPanel.getDisplayPanel().getSelectedImageData();
            DicomImage otherImage = null;
            ArrayList v = ImageViewer.getInstance().getViewers();
            // without a selected image, fall back to an image of the same study shown in another viewer
            for (int i = 0; i < v.size(); ++i) {
                ScreenPanel sp = (ScreenPanel)v.get(i);
                // Skips panels that are not dockable, that have no display, or that are the linked
                // panel itself.
                if (!sp.isDockable() || sp.getDisplayPanel() == null || StringUtil.areEqual(v.get(i), this.linkedPanel)) continue;
                otherImage = ((ScreenPanel)v.get(i)).getDisplayPanel().getSelectedImageData();
                if (otherImage != null) {
                    if (!otherImage.getDataSet().getStudyInstanceUid().equals(this.studyUid)) {
                        otherImage = null;
                        continue;
                    }
                    linkedImage = otherImage;
                    break;
                }
            }
            // The linked panel's own selection wins over the fallback even when it belongs to
            // another study; that case is rejected just below.
            if (curImage != null) {
                linkedImage = curImage;
            }
        }
        if (linkedImage != null) {
            DataSet ds = linkedImage.getDataSet();
            // A different study shows an error and returns, keeping the previous link and label.
            if (!ds.getStudyInstanceUid().equals(this.studyUid)) {
                GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("createEditSRFrame.linkToDiffStudyError.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                return;
            }
            if (ds != null) {
                this.sopClassUid = ds.getSopClassUid();
                this.sopInstanceUid = ds.getSopInstanceUid();
                // Frame indexes are 0-based and frame numbers 1-based: index 0 is stored as "1".
                this.frameNumber = "" + (linkedImage.getFrameIndex() + 1);
                this.referencedSeriesUid = ds.getSeriesInstanceUid();
                this.referencedStudyUid = ds.getStudyInstanceUid();
            }
        }
        // With no new image, an existing link is shown again but the icon is left as it was. After
        // a reset both UIDs are empty and nothing is shown here.
        if (this.sopClassUid.length() > 0 && this.sopInstanceUid.length() > 0) {
            String text = "<html>SOP Class: " + this.sopClassUid + "<br/>" + "SOP Inst: " + this.sopInstanceUid + "<br/>" + "Frame Num: " + this.frameNumber + "</html>";
            this.illustrationLabel.setText(text);
            ImageIcon thumb = linkedImage != null ? this.createThumbnail(linkedImage) : null;
            if (thumb != null) {
                this.illustrationLabel.setIcon(thumb);
            }
        }
    }

    /**
     * Searches the pixel handler's collectSecondary images for the one whose SOP class, SOP
     * instance and 1-based frame string all match the stored link; frame "2" matches frame index
     * 1. Returns null when no link is set or nothing matches.
     */
    public DicomImage findLinkedImage() {
        if (this.sopClassUid.length() > 0 && this.sopInstanceUid.length() > 0) {
            List<DicomImage> images = (List<DicomImage>)ViewerSession.getInstance().getClient().getPixelHandler().collectSecondary();
            for (DicomImage curImage : images) {
                DataSet ds = curImage.getDataSet();
                String frameStr = "" + (curImage.getFrameIndex() + 1);
                if (!ds.getSopClassUid().equals(this.sopClassUid) || !ds.getSopInstanceUid().equals(this.sopInstanceUid) || !frameStr.equals(this.frameNumber)) continue;
                return curImage;
            }
        }
        return null;
    }

    /**
     * Renders the image scaled so that its larger side fits the thumbnail size from
     * ClientSettings. Overlay settings are copied from the viewer, but labels, sub-labels, scale
     * bar and watermark are hidden.
     */
    public ImageIcon createThumbnail(DicomImage tmp) {
        int rows = 0;
        int cols = 0;
        float mag = 1.0f;
        DataSet ds = tmp.getDataSet();
        DataElement element = ds.getElement("0028,0011");
        // rows comes from element "0028,0011" and cols from element "0028,0010". If the element is
        // missing or the image is selected, the display image's width and height are used instead.
        if (element != null && !tmp.isSelected()) {
            UnsignedShortElement usElement = (UnsignedShortElement)element;
            rows = usElement.getValues()[0];
        } else {
            rows = tmp.getDisplayImage().getWidth();
        }
        element = ds.getElement("0028,0010");
        if (element != null && !tmp.isSelected()) {
            UnsignedShortElement usElement = (UnsignedShortElement)element;
            cols = usElement.getValues()[0];
        } else {
            cols = tmp.getDisplayImage().getHeight();
        }
        // The larger dimension sets the scale: thumbnail size 128 with rows 512 and cols 256 gives
        // 128/512 = 0.25. A 64 by 64 image would give 2.0, which is capped to 1, so small images
        // are never enlarged.
        mag = rows > cols ? (float)ClientSettings.getInstance().getThumbnailsSize() / (float)rows : (float)ClientSettings.getInstance().getThumbnailsSize() / (float)cols;
        if (mag > 1.0f) {
            mag = 1.0f;
        }
        // A throwaway SettingsListener copies the current overlay settings into the painter and is
        // unregistered right after.
        SettingsListener sl = new SettingsListener(ImageViewer.getInstance());
        OverlayPainter painter = new OverlayPainter();
        sl.applySettings(painter);
        sl.unregister();
        painter.setSubLabelVisible(false);
        painter.setLabelVisible(false);
        painter.setScaleBarVisible(false);
        painter.setWatermarkVisible(false);
        BufferedImage bi = tmp.renderScaled(painter, null, mag);
        return new ImageIcon(bi);
    }

    /**
     * Clearing both UIDs makes writeToReport skip the best-illustration item and keeps
     * refreshLinkedImage from showing a link until a new image is linked.
     */
    public void clearLinkedImage() {
        this.sopClassUid = "";
        this.sopInstanceUid = "";
        this.frameNumber = "";
        this.referencedStudyUid = "";
        this.referencedSeriesUid = "";
        this.illustrationLabel.setText(ServiceLocator.getResources().getString("createEditSRFrame.noIllustrLabel"));
        this.illustrationLabel.setIcon(null);
    }

    /**
     * Copies header values and form state into the report, replacing its content and evidence
     * items. Returns false after a warning when Verified is chosen without an observer name or
     * organization; the builder is then left partly filled and onSaveClicked drops it.
     */
    public boolean writeToReport(ReportBuilder sr) {
        sr.setContentDate(this.contentDate);
        sr.setContentTime(this.contentTime);
        sr.setManufacturer("ExampleVendor");
        sr.setSpecificCharacterSet(this.specificCharacterSet);
        sr.setPatientName(this.patientName);
        sr.setPatientId(this.patientId);
        sr.setIssuerOfPatientId(this.patientIdIssuer);
        sr.setPatientBirthDate(this.birthDate);
        sr.setPatientSex(this.patientSex);
        sr.setStudyInstanceUid(this.studyUid);
        sr.setStudyId(this.studyId);
        sr.setStudyDate(this.studyDate);
        sr.setStudyTime(this.studyTime);
        sr.setAccessionNumber(this.accessionNumber);
        sr.setReferringPhysicianName(this.referringPhysician);
        sr.setStudyDescription(this.studyDescription);
        sr.setSeriesDescription(this.seriesDescription);
        sr.setSeriesDescription(this.seriesDescriptionText);
        sr.setSeriesNumber(this.seriesNumber);
        sr.setSeriesInstanceUid(this.seriesUid);
        sr.setSeriesDate(this.seriesDate);
        sr.setInstanceNumber(this.sequenceNumber);
        // Clearing first means a builder filled earlier does not carry over old findings or
        // verifications.
        sr.clearContentItems();
        sr.clearEvidenceItems();
        String personObserver = "";
        // The observer name is "Family^First" built from the trimmed fields: " Doe " and "" give
        // "Doe^". Both empty give "", which later becomes "Unknown^PersonObserver".
        if (this.observerFamilyNameField.getText().trim().length() != 0 || this.observerFirstNameField.getText().trim().length() != 0) {
            personObserver = this.observerFamilyNameField.getText().trim() + "^" + this.observerFirstNameField.getText().trim();
        }
        String docTitleDescr = (String)this.docTitleCombo.getSelectedItem();
        boolean found = false;
        // Finds the title code whose description equals the selected text. There is no break, so
        // if two codes shared a description the last one enumerated would be used. No match falls
        // back to code "18748-4".
        Enumeration keys = ReportBuilder.getReportTitles().keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String descr = ServiceLocator.getResources().getString("sr.docTitle." + key);
            if (!descr.equals(docTitleDescr)) continue;
            sr.setConceptName2(key);
            found = true;
        }
        if (!found) {
            sr.setConceptName2("18748-4");
        }
        if (personObserver.length() > 0) {
            sr.addPersonObserverName(personObserver);
        } else {
            sr.addPersonObserverName("Unknown^PersonObserver");
        }
        // Procedure, subject, language and completion entries are added after the observer and
        // before the verification check, so they are already in the builder when validation fails.
        sr.addProcedureStudyUid();
        if (this.fetusRadio.isSelected()) {
            sr.addSubjectClass("121026");
        } else if (this.specimenRadio.isSelected()) {
            sr.addSubjectClass("121027");
        } else {
            sr.addSubjectClass("121025");
        }
        sr.addContentLanguage("UND", "Undetermined");
        if (this.completeRadio.isSelected()) {
            sr.setCompletionFlag("COMPLETE");
        } else {
            sr.setCompletionFlag("PARTIAL");
        }
        // Verified needs both an observer name and an organization; the Verification evidence item
        // records them with the current time.
        if (this.verifiedRadio.isSelected()) {
            sr.setVerificationFlag("VERIFIED");
            if (personObserver.length() == 0) {
                GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("warn.dlg.noVerifyingObserverName.msg"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), 2);
                return false;
            }
            if (this.observerOrgField.getText().trim().length() == 0) {
                GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("warn.dlg.noVerifyingObserverOrg.msg"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), 2);
                return false;
            }
            Verification vf = new Verification();
            vf.setObserverName(personObserver);
            vf.setVerifyingOrganization(this.observerOrgField.getText().trim());
            vf.stampCurrentTime();
            sr.addEvidenceItem(vf);
        } else {
            sr.setVerificationFlag("UNVERIFIED");
        }
        // The best illustration is attached to the findings item only when a link exists.
        ContentItem findings = sr.addFinding(this.findingsArea.getText());
        if (this.sopClassUid.length() > 0 && this.sopInstanceUid.length() > 0) {
            sr.addBestIllustration(findings, this.sopClassUid, this.sopInstanceUid, this.frameNumber, this.referencedSeriesUid, this.referencedStudyUid);
        }
        return true;
    }

    /**
     * Copies form values into a template and always returns true, since nothing is checked here as
     * it is in writeToReport. The observer name and organization are stored even when Unverified
     * is chosen. An unmatched title leaves the template's title code unchanged.
     */
    public boolean writeToTemplate(SrTemplate tpl) {
        String personObserver = "";
        if (this.observerFamilyNameField.getText().trim().length() != 0 || this.observerFirstNameField.getText().trim().length() != 0) {
            personObserver = this.observerFamilyNameField.getText().trim() + "^" + this.observerFirstNameField.getText().trim();
        }
        tpl.setVerifyingObserverName(personObserver);
        tpl.setVerifyingObserverOrganization(this.observerOrgField.getText().trim());
        String docTitleDescr = (String)this.docTitleCombo.getSelectedItem();
        boolean found = false;
        Enumeration keys = ReportBuilder.getReportTitles().keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String descr = ServiceLocator.getResources().getString("sr.docTitle." + key);
            if (!descr.equals(docTitleDescr)) continue;
            tpl.setDocumentTitleCode(key);
            found = true;
        }
        if (this.fetusRadio.isSelected()) {
            tpl.setSubjectCode("121026");
        } else if (this.specimenRadio.isSelected()) {
            tpl.setSubjectCode("121027");
        } else {
            tpl.setSubjectCode("121025");
        }
        if (this.completeRadio.isSelected()) {
            tpl.setCompletionFlag("COMPLETE");
        } else {
            tpl.setCompletionFlag("PARTIAL");
        }
        if (this.verifiedRadio.isSelected()) {
            tpl.setVerificationFlag("VERIFIED");
        } else {
            tpl.setVerificationFlag("UNVERIFIED");
        }
        tpl.setFindingsText(this.findingsArea.getText());
        return true;
    }

    /**
     * Enables or disables the observer panel, its labels and fields together; the field text is
     * kept when disabled.
     */
    private void setObserverEnabled(boolean enabled) {
        this.observerPanel.setEnabled(enabled);
        this.observerFamilyNameLabel.setEnabled(enabled);
        this.observerFamilyNameField.setEnabled(enabled);
        this.observerFirstNameLabel.setEnabled(enabled);
        this.observerFirstNameField.setEnabled(enabled);
        this.observerOrgLabel.setEnabled(enabled);
        this.observerOrgField.setEnabled(enabled);
    }

    @Override
    public void selectedImageDisplayPanelChanged(ImagePanel previousSelection, ImagePanel currentSelection) {
        if (previousSelection != null) {
            previousSelection.removeListener2((ViewListener)this);
        }
        if (currentSelection != null) {
            currentSelection.addListener2((ViewListener)this);
        }
        this.warnIfDifferentStudy();
    }

    @Override
    public void hoverImageDisplayPanelChanged(ImagePanel previousHover, ImagePanel currentHover) {
    }

    @Override
    public void displayedImageChangedInStudyPanel(StudyDisplayPanel sdp, SeriesDisplayPanel seriesp, ImagePanel imgp, DicomImage previousImage, DicomImage currentImage) {
    }

    @Override
    public void displayedViewingSeriesChangedInStudyPanel(StudyDisplayPanel sdp, SeriesDisplayPanel sp, Series previousSeries, Series currentSeries) {
    }

    @Override
    public void seriesTilingChangedInStudyPanel(StudyDisplayPanel sdp, int previousRows, int previousColumns, int rows, int columns) {
    }

    @Override
    public void studyDisplayPanelAdded(StudyDisplayPanel sdp) {
    }

    @Override
    public void studyDisplayPanelRemoved(StudyDisplayPanel sdp) {
    }

    @Override
    public synchronized void onImageChanged(ImagePanel imgPanel, DicomImage previousImage, DicomImage currentImage) {
        this.warnIfDifferentStudy();
    }

    @Override
    public synchronized void onPanelChanged(ImagePanel imgPanel) {
    }

    @Override
    public synchronized void onPanelRemoved(ImagePanel imgPanel) {
    }

    /**
     * Builds and lays out all controls with captions from ServiceLocator resources, shows the
     * template controls according to ServerSettings, and packs the dialog.
     */
    private void initComponents() {
        this.subjectGroup = new ButtonGroup();
        this.completionGroup = new ButtonGroup();
        this.verificationGroup = new ButtonGroup();
        this.docTitleLabel = new JLabel();
        this.docTitleCombo = new JComboBox();
        this.subjectLabel = new JLabel();
        this.patientRadio = new JRadioButton();
        this.fetusRadio = new JRadioButton();
        this.specimenRadio = new JRadioButton();
        this.completionLabel = new JLabel();
        this.verificationLabel = new JLabel();
        this.partialRadio = new JRadioButton();
        this.completeRadio = new JRadioButton();
        this.unverifiedRadio = new JRadioButton();
        this.verifiedRadio = new JRadioButton();
        this.observerPanel = new JPanel();
        this.observerFirstNameLabel = new JLabel();
        this.observerFirstNameField = new JTextField();
        this.observerFamilyNameLabel = new JLabel();
        this.observerFamilyNameField = new JTextField();
        this.observerOrgLabel = new JLabel();
        this.observerOrgField = new JTextField();
        this.findingsLabel = new JLabel();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.patientLabel = new JLabel();
        this.patientInfoLabel = new JLabel();
        this.studyInfoLabel = new JLabel();
        this.studyLabel = new JLabel();
        this.errorLabel = new JLabel();
        this.bestIllustrLabel = new JLabel();
        this.linkImageButton = new JButton();
        this.illustrationLabel = new JLabel();
        this.resetLinkButton = new JButton();
        this.saveTemplateButton = new JButton();
        this.templateLabel = new JLabel();
        this.templateCombo = new JComboBox();
        this.deleteTemplateButton = new JButton();
        // AWT TextArea of 10 rows by 80 columns; scrollbar constant 1 is SCROLLBARS_VERTICAL_ONLY,
        // so long lines wrap.
        this.findingsArea = new TextArea("", 10, 80, 1);
        this.markDefaultButton = new JButton();
        this.clearDefaultButton = new JButton();
        // 0 is DO_NOTHING_ON_CLOSE: the close button reaches windowClosing and confirmCancel
        // instead of hiding the dialog.
        this.setDefaultCloseOperation(0);
        this.setTitle(ServiceLocator.getResources().getString("createEditSRFrame.frameTitle"));
        this.setName("createEditSRDialog");
        this.addWindowListener((WindowListener)this);
        this.addComponentListener((ComponentListener)this);
        // Style bit 1 is Font.BOLD, added to the label's current style; the other section labels
        // are made bold the same way.
        this.docTitleLabel.setFont(this.docTitleLabel.getFont().deriveFont(this.docTitleLabel.getFont().getStyle() | 1));
        this.docTitleLabel.setText(ServiceLocator.getResources().getString("sr.docTitleLabel"));
        // Heavyweight popups let the combo list appear over the heavyweight AWT findings TextArea.
        this.docTitleCombo.setLightWeightPopupEnabled(false);
        // The title combo lists the descriptions of all report title codes in natural String
        // order, with the description of "18748-4" preselected; writeToReport maps the chosen text
        // back to its code.
        Enumeration keys = ReportBuilder.getReportTitles().keys();
        Vector<String> descrVector = new Vector<String>();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String descr = ServiceLocator.getResources().getString("sr.docTitle." + key);
            descrVector.addElement(descr);
        }
        Collections.sort(descrVector);
        for (int i = 0; i < descrVector.size(); ++i) {
            this.docTitleCombo.addItem(descrVector.elementAt(i));
        }
        this.docTitleCombo.setSelectedItem((Object)ServiceLocator.getResources().getString("sr.docTitle.18748-4"));
        this.subjectLabel.setFont(this.subjectLabel.getFont().deriveFont(this.subjectLabel.getFont().getStyle() | 1));
        this.subjectLabel.setText(ServiceLocator.getResources().getString("sr.subjectLabel"));
        this.subjectGroup.add(this.patientRadio);
        this.patientRadio.setSelected(true);
        this.patientRadio.setText(ServiceLocator.getResources().getString("sr.subjPatientLabel"));
        this.subjectGroup.add(this.fetusRadio);
        this.fetusRadio.setText(ServiceLocator.getResources().getString("sr.subjFetusLabel"));
        this.subjectGroup.add(this.specimenRadio);
        this.specimenRadio.setText(ServiceLocator.getResources().getString("sr.subjSpecimenLabel"));
        this.completionLabel.setFont(this.completionLabel.getFont().deriveFont(this.completionLabel.getFont().getStyle() | 1));
        this.completionLabel.setText(ServiceLocator.getResources().getString("sr.completionFlagLabel"));
        this.verificationLabel.setFont(this.verificationLabel.getFont().deriveFont(this.verificationLabel.getFont().getStyle() | 1));
        this.verificationLabel.setText(ServiceLocator.getResources().getString("sr.verificationFlagLabel"));
        this.completionGroup.add(this.partialRadio);
        this.partialRadio.setSelected(true);
        this.partialRadio.setText(ServiceLocator.getResources().getString("sr.complPartialLabel"));
        this.completionGroup.add(this.completeRadio);
        this.completeRadio.setText(ServiceLocator.getResources().getString("sr.complCompleteLabel"));
        this.verificationGroup.add(this.unverifiedRadio);
        this.unverifiedRadio.setSelected(true);
        this.unverifiedRadio.setText(ServiceLocator.getResources().getString("sr.verifUnverifiedLabel"));
        // Among the radio buttons, only the verification pair has action listeners; the subject
        // and completion choices are read only when writing.
        this.unverifiedRadio.addActionListener((ActionListener)this);
        this.verificationGroup.add(this.verifiedRadio);
        this.verifiedRadio.setText(ServiceLocator.getResources().getString("sr.verifVerifiedLabel"));
        this.verifiedRadio.addActionListener((ActionListener)this);
        this.observerPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("sr.verifObserverLabel")));
        this.observerPanel.setEnabled(false);
        this.observerFirstNameLabel.setLabelFor((Component)this.observerFirstNameField);
        this.observerFirstNameLabel.setText(ServiceLocator.getResources().getString("sr.verifObsFirstNameLabel"));
        this.observerFamilyNameLabel.setLabelFor((Component)this.observerFamilyNameField);
        this.observerFamilyNameLabel.setText(ServiceLocator.getResources().getString("sr.verifObsFamNameLabel"));
        this.observerOrgLabel.setLabelFor((Component)this.observerOrgField);
        this.observerOrgLabel.setText(ServiceLocator.getResources().getString("sr.verifObsOrgLabel"));
        GroupLayout observerPanelLayout = new GroupLayout(this.observerPanel);
        this.observerPanel.setLayout(observerPanelLayout);
        // In GroupLayout, -2 is PREFERRED_SIZE, -1 DEFAULT_SIZE and 32767 lets a component grow.
        // The three observer fields are linked to one width here and one height below.
        observerPanelLayout.setHorizontalGroup(observerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(observerPanelLayout.createSequentialGroup().addContainerGap().addGroup(observerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.observerFirstNameField, -2, 190, -2).addComponent(this.observerFirstNameLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(observerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.observerFamilyNameField, -2, 127, -2).addComponent(this.observerFamilyNameLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(observerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.observerOrgLabel).addComponent(this.observerOrgField, -2, 127, -2)).addContainerGap(-1, 32767)));
        observerPanelLayout.linkSize(0, this.observerFamilyNameField, this.observerFirstNameField, this.observerOrgField);
        observerPanelLayout.setVerticalGroup(observerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(observerPanelLayout.createSequentialGroup().addGroup(observerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.observerFirstNameLabel).addComponent(this.observerFamilyNameLabel).addComponent(this.observerOrgLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(observerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.observerFirstNameField, -2, -1, -2).addComponent(this.observerFamilyNameField, -2, -1, -2).addComponent(this.observerOrgField, -2, -1, -2)).addContainerGap(-1, 32767)));
        observerPanelLayout.linkSize(1, this.observerFamilyNameField, this.observerFirstNameField, this.observerOrgField);
        this.findingsLabel.setFont(this.findingsLabel.getFont().deriveFont(this.findingsLabel.getFont().getStyle() | 1));
        this.findingsLabel.setText(ServiceLocator.getResources().getString("sr.findingsLabel"));
        this.okButton.setText(ServiceLocator.getResources().getString("createEditSRFrame.okCaption"));
        this.okButton.addActionListener((ActionListener)this);
        this.cancelButton.setText(ServiceLocator.getResources().getString("createEditSRFrame.cancelCaption"));
        this.cancelButton.addActionListener((ActionListener)this);
        this.patientLabel.setFont(this.patientLabel.getFont().deriveFont(this.patientLabel.getFont().getStyle() | 1));
        this.patientLabel.setText(ServiceLocator.getResources().getString("sr.patientLabel"));
        this.patientInfoLabel.setText("<none>");
        this.studyInfoLabel.setText("<none>");
        this.studyLabel.setFont(this.studyLabel.getFont().deriveFont(this.studyLabel.getFont().getStyle() | 1));
        this.studyLabel.setText(ServiceLocator.getResources().getString("sr.studyLabel"));
        this.errorLabel.setFont(this.errorLabel.getFont().deriveFont(this.errorLabel.getFont().getStyle() | 1));
        this.errorLabel.setForeground(new Color(255, 0, 0));
        this.bestIllustrLabel.setFont(this.bestIllustrLabel.getFont().deriveFont(this.bestIllustrLabel.getFont().getStyle() | 1));
        this.bestIllustrLabel.setText(ServiceLocator.getResources().getString("sr.bestIllustrOfFindingLabel"));
        this.linkImageButton.setText(ServiceLocator.getResources().getString("createEditSRFrame.linkToImageCaption"));
        this.linkImageButton.addActionListener((ActionListener)this);
        this.illustrationLabel.setText(ServiceLocator.getResources().getString("createEditSRFrame.noIllustrLabel"));
        this.resetLinkButton.setText(ServiceLocator.getResources().getString("createEditSRFrame.resetLinkToImageCaption"));
        this.resetLinkButton.addActionListener((ActionListener)this);
        this.saveTemplateButton.setText(ServiceLocator.getResources().getString("createEditSRFrame.saveAsTemplCaption"));
        this.saveTemplateButton.addActionListener((ActionListener)this);
        this.templateLabel.setFont(this.templateLabel.getFont().deriveFont(this.templateLabel.getFont().getStyle() | 1));
        this.templateLabel.setText(ServiceLocator.getResources().getString("createEditSRFrame.initFromTemplateLabel"));
        this.templateCombo.setLightWeightPopupEnabled(false);
        this.templateCombo.addActionListener((ActionListener)this);
        this.deleteTemplateButton.setIcon(this.deleteIcon);
        this.deleteTemplateButton.setToolTipText(ServiceLocator.getResources().getString("createEditSRFrame.deleteTemplateCaption"));
        this.deleteTemplateButton.setMargin(new Insets(2, 4, 2, 4));
        this.deleteTemplateButton.addActionListener((ActionListener)this);
        // Cursor type 2 is Cursor.TEXT_CURSOR.
        this.findingsArea.setCursor(new Cursor(2));
        this.findingsArea.addFocusListener((FocusListener)this);
        this.markDefaultButton.setIcon(this.markDefaultIcon);
        this.markDefaultButton.setToolTipText(ServiceLocator.getResources().getString("createEditSRFrame.markTemplateAsDef"));
        this.markDefaultButton.setMargin(new Insets(2, 4, 2, 4));
        this.markDefaultButton.addActionListener((ActionListener)this);
        this.clearDefaultButton.setIcon(this.clearDefaultIcon);
        this.clearDefaultButton.setToolTipText(ServiceLocator.getResources().getString("createEditSRFrame.clearDefTemplate"));
        this.clearDefaultButton.setMargin(new Insets(2, 4, 2, 4));
        this.clearDefaultButton.addActionListener((ActionListener)this);
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(10, 10, 10).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.subjectLabel).addGap(18, 18, 18).addComponent(this.patientRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.fetusRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.specimenRadio)).addComponent(this.findingsLabel)).addGap(408, 408, 408)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.patientLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.patientInfoLabel, -1, -1, 32767)).addGroup(layout.createSequentialGroup().addComponent(this.studyLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.studyInfoLabel, -1, -1, 32767))).addGap(36, 36, 36)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.templateLabel).addComponent(this.docTitleLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.templateCombo, 0, -1, 32767).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.deleteTemplateButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.markDefaultButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.clearDefaultButton)).addComponent(this.docTitleCombo, 0, -1, 32767)))).addContainerGap()))).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.saveTemplateButton).addComponent(this.errorLabel)).addContainerGap(759, 32767)).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.verificationLabel).addGap(18, 18, 18).addComponent(this.unverifiedRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.verifiedRadio)).addGroup(layout.createSequentialGroup().addComponent(this.completionLabel).addGap(18, 18, 18).addComponent(this.partialRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.completeRadio)).addComponent(this.bestIllustrLabel).addGroup(layout.createSequentialGroup().addComponent(this.linkImageButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.resetLinkButton))).addContainerGap(-1, 32767)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.illustrationLabel, -1, -1, 32767).addComponent(this.observerPanel, -1, -1, 32767)).addContainerGap()))).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(0, 0, 32767).addComponent(this.okButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.cancelButton)).addComponent(this.findingsArea, GroupLayout.Alignment.TRAILING, -1, -1, 32767)).addGap(10, 10, 10)));
        // Axis 0 links widths and axis 1 heights, so OK and Cancel, and the two link buttons, each
        // share one size.
        layout.linkSize(0, this.cancelButton, this.okButton);
        layout.linkSize(0, this.linkImageButton, this.resetLinkButton);
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.patientInfoLabel).addComponent(this.patientLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.studyInfoLabel).addComponent(this.studyLabel)).addGap(18, 18, 18).addComponent(this.errorLabel).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.templateCombo, -2, -1, -2).addComponent(this.templateLabel)).addComponent(this.deleteTemplateButton).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.markDefaultButton).addComponent(this.clearDefaultButton))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.docTitleCombo, -2, -1, -2).addComponent(this.docTitleLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.subjectLabel).addComponent(this.patientRadio).addComponent(this.fetusRadio).addComponent(this.specimenRadio)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.findingsLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.findingsArea, -1, 249, 32767).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.bestIllustrLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.illustrationLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.linkImageButton).addComponent(this.resetLinkButton)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.completionLabel).addComponent(this.partialRadio).addComponent(this.completeRadio)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.verificationLabel).addComponent(this.unverifiedRadio).addComponent(this.verifiedRadio)).addGap(3, 3, 3).addComponent(this.observerPanel, -2, -1, -2).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.saveTemplateButton).addComponent(this.cancelButton).addComponent(this.okButton)).addContainerGap()));
        layout.linkSize(1, this.cancelButton, this.okButton);
        layout.linkSize(1, this.linkImageButton, this.resetLinkButton);
        layout.linkSize(1, this.clearDefaultButton, this.deleteTemplateButton, this.docTitleCombo, this.markDefaultButton, this.templateCombo);
        // A non-empty image cache path allows saving templates and a non-empty data source path
        // shows the template list; the delete and default buttons need both.
        if (ServerSettings.getInstance().imageCachePath.length() > 0) {
            this.saveTemplateButton.setVisible(true);
        } else {
            this.saveTemplateButton.setVisible(false);
        }
        if (ServerSettings.getInstance().dataSourcePath.length() > 0) {
            this.templateLabel.setVisible(true);
        } else {
            this.templateLabel.setVisible(false);
        }
        if (ServerSettings.getInstance().dataSourcePath.length() > 0) {
            this.templateCombo.setVisible(true);
        } else {
            this.templateCombo.setVisible(false);
        }
        if (ServerSettings.getInstance().dataSourcePath.length() > 0 && ServerSettings.getInstance().imageCachePath.length() > 0) {
            this.deleteTemplateButton.setVisible(true);
        } else {
            this.deleteTemplateButton.setVisible(false);
        }
        if (ServerSettings.getInstance().dataSourcePath.length() > 0 && ServerSettings.getInstance().imageCachePath.length() > 0) {
            this.markDefaultButton.setVisible(true);
        } else {
            this.markDefaultButton.setVisible(false);
        }
        if (ServerSettings.getInstance().dataSourcePath.length() > 0 && ServerSettings.getInstance().imageCachePath.length() > 0) {
            this.clearDefaultButton.setVisible(true);
        } else {
            this.clearDefaultButton.setVisible(false);
        }
        // pack gives a first size; initialize then applies the stored dialog size.
        this.pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == this.unverifiedRadio) {
            this.onUnverifiedSelected(evt);
        } else if (evt.getSource() == this.verifiedRadio) {
            this.onVerifiedSelected(evt);
        } else if (evt.getSource() == this.okButton) {
            this.onSaveClicked(evt);
        } else if (evt.getSource() == this.cancelButton) {
            this.onCancelClicked(evt);
        } else if (evt.getSource() == this.linkImageButton) {
            this.onLinkImageClicked(evt);
        } else if (evt.getSource() == this.resetLinkButton) {
            this.onResetLinkClicked(evt);
        } else if (evt.getSource() == this.saveTemplateButton) {
            this.onSaveTemplateClicked(evt);
        } else if (evt.getSource() == this.templateCombo) {
            this.onTemplateSelected(evt);
        } else if (evt.getSource() == this.deleteTemplateButton) {
            this.onDeleteTemplateClicked(evt);
        } else if (evt.getSource() == this.markDefaultButton) {
            this.onMarkDefaultClicked(evt);
        } else if (evt.getSource() == this.clearDefaultButton) {
            this.onClearDefaultClicked(evt);
        }
    }

    @Override
    public void componentHidden(ComponentEvent evt) {
    }

    @Override
    public void componentMoved(ComponentEvent evt) {
    }

    @Override
    public void componentResized(ComponentEvent evt) {
    }

    @Override
    public void componentShown(ComponentEvent evt) {
        if (evt.getSource() == this) {
            this.onDialogShown(evt);
        }
    }

    @Override
    public void focusGained(FocusEvent evt) {
    }

    @Override
    public void focusLost(FocusEvent evt) {
        if (evt.getSource() == this.findingsArea) {
            this.onFindingsFocusLost(evt);
        }
    }

    @Override
    public void windowActivated(WindowEvent evt) {
    }

    @Override
    public void windowClosed(WindowEvent evt) {
        if (evt.getSource() == this) {
            this.onWindowClosedHook(evt);
        }
    }

    /**
     * With DO_NOTHING_ON_CLOSE this is the only reaction to the close button: the user must
     * confirm in confirmCancel before the dialog is disposed.
     */
    @Override
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            this.onWindowClosing(evt);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {
    }

    @Override
    public void windowDeiconified(WindowEvent evt) {
    }

    @Override
    public void windowIconified(WindowEvent evt) {
    }

    @Override
    public void windowOpened(WindowEvent evt) {
        if (evt.getSource() == this) {
            this.onWindowOpenedHook(evt);
        }
    }

    /**
     * Enables the observer fields only when Verified is selected and moves focus to the first-name
     * field.
     */
    private void onVerifiedSelected(ActionEvent evt) {
        this.setObserverEnabled(this.verifiedRadio.isSelected());
        if (this.verifiedRadio.isSelected()) {
            this.observerFirstNameField.requestFocus();
        }
    }

    private void onUnverifiedSelected(ActionEvent evt) {
        this.setObserverEnabled(this.verifiedRadio.isSelected());
    }

    private void onCancelClicked(ActionEvent evt) {
        this.confirmCancel();
    }

    private void onSaveClicked(ActionEvent evt) {
        // A result of 1 cancels. Otherwise a new report is built and checked by writeToReport,
        // then announced if a station name is set, and exported on a background thread.
        int[] what = new int[]{GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("msg.dlg.confirmSaveReport.msg"), ServiceLocator.getResources().getString("msg.dlg.generic.title"), 0)};
        if (what[0] == 1) {
            return;
        }
        ReportBuilder sr = new ReportBuilder();
        if (!this.writeToReport(sr)) {
            return;
        }
        // With a station name configured, a ClientActionNotifier is started for the save with
        // patient and study details, before the export thread is started.
        if (ServerSettings.getInstance().stationName.length() > 0) {
            ClientActionNotifier notifier = new ClientActionNotifier(this.viewer, this.studyPanel);
            notifier.setActionName("SaveSRToServer");
            notifier.setActionLevel("INSTANCE");
            notifier.setRelatedIDs(sr.getSopInstanceUid());
            notifier.setParentIDs(sr.getSeriesDescription());
            notifier.setActionDetails("PID: [" + sr.getPatientId() + " [" + sr.getIssuerOfPatientId() + "]], PN: [" + sr.getPatientName() + "], SUID: [" + sr.getStudyInstanceUid() + "], SD: [" + DateFormatter.formatDate(sr.getStudyDate()) + "]");
            notifier.start();
        }
        // The exporter's outcome is handled in the SR_EXPORTER_THREAD branches of showError and
        // showMessage, which queue ShowFrameTask and, after a successful export, DisposeFrameTask.
        this.exportTask = new SrExporter(this.viewer, this.studyPanel, this, sr);
        this.exportTask.setListener(this);
        Thread thread = new Thread((Runnable)this.exportTask);
        // Priority 5 equals Thread.NORM_PRIORITY.
        thread.setPriority(5);
        thread.start();
    }

    private void onLinkImageClicked(ActionEvent evt) {
        // pack refits the dialog because the illustration label may now hold several lines and a
        // thumbnail.
        this.refreshLinkedImage();
        this.pack();
    }

    private void onResetLinkClicked(ActionEvent evt) {
        this.clearLinkedImage();
        this.pack();
    }

    private void onWindowOpenedHook(WindowEvent evt) {
    }

    private void onWindowClosedHook(WindowEvent evt) {
    }

    private void onWindowClosing(WindowEvent evt) {
        this.confirmCancel();
    }

    /**
     * Asks for a template name, offering the selected template's name as default. It then stores
     * the current form as a new template through an SrTemplateStorer with operation 0; cancelling
     * the input does nothing.
     */
    private void onSaveTemplateClicked(ActionEvent evt) {
        String templateName = "";
        String defName = "";
        boolean nameAccepted = false;
        if (this.templateCombo.getSelectedItem() != null) {
            defName = ((SrTemplate)this.templateCombo.getSelectedItem()).getTemplateName();
        }
        // ask again while the user refuses to reuse the name of an existing template
        while (!nameAccepted && templateName != null) {
            // showInputDialog with message type 3 (QUESTION_MESSAGE) returns null on cancel, which
            // ends the loop.
            templateName = (String)JOptionPane.showInputDialog(this, ServiceLocator.getResources().getString("createEditSRFrame.inputTemplNameLabel"), ServiceLocator.getResources().getString("createEditSRFrame.inputTemplNameTitle"), 3, (Icon)null, (Object[])null, defName);
            if (templateName != null) {
                templateName = templateName.trim();
                nameAccepted = true;
                for (int i = 0; i < this.templateCombo.getItemCount(); ++i) {
                    SrTemplate tpl = (SrTemplate)this.templateCombo.getItemAt(i);
                    if (!tpl.getTemplateName().equalsIgnoreCase(templateName)) continue;
                    // Example: with "Chest CT" listed, entering " chest ct " trims to a
                    // case-insensitive match and asks about the existing name. Answer 1 prompts
                    // again; any other answer keeps the name.
                    int[] what = new int[]{GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("warn.dlg.srTemplateNameAlreadyExisting.msg"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), 0)};
                    if (what[0] == 1) {
                        nameAccepted = false;
                    }
                    break;
                }
            }
        }
        if (templateName != null) {
            SrTemplate tpl = new SrTemplate(this.viewer, templateName);
            if (!this.writeToTemplate(tpl)) {
                return;
            }
            // The template's values came straight from the form, so it is marked parsed;
            // applySelectedTemplate loads a parsed template without retrieving it.
            tpl.setParsed(true);
            this.storeTask = new SrTemplateStorer(this.viewer, this.studyPanel, this);
            this.storeTask.setOperation(0);
            this.storeTask.setListener(this);
            this.storeTask.setTemplate(tpl);
            this.storeTask.startInThread();
        }
    }

    private void onTemplateSelected(ActionEvent evt) {
        this.applySelectedTemplate(true);
    }

    /**
     * Deletes the selected template after confirmation (1 declines) through an SrTemplateStorer
     * with operation 1; with no selection nothing happens.
     */
    private void onDeleteTemplateClicked(ActionEvent evt) {
        SrTemplate tpl = null;
        if (this.templateCombo.getSelectedItem() != null) {
            tpl = (SrTemplate)this.templateCombo.getSelectedItem();
            int[] what = new int[]{GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("warn.dlg.srTemplateConfirmDelete.msg"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), 0)};
            if (what[0] == 1) {
                return;
            }
            if (tpl != null) {
                this.storeTask = new SrTemplateStorer(this.viewer, this.studyPanel, this);
                this.storeTask.setOperation(1);
                this.storeTask.setListener(this);
                this.storeTask.setTemplate(tpl);
                this.storeTask.startInThread();
            }
        }
    }

    /**
     * Runs each time the dialog is shown: it refits the dialog and puts the cursor in the findings
     * area. Outside applet mode, or with separate frames, it makes every viewer frame
     * non-focusable so none of them can take focus from the dialog; dispose restores them.
     */
    private void onDialogShown(ComponentEvent evt) {
        this.pack();
        this.findingsArea.requestFocus();
        if (!this.viewer.isApplet || UserSettings.getInstance().useSeparateFrames) {
            ArrayList v = this.viewer.getViewers();
            for (int i = 0; i < v.size(); ++i) {
                ScreenPanel sp = (ScreenPanel)v.get(i);
                Frame f = sp.getOwnerFrame();
                if (f == null) continue;
                f.setFocusableWindowState(false);
            }
        }
    }

    private void onFindingsFocusLost(FocusEvent focusEvent) {
    }

    /**
     * Saves the selected template's name as the user's default, which refreshTemplates preselects
     * on an exact match the next time templates are listed; with no selection it clears the
     * default.
     */
    private void onMarkDefaultClicked(ActionEvent actionEvent) {
        if (this.templateCombo.getSelectedItem() != null) {
            SrTemplate tpl = (SrTemplate)this.templateCombo.getSelectedItem();
            UserSettings.getInstance().selSrTemplateName = tpl.getTemplateName();
        } else {
            UserSettings.getInstance().selSrTemplateName = "";
        }
    }

    /**
     * An empty default name stops refreshTemplates from preselecting any template.
     */
    private void onClearDefaultClicked(ActionEvent actionEvent) {
        UserSettings.getInstance().selSrTemplateName = "";
    }

    /**
     * Enables or disables every button that starts a job or closes the dialog; the form fields and
     * the template combo stay usable.
     */
    public void setActionsEnabled(boolean value) {
        this.okButton.setEnabled(value);
        this.cancelButton.setEnabled(value);
        this.saveTemplateButton.setEnabled(value);
        this.deleteTemplateButton.setEnabled(value);
        this.markDefaultButton.setEnabled(value);
        this.clearDefaultButton.setEnabled(value);
    }

    /**
     * All eight methods from here on only switch setActionsEnabled off or on; they differ in name,
     * not in effect.
     */
    public void disableOnStart() {
        this.setActionsEnabled(false);
    }

    public void enableOnStart() {
        this.setActionsEnabled(true);
    }

    public void disableOnQuery() {
        this.setActionsEnabled(false);
    }

    public void enableOnQuery() {
        this.setActionsEnabled(true);
    }

    public void disableOnStore() {
        this.setActionsEnabled(false);
    }

    public void enableOnStore() {
        this.setActionsEnabled(true);
    }

    public void disableOnDelete() {
        this.setActionsEnabled(false);
    }

    public void enableOnDelete() {
        this.setActionsEnabled(true);
    }

    /**
     * Asks before closing, with a message that depends on whether a saved report is being edited.
     * Only a result of 0 disposes; any other answer keeps the dialog open with its contents.
     */
    private void confirmCancel() {
        String msg = this.fromSavedReport ? ServiceLocator.getResources().getString("msg.dlg.confirmCancelEditReport.msg") : ServiceLocator.getResources().getString("msg.dlg.confirmCancelCreateReport.msg");
        if (GUIUtil.showWarningDialog(this.studyPanel, msg, ServiceLocator.getResources().getString("msg.dlg.generic.title"), 0) == 0) {
            this.dispose();
        }
    }

    /**
     * Splits "Family^Given" into family and given name; further components are dropped.
     * StringTokenizer skips empty tokens, so "^Given" yields one token and is split at the
     * separator instead. A name without "^" is all family name.
     */
    static String[] splitObserverName(String name) {
        StringTokenizer pn = new StringTokenizer(name, "^");
        // Example: "Doe^Jane^M" has three tokens and gives {"Doe", "Jane"}.
        if (pn.countTokens() >= 2) {
            return new String[] { pn.nextToken(), pn.nextToken() };
        }
        // Example: "Doe^" has one token and sep is 3, giving {"Doe", ""}. A null name throws
        // NullPointerException in the StringTokenizer constructor above.
        int sep = name.indexOf('^');
        return new String[] { sep >= 0 ? name.substring(0, sep) : name, sep >= 0 ? name.substring(sep + 1).replace("^", "") : "" };
    }
}
