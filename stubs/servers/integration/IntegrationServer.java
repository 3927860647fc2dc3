// Stand-in for the integration web server named by the startup arguments (plain HTTP on
// loopback). It serves a folder of DICOM files: the query URLs (queryPatientsURL,
// queryStudiesURL, querySeriesURL, queryInstancesURL) answer the XML the viewer parses, built
// from the files' headers (read with dcmtk's dcmdump); retrieveInstanceURL returns a file by its
// SOPInstanceUID; the store URLs (storeSOPInstanceURL, storeNonDICOMFileURL, storeUserSettingsURL)
// and any other path keep the posted body in a folder, and retrieveX (e.g. retrieveUserSettingsURL)
// gives back the field X of the form last posted to storeX.
// Run: java stubs/servers/integration/IntegrationServer.java PORT DICOM_FOLDER STORE_FOLDER
// The URLs are http://127.0.0.1:PORT/queryPatients, /queryStudies, /querySeries, /queryInstances,
// /retrieveInstance, /storeSOPInstance, /storeNonDICOMFile.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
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

public class IntegrationServer {
    private static final String[] TAGS = { "PatientID", "IssuerOfPatientID", "PatientName", "PatientBirthDate", "PatientSex",
            "StudyInstanceUID", "StudyDescription", "AccessionNumber", "ReferringPhysicianName", "StudyDate", "StudyTime", "StudyID",
            "SeriesInstanceUID", "Modality", "SeriesNumber", "SeriesDescription", "SeriesDate", "SeriesTime",
            "SOPInstanceUID", "SOPClassUID", "TransferSyntaxUID", "InstanceNumber", "ImageType", "NumberOfFrames" };

    private final File store;
    private final List<Map<String, String>> instances = new ArrayList<>();
    private final AtomicInteger counter = new AtomicInteger();
    /** store URL name -> fields of the form last posted to it */
    private final Map<String, Map<String, String>> stored = new java.util.concurrent.ConcurrentHashMap<>();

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
            if (!multipart)
                q.putAll(parse(new String(body, StandardCharsets.ISO_8859_1)));
            // sign-in is not rebuilt: any non-empty token passes (multipart bodies are not read for it)
            if (!multipart && q.getOrDefault("AuthenticationToken", "").isEmpty()) {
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
                b.append("<" + n[0] + ">" + v.replace("&", "&amp;").replace("<", "&lt;") + "</" + n[0] + ">");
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
