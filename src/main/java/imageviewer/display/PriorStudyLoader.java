/*
 * Finds and opens up to four prior studies of the same patient for a hanging protocol. It reads
 * the patient's studies from the local cache, and replaces that list with a fresh server query
 * when a remote server is configured and the query returns studies. It keeps the studies whose
 * normalized date-time is not later than the current study's and which pass
 * ImagingGUIManager.checkPriorSeries. Each requested prior is handed to the main window as a data
 * set tagged with its prior index. Nothing is loaded when the request is null or asks for no
 * prior.
 */
package imageviewer.display;

import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.hanging.HangingProtocol;
import imageviewer.loader.LoadOptions;
import imageviewer.background.QueryServerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dicom.DateFormatter;
import elrono.dicom.TimeFormatter;
import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Study;
import elrono.sort.RecordComparator;

///// PRIOR STUDY LOADING ///////////////////////////////////////////////////

/**
 * Loads the prior studies requested by a hanging protocol.
 */
class PriorStudyLoader implements Runnable
{
	final HangingProtocol priorRequest;
	final DataSet study;
	final LoadOptions destination;
final ImagingGUIManager owner;

PriorStudyLoader(ImagingGUIManager owner, HangingProtocol priorRequest, DataSet study, LoadOptions destination)
{
this.owner = owner;
	this.priorRequest = priorRequest;
	this.study = study;
	this.destination = destination;

}

@Override
public void run()
{
	// The highest requested prior sets how many matches to collect. For example, a request for the
	// first and third priors gives 3, so at least three matches are sought even though only the
	// first and third are loaded.
	int priorCount = 0;

	if (priorRequest != null)
	{
		if (priorRequest.isLoadFourthPrior())
		{
			priorCount = 4;
		}
		else if (priorRequest.isLoadThirdPrior())
		{
			priorCount = 3;
		}
		else if (priorRequest.isLoadSecondPrior())
		{
			priorCount = 2;
		}
		else if (priorRequest.isLoadFirstPrior())
		{
			priorCount = 1;
		}
	}

	if (priorCount > 0)
	{
		// The cache lookup uses a patient record built from the study. With no cached patient,
		// studies stays null unless the server query returns some.
		PatientNode patient = study.createPatientRecord((ExportContext) null);
		PatientNode patientNode = ViewerSession.getInstance().getCache().findPatient(patient);
		Vector studies = null;
		RecordComparator comparator = new RecordComparator();

		// Descending order; the same comparator sorts the cached list, the server results and the
		// matches.
		comparator.setSortKey(2);
		comparator.setAscending(false);

		if (patientNode != null)
		{
			studies = patientNode.getStudies(true, comparator);
		}

		// Query the server to refresh the patient's records if a server connection is configured.
		if ((ServerSettings.getInstance().remoteHostName.length() > 0)
			&& (ServerSettings.getInstance().remoteHostAddress.length() > 0)
			&& (ServerSettings.getInstance().localHostName.length() > 0))
		{
			// The query writes its records into this context, and they are read back below as
			// STUDY records.
			ExportContext context = new ExportContext();
			QueryServerHelper qh = new QueryServerHelper(context);

			owner.viewer.getController().register(qh);
			qh.setQueryLevel(2);

			// The patient-match setting decides which demographics narrow the query. Patient ID is
			// always sent; the issuer for modes 1, 2 and 3 and any unlisted mode; the name for 1,
			// 3 and 5; the birth date for 2, 3 and 6; and the sex only for 3.
			if (AppSettings.getInstance().getPatientMatchMode() == 3)
			{
				qh.setPatientId(study.getPatientId());
				qh.setIssuerOfPatientId(study.getPatientIdIssuer());
				qh.setPatientName(study.getPatientName());
				qh.setPatientBirthdate(study.getPatientBirthDate());
				qh.setPatientSex(study.getPatientSex());
			}
			else if (AppSettings.getInstance().getPatientMatchMode() == 2)
			{
				qh.setPatientId(study.getPatientId());
				qh.setIssuerOfPatientId(study.getPatientIdIssuer());
				qh.setPatientBirthdate(study.getPatientBirthDate());
			}
			else if (AppSettings.getInstance().getPatientMatchMode() == 1)
			{
				qh.setPatientId(study.getPatientId());
				qh.setIssuerOfPatientId(study.getPatientIdIssuer());
				qh.setPatientName(study.getPatientName());
			}
			else if (AppSettings.getInstance().getPatientMatchMode() == 4)
			{
				qh.setPatientId(study.getPatientId());
			}
			else if (AppSettings.getInstance().getPatientMatchMode() == 5)
			{
				qh.setPatientId(study.getPatientId());
				qh.setPatientName(study.getPatientName());
			}
			else if (AppSettings.getInstance().getPatientMatchMode() == 6)
			{
				qh.setPatientId(study.getPatientId());
				qh.setPatientBirthdate(study.getPatientBirthDate());
			}
			else
			{
				qh.setPatientId(study.getPatientId());
				qh.setIssuerOfPatientId(study.getPatientIdIssuer());
			}

			// Query up to and including the date of the current study.
			if (study.getStudyDate().length() == 8)
			{
				// An 8-character date gets a leading hyphen; a date of any other length is sent as
				// an empty value.
				qh.setStudyDate("-" + study.getStudyDate());
			}
			else
			{
				qh.setStudyDate("");
			}

			// The calling and called AE titles come from the study's two alternate values.
			qh.setCallingAeTitle(study.getAlternateValue());
			qh.setCalledAeTitle(study.getAlternateValue2());

			// A modality of two or more characters narrows the query; a shorter value falls back
			// to the wildcard.
			if ((priorRequest != null) && (priorRequest.getModality().length() > 1))
			{
				qh.setModality(priorRequest.getModality());
			}
			else
			{
				qh.setModality("*");
			}

			qh.setRecursive(true);
			qh.setRefresh(true);
			qh.setSkipSeries(false);
			// Runs directly on this thread, so the context is filled by the time the records are
			// read.
			qh.run();

			Vector t = context.getRecords("STUDY");

			// Server results replace the cached list only when there are some, and they are sorted
			// the same way first.
			if ((t != null) && !t.isEmpty())
			{
				Collections.sort(t, comparator);
				studies = t;
			}
		}

		// Search through all of the studies, looking for the most recent exams
		// that are not later than the current study.
		if (studies != null)
		{
			String orderedStudyDate = "";
			Study thisStudy = null;
			ArrayList matchingStudies = new ArrayList();
			// Each key is the normalized date, a hyphen and the normalized time, and keys are
			// compared as plain strings.
			String studyDate = DateFormatter.normalize(study.getStudyDate()) + "-"
					+ TimeFormatter.normalize(study.getStudyTime());

			for (int i = 0; i < studies.size(); i++)
			{
				thisStudy = (Study) studies.elementAt(i);
				orderedStudyDate = DateFormatter.normalize(thisStudy.getStudyDate()) + "-"
						+ TimeFormatter.normalize(thisStudy.getStudyTime());

				// Studies whose key is equal to or before the current study's key are candidates;
				// checkPriorSeries then decides whether each one matches.
				if (orderedStudyDate.compareTo(studyDate) <= 0)
				{
					if (ImagingGUIManager.checkPriorSeries(thisStudy, priorRequest, study, patientNode))
					{
						matchingStudies.add(thisStudy);
					}
				}

				// Once there are enough matches, the scan stops at the first drop in key from one
				// study to the next. Studies that share the same key are still examined, so more
				// than priorCount matches can be collected. Without such a drop, the scan runs to
				// the end of the list.
				if (matchingStudies.size() >= priorCount)
				{
					// Stop once the next study's date is earlier.
					if (i < (studies.size() - 1))
					{
						Study nextStudy = (Study) studies.elementAt(i + 1);
						String nextStudyDate = DateFormatter.normalize(nextStudy.getStudyDate()) + "-"
								+ TimeFormatter.normalize(nextStudy.getStudyTime());

						if (nextStudyDate.compareTo(orderedStudyDate) < 0)
						{
							break;
						}
					}
				}
			}

			// Re-sort the matched prior studies.
			Collections.sort(matchingStudies, comparator);

			// Now load each of the selected prior exams.
			if (priorRequest.isLoadFirstPrior() && (matchingStudies.size() >= 1))
			{
				// The Nth prior takes the Nth match and loads only if that match exists; for
				// example, with two matches a requested third prior is skipped.
				Study s = (Study) matchingStudies.get(0);
				DataSetList set = s.toDataSet();
				// The prior index, from 1 to 4, records which prior this set is.
				set.setPriorIndex(1);

				// Apply the load options of the current study.
				set.propagate(destination);

				if (ServerSettings.getInstance().isReady()
					&& UserSettings.getInstance().isDeferredLoading())
				{
					// Set before addDataSets, so the main window receives the set with load mode 0
					// already in place.
					set.setLoadMode(0);
				}

				owner.viewer.getMainWindow().addDataSets(set);
			}

			if (priorRequest.isLoadSecondPrior() && (matchingStudies.size() >= 2))
			{
				// The second prior takes the second match and goes through the same steps with
				// prior index 2.
				Study s = (Study) matchingStudies.get(1);
				DataSetList set = s.toDataSet();
				set.setPriorIndex(2);

				// Apply the load options of the current study.
				set.propagate(destination);

				if (ServerSettings.getInstance().isReady()
					&& UserSettings.getInstance().isDeferredLoading())
				{
					set.setLoadMode(0);
				}

				owner.viewer.getMainWindow().addDataSets(set);
			}

			if (priorRequest.isLoadThirdPrior() && (matchingStudies.size() >= 3))
			{
				// The third prior takes the third match, with prior index 3.
				Study s = (Study) matchingStudies.get(2);
				DataSetList set = s.toDataSet();
				set.setPriorIndex(3);

				// Apply the load options of the current study.
				set.propagate(destination);

				if (ServerSettings.getInstance().isReady()
					&& UserSettings.getInstance().isDeferredLoading())
				{
					set.setLoadMode(0);
				}

				owner.viewer.getMainWindow().addDataSets(set);
			}

			if (priorRequest.isLoadFourthPrior() && (matchingStudies.size() >= 4))
			{
				// The fourth prior takes the fourth match, with prior index 4.
				Study s = (Study) matchingStudies.get(3);
				DataSetList set = s.toDataSet();
				set.setPriorIndex(4);

				// Apply the load options of the current study.
				set.propagate(destination);

				if (ServerSettings.getInstance().isReady()
					&& UserSettings.getInstance().isDeferredLoading())
				{
					set.setLoadMode(0);
				}

				owner.viewer.getMainWindow().addDataSets(set);
			}
		}
	}
}

}
