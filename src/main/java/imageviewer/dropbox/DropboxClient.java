/*
 * Connects the viewer to the Dropbox API through its v2 SDK. It gets an OAuth access token through
 * the browser and a local callback server, uploads files either unchanged or encrypted on the fly,
 * creates shared links and reads the current account. Every API call builds a fresh request config
 * and DbxClientV2 from the static host and HTTP requestor, plus the token held in the
 * ShareSettings given to the constructor. Only authorize obtains a token; the other calls use
 * whatever token the settings already hold. Each completed upload appends its FileMetadata to an
 * in-memory list.
 */
package imageviewer.dropbox;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionStartResult;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.sharing.SharedLinkMetadata;
import com.dropbox.core.v2.users.FullAccount;

import imageviewer.ImageViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import elrono.io.Crypto;
import elrono.security.EncryptionSettings;
import elrono.progress.AuthCallback;
import elrono.progress.ProgressListener;
import elrono.fileio.FileStream;
import elrono.fileio.FileUtil;
import elrono.fileio.ProgressUploadStream;
import elrono.fileio.RecordingInputStream;
import elrono.util.Base64Codec;
import elrono.util.StringReplacer;

public class DropboxClient {

    /**
     * Hosts and HTTP requestor every client of this class talks through. They default to the
     * service's own hosts and the SDK's requestor; a setting can point them at another server.
     */
    private static DbxHost host = DbxHost.DEFAULT;
    /**
     * newRequestConfig reads this on every call, so a change affects every client built
     * afterwards, in all instances of this class.
     */
    private static HttpRequestor httpRequestor = null;

    /**
     * Read and written in place: authorize stores the token and user id here, getAccessToken2
     * reads the token back, and uploadFile and uploadCryptoInfo branch on its authorized flag and
     * crypto info.
     */
    private ShareSettings settings = null;
    /**
     * Metadata of each completed upload, in completion order. uploadPlainFile, uploadWithStoredKey
     * and uploadEncryptedFile append to it, and nothing in this class clears it.
     */
    private ArrayList uploadedFiles = new ArrayList();

    public DropboxClient(ShareSettings shareSettings) {
        settings = shareSettings;
    }

    /**
     * Returns the stored token unchanged. Only when that token is null or empty and forceNew is
     * true does it run the browser authorization, with no callback, and return the new token.
     * Every caller in this class passes false, so an empty stored token reaches the SDK client as
     * it is.
     */
    protected String getAccessToken2(boolean forceNew) throws DbxException, DbxWebAuth.BadRequestException, DbxWebAuth.BadStateException, DbxWebAuth.CsrfException, DbxWebAuth.NotApprovedException, DbxWebAuth.ProviderException, MalformedURLException {
        String accessToken = settings.getAccessToken();
        if ((accessToken == null || accessToken.length() == 0) && forceNew)
            accessToken = authorize(null).getAccessToken();
        return accessToken;
    }

    /**
     * Static, so the new host applies to all instances. It is read when authorize builds the app
     * info and each time a DbxClientV2 is created.
     */
    public static void setHost(DbxHost dbxHost) {
        host = dbxHost;
    }

    public static void setHttpRequestor(HttpRequestor requestor) {
        httpRequestor = requestor;
    }

    /**
     * A new config is built on every call, and the custom requestor is attached only when one has
     * been set.
     */
    private static DbxRequestConfig newRequestConfig() {
        DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("RemotEye Suite/9.2.2");
        if (httpRequestor != null)
            builder.withHttpRequestor(httpRequestor);
        return builder.build();
    }

    public ShareSettings getSettings() {
        return settings;
    }

    /**
     * Runs the OAuth redirect flow. The local server is started first so that its port can go into
     * the redirect URI; then the authorize URL opens in the browser and the call blocks until the
     * redirect arrives. The same redirect URI and CSRF store must be passed to finishFromRedirect,
     * which checks the returned state against the token the store saved. On success the token and
     * user id are written into the settings; the authorized flag is not changed here.
     */
    public DbxAuthFinish authorize(AuthCallback callback) throws DbxException, DbxWebAuth.BadRequestException, DbxWebAuth.BadStateException, DbxWebAuth.CsrfException, DbxWebAuth.NotApprovedException, DbxWebAuth.ProviderException, MalformedURLException {
        DbxAppInfo dbxAppInfo = new DbxAppInfo("YOUR_APP_KEY", "YOUR_APP_SECRET", host);
        DbxRequestConfig requestConfig = newRequestConfig();

        LocalAuthServer s = new LocalAuthServer();
        s.start();

        // Holds the CSRF token that dbWebAuth.authorize saves and finishFromRedirect checks; it
        // exists only for this one call.
        SessionStore csrfTokenStore = new SessionStore();
        DbxWebAuth dbxWebAuth = new DbxWebAuth(requestConfig, dbxAppInfo);

        String callbackUri = "http://localhost:" + s.getPort() + "/ViewerEmbeddedServer/AuthorizeCallback";
        String authorizeUrl = dbxWebAuth.authorize(DbxWebAuth.newRequestBuilder().withRedirectUri(callbackUri, csrfTokenStore).build());
        // When the requests go to another server, the browser is sent there too.
        if (httpRequestor instanceof ServerUrlRequestor)
            authorizeUrl = ((ServerUrlRequestor) httpRequestor).toServerUrl(authorizeUrl);
        ImageViewer.openInBrowser(new URL(authorizeUrl));

        // Block until the browser redirects back to the local server after the user has authorized.
        s.awaitCallback(callback);
        // The parameters the server collected are still read from it after it has stopped.
        s.stop();

        DbxAuthFinish authFinish = dbxWebAuth.finishFromRedirect(callbackUri, csrfTokenStore, s.getPostParameters());

        settings.setAccessToken(authFinish.getAccessToken());
        settings.setUserId(authFinish.getUserId());

        return authFinish;
    }

    public String createSharedLink(String remotePath) throws DbxException, DbxWebAuth.BadRequestException, DbxWebAuth.BadStateException, DbxWebAuth.CsrfException, DbxWebAuth.NotApprovedException, DbxWebAuth.ProviderException, MalformedURLException {
        DbxRequestConfig requestConfig = newRequestConfig();
        DbxClientV2 client = new DbxClientV2(requestConfig, getAccessToken2(false), host);

        SharedLinkMetadata metadata = client.sharing().createSharedLinkWithSettings(remotePath);
        String shortUrl = metadata.getUrl();
        shortUrl = StringReplacer.replace(shortUrl, "www.dropbox.com", "dl.dropboxusercontent.com");

        return shortUrl;
    }

    /**
     * Uses the stored token as it is and starts no authorization, so it reports the account that
     * token belongs to.
     */
    public FullAccount getCurrentAccount2() throws DbxException, DbxWebAuth.BadRequestException, DbxWebAuth.BadStateException, DbxWebAuth.CsrfException, DbxWebAuth.NotApprovedException, DbxWebAuth.ProviderException, MalformedURLException {
        DbxRequestConfig requestConfig = newRequestConfig();
        // Create a DbxClientV2, which is what you use to make API calls.
        DbxClientV2 client = new DbxClientV2(requestConfig, getAccessToken2(false), host);

        return client.users().getCurrentAccount();
    }

    /**
     * Chooses the upload path from the settings. With no settings, or settings not marked
     * authorized, the file bytes are sent unchanged; otherwise they are encrypted with the key and
     * IV from the settings' crypto info. Both paths go through uploadStream and report progress.
     */
    public void uploadFile(File localFile, String remotePath, ProgressListener progressListener, int fileNumber, int totalFiles) throws DbxException, DbxWebAuth.BadRequestException, DbxWebAuth.BadStateException, DbxWebAuth.CsrfException, DbxWebAuth.NotApprovedException, DbxWebAuth.ProviderException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (settings == null || ! settings.isAuthorized()) {
            uploadWithStoredKey(localFile, remotePath, progressListener, fileNumber, totalFiles);
        } else {
            uploadEncryptedFile(localFile, remotePath, settings.getCryptoInfo().getKey(), settings.getCryptoInfo().getIv(), progressListener, fileNumber, totalFiles);
        }
    }

    /**
     * Sends the whole file in one request with overwrite mode and no progress reporting, whatever
     * its size. uploadCryptoInfo uses it for its small settings file, and the stream is closed
     * even when the upload throws.
     */
    public void uploadPlainFile(File localFile, String remotePath) throws DbxException, DbxWebAuth.BadRequestException, DbxWebAuth.BadStateException, DbxWebAuth.CsrfException, DbxWebAuth.NotApprovedException, DbxWebAuth.ProviderException, IOException {
        DbxRequestConfig requestConfig = newRequestConfig();
        // Create a DbxClientV2, which is what you use to make API calls.
        DbxClientV2 client = new DbxClientV2(requestConfig, getAccessToken2(false), host);

        InputStream in = new FileStream(new FileInputStream(localFile));
        try {
            UploadBuilder uploadBuilder = client.files().uploadBuilder(remotePath);
            uploadBuilder.withMode(WriteMode.OVERWRITE);
            FileMetadata completed = uploadBuilder.uploadAndFinish(in, localFile.length());
            uploadedFiles.add(completed);
        } finally {
            in.close();
        }
    }

    /**
     * Sends the file bytes unencrypted through uploadStream, so progress is reported and files
     * over 1 MiB go through an upload session. The stream is closed even if the upload throws.
     */
    public void uploadWithStoredKey(File localFile, String remotePath, ProgressListener progressListener, int fileNumber, int totalFiles) throws DbxException, DbxWebAuth.BadRequestException, DbxWebAuth.BadStateException, DbxWebAuth.CsrfException, DbxWebAuth.NotApprovedException, DbxWebAuth.ProviderException, IOException {
        InputStream in = new RecordingInputStream(new FileStream(new FileInputStream(localFile)));

        try {
            FileMetadata completed = uploadStream(in, remotePath, localFile.length(), progressListener, fileNumber, totalFiles);
            uploadedFiles.add(completed);
        } finally {
            in.close();
        }
    }

    /**
     * Encrypts while uploading: the file stream is wrapped by the cipher stream from
     * Crypto.wrapInputStream in encrypt mode, so no encrypted copy is written to disk. The plain
     * file length is what uploadStream receives as the size for choosing the upload mode and for
     * progress.
     */
    public void uploadEncryptedFile(File localFile, String remotePath, byte[] cryptoKey, byte[] cryptoIv, ProgressListener progressListener, int fileNumber, int totalFiles) throws DbxException, DbxWebAuth.BadRequestException, DbxWebAuth.BadStateException, DbxWebAuth.CsrfException, DbxWebAuth.NotApprovedException, DbxWebAuth.ProviderException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        FileStream in = null;
        RecordingInputStream ri = null;
        try {
            in = new FileStream(new FileInputStream(localFile));
            ri = new RecordingInputStream(Crypto.wrapInputStream(in, Cipher.ENCRYPT_MODE, cryptoKey, cryptoIv));

            FileMetadata completed = uploadStream(ri, remotePath, localFile.length(), progressListener, fileNumber, totalFiles);
            uploadedFiles.add(completed);
        } finally {
            // The file stream is closed on its own as well, so the file is released even when ri
            // was never created because building the cipher or recording stream threw.
            FileUtil.closeQuietly(ri);
            FileUtil.closeQuietly(in);
        }
    }

    /**
     * Uploads the stream to remotePath with overwrite mode and returns the committed file's
     * metadata, using one request or an upload session depending on localFileSize. A thread
     * interrupt is checked after each session request and once at the end, and turns into a
     * DbxException; an open session is then left unfinished. Example: a 2.5 MiB file is over the 1
     * MiB limit, so the session start sends the first 1 MiB. Appends follow until the progress
     * stream reports done, and uploadSessionFinish commits at the last offset without sending more
     * data.
     */
    private FileMetadata uploadStream(InputStream in, String remotePath, long localFileSize, ProgressListener progressListener, int fileNumber, int totalFiles) throws DbxException, DbxWebAuth.BadRequestException, DbxWebAuth.BadStateException, DbxWebAuth.CsrfException, DbxWebAuth.NotApprovedException, DbxWebAuth.ProviderException, IOException {
        DbxRequestConfig requestConfig = newRequestConfig();
        // Create a DbxClientV2, which is what you use to make API calls.
        DbxClientV2 client = new DbxClientV2(requestConfig, getAccessToken2(false), host);

        FileMetadata completed = null;
        String sessionId = null;
        ProgressUploadStream progressStream = new ProgressUploadStream(in, localFileSize, progressListener, fileNumber, totalFiles);

        long offset = 0;

        // Files up to 1 MiB go in a single request; larger ones are sent in 1 MiB chunks through an upload session.
        if (localFileSize <= 1048576L) {
            completed = client.files().uploadBuilder(remotePath)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(progressStream);
        } else {
            if (sessionId == null) {
                // Start upload session:
                UploadSessionStartResult result = client.files().uploadSessionStart()
                        .uploadAndFinish(progressStream, 1048576L);
                sessionId = result.getSessionId();
                // The offset is read back from the progress stream rather than assumed to be 1
                // MiB, so the cursor matches what the stream actually delivered.
                offset = progressStream.getBytesUploaded();
                if (Thread.currentThread().isInterrupted())
                    throw new DbxException("Upload has been interrupted");
            }

            // Each append must state the offset already received, so a new cursor with the updated
            // count is built after every chunk.
            UploadSessionCursor cursor = new UploadSessionCursor(sessionId, offset);
            while (! progressStream.isDone()) {
                client.files().uploadSessionAppendV2(cursor)
                        .uploadAndFinish(progressStream, 1048576L);
                offset = progressStream.getBytesUploaded();
                if (Thread.currentThread().isInterrupted())
                    throw new DbxException("Upload has been interrupted");
                cursor = new UploadSessionCursor(sessionId, offset);
            }

            CommitInfo commitInfo = CommitInfo.newBuilder(remotePath)
                    .withMode(WriteMode.OVERWRITE)
                    .build();

            // Finish the upload session.
            completed = client.files().uploadSessionFinish(cursor, commitInfo).finish();
        }
        if (Thread.currentThread().isInterrupted())
            throw new DbxException("Upload has been interrupted");

        // After a non-empty upload, a listener is called only when 0 <= fileNumber < totalFiles.
        // It receives totalFiles as its value with an empty message; for example, file 2 of 5
        // reports 5.
        if (localFileSize > 0) {
            if (progressListener != null && fileNumber >= 0 && totalFiles > 0 && totalFiles > fileNumber)
                progressListener.progressChanged(this, totalFiles, "");
        }
        return completed;
    }

    /**
     * Does nothing unless the settings exist, carry crypto info and are authorized. Otherwise it
     * writes the password, the iteration count and Base64 text of the salt and IV (not the key) to
     * a temporary file. It uploads that file unencrypted to remotePath and deletes it in finally,
     * whether or not the upload succeeded.
     */
    public void uploadCryptoInfo(String remotePath) throws DbxException, DbxWebAuth.BadRequestException, DbxWebAuth.BadStateException, DbxWebAuth.CsrfException, DbxWebAuth.NotApprovedException, DbxWebAuth.ProviderException, IOException {
        if (settings == null || settings.getCryptoInfo() == null || ! settings.isAuthorized())
            return;

        EncryptionSettings info = new EncryptionSettings();
        info.setPassword(settings.getCryptoInfo().getPassword());
        info.setSalt(Base64Codec.encode(settings.getCryptoInfo().getSalt()));
        info.setIterations(settings.getCryptoInfo().getIterations());
        info.setIv(Base64Codec.encode(settings.getCryptoInfo().getIv()));

        File infoFile = null;
        try {
            infoFile = File.createTempFile("CryptoInfo", "Txt");

            info.saveToFile(infoFile.getAbsolutePath());

            uploadPlainFile(infoFile, remotePath);
        } finally {
            if (infoFile != null && infoFile.exists())
                infoFile.delete();
        }
    }
}
