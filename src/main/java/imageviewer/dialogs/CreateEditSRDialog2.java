/*
 * Swing dialog that creates a new structured report or edits an existing one, and manages reusable
 * report templates. Patient and study values come in through loadFromDataSet or loadFromReport and
 * can be completed from a template; saveToReport then writes the form into a ReportBuilder, which
 * onSave hands to an SrExporter running on its own thread. Template querying, retrieval, storing
 * and deleting also run in background tasks that report back by name through showMessage and
 * showError, which run follow-up tasks on the Swing event thread. The dialog watches the linked
 * study panel's selection to warn about images from other studies and to link a best-illustration
 * image, so setLinkedStudyPanel must be called before initialize.
 */
package imageviewer.dialogs;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.background2.ClientActionNotifier;
import imageviewer.background2.SrExporter;
import imageviewer.background2.SrTemplateQuerier;
import imageviewer.background2.SrTemplateRetriever;
import imageviewer.background2.SrTemplateStorer;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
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
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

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
 * The dialog is its own listener for buttons, radio buttons, the template combo, window and
 * component events, panel and image selection changes, and background task results. Button and
 * window events go to the private on* handlers; selection and image changes end in
 * warnIfStudyDiffers.
 */
public class CreateEditSRDialog2 extends JDialog implements ScreenDisplayListener, ViewListener, MessageSink, ActionListener, ComponentListener, WindowListener {
    /**
     * Supplies the help-command hold and release calls and the list of viewer screens that onShown
     * and dispose walk.
     */
    private ImageViewer viewer = null;
    /**
     * Panel given to the constructor; it supplies the owner frame, is handed to every background
     * task, and is the parent of the template and cancel confirmations.
     */
    private ScreenPanel studyPanel = null;
    /**
     * Panel whose selection is watched and linked to. It is set only by setLinkedStudyPanel, and
     * initialize and warnIfStudyDiffers use it without a null check, so it must be set before
     * initialize.
     */
    private ScreenPanel linkedStudyPanel = null;
    /**
     * True while the different-study warning is showing, so warnIfStudyDiffers touches the label
     * only when the state flips and not on every image change.
     */
    private boolean differentStudyWarned = false;
    
    /**
     * Set by both load methods and written by saveToReport through setFileName; personFirstName
     * goes through setFilePath.
     */
    protected String personName = "";
    protected String personFirstName = "";
    
    /**
     * Character set passed unchanged to every saved report; no method here changes it.
     */
    protected String specificCharacterSet = "ISO_IR 192";
    
    /**
     * Filled by loadFromDataSet or loadFromReport and copied into the report by saveToReport. The
     * user never edits them; they only appear in the summary built for patientValueLabel.
     */
    protected String patientName = "";
    protected String patientId = "";
    protected String patientIssuer = "";
    protected String patientBirthDate = "";
    protected String patientSex = "";
    
    /**
     * Study values follow the same load and save path; studyUid is also the reference that
     * warnIfStudyDiffers and linkToImage compare selected images with.
     */
    protected String studyUid = "";
    protected String studyDate = "";
    protected String studyTime = "";
    protected String referringPhysician = "";
    protected String accessionNumber = "";
    protected String studyDescription = "";
    protected String studyId = "";
    
    /**
     * Only loadFromReport replaces these two, so a new report keeps the empty series number and
     * this default description.
     */
    protected String seriesNumber = "";
    protected String seriesDescription = "Structured Reports Series";
    
    /**
     * Passed to setSeriesNumber in saveToReport and read back from getSeriesNumber in
     * loadFromReport; setMaxSize overrides it.
     */
    protected int maxSize = 30000000;
    
    /**
     * Passed to setSeriesDate and setSeriesTime; only loadFromReport fills them, so they stay
     * empty for a new report.
     */
    protected String contentDate = "";
    protected String contentTime = "";
    
    /**
     * Instance number of the saved report. setInstanceNumber can set it, and loadFromReport
     * replaces it with one above the edited report's number.
     */
    protected int instanceNumber = 1;
    
    /**
     * Best-illustration link. A link counts only when both sopClassUid and sopInstanceUid are
     * non-empty; frameNumber holds a 1-based frame as text, and clearIllustration empties all five
     * fields.
     */
    protected String sopClassUid = "";
    protected String sopInstanceUid = "";
    protected String frameNumber = "";
    protected String referencedSeriesUid = "";
    protected String referencedFrameOffset = "";
    
    /**
     * Set only by loadFromReport. It picks the help-command hold and release pair in setVisible
     * and dispose, stops refreshTemplates from preselecting the default template, and picks the
     * cancel confirmation text.
     */
    private boolean editing = false;
    /**
     * Follows the dialog's own shown state, so setVisible holds and releases only on a real
     * transition and dispose releases only while the dialog is still shown.
     */
    private boolean visible = false;
    
    /**
     * Background template tasks; a new one is created for each request, with this dialog as its
     * listener.
     */
    SrTemplateQuerier templatesQuery = null;
    SrTemplateRetriever templateTask = null;
    SrTemplateStorer templateStoreTask = null;
    
    /**
     * Current export; showMessage asks it whether the report was exported and then drops the
     * reference.
     */
    private SrExporter exportTask = null;
    
    /** Creates new form. */
    public CreateEditSRDialog2(ImageViewer viewer, ScreenPanel screen, boolean modal) {
        // The title stays empty here and is set in initComponents; passing the panel's graphics
        // configuration opens the dialog on the panel's screen. No components exist until
        // initialize runs.
        super(screen.getOwnerFrame(), "", modal, screen.getGraphicsConfiguration());
        
        this.viewer = viewer;
        studyPanel = screen;
    }
    
    /**
     * Removes this dialog from the linked panel's display panel and series panel. Either may be
     * null.
     */
    private void detachListeners() {
        // Undoes the registrations made at the end of initialize. The image listener is removed
        // from whichever panel is selected now, which is where selectedImageDisplayPanelChanged
        // last moved it.
        if (linkedStudyPanel != null && linkedStudyPanel.getDisplayPanel() != null) {
            linkedStudyPanel.getDisplayPanel().removeListener(this);
            if (linkedStudyPanel.getDisplayPanel().getSelectedPanel() != null) {
                linkedStudyPanel.getDisplayPanel().getSelectedPanel().removeListener2(this);
            }
        }
    }
    
    /**
     * Must be called before initialize, which registers this dialog with the panel's display
     * panel.
     */
    public void setLinkedStudyPanel(ScreenPanel screen) {
        this.linkedStudyPanel = screen;
    }
    
    /**
     * Completes construction in a fixed order: icons first, because initComponents puts them on
     * the template buttons; then the components; then a first template fill, size and position;
     * and finally the background query and panel listeners. At this point no query has run, so
     * refreshTemplates only empties the combo and clears its selection.
     */
    public void initialize() {
        deleteIcon = GUIUtil.loadSvgIcon("Delete.svg");
        deleteIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        
        markDefaultIcon = GUIUtil.loadSvgIcon("MarkAsDef.svg");
        markDefaultIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        
        clearDefaultIcon = GUIUtil.loadSvgIcon("ClearDef.svg");
        clearDefaultIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        
        initComponents();
        
        refreshTemplates();
        
        // Matches the unverified radio that initComponents selects by default.
        setVerifiedFieldsEnabled(false);
        
        // Setting the preferred size as well as the size makes later pack calls size the window
        // from this stored value rather than from the layout.
        setPreferredSize(ClientSettings.getInstance().getCreateEditSRDlgSize());
        setSize(ClientSettings.getInstance().getCreateEditSRDlgSize());
        addComponentListener(new TemplateFrameResizeListener(this));
        
        // Centering comes after sizing, so the stored size is used for the position.
        centerOnOwner();
        
        // Templates are queried only when a data source path is set, the same condition under
        // which initComponents shows the template combo and its label.
        if (ServerSettings.getInstance().dataSourcePath.length() > 0) {
            startTemplateQuery();
        }
        
        // The display panel reports selection changes and the selected image panel reports image
        // changes; both paths end in warnIfStudyDiffers.
        if (linkedStudyPanel.getDisplayPanel() != null) {
            linkedStudyPanel.getDisplayPanel().addListener(this);
            if (linkedStudyPanel.getDisplayPanel().getSelectedPanel() != null) {
                linkedStudyPanel.getDisplayPanel().getSelectedPanel().addListener2(this);
            }
        }
    }
    
    /**
     * Updates the warning label only when its state must change. For example, with a report for
     * study A, selecting an image of study B shows the warning and sets differentStudyWarned; more
     * B images change nothing; selecting an A image or clearing the selection removes it. When the
     * linked panel is not dockable, the selection counts as absent.
     */
    private void warnIfStudyDiffers() {
        String studyUidOfSelection = null;
        
        if (linkedStudyPanel.isDockable()) {
            DicomImage selected = linkedStudyPanel.getDisplayPanel().getSelectedImageData();
            if (selected != null) {
                studyUidOfSelection = selected.getDataSet().getStudyInstanceUid();
            }
        }
        
        String selectedUid = studyUidOfSelection;
        // The three clauses are the state flips: a mismatch while no warning is shown, a match
        // while one is shown, and no selection while one is shown.
        if ((!StringUtil.areEqual(studyUid, selectedUid) && !differentStudyWarned) ||
                (StringUtil.areEqual(studyUid, selectedUid) && differentStudyWarned) ||
                (selectedUid == null && differentStudyWarned)) {
            String warning = "";
            ImageIcon icon = null;
            
            // Only a real selection from another study sets the warning; every other case clears
            // it with empty text and no icon.
            if (selectedUid != null && !StringUtil.areEqual(studyUid, selectedUid)) {
                differentStudyWarned = true;
                
                warning = ServiceLocator.getResources().getString("warn.selStudyDiffRepStudy.msg");
                icon = GUIUtil.loadScaledImageIcon("Warning.png", 1.0f);
            } else {
                differentStudyWarned = false;
            }
            
            // The new text and icon go to an UpdateLabelTask through GUIUtil.runOnEventThread
            // instead of being set on the label here.
            GUIUtil.runOnEventThread(new UpdateLabelTask(this, warning, icon), false);
        }
    }
    
    @Override
    public void setVisible(boolean show) {
        // Holds the edit or SR-edit help command only when the dialog goes from hidden to shown
        // and releases it on the reverse, so repeated setVisible(true) calls do not stack holds.
        // The pair is chosen from editing at each call, so hold and release match only if editing
        // does not change while the dialog is visible.
        if (show && !visible) {
            if (editing) {
                viewer.getHelpCommands().holdEdit();
            } else {
                viewer.getHelpCommands().holdSrEdit();
            }
        } else if (!show && visible) {
            if (editing) {
                viewer.getHelpCommands().releaseEdit();
            } else {
                viewer.getHelpCommands().releaseSrEdit();
            }
        }
        
        // visible is updated before the superclass call, which blocks until the dialog is hidden
        // again when the dialog is modal.
        visible = show;
        super.setVisible(show);
        
        // Turning always-on-top on and off around toFront raises the dialog above other windows
        // without keeping it on top. For a modal dialog this runs only after super.setVisible has
        // returned.
        if (show) {
            this.setAlwaysOnTop(true);
            this.toFront();
            this.requestFocus();
            this.setAlwaysOnTop(false);
        }
    }
    
    @Override
    public void dispose() {
        // Releases the help command only if the dialog is still shown, so a hide followed by
        // dispose does not release twice.
        if (visible) {
            if (editing) {
                viewer.getHelpCommands().releaseEdit();
            } else {
                viewer.getHelpCommands().releaseSrEdit();
            }
            visible = false;
        }
        
        // Same condition as in onShown, so this makes focusable again the viewer frames that
        // onShown made unfocusable.
        if (!viewer.isApplet || UserSettings.getInstance().useSeparateFrames) {
            ArrayList screens = viewer.getViewers();
            for (int i = 0; i < screens.size(); i++) {
                Frame frame = (Frame)((ScreenPanel)screens.get(i)).getOwnerFrame();
                if (frame != null) {
                    frame.setFocusableWindowState(true);
                }
            }
        }
        
        // Listeners are detached before the window is freed, so the panels stop calling this
        // dialog.
        detachListeners();
        super.dispose();
    }
    
    public final void centerOnOwner() {
        // Places the dialog over its owner frame; initialize calls it after sizing.
        setLocationRelativeTo(this.getOwner());
    }
    
    public void setMaxSize(int size) {
        // Sets the value saveToReport passes to setSeriesNumber.
        maxSize = size;
    }
    
    public void setInstanceNumber(int number) {
        // Sets the instance number saveToReport writes; a later loadFromReport replaces it.
        instanceNumber = number;
    }
    
    @Override
    public void showError(String message) {
        // Background tasks report failure by passing a fixed task name; each branch holds the
        // matching help command and runs a follow-up task on the event thread. Other messages are
        // ignored. The invokeAndWait branches block the calling thread until the task has run and
        // must not be reached from the event thread, where invokeAndWait throws an Error that
        // catch (Exception) does not handle.
        if (message.equals("SR_EXPORTER_THREAD")) {
            viewer.getHelpCommands().holdSave();
            // Only the export failure is queued with invokeLater, so this branch returns without
            // waiting.
            SwingUtilities.invokeLater(new PlaybackStopTask(this));
        } else if (message.equals("SR_TEMPLATES_QUERIER")) {
            viewer.getHelpCommands().holdQuery();
            try {
                SwingUtilities.invokeAndWait(new PlaybackPauseTask(this));
            } catch (Exception e) {
            }
        } else if (message.equals("SR_TEMPLATE_RETRIEVER")) {
            viewer.getHelpCommands().holdRetrieval();
            try {
                SwingUtilities.invokeAndWait(new PlaybackSeekTask(this));
            } catch (Exception e) {
            }
        } else if (message.equals("SR_TEMPLATE_STORER")) {
            viewer.getHelpCommands().holdSave();
            try {
                SwingUtilities.invokeAndWait(new PlaybackNextTask(this));
            } catch (Exception e) {
            }
        } else if (message.equals("SR_TEMPLATE_DELETER")) {
            viewer.getHelpCommands().holdSave();
            try {
                SwingUtilities.invokeAndWait(new PlaybackResetTask(this));
            } catch (Exception e) {
            }
        }
    }
    
    @Override
    public void showMessage(String message) {
        // Success counterpart of showError. Each branch runs a follow-up task on the event thread,
        // releases the matching help command in a finally block so the release happens even if
        // that step throws, and then sets a task field to null.
        if (message.equals("SR_EXPORTER_THREAD")) {
            try {
                // The start task is queued first; when the exporter reports the report as
                // exported, a dispose task is queued after it, and invokeLater runs the two in
                // that order.
                SwingUtilities.invokeLater(new PlaybackStartTask(this));
                
                if (exportTask != null && exportTask.isExported()) {
                    SwingUtilities.invokeLater(new PlaybackDisposeTask(this));
                }
                
                // Cleared once the exported state has been read, so the next save creates a new
                // exporter.
                exportTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                viewer.getHelpCommands().releaseSave();
            }
        } else if (message.equals("SR_TEMPLATES_QUERIER")) {
            try {
                SwingUtilities.invokeAndWait(new QueryTemplatesTask(this, this));
            } catch (Exception e) {
            } finally {
                viewer.getHelpCommands().releaseQuery();
            }
            
            templatesQuery = null;
        } else if (message.equals("SR_TEMPLATE_RETRIEVER")) {
            try {
                SwingUtilities.invokeAndWait(new LoadTemplateTask(this, this));
            } catch (Exception e) {
            } finally {
                viewer.getHelpCommands().releaseRetrieval();
            }
            
            templateTask = null;
        } else if (message.equals("SR_TEMPLATE_STORER")) {
            try {
                SwingUtilities.invokeAndWait(new StoreTemplateTask(this, this));
            } catch (Exception e) {
            } finally {
                viewer.getHelpCommands().releaseSave();
            }
            
            templateTask = null;
        } else if (message.equals("SR_TEMPLATE_DELETER")) {
            try {
                SwingUtilities.invokeAndWait(new DeleteTemplateTask(this, this));
            } catch (Exception e) {
            } finally {
                viewer.getHelpCommands().releaseSave();
            }
            
            templateTask = null;
        }
    }
    
    /**
     * The action listener is detached while the combo changes, so removing and deselecting do not
     * reach onTemplateSelected and its confirmation.
     */
    void removeTemplateItem(SrTemplate template) {
        templateCombo.removeActionListener(this);
        templateCombo.removeItem(template);
        templateCombo.setSelectedItem(null);
        templateCombo.addActionListener(this);
    }
    
    /**
     * Replaces any item whose name matches ignoring case, so names stay unique regardless of case;
     * only the first match is removed. The listener stays detached for the whole change, so
     * selecting the new item does not ask to apply it.
     */
    void addTemplateItem(SrTemplate template, boolean sorted, boolean select) {
        templateCombo.removeActionListener(this);
        for (int i = 0; i < templateCombo.getItemCount(); i++) {
            SrTemplate item = (SrTemplate)templateCombo.getItemAt(i);
            if (template.getTemplateName().equalsIgnoreCase(item.getTemplateName())) {
                templateCombo.removeItem(item);
                break;
            }
        }
        
        // The template goes before the first item for which compareByName is negative, or at the
        // end when none is. The list stays sorted only if it already was; refreshTemplates builds
        // it this way from empty. For example, if compareByName orders names alphabetically,
        // adding Beta to [Alpha, Gamma] stops at Gamma and inserts at index 1.
        if (sorted) {
            boolean added = false;
            for (int i = 0; i < templateCombo.getItemCount(); i++) {
                SrTemplate item = (SrTemplate)templateCombo.getItemAt(i);
                if (template.compareByName(item) < 0) {
                    templateCombo.insertItemAt(template, i);
                    added = true;
                    break;
                }
            }
            
            if (!added) {
                templateCombo.addItem(template);
            }
        } else {
            templateCombo.addItem(template);
        }
        
        if (select) {
            templateCombo.setSelectedItem(template);
        }
        templateCombo.addActionListener(this);
    }
    
    private void startTemplateQuery() {
        // The querier is started with this dialog as its listener, so its outcome comes back
        // through showMessage or showError.
        templatesQuery = new SrTemplateQuerier(viewer, studyPanel, this);
        templatesQuery.setListener(this);
        templatesQuery.start();
    }
    
    /**
     * Rebuilds the combo in sorted order from the last successful query; with no query or a failed
     * one, the combo stays empty. For a new report, the first template whose name equals the saved
     * default exactly, case included, is selected and applied without confirmation.
     */
    final void refreshTemplates() {
        templateCombo.removeActionListener(this);
        templateCombo.removeAllItems();
        templateCombo.addActionListener(this);
        SrTemplate entryToSelect = null;
        if (templatesQuery != null && templatesQuery.isSuccess()) {
            for (int i = 0; i < templatesQuery.getTemplateCount(); i++) {
                SrTemplate template = templatesQuery.getTemplate(i);
                addTemplateItem(template, true, false);
                // The default is skipped while editing, so opening an existing report does not
                // overwrite its content with a template.
                if (!editing && entryToSelect == null && UserSettings.getInstance().selSrTemplateName.length() > 0 &&
                        template.getTemplateName().equals(UserSettings.getInstance().selSrTemplateName)) {
                    entryToSelect = template;
                }
            }
        }
        
        // Each addTemplateItem call re-attached the listener, so it is detached again to keep the
        // final selection from triggering the confirmation in onTemplateSelected.
        templateCombo.removeActionListener(this);
        if (entryToSelect != null) {
            templateCombo.setSelectedItem(entryToSelect);
            applySelectedTemplate(false);
        } else {
            templateCombo.setSelectedItem(null);
        }
        templateCombo.addActionListener(this);
    }
    
    private void applySelectedTemplate(boolean confirm) {
        // With no selection nothing happens. A template not yet parsed is fetched by an
        // SrTemplateRetriever on its own thread and applied later from showMessage; a parsed one
        // is copied into the form at once.
        if (templateCombo.getSelectedItem() != null) {
            if (confirm) {
                int[] answer = new int[1];
                answer[0] = GUIUtil.showWarningDialog(studyPanel, ServiceLocator.getResources().getString("msg.dlg.confirmApplySRTemplate.msg"),
                        ServiceLocator.getResources().getString("msg.dlg.generic.title"), JOptionPane.YES_NO_OPTION);
                // Only an explicit NO cancels; any other answer proceeds. Clearing the selection
                // may fire the combo's action again, and that re-entry finds no selection and
                // returns.
                if (answer[0] == JOptionPane.NO_OPTION) {
                    templateCombo.setSelectedItem(null);
                    return;
                }
            }
            
            SrTemplate template = (SrTemplate)templateCombo.getSelectedItem();
            if (!template.getParsed()) {
                templateTask = new SrTemplateRetriever(viewer, studyPanel, this);
                templateTask.setListener(this);
                templateTask.setTemplate(template);
                templateTask.startInThread();
            } else {
                loadFromTemplate(template);
            }
        }
    }
    
    public void loadFromDataSet(DataSet set) {
        // A null set leaves every field and label unchanged. Otherwise the report fields are
        // filled for a new report, patient and study summaries are shown, and the verifying
        // observer fields are set from user settings.
        if (set == null) {
            return;
        }
        
        personName = set.getAlternateValue();
        personFirstName = set.getAlternateValue2();
        
        patientName = set.getPatientName();
        patientId = set.getPatientId();
        patientIssuer = set.getPatientIdIssuer();
        patientBirthDate = set.getPatientBirthDate();
        patientSex = set.getPatientSex();
        
        studyUid = set.getStudyInstanceUid();
        studyDate = set.getStudyDate();
        studyTime = set.getStudyTime();
        referringPhysician = set.getStudyDescription();
        accessionNumber = set.getReferringPhysician();
        studyDescription = set.getStudyId();
        studyId = set.getAccessionNumber();
        
        String patientText = "";
        // The issuer goes inside the ID brackets only when present: ID 123 with issuer H gives
        // "[ID = 123 [H]]", and without an issuer "[ID = 123]".
        if (patientIssuer != null && patientIssuer.length() > 0) {
            patientText = PersonNameElement.formatName(set.getPatientName()) + " [ID = " + set.getPatientId() + " [" + patientIssuer + "]" + "]" + ", " +
                    set.getPatientSex() + ", " + DateFormatter.formatDate(set.getPatientBirthDate());
        } else {
            patientText = PersonNameElement.formatName(set.getPatientName()) + " [ID = " + set.getPatientId() + "]" + ", " +
                    set.getPatientSex() + ", " + DateFormatter.formatDate(set.getPatientBirthDate());
        }
        
        String studyText = set.getStudyDescription() + ", " + DateFormatter.formatDate(set.getStudyDate());
        
        patientValueLabel.setText(patientText);
        studyValueLabel.setText(studyText);
        
        // Manual entry needs all three settings empty; a single non-empty value locks all three
        // fields to the settings values.
        if (UserSettings.getInstance().getVerifyingObsFirstName().length() <= 0 &&
                UserSettings.getInstance().getVerifyingObsFamName().length() <= 0 &&
                UserSettings.getInstance().getVerifyingObsOrg().length() <= 0) {
            verifFirstNameField.setEditable(true);
            verifFamNameField.setEditable(true);
            verifOrgField.setEditable(true);
        } else {
            verifFirstNameField.setEditable(false);
            verifFamNameField.setEditable(false);
            verifOrgField.setEditable(false);
            
            verifFirstNameField.setText(UserSettings.getInstance().getVerifyingObsFirstName());
            verifFamNameField.setText(UserSettings.getInstance().getVerifyingObsFamName());
            verifOrgField.setText(UserSettings.getInstance().getVerifyingObsOrg());
        }
    }
    
    public void loadFromReport(ReportBuilder report) {
        // A null report leaves the dialog unchanged; otherwise the dialog switches to editing.
        // Every field read here is written back by saveToReport, and the controls are set from the
        // report's title, subject, flags, verifier, findings and image reference.
        if (report == null) {
            return;
        }
        
        personName = report.getFileName();
        personFirstName = report.getFilePath();
        
        editing = true;
        
        patientName = report.getPatientName();
        patientId = report.getPatientId();
        patientIssuer = report.getIssuerOfPatientId();
        patientBirthDate = report.getPatientBirthDate();
        patientSex = report.getPatientSex();
        
        studyUid = report.getStudyInstanceUid();
        studyDate = report.getStudyDate();
        studyTime = report.getStudyTime();
        referringPhysician = report.getStudyDescription();
        accessionNumber = report.getReferringPhysicianName();
        studyDescription = report.getStudyId();
        studyId = report.getAccessionNumber();
        
        seriesNumber = report.getSeriesInstanceUid();
        seriesDescription = report.getSeriesDescription();
        
        maxSize = report.getSeriesNumber();
        
        contentDate = report.getSeriesDate();
        contentTime = report.getSeriesTime();
        // The saved copy gets the next instance number; a report numbered 3 is saved as 4.
        instanceNumber = report.getInstanceNumber() + 1;
        
        String patientText = "";
        if (patientIssuer != null && patientIssuer.length() > 0) {
            patientText = PersonNameElement.formatName(report.getPatientName()) + " [ID = " + report.getPatientId() + " [" + patientIssuer + "]" + "]" + ", " +
                    report.getPatientSex() + ", " + DateFormatter.formatDate(report.getPatientBirthDate());
        } else {
            patientText = PersonNameElement.formatName(report.getPatientName()) + " [ID = " + report.getPatientId() + "]" + ", " +
                    report.getPatientSex() + ", " + DateFormatter.formatDate(report.getPatientBirthDate());
        }
        
        String studyText = report.getStudyDescription() + ", " + DateFormatter.formatDate(report.getStudyDate());
        
        patientValueLabel.setText(patientText);
        studyValueLabel.setText(studyText);
        
        boolean found = false;
        // The title is looked up by the concept's code value. A null lookup result or a missing
        // concept selects the default title instead.
        CodedConcept code = report.getObservationContext();
        if (code != null) {
            String title = ServiceLocator.getResources().getString("sr.docTitle." + code.getCodeValue());
            if (title != null) {
                found = true;
                docTitleCombo.setSelectedItem(title);
            }
        }
        
        if (!found) {
            docTitleCombo.setSelectedItem(ServiceLocator.getResources().getString("sr.docTitle.18748-4"));
        }
        
        // The fetus and specimen codes select their radios and any other code selects patient.
        // equals is called on the value, so the report must supply a non-null code, and likewise
        // for both flags below.
        String enumValue = report.getSubjectCode();
        if (enumValue.equals("121026")) {
            fetusRadio.setSelected(true);
        } else if (enumValue.equals("121027")) {
            specimenRadio.setSelected(true);
        } else {
            patientRadio.setSelected(true);
        }
        
        // Only the exact text COMPLETE selects complete and anything else is partial; the
        // verification flag follows the same rule with VERIFIED.
        if (report.getCompletionFlag().equals("COMPLETE")) {
            completeRadio.setSelected(true);
        } else {
            partialRadio.setSelected(true);
        }
        
        if (report.getVerificationFlag().equals("VERIFIED")) {
            verifiedRadio.setSelected(true);
        } else {
            unverifiedRadio.setSelected(true);
        }
        // Needed here because setSelected does not fire action events, so onVerifiedToggled is not
        // called.
        setVerifiedFieldsEnabled(verifiedRadio.isSelected());
        
        if (UserSettings.getInstance().getVerifyingObsFirstName().length() <= 0 &&
                UserSettings.getInstance().getVerifyingObsFamName().length() <= 0 &&
                UserSettings.getInstance().getVerifyingObsOrg().length() <= 0) {
            verifFirstNameField.setEditable(true);
            verifFamNameField.setEditable(true);
            verifOrgField.setEditable(true);
            
            // With no settings values, the fields show the report's first verification, or are
            // cleared when there is none.
            Verification item = report.getFirstEvidenceItem();
            if (item != null) {
                // The DICOM person name is split on "^" into family and first name. For example,
                // "Doe^Jane" gives family "Doe" and first "Jane".
                String[] observerName = CreateEditSRDialog.splitObserverName(item.getObserverName());
                verifFamNameField.setText(observerName[0]);
                verifFirstNameField.setText(observerName[1]);
                
                verifOrgField.setText(item.getVerifyingOrganization());
            } else {
                verifFamNameField.setText("");
                verifFirstNameField.setText("");
                verifOrgField.setText("");
            }
        } else {
            verifFirstNameField.setEditable(false);
            verifFamNameField.setEditable(false);
            verifOrgField.setEditable(false);
            
            verifFirstNameField.setText(UserSettings.getInstance().getVerifyingObsFirstName());
            verifFamNameField.setText(UserSettings.getInstance().getVerifyingObsFamName());
            verifOrgField.setText(UserSettings.getInstance().getVerifyingObsOrg());
        }
        
        findingsArea.setText(report.getTextValue());
        
        ImageReferenceItem imageItem = report.getImageItem();
        // The link fields are replaced only when the report has an image item, so a report without
        // one keeps whatever link the fields already held.
        if (imageItem != null) {
            sopClassUid = imageItem.getReferencedSopClassUid();
            sopInstanceUid = imageItem.getReferencedSopInstanceUid();
            frameNumber = imageItem.getFrameNumbers();
            
            referencedSeriesUid = imageItem.getVendorLocation();
            referencedFrameOffset = imageItem.getVendorIdentifier();
        }
        
        if (imageItem != null) {
            illustrationLabel.setText("<html>SOP Class: " + sopClassUid + "<br/>" + "SOP Inst: " + sopInstanceUid + "<br/>" +
                    "Frame Num: " + frameNumber + "</html>");
            
            // A thumbnail appears only if the referenced frame is among the images findLinkedImage
            // searches; otherwise only the UID text is shown.
            DicomImage dicomImage = findLinkedImage();
            if (dicomImage != null) {
                ImageIcon thumbnail = renderIllustration(dicomImage);
                illustrationLabel.setIcon(thumbnail);
            }
        }
        
        // validate lays out the new label content, and pack resizes the window to its preferred
        // size.
        validate();
        pack();
    }
    
    public void loadFromTemplate(SrTemplate template) {
        // A null template changes nothing. Only the form controls are set; patient, study and
        // image link stay as they are. Unlike loadFromReport, an unknown title code keeps the
        // current title selection instead of falling back to the default.
        if (template == null) {
            return;
        }
        
        int located = 0;
        String title = ServiceLocator.getResources().getString("sr.docTitle." + template.getDocumentTitleCode());
        if (title != null) {
            located = 1;
            docTitleCombo.setSelectedItem(title);
        }
        
        String enumValue = template.getSubjectCode();
        if (enumValue.equals("121026")) {
            fetusRadio.setSelected(true);
        } else if (enumValue.equals("121027")) {
            specimenRadio.setSelected(true);
        } else {
            patientRadio.setSelected(true);
        }
        
        if (template.getCompletionFlag().equals("COMPLETE")) {
            completeRadio.setSelected(true);
        } else {
            partialRadio.setSelected(true);
        }
        
        if (template.getVerificationFlag().equals("VERIFIED")) {
            verifiedRadio.setSelected(true);
        } else {
            unverifiedRadio.setSelected(true);
        }
        setVerifiedFieldsEnabled(verifiedRadio.isSelected());
        
        // Same settings rule as the other load methods; with manual entry the template's stored
        // observer name, split the same way, and its organization are shown.
        if (UserSettings.getInstance().getVerifyingObsFirstName().length() <= 0 &&
                UserSettings.getInstance().getVerifyingObsFamName().length() <= 0 &&
                UserSettings.getInstance().getVerifyingObsOrg().length() <= 0) {
            verifFirstNameField.setEditable(true);
            verifFamNameField.setEditable(true);
            verifOrgField.setEditable(true);
            
            String[] observerName = CreateEditSRDialog.splitObserverName(template.getVerifyingObserverName());
            verifFamNameField.setText(observerName[0]);
            verifFirstNameField.setText(observerName[1]);
            
            verifOrgField.setText(template.getVerifyingObserverOrganization());
        } else {
            verifFirstNameField.setEditable(false);
            verifFamNameField.setEditable(false);
            verifOrgField.setEditable(false);
            
            verifFirstNameField.setText(UserSettings.getInstance().getVerifyingObsFirstName());
            verifFamNameField.setText(UserSettings.getInstance().getVerifyingObsFamName());
            verifOrgField.setText(UserSettings.getInstance().getVerifyingObsOrg());
        }
        
        // Replaces the findings text rather than appending to it.
        findingsArea.setText(template.getFindingsText());
    }
    
    public void linkToImage() {
        // Links to the linked panel's selected image, or, when it has none, to the first selected
        // image in another dockable viewer from the report's study. An image from another study is
        // refused with an error and the old link is kept. If no image is found, the old link stays
        // and only its label text is drawn again.
        DicomImage dicomImage = null;
        
        if (linkedStudyPanel != null && linkedStudyPanel.isDockable() && linkedStudyPanel.getDisplayPanel() != null) {
            DicomImage selected = linkedStudyPanel.getDisplayPanel().getSelectedImageData();
            DicomImage selectedOfLast = null;
            
            ArrayList screens = ImageViewer.getInstance().getViewers();
            for (int i = 0; i < screens.size(); i++) {
                // Selections from other studies are skipped and the search moves on; the first
                // selection from the report's study ends it.
                if (((ScreenPanel)screens.get(i)).isDockable() && ((ScreenPanel)screens.get(i)).getDisplayPanel() != null &&
                        !StringUtil.areEqual(screens.get(i), linkedStudyPanel)) {
                    selectedOfLast = ((ScreenPanel)screens.get(i)).getDisplayPanel().getSelectedImageData();
                    if (selectedOfLast != null) {
                        if (!selectedOfLast.getDataSet().getStudyInstanceUid().equals(studyUid)) {
                            selectedOfLast = null;
                            continue;
                        }
                        
                        break;
                    }
                }
            }
            
            if (selected != null || selectedOfLast != null) {
                dicomImage = selected != null ? selected : selectedOfLast;
            }
        }
        
        if (dicomImage != null) {
            DataSet set = dicomImage.getDataSet();
            // In practice this rejects only the linked panel's own selection, because candidates
            // from other viewers were already filtered by study.
            if (!set.getStudyInstanceUid().equals(studyUid)) {
                GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("createEditSRFrame.linkToDiffStudyError.msg"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            if (set != null) {
                sopClassUid = set.getMediaStorageSopClassUid();
                sopInstanceUid = set.getSopInstanceUid();
                // Stack indexes start at 0 and the stored frame text starts at 1, so index 0 is
                // stored as "1".
                frameNumber = "" + (dicomImage.getStackIndex() + 1);
                
                referencedFrameOffset = set.getSeriesInstanceUid();
                referencedSeriesUid = set.getStudyInstanceUid();
            }
        }
        
        // A thumbnail is rendered only when this call found an image; otherwise the previous icon
        // stays.
        if (sopClassUid.length() > 0 && sopInstanceUid.length() > 0) {
            illustrationLabel.setText("<html>SOP Class: " + sopClassUid + "<br/>" + "SOP Inst: " + sopInstanceUid + "<br/>" +
                    "Frame Num: " + frameNumber + "</html>");
            
            ImageIcon thumbnail = dicomImage != null ? renderIllustration(dicomImage) : null;
            if (thumbnail != null) {
                illustrationLabel.setIcon(thumbnail);
            }
        }
    }
    
    public DicomImage findLinkedImage() {
        // Returns the image whose class UID, instance UID and 1-based frame text all match the
        // stored link, or null when the link is empty or nothing matches. The local frameNumber
        // shadows the field, so the comparison uses this.frameNumber.
        DicomImage dicomImage = null;
        
        if (sopClassUid.length() > 0 && sopInstanceUid.length() > 0) {
            List displayImages = ViewerSession.getInstance().getClient().getPixelHandler().collectSecondary();
            for (Object displayImage : displayImages) {
                dicomImage = (DicomImage) displayImage;
                DataSet set = dicomImage.getDataSet();
                
                String frameNumber = "" + (dicomImage.getStackIndex() + 1);
                if (set.getMediaStorageSopClassUid().equals(sopClassUid) && set.getSopInstanceUid().equals(sopInstanceUid) &&
                        frameNumber.equals(this.frameNumber)) {
                    break;
                }
                
                // Reset so that a loop with no match returns null rather than the last image it
                // checked.
                dicomImage = null;
            }
        }
        
        return dicomImage;
    }
    
    public ImageIcon renderIllustration(DicomImage image) {
        // Renders a thumbnail whose longer side equals the configured thumbnail size, never
        // enlarging the image. The size comes from the data set's elements unless the image is
        // selected or an element is missing; then the display image's size is used.
        int imageWidth = 0;
        int imageHeight = 0;
        float imageZoom = 1.0f;
        
        DataSet set = image.getDataSet();
        
        DataElement values = set.getElement("0028,0011");
        if (values != null && !image.isSelected()) {
            imageWidth = ((UnsignedShortElement)values).getValues()[0];
        } else {
            imageWidth = image.getDisplayImage().getWidth();
        }
        
        values = set.getElement("0028,0010");
        if (values != null && !image.isSelected()) {
            imageHeight = ((UnsignedShortElement)values).getValues()[0];
        } else {
            imageHeight = image.getDisplayImage().getHeight();
        }
        
        //The following code calculates the desired zoom value for the thumbnail
        //image based on the corresponding dimension.
        if (imageWidth > imageHeight) {
            // With a thumbnail size of 128, a 512 by 256 image gives 128 / 512 = 0.25. Equal sides
            // take the height branch and give the same result.
            imageZoom = (float)ClientSettings.getInstance().getThumbnailsSize() / (float)imageWidth;
        } else {
            imageZoom = (float)ClientSettings.getInstance().getThumbnailsSize() / (float)imageHeight;
        }
        
        // A 100 by 80 image with size 128 gives 1.28, which is lowered to 1.0 here.
        if (imageZoom > 1) {
            //If this zoom value is greater than 1 then use an unzoomed image if this source image
            //is smaller than the desired size anyway.
            imageZoom = 1.0f;
        }
        
        //The painter takes the current settings, then labels, scale bar and
        //watermark are switched off for the thumbnail.
        SettingsListener listener = new SettingsListener(ImageViewer.getInstance());
        
        OverlayPainter painter = new OverlayPainter();
        listener.applySettings(painter);
        
        // The listener is needed only for this one copy of the settings, so it is unregistered
        // before the painter is used.
        listener.unregister();
        
        painter.setSubLabelVisible(false);
        painter.setLabelVisible(false);
        painter.setScaleBarVisible(false);
        painter.setWatermarkVisible(false);
        
        // A new ImageIcon is built on every call; nothing is cached.
        BufferedImage thumb = image.renderScaled(painter, null, imageZoom);
        return new ImageIcon(thumb);
    }
    
    public void clearIllustration() {
        // With all five fields empty, saveToReport adds no best illustration and findLinkedImage
        // returns null.
        sopClassUid = "";
        sopInstanceUid = "";
        frameNumber = "";
        referencedSeriesUid = "";
        referencedFrameOffset = "";
        
        illustrationLabel.setText(ServiceLocator.getResources().getString("createEditSRFrame.noIllustrLabel"));
        illustrationLabel.setIcon(null);
    }
    
    /*
     * Fills the given report from the current field values.
     * The method returns false when verification data is missing.
     */
    public boolean saveToReport(ReportBuilder report) {
        // The assignments here must stay the exact mirror of the getter pairing in loadFromReport.
        // For example, patientName goes to setPatientName and comes back from getPatientName. Changing
        // one side alone breaks the round trip when an existing report is edited and saved again.
        report.setFileName(personName);
        report.setFilePath(personFirstName);
        
        // Manufacturer and character set are fixed values and are not taken from the loaded data.
        report.setManufacturer("SampleVendor");
        report.setSpecificCharacterSet(specificCharacterSet);
        
        report.setPatientName(patientName);
        report.setPatientId(patientId);
        report.setIssuerOfPatientId(patientIssuer);
        report.setPatientBirthDate(patientBirthDate);
        report.setPatientSex(patientSex);
        
        report.setStudyInstanceUid(studyUid);
        report.setStudyDate(studyDate);
        report.setStudyTime(studyTime);
        report.setStudyDescription(referringPhysician);
        report.setReferringPhysicianName(accessionNumber);
        report.setStudyId(studyDescription);
        report.setAccessionNumber(studyId);
        
        report.setSeriesInstanceUid(seriesNumber);
        report.setSeriesDescription(seriesDescription);
        
        report.setSeriesNumber(maxSize);
        
        report.setSeriesDate(contentDate);
        report.setSeriesTime(contentTime);
        
        report.setInstanceNumber(instanceNumber);
        
        // Content and evidence items are cleared first, so filling the same builder again starts
        // from none.
        report.clearContentItems();
        report.clearEvidenceItems();
        
        String observerName = "";
        // Names are trimmed and joined family first: "A " and " B" give "A^B", a first name alone
        // gives "^B", and two blank fields give an empty name.
        if (verifFamNameField.getText().trim().length() == 0 && verifFirstNameField.getText().trim().length() == 0) {
            observerName = "";
        } else {
            observerName = verifFamNameField.getText().trim() + "^" + verifFirstNameField.getText().trim();
        }
        
        boolean located = false;
        // Titles are mapped back to codes by comparing each code's resource text with the selected
        // text. The loop has no break, so if two codes share a text the last one enumerated wins;
        // with no match the default code is used.
        String title = (String)docTitleCombo.getSelectedItem();
        Enumeration codes = ReportBuilder.getReportTitles().keys();
        while (codes.hasMoreElements()) {
            String code = (String)codes.nextElement();
            if (ServiceLocator.getResources().getString("sr.docTitle." + code).equals(title)) {
                located = true;
                report.setConceptName2(code);
            }
        }
        
        if (!located) {
            report.setConceptName2("18748-4");
        }
        
        // The report always gets a person observer, a placeholder name when none was typed.
        if (observerName.length() > 0) {
            report.addPersonObserverName(observerName);
        } else {
            report.addPersonObserverName("Unknown^PersonObserver");
        }
        
        report.addProcedureStudyUid();
        
        // Each subject radio maps to one code, with patient as the fallback; loadFromReport and
        // loadFromTemplate map the same codes back to the radios.
        if (fetusRadio.isSelected()) {
            report.addSubjectClass("121026");
        } else if (specimenRadio.isSelected()) {
            report.addSubjectClass("121027");
        } else {
            report.addSubjectClass("121025");
        }
        
        report.addContentLanguage("UND", "Undetermined");
        
        if (completeRadio.isSelected()) {
            report.setCompletionFlag("COMPLETE");
        } else {
            report.setCompletionFlag("PARTIAL");
        }
        
        // A verified report needs both an observer name and an organization. The builder is
        // already partly filled when false is returned, so the caller must discard it, as onSave
        // does.
        if (verifiedRadio.isSelected()) {
            report.setVerificationFlag("VERIFIED");
            
            if (observerName.length() == 0) {
                GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("warn.dlg.noVerifyingObserverName.msg"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            
            if (verifOrgField.getText().trim().length() == 0) {
                GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("warn.dlg.noVerifyingObserverOrg.msg"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            
            // The verification records the trimmed name and organization and a time stamp taken at
            // save time.
            Verification item = new Verification();
            item.setObserverName(observerName);
            item.setVerifyingOrganization(verifOrgField.getText().trim());
            item.stampCurrentTime();
            
            report.addEvidenceItem(item);
        } else {
            report.setVerificationFlag("UNVERIFIED");
        }
        
        // The finding is always added, even with empty text; its content item anchors the best
        // illustration, which is attached only when both UIDs are set.
        ContentItem bestIllustration = report.addFinding(findingsArea.getText());
        if (sopClassUid.length() > 0 && sopInstanceUid.length() > 0) {
            report.addBestIllustration(bestIllustration, sopClassUid, sopInstanceUid, frameNumber, referencedFrameOffset, referencedSeriesUid);
        }
        
        return true;
    }
    
    public boolean saveToTemplate(SrTemplate template) {
        // Copies the reusable parts of the form into a template: verifier, title code, subject,
        // flags and findings. Verification is not checked here and every path returns true. An
        // empty observer name is stored as is, and if no title matches, setDocumentTitleCode is
        // not called.
        String observerName = "";
        if (verifFamNameField.getText().trim().length() == 0 && verifFirstNameField.getText().trim().length() == 0) {
            observerName = "";
        } else {
            observerName = verifFamNameField.getText().trim() + "^" + verifFirstNameField.getText().trim();
        }
        template.setVerifyingObserverName(observerName);
        template.setVerifyingObserverOrganization(verifOrgField.getText().trim());
        
        boolean located = false;
        String title = (String)docTitleCombo.getSelectedItem();
        Enumeration codes = ReportBuilder.getReportTitles().keys();
        while (codes.hasMoreElements()) {
            String code = (String)codes.nextElement();
            if (ServiceLocator.getResources().getString("sr.docTitle." + code).equals(title)) {
                located = true;
                template.setDocumentTitleCode(code);
            }
        }
        
        if (fetusRadio.isSelected()) {
            template.setSubjectCode("121026");
        } else if (specimenRadio.isSelected()) {
            template.setSubjectCode("121027");
        } else {
            template.setSubjectCode("121025");
        }
        
        if (completeRadio.isSelected()) {
            template.setCompletionFlag("COMPLETE");
        } else {
            template.setCompletionFlag("PARTIAL");
        }
        
        if (verifiedRadio.isSelected()) {
            template.setVerificationFlag("VERIFIED");
        } else {
            template.setVerificationFlag("UNVERIFIED");
        }
        
        template.setFindingsText(findingsArea.getText());
        return true;
    }
    
    /*
     * Controls the enabled state of dialog components for the verifying person observer panel.
     */
    private void setVerifiedFieldsEnabled(boolean flag) {
        // The panel and labels follow the same flag as the fields, so the whole observer group is
        // enabled or disabled together.
        verifObserverPanel.setEnabled(flag); 
        
        verifFamNameLabel.setEnabled(flag); 
        verifFamNameField.setEnabled(flag);
        
        verifFirstNameLabel.setEnabled(flag);
        verifFirstNameField.setEnabled(flag);
        
        verifOrgLabel.setEnabled(flag);
        verifOrgField.setEnabled(flag);
    }
    
    /**
     * Moves this dialog's registration from the old image panel to the new one, so that
     * onImageChanged follows the currently selected panel.
     */
    @Override
    public void selectedImageDisplayPanelChanged(ImagePanel oldPanel, ImagePanel newPanel) {
        if (oldPanel != null) {
            oldPanel.removeListener2(this);
        }
        
        if (newPanel != null) {
            newPanel.addListener2(this);
        }
        
        // The new panel may show another study, so the warning is checked at once rather than at
        // the next image change.
        warnIfStudyDiffers();
    }

    /**
     * Hover changes need no handling; only selection changes move the image listener.
     */
    @Override
    public void hoverImageDisplayPanelChanged(ImagePanel oldPanel, ImagePanel newPanel) {
    }

    @Override
    public void displayedImageChangedInStudyPanel(StudyDisplayPanel panel, SeriesDisplayPanel seriesPanel, ImagePanel oldPanel, DicomImage oldImage, DicomImage newImage) {
    }

    @Override
    public void displayedViewingSeriesChangedInStudyPanel(StudyDisplayPanel panel, SeriesDisplayPanel seriesPanel, Series oldSeries, Series newSeries) {
    }

    @Override
    public void seriesTilingChangedInStudyPanel(StudyDisplayPanel panel, int columns, int rows, int previousColumns, int previousRows) {
    }

    @Override
    public void studyDisplayPanelAdded(StudyDisplayPanel panel) {
    }

    @Override
    public void studyDisplayPanelRemoved(StudyDisplayPanel panel) {
    }

    /**
     * Called by the selected image panel this dialog registered with; every displayed image change
     * checks the study warning again.
     */
    @Override
    public synchronized void onImageChanged(ImagePanel panel, DicomImage oldImage, DicomImage newImage) {
        warnIfStudyDiffers();
    }

    @Override
    public synchronized void onPanelChanged(ImagePanel panel) {
    }
    
    @Override
    public synchronized void onPanelRemoved(ImagePanel panel) {
    }
    
    /** Builds the dialog's components and layout.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        subjectGroup = new ButtonGroup();
        completionGroup = new ButtonGroup();
        verificationGroup = new ButtonGroup();
        docTitleLabel = new JLabel();
        docTitleCombo = new JComboBox<String>();
        subjectLabel = new JLabel();
        patientRadio = new JRadioButton();
        fetusRadio = new JRadioButton();
        specimenRadio = new JRadioButton();
        completionLabel = new JLabel();
        verificationLabel = new JLabel();
        partialRadio = new JRadioButton();
        completeRadio = new JRadioButton();
        unverifiedRadio = new JRadioButton();
        verifiedRadio = new JRadioButton();
        verifObserverPanel = new JPanel();
        verifFirstNameLabel = new JLabel();
        verifFirstNameField = new JTextField();
        verifFamNameLabel = new JLabel();
        verifFamNameField = new JTextField();
        verifOrgLabel = new JLabel();
        verifOrgField = new JTextField();
        findingsLabel = new JLabel();
        okButton = new JButton();
        cancelButton = new JButton();
        patientLabel = new JLabel();
        patientValueLabel = new JLabel();
        studyValueLabel = new JLabel();
        studyLabel = new JLabel();
        warningLabel = new JLabel();
        illustrationHeaderLabel = new JLabel();
        linkToImageButton = new JButton();
        illustrationLabel = new JLabel();
        resetLinkButton = new JButton();
        saveAsTemplateButton = new JButton();
        initFromTemplateLabel = new JLabel();
        templateCombo = new JComboBox<Object>();
        deleteTemplateButton = new JButton();
        findingsScroll = new JScrollPane();
        findingsArea = new JTextArea();
        markAsDefaultButton = new JButton();
        clearDefaultButton = new JButton();

        // Closing the window does nothing by itself; windowClosing routes the close through
        // confirmCancel, so the user must confirm before the dialog is disposed.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(ServiceLocator.getResources().getString("createEditSRFrame.frameTitle"));
        setName("createEditSRDialog");
        // The dialog listens to its own window and component events; each handler acts only when
        // the event's source is this dialog.
        addWindowListener(this);
        addComponentListener(this);

        docTitleLabel.setFont(docTitleLabel.getFont().deriveFont(docTitleLabel.getFont().getStyle() | Font.BOLD));
        docTitleLabel.setText(ServiceLocator.getResources().getString("sr.docTitleLabel"));

        // A heavyweight popup lets the list show above heavyweight components.
        docTitleCombo.setLightWeightPopupEnabled(false);
        // The combo holds localized title texts sorted alphabetically, not codes; saveToReport and
        // saveToTemplate map a text back to its code by the same resource lookup.
        Enumeration codes = ReportBuilder.getReportTitles().keys();
        Vector comboItems = new Vector();
        while (codes.hasMoreElements()) {
            String code = (String)codes.nextElement();
            comboItems.addElement(ServiceLocator.getResources().getString("sr.docTitle." + code));
        }
        Collections.sort(comboItems);
        for (int i = 0; i < comboItems.size(); i++) {
            docTitleCombo.addItem((String)comboItems.elementAt(i));
        }
        // Preselects the text of the code saveToReport falls back to.
        docTitleCombo.setSelectedItem(ServiceLocator.getResources().getString("sr.docTitle.18748-4"));

        subjectLabel.setFont(subjectLabel.getFont().deriveFont(subjectLabel.getFont().getStyle() | Font.BOLD));
        subjectLabel.setText(ServiceLocator.getResources().getString("sr.subjectLabel"));

        subjectGroup.add(patientRadio);
        // The defaults, patient subject, partial and unverified, match the else branches
        // saveToReport uses.
        patientRadio.setSelected(true);
        patientRadio.setText(ServiceLocator.getResources().getString("sr.subjPatientLabel"));

        subjectGroup.add(fetusRadio);
        fetusRadio.setText(ServiceLocator.getResources().getString("sr.subjFetusLabel"));

        subjectGroup.add(specimenRadio);
        specimenRadio.setText(ServiceLocator.getResources().getString("sr.subjSpecimenLabel"));

        completionLabel.setFont(completionLabel.getFont().deriveFont(completionLabel.getFont().getStyle() | Font.BOLD));
        completionLabel.setText(ServiceLocator.getResources().getString("sr.completionFlagLabel"));

        verificationLabel.setFont(verificationLabel.getFont().deriveFont(verificationLabel.getFont().getStyle() | Font.BOLD));
        verificationLabel.setText(ServiceLocator.getResources().getString("sr.verificationFlagLabel"));

        completionGroup.add(partialRadio);
        partialRadio.setSelected(true);
        partialRadio.setText(ServiceLocator.getResources().getString("sr.complPartialLabel"));

        completionGroup.add(completeRadio);
        completeRadio.setText(ServiceLocator.getResources().getString("sr.complCompleteLabel"));

        verificationGroup.add(unverifiedRadio);
        unverifiedRadio.setSelected(true);
        unverifiedRadio.setText(ServiceLocator.getResources().getString("sr.verifUnverifiedLabel"));
        // Only the verification radios get action listeners, because they enable the observer
        // fields; the other radios are only read when saving.
        unverifiedRadio.addActionListener(this);

        verificationGroup.add(verifiedRadio);
        verifiedRadio.setText(ServiceLocator.getResources().getString("sr.verifVerifiedLabel"));
        verifiedRadio.addActionListener(this);

        verifObserverPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("sr.verifObserverLabel")));
        verifObserverPanel.setEnabled(false);

        verifFirstNameLabel.setLabelFor(verifFirstNameField);
        verifFirstNameLabel.setText(ServiceLocator.getResources().getString("sr.verifObsFirstNameLabel"));

        verifFamNameLabel.setLabelFor(verifFamNameField);
        verifFamNameLabel.setText(ServiceLocator.getResources().getString("sr.verifObsFamNameLabel"));

        verifOrgLabel.setLabelFor(verifOrgField);
        verifOrgLabel.setText(ServiceLocator.getResources().getString("sr.verifObsOrgLabel"));

        GroupLayout verifObserverPanelLayout = new GroupLayout(verifObserverPanel);
        verifObserverPanel.setLayout(verifObserverPanelLayout);
        verifObserverPanelLayout.setHorizontalGroup(
                verifObserverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(verifObserverPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(verifObserverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(verifFirstNameField, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                .addComponent(verifFirstNameLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(verifObserverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(verifFamNameField, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE)
                .addComponent(verifFamNameLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(verifObserverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(verifOrgLabel)
                .addComponent(verifOrgField, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        // linkSize gives all three observer fields the size of the largest, here the 190-pixel
        // first-name field.
        verifObserverPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {verifFamNameField, verifFirstNameField, verifOrgField});

        verifObserverPanelLayout.setVerticalGroup(
                verifObserverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(verifObserverPanelLayout.createSequentialGroup()
                .addGroup(verifObserverPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(verifFirstNameLabel)
                .addComponent(verifFamNameLabel)
                .addComponent(verifOrgLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(verifObserverPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(verifFirstNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(verifFamNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(verifOrgField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        verifObserverPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {verifFamNameField, verifFirstNameField, verifOrgField});

        findingsLabel.setFont(findingsLabel.getFont().deriveFont(findingsLabel.getFont().getStyle() | Font.BOLD));
        findingsLabel.setText(ServiceLocator.getResources().getString("sr.findingsLabel"));

        okButton.setText(ServiceLocator.getResources().getString("createEditSRFrame.okCaption"));
        okButton.addActionListener(this);

        cancelButton.setText(ServiceLocator.getResources().getString("createEditSRFrame.cancelCaption"));
        cancelButton.addActionListener(this);

        patientLabel.setFont(patientLabel.getFont().deriveFont(patientLabel.getFont().getStyle() | Font.BOLD));
        patientLabel.setText(ServiceLocator.getResources().getString("sr.patientLabel"));

        // Placeholder until a load method writes the patient and study summaries.
        patientValueLabel.setText("<none>");

        studyValueLabel.setText("<none>");

        studyLabel.setFont(studyLabel.getFont().deriveFont(studyLabel.getFont().getStyle() | Font.BOLD));
        studyLabel.setText(ServiceLocator.getResources().getString("sr.studyLabel"));

        warningLabel.setFont(warningLabel.getFont().deriveFont(warningLabel.getFont().getStyle() | Font.BOLD));
        // Warning text is bold red; the label has no text until a study mismatch is found.
        warningLabel.setForeground(new Color(255, 0, 0));

        illustrationHeaderLabel.setFont(illustrationHeaderLabel.getFont().deriveFont(illustrationHeaderLabel.getFont().getStyle() | Font.BOLD));
        illustrationHeaderLabel.setText(ServiceLocator.getResources().getString("sr.bestIllustrOfFindingLabel"));

        linkToImageButton.setText(ServiceLocator.getResources().getString("createEditSRFrame.linkToImageCaption"));
        linkToImageButton.addActionListener(this);

        illustrationLabel.setText(ServiceLocator.getResources().getString("createEditSRFrame.noIllustrLabel"));

        resetLinkButton.setText(ServiceLocator.getResources().getString("createEditSRFrame.resetLinkToImageCaption"));
        resetLinkButton.addActionListener(this);

        saveAsTemplateButton.setText(ServiceLocator.getResources().getString("createEditSRFrame.saveAsTemplCaption"));
        saveAsTemplateButton.addActionListener(this);

        initFromTemplateLabel.setFont(initFromTemplateLabel.getFont().deriveFont(initFromTemplateLabel.getFont().getStyle() | Font.BOLD));
        initFromTemplateLabel.setText(ServiceLocator.getResources().getString("createEditSRFrame.initFromTemplateLabel"));

        templateCombo.setLightWeightPopupEnabled(false);
        // Action events from this combo mean the user chose a template; code that changes the
        // combo detaches this listener first.
        templateCombo.addActionListener(this);

        deleteTemplateButton.setIcon(deleteIcon);
        deleteTemplateButton.setToolTipText(ServiceLocator.getResources().getString("createEditSRFrame.deleteTemplateCaption"));
        deleteTemplateButton.setMargin(new Insets(2, 4, 2, 4));
        deleteTemplateButton.addActionListener(this);

        // Only the column count is set; the height comes from the layout, which prefers 259 pixels
        // for the scroll pane.
        findingsArea.setColumns(20);
        findingsScroll.setViewportView(findingsArea);

        markAsDefaultButton.setIcon(markDefaultIcon);
        markAsDefaultButton.setToolTipText(ServiceLocator.getResources().getString("createEditSRFrame.markTemplateAsDef"));
        markAsDefaultButton.setMargin(new Insets(2, 4, 2, 4));
        markAsDefaultButton.addActionListener(this);

        clearDefaultButton.setIcon(clearDefaultIcon);
        clearDefaultButton.setToolTipText(ServiceLocator.getResources().getString("createEditSRFrame.clearDefTemplate"));
        clearDefaultButton.setMargin(new Insets(2, 4, 2, 4));
        clearDefaultButton.addActionListener(this);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(patientLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(patientValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                .addComponent(studyLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(studyValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGap(27, 27, 27))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(subjectLabel)
                .addGap(18, 18, 18)
                .addComponent(patientRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fetusRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(specimenRadio))
                .addComponent(findingsLabel))
                .addGap(408, 408, 408))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(initFromTemplateLabel)
                .addComponent(docTitleLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(templateCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteTemplateButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(markAsDefaultButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearDefaultButton))
                .addComponent(docTitleCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(okButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addGap(10, 10, 10))
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(saveAsTemplateButton)
                .addComponent(warningLabel))
                .addContainerGap())
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(findingsScroll)
                .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(verificationLabel)
                .addGap(18, 18, 18)
                .addComponent(unverifiedRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(verifiedRadio))
                .addGroup(layout.createSequentialGroup()
                .addComponent(completionLabel)
                .addGap(18, 18, 18)
                .addComponent(partialRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(completeRadio))
                .addComponent(illustrationHeaderLabel)
                .addGroup(layout.createSequentialGroup()
                .addComponent(linkToImageButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resetLinkButton)))
                .addGap(395, 618, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(illustrationLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(verifObserverPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())))
                );

        // Linked sizes keep paired buttons equally wide here and equally tall in the vertical
        // group below.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {linkToImageButton, resetLinkButton});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(patientValueLabel)
                .addComponent(patientLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(studyValueLabel)
                .addComponent(studyLabel))
                .addGap(18, 18, 18)
                .addComponent(warningLabel)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(templateCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(initFromTemplateLabel))
                .addComponent(deleteTemplateButton))
                .addComponent(markAsDefaultButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(docTitleCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(docTitleLabel)))
                .addComponent(clearDefaultButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(subjectLabel)
                .addComponent(patientRadio)
                .addComponent(fetusRadio)
                .addComponent(specimenRadio))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(findingsLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(findingsScroll, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(illustrationHeaderLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(illustrationLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(linkToImageButton)
                .addComponent(resetLinkButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(completionLabel)
                .addComponent(partialRadio)
                .addComponent(completeRadio))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(verificationLabel)
                .addComponent(unverifiedRadio)
                .addComponent(verifiedRadio))
                .addGap(3, 3, 3)
                .addComponent(verifObserverPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(saveAsTemplateButton)
                .addComponent(cancelButton)
                .addComponent(okButton))
                .addContainerGap())
                );

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, okButton});

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {linkToImageButton, resetLinkButton});

        // Gives the two combos and the three icon buttons one common height so the template row
        // lines up.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {clearDefaultButton, deleteTemplateButton, docTitleCombo, markAsDefaultButton, templateCombo});

        // Saving templates needs the image cache path, listing and applying them needs the data
        // source path, and delete and default marking need both.
        if (ServerSettings.getInstance().imageCachePath.length() > 0) {
            saveAsTemplateButton.setVisible(true);
        } else {
            saveAsTemplateButton.setVisible(false);
        }

        if (ServerSettings.getInstance().dataSourcePath.length() > 0) {
            initFromTemplateLabel.setVisible(true);
        } else {
            initFromTemplateLabel.setVisible(false);
        }

        if (ServerSettings.getInstance().dataSourcePath.length() > 0) {
            templateCombo.setVisible(true);
        } else {
            templateCombo.setVisible(false);
        }

        if (ServerSettings.getInstance().dataSourcePath.length() > 0 &&
                ServerSettings.getInstance().imageCachePath.length() > 0) {
            deleteTemplateButton.setVisible(true);
        } else {
            deleteTemplateButton.setVisible(false);
        }

        if (ServerSettings.getInstance().dataSourcePath.length() > 0 &&
                ServerSettings.getInstance().imageCachePath.length() > 0) {
            markAsDefaultButton.setVisible(true);
        } else {
            markAsDefaultButton.setVisible(false);
        }

        if (ServerSettings.getInstance().dataSourcePath.length() > 0 &&
                ServerSettings.getInstance().imageCachePath.length() > 0) {
            clearDefaultButton.setVisible(true);
        } else {
            clearDefaultButton.setVisible(false);
        }

        // pack sizes the window from the finished layout; initialize sets the stored size
        // afterwards.
        pack();
    }// </editor-fold>

    /** Listens to events triggered by Swing components
     * @param event An object containing information about the event.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
       // Events are dispatched by comparing the source with each control; the combo branch also
       // fires on selections made in code unless the listener is detached.
       if (event.getSource() == unverifiedRadio) {
           onUnverifiedToggled(event);
       } else if (event.getSource() == verifiedRadio) {
           onVerifiedToggled(event);
       } else if (event.getSource() == okButton) {
           onSave(event);
       } else if (event.getSource() == cancelButton) {
           onCancel(event);
       } else if (event.getSource() == linkToImageButton) {
           onLinkToImage(event);
       } else if (event.getSource() == resetLinkButton) {
           onResetLink(event);
       } else if (event.getSource() == saveAsTemplateButton) {
           onSaveAsTemplate(event);
       } else if (event.getSource() == templateCombo) {
           onTemplateSelected(event);
       } else if (event.getSource() == deleteTemplateButton) {
           onDeleteTemplate(event);
       } else if (event.getSource() == markAsDefaultButton) {
           onMarkAsDefault(event);
       } else if (event.getSource() == clearDefaultButton) {
           onClearDefault(event);
       }
    }

    /** Listens to component events triggered by Swing components
     * @param event An object containing information about the component event.
     */
    @Override
    public void componentHidden(ComponentEvent event) {
    }

    /** Listens to component events triggered by Swing components
     * @param event An object containing information about the component event.
     */
    @Override
    public void componentMoved(ComponentEvent event) {
    }

    /** Listens to component events triggered by Swing components
     * @param event An object containing information about the component event.
     */
    @Override
    public void componentResized(ComponentEvent event) {
    }

    /** Listens to component events triggered by Swing components
     * @param event An object containing information about the component event.
     */
    @Override
    public void componentShown(ComponentEvent event) {
       // onShown runs every time the dialog becomes visible, not only the first time.
       if (event.getSource() == this) {
           onShown(event);
       }
    }

    /** Listens to window events triggered by Swing components
     * @param event An object containing information about the window event.
     */
    @Override
    public void windowActivated(WindowEvent event) {
    }

    /** Listens to window events triggered by Swing components
     * @param event An object containing information about the window event.
     */
    @Override
    public void windowClosed(WindowEvent event) {
       if (event.getSource() == this) {
           onWindowClosed(event);
       }
    }

    /** Listens to window events triggered by Swing components
     * @param event An object containing information about the window event.
     */
    @Override
    public void windowClosing(WindowEvent event) {
       // Reached when the title-bar close is used, since the default close operation does nothing.
       if (event.getSource() == this) {
           onWindowClosing(event);
       }
    }

    /** Listens to window events triggered by Swing components
     * @param event An object containing information about the window event.
     */
    @Override
    public void windowDeactivated(WindowEvent event) {
    }

    /** Listens to window events triggered by Swing components
     * @param event An object containing information about the window event.
     */
    @Override
    public void windowDeiconified(WindowEvent event) {
    }

    /** Listens to window events triggered by Swing components
     * @param event An object containing information about the window event.
     */
    @Override
    public void windowIconified(WindowEvent event) {
    }

    /** Listens to window events triggered by Swing components
     * @param event An object containing information about the window event.
     */
    @Override
    public void windowOpened(WindowEvent event) {
       if (event.getSource() == this) {
           onWindowOpened(event);
       }
    }

    /** Called whenever the verifiedRadio field fires an actionPerformed message.
     * Toggles the verification fields between enabled and disabled state
     * based on what the current state of the radio button is.
     * @param event An object containing information about the event.
     */
    private void onVerifiedToggled(ActionEvent event) {
        setVerifiedFieldsEnabled(verifiedRadio.isSelected());
        if (verifiedRadio.isSelected()) {
            // Focus moves to the first-name field only when the fields become usable.
            verifFirstNameField.requestFocus();
        }
    }

    /** Called whenever the unverifiedRadio field fires an actionPerformed message.
     * Toggles the verification fields between enabled and disabled state
     * based on what the current state of the radio button is.
     * @param event An object containing information about the event.
     */
    private void onUnverifiedToggled(ActionEvent event) {
        // Reads verifiedRadio rather than unverifiedRadio, so both handlers follow one rule.
        setVerifiedFieldsEnabled(verifiedRadio.isSelected());
    }

    /** Called whenever the cancelButton field fires an actionPerformed message.
     * @param event An object containing information about the event.
     */
    private void onCancel(ActionEvent event) {
        confirmCancel();
    }

    /** Called whenever the okButton field fires an actionPerformed message.
     * @param event An object containing information about the event.
     */
    private void onSave(ActionEvent event) {
        // Only an explicit NO stops the save; any other answer continues.
        int[] answer = new int[1];
        answer[0] = GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("msg.dlg.confirmSaveReport.msg"),
                ServiceLocator.getResources().getString("msg.dlg.generic.title"), JOptionPane.YES_NO_OPTION);
        if (answer[0] == JOptionPane.NO_OPTION) {
            return;
        }

        // A fresh builder per save; false from saveToReport means a warning was shown and nothing
        // is exported.
        ReportBuilder report = new ReportBuilder();
        if (!saveToReport(report)) {
            return;
        }

        // The action is announced only when a station name is set. The details read like "PID: [P1
        // [ISS]], PN: [...], SUID: [...], SD: [...]", with the issuer nested inside the ID
        // brackets.
        if (ServerSettings.getInstance().stationName.length() > 0) {
            ClientActionNotifier notifier = new ClientActionNotifier(viewer, studyPanel);
            notifier.setActionName("SaveSRToServer");
            notifier.setActionLevel("INSTANCE");
            notifier.setRelatedIDs(report.getSopInstanceUid());
            notifier.setParentIDs(report.getSeriesInstanceUid());
            notifier.setActionDetails("PID: [" + report.getPatientId() + " [" + report.getIssuerOfPatientId() + "]], PN: [" +
                    report.getPatientName() + "], SUID: [" + report.getStudyInstanceUid() + "], SD: [" + DateFormatter.formatDate(report.getStudyDate()) + "]");
            notifier.start();
        }

        // The exporter reports to this dialog as listener, and exportTask is kept so showMessage
        // can ask whether the report was exported.
        exportTask = new SrExporter(viewer, studyPanel, this, report);
        exportTask.setListener(this);

        Thread thread = new Thread(exportTask);
        thread.setPriority(Thread.NORM_PRIORITY);
        // The export runs on a new normal-priority thread, so onSave returns at once and the
        // dialog stays responsive.
        thread.start();
    }

    /** Called whenever the linkToImageButton field fires an actionPerformed message.
     * @param event An object containing information about the event.
     */
    private void onLinkToImage(ActionEvent event) {
        linkToImage();

        // pack after linking, so the window is resized once the new label text and thumbnail are
        // in place.
        pack();
    }

    /** Called whenever the resetLinkButton field fires an actionPerformed message.
     * @param event An object containing information about the event.
     */
    private void onResetLink(ActionEvent event) {
        clearIllustration();

        pack();
    }

    /** Called whenever this dialog is displayed on screen.
     * @param event A ComponentEvent object.
     */
    private void onShown(ComponentEvent event) {
        // Each showing repacks the dialog and focuses the findings area; then the viewer frames
        // become unfocusable until dispose restores them, under the same condition used there.
        this.pack();

        this.findingsArea.requestFocus();

        if (!viewer.isApplet || UserSettings.getInstance().useSeparateFrames) {
            ArrayList screens = viewer.getViewers();
            for (int i = 0; i < screens.size(); i++) {
                Frame frame = (Frame)((ScreenPanel)screens.get(i)).getOwnerFrame();
                if (frame != null) {
                    frame.setFocusableWindowState(false);
                }
            }
        }
    }

    /** Called whenever this dialog's open signal is received.
     * @param event A WindowEvent object.
     */
    private void onWindowOpened(WindowEvent event) {
    }

    /** Called whenever this dialog's closed signal is received.
     * @param event A WindowEvent object.
     */
    private void onWindowClosed(WindowEvent event) {
    }

    /** Called whenever this dialog's closing signal is received.
     * @param event A WindowEvent object.
     */
    private void onWindowClosing(WindowEvent event) {
        confirmCancel();
    }

    private void onSaveAsTemplate(ActionEvent event) {
        // Prompts for a name, suggesting the selected template's name, until the user accepts one
        // or cancels, which gives null. A name matching an existing one ignoring case needs
        // confirmation: NO asks again and YES keeps the name.
        boolean done = false;
        String newName = "";
        String oldName = "";

        if (templateCombo.getSelectedItem() != null) {
            oldName = ((SrTemplate)templateCombo.getSelectedItem()).getTemplateName();
        }
        while (!done && newName != null) {
            newName = (String)JOptionPane.showInputDialog(
                    this,
                    ServiceLocator.getResources().getString("createEditSRFrame.inputTemplNameLabel"),
                    ServiceLocator.getResources().getString("createEditSRFrame.inputTemplNameTitle"),
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    oldName);

            if (newName != null) {
                // Trimmed before comparing, so " Base " matches "base".
                newName = newName.trim();
                done = true;
                for (int i = 0; i < templateCombo.getItemCount(); i++) {
                    if (((SrTemplate)templateCombo.getItemAt(i)).getTemplateName().equalsIgnoreCase(newName)) {
                        int[] answer = new int[1];
                        answer[0] = GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("warn.dlg.srTemplateNameAlreadyExisting.msg"),
                                ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.YES_NO_OPTION);
                        if (answer[0] == JOptionPane.NO_OPTION) {
                            done = false;
                        }
                        break;
                    }
                }
            }
        }

        if (newName != null) {
            // Filled from the form and marked parsed, so applySelectedTemplate copies it directly
            // instead of retrieving it.
            SrTemplate tplNew = new SrTemplate(viewer, newName);
            if (!saveToTemplate(tplNew)) {
                return;
            }
            tplNew.setParsed(true);

            // Storing runs on its own thread with this dialog as listener; the combo is not
            // changed here.
            templateStoreTask = new SrTemplateStorer(viewer, studyPanel, this);
            // 0 selects the store operation
            templateStoreTask.setOperation(0);
            templateStoreTask.setListener(this);
            templateStoreTask.setTemplate(tplNew);
            templateStoreTask.startInThread();
        }
    }

    private void onTemplateSelected(ActionEvent event) {
        applySelectedTemplate(true);
    }

    private void onDeleteTemplate(ActionEvent event) {
        // Without a selection nothing is asked and nothing is deleted; with one, the deletion goes
        // ahead unless the answer is NO.
        SrTemplate tplSelected = null;
        if (templateCombo.getSelectedItem() != null) {
            tplSelected = (SrTemplate)templateCombo.getSelectedItem();

            int[] answer = new int[1];
            answer[0] = GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("warn.dlg.srTemplateConfirmDelete.msg"),
                    ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.YES_NO_OPTION);
            if (answer[0] == JOptionPane.NO_OPTION) {
                return;
            }
        }

        if (tplSelected != null) {
            // Deletion reuses SrTemplateStorer and the templateStoreTask field; the combo is left
            // as it is here.
            templateStoreTask = new SrTemplateStorer(viewer, studyPanel, this);
            // 1 selects the delete operation
            templateStoreTask.setOperation(1);
            templateStoreTask.setListener(this);
            templateStoreTask.setTemplate(tplSelected);
            templateStoreTask.startInThread();
        }
    }

    private void onMarkAsDefault(ActionEvent event) {
        // refreshTemplates compares this saved name case-sensitively when preselecting for a new
        // report. With no selection the default is cleared, as onClearDefault does.
        if (templateCombo.getSelectedItem() != null) {
            SrTemplate tplSelected = (SrTemplate) templateCombo.getSelectedItem();
            UserSettings.getInstance().selSrTemplateName = tplSelected.getTemplateName();
        } else {
            UserSettings.getInstance().selSrTemplateName = "";
        }
    }

    private void onClearDefault(ActionEvent event) {
        UserSettings.getInstance().selSrTemplateName = "";
    }

    /**
     * Switches the six action buttons together; the template combo, link buttons and form fields
     * keep their state.
     */
    public void setActionsEnabled(boolean status) {
        okButton.setEnabled(status);
        cancelButton.setEnabled(status);
        saveAsTemplateButton.setEnabled(status);
        deleteTemplateButton.setEnabled(status);
        markAsDefaultButton.setEnabled(status);
        clearDefaultButton.setEnabled(status);
    }

    /**
     * The start, query, store and delete pairs all switch the same six buttons, so it makes no
     * difference here which pair a caller uses.
     */
    public void disableOnStart() {
        setActionsEnabled(false);
    }

    public void enableOnStart() {
        setActionsEnabled(true);
    }

    public void disableOnQuery() {
        setActionsEnabled(false);
    }

    public void enableOnQuery() {
        setActionsEnabled(true);
    }

    public void disableOnStore() {
        setActionsEnabled(false);
    }

    public void enableOnStore() {
        setActionsEnabled(true);
    }

    public void disableOnDelete() {
        setActionsEnabled(false);
    }

    public void enableOnDelete() {
        setActionsEnabled(true);
    }

    private void confirmCancel() {
        // The question depends on editing; only YES disposes, so any other answer keeps the dialog
        // and its edits.
        String message = "";

        if (editing) {
            message = ServiceLocator.getResources().getString("msg.dlg.confirmCancelEditReport.msg");
        } else {
            message = ServiceLocator.getResources().getString("msg.dlg.confirmCancelCreateReport.msg");
        }

        int answer = GUIUtil.showWarningDialog(studyPanel, message, ServiceLocator.getResources().getString("msg.dlg.generic.title"), JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            this.dispose();
        }
    }

    // Variables declaration - do not modify
    private ButtonGroup completionGroup;
    private JRadioButton completeRadio;
    private JRadioButton partialRadio;
    private JButton saveAsTemplateButton;
    private ButtonGroup verificationGroup;
    JLabel warningLabel;
    private ButtonGroup subjectGroup;
    private JLabel docTitleLabel;
    /**
     * Holds localized title texts; codes are recovered by looking up each code's text.
     */
    private JComboBox<String> docTitleCombo;
    private JLabel subjectLabel;
    private JRadioButton patientRadio;
    private JRadioButton fetusRadio;
    private JRadioButton specimenRadio;
    private JLabel completionLabel;
    private JLabel verificationLabel;
    private JRadioButton unverifiedRadio;
    private JRadioButton verifiedRadio;
    private JPanel verifObserverPanel;
    private JLabel verifFirstNameLabel;
    private JTextField verifFirstNameField;
    private JLabel verifFamNameLabel;
    private JTextField verifFamNameField;
    private JLabel verifOrgLabel;
    private JTextField verifOrgField;
    private JLabel findingsLabel;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel patientLabel;
    private JLabel patientValueLabel;
    private JLabel studyValueLabel;
    private JLabel studyLabel;
    private JLabel illustrationHeaderLabel;
    private JButton linkToImageButton;
    private JLabel illustrationLabel;
    private JButton resetLinkButton;
    private JLabel initFromTemplateLabel;
    /**
     * Every item is cast to SrTemplate wherever the combo is read, so only templates may be added.
     */
    private JComboBox<Object> templateCombo;
    private JButton deleteTemplateButton;
    private JScrollPane findingsScroll;
    private JTextArea findingsArea;
    private JButton markAsDefaultButton;
    private JButton clearDefaultButton;
    /**
     * Loaded in initialize before initComponents puts them on the template buttons.
     */
    private SVGIcon deleteIcon;
    private SVGIcon markDefaultIcon;
    private SVGIcon clearDefaultIcon;
    // End of variables declaration
}
