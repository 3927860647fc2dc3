/*
 * Passes the action events of curScreenSsButton to ExportOptionsPanel.onCurScreenSsSelected, which
 * disables and clears the crop checkbox for this mode.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScreenSsSelectionListener implements ActionListener
{
    /*------------------------------------------------------------------------------------------
                                    METHODS
    ------------------------------------------------------------------------------------------*/

    ScreenSsSelectionListener(ExportOptionsPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void  actionPerformed(ActionEvent evt)
    {
        // The panel registers this listener only after the saved mode is restored, so it sees user
        // clicks, not that initial selection.
        panel.onCurScreenSsSelected(evt);
    }


    /*------------------------------------------------------------------------------------------
                                    FIELDS
    ------------------------------------------------------------------------------------------*/

    final ExportOptionsPanel panel;

} //end class ScreenSsSelectionListener
