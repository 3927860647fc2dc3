/*
 * A Swing dialog for recording, playing back and saving a voice dictation for one study. The audio
 * lives in a single WAV file under the cache folder, keyed by the study instance UID. Record,
 * play, stop and save buttons are bound to shared viewer actions. Those actions call back into
 * toggleRecord, togglePlay and saveDictation, which start recorder, player, downloader or
 * status-updater threads on their own. The threads report back through the listener callbacks,
 * which rewrite the shared state fields (captions, icons, can/has flags, position and duration).
 * refreshControls and updateDisplay then push that state to the widgets on the event thread.
 * Callers must set the study, current panel, read-only flag and download settings before
 * initialize, and dispose unbinds the actions and detaches the display listeners again.
 */
package imageviewer.dialogs;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.audio.AudioPlayer;
import imageviewer.audio.AudioRecorder;
import imageviewer.audio.RecorderListener;
import imageviewer.audio.ThreadListener;
import imageviewer.commands.actions.ViewerAction;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.display.ViewListener;
import imageviewer.error.MessageSink;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.utility.GUIUtil;
import imageviewer.background2.ReportDownloader;
import imageviewer.background2.StudyStatusUpdater;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import elrono.dataset.DataSet;
import elrono.dicom.DateFormatter;
import elrono.dicom.PersonNameElement;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

/**
 * Implements the recorder, thread, display, view, message, mouse and window listener interfaces
 * itself, so every background worker and every widget reports back into this one object and its
 * shared state fields.
 */
public class DictationDialog extends JDialog implements RecorderListener, ThreadListener, ScreenDisplayListener, ViewListener, MessageSink, MouseListener, WindowListener {

    /**
     * Source of the shared actions manager and of the help commands that hold and release the
     * dictation or view mode.
     */
    private ImageViewer viewer;
    
    /**
     * Panel passed to the recorder, downloader and status updater; its owner frame is the parent
     * of this dialog.
     */
    ScreenPanel studyPanel = null;
    /**
     * Panel whose display listeners are attached in initialize and removed in detachListeners; it
     * must be set before initialize.
     */
    private ScreenPanel currentPanel = null;
    StudyStatusUpdater saver = null;
    private StudyStatusUpdater pendingSaver = null;
    private ReportDownloader downloader = null;

    /**
     * Workflow phase: showMessage only acts on a finished download while this is 1, and
     * refreshState or that download handler move it to 2, after which a finished status update
     * re-enables OK.
     */
    private int phase = 0;
    private boolean recordingEnabled = true;
    
    private static String pendingLabel = "";
    
    private int exitMode = 1;	//0: automatically setting status-> closed by edit/save buttons; 1: closed by cancel/close button
    
    /**
     * Icons are shared by all dialogs and loaded once in the static block; refreshControls swaps
     * them in as the primary (play/pause) and secondary (record/pause) icons.
     */
    public static final SVGIcon playIcon;
    public static final SVGIcon pauseIcon;
    public static final SVGIcon recordIcon;
    public static final SVGIcon stopIcon;
    
    /**
     * The fields from here down are written by the worker callbacks, possibly off the event
     * thread, and are only pushed to the widgets by refreshControls and updateDisplay.
     */
    String statusText = "";
    String presentLabel = "";
    /**
     * These two captions double as state: toggleRecord and togglePlay compare them with the
     * localized start, play and pause texts to decide whether to start or pause.
     */
    String playButtonCaption = "";
    String recordCaption = "";
    
    Icon primaryIcon = null;
    Icon secondaryIcon = null;
    
    /**
     * Each flag maps onto one control in refreshControls: canRecord to the record action,
     * isRecording to the stop action, canPlay to the play action and hasRecording to the OK
     * button.
     */
    boolean hasRecording = true;
    boolean canRecord = true;
    boolean isRecording = true;
    boolean canPlay = true;
	boolean canStop = true;
    boolean playing = true;
    
    /**
     * Set from the fromRecorder argument of setPlaybackPosition, so it is true while recorder
     * ticks are driving the position.
     */
    boolean positionFromFile = false;
    /**
     * True between a mouse press and release on the slider; while set, refreshControls and
     * updateDisplay leave the slider value alone so a drag is not overwritten by ticks.
     */
    boolean draggingSlider = false;
    
    /**
     * Current position and total length in milliseconds; the slider works directly in these units,
     * with its maximum set to duration.
     */
    long position = 0;
    long duration = 0;
    
    /**
     * Recorder position captured when recording is paused, used as the start offset of the
     * playback that toggleRecord launches right after.
     */
    private long offset = 0;
    
    /**
     * Study whose UID names the WAV file and whose patient and study fields fill the header labels
     * and the status update; it must be set before initialize.
     */
    DataSet study = null;
    
    /**
     * When true, refreshState fetches the dictation from the server through startDownload instead
     * of going straight to the ready phase.
     */
    private boolean needsDownload = false;
    boolean readOnly = false;
    /**
     * Query passed to the report downloader to locate the dictation on the server.
     */
    private String sourceId = "";
    
    /**
     * Tracks the shown state so that the hold and release calls in setVisible and dispose are made
     * once per real transition.
     */
    private boolean visible = false;
    /**
     * True while the study-mismatch warning is shown; checkStudyMismatch only touches the warning
     * label when this has to flip.
     */
    private boolean mismatchWarned = false;
    
    /**
     * Shared actions looked up by name in bindActions; each carries a "dictateDialog" value
     * pointing at this dialog while it is bound.
     */
    ViewerAction appendAction = null;
    ViewerAction seekStartAction = null;
    ViewerAction seekEndAction = null;
    ViewerAction fastForwardAction = null;
    ViewerAction insertAction = null;
    ViewerAction cancelAction = null;
    ViewerAction overwriteAction = null;
    ViewerAction recordAction = null;
    ViewerAction playAction = null;
    ViewerAction rewindAction = null;
    ViewerAction stopAction = null;
    ViewerAction saveAction = null;
    
    /**
     * Active worker objects, each run on its own thread; the stop callbacks reset them to null so
     * the next command builds a fresh one.
     */
    private AudioRecorder recorder = null;
    private AudioPlayer player = null;

    private JButton cancelButton;
    private JLabel durationLabel;
    JLabel durationValue;
    private JButton okButton;
    private JLabel patientLabel;
    private JLabel patientValue;
    JButton playButton;
    JSlider positionSlider;
    JButton recordButton;
    private JLabel statusLabel;
    JLabel statusValue;
    private JButton stopButton;
    private JCheckBox compressionCheck;
    private JLabel compressionLabel;
    private JLabel studyDescrLabel;
    private JLabel studyDescrValue;
    private JPanel voicePanel;
    private JLabel recordPresentLabel;
    JLabel voiceNoLabel;
    JLabel warningLabel;	
    
    static {
    	// Each icon is sized to a square of the tool icon size, so the record, stop and play
    	// buttons line up when linked in the layout.
    	playIcon = GUIUtil.loadSvgIcon("Play.svg");
		playIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
	
		pauseIcon = GUIUtil.loadSvgIcon("Pause.svg");
		pauseIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
	
		recordIcon = GUIUtil.loadSvgIcon("Rec.svg");
		recordIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
	
		stopIcon = GUIUtil.loadSvgIcon("Stop.svg");
		stopIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    }
    
    public DictationDialog(
    		ImageViewer viewer,
    		ScreenPanel studyPanel,
			boolean modal) {
		// The owner frame comes from the study panel, and centerOnOwner later places the dialog
		// relative to it.
		super(studyPanel.getOwnerFrame(), "", modal);
	
		this.viewer = viewer;
		this.studyPanel = studyPanel;
    }
	
    /**
     * Undoes the two registrations made in initialize: the display-panel listener and the
     * per-image listener on the selected panel.
     */
    private void detachListeners() {
    	// Both the panel and its display panel may be absent, and then there is nothing to remove.
    	if(currentPanel != null && currentPanel.getDisplayPanel() != null) {
    		currentPanel.getDisplayPanel().removeListener(this);
    		  
    		if(currentPanel.getDisplayPanel().getSelectedPanel() != null)
    			currentPanel.getDisplayPanel().getSelectedPanel().removeListener2(this);
    	}
    }
    
    public void setCurrentPanel(ScreenPanel currentPanel) {
    	this.currentPanel = currentPanel;
    }
    
    /**
     * Compares the study of the dictation (taken from the first sequence item's image stack) with
     * the study of the image now selected, and shows or clears a red warning when they differ.
     */
    private void checkStudyMismatch() {	
    	Study selectedStudy = null;
    	
    	Study studyImageDisplayed = null;
    	
    	Study mStudy = study.getSequenceItem(0).getImageStack().getStudy();
    	
		// The selected image is only read for dockable panels; otherwise the displayed study stays
		// null and any warning is cleared.
		if(currentPanel.isDockable()) {
			DicomImage image = currentPanel.getDisplayPanel().getSelectedImageData();
			
			if(image != null) {
				studyImageDisplayed = image.getImageStack().getStudy();
			}
		}
		
		selectedStudy = studyImageDisplayed;
		
		// Fires only on a state change: a new mismatch while no warning is shown, a match again
		// while warned, or no selection while warned. A null selection always takes the clearing
		// branch below because the warning branch needs a non-null study.
		if (((!StringUtil.areEqual(mStudy, selectedStudy)) && !mismatchWarned) || (StringUtil.areEqual(mStudy, selectedStudy) && mismatchWarned)
				|| (selectedStudy == null && mismatchWarned)) {
    	
			final String warningText;
			final ImageIcon warningIcon;
			
			if(selectedStudy != null && !StringUtil.areEqual(mStudy, selectedStudy)) {
				mismatchWarned = true;
				
				warningText = ServiceLocator.getResources().getString("warn.selStudyDiffRepStudy.msg");
	    		warningIcon = GUIUtil.loadScaledImageIcon("Warning.png", 1f);
			}
			else {
				mismatchWarned = false;
				
				warningText = "";
	    		warningIcon = null;
			}
			
			// The label is updated on the event thread because this check can run from display
			// listener callbacks.
			GUIUtil.runOnEventThread(new Runnable() {
				public void run() {
					warningLabel.setForeground(new java.awt.Color(255, 0, 0));
		    		
		    		warningLabel.setText(warningText);
		    		warningLabel.setIcon(warningIcon);
				}
			}, false);
			
		}
    }
    
    /**
     * Turns every one of the twelve bound actions on or off at once; saveDictation uses it to
     * freeze the dialog while the save thread runs.
     */
    private void setActionsEnabled(boolean enabled) {
    	appendAction.setEnabled(enabled);
    	seekStartAction.setEnabled(enabled);
    	seekEndAction.setEnabled(enabled);
    	fastForwardAction.setEnabled(enabled);
    	insertAction.setEnabled(enabled);
    	cancelAction.setEnabled(enabled);
    	overwriteAction.setEnabled(enabled);
    	recordAction.setEnabled(enabled);
    	playAction.setEnabled(enabled);
    	rewindAction.setEnabled(enabled);
    	stopAction.setEnabled(enabled);
    	saveAction.setEnabled(enabled);
    }
    
    /**
     * Binds the shared actions to this dialog and sets their starting state: append, insert,
     * cancel, overwrite and record are on, while the seek, fast-forward, play, rewind, stop and
     * save actions start off. Must run before initComponents, which hands these fields to the
     * buttons.
     */
    private void bindActions() {
    	appendAction = viewer.getActionsManager().getAction("reportingDictateAppend");
		appendAction.putValue("dictateDialog", this);
		appendAction.setEnabled(true);

		seekStartAction = viewer.getActionsManager().getAction("reportingDictateSeekToBeginning");
		seekStartAction.putValue("dictateDialog", this);
		seekStartAction.setEnabled(false);
		
		seekEndAction = viewer.getActionsManager().getAction("reportingDictateSeekToEnd");
		seekEndAction.putValue("dictateDialog", this);
		seekEndAction.setEnabled(false);
		
		fastForwardAction = viewer.getActionsManager().getAction("reportingDictateFastForward");
		fastForwardAction.putValue("dictateDialog", this);
		fastForwardAction.setEnabled(false);
		
		insertAction = viewer.getActionsManager().getAction("reportingDictateInsertRecording");
		insertAction.putValue("dictateDialog", this);
		insertAction.setEnabled(true);
		
		cancelAction = viewer.getActionsManager().getAction("reportingDictateCancel");
		cancelAction.putValue("dictateDialog", this);
		cancelAction.setEnabled(true);
		
		overwriteAction = viewer.getActionsManager().getAction("reportingDictateOverwriteRecording");
		overwriteAction.putValue("dictateDialog", this);
		overwriteAction.setEnabled(true);
		
		recordAction = viewer.getActionsManager().getAction("reportingDictateRecPauseRecording");
		recordAction.putValue("dictateDialog", this);
		recordAction.setEnabled(true);
		
		playAction = viewer.getActionsManager().getAction("reportingDictatePlayPauseRecording");
		playAction.putValue("dictateDialog", this);
		playAction.setEnabled(false);
		
		rewindAction = viewer.getActionsManager().getAction("reportingDictateRewind");
		rewindAction.putValue("dictateDialog", this);
		rewindAction.setEnabled(false);
		
		stopAction = viewer.getActionsManager().getAction("reportingDictateStopPlaybackRecording");
		stopAction.putValue("dictateDialog", this);
		stopAction.setEnabled(false);
		
		saveAction = viewer.getActionsManager().getAction("reportingDictateSave");
		saveAction.putValue("dictateDialog", this);
		saveAction.setEnabled(false);
    }
    
    /**
     * Looks the actions up again, removes the dialog reference and disables all of them, so the
     * shared actions no longer reach a disposed dialog.
     */
    private void unbindActions() {
    	appendAction = viewer.getActionsManager().getAction("reportingDictateAppend");
		appendAction.putValue("dictateDialog", null);
		appendAction.setEnabled(false);

		seekStartAction = viewer.getActionsManager().getAction("reportingDictateSeekToBeginning");
		seekStartAction.putValue("dictateDialog", null);
		seekStartAction.setEnabled(false);
		
		seekEndAction = viewer.getActionsManager().getAction("reportingDictateSeekToEnd");
		seekEndAction.putValue("dictateDialog", null);
		seekEndAction.setEnabled(false);
		
		fastForwardAction = viewer.getActionsManager().getAction("reportingDictateFastForward");
		fastForwardAction.putValue("dictateDialog", null);
		fastForwardAction.setEnabled(false);
		
		insertAction = viewer.getActionsManager().getAction("reportingDictateInsertRecording");
		insertAction.putValue("dictateDialog", null);
		insertAction.setEnabled(false);
		
		cancelAction = viewer.getActionsManager().getAction("reportingDictateCancel");
		cancelAction.putValue("dictateDialog", null);
		cancelAction.setEnabled(false);
		
		overwriteAction = viewer.getActionsManager().getAction("reportingDictateOverwriteRecording");
		overwriteAction.putValue("dictateDialog", null);
		overwriteAction.setEnabled(false);
		
		recordAction = viewer.getActionsManager().getAction("reportingDictateRecPauseRecording");
		recordAction.putValue("dictateDialog", null);
		recordAction.setEnabled(false);
		
		playAction = viewer.getActionsManager().getAction("reportingDictatePlayPauseRecording");
		playAction.putValue("dictateDialog", null);
		playAction.setEnabled(false);
		
		rewindAction = viewer.getActionsManager().getAction("reportingDictateRewind");
		rewindAction.putValue("dictateDialog", null);
		rewindAction.setEnabled(false);
		
		stopAction = viewer.getActionsManager().getAction("reportingDictateStopPlaybackRecording");
		stopAction.putValue("dictateDialog", null);
		stopAction.setEnabled(false);
		
		saveAction = viewer.getActionsManager().getAction("reportingDictateSave");
		saveAction.putValue("dictateDialog", null);
		saveAction.setEnabled(false);
    }
    
    @Override
    public void setVisible(boolean visible) {
    	// On the first show, the viewer's help commands enter view mode for a read-only dialog or
    	// dictation mode otherwise; hiding a shown dialog releases the same mode.
    	if(visible && !this.visible) {
    		if(readOnly)
    			viewer.getHelpCommands().holdView();
    		else
    			viewer.getHelpCommands().holdDictation();
    	}
    	else if(!visible && this.visible) {
    		if(readOnly)
    			viewer.getHelpCommands().releaseView();
    		else
    			viewer.getHelpCommands().releaseDictation();
    	}
    	
    	// Recorded before the super call so a second setVisible(true) does not hold the mode
    	// twice.
    	this.visible = visible;
    	
    	super.setVisible(visible);
    	
    	if(visible) {
    		// Briefly making the dialog always-on-top and calling toFront raises it above other
    		// windows; the flag is then cleared so it does not stay pinned.
    		this.setAlwaysOnTop(true);
    		this.toFront();
    		
    		this.getRootPane().requestFocusInWindow();
    		
    		this.setAlwaysOnTop(false);
    	}
    }
    
    @Override
    public void dispose() {  
    	// Releases the held mode if the dialog is still shown, which covers closing through the
    	// window or cancel without setVisible(false).
    	if(visible) {
    		if(readOnly)
    			viewer.getHelpCommands().releaseView();
    		else
    			viewer.getHelpCommands().releaseDictation();
    		
    		visible = false;
    	}
    	
        // Runs before super.dispose so the shared actions and display listeners stop pointing at
        // this dialog before it is torn down.
        unbindActions();

    	detachListeners();

        super.dispose();
    }
    
    /**
     * Order matters: the actions must exist before initComponents wires them to buttons, and
     * refreshState needs the buttons and the study. Listeners go on last, once the warning label
     * exists.
     */
    public void initialize() {  
    	bindActions();
    	
        initComponents();
        
		refreshState();

		// Registers for selection changes on the display panel and for image changes on the
		// currently selected image panel.
		if(currentPanel.getDisplayPanel() != null) {
			currentPanel.getDisplayPanel().addListener(this);
			
			if(currentPanel.getDisplayPanel().getSelectedPanel() != null)
				currentPanel.getDisplayPanel().getSelectedPanel().addListener2(this);
		}
    }
    
    /**
     * Resets the dialog to an idle, nothing-recorded state, then either starts a download or moves
     * straight to phase 2 with the controls enabled.
     */
    private void refreshState() {
    	if(readOnly)
    		setTitle(ServiceLocator.getResources().getString("dictateFrame.readOnlyFrameTitle"));
    	else
    		setTitle(ServiceLocator.getResources().getString("dictateFrame.frameTitle"));
    	
    	// ensure no WAV file is active anymore and restart from scratch
    	if(recordingFile().exists()) {
    		recordingFile().delete();
    	}
    	
		playButtonCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.playCaption");
		recordCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.startRecordingCaption");
		
		primaryIcon = playIcon;
		secondaryIcon = recordIcon;
		 
		presentLabel = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.voiceRecPresentLabel");
        statusText = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.idleStatusLabel");
        
        // All controls start disabled; only the ready branch below turns record, stop and play
        // back on.
        isRecording = false;
        hasRecording = false;
        canRecord = false;
        playing = false;
        canStop = false;
        
    	if(recordingEnabled) {
    		// With a download pending, the controls stay disabled until showMessage receives the
    		// downloader's completion code.
    		if(needsDownload)
    			startDownload();
    		else {
    			phase = 2;
    			
	    		canRecord = true;
	            canStop = true;
	            canPlay = true;
	    		
	            // Picks the yes or no text for the "recording present" label from whether the WAV
	            // file exists now.
	            if(recordingFile().exists()) {
	            	hasRecording = true;
	            	
	    			presentLabel = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.voiceRecPresentYesOptionLabel");
	            }
	            else {
	    			hasRecording = false;
	    			
	    			presentLabel = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.voiceRecPresentNoOptionLabel");
	            }
		    	
            	refreshControls(false);
    		}
    	}
    	
    	// Makes OK the default button, so Enter triggers the save action whenever OK is enabled.
    	okButton.setDefaultCapable(true);
    	
    	getRootPane().setDefaultButton(okButton);
    	
    	centerOnOwner();
    }

    public void centerOnOwner() {
    	setLocationRelativeTo(getOwner());
    }

    /**
     * The is...Enabled queries read the live button state, so they reflect what refreshControls
     * last applied on the event thread.
     */
    public boolean isPlayEnabled() {
    	return playButton.isEnabled();
    }

    public boolean isStopEnabled() {
    	return stopButton.isEnabled();
    }

    public boolean isRecordEnabled() {
    	return recordButton.isEnabled();
    }

    public boolean isSliderEnabled() {
    	return positionSlider.isEnabled();
    }

    public boolean isOkEnabled() {
    	return okButton.isEnabled();
    }

    public boolean isCancelEnabled() {
    	return cancelButton.isEnabled();
    }

    /**
     * With the start caption showing, begins a new take, asking how to combine it with an existing
     * file; otherwise pauses the recording and plays back from the point reached.
     */
    public void toggleRecord() {	
    	String curStartRecordCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.startRecordingCaption");
    	String curPauseCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pauseCaption");
    	
    	// The start caption means nothing is being recorded yet; during a recording
    	// onRecordStarted switches it to the pause caption.
    	if(recordCaption.equals(curStartRecordCaption)) { // start
    		offset = 0;
    		
        	if(recordingFile().exists()) {
				Object response = null;
			
				// Insert is offered only when a player exists, because the insert point comes from
				// the player's current position.
				if(player != null) {
		    		Object options[] = {
		    				ServiceLocator.getResources().getString("dictateFrame.recOptions.insertCaption"),
		    				ServiceLocator.getResources().getString("dictateFrame.recOptions.overwriteCaption"),
		    				ServiceLocator.getResources().getString("dictateFrame.recOptions.appendCaption"),
		    				ServiceLocator.getResources().getString("frame.generic.cancelCaption")
		    		};
		    		
		    	    response = GUIUtil.showOptionsDialog(
		    	    		this,
		    	    		ServiceLocator.getResources().getString("dictateFrame.recFileAlreadyPresentWarn.msg"),
		    	    		ServiceLocator.getResources().getString("warn.dlg.generic.title"),
		    	    		options
		    	    );
				}
				else {
		    		Object options[] = {
		    				ServiceLocator.getResources().getString("dictateFrame.recOptions.overwriteCaption"),
		    				ServiceLocator.getResources().getString("dictateFrame.recOptions.appendCaption"),
		    				ServiceLocator.getResources().getString("frame.generic.cancelCaption")
		    		};
		    		
		    	    response = GUIUtil.showOptionsDialog(
		    	    		this,
		    	    		ServiceLocator.getResources().getString("dictateFrame.recFileAlreadyPresentWarn.msg"),
		    	    		ServiceLocator.getResources().getString("warn.dlg.generic.title"),
		    	    		options
		    	    );
				}
		    	
	    	    // The chosen option is matched by its localized caption, so these strings must be
	    	    // the same ones used to build the options arrays.
	    	    if(response.equals(ServiceLocator.getResources().getString("dictateFrame.recOptions.overwriteCaption"))) {
	    	    	overwriteRecording();
	    	    }
	    	    else if(response.equals(ServiceLocator.getResources().getString("dictateFrame.recOptions.appendCaption"))) {
	    	    	appendRecording();
	    	    }
	    	    else if(response.equals(ServiceLocator.getResources().getString("dictateFrame.recOptions.insertCaption"))) {
	    	    	insertRecording();
	    	    }
	    	    else if(response.equals(ServiceLocator.getResources().getString("frame.generic.cancelCaption"))) {
	    	    	// Cancel keeps the file as it is and leaves the recorder cleared, so the next
	    	    	// press starts over.
	    	    	recorder = null;
	    	    	
	    	    	return;
	    	    }
        	}
        	else {
        		// With no file yet, overwriting simply records a new file from the start.
        		overwriteRecording();
        	}
    	}
    	else { // pause/resume	
    		if(recorder != null) {
    			// The recorder position is read before stopping it, so playback can begin where
    			// recording paused, for example 12,000 ms into the take.
    			offset = recorder.getPosition();
    			
    			recorder.stop(true);
    		}
    		
    		// A new player replaces any earlier one, and the offset is only applied when non-zero,
    		// so a pause at position 0 plays from the start.
    		player = new AudioPlayer(viewer, recordingFile(), this); 

    	    if(offset != 0) {
    	    	player.setStartOffset(offset);
    	    	player.setUseStartOffset(true);
    	    }

    		Thread playBackThread = new Thread(player);
    		
    		playBackThread.setPriority(Thread.NORM_PRIORITY);
    		playBackThread.start();
    	}
    }

    /**
     * Play starts or resumes playback and pause holds it, chosen by the current play-button
     * caption; the caption itself changes only when the player calls onPlayInit, onPlayStarted or
     * onPlayPaused back.
     */
    public void togglePlay() {   	
    	String playCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.playCaption");
    	String pauseCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pauseCaption");
    	
    	if(playButtonCaption.equals(playCaption)) {
    		// An existing paused player is resumed rather than replaced, keeping its position.
    		if(player != null) {
    			player.resume();
    		}
    		else {
		    	player = new AudioPlayer(viewer, recordingFile(), this); 
		    		
	    		Thread playBackThread = new Thread(player);
	    		
	    		playBackThread.setPriority(Thread.NORM_PRIORITY);
	    		playBackThread.start();
    		}
    	}
    	else if(playButtonCaption.equals(pauseCaption)) {
    		if(player != null) {
    			player.pause();
    		}
    	}
    }

    /**
     * Stops both workers with false passed to stop, whereas appendRecording and the others stop
     * the player with true before recording.
     */
    public void pauseAll() {
    	if(recorder != null) {
    		recorder.stop(false);
    	}
    	
    	if(player != null) {
    		player.stop(false);
    	}
    }

    /**
     * Records onto the end of the existing file (mode 1); if a recording is already running, it
     * pauses it through toggleRecord instead.
     */
    public void appendRecording() {    	
    	String pauseCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pauseCaption");
    	
    	if(recordCaption.equals(pauseCaption)) {
    		toggleRecord();
    	}
    	else {
	    	try {
        		recorder = new AudioRecorder(viewer, studyPanel, recordingFile(), this);
				
	            if(recordingFile().exists()) {
	            	// Any playback is stopped before recording so the player and the recorder do
	            	// not use the file at the same time.
	            	recorder.setMode(1);
	            	
	            	if(player != null) {
	            		player.stop(true);
	            	}
	            }
	            
	    		Thread recordThread = new Thread(recorder);
	    		
	    		recordThread.setPriority(Thread.NORM_PRIORITY);
	    		recordThread.start();
	    	}
	    	catch(Exception ex) {	    		
	    		ex.printStackTrace();
	    	}
    	}
    }
	
    /**
     * Records into the existing file at the player's current position (mode 2). Without a player,
     * no mode or insert point is set and the recorder uses its own defaults.
     */
    public void insertRecording() {
    	String pauseCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pauseCaption");
    	
    	if(recordCaption.equals(pauseCaption)) {
    		toggleRecord();
    	}
    	else {
	    	try {
	    		recorder = new AudioRecorder(viewer, studyPanel, recordingFile(), this);
	    		
	            if(recordingFile().exists()) {	            	
	            	if(player != null) {
	            		recorder.setMode(2);
	            		// The insert point is read before the player is stopped, while the player
	            		// still holds its position.
	            		recorder.setInsertPosition(player.getInsertPosition());
	            		
	            		player.stop(true);
	            	}
	            }
	            
	    		Thread recordThread = new Thread(recorder);
	    		
	    		recordThread.setPriority(Thread.NORM_PRIORITY);
	    		recordThread.start();
	    	}
	    	catch(Exception ex) {
	    		ex.printStackTrace();
	    	}
    	}
    }
	
    /**
     * Records over the existing file (mode 0) from the player's position, or from 0 when nothing
     * is playing.
     */
    public void overwriteRecording() {	
    	String pauseCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pauseCaption");
    	
    	if(recordCaption.equals(pauseCaption)) {
    		toggleRecord();
    	}
    	else {
	    	try {
	            recorder = new AudioRecorder(viewer, studyPanel, recordingFile(), this);
	            
	            if(recordingFile().exists()) { //overwrite by user
	            	recorder.setMode(0);
	            	
	            	if(player != null) {
	            		recorder.setInsertPosition(player.getInsertPosition());
	            		
	            		player.stop(true);
	            	}
	            	else {
	            		recorder.setInsertPosition(0L);
	            	}
	            }
	    		
	    		Thread recordThread = new Thread(recorder);
	    		
	    		recordThread.setPriority(Thread.NORM_PRIORITY);
	    		recordThread.start();
	    	}
	    	catch(Exception ex) {
	    		ex.printStackTrace();
	    	}
    	}
    }

    /**
     * Jumps 5 s ahead but stops 1 s before the end: at 38,000 ms of a 42,000 ms file the target
     * 43,000 is capped to 41,000.
     */
    public void skipForward() {
    	long pos = 0;
    	long len = 0;
    	
    	if(player != null) {
	    	pos = player.getPosition();
	    	pos += 5000; // 5 seconds forward
	    	
	    	len = player.getDuration();
	
	    	if(pos > (len - 1000)) {
	    		pos = (len - 1000); // move to end
	    	}
	    	
	    	player.seek(pos);
    	}
    }
    
    /**
     * Jumps 5 s back, clamped at the start: from 3,000 ms the target -2,000 becomes 0.
     */
    public void skipBackward() {
    	long pos = 0;
    	
    	if(player != null) {
	    	pos = player.getPosition();
	    	pos -= 5000; // 5 seconds backward
	    	
	    	if(pos < 0) {
	    		pos = 0; // move to start
	    	}
	    	
	    	player.seek(pos);
    	}
    }
    
    public void seekToStart() {
    	if(player != null) {
	    	player.seek(0L);
    	}
    }
    
    /**
     * Pauses playback first if it is running, then seeks to one second before the end, e.g. 41,000
     * ms of a 42,000 ms file.
     */
    public void seekToEnd() {      
    	String playCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.playCaption");
    	String pauseCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pauseCaption");
    	
    	long pos = 0;
    	long len = 0;
    	
    	if(isPlayEnabled() && playButtonCaption.equals(pauseCaption)) { // pause during seek
    		togglePlay();
    	}
    	
    	if(player != null) {
	    	len = player.getDuration();
	    	
	    	pos = (len - 1000); // ~to end
		    	
	    	player.seek(pos);
    	}
    }

    /**
     * Recorder and player callbacks: each one updates the captions, icons and
     * control flags, then refreshes the controls and the status text.
     */
    @Override
    public void onRecordInit() {
		// While the recorder is starting up everything is disabled, and the record button already
		// shows pause so a second press will pause.
		recordCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pauseCaption");
		
		secondaryIcon = pauseIcon;
		
    	hasRecording = false;
    	canRecord = false;
    	isRecording = false;
		canStop = false;
		canPlay = false;
		playing = false;
		
		refreshControls(false);
		
        setStatus(ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.initializingStatusLabel"));
    }

    @Override
    public void onRecordStarted() {
		// During recording only the record or pause action stays enabled; isRecording turns on the
		// stop action in refreshControls.
		recordCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pauseCaption");
		
		secondaryIcon = pauseIcon;
		
    	hasRecording = false;
    	canRecord = true;
    	isRecording = true;
		canStop = false;
		canPlay = false;
		playing = false;
		
		refreshControls(false);
		
        setStatus(ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.recordingStatusLabel"));
    }
    
    @Override
    public void onRecordStopped() {
		// Clearing the recorder makes the next append, insert or overwrite create a new one, and
		// the file check decides the "present" label.
		recorder = null;
		
		if(recordingFile().exists()) {
			hasRecording = true;
			
			presentLabel = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.voiceRecPresentYesOptionLabel");
		}
		else {
			hasRecording = false;
			
			presentLabel = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.voiceRecPresentNoOptionLabel");
		}
		
		recordCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.startRecordingCaption");
		
		secondaryIcon = recordIcon;
		
    	canRecord = true;
    	isRecording = false;
		canStop = true;
		canPlay = true;
		playing = false;
		
		refreshControls(false);
		
        setStatus(ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.idleStatusLabel"));
    }

    @Override
    public void onRecordTick(long milliseconds) {
    	// Recorder ticks carry no total length, so -1 is passed as the duration; updateDisplay
    	// only applies a positive duration to the slider.
    	setPlaybackPosition(milliseconds, -1L, true);
    	
        updateDisplay();
    }

    @Override
    public void onFilesProcessing() {
    	// Locks every control while the recorder merges or writes its files; onRecordReady enables
    	// them again.
    	hasRecording = false;
		canRecord = false;
		isRecording = false;
		canStop = false;
		canPlay = false;
		playing = false;
		
		refreshControls(false);
		
        setStatus(ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.filesProcessingStatusLabel"));
    }

    @Override
    public void onRecordReady() {	
		// Re-reads the file after processing, since a merge may have created the first recording
		// or replaced it.
		if(recordingFile().exists()) {
			hasRecording = true;
			
			presentLabel = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.voiceRecPresentYesOptionLabel");
		}
		else {
			hasRecording = false;
			
			presentLabel = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.voiceRecPresentNoOptionLabel");
		}
		
		canRecord = true;
		isRecording = false;
		canStop = true;
		canPlay = true;
		playing = false;
		
		refreshControls(false);
		
        setStatus(ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.idleStatusLabel"));
    }

    @Override
    public void onPlayInit() {
		// During player start-up all controls are disabled, and the play button already shows
		// pause.
		playButtonCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pauseCaption");
		
		primaryIcon = pauseIcon;
		
		hasRecording = false;
		canRecord = false;
		isRecording = false;
		canStop = false;
		canPlay = false;
		playing = false;
		
		refreshControls(false);
		
        setStatus(ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.initializingStatusLabel"));
    }

    @Override
    public void onPlayStarted() {
		playButtonCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pauseCaption");
		
		primaryIcon = pauseIcon;
		
		// Playback reuses isRecording to enable the stop action, while record stays disabled until
		// playback pauses or ends.
		hasRecording = true;
		canRecord = false;
		isRecording = true;
		canStop = false;
		canPlay = true;
		playing = true;
		
		refreshControls(false);
		
        setStatus(ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.playingStatusLabel"));
    }

    @Override
    public void onPlayPaused() {
    	// Paused playback allows recording again (used for insert or overwrite at this position),
    	// but stop is disabled.
    	String playCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.playCaption");
    	
		playButtonCaption = playCaption;
		
		primaryIcon = playIcon;
		
		hasRecording = true;
		canRecord = true;
		canStop = false;
		canPlay = true;
		
		refreshControls(false);
		
        setStatus(ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.pausedStatusLabel"));
    }

    @Override
    public void onPlayStopped() {
		// Dropping the player means the next play starts a new one from the beginning, and insert
		// is no longer offered in toggleRecord.
		player = null;
		
		playButtonCaption = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.playCaption");
		primaryIcon = playIcon;
		
		hasRecording = true;
		canRecord = true;
		isRecording = false;
		canStop = true;
		canPlay = true;
		playing = false;
		
		refreshControls(false);
		
        setStatus(ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.idleStatusLabel"));
    }

    @Override
    public void onPlayTick(long currentMilliseconds, long totalMilliseconds) {    	
    	setPlaybackPosition(currentMilliseconds, totalMilliseconds, false);
    	
        updateDisplay();
    }

    /**
     * Builds <cache folder>/Audio/Study_<study instance UID>.wav; startDownload builds the same
     * path separately, so the two must stay in step.
     */
    final File recordingFile() {
    	String audioStorageRoot = ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath() + "/Audio";
    	
    	File audioStorage = new File(audioStorageRoot);
    	
    	File importedReportFile = new File(audioStorage, "Study_" + study.getStudyInstanceUid() + ".wav");
    	
    	return importedReportFile;
    }

    public int sliderValue() {
    	return positionSlider.getValue();
    }
    
    /**
     * Callers set phase 1 to mark a pending download, so that showMessage accepts the downloader's
     * completion.
     */
    public void setPhase(int phase) {
    	this.phase = phase;
    }
    
    public void setStudy(DataSet study) {
    	this.study = study;
    }
    
    public void setNeedsDownload(boolean needsDownload) {
    	this.needsDownload = needsDownload;
    }
    
    public void setReadOnly(boolean readOnly) {
    	this.readOnly = readOnly;
    }
    
    public void setSourceId(String sourceId) {
    	this.sourceId = sourceId;
    }
    
    /**
     * If the file is already cached, completion is signalled at once through showMessage;
     * otherwise a downloader thread fetches the audio/wav item for sourceId into the same path and
     * reports back later.
     */
    private void startDownload() {
    	String audioStorageRoot = ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath() + "/Audio";
    	
    	File importedReportFile = new File(audioStorageRoot, "Study_" + study.getStudyInstanceUid() + ".wav");
    	
    	if(importedReportFile.exists()) {
    		showMessage("REPORT_DOWNLOADER_THREAD");
    	}
    	else {
	    	this.downloader = new ReportDownloader(viewer, studyPanel, this);
	    	downloader.setListener(this);
	
	    	// The mode, extra parameter, query and target path together tell the downloader to
	    	// fetch the audio for this source and write it to the cache file.
	    	downloader.setMode(1);
	    	downloader.setExtraParam("audio/wav");
	    	downloader.setQuery(sourceId);
	    	downloader.setSecondaryParam(importedReportFile.getAbsolutePath());
	
	    	Thread downloaderThread = new Thread(downloader);
	    	downloaderThread.setPriority(Thread.NORM_PRIORITY);
	
	    	downloaderThread.start();
    	}
    }

    @Override
    public void showError(String remCode) {    	
    	// Each worker failure only refreshes the viewer's action states; any other code is
    	// ignored.
    	if(remCode.equals("ST_STATUS_UPDATER_THREAD")) {
        	viewer.getHelpCommands().updateActionStates();
    	}
    	else if(remCode.equals("REPORT_DOWNLOADER_THREAD")) {
        	viewer.getHelpCommands().updateActionStates();
    	}
    	else if(remCode.equals("ST_STATUS_RETR_THREAD")) {
        	viewer.getHelpCommands().updateActionStates();
    	}
    }

    @Override
    public void showMessage(String remCode) {
    	// A finished status update re-enables OK in phase 2, on the event thread, and always
    	// refreshes the action states through the finally block.
    	if(remCode.equals("ST_STATUS_UPDATER_THREAD")) {
        	try {
        		if(phase == 2) {
                	SwingUtilities.invokeLater(
                			new Runnable() {
                				public void run() {
				    				okButton.setEnabled(true);
                				}
                			}
            		);
        		}
        	}
        	catch(Exception ex) {
        		ex.printStackTrace();
        	}
        	finally {
            	viewer.getHelpCommands().updateActionStates();
        	}
    	}
    	else if(remCode.equals("REPORT_DOWNLOADER_THREAD")) {
        	try {
        		// Ignored unless a download is pending in phase 1, so a repeated completion cannot
        		// reset a dialog that is already ready.
        		if(phase != 1)
        			return;
        		
        		phase = 2;
        		
        		canRecord = true;
        		canStop = true;
        		canPlay = true;
        		
	            if(recordingFile().exists()) {
	            	// The duration is read from the WAV header; if that fails, the old duration is
	            	// kept and the slider maximum stays as it was.
	            	try {
	            		position = 0;
	            		duration = AudioPlayer.readDuration(recordingFile());
	            	}
	            	catch(Exception ex) {
	            	}
	    			
	            	hasRecording = true;
	            	
	    			presentLabel = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.voiceRecPresentYesOptionLabel");
	            	
	            	positionFromFile = false;
	            }
	            else {
	            	hasRecording = false;
	            	
	    			presentLabel = ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.voiceRecPresentNoOptionLabel");
	            }
            	
            	// Passing true also redraws the time label, which shows 00:00:00 after the
            	// position reset.
            	refreshControls(true);
        	}
        	catch(Exception ex) {
        		ex.printStackTrace();
        	}
        	finally {
            	viewer.getHelpCommands().updateActionStates();
        	}
    	}
    	else if(remCode.equals("ST_STATUS_RETR_THREAD")) {
    	}
    }
    
    /**
     * Stores the text and schedules another full refresh, so each callback that sets a status ends
     * up with two queued refreshes.
     */
    public void setStatus(String statusText) {
    	this.statusText = statusText;
    	
    	refreshControls(false);
    }
    
    /**
     * Only stores values; the ticking callbacks call updateDisplay right after to show them.
     */
    public void setPlaybackPosition(long position, long duration, boolean fromRecorder) {
    	this.position = position;
    	this.duration = duration;
    	this.positionFromFile = fromRecorder;
    }
    
    /**
     * Copies the shared state to the widgets in a single event-thread task, so the workers can
     * call it from any thread; the duration label is redrawn only on request.
     */
    public void refreshControls(boolean resetDurationTimeLabel) {  	
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {		
				voiceNoLabel.setText(presentLabel);
				
				recordButton.setIcon(secondaryIcon);
				recordButton.setText(recordCaption);
				
				stopButton.setIcon(stopIcon);
				stopButton.setText(ServiceLocator.getResources().getString("dictateFrame.voiceRecPanel.stopRecordingCaption"));
				
				playButton.setIcon(primaryIcon);
				playButton.setText(playButtonCaption);
				
				statusValue.setText(statusText);
				
				// A zero duration keeps the old slider maximum rather than collapsing the slider.
				if(duration != 0) {
					positionSlider.setMaximum((int) duration);
				}
				
				// Skipped while the user holds or drags the slider, so a tick cannot move the
				// thumb under the mouse.
				if(!positionSlider.getValueIsAdjusting() && !draggingSlider) {
					positionSlider.setValue((int) position);
				}
				
				if(!canRecord)
					recordAction.setEnabled(false);
				else
					recordAction.setEnabled(true);
				
				if(!isRecording)
					stopAction.setEnabled(false);
				else
					stopAction.setEnabled(true);
				
				if(!canPlay)
					playAction.setEnabled(false);
				else
					playAction.setEnabled(true);
				
				// OK follows hasRecording, so saving is only possible once a recording exists.
				if(!hasRecording)
					okButton.setEnabled(false);
				else
					okButton.setEnabled(true);
			}
		});
		
		if(resetDurationTimeLabel) {
			updateDisplay();
		}
    }
    
    /**
     * Formats the position as HH:MM:SS and syncs the slider on the event thread. For example,
     * 3,725,000 ms gives 3,725 s, then 62 min and 5 s, then 1 h and 2 min, shown as 01:02:05.
     */
    public void updateDisplay() {
    	DictationDialog dd = this;
    	
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {	
		    	// update duration time label encoding recording time with HH:MM:SS
				long seconds = 0;
				long minutes = 0;
				long hours = 0;
		
				seconds = dd.position / 1000;
				minutes = seconds / 60;
				seconds = seconds % 60;
				hours = minutes / 60;
				minutes = minutes % 60;
		
				String time = "";
		
				// Each part is zero-padded to two digits; hours above 99 simply take more digits.
				if (hours < 10) {
					time += "0";
				}
				time += hours;
				time += ":";
		
				if (minutes < 10) {
					time += "0";
				}
				time += minutes;
				time += ":";
		
				if (seconds < 10) {
					time += "0";
				}
				time += seconds;
		
				durationValue.setText(time);
						
				// Only a positive duration changes the maximum, which filters out the -1 sent by
				// recorder ticks.
				if(dd.duration > 0) {
					positionSlider.setMaximum((int) dd.duration);
				}
				
				if(!positionSlider.getValueIsAdjusting() && !dd.draggingSlider)
					positionSlider.setValue((int) dd.position);
			}
		});
    }
    
    /**
     * Asks for confirmation, then locks the dialog and starts a status-updater thread that marks
     * the dictation state on the server and uploads the WAV if one exists.
     */
    public void saveDictation() {
    	if(GUIUtil.showQuestionDialog(
    			this,
    			ServiceLocator.getResources().getString("msg.dlg.confirmSaveDictation.msg"), 
    			ServiceLocator.getResources().getString("msg.dlg.generic.title"), 
    			JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
    		return;
    	
		exitMode = 0;
		
		File f = recordingFile();
		
		// Whether a recording file exists decides both the dictation status flag and whether a
		// file is attached.
		boolean isFileDictationFinal = false;
		
		if(f.exists())
			isFileDictationFinal = true;
		
    	// Clearing the flags and disabling every action blocks further recording or saving while
    	// the thread runs; completion comes back through showMessage.
    	canRecord = false;
    	canStop = false;
    	canPlay = false;
    	hasRecording = false;
    	
    	setActionsEnabled(false);
		
		// The patient, study and AE title values identify the study to the server.
		String patientId = study.getPatientId();
		String issuerOfPatientId = study.getPatientIdIssuer();
		String studyInstanceUid = study.getStudyInstanceUid();
		String accessionNumber = study.getAccessionNumber();
		String callingAeTitle = study.getAlternateValue();
		String calledAeTitle = study.getAlternateValue2();
		
		saver = new StudyStatusUpdater(viewer, studyPanel);
	
		saver.setParentDialog(this);
		saver.setListener(this);
		saver.setPatientId(patientId);
		saver.setIssuerOfPatientId(issuerOfPatientId);
		saver.setStudyInstanceUid(studyInstanceUid);
		saver.setAccessionNumber(accessionNumber);
		saver.setCallingAeTitle(callingAeTitle);
		saver.setCalledAeTitle(calledAeTitle);
		saver.setQueryMode(0);
		
		// Only the second status is set, to "true" or "false" for whether a recording exists;
		// every other status is passed as "asis" to stay unchanged.
		saver.setStudyStatuses(
				"asis",
				"" + isFileDictationFinal,
				"asis",
				"asis",
				"asis",
				"asis",
				"asis"
		);

		// The compression choice comes from the checkbox, which defaults to the user's
		// stream-compression setting.
		saver.setCompressed(compressionCheck.isSelected());
		
		if(isFileDictationFinal) {
			saver.setVocReportFile(f.getAbsolutePath());
		}
		
		Thread threadSaver = new Thread(saver);
		threadSaver.setPriority(Thread.NORM_PRIORITY);
		threadSaver.start();

	}
	
    /**
     * Deletes any recording, so nothing stays in the cache, then closes the dialog through
     * dispose.
     */
    public void discardDictation() {
    	exitMode = 1;
    	
		File f = recordingFile();	
		
		if(f.exists()) {
			f.delete();
		}
		
		dispose();
    }

	/**
	 * The per-image listener moves from the old panel to the new one, so onImageChanged only
	 * reports the panel that is selected now.
	 */
	@Override
	public void selectedImageDisplayPanelChanged(ImagePanel oldPanel, ImagePanel newPanel) {
		if(oldPanel != null) {
			oldPanel.removeListener2(this);
		}
		
		if(newPanel != null) {
			newPanel.addListener2(this);
		}
		
		// Re-checks at once so the warning reflects the newly selected panel, not the previous
		// one.
		checkStudyMismatch();
    }

	/**
	 * Hover changes, study-panel changes and tiling changes do not affect the dictation, so these
	 * callbacks do nothing.
	 */
	@Override
	public void hoverImageDisplayPanelChanged(ImagePanel oldPanel, ImagePanel newPanel) {
		
    }

	@Override
	public void displayedImageChangedInStudyPanel(
			StudyDisplayPanel studyDisplayPanel,
			SeriesDisplayPanel seriesPanel,
			ImagePanel imageDisplayPanel,
			DicomImage oldImage,
			DicomImage newImage) {
		
	}

	@Override
	public void displayedViewingSeriesChangedInStudyPanel(
			StudyDisplayPanel studyDisplayPanel,
			SeriesDisplayPanel seriesPanel,
			Series oldSeries,
			Series newSeries) {
		
	}

	@Override
	public void seriesTilingChangedInStudyPanel(
			StudyDisplayPanel studyDisplayPanel,
			int oldRows,
			int oldColumns,
			int rows,
			int columns) {
		
	}

	@Override
	public void studyDisplayPanelAdded(StudyDisplayPanel studyDisplayPanel) {
		
	}

	@Override
	public void studyDisplayPanelRemoved(StudyDisplayPanel studyDisplayPanel) {
		
	}
	
	@Override
	public synchronized void onImageChanged(ImagePanel imgDisplayPanel, DicomImage oldImage, DicomImage newImage) {
		checkStudyMismatch();
	}
	
	/**
	 * Panel changes and removals need no action here; the selection callback above already moves
	 * the listener.
	 */
	@Override
	public synchronized void onPanelChanged(ImagePanel imgDisplayPanel) {
		
	}
	
	@Override
	public synchronized void onPanelRemoved(ImagePanel imgDisplayPanel) {
		
	}

	/**
	 * Builds the widgets and both group layouts. The header texts come from the session
	 * configuration, while refreshState and the callbacks use the service resources.
	 */
	private void initComponents() {
        patientLabel = new JLabel();
        patientValue = new JLabel();
        studyDescrValue = new JLabel();
        studyDescrLabel = new JLabel();
        warningLabel = new JLabel();
        voicePanel = new JPanel();
        recordPresentLabel = new JLabel();
        voiceNoLabel = new JLabel();
        recordButton = new JButton();
        stopButton = new JButton();
        playButton = new JButton();
        statusLabel = new JLabel();
        statusValue = new JLabel();
        durationLabel = new JLabel();
        durationValue = new JLabel();
        positionSlider = new JSlider();
        okButton = new JButton();
        cancelButton = new JButton();
        compressionLabel = new JLabel();
        compressionCheck = new JCheckBox();

        // Window closing is handled by this dialog's own listener, which calls dispose so the mode
        // release, action unbinding and listener removal run.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(this);

        patientLabel.setFont(patientLabel.getFont().deriveFont(patientLabel.getFont().getStyle() | java.awt.Font.BOLD));
        patientLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.patientLabel"));

        patientValue.setText("<none>");
        // Placeholders are overwritten at once with the patient's name, ID, sex and birth date and
        // with the study description and date.
        patientValue.setText(PersonNameElement.format(study.getPatientName())+ " [ID = " + study.getPatientId() + "]" + ", " + study.getPatientSex() + ", " + DateFormatter.format(study.getPatientBirthDate()));

        studyDescrValue.setText("<none>");
        studyDescrValue.setText(study.getStudyDescription() + " [Date: " + DateFormatter.format(study.getStudyDate()) + "]");

        studyDescrLabel.setFont(studyDescrLabel.getFont().deriveFont(studyDescrLabel.getFont().getStyle() | java.awt.Font.BOLD));
        studyDescrLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.studyDescrLabel"));

        warningLabel.setFont(warningLabel.getFont().deriveFont(warningLabel.getFont().getStyle() | java.awt.Font.BOLD));
        // The warning label starts empty and red; checkStudyMismatch fills it with the warning
        // text and icon.
        warningLabel.setForeground(new java.awt.Color(255, 0, 0));

        java.lang.String s;

		if(readOnly)
			s = imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.readOnlyFrameTitle");
		else
			s = imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.frameTitle");

		// The border title follows the same read-only and normal titles as the dialog itself.
		voicePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(s));

        recordPresentLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.voiceRecPanel.voiceRecPresentLabel"));

        voiceNoLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.voiceRecPanel.voiceRecPresentNoOptionLabel"));

        // The action is set before the icon and text, because setAction replaces a button's text
        // and icon with the action's own properties.
        recordButton.setAction(recordAction);

        recordButton.setIcon(recordIcon);
        recordButton.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.voiceRecPanel.startRecordingCaption"));

        stopButton.setAction(stopAction);

        stopButton.setIcon(stopIcon);
        stopButton.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.voiceRecPanel.stopRecordingCaption"));

        playButton.setAction(playAction);

        playButton.setIcon(playIcon);
        playButton.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.voiceRecPanel.playCaption"));

        statusLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.voiceRecPanel.statusLabel"));

        statusValue.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.voiceRecPanel.idleStatusLabel"));

        durationLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.voiceRecPanel.durationLabel"));

        durationValue.setText("00:00:00");

        // The slider starts disabled, and onSliderPressed and onSliderReleased act only while it
        // is enabled.
        positionSlider.setEnabled(false);
        // A mouse listener, rather than a change listener, gives the dialog the press and release
        // points it needs to jump to a clicked position and seek once on release.
        positionSlider.addMouseListener(this);

        javax.swing.GroupLayout voicePanelLayout = new javax.swing.GroupLayout(voicePanel);

        voicePanel.setLayout(voicePanelLayout);

        voicePanelLayout.setHorizontalGroup(
            voicePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(voicePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(voicePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(voicePanelLayout.createSequentialGroup()
                        .addComponent(statusLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(statusValue))
                    .addGroup(voicePanelLayout.createSequentialGroup()
                        .addComponent(recordPresentLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(voiceNoLabel))
                    .addGroup(voicePanelLayout.createSequentialGroup()
                        .addComponent(recordButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(stopButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(playButton))
                    .addGroup(voicePanelLayout.createSequentialGroup()
                        .addComponent(durationLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(durationValue))
                    .addComponent(positionSlider, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The record, stop and play buttons share one width and height so they do not resize when
        // their captions change.
        voicePanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {playButton, recordButton, stopButton});

        voicePanelLayout.setVerticalGroup(
            voicePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(voicePanelLayout.createSequentialGroup()
                .addGroup(voicePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(recordPresentLabel)
                    .addComponent(voiceNoLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(voicePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(recordButton)
                    .addComponent(stopButton)
                    .addComponent(playButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(voicePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(statusLabel)
                    .addComponent(statusValue))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(voicePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(durationLabel)
                    .addComponent(durationValue))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(positionSlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        voicePanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {playButton, recordButton, stopButton});

        // OK is driven by the save action and hidden in read-only mode, where nothing can be
        // saved.
        okButton.setAction(saveAction);
        okButton.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.okCaption"));
        okButton.setVisible(!readOnly);

        cancelButton.setAction(cancelAction);
        cancelButton.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("frame.generic.cancelCaption"));

        compressionLabel.setFont(compressionLabel.getFont().deriveFont(compressionLabel.getFont().getStyle() | java.awt.Font.BOLD));
        compressionLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.streamCompressionLabel"));
        // The compression option is shown only when the server settings enable the connection
        // dialog and the dialog is editable.
        compressionLabel.setVisible(imageviewer.settings.ServerSettings.getInstance().showConnectionDialog && !readOnly);

        compressionCheck.setSelected(imageviewer.settings.UserSettings.getInstance().dcmStreamCompEnabled);
        compressionCheck.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("dictateFrame.streamCompressionCaption"));
        compressionCheck.setMargin(new java.awt.Insets(0, 2, 0, 2));
        compressionCheck.setVisible(imageviewer.settings.ServerSettings.getInstance().showConnectionDialog && !readOnly);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());

        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(warningLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(voicePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(okButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(studyDescrLabel)
                            .addComponent(patientLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(patientValue, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(studyDescrValue, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(compressionCheck))
                            .addComponent(compressionLabel))
                        .addGap(0, 260, Short.MAX_VALUE)))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(patientValue)
                    .addComponent(patientLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(studyDescrValue)
                    .addComponent(studyDescrLabel))
                .addGap(18, 18, 18)
                .addComponent(warningLabel)
                .addGap(18, 18, 18)
                .addComponent(voicePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(compressionLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(compressionCheck)
                .addGap(18, 18, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {cancelButton, okButton});

        // Sizing by pack suits a dialog that is not resizable.
        pack();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Only presses and releases on the position slider matter; all other mouse events are ignored.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		Object source = e.getSource();
		
	    if (source == positionSlider) {
	    	onSliderPressed(e);
	    }
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Object source = e.getSource();
		
	    if (source == positionSlider) {
	    	onSliderReleased(e);
	    }
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	/**
	 * Closed and opened events only reach hooks that currently do nothing.
	 */
	@Override
	public void windowClosed(WindowEvent e) {
		Object source = e.getSource();
		
	    if (source == this) {
	    	onWindowGone(e);
	    }
	}

	/**
	 * The close box disposes the dialog directly, which leaves any recording file in place, unlike
	 * discardDictation.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		Object source = e.getSource();
		
	    if (source == this) {
	    	closeDialog(e);
	    }
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
		Object source = e.getSource();
		
	    if (source == this) {
	    	onWindowShown(e);
	    }
	}

    /**
     * Marks a drag and moves the thumb straight to the click point: with a range of 0 to 60,000
     * ms, a click at x = 50 on a 200-pixel slider gives 0.25 and so 15,000.
     */
    private void onSliderPressed(MouseEvent event) {
    	// Press and release synchronize on the slider so the drag flag and value change together.
    	synchronized (positionSlider) {
    		draggingSlider = true;
    		
	    	if(positionSlider.isEnabled()) {
	    		int min = positionSlider.getMinimum();
	    		int max = positionSlider.getMaximum();
	    		double val = 1.0 * event.getX()/ positionSlider.getWidth();
	    		int newVal = (int) (min + (max - min) * val);
	
	    		positionSlider.setValue(newVal);
	    	}
    	}
    }

	/**
	 * On release, playback seeks to the slider value, which is in milliseconds because the slider
	 * maximum is the duration; without a player the value is only kept. The drag flag is cleared
	 * afterwards in either case.
	 */
	private void onSliderReleased(MouseEvent event) {
    	synchronized (positionSlider) {
	    	if(positionSlider.isEnabled()) {
	    		int sliderValue = sliderValue();
	    		
	            if(player != null) {
	            	player.seek(sliderValue);
	            }
	    	}
	    	
	    	draggingSlider = false;
    	}
	}
	
	/**
	 * Disposing both releases the help-command mode and unbinds the shared actions.
	 */
	private void closeDialog(WindowEvent event) {
        dispose();
    }

    private void onWindowShown(WindowEvent event) {
    	if(this.readOnly) {
    	}
    }

    private void onWindowGone(WindowEvent event) {
    	if(this.readOnly) {
    	}
    }
}
