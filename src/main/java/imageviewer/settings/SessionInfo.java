/*
 * Holds three session strings that the constructor sets together. Afterwards only the token can be
 * replaced, through setAuthToken, while the user name and the session id keep their constructed
 * values.
 */
package imageviewer.settings;

/**
 * Identity of the running client session towards the integration server: the user name, the
 * client session id ("CliSessID") and the authentication token sent with every request.
 */
public class SessionInfo {

    /**
     * The constructor, the only one, always overwrites these initial values, so a field holds null
     * whenever null is passed in.
     */
    private String username = "";
    private String clientSessionId = "";
    private String authenticationToken = "";

    public SessionInfo(String username, String clientSessionId, String authenticationToken) {
        this.username = username;
        this.clientSessionId = clientSessionId;
        this.authenticationToken = authenticationToken;
    }

    public String getUsername() {
        return username;
    }

    public String getClientSessionId() {
        return clientSessionId;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    // The token is handed in by the start arguments (authenticationToken=...)
    public void setAuthToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }
}
