/*
 * Action listener that makes its study panel resync its images, passing false, on every action
 * event.
 */
package imageviewer.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {

    final StudyDisplayPanel panel;

    PanelActionListener(StudyDisplayPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        panel.syncImages(false);
    }

}
