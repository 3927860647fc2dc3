/*
 * Runs a background query against HTTP query endpoints and merges the XML answers into a tree of
 * patient, study, series and instance records. Callers set filter fields through the setters or
 * applyCriteria(StudyFilter), or pick one record to expand with applyCriteria(Record), then run
 * the object on a worker thread. run chooses a patient-root, study-root or targeted path and calls
 * the load helpers; these call the query methods, which post form parameters, follow redirects on
 * the shared connection field and pass the stream to a parse method. Each parsed node is attached
 * through addChild, and the node that call returns replaces it, so later steps work on the node
 * the tree keeps. The running flag, cleared on cancellation or failure, stops every loop, and the
 * progress and status listeners hear about start, errors and finish.
 */
package imageviewer.background;

import imageviewer.ImageViewer;
import imageviewer.ObservableWorker;
import imageviewer.error.MessageSink;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.hanging.StudyFilter;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom2.EncapsulatedDocumentRecord;
import elrono.dicom2.ExportContext;
import elrono.dicom2.ImageNode;
import elrono.dicom2.KeyObjectDocumentNode;
import elrono.dicom2.PatientNode;
import elrono.dicom2.PresentationState;
import elrono.dicom2.Record;
import elrono.dicom2.RtDose;
import elrono.dicom2.RtPlan;
import elrono.dicom2.RtStructureSet;
import elrono.dicom2.RtTreatRecord;
import elrono.dicom2.Series;
import elrono.dicom2.SrDocument;
import elrono.dicom2.Study;
import elrono.events.ErrorEvent;
import elrono.events.ErrorListener;
import elrono.net.Connection;
import elrono.net.Strings;
import elrono.util.XmlUtil;
import elrono.resources.ServiceLocator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QueryServerHelper extends ObservableWorker {
	private ImageViewer viewer = null;
	/**
	 * run sets this to the wall-clock milliseconds at its start, and getStartTime subtracts it
	 * from the current time.
	 */
	private long startTime = 0;
	/**
	 * cancel sets this and run resets it at its start; the query and parse methods read it through
	 * isCancelled to stop early and to hold back error reports.
	 */
	private boolean cancelled = false;
	/**
	 * Changed only through setFinished; nothing in this class sets it when a run completes.
	 */
	private boolean finished = false;
	/**
	 * Held while a query method stores a new connection into the connection field and while it
	 * sets that connection's timeout.
	 */
	private final Object lock2 = new Object();
	/**
	 * The one connection in use, shared by all four query methods, each of which overwrites it and
	 * then sets it back to null.
	 */
	private Connection connection = null;
	/**
	 * Set by setQueryLevel; run takes the patient-root path only when this is 0 and the server
	 * setting names PatientRoot.
	 */
	private int queryLevel = 0;
	/**
	 * Sent as QueryType with every request; setQueryLevel maps levels 0, 1 and 2 to its value.
	 */
	private String queryType = "find";
	/**
	 * Text filters default to the wildcard "*", which applyCriteria also uses for an empty field;
	 * the date and UID filters default to the empty string.
	 */
	private String patientId = "*";
	private String issuerOfPatientId = "*";
	private String patientName = "*";
	private String patientBirthdate = "";
	private String patientSex = "*";
	private String callingAeTitle = "*";
	private String calledAeTitle = "*";
	private String studyInstUids = "";
	private String studyDescription = "*";
	private String accessionNumber = "*";
	private String refPhysName = "*";
	private String studyDate = "";
	private String modality = "*";
	private String studyStatusRead = "*";
	private String studyStatusDictated = "*";
	private String studyStatusTranscribed = "*";
	private String studyStatusRepPresent = "*";
	private String studyStatusRepComplete = "*";
	private String studyStatusVerified = "*";
	/**
	 * When true, the search paths only mark each study selected and do not load its series or
	 * instances.
	 */
	private boolean skipSeries = true;
	/**
	 * Used only when queryTarget is set: after the target's children are loaded, the levels
	 * beneath them are loaded too.
	 */
	private boolean recursive = false;
	/**
	 * Used only for the target's own children, forcing a fresh query even when the target is not
	 * selected; deeper levels under a target are loaded with refresh false.
	 */
	private boolean refresh = false;
	/**
	 * Record to expand; null means run a fresh filtered search. loadStudies may replace it with
	 * the equal study node that the tree keeps.
	 */
	private Record queryTarget = null;
	/**
	 * Receives begin, finish, onCancel and mapPatient calls from run and the load helpers, and is
	 * passed to every record this class creates.
	 */
	private ExportContext callback = null;
	/**
	 * run sets this true, and cancellation or failure sets it false; every traversal loop tests it
	 * before each element.
	 */
	private boolean running = false;
	/**
	 * Each listener list is also the lock for its own adds and dispatches.
	 */
	private final ArrayList progressListeners = new ArrayList();
	private final ArrayList statusListeners = new ArrayList();
	
	public QueryServerHelper(ExportContext callback) {
		this.callback = callback;
	}

	/**
	 * An ErrorEvent is built only when a listener exists, and the same event goes to each listener
	 * in the order they were added. The list lock is held, so adds wait until dispatch ends. Every
	 * call in this class passes 2 with a localized message.
	 */
	public void notifyProgress(int progress, String status) {
		synchronized (progressListeners) {
			if (progressListeners.size() > 0) {
				ErrorEvent e = new ErrorEvent(progress, status);
				for (int i = 0; i < progressListeners.size(); i++) {
					((ErrorListener)progressListeners.get(i)).onError(e);
				}
			}
		}
	}
	
	public void addErrorListener(ErrorListener listener) {
		synchronized (progressListeners) {
			progressListeners.add(listener);
		}
	}

	public void addStatusListener(MessageSink listener) {
		synchronized (statusListeners) {
			statusListeners.add(listener);
		}
	}

	/**
	 * Passes the text to each status listener's showError; run calls this with "QUERY_THREAD" when
	 * it starts.
	 */
	public void notifyStarted(String error) {
		synchronized (statusListeners) {
			for (int i = 0; i < statusListeners.size(); i++) {
				((MessageSink)statusListeners.get(i)).showError(error);
			}
		}
	}

	/**
	 * Passes the text to each status listener's showMessage; run and cancel call this with
	 * "QUERY_THREAD" after firing the finished event.
	 */
	public void notifyFinished(String error) {
		synchronized (statusListeners) {
			for (int i = 0; i < statusListeners.size(); i++) {
				((MessageSink)statusListeners.get(i)).showMessage(error);
			}
		}
	}

	@Override
	public String getName() {
		return "QueryServerHelper";
	}
	
	@Override
	public boolean isBusy() {
		return true;
	}

	/**
	 * Returns the milliseconds since run started, not a timestamp; before any run startTime is 0,
	 * so the result equals the current epoch time.
	 */
	@Override
	public long getStartTime() {
		return System.currentTimeMillis() - startTime;
	}
	
	@Override
	public long getElapsedTime() {
		return -1;
	}
	
	/**
	 * Returns a fixed value, the same constant this class passes with every progress and status
	 * event.
	 */
	@Override
	public int getProgress() {
		return 999999999;
	}
	
	@Override
	public boolean isFinished() {
		return finished;
	}

	/**
	 * The flag is set before the interrupt, so a woken thread that checks isCancelled already sees
	 * true. A failure while looking up or interrupting the thread is ignored, and both listener
	 * kinds are then told that the work finished. run checks the flag after each query.
	 */
	@Override
	public void cancel() {
		cancelled = true;
		try {
			Thread thread = this.getThread();
			if ((thread != null) && (thread.isAlive())) {
				thread.interrupt();
			}
		} catch (Throwable ex) {
		}
		super.fireFinishedEvent(this, "");
		this.notifyFinished("QUERY_THREAD");
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
	/**
	 * Example: level 1 gives "worklist"; any level other than 0, 1 or 2 gives an empty query type.
	 * Only level 0 allows the patient-root path in run.
	 */
	public void setQueryLevel(int queryLevel) {
		this.queryLevel = queryLevel;
		if (this.queryLevel == 0) {
			this.queryType = "find";
		}
		else if (this.queryLevel == 2) {
			this.queryType = "findPriors";
		}
		else if (this.queryLevel == 1) {
			this.queryType = "worklist";
		}
		else
			this.queryType = "";
	}
	
	public void setSkipSeries(boolean b) {
		skipSeries = b;
		return;
	}
	
	public void setRecursive(boolean b) {
		recursive = b;
		return;
	}
	
	public void setRefresh(boolean b) {
		refresh = b;
		return;
	}
	
	/**
	 * With a target set, run expands that record instead of searching; the filter fields then only
	 * supply query parameters.
	 */
	public void applyCriteria(Record queryTarget) {
		this.queryTarget = queryTarget;
		return;
	}
	
	/**
	 * Turns the dialog filter into query strings. For each text field, match mode 0 appends a
	 * wildcard, mode 1 wraps the value in wildcards and any other mode uses it as it is. An empty
	 * value becomes "*" in every mode. Example: name "SMI" gives "SMI*", "*SMI*" and "SMI" for
	 * modes 0, 1 and 2.
	 */
	public void applyCriteria(StudyFilter filter) {
		// A new formatter is made on each call, because SimpleDateFormat keeps mutable state and
		// is not thread-safe.
		SimpleDateFormat iso8601_ = new SimpleDateFormat("yyyyMMdd");

		if (filter.getPatientNameMatch() == 0) {
			this.patientName = filter.getPatientName() + "*";
		}
		else if (filter.getPatientNameMatch() == 1) {
			if (filter.getPatientName().length() > 0)
				this.patientName = "*" + filter.getPatientName() + "*";
			else
				this.patientName = "*";
		}
		else {
			if (filter.getPatientName().length() > 0)
				this.patientName = filter.getPatientName();
			else
				this.patientName = "*";
		}
		if (filter.getPatientIdMatch() == 0) {
			this.patientId = filter.getPatientId() + "*";
		}
		else if (filter.getPatientIdMatch() == 1) {
			if (filter.getPatientId().length() > 0)
				this.patientId = "*" + filter.getPatientId() + "*";
			else
				this.patientId = "*";
		}
		else {
			if (filter.getPatientId().length() > 0)
				this.patientId = filter.getPatientId();
			else
				this.patientId = "*";
		}
		// Builds a range: a from-date alone gives "yyyyMMdd-", a to-date alone "-yyyyMMdd", both
		// "yyyyMMdd-yyyyMMdd", and neither gives the empty string.
		this.patientBirthdate = "";
		if (filter.getBirthdateFrom() != null) {
			this.patientBirthdate = iso8601_.format(filter.getBirthdateFrom());
			this.patientBirthdate += "-";
		}
		if (filter.getBirthdateTo() != null) {
			// The leading dash is added only when no from-date was given; with a from-date, the
			// dash already follows it.
			if (this.patientBirthdate.length() == 0) {
				this.patientBirthdate += "-";
			}
			this.patientBirthdate += iso8601_.format(filter.getBirthdateTo());
			
		}
		// Same three match modes as above, written as a chained else-if; an empty value in the
		// last mode still becomes "*".
		if (filter.getIssuerOfPatientIdMatch() == 0) {
			this.issuerOfPatientId = filter.getIssuerOfPatientId() + "*";
		}
		else if (filter.getIssuerOfPatientIdMatch() == 1) {
			if (filter.getIssuerOfPatientId().length() > 0)
				this.issuerOfPatientId = "*" + filter.getIssuerOfPatientId() + "*";
			else
				this.issuerOfPatientId = "*";
		}
		else if (filter.getIssuerOfPatientId().length() > 0) {
			this.issuerOfPatientId = filter.getIssuerOfPatientId();
		}
		else
			this.issuerOfPatientId = "*";
		if (filter.getAccNumMatch() == 0) {
			this.accessionNumber = filter.getAccNum() + "*";
		}
		else if (filter.getAccNumMatch() == 1) {
			if (filter.getAccNum().length() > 0)
				this.accessionNumber = "*" + filter.getAccNum() + "*";
			else
				this.accessionNumber = "*";
		}
		else {
			if (filter.getAccNum().length() > 0)
				this.accessionNumber = filter.getAccNum();
			else
				this.accessionNumber = "*";
		}
		// Copied as given, with no wildcard applied to the UID list.
		this.studyInstUids = filter.getStudyInstUids();
		if (filter.getStudyDescrMatch() == 0)
			this.studyDescription = filter.getStudyDescr() + "*";
		else if (filter.getStudyDescrMatch() == 1) {
			if (filter.getStudyDescr().length() > 0)
				this.studyDescription = "*" + filter.getStudyDescr() + "*";
			else
				this.studyDescription = "*";
		}
		else {
			if (filter.getStudyDescr().length() > 0)
				this.studyDescription = filter.getStudyDescr();
			else
				this.studyDescription = "*";
		}
		// Same range rule as the birth date above.
		this.studyDate = "";
		if (filter.getStudyDateFrom() != null) {
			this.studyDate = iso8601_.format(filter.getStudyDateFrom());
			this.studyDate += "-";
		}
		if (filter.getStudyDateTo() != null) {
			if (this.studyDate.length() == 0) {
				this.studyDate += "-";
			}
			this.studyDate += iso8601_.format(filter.getStudyDateTo());
			
		}
		// Modality and both AE titles have no match mode: empty becomes "*", and anything else is
		// used unchanged.
		if (filter.getModality().length() == 0)
			this.modality = "*";
		else
			this.modality = filter.getModality();
		if (filter.getCallingAe().length() == 0)
			this.callingAeTitle = "*";
		else
			this.callingAeTitle = filter.getCallingAe();
		if (filter.getCalledAe().length() == 0)
			this.calledAeTitle = "*";
		else
			this.calledAeTitle = filter.getCalledAe();
		if (filter.getRefPhysNameMatch() == 0) {
			this.refPhysName = filter.getRefPhysName() + "*";
		}
		else if (filter.getRefPhysNameMatch() == 1) {
			if (filter.getRefPhysName().length() > 0)
				this.refPhysName = "*" + filter.getRefPhysName() + "*";
			else
				this.refPhysName = "*";
		}
		else {
			if (filter.getRefPhysName().length() > 0)
				this.refPhysName = filter.getRefPhysName();
			else
				this.refPhysName = "*";
		}
		// Each status filter uses the three-way mapping in booleanToQuery.
		this.studyStatusRead = QueryServerHelper.booleanToQuery(filter.getStatusRead());
		this.studyStatusDictated = QueryServerHelper.booleanToQuery(filter.getStatusDictated());
		this.studyStatusTranscribed = QueryServerHelper.booleanToQuery(filter.getStatusTranscribed());
		this.studyStatusRepPresent = QueryServerHelper.booleanToQuery(filter.getStatusRepPresent());
		this.studyStatusRepComplete = QueryServerHelper.booleanToQuery(filter.getStatusRepComplete());
		this.studyStatusVerified = QueryServerHelper.booleanToQuery(filter.getStatusVerified());
	}
	
	/**
	 * Maps 0 to "false", 1 to "true" and any other value, such as -1, to "*", which leaves that
	 * status unfiltered.
	 */
	public static String booleanToQuery(int bValue) {
		String strValue = "";

		if (bValue == 0)
			strValue = "false";
		else if (bValue == 1)
			strValue = "true";
		else
			strValue = "*";
		return strValue;
	}
	
	@Override
	public void run() {
		// Stores the running thread so that cancel can interrupt it through getThread, and clears
		// any earlier cancellation so the same instance can run again.
		this.thread = Thread.currentThread();
		this.cancelled = false;
		this.startTime = System.currentTimeMillis();
		this.notifyStarted("QUERY_THREAD");
		super.fireProgressEvent(this, 999999999, "");
		this.running = true;
		try {
			if (callback != null) {
				// begin is paired with finish in the finally block below, which runs even after an
				// exception.
				callback.begin();
			}
			if (queryTarget != null) {
				// Targeted patient: lock the patient and load its studies, querying only if the
				// patient is selected or refresh is set. With recursive set, each study's series
				// and each series' instances are also locked and loaded. Locks nest and are
				// released in finally blocks, innermost first.
				if (queryTarget instanceof PatientNode) {
					PatientNode sourcePatient = (PatientNode)queryTarget;
					try {
						sourcePatient.lock();
						Vector sourceStudies = this.loadStudies(sourcePatient, refresh);
						if (recursive) {
							for (int j = 0; ((sourceStudies != null) && (j < sourceStudies.size()) && (this.running)); j++) {
								Study sourceStudy = (Study)sourceStudies.elementAt(j);
								try {
									sourceStudy.lock();
									// refresh is false here, yet loadStudies marked every study it
									// just queried as selected, so their series are still queried;
									// a study taken from the existing children is queried only if
									// it was already selected.
									Vector sourceSeries = this.loadSeries(sourceStudy, false);
									for (int k = 0; ((sourceSeries != null) && (k < sourceSeries.size()) && (this.running)); k++) {
										Series sourceSerie = (Series)sourceSeries.elementAt(k);
										try {
											sourceSerie.lock();
											this.loadInstances(sourceSerie, false);
										}
										finally {
											sourceSerie.unlock();
										}
									}
								}
								finally {
									sourceStudy.unlock();
								}
							}
						}
					}
					finally {
						sourcePatient.unlock();
					}
				}
				else if (queryTarget instanceof Study) {
					Study sourceStudy = (Study)queryTarget;
					try {
						// Locks the study and every ancestor up to the root, so the parent patient
						// is held while series are added.
						this.openChain(sourceStudy);
						Vector sourceSeries = this.loadSeries(sourceStudy, refresh);
						if (recursive) {
							for (int i = 0; ((sourceSeries != null) && (i < sourceSeries.size()) && (this.running)); i++) {
								Series sourceSerie = (Series)sourceSeries.elementAt(i);
								try {
									sourceSerie.lock();
									this.loadInstances(sourceSerie, false);
								}
								finally {
									sourceSerie.unlock();
								}
							}
						}
					}
					finally {
						// Unlocks the same chain, and does so even if loading threw.
						this.closeChain(sourceStudy);
					}
				}
				else if (queryTarget instanceof Series) {
					Series sourceSerie = (Series)queryTarget;
					try {
						this.openChain(sourceSerie);
						this.loadInstances(sourceSerie, refresh);
					}
					finally {
						this.closeChain(sourceSerie);
					}
				}
			}
			else {
				// The patient-root search runs only when the server setting names PatientRoot
				// (compared ignoring case) and the level is 0; every other case searches at study
				// level.
				if (ServerSettings.getInstance().queryRetrieveLevel.equalsIgnoreCase("PatientRoot") && (this.queryLevel == 0)) {
					Vector sourcePatients = this.queryPatients();
					// A query cut short by cancellation returns null or a partial list; clearing
					// running here keeps the loop below from running, and the callback hears
					// onCancel once.
					if (this.isCancelled()) {
						if (callback != null) {
							callback.onCancel();
						}
						this.running = false;
					}
					for (int i = 0; ((sourcePatients != null) && (i < sourcePatients.size()) && (this.running)); i++) {
						PatientNode sourcePatient = (PatientNode)sourcePatients.elementAt(i);
						if (callback != null) {
							// mapPatient returns the patient node to use in place of the parsed
							// one, and everything below works on that node.
							sourcePatient = (PatientNode)callback.mapPatient(sourcePatient);
						}
						try {
							sourcePatient.lock();
							// refresh true forces a study query for every patient, selected or
							// not.
							Vector studies = this.loadStudies(sourcePatient, true);
							for (int j = 0; ((studies != null) && (j < studies.size()) && (this.running)); j++) {
								Study sourceStudy = (Study)studies.elementAt(j);
								try {
									sourceStudy.lock();
									if (!skipSeries) {
										Vector sourceSeries = this.loadSeries(sourceStudy, true);
										for (int k = 0; ((sourceSeries != null) && (k < sourceSeries.size()) && (this.running)); k++) {
											Series sourceSerie = (Series)sourceSeries.elementAt(k);
											try {
												sourceSerie.lock();
												this.loadInstances(sourceSerie, true);
											}
											finally {
												sourceSerie.unlock();
											}
										}
									}
									else {
										// With skipSeries, the study is only marked selected,
										// which leaves its series for a later targeted run.
										sourceStudy.setSelected(true);
									}
								}
								finally {
									sourceStudy.unlock();
								}
							}
						}
						finally {
							sourcePatient.unlock();
						}
					}
				}
				else {
					// A null patient makes queryStudies send the filter's patient ID and issuer.
					// It also makes parseStudies put each study under a new patient node, so
					// getParent below returns that node.
					Vector sourceStudies = this.queryStudies((PatientNode)null);
					if (this.isCancelled()) {
						if (callback != null) {
							callback.onCancel();
						}
						this.running = false;
					}
					for (int j = 0; ((sourceStudies != null) && (j < sourceStudies.size()) && (this.running)); j++) {
						Study sourceStudy = (Study)sourceStudies.elementAt(j);
						PatientNode sourcePatient = (PatientNode)sourceStudy.getParent();
						if (callback != null) {
							sourcePatient = (PatientNode)callback.mapPatient(sourcePatient);
						}
						// addChild returns the study that the mapped patient keeps, which may be
						// an earlier equal node; the loop continues with that node.
						sourceStudy = (Study)sourcePatient.addChild(sourceStudy);
						try {
							// Locks the study and its ancestors, including the mapped patient.
							this.openChain(sourceStudy);
							if (!skipSeries) {
								Vector sourceSeries = this.loadSeries(sourceStudy, true);
								for (int k = 0; ((sourceSeries != null) && (k < sourceSeries.size()) && (this.running)); k++) {
									Series sourceSerie = (Series)sourceSeries.elementAt(k);
									try {
										sourceSerie.lock();
										this.loadInstances(sourceSerie, true);
									}
									finally {
										sourceSerie.unlock();
									}
								}
							}
							else {
								sourceStudy.setSelected(true);
							}
						}
						finally {
							this.closeChain(sourceStudy);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception that escapes is printed, reported with code 2 and stops the run;
			// finish and the finished events still follow.
			ex.printStackTrace();
			this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryUnexpectedErr.msg"));
			this.running = false;
		}
		finally {
			if (callback != null) {
				callback.finish();
			}
		}
		// Reached after a normal end, a cancellation or a failure.
		super.fireFinishedEvent(this, "");
		this.notifyFinished("QUERY_THREAD");
    }

	/**
	 * Walks from the record up through getParent until null and locks each level; closeChain walks
	 * the same path in the same order, unlocking.
	 */
	private void openChain(Record rec) {
		for (Record x = rec; (x != null); x = x.getParent()) {
			x.lock();
		}
	}

	private void closeChain(Record rec) {
		for (Record x = rec; (x != null); x = x.getParent()) {
			x.unlock();
		}
	}

	/**
	 * Returns the patient's studies. They are queried from the server when the patient is selected
	 * or refresh is set; otherwise the patient's current children from getChildren(true, null) are
	 * returned. Queried studies are attached to the patient and marked selected.
	 */
	private Vector loadStudies(PatientNode sourcePatient, boolean refresh) {
		Vector sourceStudies = null;

		if (sourcePatient.isSelected() || refresh) {
			sourceStudies = this.queryStudies(sourcePatient);
			// After a cancelled query, running is cleared so that this loop and the callers' loops
			// stop.
			if (this.isCancelled()) {
				if (callback != null) {
					callback.onCancel();
				}
				this.running = false;
			}
			this.fireStatusEvent(this, 999999999, ServiceLocator.getResources().getString("queryServerProgrFrame.addRecsProgressLabel"));
			for (int i = 0; ((sourceStudies != null) && (i < sourceStudies.size()) && (this.running)); i++) {
				Study sourceStudy = (Study)sourceStudies.elementAt(i);
				// addChild may return an existing equal study; storing it back in the vector makes
				// the caller traverse the tree's own nodes. If running turns false during the
				// loop, the remaining elements stay as unattached parsed nodes.
				sourceStudy = (Study)sourcePatient.addChild(sourceStudy);
				sourceStudies.setElementAt(sourceStudy, i);
				// Keeps queryTarget pointing at the node in the tree when the query returns a
				// study equal to it.
				if (sourceStudy.equals(queryTarget))
					queryTarget = sourceStudy;
				// Marking the study selected here makes a later loadSeries with refresh false
				// query it.
				sourceStudy.setSelected(true);
			}
		}
		else {
			sourceStudies = sourcePatient.getChildren(true, null);
		}
		return sourceStudies;
	}

	/**
	 * Same pattern one level down: query when the study is selected or refresh is set, otherwise
	 * reuse its children. Queried series are attached, replaced by the kept node and marked
	 * selected, so loadInstances will query them.
	 */
	private Vector loadSeries(Study sourceStudy, boolean refresh) {
		Vector sourceSeries = null;

		if (sourceStudy.isSelected() || refresh) {
			sourceSeries = this.querySeries(sourceStudy);
			if (this.isCancelled()) {
				if (callback != null) {
					callback.onCancel();
				}
				this.running = false;
			}
			this.fireStatusEvent(this, 999999999, ServiceLocator.getResources().getString("queryServerProgrFrame.addRecsProgressLabel"));
			for (int i = 0; ((sourceSeries != null) && (i < sourceSeries.size()) && (this.running)); i++) {
				Series sourceSerie = (Series)sourceSeries.elementAt(i);
				sourceSerie = (Series)sourceStudy.addChild(sourceSerie);
				sourceSeries.setElementAt(sourceSerie, i);
				sourceSerie.setSelected(true);
			}
		}
		else {
			sourceSeries = sourceStudy.getChildren(true, null);
		}
		return sourceSeries;
	}
	
	/**
	 * Same pattern for instances, except that instances are not marked selected; run does not use
	 * the returned vector.
	 */
	private Vector loadInstances(Series sourceSerie, boolean refresh) {
		Vector instances = null;

		if (sourceSerie.isSelected() || refresh)  {
			instances = this.queryInstances(sourceSerie);
			if (this.isCancelled()) {
				if (callback != null) {
					callback.onCancel();
				}
				this.running = false;
			}
			this.fireStatusEvent(this, 999999999, ServiceLocator.getResources().getString("queryServerProgrFrame.addRecsProgressLabel"));
			for (int i = 0; ((instances != null) && (i < instances.size()) && (this.running)); i++) {
				Record instance = (Record)instances.elementAt(i);
				instance = sourceSerie.addChild(instance);
				instances.setElementAt(instance, i);
			}
		}
		else {
			instances = sourceSerie.getChildren(true, null);
		}
		return instances;
	}

	/**
	 * Sends the patient-level query. The parameters carry the session's authentication token and
	 * client session ID plus the filter fields; the study status fields are not sent at this
	 * level. Returns null when opening or reading the connection fails, and otherwise the parsed
	 * vector, which may be empty.
	 */
	public Vector queryPatients() {
		Vector patients = null;

		this.fireStatusEvent(this, 999999999, ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"));
		Properties properties = new Properties();
		properties.setProperty("QueryType", queryType);
		properties.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
		properties.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
		properties.setProperty("CallingAETitle", callingAeTitle);
		properties.setProperty("CalledAETitle", calledAeTitle);
		properties.setProperty("PatientID", patientId);
		properties.setProperty("IssuerOfPatientID", issuerOfPatientId);
		properties.setProperty("PatientName", patientName);
		properties.setProperty("PatientBirthdate", patientBirthdate);
		properties.setProperty("PatientSex", patientSex);
		properties.setProperty("StudyInstUIDs", studyInstUids);
		properties.setProperty("StudyDescription", studyDescription);
		properties.setProperty("AccessionNumber", accessionNumber);
		properties.setProperty("RefPhysName", refPhysName);
		properties.setProperty("StudyDate", studyDate);
		properties.setProperty("Modality", modality);
		try {
			// The starting URL is read from the remoteAeTitle setting; the study, series and
			// instance queries each read a different setting.
			String strURL = ServerSettings.getInstance().remoteAeTitle;

			// follow redirects until the connection reports no further URL
			while (strURL != null) {
				synchronized (lock2) {
					connection = Strings.openConnection(strURL);
				}
				Strings.applyParams(connection, properties);
				synchronized (lock2) {
					connection.setTimeout(ServerSettings.getInstance().transferTimeoutMs);
				}
				// On a redirect this connection is closed and the same parameters are posted to
				// the new URL. When no redirect is reported, the connection stays open for
				// reading.
				URL mapping = connection.getRedirectUrl();
				if (mapping != null) {
					connection.close();
					connection = null;
					strURL = mapping.toString();
				}
				else {
					strURL = null;
				}
			}
			// Parsing reads from the last connection opened, which is closed only after parsing
			// ends.
			patients = this.parsePatients(connection.getInputStream());
			synchronized (lock2) {
				connection.close();
				connection = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any Throwable from closing is swallowed, including the NullPointerException thrown
			// when connection is already null.
			try {
				connection.close();
			}
			catch (Throwable th) {
			}
			connection = null;
			// A failure caused by cancellation is not reported to the listeners.
			if (!this.isCancelled()) {
				this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLConnectionErr.msg"));
			}
		}
		return patients;
	}

	/**
	 * Study-level query. With a patient given, its own ID and issuer replace the filter's, so
	 * studies are fetched for exactly that patient; without one, the filter values are sent. The
	 * six status fields set by applyCriteria are added. Returns null on a connection failure.
	 */
	public Vector queryStudies(PatientNode sourcePatient) {
		Vector studies = null;

		this.fireStatusEvent(this, 999999999, ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"));
		Properties properties = new Properties();
		properties.setProperty("QueryType", queryType);
		properties.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
		properties.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
		properties.setProperty("CallingAETitle", callingAeTitle);
		properties.setProperty("CalledAETitle", calledAeTitle);
		if (sourcePatient != null) {
			properties.setProperty("PatientID", sourcePatient.getPatientId());
			properties.setProperty("IssuerOfPatientID", sourcePatient.getIssuerId());
		}
		else {
			properties.setProperty("PatientID", patientId);
			properties.setProperty("IssuerOfPatientID", issuerOfPatientId);
		}
		properties.setProperty("PatientName", patientName);
		properties.setProperty("PatientBirthdate", patientBirthdate);
		properties.setProperty("PatientSex", patientSex);
		properties.setProperty("StudyInstUIDs", studyInstUids);
		properties.setProperty("StudyDescription", studyDescription);
		properties.setProperty("AccessionNumber", accessionNumber);
		properties.setProperty("RefPhysName", refPhysName);
		properties.setProperty("StudyDate", studyDate);
		properties.setProperty("Modality", modality);
		properties.setProperty("StudyStatusRead", studyStatusRead);
		properties.setProperty("StudyStatusDictated", studyStatusDictated);
		properties.setProperty("StudyStatusTranscribed", studyStatusTranscribed);
		properties.setProperty("StudyStatusRepPresent", studyStatusRepPresent);
		properties.setProperty("StudyStatusRepComplete", studyStatusRepComplete);
		properties.setProperty("StudyStatusVerified", studyStatusVerified);
		try {
			// The starting URL comes from the remoteHostName setting.
			String strURL = ServerSettings.getInstance().remoteHostName;

			// follow redirects until the connection reports no further URL
			while (strURL != null) {
				synchronized (lock2) {
					connection = Strings.openConnection(strURL);
				}
				Strings.applyParams(connection, properties);
				synchronized (lock2) {
					connection.setTimeout(ServerSettings.getInstance().transferTimeoutMs);
				}
				URL mapping = connection.getRedirectUrl();
				if (mapping != null) {
					connection.close();
					connection = null;
					strURL = mapping.toString();
				}
				else {
					strURL = null;
				}
			}
			// The patient is passed so that parseStudies knows whether to build a parent node for
			// each study.
			studies = this.parseStudies(connection.getInputStream(), sourcePatient);
			synchronized (lock2) {
				connection.close();
				connection = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				connection.close();
			}
			catch (Throwable th) {
			}
			connection = null;
			if (!this.isCancelled()) {
				this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLConnectionErr.msg"));
			}
		}
		return studies;
	}
	
	/**
	 * Series-level query for one study, identified by the parent patient's ID and issuer and by
	 * the study UID; the study's parent must be a PatientNode.
	 */
	public Vector querySeries(Study study) {
		Vector series = null;

		this.fireStatusEvent(this, 999999999, ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"));
		PatientNode sourcePatient = (PatientNode)study.getParent();
		// Local copies shadow the fields, so the fallbacks below never change the filter values.
		String callingAeTitle = this.callingAeTitle;
		String calledAeTitle = this.calledAeTitle;
		// An unset, empty or "*" calling AE falls back to the study's operator name, which
		// parseStudies filled from the response or from the filter. Example: filter "*" and
		// operator name "X" sends "X"; if the operator name is also "*", "*" is sent.
		if ((callingAeTitle == null) || callingAeTitle.isEmpty() || (callingAeTitle.equals("*"))) {
			String callingAE = study.getOperatorName();
			if ((callingAE != null) && (!callingAE.isEmpty()) && (!callingAE.equals("*"))) {
				callingAeTitle = callingAE;
			}
		}
		if ((calledAeTitle == null) || calledAeTitle.isEmpty() || (calledAeTitle.equals("*"))) {
			String calledAE = study.getInstitutionName();
			if ((calledAE != null) && (!calledAE.isEmpty()) && (!calledAE.equals("*"))) {
				calledAeTitle = calledAE;
			}
		}
		Properties properties = new Properties();
		properties.setProperty("QueryType", queryType);
		properties.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
		properties.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
		properties.setProperty("PatientID", sourcePatient.getPatientId());
		properties.setProperty("IssuerOfPatientID", sourcePatient.getIssuerId());
		properties.setProperty("StudyInstanceUID", study.getStudyInstanceUid());
		properties.setProperty("CallingAETitle", callingAeTitle);
		properties.setProperty("CalledAETitle", calledAeTitle);
		properties.setProperty("Modality", modality);
		try {
			// The starting URL comes from the remoteHostAddress setting.
			String strURL = ServerSettings.getInstance().remoteHostAddress;

			// follow redirects until the connection reports no further URL
			while (strURL != null) {
				synchronized (lock2) {
					connection = Strings.openConnection(strURL);
				}
				Strings.applyParams(connection, properties);
				synchronized (lock2) {
					connection.setTimeout(ServerSettings.getInstance().transferTimeoutMs);
				}
				URL mapping = connection.getRedirectUrl();
				if (mapping != null) {
					connection.close();
					connection = null;
					strURL = mapping.toString();
				}
				else {
					strURL = null;
				}
			}
			series = this.parseSeries(connection.getInputStream(), study);
			synchronized (lock2) {
				connection.close();
				connection = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				connection.close();
			}
			catch (Throwable th) {
			}
			connection = null;
			if (!this.isCancelled()) {
				this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLConnectionErr.msg"));
			}
		}
		return series;
	}

	/**
	 * Instance-level query. The series must have a Study parent whose own parent is a PatientNode;
	 * AE titles are resolved the same way as in querySeries.
	 */
	public Vector queryInstances(Series serie) {
		Vector instances = null;

		this.fireStatusEvent(this, 999999999, ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"));
		Study study = (Study)serie.getParent();
		PatientNode patientNode = (PatientNode)study.getParent();
		String callingAeTitle = this.callingAeTitle;
		String calledAeTitle = this.calledAeTitle;
		if ((callingAeTitle == null) || callingAeTitle.isEmpty() || (callingAeTitle.equals("*"))) {
			String callingAE = study.getOperatorName();
			if ((callingAE != null) && (!callingAE.isEmpty()) && (!callingAE.equals("*"))) {
				callingAeTitle = callingAE;
			}
		}
		if ((calledAeTitle == null) || calledAeTitle.isEmpty() || (calledAeTitle.equals("*"))) {
			String calledAE = study.getInstitutionName();
			if ((calledAE != null) && (!calledAE.isEmpty()) && (!calledAE.equals("*"))) {
				calledAeTitle = calledAE;
			}
		}
		Properties properties = new Properties();
		properties.setProperty("QueryType", queryType);
		properties.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
		properties.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
		properties.setProperty("PatientID", patientNode.getPatientId());
		properties.setProperty("IssuerOfPatientID", patientNode.getIssuerId());
		properties.setProperty("StudyInstanceUID", study.getStudyInstanceUid());
		properties.setProperty("SeriesInstanceUID", serie.getSeriesUid());
		properties.setProperty("CallingAETitle", callingAeTitle);
		properties.setProperty("CalledAETitle", calledAeTitle);
		try {
			// The starting URL comes from the localHostName setting.
			String strURL = ServerSettings.getInstance().localHostName;

			// follow redirects until the connection reports no further URL
			while (strURL != null) {
				synchronized (lock2) {
					connection = Strings.openConnection(strURL);
				}
				Strings.applyParams(connection, properties);
				synchronized (lock2) {
					connection.setTimeout(ServerSettings.getInstance().transferTimeoutMs);
				}
				URL mapping = connection.getRedirectUrl();
				if (mapping != null) {
					connection.close();
					connection = null;
					strURL = mapping.toString();
				}
				else {
					strURL = null;
				}
			}
			// The resolved AE titles are passed on because parseInstances builds retrieval URLs
			// with them when the server gives none.
			instances = this.parseInstances(connection.getInputStream(), serie, callingAeTitle, calledAeTitle);
			synchronized (lock2) {
				connection.close();
				connection = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				connection.close();
			}
			catch (Throwable th) {
			}
			connection = null;
			if (!this.isCancelled()) {
				this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLConnectionErr.msg"));
			}
		}
		return instances;
	}

	/**
	 * Each setter stores its value unchanged; unlike applyCriteria, none of them adds wildcards.
	 */
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public void setIssuerOfPatientId(String issuerOfPatientId) {
		this.issuerOfPatientId = issuerOfPatientId;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setPatientBirthdate(String patientBirthdate) {
		this.patientBirthdate = patientBirthdate;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public void setCallingAeTitle(String callingAeTitle) {
		this.callingAeTitle = callingAeTitle;
	}

	public void setCalledAeTitle(String calledAeTitle) {
		this.calledAeTitle = calledAeTitle;
	}

	public void setStudyDescription(String studyDescription) {
		this.studyDescription = studyDescription;
	}

	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	public void setRefPhysName(String refPhysName) {
		this.refPhysName = refPhysName;
	}

	public void setStudyDate(String studyDate) {
		this.studyDate = studyDate;
	}
	
	public void setModality(String modality) {
		this.modality = modality;
	}

	/**
	 * A response is accepted only if it has exactly one PatientLevelResponse element; otherwise
	 * code 2 is reported and an empty vector is returned. One PatientNode is built per Patient
	 * element, with missing child elements read as empty strings and PatientURL stored as the
	 * export key. Cancellation returns the patients built so far.
	 */
	private Vector parsePatients(InputStream inputStream) {
		Vector patients = new Vector();

		if (inputStream == null) {
			return patients;
		}
		try {
			Document xmlDoc = XmlUtil.getDocumentBuilder().parse(inputStream);

			if (this.isCancelled()) {
				return patients;
			}
			NodeList patientNodes = xmlDoc.getElementsByTagName("PatientLevelResponse");

			if (patientNodes.getLength() != 1) {
				this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLResponseErr.msg"));
				return patients;
			}
			// getElementsByTagName searches the whole document, not only the children of the
			// response element.
			NodeList patientList = xmlDoc.getElementsByTagName("Patient");

			for (int i = 0; i < patientList.getLength(); i++) {
				Node patientResp = patientList.item(i);

				if (this.isCancelled()) {
					return patients;
				}
				String patientId = XmlUtil.getChildText(patientResp, "PatientID", "");
				String issuerId = XmlUtil.getChildText(patientResp, "IssuerOfPatientID", "");
				String patientName = XmlUtil.getChildText(patientResp, "PatientName", "");
				String patientBirthdate = XmlUtil.getChildText(patientResp, "PatientBirthdate", "");
				String patientSex = XmlUtil.getChildText(patientResp, "PatientSex", "");
				String patientUrl = XmlUtil.getChildText(patientResp, "PatientURL", "");
				PatientNode sourcePatient = new PatientNode(patientName, patientId, callback);
				sourcePatient.setIssuerId(issuerId);
				sourcePatient.setBirthDate(patientBirthdate);
				sourcePatient.setPatientSex(patientSex);
				sourcePatient.setExportKey(patientUrl);
				patients.addElement(sourcePatient);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (!this.isCancelled()) {
				this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLResponseErr.msg"));
			}
		}
		return patients;
	}

	/**
	 * Same acceptance rule, using StudyLevelResponse; each Study element becomes a Study node that
	 * carries description, UID, date, time, counts and statuses.
	 */
	private Vector parseStudies(InputStream inputStream, PatientNode patient) {
		Vector studies = new Vector();

		if (inputStream == null) {
			return studies;
		}
		try {
			Document xmlDoc = XmlUtil.getDocumentBuilder().parse(inputStream);

			if (this.isCancelled()) {
				return studies;
			}
			NodeList studyResponseNodes = xmlDoc.getElementsByTagName("StudyLevelResponse");

			if (studyResponseNodes.getLength() != 1) {
				this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLResponseErr.msg"));
				return studies;
			}
			NodeList studyList = xmlDoc.getElementsByTagName("Study");

			for (int i = 0; i < studyList.getLength(); i++) {
				Node studyResponse = studyList.item(i);

				if (this.isCancelled()) {
					return studies;
				}
				String patientId = XmlUtil.getChildText(studyResponse, "PatientID", "");
				String issuerId = XmlUtil.getChildText(studyResponse, "IssuerOfPatientID", "");
				String patientName = XmlUtil.getChildText(studyResponse, "PatientName", "");
				String patientBirthdate = XmlUtil.getChildText(studyResponse, "PatientBirthdate", "");
				String patientSex = XmlUtil.getChildText(studyResponse, "PatientSex", "");
				String patientUrl = XmlUtil.getChildText(studyResponse, "PatientURL", "");
				String studyInstanceUid = XmlUtil.getChildText(studyResponse, "StudyInstanceUID", "");
				String studyDescription = XmlUtil.getChildText(studyResponse, "StudyDescription", "");
				String accessionNumber = XmlUtil.getChildText(studyResponse, "AccessionNumber", "");
				String refPhysName = XmlUtil.getChildText(studyResponse, "RefPhysName", "");
				String studyDate = XmlUtil.getChildText(studyResponse, "StudyDate", "");
				String studyTime = XmlUtil.getChildText(studyResponse, "StudyTime", "");
				String modality = XmlUtil.getChildText(studyResponse, "ModsInStudy", "");
				String studyId = XmlUtil.getChildText(studyResponse, "StudyID", "");
				String studyUrl = XmlUtil.getChildText(studyResponse, "StudyURL", "");
				String callingAe = XmlUtil.getChildText(studyResponse, "CallingAETitle", "");
				String calledAe = XmlUtil.getChildText(studyResponse, "CalledAETitle", "");
				// Absent counts read as -1 and absent statuses as false.
				int numSeries = XmlUtil.getChildInt(studyResponse, "NumOfRelSeries", -1);
				int numInstances = XmlUtil.getChildInt(studyResponse, "NumOfRelInstances", -1);
				boolean studyStatusRead = XmlUtil.getChildBoolean(studyResponse, "StudyStatusRead", false);
				boolean studyStatusDictated = XmlUtil.getChildBoolean(studyResponse, "StudyStatusDictated", false);
				boolean studyStatusTranscribed = XmlUtil.getChildBoolean(studyResponse, "StudyStatusTranscribed", false);
				boolean studyStatusRepPresent = XmlUtil.getChildBoolean(studyResponse, "StudyStatusRepPresent", false);
				boolean studyStatusRepComplete = XmlUtil.getChildBoolean(studyResponse, "StudyStatusRepComplete", false);
				boolean studyStatusVerified = XmlUtil.getChildBoolean(studyResponse, "StudyStatusVerified", false);
				boolean studyStatusLockedForReading = XmlUtil.getChildBoolean(studyResponse, "StudyStatusLockedForReading", false);
				Study sourceStudy = new Study(studyDescription, studyInstanceUid, callback);
				sourceStudy.setAccessionNumber(accessionNumber);
				sourceStudy.setReferringPhysicianName(refPhysName);
				sourceStudy.setStudyDate(studyDate);
				sourceStudy.setStudyTime(studyTime);
				sourceStudy.setStudyId(studyId);
				// The series count goes to setStudyNumber and the instance count to setReadLevel.
				sourceStudy.setStudyNumber(numSeries);
				sourceStudy.setReadLevel(numInstances);
				sourceStudy.setModalities(modality);
				// A missing or wildcard AE in the response falls back to this query's filter
				// value; querySeries and queryInstances later read these back as the operator and
				// institution names.
				if ((callingAe == null) || callingAe.isEmpty() || (callingAe.equals("*"))) {
					sourceStudy.setOperatorName(this.callingAeTitle);
				}
				else {
					sourceStudy.setOperatorName(callingAe);
				}
				if ((calledAe == null) || calledAe.isEmpty() || (calledAe.equals("*"))) {
					sourceStudy.setInstitutionName(this.calledAeTitle);
				}
				else {
					sourceStudy.setInstitutionName(calledAe);
				}
				sourceStudy.setStudyUrl(studyUrl);
				// Without a known patient, each study gets its own new PatientNode built from the
				// study's patient fields, so two studies of one patient get two nodes until run
				// maps them through the callback. With a patient given, the study stays unattached
				// until loadStudies adds it.
				if (patient == null) {
					PatientNode studyPatient = new PatientNode(patientName, patientId, callback);
					studyPatient.setIssuerId(issuerId);
					studyPatient.setBirthDate(patientBirthdate);
					studyPatient.setPatientSex(patientSex);
					studyPatient.setExportKey(patientUrl);
					studyPatient.addChild(sourceStudy);
				}
				sourceStudy.setStatuses(
					studyStatusRead, 
					studyStatusDictated, 
					studyStatusTranscribed, 
					studyStatusRepPresent, 
					studyStatusRepComplete, 
					studyStatusVerified, 
					studyStatusLockedForReading);
				studies.addElement(sourceStudy);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (!this.isCancelled()) {
				this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLResponseErr.msg"));
			}
		}
		return studies;
	}

	/**
	 * Unlike the patient and study parsers, only the direct children of the single
	 * SeriesLevelResponse are read, and only those named Series ignoring case; text nodes between
	 * elements fail the name test and are skipped. No cancellation check is made while parsing.
	 */
	private Vector parseSeries(InputStream inputStream, Study study) {
		Vector series = new Vector();

		if (inputStream == null) {
			return series;
		}
		try {
			Document xmlDoc = XmlUtil.getDocumentBuilder().parse(inputStream);
			NodeList seriesResponseNodes = xmlDoc.getElementsByTagName("SeriesLevelResponse");

			if (seriesResponseNodes.getLength() != 1) {
				this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLResponseErr.msg"));
				return series;
			}
			NodeList seriesResp = seriesResponseNodes.item(0).getChildNodes();

			for (int i = 0; i < seriesResp.getLength(); i++) {
				Node seriesNode = seriesResp.item(i);

				if (seriesNode.getNodeName().equalsIgnoreCase("Series")) {
					String seriesInstanceUid = XmlUtil.getChildText(seriesNode, "SeriesInstanceUID", "");
					String modality = XmlUtil.getChildText(seriesNode, "Modality", "");
					String seriesNumber = XmlUtil.getChildText(seriesNode, "SeriesNumber", "");
					String description = XmlUtil.getChildText(seriesNode, "SeriesDescription", "");
					String seriesDate = XmlUtil.getChildText(seriesNode, "SeriesDate", "");
					String seriesTime = XmlUtil.getChildText(seriesNode, "SeriesTime", "");
					Series seriesObj = new Series(modality, seriesNumber, seriesInstanceUid, description, callback);
					seriesObj.setSeriesDate(seriesDate);
					seriesObj.setSeriesTime(seriesTime);
					series.addElement(seriesObj);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLResponseErr.msg"));
		}
		return series;
	}

	/**
	 * Reads the direct Instance children of the single InstanceLevelResponse and turns each one
	 * into a record subclass chosen by its SOP class UID.
	 */
	private Vector parseInstances(InputStream inputStream, Series serie, String callingAE, String calledAE) {
		Vector instances = new Vector();
		// The series' parent supplies the study UID for built URLs; with no series given it stays
		// null, and that UID is then empty.
		Study sourceStudy = null;

		if (serie != null) {
			sourceStudy = (Study)serie.getParent();
		}
		if (inputStream == null) {
			return instances;
		}
		try {
			Document xmlDoc = XmlUtil.getDocumentBuilder().parse(inputStream);
			NodeList instanceResponseNodes = xmlDoc.getElementsByTagName("InstanceLevelResponse");

			if (instanceResponseNodes.getLength() != 1) {
				this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLResponseErr.msg"));
				return instances;
			}
			NodeList instanceResp = instanceResponseNodes.item(0).getChildNodes();

			for (int i = 0; i < instanceResp.getLength(); i++) {
				Node instanceNode = instanceResp.item(i);

				if (instanceNode.getNodeName().equalsIgnoreCase("Instance")) {
					String sopInstanceUid = XmlUtil.getChildText(instanceNode, "SOPInstanceUID", "");
					String sopClassUid = XmlUtil.getChildText(instanceNode, "SOPClassUID", "");
					String txSyntaxUid = XmlUtil.getChildText(instanceNode, "TxSyntaxUID", "");
					String url = XmlUtil.getChildText(instanceNode, "URL", "");
					String instanceNumber = XmlUtil.getChildText(instanceNode, "InstanceNumber", "");
					String imageType = XmlUtil.getChildText(instanceNode, "ImageType", "");
					String rootConceptName = XmlUtil.getChildText(instanceNode, "RootConceptName", "");
					String completionFlag = XmlUtil.getChildText(instanceNode, "CompletionFlag", "");
					String verificationFlag = XmlUtil.getChildText(instanceNode, "VerificationFlag", "");
					String contentDate = XmlUtil.getChildText(instanceNode, "ContentDate", "");
					String contentTime = XmlUtil.getChildText(instanceNode, "ContentTime", "");
					// An absent frame count reads as 0.
					int numFrames = XmlUtil.getChildInt(instanceNode, "NumOfFrames", 0);
					String sourceSerieUid = "";
					String sourceStudyUid = "";

					if (serie != null) {
						sourceSerieUid = serie.getSeriesUid();
					}
					if (sourceStudy != null) {
						sourceStudyUid = sourceStudy.getStudyInstanceUid();
					}
					Record instance = null;

					// The tests run in this order and the first match wins; any SOP class that
					// none of them accepts becomes an ImageNode with image type and frame count.
					if (DataSet.isPresentationState(sopClassUid)) {
						instance = new PresentationState(instanceNumber, callback);
					}
					else if (DataSet.isEncapsulatedDocument(sopClassUid)) {
						instance = new EncapsulatedDocumentRecord(instanceNumber, callback);
						((EncapsulatedDocumentRecord)instance).setContentDate(contentDate);
						((EncapsulatedDocumentRecord)instance).setContentTime(contentTime);
					}
					else if (DataSet.isStructuredReport(sopClassUid)) {
						instance = new SrDocument(instanceNumber, callback);
						((SrDocument)instance).setRootConceptName(rootConceptName);
						((SrDocument)instance).setCompletionFlag(completionFlag);
						((SrDocument)instance).setVerificationFlag(verificationFlag);
						((SrDocument)instance).setContentDate(contentDate);
						((SrDocument)instance).setContentTime(contentTime);
					}
					else if (DataSet.isRtDose(sopClassUid)) {
						instance = new RtDose(instanceNumber, callback);
					}
					else if (DataSet.isRtStructureSet(sopClassUid)) {
						instance = new RtStructureSet(instanceNumber, callback);
					}
					else if (DataSet.isRtPlan(sopClassUid)) {
						instance = new RtPlan(instanceNumber, callback);
					}
					else if (DataSet.isRtTreatmentRecord(sopClassUid)) {
						instance = new RtTreatRecord(instanceNumber, callback);
					}
					else if (DataSet.isKeyObjectDocument(sopClassUid)) {
						instance = new KeyObjectDocumentNode(instanceNumber, callback);
						((KeyObjectDocumentNode)instance).setRootConceptName(rootConceptName);
						((KeyObjectDocumentNode)instance).setContentDate(contentDate);
						((KeyObjectDocumentNode)instance).setContentTime(contentTime);
					}
					else {
						instance = new ImageNode(instanceNumber, callback);
						((ImageNode)instance).setImageType(imageType);
						((ImageNode)instance).setNumberOfFrames(numFrames);
					}
					// These four values are set for every kind of record, whichever branch created
					// it.
					instance.setSopInstanceUid(sopInstanceUid);
					instance.setSopClassUid(sopClassUid);
					instance.setTransferSyntaxUid(txSyntaxUid);
					instance.setUrl(url);
					// With no URL from the server, one is built on the moveDestinationAeTitle
					// setting: '?' starts the query string unless the base already has one, in
					// which case '&' joins. SOPInstanceUID is appended as it is, while the AE
					// titles, session values and UIDs are URL-encoded as UTF-8. The instance UID
					// appears twice, as SOPInstanceUID and as objectUID.
					if (url.length() == 0) {
						String destinationUrl = ServerSettings.getInstance().moveDestinationAeTitle;

						if (destinationUrl.indexOf("?") != -1) {
							destinationUrl += "&";
						}
						else {
							destinationUrl += "?";
						}
						destinationUrl += "SOPInstanceUID=" + sopInstanceUid + "&CallingAETitle=";
						destinationUrl += URLEncoder.encode(callingAE, "UTF-8");
						destinationUrl += "&CalledAETitle=";
						destinationUrl += URLEncoder.encode(calledAE, "UTF-8");
						destinationUrl += "&AuthenticationToken=";
						destinationUrl += URLEncoder.encode(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(), "UTF-8");
						destinationUrl += "&CliSessID=";
						destinationUrl += URLEncoder.encode(ViewerSession.getInstance().getSessionInfo().getClientSessionId(), "UTF-8");
						destinationUrl += "&studyUID=" + URLEncoder.encode(sourceStudyUid, "UTF-8") + "&seriesUID=" + URLEncoder.encode(sourceSerieUid, "UTF-8") + "&objectUID=" + URLEncoder.encode(sopInstanceUid, "UTF-8");
						instance.setUrl(destinationUrl);
					}
					else {
						// A server URL gets the token and the client session ID appended only when
						// no parameter of that name is present, checked as "?name=" or "&name=".
						// Example: a URL ending in "?x=1" gains
						// "&AuthenticationToken=…&CliSessID=…", and one already carrying both is
						// left unchanged.
						if ((url.indexOf("?AuthenticationToken=") == -1) && (url.indexOf("&AuthenticationToken=") == -1)) {
							if (url.indexOf("?") != -1) {
								url += "&";
							}
							else {
								url += "?";
							}
							url += "AuthenticationToken=";
							url += URLEncoder.encode(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(), "UTF-8");
						}
						if ((url.indexOf("?CliSessID=") == -1) && (url.indexOf("&CliSessID=") == -1)) {
							// The '?' test is repeated because the token step may have just added
							// the first '?'.
							if (url.indexOf("?") != -1) {
								url += "&";
							}
							else {
								url += "?";
							}
							url += "CliSessID=";
							url += URLEncoder.encode(ViewerSession.getInstance().getSessionInfo().getClientSessionId(), "UTF-8");
						}
						instance.setUrl(url);
					}
					instances.addElement(instance);
				}
			}
		} catch (Exception ex) {
			// One failing instance ends the whole parse, and the instances built before it are
			// still returned.
			ex.printStackTrace();
			this.notifyProgress(2, ServiceLocator.getResources().getString("err.dlg.queryURLResponseErr.msg"));
		}
		return instances;
	}
}
