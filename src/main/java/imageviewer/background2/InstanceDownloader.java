package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import elrono.dataset.DataSet;
import elrono.progress.ProgressListener;
import elrono.net.Connection;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.StringReplacer;

import java.io.InputStream;
import java.util.Vector;

import imageviewer.utility.DebugLog;

/**
 * Downloads data sets to the local cache folder.
 *
 */
public class InstanceDownloader implements Runnable,
		ProgressListener {
	private ImageViewer viewer = null;
	private Vector dataSets = null;
	private int index = 0;
	private boolean running = true;

	private DataSet currentSet = null;

	private Thread thread = null;
	private InputStream stream = null;

	/**
	 * Downloads a set of data sets and stores them to local disk cache.
	 *
	 * @param dataSets = A list of data sets to download.
	 * @param index = Index of this downloader.
	 */
	public InstanceDownloader(ImageViewer viewer, Vector dataSets, int index) {
		this.viewer = viewer;
		this.dataSets = dataSets;
		this.index = index;
	}

	@Override
	public void progressStarted(Object source, int percent, String message) {
		//Called on begin of download
		if(currentSet != null) currentSet.setLoadProgress(0);
	}

	@Override
	public void progressChanged(Object source, int percent, String message) {
		//Called after percentage progress change
		if(currentSet != null && percent >= 0 && percent <= 100) {
			DebugLog.log(viewer, "Downloader #" + index + " progress: " + percent + "%");
			currentSet.setLoadProgress(percent);
		}
	}

	@Override
	public void progressFinished(Object source, String message) {
		//Called after download completes
		if(currentSet != null) currentSet.setLoadProgress(100);
	}

	/**
	 * First notifies the server, then handles the data sets in list order. running is checked only
	 * between data sets.
	 */
	@Override
	public void run() {
		thread = Thread.currentThread();

		String downloadString = ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.downloading");

		DebugLog.log(viewer, "Downloader #" + index + " started");

		//Notify server that instances will be downloaded
		if(ServerSettings.getInstance().workstationId.length() > 0) {
			notifyWillLoad();
		}

		for(int i = 0; i < dataSets.size() && running; i++) {
			currentSet = (DataSet)dataSets.elementAt(i);

			try {
				//Fix file URL if it's relative
				java.net.URL url = new java.net.URL(Strings.getBaseUrl(), currentSet.getFileUrl());
				// The resolved URL is written back before the locality check, so the data set
				// keeps the resolved form in both branches.
				java.net.URL resolvedURL = ServiceLocator.getUrlResolver().resolve(url, currentSet.getSopInstanceUid(), 1);
				currentSet.setFileUrl(resolvedURL.toString());

				//If document URL is already local - no need to download
				if(Strings.isLocalFile(resolvedURL)) {
					// A set already at load level 1 or above is left as it is. Otherwise it is
					// given level 4 and progress 100, the same values as after a successful
					// download.
					if(currentSet.getLoadLevel() < 1) {
						currentSet.setLoadLevel(4);
						currentSet.setLoadProgress(100);
						currentSet.wakeWaiters();
					}
					continue;
				}

				//Get file from remote server
				Connection dataStream = Strings.openDownload(currentSet.getFileUrl());

				//Generate local file name
				String folder = ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath();
				// The random token keeps parallel downloaders writing into the same cache folder
				// apart.
				String fileName = folder + "/" + "DcmFile_" + StringReplacer.randomToken() + ".dcm";
				DebugLog.log(viewer, "Downloading DICOM file " + currentSet.getFileUrl() + " --> " + fileName + ")...");

				//Notify progress
				progressStarted(this, dataStream.getProgress(), downloadString);

				//Copy file
				boolean downloaded = Strings.transferToFile(dataStream, fileName, this, 0, 100, downloadString, null);
				dataStream.close();

				//Notify completion
				progressFinished(this, downloadString);

				if(downloaded) {
					//Update URL resolver with the local file
					java.io.File localFile = new java.io.File(fileName);
					// The resolver gets both the remote-to-local URL mapping and the path keyed by
					// SOP Instance UID.
					ServiceLocator.getUrlResolver().updateUrl(resolvedURL, localFile.toURI().toURL());

					//Add file to cache
					ServiceLocator.getUrlResolver().setLocalPath(currentSet.getSopInstanceUid(), 1, fileName);

					currentSet.setFileUrl(localFile.toURI().toURL().toString());
					currentSet.setFilePath(fileName);

					currentSet.setLoadLevel(4);
					currentSet.setLoadProgress(100);
					currentSet.wakeWaiters();
				} else {
					//Download has failed
					currentSet.setLoadLevel(2);
					currentSet.setLoadProgress(100);
					currentSet.wakeWaiters();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				progressFinished(this, downloadString);

				// An exception is handled the same way as a failed transfer: level 2, progress
				// 100, and waiters woken.
				currentSet.setLoadLevel(2);
				currentSet.setLoadProgress(100);

				currentSet.wakeWaiters();
			}
		}

		thread = null;
		DebugLog.log(viewer, "Downloader #" + index + " exited");
	}

	/**
	 * Uses the same resolve call as the download loop to skip local files. addDataSet then repeats
	 * its own locality check.
	 */
	private void notifyWillLoad() {
		if(ServerSettings.getInstance().workstationId.length() > 0) {
			ClientWillLoadNotifier notifier = new ClientWillLoadNotifier();
			for(int i = 0; i < dataSets.size(); i++) {
				try {
					DataSet dataSet = (DataSet)dataSets.elementAt(i);
					//If image is already local - no need to notify
					java.net.URL url = new java.net.URL(Strings.getBaseUrl(), dataSet.getFileUrl());
					java.net.URL localUrl = ServiceLocator.getUrlResolver().resolve(url, dataSet.getSopInstanceUid(), 1);
					if(Strings.isLocalFile(localUrl)) continue;
					notifier.addDataSet(dataSet);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			notifier.start();
		}
	}

}
