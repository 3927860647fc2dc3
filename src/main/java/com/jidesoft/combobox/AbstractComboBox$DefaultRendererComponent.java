/*
 * Draws the combo box's selected item through the combo box's list cell renderer, stamped with a
 * CellRendererPane, instead of hosting a real text field. The constructor wires mouse, focus and
 * key handling on the combo box and reports itself with rendererComponentCreated().
 * getPreferredSize measures a throwaway text field made by the combo box. paintComponent picks the
 * renderer component and its colours from focus, popup and enabled state, then hands it to
 * paintRendererPane. The text, editability and listener methods are no-ops, except setText, which
 * only repaints.
 */
package com.jidesoft.combobox;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.AlignmentSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

public class AbstractComboBox$DefaultRendererComponent extends AbstractComboBox$EditorComponent {
    /**
     * Holds the renderer component only while it is being painted; paintRendererPane empties it
     * after every paint so no renderer stays attached as a child.
     */
    protected CellRendererPane _rendererPane;
    final AbstractComboBox comboBox;

    public AbstractComboBox$DefaultRendererComponent(final AbstractComboBox comboBox, Class type) {
        // assigned before the super constructor runs
        super(comboBox, type);
        this.comboBox = comboBox;

        _rendererPane = new CellRendererPane();
        setOpaque(true);
        setFocusable(false);
        setRequestFocusEnabled(false);
        addMouseListener(new AbstractComboBox$DefaultRendererComponent$0(this, comboBox));
        // The pane must sit inside this component for its paintComponent calls to work;
        // BorderLayout.CENTER lets it fill the area.
        add(_rendererPane, BorderLayout.CENTER);
        comboBox.addFocusListener(new AbstractComboBox$DefaultRendererComponent$1(this, comboBox));
        // Keys are bound on the combo box rather than here, because this component never takes
        // focus.
        registerKeys(comboBox);
        comboBox.rendererComponentCreated();
        // With PopupPanel.flowFlag zero, a combo box that is a TableCellRenderer returns here with
        // no border; otherwise the bevel border is added only for the text-field appearance. With
        // any other flowFlag the border is added exactly when the combo box is a
        // TableCellRenderer.
        boolean drawBorder = comboBox instanceof TableCellRenderer;
        if (PopupPanel.flowFlag == 0) {
            if (drawBorder) {
                return;
            }
            drawBorder = comboBox.isTextFieldAppearance();
        }
        if (drawBorder) {
            setBorder(BorderFactory.createLoweredBevelBorder());
        }
    }

    /**
     * Return the component size
     */
    public Dimension getPreferredSize() {
        Dimension size;

        // Measures a text field from the combo box: with a prototype display value it holds that
        // value's string, otherwise it is sized to 10 columns. Vertical insets are always removed;
        // horizontal insets are removed unless the text-field appearance returns the full size
        // first. Example: a field preferring 100x22 with insets of 3 on every side gives 94x16.
        int flag = PopupPanel.flowFlag;
        Object prototypeDisplayValue = comboBox.getPrototypeDisplayValue();
        JTextField textField;
        if (prototypeDisplayValue != null) {
            String prototypeValue = convertElementToString(prototypeDisplayValue);
            textField = comboBox.createTextField();

            textField.setFont(comboBox.getFont());
            textField.setText(prototypeValue);
            // With a nonzero flowFlag the prototype field is thrown away and a fresh 10-column
            // field is measured instead.
            if (flag != 0) {
                textField = comboBox.createTextField();
                textField.setFont(comboBox.getFont());
                textField.setColumns(10);
            }
        } else {
            textField = comboBox.createTextField();

            textField.setFont(comboBox.getFont());
            textField.setColumns(10);
        }
        size = textField.getPreferredSize();
        Insets insets = textField.getInsets();
        if (flag == 0) {
            if (comboBox.isTextFieldAppearance()) {
                return size;
            }
            size.width -= insets.left + insets.right;
        }
        size.height -= insets.top + insets.bottom;
        return size;
    }

    protected void paintComponent(Graphics g) {
        int flag = PopupPanel.flowFlag;
        ListCellRenderer renderer = comboBox.getRenderer();
        Object currentValue = comboBox.getSelectedItem();

        // Without a renderer, a DefaultListCellRenderer is given the item's string form rather
        // than the raw object.
        if (renderer == null) {
            renderer = new DefaultListCellRenderer();
            currentValue = convertElementToString(currentValue);
        }

        Component comp;
        // The fresh JList is only the renderer's list argument and a source of selection colours;
        // index -1 asks for the display area rather than a list row.
        JList list = new JList();

        list.setComponentOrientation(comboBox.getComponentOrientation());
        // With flowFlag zero, a hidden popup while comboBoxSelected() is true asks the renderer
        // for a selected cell; a showing popup, or comboBoxSelected() false, asks for an
        // unselected cell on ComboBox.background. With any other flowFlag the combo box itself is
        // painted.
        if (flag == 0) {
            if (comboBox.comboBoxSelected()) {
                if (flag == 0) {
                    if (!comboBox.isPopupVisible()) {
                        comp = renderer.getListCellRendererComponent(list, currentValue, -1, true, false);
                        if (flag != 0) {
                            comp = renderer.getListCellRendererComponent(list, currentValue, -1, false, false);
                            comp.setBackground(UIDefaultsLookup.getColor("ComboBox.background"));
                        }
                    } else {
                        comp = renderer.getListCellRendererComponent(list, currentValue, -1, false, false);
                        comp.setBackground(UIDefaultsLookup.getColor("ComboBox.background"));
                    }
                } else {
                    comp = comboBox;
                    comp.setBackground(UIDefaultsLookup.getColor("ComboBox.background"));
                }
            } else {
                comp = renderer.getListCellRendererComponent(list, currentValue, -1, false, false);
                comp.setBackground(UIDefaultsLookup.getColor("ComboBox.background"));
            }
        } else {
            comp = comboBox;
            comp.setBackground(UIDefaultsLookup.getColor("ComboBox.background"));
        }
        // This flag is reused below as scratch for the focus and enabled tests.
        boolean alignmentChanged = false;

        // An alignment of -1 means unset and leaves the renderer's own; other values are pushed
        // onto JLabel or AlignmentSupport renderers.
        if (flag == 0) {
            if (comp instanceof JLabel) {
                alignmentChanged = getHorizontalAlignment() != -1;
                if (alignmentChanged) {
                    ((JLabel) comp).setHorizontalAlignment(getHorizontalAlignment());
                }
                alignmentChanged = getVerticalAlignment() != -1;
                if (alignmentChanged) {
                    ((JLabel) comp).setVerticalAlignment(getVerticalAlignment());
                }
            } else if (comp instanceof AlignmentSupport) {
                alignmentChanged = getHorizontalAlignment() != -1;
                if (alignmentChanged) {
                    ((AlignmentSupport) comp).setHorizontalAlignment(getHorizontalAlignment());
                }
                alignmentChanged = getVerticalAlignment() != -1;
                if (alignmentChanged) {
                    ((AlignmentSupport) comp).setVerticalAlignment(getVerticalAlignment());
                }
            }
        }

        // A font set directly on this component (not a UIResource) is copied to the renderer; a
        // null or look-and-feel font leaves the renderer's font alone.
        Font font = getFont();
        if (flag == 0 && font == null) {
            alignmentChanged = comboBox.hasFocus();
        } else {
            alignmentChanged = font instanceof UIResource;
            if (flag == 0) {
                if (!alignmentChanged) {
                    comp.setFont(font);
                }
                alignmentChanged = comboBox.hasFocus();
            }
        }
        // Three outcomes: focused with the popup hidden paints the cell in list selection colours
        // over TextField.background, or over this component's own background if that is not a
        // UIResource; enabled paints it with any non-UIResource colours of this component;
        // otherwise the combo box's disabled colours are used.
        if (flag == 0) {
            if (alignmentChanged) {
                if (!comboBox.isPopupVisible()) {
                    comp.setForeground(list.getSelectionForeground());
                    comp.setBackground(list.getSelectionBackground());
                    if (getBackground() instanceof UIResource) {
                        g.setColor(UIDefaultsLookup.getColor("TextField.background"));
                    } else {
                        g.setColor(getBackground());
                    }
                    g.fillRect(0, 0, getWidth(), getHeight());
                    paintRendererPane(g, comp);
                    return;
                }
            }
            alignmentChanged = comboBox.isEnabled();
        }

        if (alignmentChanged) {
            if (!(getForeground() instanceof UIResource)) {
                comp.setForeground(getForeground());
            }
            if (!(getBackground() instanceof UIResource)) {
                comp.setBackground(getBackground());
            }
            g.setColor(comp.getBackground());
            if (flag == 0) {
                g.fillRect(0, 0, getWidth(), getHeight());
                paintRendererPane(g, comp);
                return;
            }
        }

        comp.setForeground(comboBox.getDisabledForeground());
        comp.setBackground(comboBox.getDisabledBackground());
        g.setColor(comboBox.getDisabledBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        paintRendererPane(g, comp);
    }

    protected void paintRendererPane(Graphics g, Component comp) {
        int flag = PopupPanel.flowFlag;

        if (flag == 0) {
            // A renderer that is not a JComponent has no insets to read, so it fills the whole
            // area.
            if (!(comp instanceof JComponent)) {
                _rendererPane.paintComponent(g, comp, this, 0, 0, getWidth(), getHeight(), true);
                _rendererPane.removeAll();
                return;
            }
        }
        Insets insets = ((JComponent) comp).getInsets();
        if (flag == 0) {
            // a renderer without any insets gets a one pixel margin
            if (insets.top == 0 && insets.bottom == 0 && insets.left == 0 && insets.right == 0) {
                insets = new Insets(1, 1, 1, 1);
            }
            // Example: a 40x20 area and a renderer with insets of 2 on every side paints it at 2,2
            // sized 36x16.
            _rendererPane.paintComponent(g, comp, this, insets.left,
                    insets.top,
                    getWidth() - insets.left - insets.right,
                    getHeight() - insets.top - insets.bottom, true);
        }
        if (flag != 0) {
            _rendererPane.paintComponent(g, comp, this, 0, 0, getWidth(), getHeight(), true);
        }
        // Detaches the renderer again, since painting through the pane parents the component to
        // it.
        _rendererPane.removeAll();
    }

    /**
     * There is no separate editing field, so the component itself is the editor.
     */
    public Component getEditorComponent() {
        return this;
    }

    public void selectAll() {
    }

    public void addActionListener(ActionListener l) {
    }

    public void removeActionListener(ActionListener l) {
    }

    /**
     * No text is held here; what shows comes from the combo box's selected item at paint time.
     */
    public String getText() {
        return null;
    }

    /**
     * The text is ignored because paintComponent reads the selected item again on repaint.
     */
    public void setText(String text) {
        repaint();
    }

    public void setEditable(boolean editable) {
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * -1 means no alignment set, so paintComponent keeps the renderer's own alignment.
     */
    private int horizontalAlignment = -1;
    private int verticalAlignment = -1;

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * With flowFlag zero an unchanged value returns without repainting.
     */
    public void setHorizontalAlignment(int alignment) {
        if (PopupPanel.flowFlag == 0) {
            if (horizontalAlignment == alignment) {
                return;
            }
            horizontalAlignment = alignment;
        }
        repaint();
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int alignment) {
        if (PopupPanel.flowFlag == 0) {
            if (verticalAlignment == alignment) {
                return;
            }
            verticalAlignment = alignment;
        }
        repaint();
    }
}
