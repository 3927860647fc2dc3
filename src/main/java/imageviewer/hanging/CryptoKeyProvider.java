/*
 * Supplies key bytes and IVs to a BinaryFetcher caller, keyed by a pair of ids. Each request first
 * evicts cached entries idle for over an hour, then returns a cached CryptoKeys or posts to the
 * static server URL and caches the parsed reply. The authentication token and client session id
 * sent with every post are read from ViewerSession once, when the provider is constructed.
 */
package imageviewer.hanging;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import imageviewer.settings.ViewerSession;

import elrono.io.BinaryFetcher;
import elrono.net.Strings;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches CryptoKeys from the server and caches them
 */
public class CryptoKeyProvider implements BinaryFetcher {
	
	public static void setServerUrl(String url) {
		serverUrl = url;	
	}

	public void evictExpired(long millis) {
		long ct=System.currentTimeMillis();

		synchronized (cache) {
			for (Iterator cLoop = cache.entrySet().iterator(); cLoop.hasNext(); ) {
				Map.Entry me=(Map.Entry)cLoop.next();
				CryptoKeys ck=(CryptoKeys)me.getValue();
				// Age is measured from the last touch, and the CryptoKeys getters touch, so an
				// entry that keeps being read stays cached; with millis at 3,600,000, an entry
				// last used 61 minutes ago is removed.
				if (ct-ck.getTimestamp() > millis) {
					cLoop.remove();
				}
			}
		}
	}

	@Override
	public byte[] fetch(String cliSessId, String cryptoServerServOpId, URL src) {
		// We expect millis here
		evictExpired(1000*60*60); // evict keys older than an hour
		// A failed fetch is not cached, so the next call asks the server again.
		CryptoKeys ck=getOrFetch(cliSessId, cryptoServerServOpId);
		if (ck!=null) {
			return ck.getKey();
		}
		return null;
	}
	
    @Override
    public byte[] fetchFallback(String cliSessId, String cryptoServerServOpId, URL src) {
        // We expect millis here
        evictExpired(1000*60*60); // evict keys older than an hour
        CryptoKeys ck=getOrFetch(cliSessId, cryptoServerServOpId);
        if (ck!=null) {
            // This is the same lookup as fetch, but it returns the IV instead of the key.
            return ck.getIv();
        }
        return null;
    }

	private String cacheKey(String cliSessId, String cryptoServerServOpId) {
		StringBuffer sb=new StringBuffer(128);
		// A session id "A" and an operation id "B" give the cache key "A-B".
		sb.append(cliSessId);
		sb.append("-");
		sb.append(cryptoServerServOpId);
		return sb.toString();
	}

	public void putCached(String cliSessId, String cryptoServerServOpId, CryptoKeys ck) {
		String k= cacheKey(cliSessId, cryptoServerServOpId);
		cache.put(k, ck);
	}

	public CryptoKeys getCached(String cliSessId, String cryptoServerServOpId) {
		String k= cacheKey(cliSessId, cryptoServerServOpId);
		return (CryptoKeys)cache.get(k);
	}

	private CryptoKeys getOrFetch(String cliSessId, String cryptoServerServOpId) {
		CryptoKeys ck=getCached(cliSessId, cryptoServerServOpId);
		if (ck==null) {
			ck=fetchFromServer(cliSessId, cryptoServerServOpId);
			if (ck!=null) {
				putCached(cliSessId, cryptoServerServOpId, ck);
			}
		}

		return ck;
	}

	private CryptoKeys fetchFromServer(String cliSessId, String cryptoServerServOpId) {
		try {
			Properties props=new Properties();
			props.setProperty("AuthenticationToken", authToken);
			props.setProperty("CliSessID", sessionId);
			props.setProperty("LoadOpID", cliSessId);
			props.setProperty("CipherName", cryptoServerServOpId);

			byte[] rsp=Strings.post(serverUrl, props);

			DocumentBuilder docb=XmlUtil.getDocumentBuilder();

			Document doc= docb.parse(new ByteArrayInputStream(rsp));

			NodeList nl=doc.getElementsByTagName("CryptoKeys");
			// Only a reply with exactly one CryptoKeys element is accepted; a reply with none or
			// several yields null.
			if (nl.getLength()==1) {
				Node ckn=nl.item(0);
				CryptoKeys ck=new CryptoKeys();
				ck.loadFromXml(ckn);
				return ck;
			}
		}
		catch (Exception ex) {
			// Network, parse and other failures are printed and turned into a null result.
			ex.printStackTrace();
		}
		return null;

	}

	private String authToken = ViewerSession.getInstance().getSessionInfo().getAuthenticationToken();
	private String sessionId = ViewerSession.getInstance().getSessionInfo().getClientSessionId();
	private HashMap cache = new HashMap();
	private static String serverUrl = "";
}
