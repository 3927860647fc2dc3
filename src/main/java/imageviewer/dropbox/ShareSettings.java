/*
 * Holds the Dropbox access token, user id, an authorized flag and optional crypto keys for one
 * share; DropboxClient reads and writes it during authorization and uploads. copy, copyFrom and
 * clone produce new holders whose crypto info comes from CryptoKeys.copy().
 */
package imageviewer.dropbox;

import imageviewer.hanging.CryptoKeys;

public class ShareSettings implements Cloneable {

    /**
     * Starts empty rather than null, so getAccessToken2 in DropboxClient treats an unset token as
     * empty.
     */
    private String accessToken = "";
    private String userId = "";
    private boolean authorized = false;
    private CryptoKeys cryptoInfo = null;

    public ShareSettings() {
    }

    public ShareSettings copy() {
        ShareSettings ret = new ShareSettings();
        ret.copyFrom(this);
        return ret;
    }

    /**
     * A null source leaves this object unchanged. Otherwise every field is overwritten, and crypto
     * info is reset to null first, so a source without keys clears any keys held here.
     */
    public void copyFrom(ShareSettings s) {
        if (s != null) {
            accessToken = s.accessToken;
            userId = s.userId;
            authorized = s.authorized;
            cryptoInfo = null;
            if (s.cryptoInfo != null) {
                cryptoInfo = s.cryptoInfo.copy();
            }
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public CryptoKeys getCryptoInfo() {
        return cryptoInfo;
    }


    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void setCryptoInfo(CryptoKeys cryptoInfo) {
        this.cryptoInfo = cryptoInfo;
    }

    /**
     * Returns copy() instead of calling super.clone, so the crypto info goes through
     * CryptoKeys.copy rather than being the same reference.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
