/*
 * Shows a report for reading or editing, downloads its text on a background thread when asked, and
 * saves an edited report by running a study status updater on another thread. Callers set the data
 * set, active frame, flags, state and report text or URL, then call initApp, which builds the
 * controls and registers this dialog on the active frame's display panel and selected image panel.
 * Background results come back through showMessage by thread name and are applied on the event
 * thread by TranscribeEnableTask or TranscribeFinishTask. Selection and image changes recheck
 * whether the viewed study matches the report's study and update warningLabel.
 */
package imageviewer.dialogs;

import imageviewer.ImageViewer;
import imageviewer.background2.ReportDownloader;
import imageviewer.background2.StudyStatusUpdater;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.ViewListener;
import imageviewer.error.MessageSink;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import elrono.dicom.DateFormatter;
import elrono.dicom.PersonNameElement;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

public class TranscribeDialog extends JDialog implements ScreenDisplayListener, ViewListener,
		MessageSink, ActionListener, ComponentListener, 
		FocusListener, WindowListener {

	private ImageViewer viewer;

	/**
	 * Package-private so TranscribeFinishTask can show its error over it; it is also the parent
	 * handed to both background workers.
	 */
	ScreenPanel pnlParent = null;//frame that created this dialog

	/**
	 * The frame whose display panel this dialog listens to; set it with setActiveFrame, and it
	 * must be non-null before initApp or any study check.
	 */
	private ScreenPanel activeFrame = null;

	/**
	 * Progress marker: a download result is applied only in 1, which moves it to 2; controls are
	 * enabled in 2; a save result is applied only in 2, which moves it to 3. Starts at 0 and is
	 * otherwise set by setState.
	 */
	private int state = 0;

	/**
	 * Gates the whole fill step in refreshControls; nothing in this class changes it from true.
	 */
	private boolean retryFillText = true; 

	private int frameResult = 1;

	/**
	 * Package-private so TranscribeFinishTask can read whether the save succeeded; null until
	 * startSave runs, and showMessage ignores a save result while it is null.
	 */
	StudyStatusUpdater stSaver = null;

	private StudyStatusUpdater tmpSaver = null;

	private ReportDownloader reportDownloader = null;

	/**
	 * Off-screen text area used only to assemble and print the report; it is not added to the
	 * layout.
	 */
	private JTextArea printerTextArea = new JTextArea();

	private DataSet ds = null;

	/**
	 * Text shown in reportTextArea; filled by setReportText or by a finished download, and read by
	 * TranscribeEnableTask.
	 */
	String reportText = "";

	private boolean initRead = false;

	/**
	 * Read-only mode hides the save button, makes the text area uneditable and selects the view
	 * rather than the transcribe hold and release calls; set it before initApp, since
	 * initComponents reads it.
	 */
	boolean readOnlyReport = false;

	private String reportUrl = "";

	/**
	 * Mirrors the last setVisible argument so hold and release calls on the help commands pair up
	 * once per show and hide.
	 */
	private boolean visible = false;
	/**
	 * True while warningLabel shows the different-study warning; updateStudyWarning uses it to
	 * skip repeated updates.
	 */
	private boolean warnedSameStudy = false;

    /**
     * The buttons, text area and warning label are package-private so TranscribeEnableTask and
     * WarningLabelUpdater can change them.
     */
    javax.swing.JButton cancelButton;
    javax.swing.JButton closeButton;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel patientTextPane;
    javax.swing.JButton printButton;
    private javax.swing.JLabel jLabel5;
    TextArea reportTextArea;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel studyTextPane;
    javax.swing.JLabel warningLabel;

	public TranscribeDialog(ImageViewer imageViewer, 
			ScreenPanel pnlParent, boolean isModal) {
		// Only stores references; no controls exist until initApp calls initComponents, so methods
		// that touch the buttons or text area throw NullPointerException before then.
		super(pnlParent.getOwnerFrame(), "", isModal);
		this.viewer = imageViewer;
		this.pnlParent = pnlParent;
	}

	/**
	 * Removes this dialog from the active frame's display panel and, if present, its linked panel.
	 */
	private void unregisterListeners() {
	    // Mirrors the registration in initApp, and the null checks let dispose run even if nothing
	    // was registered; removing from the currently selected panel matches
	    // selectedImageDisplayPanelChanged, which keeps the image listener only on the selected
	    // panel.
	    if (activeFrame != null && activeFrame.getDisplayPanel() != null) {
            activeFrame.getDisplayPanel().removeListener(this);

            if (activeFrame.getDisplayPanel().getSelectedPanel() != null) {
                activeFrame.getDisplayPanel().getSelectedPanel().removeListener2(this);
            }
	    }
	}
	
	public void setActiveFrame(ScreenPanel activeFrame) {
		this.activeFrame = activeFrame;
	}
	
	private void updateStudyWarning() {
		// Requires ds to have at least one sequence item; the report's study is taken from the
		// first item's image stack.
		Study repStudy = 
			this.ds.getSequenceItem(0).getImageStack().getStudy(); 
		Study activeStudy = null;
		// Only a dockable frame supplies a selected image; otherwise the current study stays null,
		// which clears any warning that is shown.
		if (activeFrame.isDockable()) {
			DicomImage img = 
				activeFrame.
				getDisplayPanel().getSelectedImageData();
			if (img != null) {
				activeStudy = img.getImageStack().getStudy(); 
			}
		} 
		Study curStudy = activeStudy;
		// The label changes only on a transition, judged by StringUtil.areEqual: show when the
		// studies differ and no warning is up, clear when they match or nothing is selected while
		// a warning is up. Example: with warned false, selecting an image from another study shows
		// the warning and sets warned true; a second image from that same other study meets none
		// of the three cases, so nothing is redone; selecting an image of the report's study
		// clears the label and sets warned false.
		if ((!StringUtil.areEqual(repStudy, curStudy) && 
				!this.warnedSameStudy) ||
				(StringUtil.areEqual(repStudy, curStudy) && 
						this.warnedSameStudy) ||
				((curStudy == null) && 
						this.warnedSameStudy)) {
			String warnText = "";
			ImageIcon warnIcon = null;
			// A null current study falls into the else branch, giving empty text and no icon,
			// which blanks the label.
			if (!((curStudy == null) || 
					StringUtil.areEqual(repStudy, curStudy))) {
				this.warnedSameStudy = true;
				warnText = ServiceLocator.getResources().
				getString("warn.selStudyDiffRepStudy.msg");
				warnIcon = GUIUtil.loadScaledImageIcon("Warning.png", 1f);
			} else {
				this.warnedSameStudy = false;
			}
			// Text and icon are captured in the task now, so a later change to warnedSameStudy
			// cannot alter what this update shows.
			GUIUtil.runOnEventThread(
					new WarningLabelUpdater(this, warnText, warnIcon), false);
		}
	}

	@Override
	public void setVisible(boolean b) {
		// Hold on the first show and release on the first hide only; repeated calls with the same
		// value leave the help commands alone. Read-only mode uses the view pair, editing uses the
		// transcribe pair.
		if (b && !this.visible) {
			if (readOnlyReport) {
				this.viewer.getHelpCommands().holdView();
			} else {
				this.viewer.getHelpCommands().holdTranscribe();
			}
		} else if (!b && this.visible) {
			if (readOnlyReport) {
				this.viewer.getHelpCommands().releaseView();
			} else {
				this.viewer.getHelpCommands().releaseTranscribe();
			}
		}
		this.visible = b;
		super.setVisible(b);
		if (b) {
			// Setting always-on-top and then clearing it raises the dialog above other windows
			// without leaving it pinned there.
			setAlwaysOnTop(true);
			toFront();
			requestFocus();
			setAlwaysOnTop(false);
		}
	}

	@Override
	public void dispose() {
		// Releases the hold only while the dialog is still marked visible, so a dispose after
		// setVisible(false) does not release twice.
		if (this.visible) {
			if (readOnlyReport) {
				this.viewer.getHelpCommands().releaseView();
			} else {
				this.viewer.getHelpCommands().releaseTranscribe();
			}
			this.visible = false;
		}
		// Undoes onComponentShown under the same condition, making each viewer's owner frame
		// focusable again.
		if (!viewer.isApplet || UserSettings.getInstance().useSeparateFrames) {

			ArrayList list = viewer.getViewers();
			for (int i = 0; i < list.size(); ++i) {
				Frame frame = ((ScreenPanel) 
						list.get(i)).getOwnerFrame();
				if (frame != null) {
					frame.setFocusableWindowState(true);
				}
			}
		}
		// Listeners are removed before the window is disposed so the display panels stop calling
		// into this dialog.
		unregisterListeners();
		super.dispose();
	}

	public void initApp() {
		
		// Order matters: initComponents creates the controls from ds and readOnlyReport,
		// refreshControls then enables or fills them, and listeners are added last so no study
		// check runs before warningLabel exists.
		initComponents();
		refreshControls();

		// Assumes activeFrame is non-null; a null display panel only means no selection tracking.
		if (activeFrame.getDisplayPanel() != null) {
			activeFrame.getDisplayPanel().addListener(this);

			if (activeFrame.getDisplayPanel().getSelectedPanel() != null) {
				activeFrame.getDisplayPanel().getSelectedPanel().addListener2(this);
			}
		}
	}

	private void refreshControls() {
	    if (readOnlyReport) {
            this.setTitle(
                    ServiceLocator.getResources().
                    getString("transcribeFrame.readOnlyFrameTitle"));
	    } else {
            this.setTitle(
                    ServiceLocator.getResources().
                    getString("transcribeFrame.frameTitle"));	        
	    }
        printerTextArea.setFont(GUIUtil.defaultFont);
        printerTextArea.setLineWrap(true);
        printerTextArea.setWrapStyleWord(true);
        
        // If state is already 2 the report text is shown at once. Otherwise, with download-on-show
        // set, the controls stay disabled and a download starts, whose result is applied only if
        // state was set to 1; without it the state moves to 2 and the given reportText is shown.
        if (retryFillText) {
            if (state == 2) {
                reportTextArea.setEnabled(true);
                // The save button stays disabled in read-only mode even when the other controls
                // are enabled.
                closeButton.setEnabled(!readOnlyReport);
                printButton.setEnabled(true);
                cancelButton.setEnabled(true);        
                reportTextArea.setText(this.reportText);
            } else {
            	if (initRead) {
            		startDownloader();
            	} else {
                    state = 2;
                    reportTextArea.setEnabled(true);
                    closeButton.setEnabled(!readOnlyReport);
                    printButton.setEnabled(true);
                    cancelButton.setEnabled(true);        
                    reportTextArea.setText(this.reportText);
            	}
            }
        }
        closeButton.setDefaultCapable(true);

		// Centering runs after pack() in initComponents, so the final size is used.
		centerOnOwner();
	}

	public void centerOnOwner() {
		setLocationRelativeTo(getOwner());
	}

	public void printReport() {
		try {
			// Builds a plain-text copy of the patient and study lines, the report heading and the
			// report text in printerTextArea, separated by dashed rules, then prints it.
			printerTextArea.setText(ServiceLocator.getResources().
					getString("transcribeFrame.printedReportHeadingLabel"));

			printerTextArea.append("\n\n------------------------------------------------------------------------------\n\n");

			printerTextArea.append(jLabel2.getText() + "  " + 
			        this.patientTextPane.
			        getText());
			printerTextArea.append("\n");
			printerTextArea.append(jLabel3.getText() + "  " + 
			        this.studyTextPane.
			        getText());

			printerTextArea.append("\n\n------------------------------------------------------------------------------\n\n");

			printerTextArea.append(jLabel5.getText());
			printerTextArea.append("\n\n");
			printerTextArea.append(reportTextArea.getText());

			printerTextArea.append("\n\n------------------------------------------------------------------------------\n\n");

			// JTextComponent.print() with no arguments shows the print dialog and returns false if
			// the user cancels; the return value is not used here.
			printerTextArea.print();
		} catch (Throwable th) {
			// Catching Throwable means any printing error, including Error subclasses, is logged
			// and reported in a warning dialog instead of propagating into the button handler.
			th.printStackTrace();

			GUIUtil.showMessageDialog(pnlParent, 
			        ServiceLocator.
			        getResources().getString("warn.dlg.upgradeJREWarn.msg"), 
			        ServiceLocator.
			        getResources().getString("warn.dlg.generic.title"), 
			        JOptionPane.WARNING_MESSAGE);

		}

	}

	public void startSave() {
		this.frameResult = 0;
		// Disabling every control stops a second save or further edits while the updater runs; the
		// finish task later disposes the dialog rather than re-enabling them.
		this.reportTextArea.setEnabled(false);
		this.closeButton.setEnabled(false);
		this.printButton.setEnabled(false);
		this.cancelButton.setEnabled(false);

		// Identifiers copied from ds select the study to update; the two alternate values are
		// passed as the calling and called AE titles.
		String patientId = ds.getPatientId();
		String patientIdNS = ds.getPatientIdIssuer();
		String studyInstanceUid = ds.getStudyInstanceUid();
		String accessionNumber = ds.getAccessionNumber();

		String callingAeTitle = ds.getAlternateValue();
		String calledAeTitle = ds.getAlternateValue2();
	
		// The listener set here is this dialog, whose showMessage handles the thread name
		// ST_STATUS_UPDATER_THREAD.
		this.stSaver = new StudyStatusUpdater(this.viewer, pnlParent);
		this.stSaver.setParentDialog(this);
		this.stSaver.setListener(this);
		this.stSaver.setPatientId(patientId);
		this.stSaver.setIssuerOfPatientId(patientIdNS);
		
		this.stSaver.setStudyInstanceUid(studyInstanceUid);
		this.stSaver.setAccessionNumber(accessionNumber);
	
		this.stSaver.setCallingAeTitle(callingAeTitle);
		this.stSaver.setCalledAeTitle(calledAeTitle);
	
		this.stSaver.setQueryMode(0);

		this.stSaver.setStudyStatuses(
					"asis",
					"asis",
					"true",
					"asis",
					"asis",
					"asis",
					"asis");
		// The report text is read once here, so anything typed afterwards is not saved; the text
		// area is already disabled by this point.
		this.stSaver.setTranscribedReport(reportTextArea.getText());

		// Runs the updater on its own thread so the event thread is not held during the save.
		Thread statusSaverThread = new Thread(this.stSaver);
		statusSaverThread.setPriority(Thread.NORM_PRIORITY);
		statusSaverThread.start();
	}

	public void cancelEdit() {

		// Goes through the overridden dispose, so help-command holds are released and listeners
		// removed when cancelling too.
		this.frameResult = 1;
		this.dispose();
	}

	/**
	 * Set 1 before initApp when download-on-show should apply the downloaded text, or 2 to show
	 * reportText directly.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public void setDataSet(DataSet ds) {
		this.ds = ds;
	}

	public void setReportText(String text) {
		this.reportText = text;
	}
	
	/**
	 * When true and state is not 2, refreshControls starts a download instead of showing
	 * reportText.
	 */
	public void setDownloadOnShow(boolean initRead) {
		this.initRead = initRead;
	}

	public void setReadOnlyReport(boolean b) {
		this.readOnlyReport = b;
	}
	
	public void setReportUrl(String url) {
		this.reportUrl = url;
	}

	/**
	 * Fetches reportUrl as text/plain on a new thread; showMessage handles this worker under the
	 * name REPORT_DOWNLOADER_THREAD.
	 */
	private void startDownloader() {
		this.reportDownloader = 
			new ReportDownloader(this.viewer, pnlParent, this);
		this.reportDownloader.setListener(this);
		this.reportDownloader.setMode(0);
		this.reportDownloader.setExtraParam("text/plain");
		this.reportDownloader.setQuery(reportUrl);
		
		Thread readerThread = new Thread(this.reportDownloader);
		readerThread.setPriority(Thread.NORM_PRIORITY);
		readerThread.start();
	}

	@Override
	public void showError(String threadName) {
	    // Each of the three known thread names only refreshes the help commands' action states;
	    // the dialog's controls are left as they were, and unknown names are ignored.
	    if (threadName.equals("ST_STATUS_UPDATER_THREAD")) {
	        this.viewer.getHelpCommands().updateActionStates();
	    } else if (threadName.equals("REPORT_DOWNLOADER_THREAD")) {
	        this.viewer.getHelpCommands().updateActionStates();
	    } else if (threadName.equals("ST_STATUS_RETR_THREAD")) {
	        this.viewer.getHelpCommands().updateActionStates();
	    }
	}

	@Override
	public void showMessage(String threadName) {
	    if (threadName.equals("ST_STATUS_UPDATER_THREAD")) {
	        try {
	            // A save result is accepted once: state must be 2 and a save must have started.
	            // Moving to 3 first makes a repeated message return early. Example: state 2
	            // becomes 3 and TranscribeFinishTask is posted; a second message sees 3 and is
	            // dropped.
	            if (this.state != 2) {
	                return;
	            }
	            if (this.stSaver == null) {
	                return;
	            }
	            this.state = 3;
	            // The error message and dispose run later on the event thread, not on the thread
	            // that delivered this message.
	            SwingUtilities.invokeLater(
	                    new TranscribeFinishTask(this));
	        
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        } finally {
	            // The finally block also runs on the early returns, so action states are refreshed
	            // for every message.
	            viewer.getHelpCommands().updateActionStates();
	        }
	    } else if (threadName.equals("REPORT_DOWNLOADER_THREAD")) {
	        try {
	            // A download result is accepted only in state 1; any other state, including 2 set
	            // by refreshControls without a download, drops it.
	            if (this.state != 1) {
	                return;
	            }
	            this.state = 2;

	            // A failed download gives an empty report rather than an error, and the controls
	            // are still enabled so the user can type a new one.
	            if (this.reportDownloader.isSuccess()) {
	                String tmpReport = this.reportDownloader.getResultText();
	                this.reportText = tmpReport;
	            } else {
	                this.reportText = "";
	            }
	            SwingUtilities.invokeLater(
	                    new TranscribeEnableTask(this));
	        
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        } finally {
	            viewer.getHelpCommands().updateActionStates();
	        }
	    } else if (threadName.equals("ST_STATUS_RETR_THREAD")) {
	    }
	}

	@Override
	public void selectedImageDisplayPanelChanged(ImagePanel oldPanel,
			ImagePanel newPanel) {
		// Moves the image listener from the previously selected panel to the new one, so
		// onImageChanged fires only for the selected panel, then rechecks the study warning for
		// the new selection.
		if (oldPanel != null) {
			oldPanel.removeListener2(this);
		}
		if (newPanel != null) {
			newPanel.addListener2(this);
		}
		updateStudyWarning();
	}

	@Override
	public void hoverImageDisplayPanelChanged(ImagePanel oldPanel,
			ImagePanel newPanel) {
		// Nothing to do
	}

	@Override
	public void displayedViewingSeriesChangedInStudyPanel(StudyDisplayPanel pnl,
			SeriesDisplayPanel spnl, Series oldSeries, Series newSeries) {
		// Nothing to do
	}

	@Override
	public void displayedImageChangedInStudyPanel(StudyDisplayPanel pnl,
			SeriesDisplayPanel spnl, ImagePanel p, DicomImage oldImg,
			DicomImage newImg) {
		// Nothing to do
	}

	@Override
	public void seriesTilingChangedInStudyPanel(StudyDisplayPanel pnl,
			int numColumns, int numRows, int oldNoCols, int oldNoRows) {
		// Nothing to do
	}

	@Override
	public void studyDisplayPanelAdded(StudyDisplayPanel panel) {
		// Nothing to do
	}

	@Override
	public void studyDisplayPanelRemoved(StudyDisplayPanel panel) {
		// Nothing to do
	}

	@Override
	public synchronized void onImageChanged(ImagePanel panel, 
			DicomImage oldImg, DicomImage newImg) {
		// Each image change in the selected panel rechecks whether the shown study still matches
		// the report.
		updateStudyWarning();
	}

	@Override
	public synchronized void onPanelChanged(ImagePanel obj) {
		// Nothing to do
	}

	@Override
	public synchronized void onPanelRemoved(ImagePanel panel) {
		// Nothing to do
	}

    private void initComponents() {
        jLabel2 = new javax.swing.JLabel();
        patientTextPane = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        studyTextPane = new javax.swing.JLabel();
        warningLabel = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        closeButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        // An AWT TextArea with 10 rows, 80 columns and only a vertical scroll bar, so long lines
        // wrap.
        reportTextArea = new java.awt.TextArea("", 10, 80, java.awt.TextArea.SCROLLBARS_VERTICAL_ONLY);

        // The title-bar close does nothing by itself; windowClosing calls dispose, so the
        // overridden release and unregister steps run.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        addComponentListener(this);
        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel2.setText(ServiceLocator.getResources().
                getString("dictateFrame.patientLabel"));

        patientTextPane.setText("<none>");
        // Requires ds to be set; the patient line reads name, ID, sex and birth date from it, and
        // the study line below reads description and date.
        patientTextPane.setText(
                PersonNameElement.formatName(this.ds.getPatientName()) + 
                " [ID = " + this.ds.getPatientId() + "], " + 
                this.ds.getPatientSex() + ", " + 
                DateFormatter.formatDate(this.ds.getPatientBirthDate()));

        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel3.setText(ServiceLocator.getResources().
                getString("dictateFrame.studyDescrLabel"));

        studyTextPane.setText("<none>");
        studyTextPane.setText(this.ds.getStudyDescription() + 
                " [Date: " + DateFormatter.formatDate(this.ds.getStudyDate()) + "]");

        warningLabel.setFont(warningLabel.getFont().deriveFont(warningLabel.getFont().getStyle() | java.awt.Font.BOLD));
        warningLabel.setForeground(new java.awt.Color(255, 0, 0));
        jLabel5.setText(ServiceLocator.getResources().
                getString("transcribeFrame.reportHeaderLabel"));

        closeButton.setText(ServiceLocator.getResources().
                getString("transcribeFrame.okCaption"));

        // The save and print buttons start disabled and are enabled once state reaches 2 in
        // refreshControls or TranscribeEnableTask; cancel starts enabled.
        closeButton.setEnabled(false);
        closeButton.addActionListener(this);

        // In read-only mode the save button is hidden and the text area is not editable.
        closeButton.setVisible(!readOnlyReport);
        printButton.setText(ServiceLocator.getResources().
                getString("transcribeFrame.printCaption"));

        printButton.setEnabled(false);
        printButton.addActionListener(this);

        cancelButton.setText(ServiceLocator.getResources().
                getString("frame.generic.cancelCaption"));

        cancelButton.addActionListener(this);

        reportTextArea.setEditable(!readOnlyReport);
        reportTextArea.setFont(GUIUtil.defaultFont);
        reportTextArea.addFocusListener(this);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The text area starts 580 pixels wide and takes extra width; the buttons are
        // right-aligned beneath it and the labels left-aligned above.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(reportTextArea, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(closeButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(printButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel3)
                                    .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(patientTextPane)
                                    .addComponent(studyTextPane)))
                            .addComponent(jLabel5)
                            .addComponent(warningLabel))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // All three buttons share the widest caption's width here and the same height below.
        layout.linkSize(SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, closeButton, printButton});

        // Vertically the text area starts at 296 pixels and takes any extra height; the other rows
        // keep their preferred size, with 18-pixel gaps around the warning label.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(patientTextPane)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(studyTextPane)
                    .addComponent(jLabel3))
                .addGap(18, 18, 18)
                .addComponent(warningLabel)
                .addGap(18, 18, 18)
                .addComponent(jLabel5)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(reportTextArea, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(closeButton)
                    .addComponent(printButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );
        layout.linkSize(SwingConstants.VERTICAL, new java.awt.Component[] {cancelButton, closeButton, printButton});

        pack();
    }

    /** Event Handling Code */

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // The three buttons share this listener, so the event source picks the handler; other
        // sources are ignored.
        if (e.getSource() == closeButton) {
            onOkClicked(e);
        } else if (e.getSource() == printButton) {
            onPrintClicked(e);
        } else if (e.getSource() == cancelButton) {
            onCancelClicked(e);
        }
    }

    @Override
    public void componentHidden(java.awt.event.ComponentEvent e) {
    }

    @Override
    public void componentMoved(java.awt.event.ComponentEvent e) {
    }

    @Override
    public void componentResized(java.awt.event.ComponentEvent e) {
    }

    @Override
    public void componentShown(java.awt.event.ComponentEvent e) {
        if (e.getSource() == this) {
            onComponentShown(e);
        }
    }

    @Override
    public void focusGained(java.awt.event.FocusEvent e) {
    }

    @Override
    public void focusLost(java.awt.event.FocusEvent e) {
        if (e.getSource() == reportTextArea) {
            onReportAreaFocusLost(e);
        }
    }

    @Override
    public void windowActivated(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowClosed(java.awt.event.WindowEvent e) {
        if (e.getSource() == this) {
            onWindowClosed(e);
        }
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent e) {
        if (e.getSource() == this) {
            onWindowClosing(e);
        }
    }

    @Override
    public void windowDeactivated(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowDeiconified(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowIconified(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowOpened(java.awt.event.WindowEvent e) {
        if (e.getSource() == this) {
            onWindowOpened(e);
        }
    }

    private void onOkClicked(java.awt.event.ActionEvent evt) {
        // Asks for confirmation first; only a NO_OPTION answer stops the save, and any other
        // returned value proceeds.
        if (GUIUtil.showWarningDialog(
                this, 
                ServiceLocator.getResources().
                getString("msg.dlg.confirmSaveReport.msg"), 
                ServiceLocator.getResources().
                getString("msg.dlg.generic.title"), 
                JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
        	return;
        }
        this.startSave();
    }

    private void onPrintClicked(java.awt.event.ActionEvent evt) {
        this.printReport();
    }

    private void onCancelClicked(java.awt.event.ActionEvent evt) {
        this.cancelEdit();
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        this.dispose();
    }

    private void onWindowOpened(java.awt.event.WindowEvent evt) {
    	if (this.readOnlyReport) {
    	}
    }

    private void onWindowClosed(java.awt.event.WindowEvent evt) {
    	if (this.readOnlyReport) {
    	}
    }

    private void onReportAreaFocusLost(java.awt.event.FocusEvent evt) {
    }

    private void onComponentShown(java.awt.event.ComponentEvent evt) {
    	// Puts the cursor in the report, then makes each viewer's owner frame non-focusable so
    	// focus cannot move to them while this dialog is shown; dispose restores them under the
    	// same condition.
    	reportTextArea.requestFocus();
    	if (!viewer.isApplet || UserSettings.getInstance().useSeparateFrames) {

    		ArrayList list = viewer.getViewers();

            for (int i = 0; i < list.size(); ++i) {
                // Each viewer entry is cast to ScreenPanel; an entry without an owner frame is
                // skipped.
                Frame f = ((ScreenPanel) list.get(i)).getOwnerFrame();

                if (f != null) {
                	f.setFocusableWindowState(false);
                }
            }
    	}
    }

}
