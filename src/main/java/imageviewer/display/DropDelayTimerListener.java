/*
 * Timer callback that, when fired, makes the screen display panel activate the study display panel
 * chosen at construction; dragEnter schedules it for a free unpinned panel.
 */
package imageviewer.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DropDelayTimerListener implements ActionListener{
    final ScreenDisplayPanel state;
    final StudyDisplayPanel target;
    final ImagePanelInputHandler handler;

    DropDelayTimerListener(ImagePanelInputHandler h, ScreenDisplayPanel s, StudyDisplayPanel t){
        this.handler = h;
        this.state = s;
        this.target = t;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        state.activatePanel(target);
    }
}
