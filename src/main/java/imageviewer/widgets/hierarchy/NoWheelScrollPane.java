package imageviewer.widgets.hierarchy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * A scroll pane without scrollbars that ignores the mouse wheel. Its height follows the preferred height of its
 * view.
 */
public class NoWheelScrollPane extends JScrollPane implements ComponentListener {
   public NoWheelScrollPane() {
      super();

      configure();

   }

   /**
    * @param component Component
    */
   public NoWheelScrollPane(final Component component) {
      super(component);

      configure();

   }

   private void configure() {

      setBorder(BorderFactory.createLineBorder(Color.GRAY));

      // With both scrollbars off, content past the viewport shows only when the pane grows.
      setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
      setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);

      // Watching the view's resizes lets the pane's height follow the view.
      final Component view = getViewport().getView();
      if (view != null) {
         view.addComponentListener(this);
      }

      removeWheelListeners();

   }

   /**
    * Removes all the wheel listeners.
    */
   private void removeWheelListeners() {
      // Remove all wheel listeners.
      // The wheel should not modify the scrollbar value.
      final MouseWheelListener[] wheelListeners = getMouseWheelListeners();
      for (final MouseWheelListener wheelListener : wheelListeners) {
         removeMouseWheelListener(wheelListener);
      }

   }

   @Override
   public void updateUI() {

      super.updateUI();

      // Remove all wheel listeners again.
      // The UI update might have added some.
      removeWheelListeners();

   }

   /**
    * @param ev ComponentEvent
    */
   @Override
   public void componentResized(final ComponentEvent ev) {

      // Keeps the current width and sets the height to the preferred height, which
      // getPreferredSize takes from the view.
      setSize(getSize().width, getPreferredSize().height);

   }

   /**
    * @param ev ComponentEvent
    */
   @Override
   public void componentMoved(final ComponentEvent ev) {
      // Nothing to do.
   }

   /**
    * @param ev ComponentEvent
    */
   @Override
   public void componentShown(final ComponentEvent ev) {
      // Nothing to do.
   }

   /**
    * @param ev ComponentEvent
    */
   @Override
   public void componentHidden(final ComponentEvent ev) {
      // Nothing to do.
   }

   /**
    * Overriden the preferred dimension of this component.
    *
    * @return a <code>Dimension</code> object that represents the preferred settings of this component.
    */
   @Override
   public Dimension getPreferredSize() {

      // Copying the view's preferred size into the viewport makes the pane's preferred size cover
      // the whole view plus the border.
      final Component view = getViewport().getView();
      if (view != null) {
         getViewport().setPreferredSize(view.getPreferredSize());
      }

      return super.getPreferredSize();

   }

}
