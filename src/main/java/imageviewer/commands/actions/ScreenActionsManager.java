package imageviewer.commands.actions;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.MoviePlayerListener;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.SeriesMoviePlayer;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.hanging.KeyBinding;
import imageviewer.hanging.KeyBindingListener;
import imageviewer.hanging.KeyBindingTableModel;
import imageviewer.hanging.WindowLevelPreset;
import imageviewer.hanging.WindowLevelPresetList;
import imageviewer.hanging.WindowLevelPresetListener;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.SettingsListener2;
import imageviewer.settings.UserSettings;

import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import elrono.model.DicomImage;
import elrono.model.Series;

//************************************************************
// Class used to manage the "actions" used in the application
//************************************************************
public class ScreenActionsManager implements ScreenDisplayListener, MoviePlayerListener, KeyBindingListener, WindowLevelPresetListener, SettingsListener2
{
  // references
  private ImageViewer parent = null;
  private ScreenPanel parentScreenPanel = null;
  
  /**
   * Becomes true on the first getAction call, after the settings-driven actions are loaded. It is
   * never reset.
   */
  private boolean initialized = false;
  
  // collection of actions
  private HashMap screenActions = new HashMap();
  
  // window/level preset actions collection
  private ArrayList winLevelScreenActions = new ArrayList();
  
  
  // *******************
  // *** CONSTRUCTOR ***
  // *******************
  
  // Constructor
  public ScreenActionsManager(ImageViewer parent, ScreenPanel parentScreenPanel)
  {
    this.parent = parent;
    this.parentScreenPanel = parentScreenPanel;
    
    // Every public method declared directly in ScreenAction becomes an action whose id is the
    // method name. The declaring-class check skips inherited public methods. registerAction reads
    // parent and parentScreenPanel, so they are assigned before this loop.
    Method m[] = ScreenAction.class.getMethods();
    for (int i=0;i<m.length;i++)
    {
      // make sure it's a method (defined within ScreenAction), excluding actionPerformed(...) and getName(), and set up a ScreenAction using this information
      if (m[i].getDeclaringClass().equals(ScreenAction.class))
      {
        String methodName = m[i].getName();
        // actionPerformed and getName are ScreenAction's own plumbing, not actions. getMethods
        // returns no fixed order, so nothing may depend on registration order.
        if (!methodName.equals("actionPerformed") && !methodName.equals("getName"))
        {
          registerAction(methodName);
        }
      }
    }
  }
  
  // this method is called after an instance of this class is assigned to the corresponding ScreenPanel (at which point the object returned by "getDisplayPanel()" should NOT be null)
  public void initialize()
  {
    // listen to user settings
    UserSettings.getInstance().addListener(this);
    // listen to the study panel
    if (parentScreenPanel.getDisplayPanel() != null)
    {
      // With no display panel, hover events never arrive, and the loop-mode and cine action states
      // are never updated from hover changes.
      parentScreenPanel.getDisplayPanel().addListener(this);
    }
    // listen to key binding settings
    UserSettings.getInstance().getScreenKeyBindings().addListener(this);
    
    // Presets are loaded before the shortcuts are set up so that their keystrokes are bound on the
    // first pass.
    UserSettings.getInstance().getWindowLevelPresets().addListener(this);
    
    // set up the window/level preset actions
    loadWinLevelPresetActions();
    
    // establish keyboard shortcuts
    setupKeyboardShortcuts();
    // ensure actions are disabled in the app as necessary
    checkActionsDisabledGlobally();
  }
  
  // -------------------------------------------------------------------------------------------------------------
  // Method called from within "initialize()" to ensure certain actions are disabled (through the static
  // addGloballyDisabledAction(String) method) depending on the user settings
  // -------------------------------------------------------------------------------------------------------------
  private void checkActionsDisabledGlobally()
  {
    // Here settings only ever add names to the disabled set, through a static call. Nothing in
    // this class removes them, so turning a setting back on does not re-enable an action in the
    // same session.
    if (!UserSettings.getInstance().enableLocalFileLoad) ScreenAction.addGloballyDisabledAction("loadDICOMFromLocalDiskShowDialog");
    if (!UserSettings.getInstance().enableLoadByUrl) ScreenAction.addGloballyDisabledAction("loadDICOMFromURLShowDialog");
    if (!UserSettings.getInstance().enableRemoteFilesetsLoad) ScreenAction.addGloballyDisabledAction("loadFileSet");
    // The action is disabled only when two things hold: local export is off or license flag 128 is
    // unset, and all four image and video exports are off. For example, with DICOM export off but
    // JPEG export on, the action stays available.
    if (!UserSettings.getInstance().enableExportDcmToLocal || !DemoLicense.isFlagSet(128))
    {
      if (!UserSettings.getInstance().enableExportJpg && !UserSettings.getInstance().enableExportPng && !UserSettings.getInstance().enableExportJ2k && !UserSettings.getInstance().enableExportAvi)
      {
        ScreenAction.addGloballyDisabledAction("exportToLocalShowDialog");
      }
    }
    if ((!UserSettings.getInstance().enableExportDcmToServer || ServerSettings.getInstance().proxyHost.length()<=0 || !DemoLicense.isFlagSet(256)) &&
        (ServerSettings.getInstance().proxyPort.length()<=0 || (!UserSettings.getInstance().enableExportJpgToServer && !UserSettings.getInstance().enableExportPngToServer && 
                                                                !UserSettings.getInstance().enableExportJ2kToServer && !UserSettings.getInstance().enableExportAviToServer)))
    {
      ScreenAction.addGloballyDisabledAction("exportToServerShowDialog");
    }
    // saveUrl is static; null and empty are both treated as having no save target.
    if ((UserSettings.saveUrl==null) || (UserSettings.saveUrl.isEmpty())) ScreenAction.addGloballyDisabledAction("genericSaveUserSettings");
    
    if (!UserSettings.getInstance().enableCopyToClipboard)
    {
      ScreenAction.addGloballyDisabledAction("exportCopySelImageSSToClipboard");
      ScreenAction.addGloballyDisabledAction("exportCopySelSeriesSSToClipboard");
      ScreenAction.addGloballyDisabledAction("exportCopySelStudySSToClipboard");
      ScreenAction.addGloballyDisabledAction("exportCopySelImageToClipboard");
      ScreenAction.addGloballyDisabledAction("exportCopySelSeriesToClipboard");
    } 
    if (!UserSettings.getInstance().enableClientBurning)
    {
      ScreenAction.addGloballyDisabledAction("exportBurnSelPatientToLocal");
      ScreenAction.addGloballyDisabledAction("exportBurnSelPatientToLocal");
      ScreenAction.addGloballyDisabledAction("exportBurnSelStudyToLocal");
      ScreenAction.addGloballyDisabledAction("exportBurnCDContentToLocal");
    }
    // An empty burner working directory disables server burning even when the setting is on.
    if (!UserSettings.getInstance().enableServerBurning || ServerSettings.getInstance().burnerWorkingDirectory.length()<=0)
    {
      ScreenAction.addGloballyDisabledAction("exportBurnSelPatientToServer");
      ScreenAction.addGloballyDisabledAction("exportBurnSelStudyToServer");
      ScreenAction.addGloballyDisabledAction("exportBurnCDContentServer");
    }
    if (!UserSettings.getInstance().enableMarkKeyImages || !DemoLicense.isFlagSet(1024))
    {
      ScreenAction.addGloballyDisabledAction("imageToggleKeyImage");
      ScreenAction.addGloballyDisabledAction("imageToggleKeyImageOnSelImage");
      ScreenAction.addGloballyDisabledAction("imageToggleKeyImageOnSelSeries");
    }
    if (!UserSettings.getInstance().enableViewKeyImages)
    {
      ScreenAction.addGloballyDisabledAction("imageViewKeyImagesOfSelStudy");
    }
    if (!UserSettings.getInstance().enableReset)
    {
      ScreenAction.addGloballyDisabledAction("imageResetSelImage");
      ScreenAction.addGloballyDisabledAction("imageResetSelSeries");
      ScreenAction.addGloballyDisabledAction("imageResetSelStudy");
    }
    if (!UserSettings.getInstance().enablePseudoColoring) ScreenAction.addGloballyDisabledAction("imageApplyPseudoColorLut");
    if (!UserSettings.getInstance().enableInvert) ScreenAction.addGloballyDisabledAction("imageInvert");
    if (!UserSettings.getInstance().enableGeomOps)
    {
      ScreenAction.addGloballyDisabledAction("imageRotateClockwise");
      ScreenAction.addGloballyDisabledAction("imageRotateCounterClockwise");
      ScreenAction.addGloballyDisabledAction("imageFlipHorizontal");
      ScreenAction.addGloballyDisabledAction("imageFlipVertical");
    }
    if (!UserSettings.getInstance().enableEnhancOps || !DemoLicense.isFlagSet(512))
    {
      ScreenAction.addGloballyDisabledAction("imageUnsharpMask");
      ScreenAction.addGloballyDisabledAction("imageSharpen");
      ScreenAction.addGloballyDisabledAction("imageSoften");
      ScreenAction.addGloballyDisabledAction("imageSobelHorizontal");
      ScreenAction.addGloballyDisabledAction("imageSobelVertical");
      ScreenAction.addGloballyDisabledAction("imagePrewittHorizontal");
      ScreenAction.addGloballyDisabledAction("imagePrewittVertical");
    }
    
    // The dialog stays available when either find or the patients/studies settings is enabled.
    if (!UserSettings.getInstance().enableFind && !UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled()) ScreenAction.addGloballyDisabledAction("genericPatientsStudiesShowDialog");
    if (!UserSettings.getInstance().enablePrint) ScreenAction.addGloballyDisabledAction("genericNormalPrintShowComposer");
    if (!UserSettings.getInstance().enableDicomPrint || !DemoLicense.isFlagSet(4)) ScreenAction.addGloballyDisabledAction("genericDICOMPrintShowComposer");
  }
  
  
  // *************************
  // *** MANAGING ACTIONS ****
  // *************************
  
  // ---------------------------------------------------------------------
  // Registers a "ScreenAction". Added to the "screenActions" collection.
  // ---------------------------------------------------------------------
  private void registerAction(String actionName)
  {
    ScreenAction action = new ScreenAction(actionName,parent,parentScreenPanel);
    // Overloaded method names share one key, so a later registration replaces the earlier one.
    screenActions.put(actionName,action);
  }
  
  
  // -------------------------------------------------------------------------------
  // Returns a reference to a registered action.
  // -------------------------------------------------------------------------------
  public ScreenAction getAction(String actionId)
  { 
    // Settings are applied lazily on the first lookup, not in the constructor. If loading throws,
    // the flag stays false and the next lookup retries.
    if (!initialized)
    {
      loadFromUserSettings();
      initialized = true;
    }
    
    ScreenAction action = (ScreenAction) screenActions.get(actionId); // to find it by method name
    if (action!=null)
    {
      // make sure action properties are correctly loaded, or they were not loaded yet
      if (!action.isActionPropsLoaded()) action.loadActionPropertiesFromID();
    }
    
    return action;
  }
  
  // ----------------------------------------------------------------------
  // Method that collects all actions that can be used with key bindings.
  // ----------------------------------------------------------------------
  public static ArrayList getAllActionsUnboundForKeyBindings()
  {
    ArrayList actions = new ArrayList();
    ArrayList sortedMethods = new ArrayList();
    
    // sort in list based on gui order hint
    Method m[] = ScreenAction.class.getMethods();
    for (int i=0;i<m.length;i++)
    {
      if (m[i].getDeclaringClass().equals(ScreenAction.class))
      {
        Method currentMethod = m[i];
        String methodName = currentMethod.getName();
        if (!methodName.equals("actionPerformed") && !methodName.equals("getName"))
        {
          // collect order hints
          int orderHint = Integer.MAX_VALUE; // use large number by default
          // Methods without ActionAnnotation sort last and can still be assigned a key.
          boolean supportsKeyBindingAssign = true;
          ActionAnnotation annotation = currentMethod.getAnnotation(ActionAnnotation.class);
          if (annotation!=null)
          {
            orderHint = annotation.guiOrderHint();
            supportsKeyBindingAssign = annotation.supportsKeyBinding();
          }
          
          // add methods only if they support key bindings assignment
          if (supportsKeyBindingAssign)
          {
            boolean insertExecuted = false;
            // insert in list based on order hint
            for (int j=0;j<sortedMethods.size();j++)
            {
              Method m2 = (Method) sortedMethods.get(j);
              int orderHint2 = Integer.MAX_VALUE;
              ActionAnnotation ann2 = m2.getAnnotation(ActionAnnotation.class);
              if (ann2!=null) orderHint2 = ann2.guiOrderHint();
              // The strict comparison puts a new method after existing ones with an equal hint, so
              // ties keep discovery order. For example, hints 5, none, 3, 5 end up as 3, 5, 5,
              // none.
              if (orderHint<orderHint2)
              {
                sortedMethods.add(j,currentMethod);
                insertExecuted = true;
                break;
              }
            }
            // The hint is not smaller than any already in the list, or the list is empty, so the
            // method is appended.
            if (!insertExecuted) sortedMethods.add(currentMethod);
          }
        }
      }
    }
    
    // now we have our list sorted by gui order hint attribute
    for (int i=0;i<sortedMethods.size();i++)
    {
      Method method = (Method) sortedMethods.get(i); 
      String methodName = method.getName();
      
      // Globally disabled actions are left out of the assignable list.
      if (!ViewerAction.isDisabledGlobally(methodName))
      {
        // These are created without parent or screen panel and are separate from the objects held
        // in screenActions.
        ScreenAction action = new ScreenAction(methodName,null,null); // create ScreenAction object
        // make sure action properties are correctly loaded, or they were not loaded yet
        if (!action.isActionPropsLoaded()) action.loadActionPropertiesFromID(); 
        actions.add(action);
      }
    }
    
    return actions;
  }
  
  
  
  // *************************************
  // *** INITIALIZATION FROM SETTINGS ****
  // *************************************
  
  // --------------------------------------------------------------------------
  // Method used to fill some of the actions using information from settings.
  // --------------------------------------------------------------------------
  private void loadFromUserSettings()
  {
    loadToggleKeyImageAction();
    loadResetAction();
    loadThumbSwitchModeActions();
    loadWinLevelPresetActions();
  }
  
  // ---------------------------------------------------------------------------------------
  // Sets up the "imageToggleKeyImage" action using the toggle key image action defined in
  // the user settings.
  // ---------------------------------------------------------------------------------------
  private void loadToggleKeyImageAction()
  {
    // The configured action id may match no registered action, and then neither action is touched.
    ScreenAction action = (ScreenAction) screenActions.get(UserSettings.getInstance().getToggleKeyImageAction());
    if (action!=null)
    {
      // make sure action properties are correctly loaded, or they were not loaded yet
      if (!action.isActionPropsLoaded()) action.loadActionPropertiesFromID();
      
      // SwingSelectedKey is the value of Action.SELECTED_KEY and SwingLargeIconKey that of
      // Action.LARGE_ICON_KEY.
      action.putValue("SwingSelectedKey",Boolean.TRUE);
      
      // The generic toggle takes its tooltip and icons from the configured action. There is no
      // null check, so ScreenAction must declare imageToggleKeyImage.
      ScreenAction action2 = (ScreenAction) screenActions.get("imageToggleKeyImage");
      // make sure action properties are correctly loaded, or they were not loaded yet
      if (!action2.isActionPropsLoaded()) action2.loadActionPropertiesFromID();
      action2.putValue(Action.SHORT_DESCRIPTION,action.getValue(Action.NAME));
      action2.putValue(Action.SMALL_ICON,action.getValue(Action.SMALL_ICON));
      action2.putValue("SwingLargeIconKey",action.getValue("SwingLargeIconKey"));
    }
  }
  
  // ----------------------------------------------------------------------------
  // Sets up the "imageReset" action using the reset action defined in the user settings.
  // ----------------------------------------------------------------------------
  private void loadResetAction()
  {
    ScreenAction action = (ScreenAction) screenActions.get(UserSettings.getInstance().getResetAction());
    if (action!=null)
    {
      // make sure action properties are correctly loaded, or they were not loaded yet
      if (!action.isActionPropsLoaded()) action.loadActionPropertiesFromID();
      
      action.putValue("SwingSelectedKey",Boolean.TRUE);
      
      // The generic reset takes its tooltip and icons from the configured action. There is no null
      // check, so ScreenAction must declare imageReset.
      ScreenAction action2 = (ScreenAction) screenActions.get("imageReset");
      // make sure action properties are correctly loaded, or they were not loaded yet
      if (!action2.isActionPropsLoaded()) action2.loadActionPropertiesFromID();
      action2.putValue(Action.SHORT_DESCRIPTION,action.getValue(Action.NAME));
      action2.putValue(Action.SMALL_ICON,action.getValue(Action.SMALL_ICON));
      action2.putValue("SwingLargeIconKey",action.getValue("SwingLargeIconKey"));
    }
  }
  
  // ---------------------------------------------------------------------------------
  // Method used to set up the window/level preset actions.
  // ---------------------------------------------------------------------------------
  private void loadWinLevelPresetActions()
  {
    // The list is cleared first so that repeated calls after preset changes rebuild it instead of
    // appending duplicates.
    winLevelScreenActions.clear();
    WindowLevelPresetList list = UserSettings.getInstance().getWindowLevelPresets();
    for (int i=0;i<list.getPresetCount();i++)
    {
      WindowLevelPreset preset = list.getPreset(i);
      // All preset actions share the method name applyWindowLevelPreset, and the preset object
      // tells them apart.
      WinLevelPresetScreenAction action = new WinLevelPresetScreenAction("applyWindowLevelPreset",parent,parentScreenPanel,preset);
      winLevelScreenActions.add(action);
    }
  }
  
  // ---------------------------------------------------------------------------------------
  // Method used to load state of thumbnails presentation mode indicator buttons (radio).
  // ---------------------------------------------------------------------------------------
  private void loadThumbSwitchModeActions()
  {
    ScreenAction action1 = (ScreenAction) screenActions.get("genericThumbSwitchToSeriesMode");
    ScreenAction action2 = (ScreenAction) screenActions.get("genericThumbSwitchToImagesMode");
    // Only 0 means series mode; any other value selects images mode.
    if (UserSettings.getInstance().thumbnailsType==0) // series mode
    {
      action1.putValue("SwingSelectedKey",Boolean.TRUE);
      action2.putValue("SwingSelectedKey",Boolean.FALSE);
    }
    else // images mode
    {
      action1.putValue("SwingSelectedKey",Boolean.FALSE);
      action2.putValue("SwingSelectedKey",Boolean.TRUE);
    }
  }
  
  
  
  // **********************************
  // *** MANAGE LOOP MODES BUTTONS ****
  // **********************************
  
  // -----------------------------------------------------------------------------------------------------------------
  // Method used to load the proper state for the buttons indicating which type of image loop is set (on hover series)
  // -----------------------------------------------------------------------------------------------------------------
  private void loadLoopModeFromMoviePlayerHoverSeries()
  {
    // There is no null check on getDisplayPanel() because this runs from hover events. Those
    // arrive only after initialize registered on a non-null display panel.
    SeriesDisplayPanel panel = parentScreenPanel.getDisplayPanel().getHoverImage();
    if (panel!=null)
    {
      // Loop modes 0, 1 and 2 each select exactly one of the three radio actions. Any other value
      // leaves all three as they were.
      if (panel.getOverlayController().getLoopMode()==0)
      {
        // Play Once
        ((ScreenAction) screenActions.get("cineSetLoopModeToPlayOnceHoverSeries")).putValue("SwingSelectedKey",Boolean.TRUE);
        ((ScreenAction) screenActions.get("cineSetLoopModeToLoopingHoverSeries")).putValue("SwingSelectedKey",Boolean.FALSE);
        ((ScreenAction) screenActions.get("cineSetLoopModeToSweepingHoverSeries")).putValue("SwingSelectedKey",Boolean.FALSE);
      }
      else if (panel.getOverlayController().getLoopMode()==1)
      {
        // Looping
        ((ScreenAction) screenActions.get("cineSetLoopModeToPlayOnceHoverSeries")).putValue("SwingSelectedKey",Boolean.FALSE);
        ((ScreenAction) screenActions.get("cineSetLoopModeToLoopingHoverSeries")).putValue("SwingSelectedKey",Boolean.TRUE);
        ((ScreenAction) screenActions.get("cineSetLoopModeToSweepingHoverSeries")).putValue("SwingSelectedKey",Boolean.FALSE);
      
      }
      else if (panel.getOverlayController().getLoopMode()==2)
      {
        // Sweeping
        ((ScreenAction) screenActions.get("cineSetLoopModeToPlayOnceHoverSeries")).putValue("SwingSelectedKey",Boolean.FALSE);
        ((ScreenAction) screenActions.get("cineSetLoopModeToLoopingHoverSeries")).putValue("SwingSelectedKey",Boolean.FALSE);
        ((ScreenAction) screenActions.get("cineSetLoopModeToSweepingHoverSeries")).putValue("SwingSelectedKey",Boolean.TRUE);
      }
    }
  }
  
  
  // ***************************************************************************************************
  // *** KEEP TRACK WHEN MOVIE IS STARTED, PAUSED, AND STOPPED (ON THE HOVER SERIES PANEL), IN ORDER ***
  // *** TO ENABLE APPROPRIATE OPERATION BUTTONS                                                     ***
  // ***************************************************************************************************
  
  // Method used to set up the actions based on the current movie status of the hover series
  private void setupActionsForCurMovieStatus()
  {
    SeriesDisplayPanel panel = parentScreenPanel.getDisplayPanel().getHoverImage();
    if (panel!=null)
    {
      // If the player reports none of the three states, the actions are left as they were.
      if (panel.getOverlayController().isPlaying()) setupActionsForMoviePlaying();
      else if (panel.getOverlayController().isPaused()) setupActionsForMoviePaused();
      else if (panel.getOverlayController().isStopped()) setupActionsForMovieStopped();
    }
  }
  
  // Method to setup the next/previous image/scene buttons' and menu items' state when playing
  private void setupActionsForMoviePlaying()
  {
    if (parentScreenPanel!=null)
    {
      // Lookups go through the screen panel's manager, so the first call also triggers the lazy
      // settings load. getAction returns null for unknown ids, so these names must be methods
      // declared in ScreenAction.
      parentScreenPanel.getActionsManager().getAction("navigateNextFrameHoverSeries").setEnabled(false);
      parentScreenPanel.getActionsManager().getAction("navigatePreviousFrameHoverSeries").setEnabled(false);
      parentScreenPanel.getActionsManager().getAction("navigateNextSceneHoverSeries").setEnabled(false);
      parentScreenPanel.getActionsManager().getAction("navigatePreviousSceneHoverSeries").setEnabled(false);
      
      parentScreenPanel.getActionsManager().getAction("cinePlayMovieHoverSeries").setEnabled(false);
      parentScreenPanel.getActionsManager().getAction("cinePauseMovieHoverSeries").setEnabled(true);
      parentScreenPanel.getActionsManager().getAction("cineStopMovieHoverSeries").setEnabled(true);
    }
  }
  
  // Method to setup the play/pause buttons' and menu items' state when paused
  private void setupActionsForMoviePaused()
  {
    if (parentScreenPanel!=null)
    {
      // Pausing only swaps play and pause. Navigation stays disabled and stop stays enabled from
      // the playing state.
      parentScreenPanel.getActionsManager().getAction("cinePlayMovieHoverSeries").setEnabled(true);
      parentScreenPanel.getActionsManager().getAction("cinePauseMovieHoverSeries").setEnabled(false);
    }
  }
  
  // Method to setup the next/previous image/scene buttons' and menu items' state when stopped
  private void setupActionsForMovieStopped()
  {
    if (parentScreenPanel!=null)
    {
      parentScreenPanel.getActionsManager().getAction("navigateNextFrameHoverSeries").setEnabled(true);
      parentScreenPanel.getActionsManager().getAction("navigatePreviousFrameHoverSeries").setEnabled(true);
      parentScreenPanel.getActionsManager().getAction("navigateNextSceneHoverSeries").setEnabled(true);
      parentScreenPanel.getActionsManager().getAction("navigatePreviousSceneHoverSeries").setEnabled(true);
      
      parentScreenPanel.getActionsManager().getAction("cinePlayMovieHoverSeries").setEnabled(true);
      parentScreenPanel.getActionsManager().getAction("cinePauseMovieHoverSeries").setEnabled(false);
      parentScreenPanel.getActionsManager().getAction("cineStopMovieHoverSeries").setEnabled(false);
    }
  }
  
  
  // *************************************************
  // *** DEFAULT KEY BINDINGS ASSIGNED TO ACTIONS ****
  // *************************************************
  
  // Method that creates the default key bindings
  public static void addDefaultKeyBindings(KeyBindingTableModel keyModel)
  {
    // API for creating a KeyStroke object
    // KeyStroke.getKeyStroke(int keyCode, int modifiers)  (KeyEvent.VK_...)
    // KeyStroke.getKeyStroke(String keyString)

    // list of "screen"-related default key bindings
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0),"navigatePreviousFrameSelSeries"));
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0),"navigateNextFrameSelSeries"));
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0),"navigatePreviousSeriesSelSeries"));
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0),"navigateNextSeriesSelSeries"));
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0),"navigatePreviousSeriesPageSelStudy"));
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0),"navigateNextSeriesPageSelStudy"));
    // The string form names the modifier; "control G" is Ctrl+G.
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke("control G"),"navigateToFrameSelSeries"));

    // Delete and Backspace both map to genericDelete, so one action may hold several keystrokes.
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),"genericDelete")); // no shift, no control, no alt
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0),"genericDelete")); // no shift, no control, no alt

    // The main-keyboard and keypad keys have separate key codes, so each gets its own binding.
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS,0),"imageSelNextAnnotSelImage")); // "+" key on main keyboard
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ADD,0),"imageSelNextAnnotSelImage")); // "+" key on numeric keypad

    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,0),"imageSelPrevAnnotSelImage")); // "-" key (not numeric keypad)
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,0),"imageSelPrevAnnotSelImage")); // "-" key (numeric keypad)

    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke("control P"),"cinePlayPauseMovieSelSeries"));
    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke("control S"),"cineStopMovieSelSeries"));

    keyModel.addBinding(new KeyBinding(KeyStroke.getKeyStroke("control C"),"exportCopySelImageSSToClipboard"));
  }
  
  
  // ******************************************
  // *** ESTABLISH THE KEYBOARD SHORTCUTS ****
  // ******************************************
  
  // ---------------------------------------------------------------
  // Method used to set up the keyboard shortcuts for each "action"
  // ---------------------------------------------------------------
  private void setupKeyboardShortcuts()
  {
    setupKeyboardShortcuts(parentScreenPanel);
  }
  
  // Method used to set up the keyboard shortcuts for each "action"
  
  public void setupKeyboardShortcuts(JComponent component)
  {
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires while focus is anywhere inside the component, not
    // only on the component itself.
    InputMap im = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap actionMap = component.getActionMap();
    
    // remove any previously registered actions
    im.clear();
    // Both maps are emptied first so that a rebuild after any binding or preset change drops stale
    // keys. This also removes any other entries held in these two maps of the component.
    actionMap.clear();
    // the viewer-wide shortcuts first, so that a screen shortcut on the same key wins
    parent.getActionsManager().setupKeyboardShortcuts(component);
    
    // set up keyboard shortcuts for each ScreenAction
    KeyBindingTableModel keyBindings = UserSettings.getInstance().getScreenKeyBindings();
    for (int i=0;i<keyBindings.getBindingCount();i++)
    {
      // Bindings whose action id is not registered are skipped. The first call here also triggers
      // the lazy settings load in getAction.
      ScreenAction action = getAction(keyBindings.getBinding(i).getActionId());
      if (action!=null)
      {
        // The InputMap maps a keystroke to an id and the ActionMap maps that id to the action. A
        // keystroke bound twice keeps the later binding.
        im.put(keyBindings.getBinding(i).getKeyStroke(),action.getID());
        actionMap.put(action.getID(),action);
      }
    }
    
    // set up keyboard shortcuts for the window/level preset actions defined through the user settings
    for (int i=0;i<winLevelScreenActions.size();i++)
    {
      // Presets without a keystroke get no shortcut. Presets are put after the screen bindings, so
      // a preset that uses the same keystroke replaces that binding. A preset identifier equal to
      // an action id also replaces that action in the ActionMap.
      if (((WinLevelPresetScreenAction) winLevelScreenActions.get(i)).getWinLevelPreset().getKeyStroke()!=null)
      {
        im.put(((WinLevelPresetScreenAction) winLevelScreenActions.get(i)).getWinLevelPreset().getKeyStroke(),
               ((WinLevelPresetScreenAction) winLevelScreenActions.get(i)).getWinLevelPreset().getIdentifier());
        actionMap.put(((WinLevelPresetScreenAction) winLevelScreenActions.get(i)).getWinLevelPreset().getIdentifier(),
                      (Action) winLevelScreenActions.get(i));
      }
    }
  }
  
  
  
  // *********************************************************************************
  // *** METHODS CALLED WHEN PRESET WINDOW/LEVEL ACTIONS ARE ADDED, REMOVED, ETC. ****
  // *********************************************************************************
  
  @Override
  public void windowLevelPresetAdded(WindowLevelPresetList repository, WindowLevelPreset preset)
  {
    // Each preset change rebuilds all preset actions and then every shortcut, because the maps
    // still hold the old action objects.
    loadWinLevelPresetActions();
    // re-establish keyboard shortcuts
    setupKeyboardShortcuts();
  }
  
  @Override
  public void windowLevelPresetRemoved(WindowLevelPresetList repository, WindowLevelPreset preset)
  {
    loadWinLevelPresetActions();
    // re-establish keyboard shortcuts
    setupKeyboardShortcuts();
  }
  
  @Override
  public void repositoryCompletelyModified(WindowLevelPresetList repository)
  {
    // This has the same name as the KeyBindingListener method; this overload handles the preset
    // list.
    loadWinLevelPresetActions();
    // re-establish keyboard shortcuts
    setupKeyboardShortcuts();
  }

  
//*************************************************************
//********** SettingsListener2 IMPLEMENTATION *****************
//*************************************************************
  
  public void guiDisplaySettingsChanged()
  {
    // nothing yet
  }
  
  @Override
  public void imageDisplaySettingsChanged()
  {
    // nothing yet
  }
  
  @Override
  public void refLinesSettingsChanged()
  {
    // nothing yet
  }
  
  @Override
  public void measSettingsChanged()
  {
    // nothing yet
  }
  
  @Override
  public void annotSettingsChanged()
  {
    // nothing yet
  }
  
  /**
   * Only the selected flag, tooltip and icons are refreshed. Shortcuts keep pointing to the same
   * action objects.
   */
  @Override
  public void toggleKeyImageActionChanged()
  {
    // reload "toggle key image" actions
    loadToggleKeyImageAction();
  }

  @Override
  public void resetActionChanged()
  {
    // reload "reset images" action
    loadResetAction();
  }

//*************************************************************
//********** KeyBindingListener IMPLEMENTATION ****************
//*************************************************************

  @Override
  public void keyBindingAdded(KeyBindingTableModel model, KeyBinding binding)
  {
    // re-establish keyboard shortcuts
    setupKeyboardShortcuts();
  }
  
  @Override
  public void keyBindingRemoved(KeyBindingTableModel model, KeyBinding binding)
  {
    // re-establish keyboard shortcuts
    setupKeyboardShortcuts();
  }
  
  /**
   * Any binding change rebuilds the whole maps rather than patching single entries.
   */
  @Override
  public void repositoryCompletelyModified(KeyBindingTableModel model)
  {
    // re-establish keyboard shortcuts
    setupKeyboardShortcuts();
  }

  
  
  // ***************************************************************
  // *** ScreenDisplayListener INTERFACE METHOD IMPLEMENTATIONS ****
  // ***************************************************************

  @Override
  public void selectedImageDisplayPanelChanged(ImagePanel oldPanel, ImagePanel newPanel)
  {
    // NOT NEEDED
  }
  
  @Override
  public void hoverImageDisplayPanelChanged(ImagePanel oldPanel, ImagePanel newPanel)
  {
    // Moving the listener from the old hover panel to the new one means only the panel under the
    // pointer drives the cine buttons.
    if ((oldPanel!=null) && (oldPanel instanceof ImageDisplayPanelStd))
    {
      if (oldPanel instanceof ImageDisplayPanelStd)
      {
        ((ImageDisplayPanelStd) oldPanel).getDisplayModel().getOverlayController().removeListener(this);
      }
    }
 
    // The new panel's loop mode and play state are read right away, because no player event
    // reports them until the next change.
    if ((newPanel!=null) && (newPanel instanceof ImageDisplayPanelStd))
    {
      ((ImageDisplayPanelStd) newPanel).getDisplayModel().getOverlayController().addListener(this);
      // check loop mode type status
      loadLoopModeFromMoviePlayerHoverSeries();
      // setup actions based on movie status
      setupActionsForCurMovieStatus();
    }
    
    // On entering hover image and if it is a MPR2D image
    // Update 'Cut Lines Toolbar' status for 'mpr2DToggleCutLinesHoverMPR2DImage'
    if ((newPanel!=null) && (newPanel instanceof ImageDisplayPanelMPR2D))
    {
      // The visibility of overlay 0 drives the selected state of the cut-lines toggle.
      boolean isVisible = ((ImageDisplayPanelMPR2D)newPanel).getOverlay(0).isVisible();
      ScreenAction cutAction = (ScreenAction) screenActions.get("mpr2DToggleCutLinesHoverMPR2DImage");
      if(cutAction != null)
        cutAction.putValue("SwingSelectedKey",isVisible);
    }   
  }

  @Override
  public void displayedImageChangedInStudyPanel(StudyDisplayPanel studyPanel, SeriesDisplayPanel seriesPanel, ImagePanel imagePanel, DicomImage oldImage, DicomImage newImage) { }

  @Override
  public void displayedViewingSeriesChangedInStudyPanel(StudyDisplayPanel studyPanel, SeriesDisplayPanel seriesPanel, Series oldViewingSeries, Series newViewingSeries) { }

  @Override
  public void seriesTilingChangedInStudyPanel(StudyDisplayPanel studyPanel, int c, int r, int oldC, int oldR) { }

  @Override
  public void studyDisplayPanelAdded(StudyDisplayPanel studyPanel) { }
  
  @Override
  public void studyDisplayPanelRemoved(StudyDisplayPanel studyPanel) { }

  
  // *************************************************************
  // *** MoviePlayerListener INTERFACE METHOD IMPLEMENTATIONS ***
  // *************************************************************
  
  @Override
  public void movieStarted(SeriesMoviePlayer player)
  {
    // set up certain buttons that need to be active while in playback state
    setupActionsForMoviePlaying();
  }
  
  @Override
  public void movieStopped(SeriesMoviePlayer player)
  {
    // set up certain buttons that need to be reset while in stopped state
    setupActionsForMovieStopped();
  }
  
  @Override
  public void moviePaused(SeriesMoviePlayer player)
  {
    // set up certain buttons that need to be active while in paused state
    setupActionsForMoviePaused();
  }

  @Override
  public void fpsChanged(SeriesMoviePlayer player, int fps) { }

  @Override
  public void actualFPSUpdated(SeriesMoviePlayer player, double actualFPS) { }

  @Override
  public void loopModeChanged(SeriesMoviePlayer player, int loopType) { }

}
