/*
 * Creates one StudyAction per handler method of StudyAction for a single study panel, keyed by
 * method name. It wires them to the keyboard through the panel's input and action maps, built from
 * the user's study key bindings. Once initialize registers it, it listens to the key binding table
 * to rebuild those maps. It also listens to the study panel to keep the MPR, cine and sync-scroll
 * toggle states in step with the data set panel. A static helper lists every key-bindable action,
 * sorted for display, without any panel.
 */
package imageviewer.commands.actions;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.display.DisplayChangeListener;
import imageviewer.display.ImagePanel;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.DisplayPreset;
import imageviewer.hanging.HangingProtocolStep;
import imageviewer.hanging.KeyBinding;
import imageviewer.hanging.KeyBindingListener;
import imageviewer.hanging.KeyBindingTableModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;

import elrono.model.DicomImage;
import elrono.model.Series;

public class StudyActionsManager implements DisplayChangeListener,
		KeyBindingListener {

	private ImageViewer parent = null;
	private StudyDisplayPanel parentStudyDisplayPanel = null;

	private boolean initialized = false;

	private HashMap studyActions = new HashMap();

	public StudyActionsManager(ImageViewer parent,
			StudyDisplayPanel parentStudyDisplayPanel) {

		this.parent = parent;
		this.parentStudyDisplayPanel = parentStudyDisplayPanel;

		// Same registration rule as for series actions: public methods declared in StudyAction
		// itself, except actionPerformed and getName.
		Method[] allMethods = StudyAction.class.getMethods();

		for (int i = 0; i < allMethods.length; i++) {
			if (!allMethods[i].getDeclaringClass().equals(StudyAction.class))
				continue;

			String methId = allMethods[i].getName();

			if (methId.equals("actionPerformed") || methId.equals("getName"))
				continue;

			registerAction(methId);
		}
	}

	/**
	 * Kept out of the constructor. It registers both listeners, installs the current bindings,
	 * then marks license-dependent actions as disabled globally.
	 */
	public void initialize() {

		this.parentStudyDisplayPanel.addListener(this);

		UserSettings.getInstance().getStudyKeyBindings()
				.addListener(this);

		setupKeyboardShortcuts();

		checkActionsDisabledGlobally();
	}

	/**
	 * Flag 2048 unset disables both MPR actions; flag 4096 unset disables the share action.
	 */
	private void checkActionsDisabledGlobally() {
		if (!DemoLicense.isFlagSet(2048)) {
			StudyAction.addGloballyDisabledAction("imagePerformMPR");
			StudyAction
					.addGloballyDisabledAction("functionsToggleMPREnabled");
		}

		if (!DemoLicense.isFlagSet(4096)) {
			StudyAction
					.addGloballyDisabledAction("shareStudyThroughDropbox");
		}
	}

	private void registerAction(String id) {
		StudyAction a = new StudyAction(id, parent,
				this.parentStudyDisplayPanel);

		this.studyActions.put(id, a);
	}

	public StudyAction getAction(String id) {
		// The first lookup seeds the toggle actions' selected states; it can already happen inside
		// initialize when key bindings exist.
		if (!this.initialized) {
			loadFunctionsToggleEnabledActions();
			this.initialized = true;
		}

		StudyAction a = (StudyAction) this.studyActions.get(id);

		if ((a != null) && !a.isActionPropsLoaded())
			a.loadActionPropertiesFromID();

		return a;
	}

	/**
	 * Returns a new, panel-less StudyAction for every key-bindable handler that is not globally
	 * disabled, ordered by its ActionAnnotation guiOrderHint. A handler without an annotation
	 * counts as key-bindable and sorts last with hint Integer.MAX_VALUE.
	 */
	public static ArrayList getAllActionsUnboundForKeyBindings() {

		ArrayList unboundActions = new ArrayList();

		// collect all key-bindable actions, sorted by their order hint
		ArrayList allActions = new ArrayList();

		Method[] allMethods = StudyAction.class.getMethods();

		for (int i = 0; i < allMethods.length; i++) {
			if (!allMethods[i].getDeclaringClass().equals(StudyAction.class))
				continue;

			Method m = allMethods[i];

			String methId = allMethods[i].getName();

			if (methId.equals("actionPerformed") || methId.equals("getName"))
				continue;

			int actionOrderHint = Integer.MAX_VALUE;
			boolean supportsKeyBinding = true;
			ActionAnnotation ann = m.getAnnotation(ActionAnnotation.class);
			if (ann != null) {
				actionOrderHint = ann.guiOrderHint();
				supportsKeyBinding = ann.supportsKeyBinding();
			}

			if (!supportsKeyBinding)
				continue;

			boolean inserted = false;

			// Insertion sort: a method goes before the first entry with a strictly larger hint, so
			// equal hints keep the order getMethods returned, which is unspecified. Hints 5, then
			// 2, then none give [5], then [2, 5], then [2, 5, none].
			for (int j = 0; j < allActions.size(); j++) {
				Method curMThere = (Method) allActions.get(j);

				int curActionOrderHint = Integer.MAX_VALUE;
				ActionAnnotation curMAnn = curMThere
						.getAnnotation(ActionAnnotation.class);
				if (curMAnn != null)
					curActionOrderHint = curMAnn.guiOrderHint();

				if (actionOrderHint < curActionOrderHint) {
					allActions.add(j, m);
					inserted = true;
					break;
				}
			}

			if (!inserted)
				allActions.add(m);
		}

		// omit globally disabled actions
		for (int i = 0; i < allActions.size(); i++) {
			String curActionId = ((Method) allActions.get(i)).getName();

			if (ViewerAction.isDisabledGlobally(curActionId))
				continue;

			StudyAction curAction = new StudyAction(curActionId, null,
					null);
			if (!curAction.isActionPropsLoaded())
				curAction.loadActionPropertiesFromID();

			unboundActions.add(curAction);
		}

		return unboundActions;
	}

	/**
	 * Each toggle's SELECTED_KEY is first set to false and then overwritten from the data set
	 * panel when one exists. Without a data set panel, all three toggles show as off.
	 */
	private void loadFunctionsToggleEnabledActions() {
		StudyAction a = (StudyAction) this.studyActions
				.get("functionsToggleSyncScrollEnabled");
		if (a != null) {
			if (!a.isActionPropsLoaded())
				a.loadActionPropertiesFromID();

			a.putValue(Action.SELECTED_KEY, Boolean.FALSE);
			if (this.parentStudyDisplayPanel.getDataSetPanel() != null)
				a.putValue(Action.SELECTED_KEY,
						this.parentStudyDisplayPanel.getDataSetPanel()
								.isSyncScrollEnabled());
		}

		a = (StudyAction) this.studyActions.get("functionsToggleCineEnabled");
		if (a != null) {
			if (!a.isActionPropsLoaded())
				a.loadActionPropertiesFromID();

			a.putValue(Action.SELECTED_KEY, Boolean.FALSE);
			if (this.parentStudyDisplayPanel.getDataSetPanel() != null)
				a.putValue(Action.SELECTED_KEY,
						this.parentStudyDisplayPanel.getDataSetPanel()
								.isCineEnabled());
		}

		a = (StudyAction) this.studyActions.get("functionsToggleMPREnabled");
		if (a != null) {
			if (!a.isActionPropsLoaded())
				a.loadActionPropertiesFromID();

			a.putValue(Action.SELECTED_KEY, Boolean.FALSE);
			if (this.parentStudyDisplayPanel.getDataSetPanel() != null)
				a.putValue(Action.SELECTED_KEY,
						this.parentStudyDisplayPanel.getDataSetPanel()
								.isMprEnabled());
		}
	}

	public static void addDefaultKeyBindings(KeyBindingTableModel kbtm) {
	}

	private void setupKeyboardShortcuts() {
		setupKeyboardShortcuts(this.parentStudyDisplayPanel);
	}

	/**
	 * Installs the study key binding table on the given component. The input map links each
	 * keystroke to the action ID, and the action map links that ID to the action. Bindings whose
	 * ID has no registered action are skipped. The ancestor-of-focused condition lets shortcuts
	 * fire while focus is anywhere inside the component.
	 */
	public void setupKeyboardShortcuts(JComponent comp) {

		InputMap imap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap amap = comp.getActionMap();

		KeyBindingTableModel kbtm = UserSettings.getInstance()
				.getStudyKeyBindings();

		for (int i = 0; i < kbtm.getBindingCount(); i++) {
			StudyAction a = getAction(kbtm.getBinding(i)
					.getActionId());
			if (a == null)
				continue;

			imap.put(kbtm.getBinding(i).getKeyStroke(),
					a.getID());
			amap.put(a.getID(), a);
		}
	}

	@Override
	public void keyBindingAdded(KeyBindingTableModel source,
			KeyBinding newKeyBinding) {
		setupKeyboardShortcuts();
	}

	@Override
	public void keyBindingRemoved(KeyBindingTableModel source,
			KeyBinding oldKeyBinding) {
		// The removed keystroke is dropped from the input map first, because the rebuild below
		// only adds entries; its action map entry stays.
		this.parentStudyDisplayPanel.getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(
				oldKeyBinding.getKeyStroke());
		setupKeyboardShortcuts();
	}

	@Override
	public void repositoryCompletelyModified(KeyBindingTableModel source) {
		// Clearing the input map discards every old keystroke before the whole table is installed
		// again.
		this.parentStudyDisplayPanel.getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).clear();
		setupKeyboardShortcuts();
	}

	@Override
	public void newDICOMImageHung(DicomImage newImage) {
	}

	@Override
	public void displayedImageChanged(ImagePanel source,
			DicomImage newDisplayedImage, DicomImage oldDisplayedImage) {
	}

	@Override
	public void displayedViewingSeriesChanged(SeriesDisplayPanel source,
			Series newViewingSeries, Series oldViewingSeries) {
	}

	@Override
	public void parentScreenDisplayPanelChanged(ScreenDisplayPanel source,
			ScreenDisplayPanel oldScreenDisplayParentPanel) {
	}

	@Override
	public void studyViewPresetChanged(StudyDisplayPanel source,
			DisplayPreset newViewPreset, DisplayPreset oldViewPreset) {
	}

	@Override
	public void appliedHangingStepChanged(StudyDisplayPanel source,
			HangingProtocolStep newAppliedStep, HangingProtocolStep oldAppliedStep) {
	}

	@Override
	public void seriesTilingChanged(StudyDisplayPanel source, int newSeTileX,
			int newSeTileY, int oldSeTileX, int oldSeTileY) {
	}

	/**
	 * A change to any of the data set panel's MPR, cine or sync-scroll flags reloads all three
	 * toggle states, so the actions match the panel.
	 */
	@Override
	public void functionsMPREnabledChanged(StudyDisplayPanel source,
			boolean newMprEnabled, boolean oldMprEnabled) {
		loadFunctionsToggleEnabledActions();
	}

	@Override
	public void functionsCineEnabledChanged(StudyDisplayPanel source,
			boolean newCineEnabled, boolean oldCineEnabled) {
		loadFunctionsToggleEnabledActions();
	}

	@Override
	public void functionsSyncScrollEnabledChanged(StudyDisplayPanel source,
			boolean newSyncScrollEnabled, boolean oldSyncScrollEnabled) {
		loadFunctionsToggleEnabledActions();
	}
}
