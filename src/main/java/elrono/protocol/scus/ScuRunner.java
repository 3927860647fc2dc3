/*
 * Holds the connection settings for an SCU run and wires up the protocol objects it uses. The
 * constructor chains a SopList into a DimseManager, and that manager into an Association that does
 * not save to disk. The run method records the thread executing it. It then marks the run finished
 * under the shared lock and wakes every thread waiting on that lock.
 */
package elrono.protocol.scus;

import elrono.AppSettings;
import elrono.progress.ProgressListener;
import elrono.protocol.association.Association;
import elrono.protocol.association.DimseManager;
import elrono.protocol.session.Receiver;
import elrono.protocol.session.Sender;
import elrono.protocol.sop.SopList;

public class ScuRunner implements Runnable {

    protected String calledAe;

    protected String callingAe;

    protected String host = "localhost";

    protected int port = 104;

    /**
     * Stage of the run, counting down from 6 (connecting) to 0 (finished normally).
     */
    protected int state = 6;

    protected ProgressListener progressListener = null;

    protected int retries = 6;

    protected boolean finished = false;
    protected final Object lock = new Object();

    protected Association association = null;

    protected DimseManager pduBuffer = null;

    protected SopList sopList = null;

    protected Receiver procStepInfo = null;

    protected Sender scuHandler = null;

    protected Thread worker = null;


    /**
     * Order matters here: the DimseManager is built around the SopList, and the Association around
     * the DimseManager, so each must exist before the next is created.
     */
    public ScuRunner(AppSettings settings) {
        sopList = new SopList();
        pduBuffer = new DimseManager(sopList);

        boolean saveToDisk = false;
        association = new Association(settings, pduBuffer, saveToDisk);
    }


    public void setHost(String host) {
        this.host = host;
    }

    public void setCalledAeTitle(String calledae) {
        this.calledAe = calledae;
    }

    public void setCallingAe(String callingae) {
        this.callingAe = callingae;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 0 once a run has ended normally; otherwise the stage at which it stopped.
     */
    public int getStatus() {
        return state;
    }

    public int getRetries() {
        return retries;
    }

    @Override
    public void run() {
        // Assigned before the synchronized block, so a thread woken by notifyAll, having
        // reacquired the lock, already sees worker set.
        worker = Thread.currentThread();

        // wake up threads waiting on this runner
        synchronized (lock) {
            finished = true;
            lock.notifyAll();
        }
    }

}
