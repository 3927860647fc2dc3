/*
 * Abstract editor panel for a combo box that keeps the current value in _value and shows it as
 * text through the subclass's getText and setText. setItem stores an item, brings the combo box
 * selection in line with it, renders it through convertElementToString and clears the edited flag.
 * Subclasses call textChanged when the user types, and getItem then parses the text back with
 * convertStringToElement. Both conversions prefer the combo box's own converter and fall back to
 * ObjectConverterManager with the combo box type and converter context. When PopupPanel.flowFlag
 * is nonzero, most of these steps take a different path.
 */
package com.jidesoft.combobox;

import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.swing.AlignmentSupport;
import com.jidesoft.swing.DelegateAction;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class AbstractComboBox$EditorComponent extends JPanel implements AlignmentSupport, ComboBoxEditor
{
	protected Class _class;

	protected Object _value;

	/**
	 * Set by textChanged and cleared by setItem; while it is true, an editable editor's getItem
	 * reparses the text instead of returning the stored _value.
	 */
	private boolean textEdited;

	private DelegateAction enterAction;
	final AbstractComboBox comboBox;

	public AbstractComboBox$EditorComponent(AbstractComboBox comboBox, Class type)
	{
		this.comboBox = comboBox;
		this._class = type;
	}

	public abstract String getText();

	public abstract void setText(String text);

	public abstract void setEditable(boolean editable);

	public abstract boolean isEditable();

	/**
	 * Example with flowFlag zero: after setItem(5) and no typing, this returns 5 without parsing.
	 * After the user types "7" and textChanged fires, an editable editor returns
	 * convertStringToElement("7") and also stores it in _value. The flag is not cleared here, so
	 * each later call parses again. A non-editable editor returns the stored value.
	 */
	public Object getItem()
	{
		// the alternate flow hands back the editor itself
		if (PopupPanel.flowFlag != 0)
		{
			return this;
		}
		if (isEditable())
		{
			if (this.textEdited)
			{
				this._value = convertStringToElement(getText());
			}
		}

		return this._value;
	}

	/**
	 * Uses the combo box converter with its context when one is set; otherwise
	 * ObjectConverterManager looks up a converter by the combo box type. With flowFlag nonzero,
	 * the manager is handed the converter object rather than the element.
	 */
	protected String convertElementToString(Object element)
	{
		Object source = this.comboBox.getConverter();
		if (PopupPanel.flowFlag == 0)
		{
			if (source != null)
			{
				return this.comboBox.getConverter().toString(element, this.comboBox.getConverterContext());
			}
			source = element;
		}

		return ObjectConverterManager.toString(source, this.comboBox.getType(), this.comboBox.getConverterContext());
	}

	/**
	 * Mirrors convertElementToString: the combo box converter first, else ObjectConverterManager
	 * by type. With flowFlag nonzero, it returns the converter field itself without parsing.
	 */
	protected Object convertStringToElement(String text)
	{
		Object element = this.comboBox.converter;
		if (PopupPanel.flowFlag == 0)
		{
			if (element != null)
			{
				return this.comboBox.converter.fromString(text, this.comboBox.getConverterContext());
			}
			element = ObjectConverterManager.fromString(text, this.comboBox.getType(), this.comboBox.getConverterContext());
		}

		return element;
	}

	/**
	 * The selection is pushed to the combo box only when it differs from the model's selected
	 * item, as judged by JideSwingUtilities.equals, so an unchanged item causes no selection
	 * change. The text is refreshed either way, and textEdited is reset so getItem returns this
	 * item until the user types again.
	 */
	public void setItem(Object item)
	{
		this._value = item;

		if (PopupPanel.flowFlag == 0)
		{
			if (this.comboBox.dataModel != null)
			{
				if (!JideSwingUtilities.equals(this.comboBox.dataModel.getSelectedItem(), item, true))
				{
					this.comboBox.setSelectedItem(item, false);
				}
				setText(convertElementToString(item));
			}
			else
			{
				setText(convertElementToString(item));
			}
		}

		this.textEdited = false;
	}

	protected void textChanged()
	{
		this.textEdited = true;
	}

	/**
	 * Replaces the component's bindings for four key strokes in the focused input map (condition
	 * 0). One stroke runs enterAction, which is kept for getEnterAction, and the other three share
	 * a single popup action.
	 */
	protected void registerKeys(JComponent component)
	{
		this.enterAction = new AbstractComboBox$EditorComponent$0(this);

		DelegateAction.replaceAction(component, 0, KeyStroke.getKeyStroke(10, 0), this.enterAction);

		DelegateAction popupAction = new AbstractComboBox$EditorComponent$1(this);

		DelegateAction.replaceAction(component, 0, KeyStroke.getKeyStroke(115, 0), popupAction);

		DelegateAction.replaceAction(component, 0, KeyStroke.getKeyStroke(40, 0), popupAction);

		DelegateAction.replaceAction(component, 0, KeyStroke.getKeyStroke(40, 512), popupAction);
	}

	DelegateAction getEnterAction()
	{
		return this.enterAction;
	}

	/**
	 * With flowFlag zero, the size is the prototype display value rendered as text plus 10 pixels
	 * of width, by one font height. For example, a prototype 80 pixels wide gives 90 by the font
	 * height. With no prototype the width is fixed at 100, and with no font the superclass size is
	 * used.
	 */
	public Dimension getPreferredSize()
	{
		Object prototype = this.comboBox.getPrototypeDisplayValue();

		Font font = getFont();

		Object sizeSource = font;

		if (PopupPanel.flowFlag == 0)
		{
			if (sizeSource == null)
			{
				return super.getPreferredSize();
			}
			sizeSource = prototype;
		}

		if (sizeSource != null)
		{
			String text = convertElementToString(prototype);

			FontMetrics fontMetrics = getFontMetrics(font);

			int width = SwingUtilities.computeStringWidth(fontMetrics, text);

			return new Dimension(width + 10, fontMetrics.getHeight());
		}

		FontMetrics fontMetrics = getFontMetrics(font);

		return new Dimension(100, fontMetrics.getHeight());
	}

	/**
	 * Both alignments are reported as -1, and the setters ignore their argument.
	 */
	public int getHorizontalAlignment()
	{
		return -1;
	}

	public void setHorizontalAlignment(int alignment)
	{
	}

	public int getVerticalAlignment()
	{
		return -1;
	}

	public void setVerticalAlignment(int alignment)
	{
	}
}
