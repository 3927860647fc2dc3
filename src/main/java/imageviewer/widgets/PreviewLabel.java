/*
 * A centered, black-on-white label with a one-pixel black border and a fixed 120 by 40 preferred
 * size; without setOpaque the white background would not be painted.
 */
package imageviewer.widgets;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Shows a sample text in the font chosen in the font chooser.
 */
class PreviewLabel extends JLabel {
	public PreviewLabel(String text) {
		super(text, JLabel.CENTER);
		setBackground(Color.white);
		setForeground(Color.black);
		setOpaque(true);
		setBorder(BorderFactory.createLineBorder(Color.black));
		setPreferredSize(new Dimension(120, 40));
	}
}
