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
  boolean isBindable(ViewSpec spec);
  /**
   * Asks about one specific action id, while isBindable asks about the spec alone.
   */
  boolean isBindableTo(ViewSpec spec, String actionId);
}
