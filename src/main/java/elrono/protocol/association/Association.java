/*
 * Runs one DICOM upper-layer association over a socket, either as the requesting side or as the
 * accepting side. To request, addPresentationContext collects syntax pairs and connect opens the
 * socket. associate then sends an ASSOCIATE_RQ through the Sender and takes the reply from the
 * Receiver queue, which readPduLoop fills as it decodes incoming PDUs; release and abort follow
 * the same send-then-wait pattern. To accept, acceptAssociation runs a read loop that is itself
 * the state machine: it waits for a request, accepts or rejects it against a class-wide
 * association count, then routes P-DATA fragments to the DimseManager until release, abort or
 * error. Both sides store the negotiated contexts through applyNegotiatedParams, and sendCommand,
 * sendData and the context lookups read that stored table.
 */
package elrono.protocol.association;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import elrono.AppSettings;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.pdu.AbortPdu;
import elrono.protocol.pdu.AbstractSyntaxItem;
import elrono.protocol.pdu.ApplicationContextItem;
import elrono.protocol.pdu.AssociateAcPdu;
import elrono.protocol.pdu.AssociateRjPdu;
import elrono.protocol.pdu.AssociateRqPdu;
import elrono.protocol.pdu.DataTfPdu;
import elrono.protocol.pdu.ImplementationClassUidItem;
import elrono.protocol.pdu.ImplementationVersionItem;
import elrono.protocol.pdu.MaxLengthItem;
import elrono.protocol.pdu.Pdu;
import elrono.protocol.pdu.PresentationContextItem;
import elrono.protocol.pdu.PresentationDataValue;
import elrono.protocol.pdu.ReleaseRpPdu;
import elrono.protocol.pdu.ReleaseRqPdu;
import elrono.protocol.pdu.TransferSyntaxItem;
import elrono.protocol.pdu.UserInfoItem;
import elrono.protocol.session.Receiver;
import elrono.protocol.session.Sender;
import elrono.resources.ServiceLocator;
import elrono.syntax.TransferSyntax;
import elrono.util.NumberFormatter;
import elrono.util.StringReplacer;

/**
 * Each instance owns one socket and one negotiation result; only associationCount is shared
 * between instances.
 */
public class Association {

    /**
     * Class-wide count of associations accepted on the accepting side. reserveAssociation
     * increments it and releaseAssociationSlot decrements it, both under the class lock, and it is
     * compared with AppSettings.getMaxAssociations to choose between accept and reject.
     */
    public static int associationCount = 0;

    // Local properties
    private AppSettings applicationEntity = null;
    /**
     * The full constructor sets this to "ASSOC_" plus a generated id; it stays empty with the
     * no-argument constructor.
     */
    private String associationId = "";
    /**
     * Stamped at the top of each acceptAssociation loop pass, just before the blocking read of the
     * next PDU type byte.
     */
    private long   lastActivityTime = 0;
    /**
     * Protocol state. The full constructor sets 1. acceptAssociation moves through 2 (waiting for
     * ASSOCIATE_RQ), 3 briefly while a decoded request is judged, 6 (established), 8 briefly while
     * a release reply is sent, 13 (waiting for the peer to close), and back to 1 after a peer
     * abort.
     */
    private int    state = 0;
    /**
     * acceptAssociation sets this whenever its loop ends, including after an orderly release; only
     * the full constructor resets it.
     */
    private boolean aborted = false;
    private boolean releasing = false;
    /**
     * Receives the decoded command and data-set fragments; the full constructor links it back to
     * this association through setAssociation.
     */
    private DimseManager listener = null;
    /**
     * Set by connect, readPduLoop or acceptAssociation and nulled by closeSocket; release and
     * abort return false while it is null.
     */
    private Socket socket = null;
    /**
     * In applyNegotiatedParams this flag decides which PDU's max-length item feeds
     * peerMaxPduLength and which feeds localMaxPduLength.
     */
    private boolean requestor = false;
    /**
     * Outgoing path. A PDU is enqueued here, and the value returned is handed back to awaitPdu or
     * awaitPduResult, where -1 means the send failed.
     */
    private Sender dataListener = null;
    /**
     * Incoming path. readPduLoop puts decoded control PDUs here, and associate and release take
     * their replies from it.
     */
    private Receiver pduQueue = null;

    // AE titles:
    private String callingAe = "";
    /**
     * associate overwrites both titles, and applyNegotiatedParams overwrites them again with
     * trimmed values from the request PDU.
     */
    private String calledAe = "";
    /**
     * This side's limit, advertised in associate's max-length item and passed to
     * createAcceptResponse. After negotiation a value of 0 or less becomes 32768.
     */
    private int localMaxPduLength = 32768;
    /**
     * Caps every outgoing P-DATA fragment in sendCommand and sendData. After negotiation a value
     * of 6 or less becomes 32768, so every fragment carries at least one byte.
     */
    private int peerMaxPduLength = 32768;

    // Contexts:
    private Hashtable abstractSyntaxes = new Hashtable();
    /**
     * Maps each accepted presentation context id (a boxed Integer) to the TransferSyntax.idOf
     * value of its agreed transfer syntax. abstractSyntaxes, above, maps the same ids to abstract
     * syntax UIDs, and only recordPresentationContexts writes to either table.
     */
    private Hashtable transferSyntaxes = new Hashtable();
    /**
     * Maps an abstract syntax UID to a Vector of transfer syntax UIDs. addPresentationContext
     * builds it and associate turns each entry into one proposed presentation context.
     */
    private Hashtable requestedTransferSyntaxes = new Hashtable();

    // Application context, etc:
    private String applicationContextName = "";
    /**
     * The implementation UID and version fields are filled from the two PDUs' user info by
     * applyNegotiatedParams; each keeps its previous value when the matching item is absent.
     */
    private String remoteImplClassUid = "";
    private String remoteImplVersionName = "";
    private String responseAppContextName = "";
    private String localImplClassUid = "";
    private String localImplVersionName = "";

    // ------------------------------------------------------------
    // Construction:
    // ------------------------------------------------------------

    public Association() {
        // Do nothing...
    }

    /**
     * Starts in state 1 with no socket and a limit of 32768 bytes on both sides. il must be
     * non-null, because it is linked back to this instance at once. The Sender and Receiver are
     * not set here; supply them through setDataListener and setPduQueue before any PDU exchange.
     */
    public Association(AppSettings aeSettings, DimseManager il, boolean isRequestor) {
        applicationEntity = aeSettings;
        socket = null;
        state = 1;
        aborted = false;
        releasing = false;
        listener = il;
        listener.setAssociation(this);
        requestor = isRequestor;
        peerMaxPduLength = 32768;
        localMaxPduLength = 32768;
        associationId = "ASSOC_" + StringReplacer.generateId();
    }

    // ------------------------------------------------------------
    // Private methods:
    // ------------------------------------------------------------

    private int reserveAssociation() {
        // Returns 1 and counts a new association when the count is below the configured maximum,
        // or -2 when the limit is reached. With a maximum of 2 and two active associations, 2 >= 2
        // gives -2 and the count stays at 2. Locking the class object makes the check and the
        // increment one step across all instances.
        synchronized (getClass()) {
            int result = 1;
            if (associationCount >= applicationEntity.getMaxAssociations()) {
                result = -2;
            }
            else {
                ++associationCount;
                String msg = "Number of associations = " + associationCount;
                ServiceLocator.getLogger().info("UpperLayerManager", msg);
            }
            return result;
        }
    }

    /**
     * Gives back one slot taken by reserveAssociation, under the same class lock. The counter is
     * decremented with no lower bound, so each successful reservation must be matched by exactly
     * one call.
     */
    private void releaseAssociationSlot() {
        synchronized (getClass()) {
            --associationCount;
            String msg = "Number of associations = " + associationCount;
            ServiceLocator.getLogger().info("UpperLayerManager", msg);
            return;
        }
    }

    // ------------------------------------------------------------
    // Public methods:
    // ------------------------------------------------------------

    public AppSettings getApplicationEntity() {
        return applicationEntity;
    }

    public Socket getSocket() {
        return socket;
    }

    public Sender getDataListener() {
        return dataListener;
    }

    public Receiver getPduQueue() {
        return pduQueue;
    }

    public boolean isRequestor() {
        return requestor;
    }

    /**
     * Must be called before associate, release, abort, sendAbort or acceptAssociation, all of
     * which dereference it.
     */
    public void setDataListener(Sender l) {
        dataListener = l;
        return;
    }

    /**
     * Must be set before readPduLoop fills it and before associate or release take replies from
     * it.
     */
    public void setPduQueue(Receiver q) {
        pduQueue = q;
        return;
    }

    // ------------------------------------------------------------
    // Tasks:
    // ------------------------------------------------------------

    public void addPresentationContext(String abstractSyntaxUid, String transferSyntaxUid) {
        // Adds transferSyntaxUid to the list proposed for abstractSyntaxUid, creating the list on
        // first use, and ignores a pair already present. The calls (A, T1), (A, T2), (A, T1) leave
        // A -> [T1, T2], which associate sends as one presentation context.
        Vector transferSyntaxList = null;
        transferSyntaxList = (Vector)(requestedTransferSyntaxes.get(abstractSyntaxUid));
        if (transferSyntaxList == null) {
            transferSyntaxList = new Vector();
        }
        for (int i = 0; i < transferSyntaxList.size(); ++i) {
            String ts = (String)transferSyntaxList.elementAt(i);
            // Objects.equals also lets a null transfer syntax UID, which Vector accepts, be
            // recognised as a duplicate.
            if (Objects.equals(ts, transferSyntaxUid)) {
                return;
            }
        }
        transferSyntaxList.addElement(transferSyntaxUid);
        // Putting the same Vector back does nothing for an existing entry and is what stores a new
        // one.
        requestedTransferSyntaxes.put(abstractSyntaxUid, transferSyntaxList);
        return;
    }

    /**
     * Opens a blocking TCP connection and stores it in socket. Any failure, such as an unknown
     * host or a refused connection, is printed and returned as false, and socket keeps its
     * previous value.
     */
    public boolean connect(String host, int port) {
        try {
            socket = new Socket(host, port);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sends an ASSOCIATE_RQ proposing every pair collected by addPresentationContext and returns
     * true only when an ASSOCIATE_AC comes back and its parameters have been applied. The reply is
     * taken from pduQueue, so readPduLoop must already be reading this socket on another thread.
     * The send is given a 10000 ms limit. A failed send, a null reply or any reply type other than
     * 2 returns false.
     */
    public boolean associate(String targetAe) {
        AssociateRqPdu pdu = null;
        ApplicationContextItem app = null;
        PresentationContextItem ctx = null;
        AbstractSyntaxItem abs = null;
        TransferSyntaxItem syn = null;
        MaxLengthItem maxLength = null;
        ImplementationClassUidItem clsUid = null;
        ImplementationVersionItem implVersion = null;
        // Proposed context ids are odd and rise by two per abstract syntax, so three abstract
        // syntaxes get 1, 3 and 5. Which syntax gets which id follows Hashtable key order, which
        // is not insertion order.
        int contextId = 1;
        int waitResult = 0;

        calledAe = targetAe;
        // Here callingAe is the local title; applyNegotiatedParams replaces both titles from the
        // request after the accept arrives.
        callingAe = applicationEntity.getLocalAeTitle();

        pdu = new AssociateRqPdu(this);
        pdu.initialize();
        pdu.setCalledAeTitle(calledAe);
        pdu.setCallingAeTitle(callingAe);
        app = new ApplicationContextItem();
        app.initialize();
        app.setName(applicationEntity.getApplicationContextName());
        pdu.setApplicationContext(app);

        // Add presentation contexts (odd context ids):
        Enumeration enumeration = requestedTransferSyntaxes.keys();
        String key = null;
        for (; enumeration.hasMoreElements(); ) {
            key = (String)(enumeration.nextElement());
            Vector v = (Vector)(requestedTransferSyntaxes.get(key));
            ctx = new PresentationContextItem();
            ctx.initialize();
            ctx.setItemType(32);
            ctx.setContextId(contextId);
            contextId += 2;
            abs = new AbstractSyntaxItem();
            abs.setAbstractSyntaxType();
            abs.setUid(key);
            ctx.setAbstractSyntax(abs);
            // Every transfer syntax proposed for this abstract syntax goes into the same context,
            // in the order it was added.
            for (int i = 0; i < v.size(); ++i) {
                String tsUid = (String)(v.elementAt(i));
                syn = new TransferSyntaxItem();
                syn.initialize();
                syn.setUid(tsUid);
                ctx.addTransferSyntax(syn);
            }
            pdu.addPresentationContext(ctx);
        }

        // Set userinfo:
        UserInfoItem userInfo = new UserInfoItem();
        userInfo.reset();
        maxLength = new MaxLengthItem();
        maxLength.initialize();
        // Advertises localMaxPduLength, which is 32768 unless an earlier negotiation changed it.
        maxLength.setMaxLength(localMaxPduLength);
        clsUid = new ImplementationClassUidItem();
        clsUid.initialize();
        clsUid.setUid(applicationEntity.getImplementationClassUid());
        implVersion = new ImplementationVersionItem();
        implVersion.initialize();
        implVersion.setName(applicationEntity.getImplementationVersion());
        userInfo.setMaxLengthItem(maxLength);
        userInfo.setImplementationUidItem(clsUid);
        userInfo.setImplementationVersionItem(implVersion);
        pdu.setUserInfo(userInfo);

        // Send:
        waitResult = dataListener.enqueuePdu(pdu, true);
        // awaitPduResult receives the value returned by enqueuePdu and a 10000 ms limit. It yields
        // -1 on failure, and the request is then abandoned without reading any reply.
        waitResult = dataListener.awaitPduResult(waitResult, 10000L);
        if (waitResult == -1) {
            pdu = null;
            System.out.println("> Err 1");
            return false;
        }

        // Only type 2, ASSOCIATE_AC, counts as success. readPduLoop also queues ASSOCIATE_RJ (3)
        // and ABORT (7), and those end here as false.
        Pdu p = pduQueue.takeMessage(true);
        if (p == null || p.getPduType() != 2) {
            pdu = null;
            p = null;
            System.out.println("> Err 2");
            return false;
        }

        // The cast is guarded by the type check above. Presentation contexts in the AC are matched
        // to the request by position, so the request's order decides which abstract syntax each
        // accepted id gets.
        applyNegotiatedParams(pdu, (AssociateAcPdu)p);
        pdu = null;
        p = null;

        return true;
    }

    /**
     * Returns false when there is no socket or when close throws. On success it nulls socket, so
     * later release and abort calls return false. Closing a Java socket makes a read blocked in
     * readPduLoop or acceptAssociation throw, which ends that loop.
     */
    public boolean closeSocket() {
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
        }
        catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        socket = null;
        ServiceLocator.getLogger().info("UpperLayerManager", "Socket connection closed.");
        return true;
    }

    /**
     * Sends a RELEASE_RQ and returns true only if the next queued PDU is a RELEASE_RP (type 6). It
     * waits with awaitPdu rather than the time-limited awaitPduResult. The socket stays open, so
     * closeSocket must still be called.
     */
    public boolean release() {
        ReleaseRqPdu pdu = null;
        int waitResult = 0;

        if (socket == null) {
            return false;
        }
        pdu = new ReleaseRqPdu(this);
        pdu.initialize();

        // Send:
        waitResult = dataListener.enqueuePdu(pdu, true);
        waitResult = dataListener.awaitPdu(waitResult);
        if (waitResult == -1) {
            pdu = null;
            return false;
        }

        Pdu p = pduQueue.takeMessage(true);
        if (p == null || p.getPduType() != 6) {
            pdu = null;
            p = null;
            return false;
        }

        pdu = null;
        p = null;

        return true;
    }

    /**
     * Queues a default-initialized ABORT and waits for it, then returns true whatever awaitPdu
     * reports; only a missing socket gives false. No reply is read, because an ABORT gets no
     * answer.
     */
    public boolean abort() {
        AbortPdu pdu = null;
        int waitResult = 0;

        if (socket == null) {
            return false;
        }
        pdu = new AbortPdu(this);
        pdu.initialize();

        // Send:
        waitResult = dataListener.enqueuePdu(pdu, true);
        dataListener.awaitPdu(waitResult);

        return true;
    }

    /**
     * Requesting-side reader. It adopts s as the socket and decodes PDUs one at a time until end
     * of stream, an ABORT, a decode failure or an exception. Control PDUs (AC, RJ, release RQ/RP,
     * ABORT) go to pduQueue for associate and release to pick up. DATA_TF PDUs never reach the
     * queue; their fragments go straight to the DimseManager. The method returns normally in every
     * case and leaves the socket open.
     */
    public void readPduLoop(Socket s) {
        final int bufSize = 1024;
        int pduType = 0;
        int bytesRead = 0;
        String msg = "";
        // Only the first byte of this buffer is used, because each PDU is identified by one type
        // byte and its readFrom consumes the rest from ris.
        byte[] pduTypeBuf = new byte[bufSize];
        InputStream is = null;
        Pdu pdu = null;
        boolean loop = true;
        RecordingInputStream ris = null;

        try {
            socket = s;
            is = socket.getInputStream();
            ris = new RecordingInputStream(is);


            while (loop) {
                bytesRead = ris.read(pduTypeBuf, 0, 1);
                // End of stream means the peer closed; the method returns at once without logging.
                if (bytesRead == -1) {
                    return;
                }

                // Masking gives 0..255, so a byte such as 0x87 becomes 135 rather than a negative
                // int and falls to default.
                pduType = pduTypeBuf[0] & 0xFF;

                switch (pduType) {

                    case 0x02:  // ASSOCIATE_AC {
                        pdu = new AssociateAcPdu(this, pduType);
                        msg = "(Client) " + pdu.getName() + " PDU received.";
                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                        // On a decode failure, loop is cleared and continue jumps to the while
                        // test, so the reader stops without queuing a partly read PDU. The other
                        // control cases repeat this pattern.
                        if (pdu.readFrom(ris) == -1) {
                            msg = "(Client) Unable to decode " + pdu.getName() + " PDU.";
                            ServiceLocator.getLogger().info("UpperLayerManager", msg);
                            loop = false;
                            pdu = null;
                            continue;
                        }
                        // associate takes this AC from the queue.
                        pduQueue.enqueueMessage(pdu);
                        break;
                        // ASSOCIATE_AC }

                    case 0x03:  // ASSOCIATE_RJ {
                        pdu = new AssociateRjPdu(this, pduType);
                        msg = "(Client) " + pdu.getName() + " PDU received.";
                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                        if (pdu.readFrom(ris) == -1) {
                            msg = "(Client) Unable to decode " + pdu.getName() + " PDU.";
                            ServiceLocator.getLogger().error("UpperLayerManager", msg);
                            loop = false;
                            pdu = null;
                            continue;
                        }
                        pduQueue.enqueueMessage(pdu);
                        break;
                        // ASSOCIATE_RJ }

                    case 0x04:  // DATA {
                        pdu = new DataTfPdu(this, pduType);
                        msg = "(Client) " + pdu.getName() + " PDU received.";
                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                        if (pdu.readFrom(ris) == -1) {
                            msg = "(Client) Unable to decode " + pdu.getName() + " PDU.";
                            ServiceLocator.getLogger().error("UpperLayerManager", msg);
                            loop = false;
                            pdu = null;
                            continue;
                        }

                        // A listener failure clears loop and breaks only this for loop; the switch
                        // break below then ends the pass and the while test stops the reader. PDVs
                        // after a failed one are not delivered.
                        DataTfPdu dtPdu = (DataTfPdu)pdu;
                        for (int i = 0; i < dtPdu.getItemCount(); ++i) {

                            PresentationDataValue pdv = dtPdu.getItem(i);

                            // Non-last fragments go to decodeCommand or decodeDataSet, and only
                            // the last fragment's call, receiveCommand or receiveDataSet, carries
                            // the presentation context id. A command split over three PDVs
                            // therefore makes two decodeCommand calls and then one receiveCommand
                            // call.
                            if (pdv.isCommand()) {
                                byte[] fragBuf = pdv.getData();
                                if (pdv.isLast()) {
                                    if (listener.receiveCommand(fragBuf, 1,
                                            pdv.getContextId()) == -1) {
                                        ServiceLocator.getLogger().error("UpperLayerManager", "(Client) Unable to decode DIMSE message.");
                                        loop = false;
                                        break;
                                    }

                                } else {
                                    if (listener.decodeCommand(fragBuf, 1)
                                            == -1) {
                                        ServiceLocator.getLogger().error("UpperLayerManager", "(Client) Unable to decode DIMSE message.");
                                        loop = false;
                                        break;
                                    }

                                }
                            } else {
                                byte[] fragBuf = pdv.getData();
                                if (pdv.isLast()) {
                                    if (listener.receiveDataSet(fragBuf, 1,
                                            pdv.getContextId()) == -1) {
                                        ServiceLocator.getLogger().error("UpperLayerManager", "(Client) Unable to decode DIMSE message.");
                                        loop = false;
                                        break;
                                    }

                                } else {
                                    if (listener.decodeDataSet(fragBuf, 1)
                                            == -1) {
                                        ServiceLocator.getLogger().error("UpperLayerManager", "(Client) Unable to decode DIMSE message.");
                                        loop = false;
                                        break;
                                    }

                                }
                            }
                        }

                        pdu = null;
                        break;
                    // DATA }


                    case 0x05:  // RELEASE_RQ {
                        pdu = new ReleaseRqPdu(this, pduType);
                        msg = "(Client) " + pdu.getName() + " PDU received.";
                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                        if (pdu.readFrom(ris) == -1) {
                            msg = "(Client) Unable to decode " + pdu.getName() + " PDU.";
                            ServiceLocator.getLogger().error("UpperLayerManager", msg);
                            loop = false;
                            pdu = null;
                            continue;
                        }
                        pduQueue.enqueueMessage(pdu);
                        break;
                        // RELEASE_RQ }


                    case 0x06:  // RELEASE_RP {
                        pdu = new ReleaseRpPdu(this, pduType);
                        msg = "(Client) " + pdu.getName() + " PDU received.";
                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                        if (pdu.readFrom(ris) == -1) {
                            msg = "(Client) Unable to decode " + pdu.getName() + " PDU.";
                            ServiceLocator.getLogger().error("UpperLayerManager", msg);
                            loop = false;
                            pdu = null;
                            continue;
                        }
                        pduQueue.enqueueMessage(pdu);
                        break;
                        // RELEASE_RP }

                    case 0x07:  // ABORT {
                        // loop is cleared before decoding, so an ABORT ends the reader whether or
                        // not its body decodes; only a decoded one is logged and queued.
                        loop = false;
                        pdu = new AbortPdu(this, pduType);
                        msg = "(Client) " + pdu.getName() + " PDU received.";
                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                        if (pdu.readFrom(ris) == -1) {
                            msg = "(Client) Unable to decode " + pdu.getName() + " PDU.";
                            ServiceLocator.getLogger().error("UpperLayerManager", msg);
                            pdu = null;
                            continue;
                        }

                        msg = "  > Source: " + ((AbortPdu)pdu).getSource();
                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                        msg = "  > Reason/Diag.: " + ((AbortPdu)pdu).getReason();
                        ServiceLocator.getLogger().info("UpperLayerManager", msg);

                        pduQueue.enqueueMessage(pdu);
                        break;
                        // ABORT }

                    default:
                        // The unknown type is logged as a two-digit padded number, and the loop
                        // goes on to read the next byte as a new type.
                        msg = "(Client) Unknown PDU " + "(Type = " + NumberFormatter.formatPadded(pduType, 2) + " received.";
                        ServiceLocator.getLogger().error("UpperLayerManager", msg);
                        pdu = null;
                        break;
                }
            }
        } catch (Exception exc) {
            // Any I/O or decoding exception ends the reader. It is printed and logged but not
            // rethrown, so the caller sees the same normal return as at end of stream.
            exc.printStackTrace();
            ServiceLocator.getLogger().error("UpperLayerManager", "Exception: " + exc.toString() + " [" + exc.getMessage() + "]");
            bytesRead = 0;
        }
        pdu = null;
        is = null;
        return;
    }

    /**
     * Accepting-side session. It adopts s and runs the whole association on the calling thread,
     * using the read loop as the state machine. It waits for an ASSOCIATE_RQ under the ARTIM timer
     * and accepts it if reserveAssociation grants a slot. It then handles DATA_TF, RELEASE_RQ and
     * ABORT until the association ends. Outgoing PDUs go through dataListener, which must already
     * be set. Before returning, it drains the socket if the state is 13 and waits on both timers.
     */
    public void acceptAssociation(Socket s) {
        boolean loop = true;
        boolean associationReserved = false;
        int bytesRead = 0;
        String msg = "";
        AssociateRqPdu request = null;
        AssociateAcPdu accept = null;
        AssociateRjPdu reject = null;
        AbortPdu abort = null;
        ArtimTimer artim = null;
        ArtimTimer closeTimer = null;
        ReleaseRpPdu releaseRp = null;
        int waitResult = 0;
        byte[] b = new byte[1];
        int pduType = 0;
        PresentationDataValue pdv = null;
        // One timeout value serves both the initial ARTIM wait and every close timer started
        // below.
        long artimTimeout = applicationEntity.getArtimTimeout();
        String remoteAe = "";
        UserInfoItem userInfo = null;
        int assocResult = 0;

        abort = null;
        accept = null;
        associationReserved = false;
        pdv = null;
        remoteAe = "";
        abort = null;
        request = null;
        socket = s;

        RecordingInputStream ris = null;
        try {
            // If the stream cannot be obtained, the method returns before any timer starts or the
            // state changes.
            InputStream is = socket.getInputStream();
            ris = new RecordingInputStream(is);
        } catch (Exception e) {
            ServiceLocator.getLogger().error("UpperLayerManager", "Exception while getting input stream from socket: " + e.toString() + " [" + e.getMessage() + "]");
            return;
        }

        // The loop below only ever runs in state 2 or 6, because every transition to another state
        // also clears loop.
        state = 2;
        artim = new ArtimTimer("ARTIM", this);
        closeTimer = new ArtimTimer("CLOSE", this);
        // ARTIM runs until an ASSOCIATE_RQ or ABORT type byte arrives; what happens when it
        // expires is up to ArtimTimer, which is given this association.
        artim.startTimer(artimTimeout);
        DataTfPdu tfPdu = null;
        PresentationDataValue pdval = null;
        int contextId = 0;

        while (loop) {
            lastActivityTime = System.currentTimeMillis();

            try {
                // Only the type byte is read here; each PDU class's readFrom reads its own length
                // and body from ris.
                bytesRead = ris.read(b, 0, 1);
            } catch (Exception e) {
                aborted = true;
                artim.clearTimer();
                closeTimer.clearTimer();
                ServiceLocator.getLogger().error("UpperLayerManager", "Exception while reading PDU type from socket: " + e.toString() + " [" + e.getMessage() + "]");
                bytesRead = 0;
                if (associationReserved) {
                    associationReserved = false;
                    releaseAssociationSlot();
                }
                break;
            }
            // A return of 0 or -1 is handled like a read exception: timers are cleared, any
            // reserved slot is returned, and the loop is left with the state unchanged, so no
            // drain follows.
            if (bytesRead <= 0) {
                aborted = true;
                artim.clearTimer();
                closeTimer.clearTimer();
                ServiceLocator.getLogger().error("UpperLayerManager", "(Server) Socket Error on socket.");
                bytesRead = 0;
                if (associationReserved) {
                    associationReserved = false;
                    releaseAssociationSlot();
                }
                break;
            }
            pduType = b[0] & 0xFF;

            try {
                switch (state) {
                    /*
                     * ***********************************************
                     *          S T A T E   M A C H I N E
                     * ***********************************************
                     */

                    /* ASSOCIATION OPEN - WAITING FOR ASSOCIATE_RQ */
                    case 2:

                        switch (pduType) {
                            case 0x01:  // ASSOCIATE_RQ {
                                // Both timers stop as soon as the type byte shows a request,
                                // before its body is read.
                                artim.clearTimer();
                                closeTimer.clearTimer();

                                request = new AssociateRqPdu(this, pduType);
                                msg = "(Server) " + request.getName() + " PDU received.";
                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                if (request.readFrom(ris) == -1) {
                                    aborted = true;
                                    msg = "Unable to decode " + request.getName() + " PDU. Aborting association...";
                                    ServiceLocator.getLogger().error("UpperLayerManager", msg);
                                    sendAbort();
                                    loop = false;
                                    // State 13 plus a started close timer is the shutdown path
                                    // used throughout: the loop ends, and the code after it drains
                                    // the socket until the peer closes.
                                    state = 13;
                                    closeTimer.startTimer(artimTimeout);
                                    request = null;
                                    continue;
                                }

                                // Everything is ok
                                state = 3;
                                msg = "  > Protocol Version: " + request.getProtocolVersion();
                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                msg = "  > Calling AE: " + request.getCallingAeTitle();
                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                msg = "  > Called AE: " + request.getCalledAeTitle();
                                ServiceLocator.getLogger().info("UpperLayerManager", msg);

                                ApplicationContextItem app = request.getApplicationContext();
                                if (app != null) {
                                    msg = "  > Application context name: " + app.getName();
                                    ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                }

                                // Show user information:
                                userInfo = request.getUserInfo();
                                if (userInfo != null) {
                                    if (userInfo.getMaxLengthItem() != null) {
                                        int mls = userInfo.getMaxLengthItem().getMaxLength();
                                        msg = "  > Max PDU value length: " + mls;
                                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                    }
                                    if (userInfo.getImplementationVersionItem() != null) {
                                        String implVNameS = userInfo.getImplementationVersionItem().getName();
                                        msg = "  > Implementation version name: " + implVNameS;
                                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                    }
                                    if (userInfo.getImplementationUidItem() != null) {
                                        String implUidS = userInfo.getImplementationUidItem().getUid();
                                        msg = "  > Implementation class UID: " + implUidS;
                                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                    }
                                }

                                // >> Determine whether this is a valid associate request...

                                remoteAe = "";
                                if (request != null) {
                                    remoteAe = request.getCallingAeTitle().trim();
                                }

                                // Only a result of 1 accepts. Any other value, such as -2 when the
                                // class-wide limit is reached, takes the reject branch, where no
                                // slot was taken.
                                int asres = reserveAssociation();
                                if (asres == 1) {
                                    // createAcceptResponse answers the proposed contexts and
                                    // advertises localMaxPduLength. The negotiated parameters are
                                    // applied before the accept is sent, so the context tables are
                                    // filled before the peer can send its first DATA_TF.
                                    accept = request.createAcceptResponse(applicationEntity.getApplicationContextName(),
                                            localMaxPduLength, applicationEntity.getImplementationClassUid(),
                                            applicationEntity.getImplementationVersion());
                                    applyNegotiatedParams(request, accept);
                                    waitResult = dataListener.enqueuePdu(accept, true);
                                    waitResult = dataListener.awaitPdu(waitResult);
                                    if (waitResult == -1) {
                                        aborted = true;
                                        sendAbort();
                                        // The slot was reserved just above, but
                                        // associationReserved is not set yet, so it is returned
                                        // here directly.
                                        releaseAssociationSlot();
                                        loop = false;
                                        state = 13;
                                        closeTimer.startTimer(artimTimeout);
                                        accept = null;
                                    } else {

                                        // Write protocol version:
                                        msg = "  > Protocol Version: " + accept.getProtocolVersion();
                                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                        msg = "  > Calling AE: " + accept.getCallingAeTitle();
                                        ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                        msg = "  > Called AE: " + accept.getCalledAeTitle();
                                        ServiceLocator.getLogger().info("UpperLayerManager", msg);

                                        accept = null;
                                        state = 6;
                                        // From here on, a read error or exception returns the slot
                                        // through this flag.
                                        associationReserved = true;
                                        ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association accepted.");
                                    }
                                    request = null;

                                } else {

                                    aborted = true;
                                    if (asres == -2) {
                                        ServiceLocator.getLogger().warn("UpperLayerManager", "(Server) Association limit reached. Rejecting association...");
                                    } else if (asres == -1) {
                                        ServiceLocator.getLogger().warn("UpperLayerManager", "(Server) Database disconnected. Rejecting association...");
                                    } else if (asres == -3) {
                                        msg = "(Server) Unknown DICOM device (" + remoteAe + "). Rejecting association...";
                                        ServiceLocator.getLogger().warn("UpperLayerManager", msg);
                                    }
                                    // The reject uses fixed result, source and reason codes
                                    // whatever cause was logged above.
                                    reject = new AssociateRjPdu(this);
                                    reject.initialize();
                                    reject.setResult(2);
                                    reject.setSource(3);
                                    reject.setReason(2);

                                    // Send it:
                                    waitResult = dataListener.enqueuePdu(
                                            reject, true);
                                    waitResult = dataListener.awaitPdu(waitResult);
                                    // Whether or not the reject is sent, the association ends in
                                    // state 13; a failed send is followed by an ABORT.
                                    if (waitResult == -1) {
                                        reject = null;
                                        sendAbort();
                                        loop = false;
                                        state = 13;
                                        closeTimer.startTimer(artimTimeout);
                                    } else {
                                        reject = null;
                                        loop = false;
                                        state = 13;
                                        closeTimer.startTimer(artimTimeout);
                                        ServiceLocator.getLogger().warn("UpperLayerManager", "(Server) Association rejected.");
                                    }
                                }
                                break;
                            // }

                            case 0x07:  // ABORT {
                                // An ABORT arrives before any slot is reserved. State 1 rather
                                // than 13 means the code after the loop skips draining.
                                aborted = true;
                                artim.clearTimer();
                                closeTimer.clearTimer();

                                abort = new AbortPdu(this, pduType);
                                msg = "(Server) " + abort.getName() + " PDU received.";
                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                if (abort.readFrom(ris) == -1) {
                                    msg = "(Server) Unable to decode " + abort.getName() + " PDU.";
                                    ServiceLocator.getLogger().error("UpperLayerManager", msg);

                                } else {
                                    msg = "  > Source: " + abort.getSource();
                                    ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                    msg = "  > Reason/Diag.: " + abort.getReason();
                                    ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                }
                                loop = false;
                                state = 1;
                                abort = null;
                                break;
                            // }

                            default:
                                // Any other PDU type while waiting for a request is answered with
                                // an ABORT built here with source and reason set to 0, not through
                                // sendAbort. The body of the unexpected PDU is not read.
                                aborted = true;
                                ServiceLocator.getLogger().error("UpperLayerManager", "(Server) Unexpected or invalid PDU received.");
                                artim.clearTimer();
                                abort = new AbortPdu(this);
                                abort.initialize();
                                abort.setSource(0);
                                abort.setReason(0);
                                waitResult = dataListener.enqueuePdu(abort, true);
                                dataListener.awaitPdu(waitResult);
                                loop = false;
                                state = 13;
                                closeTimer.startTimer(artimTimeout);
                                break;
                        }
                        break;

                    /* ASSOCIATION ESTABLISHED */
                    // Handle P-DATA, release and abort requests
                    case 6:
                        // Cleared on each pass so nothing from an earlier DATA_TF carries over.
                        tfPdu = null;
                        pdval = null;
                        contextId = 0;

                        switch (pduType) {
                            // DATA_TF {
                            case 0x04:
                                tfPdu = new DataTfPdu(this, pduType);
                                msg = "(Server) " + tfPdu.getName() + " PDU received.";
                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                if (tfPdu.readFrom(ris) == -1) {
                                    aborted = true;
                                    msg = "(Server) Unable to decode " + tfPdu.getName() + " PDU. Aborting association...";
                                    ServiceLocator.getLogger().error("UpperLayerManager", msg);
                                    sendAbort();
                                    loop = false;
                                    state = 13;
                                    closeTimer.startTimer(artimTimeout);
                                    releaseAssociationSlot();
                                    ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association aborted.");

                                } else {

                                    state = 6;

                                    // Each PDV is routed by its control flags as in readPduLoop. A
                                    // listener failure aborts, returns the slot and breaks out of
                                    // this for loop, skipping the remaining PDVs.
                                    for (int i = 0; i < tfPdu.getItemCount(); ++i) {
                                        pdval = tfPdu.getItem(i);
                                        if (pdval.isCommand()) {
                                            byte[] fragBuf = pdval.getData();
                                            int fragBufLen = pdval.getItemLength() - 2;
                                            if (pdval.isLast()) {
                                                msg = "(Server)   > COMMAND fragment [LAST, item length = " + pdval.getItemLength() + "]";
                                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                                if (listener.receiveCommand(fragBuf, 1,
                                                        pdval.getContextId()) == -1) {
                                                    aborted = true;
                                                    ServiceLocator.getLogger().error("UpperLayerManager", "(Server) Unable to decode DIMSE Message. Aborting association...");
                                                    sendAbort();
                                                    loop = false;
                                                    state = 13;
                                                    closeTimer.startTimer(artimTimeout);
                                                    releaseAssociationSlot();
                                                    ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association aborted.");
                                                    break;
                                                }
                                            } else {
                                                msg = "(Server)   > COMMAND fragment [item length = " + pdval.getItemLength() + "]";
                                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                                if (listener.decodeCommand(fragBuf, 1) == -1) {
                                                    aborted = true;
                                                    ServiceLocator.getLogger().error("UpperLayerManager", "(Server) Unable to decode DIMSE Message. Aborting association...");
                                                    sendAbort();
                                                    loop = false;
                                                    state = 13;
                                                    closeTimer.startTimer(artimTimeout);
                                                    releaseAssociationSlot();
                                                    ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association aborted.");
                                                    break;
                                                }
                                            }
                                        } else {
                                            byte[] fragBuf = pdval.getData();
                                            int fragBufLen = pdval.getItemLength() - 2;
                                            if (pdval.isLast()) {
                                                msg = "(Server)   > DATA fragment [LAST, item length = " + pdval.getItemLength() + "]";
                                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                                if (listener.receiveDataSet(fragBuf, 1,
                                                        pdval.getContextId()) == -1) {
                                                    aborted = true;
                                                    ServiceLocator.getLogger().error("UpperLayerManager", "(Server) Unable to decode DIMSE Message. Aborting association...");
                                                    sendAbort();
                                                    loop = false;
                                                    state = 13;
                                                    closeTimer.startTimer(artimTimeout);
                                                    releaseAssociationSlot();
                                                    ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association aborted.");
                                                    break;
                                                }
                                            } else {
                                                msg = "(Server)   > DATA fragment [item length = " + pdval.getItemLength() + "]";
                                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                                if (listener.decodeDataSet(fragBuf, 1) == -1) {
                                                    aborted = true;
                                                    ServiceLocator.getLogger().error("UpperLayerManager", "(Server) Unable to decode DIMSE Message. Aborting association...");
                                                    sendAbort();
                                                    loop = false;
                                                    state = 13;
                                                    closeTimer.startTimer(artimTimeout);
                                                    releaseAssociationSlot();
                                                    ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association aborted.");
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                tfPdu = null;
                                break;
                                // }

                            // RELEASE_RQ {
                            case 0x05:
                                // aborted is set even on this orderly path, so it marks any end of
                                // the server loop, not only an abort.
                                aborted = true;
                                ReleaseRqPdu releaseRq = new ReleaseRqPdu(this, pduType);
                                msg = "(Server) " + releaseRq.getName() + " PDU received.";
                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                if (releaseRq.readFrom(ris) == -1) {
                                    msg = "(Server) Unable to decode " + releaseRq.getName() + " PDU. Aborting association...";
                                    ServiceLocator.getLogger().error("UpperLayerManager", msg);
                                    sendAbort();
                                    loop = false;
                                    state = 13;
                                    closeTimer.startTimer(artimTimeout);
                                    releaseRq = null;
                                    ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association aborted.");

                                } else {

                                    // State 8 covers sending the RELEASE_RP. Whether or not the
                                    // send succeeds, the association moves to 13 and the tail
                                    // waits for the peer to close.
                                    state = 8;
                                    releaseRp = new ReleaseRpPdu(this);
                                    releaseRp.initialize();
                                    waitResult = dataListener.enqueuePdu(releaseRp, true);
                                    waitResult = dataListener.awaitPdu(waitResult);
                                    if (waitResult == -1) {
                                        sendAbort();
                                        loop = false;
                                        state = 13;
                                        closeTimer.startTimer(artimTimeout);
                                        ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association aborted.");
                                    } else {
                                        loop = false;
                                        state = 13;
                                        closeTimer.startTimer(artimTimeout);
                                        ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association released.");
                                    }
                                    releaseRp = null;
                                }
                                // The slot is returned on every release outcome, including a
                                // RELEASE_RQ whose body failed to decode.
                                releaseAssociationSlot();
                                break;
                            // }

                            // ABORT {
                            case 0x07:
                                // A decoded peer ABORT sets state 1, so no drain follows; an
                                // undecodable one is answered with our own ABORT and moves to 13.
                                // Both outcomes return the slot.
                                aborted = true;
                                abort = new AbortPdu(this, pduType);
                                msg = "(Server) " + abort.getName() + " PDU received.";
                                ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                if (abort.readFrom(ris) == -1) {
                                    msg = "(Server) Unable to decode " + abort.getName() + " PDU. Aborting association...";
                                    ServiceLocator.getLogger().error("UpperLayerManager", msg);
                                    sendAbort();
                                    loop = false;
                                    state = 13;
                                    closeTimer.startTimer(artimTimeout);
                                    ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association aborted.");

                                } else {
                                    msg = "  > Source: " + abort.getSource();
                                    ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                    msg = "  > Reason/Diag.: " + abort.getReason();
                                    ServiceLocator.getLogger().info("UpperLayerManager", msg);
                                    loop = false;
                                    state = 1;
                                    ServiceLocator.getLogger().info("UpperLayerManager", "(Server) Association aborted (on SCU request).");
                                }
                                abort = null;
                                releaseAssociationSlot();
                                break;
                            // }

                            default:
                                // Any other type in the established state is answered with an
                                // ABORT with source 2 and reason 0; the flag is cleared and the
                                // slot returned before the loop ends.
                                aborted = true;
                                ServiceLocator.getLogger().error("UpperLayerManager", "(Server) Unexpected or invalid PDU received. Aborting association...");
                                abort = new AbortPdu(this);
                                abort.initialize();
                                abort.setSource(2);
                                abort.setReason(0);
                                waitResult = dataListener.enqueuePdu(abort, true);
                                dataListener.awaitPdu(waitResult);
                                loop = false;
                                state = 13;
                                closeTimer.startTimer(artimTimeout);
                                associationReserved = false;
                                releaseAssociationSlot();
                        }
                        break;
                }

            } catch (Throwable e) {
                // Any Throwable from decoding, sending or the listener stops the loop and returns
                // a reserved slot. That includes a request without a user-info max-length item,
                // which applyNegotiatedParams reads unchecked. state keeps whatever value it had
                // when the throw happened.
                e.printStackTrace();
                ServiceLocator.getLogger().error("UpperLayerManager", "Generic exception in the PDU decoding loop: " + e.toString() + " [" + e.getMessage() + "]");
                aborted = true;
                loop = false;
                if (associationReserved) {
                    associationReserved = false;
                    releaseAssociationSlot();
                }

            }
        }

        request = null;
        accept = null;
        reject = null;
        abort = null;

        // Wait for association to close: drain the input until the peer disconnects
        if (state == 13) {
            // Reads and discards bytes until the peer closes or the read fails, then clears the
            // close timer. A peer that never closes leaves this read blocked while the close timer
            // started on entering state 13 runs.
            try {
                while (ris.read(b, 0, 1) > 0) {
                }
                closeTimer.clearTimer();
            } catch (Exception ex) {
                closeTimer.clearTimer();
            }
        }

        // Every path through the loop reaches this point, including peer aborts and read errors,
        // so both timers are awaited even when they were already cleared.
        closeTimer.awaitExpiry();
        artim.awaitExpiry();

        return;
    }

    /**
     * Queues a default-initialized ABORT through dataListener and waits for the send. The result
     * is ignored and neither state nor the slot count changes, so callers set state 13 and return
     * slots themselves.
     */
    public void sendAbort() {
        AbortPdu abort = new AbortPdu(this);
        abort.initialize();
        int waitResult = dataListener.enqueuePdu(abort, true);
        dataListener.awaitPdu(waitResult);
        return;
    }

    /**
     * Pairs the i-th accepted context with the i-th requested one, so the accept must list its
     * contexts in request order and no more of them than the request has. For each result of 0 it
     * records id -> requested abstract syntax UID and id -> TransferSyntax.idOf of the accepted
     * context's first transfer syntax. Other results leave no entry. For example, with request
     * contexts 1 (A) and 3 (B) and results 0 and non-zero, only 1 -> A is stored.
     */
    public void recordPresentationContexts(AssociateRqPdu request, AssociateAcPdu accept) {
        PresentationContextItem rqCtx = null;
        PresentationContextItem asCtx = null;
        AbstractSyntaxItem abs = null;
        TransferSyntaxItem agreedSyntax = null;
        Vector v = null;
        String trl = "";

        for (int i = 0; i < accept.getPresentationContextCount(); ++i) {
            rqCtx = request.getPresentationContext(i);
            asCtx = accept.getPresentationContext(i);
            abs = rqCtx.getAbstractSyntax();
            // Record accepted contexts
            if (asCtx.getResult() == 0) {
                agreedSyntax = asCtx.getTransferSyntax(0);
                // The abstract syntax comes from the request's context at the same position.
                // Hashtable rejects null values, so every stored UID is non-null.
                abstractSyntaxes.put(new Integer(asCtx.getContextId()), abs.getUid());
                transferSyntaxes.put(new Integer(asCtx.getContextId()),
                        new Integer(TransferSyntax.idOf(agreedSyntax.getUid())));
            } else if (asCtx.getResult() == 4) {
                // Not recorded
            }
        }
        return;
    }

    /**
     * Copies the AE titles, application context names, max PDU lengths and implementation UID and
     * version from a request/accept pair, then records the accepted presentation contexts. A null
     * argument makes it a no-op. Both PDUs must carry user info with a max-length item, because
     * those are read without null checks; the implementation items are optional.
     */
    public void applyNegotiatedParams(AssociateRqPdu request, AssociateAcPdu accept) {
        PresentationContextItem actx = null;
        int reqMaxPDU = 0;
        int acMaxPDU = 0;

        if (request == null || accept == null) {
            request = null;
            accept = null;
            return;
        }

        callingAe = request.getCallingAeTitle();
        callingAe = callingAe.trim();
        calledAe = request.getCalledAeTitle();
        calledAe = calledAe.trim();

        if (request.getApplicationContext() != null) {
            applicationContextName = request.getApplicationContext().getName();
        }
        if (accept.getApplicationContext() != null) {
            responseAppContextName = accept.getApplicationContext().getName();
        }

        // The requestor flag chooses which PDU's limit becomes peerMaxPduLength and which becomes
        // localMaxPduLength.
        if (requestor) {
            peerMaxPduLength = request.getUserInfo().getMaxLengthItem().getMaxLength();
            localMaxPduLength = accept.getUserInfo().getMaxLengthItem().getMaxLength();
        } else {
            localMaxPduLength = request.getUserInfo().getMaxLengthItem().getMaxLength();
            peerMaxPduLength = accept.getUserInfo().getMaxLengthItem().getMaxLength();
        }

        // A peer limit of 6 or less becomes 32768. sendCommand and sendData move at most
        // peerMaxPduLength - 6 bytes per fragment, so a limit of 6 would copy nothing and never
        // advance; a negotiated 0 also becomes 32768.
        if (peerMaxPduLength <= 6) {
            peerMaxPduLength = 32768;
        }
        // The local limit only needs to be positive, so 0 or a negative value becomes 32768.
        if (localMaxPduLength <= 0) {
            localMaxPduLength = 32768;
        }

        if (request.getUserInfo().getImplementationUidItem() != null) {
            remoteImplClassUid = request.getUserInfo().getImplementationUidItem().getUid();
        }
        if (accept.getUserInfo().getImplementationUidItem() != null) {
            localImplClassUid = accept.getUserInfo().getImplementationUidItem().getUid();
        }

        if (request.getUserInfo().getImplementationVersionItem() != null) {
            remoteImplVersionName = request.getUserInfo().getImplementationVersionItem().getName();
        }
        if (accept.getUserInfo().getImplementationVersionItem() != null) {
            localImplVersionName = accept.getUserInfo().getImplementationVersionItem().getName();
        }

        // Record presentation contexts:
        recordPresentationContexts(request, accept);
        return;
    }

    /**
     * Returns the TransferSyntax id agreed for a context, or 65535 for an id that was not accepted
     * or not yet negotiated.
     */
    public int getTransferSyntaxId(int presentationContextId) {
        // Keys are boxed Integers, as recordPresentationContexts stores them, so the lookup boxes
        // the int to find an equal key.
        Integer id = (Integer)transferSyntaxes.get(new Integer(presentationContextId));
        if (id == null) {
            return 65535;
        }
        return id.intValue();
    }

    public int getState() {
        return state;
    }

    /**
     * Splits a DIMSE command into fragments of at most peerMaxPduLength - 6 bytes and writes each
     * as its own single-PDV DATA_TF PDU directly to the socket, bypassing dataListener. Returns
     * the sum of the bytes written, or -1 if a write fails or throws; fragments already written
     * stay sent. Empty data writes nothing and returns 0.
     */
    public int sendCommand(byte[] data, int presentationContextId) {
        int sentBytes = 0;
        OutputStream os = null;
        DataTfPdu tfPdu = null;
        DataTfPdu outPdu = null;
        PresentationDataValue pdval = null;
        byte[] fragBuf = null;
        byte[] fragBuf2 = null;
        int copyBytes = 0;
        int totalSent = 0;
        try {
            // A null socket throws here, and the failure is returned as -1.
            os = socket.getOutputStream();
            for (int sent = 0; sent < data.length; ) {
                copyBytes = 0;
                // Each fragment's first byte is the message control header: 0x01 marks a command
                // fragment with more to follow, 0x03 the last one. With peerMaxPduLength 32768
                // each fragment holds 32762 bytes, so 70000 bytes go out as 32762, 32762 and 4476.
                if (data.length - sent <= peerMaxPduLength - 6) {
                    // last fragment
                    fragBuf = new byte[data.length - sent + 1];
                    fragBuf[0] = 0x03;

                } else {
                    fragBuf = new byte[peerMaxPduLength - 6 + 1];
                    fragBuf[0] = 0x01;
                }
                copyBytes = 0;
                // Copies one payload byte at a time behind the header byte until the fragment is
                // full or the data runs out. sent advances here, not in the for header.
                while (sent < data.length && copyBytes < peerMaxPduLength - 6) {
                    fragBuf[1 + copyBytes] = data[sent];
                    ++sent;
                    ++copyBytes;
                }
                pdval = new PresentationDataValue();
                pdval.setData(fragBuf);
                pdval.setContextId(presentationContextId);
                outPdu = new DataTfPdu(this);
                outPdu.initialize();
                outPdu.addItem(pdval);
                sentBytes = 0;
                // writeTo's return value is added to the total as the PDU's byte count, and -1
                // stops the method at once.
                sentBytes = outPdu.writeTo(os);
                if (sentBytes == -1) {
                    return -1;
                }
                totalSent += sentBytes;
                fragBuf = null;
                fragBuf2 = null;
                pdval = null;
                outPdu = null;
            }
            tfPdu = null;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
        tfPdu = null;
        pdval = null;
        fragBuf = null;
        fragBuf2 = null;
        outPdu = null;
        return totalSent;
    }

    /**
     * Fragments a data set the same way as sendCommand, but headers 0x00 (more to follow) and 0x02
     * (last) mark data-set fragments. presentationContextId is written as given, without checking
     * it against the negotiated contexts.
     */
    public int sendData(byte[] data, int presentationContextId) {
        int sentBytes = 0;
        OutputStream os = null;
        DataTfPdu tfPdu = null;
        DataTfPdu outPdu = null;
        PresentationDataValue pdval = null;
        byte[] fragBuf = null;
        byte[] fragBuf2 = null;
        int copyBytes = 0;
        int totalSent = 0;
        try {
            os = socket.getOutputStream();

            for (int sent = 0; sent < data.length; ) {
                copyBytes = 0;

                // With a limit of 16384, 16378 payload bytes fit per fragment. A 16378-byte data
                // set is one 0x02 fragment, while 16379 bytes become a full 0x00 fragment plus a
                // 1-byte 0x02 fragment.
                if (data.length - sent <= peerMaxPduLength - 6) {
                    // last fragment
                    fragBuf = new byte[data.length - sent + 1];
                    fragBuf[0] = 0x02;

                } else {
                    fragBuf = new byte[peerMaxPduLength - 6 + 1];
                    fragBuf[0] = 0x00;
                }

                copyBytes = 0;

                while (sent < data.length && copyBytes < peerMaxPduLength - 6) {
                    fragBuf[1 + copyBytes] = data[sent];
                    ++sent;
                    ++copyBytes;
                }

                pdval = new PresentationDataValue();
                pdval.setData(fragBuf);
                pdval.setContextId(presentationContextId);

                outPdu = new DataTfPdu(this);
                outPdu.initialize();
                outPdu.addItem(pdval);

                sentBytes = 0;
                sentBytes = outPdu.writeTo(os);
                if (sentBytes == -1) {
                    return -1;
                }
                totalSent += sentBytes;

                fragBuf = null;
                fragBuf2 = null;
                pdval = null;
                outPdu = null;
            }

            tfPdu = null;

        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }

        tfPdu = null;
        pdval = null;
        fragBuf = null;
        fragBuf2 = null;
        outPdu = null;
        return totalSent;
    }

    // Match both transfer syntax UID and abstract syntax UID:
    public int findContextIdForSyntaxes(String abstractSyntaxUid, String transferSyntaxUid) {
        // Scans the accepted contexts for one with this abstract syntax whose agreed transfer
        // syntax, mapped back through TransferSyntax.uidOf, equals transferSyntaxUid. Returns that
        // context's id, or -1 if none matches. When several contexts match both, Hashtable order
        // decides which id is returned.
        String absUid = "";
        Integer contextId = null;
        Enumeration enumeration = abstractSyntaxes.keys();
        for (; enumeration.hasMoreElements(); ) {
            contextId = (Integer)(enumeration.nextElement());
            absUid = (String)(abstractSyntaxes.get(contextId));
            if (absUid.equals(abstractSyntaxUid)) {
                if (TransferSyntax.uidOf(getTransferSyntaxId(contextId.intValue())).equals(transferSyntaxUid)) {
                    return contextId.intValue();
                }
            }
        }
        return -1;
    }

    /**
     * Returns the id of some accepted context for this abstract syntax, whatever its transfer
     * syntax, or -1 if there is none. When several contexts share the abstract syntax, Hashtable
     * order picks one, so findContextIdForSyntaxes is the one to use when the transfer syntax
     * matters.
     */
    public int findContextIdForAbstractSyntax(String abstractSyntaxUid) {
        String absUid = "";
        Integer contextId = null;
        Enumeration enumeration = abstractSyntaxes.keys();
        for (; enumeration.hasMoreElements(); ) {
            contextId = (Integer)(enumeration.nextElement());
            absUid = (String)(abstractSyntaxes.get(contextId));
            if (absUid.equals(abstractSyntaxUid)) {
                return contextId.intValue();
            }
        }
        return -1;
    }
}
