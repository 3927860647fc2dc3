/*
 * Dialog that hosts a PopupPanel for a combo box, with no banner and the panel placed in the
 * content area inside an empty border. When the panel needs buttons, it gets OK and Cancel
 * buttons, plus an optional Reset button, wired to the given listeners. Otherwise, selecting an
 * item in the panel hides the dialog and applies the selection. setVisible(true) records the
 * panel's selection so reset can restore it, and the combo box's _dialog and popupItemListener
 * fields are read and written directly.
 */
package com.jidesoft.combobox;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

class AbstractComboBox$PopupDialog extends StandardDialog
{
	PopupPanel popupPanel;
	private ActionListener okListener;
	ActionListener cancelListener;
	private Object savedSelection;
	final AbstractComboBox comboBox;

	public AbstractComboBox$PopupDialog(AbstractComboBox comboBox, Frame owner, String title, boolean modal, PopupPanel popupPanel, ActionListener okListener, ActionListener cancelListener)
	{
		super(owner, title, modal);
		this.comboBox = comboBox;
		initialize(popupPanel, okListener, cancelListener);
	}

	public AbstractComboBox$PopupDialog(AbstractComboBox comboBox, Dialog owner, String title, boolean modal, PopupPanel popupPanel, ActionListener okListener, ActionListener cancelListener)
	{
		super(owner, title, modal);
		this.comboBox = comboBox;
		initialize(popupPanel, okListener, cancelListener);
	}

	private void initialize(PopupPanel popupPanel, ActionListener okListener, ActionListener cancelListener)
	{
		this.popupPanel = popupPanel;
		this.okListener = okListener;

		this.cancelListener = cancelListener;
	}

	public JComponent createBannerPanel()
	{
		return null;
	}

	public JComponent createContentPanel()
	{
		JPanel contentPanel = new JPanel(new BorderLayout());

		contentPanel.add(this.popupPanel);

		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		return contentPanel;
	}

	/**
	 * Returning null gives a dialog with no button row. The item listener is created for each dialog
	 * and kept on the combo box, so it reads this dialog's panel; the previous one leaves the panel.
	 */
	public ButtonPanel createButtonPanel()
	{
		if ((PopupPanel.flowFlag != 0) || !this.popupPanel.needsButtons())
		{
			// without buttons, selecting an item closes the dialog and applies the selection
			if (PopupPanel.flowFlag == 0)
			{
				this.popupPanel.removeItemListener(this.comboBox.popupItemListener);
				this.comboBox.popupItemListener = new ItemListener()
				{
					public void itemStateChanged(ItemEvent event)
					{
						if (event.getStateChange() == 1)
						{
							if ((AbstractComboBox$PopupDialog.this.comboBox._dialog != null) && (PopupPanel.flowFlag == 0))
							{
								AbstractComboBox$PopupDialog.this.comboBox._dialog.setVisible(false);
							}
							AbstractComboBox$PopupDialog.this.comboBox.setSelectedItem(AbstractComboBox$PopupDialog.this.popupPanel.getSelectedObject());
						}
					}
				};
			}
			// With flowFlag zero, the default cancel action is installed only when a cancel
			// listener exists, because the action calls that listener directly.
			if ((PopupPanel.flowFlag != 0) || (this.cancelListener != null))
			{
				setDefaultCancelAction(new AbstractAction("Cancel")
				{
					public void actionPerformed(ActionEvent event)
					{
						AbstractComboBox$PopupDialog.this.cancelListener.actionPerformed(event);
					}
				});
			}
			// The old listener was removed above, so repeated calls leave the panel holding only
			// the latest listener made here.
			this.popupPanel.addItemListener(this.comboBox.popupItemListener, 0);

			return null;
		}

		// The button labels come from the combo box's locale.
		final JButton okButton = new JButton(JideSwingUtilities.getOKString(this.comboBox.getLocale()));
		okButton.setName("OK");
		getRootPane().setDefaultButton(okButton);

		String cancelText = JideSwingUtilities.getCancelString(this.comboBox.getLocale());
		final JButton cancelButton = new JButton(cancelText);
		cancelButton.setName("CANCEL");

		// The Reset label and mnemonic reuse the ColorChooser UI defaults; a mnemonic of -1 means
		// none is set.
		String resetText = UIDefaultsLookup.getString("ColorChooser.resetText");

		okButton.setActionCommand("OK");
		if (this.okListener != null)
		{
			okButton.addActionListener(this.okListener);
		}

		ButtonPanel buttonPanel = new ButtonPanel();

		buttonPanel.setBackground(this.popupPanel.getBackground());
		buttonPanel.addButton(okButton, "AFFIRMATIVE");

		cancelButton.setActionCommand("cancel");
		if (this.cancelListener != null)
		{
			cancelButton.addActionListener(this.cancelListener);
		}

		buttonPanel.addButton(cancelButton, "CANCEL");
		// Reset restores the selection recorded when the dialog was last shown.
		if (this.popupPanel.isResetButtonVisible())
		{
			JButton resetButton = new JButton(resetText);
			resetButton.setName("RESET");
			resetButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					AbstractComboBox$PopupDialog.this.reset();
				}
			});

			int mnemonic = UIDefaultsLookup.getInt("ColorChooser.resetMnemonic");
			if (mnemonic != -1)
			{
				resetButton.setMnemonic(mnemonic);
			}
			buttonPanel.addButton(resetButton, "ALTERNATIVE");
		}

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getRootPane().setDefaultButton(okButton);
		// The default and default-cancel actions click the buttons, so keyboard triggers run the
		// same listeners as mouse clicks.
		setDefaultAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent event)
			{
				okButton.doClick();
			}
		});
		setDefaultCancelAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent event)
			{
				cancelButton.doClick();
			}
		});
		return buttonPanel;
	}

	/**
	 * The selection is recorded before super.setVisible, which blocks until the dialog closes when
	 * it is modal. That way savedSelection holds the selection from before the user's changes.
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			this.savedSelection = this.popupPanel.getSelectedObject();
		}

		super.setVisible(visible);
	}

	/**
	 * If setVisible(true) was never called, savedSelection is null and null is passed to the
	 * panel.
	 */
	public void reset()
	{
		this.popupPanel.setSelectedObject(this.savedSelection);
	}
}
