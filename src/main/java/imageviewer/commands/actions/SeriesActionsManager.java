/*
 * Builds one SeriesAction per public method declared by SeriesAction, bound to one series panel
 * and keyed by method name. It hands them out by ID, loading each action's properties from its ID
 * on first lookup.
 */
package imageviewer.commands.actions;

import imageviewer.ImageViewer;
import imageviewer.display.SeriesDisplayPanel;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SeriesActionsManager {

	private ImageViewer parent = null;
	private SeriesDisplayPanel parentSeriesDisplayPanel = null;

	private HashMap seriesActions = new HashMap();

	public SeriesActionsManager(ImageViewer parent,
			SeriesDisplayPanel seriesDisplayPanel) {

		this.parent = parent;
		this.parentSeriesDisplayPanel = seriesDisplayPanel;

		Method[] allMethods = SeriesAction.class.getMethods();

		for (int i = 0; i < allMethods.length; i++) {
			// getMethods also returns inherited public methods; only those declared in
			// SeriesAction itself become actions, and actionPerformed is skipped because it is the
			// dispatcher.
			if (!allMethods[i].getDeclaringClass().equals(SeriesAction.class))
				continue;

			String methId = allMethods[i].getName();

			if (methId.equals("actionPerformed") || methId.equals("getName"))
				continue;

			registerAction(methId);
		}
	}

	private void registerAction(String id) {
		SeriesAction a = new SeriesAction(id, parent,
				this.parentSeriesDisplayPanel);

		this.seriesActions.put(id, a);
	}

	public SeriesAction getAction(String id) {
		SeriesAction a = (SeriesAction) this.seriesActions.get(id);
		// An unknown ID returns null.
		if ((a != null) && !a.isActionPropsLoaded())
			a.loadActionPropertiesFromID();

		return a;
	}
}
