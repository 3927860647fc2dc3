/*
 * Carries one enabled flag to the panel's export button as a Runnable, so
 * ExportOptionsPanel.setExportButtonEnabled can queue the change through GUIUtil.runOnEventThread
 * instead of touching Swing from a progress callback.
 */
package imageviewer.export;

class ExportButtonEnabler2 implements Runnable
{
    /*------------------------------------------------------------------------------------------
                                    METHODS
    ------------------------------------------------------------------------------------------*/

    ExportButtonEnabler2(ExportOptionsPanel  panel, boolean enabled)
    {
        this.panel   = panel;
        this.enabled = enabled;
    }

    @Override  //for Runnable interface
    public void  run()
    {
        // Reads panel.exportButton at run time. That field stays null until markInitialized has
        // built the components, so running earlier throws a NullPointerException.
        panel.exportButton.setEnabled(enabled);
    }


    /*------------------------------------------------------------------------------------------
                                    FIELDS
    ------------------------------------------------------------------------------------------*/

    final boolean enabled;

    final ExportOptionsPanel panel;

} //end class ExportButtonEnabler2
