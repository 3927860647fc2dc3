/*
 * Holds an action that is always disabled and does nothing. It stands in for the frame's floating,
 * close and dockable commands.
 */
package imageviewer.thumbnail;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpFrameAction
extends AbstractAction {
   
  final ThumbnailPanel2 owner;

  NoOpFrameAction(ThumbnailPanel2 owner){
    super();
    this.owner = owner;
  }
   
  public void actionPerformed( ActionEvent event ) {
  }

  public boolean isEnabled(){ return false; }

}
