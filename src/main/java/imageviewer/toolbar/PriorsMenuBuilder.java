/*
 * Fills the priors popup once PriorsQueryTask has sorted the patient's studies, running on the
 * event thread as that task schedules it. The popup gets a header, then the prior studies, a
 * separator and the other studies. Each entry gets a load action bound to this builder and its
 * study.
 */
package imageviewer.toolbar;

import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import elrono.dicom2.ExportContext;
import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;

/**
 * Rebuilds the popup menu with the found prior and other studies.
 */
class PriorsMenuBuilder implements Runnable
{
    final PriorsQueryTask query;

    /**
     * Studies whose formatted date-time key sorts before the key of the displayed study.
     */
    final ArrayList<Study> priorStudies;

    /**
     * Studies of the same patient, other than the displayed one, whose key is equal to or later
     * than its key.
     */
    final ArrayList<Study> otherStudies;
    
    /**
     * Holds the query results; the load actions pass it on to the load call.
     */
    final ExportContext studyCollector;

    PriorsMenuBuilder(PriorsQueryTask query, ArrayList<Study> priorStudies, ExportContext studyCollector, ArrayList<Study> otherStudies)
    {
        this.query = query;
        this.priorStudies = priorStudies;
        this.studyCollector = studyCollector;
        this.otherStudies = otherStudies;
    }

    @Override
    public void run()
    {
        //remove searching label and possibly any old studies
        query.menuListener.button.getPopupMenu().removeAll();

        //add the header label again
        query.menuListener.button.getPopupMenu().add(query.menuListener.owner.otherStudiesLabel);

        // Tracks whether the loop added an entry, so an empty list gets a placeholder label.
        boolean haveItems = false;

        for (int i = 0; i < priorStudies.size(); i++)
        {
            Study item = priorStudies.get(i);
            JMenuItem refItem = new JMenuItem(item.getLabel(true), query.menuListener.owner.studyIcon);
            LoadPriorStudyAction loadAction = new LoadPriorStudyAction(this, item);
            refItem.addActionListener(loadAction);
            query.menuListener.button.getPopupMenu().add(refItem);
            haveItems = true;
        }

        // The task's finally block also runs after an early return with no image, so both lists
        // can be empty and both placeholders appear.
        if (!haveItems)
        {
            JLabel placeHolder = new JLabel(ServiceLocator.getResources().getString("patientsStudies.noPriorsFound"));
            placeHolder.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            query.menuListener.button.getPopupMenu().add(placeHolder);
        }

        // The separator is always added, so the prior and other sections stay apart even when one
        // of them shows a placeholder.
        query.menuListener.button.getPopupMenu().addSeparator();

        // Reset so the second section is checked on its own.
        haveItems = false;

        for (int i = 0; i < otherStudies.size(); i++)
        {
            Study item = otherStudies.get(i);
            JMenuItem refItem = new JMenuItem(item.getLabel(true), query.menuListener.owner.studyIcon);
            LoadOtherStudyAction loadAction = new LoadOtherStudyAction(this, item);
            refItem.addActionListener(loadAction);
            query.menuListener.button.getPopupMenu().add(refItem);
            haveItems = true;
        }

        if (!haveItems)
        {
            JLabel placeHolder = new JLabel(ServiceLocator.getResources().getString("patientsStudies.noOtherStudiesForPatientFound"));
            placeHolder.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            query.menuListener.button.getPopupMenu().add(placeHolder);
        }

        // The popup may already be open and showing the searching label, so it is packed and
        // repainted to take its new size.
        query.menuListener.button.getPopupMenu().pack();
        query.menuListener.button.getPopupMenu().revalidate();
        query.menuListener.button.getPopupMenu().repaint();
    }
}
