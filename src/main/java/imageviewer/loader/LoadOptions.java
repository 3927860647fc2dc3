package imageviewer.loader;

import imageviewer.jobs.ScreenPanel;
import elrono.util.StringReplacer;

/**
 * Settings for a single load. Defaults: interactive, not opening new, not replacing existing,
 * start index -1, title from StringReplacer's default.
 */
public class LoadOptions {
  private String title;
  private ScreenPanel screen;
  private boolean openNew = false;
  private boolean interactive = true;
	private boolean replaceExisting = false;
	private int startIndex = -1;

	public LoadOptions() {
    this.title = StringReplacer.getDefaultTitle();
	}

	public ScreenPanel getScreen() {
		return screen;
	}

	public boolean getReplaceExisting() {
		return replaceExisting;
	}
	public boolean getOpenNew() {
		return openNew;
	}
	public boolean getInteractive() {
		return interactive;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setScreen(ScreenPanel pn) {
		screen = pn;
	}
	public void setReplaceExisting(boolean value) {
		replaceExisting = value;
	}
	public void setOpenNew(boolean value) {
		openNew = value;
	}
	public void setInteractive(boolean value) {
		interactive = value;
	}

	public void setStartIndex(int value) {
		startIndex = value;
	}
}
