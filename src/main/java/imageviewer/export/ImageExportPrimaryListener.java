package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to onExport on the given ExportOptionsPanel.
 */
class ImageExportPrimaryListener implements ActionListener
    {
        final ExportOptionsPanel form;

        ImageExportPrimaryListener(ExportOptionsPanel form)
        {
            this.form = form;
        }

        public void actionPerformed(ActionEvent e) { form.onExport(e); }
    }
