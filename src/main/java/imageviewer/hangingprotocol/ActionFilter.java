package imageviewer.hangingprotocol;

import imageviewer.hanging.ViewSpec;

/**
 * interface ActionFilter
 *
 * ==========================================================
 */
public interface ActionFilter {

  // ===================================
  // public methods
  // ===================================
  /**
   * Called by a view dialog when a new view was made; false refuses it.
   */
  boolean onViewCreated(ViewSpec spec);
  /**
   * Called by a view dialog when a view was edited; oldName is its name before the edit.
   */
  boolean onViewEdited(ViewSpec spec, String oldName);
}
