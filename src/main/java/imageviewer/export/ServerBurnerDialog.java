/*
 * A modal dialog lists the given burners in a combo box and preselects the one whose id matches
 * the saved user setting, or else the first. On OK it saves the chosen id, notifies the server
 * when a station name is set, and starts a ServerBurnTask for the current display on a new thread.
 * The constructor builds the layout and fills the list before packing. Both buttons go through
 * actionPerformed, and each ends by disposing the dialog.
 */
package imageviewer.export;

import imageviewer.ImageViewer;
import imageviewer.background2.ClientActionNotifier;
import imageviewer.background2.ServerBurnTask;
import imageviewer.burn.Burner;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class ServerBurnerDialog extends JDialog implements ActionListener
{
	/**
	 * Used only when OK is pressed, as an argument to ClientActionNotifier and ServerBurnTask.
	 */
	private ImageViewer imageViewer = null;
	/**
	 * Also supplies the parent window through getOwnerFrame in the constructor.
	 */
	private ScreenPanel ownerFrame = null;
	/**
	 * Raw Vector whose elements populateBurners casts to Burner, so any other element type throws
	 * ClassCastException there.
	 */
	private Vector burners = null;
	/**
	 * Applied to the display only when OK is pressed with a burner selected.
	 */
	private boolean burnOnSelect = false;
	
	private JComboBox burnerCombo;
	private JLabel burnerLabel;
	private JButton cancelButton;
	private JButton okButton;

	public ServerBurnerDialog(ImageViewer imageViewer_, ScreenPanel ownerFrame_, Vector burners_, boolean burnOnSelect_)
	{
		// The true argument makes the dialog modal, so the owner window is blocked until it is
		// disposed.
		super(ownerFrame_.getOwnerFrame(), true);
		
		this.imageViewer = imageViewer_;
		this.ownerFrame = ownerFrame_;
		this.burners = burners_;
		this.burnOnSelect = burnOnSelect_;
		
        initComponents();
        // This must follow initComponents, which creates okButton; it makes Enter trigger OK.
        this.okButton.setDefaultCapable(true);
        this.getRootPane().setDefaultButton(this.okButton);
        // Runs after pack inside initComponents, so the final size is used when centering.
        this.setLocationRelativeTo(this.getOwner());
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
        burnerLabel = new JLabel();
        burnerCombo = new JComboBox();
        okButton = new JButton();
        cancelButton = new JButton();
        // Closing through the window frame disposes without calling onCancel, which has the same
        // effect.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(ViewerSession.getInstance().viewerConfig.getString("serverBurnerSelFrame.frameTitle"));
        setResizable(false);
        burnerLabel.setText(ViewerSession.getInstance().viewerConfig.getString("serverBurnerSelFrame.burnersListLabel"));
        okButton.setText(ViewerSession.getInstance().viewerConfig.getString("serverBurnerSelFrame.okCaption"));
        // The dialog is its own listener for both buttons; actionPerformed tells them apart by the
        // event source.
        okButton.addActionListener(this);
        cancelButton.setText(ViewerSession.getInstance().viewerConfig.getString("frame.generic.cancelCaption"));
        cancelButton.addActionListener(this);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(burnerCombo, 0, 380, Short.MAX_VALUE)
                    .addComponent(burnerLabel)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        // Makes OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(burnerLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(burnerCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, okButton});

        // Filled before pack, so the combo's preferred size reflects the burner entries.
        populateBurners();

        pack();
    }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == this.okButton)
			onOk(e);
		else if(e.getSource() == this.cancelButton)
			onCancel(e);
	}

	private void populateBurners()
	{
		int buIdx = 0;
		boolean foundDefBurner = false;
		Burner tempBurner;
		
		for(buIdx = 0; buIdx < this.burners.size(); buIdx++)
		{
			tempBurner = (Burner)this.burners.elementAt(buIdx);
			this.burnerCombo.addItem(tempBurner);
			
			//We check for the default burner in the settings.
			if(UserSettings.getInstance().serverBurningDeviceId.length() > 0 &&
			   UserSettings.getInstance().serverBurningDeviceId.equals(tempBurner.getId()) &&
			   foundDefBurner == false
			 )
			{
				this.burnerCombo.setSelectedIndex(buIdx);
				foundDefBurner = true;
			}
		}

		// With no match the first burner is chosen. An empty list leaves nothing selected, so OK
		// then only disposes.
		if(foundDefBurner == false && this.burners.size() > 0)
			this.burnerCombo.setSelectedIndex(0);
	}

	private void onOk(ActionEvent actionEvt)
	{
		// Null when the list is empty, which skips the whole burn path.
		Burner tempBurner = (Burner)this.burnerCombo.getSelectedItem();
		
		if(tempBurner != null)
		{
			// Saved here so that populateBurners preselects this burner the next time the dialog
			// opens.
			UserSettings.getInstance().serverBurningDeviceId = tempBurner.getId();
			
			if(ServerSettings.getInstance().stationName.length() > 0)
			{
				ClientActionNotifier notify = new ClientActionNotifier(this.imageViewer, this.ownerFrame);
				notify.fillFromItems(ViewerSession.getInstance().getDisplay(), "BurnServerSide");
				notify.start();
			}

			ViewerSession.getInstance().getDisplay().setBurnOnSelect(this.burnOnSelect);

			ServerBurnTask tempBurnTask = new ServerBurnTask(this.imageViewer,
					this.ownerFrame, ViewerSession.getInstance().getDisplay(),
					tempBurner.getId());

			// The burn runs on its own thread, so dispose and the event thread are not held up by
			// it.
			Thread burningThread = new Thread(tempBurnTask);

			burningThread.setPriority(Thread.NORM_PRIORITY);
			burningThread.start();
		}

		this.dispose();
	}

	private void onCancel(ActionEvent actionEvt)
	{
		this.dispose();
	}
}
