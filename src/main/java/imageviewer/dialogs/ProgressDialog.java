package imageviewer.dialogs;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

import elrono.progress.AuthCallback;
import elrono.progress.ProgressListener;
import elrono.util.StringReplacer;
import elrono.resources.ServiceLocator;

/**
 * Dialog used to notify the user about the progress of an operation.
 */
public class ProgressDialog extends JDialog implements ProgressListener, AuthCallback
{
	//fields used to keep info using during animations
	private int    progressState             = 0;  //operation progress state
	/**
	 * Package-private so the update runnables in this package can read the progress values and
	 * labels while running on the event thread.
	 */
	int            progressValue             = 0;  //current progress value
	int            progressMax               = 0;  //maximum progress value
	private long   startTime                 = 0;  //time the operation started
	private long   lastUpdateTime            = 0;  //time of the last update
	private boolean cancelVisible            = true; //if the cancel option is displayed
	private boolean cancelled                = false;
	private String message                  = "";
	String        timeRemaining             = "";
	private String buttonText               = "";
	private AuthCallback listener            = null;

	//interface builder
	JProgressBar progressBar;
	JLabel       messageLabel;
	private JButton      cancelButton;
	JLabel       timeRemainingLabel;
	JLabel       timeValueLabel;
	private JLabel       iconLabel;
	private JLabel       pleaseWaitLabel;

	//frame constructor
	public ProgressDialog(Frame parent, String title, String message, boolean cancelVisible, String buttonText)
	{
		// Passing false makes the dialog non-modal, so the owner window stays usable while
		// progress is shown.
		super(parent, title, false);
		try
		{
			//remember the cancel and the message areas
			this.cancelVisible = cancelVisible;
			this.message = message;
			this.buttonText = buttonText;

			//build the interface
			buildLayout();

			//set the dialog's graphic attributes
			getRootPane().setBorder(BorderFactory.createLineBorder(new Color(46, 116, 167), 4));
			// The dialog never takes keyboard focus, so showing it does not pull input away from
			// the window the user is working in.
			setFocusable(false); //non focusable
			setFocusableWindowState(false);
		}
		catch(Throwable ex)
		{
			//failures while building the interface are ignored
		}
	}
	
	public ProgressDialog(Dialog parent, String title, String message, boolean cancelVisible, String buttonText)
	{
		super(parent, title, false);
		try
		{
			//remember the cancel and the message areas
			this.cancelVisible = cancelVisible;
			this.message = message;
			this.buttonText = buttonText;

			//build the interface
			buildLayout();

			//set the dialog's graphic attributes
			getRootPane().setBorder(BorderFactory.createLineBorder(new Color(46, 116, 167), 4));
			setFocusable(false); //non focusable
			setFocusableWindowState(false);
		}
		catch(Throwable ex)
		{
			//failures while building the interface are ignored
		}
	}
		
	/**
	 * MODELESS has the same effect as the false modality flag in the Frame and Dialog
	 * constructors.
	 */
	public ProgressDialog(Window parent, String title, String message, boolean cancelVisible, String buttonText)
	{
		super(parent, title, Dialog.ModalityType.MODELESS);
		try
		{
			//remember the cancel and the message areas
			this.cancelVisible = cancelVisible;
			this.message = message;
			this.buttonText = buttonText;
			
			//build the interface
			buildLayout();
			
			//set the dialog's graphic attributes
			getRootPane().setBorder(BorderFactory.createLineBorder(new Color(46, 116, 167), 4));
			setFocusable(false); //non focusable
			setFocusableWindowState(false);
		}
		catch(Throwable ex)
		{
			//failures while building the interface are ignored
		}
	}
	
	/**
	 * The listener passed here receives every cancel request made through this dialog.
	 */
	public ProgressDialog(Frame parent, String title, String message, boolean cancelVisible, String buttonText, AuthCallback listener)
	{
		super(parent, title, false);
		try
		{
			//remember the cancel and the message areas
			this.cancelVisible = cancelVisible;
			this.listener = listener;
			this.message = message;
			this.buttonText = buttonText;

			//build the interface
			buildLayout();

			//set the dialog's graphic attributes
			getRootPane().setBorder(BorderFactory.createLineBorder(new Color(46, 116, 167), 4));
			setFocusable(false); //non focusable
			setFocusableWindowState(false);
		}
		catch(Throwable ex)
		{
			//failures while building the interface are ignored
		}
	}
	
	public ProgressDialog(Dialog parent, String title, String message, boolean cancelVisible, String buttonText, AuthCallback listener)
	{
		super(parent, title, false);
		try
		{
			//remember the cancel and the message areas
			this.cancelVisible = cancelVisible;
			this.listener = listener;
			this.message = message;
			this.buttonText = buttonText;

			//build the interface
			buildLayout();

			//set the dialog's graphic attributes
			getRootPane().setBorder(BorderFactory.createLineBorder(new Color(46, 116, 167), 4));
			setFocusable(false); //non focusable
			setFocusableWindowState(false);
		}
		catch(Throwable ex)
		{
			//failures while building the interface are ignored
		}
	}
		
	public ProgressDialog(Window parent, String title, String message, boolean cancelVisible, String buttonText, AuthCallback listener)
	{
		super(parent, title, Dialog.ModalityType.MODELESS);
		try
		{
			//remember the cancel and the message areas
			this.cancelVisible = cancelVisible;
			this.listener = listener;
			this.message = message;
			this.buttonText = buttonText;
			
			//build the interface
			buildLayout();
			
			//set the dialog's graphic attributes
			getRootPane().setBorder(BorderFactory.createLineBorder(new Color(46, 116, 167), 4));
			setFocusable(false); //non focusable
			setFocusableWindowState(false);
		}
		catch(Throwable ex)
		{
			//failures while building the interface are ignored
		}
	}
	
	/**
	 * Sets the listener receiving events forwarded to this object.
	 * 
	 * @param listener listener receiving events forwarded to this object.
	 */
	public void setListener(AuthCallback listener){
		// Replaces any listener set by a constructor; null stops cancel requests from being
		// forwarded.
		this.listener = listener;
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}

	//start an operation
	@Override
	public void progressStarted(Object sender, int max, String text)
	{
		//determines the maximum progress value
		//displays the alert frame for the current operation
		this.progressMax = max;
		// Cleared on each start so a reused dialog does not report a previous operation as
		// cancelled.
		cancelled = false;
		startTime = System.currentTimeMillis();
		// Starting equal to startTime means the first time estimate is computed only after at
		// least one second of progress.
		lastUpdateTime = startTime;
		timeRemaining = "?";
		// State 1 lets operationProgress post UI updates; operationFinished sets 2, after which
		// late progress reports no longer reach the UI.
		progressState = 1;
		GUIUtil.runOnEventThread(new ProgressStartUpdate(this, text), false); //display the new progress
	}

	@Override
	public void progressChanged(Object sender, int value, String text)
	{
		//updates the progress bar.
		long i;
		double d;
		
		//No progress reported
		if(value < 0)
			return;

		this.progressValue = value;

		//calculates the new estimated time, only update the time once per second
		long currentTime = System.currentTimeMillis();
		// The estimate is recomputed at most once per second, but progressValue and the bar are
		// still updated on every report.
		if(currentTime - lastUpdateTime >= 1000)
		{
			long elapsed = currentTime - startTime;
			// A zero or negative elapsed time (clock not advanced or moved back) gives an unknown
			// estimate rather than a division result.
			if(elapsed <= 0) //no time elapsed yet
				timeRemaining = "?";
			else
			{
				//the remaining time is the average time per progress unit multiplied by the remaining units
				d = (double)elapsed / (double)value;
				// Remaining milliseconds = elapsed per unit times units left; e.g. 20000 ms for 40
				// of 100 units gives 500 ms per unit, times 60, which is 30000 ms.
				d = d * (double)(progressMax - value);
				i = (long)d;
				timeRemaining = StringReplacer.formatDuration(i);
			}
			// Advanced only when an estimate was computed, so the one-second window counts from
			// the last recomputation.
			lastUpdateTime = currentTime;
		}

		//requests the system to update the UI if it's in an active state
		if(progressState == 1)
			GUIUtil.runOnEventThread(new ProgressUpdate(this, text), false);
	}

	@Override
	public void progressFinished(Object sender, String text)
	{
		//updates the progress bar to display such that the time has elapsed, and closes the window
		progressState = 2;
		// The finish runnable shows this fixed zero value before it disposes the dialog.
		timeRemaining = "00:00:00";
		GUIUtil.runOnEventThread(new ProgressFinishUpdate(this), false);
	}

	/**
	 * Synchronized with isCancelled so a flag set on the event thread by the cancel button is
	 * visible to the thread polling isCancelled.
	 */
	@Override
	public synchronized void cancel()
	{
		//the user has decided to cancel the operation. Forward to the listener, if any
		cancelled = true;
		// The dialog itself stays open on cancel; only the flag and the listener are affected.
		if(listener != null)
			listener.cancel();
	}

	@Override
	public synchronized boolean isCancelled() 
	{
		return cancelled;
	}

	//defines where the dialog box must appear
	final synchronized void centerOnOwner()
	{
		// Called on the event thread by ProgressStartUpdate each time an operation starts, before
		// the dialog is shown.
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Builds the frame interface
	 */
	private void buildLayout()
	{
		//initialize the interface components
		iconLabel = new JLabel();
		progressBar = new JProgressBar();
		messageLabel = new JLabel();
		timeRemainingLabel = new JLabel();
		timeValueLabel = new JLabel();
		cancelButton = new JButton();
		pleaseWaitLabel = new JLabel();

		// Close requests from the window system are ignored; ProgressFinishUpdate disposes the
		// dialog when the operation ends.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Must come before pack below, because pack makes the window displayable and decorations
		// cannot be changed after that.
		setUndecorated(true);
		setResizable(false);

		//configure the interface components
		iconLabel.setIcon(GUIUtil.loadSvgIcon("Wait.svg")); //NOI18N
		((SVGIcon)iconLabel.getIcon()).setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));
		progressBar.setDoubleBuffered(true);
		progressBar.setStringPainted(true);
		messageLabel.setText(message);
		timeRemainingLabel.setText(ServiceLocator.getResources().getString("progressFrames.timeRemainingLabel")); //NOI18N
		// Shows an unknown estimate until the first once-per-second recomputation.
		timeValueLabel.setText("?"); //NOI18N
		cancelButton.setText(buttonText);
		cancelButton.addActionListener(new ProgressCancelListener(this));
		pleaseWaitLabel.setText(ServiceLocator.getResources().getString("progressFrames.pleaseWaitLabel")); //NOI18N
		// GroupLayout gives no space to invisible components by default, so a hidden cancel button
		// also removes its row.
		cancelButton.setVisible(cancelVisible);

		//configure the layout
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The progress bar prefers a width of 489, which sets the dialog's packed width unless the
		// labels need more.
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(iconLabel)
						.addGap(10, 10, 10)
						.addGroup(layout.createParallelGroup(Alignment.LEADING)
							.addGroup(layout.createSequentialGroup()
								.addComponent(pleaseWaitLabel)
								.addGap(18, 18, 18)
								.addComponent(timeRemainingLabel)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(timeValueLabel)
								.addGap(0, 0, Short.MAX_VALUE))
							.addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 489, Short.MAX_VALUE)
							.addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
					.addComponent(cancelButton, Alignment.TRAILING))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
					.addComponent(iconLabel)
					.addGroup(layout.createSequentialGroup()
						.addComponent(messageLabel)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
							.addComponent(pleaseWaitLabel)
							.addComponent(timeRemainingLabel)
							.addComponent(timeValueLabel))))
				.addPreferredGap(ComponentPlacement.RELATED, 25, Short.MAX_VALUE)
				.addComponent(cancelButton)
				.addContainerGap())
		);
		// Sizes the dialog to the preferred size of the layout built above.
		pack();
	}

	//cancel clicked
	final void onCancel(ActionEvent e)
	{
		// Reached through ProgressCancelListener when the cancel button is clicked.
		cancel();
	}
}
