/*
 * Sends every connection this requestor prepares for the Dropbox SDK to one configured server
 * instead. The constructor drops one trailing slash from the base URL. prepRequest passes each URL
 * through toServerUrl and leaves the headers, the streaming flag and the default connection setup
 * to the superclass.
 */
package imageviewer.dropbox;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;

/**
 * HTTP requestor of the Dropbox SDK that sends every request to one server, named by its base URL
 * (for example http://127.0.0.1:8080), in place of the service's https hosts. The SDK builds its
 * URLs as https, a host and a path; the scheme and host are swapped for the base URL and the path
 * is kept.
 */
public class ServerUrlRequestor extends StandardHttpRequestor {

    private final String serverUrl;

    public ServerUrlRequestor(String serverUrl) {
        super(StandardHttpRequestor.Config.DEFAULT_INSTANCE);
        // Without a trailing slash, so the SDK's path, which starts with one, is appended as is.
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
    }

    /**
     * https://HOST/PATH becomes SERVERURL/PATH; a URL of any other form is returned unchanged.
     */
    public String toServerUrl(String url) {
        // The anchored pattern stops at the first slash after the host, so only the scheme and
        // host change. quoteReplacement keeps any $ or backslash in the base URL literal.
        return url.replaceFirst("^https://[^/]+", Matcher.quoteReplacement(serverUrl));
    }

    @Override
    protected HttpURLConnection prepRequest(String url, Iterable<HttpRequestor.Header> headers, boolean streaming) throws IOException {
        return super.prepRequest(toServerUrl(url), headers, streaming);
    }
}
