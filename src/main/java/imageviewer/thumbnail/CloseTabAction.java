/*
 * Handles the close button on a study tab. It finds the study behind the tab and asks the user to
 * confirm. On yes, it stops loading that study and has the client drop it by its UID. The tab
 * itself is not removed in this action.
 */
package imageviewer.thumbnail;

import imageviewer.loader.DicomLoader;
import imageviewer.render.LoggerHolder;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;

import elrono.model.Study;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

class CloseTabAction
extends AbstractAction {
   
  final ThumbnailPanel2 owner;

  CloseTabAction(ThumbnailPanel2 owner){
    super();
    this.owner=owner;
  }
   
  public void actionPerformed( ActionEvent event ) {
    Object obj = event.getSource();
    // Each tab holds its study panel inside a scroll pane, so the event source is the scroll pane
    // and the study panel is its viewport view.
    if ( obj instanceof JScrollPane ) {
      Component c = ( (JScrollPane) obj ).getViewport().getView();
      if ( c instanceof ThumbStudyPanel ) {
        Study s = ( (ThumbStudyPanel) c ).getStudy();
        if ( s != null ) {
          if ( GUIUtil.showWarningDialog( this.owner, ServiceLocator.getResources().getString( "warn.dlg.deleteStudyFromMemory.msg" ), ServiceLocator.getResources().getString( "warn.dlg.generic.title" ),JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
            // Loading for the study is cancelled first, then the client session invalidates the
            // same study UID.
            DicomLoader.getInstance().cancelPath(s.getStudyUid() );
            ViewerSession.getInstance().getClient().invalidate( s.getStudyUid() );
            LoggerHolder.getInstance().getLogger().debug( "ThumbMainPanel.setHorizontalView().CLOSEACTION - START" );
            System.gc();
            LoggerHolder.getInstance().getLogger().debug( "ThumbMainPanel.setHorizontalView().CLOSEACTION - END" );
          }
        }
      }
    }
  }
   
}
