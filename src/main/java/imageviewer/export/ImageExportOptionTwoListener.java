/*
 * Forwards each action event it receives to onAllImagesSelected on the ExportOptionsPanel passed
 * to its constructor.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageExportOptionTwoListener implements ActionListener
    {
        final ExportOptionsPanel form;

        ImageExportOptionTwoListener(ExportOptionsPanel form)
        {
            this.form = form;
        }

        public void actionPerformed(ActionEvent e) { form.onAllImagesSelected(e); }
    }
