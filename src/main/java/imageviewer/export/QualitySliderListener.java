/*
 * Forwards every change of the quality slider to ExportOptionsPanel.updateQualityLabel, which
 * rewrites the percent label from the slider's current value.
 */
package imageviewer.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class QualitySliderListener implements ChangeListener
{
    /*------------------------------------------------------------------------------------------
                                    METHODS
    ------------------------------------------------------------------------------------------*/

    QualitySliderListener(ExportOptionsPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void  stateChanged(ChangeEvent evt)
    {
        // JSlider fires change events during a drag as well as on release, so the label follows
        // each intermediate value, such as 74% then 75%.
        panel.updateQualityLabel(evt);
    }


    /*------------------------------------------------------------------------------------------
                                    FIELDS
    ------------------------------------------------------------------------------------------*/

    final ExportOptionsPanel panel;

} //end class QualitySliderListener
