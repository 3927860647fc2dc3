/*
 * Runs one Modality Worklist C-FIND as a thread. run connects, starts procStepInfo (a Receiver)
 * and scuHandler (a Sender) on the association's socket, associates with the called AE, runs query
 * and releases, then tears down in a fixed order. query builds an identifier of empty return keys
 * in the accepted transfer syntax, sends the C-FIND-RQ through scuHandler and takes responses from
 * procStepInfo until none comes or one is not pending. Each pending response with a data set
 * becomes a ProcStepInfo in results.
 */
package elrono.protocol.scus;

import java.util.ArrayList;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.DataElementFactory;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.protocol.command.DimseMessage;
import elrono.protocol.command.FindRequest;
import elrono.protocol.command.FindResponse;
import elrono.protocol.scus.worklist.ProcStepInfo;
import elrono.protocol.session.Receiver;
import elrono.protocol.session.Sender;
import elrono.resources.ConsoleLogger;
import elrono.resources.ServiceLocator;

/**
 * Modality Worklist SCU: one C-FIND on the Modality Worklist Information Model over its own
 * association. Every pending response becomes a ProcStepInfo in the results; the final response
 * ends the query. Every exit path sets finished under lock and notifies waiters.
 */
public class MWLFindSCU
        extends ScuRunner
{
    /**
     * Used both to propose the presentation contexts and to find the accepted one in query.
     */
    private static final String MWL_FIND = "1.2.840.10008.5.1.4.31";

    /**
     * Return keys of the query: tag and VR, asked with an empty value (universal matching).
     */
    private static final String[][] KEYS = {
        {"0008,0050", "SH"}, {"0008,0090", "PN"}, {"0010,0010", "PN"}, {"0010,0020", "LO"},
        {"0010,0021", "LO"}, {"0010,0030", "DA"}, {"0010,0040", "CS"}, {"0020,000D", "UI"},
        {"0032,1032", "PN"}, {"0032,1060", "LO"}, {"0040,1001", "SH"}};

    /**
     * Return keys inside the Scheduled Procedure Step Sequence (0040,0100).
     */
    private static final String[][] STEP_KEYS = {
        {"0008,0060", "CS"}, {"0040,0001", "AE"}, {"0040,0002", "DA"}, {"0040,0003", "TM"},
        {"0040,0004", "DA"}, {"0040,0006", "PN"}, {"0040,0007", "LO"}, {"0040,0009", "SH"},
        {"0040,0010", "SH"}, {"0040,0020", "CS"}};

    /**
     * Filled by query on the thread running run; getResults returns this list itself, not a copy.
     */
    private ArrayList results = new ArrayList();

    public MWLFindSCU(AppSettings appSettings)
    {
        super(appSettings);

        // The same abstract syntax is proposed with implicit and with explicit VR little endian,
        // so the peer can accept either.
        association.addPresentationContext(MWL_FIND, "1.2.840.10008.1.2");
        association.addPresentationContext(MWL_FIND, "1.2.840.10008.1.2.1");
    }

    /**
     * The ProcStepInfo objects of the worklist items found, in the order they arrived.
     */
    public ArrayList getResults()
    {
        return results;
    }

    @Override
    public void run()
    {
        // Records the thread actually running run, which need not be the one that built the
        // object.
        worker = Thread.currentThread();

        if (progressListener != null)
            progressListener.progressStarted(this, 0, "");

        // state is set to 6, 5, 4, 2, 1 and finally 0 as run advances; a failed connect leaves it
        // at 6, a failed associate skips 4 and 2.
        state = 6;
        if (association.connect(host, port))
        {
            state = 5;
            procStepInfo = new Receiver(association.getSocket(), association, pduBuffer);
            scuHandler = new Sender(association.getSocket(), association, pduBuffer);
            new Thread(scuHandler).start();
            new Thread(procStepInfo).start();

            if (association.associate(calledAe))
            {
                state = 4;
                query();
                association.release();
                state = 2;
            }
            else
                ServiceLocator.getLogger().logError("MWLFindSCU", "Association with Worklist SCP failed.");

            // Teardown runs whether or not associate succeeded: close the socket, join
            // procStepInfo, then wake and join scuHandler.
            association.closeSocket();
            state = 1;
            procStepInfo.join();
            scuHandler.wake();
            scuHandler.join();
            state = 0;
        }
        else
            ServiceLocator.getLogger().logError("MWLFindSCU", "Connection with Worklist SCP failed.");

        if (progressListener != null)
            progressListener.progressFinished(this, "");

        // Set last, after both threads are joined and query has returned, so a waiter released by
        // notifyAll sees results complete.
        synchronized (lock)
        {
            finished = true;
            lock.notifyAll();
        }
    }

    /**
     * Sends the C-FIND-RQ and collects the pending C-FIND-RSPs (status 0xFF00 or 0xFF01).
     */
    private void query()
    {
        int pcId = association.findContextIdForAbstractSyntax(MWL_FIND);
        // No accepted context for the worklist class: nothing is sent and results stay empty.
        if (pcId == -1)
            return;
        // The mode of the accepted transfer syntax; every key and the sequence are built with it.
        int syntax = association.getTransferSyntaxId(pcId);

        DataSet identifier = new DataSet();
        identifier.setTransferSyntaxMode(syntax);
        for (int i = 0; i < KEYS.length; i++)
            identifier.insertElement(createKey(KEYS[i], syntax));

        SequenceElement steps = new SequenceElement();
        steps.setTag("0040,0100");
        steps.setTransferSyntax(syntax);
        // One sequence item carrying the step keys, so they are asked inside (0040,0100).
        SequenceItem step = new SequenceItem();
        for (int i = 0; i < STEP_KEYS.length; i++)
            step.addElement(createKey(STEP_KEYS[i], syntax));
        steps.addItem(step);
        identifier.insertElement(steps);

        FindRequest request = new FindRequest();
        request.setAssociation(pduBuffer);
        request.setSopClassUid(MWL_FIND);
        request.buildCommandSet(identifier);

        // -1 from awaitDimse ends the query before any response is taken.
        if (scuHandler.awaitDimse(scuHandler.enqueueDimse(request, true)) == -1)
            return;

        DimseMessage response;
        // 0x8020 is the C-FIND-RSP command field. The loop ends on null or on a status other than
        // pending 0xFF00 or 0xFF01, so a final response is taken but never added.
        while ((response = procStepInfo.takeResponseById(0x8020, true)) != null)
        {
            int status = ((FindResponse) response).getStatus();
            if ((status != 0xFF00) && (status != 0xFF01))
                break;
            // A pending response without a data set still reports progress but adds nothing to
            // results.
            if (response.getDataSet() != null)
                results.add(toProcStepInfo(response.getDataSet()));
            if (progressListener != null)
                progressListener.progressChanged(this, results.size(), "");
        }
    }

    private static DataElement createKey(String[] key, int syntax)
    {
        // Created from the VR alone with no value set, so the key is sent empty.
        DataElement element = DataElementFactory.create(key[1]);
        element.setTag(key[0]);
        element.setTransferSyntax(syntax);
        return element;
    }

    private static String valueOf(DataSet data, SequenceItem item, String tag)
    {
        // With an item the lookup is in that sequence item only; the data set is searched only
        // when item is null. A missing element gives null.
        DataElement element = (item != null) ? item.getElement(tag) : data.getElement(tag);
        return (element != null) ? element.getValue() : null;
    }

    private static ProcStepInfo toProcStepInfo(DataSet data)
    {
        ProcStepInfo info = new ProcStepInfo();
        info.setAccessionNumber(valueOf(data, null, "0008,0050"));
        info.setReferringPhysician(valueOf(data, null, "0008,0090"));
        info.setPatientName(valueOf(data, null, "0010,0010"));
        info.setPatientId(valueOf(data, null, "0010,0020"));
        info.setIssuerOfPatientId(valueOf(data, null, "0010,0021"));
        info.setPatientBirthDate(valueOf(data, null, "0010,0030"));
        info.setPatientSex(valueOf(data, null, "0010,0040"));
        info.setStudyUid(valueOf(data, null, "0020,000D"));
        info.setRequestingPhysician(valueOf(data, null, "0032,1032"));
        info.setStudyDescription(valueOf(data, null, "0032,1060"));
        info.setRequestedProcId(valueOf(data, null, "0040,1001"));

        // Only the first item of the Scheduled Procedure Step Sequence is used; an absent or empty
        // sequence leaves the step fields unset.
        SequenceElement steps = (SequenceElement) data.getElement("0040,0100");
        if ((steps != null) && (steps.getItemCount() > 0))
        {
            SequenceItem step = steps.getItem(0);
            info.setModality(valueOf(data, step, "0008,0060"));
            info.setScheduledStationAet(valueOf(data, step, "0040,0001"));
            // (0040,0001) feeds both setScheduledStationAet and setAeTitle.
            info.setAeTitle(valueOf(data, step, "0040,0001"));
            info.setScheduledDate(valueOf(data, step, "0040,0002"));
            info.setScheduledStartTime(valueOf(data, step, "0040,0003"));
            info.setScheduledEndDate(valueOf(data, step, "0040,0004"));
            info.setPerformingPhysician(valueOf(data, step, "0040,0006"));
            info.setProcStepDescription(valueOf(data, step, "0040,0007"));
            info.setProcStepId(valueOf(data, step, "0040,0009"));
            info.setScheduledStationName(valueOf(data, step, "0040,0010"));
            info.setProcStepStatus(valueOf(data, step, "0040,0020"));
        }
        return info;
    }

    /**
     * Demo entry point, run as MWLFindSCU [host [port [called AE title]]]: prints the worklist.
     */
    public static void main(String[] args)
    {
        ServiceLocator.setLogger(ConsoleLogger.getInstance());

        MWLFindSCU scu = new MWLFindSCU(AppSettings.getInstance());
        // Positional arguments, each with a default when left out; a non-numeric port throws
        // NumberFormatException.
        scu.setHost(args.length > 0 ? args[0] : "localhost");
        scu.setPort(args.length > 1 ? Integer.parseInt(args[1]) : 104);
        scu.setCalledAeTitle(args.length > 2 ? args[2] : "WORKLIST");
        scu.setProgressListener(new WorklistPrintListener(scu));
        // main returns at once; the query runs on the new thread.
        new Thread(scu, "MWLFindSCU").start();
    }
}
