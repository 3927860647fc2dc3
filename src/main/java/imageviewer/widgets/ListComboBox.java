/*
 * Keeps a text field and a list in step both ways. A list selection listener copies the chosen
 * value's text into the field, and pressing enter in the field passes the typed text to
 * setSelected. getSelected prefers the list selection and falls back to the field, and the int
 * accessors are built on it.
 */
package imageviewer.widgets;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.AccessibleContext;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A labelled chooser: a text field above a list of values. Picking a value in the list copies
 * it to the field; typing a value and pressing enter selects the matching list entry.
 */
public class ListComboBox extends JPanel {
	final JLabel label;
	protected final ComboTextField textField;
	protected final ComboList list;

	public ListComboBox(String[] values, String title) {
		super(new BorderLayout());
		label = new JLabel(title, JLabel.LEFT);
		textField = new ComboTextField(this);
		list = new ComboList(this, values);
		label.setLabelFor(textField);
		// Four rows are visible, and single selection guarantees at most one chosen value for
		// getSelected.
		list.setVisibleRowCount(4);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JPanel top = new JPanel(new BorderLayout());
		top.add(label, BorderLayout.NORTH);
		top.add(textField, BorderLayout.CENTER);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);

		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				Object value = list.getSelectedValue();
				// Skipping a text that already matches avoids rewriting the field when setSelected
				// sets the text and then selects the entry; a cleared selection gives null and
				// leaves the field unchanged.
				if (value != null && !value.toString().equals(textField.getText())) {
					textField.setText(value.toString());
				}
			}
		});
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enter sends the typed text through setSelected, which selects the matching entry
				// or clears the list selection.
				setSelected(textField.getText());
			}
		});
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		list.addListSelectionListener(listener);
	}

	/**
	 * Shows the value in the field and selects it in the list when it is one of the values;
	 * otherwise no list entry stays selected.
	 */
	public void setSelected(String value) {
		textField.setText(value);
		list.setSelectedValue(value, true);
		// When the value is not among the entries, the previous selection may remain, so it is
		// compared with what is selected now and cleared on a mismatch; the field still shows the
		// value.
		if (value == null || !value.equals(list.getSelectedValue())) {
			list.clearSelection();
		}
	}

	/**
	 * @return the value selected in the list, or the field's text when no list entry is selected.
	 */
	public String getSelected() {
		Object value = list.getSelectedValue();
		// When nothing is selected, the result is whatever was typed, even a string that is not
		// among the values.
		return value != null ? value.toString() : textField.getText();
	}

	public void setSelectedInt(int value) {
		setSelected(Integer.toString(value));
	}

	/**
	 * @return the field's value as a number, or -1 when it is not one.
	 */
	public int getSelectedInt() {
		try {
			// Example: a field holding " 12 " with no list selection gives 12, and "abc" gives -1.
			return Integer.parseInt(getSelected().trim());
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	@Override
	public AccessibleContext getAccessibleContext() {
		// The accessible context is created on first request and reused from then on.
		if (accessibleContext == null) {
			accessibleContext = new AccessibleComboBox(this);
		}
		return accessibleContext;
	}
}
