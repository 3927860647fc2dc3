/*
 * Reads and appends query parameters by plain string search on the URL text; nothing is decoded or
 * encoded.
 */
package elrono.net;

import java.net.URL;

public class UrlParams {

	public static String getParam(String name, URL url, String def) {
		return getParam(name, url.toString(), def);
	}
	
	public static String getParam(String name, String url, String def) {
		// Only '?name=' or '&name=' match, so y is not found in 'a?xy=1', and the first match
		// wins. For example, 'a?x=1&y=2' gives '2' for y.
		int k = url.indexOf("?" + name + "=");
		if (k == -1)
			k = url.indexOf("&" + name + "=");
		if (k >= 0) {
			String v = url.substring(k + name.length() + 2);
			k = v.indexOf("&");
			if (k >= 0) v = v.substring(0, k);
			return v;
		} else {
			return def;
		}
	}
	
	public static String addParam(String url, String name, String value) {
		if (url.indexOf("?") >= 0)
			url = url + "&" + name + "=" + value;
		else
			url = url + "?" + name + "=" + value;
		return url;
	}
}
