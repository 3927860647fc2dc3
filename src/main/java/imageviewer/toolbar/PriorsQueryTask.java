package imageviewer.toolbar;

import imageviewer.background.QueryServerHelper;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dicom.DateFormatter;
import elrono.dicom.TimeFormatter;
import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Study;
import elrono.sort.RecordComparator;
import elrono.model.DicomImage;

/**
 * Thread runnable for querying the pacs.
 */
class PriorsQueryTask implements Runnable 
{
    /**
     * Used to access the split button and the toolbar.
     */
    final PriorsMenuListener menuListener;

    PriorsQueryTask(PriorsMenuListener menuListener)
    {
        this.menuListener = menuListener;
    }

    /**
     * Splits the patient's studies into priors (before the displayed study) and others. Cache
     * results are taken first; a non-empty remote query result replaces them.
     */
    @Override
    public void run()
    {
        //prior studies
        ArrayList<Study> priorStudies = new ArrayList<Study>();
        ArrayList<Study> otherStudies = new ArrayList<Study>();
        
        ArrayList<Study> studies = new ArrayList<Study>();

        //this is the structure in which the query results are collected
        ExportContext dataSetCollector = new ExportContext();
        
        DataSet dataSet = null;

        //get current loaded image: the selected panel's, else the first image shown on the screen, as no
        //panel is selected until a study frame is activated or an image clicked, and Ctrl+click clears it
        ScreenDisplayPanel display = menuListener.owner.viewerModel.getDisplayPanel();
        DicomImage current = display.getSelectedImageData();
        ArrayList studyPanels = display.getStudyPanels();
        for (int i = 0; current == null && i < studyPanels.size(); i++)
        {
            ImageDisplayPanelStd shown = ((StudyDisplayPanel) studyPanels.get(i)).getFirstImagePanel();
            if (shown != null)
            {
                current = shown.getImage();
            }
        }

        // The finally block posts the menu builder on every exit, including the early return and
        // exceptions. The searching label is always replaced, with possibly empty lists.
        try
        {
            if (current == null || current.getDataSet() == null)
            {
                return;
            }
            dataSet = current.getDataSet();

            //reference study to which we want to establish the order
            String instanceUid = dataSet.getStudyInstanceUid();
            String compareStudyDate = dataSet.getStudyDate();
            String compareStudyTime = dataSet.getStudyTime();
            // Studies are ordered by comparing these date-time keys as strings. This is only
            // chronological if both formatters give fixed-width text with the most significant
            // part first.
            String dataSetKey = DateFormatter.format(compareStudyDate) + "-" + TimeFormatter.format(compareStudyTime);

            //look-up the patient in cache
            PatientNode findPatient = dataSet.createPatientRecord((ExportContext) null);
            PatientNode foundPatient = ViewerSession.getInstance().getCache().findPatient(findPatient);

            //descending sort
            RecordComparator patientComparator = new RecordComparator();
            // The same comparator orders both cache and query results, so either source fills the
            // menu in the same order.
            patientComparator.setSortKey(2);
            patientComparator.setAscending(false);

            if (foundPatient != null)
            {
                //we got some child studies, purge the existing ones
                studies.clear();
                List children = foundPatient.getChildren(true, patientComparator);
                studies.addAll( children );
            }

            //now, after we've gathered the studies from cache, we optionally populate with more if the
            //network options are correctly configured.
            if (ServerSettings.getInstance().remoteHostName.length()>0 &&
                    ServerSettings.getInstance().remoteHostAddress.length()>0 &&
                    ServerSettings.getInstance().localHostName.length()>0)
            {
                //this is a helper for firing up a 'new' query
                final QueryServerHelper helper = new QueryServerHelper(dataSetCollector);
                //register the helper with the query service; the results end up in 'dataSetCollector'
                menuListener.owner.viewer.getController().register(helper);
                helper.addErrorListener(menuListener.owner.viewerModel.getLoader());

                helper.setQueryLevel(2); //fixed level to get the studies
                // The match level decides which patient attributes narrow the query. Any level
                // outside 1 to 6 falls back to patient id plus issuer.
                if (AppSettings.getInstance().getMatchLevel() == 3)
                {
                    helper.setPatientId(dataSet.getPatientId());
                    helper.setIssuerOfPatientId(dataSet.getPatientIdIssuer());
                    helper.setPatientName(dataSet.getPatientName());
                    helper.setPatientBirthdate(dataSet.getPatientBirthDate());
                    helper.setPatientSex(dataSet.getPatientSex());
                }
                else if (AppSettings.getInstance().getMatchLevel() == 2)
                {
                    helper.setPatientId(dataSet.getPatientId());
                    helper.setIssuerOfPatientId(dataSet.getPatientIdIssuer());
                    helper.setPatientBirthdate(dataSet.getPatientBirthDate());
                }
                else if (AppSettings.getInstance().getMatchLevel() == 1)
                {
                    helper.setPatientId(dataSet.getPatientId());
                    helper.setIssuerOfPatientId(dataSet.getPatientIdIssuer());
                    helper.setPatientName(dataSet.getPatientName());
                }
                else if (AppSettings.getInstance().getMatchLevel() == 4)
                {
                    helper.setPatientId(dataSet.getPatientId());
                }
                else if (AppSettings.getInstance().getMatchLevel() == 5)
                {
                    helper.setPatientId(dataSet.getPatientId());
                    helper.setPatientName(dataSet.getPatientName());
                }
                else if (AppSettings.getInstance().getMatchLevel() == 6)
                {
                    helper.setPatientId(dataSet.getPatientId());
                    helper.setPatientBirthdate(dataSet.getPatientBirthDate());
                }
                else
                {
                    helper.setPatientId(dataSet.getPatientId());
                    helper.setIssuerOfPatientId(dataSet.getPatientIdIssuer());
                }
                helper.setStudyDate("");

                //take the ae-titles from the known instance
                helper.setCallingAeTitle(dataSet.getAlternateValue());
                helper.setCalledAeTitle(dataSet.getAlternateValue2());
                helper.setModality("*");

                helper.setRecursive(false);
                helper.setRefresh(true);
                helper.setSkipSeries(true);

                //this method issues the query
                helper.run();

                //holds qualified studies if query was succesful
                Vector qualifiedStudies = dataSetCollector.getRecords("STUDY");

                // A missing or empty query result keeps the cache studies. Only a non-empty result
                // discards them.
                if (qualifiedStudies != null && !qualifiedStudies.isEmpty())
                {
                    //sort descending
                    Collections.sort(qualifiedStudies, patientComparator);

                    studies.clear();
                    studies.addAll(qualifiedStudies);
                }
            }

            if (studies != null)
            {
                for (int i = 0; i < studies.size(); i++) {
                    Study studyNode = (Study) studies.get(i);

                    String key = DateFormatter.format(studyNode.getStudyDate()) + "-" + TimeFormatter.format(studyNode.getStudyTime());

                    // The displayed study itself never appears in either list.
                    if (!studyNode.getStudyInstanceUid().equals(instanceUid))
                    {
                        // A study with exactly the same date and time goes to the other list, not
                        // the priors.
                        if (key.compareTo(dataSetKey) < 0)
                            priorStudies.add(studyNode);
                        else
                            otherStudies.add(studyNode);
                    }
                }
            }
        }
        finally 
        {
            // Menu changes must happen on the event thread. The collector goes along so the load
            // actions can load studies found by the query.
            GUIUtil.runOnEventThread(new PriorsMenuBuilder(this, priorStudies, dataSetCollector, otherStudies), false);
        }
    }

}
