/*
 * Relays the action events of curSeriesButton to ExportOptionsPanel.onCurSeriesSelected, which
 * re-evaluates whether cropping may be offered.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CurSeriesSelectionListener implements ActionListener
{
    /*------------------------------------------------------------------------------------------
                                    METHODS
    ------------------------------------------------------------------------------------------*/

    CurSeriesSelectionListener(ExportOptionsPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void  actionPerformed(ActionEvent evt)
    {
        // The handler reads the buttons, not the event, so a programmatic setSelected, which fires
        // no ActionEvent, never reaches this method.
        panel.onCurSeriesSelected(evt);
    }


    /*------------------------------------------------------------------------------------------
                                    FIELDS
    ------------------------------------------------------------------------------------------*/

    final ExportOptionsPanel panel;

} //end class CurSeriesSelectionListener
