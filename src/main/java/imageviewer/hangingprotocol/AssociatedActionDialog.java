/*
 * Lets the user pick a level (viewer 0 or screen 1) and an action of that level for an
 * ActionReference. The constructor loads the action list for the reference's current level, builds
 * the controls around that list's combo model, then sets the radio button and action that match
 * the reference. onViewerLevel and onScreenLevel write the new level into the reference at once
 * and put a fresh model in the combo box, before OK or cancel. onOk copies the chosen level and
 * action ID into the reference and sets result to 0, onCancel sets it to 1, and both dispose the
 * dialog.
 */
package imageviewer.hangingprotocol;

import imageviewer.commands.actions.BaseAction;
import imageviewer.commands.actions.ScreenActionsManager;
import imageviewer.commands.actions.ViewerActionsManager;
import imageviewer.hanging.ActionReference;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Dialog allowing a user to modify an associated action.
 **/
public class AssociatedActionDialog extends JDialog 
{
	//members
	
	/**
	 * Dialog result: 0 for ok, 1 for cancel
	 */
	private int result=1;
	/**
	 * Actions of the current level as returned by the actions manager; loadActions replaces it on
	 * each call.
	 */
	private ArrayList actionList;
	/**
	 * Combo model wrapping actionList; loadActions makes a new instance each time, so the combo
	 * box has to be given it again after any reload.
	 */
	private ActionComboBoxModel2 actionListModel;
	/**
	 * Reference being edited; level and action ID are written into this object in place.
	 */
	private ActionReference settings; 
	
	//gui

	private JComboBox actionComboBox;
    private JLabel actionLabel;
    private ButtonGroup levelGroup;
    private JLabel levelLabel;
    private JRadioButton screenRadio;
    private JRadioButton viewerRadio;
    private JButton cancelButton;
    private JButton okButton;
	
	/**
	 * Constructor
	 * @param parent  Parent of this dialog
	 * @param modal   Whether it should be modal.
	 * @param settings   Associated action settings.
	 **/
	public AssociatedActionDialog(Dialog parent, boolean modal, ActionReference settings) {
		super(parent,modal);
		
		this.settings=settings;
		
		// Order matters: buildLayout installs actionListModel in the combo box, so loadActions
		// must come first, and initSelection needs both the radio buttons and the model.
		this.loadActions();
		this.buildLayout();
		this.initSelection();
		
		//center on owner
		this.setLocationRelativeTo(this.getOwner());
	}//AssociatedActionDialog
	
	/**
	 * Load the actions of the current action level (0: viewer, 1: screen)
	 */
	private void loadActions()
	{
		// Level 0 takes the viewer actions and level 1 the screen actions; any other level leaves
		// actionList as it was (null on the first call), and the model is still built from it.
		if (this.settings.getActionLevel()==0)
		{
			this.actionList=ViewerActionsManager.getAllActionsUnboundForKeyBindings();
		}
		else if (this.settings.getActionLevel()==1)
		{
			this.actionList=ScreenActionsManager.getAllActionsUnboundForKeyBindings();
		}

		this.actionListModel=new ActionComboBoxModel2(this.actionList);
		// Starts on the first entry as a default, before initSelection tries the reference's
		// action ID.
		this.actionListModel.selectFirst();
	}//loadActions
	
	
	/**
	 * Get dialog result
	 * @return either <code>0</code> (ok) or <code>1</code> (cancel)
	 */
	public int getResult()
	{
		// Stays 1 unless onOk ran, so closing the window with its close box also reports cancel.
		return this.result;
	}//getResult
	
	
	/**
	 * init selection
	 */
	private void initSelection()
	{
		if (this.settings==null) return;
		
		ActionListener[] listeners1;
		ActionListener[] listeners2;

		// Listeners are taken off both radios while one is selected from code, so no listener
		// reacts to this setup step, and they are put back afterwards.
		listeners1=GUIUtil.removeActionListeners(this.viewerRadio);
		listeners2=GUIUtil.removeActionListeners(this.screenRadio);
		
		if (this.settings.getActionLevel()==0)
		{
			this.viewerRadio.setSelected(true);
		}
		else
		{
			this.screenRadio.setSelected(true);
		}

		GUIUtil.restoreActionListeners(this.viewerRadio,listeners1);
		GUIUtil.restoreActionListeners(this.screenRadio,listeners2);
		
		// The model already holds the actions of this level from loadActions, so the stored ID is
		// looked up in the matching list.
		this.actionListModel.selectById(this.settings.getActionId());
		
	}//initSelection
	
	
	/**
	 * apply selection
	 */
	private boolean applySelection()
	{
		// Returns false and writes nothing when no action is selected; otherwise it stores the
		// level of whichever radio is selected, then the action's ID.
		BaseAction action=(BaseAction)(this.actionListModel.getSelectedItem());
		if (action==null) return false;
		
		if (this.viewerRadio.isSelected()) this.settings.setActionLevel(0);
		else if (this.screenRadio.isSelected()) this.settings.setActionLevel(1);

		this.settings.setActionId(action.getID());
		
		return true;
	}//applySelection
	
	
	/**
	 * Build gui layout
	 */
	private void buildLayout()
	{
		this.levelGroup=new ButtonGroup();
		this.levelLabel=new JLabel();
		this.viewerRadio=new JRadioButton();
		this.screenRadio=new JRadioButton();
		this.actionLabel=new JLabel();
		this.actionComboBox=new JComboBox();
		this.cancelButton=new JButton();
		this.okButton=new JButton();

		// Disposing on close leaves result at its initial 1, which callers read as cancel.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle(ServiceLocator.getResources().getString("associatedAction.addModifyHeading")); 
	
		this.levelLabel.setText(
			ServiceLocator.getResources().getString("associatedAction.levelHeading")
		);
	    // Both radios share levelGroup, so only one level can be selected at a time.
	    this.levelGroup.add(this.viewerRadio);
		this.viewerRadio.setText(
			ServiceLocator.getResources().getString("associatedAction.levelViewer")
		);
		this.viewerRadio.addActionListener(new ItemActionListener(this));

		this.levelGroup.add(this.screenRadio);
		this.screenRadio.setText(
			ServiceLocator.getResources().getString("associatedAction.levelScreen")
		);
		this.screenRadio.addActionListener(new AssociatedActionListener(this));
	
		this.actionLabel.setText(
			ServiceLocator.getResources().getString("associatedAction.action")	
		);
		// Uses the model that loadActions built just before buildLayout ran.
		this.actionComboBox.setModel(this.actionListModel);
		this.actionComboBox.setRenderer(new ActionCellRenderer2(this));

		this.cancelButton.setText(
			ServiceLocator.getResources().getString("frame.generic.cancelCaption")
		);
		this.cancelButton.addActionListener(new ViewerAddListener(this));

		this.okButton.setText(
			ServiceLocator.getResources().getString("frame.generic.okCaption")
		);
		this.okButton.addActionListener(new ForwardingActionListener(this));

        GroupLayout layout=new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(levelLabel)
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(screenRadio)
                            .addComponent(viewerRadio))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(actionLabel)
                        .addGap(18, 18, 18)
                        .addComponent(actionComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 484, Short.MAX_VALUE)
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        // Both labels get one width so the radios and the combo box start at the same x; the two
        // buttons are sized alike below.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {actionLabel, levelLabel});
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(levelLabel)
                    .addComponent(viewerRadio))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(screenRadio)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(actionLabel)
                    .addComponent(actionComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, okButton});

        // Sizes the dialog from the preferred sizes; the constructor centres it on its owner only
        // after this.
        pack();
	}//buildLayout
	
	
	/**
	 * User clicked the cancel button
	 * @param evt
	 **/
	final void onCancel(ActionEvent evt) {
		// Explicit cancel value, so getResult reports cancel even if result was changed before.
		this.result=1;
		this.dispose();
	}//onCancel

  
	/**
	 * User clicked the ok button
	 * @param evt
	 **/
	final void onOk(ActionEvent evt) {
        // Settings are written before result and disposal, so a caller that sees getResult()==0
        // reads the chosen values from the reference.
        this.applySelection();
		this.result=0;
		this.dispose();
	}//onOk
	
	
	/**
	 * User clicked the viewer radio button
	 * @param evt
	 */
	final void onViewerLevel(ActionEvent evt) {
		// The level goes into the reference first because loadActions picks its list from
		// settings.getActionLevel(); the new model then replaces the old one and starts on its
		// first action.
		this.settings.setActionLevel(0);
		this.loadActions();
		this.actionComboBox.setModel(this.actionListModel);
	}//onViewerLevel

	
	/**
	 * User clicked the screen level 
	 * @param evt
	 */
	final void onScreenLevel(ActionEvent evt) {
		// Same steps as onViewerLevel for level 1: store the level, rebuild the list and model,
		// and hand the new model to the combo box.
		this.settings.setActionLevel(1);
		this.loadActions();
		this.actionComboBox.setModel(this.actionListModel);		

	}//onScreenLevel
}//AssociatedActionDialog
