/*
 * Rebuilds every study panel from scratch off the event thread. It clears all panels and queues
 * one load per study that the pixel handler lists. After a one-second pause, it re-syncs the
 * thumbnail selection with the selected image when that setting is on.
 */
package imageviewer.thumbnail;

import imageviewer.display.ImagePanel;
import imageviewer.settings.ViewerSession;
import imageviewer.settings.UserSettings;

import elrono.model.Study;

import java.util.List;

class RegenerateThumbnailsTask
implements Runnable {
   
  final ThumbnailPanel2 owner;
   
  RegenerateThumbnailsTask(ThumbnailPanel2 owner){
    super();
    this.owner=owner;
  }
   
  public void run() {
    this.owner.clearPanels();
    List studies=ViewerSession.getInstance().getClient().getPixelHandler().getSeriesList();
    // The shared list is locked while it is walked, so it cannot change during the loop.
    synchronized(studies){
      for(int i=0; i<studies.size(); i++) {
        Study study=(Study)studies.get(i);
        this.owner.queueStudyLoad(study, this.owner);
      }
    }
    
    try{Thread.sleep(1000);}catch(Exception e){}
  
    if(UserSettings.getInstance().isSyncThumbSelWithImgSel()){
      ImagePanel imagePanel=this.owner.controller.getDisplayPanel().getSelectedPanel();
      if(imagePanel!=null && imagePanel!=null && imagePanel.getImage()!=null){
        this.owner.updateImageThumbnail(imagePanel.getImage(), true);
      }
    }
  }
   
}
