package imageviewer.background2;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Properties;

import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Class for sending information about downloading studies to server before actual downloading.
 * Can be used in separate threads.
 *
 */
public class ClientWillLoadNotifier implements Runnable {
	/**
	 * entries holds one IndexedSet per SOP instance. The four lists below are string tables that
	 * store each value once, and entries refer to them by position. lock does not guard these
	 * lists, so they should be filled before start.
	 */
	private ArrayList entries = new ArrayList();
	private ArrayList seriesUIDs = new ArrayList();
	private ArrayList studyUIDs = new ArrayList();
	private ArrayList callingAETitles = new ArrayList();
	private ArrayList calledAETitles = new ArrayList();
	private int result = 0;
	private boolean finished = false;

	//Handling of concurrent execution
	private final Object lock = new Object();

	/**
	 * Register data sets about to be downloaded.
	 */
	public void addSelection(DataSetList selection) {
		// Holds the selection's list lock while every data set in it is added.
		synchronized(selection.getList()) {
			for(int i = 0; i < selection.size(); i++) {
				DataSet dataSet = selection.get(i);
				addDataSet(dataSet);
			}
		}
	}

	/**
	 * Register data set about to be downloaded.
	 * Only data sets which are not already local are registered.
	 */
	public void addDataSet(DataSet dataSet) {
		// Skips data sets that the resolver maps to a local file, and instances whose SOP Instance
		// UID is already registered. An exception drops only this data set.
		try {
			//If document URL is already local - do not add data set to notifier.
			java.net.URL dataUrl = new java.net.URL(Strings.getBaseUrl(), dataSet.getFileUrl());
			java.net.URL localUrl = ServiceLocator.getUrlResolver().resolve(dataUrl, null, 999);
			if(Strings.isLocalFile(localUrl)) return;


			//Check that instance is not registered already
			IndexedSet found = findEntry(dataSet.getSopInstanceUid());
			if(found != null) return;

			//Create a set of indexes into the string tables
			int seriesIndex = seriesIndexOf(dataSet);
			int studyIndex = studyIndexOf(dataSet);
			int callingAEIndex = callingAEIndexOf(dataSet);
			int calledAEIndex = calledAEIndexOf(dataSet);

			//Create and remember entry
			IndexedSet entry = new IndexedSet(dataSet.getSopInstanceUid(), seriesIndex, studyIndex, callingAEIndex, calledAEIndex);
			entries.add(entry);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Find the index of the given study Instance UID.
	 * Register the UID if needed and return the index.
	 */
	private int studyIndexOf(DataSet dataSet) {
		String studyUID = dataSet.getStudyInstanceUid();
		// indexOf compares with equals, so a repeated null UID reuses the first null entry.
		int index = studyUIDs.indexOf(studyUID);
		if(index < 0) {
			studyUIDs.add(studyUID);
			index = studyUIDs.size() - 1;
		}
		return index;
	}

	/**
	 * Find the index of the given series Instance UID.
	 * Register the UID if needed and return the index.
	 */
	private int seriesIndexOf(DataSet dataSet) {
		String uid = dataSet.getSeriesInstanceUid();
		int index = seriesUIDs.indexOf(uid);
		if(index < 0) {
			seriesUIDs.add(uid);
			index = seriesUIDs.size() - 1;
		}
		return index;
	}

	/**
	 * Find the index of the given calling AE title.
	 * Register the title if needed and return the index.
	 */
	private int callingAEIndexOf(DataSet dataSet) {
		String aetitle = dataSet.getAlternateValue();
		int index = callingAETitles.indexOf(aetitle);
		if(index < 0) {
			callingAETitles.add(aetitle);
			index = callingAETitles.size() - 1;
		}
		return index;
	}

	/**
	 * Find the index of the given called AE title.
	 * Register the title if needed and return the index.
	 */
	private int calledAEIndexOf(DataSet dataSet) {
		String aetitle = dataSet.getAlternateValue2();
		int index = calledAETitles.indexOf(aetitle);
		if(index < 0) {
			calledAETitles.add(aetitle);
			index = calledAETitles.size() - 1;
		}
		return index;
	}

	/**
	 * Check if the given SOP Instance UID is already registered.
	 * Return null if not registered.
	 */
	private IndexedSet findEntry(String sopInstanceUID) {
		// Linear scan, so registering n instances costs O(n²) comparisons.
		for(int i = 0; i < entries.size(); i++) {
			if(StringUtil.areEqual(((IndexedSet)entries.get(i)).getSopInstanceUid(), sopInstanceUID)) return (IndexedSet)entries.get(i);
		}
		return null;
	}

	private boolean isSuccessResponse(String result) {
		// A null response throws NullPointerException here. run catches it, and the result becomes
		// failure.
		if(result.length() == 0) return false;

		boolean success = false;
		try {
			Document xmlDoc = XmlUtil.getDocumentBuilder().parse(new ByteArrayInputStream(result.getBytes("UTF-8")));

			//Get list of NotifyClientWillLoadInstancesResponse elements
			NodeList nodes = xmlDoc.getElementsByTagName("NotifyClientWillLoadInstancesResponse");
			//Check that only one status element exists
			if(nodes.getLength() == 1) {
				//Get status value
				String s = XmlUtil.getElementText(nodes.item(0), "NotifyStatus", "");
				//Check that status is SUCCESS
				if(s.equalsIgnoreCase("SUCCESS")) success = true;
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return success;
	}

	@Override
	public void run() {
		//Beginning
		synchronized(lock) {
			finished = false;
		};

		//Make request
		int r = 0;

		//Prepare data
		StringBuilder a1 = new StringBuilder();
		StringBuilder a2 = new StringBuilder();
		StringBuilder a3 = new StringBuilder();
		StringBuilder a4 = new StringBuilder();
		StringBuilder a5 = new StringBuilder();
		// Each of the five index lists gets a backslash before every entry except the first, so
		// the nth element of each refers to the same instance.
		for(int i = 0; i < entries.size(); i++) {
			IndexedSet deployableEntry = (IndexedSet)entries.get(i);
			//Data elements are separated by backslash
			if(i > 0) {
				a1.append("\\");
				a2.append("\\");
				a3.append("\\");
				a4.append("\\");
				a5.append("\\");
			}

			//Append data
			a1.append(deployableEntry.getSopInstanceUid());
			a2.append(deployableEntry.getSeriesIndex());
			a3.append(deployableEntry.getStudyIndex());
			a4.append(deployableEntry.getCallingAeIndex());
			a5.append(deployableEntry.getCalledAeIndex());
		}

		//Prepare string table of series UIDs
		StringBuilder b1 = new StringBuilder();
		for(int i = 0; i < seriesUIDs.size(); i++) {
			//Data elements are separated by backslash
			if(i > 0) b1.append("\\");

			//Append data
			b1.append((String)seriesUIDs.get(i));
		}

		//Prepare string table of study UIDs
		StringBuilder b2 = new StringBuilder();
		for(int i = 0; i < studyUIDs.size(); i++) {
			//Data elements are separated by backslash
			if(i > 0) b2.append("\\");

			//Append data
			b2.append((String)studyUIDs.get(i));
		}

		//Prepare string table of calling AE titles
		StringBuilder b3 = new StringBuilder();
		for(int i = 0; i < callingAETitles.size(); i++) {
			//Data elements are separated by backslash
			if(i > 0) b3.append("\\");

			//Append data
			b3.append((String)callingAETitles.get(i));
		}

		//Prepare string table of called AE titles
		StringBuilder b4 = new StringBuilder();
		for(int i = 0; i < calledAETitles.size(); i++) {
			//Data elements are separated by backslash
			if(i > 0) b4.append("\\");

			//Append data
			b4.append((String)calledAETitles.get(i));
		}

		//Prepare data
		Properties data = new Properties();
		// With no entries, every list field is sent as an empty string.
		data.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
		data.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
		data.setProperty("SOPInstUIDs", a1.toString());   //Array of SOP Instance UIDs
		data.setProperty("SeriesIndexesOfInsts", a2.toString());   //Array of indexes into SeriesInstUIDs
		data.setProperty("StudyIndexesOfInsts", a3.toString());   //Array of indexes into StudyInstUIDs
		data.setProperty("CallingAETitlesIndexesOfInsts", a4.toString());   //Array of indexes into CallingAETitles
		data.setProperty("CalledAETitlesIndexesOfInsts", a5.toString());   //Array of indexes into CalledAETitles

		data.setProperty("SeriesInstUIDs", b1.toString());
		data.setProperty("StudyInstUIDs", b2.toString());
		data.setProperty("CallingAETitles", b3.toString());
		data.setProperty("CalledAETitles", b4.toString());

		//Send to server
		boolean success = false;
		try {
			// Posted under workstationId. An exception or a non-SUCCESS reply gives result 1.
			String response = Strings.postWillLoadRequest(ServerSettings.getInstance().workstationId, data);

			success = isSuccessResponse(response);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		if(success) {
			r = 0;
		} else {
			r = 1;
		}

		result = r;

		//Completion
		if(lock != null) {
			// finished is set and waiters are woken under the same lock so that a waiting thread
			// cannot miss completion.
			synchronized(lock) {
				finished = true;
				lock.notifyAll();
			}
		}
	}

	/**
	 * Returns the started thread so the caller can join it or check whether it is alive.
	 */
	public Thread start() {
		Thread thread = new Thread(this, "ClientWillLoadInstNotifierThread");
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
		return thread;
	}

}
