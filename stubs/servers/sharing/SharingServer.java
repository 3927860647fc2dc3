// Stand-in for the sharing service that SharingClient posts to (plain HTTP on loopback):
// getUserAccount, createUserAccount, updateUserAccount, createShareOp and associateCredit, each
// taking a url-encoded form and answering XML. Accounts and share operations are kept in memory.
// Billing and payment are not rebuilt: every account has no credits, so associateCredit always
// answers unpaid.
// Run: java stubs/servers/sharing/SharingServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharingServer {
    /** email -> form of the account as last created or updated */
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> shareOps = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        SharingServer s = new SharingServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", s::handle);
        server.start();
        System.out.println("SharingServer listening on " + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String name = path.substring(path.lastIndexOf('/') + 1);
        // what was received, for whoever runs the stand-in
        System.out.println(name + " " + form.getOrDefault("ShareOpId", form.getOrDefault("UserEmail", "")));
        String reply;
        if (form.getOrDefault("AuthenticationToken", "").isEmpty()) {
            reply = account("error", "NotAuthenticated", null);
        }
        else if (name.equals("getUserAccount")) {
            Map<String, String> a = accounts.get(form.getOrDefault("UserEmail", ""));
            if (a == null)
                reply = account("error", "UserNotFound", null);
            else if (!a.get("UserPassword").equals(form.get("UserPassword")))
                reply = account("error", "WrongPassword", null);
            else
                reply = account("success", "", a);
        }
        else if (name.equals("createUserAccount")) {
            String email = form.getOrDefault("UserEmail", "");
            if (email.isEmpty() || form.getOrDefault("UserPassword", "").isEmpty())
                reply = account("error", "MissingCredentials", null);
            else if (accounts.containsKey(email))
                reply = account("error", "UserAlreadyExists", null);
            else {
                accounts.put(email, form);
                reply = account("success", "", form);
            }
        }
        else if (name.equals("updateUserAccount")) {
            Map<String, String> a = accounts.get(form.getOrDefault("UserEmail", ""));
            if (a == null || !a.get("UserPassword").equals(form.get("UserPassword")))
                reply = account("error", "WrongPassword", null);
            else {
                a.put("StorageAccessToken", form.getOrDefault("StorageAccessToken", ""));
                a.put("StorageServiceName", form.getOrDefault("StorageServiceName", ""));
                reply = account("success", "", a);
            }
        }
        else if (name.equals("createShareOp")) {
            StringBuilder b = new StringBuilder("<ShareOp>");
            if (!accounts.containsKey(form.getOrDefault("SenderEmail", ""))) {
                b.append(el("Status", "error")).append(el("StatusDetails", "UserNotFound"));
            }
            else {
                shareOps.put(form.getOrDefault("ShareOpId", ""), form);
                b.append(el("Status", "success")).append(el("StatusDetails", ""));
                for (String k : new String[] { "ShareOpId", "InitialTreeURL", "Notes", "StudyDescr", "StudyDate", "StudyTime", "PatientName", "ModsInStudy" })
                    b.append(el(k, form.getOrDefault(k, "")));
            }
            reply = b.append("</ShareOp>").toString();
        }
        else if (name.equals("associateCredit")) {
            // unpaid: no credit can be associated with a share operation
            reply = "<AssociateCredit>" + el("Status", "error") + el("StatusDetails", "NoCreditsAvailable")
                    + el("CreditsRemaining", "0") + "</AssociateCredit>";
        }
        else {
            byte[] b = ("Unknown function " + path).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
            return;
        }
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static String account(String status, String details, Map<String, String> a) {
        StringBuilder b = new StringBuilder("<UserAccount>");
        b.append(el("Status", status)).append(el("StatusDetails", details));
        if (a != null) {
            for (String k : new String[] { "UserEmail", "StorageAccessToken", "StorageServiceName" })
                b.append(el(k, a.getOrDefault(k, "")));
            b.append(el("CanChangeStorageToken", "true")).append(el("CanBuyCredits", "true"))
                    .append(el("CanChangeESPAccount", "true")).append(el("CreditsRemaining", "0"));
        }
        return b.append("</UserAccount>").toString();
    }

    private static String el(String name, String value) {
        String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
