/*
 * On a double click on the tab strip, looks up the study panel for the selected tab and asks the
 * display panel for that study's panel.
 */
package imageviewer.thumbnail;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StudyTabClickListener extends MouseAdapter {
  
  final ThumbnailPanel2 owner;
   
  StudyTabClickListener(ThumbnailPanel2 owner){
    super();
    this.owner=owner;
  }
   
  public void mouseClicked( MouseEvent event ) {
    super.mouseClicked( event );
    if ( event.getClickCount() == 2 ) {
      int selectedIndex = this.owner.tabbedPane.getSelectedIndex();
      if ( selectedIndex >= 0 ) {
        // The tab index is used directly as an index into panels, which relies on panels and tabs
        // keeping one order.
        ThumbStudyPanel selectedPanel = (ThumbStudyPanel) this.owner.panels.get( selectedIndex );                  
        this.owner.imageViewer.getDisplayPanel().getStudyPanel( selectedPanel.getStudy() );           
      }
    }
  }
   
}
