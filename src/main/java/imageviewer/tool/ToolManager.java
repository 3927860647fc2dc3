/*
 * Builds the list of available mouse tools from the user settings and license flags. It also
 * tracks which tool is on the left button, the right button and the wheel, and which tool is
 * active. Assignments go by tool name through findTool: from the user settings at construction or
 * initialize, and from a hanging protocol in restoreState. Each setter that actually changes a
 * tool fires the matching event to the registered ToolChangeListener objects. The same list feeds
 * the radio-button menus for reassigning tools. createTool builds a tool's options panel by name;
 * for shape selection the panel is chosen from the selected annotation.
 */
package imageviewer.tool;

import imageviewer.ImageViewer;
import imageviewer.DemoLicense;
import imageviewer.commands.actions.ViewerAction;
import imageviewer.display.ImagePanel;
import imageviewer.hanging.HangingProtocol;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.tool.measure.AnnotationToolPanel;
import imageviewer.tool.measure.MeasDistAndAnglesPanel;
import imageviewer.tool.measure.MeasureOptionsPanel;
import imageviewer.tool.measure.MeasurementPanel;
import imageviewer.tool.measure.MeasurementToolPanel;
import imageviewer.tool.measure.NoOptionsToolPanel;
import imageviewer.tool.measure.ShutterToolPanel;
import imageviewer.tool.measure.SpineLabelToolPanel;
import imageviewer.tool.measure.ToolOptionsContainer;
import imageviewer.tool.measure.ToolPanelBase;
import imageviewer.tool.measure.WindowLevelPanel;
import imageviewer.tool.measure.ZoomToolPanel;
import imageviewer.tool.measure.AreaToolPanel;
import imageviewer.tool.measure.DensityToolPanel;
import imageviewer.tool.measure.MagnifierToolPanel;
import imageviewer.tool.measure.StackToolPanel;
import imageviewer.utility.GUIUtil;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import elrono.cadmarker.Annotation2;
import elrono.model.cadmarker.AngleAnnotation;
import elrono.model.cadmarker.AreaAnnotation;
import elrono.model.cadmarker.DistanceAnnotation;
import elrono.model.cadmarker.EllipseAnnotation;
import elrono.model.cadmarker.ShapeAnnotation;
import elrono.model.cadmarker.TextAnnotation;
import elrono.cadmarker.ViewController;
import elrono.cadmarker.ViewEvent;
import elrono.cadmarker.ViewState;
import elrono.model.DicomImage;

/**
 * Creates and manages the list of available tools, and manages tool-related state.
 */
public class ToolManager
{
  private ImageViewer viewer = null;

  /**
   * Each of these is changed only through its setter, which notifies listeners when the tool
   * differs.
   */
  private Tool leftButtonTool = null;
  private Tool rightButtonTool = null;
  private Tool wheelTool = null;

  /* The currently active tool. */
  private Tool activeTool = null;

  /**
   * Holds Tool objects in the order the menus show them. findTool searches only this list, so a
   * tool that was built but not added cannot be found by name.
   */
  private final ArrayList tools = new ArrayList();

  /**
   * initTools builds all of these on every call, whether or not the settings put them in the tools
   * list.
   */
  private SelectStackTool selectStackTool = null;
  private ShapeTool zoomTool = null;

  private MagnifierTool magnifierTool = null;
  private PanTool panTool = null;

  private ShapeTool shutterTool = null;
  private WindowLevelTool windowLevelTool = null;

  private ShapeTool selMeasShapeTool = null;
  private ShapeTool measCalibrateTool = null;
  private ShapeTool measDistanceTool = null;
  private ShapeTool measHVDistanceTool = null;
  private ShapeTool measDistAndAnglesTool = null;
  private ShapeTool measAreaTool = null;
  private ShapeTool measAreaEllipseTool = null;
  private ShapeTool measAngleATool = null;
  private ShapeTool measAngleBTool = null;
  private MeasDensityTool measDensityTool = null;

  private ShapeTool annotLineTool = null;
  private ShapeTool annotPolylineTool = null;
  private ShapeTool annotInterpolatedTool = null;
  private ShapeTool annotFreeHandTool = null;
  private ShapeTool annotEllipseTool = null;
  private ShapeTool annotRectangleTool = null;
  private ShapeTool annotTextTool = null;

  private Cursor3DTool cursor3DTool = null;

  private SpineLabelTool spineLabelTool = null;


  /**
   * ToolChangeListener objects; every access synchronizes on the list itself.
   */
  private final ArrayList listeners = new ArrayList();


  public ToolManager(ImageViewer viewer)
  {
    this.viewer = viewer;

    // initTools ends with applyPreferences, which may fire change events. The listeners list is
    // still empty at this point, so nobody is told about the first assignments.
    initTools();
  }

  /**
   * Builds the tool list again from the settings and license flags as they are now, e.g. once the
   * user settings are loaded, and applies the tool preferences.
   */
  public void initialize()
  {
    // Clearing first stops the rebuild from adding a second copy of each tool. The new tool
    // objects replace the old ones, and applyPreferences then looks up the assignments again by
    // name.
    tools.clear();

    initTools();
  }

  /**
   * Creates every tool object, then adds to the list only those the user settings allow. The 3D
   * cursor and spine label tools also need a license flag. Finally the tool preferences are
   * applied.
   */
  private void initTools()
  {
    selectStackTool = new SelectStackTool(viewer);
    zoomTool = new ShapeTool(viewer, "Zoom");

    magnifierTool = new MagnifierTool(viewer);
    panTool = new PanTool(viewer);

    shutterTool = new ShapeTool(viewer, "Shutter");
    windowLevelTool = new WindowLevelTool(viewer);
    cursor3DTool = new Cursor3DTool(viewer);

    /* Measurement tool. */
    selMeasShapeTool = new ShapeTool(viewer, "SelMeasShape");
    measCalibrateTool = new ShapeTool(viewer, "MeasCalibrate");
    measDistanceTool = new ShapeTool(viewer, "MeasDistance");
    measHVDistanceTool = new ShapeTool(viewer, "MeasHVDistance");
    measDistAndAnglesTool = new ShapeTool(viewer, "MeasDistAndAngles");
    measAreaTool = new ShapeTool(viewer, "MeasArea");
    measAreaEllipseTool = new ShapeTool(viewer, "MeasAreaEllipse");
    measAngleATool = new ShapeTool(viewer, "MeasAngleA");
    measAngleBTool = new ShapeTool(viewer, "MeasAngleB");
    measDensityTool = new MeasDensityTool(viewer);

    /* Annotation tool. */
    annotLineTool = new ShapeTool(viewer, "AnnotLine");
    annotPolylineTool = new ShapeTool(viewer, "AnnotPolyline");
    annotInterpolatedTool = new ShapeTool(viewer, "AnnotInterpolated");
    annotFreeHandTool = new ShapeTool(viewer, "AnnotFreeHand");
    annotEllipseTool = new ShapeTool(viewer, "AnnotEllipse");
    annotRectangleTool = new ShapeTool(viewer, "AnnotRectangle");
    annotTextTool = new ShapeTool(viewer, "AnnotText");

    spineLabelTool = new SpineLabelTool(viewer);

    // Select stack, zoom, magnifier, pan, shutter and window level are always listed, in this
    // order.
    tools.add(selectStackTool);
    tools.add(zoomTool);
    tools.add(magnifierTool);
    tools.add(panTool);
    tools.add(shutterTool);
    tools.add(windowLevelTool);

    //Add Cursor 3D tool
    if (UserSettings.getInstance().enableCursor3DTools && DemoLicense.isFlagSet(32768))
      tools.add(cursor3DTool);

    // Measurements and annotations share one shape selection tool, so it is added once when either
    // family is enabled.
    if (UserSettings.getInstance().enableMeasTools || UserSettings.getInstance().enableAnnotTools)
      tools.add(selMeasShapeTool);

    if (UserSettings.getInstance().enableMeasTools)
    {
      tools.add(measCalibrateTool);
      tools.add(measDistanceTool);
      tools.add(measHVDistanceTool);
      tools.add(measDistAndAnglesTool);
      tools.add(measAreaTool);
      tools.add(measAreaEllipseTool);
      tools.add(measAngleATool);
      tools.add(measAngleBTool);
      tools.add(measDensityTool);
    }

    if (UserSettings.getInstance().enableAnnotTools)
    {
      tools.add(annotLineTool);
      tools.add(annotPolylineTool);
      tools.add(annotInterpolatedTool);
      tools.add(annotFreeHandTool);
      tools.add(annotEllipseTool);
      tools.add(annotRectangleTool);
      tools.add(annotTextTool);
    }

    //Add SpineLabel tool
    if (UserSettings.getInstance().enableSpineLabelTools && DemoLicense.isFlagSet(65536))
      tools.add(spineLabelTool);

    /* Apply the settings. */
    applyPreferences();
  }


  /**
   * Assigns the three tools named in the user settings, then makes the left button tool active. A
   * name missing from the tools list leaves that assignment as it was. If the left tool is still
   * null, the active tool is set to null without an event.
   */
  public void applyPreferences()
  {
    setLeftButtonToolByName(UserSettings.getInstance().leftTool);
    setRightButtonToolByName(UserSettings.getInstance().rightTool);
    setWheelToolByName(UserSettings.getInstance().wheelTool);
    setActiveTool(leftButtonTool);
  }

  /**
   * Apply and load the tools settings from the hanging protocol.
   * HP definition is not, and could not be exhaustive in term of settings.
   * So this just overrides viewer tools settings if the HP definition has a tool pref.
   */
  public void restoreState(HangingProtocol protocol)
  {
    // A null protocol, or one without mouse-tool settings, changes nothing. Otherwise all three
    // assignments are replaced, and the active tool follows the left button as in
    // applyPreferences.
    if (protocol != null)
    {
      if (protocol.isSetMouseTools())
      {
        setLeftButtonToolByName(protocol.getLeftTool());
        setRightButtonToolByName(protocol.getRightTool());
        setWheelToolByName(protocol.getWheelTool());
        setActiveTool(leftButtonTool);
      }
    }
  }

  /**
   * Builds one radio item per eligible tool for button type 0 (left), 1 (right) or 2 (wheel). The
   * item for the tool now on that button starts selected.
   */
  private ArrayList createRadioItems(int buttonType)
  {
    ArrayList radioItems = new ArrayList();
    ButtonGroup buttonGroup = new ButtonGroup();

    String actionCmd = "";

    for (int i = 0; i < tools.size(); i++)
    {
      // && binds tighter than ||, so types 0 and 1 list tools enabled for mouse buttons and type 2
      // lists wheel-enabled tools. For example, a tool left at Tool's defaults appears in the
      // button menus but not in the wheel menu.
      if (buttonType <= 1 &&
          ((Tool) tools.get(i)).isMouseButtonEnabled() ||
          buttonType == 2 &&
          ((Tool) tools.get(i)).isWheelEnabled())
      {
        switch (buttonType)
        {
          case 0:
            // E.g. the Pan tool on the left button gives imageToolAssocPanToLeftMouseBtn.
            actionCmd = "imageToolAssoc" + ((Tool) tools.get(i)).getToolName() + "ToLeftMouseBtn";
            break;

          case 1:
            actionCmd = "imageToolAssoc" + ((Tool) tools.get(i)).getToolName() + "ToRightMouseBtn";
            break;

          case 2:
            actionCmd = "imageToolAssoc" + ((Tool) tools.get(i)).getToolName() + "ToMouseWheel";
            break;
        }


        ViewerAction aToolActionMouseBtn =
            viewer.getActionsManager().getAction(actionCmd);
        JRadioButtonMenuItem radioItem = new JRadioButtonMenuItem();
        // setAction takes the item's text and icon from the action and makes choosing the item
        // perform it.
        radioItem.setAction(aToolActionMouseBtn);


        if (buttonType == 0)
        {
          if (((Tool) tools.get(i)).equals(leftButtonTool))
            radioItem.setSelected(true);
          else
            radioItem.setSelected(false);
        }

        else if (buttonType == 1)
        {
          if (((Tool) tools.get(i)).equals(rightButtonTool))
            radioItem.setSelected(true);
          else
            radioItem.setSelected(false);
        }

        else if (buttonType == 2)
        {
          if (((Tool) tools.get(i)).equals(wheelTool))
            radioItem.setSelected(true);
          else
            radioItem.setSelected(false);
        }

        // The shared ButtonGroup keeps at most one item of this menu selected.
        buttonGroup.add(radioItem);
        radioItems.add(radioItem);
      }
    }


    return radioItems;
  }

  /**
   * Uses the same filter and action names as createRadioItems, but the item only copies the
   * action's name, tooltip and small icon and does not perform the action. Choosing it only
   * reaches listeners the caller adds, which get the bare tool name as the action command.
   */
  private ArrayList createRadioItemsWithIcons(int buttonType)
  {
    ArrayList radioItems = new ArrayList();
    ButtonGroup buttonGroup = new ButtonGroup();

    String actionCmd = "";

    for (int i = 0; i < tools.size(); i++)
    {
      if (buttonType <= 1 &&
          ((Tool) tools.get(i)).isMouseButtonEnabled() ||
          buttonType == 2 &&
          ((Tool) tools.get(i)).isWheelEnabled())
      {
        switch (buttonType)
        {
          case 0:

            actionCmd = "imageToolAssoc" + ((Tool) tools.get(i)).getToolName() + "ToLeftMouseBtn";
            break;

          case 1:

            actionCmd = "imageToolAssoc" + ((Tool) tools.get(i)).getToolName() + "ToRightMouseBtn";
            break;

          case 2:
            actionCmd = "imageToolAssoc" + ((Tool) tools.get(i)).getToolName() + "ToMouseWheel";
            break;
        }


        Action aToolActionMouseBtn =
            viewer.getActionsManager().getAction(actionCmd);
        JRadioButtonMenuItem radioItem = new JRadioButtonMenuItem();

        String itemName = (String) aToolActionMouseBtn.getValue(Action.NAME);
        String toolTip = (String) aToolActionMouseBtn.getValue(Action.SHORT_DESCRIPTION);
        Icon smallIcon = (Icon) aToolActionMouseBtn.getValue(Action.SMALL_ICON);
        Icon icon = (Icon) aToolActionMouseBtn.getValue(Action.LARGE_ICON_KEY);


        radioItem.setText(itemName);
        radioItem.setToolTipText(toolTip);
        radioItem.setIcon(smallIcon);
        radioItem.setActionCommand(((Tool) tools.get(i)).getToolName());

        if (buttonType == 0)
        {
          if (((Tool) tools.get(i)).equals(leftButtonTool))
            radioItem.setSelected(true);
          else
            radioItem.setSelected(false);
        }

        else if (buttonType == 1)
        {
          if (((Tool) tools.get(i)).equals(rightButtonTool))
            radioItem.setSelected(true);
          else
            radioItem.setSelected(false);
        }

        else if (buttonType == 2)
        {
          if (((Tool) tools.get(i)).equals(wheelTool))
            radioItem.setSelected(true);
          else
            radioItem.setSelected(false);
        }

        buttonGroup.add(radioItem);
        radioItems.add(radioItem);
      }
    }

    return radioItems;
  }

  /**
   * Appends the radio items to the given menu and also returns them to the caller.
   */
  public ArrayList populateMenu(JPopupMenu popupMenu, int buttonType)
  {
    ArrayList radioItems = createRadioItems(buttonType);

    for (int i = 0; i < radioItems.size(); i++)
    {
      popupMenu.add((JMenuItem) radioItems.get(i));
    }

    return radioItems;
  }

  public ArrayList populateMenuWithIcons(JPopupMenu popupMenu, int buttonType)
  {
    ArrayList radioItems = createRadioItemsWithIcons(buttonType);

    for (int i = 0; i < radioItems.size(); i++)
    {
      popupMenu.add((JMenuItem) radioItems.get(i));
    }

    return radioItems;
  }

  public JPopupMenu createPopupMenu(int buttonType)
  {
    JPopupMenu popupMenu = new JPopupMenu();

    populateMenu(popupMenu, buttonType);

    return popupMenu;
  }

  /**
   * Builds a submenu of the radio items whose own action is the general association action for
   * that button type.
   */
  public JMenu createMenu(int buttonType)
  {
    JMenu menu = new JMenu();

    menu.setFont(GUIUtil.defaultFont);
    ArrayList radioItems = createRadioItems(buttonType);

    for (int i = 0; i < radioItems.size(); i++)
    {
      menu.add((JMenuItem) radioItems.get(i));
    }

    if (buttonType == 0)
    {
      menu.setAction(viewer.getActionsManager().getAction("imageToolAssocToLeftMouseBtn"));
      // setAction gives the menu the action's name; the text is then replaced by the short
      // description, and the tooltip is cleared.
      String name = (String) menu.getAction().getValue(Action.SHORT_DESCRIPTION);

      menu.setText(name);
      menu.setToolTipText(null);
    }
    else if (buttonType == 1)
    {
      menu.setAction(viewer.getActionsManager().getAction("imageToolAssocToRightMouseBtn"));
      String name = (String) menu.getAction().getValue(Action.SHORT_DESCRIPTION);

      menu.setText(name);
      menu.setToolTipText(null);
    }
    else if (buttonType == 2)
    {
      menu.setAction(viewer.getActionsManager().getAction("imageToolAssocToMouseWheel"));
      String name = (String) menu.getAction().getValue(Action.SHORT_DESCRIPTION);

      menu.setText(name);
      menu.setToolTipText(null);
    }

    return menu;
  }

  /**
   * Linear, exact and case-sensitive search. Returns the first match in list order, or null when
   * no listed tool has that name.
   */
  public Tool findTool(String name)
  {
    for (int i = 0; i < tools.size(); i++)
    {
      if (((Tool) tools.get(i)).getToolName().equals(name))
      {
        return (Tool) tools.get(i);
      }
    }

    return null;
  }

  // Creates the tool panel for the selected annotation shape
  public ToolPanelBase createAnnotationTool(ScreenPanel screenPanel, ToolOptionsContainer tool)
  {
    // The panel is chosen from the selected graphic of the image in the selected display panel.
    ToolPanelBase toolPanel = null;
    ImagePanel displayPanel = screenPanel.getDisplayPanel().getSelectedPanel();
    DicomImage image = null;
    if (displayPanel != null)
      image = displayPanel.getImage();

    boolean found = false;
    if (image != null)
    {
      Vector annotations = image.getAnnotations();
      if (annotations != null)
      {
        // Walks backwards and stops at the first selected graphic, so when several are selected
        // the last one in the list decides the panel.
        for (int i = annotations.size() - 1; i >= 0 && !found; i--)
        {
          Annotation2 graphic = (Annotation2) annotations.elementAt(i);
          if (graphic.isSelected())
          {
            // The first matching type wins. Every branch passes the shared selMeasShapeTool and
            // true, whereas createTool passes the named tool and false.
            if (graphic instanceof ViewEvent)
            {
              toolPanel = new MeasurementPanel(viewer, screenPanel, tool, selMeasShapeTool, true, false);
            }
            else if (graphic instanceof DistanceAnnotation)
            {
              toolPanel = new MeasureOptionsPanel(viewer, screenPanel, tool, selMeasShapeTool, true, false);
            }
            else if (graphic instanceof ViewController)
            {
              toolPanel = new MeasDistAndAnglesPanel(viewer, screenPanel, tool, selMeasShapeTool, true);
            }
            else if (graphic instanceof ViewState){
              toolPanel = new AreaToolPanel(viewer, screenPanel, tool, selMeasShapeTool, true);
            }
            else if (graphic instanceof AreaAnnotation)
            {
              toolPanel = new AreaToolPanel(viewer, screenPanel, tool, selMeasShapeTool, true);
            }
            else if (graphic instanceof AngleAnnotation)
            {
              toolPanel = new MeasurementToolPanel(viewer, screenPanel, tool, selMeasShapeTool, true);
            }
            else if (graphic instanceof EllipseAnnotation)
            {
              toolPanel = new AnnotationToolPanel(viewer, screenPanel, tool, selMeasShapeTool, "AnnotEllipse", true);
            }
            else if (graphic instanceof ShapeAnnotation)
            {
              // Kind 0 maps to AnnotLine, 1 to AnnotPolyline, 2 to AnnotInterpolated, 3 to
              // AnnotRectangle and 4 to AnnotFreeHand. Any other kind leaves the panel null.
              if (((ShapeAnnotation) graphic).getKind() == 0)
              {
                toolPanel = new AnnotationToolPanel(viewer, screenPanel, tool, selMeasShapeTool, "AnnotLine", true);
              }
              else if (((ShapeAnnotation) graphic).getKind() == 1)
              {
                toolPanel = new AnnotationToolPanel(viewer, screenPanel, tool, selMeasShapeTool, "AnnotPolyline", true);
              }
              else if (((ShapeAnnotation) graphic).getKind() == 2)
              {
                toolPanel = new AnnotationToolPanel(viewer, screenPanel, tool, selMeasShapeTool, "AnnotInterpolated", true);
              }
              else if (((ShapeAnnotation) graphic).getKind() == 4)
              {
                toolPanel = new AnnotationToolPanel(viewer, screenPanel, tool, selMeasShapeTool, "AnnotFreeHand", true);
              }
              else if (((ShapeAnnotation) graphic).getKind() == 3)
              {
                toolPanel = new AnnotationToolPanel(viewer, screenPanel, tool, selMeasShapeTool, "AnnotRectangle", true);
              }
            }
            else if (graphic instanceof TextAnnotation)
            {
              toolPanel = new AnnotationToolPanel(viewer, screenPanel, tool, selMeasShapeTool, "AnnotText", true);
            }
            // Set even when no branch matched, so the loop still ends at the first selected
            // graphic.
            found = true;
          }
        }
      }
    }

    // No selected panel, no image, no annotations, no selected graphic or an unhandled graphic all
    // lead to the no-options panel.
    if (toolPanel == null)
      toolPanel = new NoOptionsToolPanel(viewer, screenPanel, tool, selMeasShapeTool);

    return toolPanel;
  }

  /**
   * toolObject is null when the name is not in the tools list. The branches compare names
   * case-insensitively, except the Annot prefix check, which is case-sensitive and comes after the
   * shape selection check.
   */
  public ToolPanelBase createTool(String name, ScreenPanel screenPanel, ToolOptionsContainer tool)
  {
    ToolPanelBase toolPanel = null;

    Tool toolObject = findTool(name);

    if (name.equalsIgnoreCase("Zoom"))
      toolPanel = new ZoomToolPanel(viewer, screenPanel, tool, toolObject);

    else if (name.equalsIgnoreCase("Shutter"))
      toolPanel = new ShutterToolPanel(viewer, screenPanel, tool, toolObject);

    else if (name.equalsIgnoreCase("MeasDistance"))
      toolPanel = new MeasurementPanel(viewer, screenPanel, tool, toolObject, false, false);

    else if (name.equalsIgnoreCase("MeasHVDistance"))
      toolPanel = new MeasureOptionsPanel(viewer, screenPanel, tool, toolObject, false, false);

    else if (name.equalsIgnoreCase("MeasDistAndAngles"))
      toolPanel = new MeasDistAndAnglesPanel(viewer, screenPanel, tool, toolObject, false);

    else if (name.equalsIgnoreCase("MeasCalibrate"))
      toolPanel = new MeasurementPanel(viewer, screenPanel, tool, toolObject, false, true);

    else if (name.equalsIgnoreCase("MeasArea") ||
        name.equalsIgnoreCase("MeasAreaEllipse"))
      toolPanel = new AreaToolPanel(viewer, screenPanel, tool, toolObject, false);

    else if (name.equalsIgnoreCase("MeasAngleA") ||
        name.equalsIgnoreCase("MeasAngleB"))
      toolPanel = new MeasurementToolPanel(viewer, screenPanel, tool, toolObject, false);

    else if (name.equalsIgnoreCase("SelMeasShape") ||
        name.equalsIgnoreCase("SelAnnotShape"))
    {
      // For shape selection, the panel depends on the selected annotation rather than on the tool.
      toolPanel = createAnnotationTool(screenPanel, tool);
    }

    else if (name.startsWith("Annot"))
      toolPanel = new AnnotationToolPanel(viewer, screenPanel, tool, toolObject, name, false);

    else if (name.equalsIgnoreCase("Cursor3D"))
      toolPanel = new NoOptionsToolPanel(viewer, screenPanel, tool, toolObject);

    else if (name.equalsIgnoreCase("MeasDensity"))
      toolPanel = new DensityToolPanel(viewer, screenPanel, tool, toolObject);

    else if (name.equalsIgnoreCase("Magnifier"))
      toolPanel = new MagnifierToolPanel(viewer, screenPanel, tool, toolObject);

    else if (name.equalsIgnoreCase("Pan"))
      toolPanel = new NoOptionsToolPanel(viewer, screenPanel, tool, toolObject);

    else if (name.equalsIgnoreCase("SelectStack"))
      toolPanel = new StackToolPanel(viewer, screenPanel, tool, toolObject);

    else if (name.equalsIgnoreCase("WindowLevel"))
      toolPanel = new WindowLevelPanel(viewer, screenPanel, tool, toolObject);

    else if (name.equalsIgnoreCase("SpineLabel"))
      toolPanel = new SpineLabelToolPanel(viewer, screenPanel, tool, toolObject);

    // A name matching no branch returns null. Only a created panel has clearPendingRefresh called.
    if (toolPanel != null)
      toolPanel.clearPendingRefresh();

    return toolPanel;
  }


  /**
   * Adds the given tool change listener to the list.
   */
  public void addListener(ToolChangeListener listener)
  {
    // No duplicate check is made, so a listener added twice is notified twice per change.
    synchronized (listeners)
    {
      listeners.add(listener);
    }
  }

  /**
   * Fires left tool changed event to all registered listeners.
   */
  public void fireLeftButtonToolChanged(Tool previousTool, Tool newTool)
  {
    // Listeners run in the order they were added, while the lock on the list is held. The size is
    // read once, so a listener added during the loop on the same thread is first notified at the
    // next change.
    synchronized (listeners)
    {
      int size = listeners.size();
      for (int i = 0; i < size; i++)
      {
        ToolChangeListener listener = (ToolChangeListener) listeners.get(i);
        listener.leftButtonToolChanged(previousTool, newTool);
      }
    }
  }

  /**
   * Fires right tool changed event to all registered listeners.
   */
  public void fireRightButtonToolChanged(Tool previousTool, Tool newTool)
  {
    // Same locking and order as fireLeftButtonToolChanged.
    synchronized (listeners)
    {
      int size = listeners.size();
      for (int i = 0; i < size; i++)
      {
        ToolChangeListener listener = (ToolChangeListener) listeners.get(i);
        listener.rightButtonToolChanged(previousTool, newTool);
      }
    }
  }

  /**
   * Fires wheel tool changed event to all registered listeners.
   */
  public void fireWheelToolChanged(Tool previousTool, Tool newTool)
  {
    // Same locking and order as fireLeftButtonToolChanged.
    synchronized (listeners)
    {
      int size = listeners.size();
      for (int i = 0; i < size; i++)
      {
        ToolChangeListener listener = (ToolChangeListener) listeners.get(i);
        listener.wheelToolChanged(previousTool, newTool);
      }
    }
  }

  /**
   * Fires active tool changed event to all registered listeners.
   */
  public void fireActiveToolChanged(Tool previousTool, Tool newTool)
  {
    // Same locking and order as fireLeftButtonToolChanged.
    synchronized (listeners)
    {
      int size = listeners.size();
      for (int i = 0; i < size; i++)
      {
        ToolChangeListener listener = (ToolChangeListener) listeners.get(i);
        listener.activeToolChanged(previousTool, newTool);
      }
    }
  }

  /**
   * Returns the left mouse button tool.
   */
  public Tool getLeftButtonTool()
  {
    return leftButtonTool;
  }

  /**
   * Returns the right mouse button tool.
   */
  public Tool getRightButtonTool()
  {
    return rightButtonTool;
  }

  /**
   * Returns the wheel mouse tool.
   */
  public Tool getWheelTool()
  {
    return wheelTool;
  }

  /**
   * Returns the currently active tool.
   */
  public Tool getActiveTool()
  {
    return activeTool;
  }

  /**
   * Sets the left mouse button tool by its name.
   */
  public void setLeftButtonToolByName(String toolName)
  {
    // A name not in the tools list is ignored and the current tool is kept.
    Tool tool = findTool(toolName);

    if (tool != null)
      setLeftButtonTool(tool);
  }

  /**
   * Sets the left mouse button tool to the given tool.
   */
  public void setLeftButtonTool(Tool tool)
  {
    // Passing null clears the assignment without an event. Any tool not equal to the previous one
    // notifies listeners with both tools, and the previous one may be null.
    Tool previousTool = leftButtonTool;
    leftButtonTool = tool;

    if (tool != null && !tool.equals(previousTool))
      fireLeftButtonToolChanged(previousTool, tool);
  }

  /**
   * Sets the right mouse button tool by its name.
   */
  public void setRightButtonToolByName(String toolName)
  {
    Tool tool = findTool(toolName);

    if (tool != null)
      setRightButtonTool(tool);
  }

  /**
   * Sets the right mouse button tool to the given tool.
   */
  public void setRightButtonTool(Tool tool)
  {
    // Same rule as setLeftButtonTool: null clears the assignment silently, and only a different
    // tool fires an event.
    Tool previousTool = rightButtonTool;
    Tool newTool = tool;
    rightButtonTool = tool;

    if (newTool != null && !newTool.equals(previousTool))
      fireRightButtonToolChanged(previousTool, newTool);
  }

  /**
   * Sets the wheel mouse tool by its name.
   */
  public void setWheelToolByName(String toolName)
  {
    Tool tool = findTool(toolName);

    if (tool != null)
      setWheelTool(tool);
  }

  /**
   * Sets the wheel tool to the given tool.
   */
  public void setWheelTool(Tool tool)
  {
    // Same rule as setLeftButtonTool, applied to the wheel.
    Tool previousTool = wheelTool;
    Tool newTool = tool;
    wheelTool = tool;

    if (newTool != null && !newTool.equals(previousTool))
      fireWheelToolChanged(previousTool, newTool);
  }

  /**
   * Sets the active tool to the given tool.
   */
  public void setActiveTool(Tool tool)
  {
    // onActivate runs before activeTool is replaced and before listeners hear of the change.
    // Setting the current tool again neither reactivates it nor fires an event, and null clears it
    // silently.
    Tool previousTool = this.activeTool;
    Tool newTool = tool;

    if (tool != null && !tool.equals(activeTool))
      tool.onActivate();
    activeTool = tool;


    if (newTool != null && !newTool.equals(previousTool))
      fireActiveToolChanged(previousTool, newTool);
  }
}
