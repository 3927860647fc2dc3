// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.MultilineStringPopupPanel (not served): a
// popup panel (shown in a dialog with OK and Cancel) to edit a text of several lines.
package com.jidesoft.combobox;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MultilineStringPopupPanel extends PopupPanel implements DocumentListener {
    private final JTextArea textArea = new JTextArea(6, 30);
    private boolean updating;

    public MultilineStringPopupPanel(String title) {
        super(title);
        setLayout(new BorderLayout());
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        textArea.getDocument().addDocumentListener(this);
        setDefaultFocusComponent(textArea);
    }

    public JTextArea getTextArea() { return textArea; }

    @Override
    public void setSelectedObject(Object object) {
        if (!updating) {
            updating = true;
            try {
                textArea.setText(object == null ? "" : object.toString());
            } finally {
                updating = false;
            }
        }
        super.setSelectedObject(object);
    }

    private void textChanged() {
        if (!updating) {
            updating = true;
            try {
                super.setSelectedObject(textArea.getText());
            } finally {
                updating = false;
            }
        }
    }

    public void insertUpdate(DocumentEvent e) { textChanged(); }

    public void removeUpdate(DocumentEvent e) { textChanged(); }

    public void changedUpdate(DocumentEvent e) { textChanged(); }
}
