/*
 * Key action for a combo box that, while its popup is showing, runs whatever the popup component
 * or the combo box's delegate target has bound to one key stroke. It returns true when it ran such
 * an action and false otherwise. Nothing is forwarded unless getDelegateTarget is non-null, even a
 * binding that belongs to the popup component.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.DelegateAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class AbstractComboBox$LazyDelegateAction extends DelegateAction
{
	protected KeyStroke _keyStroke;
	final AbstractComboBox comboBox;

	public AbstractComboBox$LazyDelegateAction(AbstractComboBox comboBox, KeyStroke keyStroke)
	{
		this.comboBox = comboBox;
		this._keyStroke = keyStroke;
	}

	public boolean delegateActionPerformed(ActionEvent event)
	{
		boolean popupVisible = this.comboBox.isPopupVisible();

		// With flowFlag nonzero, only the popup's visibility is returned and no action runs.
		if (PopupPanel.flowFlag != 0)
		{
			return popupVisible;
		}

		if (popupVisible)
		{
			if (this.comboBox.getDelegateTarget() != null)
			{
				// the popup component's bindings are tried before the delegate target's
				Object actionKey = this.comboBox.popupComponent.getInputMap().get(this._keyStroke);

				if (actionKey == null)
				{
					// Condition 1 is the ancestor-of-focused-component map, which is consulted
					// only when the focused map has no entry.
					actionKey = this.comboBox.popupComponent.getInputMap(1).get(this._keyStroke);
				}

				if (actionKey != null)
				{
					Action action = this.comboBox.popupComponent.getActionMap().get(actionKey);

					if (action instanceof Action)
					{
						// The event's source is the popup component, and its command is the
						// binding key turned into a string.
						action.actionPerformed(new ActionEvent(this.comboBox.popupComponent, 0, "" + actionKey));

						return true;
					}
				}
				// Reached when the popup has no usable binding; the delegate target's maps are
				// checked in the same order.
				actionKey = this.comboBox.getDelegateTarget().getInputMap().get(this._keyStroke);

				if (actionKey == null)
				{
					actionKey = this.comboBox.getDelegateTarget().getInputMap(1).get(this._keyStroke);
				}

				if (actionKey != null)
				{
					Action action = this.comboBox.getDelegateTarget().getActionMap().get(actionKey);

					if (action instanceof Action)
					{
						action.actionPerformed(new ActionEvent(this.comboBox.getDelegateTarget(), 0, "" + actionKey));

						return true;
					}
				}
			}
		}

		return false;
	}
}
