/*
 * Reads the real length of a finished calibration line, divides it by the line's length in pixels
 * and sets that as the image's pixel spacing, then repaints the panel. Invalid input keeps the
 * dialog open, while Cancel closes it without changing anything.
 */
package imageviewer;

import imageviewer.display.ImagePanel;
import imageviewer.jobs.ScreenPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import elrono.cadmarker.ViewEvent;
import elrono.resources.ServiceLocator;
import elrono.util.NumberFormatter;

/**
 * Modal calibration dialog, opened when a "MeasCalibrate" line is finished on an image panel. It
 * asks for the real length of the drawn line in mm and sets the image's pixel spacing override
 * (DicomImage.setProbeOverride) from it, the same in both directions.
 */
public class BurnOptions extends JDialog implements ActionListener {

	private ImagePanel panel = null;
	private ViewEvent event = null;

	final JTextField lengthField = new JTextField(8);
	final JButton okButton = new JButton(ServiceLocator.getResources().getString("frame.generic.okCaption"));
	private final JButton cancelButton = new JButton(ServiceLocator.getResources().getString("frame.generic.cancelCaption"));

	/** Creates the calibration dialog for the finished calibration line of the panel's image. */
	public BurnOptions(ImageViewer viewer, ScreenPanel screen, ImagePanel panel, ViewEvent event) {

		// Modal, owned by the window that shows the panel.
		super(SwingUtilities.getWindowAncestor(panel), ModalityType.APPLICATION_MODAL);

		this.panel = panel;
		this.event = event;

		setTitle(ServiceLocator.getResources().getString("tool.MeasCalibrate.name"));

		// The field starts with the length the line has with the spacing in force, if known.
		double mm = event.getLengthInMm();
		// A length of zero or less means no spacing is known yet, so the field stays empty.
		if (mm > 0) {
			// Shown with one decimal, so a line of 12.34 mm appears as its one-decimal form.
			lengthField.setText(NumberFormatter.format((float) mm, 1));
		}

		JPanel lengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		lengthPanel.add(new JLabel(ServiceLocator.getResources().getString("calibrateFrame.lengthLabel")));
		lengthPanel.add(lengthField);
		lengthPanel.add(new JLabel("mm"));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(lengthPanel, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(content);

		// Enter in the length field runs the same path as pressing OK.
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(getOwner());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			double mm;
			try {
				// A comma is taken as the decimal separator, so "12,5" parses as 12.5.
				mm = Double.parseDouble(lengthField.getText().trim().replace(',', '.'));
			} catch (NumberFormatException nfe) {
				// Unparsable text becomes -1 so it fails the positive-length check below, like
				// zero or a negative entry.
				mm = -1;
			}
			double pixels = event.getLengthInPixels();
			// A length that is not a positive number leaves the dialog open for another try.
			if (mm <= 0 || pixels <= 0) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			// The same mm-per-pixel value goes to both directions: a 50 mm entry on a 200-pixel
			// line gives 0.25.
			event.getImage().setProbeOverride(mm / pixels, mm / pixels);
			panel.repaint();
		}
		// Reached by Cancel and by an accepted OK; a rejected OK returned before this.
		dispose();
	}
}
