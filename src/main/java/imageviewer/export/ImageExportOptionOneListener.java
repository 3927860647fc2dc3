/*
 * Forwards each action event it receives to onKeyImagesSelected on the ExportOptionsPanel passed
 * to its constructor.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageExportOptionOneListener implements ActionListener
    {
        final ExportOptionsPanel form;

        ImageExportOptionOneListener(ExportOptionsPanel form)
        {
            this.form = form;
        }

        public void actionPerformed(ActionEvent e) { form.onKeyImagesSelected(e); }
    }
