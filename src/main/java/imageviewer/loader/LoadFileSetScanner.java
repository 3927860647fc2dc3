package imageviewer.loader;

import imageviewer.ImageViewer;
import imageviewer.ObservableWorker;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.DebugLog;
import imageviewer.utility.GUIUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dicom2.ExportContext;
import elrono.dicom2.Series;
import elrono.exception.LoadException;
import elrono.fileio.FileUtil;
import elrono.fileio.RecordingInputStream;
import elrono.util.DicomGroup;
import elrono.util.StringReplacer;
import elrono.net.Connection;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;

/**
 * Scans the files of one or more {@link DicomGroup}s and builds a {@link DataSetList} from them.
 */
public class LoadFileSetScanner extends ObservableWorker
{
	ImageViewer viewer = null;

	private LoadOptions loadOptions = null;

	byte[] buffer = new byte[128 * 1024];

	private FilesDownloader zipLoader = null;

	/**
	 * Keeps track of the files to be parsed.
	 */
	ExportContext seriesCollection = null;

	/**
	 * The files specified by the user to be loaded.
	 */
	private Vector fileSets = null;

	/**
	 * The resulting dataset. Depending on {@link #loadAfterScan} it is sent to one of ImageViewer's screens.
	 */
	private DataSetList dataSet = null;

	/**
	 * For progress/status/timing.
	 */
	private long startTime = 0;

	/**
	 * Whether the LoadFileSetScanner was cancelled.
	 */
	private boolean cancelled = false;

	/**
	 * For progress bar.
	 */
	private int totalFiles = 0;

	/**
	 * For progress bar.
	 */
	private int processedFiles = 0;

	private String path = "";

	private boolean directLoad = false;

	private boolean loadAfterScan = true;

	/**
	 * Whether to skip prompting the user with the dialog for when more than 1 series are specified.
	 */
	private boolean skipSeriesPrompt = false;

	private boolean downloadLocal = true;

	private boolean addToSeries = true;

	/**
	 * Single {@link DicomGroup} loading.
	 */
	public LoadFileSetScanner(ImageViewer viewer, LoadOptions loadOptions, DicomGroup dg, boolean loadAfterScan, String path,
		boolean directLoad)
	{
		this.viewer = viewer;
		this.loadOptions = loadOptions;
		fileSets = new Vector();
		fileSets.addElement(dg);
		this.loadAfterScan = loadAfterScan;
		this.path = path;
		this.directLoad = directLoad;
	}

	/**
	 * Multiple {@link DicomGroup}s loading.
	 */
	public LoadFileSetScanner(ImageViewer viewer, LoadOptions loadOptions, Vector fileSets, boolean loadAfterScan, String path,
		boolean directLoad)
	{
		this.viewer = viewer;
		this.loadOptions = loadOptions;
		// The caller's vector is kept as is. Scanning adds, removes and rewrites entries of its
		// DicomGroups in place.
		this.fileSets = fileSets;
		this.loadAfterScan = loadAfterScan;
		this.path = path;
		this.directLoad = directLoad;
	}

	@Override
	public String getName()
	{
		return "LoadFileSetScanner";
	}

	@Override
	public boolean isBusy()
	{
		return true;
	}

	/**
	 * Flags the load process for cancellation and interrupts {@link #thread}.
	 * 
	 * @see ObservableWorker#cancel()
	 */
	@Override
	public void cancel()
	{
		// The flag is set before the interrupt so the scan loop sees it after waking. Any
		// throwable is swallowed so cancel never fails.
		cancelled = true;
		try
		{
			Thread thread = getThread();
			if (thread != null && thread.isAlive())
			{
				thread.interrupt();
			}
		}
		catch (Throwable t)
		{
		}
		;
	}

	@Override
	public boolean isCancelled()
	{
		return this.cancelled;
	}

	@Override
	public long getStartTime()
	{
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Calculates the time needed to finish the load
	 * 
	 * @return the estimated remaining time in ms
	 */
	@Override
	public long getElapsedTime()
	{
		long elapsed = 0;
		double timePerFile = Double.MAX_VALUE;
		if (getProcessedCount() > 0)
		{
			timePerFile = getStartTime() / (double) getProcessedCount();
		}
		elapsed = (long) (timePerFile * (getProgress() - getProcessedCount()));
		if (elapsed < 0)
		{
			elapsed = 0;
		}
		return elapsed;
	}

	/**
	 * @see ObservableWorker#getProgress()
	 */
	@Override
	public int getProgress()
	{
		return totalFiles;
	}

	public int getProcessedCount()
	{
		return processedFiles;
	}

	@Override
	public boolean isFinished()
	{
		return false;
	}

	public void setDownloadLocal(boolean b)
	{
		downloadLocal = b;
	}

	public void setSkipSeriesPrompt(boolean b)
	{
		skipSeriesPrompt = b;
	}

	@Override
	public void run()
	{
		cancelled = false;
		this.thread = Thread.currentThread();

		LoadOptions op = this.loadOptions;
		// Defaults are a new LoadOptions and the primary viewer's screen when none is given.
		if (op == null)
		{
			op = new LoadOptions();
		}
		if (op.getScreen() == null)
		{
			op.setScreen(ImageViewer.getInstance().getPrimaryViewer());
		}

		dataSet = scanFileSets();
		// A null result means the scan was cancelled, and nothing is shown.
		if (dataSet != null && loadAfterScan)
		{
			if (dataSet.isEmpty())
			{
				op.getScreen().showNothingToLoadWarning();
			}
			else
			{
				// With several series, and neither direct load nor a skipped prompt, the user gets
				// the dialog. If no SERIES records exist, neither the dialog nor a load happens.
				if (!directLoad && dataSet.getSeriesCount() > 1 && !skipSeriesPrompt)
				{
					Vector series = seriesCollection.getRecords("SERIES", false, null);
					if (series.size() > 0)
					{
						Runnable createAndShowDialog = new ScannerDialogLauncher(this, op);
						GUIUtil.runOnEventThread(createAndShowDialog, true);
					}
				}
				else
				{
					dataSet.propagate(op);

					// Status is refreshed only when the server is ready and the user enabled
					// status refresh.
					if (ServerSettings.getInstance().isReady() && UserSettings.getInstance().isStatusRefreshEnabled())
					{
						dataSet.refreshStatus(0);
					}

					viewer.getMainWindow().addDataSets(dataSet);
				}
			}
		}
	}

	/**
	 * Scans all file sets: ZIP archives are downloaded and extracted, the remaining files are read and their series are
	 * collected into the resulting dataset.
	 * 
	 * @return the {@link DataSetList}, or null if the scan was cancelled.
	 */
	public DataSetList scanFileSets()
	{
		URL baseDir = null;
		if (viewer.applet != null)
		{
			baseDir = Strings.getCodeBase();
		}

		this.startTime = System.currentTimeMillis();

		this.thread = Thread.currentThread();

		cancelled = false;
		seriesCollection = new ExportContext();
		dataSet = new DataSetList();
		totalFiles = 0;
		processedFiles = 0;

		try
		{
			for (int ii = 0; ii < fileSets.size(); ii++)
			{
				DicomGroup dg = (DicomGroup) fileSets.elementAt(ii);
				// The total is summed up front and adjusted later as archives and cached instances
				// change the group sizes.
				totalFiles += dg.size();
			}

			DebugLog.log(viewer, "Scanning load filesets (total num of files to scan = " + totalFiles + ")...");

			this.fireProgressEvent(this, totalFiles, ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.scanning"));

			// Direct loading makes one DataSet per entry without opening it, with no archive
			// handling or POST merging.
			if (directLoad)
			{
				for (int ii = 0; ii < fileSets.size(); ii++)
				{
					DicomGroup dg = (DicomGroup) fileSets.elementAt(ii);
					for (int jj = 0; jj < dg.size(); jj++)
					{
						try
						{
							URL absoluteURL = new URL(baseDir, dg.getEntry(jj));

							DataSet ds = new DataSet(absoluteURL.toString(), true);
							dataSet.add(ds);
						}
						catch (MalformedURLException e1)
						{
							e1.printStackTrace();
						}

						// Malformed entries are skipped but still counted, so progress reaches the
						// total.
						processedFiles++;
						this.fireStatusEvent(this, processedFiles, ServiceLocator.getResources().getString(
							"mainStatusAndProgrPanel.status.scanning"));
					}
				}
				dataSet.assignOrder(1000, 1001, 1);
			}
			else
			{
				for (int ee = 0; ee < fileSets.size(); ee++)
				{
					DicomGroup dg = (DicomGroup) fileSets.elementAt(ee);
					// combine requests into a POST request where possible
					this.buildPostRequests(dg);
					// first check if current DicomGroup contains archives
					// then download them but don't unzip
					if (this.downloadLocal)
					{
						DebugLog.log(viewer, "Downloading ZIP files to local...");
						findZipArchives(dg);
						// A cancelled archive download aborts the whole scan. The finally block
						// still fires the finished event.
						if (zipLoader != null && zipLoader.isCancelled())
						{
							return null;
						}
					}
					int jj = 0;
					while (jj < dg.size() && !isCancelled())
					{
						// jj is read before the call, so the post-increment is lost when the sum
						// is stored. jj advances only by scanFile's return value: 1 moves on, 0
						// rescans the same index, which now holds the next or the extracted entry.
						jj += scanFile(dg, jj++);
						processedFiles++;
						if (!this.isCancelled())
						{
							this.fireStatusEvent(this, processedFiles, ServiceLocator.getResources().getString(
								"mainStatusAndProgrPanel.status.scanning"));
						}
					}
				}

				Vector series = seriesCollection.getRecords("SERIES", true, null);
				for (int ii = 0; ii < series.size(); ii++)
				{
					Series s = (Series) series.elementAt(ii);
					dataSet.addAllFrom(s.toDataSet());
				}
			}

			if (isCancelled())
			{
				return null;
			}

			return dataSet;
		}
		finally
		{
			fireFinishedEvent(this, ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.scanning"));
		}
	}

	/**
	 * Identifies file type (using protocol and/or MIME type) and invokes appropriate handling routine.
	 * 
	 * @param index
	 *           - index that identifies file within <code>dg</code>
	 * @return 1 if the entry was scanned, 0 if the entry was removed from <code>dg</code> (ZIP archives).
	 */
	private int scanFile(DicomGroup dg, int index)
	{
		int numScanned = 1;
		Connection rf = null;
		try
		{
			rf = Strings.open(dg.getEntry(index));
			// The entry is replaced by the URL actually opened, which may differ from the
			// requested one.
			dg.setEntry(rf.getURL().toString(), index);
			DebugLog.log(viewer, "Scanning file " + rf.getURL().toString() + "...");

			// An entry counts as an archive by its content type or by a .zip/.dcz URL suffix.
			if (rf.getContentType().equalsIgnoreCase("application/zip") || rf.getContentType().equalsIgnoreCase("application/x-zip-compressed") || rf.getURL().toString().toLowerCase().endsWith(".zip") || rf.getURL().toString().toLowerCase().endsWith(".dcz"))
			{
				// Without local download, archives are closed and counted as scanned but
				// contribute nothing to the result.
				if (!this.downloadLocal)
				{
					rf.close();
					return numScanned;
				}
				this.fireStatusEvent(this, 999999999, ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.scanning"));

				// a ZIP archive containing a DICOMDIR is expanded to disk, otherwise its files replace the archive entry
				// within the dicom group

				boolean isDicomDirZip = isDicomDirZip(viewer, rf.getURL());

				if (isDicomDirZip)
				{
					dg.removeEntry(index);
					numScanned--; // the entry was removed, so the index is not advanced
					totalFiles--;

					this.extractZipToDisk(rf);
				}
				else
				{
					dg.removeEntry(index);
					numScanned--; // the extracted files take the place of the entry and are scanned next
					totalFiles--;

					this.extractDcmFiles(rf, dg, index);
				}

				this.fireStatusEvent(this, processedFiles, ServiceLocator.getResources().getString(
					"mainStatusAndProgrPanel.status.scanning"));
			}
			else
			{
				this.loadSingleFile(rf);
			}
			rf.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return numScanned;
	}

	/**
	 * Collects the ZIP archives referenced by <code>dg</code> and downloads them with a {@link FilesDownloader} stored
	 * in <code>zipLoader</code>.
	 * 
	 * @param dg
	 *           - a file set
	 */
	private void findZipArchives(DicomGroup dg)
	{
		if (dg == null)
		{
			return;
		}

		int numRecords = dg.size();
		Vector zipURLs = new Vector();
		for (int ii = 0; ii < numRecords; ii++)
		{
			try
			{
				URL baseDir = null;
				if (viewer.applet != null)
				{
					baseDir = Strings.getCodeBase();
				}
				URL url = new URL(baseDir, dg.getEntry(ii));

				URL headersOnlyURL = null;
				url = ServiceLocator.getTransformer().resolve(url, null, 999);
				// The group entry is rewritten with the resolved URL, so later steps open the
				// resolved location.
				dg.setEntry(url.toString(), ii);

				if (!Strings.isDicomURL(url))
				{
					// only done for non DICOM files
					if (url.getQuery() != null && url.getQuery().length() > 0)
					{
						headersOnlyURL = url; // so that we can reset it
						url = new URL(headersOnlyURL.toString() + "&headersOnly=true");
					}
				}

				DebugLog.log(viewer, "Verifying if file " + url.toString() + " is a ZIP archive...");

				String protocol = url.getProtocol();
				String mimeType = "";
				if (!protocol.equalsIgnoreCase("FILE") && !protocol.equalsIgnoreCase("FTP"))
				{
					// URLs that contain the default query/retrieve location are treated as ZIP
					// archives without contacting the server.
					if (ServerSettings.getInstance().qrDefaultAeTitle.length() > 0 && url.toString().indexOf(ServerSettings.getInstance().qrDefaultAeTitle) != -1)
					{
						mimeType = "application/x-zip-compressed"; // assumed without asking the server
					}
					else
					{
						Connection rf = Strings.open(url.toString());
						mimeType = rf.getContentType();
						rf.close();
					}
				}
				// FILE URLs are never queued, whatever their extension. FTP URLs get no MIME type,
				// so only the .zip/.dcz extension can select them.
				if (!protocol.equalsIgnoreCase("FILE") && (mimeType.equalsIgnoreCase("application/zip") || mimeType.equalsIgnoreCase("application/x-zip-compressed") || url.toString().toLowerCase().endsWith(".zip") || url.toString().toLowerCase().endsWith(".dcz")))
				{
					if (headersOnlyURL != null)
					{
						url = headersOnlyURL; // use original url to be able to load the archive if valid
					}
					zipURLs.addElement(url.toString());
				}
			}
			catch (Exception e)
			{
			}
		}

		DebugLog.log(viewer, "Num of found ZIP archives: " + zipURLs.size());

		if (zipURLs.size() == 0)
		{
			return;
		}

		zipLoader = new FilesDownloader(viewer, zipURLs, ".zip");

		viewer.getController().register(zipLoader);
		// run is called directly rather than on a new thread, so the download runs on the scanning
		// thread before the group's files are scanned.
		zipLoader.run();
	}

	/**
	 * Streams the archive until an entry name ends with DICOMDIR, in any case. Returns false if
	 * none is found or if reading fails.
	 */
	public static boolean isDicomDirZip(ImageViewer viewer, URL zipURL)
	{
		ZipInputStream zis = null;
		ZipEntry ze = null;
		Connection rf = null;
		try
		{
			rf = Strings.open(zipURL.toString());
			zis = new ZipInputStream(rf.getInputStream());
			int cnt = 0;
			while ((ze = zis.getNextEntry()) != null)
			{
				if (ze.getName().toUpperCase().endsWith("DICOMDIR"))
				{
					if (ze != null)
					{
						zis.closeEntry();
					}
					zis.close();
					rf.close();
					return true;
				}
				if (ze != null)
				{
					zis.closeEntry();
				}
				cnt++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (ze != null)
				{
					zis.closeEntry();
				}
				if (zis != null)
				{
					zis.close();
				}
				if (rf != null)
				{
					rf.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return false;
	}

	/**
	 * Replaces entries whose SOP instances are all cached by one entry per instance and, when possible, adds a single
	 * POST request for all SOP instances which were not found.
	 * 
	 * @param dg
	 *           - a file set
	 */
	private void buildPostRequests(DicomGroup dg)
	{
		Vector SOPInstanceUIDs = new Vector();
		DicomGroup postRequests = new DicomGroup("");
		boolean canOptimize = true;
		for (int ii = 0; ii < dg.size(); ii++)
		{
			try
			{
				String entry = dg.getEntry(ii);
				Vector sopInstanceUIDs = dg.getInstanceUIDs(ii);
				int numFound = 0;
				// Any local path or entry without UIDs disables the combined POST request for the
				// whole group. The per-entry work still continues.
				if (Strings.isLocalPath(entry))
				{
					canOptimize = false;
					continue;
				}

				if (sopInstanceUIDs == null)
				{
					canOptimize = false;
					continue;
				}

				for (int jj = 0; jj < sopInstanceUIDs.size(); jj++)
				{
					String sopInstanceUID = (String) sopInstanceUIDs.elementAt(jj);
					if (ServiceLocator.getTransformer().isCached(sopInstanceUID, 1))
					{
						numFound++;
					}
					else
					{
						SOPInstanceUIDs.addElement(sopInstanceUID); // also add to initial (global) batch for POST requests
					}
				}

				// Every instance of this entry is cached, so the entry is replaced in place by one
				// resolved entry per instance. Example: 3 UIDs at index 2 are inserted at 2, 3 and
				// 4, totalFiles changes by -1+3, and ii is set to 4 so the loop resumes at 5.
				if (numFound == sopInstanceUIDs.size())
				{
					// completely remove the entry
					int currIndex = ii;
					dg.removeEntry(currIndex);
					this.totalFiles--; // decrement count since the first entry will be removed
					for (int jj = 0; jj < sopInstanceUIDs.size(); jj++)
					{
						String sopInstanceUID = (String) sopInstanceUIDs.elementAt(jj);
						Vector sinUID = new Vector();
						sinUID.addElement(sopInstanceUID);
						dg.insertEntry(ServiceLocator.getTransformer().resolve(null, sopInstanceUID, 1).toString(), sinUID, currIndex++);
						this.totalFiles++; // increment to keep track of number of files
					}
					ii = currIndex - 1; // current index has been processed
				}
				else
				{ // collect the DICOM URLs of the instances for the POST requests
					for (int jj = 0; jj < sopInstanceUIDs.size(); jj++)
					{
						String sopInstanceUID = (String) sopInstanceUIDs.elementAt(jj);
						URL url = ServiceLocator.getTransformer().resolve(null, sopInstanceUID, 1);
						if (url == null)
						{
							continue;
						}
						if (Strings.isDicomURL(url))
						{
							Vector sinUID = new Vector();
							sinUID.addElement(sopInstanceUID);
							postRequests.addEntry(url.toString(), sinUID);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// add a post request for all sop instances which were not found within the cache
		if (SOPInstanceUIDs.size() > 0 && canOptimize && ServerSettings.getInstance().qrDefaultAeTitle.length() > 0)
		{
			String params = "SOPInstanceUIDs=";
			for (int ii = 0; ii < SOPInstanceUIDs.size(); ii++)
			{
				if (ii != 0)
				{
					params += ("," + (String) SOPInstanceUIDs.elementAt(ii));
				}
				else
				{
					params += (String) SOPInstanceUIDs.elementAt(ii);
				}
			}
			String location = "";
			if (ServerSettings.getInstance().qrDefaultAeTitle.indexOf('?') != -1)
			{
				location = ServerSettings.getInstance().qrDefaultAeTitle + "&" + params + "&post=true";
			}
			else
			{
				location = ServerSettings.getInstance().qrDefaultAeTitle + "?" + params + "&post=true";
			}
			dg.addAll(postRequests);
			totalFiles++;
			int initSize = dg.size(); // size of the group before merging
			// totalFiles is adjusted by the change in size, so entries folded together by the
			// merge are no longer counted.
			dg.merge(); // merges the records of the group
			int finalSize = dg.size();
			totalFiles = totalFiles + finalSize - initSize;
			dg.addEntry(location, SOPInstanceUIDs);
			totalFiles++;
		}
	}

	/**
	 * Extracts a ZIP archive containing a DICOMDIR into a new local directory and registers the DICOMDIR with the session
	 * cache and the series collection.
	 * 
	 * @throws IOException
	 *            - if the ZIP file cannot be closed.
	 */
	private void extractZipToDisk(Connection rf) throws IOException
	{
		// used to ensure that different/unique zip files are extracted into different directories
		String prefix = "ZIP_" + StringReplacer.uniqueId();
		// Each call extracts into a fresh directory, so two archives with equal entry names do not
		// overwrite each other.
		String dir = ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath() + "/" + prefix;

		ZipInputStream zis = null;
		ZipEntry ze = null;
		zis = new ZipInputStream(rf.getInputStream());
		int cnt = 0;

		RecordingInputStream ris = null;

		while (true)
		{
			try
			{
				ze = zis.getNextEntry();
				if (ze == null)
				{
					break;
				}

				if (!ze.isDirectory())
				{

					// The DICOMDIR itself is parsed straight from the stream and is not written to
					// disk. Its location is set to its path inside the extraction directory.
					if (ze.getName().toUpperCase().endsWith("DICOMDIR"))
					{
						ris = new RecordingInputStream(zis);

						DataSet ds = new DataSet(rf.getURL().toString(), ris, 999999999L);
						ds.readFile(true, 3);

						ExportContext ec = new ExportContext(ds);

						String entryAlbum = rf.getURL().toString() + " -> " + ze.getName();
						// Session attributes map "archive URL -> entry name" to the extracted
						// location, so an entry already extracted in this session is reused
						// instead of being written again.
						String extractedDirectory = (String) ViewerSession.getInstance().attributes.get(entryAlbum);
						if (extractedDirectory == null)
						{
							File file = new File(dir);
							ec.setFile(file.toURI().toURL().toString() + "/" + ze.getName());
							ViewerSession.getInstance().attributes.put(entryAlbum, file.toURI().toURL().toString() + "/" + ze.getName());
						}
						else
						{
							ec.setFile(extractedDirectory);
						}

						ec.init();

						ViewerSession.getInstance().getCache().add(ec);

						// When the result is not loaded after the scan, the context is also added
						// to failedTransfers.
						if (!this.loadAfterScan)
						{
							ServerSettings.getInstance().failedTransfers.addElement(ec);
						}

						if (this.addToSeries)
						{
							seriesCollection.add(ec);
						}
					}
					else
					{
						String name = ze.getName();

						String entryAlbum = rf.getURL().toString() + " -> " + ze.getName();
						String extractedDirectory = (String) ViewerSession.getInstance().attributes.get(entryAlbum);
						if (extractedDirectory == null)
						{
							String file = dir + "/" + name;

							// create local file and export data
							File f = new File(file);

							if (isInsideDirectory(new File(dir), f))
							{
								if (f.exists())
								{
									f.delete();
								}

								String parent = f.getParent();
								if (parent != null)
								{
									File d = new File(parent);
									if (!d.exists())
									{
										d.mkdirs();
									}
								}

								if (f.createNewFile())
								{
									FileUtil.copyStreamToFile(zis, f);

									ViewerSession.getInstance().attributes.put(entryAlbum, f.toURI().toURL().toString());
								}
							}
						}
					}
				}
				else
				{
					String name = ze.getName();

					// Directory keys use "->" and a "(d)" suffix, so they never collide with the "
					// -> " keys used for files.
					String entryAlbum = rf.getURL().toString() + "->" + ze.getName() + "(d)"; // reserving (d) for dirs under same
																																								// album
					String extractedDirectory = (String) ViewerSession.getInstance().attributes.get(entryAlbum);
					if (extractedDirectory == null)
					{
						String newDirStr = dir + "/" + name;
						File newDir = new File(newDirStr);
						if (isInsideDirectory(new File(dir), newDir))
						{
							if (!newDir.exists())
							{
								newDir.mkdirs();
							}
							ViewerSession.getInstance().attributes.put(entryAlbum, newDir.toURI().toURL().toString());
						}
					}
				}

				if (ze != null)
				{
					zis.closeEntry();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				break;
			}
			cnt++;
		}
		zis.close();
	}

	/**
	 * Both paths are canonicalised first, so a ZIP entry name with ".." that resolves outside base
	 * is rejected. The separator is appended so that base "/data/ZIP_1" does not accept
	 * "/data/ZIP_12/x".
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * Extracts each file of the ZIP archive <code>rf</code> to a local .dcm file and inserts it into <code>dg</code>
	 * starting at <code>index</code>.
	 * 
	 * @return the number of inserted entries.
	 * @throws IOException
	 *            - if the ZIP file cannot be closed.
	 */
	private int extractDcmFiles(Connection rf, DicomGroup dg, int index) throws IOException
	{
		ZipInputStream zis = null;
		ZipEntry ze = null;
		zis = new ZipInputStream(rf.getInputStream());
		int cnt = 0;
		int numberOfFiles = 0;

		while (true)
		{
			try
			{
				ze = zis.getNextEntry();
				if (ze == null)
				{
					break;
				}

				if (!ze.isDirectory())
				{
					// This key has no spaces around "->", so it never matches entries recorded by
					// extractZipToDisk.
					String entryAlbum = rf.getURL().toString() + "->" + ze.getName();
					String extractedDirectory = (String) ViewerSession.getInstance().attributes.get(entryAlbum);
					if (extractedDirectory == null)
					{
						String dir = ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath();
						String file = dir + "/DcmFile_" + StringReplacer.uniqueId() + ".dcm";

						// create local file and export data
						File f = new File(file);

						if (f.exists())
						{
							f.delete();
						}

						String parent = f.getParent();
						if (parent != null)
						{
							File d = new File(parent);
							if (!d.exists())
							{
								d.mkdirs();
							}
						}

						if (f.createNewFile())
						{
							FileUtil.copyStreamToFile(zis, f);

							dg.insertEntry(f.toURI().toURL().toString(), null, index + numberOfFiles);

							this.totalFiles++;
							numberOfFiles++;

							ViewerSession.getInstance().attributes.put(entryAlbum, f.toURI().toURL().toString());
						}
					}
					else
					{
						// the .dcm file was already extracted to local
						dg.insertEntry(extractedDirectory, null, index + numberOfFiles);

						this.totalFiles++;
						numberOfFiles++;
					}
				}

				if (ze != null)
				{
					zis.closeEntry();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				break;
			}
			cnt++;
		}
		zis.close();

		return numberOfFiles;
	}

	private void loadSingleFile(Connection rf) throws LoadException
	{
		RecordingInputStream ris = new RecordingInputStream(rf.getInputStream());

		DataSet ds = null;
		if (rf.getFileInfo() != null)
		{
			ds = new DataSet(rf.getURL().toString(), ris, rf.getFileInfo().getContentLength());
		}
		else
		{
			ds = new DataSet(rf.getURL().toString(), ris, 999999999L);
		}

		ds.readFile(true, 1);
		// A DICOMDIR is registered as an export context. Any other file builds its records into
		// both the session cache and the series collection.
		if (ds.isDicomDir())
		{
			ExportContext ec = new ExportContext(ds);

			ec.setFile(rf.getURL().toString());
			ec.init();

			ViewerSession.getInstance().getCache().add(ec);

			if (!this.loadAfterScan)
			{
				ServerSettings.getInstance().failedTransfers.addElement(ec);
			}

			if (this.addToSeries)
			{
				seriesCollection.add(ec);
			}
		}
		else
		{
			// for non-DicomDir files the series/instance records are built from this file
			ds.buildRecordTree(ViewerSession.getInstance().getCache());

			if (this.addToSeries)
			{
				ds.buildRecordTree(seriesCollection);
			}
		}
		ds.closeInput();
	}
}
