/*
 * Lets the user pick one of the DICOM printers configured in UserSettings, adjust film session
 * options and send the controller's layout to that printer as a PrintSCU job. The constructor
 * fills the printer combo and copies that printer's defaults into the session controls; picking
 * another printer repeats the copy. Print pushes the session choices into the controller, saves
 * printer, color and request level back to UserSettings, and starts the job on its own thread. The
 * job reports through the ProgressListener callbacks, which are posted to the event thread as
 * PrintStartTask, PrintProgressTask and PrintCompletionTask; those tasks share printJob,
 * progressDialog and both buttons through package-private fields.
 */
package imageviewer.print;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.hanging.DicomPrinter;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;

import java.awt.event.ActionListener;

import elrono.AppSettings;
import elrono.progress.ProgressListener;
import elrono.protocol.scus.PrintSCU;
import elrono.resources.ServiceLocator;

/**
 * Serves as the action listener of the printer combo and both buttons, and as the progress
 * listener of every PrintSCU it starts.
 */
public class PrintDialog extends javax.swing.JDialog implements ActionListener, ProgressListener{
	
	/** Creates new form PrintDialog */
	public PrintDialog(PrintLayoutPanel2 controller, boolean modal) {
		
		// The owner frame comes from the context's screen panel, so the controller's context must
		// already hold one when the dialog is built.
		super(controller.getContext().getScreenPanel().getOwnerFrame(), modal);
        this.controller = controller;
        viewer = controller.getContext().getViewer();
        session = controller.getContext().getScreenPanel();
		// The components must exist before the printer list is filled and Print is made the
		// default button, so that Enter starts printing.
		initComponents();
		this.getRootPane().setDefaultButton(printButton);
		
		// Fill the combo first so that applySelectedPrinter finds a selection to copy from.
		populatePrinterList();
		// With no configured printers nothing is selected, and the session controls keep their
		// initial values: MED priority, the first medium and destination, and one copy.
		applySelectedPrinter();
        // pack() inside initComponents has already fixed the size, so the dialog can be centered
        // over its owner here.
        this.setLocationRelativeTo(getOwner());
	}

	/**
	 * Rebuilds the combo from the configured printers and selects the one whose name equals the
	 * saved dicomPrintSelPrinter. If none matches, the first printer is chosen; an empty list
	 * leaves no selection.
	 */
	private void populatePrinterList() {
		printerCombo.removeAllItems();
		// Stays -1 when no printer name matches the saved one.
		int selIdx = -1;
		for(int i=0; i<UserSettings.getInstance().dicomPrinters.getPrinterCount(); i++) {
			printerCombo.addItem(UserSettings.getInstance().dicomPrinters.getPrinter(i));
			// The loop keeps running after a match, so if two printers share the saved name the
			// later one is selected; for example, matches at 1 and 3 give index 3.
			if (UserSettings.getInstance().dicomPrinters.getPrinter(i).getName().equals(UserSettings.getInstance().dicomPrintSelPrinter))
				selIdx = i;
		}
		
		if (selIdx >= 0) {
			printerCombo.setSelectedIndex(selIdx);
		} else if (printerCombo.getItemCount() > 0) {
			printerCombo.setSelectedIndex(0);
		}
	}
	
	/**
	 * Copies the selected printer's color support, priority, medium type, film destination and
	 * copy count into the session controls; it changes nothing when no printer is selected.
	 */
	private void applySelectedPrinter() {
		DicomPrinter printer = (DicomPrinter)printerCombo.getSelectedItem();
		if (printer != null) {
			// The color option is offered only for color printers. It is cleared on a switch to a
			// monochrome printer, so a tick from a previous printer cannot carry over into the
			// job.
			colorCheckBox.setEnabled(printer.isColor());
			if (!printer.isColor())
				colorCheckBox.setSelected(false);
			
			// These combos are not editable, so setSelectedItem selects only a value already in
			// their list. For example, a priority of MEDIUM, which is not among LOW, MED and HIGH,
			// leaves the previous choice in place.
			priorityCombo.setSelectedItem(printer.getPriority());
			mediumCombo.setSelectedItem(printer.getMediumType());
			filmDestCombo.setSelectedItem(printer.getFilmDestination());
			// The spinner is given an Integer because onPrintClicked casts its value back to
			// Integer.
			copiesSpinner.setValue(new Integer(printer.getCopies()));
			
		}
	}
	
	/**
	 * This method is called from within the constructor to initialize the dialog.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        spareGroup = new javax.swing.ButtonGroup();
        levelGroup = new javax.swing.ButtonGroup();
        printerPanel = new javax.swing.JPanel();
        printerLabel = new javax.swing.JLabel();
        printerCombo = new javax.swing.JComboBox<>();
        colorCheckBox = new javax.swing.JCheckBox();
        reqLevelLabel = new javax.swing.JLabel();
        filmSessionRadio = new javax.swing.JRadioButton();
        filmBoxRadio = new javax.swing.JRadioButton();
        sessionPanel = new javax.swing.JPanel();
        priorityLabel = new javax.swing.JLabel();
        priorityCombo = new javax.swing.JComboBox<>();
        mediumLabel = new javax.swing.JLabel();
        mediumCombo = new javax.swing.JComboBox<>();
        filmDestLabel = new javax.swing.JLabel();
        filmDestCombo = new javax.swing.JComboBox<>();
        copiesLabel = new javax.swing.JLabel();
        copiesSpinner = new javax.swing.JSpinner();
        closeButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog as Close does, but leaves
        // dialogResult as it was.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(ServiceLocator.getResources().getString("dicomPrint.printDialogTitle")); // NOI18N
        setResizable(false);

        printerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dicomPrint.printerSelGroupTitle"))); // NOI18N

        printerLabel.setText(ServiceLocator.getResources().getString("dicomPrint.outputPrinterLabel")); // NOI18N

        // Every selection change in the printer combo comes back through actionPerformed and
        // reapplies that printer's defaults.
        printerCombo.addActionListener(this);

        colorCheckBox.setText(ServiceLocator.getResources().getString("dicomPrint.colorPrintLabel")); // NOI18N
        colorCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        reqLevelLabel.setText(ServiceLocator.getResources().getString("dicomPrint.printReqLevelLabel")); // NOI18N

        // Both radio buttons share levelGroup, so exactly one request level is selected, with film
        // session as the starting choice.
        levelGroup.add(filmSessionRadio);
        filmSessionRadio.setSelected(true);
        filmSessionRadio.setText(ServiceLocator.getResources().getString("dicomPrint.filmSessionLevelLabel")); // NOI18N
        filmSessionRadio.setMargin(new java.awt.Insets(2, 0, 2, 0));

        levelGroup.add(filmBoxRadio);
        filmBoxRadio.setText(ServiceLocator.getResources().getString("dicomPrint.filmBoxLevelLabel")); // NOI18N
        filmBoxRadio.setMargin(new java.awt.Insets(2, 0, 2, 0));

        javax.swing.GroupLayout printerPanelLayout = new javax.swing.GroupLayout(printerPanel);
        printerPanel.setLayout(printerPanelLayout);
        printerPanelLayout.setHorizontalGroup(
            printerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(printerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(printerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(printerPanelLayout.createSequentialGroup()
                        .addGroup(printerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(printerLabel)
                            .addComponent(reqLevelLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(printerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(printerPanelLayout.createSequentialGroup()
                                .addGroup(printerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(filmSessionRadio)
                                    .addComponent(filmBoxRadio))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(printerPanelLayout.createSequentialGroup()
                                .addComponent(printerCombo, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())))
                    .addGroup(printerPanelLayout.createSequentialGroup()
                        .addComponent(colorCheckBox)
                        .addContainerGap())))
        );

        // Giving both labels one width lines up the printer combo and the radio buttons in the
        // same column.
        printerPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {reqLevelLabel, printerLabel});

        printerPanelLayout.setVerticalGroup(
            printerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(printerPanelLayout.createSequentialGroup()
                .addGroup(printerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(printerLabel)
                    .addComponent(printerCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(printerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(reqLevelLabel)
                    .addComponent(filmSessionRadio))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filmBoxRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(colorCheckBox))
        );

        sessionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dicomPrinter.sessionGroupCaption"))); // NOI18N

        priorityLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.priorityLabel")); // NOI18N

        // These strings must equal the values a DicomPrinter returns for applySelectedPrinter to
        // pick them; index 1 makes MED the choice until a printer is applied.
        priorityCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "LOW", "MED", "HIGH" }));
        priorityCombo.setSelectedIndex(1);

        mediumLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.mediumTypeLabel")); // NOI18N

        // As with priority, a printer's medium type is selected only if it equals one of these
        // strings exactly.
        mediumCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "BLUE FILM", "CLEAR FILM", "PAPER", "MAMMO BLUE FILM", "MAMMO CLEAR FILM" }));

        filmDestLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.filmDestLabel")); // NOI18N

        // Destination values from a printer must likewise match one of these entries exactly,
        // including the BIN_1 to BIN_9 spelling.
        filmDestCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "PROCESSOR", "MAGAZINE", "BIN_1", "BIN_2", "BIN_3", "BIN_4", "BIN_5", "BIN_6", "BIN_7", "BIN_8", "BIN_9" }));

        copiesLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.numOfCopiesLabel")); // NOI18N

        // One copy by default; the spinner's default number model stores this as an Integer.
        copiesSpinner.setValue(1);

        javax.swing.GroupLayout sessionPanelLayout = new javax.swing.GroupLayout(sessionPanel);
        sessionPanel.setLayout(sessionPanelLayout);
        sessionPanelLayout.setHorizontalGroup(
            sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sessionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(priorityLabel)
                    .addComponent(mediumLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(priorityCombo, 0, 104, Short.MAX_VALUE)
                    .addComponent(mediumCombo, 0, 104, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 201, Short.MAX_VALUE)
                .addGroup(sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(filmDestLabel)
                    .addComponent(copiesLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(filmDestCombo, 0, 104, Short.MAX_VALUE)
                    .addComponent(copiesSpinner, javax.swing.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE))
                .addContainerGap())
        );

        // The four session inputs share one width, and each pair of labels below shares another,
        // so the two columns line up.
        sessionPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {filmDestCombo, mediumCombo, copiesSpinner, priorityCombo});

        sessionPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {mediumLabel, priorityLabel});

        sessionPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {filmDestLabel, copiesLabel});

        sessionPanelLayout.setVerticalGroup(
            sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sessionPanelLayout.createSequentialGroup()
                .addGroup(sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(sessionPanelLayout.createSequentialGroup()
                        .addGroup(sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(priorityLabel)
                            .addComponent(priorityCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(mediumLabel)
                            .addComponent(mediumCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(sessionPanelLayout.createSequentialGroup()
                        .addGroup(sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(filmDestLabel)
                            .addComponent(filmDestCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(sessionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(copiesLabel)
                            .addComponent(copiesSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        sessionPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {filmDestCombo, mediumCombo, copiesSpinner, priorityCombo});

        closeButton.setText(ServiceLocator.getResources().getString("dicomPrint.closeCaption")); // NOI18N
        // Both buttons report to actionPerformed, which tells them apart by source.
        closeButton.addActionListener(this);

        printButton.setText(ServiceLocator.getResources().getString("dicomPrint.printCaption")); // NOI18N
        printButton.addActionListener(this);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(printerPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(sessionPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(printButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeButton)))
                .addContainerGap())
        );

        // Print and Close are linked to one width here and to one height further down.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {closeButton, printButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(printerPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(sessionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(closeButton)
                    .addComponent(printButton))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {closeButton, printButton});

        // pack() sizes the non-resizable dialog to the layout's preferred size.
        pack();
    }//GEN-END:initComponents

	/**
	 * Dispatches on the event's source object; events from any other source are ignored.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		if (evt.getSource() == printerCombo) {
			onPrinterChanged(evt);
		} else if (evt.getSource() == closeButton) {
			onCloseClicked(evt);
		} else if (evt.getSource() == printButton) {
			onPrintClicked(evt);
		}
	}

	/**
	 * Pushes the session options into the controller, then
	 * starts the job on a new thread so the network exchange runs off the event thread. Returns at
	 * once; the outcome arrives through the progress callbacks.
	 */
	private void onPrintClicked(java.awt.event.ActionEvent evt) {							 

		// Set before the printer check, so a click with no printer selected still records 0.
		dialogResult = 0;

		DicomPrinter printer = (DicomPrinter)printerCombo.getSelectedItem();
		// With no printer there is nothing to send: no job is built and no settings are saved.
		if (printer == null)
			return;

		// The controller receives the session options before PrintSCU is constructed with it.
		controller.setMediumType((String)mediumCombo.getSelectedItem());
		controller.setPriority((String)priorityCombo.getSelectedItem());
		controller.setFilmDestination((String)filmDestCombo.getSelectedItem());
		controller.setNumberOfCopies(((Integer)copiesSpinner.getValue()).intValue());

		// A fresh PrintSCU is made for every click and configured from the selected printer's AE
		// title, host and port; its color flag comes from the checkbox.
		printJob = new PrintSCU(AppSettings.getInstance(), true, colorCheckBox.isSelected(), controller);
		printJob.setCalledAeTitle(printer.getAeTitle());
		printJob.setHost(printer.getHost());
		printJob.setPort(printer.getPort());

		// save settings to the user prefs
		UserSettings.getInstance().dicomPrintSelPrinter = printer.getName();
		UserSettings.getInstance().dicomPrintInColor = colorCheckBox.isSelected();
		// request level: 0 = film session, 1 = film box
		if(filmSessionRadio.isSelected()) {
			// The saved string and the numeric level are set in the same branch, so the stored
			// preference always matches the level requested; for example, choosing the film box
			// radio saves FilmBox and requests level 1.
			UserSettings.getInstance().dicomPrintLevel = "FilmSession";
			printJob.setRequestLevel(0);
		} else {
			UserSettings.getInstance().dicomPrintLevel = "FilmBox";
			printJob.setRequestLevel(1);
		}		

		// Registered before the thread starts, so the job's first callback already reaches this
		// dialog.
		printJob.setProgressListener(this);

		// The buttons are not disabled here; PrintStartTask does that once the job reports its
		// start.
		Thread jobThread = new Thread(printJob);
		jobThread.setPriority(Thread.NORM_PRIORITY);
		jobThread.start();
	}                                    

	private void onCloseClicked(java.awt.event.ActionEvent evt) {                                        
		// 1 marks the dialog as closed; dispose releases the window.
		dialogResult = 1;
		dispose();
	}                                       

	private void onPrinterChanged(java.awt.event.ActionEvent evt) {                                              
		// Keeps the session controls in step with the printer chosen in the combo.
		applySelectedPrinter();
   	}                                             
	
	@Override
	public void progressStarted(Object source, int maxNum, String message) {
		// The job calls this from its own thread, so the arguments are packed into a task and
		// handed to GUIUtil.runOnEventThread instead of touching Swing here.
		GUIUtil.runOnEventThread(new PrintStartTask(this, source, maxNum, message), false);
	}
	
	@Override
	public void progressChanged(Object source, int progress, String message) {
		// Updates are forwarded the same way; PrintProgressTask drops them if no progress dialog
		// exists yet.
		GUIUtil.runOnEventThread(new PrintProgressTask(this, source, progress, message), false);
	}
	
	@Override
	public void progressFinished(Object source, String message) {
		// The completion task reads printJob's status, so printJob must still be set when this
		// callback fires.
		GUIUtil.runOnEventThread(new PrintCompletionTask(this, source, message), false);
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton filmBoxRadio;
    private javax.swing.ButtonGroup levelGroup;
    private javax.swing.JLabel reqLevelLabel;
    /**
     * closeButton and printButton are package-private so the progress tasks can disable and
     * re-enable them.
     */
    javax.swing.JButton closeButton;
    private javax.swing.JCheckBox colorCheckBox;
    private javax.swing.JRadioButton filmSessionRadio;
    private javax.swing.JComboBox filmDestCombo;
    private javax.swing.JLabel filmDestLabel;
    private javax.swing.JPanel sessionPanel;
    private javax.swing.ButtonGroup spareGroup;
    private javax.swing.JComboBox mediumCombo;
    private javax.swing.JLabel mediumLabel;
    private javax.swing.JLabel copiesLabel;
    private javax.swing.JSpinner copiesSpinner;
    /**
     * Holds DicomPrinter items; the casts in applySelectedPrinter and onPrintClicked rely on that.
     */
    private javax.swing.JComboBox printerCombo;
    private javax.swing.JLabel printerLabel;
    javax.swing.JButton printButton;
    private javax.swing.JPanel printerPanel;
    private javax.swing.JComboBox priorityCombo;
    private javax.swing.JLabel priorityLabel;
    // End of variables declaration//GEN-END:variables
	// 0 after print was pressed, 1 after the dialog was closed
	private int dialogResult = 1;
	private ImageViewer viewer;
	private ScreenPanel session;
	/**
	 * Supplies the owner frame, receives the session options, and is the object passed to each
	 * PrintSCU.
	 */
	private PrintLayoutPanel2 controller;
	/**
	 * The job started by the last Print click; PrintCompletionTask reads its status and then sets
	 * it to null.
	 */
	PrintSCU printJob = null;
	/**
	 * Created by PrintStartTask for each job. It is null before the first job starts, and the
	 * progress and completion tasks skip it then.
	 */
	ProgressDialog progressDialog = null;
}
