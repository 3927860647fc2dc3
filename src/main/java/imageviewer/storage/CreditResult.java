/*
 * Holds the outcome of a credit association call, read from its XML response node: status, status
 * details and remaining credits.
 */
package imageviewer.storage;

import elrono.util.XmlUtil;

import org.w3c.dom.Node;

public class CreditResult {
    private String status;
    private String statusDetails;
    private int creditsRemaining = 0;
    
    public String getStatus() {
        return status;
    }

    public String getStatusDetails() {
        return statusDetails;
    }

    public int getCreditsRemaining() {
        return creditsRemaining;
    }
    
    /**
     * Status and details stay null until this runs; the defaults passed here are empty text and
     * zero.
     */
    public void loadFromXml(Node rootNode) {
        this.status = XmlUtil.getString(rootNode, "Status", "");
        this.statusDetails = XmlUtil.getString(rootNode, "StatusDetails", "");
        this.creditsRemaining = XmlUtil.getInt(rootNode, "CreditsRemaining", 0);
    }

}
