/*
 * Timer callback that, when fired, asks the screen display panel to activate the study panel
 * showing the given study; dragEnter schedules it when a dragged study already has one.
 */
package imageviewer.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import elrono.model.Study;

class DropHoverTimerListener implements ActionListener{
    final ScreenDisplayPanel state;
    final Study target;
    final ImagePanelInputHandler handler;

    DropHoverTimerListener(ImagePanelInputHandler h, ScreenDisplayPanel s, Study t){
        this.handler = h;
        this.state = s;
        this.target = t;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        state.activateStudyPanel(target);
    }
}
