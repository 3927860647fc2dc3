// Stand-in for the integration web server named by the startup arguments (plain HTTP on
// loopback). It serves a folder of DICOM files: the query URLs (queryPatientsURL,
// queryStudiesURL, querySeriesURL, queryInstancesURL) answer the XML the viewer parses, built
// from the files' headers (read with dcmtk's dcmdump); retrieveInstanceURL returns a file by its
// SOPInstanceUID; the store URLs (storeSOPInstanceURL, storeNonDICOMFileURL, storeUserSettingsURL)
// and any other path keep the posted body in a folder, and retrieveX (e.g. retrieveUserSettingsURL)
// gives back the field X of the form last posted to storeX. A DICOM file posted to
// storeSOPInstance joins the served instances. updateStudyInfoURL keeps each study's status flags,
// transcribed report and uploaded voice report; retrieveStudyInfoURL answers them (or the voice
// report itself with RetrieveDictatedReport=true). The server burner (getServerBurnersURL,
// submitServerBurnJobURL, checkServerBurnJobStatusURL) lists one burner and "burns" a job by
// copying the named studies' files into STORE_FOLDER/burn/JOB_ID.
// Run: java stubs/servers/integration/IntegrationServer.java PORT DICOM_FOLDER STORE_FOLDER
// The URLs are http://127.0.0.1:PORT/queryPatients, /queryStudies, /querySeries, /queryInstances,
// /retrieveInstance, /storeSOPInstance, /storeNonDICOMFile, /updateStudyInfo, /retrieveStudyInfo,
// /getServerBurners, /submitServerBurnJob, /checkServerBurnJobStatus.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

public class IntegrationServer {
    private static final String[] TAGS = { "PatientID", "IssuerOfPatientID", "PatientName", "PatientBirthDate", "PatientSex",
            "StudyInstanceUID", "StudyDescription", "AccessionNumber", "ReferringPhysicianName", "StudyDate", "StudyTime", "StudyID",
            "SeriesInstanceUID", "Modality", "SeriesNumber", "SeriesDescription", "SeriesDate", "SeriesTime",
            "SOPInstanceUID", "SOPClassUID", "TransferSyntaxUID", "InstanceNumber", "ImageType", "NumberOfFrames" };
    private static final String[] STATUSES = { "StudyStatusRead", "StudyStatusDictated", "StudyStatusTranscribed", "StudyStatusRepPresent",
            "StudyStatusRepComplete", "StudyStatusVerified", "StudyStatusLockedForReading" };
    /** the one burner the burn URLs offer */
    private static final String BURNER_ID = "burner1";

    private final File store;
    private final List<Map<String, String>> instances = new ArrayList<>();
    private final AtomicInteger counter = new AtomicInteger();
    /** store URL name -> fields of the form last posted to it */
    private final Map<String, Map<String, String>> stored = new java.util.concurrent.ConcurrentHashMap<>();
    /** StudyInstanceUID -> status flags, TranscribedReport and the voice report's file */
    private final Map<String, Map<String, String>> studies = new HashMap<>();
    /** burn job id -> the job's JobStatus answer, with its error fields */
    private final Map<String, String> burnJobs = new HashMap<>();

    /**
     * Only DICOM_FOLDER is read at start, so instances uploaded in an earlier run, though their
     * files remain under STORE_FOLDER, are no longer served. Study info, burn jobs and stored
     * forms live only in memory, unlike a server that keeps what it is sent.
     */
    IntegrationServer(File folder, File store) throws Exception {
        this.store = store;
        File[] files = folder.listFiles();
        if (files != null)
            for (File f : files)
                if (f.isFile()) {
                    Map<String, String> h = header(f);
                    if (!h.getOrDefault("SOPInstanceUID", "").isEmpty())
                        instances.add(h);
                }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        IntegrationServer s = new IntegrationServer(new File(args[1]), new File(args[2]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", s::handle);
        server.start();
        System.out.println("IntegrationServer listening on " + port + " with " + s.instances.size() + " instances");
    }

    /** Reads the header fields with dcmdump; values are the text between the brackets. */
    private static Map<String, String> header(File f) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add("dcmdump");
        cmd.add("-q");
        cmd.add("-M");
        cmd.add("-Un");
        for (String t : TAGS) {
            cmd.add("+P");
            cmd.add(t);
        }
        cmd.add(f.getAbsolutePath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Map<String, String> h = new HashMap<>();
        Pattern line = Pattern.compile("^\\s*\\([0-9a-f]{4},[0-9a-f]{4}\\) \\w\\w (?:\\[([^\\]]*)\\]|=(\\S*)|(\\S+)).*#.*\\s(\\w+)\\s*$");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.ISO_8859_1))) {
            String s;
            while ((s = r.readLine()) != null) {
                Matcher m = line.matcher(s);
                if (m.matches() && !h.containsKey(m.group(4))) {
                    String v = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
                    h.put(m.group(4), v.equals("(no") ? "" : v);
                }
            }
        }
        p.waitFor();
        h.put("File", f.getAbsolutePath());
        return h;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/");
            Map<String, byte[]> files = new HashMap<>();
            if (multipart) {
                multipart(type, body, q, files);
                if (q.getOrDefault("Content-Encoding", "").equalsIgnoreCase("deflate"))
                    for (Map.Entry<String, byte[]> file : files.entrySet())
                        file.setValue(new InflaterInputStream(new ByteArrayInputStream(file.getValue())).readAllBytes());
            }
            else
                q.putAll(parse(new String(body, StandardCharsets.ISO_8859_1)));
            // sign-in is not rebuilt: any non-empty token passes
            if (q.getOrDefault("AuthenticationToken", "").isEmpty()) {
                send(ex, 403, "text/plain", "not authenticated".getBytes(StandardCharsets.UTF_8));
            }
            else if (name.equals("queryPatients")) {
                send(ex, 200, "text/xml", xml("PatientLevelResponse", "Patient", "PatientID", q, new String[] { "PatientID" },
                        new String[] { "PatientID", "IssuerOfPatientID", "PatientName", "PatientBirthdate=PatientBirthDate", "PatientSex" }));
            }
            else if (name.equals("queryStudies")) {
                send(ex, 200, "text/xml", xml("StudyLevelResponse", "Study", "StudyInstanceUID", q, new String[] { "PatientID", "StudyInstanceUID" },
                        new String[] { "PatientID", "IssuerOfPatientID", "PatientName", "PatientBirthdate=PatientBirthDate", "PatientSex",
                                "StudyInstanceUID", "StudyDescription", "AccessionNumber", "RefPhysName=ReferringPhysicianName",
                                "StudyDate", "StudyTime", "ModsInStudy=Modality", "StudyID" }));
            }
            else if (name.equals("querySeries")) {
                send(ex, 200, "text/xml", xml("SeriesLevelResponse", "Series", "SeriesInstanceUID", q, new String[] { "PatientID", "StudyInstanceUID" },
                        new String[] { "SeriesInstanceUID", "Modality", "SeriesNumber", "SeriesDescription", "SeriesDate", "SeriesTime" }));
            }
            else if (name.equals("queryInstances")) {
                send(ex, 200, "text/xml", xml("InstanceLevelResponse", "Instance", "SOPInstanceUID", q, new String[] { "StudyInstanceUID", "SeriesInstanceUID" },
                        new String[] { "SOPInstanceUID", "SOPClassUID", "TxSyntaxUID=TransferSyntaxUID", "InstanceNumber", "ImageType", "NumberOfFrames" }));
            }
            else if (name.equals("updateStudyInfo")) {
                updateStudyInfo(ex, q, files);
            }
            else if (name.equals("retrieveStudyInfo")) {
                retrieveStudyInfo(ex, q);
            }
            else if (name.equals("getServerBurners")) {
                send(ex, 200, "text/xml", ("<ServerBurnersResponse><BurningDevice><DeviceName>Stand-in burner</DeviceName><DeviceID>" + BURNER_ID
                        + "</DeviceID></BurningDevice></ServerBurnersResponse>").getBytes(StandardCharsets.UTF_8));
            }
            else if (name.equals("submitServerBurnJob")) {
                submitServerBurnJob(ex, q);
            }
            else if (name.equals("checkServerBurnJobStatus")) {
                String job = q.getOrDefault("JobID", "");
                String status = burnJobs.getOrDefault(job, "<JobStatus>FAILURE</JobStatus><ErrorCode>1</ErrorCode><ErrorDetails>no job " + xmlText(job) + "</ErrorDetails>");
                send(ex, 200, "text/xml", ("<ServerBurnJobStatusResponse><JobID>" + xmlText(job) + "</JobID>" + status + "</ServerBurnJobStatusResponse>")
                        .getBytes(StandardCharsets.UTF_8));
            }
            else if (name.startsWith("retrieve") && !name.startsWith("retrieveInst")) {
                String field = name.substring("retrieve".length());
                Map<String, String> form = stored.get("store" + field);
                if (form != null && form.containsKey(field))
                    send(ex, 200, "text/xml", form.get(field).getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 404, "text/plain", ("nothing stored for " + name).getBytes(StandardCharsets.UTF_8));
            }
            else if (name.startsWith("retrieve")) {
                String uid = q.getOrDefault("SOPInstanceUID", q.getOrDefault("objectUID", ""));
                for (Map<String, String> h : instances)
                    if (h.get("SOPInstanceUID").equals(uid)) {
                        send(ex, 200, "application/dicom", Files.readAllBytes(new File(h.get("File")).toPath()));
                        return;
                    }
                send(ex, 404, "text/plain", ("no instance " + uid).getBytes(StandardCharsets.UTF_8));
            }
            else {
                // store: the posted body is kept as it came, and a form also by its fields
                File dir = new File(store, name);
                dir.mkdirs();
                Files.write(new File(dir, counter.incrementAndGet() + ".bin").toPath(), body);
                if (!multipart)
                    stored.put(name, q);
                // an uploaded DICOM file joins what the query and retrieve URLs serve
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    File f = new File(dir, counter.incrementAndGet() + "." + file.getKey());
                    Files.write(f.toPath(), file.getValue());
                    Map<String, String> h = header(f);
                    if (!h.getOrDefault("SOPInstanceUID", "").isEmpty()) {
                        instances.removeIf(i -> i.get("SOPInstanceUID").equals(h.get("SOPInstanceUID")));
                        instances.add(h);
                    }
                }
                if (name.equals("storeSOPInstance")) {
                    send(ex, 200, "text/plain", "SUCCESS".getBytes(StandardCharsets.UTF_8));
                }
                else {
                    String root = Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Response";
                    send(ex, 200, "text/xml", ("<" + root + "><StoreStatus>Success</StoreStatus><ExportResult>SUCCESS</ExportResult></" + root + ">")
                            .getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Applies the posted status flags, transcribed report and voice report to the study. */
    private void updateStudyInfo(HttpExchange ex, Map<String, String> q, Map<String, byte[]> files) throws IOException {
        String uid = q.getOrDefault("StudyInstanceUID", "");
        String result = "SUCCESS", details = "";
        if (uid.isEmpty()) {
            result = "FAIL";
            details = "no StudyInstanceUID";
        }
        else {
            Map<String, String> study = studies.computeIfAbsent(uid, k -> new HashMap<>());
            for (String status : STATUSES)
                if (q.containsKey(status))
                    study.put(status, q.get(status));
            if (q.containsKey("TranscribedReport"))
                study.put("TranscribedReport", q.get("TranscribedReport"));
            byte[] voice = files.get("UploadedVocReportFile");
            if (voice != null) {
                File dir = new File(store, "updateStudyInfo");
                dir.mkdirs();
                File f = new File(dir, "Study_" + uid.replaceAll("[^0-9A-Za-z.]", "_") + ".wav");
                Files.write(f.toPath(), voice);
                study.put("VoiceReportFile", f.getPath());
            }
            System.out.println("updateStudyInfo " + uid + " " + study.keySet());
        }
        send(ex, 200, "text/xml", ("<UpdateStudyInfoResponse><UpdateStatus>" + result + "</UpdateStatus><UpdateStatusDetails>" + details
                + "</UpdateStatusDetails></UpdateStudyInfoResponse>").getBytes(StandardCharsets.UTF_8));
    }

    /** The study's status flags (and transcribed report when asked), or its voice report. */
    private void retrieveStudyInfo(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, String> study = studies.getOrDefault(q.getOrDefault("StudyInstanceUID", ""), new HashMap<>());
        if (q.getOrDefault("RetrieveDictatedReport", "").equalsIgnoreCase("true")) {
            if (study.containsKey("VoiceReportFile"))
                send(ex, 200, "audio/wav", Files.readAllBytes(new File(study.get("VoiceReportFile")).toPath()));
            else
                send(ex, 404, "text/plain", "no voice report".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder b = new StringBuilder("<RetrieveStudyInfoResponse>");
        for (String status : STATUSES)
            b.append("<" + status + ">" + study.getOrDefault(status, "false") + "</" + status + ">");
        if (q.getOrDefault("RetrieveTranscribedReport", "").equalsIgnoreCase("true"))
            b.append("<TranscribedReport>" + xmlText(study.getOrDefault("TranscribedReport", "")) + "</TranscribedReport>");
        send(ex, 200, "text/xml", b.append("</RetrieveStudyInfoResponse>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Burns at once: the files of the named studies are copied into STORE_FOLDER/burn/JOB_ID. */
    private void submitServerBurnJob(HttpExchange ex, Map<String, String> q) throws IOException {
        String job = String.valueOf(counter.incrementAndGet());
        String answer;
        List<String> uids = List.of(q.getOrDefault("StudyInstanceUIDs", "").split(","));
        if (!q.getOrDefault("DeviceID", "").equals(BURNER_ID))
            answer = "<SubmitStatus>FAILURE</SubmitStatus><ErrorCode>2</ErrorCode><ErrorDetails>no burner " + xmlText(q.getOrDefault("DeviceID", "")) + "</ErrorDetails>";
        else {
            File dir = new File(store, "burn/" + job);
            dir.mkdirs();
            int copied = 0;
            for (Map<String, String> h : instances)
                if (uids.contains(h.get("StudyInstanceUID"))) {
                    File f = new File(h.get("File"));
                    Files.copy(f.toPath(), new File(dir, h.get("SOPInstanceUID") + ".dcm").toPath());
                    copied++;
                }
            // The copy is finished before the submit answer goes out, so a status check only ever
            // sees COMPLETE or FAILURE, never a burn still under way as a real burner would
            // report.
            burnJobs.put(job, copied > 0 ? "<JobStatus>COMPLETE</JobStatus>"
                    : "<JobStatus>FAILURE</JobStatus><ErrorCode>3</ErrorCode><ErrorDetails>no files for the studies</ErrorDetails>");
            System.out.println("burn job " + job + ": " + copied + " files in " + dir);
            answer = "<SubmitStatus>SUCCESS</SubmitStatus><JobID>" + job + "</JobID>";
        }
        send(ex, 200, "text/xml", ("<SubmitBurnJobResponse>" + answer + "</SubmitBurnJobResponse>").getBytes(StandardCharsets.UTF_8));
    }

    private static String xmlText(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;");
    }

    /**
     * Splits a multipart/form-data body: plain fields go into q, parts with a file name into
     * files, by field name.
     */
    private static void multipart(String type, byte[] body, Map<String, String> q, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=)?");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (head < 0 || !m.find() || m.start() > head)
                continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (m.group(2) != null)
                files.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            else
                q.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /**
     * One element per distinct id among the instances matching the keys, from the first of them; a
     * key that is absent, empty or "*" matches all. Fields are given as "XmlName" or
     * "XmlName=HeaderName".
     */
    private byte[] xml(String root, String item, String id, Map<String, String> q, String[] keys, String[] fields) {
        Map<String, String> items = new LinkedHashMap<>();
        for (Map<String, String> h : instances) {
            boolean match = true;
            for (String k : keys) {
                String v = q.getOrDefault(k, "*");
                if (!v.isEmpty() && !v.equals("*") && !v.equals(h.getOrDefault(k, "")))
                    match = false;
            }
            if (!match)
                continue;
            StringBuilder b = new StringBuilder("<" + item + ">");
            for (String f : fields) {
                String[] n = f.split("=");
                String v = h.getOrDefault(n.length > 1 ? n[1] : n[0], "");
                b.append("<" + n[0] + ">" + xmlText(v) + "</" + n[0] + ">");
            }
            items.putIfAbsent(h.getOrDefault(id, ""), b.append("</" + item + ">").toString());
        }
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + String.join("", items.values()) + "</" + root + ">")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null)
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
