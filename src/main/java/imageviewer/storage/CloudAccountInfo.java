/*
 * Holds a cloud storage account's login and permission settings and moves them to and from XML
 * child elements, optionally passing the string fields through Crypto with the key material from
 * ClientSettings. copy, copyFrom and clone produce new instances whose ten fields match the
 * source. saveToXml writes only the access token, service name, email and password, while
 * loadFromXml also reads status, details, the three permission flags and the credit count. The
 * encrypt flag used when writing must match the encrypted flag used when reading, since the reader
 * decrypts those four strings only when told to.
 */
package imageviewer.storage;

import imageviewer.settings.ClientSettings;
import elrono.util.XmlUtil;
import elrono.io.Crypto;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CloudAccountInfo implements Cloneable {

    private String status;
    private String statusDetails;
    private String storageAccessToken;
    private String storageServiceName;
    private String userEmail;
    private String userPassword;
    private boolean canChangeStorageToken;
    private boolean canBuyCredits;
    private boolean canChangeEspAccount;
    private int creditsRemaining;

    /**
     * Defaults are empty strings, a fixed service name, all three permission flags true and zero
     * credits; loadFromXml uses the same flag and credit defaults when elements are missing.
     */
    public CloudAccountInfo() {
        status = "";
        statusDetails = "";
        storageAccessToken = "";
        storageServiceName = "Dropbox";
        userEmail = "";
        userPassword = "";
        canChangeStorageToken = true;
        canBuyCredits = true;
        canChangeEspAccount = true;
        creditsRemaining = 0;
    }
    /**
     * Chains to the no-argument constructor first, so every other field gets its default before
     * email and password are set.
     */
    public CloudAccountInfo(String email, String password) {
        this();

        userEmail = email;
        userPassword = password;
    }
    public CloudAccountInfo copy() {
        CloudAccountInfo result = new CloudAccountInfo();
        result.copyFrom(this);

        return result;
    }
    /**
     * Copies all ten fields; a null source leaves this object unchanged instead of throwing.
     */
    public void copyFrom(CloudAccountInfo cloudLogin) {
        if (cloudLogin != null) {
            this.status = cloudLogin.status;
            this.statusDetails = cloudLogin.statusDetails;
            this.storageAccessToken = cloudLogin.storageAccessToken;
            this.storageServiceName = cloudLogin.storageServiceName;
            this.userEmail = cloudLogin.userEmail;
            this.userPassword = cloudLogin.userPassword;
            this.canChangeStorageToken = cloudLogin.canChangeStorageToken;
            this.canBuyCredits = cloudLogin.canBuyCredits;
            this.canChangeEspAccount = cloudLogin.canChangeEspAccount;
            this.creditsRemaining = cloudLogin.creditsRemaining;
        }
    }
    public String getStatus() {
        return status;
    }
    public String getStatusDetails() {
        return statusDetails;
    }
    public String getStorageAccessToken() {
        return storageAccessToken;
    }
    public String getStorageServiceName() {
        return storageServiceName;
    }
    public String getUserPassword() {
        return userPassword;
    }
    public String getUserEmail() {
        return userEmail;
    }
    public boolean getCanChangeStorageToken() {
        return canChangeStorageToken;
    }
    public boolean getCanBuyCredits() {
        return canBuyCredits;
    }
    public boolean getCanChangeEspAccount() {
        return canChangeEspAccount;
    }
    public int getCreditsRemaining() {
        return creditsRemaining;
    }
    public void setStorageAccessToken(String value) {
        storageAccessToken = value;
    }
    public void setStorageServiceName(String value) {
        storageServiceName = value;
    }

    public void setUserPassword(String value) {
        userPassword = value;
    }
    public void setUserEmail(String value) {
        userEmail = value;
    }
    public void setCanChangeStorageToken(boolean value) {
        canChangeStorageToken = value;
    }
    public void setCanBuyCredits(boolean value) {
        canBuyCredits = value;
    }
    public void setCanChangeEspAccount(boolean value) {
        canChangeEspAccount = value;
    }
    public void setCreditsRemaining(int value) {
        creditsRemaining = value;
    }

    /**
     * Writes four child elements in this order: access token, service name, email, password. When
     * encrypt is true each value goes through Crypto.encrypt first; if any call throws, the
     * exception is printed and swallowed, so the elements already written stay and the rest are
     * missing. Status, details, permission flags and credits are never written here.
     */
    public void saveToXml(Document document, Element element, boolean encrypt) {
        if (encrypt) {
            try {
                XmlUtil.writeString(document, element, "StorageAccessToken", Crypto.encrypt(storageAccessToken, ClientSettings.keyMaterialOne, ClientSettings.keyMaterialTwo));
                XmlUtil.writeString(document, element, "StorageServiceName", Crypto.encrypt(storageServiceName, ClientSettings.keyMaterialOne, ClientSettings.keyMaterialTwo));
                XmlUtil.writeString(document, element, "UserEmail", Crypto.encrypt(userEmail, ClientSettings.keyMaterialOne, ClientSettings.keyMaterialTwo));
                XmlUtil.writeString(document, element, "UserPassword", Crypto.encrypt(userPassword, ClientSettings.keyMaterialOne, ClientSettings.keyMaterialTwo));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            XmlUtil.writeString(document, element, "StorageAccessToken", storageAccessToken);
            XmlUtil.writeString(document, element, "StorageServiceName", storageServiceName);
            XmlUtil.writeString(document, element, "UserEmail", userEmail);
            XmlUtil.writeString(document, element, "UserPassword", userPassword);
        }
    }

    /**
     * Fills the fields from child elements of node, using empty strings, true and 0 when an
     * element is missing. In the encrypted branch, an exception from decryption is printed and
     * swallowed; fields read before it keep their new values and later ones keep their previous
     * values. The unencrypted branch turns a missing service name into an empty string rather than
     * the constructor's default.
     */
    public void loadFromXml(Node node, boolean encrypted) {
        if (encrypted) {
            try {
                status = XmlUtil.readString(node, "Status", "");
                statusDetails = XmlUtil.readString(node, "StatusDetails", "");

                storageAccessToken = Crypto.decrypt(XmlUtil.readString(node, "StorageAccessToken", ""), ClientSettings.keyMaterialOne, ClientSettings.keyMaterialTwo);

                storageServiceName = Crypto.decrypt(XmlUtil.readString(node, "StorageServiceName", ""), ClientSettings.keyMaterialOne, ClientSettings.keyMaterialTwo);

                userEmail = Crypto.decrypt(XmlUtil.readString(node, "UserEmail", ""), ClientSettings.keyMaterialOne, ClientSettings.keyMaterialTwo);

                userPassword = Crypto.decrypt(XmlUtil.readString(node, "UserPassword", ""), ClientSettings.keyMaterialOne, ClientSettings.keyMaterialTwo);

                canChangeStorageToken = XmlUtil.readBoolean(node, "CanChangeStorageToken", true);
                canBuyCredits = XmlUtil.readBoolean(node, "CanBuyCredits", true);
                // The element name read here is CanChangeESPAccount, capitalised differently from
                // the field, and both branches read it under that same name.
                canChangeEspAccount = XmlUtil.readBoolean(node, "CanChangeESPAccount", true);
                creditsRemaining = XmlUtil.readInt(node, "CreditsRemaining", 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            status = XmlUtil.readString(node, "Status", "");
            statusDetails = XmlUtil.readString(node, "StatusDetails", "");
            storageAccessToken = XmlUtil.readString(node, "StorageAccessToken", "");
            storageServiceName = XmlUtil.readString(node, "StorageServiceName", "");
            userEmail = XmlUtil.readString(node, "UserEmail", "");
            userPassword = XmlUtil.readString(node, "UserPassword", "");
            canChangeStorageToken = XmlUtil.readBoolean(node, "CanChangeStorageToken", true);
            canBuyCredits = XmlUtil.readBoolean(node, "CanBuyCredits", true);
            canChangeEspAccount = XmlUtil.readBoolean(node, "CanChangeESPAccount", true);
            creditsRemaining = XmlUtil.readInt(node, "CreditsRemaining", 0);
        }
    }
    /**
     * Returns copy() instead of calling Object.clone, so no CloneNotSupportedException can arise
     * and the result is filled by copyFrom.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
