/*
 * Runs one CD/DVD burn job on a worker thread, stage by stage, each stage under its own progress
 * dialog. If no burn folder is set yet, the series on display are gathered into local and remote
 * file URLs; remote files are downloaded into the cache folder. All files are then copied,
 * optionally anonymized, into a fresh DICOMCD_ folder under DICOM, and a DICOMDIR is written.
 * Non-DICOM reports and the CD viewer bundles are added if configured, and then the burner writes
 * the folder. After every stage, the shared aborted flag and burnStatus code decide whether to go
 * on or to end through abortBurn, reportErrors or finishBurn.
 */
package imageviewer.burn;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.background2.ReportDownloader;
import imageviewer.background2.StudyStatusUpdater;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.error.MessageSink;
import imageviewer.export.Anonymizer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.LicenseInfo;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;

import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.exception.LoadException;
import elrono.fileio.FileUtil;
import elrono.progress.AuthCallback;
import elrono.net.Strings;
import elrono.util.NumberFormatter;
import elrono.util.StringReplacer;
import elrono.resources.ServiceLocator;

public class BurnerThread implements Runnable, AuthCallback
{
    /**
     * Source of the viewer windows whose export actions are switched off and on, and context
     * passed to the report helpers.
     */
    private ImageViewer viewer = null;
    /**
     * Package-private so the result dialogs in this package can parent themselves to this panel;
     * it also supplies the loader used for downloads and the frame that owns every progress
     * dialog.
     */
    ScreenPanel         owner = null;

    private MessageSink      listener         = null;

    /**
     * Both vectors hold URL objects and are rebuilt by collectFiles on each run; files downloaded
     * from nonLocalFiles are appended to localFiles, so localFiles is what gets copied.
     */
    private   Vector         nonLocalFiles    = null;
    private   Vector         localFiles       = null;
    /**
     * Shared job description: run reads the anonymize and viewer flags and the burn folder from
     * it, sets the burn folder once the temporary folder exists, and resets its state at every end
     * path.
     */
    private   MediaContentModel    burnOptions      = null;
    /**
     * May be null; each burn step then skips the device call and counts the job as successful.
     */
    private   Burner         burnDevice       = null;
    /**
     * Created only when anonymization is on; addFileToDicomSet and the anonymizing branch of the
     * copy loop use it only in that mode.
     */
    private   Anonymizer     fileSetWriter    = null;

    /**
     * Error code checked after each stage: 0 ok, 1 URL building or download failed, 2 copy failed,
     * 3 DICOMDIR failed, 4 viewer files failed, 5 burner returned non-zero, 6 aborted.
     */
    private   int            burnStatus       = 0;
    /**
     * Set by cancel() through the AuthCallback interface, or when a progress dialog reports
     * cancellation; checked at each stage boundary, not inside every operation.
     */
    private   boolean        aborted          = false;


    /**
     * Creates a new burner thread.
     */
    public BurnerThread(
        ImageViewer viewer,
        ScreenPanel owner,
        final MediaContentModel burnOptions,
        final Burner burnDevice)
    {
        this.viewer        = viewer;
        this.owner         = owner;

        this.burnOptions   = burnOptions;
        this.burnDevice    = burnDevice;
    }



    /**
     * Enables or disables all Export menu items in all windows.
     */
    private void setExportActionsEnabled(boolean enable)
    {
        // Walks every open viewer window and casts it to ScreenPanel; switching these seven
        // actions off keeps the CD content from being changed, and another burn from starting,
        // while this one runs.
        ArrayList viewers = this.viewer.getViewers();

        for(int i = 0; i < viewers.size(); i++)
        {
            ((ScreenPanel)viewers.get(i)).getActionsManager().getAction("exportAddSelPatientToCD").setEnabled(enable);
            ((ScreenPanel)viewers.get(i)).getActionsManager().getAction("exportAddSelStudyToCD").setEnabled(enable);
            ((ScreenPanel)viewers.get(i)).getActionsManager().getAction("exportViewEditCDContent").setEnabled(enable);
            ((ScreenPanel)viewers.get(i)).getActionsManager().getAction("exportClearCDContent").setEnabled(enable);
            ((ScreenPanel)viewers.get(i)).getActionsManager().getAction("exportBurnSelPatientToLocal").setEnabled(enable);
            ((ScreenPanel)viewers.get(i)).getActionsManager().getAction("exportBurnSelStudyToLocal").setEnabled(enable);
            ((ScreenPanel)viewers.get(i)).getActionsManager().getAction("exportBurnCDContentToLocal").setEnabled(enable);
        }
    }


    /**
     * Sets the MessageSink instance that should be notified
     * when important messages like finished or error may be
     * logged.
     */
    public void setListener(MessageSink listener)
    {
        // The listener is optional; each notification call below is guarded against null.
        this.listener = listener;
    }


    /**
     * Starts execution of the thread.
     */
    @Override
    public void run()
    {
        // Reassigned for each stage so that every stage shows its own dialog; it stays null when
        // nothing has to be downloaded.
        ProgressDialog progrFrm = null;
        // Becomes false at the first failed or aborted stage, so every later stage is skipped and
        // only one of abortBurn or reportErrors runs.
        boolean bContinue       = true;

        try
        {
            // Paired with the finally block below, which switches the actions back on even if a
            // stage throws an unchecked exception.
            setExportActionsEnabled(false);

            // Reset so the same instance can be run again after an earlier failed or cancelled
            // job.
            this.burnStatus = 0;
            this.aborted    = false;

            if (this.listener != null)
            {
                // The listener gets showError with the BURNER_THREAD key at the start; every end
                // path later sends showMessage with the same key.
                this.listener.showError("BURNER_THREAD");
            }

            System.out.println("Burner thread started");

            if (this.burnOptions.isAnonymize() == true)
            {
                this.fileSetWriter = new Anonymizer(UserSettings.getInstance().dcmAnonymPreferences);
            }

            // An empty burn folder means the content still has to be assembled; otherwise the else
            // branch burns the existing folder directly and skips collecting, copying, DICOMDIR
            // and viewer steps.
            if (this.burnOptions.getBurnFolder().length() == 0)
            {
                System.out.println("Copying of files to temporary folder started");

                // Downloaded files and the new DICOMCD_ folder are both placed under the cache
                // folder from the local storage preferences.
                String toFolder = ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath();

                // May already set burnStatus to 1 when a URL could not be built; that is only
                // acted on after the download block.
                this.collectFiles();

                // First, download all the files that are not local files yet.
                if (nonLocalFiles != null && nonLocalFiles.size() > 0)
                {
                    System.out.println("There are non-local files to be downloaded first");
                    // Cancelling ends the loop early, but a failed download does not: the
                    // remaining files are still tried, and the error is reported once afterwards.
                    progrFrm = newDownloadDialog();

					// Estimate the download progress to be 10 times as slow
					// as the copy of local files
					int overallMax = nonLocalFiles.size() * 10;

					// The range is 10 units per file; with 3 remote files the bar runs 0 to 30,
					// and the second file reports progress between 10 and 20.
					progrFrm.progressStarted(this, overallMax, ServiceLocator.getResources().getString("burnMediaProgrFrame.downloadProgressLabel"));

                    for (int i = 0; i < nonLocalFiles.size(); i++)
                    {
						if (progrFrm.isCancelled() == true)
						{
                            this.aborted = true;
                            break;
						}

                        URL     urlNextFile = (URL) nonLocalFiles.elementAt(i);
                        // A random suffix keeps downloads from overwriting each other or older
                        // cache entries.
                        String  toPath      = toFolder + "/DcmFile_" + StringReplacer.randomSuffix() + ".dcm";

                            if (Strings.downloadFile(
                                    urlNextFile.toString(),
                                    toPath,
                                    progrFrm,
									i * 10,
									(i + 1) * 10,
                                    ServiceLocator.getResources().getString("burnMediaProgrFrame.downloadProgressLabel"),
                                    null,
                                    this.owner.getLoader()) == true)
                            {
                                try
                                {
                                    // Only a successful download is added, as a file URL, to the
                                    // list of files that get copied.
                                    localFiles.addElement(new File(toPath).toURI().toURL());
                                }

                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                    System.out.println("Download of file " + urlNextFile.toString() + " failed (1)");
                                    // The download loop keeps going after this; the stage result
                                    // is decided after the loop from aborted and burnStatus.
                                    bContinue  = false;
                                    this.burnStatus = 1;
                                }
                            }

                            else
                            {
                                System.out.println("Download of file " + urlNextFile.toString() + " failed (2)");
                                bContinue  = false;
                                this.burnStatus = 1;
                            }
                    }

					System.out.println("Finished downloading non-local files");
                    progrFrm.progressFinished(this, ServiceLocator.getResources().getString("burnMediaProgrFrame.downloadProgressLabel"));
                }

				// Cancelling takes precedence over any error code, so a cancelled job is reported
				// as aborted even if a download had also failed.
				if (this.aborted == true)
				{
					this.abortBurn();
					bContinue = false;
				}

                else if (this.burnStatus != 0)
                {
                    bContinue = false;
                    this.reportErrors();
                }

                if (bContinue == true)
                {
					// The copy dialog's range is the number of local files, and the loop below
					// moves it forward by index.
					progrFrm = newCopyDialog();

                    System.out.println("Copying a total of " + localFiles.size() + " files to temporary folder");


					progrFrm.progressStarted(this, localFiles.size(), ServiceLocator.getResources().getString("burnMediaProgrFrame.copyProgressLabel"));

                    try
                    {
                        // Each job gets its own DICOMCD_ folder, so jobs do not mix files with
                        // earlier ones.
                        String      toFolder1    = toFolder + "/" + "DICOMCD" + "_" + StringReplacer.randomSuffix();
                        File        copyFolder   = new File(toFolder1);

                        System.out.println("Temporary CD/DVD folder: " + copyFolder.getAbsolutePath());

                        if(!copyFolder.exists())
                        {
                            System.out.println("Creating temporary CD/DVD folder: " + copyFolder.getAbsolutePath());
                            copyFolder.mkdirs();
                        }

                        // From here on the burn folder is set, so the DICOMDIR, report, viewer and
                        // burn steps all work on this new folder.
                        this.burnOptions.setBurnFolder(copyFolder.getAbsolutePath());

                        // The DICOM files go into a DICOM subfolder of the burn folder, while
                        // DICOMDIR and the viewer files sit at its root.
                        String      toFolderDCM    = toFolder1 + "/" + "DICOM";

                        // Before copying, each file is read and passed through the anonymizer
                        // once; the resulting data set is not kept, and the copy loop below reads
                        // and anonymizes each file again before saving.
                        if (this.burnOptions.isAnonymize() == true)
                        {
                            for (int i = 0; i < localFiles.size(); i++)
                            {
								if (progrFrm.isCancelled() == true)
								{
                                    this.aborted = true;
                                    break;
								}

                                this.addFileToDicomSet((URL) localFiles.elementAt(i));
                            }
                        }

                        System.out.println("Copying files started ");

                        // Files are copied in localFiles order, so downloaded files come after the
                        // files that were already local.
                        for (int i = 0; i < localFiles.size(); i++)
                        {
							if (progrFrm.isCancelled() == true)
							{
                                this.aborted = true;
                                break;
							}

                            URL     urlNextFile = (URL) localFiles.elementAt(i);
                            // Target names are built from the position in the list alone, so
                            // original file names and folder structure are not carried onto the
                            // media.
                            String  toPath      = toFolderDCM + "/" + NumberFormatter.format(i, 8);

                            // With anonymization on, the file is read from its local path,
                            // anonymized and saved under the new name; otherwise it is copied byte
                            // for byte through downloadFile with no progress listener.
                            if (this.burnOptions.isAnonymize() == true)
                            {
                                File        dcmFile = new File(urlNextFile.toURI());
                                DataSet     dstDCM  = new DataSet(dcmFile.getAbsolutePath(), false);

                                dstDCM.openStream();
                                dstDCM.readFile(true, 3);
                                dstDCM.closeInput();
                                fileSetWriter.anonymize(dstDCM);
                                dstDCM.saveFile(toPath);
                            }

                            else if (Strings.downloadFile(
                                urlNextFile.toString(),
                                toPath,
                                null, // progress listener
                                0, 0, // overall iteration over all files, not inter-file progress
                                ServiceLocator.getResources().getString("burnMediaProgrFrame.downloadProgressLabel"),
                                null,
                                this.owner.getLoader()) == false)
                            {
                                // A failed copy sets status 2 but the loop goes on with the
                                // remaining files.
                                this.burnStatus = 2;
                                System.out.println("Failed to copy file " + urlNextFile.toString() + " to " + toPath);
                            }

                            // Progress is the zero-based index, so after the last of 5 files the
                            // bar shows 4 until progressFinished.
                            progrFrm.progressChanged(this, i, ServiceLocator.getResources().getString("burnMediaProgrFrame.copyProgressLabel"));
                        }

                        System.out.println("Copying files finished ");

                    }

                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any exception, such as a file URL that cannot become a File or a DICOM
                        // read or save failure, ends the copy and marks status 2.
                        this.burnStatus = 2;
                        e.printStackTrace();
                    }

                    progrFrm.progressFinished(this, ServiceLocator.getResources().getString("burnMediaProgrFrame.copyProgressLabel"));

					if (this.aborted == true)
					{
						this.abortBurn();
						bContinue = false;
					}

                    else if (this.burnStatus != 0)
                    {
                        bContinue = false;
                        this.reportErrors();
                    }

                    if (bContinue == true)
                    {
						// The DICOMDIR, report, viewer and burn dialogs get a very large maximum
						// and are only started and finished, never advanced.
						int dicomdirMax = 999999999;
						progrFrm = newDicomdirDialog();
						progrFrm.progressStarted(this, dicomdirMax, ServiceLocator.getResources().getString("burnMediaProgrFrame.dicomdirProgressLabel"));
                        try
                        {
                            System.out.println("Generating DICOMDIR from folder " + this.burnOptions.getBurnFolder());
                            // The export context is built from everything under the burn folder;
                            // if it is null, no DICOMDIR is written and no error is raised.
                            ExportContext   ctxFile = ExportContext.forFolder(this.burnOptions.getBurnFolder());

                            if (ctxFile != null)
                            {
                                // Record 1 of the context is saved as DICOMDIR at the burn folder
                                // root, the level above the DICOM subfolder.
                                ctxFile.getRecord(1).saveFile(this.burnOptions.getBurnFolder() + "/DICOMDIR");
                            }

							// Cancelling is only seen after DICOMDIR generation has finished, not
							// during it.
							if (progrFrm.isCancelled() == true)
							{
                                this.aborted = true;
							}
                        }

                        catch (Exception e)
                        {
							e.printStackTrace();
                            System.out.println("Failed to generate DICOMDIR");
							// Status 3 is for DICOMDIR failures only.
							this.burnStatus = 3;
                        }

						progrFrm.progressFinished(this, ServiceLocator.getResources().getString("burnMediaProgrFrame.dicomdirProgressLabel"));

						if (this.aborted == true)
						{
							this.abortBurn();
							bContinue = false;
						}

						else if (this.burnStatus != 0)
						{
							bContinue = false;
							this.reportErrors();
						}

                        if (bContinue == true)
                        {
                            // Reports are fetched only when the ServerSettings proxyPassword value
                            // is non-empty and the user has turned on includeNonDcmRepsOnMedia.
                            if ((ServerSettings.getInstance().proxyPassword.length() > 0) && UserSettings.getInstance().includeNonDcmRepsOnMedia)
                            {
                                System.out.println("Check if there are non-DICOM reports to include");
                                progrFrm = newReportsDialog();
                                progrFrm.progressStarted(this, dicomdirMax, ServiceLocator.getResources().getString("burnMediaProgrFrame.downloadReportsProgressLabel"));
                                // This step never changes burnStatus, so only the aborted flag is
                                // checked after it.
                                this.downloadNonDicomReports();
                                System.out.println("Download of non-DICOM study reports finished");
                                progrFrm.progressFinished(this, ServiceLocator.getResources().getString("burnMediaProgrFrame.downloadReportsProgressLabel"));

                                if (this.aborted == true)
                                {
                                    this.abortBurn();
                                    bContinue = false;
                                }
                            }
                        }

                        if (bContinue == true)
                        {
                            if (this.burnOptions.isIncludeViewer())
                            {
                                System.out.println("Including DICOM viewer...");
                                progrFrm = newViewerDialog();

                                // This counter is never updated or read.
                                int totViewerCount = 0;

                                progrFrm.progressStarted(this, dicomdirMax, ServiceLocator.getResources().getString("burnMediaProgrFrame.copyViewerProgressLabel"));

                                // Copy docs & manual (README) always
                                this.copyDocsAndManual();

                                // Viewer-Common goes onto every media that includes a viewer,
                                // whatever the operating system; each OS-specific bundle is added
                                // only if its own flag is set.
                                this.copyCommonViewerFiles();

                                if (this.burnOptions.isIncludeWindowsViewer())
                                {
                                    this.copyWindowsViewer();
                                }

                                if (this.burnOptions.isIncludeLinuxViewer())
                                {
                                    this.copyLinuxViewer();
                                }

                                if (this.burnOptions.isIncludeMacViewer())
                                {
                                    this.copyMacOsViewer();
                                }

                                // The dialog is checked once, after all viewer copies have
                                // finished.
                                if (progrFrm.isCancelled() == true)
                                {
                                    this.aborted = true;
                                }

                                progrFrm.progressFinished(this, ServiceLocator.getResources().getString("burnMediaProgrFrame.copyViewerProgressLabel"));
                            }

                            // Copy failures in the viewer helpers show up only through burnStatus
                            // 4, because their return values are not used here.
                            if (this.aborted == true)
                            {
                                this.abortBurn();
                                bContinue = false;
                            }

                            else if (this.burnStatus != 0)
                            {
                                bContinue = false;
                                this.reportErrors();
                            }
                        }

                        // if everything was copied successfully, start burning
                        if (bContinue == true)
                        {
                            // The burn dialog has no cancel button, because newBurnDialog passes
                            // null for it.
                            progrFrm = newBurnDialog();
                            progrFrm.progressStarted(this, 999999999, ServiceLocator.getResources().getString("burnMediaProgrFrame.burnProgressLabel"));

                            System.out.println("Starting actual CD/DVD burning...");

                            if (this.burnDevice != null)
                            {
                                // burnFolder is given the folder path and returns 0 on success;
                                // any other value becomes status 5.
                                int successCode = this.burnDevice.burnFolder(this.burnOptions.getBurnFolder());

                                if (successCode != 0)
                                {
                                    this.burnStatus = 5;
                                    // Because burnStatus has just been set to 5, this makes
                                    // bContinue false.
                                    bContinue = this.burnStatus == 0;
                                }
                            }

                            progrFrm.progressFinished(this, ServiceLocator.getResources().getString("burnMediaProgrFrame.burnProgressLabel"));

                            if (this.aborted == true)
                            {
                                this.abortBurn();
                                bContinue = false;
                            }

                            else if (this.burnStatus != 0)
                            {
                                bContinue = false;
                                this.reportErrors();
                            }

                            if (bContinue == true)
                            {
                                this.finishBurn();
                            }
                        }
                    }
                }
            }

            else
            {
                // generate a single progress dialog for the actual CD
                // burning process
                progrFrm = newBurnDialog();
                // Same burn step as in the assembling path, run here on a folder that already
                // exists.
                progrFrm.progressStarted(this, 999999999, ServiceLocator.getResources().getString("burnMediaProgrFrame.burnProgressLabel"));

                // Execute the actual CD burning...
                System.out.println("Starting actual CD/DVD burning...");

                if (this.burnDevice != null)
                {
                    int successCode = this.burnDevice.burnFolder(this.burnOptions.getBurnFolder());

                    if (successCode != 0)
                    {
                        this.burnStatus = 5;
                        bContinue = this.burnStatus == 0;
                    }
                }

                progrFrm.progressFinished(this, ServiceLocator.getResources().getString("burnMediaProgrFrame.burnProgressLabel"));

                if (this.aborted == true)
                {
                    this.abortBurn();
                    bContinue = false;
                }

                else if (this.burnStatus != 0)
                {
                    bContinue = false;
                    this.reportErrors();
                }

                if (bContinue == true)
                {
                    // Reached only when the burn returned 0 or no burner was set.
                    this.finishBurn();
                }
            }
        }

        finally
        {
            // Runs on every path, including early returns from the stage chain and unchecked
            // exceptions.
            setExportActionsEnabled(true);
        }
    }


    /**
     * Loads the DICOM file named by the URL and anonymizes the data set in memory only; nothing is
     * written. It expects fileSetWriter to have been created, which run does only when
     * anonymization is on.
     */
    private void addFileToDicomSet(URL urlNextFile) throws URISyntaxException, LoadException
    {
        File        dcmFile = new File(urlNextFile.toURI());

        DataSet     dstDCM  = new DataSet(dcmFile.getAbsolutePath(), false);

        dstDCM.openStream();
        // The arguments are passed to readFile as they stand; the same call is used in the
        // anonymizing copy branch of run.
        dstDCM.readFile(true, 3);
        dstDCM.closeInput();
        fileSetWriter.anonymize(dstDCM);
    }


    /**
     * End path for a cancelled job. It marks status 6, notifies the listener, resets the options,
     * shows the aborted dialog on the event thread and waits for it to return. In silent mode it
     * also deletes the temporary folder.
     */
    private void abortBurn()
    {
        System.out.println("Burning aborted");

        this.burnStatus = 6;    // ABORTED

        if (this.listener != null)
        {
            this.listener.showMessage("BURNER_THREAD");
        }

        // Resetting comes before the dialog, so the job state is already cleared while the user
        // looks at the result.
        this.burnOptions.resetState();
        this.notifyAborted();

        if (this.burnOptions.isSilentMode() == true)
        {
            this.burnOptions.deleteTempFolder();
        }
    }


    /**
     * End path for a failed stage. It follows the same steps as abortBurn but keeps the existing
     * burnStatus and shows the failure dialog instead.
     */
    private void reportErrors()
    {
        System.out.println("Errors occurred. burnStatus = " + this.burnStatus);

        if (this.listener != null)
        {
            this.listener.showMessage("BURNER_THREAD");
        }

        this.burnOptions.resetState();
        this.notifyErrors();

        if (this.burnOptions.isSilentMode() == true)
        {
            this.burnOptions.deleteTempFolder();
        }
    }


    /**
     * End path for a successful burn. In silent mode the temporary folder is always deleted here;
     * otherwise notifySuccess deletes it only for the dialog's 0 choice.
     */
    private void finishBurn()
    {
        if (this.listener != null)
        {
            this.listener.showMessage("BURNER_THREAD");
        }

        this.burnOptions.resetState();
        this.notifySuccess();

        if (this.burnOptions.isSilentMode() == true)
        {
            this.burnOptions.deleteTempFolder();
        }
    }


    /**
     *
     * @return true if both the docs and the manual were copied
     */
    private boolean copyDocsAndManual()
    {
        // Either flag stays false when its source file or folder is missing, so a missing Docs
        // folder or MANUAL.PDF makes the result false.
        boolean     docsDone   = false;
        boolean     manualDone = false;

        System.out.println("Copying Docs directory...");
        File        oldDocs   = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/Docs");
        File        newDocs   = new File(this.burnOptions.getBurnFolder() + "/Docs");

        if (oldDocs.exists())
        {
            // Copied only if present in the viewer source folder.
            docsDone = FileUtil.copyRecursively(oldDocs, newDocs);
        }

        System.out.println("Copying the MANUAL root file...");
        File        oldManual = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/MANUAL.PDF");
        File        newManual = new File(this.burnOptions.getBurnFolder() + "/MANUAL.PDF");

        if (oldManual.exists())
        {
            manualDone = FileUtil.copyFile(oldManual, newManual);
        }

        File        readMeFile = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/README.TXT");
        File        newFName   = new File(this.burnOptions.getBurnFolder() + "/README.TXT");

        if (readMeFile.exists())
        {
            // README's result is ANDed into manualDone, so with no MANUAL.PDF the flag stays false
            // even when README.TXT copies fine; a missing README leaves it unchanged.
            manualDone &= FileUtil.copyFile(readMeFile, newFName);
        }

        // Failures here never touch burnStatus, so they do not stop the burn.
        return docsDone && manualDone;
    }

    /**
     * Copies the files that are shared between viewers
     * for all operating systems.
     *
     * @return true if and only if the copy was successful
     */
    private boolean copyCommonViewerFiles()
    {
        // Starts true so that the &= below reduces it to the folder copy result.
        boolean     isDone    = true;

        System.out.println("Including common viewer files...");

        // Copy Viewer-Common (includes License.xml)
        File oldCommonDir = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/Viewer-Common");
        File newCommonDir = new File(this.burnOptions.getBurnFolder() + "/Viewer-Common");

        // The whole folder, License.xml included, is copied first; the edited license file is then
        // saved over the copy.
        isDone &= FileUtil.copyRecursively(
            oldCommonDir,
            newCommonDir);

        if (!isDone)
        {
            System.out.println("Failed to copy common viewer files");

            this.burnStatus = 4;
        }

        // Write the License.xml, with the LocalEye option set only if it
        // is licensed and enabled in this viewer.

        try
        {
            File oldLicenseFile = new File(oldCommonDir, "License.xml");
            File newLicenseFile = new File(newCommonDir, "License.xml");
            LicenseInfo licInfo = new LicenseInfo();

            // The license is read from the source folder, not from the copy, so edits never build
            // on an earlier job's output.
            licInfo.load(oldLicenseFile);

            licInfo.setGeneratingApp("LEV");
            licInfo.setSerialNumber(DemoLicense.getSerialKey());
            licInfo.setGeneratingAppVer("9.2.2");

            // Only bit 0x1000 of the options is changed; all other bits stay as loaded.
            int lastOptionS = licInfo.getLicOptions();
            int licOptionS  = lastOptionS;

            // The bit is set only when both the license flag tested here and the user setting
            // includeCdViewer are on; otherwise it is cleared, even if the source file had it set.
            if (DemoLicense.isFlagSet(8192) &&
                UserSettings.getInstance().includeCdViewer)
            {
                licOptionS |= 0x1000;
            }

            else
            {
                licOptionS &= ~0x1000;
            }

            licInfo.setLicOptions(licOptionS);

            // Written to the destination, replacing the License.xml copied with the folder.
            licInfo.save(newLicenseFile);
        }

        catch(Exception ex)
        {
            ex.printStackTrace();

            // Any load, edit or save error fails the whole common-files step with status 4, even
            // when the folder copy succeeded.
            isDone = false;
            System.out.println("Failed to create LocalEye's License.xml");
            this.burnStatus = 4;
        }

        return isDone;
    }

    /**
     * Copies the Windows viewer folder, autorun.inf and, if present, ViewCDWindows.bat to the burn
     * folder root. Each failure sets burnStatus 4. isDone is reassigned by each later copy rather
     * than combined, so the returned value reflects the last copy attempted.
     */
    private boolean copyWindowsViewer()
    {
        System.out.println("Including the Windows viewer...");

        boolean     isDone  = true;

        File oldFolder = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/Viewer-Windows");
        File newFolder = new File(this.burnOptions.getBurnFolder() + "/Viewer-Windows");

        isDone &= FileUtil.copyRecursively(
           oldFolder,
           newFolder);

        if (!isDone)
        {
            System.out.println("Failed to copy the Windows viewer folder");

            this.burnStatus = 4;
        }

        File    oldAutoRunFile = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/autorun.inf");
        File    newAutoRunFile = new File(this.burnOptions.getBurnFolder() + "/autorun.inf");

        // autorun.inf has no existence check, unlike the batch file below.
        isDone = FileUtil.copyFile(oldAutoRunFile, newAutoRunFile);

        if (!isDone)
        {
            System.out.println("Failed to copy the autorun.inf");

            this.burnStatus = 4;
        }

        File    oldViewerBat1 = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/ViewCDWindows.bat");

        // The batch file is optional; when it is missing, nothing is copied and no error is set.
        if (oldViewerBat1.exists())
        {
            File    newViewerBat1 = new File(this.burnOptions.getBurnFolder() + "/ViewCDWindows.bat");

            isDone = FileUtil.copyFile(oldViewerBat1, newViewerBat1);

            if (!isDone)
            {
                System.out.println("Failed to copy the ViewCDWindows.bat");

                this.burnStatus = 4;
            }
        }

        return isDone;
    }

    /**
     * Copies the Linux viewer folder and its start script, setting burnStatus 4 on each failure,
     * and then marks the script and the bundled java binary executable. As in copyWindowsViewer,
     * the returned value reflects only the last copy.
     */
    private boolean copyLinuxViewer()
    {
        System.out.println("Including the Linux viewer...");

        boolean     isDone  = true;

        File oldFolder = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/Viewer-Linux");
        File newFolder = new File(this.burnOptions.getBurnFolder() + "/Viewer-Linux");

        isDone &= FileUtil.copyRecursively(
           oldFolder,
           newFolder);

        if (!isDone)
        {
            System.out.println("Failed to copy the Linux viewer folder");

            this.burnStatus = 4;
        }

        File    oldViewerSh1 = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/ViewCDLinux.sh");
        File    newViewerSh1 = new File(this.burnOptions.getBurnFolder() + "/ViewCDLinux.sh");

        isDone = FileUtil.copyFile(oldViewerSh1, newViewerSh1);

        if (!isDone)
        {
            System.out.println("Failed to copy the ViewCDLinux.sh");

            this.burnStatus = 4;
        }

        try
        {
            // chmod is started as an external process and not waited for; any exception, for
            // example where chmod does not exist, is ignored and does not affect the result.
            Runtime.getRuntime().exec(new String[] {"chmod", "755", newViewerSh1.getAbsolutePath()});
            Runtime.getRuntime().exec(new String[] {"chmod", "755", this.burnOptions.getBurnFolder() + "/Viewer-Linux/jre/bin/java"});
        }

        catch (Exception ex)
        {
        }

        return isDone;
    }


    /**
     * Copies the Mac OS X viewer folder and its .command launcher, setting burnStatus 4 on each
     * failure, then marks the launcher executable. The returned value reflects only the launcher
     * copy.
     */
    private boolean copyMacOsViewer()
    {
        System.out.println("Including the Mac OS X viewer...");

        boolean     isDone  = true;

        File oldFolder = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/Viewer-MacOSX");
        File newFolder = new File(this.burnOptions.getBurnFolder() + "/Viewer-MacOSX");

        isDone &= FileUtil.copyRecursively(
           oldFolder,
           newFolder);

        if (!isDone)
        {
            System.out.println("Failed to copy the Mac OS X viewer folder");

            this.burnStatus = 4;
        }

        File    oldViewerSh = new File(ClientSettings.getInstance().getCdViewerFolderPath() + "/ViewCDMacOSX.command");
        File    newViewerSh = new File(this.burnOptions.getBurnFolder() + "/ViewCDMacOSX.command");

        isDone = FileUtil.copyFile(oldViewerSh, newViewerSh);

        if (!isDone)
        {
            System.out.println("Failed to copy the ViewCDMacOSX.command");

            this.burnStatus = 4;
        }

        try
        {
            // Same fire-and-forget chmod as for Linux; failures are silently ignored.
            Runtime.getRuntime().exec(new String[] {"chmod", "755", newViewerSh.getAbsolutePath()});
        }

        catch (Exception ex)
        {
        }

        return isDone;
    }


	/**
	 * The download, reports, viewer, copy and DICOMDIR dialogs differ only in their message key
	 * and all show a cancel button; the burn dialog has neither a cancel button nor a progress
	 * bar.
	 */
	private ProgressDialog newDownloadDialog()
	{
        return new ProgressDialog(// parent frame
                                  this.owner.getOwnerFrame(),
                                  // title
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.title"),
                                  // content message
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.downloadProgressLabel"),
                                  // has progress bar
                                  true,
								  // cancel button text
								  ServiceLocator.getResources().getString("frame.generic.abortCaption"));
	}


    private ProgressDialog newReportsDialog()
    {
        return new ProgressDialog(// parent frame
                                  this.owner.getOwnerFrame(),
                                  // title
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.title"),
                                  // content message
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.downloadReportsProgressLabel"),
                                  // has progress bar
                                  true,
                                  // cancel button text
                                  ServiceLocator.getResources().getString("frame.generic.abortCaption"));
    }

    private ProgressDialog newViewerDialog()
    {
        return new ProgressDialog(// parent frame
                                  this.owner.getOwnerFrame(),
                                  // title
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.title"),
                                  // content message
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.copyViewerProgressLabel"),
                                  // has progress bar
                                  true,
                                  // cancel button text
                                  ServiceLocator.getResources().getString("frame.generic.abortCaption"));
    }

    private ProgressDialog newCopyDialog()
    {
        return new ProgressDialog(// parent frame
                                  this.owner.getOwnerFrame(),
                                  // title
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.title"),
                                  // content message
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.copyProgressLabel"),
                                  // has progress bar
                                  true,
                                  // cancel button text
                                  ServiceLocator.getResources().getString("frame.generic.abortCaption"));
    }

    private ProgressDialog newDicomdirDialog()
    {
        return new ProgressDialog(// parent frame
                                  this.owner.getOwnerFrame(),
                                  // title
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.title"),
                                  // content message
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.dicomdirProgressLabel"),
                                  // has progress bar
                                  true,
                                  // cancel button text
                                  ServiceLocator.getResources().getString("frame.generic.abortCaption"));
    }

    private ProgressDialog newBurnDialog()
    {
        // The progress-bar flag is false and there is no cancel button, so the user cannot stop
        // the burn itself from this dialog.
        return new ProgressDialog(// parent frame
                                  this.owner.getOwnerFrame(),
                                  // title
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.title"),
                                  // content message
                                  ServiceLocator.getResources().getString("burnMediaProgrFrame.burnProgressLabel"),
                                  // has progress bar
                                  false,
                                  // cancel button text (null->not available)
                                  null);
    }

    /**
     * Builds localFiles and nonLocalFiles from the series on display in round-robin order. Pass n
     * takes the n-th data set of every series that has one. For series A with 2 images and B with
     * 3, the order is A0, B0, A1, B1, B2.
     */
    private void collectFiles()
    {
        Vector      series   = ViewerSession.getInstance().getDisplay().getSeries();

        // New vectors each time, so entries from an earlier run are never reused.
        this.localFiles      = new Vector();
        this.nonLocalFiles   = new Vector();

        boolean     moreFiles   = true;
        boolean     localFile   = false;
        // Index shared across all series in the current pass.
        int         iImagNr     = 0;


        // The loop ends after the first pass in which no series had an entry at iImagNr; with no
        // series at all, it stops after one empty pass.
        while (moreFiles)
        {
			// Initially assume there are no (more) files left, it
			// will be asserted to true whenever a file is present
			// at the current index.
			//
            moreFiles = false;

            try
            {
                for (int s = 0; s < series.size(); s++)
                {
                    // The data set list is rebuilt on every pass, once per series and index.
                    DataSetList dsNextList = ((Series) series.elementAt(s)).toDataSet();

                    // Series shorter than the current index are skipped, while longer ones keep
                    // the loop alive.
                    if ((iImagNr < dsNextList.size()) && (iImagNr >= 0))
                    {
                        moreFiles = true;
                    }

                    else
                    {
						continue;
                    }

                    elrono.dataset.DataSet dsNext = dsNextList.get(iImagNr);
                    String                         sopUid = dsNext.getSopInstanceUid();
                    String                         fileUrl = dsNext.getFileUrl();
                    URL                            u      = null;

                    localFile = false;


                    // Any failure while building or transforming the URL leaves localFile false,
                    // so the entry is classified as non-local, or fails the download stage when
                    // no URL could be built at all.
                    try
                    {
                        // The stored file URL is resolved against the base URL, so relative
                        // entries point at the server.
                        u = new URL(Strings.getBaseUrl(), fileUrl);
                        // The URL is passed through the service transformer together with the SOP
                        // Instance UID before the file is classified as local or remote.
                        u = ServiceLocator.getTransformer().transform(u, sopUid, 999);


                        if (Strings.isLocalFile(u) == true)
                        {
                            localFile = true;
                        }
                    }

                    catch (Exception e)
                    {
                    }

                    // A URL that was built but failed isLocalFile, or threw in the transform or
                    // test, is treated as remote and downloaded later.
                    if (localFile == true)
                    {
                        this.localFiles.addElement(u);
                    }

                    else if (u != null)
                    {
                        this.nonLocalFiles.addElement(u);
                    }

                    else
                    {
                        // Only when even the first URL could not be built; the entry is dropped,
                        // and status 1 stops the job after the download stage.
                        System.out.println("No URL could be built for file " + fileUrl);
                        this.burnStatus = 1;
                    }
                }
            }

            finally
            {
    			// The increment sits in finally so that it happens even when an exception from
    			// toDataSet leaves the method.
    			iImagNr++;
            }
        }
    }


    /**
     * For each study on display, queries its report status synchronously. It then writes any text,
     * PDF, Word, RTF or transcribed report, and any dictated voice report, into a NONDICOM folder
     * of the burn folder. Failures are not recorded in burnStatus.
     */
    private void downloadNonDicomReports()
    {
        Vector  studies = ViewerSession.getInstance().getDisplay().getStudies();

        for (int i = 0; i < studies.size(); i++)
        {
            // Each study's parent is cast to PatientNode, which supplies the patient and issuer
            // IDs for the query.
            Study       study    = (Study) studies.elementAt(i);
            PatientNode ptNode   = (PatientNode) study.getParent();
            // The operator and institution names are used as the calling and called AE titles for
            // both the status query and the voice URL.
            String      callAet  = study.getOperatorName();
            String      calledAet = study.getInstitutionName();

            // get status of the next study
            StudyStatusUpdater ssUpdater = new StudyStatusUpdater(this.viewer, this.owner);

            // The updater runs headless, with no progress, dialog parent or listener, because the
            // reports dialog is already showing.
            ssUpdater.setShowProgress(false);
            ssUpdater.setParentDialog((Dialog) null);
            ssUpdater.setListener((MessageSink) null);

            ssUpdater.setPatientId(ptNode.getPatientId());
            ssUpdater.setIssuerOfPatientId(ptNode.getIssuerId());
            ssUpdater.setStudyInstanceUid(study.getStudyInstanceUid());
            ssUpdater.setAccessionNumber(study.getAccessionNumber());
            // Query mode 1 with transcribed retrieval on, so a transcribed text can still be used
            // when no report file exists.
            ssUpdater.setQueryMode(1);
            ssUpdater.setRetrieveTranscribed(true);
            ssUpdater.setCallingAeTitle(callAet);
            ssUpdater.setCalledAeTitle(calledAet);

            // run() is called directly, so the query completes on this worker thread before its
            // getters are read.
            ssUpdater.run();

            // Base name shared by the text and voice report of a study; only the extension chosen
            // below tells them apart, for example RPT_<StudyInstanceUID>.pdf and
            // RPT_<StudyInstanceUID>.wav.
            String reportFName = this.burnOptions.getBurnFolder()+ "/NONDICOM" + "/" + "RPT" + "_" + study.getStudyInstanceUid();


            // if a PDF, Word, RTF, or text report is present for this study...
            if ((ssUpdater.getTextReportMimeType().length() != 0) &&
               (ssUpdater.getTextReportUrl().isEmpty() == false))
            {
                ReportDownloader reportDnl = null;

                // MIME types are compared ignoring case; for example APPLICATION/X-MSWORD also
                // maps to .doc.
                if (ssUpdater.getTextReportMimeType().equalsIgnoreCase("text/plain"))
                {
                    reportFName    = reportFName + ".txt";
                }

                else if (ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/pdf"))
                {
                    reportFName    = reportFName + ".pdf";
                }

                // the server may use any of several MIME types for a Word document
                else if (ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/msword") ||
                    ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/doc") ||
                    ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/vnd.msword") ||
                    ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/vnd.ms-word") ||
                    ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/winword") ||
                    ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/word") ||
                    ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/x-msw6") ||
                    ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/x-msword"))
                {
                    reportFName    = reportFName + ".doc";
                }

                else if (ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
                {
                    reportFName    = reportFName + ".docx";
                }

                else if (ssUpdater.getTextReportMimeType().equalsIgnoreCase("text/rtf") ||
                         ssUpdater.getTextReportMimeType().equalsIgnoreCase("application/rtf"))
                {
                    reportFName    = reportFName + ".rtf";
                }

                else
                {
                    // Any MIME type not listed still gets downloaded, under the .textRep
                    // extension.
                    reportFName    = reportFName + ".textRep";
                }

                File        reportFile = new File(reportFName);

                // The NONDICOM folder is created on first use and reused for later studies.
                if (!reportFile.getParentFile().exists())
                {
                    reportFile.getParentFile().mkdirs();
                }

                // Mode 1 with the target file as secondary parameter and the MIME type as extra
                // parameter; run() downloads synchronously on this thread.
                reportDnl = new ReportDownloader(this.viewer, this.owner, null);
                reportDnl.setShowProgress(false);
                reportDnl.setListener((MessageSink) null);
                reportDnl.setMode(1);
                reportDnl.setSecondaryParam(reportFName);
                reportDnl.setExtraParam(ssUpdater.getTextReportMimeType());
                reportDnl.setQuery(ssUpdater.getTextReportUrl());
                reportDnl.run();
            }

            // else if no PDF, Word, RTF, nor text report is present, check
            // if a transcribed report is present for this study
            else if (!ssUpdater.getTranscribedReportText().isEmpty())
            {
                try
                {
                    // Transcribed reports are plain text and are written only when no report file
                    // URL and MIME type were given.
                    reportFName       = reportFName + ".txt";

                    File        reportFile = new File(reportFName);

                    if (!reportFile.getParentFile().exists())
                    {
                        reportFile.getParentFile().mkdirs();
                    }

                    // Written with the platform default encoding; exceptions are printed and the
                    // study is skipped.
                    PrintWriter     writer = new PrintWriter(new FileOutputStream(reportFName));

                    writer.write(ssUpdater.getTranscribedReportText());

                    writer.close();
                }

                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            // now check if a voice document is present for this study
            if (ssUpdater.isStatusDictated() == true)
            {
                // The voice download is set up like the report download, except that
                // setShowProgress is not called.
                ReportDownloader voiceDnl       = new ReportDownloader(this.viewer, this.owner, null);

                String           voiceFName     = this.burnOptions.getBurnFolder()+ "/NONDICOM" + "/" + "RPT" + "_" + study.getStudyInstanceUid();
                String           urlVoiceReport = "";
                String           mimetype       = "";

                // if a sound report file is present in the study
                if ((ssUpdater.getVoiceReportMimeType().length() != 0) &&
                   (ssUpdater.getVoiceReportUrl().length() != 0))
                {
                    // Extension is chosen from the MIME type; for example audio/x-mpeg-3 gives
                    // .mp3, and unknown types give .voiceRep.
                    mimetype       = ssUpdater.getVoiceReportMimeType();
                    urlVoiceReport = ssUpdater.getVoiceReportUrl();

                    if (mimetype.equalsIgnoreCase("audio/wav") ||
                        mimetype.equalsIgnoreCase("audio/x-wav"))
                    {
                        voiceFName    = voiceFName + ".wav";
                    }

                    else if (mimetype.equalsIgnoreCase("audio/mpeg3") ||
                             mimetype.equalsIgnoreCase("audio/x-mpeg-3"))
                    {
                        voiceFName    = voiceFName + ".mp3";
                    }

                    else
                    {
                        voiceFName    = voiceFName + ".voiceRep";
                    }
                }

                // otherwise assume WAV and request the dictated report
                // from the server
                else
                {
                    // With a dictated status but no voice URL, WAV is assumed and the file is
                    // requested directly.
                    mimetype       = "audio/wav";
                    voiceFName     = voiceFName + ".wav";

                    String proxyPassword    = ServerSettings.getInstance().proxyPassword;
                    String authToken        = ViewerSession.getInstance().getSessionInfo().getAuthenticationToken();
                    String clientID         = ViewerSession.getInstance().getSessionInfo().getClientSessionId();

                    // The ServerSettings proxyPassword value is the base of this request, followed
                    // by query parameters for the session and the study.
                    urlVoiceReport = proxyPassword +
                                        "?AuthenticationToken=" + authToken +
                                        "&CliSessID=" + clientID +
                                        "&PatientID=" + ptNode.getPatientId() +
                                        "&IssuerOfPatientID=" + ptNode.getIssuerId() +
                                        "&StudyInstanceUID=" + study.getStudyInstanceUid() +
                                        "&CallingAETitle=" + callAet +
                                        "&CalledAETitle=" + calledAet +
                                        "&RetrieveDictatedReport=true" +
                                        "&post=true";
                }

                File        reportFile = new File(voiceFName);

                if (!reportFile.getParentFile().exists())
                {
                    reportFile.getParentFile().mkdirs();
                }

                // The download gets the MIME type and the target file the same way as the report
                // download and runs synchronously.
                voiceDnl.setListener((MessageSink) null);
                voiceDnl.setMode(1);
                voiceDnl.setExtraParam(mimetype);
                voiceDnl.setQuery(urlVoiceReport);
                voiceDnl.setSecondaryParam(voiceFName);
                voiceDnl.run();
            }
        }
    }


    /**
     * AuthCallback interface
     */

    /**
     * Marks the burn as cancelled by the user.
     */
    @Override
    public void cancel()
    {
        // Only sets the flag; stages look at it at their next check, so work already running
        // finishes first.
        this.aborted = true;

        if (this.burnDevice != null)
        {
        }
    }

    /**
     * Returns true if the burn was cancelled by the user
     * while it was being executed.
     */
    @Override
    public boolean isCancelled()
    {
        // Progress dialogs receive this object as the source of each call, so they can see the
        // cancel state through this method.
        return this.aborted;
    }


    private void notifySuccess()
    {
        try
        {
            if (this.burnOptions.isSilentMode() == true)
            {
                // invokeAndWait blocks this worker until the dialog code has run on the event
                // thread; a silent job gets a simple message.
                javax.swing.SwingUtilities.invokeAndWait(new BurnSucceededNotifier(this));
            }

            else
            {
                // One-element array the success dialog writes the user's choice into, since the
                // Runnable cannot return a value.
                int[]   overwriteRetry = new int[1];

                javax.swing.SwingUtilities.invokeAndWait(new BurnSucceededDialog(this, overwriteRetry));

                // A 0 choice deletes the temporary folder; any other value keeps it.
                if (overwriteRetry[0] == 0)
                {
                    this.burnOptions.deleteTempFolder();
                }
            }
        }

        catch (Exception ex)
        {
        }
    }

    private void notifyErrors()
    {
        try
        {
            // Blocks until the failure dialog has run on the event thread; interruption or dialog
            // exceptions are ignored.
            javax.swing.SwingUtilities.invokeAndWait(new BurnFailedDialog(this));
        }

        catch (Exception ex)
        {
        }
    }

    private void notifyAborted()
    {
        try
        {
            // Same blocking pattern for the aborted dialog; exceptions are ignored.
            javax.swing.SwingUtilities.invokeAndWait(new BurnAbortedDialog(this));
        }

        catch (Exception ex)
        {
        }
    }

}
