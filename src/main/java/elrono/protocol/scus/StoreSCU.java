package elrono.protocol.scus;

import java.io.File;
import java.util.ArrayList;

import elrono.AppSettings;
import elrono.util.NumberFormatter;
import elrono.dataset.DataSet;
import elrono.dicom.UidValue;
import elrono.protocol.command.DimseMessage;
import elrono.protocol.command.StoreRequest;
import elrono.protocol.command.StoreResponse;
import elrono.protocol.session.Receiver;
import elrono.protocol.session.Sender;
import elrono.resources.ConsoleLogger;
import elrono.resources.ServiceLocator;

/**
 * The Store SCU class extends the ScuRunner by adding the transfer of a list of DICOM files to a
 * remote Storage SCP. The transfer of each file is a separate C-STORE operation, and all of them are
 * performed over a single association.
 */
public class StoreSCU
        extends ScuRunner
{
    /**
     * Number of files still to be posted to the Storage SCP.
     */
    private int pendingCount = 0;

    /**
     * Number of files that have been posted to SCP and acknowledged with success.
     */
    private int successCount = 0;

    /**
     * Number of files that could not be posted to SCP or have been acknowledged with failure.
     */
    private int failureCount = 0;

    /**
     * Number of files that have been posted to SCP and acknowledged with a warning status.
     * These files are also part of the completed file list.
     */
    private int warningCount = 0;

    /**
     * Whether the SCU is requested to stop the file transfers. If so, the remaining files to be posted are
     * added to the failed file list.
     */
    private boolean aborted = false;

    /**
     * List of SOP Instance UID of files whose transfer failed.
     */
    private ArrayList failedFiles = new ArrayList();

    /**
     * List of SOP Instance UID of completed files. This list excludes files that have been acknowledged
     * with a failure status.
     */
    private ArrayList completedFiles = new ArrayList();

    /**
     * List of DataSet objects representing the DICOM files to be posted. They are created at the time the
     * addFile method is invoked.
     */
    private ArrayList dataSets = new ArrayList();

    /**
     * Create a Store SCU from the application settings.
     * @param appSettings Configuration information of the application.
     */
    public StoreSCU(AppSettings appSettings)
    {
        // The three contexts below are always proposed. Each file added later proposes one more
        // context for its own SOP Class and Transfer Syntax.
        super(appSettings);

        // Add the default Presentation Contexts with implicit, explicit little and explicit big endian transfer syntaxes.
        association.addPresentationContext("1.2.840.10008.5.1.4.31","1.2.840.10008.1.2");
        association.addPresentationContext("1.2.840.10008.5.1.4.31","1.2.840.10008.1.2.1");
        association.addPresentationContext("1.2.840.10008.5.1.4.31","1.2.840.10008.1.2.2");
    }

    /**
     * Add the specified file to the list of files to be sent to Store SCP.
     * @param pathname Cannot be null.
     */
    public void addFile(String pathname)
    {
        // Files must be added before startThread(). run() walks dataSets and negotiates the
        // association from the contexts proposed so far.
        DataSet temp = new DataSet(pathname, false);

        // Only readable files reach dataSets and pendingCount, so pendingCount equals
        // dataSets.size() when run() starts.
        try
        {
            // Open the DICOM file and read its Part-10 meta information.
            temp.openStream();
            temp.readFile(true, 1);

            // Add the DataSet object representing the DICOM file to the local list.
            dataSets.add(temp);

            // Add to the Association the Presentation Context from the SOP Class and Transfer Syntax UID of the file.
            association.addPresentationContext(temp.getMediaStorageSopClassUid(), temp.getTransferSyntaxUid());

            // Update the count of pending files.
            pendingCount++;
        }
        catch (Exception ex)
        {
            // If an error occurs while reading the DICOM file, the file is not posted at all.
            ServiceLocator.getLogger().logError("StoreSCU","Exception while adding file [" + pathname
                    + "] to StoreSCU. Exception: " + ex.toString());
        }
        finally
        {
            // Runs on success and on failure, so no input stays open between addFile() and run().
            // run() reopens each file just before it is sent.
            temp.closeInput();
        }
    }

    /**
     * Return the number of files that have been posted to SCP and acknowledged with success status.
     */
    public int getSuccessCount(){ return successCount; }

    /**
     * Return the number of files that failed.
     */
    public int getFailureCount(){ return failureCount; }

    /**
     * Return the number of files that have not been posted to SCP yet.
     */
    public int getPendingCount(){ return pendingCount; }

    /**
     * Return the number of files that have been posted to SCP and acknowledged with warning status.
     */
    public int getWarningCount(){ return warningCount; }

    /**
     * Sends every file as its own C-STORE over one association. Every exit path sets finished
     * under lock and calls notifyAll, so threads waiting on lock are released whatever the
     * outcome. Any new exit path needs the same block.
     */
    @Override
    public void run()
    {
        // Update the Thread reference with the current one.
        worker = Thread.currentThread();
        boolean normalFinished = true;

        ServiceLocator.getLogger().logMessage("StoreSCU","Store SCU thread started.");

        if (progressListener != null)
            progressListener.progressStarted(this, dataSets.size(), "");

        // Establish connection with SCP.
        state = 6;

        // No Sender or Receiver thread exists yet on this path, so there is nothing to close or
        // join. Only the counters, lists and listener are settled.
        if (!association.connect(host, port))
        {
            // Update the status counters. From now on, all files should be consider as failed.
            failureCount = pendingCount;
            // Example: 5 files added and connection refused gives failureCount 5, pendingCount 0,
            // and all 5 SOP Instance UIDs in failedFiles.
            pendingCount = 0;

            // Fill the failed file list from the beginning, which means that all files failed.
            for (int j = 0 ; j < dataSets.size() ;j++)
                failedFiles.add(((DataSet)dataSets.get(j)).getSopInstanceUid());

            // Being the fatal error, there is no point to have the completed files.
            completedFiles.clear();

            // Give up and exit.
            ServiceLocator.getLogger().logError("StoreSCU","Connection with Store SCP failed.");

            if (progressListener != null)
                progressListener.progressFinished(this, "");

            synchronized (lock)
            {
                finished = true;
                lock.notifyAll();
            }

            ServiceLocator.getLogger().logMessage("StoreSCU","Store SCU thread exited.");

            return;
        }

        // Connection with SCP has been established.
        state = 5;

        // Create and start the SCU handler (Sender) and the PDU listener (Receiver).
        procStepInfo = new Receiver(association.getSocket(), association, pduBuffer);

        // Both threads share the socket and pduBuffer. They are started before associate(), which
        // exchanges PDUs over that socket. Responses are later taken from the Receiver with
        // takeResponseById.
        scuHandler = new Sender(association.getSocket(), association, pduBuffer);
        Thread t1 = new Thread(scuHandler);
        Thread t2 = new Thread(procStepInfo);
        
        t1.start();
        t2.start();

        // Now it's time to negotiate the association, by sending an A-ASSOCIATE-RQ.
        if (!association.associate(calledAe))
        {
            // Update the status counters. From now on, all files should be consider as failed.
            failureCount = pendingCount;
            // Nothing has been sent yet, so every added file counts as failed, as on the
            // connection failure path.
            pendingCount = 0;

            // Fill the failed file list from the beginning, which means that all files failed.
            for (int k = 0 ; k < dataSets.size() ;k++)
                failedFiles.add(((DataSet)dataSets.get(k)).getSopInstanceUid());

            // Being the fatal error, there is no point to have the completed files.
            completedFiles.clear();

            // Give up and exit.
            ServiceLocator.getLogger().logError("StoreSCU", "Association with Store SCP failed.");

            // Free the socket connection.
            association.closeSocket();

            // Remove the dedicated Threads.
            procStepInfo.join();
            // close() comes first so that both threads can end before they are joined.
            scuHandler.wake();
            scuHandler.join();

            if (progressListener != null)
                progressListener.progressFinished(this, "");

            synchronized (lock)
            {
                finished = true;
                lock.notifyAll();
            }

            ServiceLocator.getLogger().logMessage("StoreSCU","Store SCU thread exited.");

            return;
        }

        // The association has been created.
        state = 4;

        // Now it is possible to send each file to the Storage SCP.
        for (int i = 0 ; i < dataSets.size() ;i++)
        {
            // The index is zero-based, 0 for the first file. The abort flag below is checked once
            // per file, before its transfer, so a C-STORE already under way always completes
            // first.
            if (progressListener != null)
                progressListener.progressChanged(this, i, "");

            // If the abort is requested, skip all the file from the current one and exit immediately.
            if (aborted)
            {
                // Update the status counters. From now on, all files should be consider as failed.
                failureCount = pendingCount;
                // Only files from index i onward are listed as failed. Earlier files keep their
                // entries in completedFiles or failedFiles.
                pendingCount = 0;

                // Fill the failed file list from the point at which the abort was requested.
                for (int j = i ; j < dataSets.size() ;j++)
                    failedFiles.add(((DataSet)dataSets.get(j)).getSopInstanceUid());

                // Abort the association.
                association.abort();
                // The A-ABORT is sent before the socket is closed. The threads are joined only
                // after both steps.
                association.closeSocket();

                // Remove the dedicated Threads.
                procStepInfo.join();
                scuHandler.join();

                // Notify the listener that the transfer has ended.
                if (progressListener != null)
                    progressListener.progressFinished(this, "");

                synchronized (lock)
                {
                    finished = true;
                    lock.notifyAll();
                }

                ServiceLocator.getLogger().logMessage("StoreSCU","Store SCU thread exited.");

                return;
            }

            // Before sending the file, check the Media Storage SOP Class UID and Transfer Syntax UID.
            int pcId = association.findContextIdForSyntaxes(((DataSet)dataSets.get(i)).getMediaStorageSopClassUid(),
                                                             ((DataSet)dataSets.get(i)).getTransferSyntaxUid());

            // The lookup uses the meta information UIDs read by addFile(). A skipped file stays in
            // pendingCount and enters neither list, so getPendingCount() can be non-zero after a
            // normal finish.
            if (pcId == -1)
            {
                // The file is skipped so it is neither removed from the pending files nor counted into the failed ones.
                ServiceLocator.getLogger().logError("StoreSCU", "Combination of SOP Class ["
                                                             + ((DataSet)dataSets.get(i)).getMediaStorageSopClassUid()
                                                             + "] and Tx Syntax ["
                                                             + ((DataSet)dataSets.get(i)).getTransferSyntaxUid()
                                                             + "] not supported by SCP.");
            }
            else
            {
                // This full read reopens the stream that addFile() closed. The decoded content is
                // what the C-STORE-RQ carries.
                try
                {
                    // Read the attributes of the file needed for the transfer. The elements of
                    // the partial read are dropped first, as a data set keeps repeated tags.
                    ((DataSet)dataSets.get(i)).clearAll();
                    ((DataSet)dataSets.get(i)).openStream();
                    ((DataSet)dataSets.get(i)).readFile(true, 3);
                    ((DataSet)dataSets.get(i)).closeInput();
                }
                catch (Throwable ex)
                {
                    // A failure during file decoding does not stop the overall process but the file is
                    // counted as a failed one.
                    pendingCount--;
                    // Per-file outcomes move exactly one unit from pendingCount to one other
                    // counter. pending + success + warning + failure therefore stays equal to the
                    // number of added files.
                    failureCount++;
                    failedFiles.add(((DataSet)dataSets.get(i)).getSopInstanceUid());
                    ServiceLocator.getLogger().logError("StoreSCU", "Decoding of DICOM file "
                                                                 + ((DataSet)dataSets.get(i)).getFile().getAbsolutePath()
                                                                 + " failed.");
                    continue;
                }

                // (0002,0002) is the Media Storage SOP Class UID and (0002,0010) is the Transfer
                // Syntax UID, both from the File Meta Information. Either one being null means
                // that group is absent or incomplete.
                UidValue sopClass     = (UidValue)((DataSet)dataSets.get(i)).getElement("0002,0002");
                UidValue transferSyn  = (UidValue)((DataSet)dataSets.get(i)).getElement("0002,0010");

                if ((sopClass == null) || (transferSyn == null))
                {
                    // The Part-10 meta information of the file is missing.
                    ServiceLocator.getLogger().logError("StoreSCU", "Missing or invalid Part-10 preamble in DICOM file "
                                                                 + ((DataSet)dataSets.get(i)).getFile().getAbsolutePath()
                                                                 + ".");

                    // The file is skipped and counted into the failed files.
                    pendingCount--;
                    failureCount++;
                    failedFiles.add(((DataSet)dataSets.get(i)).getSopInstanceUid());
                    continue;
                }

                // Extract SOP Class UID and Tx Syntax UID of the file.
                String classUid = sopClass.getValue();
                // Both values are copied out as strings here. The meta information they come from
                // is removed from the DataSet before sending, and the log lines after the send
                // still use these copies.
                String txSynUid = transferSyn.getValue();

                // Before sending the file, find a Presentation Context supporting its SOP Class and
                // Transfer Syntax UID.
                if (association.findContextIdForSyntaxes(classUid, txSynUid) != -1)
                {
                    // Build the C-STORE-RQ message for the file.
                    StoreRequest sendingMessage = new StoreRequest();

                    // Attach the message to the PDU buffer of the connection.
                    sendingMessage.setAssociation(pduBuffer);

                    // The command information is inserted into the Command Set and the Data Set attached
                    // to the message.
                    sendingMessage.buildCommandSet(((DataSet)dataSets.get(i)));

                    // The File Meta Information must not be sent over the network, so it is removed from the
                    // Data Set attached to the StoreRequest.
                    ((DataSet)dataSets.get(i)).removeMetaInformation();

                    // Insert the DIMSE message into the sending queue.
                    int messageId = scuHandler.enqueueDimse(sendingMessage, true);

                    // Wait until the SCU handler has completed the sending of the message.
                    int result = scuHandler.awaitDimse(messageId);

                    // Log the details of the sent file.
                    ServiceLocator.getLogger().logMessage("StoreSCU", "  > File Pathname: "
                                                                   + ((DataSet)dataSets.get(i)).getFile().getAbsolutePath());
                    ServiceLocator.getLogger().logMessage("StoreSCU", "  > SOP Class UID: " + classUid);
                    ServiceLocator.getLogger().logMessage("StoreSCU", "  > Tx Syntax UID: " + txSynUid);

                    // -1 from awaitDimse means the C-STORE-RQ could not be sent. The association
                    // is then unusable, so the current file and all later ones are listed as
                    // failed.
                    if (result == -1)
                    {
                        // Update the status counters. From now on, all files should be consider as failed.
                        failureCount = pendingCount;
                        pendingCount = 0;

                        // Fill the failed file list from the point at which the sending failed.
                        for (int l = i ; l < dataSets.size() ;l++)
                            failedFiles.add(((DataSet)dataSets.get(l)).getSopInstanceUid());

                        // Stop everything.
                        association.abort();
                        association.closeSocket();

                        // Remove the dedicated Threads.
                        procStepInfo.join();
                        scuHandler.join();

                        if (progressListener != null)
                            progressListener.progressFinished(this, "");

                        synchronized (lock)
                        {
                            finished = true;
                            lock.notifyAll();
                        }

                        ServiceLocator.getLogger().logMessage("StoreSCU","Store SCU thread exited.");

                        return;
                    }
                    else
                    {
                        // After sending the C-STORE-RQ, the SCU must wait for the related C-STORE-RSP.
                        DimseMessage response = procStepInfo.takeResponseById(32769, true);

                        // 32769 is 0x8001, the DIMSE command field of C-STORE-RSP. Null means no
                        // response could be taken, which is handled in the else branch.
                        if (response != null)
                        {
                            int rspStatus = ((StoreResponse)response).getStatus();

                            // Status classification: 0x0000 is success. Any code whose high byte
                            // is 0xB0 is a warning (45056 = 0xB000, so 0xB007 & 0xFF00 = 0xB000).
                            // Everything else, for example 0xA700, counts as failure.
                            if (rspStatus == 0)
                            {
                                ServiceLocator.getLogger().logMessage("StoreSCU", "  > Status: "
                                                                               + NumberFormatter.format(rspStatus,4)
                                                                               + " (SUCCESS)");

                                // The file is removed from the pending count and added to the successful files.
                                pendingCount--;
                                // Success and warning files both go to completedFiles. Only the
                                // separate counters tell the two apart.
                                successCount++;
                                completedFiles.add(((DataSet)dataSets.get(i)).getSopInstanceUid());
                            }
                            else if ((rspStatus & 0xff00) == 45056)
                            {
                                ServiceLocator.getLogger().logMessage("StoreSCU", "  > Status: "
                                                                               + NumberFormatter.format(rspStatus,4)
                                                                               + " (WARNING)");

                                // The file is removed from the pending files and counted as a warning one.
                                pendingCount--;
                                warningCount++;

                                // The file is also added to the completed files.
                                completedFiles.add(((DataSet)dataSets.get(i)).getSopInstanceUid());
                            }
                            else
                            {
                                ServiceLocator.getLogger().logMessage("StoreSCU", "  > Status: "
                                                                               + NumberFormatter.format(rspStatus,4)
                                                                               + " (FAILURE)");

                                // The file is counted as failed and added into the failure list.
                                pendingCount--;
                                failureCount++;
                                failedFiles.add(((DataSet)dataSets.get(i)).getSopInstanceUid());
                            }

                            response = null;
                        }
                        else
                        {
                            // The response could not be dequeued.
                            ServiceLocator.getLogger().logError("StoreSCU", "Unable to dequeue C-STORE-RSP");

                            // The file is counted as failed and added into the failure list.
                            pendingCount--;
                            // The C-STORE-RQ went out but its outcome is unknown, so the file is
                            // counted as failed and the loop moves on to the next file.
                            failureCount++;
                            failedFiles.add(((DataSet)dataSets.get(i)).getSopInstanceUid());
                        }
                    }
                }
                else
                {
                    // The SCP does not support this Abstract Syntax, so the file cannot be sent.
                    ServiceLocator.getLogger().logError("StoreSCU", "Storage of SOP Instance (file = "
                                                + ((DataSet)dataSets.get(i)).getFile().getAbsolutePath()
                                                + ", SOP Class = " + classUid
                                                + ", Tx Syntax = " + txSynUid
                                                + " not supported by SCP.");

                    // The file is removed from the pending files, counted as a failed one and added into
                    // the failure list.
                    pendingCount--;
                    failureCount++;
                    failedFiles.add(((DataSet)dataSets.get(i)).getSopInstanceUid());
                }
            }
        }

        // All the DICOM files considered by this SCU have been processed. Now it is necessary to
        // release the association and close the socket connection.
        association.release();
        // Order matters: release the association, then close the socket, then join the threads.
        // The state value steps down at each stage.
        state = 2;

        // Close the association.
        association.closeSocket();
        state = 1;

        // Wait for the dedicated Threads to end their job.
        procStepInfo.join();
        // wake() is called so that a Sender idle on its queue can return and be joined.
        scuHandler.wake();
        scuHandler.join();

        // normalFinished is never cleared in this method, so a run that reaches this point ends
        // with state 0.
        if (normalFinished)
            state = 0;
        else
            state = -1;

        if (progressListener != null)
            progressListener.progressFinished(this, "");

        synchronized (lock)
        {
            finished = true;
            lock.notifyAll();
        }

        ServiceLocator.getLogger().logMessage("StoreSCU","Store SCU thread exited.");
    }

    /**
     * Starts run() on a new thread named "StoreSCU". run() then stores that same thread in worker.
     * The returned thread can be joined to wait for the transfer to end.
     */
    public Thread startThread()
    {
        worker = new Thread(this, "StoreSCU");
        worker.setPriority(Thread.NORM_PRIORITY);
        worker.start();
        
        return worker;
    }

    /**
     * Demo entry point, run as StoreSCU folder [host [port [called AE title]]]. Files that cannot
     * be read as DICOM are logged and skipped by addFile(). listFiles() returns null for a missing
     * folder, and the resulting exception is caught and printed below.
     */
    public static void main(String[] args)
    {
        try
        {
            System.out.println("Starting Store SCU...");

            ServiceLocator.setLogger(ConsoleLogger.getInstance());

            // Create the Store SCU source object.
            StoreSCU scu = new StoreSCU(AppSettings.getInstance());
            scu.setCallingAe("demo01");
            // Arguments: folder [host [port [called AE title]]]; without a folder argument the
            // storescu.folder setting (a system property) names it.
            scu.setCalledAeTitle(args.length > 3 ? args[3] : "LP_DEMO01_FROMJAVACORE");
            scu.setHost(args.length > 1 ? args[1] : "localhost");
            scu.setPort(args.length > 2 ? Integer.parseInt(args[2]) : 104);

            File folder = new File(args.length > 0 ? args[0] : System.getProperty("storescu.folder", "."));

            File[] files = folder.listFiles();

            // The listener is set after the files are added but before startThread(), because
            // run() reads progressListener as soon as it starts.
            for (int m = 0 ; m < files.length ;m++)
                scu.addFile(files[m].getAbsolutePath());

            // Set a listener to capture the C-STORE operation progress events.
            scu.setProgressListener(new StoreScuListener(scu));

            // Start the image transfer.
            scu.startThread();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
