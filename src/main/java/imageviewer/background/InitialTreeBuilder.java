/*
 * Downloads an XML tree description from the configured local host address and loads it into the
 * session cache. It hands itself to the cache's loadTree as the RecordLabeler. run does nothing
 * when the address is empty. Otherwise it adds the authentication token and client session ID
 * unless a token parameter is already present, fetches the bytes, then parses and loads them.
 * Cancellation sets a stop flag, interrupts the worker thread and fires the finished event itself.
 * run checks the flag once, after the fetch. label turns each record into a retrieval URL by
 * adding whichever session and AE title parameters are missing.
 */
package imageviewer.background;

import imageviewer.ImageViewer;
import imageviewer.ObservableWorker;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.DebugLog;
import elrono.dicom2.Record;
import elrono.dicom2.RecordLabeler;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.net.Strings;
import elrono.util.XmlUtil;
import elrono.resources.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;

public class InitialTreeBuilder extends ObservableWorker implements RecordLabeler {
    private long startTime = 0;
    private ImageViewer viewer = null;
    /**
     * Set by cancel and read by isCancelled. run clears it, so a builder cancelled earlier can be
     * run again.
     */
    private boolean stopped = false;

    public InitialTreeBuilder(ImageViewer viewer) {
        super();
        this.viewer = viewer;
    }

    @Override
    public String getName() {
        return "BuildInitialTreeHelper";
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void cancel() {
        // The flag is set before interrupting, so run sees the cancellation even if the blocking
        // fetch ignores the interrupt.
        stopped = true;
        try {
            Thread t = getThread();
            if (t != null && t.isAlive()) {
                t.interrupt();
            }
        } catch (Throwable t) {
            // Ignore
        }
        // cancel sends the finished event itself. run skips its own finished event once the flag
        // is set, so only one is sent.
        fireFinishedEvent(this, ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.scanning"));
    }

    @Override
    public boolean isCancelled() {
        return stopped;
    }

    /**
     * Elapsed milliseconds since run began. Before run it equals the current epoch time, because
     * startTime is 0.
     */
    @Override
    public long getStartTime() {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public long getElapsedTime() {
        return -1;
    }

    @Override
    public int getProgress() {
        return 999999999;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        super.thread = Thread.currentThread();
        stopped = false;

        // With an empty address run returns at once and fires no progress or finished event.
        if (ServerSettings.getInstance().localHostAddress.length() > 0) {
            fireProgressEvent(this, 999999999, ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.scanning"));

            String libUrl = ServerSettings.getInstance().localHostAddress;
            try {
                if (!(ServerSettings
                        .getInstance()
                        .localHostAddress
                        .contains("?AuthenticationToken=") || ServerSettings
                        .getInstance().localHostAddress
                        .contains("&AuthenticationToken="))) {
                    // The separator depends on whether the address already has a query string: "&"
                    // if it does, "?" if not.
                    if (ServerSettings.getInstance().localHostAddress.indexOf("?") != -1) {
                        libUrl += "&";
                    } else {
                        libUrl += "?";
                    }

                    libUrl += "AuthenticationToken="
                            + URLEncoder.encode(ViewerSession.getInstance()
                                    .getSessionInfo().getAuthenticationToken(),
                                    "UTF-8")
                            + "&CliSessID="
                            + URLEncoder.encode(ViewerSession.getInstance()
                                    .getSessionInfo().getClientSessionId(),
                                    "UTF-8");
                }
            } catch (Exception e) {
                // The fetch below still runs with whatever libUrl holds at this point.
                e.printStackTrace();
            }
            // Blocks until the download returns. Cancellation is only checked after it.
            byte[] libFile = Strings.fetchUrl(libUrl);
            if (isCancelled()) {
                // A cancelled build marks the whole session as closing and returns without parsing
                // or firing an event.
                ViewerSession.getInstance().closing = true;
                DebugLog.log(viewer,
                        "Exiting tree building thread (BuildInitialTreeHelper)");
                return;
            }

            try {
                DocumentBuilder builder = XmlUtil.getDocumentBuilder();

                ByteArrayInputStream input = new ByteArrayInputStream(libFile);
                Document doc = builder.parse(input);
                // loadTree receives this object as its RecordLabeler.
                ViewerSession.getInstance().getCache().loadTree(doc, this);

                input.close();
            } catch (Exception e) {
                // Parse or load errors are printed only. Unless cancelled, the finished event
                // below still fires.
                e.printStackTrace();
            }

            // Skipped after cancel, because cancel already fired the finished event.
            if (!isCancelled()) {
                fireFinishedEvent(this,
                        ServiceLocator.getResources().getString(
                                "mainStatusAndProgrPanel.status.scanning"));
            }
        }
    }

    /**
     * Builds the retrieval URL for the specified record, adding the session
     * and AE title parameters that are missing. Returns an empty string when
     * the URL cannot be built.
     */
    @Override
    public String label(Record r, String studyUid, String seriesUid,
            String sopUid) {
        // Stays empty when building fails, because the catch at the end resets it.
        String labeledUrl = "";
        String url = r.getUrl();
        String exists = "";
        Study study = null;

        // The study is found only when the record's parent is a Series whose parent is a Study.
        // Without it, the AE title parameters are not added.
        if (r.getParent() != null && r.getParent() instanceof Series) {
            Series series = (Series) r.getParent();

            if (series.getParent() != null
                    && series.getParent() instanceof Study) {
                study = (Study) series.getParent();
            }
        }

        try {
            if (url.length() == 0) {
                if (ServerSettings.getInstance().moveDestinationAeTitle
                        .indexOf("?") != -1) {
                    url = ServerSettings.getInstance().moveDestinationAeTitle
                            + "&";
                } else {
                    url = ServerSettings.getInstance().moveDestinationAeTitle
                            + "?";
                }
                labeledUrl = url;
                // The SOP UID is appended as given, while the UIDs added further on are
                // URL-encoded.
                labeledUrl += "SOPInstanceUID=" + sopUid;
                labeledUrl += "&AuthenticationToken="
                        + URLEncoder.encode(ViewerSession.getInstance()
                                .getSessionInfo().getAuthenticationToken(),
                                "UTF-8")
                        + "&CliSessID="
                        + URLEncoder.encode(ViewerSession.getInstance()
                                .getSessionInfo().getClientSessionId(), "UTF-8");
                labeledUrl += "&studyUID=" + URLEncoder.encode(studyUid, "UTF-8");
                labeledUrl += "&seriesUID=" + URLEncoder.encode(seriesUid, "UTF-8");
                labeledUrl += "&objectUID=" + URLEncoder.encode(sopUid, "UTF-8");
                if (study != null) {
                    // Operator name is sent as the calling AE title and institution name as the
                    // called AE title. This is the same mapping PrefetchThread uses for its
                    // queries.
                    labeledUrl += "&CallingAETitle="
                            + URLEncoder.encode(study.getOperatorName(), "UTF-8")
                            + "&CalledAETitle="
                            + URLEncoder.encode(study.getInstitutionName(), "UTF-8");
                }
            } else {
                // An existing URL is kept. Each of the four parameters is added only when it is
                // not already present after "?" or "&". Each addition picks "&" or "?" from
                // whether the URL contains "?" at that moment.
                labeledUrl = url;
                
                if (labeledUrl.indexOf("?AuthenticationToken=") == -1
                        && labeledUrl.indexOf("&AuthenticationToken=") == -1) {
                    if (labeledUrl.indexOf("?") != -1) {
                        labeledUrl += "&";
                    } else {
                        labeledUrl += "?";
                    }

                    labeledUrl += "AuthenticationToken="
                            + URLEncoder.encode(ViewerSession.getInstance()
                                    .getSessionInfo().getAuthenticationToken(),
                                    "UTF-8");
                }

                if (labeledUrl.indexOf("?CliSessID=") == -1
                        && labeledUrl.indexOf("&CliSessID=") == -1) {
                    if (labeledUrl.indexOf("?") != -1) {
                        labeledUrl += "&";
                    } else {
                        labeledUrl += "?";
                    }

                    labeledUrl += "CliSessID="
                            + URLEncoder.encode(ViewerSession.getInstance()
                                    .getSessionInfo().getClientSessionId(),
                                    "UTF-8");
                }

                if (labeledUrl.indexOf("?CallingAETitle=") == -1
                        && labeledUrl.indexOf("&CallingAETitle=") == -1) {
                    if (labeledUrl.indexOf("?") != -1) {
                        labeledUrl += "&";
                    } else {
                        labeledUrl += "?";
                    }

                    if (study != null) {
                        labeledUrl += "CallingAETitle="
                            + URLEncoder.encode(study.getOperatorName(), "UTF-8");
                    }
                }

                if (labeledUrl.indexOf("?CalledAETitle=") == -1
                        && labeledUrl.indexOf("&CalledAETitle=") == -1) {
                    if (labeledUrl.indexOf("?") != -1) {
                        labeledUrl += "&";
                    } else {
                        labeledUrl += "?";
                    }

                    if (study != null) {
                        labeledUrl += "CalledAETitle="
                            + URLEncoder.encode(study.getInstitutionName(), "UTF-8");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a record URL of null or an encoding error, makes label return
            // an empty string.
            e.printStackTrace();
            labeledUrl = "";
        }

        return labeledUrl;
    }
}
