/*
 * Forwards each action event it receives to onCurSeSsSelected on the ExportOptionsPanel passed to
 * its constructor.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageExportOptionFourListener implements ActionListener
    {
        final ExportOptionsPanel form;

        ImageExportOptionFourListener(ExportOptionsPanel form)
        {
            this.form = form;
        }

        public void actionPerformed(ActionEvent e) { form.onCurSeSsSelected(e); }
    }
