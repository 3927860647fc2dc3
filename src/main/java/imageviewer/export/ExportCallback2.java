/*
 * Progress listener for a DICOM export. It disables the panel's export button when progress starts
 * and enables it again when progress finishes, and ignores intermediate changes. Both calls go
 * through setExportButtonEnabled, which moves the change onto the event thread.
 */
package imageviewer.export;

import elrono.progress.ProgressListener;

class ExportCallback2 implements ProgressListener
{
	final ExportPanel2 panel;
	
	ExportCallback2(ExportPanel2 panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void progressStarted(Object sender, int code, String description)
    {
		panel.setExportButtonEnabled(false);
    }

    @Override
    public void progressChanged(Object sender, int code, String description)
    {
    }

    @Override
    public void progressFinished(Object sender, String description)
    {
    	panel.setExportButtonEnabled(true);
    }
}
