/*
 * Keeps a single string in memory for the SDK's web authorization. DropboxClient.authorize creates
 * one per flow; the SDK stores the CSRF token through set and checks it when the redirect is
 * finished.
 */
package imageviewer.dropbox;

import com.dropbox.core.DbxSessionStore;

public class SessionStore implements DbxSessionStore {

    protected String value = null;

    public SessionStore() {}

    @Override
    public String get() {
        return value;
    }

    @Override
    public void set(String s) {
        value = s;
    }

    @Override
    public void clear() {
        value = null;
    }

}
