/*
 * Forwards each action event it receives to onCurImgSsSelected on the ExportOptionsPanel passed to
 * its constructor.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageExportOptionThreeListener implements ActionListener
    {
        final ExportOptionsPanel form;

        ImageExportOptionThreeListener(ExportOptionsPanel form)
        {
            this.form = form;
        }

        public void actionPerformed(ActionEvent e) { form.onCurImgSsSelected(e); }
    }
