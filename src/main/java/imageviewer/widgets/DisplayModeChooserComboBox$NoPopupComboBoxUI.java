/*
 * Wraps an existing combo box UI, passed in as the delegate, and forwards painting, sizing, hit
 * testing, baseline, accessibility, focus and popup-visibility calls to it. The delegate therefore
 * still controls how the combo box looks and behaves. The only added step is in installUI: after
 * the delegate installs itself, reflection reaches the delegate's popup field and sets that
 * popup's preferred size to zero.
 */
package imageviewer.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.lang.reflect.Field;

import javax.accessibility.Accessible;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

public class DisplayModeChooserComboBox$NoPopupComboBoxUI extends BasicComboBoxUI {

	protected JComboBox comboBox;
	protected ComboBoxUI delegate;

	final DisplayModeChooserComboBox owner;


	/**
	 * Constructor, sets the delegate UI.
	 * @param wrapper The DisplayModeChooserComboBox owning this UI.
	 * @param comboBox The combobox of which we modify the UI.
	 * @param delegate The original UI which handles most of the real stuff.
	 */
	public DisplayModeChooserComboBox$NoPopupComboBoxUI(DisplayModeChooserComboBox wrapper, JComboBox comboBox, ComboBoxUI delegate) {
		super();
		owner = wrapper;
		this.comboBox = comboBox;
		this.delegate = delegate;
	}



	/**
	 * Tries getDeclaredField on the given class, then on each superclass in turn. getDeclaredField
	 * only sees fields declared directly on one class, and the popup field may sit on a parent
	 * such as BasicComboBoxUI. When the superclass chain ends at null, the original
	 * NoSuchFieldException is rethrown.
	 */
	private Field findField(Class c, String name) throws NoSuchFieldException {
		try {
			return c.getDeclaredField(name);
		}
		catch(NoSuchFieldException e) {
			Class superClass = c.getSuperclass();
			if(superClass == null) {
				throw e;
			}
			return findField(superClass, name);
		}
	}


	/**
	 * Popup visibility stays with the delegate, whose popup is shrunk to zero size in installUI.
	 */
	public void setPopupVisible(JComboBox g, boolean v) {
		delegate.setPopupVisible(g, v);
	}
	public boolean isPopupVisible(JComboBox g) {
		return delegate.isPopupVisible(g);
	}

	public boolean isFocusTraversable(JComboBox g) {
		return delegate.isFocusTraversable(g);
	}


	public void installUI(JComponent c) {
		// Must run before the lookup below, because BasicComboBoxUI creates its popup while
		// installing.
		delegate.installUI(c);

		//The popup field of the delegate is looked up with reflection
		//so that its preferred size can be set to zero.
		if(delegate instanceof BasicComboBoxUI) {
			try {
				Field field = findField(delegate.getClass(), "popup");
				// The field is not public, so reflective reads fail without this.
				field.setAccessible(true);
				// If the delegate's popup is not a BasicComboPopup, the cast throws and the catch
				// below handles it.
				BasicComboPopup pop = (BasicComboPopup)(field.get(delegate));
				pop.setPreferredSize(new Dimension(0, 0));
			}
			catch(Exception e) {
				// Any failure here (missing field, denied access, failed cast) is only printed,
				// and the delegate keeps its normal popup size.
				e.printStackTrace();
			}
		}
	}

	public void uninstallUI(JComponent c) {
		delegate.uninstallUI(c);
	}

	public void paint(Graphics g, JComponent c) {
		delegate.paint(g, c);
	}

	public void update(Graphics g, JComponent c) {
		delegate.update(g, c);
	}

	public Dimension getPreferredSize(JComponent c) {
		return delegate.getPreferredSize(c);
	}

	public Dimension getMinimumSize(JComponent c) {
		return delegate.getMinimumSize(c);
	}

	public Dimension getMaximumSize(JComponent c) {
		return delegate.getMaximumSize(c);
	}

	public boolean contains(JComponent c, int x, int y) {
		return delegate.contains(c, x, y);
	}

	public int getBaseline(JComponent c, int width, int height) {
		return delegate.getBaseline(c, width, height);
	}

	public Component.BaselineResizeBehavior getBaselineResizeBehavior(JComponent c) {
		return delegate.getBaselineResizeBehavior(c);
	}

	public int getAccessibleChildrenCount(JComponent c) {
		return delegate.getAccessibleChildrenCount(c);
	}

	public Accessible getAccessibleChild(JComponent c, int i) {
		return delegate.getAccessibleChild(c, i);
	}
}
