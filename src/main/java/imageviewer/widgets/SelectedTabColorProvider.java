/*
 * Gives JIDE tabbed pane tabs colours by selection. The selected tab gets an orange background
 * with black text, and other tabs get light gray with dark gray text.
 */
package imageviewer.widgets;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Color;

public class SelectedTabColorProvider implements JideTabbedPane.ColorProvider {

	protected JideTabbedPane tabbedPane;

	public SelectedTabColorProvider(JideTabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;
	}

	/* (non-Javadoc)
	 * @see com.jidesoft.swing.JideTabbedPane.ColorProvider#getBackgroundAt(int)
	 */
	public Color getBackgroundAt(int index) {
		// The selected index is read on every call, so the colours follow selection changes
		// without any state held here.
		if(index == tabbedPane.getSelectedIndex()) {
			return Color.ORANGE;
		}
		else {
			return Color.LIGHT_GRAY;
		}
	}

	/* (non-Javadoc)
	 * @see com.jidesoft.swing.JideTabbedPane.ColorProvider#getForegroundAt(int)
	 */
	public Color getForegroundAt(int index) {
		if(index == tabbedPane.getSelectedIndex()) {
			return Color.BLACK;
		}
		else {
			return Color.DARK_GRAY;
		}
	}

	/* (non-Javadoc)
	 * @see com.jidesoft.swing.JideTabbedPane.ColorProvider#getGradientRatio(int)
	 */
	public float getGradientRatio(int index) {

		return 0.85f;
	}

}
