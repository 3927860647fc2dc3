/*
 * Provides the editable form of the combo box's editor: a text field made by the combo box fills
 * the center of a BorderLayout, and the text, editability, action listener, select-all and
 * alignment methods forward to it. Each insert or removal in the field's document becomes
 * textChanged(), with a companion listener moving this registration when the document is replaced.
 * Font, foreground, opacity and focus are relayed to the field, with special cases for the
 * text-field appearance and for use inside a table.
 */
package com.jidesoft.combobox;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

public class AbstractComboBox$DefaultTextFieldEditorComponent extends AbstractComboBox$EditorComponent
        implements DocumentListener {
    /**
     * Assigned once in the constructor; setFont, setForeground and updateUI test it for null while
     * flowFlag is zero, as they may run before it exists.
     */
    protected JTextField _textField;
    final AbstractComboBox comboBox;

    public AbstractComboBox$DefaultTextFieldEditorComponent(final AbstractComboBox comboBox, Class type) {
        // assigned before the super constructor, which already calls updateUI()
        super(comboBox, type);
        this.comboBox = comboBox;

        boolean b = PopupPanel.flowFlag != 0;

        // With flowFlag zero the text-field appearance gets no gaps between layout regions; every
        // other case gets 2 pixel gaps.
        if (!b && comboBox.isTextFieldAppearance()) {
            setLayout(new BorderLayout(0, 0));
        } else {
            setLayout(new BorderLayout(2, 2));
        }
        _textField = comboBox.createTextField();
        // This covers the first document; the property listener below moves the registration when
        // the document is replaced.
        _textField.getDocument().addDocumentListener(this);
        _textField.addPropertyChangeListener("document",
                new AbstractComboBox$DefaultTextFieldEditorComponent$0(this, comboBox));
        registerKeys(_textField);
        // With flowFlag zero, a text-field-appearance combo box that is neither a table cell
        // editor (by client property) nor a TableCellRenderer keeps the field's own border and
        // opacity. Every other case makes the field transparent and, if
        // AbstractComboBox.adjustBorder is true (the default), gives it a 2 pixel left empty
        // border. With a nonzero flowFlag the border is set only for the text-field appearance.
        boolean drawBorder = comboBox.isTextFieldAppearance();
        if (!b) {
            if (drawBorder) {
                drawBorder = comboBox.getClientProperty("AbstractComboBox.isTableCellEditor") instanceof CellEditor;
                if (!drawBorder) {
                    drawBorder = comboBox instanceof TableCellRenderer;
                    if (!drawBorder) {
                        add(_textField, BorderLayout.CENTER);
                        return;
                    }
                }
            }
            _textField.setOpaque(false);
            drawBorder = UIDefaultsLookup.getBoolean("AbstractComboBox.adjustBorder", true);
        }
        if (drawBorder) {
            _textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        }
        add(_textField, BorderLayout.CENTER);
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (PopupPanel.flowFlag == 0) {
            if (_textField == null) {
                return;
            }
            _textField.setFont(font);
        } else {
            _textField.setFont(font);
        }
    }

    /**
     * Inserts and removals both report textChanged(); attribute changes in changedUpdate leave the
     * text alone and are ignored.
     */
    public void insertUpdate(DocumentEvent e) {
        textChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        textChanged();
    }

    public void changedUpdate(DocumentEvent e) {
        // do nothing
    }

    /**
     * Opaque whatever setOpaque was given, so the background set in updateUI fills the area behind
     * a transparent text field.
     */
    public boolean isOpaque() {
        return true;
    }

    /**
     * After a look-and-feel refresh, a combo box without the text-field appearance gets a
     * transparent field. Any UIResource background and foreground here are then replaced with the
     * field's colours when the combo box is enabled, or with its disabled colours otherwise. It
     * returns early while comboBox or _textField is still null.
     */
    public void updateUI() {
        int flag = PopupPanel.flowFlag;
        super.updateUI();
        if (flag == 0) {
            if (comboBox == null || comboBox.isTextFieldAppearance()) {
                return;
            }
        }
        if (flag == 0) {
            if (_textField == null) {
                return;
            }
            _textField.setOpaque(false);
        } else {
            _textField.setOpaque(false);
        }
        if (flag == 0) {
            if (getBackground() != null) {
                if (getBackground() instanceof UIResource) {
                    setBackground(comboBox.isEnabled() ?
                            _textField.getBackground() : comboBox.getDisabledBackground());
                }
            }
        }

        if (flag == 0) {
            if (getForeground() != null) {
                if (getForeground() instanceof UIResource) {
                    setForeground(comboBox.isEnabled() ? _textField.getForeground() : comboBox.getDisabledForeground());
                }
            }
        }
    }

    public Component getEditorComponent() {
        return _textField;
    }

    public void selectAll() {
        _textField.selectAll();
    }

    public void addActionListener(ActionListener l) {
        _textField.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        _textField.removeActionListener(l);
    }

    public String getText() {
        return _textField.getText();
    }

    /**
     * Only differing text is pushed, so repeating the same value fires no document events and no
     * textChanged call.
     */
    public void setText(String text) {
        String old = getText();

        if (!JideSwingUtilities.equals(old, text)) {
            _textField.setText(text);
        }
    }

    public void setEditable(boolean editable) {
        _textField.setEditable(editable);
    }

    public boolean isEditable() {
        return _textField.isEditable();
    }

    /**
     * With flowFlag zero the text-field appearance leaves the field's own foreground as it is;
     * only this component changes colour.
     */
    public void setForeground(Color fg) {
        int flag = PopupPanel.flowFlag;

        super.setForeground(fg);

        if (flag == 0) {
            if (_textField == null) {
                return;
            }
            if (comboBox.isTextFieldAppearance()) {
                return;
            }
        }
        _textField.setForeground(fg);
    }

    /**
     * Focus goes to the text field while it is visible, since typing happens there; a hidden field
     * falls back to this component.
     */
    public void requestFocus() {
        boolean b = PopupPanel.flowFlag != 0;

        if (!b) {
            if (_textField.isVisible()) {
                _textField.requestFocus();
                return;
            }
        }
        super.requestFocus();
    }

    /**
     * Same routing as requestFocus, but with a nonzero flowFlag it only reports the field's
     * visibility and requests nothing.
     */
    public boolean requestFocusInWindow() {
        int flag = PopupPanel.flowFlag;

        boolean visible = _textField.isVisible();

        if (flag == 0) {
            if (visible) {
                return _textField.requestFocusInWindow();
            }
            visible = super.requestFocusInWindow();
        }
        return visible;
    }

    /**
     * Alignment lives on the text field here, unlike the renderer component, which stores its own.
     */
    public int getHorizontalAlignment() {
        return _textField.getHorizontalAlignment();
    }

    public void setHorizontalAlignment(int alignment) {
        _textField.setHorizontalAlignment(alignment);
    }
}
