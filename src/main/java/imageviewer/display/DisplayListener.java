package imageviewer.display;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Simple frame that can run full screen or an ordinary screen.
 */
public class DisplayListener extends JFrame {

  private ImageViewer imageViewer = null;
  private ScreenPanel screenPanel = null;
  private AbstractDisplayPanel displayPanel = null;
  private Container parentContainer = null;
  private boolean firstLayout = true;

  /**
   * Create a new display listener
   *
   * @param screenPanel The screen panel
   * @param displayPanel The display panel we are going to show
   */
  public DisplayListener(ImageViewer viewer, ScreenPanel screenPanel, AbstractDisplayPanel displayPanel) {
    // Creates the frame on the same graphics device as the screen panel, so full screen opens on
    // that monitor.
    super(screenPanel.getGraphicsConfiguration()); // Let it appear on the same screen
    this.imageViewer = viewer;
    this.screenPanel = screenPanel;
    this.displayPanel = displayPanel;
    // Captured before the content is moved into this frame; exitFullScreen validates this
    // container after putting the content back.
    parentContainer = this.displayPanel.getParent();

    setupLayout();

    // Register keyboard shortcuts
    screenPanel.getActionsManager().setupKeyboardShortcuts(((JComponent)getContentPane()));
    // Study panels add their own shortcuts to the same content pane, on top of the screen panel's
    // shortcuts.
    if(displayPanel instanceof StudyDisplayPanel) {
      ((StudyDisplayPanel)displayPanel).getActionsManager().setupKeyboardShortcuts(((JComponent)getContentPane()));
    }
  }


  /**
   * Setup layout
   */
  private void setupLayout() {

    setLayout(new BorderLayout());

  }

  /**
   * Override layout handler, to grab focus the first time
   */
  @Override
  public void doLayout() {
    super.doLayout();
    // Runs only once, on the first layout. A 500 ms one-shot timer requests focus after the window
    // has had time to appear.
    if(firstLayout) {
      firstLayout = false;
      FocusRequester r = new FocusRequester(this);
      Timer focusWork = new Timer(500, r);
      focusWork.setRepeats(false);
      focusWork.start();
    }
  }

  /**
   * Register the ESCAPE shortcut so the user can easily leave full screen mode
   */
  private void registerExitShortcut() {

    // WHEN_IN_FOCUSED_WINDOW makes Escape and Ctrl+E work wherever focus sits inside this window.
    // Both keys map to the screen panel's "displayExitFullScreen" action.
    InputMap inputMap = displayPanel.createContent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "localDisplayExitFullScreen");
    inputMap.put(KeyStroke.getKeyStroke("control E"), "localDisplayExitFullScreen");

    displayPanel.createContent().getActionMap().put("localDisplayExitFullScreen",
        screenPanel.getActionsManager().getAction("displayExitFullScreen"));
  }

  /**
   * Enter full screen mode
   */
  public void enterFullScreen() {

    // Remove the display panel from the docking frame
    displayPanel.remove(displayPanel.createContent());
    displayPanel.revalidate();
    displayPanel.repaint();

    // Register this window with the screen panel
    screenPanel.setDisplayListener(this);

    if(UserSettings.getInstance().isShowExitFromFullScreenButton()) {
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout(2, 2));
      panel.setBackground(Color.BLACK);

      // Generate a button having the "exit full screen" action
      JButton b = new JButton();
      b.setAction(screenPanel.getActionsManager().getAction("displayExitFullScreen"));

      panel.add(b, BorderLayout.EAST);
      getContentPane().add(panel, BorderLayout.NORTH);
    }

    // Add the display panel directly to the main content
    getContentPane().add(displayPanel.createContent(), BorderLayout.CENTER);


    // Layout components
    validate();

    // Must come before setVisible. setUndecorated throws IllegalComponentStateException once the
    // frame is displayable.
    setExtendedState(MAXIMIZED_BOTH);
    setUndecorated(true);
    setVisible(true);
    setAlwaysOnTop(true);
    requestFocus();

    // Make sure to respond to ESCAPE key
    registerExitShortcut();
  }


  /**
   * Exit full screen mode, back to normal panel mode
   */
  public void exitFullScreen() {

    // Restore attributes to its original value
    setAlwaysOnTop(false);

    // Remove display panel from this frame
    getContentPane().remove(displayPanel.createContent());

    // Add display panel back to docking frame
    displayPanel.add(displayPanel.createContent(), BorderLayout.CENTER);

    // Layout components
    parentContainer.validate();

    // Remove reference to this window
    displayPanel.getParentPanel().getParentPanel().setDisplayListener((DisplayListener) null);

    dispose();
  }



}
