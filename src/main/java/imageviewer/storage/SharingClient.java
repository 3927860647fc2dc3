/*
 * Client for the remote sharing service. Each instance carries an authentication token and client
 * session id that go into every request. Endpoint URLs, page URL templates, the serial number and
 * an enabled flag are static and shared by the whole process. Each request method builds a
 * Properties form, posts it with Strings.post, parses the reply as XML, requires exactly one
 * element of an expected tag and loads it into a new CloudAccountInfo, ShareOp or CreditResult.
 * Any failure, checked or not, propagates unchanged through sneakyThrow. The build methods fill
 * placeholders in the page templates with URL-encoded values.
 */
package imageviewer.storage;

import imageviewer.DemoLicense;
import imageviewer.settings.ViewerSession;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.Base64Codec;
import elrono.util.StringReplacer;
import elrono.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SharingClient {
    /**
     * Exposed through isEnabled and setEnabled; the request methods in this class do not check it.
     */
    private static boolean enabled = true;
    
    /**
     * Endpoint for each request method; the static setters replace these for every instance and
     * every later call.
     */
    private static String accountUrl = "https://www.studyhub.example/REV/getUserAccount";
    private static String createAccountUrl = "https://www.studyhub.example/REV/createUserAccount";
    private static String updateAccountUrl = "https://www.studyhub.example/REV/updateUserAccount";
    private static String createShareOpUrl = "https://www.studyhub.example/REV/createShareOp";
    private static String associateCreditUrl = "https://www.studyhub.example/REV/associateCredit";

    /**
     * Page templates hold placeholder tokens such as _SHAREOPID_ that the build methods replace;
     * the plain getters return them with the tokens unfilled.
     */
    private static String shareUrlTemplate = "https://www.studyhub.example/?UserEmail=_ESPUSEREMAIL_&ShareOpId=_SHAREOPID_";        
    private static String howItWorksUrl = "https://www.studyhub.example/html/Index/HowItWorks";
    private static String pricingUrl = "https://www.studyhub.example/html/Index/Pricing";        
    private static String paymentUrl = "https://www.studyhub.example/html/PaymentOp?shareOpID=_SHAREOPID_&UserEmail=_ESPUSEREMAIL_";
    private static String forgotPasswordUrl = "https://www.studyhub.example/?panel=forgotPassword&UserEmail=_ESPUSEREMAIL_";

    /**
     * Sent as SharingAppSerialNum with each request; empty until setSerialNumber is called.
     */
    private static String serialNumber = "";
    
    /**
     * Given at construction and sent unchanged as AuthenticationToken and CliSessID; the static
     * build methods read the ViewerSession values instead.
     */
    private String authToken;
    private String cliSessId;
    
    public SharingClient(String authToken, String cliSessId) {
        this.authToken = authToken;
        this.cliSessId = cliSessId;
    }
       
    public CloudAccountInfo getSharingAccount(String email, String pwd) {
        try {
            // Set of properties that need to be sent with the request
            Properties requestParams = new Properties();
            // Properties extends Hashtable, so a null token, email or password throws
            // NullPointerException here, before any request is sent, and it reaches the caller
            // through sneakyThrow.
            requestParams.setProperty("AuthenticationToken", authToken);
            requestParams.setProperty("CliSessID", cliSessId);
            requestParams.setProperty("UserEmail", email);
            requestParams.setProperty("UserPassword", pwd);
            // The application name and version sent here are fixed strings repeated in every
            // request method.
            requestParams.setProperty("SharingApp", "LocalEye Viewer");
            requestParams.setProperty("SharingAppVer", "9.2.2");
            // The demo level is turned into text by concatenation with an empty string.
            requestParams.setProperty("SharingAppLicType", "" + DemoLicense.getDemoLevel());
            requestParams.setProperty("SharingAppSerialNum", SharingClient.getSerialNumber());

            // The byte array returned by Strings.post is parsed from memory as an XML document.
            byte[] responseBytes = Strings.post(accountUrl, requestParams);
            ByteArrayInputStream bais = new ByteArrayInputStream(responseBytes);

            // Creating the document
            DocumentBuilder db = XmlUtil.getDocumentBuilder();
            // db.parse throws on a body that is not well-formed XML, and that exception reaches
            // the caller unchanged.
            Document doc = db.parse(bais);
            // getElementsByTagName searches the whole document at any depth, so UserAccount may
            // sit anywhere in the reply, but zero or several matches are rejected.
            NodeList responseNodes = doc.getElementsByTagName("UserAccount");

            if (responseNodes.getLength() == 1) {
                Node responseNode = responseNodes.item(0);
                
                CloudAccountInfo account = new CloudAccountInfo();
                account.loadFromXml(responseNode, false);
                            
                return account;
            }
            else {
                // Thrown only to be caught below and rethrown through sneakyThrow, so the caller
                // receives this Exception itself.
                throw new Exception("Incorrect XML during reading of getSharingAccount's XML response");    
            }
        }
        catch (Throwable ex) {
            // Writing throw before the call tells the compiler the method ends here; sneakyThrow
            // itself never returns.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Sends the given account's email, password and storage details to create an account, and
     * returns the account the service reports back.
     */
    public CloudAccountInfo createSharingAccount(CloudAccountInfo account) {
        try {
            // Set of properties that need to be sent with the request
            Properties requestParams = new Properties();
            requestParams.setProperty("AuthenticationToken", authToken);
            requestParams.setProperty("CliSessID", cliSessId);
            // Unlike getSharingAccount, account creation also sends the locale from the resource
            // bundle and the storage token and service name from the given account.
            requestParams.setProperty("Locale", ServiceLocator.getResources().getString("locale"));
            requestParams.setProperty("UserEmail", account.getUserEmail());
            requestParams.setProperty("UserPassword", account.getUserPassword());
            requestParams.setProperty("StorageAccessToken", account.getStorageAccessToken());
            requestParams.setProperty("StorageServiceName", account.getStorageServiceName());
            requestParams.setProperty("SharingApp", "LocalEye Viewer");
            requestParams.setProperty("SharingAppVer", "9.2.2");
            requestParams.setProperty("SharingAppLicType", "" + DemoLicense.getDemoLevel());
            requestParams.setProperty("SharingAppSerialNum", SharingClient.getSerialNumber());
            
            byte[] responseBytes = Strings.post(createAccountUrl, requestParams);
            ByteArrayInputStream bais = new ByteArrayInputStream(responseBytes);

            // Creating the document
            DocumentBuilder db = XmlUtil.getDocumentBuilder();
            Document doc = db.parse(bais);
            NodeList responseNodes = doc.getElementsByTagName("UserAccount");

            if (responseNodes.getLength() == 1) {
                Node responseNode = responseNodes.item(0);
                
                CloudAccountInfo newAccount = new CloudAccountInfo();
                // The result is a new object built from the reply; the account passed in is not
                // changed.
                newAccount.loadFromXml(responseNode, false);
                            
                return newAccount;
            }
            else {
                throw new Exception("Incorrect XML during reading of createSharingAccount's XML response");    
            }
        }
        catch (Throwable ex) {
            // Errors and checked parser exceptions alike pass through unchanged.
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Posts the account's current credentials and storage details to the update endpoint; the
     * reply, not the argument, is returned.
     */
    public CloudAccountInfo updateSharingAccount(CloudAccountInfo account) {
        try {
            // Set of properties that need to be sent with the request
            Properties requestParams = new Properties();
            requestParams.setProperty("AuthenticationToken", authToken);
            requestParams.setProperty("CliSessID", cliSessId);
            // Sends the same account fields as creation, except the locale.
            requestParams.setProperty("UserEmail", account.getUserEmail());
            requestParams.setProperty("UserPassword", account.getUserPassword());
            requestParams.setProperty("StorageAccessToken", account.getStorageAccessToken());
            requestParams.setProperty("StorageServiceName", account.getStorageServiceName());
            requestParams.setProperty("SharingApp", "LocalEye Viewer");
            requestParams.setProperty("SharingAppVer", "9.2.2");
            requestParams.setProperty("SharingAppLicType", "" + DemoLicense.getDemoLevel());
            requestParams.setProperty("SharingAppSerialNum", SharingClient.getSerialNumber());
            
            byte[] responseBytes = Strings.post(updateAccountUrl, requestParams);
            ByteArrayInputStream bais = new ByteArrayInputStream(responseBytes);

            // Creating the document
            DocumentBuilder db = XmlUtil.getDocumentBuilder();
            Document doc = db.parse(bais);
            // Applies the same single-UserAccount check as the other account calls.
            NodeList responseNodes = doc.getElementsByTagName("UserAccount");

            if (responseNodes.getLength() == 1) {
                Node responseNode = responseNodes.item(0);
                
                CloudAccountInfo updatedAccount = new CloudAccountInfo();
                updatedAccount.loadFromXml(responseNode, false);
                            
                return updatedAccount;
            }
            else {
                throw new Exception("Incorrect XML during reading of createSharingAccount's XML response");    
            }
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Registers a share operation with the service using its id, accounts, study metadata, sizes
     * and the export target's crypto parameters.
     */
    public ShareOp createShareOp(ShareOp op) {
        try {
            // Set of properties that need to be sent with the request
            Properties requestParams = new Properties();
            requestParams.setProperty("AuthenticationToken", authToken);
            requestParams.setProperty("CliSessID", cliSessId);
            requestParams.setProperty("Locale", ServiceLocator.getResources().getString("locale"));
            // Every getter below must return non-null. A missing sender, recipient, export target
            // or crypto info, or any null string, stops the call with a NullPointerException
            // before posting.
            requestParams.setProperty("ShareOpId", op.getShareOpId());
            requestParams.setProperty("SharingApp", "LocalEye Viewer");
            requestParams.setProperty("SharingAppVer", "9.2.2");
            requestParams.setProperty("SharingAppLicType", "" + DemoLicense.getDemoLevel());
            requestParams.setProperty("SharingAppSerialNum", SharingClient.getSerialNumber());
            requestParams.setProperty("InitialTreeURL", op.getInitialTreeUrl());
            requestParams.setProperty("SenderEmail", op.getSenderAccount().getUserEmail());
            requestParams.setProperty("RecipientEmail", op.getRecipientAccount().getUserEmail());
            // Booleans, counts and sizes are sent as their true/false or decimal text.
            requestParams.setProperty("SendPwdToRcptByEmail", "" + op.isSendPasswordByEmail());
            requestParams.setProperty("Notes", op.getNotes());
            requestParams.setProperty("StudyDescr", op.getStudyDescr());
            requestParams.setProperty("StudyDate", op.getStudyDate());
            requestParams.setProperty("StudyTime", op.getStudyTime());
            requestParams.setProperty("ModsInStudy", op.getModsInStudy());
            requestParams.setProperty("PatientName", op.getPatientName());
            requestParams.setProperty("NumOfFiles", "" + op.getNumOfFiles());
            requestParams.setProperty("TotalByteSize", "" + op.getTotalByteSize());
            requestParams.setProperty("CryptPassword", op.getExportTarget().getCryptoInfo().getPassword());
            // Salt and IV are Base64-encoded for the form; the password and iteration count go as
            // plain text.
            requestParams.setProperty("CryptSalt", Base64Codec.encode(op.getExportTarget().getCryptoInfo().getSalt()));
            requestParams.setProperty("CryptIterations", "" + op.getExportTarget().getCryptoInfo().getIterations());
            requestParams.setProperty("CryptIV", Base64Codec.encode(op.getExportTarget().getCryptoInfo().getIv()));                
                    
            byte[] responseBytes = Strings.post(createShareOpUrl, requestParams);
            ByteArrayInputStream bais = new ByteArrayInputStream(responseBytes);

            // Creating the document
            DocumentBuilder db = XmlUtil.getDocumentBuilder();
            Document doc = db.parse(bais);
            NodeList responseNodes = doc.getElementsByTagName("ShareOp");

            if (responseNodes.getLength() == 1) {
                Node responseNode = responseNodes.item(0);
                
                ShareOp newOp = new ShareOp();
                // The returned ShareOp holds only what loadFromXml reads from the reply. Accounts,
                // export target and counts are not carried over from op, which is left as it was.
                newOp.loadFromXml(responseNode);
                            
                return newOp;
            }
            else {
                throw new Exception("Incorrect XML during reading of createShareOp's XML response");    
            }
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Asks the service to link a credit to the share operation identified by its id, and returns
     * the parsed credit status.
     */
    public CreditResult associateCredit(ShareOp op) {
        try {
            // Set of properties that need to be sent with the request
            Properties requestParams = new Properties();
            requestParams.setProperty("AuthenticationToken", authToken);
            requestParams.setProperty("CliSessID", cliSessId);
            requestParams.setProperty("Locale", ServiceLocator.getResources().getString("locale"));
            requestParams.setProperty("ShareOpId", op.getShareOpId());
            requestParams.setProperty("SharingApp", "LocalEye Viewer");
            requestParams.setProperty("SharingAppVer", "9.2.2");
            requestParams.setProperty("SharingAppLicType", "" + DemoLicense.getDemoLevel());
            requestParams.setProperty("SharingAppSerialNum", SharingClient.getSerialNumber());
            // Credit association authenticates with the sender account's email and password from
            // the share operation.
            requestParams.setProperty("UserEmail", op.getSenderAccount().getUserEmail());
            requestParams.setProperty("UserPassword", op.getSenderAccount().getUserPassword());
            
            byte[] responseBytes = Strings.post(associateCreditUrl, requestParams);
            ByteArrayInputStream bais = new ByteArrayInputStream(responseBytes);

            // Creating the document
            DocumentBuilder db = XmlUtil.getDocumentBuilder();
            Document doc = db.parse(bais);
            // The reply must contain exactly one AssociateCredit element.
            NodeList responseNodes = doc.getElementsByTagName("AssociateCredit");

            if (responseNodes.getLength() == 1) {
                Node rootNode = responseNodes.item(0);
                
                CreditResult result = new CreditResult();
                result.loadFromXml(rootNode);
                            
                return result;
            }
            else {
                throw new Exception("Incorrect XML during reading of associateCredit's XML response");    
            }
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }
       
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static String getAccountUrl() {
        return accountUrl;
    }
    
    public static String getCreateAccountUrl() {
        return createAccountUrl;
    }
    
    public static String getUpdateAccountUrl() {
        return updateAccountUrl;
    }
    
    public static String getCreateShareOpUrl() {
        return createShareOpUrl;
    }
    
    public static String getAssociateCreditUrl() {
        return associateCreditUrl;
    }
    
    public static String getShareUrl() {
        // Returns the template with its placeholders unfilled.
        return shareUrlTemplate;
    }
    
    public static String buildShareUrl(String email, String shareOpId) {
        // Replaces four placeholders in turn, each value URL-encoded as UTF-8; a shareOpId of 12
        // AB becomes 12+AB. The default template holds only the email and share-op tokens.
        String shareUrl = shareUrlTemplate;
        
        try {
            // Session values come from the ViewerSession singleton, not from any SharingClient
            // instance.
            shareUrl = StringReplacer.replace(shareUrl, "_AUTHTOKEN_", URLEncoder.encode(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(), "UTF-8"));
            shareUrl = StringReplacer.replace(shareUrl, "_CLISESSID_", URLEncoder.encode(ViewerSession.getInstance().getSessionInfo().getClientSessionId(), "UTF-8"));
            shareUrl = StringReplacer.replace(shareUrl, "_ESPUSEREMAIL_", URLEncoder.encode(email, "UTF-8"));
            shareUrl = StringReplacer.replace(shareUrl, "_SHAREOPID_", URLEncoder.encode(shareOpId, "UTF-8"));
        }
        catch (Exception ex) {
            // On any failure, such as a null email, the stack trace is printed and the URL is
            // returned with the replacements done so far.
            ex.printStackTrace();
        }
        
        return shareUrl;
    }
    
    public static String getHowItWorksUrl() {
        return howItWorksUrl;
    }
    
    public static String getPricingUrl() {
        return pricingUrl;
    }
    
    public static String getPaymentUrl() {
        return paymentUrl;
    }
    
    public static String buildPaymentUrl(String email, String shareOpId) {
        // Fills the same four tokens as buildShareUrl, in the same order and with the same
        // encoding.
        String payUrl = paymentUrl;
        
        try {
            payUrl = StringReplacer.replace(payUrl, "_AUTHTOKEN_", URLEncoder.encode(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(), "UTF-8"));
            payUrl = StringReplacer.replace(payUrl, "_CLISESSID_", URLEncoder.encode(ViewerSession.getInstance().getSessionInfo().getClientSessionId(), "UTF-8"));
            payUrl = StringReplacer.replace(payUrl, "_ESPUSEREMAIL_", URLEncoder.encode(email, "UTF-8"));
            payUrl = StringReplacer.replace(payUrl, "_SHAREOPID_", URLEncoder.encode(shareOpId, "UTF-8"));
        }
        catch (Exception ex) {
            // Returns a partly filled template after printing the trace, as buildShareUrl does.
            ex.printStackTrace();
        }
        
        return payUrl;
    }
    
    public static String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }
    
    public static String buildForgotPasswordUrl(String email) {
        // Only the email token is filled here.
        String forgotUrl = forgotPasswordUrl;
        
        try {
            forgotUrl = StringReplacer.replace(forgotUrl, "_ESPUSEREMAIL_", URLEncoder.encode(email, "UTF-8"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return forgotUrl;
    }
    
    public static void setEnabled(boolean flag) {
        enabled = flag;
    }
    
    /**
     * Takes effect for every instance from the next request on.
     */
    public static void setAccountUrl(String url) {
        accountUrl = url;
    }
    
    public static void setCreateAccountUrl(String url) {
        createAccountUrl = url;
    }
    
    public static void setCreateShareOpUrl(String url) {
        createShareOpUrl = url;
    }
    
    public static void setAssociateCreditUrl(String url) {
        associateCreditUrl = url;
    }
    
    public static void setUpdateAccountUrl(String url) {
        updateAccountUrl = url;
    }
    
    /**
     * Replaces the template that buildShareUrl fills; a template containing _AUTHTOKEN_ or
     * _CLISESSID_ also receives the session values.
     */
    public static void setShareUrl(String url) {
        shareUrlTemplate = url;
    }
    
    public static void setHowItWorksUrl(String url) {
        howItWorksUrl = url;
    }
    
    public static void setPricingUrl(String url) {
        pricingUrl = url;
    }
    
    public static void setPaymentUrl(String url) {
        paymentUrl = url;
    }
    
    public static void setForgotPasswordUrl(String url) {
        forgotPasswordUrl = url;
    }
    
    /**
     * Stored process-wide and read by every request method.
     */
    public static void setSerialNumber(String serialNum) {
        serialNumber = serialNum;
    }
    
    public static String getSerialNumber() {
        return serialNumber;
    }

    // Rethrows any throwable unchanged without requiring a throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no cast check runs and the original throwable is thrown with
        // its own type.
        throw (T) thrown;
    }
}
