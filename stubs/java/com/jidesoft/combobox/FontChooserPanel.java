// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.FontChooserPanel (not served): a popup panel to
// choose a font family, size, bold and italic, with a preview; OK fires "font" with the chosen font.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class FontChooserPanel extends PopupPanel {
    private final JComboBox families;
    private final JSpinner size = new JSpinner(new SpinnerNumberModel(12, 4, 200, 1));
    private final JCheckBox bold = new JCheckBox("Bold");
    private final JCheckBox italic = new JCheckBox("Italic");
    private final JLabel preview = new JLabel("AaBbYyZz", SwingConstants.CENTER);
    private boolean updating;

    public FontChooserPanel(final Action okAction, Action cancelAction) {
        setLayout(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        families = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        families.addActionListener(new FontChooserPanel$0(this));
        size.addChangeListener(new FontChooserPanel$1(this));
        bold.addActionListener(new FontChooserPanel$2(this));
        italic.addActionListener(new FontChooserPanel$3(this));
        JPanel controls = new JPanel();
        controls.add(families);
        controls.add(size);
        controls.add(bold);
        controls.add(italic);
        add(controls, BorderLayout.NORTH);
        preview.setBorder(BorderFactory.createEtchedBorder());
        add(preview, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            Font old = getSelectedObject() instanceof Font ? (Font) getSelectedObject() : null;
            Font font = currentFont();
            super.setSelectedObject(font);
            firePropertyChange("font", old, font);
            if (okAction != null) {
                okAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
            }
        });
        buttons.add(ok);
        if (cancelAction != null) {
            buttons.add(new JButton(cancelAction));
        }
        add(buttons, BorderLayout.SOUTH);
        setPreviewLabelFont();
    }

    private Font currentFont() {
        int style = (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0);
        return new Font((String) families.getSelectedItem(), style, ((Number) size.getValue()).intValue());
    }

    /** Shows the font the controls describe in the preview. */
    void setPreviewLabelFont() {
        if (!updating) {
            preview.setFont(currentFont());
        }
    }

    /** Sets the controls from a font. */
    @Override
    public void setSelectedObject(Object object) {
        if (object instanceof Font) {
            Font font = (Font) object;
            updating = true;
            try {
                families.setSelectedItem(font.getFamily());
                size.setValue(font.getSize());
                bold.setSelected(font.isBold());
                italic.setSelected(font.isItalic());
            } finally {
                updating = false;
            }
            setPreviewLabelFont();
        }
        super.setSelectedObject(object);
    }

    @Override
    public boolean needsButtons() { return false; }
}
