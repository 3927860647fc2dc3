/*
 * Collects one client action (name, level, affected UIDs, parent UIDs and readable details) and
 * posts it to the server as a form request, then reads the XML reply to set a result code. A fill
 * method resets the fields and builds backslash-separated lists from a data set selection, a media
 * content model or one study; setters can also set single fields. run reads the session token and
 * client session id at send time, posts, and sets result to 0 on success or 1 otherwise; start
 * runs it on a new thread. The finished flag is changed under lock, and notifyAll wakes threads
 * waiting on lock once a run ends.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.burn.MediaContentModel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.dataset.DataSetList;
import elrono.dicom.DateFormatter;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.net.Strings;
import elrono.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Class for sending client actions to server.
 * Notifies server that an action has been done on the client.
 * Can be used in separate threads.
 *
 */
public class ClientActionNotifier implements Runnable {
	private ImageViewer viewer = null;
	private ScreenPanel sessionInfo = null;

	private String actionName = "";   //Name of the action
	private String actionLevel = "";   //Level of the action: PATIENT, STUDY, SERIES or INSTANCE
	private String relatedIDs = "";   //UID of the affected entity (can be multiple if separated by "\"), can be empty
	private String parentIDs = "";   //UID of the parent entity (can be multiple if separated by "\"), can be empty
	private String childIDs = "";   //UID of the lowest level children affected by the action, can be empty
	private String actionDetails = "";   //Details about the action targeted to a human reader
	private int result = 0;   //Result code. 0 - success, 1 - failure
	/**
	 * Cleared at the start of run and set true inside lock at the end, so a thread waiting on lock
	 * can test it to know a run has completed.
	 */
	private boolean finished = false;
	//Handling of concurrent execution
	private final Object lock = new Object();

	public ClientActionNotifier(ImageViewer viewer, ScreenPanel sessionInfo) {
		this.viewer = viewer;
		this.sessionInfo = sessionInfo;
	}

	public void setActionName(String s) {
		actionName = s;
	}

	public void setActionLevel(String s) {
		actionLevel = s;
	}

	public void setRelatedIDs(String s) {
		relatedIDs = s;
	}

	public void setParentIDs(String s) {
		parentIDs = s;
	}

	public void setActionDetails(String s) {
		actionDetails = s;
	}

	/**
	 * Gives true only when the reply parses as XML, holds exactly one NotifyClientActionResponse
	 * element, and that element's NotifyStatus text equals SUCCESS ignoring case; null, empty,
	 * unparsable or ambiguous replies give false. The parameter hides the result field.
	 */
	private boolean isSuccessResponse(byte[] result) {
		if(result == null || result.length == 0) return false;

		boolean success = false;
		try {
			Document xmlDoc = XmlUtil.getDocumentBuilder().parse(new ByteArrayInputStream(result));

			//Get list of NotifyClientActionResponse elements
			NodeList nodes = xmlDoc.getElementsByTagName("NotifyClientActionResponse");
			//Check that only one status element exists
			if(nodes.getLength() == 1) {
				//Get status value
				String s = XmlUtil.getElementText(nodes.item(0), "NotifyStatus", "");
				//Check that status is SUCCESS
				if(s.equalsIgnoreCase("SUCCESS")) success = true;
			}

		} catch(Exception ex) {
			// A parse failure is printed and falls through to false, so the caller records a
			// failure code.
			ex.printStackTrace();
		}

		return success;
	}

	@Override
	public void run() {
		//Beginning
		synchronized(lock) {
			// Resetting the flag lets a reused notifier report "not finished" while a new send is
			// under way.
			finished = false;
		};

		//Make request
		int r = 0;

		//Prepare data
		Properties data = new Properties();
		// Session values are read here, at send time, so a notifier filled earlier still sends the
		// session current at posting.
		data.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
		data.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
		data.setProperty("ActionName", actionName);
		data.setProperty("ActionLevel", actionLevel);
		data.setProperty("ActionRelatedIDs", relatedIDs);
		data.setProperty("ActionParentIDs", parentIDs);
		data.setProperty("ActionChildrenIDs", childIDs);
		data.setProperty("ActionDetails", actionDetails);

		//Send to server
		boolean success = false;
		try {
			// The post is addressed with the station name from the server settings; any exception
			// leaves success false, so result becomes 1.
			byte[] response = Strings.postActionRequest(ServerSettings.getInstance().stationName, data);

			success = isSuccessResponse(response);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		if(success) {
			r = 0;
		} else {
			r = 1;
		}

		// result is written before finished is set under lock, so a waiter that sees finished
		// after taking lock also sees this value.
		result = r;

		//Completion
		if(lock != null) {
			synchronized(lock) {
				finished = true;
				// Wakes every thread waiting on lock, not just one.
				lock.notifyAll();
			}
		}
	}

	public void start() {
		// Each call creates and starts a separate thread, so calling start twice sends the action
		// twice.
		Thread thread = new Thread(this, "ClientActionNotifierThread");
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}

	/**
	 * Fill this object with action properties from data set.
	 */
	public void fillFromSelection(DataSetList patientList, String actionName, String actionLevel) {
		// All lists are cleared first so a reused notifier carries nothing over from an earlier
		// fill.
		this.actionName = actionName;
		this.actionLevel = actionLevel;
		relatedIDs = "";
		actionDetails = "";
		parentIDs = "";
		childIDs = "";

		// Holding the backing list's monitor keeps other code that locks the same list from
		// changing it during the walk.
		synchronized(patientList.getList()) {
			try {
				// Levels are matched ignoring case; any other level leaves every list empty.
				if(actionLevel.equalsIgnoreCase("PATIENT")) {
					// Each data set's root record is walked up to series, study and patient,
					// skipping it if any link is null, and each patient is kept once in first-seen
					// order; three data sets from two studies of one patient give one entry.
					Vector filtered = new Vector();
					for(int i = 0; i < patientList.size(); i++) {
						Record rec = patientList.get(i).getDocumentRoot();
						if(rec == null) continue;
						Series series = (Series)rec.getParent();
						if(series == null) continue;
						Study study = (Study)series.getParent();
						if(study == null) continue;
						PatientNode pn = (PatientNode)study.getParent();
						if(pn == null) continue;
						if(!filtered.contains(pn)) filtered.addElement(pn);
					}
					//Get data
					for(int i = 0; i < filtered.size(); i++) {
						PatientNode pn = (PatientNode)filtered.elementAt(i);

						//Separator
						if(i > 0) {
							// The separator goes before every entry after the first, so n entries
							// give n-1 backslashes; at patient level nothing is appended to
							// parentIDs, so two patients leave it as a single backslash.
							relatedIDs = relatedIDs + "\\";
							actionDetails = actionDetails + "\\";
							parentIDs = parentIDs + "\\";
						}

						//Get AE titles
						String ae = "";
						String aec = "";
						if(pn.hasChildren()) {
							// AE values come from the first study child found; a patient with no
							// studies gets empty brackets.
							Vector children = pn.getChildrenByType("STUDY", true, null);
							if(!children.isEmpty()) {
								Study study = (Study)children.get(0);
								ae = study.getOperatorName();
								aec = study.getInstitutionName();
							}
						}

						//Patient ID's
						relatedIDs = relatedIDs + pn.getPatientId();
						//Details
						actionDetails = actionDetails + "CallingAE: [" + ae + "], CalledAE: [" + aec + "], PN: [" + pn.getPatientName() + "]";
					}
				} else if(actionLevel.equalsIgnoreCase("STUDY")) {
					// Same upward walk, stopping at the study, so several series of one study
					// collapse to a single entry.
					Vector filtered = new Vector();
					for(int i = 0; i < patientList.size(); i++) {
						Record rec = patientList.get(i).getDocumentRoot();
						if(rec == null) continue;
						Series series = (Series)rec.getParent();
						if(series == null) continue;
						Study study = (Study)series.getParent();
						if(study == null) continue;
						if(!filtered.contains(study)) filtered.addElement(study);
					}
					//Get data
					for(int i = 0; i < filtered.size(); i++) {
						Study study = (Study)filtered.elementAt(i);
						PatientNode pn = (PatientNode)study.getParent();

						//Separator
						if(i > 0) {
							relatedIDs = relatedIDs + "\\";
							actionDetails = actionDetails + "\\";
							parentIDs = parentIDs + "\\";
						}

						//Study UID's
						relatedIDs = relatedIDs + study.getStudyInstanceUid();
						//Parent Patient ID
						parentIDs = parentIDs + pn.getPatientId();

						//Details
						actionDetails = actionDetails + "CallingAE: [" + study.getOperatorName() + "], CalledAE: [" + study.getInstitutionName() + "], PN: [" + pn.getPatientName() + "], SD: [" + DateFormatter.format(study.getStudyDate()) + "]";
					}
				} else if(actionLevel.equalsIgnoreCase("SERIES")) {
					// Walk stops at the series; each distinct series becomes one entry with its
					// study UID as parent.
					Vector filtered = new Vector();
					for(int i = 0; i < patientList.size(); i++) {
						Record rec = patientList.get(i).getDocumentRoot();
						if(rec == null) continue;
						Series series = (Series)rec.getParent();
						if(series == null) continue;
						if(!filtered.contains(series)) filtered.addElement(series);
					}
					//Get data
					for(int i = 0; i < filtered.size(); i++) {
						Series series = (Series)filtered.elementAt(i);
						Study study = (Study)series.getParent();
						PatientNode pn = (PatientNode)study.getParent();

						//Separator
						if(i > 0) {
							relatedIDs = relatedIDs + "\\";
							actionDetails = actionDetails + "\\";
							parentIDs = parentIDs + "\\";
						}

						//Series UID's
						relatedIDs = relatedIDs + series.getSeriesUid();
						//Parent Study UID
						parentIDs = parentIDs + study.getStudyInstanceUid();

						//Details
						actionDetails = actionDetails + "CallingAE: [" + study.getOperatorName() + "], CalledAE: [" + study.getInstitutionName() + "], PID: [" + pn.getPatientId() + "], PN: [" + pn.getPatientName() + "], SD: [" + DateFormatter.format(study.getStudyDate()) + "]";
					}
				} else if(actionLevel.equalsIgnoreCase("INSTANCE")) {
					// Each distinct root record becomes one entry; its series, study and patient
					// are reached only in the second loop.
					Vector filtered = new Vector();
					for(int i = 0; i < patientList.size(); i++) {
						Record rec = patientList.get(i).getDocumentRoot();
						if(rec == null) continue;
						if(!filtered.contains(rec)) filtered.addElement(rec);
					}
					//Get data
					for(int i = 0; i < filtered.size(); i++) {
						Record rec = (Record)filtered.elementAt(i);
						Series series = (Series)rec.getParent();
						Study study = (Study)series.getParent();
						PatientNode pn = (PatientNode)study.getParent();

						//Separator
						if(i > 0) {
							relatedIDs = relatedIDs + "\\";
							actionDetails = actionDetails + "\\";
							parentIDs = parentIDs + "\\";
						}

						//SOP Instance UID's
						relatedIDs = relatedIDs + rec.getSopInstanceUid();
						//Parent Series UID
						parentIDs = parentIDs + series.getSeriesUid();

						//Details
						actionDetails = actionDetails + "CallingAE: [" + study.getOperatorName() + "], CalledAE: [" + study.getInstitutionName() + "], PID: [" + pn.getPatientId() + "], PN: [" + pn.getPatientName() + "], SUID: [" + study.getStudyInstanceUid() + "], SD: [" + DateFormatter.format(study.getStudyDate()) + "]";
					}
				}
			} catch(Exception ex) {
				// Any exception, such as a cast failing on an unexpected parent type, stops the
				// walk and leaves the fields holding what was appended so far.
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Fill this object with action properties from items model.
	 */
	public void fillFromItems(MediaContentModel items, String actionName) {
		// The level stays empty here; each item is handled by its own type instead.
		this.actionName = actionName;
		this.actionLevel = "";
		relatedIDs = "";
		actionDetails = "";
		parentIDs = "";
		childIDs = "";

		try {
			//Get details
			for(int i = 0; i < items.getItems().size(); i++) {
				//Separator
				if(i > 0) {
					// Separators are added before the type check, so an item that is neither
					// PATIENT nor STUDY leaves an empty slot; a patient, a series and a study give
					// relatedIDs of the patient ID, two backslashes, then the study UID.
					relatedIDs = relatedIDs + "\\";
					actionDetails = actionDetails + "\\";
					parentIDs = parentIDs + "\\";
				}

				// Every item is cast to Record; a different element type raises an exception,
				// caught at the end, that stops the loop.
				Record rec = (Record)items.getItems().elementAt(i);

				//Get data
				if(rec.getType().equals("PATIENT")) {
					PatientNode pn = (PatientNode)rec;

					//Get AE titles
					String ae = "";
					String aec = "";
					if(pn.hasChildren()) {
						Vector children = pn.getChildrenByType("STUDY", true, null);
						if(!children.isEmpty()) {
							Study study = (Study)children.get(0);
							ae = study.getOperatorName();
							aec = study.getInstitutionName();
						}
					}

					//Patient ID's
					relatedIDs = relatedIDs + pn.getPatientId();
					//Details
					actionDetails = actionDetails + "CallingAE: [" + ae + "], CalledAE: [" + aec + "], PN: [" + pn.getPatientName() + "]";
				} else if(rec.getType().equals("STUDY")) {
					Study study = (Study)rec;
					PatientNode pn = (PatientNode)study.getParent();

					//Study UID's
					relatedIDs = relatedIDs + study.getStudyInstanceUid();
					//Parent Patient ID
					parentIDs = parentIDs + pn.getPatientId();

					//Details
					actionDetails = actionDetails + "CallingAE: [" + study.getOperatorName() + "], CalledAE: [" + study.getInstitutionName() + "], PN: [" + pn.getPatientName() + "], SD: [" + DateFormatter.format(study.getStudyDate()) + "]";
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Fill this object with action properties from study.
	 */
	public void fillFromStudy(Study study, String actionName) {
		// The level is fixed to STUDY, so the result is always a single study entry with its
		// patient ID as parent.
		this.actionName = actionName;
		this.actionLevel = "STUDY";
		relatedIDs = "";
		actionDetails = "";
		parentIDs = "";
		childIDs = "";

		// With a null study the name and level are still set but all lists stay empty.
		if(study == null) return;

		try {
			//Get details
			PatientNode pn = (PatientNode)study.getParent();

			//Study UID's
			relatedIDs = relatedIDs + study.getStudyInstanceUid();
			//Parent Patient ID
			parentIDs = parentIDs + pn.getPatientId();

			//Details
			actionDetails = actionDetails + "CallingAE: [" + study.getOperatorName() + "], CalledAE: [" + study.getInstitutionName() + "], PN: [" + pn.getPatientName() + "], SD: [" + DateFormatter.format(study.getStudyDate()) + "]";
		} catch(Exception ex) {
			// A failure partway, for example a parent that is not a PatientNode, leaves relatedIDs
			// filled and the later fields empty.
			ex.printStackTrace();
		}
	}

}
