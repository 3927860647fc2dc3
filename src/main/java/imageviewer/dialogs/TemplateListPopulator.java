/*
 * Fills the owner's template combo on the event thread with the templates meant for the screen,
 * selects the first entry and then refreshes the report text.
 */
package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;

import java.awt.event.ActionListener;

class TemplateListPopulator implements Runnable {

    final TemplateLoadTask parent;

    TemplateListPopulator( TemplateLoadTask parent ){

        this.parent = parent;
    }

    @Override
    public void run() {

        for ( int i=0; i<parent.owner.templates.getTemplateCount(); i++) {
            // A null, empty or "screen" target counts as a screen template; null is tested first,
            // so equals and isEmpty never see null.
            if (   parent.owner.templates.getTemplateAt(i).getTarget() == null
                    || parent.owner.templates.getTemplateAt(i).getTarget().equals("screen")
                    || parent.owner.templates.getTemplateAt(i).getTarget().isEmpty()
                    ) {
                // Keeps the first matching template, since TemplateLoadTask sets selectedTemplate
                // to null before this runs.
                if ( parent.owner.selectedTemplate == null ) {
                    parent.owner.selectedTemplate = parent.owner.templates.getTemplateAt(i);
                }

                parent.owner.templateCombo.addItem( parent.owner.templates.getTemplateAt(i) );
            }
        }

        // Listeners are detached around setSelectedIndex so the selection change fires none of
        // them; the report is then refreshed once, by the explicit updateReportText call.
        ActionListener[] al = GUIUtil.removeComboActionListeners(parent.owner.templateCombo);

        parent.owner.templateCombo.setSelectedIndex(0);

        GUIUtil.restoreComboActionListeners( parent.owner.templateCombo, al );

        parent.owner.updateReportText();
    }
}
