/*
 * Builds one action for each public method that ViewerAction itself declares, keyed by method
 * name, and keeps them both by id and in creation order. Properties load lazily on first lookup;
 * initialize forces all of them once the settings exist and then sets radio selections from
 * UserSettings. Key bindings are installed into a component's input and action maps. Print actions
 * are toggled across all screens. The static helpers build detached, sorted actions for a
 * key-binding editor.
 */
package imageviewer.commands.actions;

import imageviewer.ImageViewer;
import imageviewer.hanging.KeyBindingTableModel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;

//************************************************************
// Class used to manage the viewer-wide "actions" (one ViewerAction per public command method of ViewerAction)
//************************************************************
public class ViewerActionsManager
{
  // references
  private ImageViewer parent = null;

  // collection of actions, by id
  private HashMap viewerActions = new HashMap();

  // the same actions, in registration order
  private ArrayList allActions = new ArrayList();

  // Constructor
  public ViewerActionsManager(ImageViewer parent)
  {
    this.parent = parent;

    // every public method declared directly in ViewerAction becomes an action whose id is the method name
    Method m[] = ViewerAction.class.getMethods();
    // getMethods also returns inherited public methods, which the declaring-class check drops; the
    // containsKey check keeps only the first overload of a name.
    for (int i=0;i<m.length;i++)
    {
      if (m[i].getDeclaringClass().equals(ViewerAction.class))
      {
        String methodName = m[i].getName();
        if (!methodName.equals("actionPerformed") && !methodName.equals("getName") && !viewerActions.containsKey(methodName))
        {
          ViewerAction action = new ViewerAction(methodName,parent);
          viewerActions.put(methodName,action);
          allActions.add(action);
        }
      }
    }
  }

  // called by the viewer once the settings are loaded: loads the action properties and their selected states
  public void initialize()
  {
    for (int i=0;i<allActions.size();i++)
    {
      ViewerAction action = (ViewerAction) allActions.get(i);
      // Actions already loaded through getAction are not loaded again.
      if (!action.isActionPropsLoaded()) action.loadActionPropertiesFromID();
    }
    loadImageOpsOptionsSettings();
    // Runs after every action's properties are loaded.
    loadThumbSwitchModeActions();
  }

  // Returns a reference to a registered action, or null for an unknown id
  public ViewerAction getAction(String actionId)
  {
    ViewerAction action = (ViewerAction) viewerActions.get(actionId);
    if ((action!=null) && !action.isActionPropsLoaded()) action.loadActionPropertiesFromID();
    return action;
  }

  // Returns all the registered actions
  public ArrayList getAllActions()
  {
    return allActions;
  }

  // Runs the action as if fired by the given component, with the given command string
  public static void performAction(Action action, Component source, String command)
  {
    // Null or disabled actions are ignored, so callers need not check either.
    if ((action!=null) && action.isEnabled())
    {
      action.actionPerformed(new ActionEvent(source,ActionEvent.ACTION_PERFORMED,command));
    }
  }

  // Enables or disables the actions opening a print composer on every screen; closing all composers is enabled the other way round
  public void enablePrintActions(boolean enable)
  {
    ArrayList viewers = parent.getViewers();
    for (int i=0;i<viewers.size();i++)
    {
      // A screen without an actions manager is skipped; the other screens are still updated.
      ScreenActionsManager screenActions = ((ScreenPanel) viewers.get(i)).getActionsManager();
      if (screenActions!=null)
      {
        setEnabled(screenActions.getAction("genericNormalPrintShowComposer"),enable);
        setEnabled(screenActions.getAction("genericDICOMPrintShowComposer"),enable);
        // Opposite states: with enable true, showing a composer is enabled and closing one
        // disabled.
        setEnabled(screenActions.getAction("genericClosePrintComposer"),!enable);
      }
    }
    // The viewer-wide close-all action follows the same inverted rule once, outside the loop.
    setEnabled(getAction("genericCloseAllPrintComposers"),!enable);
  }

  private static void setEnabled(Action action, boolean enable)
  {
    if (action!=null) action.setEnabled(enable);
  }

  // Selects the "apply to image/series/study" radio actions after the modes held in the user settings (0 = image, 1 = series, 2 = study)
  public void loadImageOpsOptionsSettings()
  {
    selectApplyMode("imageZoomOps",UserSettings.getInstance().zoomOpsApplyTo);
    selectApplyMode("imageContrOps",UserSettings.getInstance().contrOpsApplyTo);
    selectApplyMode("imageGeomOps",UserSettings.getInstance().geomOpsApplyTo);
    selectApplyMode("imageEnhanceOps",UserSettings.getInstance().enhanceOpsApplyTo);
  }

  private void selectApplyMode(String prefix, int mode)
  {
    // The array index is the mode, so mode 1 selects ApplyToSeries and deselects the other two; a
    // mode outside 0..2 leaves all three deselected.
    String[] suffixes = {"ApplyToImage","ApplyToSeries","ApplyToStudy"};
    for (int i=0;i<suffixes.length;i++)
    {
      ViewerAction action = getAction(prefix+suffixes[i]);
      if (action!=null) action.putValue(Action.SELECTED_KEY,Boolean.valueOf(i==mode));
    }
  }

  // Selects the thumbnails presentation mode radio actions (0 = series, otherwise images)
  private void loadThumbSwitchModeActions()
  {
    // Any value other than 0 selects images mode, so exactly one of the two actions is selected.
    boolean seriesMode = (UserSettings.getInstance().thumbnailsType==0);
    ViewerAction action1 = getAction("genericThumbSwitchToSeriesMode");
    ViewerAction action2 = getAction("genericThumbSwitchToImagesMode");
    if (action1!=null) action1.putValue(Action.SELECTED_KEY,Boolean.valueOf(seriesMode));
    if (action2!=null) action2.putValue(Action.SELECTED_KEY,Boolean.valueOf(!seriesMode));
  }

  // Sets up the keyboard shortcuts of the viewer actions on the given component
  public void setupKeyboardShortcuts(JComponent component)
  {
    // This map fires when focus is anywhere inside the component, not only on the component
    // itself.
    InputMap im = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap actionMap = component.getActionMap();

    KeyBindingTableModel keyBindings = UserSettings.getInstance().getViewerKeyBindings();
    for (int i=0;i<keyBindings.getBindingCount();i++)
    {
      ViewerAction action = getAction(keyBindings.getBinding(i).getActionId());
      if (action!=null)
      {
        // The action id is the link between both maps; a later binding for the same keystroke
        // replaces an earlier one.
        im.put(keyBindings.getBinding(i).getKeyStroke(),action.getID());
        actionMap.put(action.getID(),action);
      }
    }
  }

  // Collects the viewer actions that can be bound to keys, as detached actions (no viewer)
  public static ArrayList getAllActionsUnboundForKeyBindings()
  {
    ArrayList actions = new ArrayList();
    ArrayList sortedMethods = new ArrayList();

    Method m[] = ViewerAction.class.getMethods();
    for (int i=0;i<m.length;i++)
    {
      Method currentMethod = m[i];
      String methodName = currentMethod.getName();
      if (!currentMethod.getDeclaringClass().equals(ViewerAction.class) || methodName.equals("actionPerformed") || methodName.equals("getName")) continue;

      // Methods without an annotation sort after all annotated ones.
      int orderHint = Integer.MAX_VALUE;
      ActionAnnotation annotation = currentMethod.getAnnotation(ActionAnnotation.class);
      if (annotation!=null)
      {
        if (!annotation.supportsKeyBinding()) continue;
        orderHint = annotation.guiOrderHint();
      }

      // insert in list based on gui order hint, ties keep discovery order
      int j = 0;
      while (j<sortedMethods.size())
      {
        ActionAnnotation ann2 = ((Method) sortedMethods.get(j)).getAnnotation(ActionAnnotation.class);
        int orderHint2 = (ann2!=null) ? ann2.guiOrderHint() : Integer.MAX_VALUE;
        if (orderHint<orderHint2) break;
        j++;
      }
      sortedMethods.add(j,currentMethod);
    }

    for (int i=0;i<sortedMethods.size();i++)
    {
      String methodName = ((Method) sortedMethods.get(i)).getName();
      // Actions disabled globally never appear in the list.
      if (!ViewerAction.isDisabledGlobally(methodName))
      {
        // No viewer is attached, so these actions only carry properties for display and binding.
        ViewerAction action = new ViewerAction(methodName,null);
        if (!action.isActionPropsLoaded()) action.loadActionPropertiesFromID();
        actions.add(action);
      }
    }
    return actions;
  }

  // Method that creates the default viewer-wide key bindings (none: the viewer actions are reached through menus and toolbars)
  public static void addDefaultKeyBindings(KeyBindingTableModel keyModel)
  {
  }
}
