/*
 * Builds a flat table of supported pairs, each made of a SOP class UID and a transfer syntax UID,
 * from the application settings at construction time. It uses that table to answer a proposed
 * presentation context. negotiateContext accepts the first proposed transfer syntax that is paired
 * with the context's abstract syntax, and returns a new context item holding only that syntax, or
 * null. When negotiation yields null, resultCodeFor gives a code telling whether the abstract
 * syntax itself is known. The table is never pruned, so every pair added stays valid for the life
 * of the object.
 */
package elrono.protocol.association;

import java.util.ArrayList;

import elrono.AppSettings;
import elrono.protocol.pdu.AbstractSyntaxItem;
import elrono.protocol.pdu.PresentationContextItem;
import elrono.protocol.pdu.TransferSyntaxItem;
import elrono.protocol.sop.SopClassRegistry;

public class TransferSyntaxSelector 
{
	/**
	 * Parallel to transferSyntaxUids: index i of both lists forms one supported pair. Only
	 * addSyntax appends, and it always appends to both lists, so their lengths stay equal.
	 */
	private ArrayList sopClassUids;
	private ArrayList transferSyntaxUids;
	
	public TransferSyntaxSelector(AppSettings appSettings)
	{
		
		sopClassUids = new ArrayList();
        transferSyntaxUids = new ArrayList();
        ArrayList localList = new ArrayList();
        
        // UIDs from the three registry groups are gathered into one list. A UID that appears in
        // more than one group yields duplicate pairs, which lookups tolerate because they stop at
        // the first match.
        SopClassRegistry.getInstance().collectUids(localList, 9);
        SopClassRegistry.getInstance().collectUids(localList, 0);
        SopClassRegistry.getInstance().collectUids(localList, 1);
        
        for (int x = 0; x < localList.size(); x++) {
        	// Only SOP classes that the settings enable get any pairs.
        	if (appSettings.isSopClassEnabled((String)localList.get(x))) {
        		addSyntaxesFor(appSettings, (String)localList.get(x));
        	}
        }
        
	}
	
    public void addSyntax(String sopClassUid, String transferSyntaxUid) {
        this.sopClassUids.add(sopClassUid);
        this.transferSyntaxUids.add(transferSyntaxUid);
    }
    
    /**
     * Linear scan for a pair that matches both UIDs exactly, using String.equals.
     */
    public boolean isSupported(AbstractSyntaxItem asi, TransferSyntaxItem tsi) {
        String sopClass = asi.getUid();
        String x = tsi.getUid();
        for (int i = 0; i < this.sopClassUids.size(); i++) {
            if ((((String)this.sopClassUids.get(i)).equals(sopClass)) && (((String)this.transferSyntaxUids.get(i)).equals(x)))
                return true;
        }
        return false;
    }
    
    /**
     * Picks the first supported transfer syntax in the proposer's order, not the local order. For
     * example, if a proposal lists syntaxes A then B and only B is paired with its abstract
     * syntax, the result carries B. Returns null when no syntax matches.
     */
    public PresentationContextItem negotiateContext(PresentationContextItem pci) {
        PresentationContextItem presentationContextItem = null;
        AbstractSyntaxItem abstractSyntaxItem = null;
        TransferSyntaxItem transferSyntaxItem = null;
        String str = null;
        abstractSyntaxItem = pci.getAbstractSyntax();
        for (int i = 0; i < pci.getTransferSyntaxCount(); i++) {
            transferSyntaxItem = pci.getTransferSyntax(i);
            if (isSupported(abstractSyntaxItem, transferSyntaxItem)) {
                // The accepted syntax goes into a new TransferSyntaxItem that holds only the
                // copied UID, and the new context keeps the proposer's context id.
                TransferSyntaxItem transferSyntaxItem2 = new TransferSyntaxItem();
                transferSyntaxItem2.initialize();
                transferSyntaxItem2.setUid(transferSyntaxItem.getUid());
                presentationContextItem = new PresentationContextItem();
                presentationContextItem.initialize();
                presentationContextItem.setContextId(pci.getContextId());
                presentationContextItem.addTransferSyntax(transferSyntaxItem2);
                return presentationContextItem;
            }
        }
        return null;
    }
    
    // 4: abstract syntax known but no transfer syntax accepted, 3: abstract syntax not supported
    public int resultCodeFor(PresentationContextItem pci) {
        // Checks only the abstract syntax, so 4 here means the class is configured but none of the
        // proposed syntaxes matched it.
        String str = pci.getAbstractSyntax().getUid();
        for (int i = 0; i < this.sopClassUids.size(); i++) {
            if (((String)this.sopClassUids.get(i)).equals(str))
                return 4;
        }
        return 3;
    }
    
    /**
     * Each enabled setting adds its fixed group of UIDs for this SOP class. For example, with only
     * isImplicitVrLittleEndianEnabled and isRleEnabled true the class gets 2 pairs, and with only
     * isJpegLossyEnabled true it gets 13.
     */
    private void addSyntaxesFor(AppSettings appSettings, String uid) {
        if (appSettings.isImplicitVrLittleEndianEnabled())
            addSyntax(uid, "1.2.840.10008.1.2");
        if (appSettings.isExplicitVrLittleEndianEnabled())
            addSyntax(uid, "1.2.840.10008.1.2.1");
        if (appSettings.isExplicitVrBigEndianEnabled())
            addSyntax(uid, "1.2.840.10008.1.2.2");
        if (appSettings.isJpegLossyEnabled()) {
            addSyntax(uid, "1.2.840.10008.1.2.4.50");
            addSyntax(uid, "1.2.840.10008.1.2.4.51");
            addSyntax(uid, "1.2.840.10008.1.2.4.52");
            addSyntax(uid, "1.2.840.10008.1.2.4.53");
            addSyntax(uid, "1.2.840.10008.1.2.4.54");
            addSyntax(uid, "1.2.840.10008.1.2.4.55");
            addSyntax(uid, "1.2.840.10008.1.2.4.56");
            addSyntax(uid, "1.2.840.10008.1.2.4.59");
            addSyntax(uid, "1.2.840.10008.1.2.4.60");
            addSyntax(uid, "1.2.840.10008.1.2.4.61");
            addSyntax(uid, "1.2.840.10008.1.2.4.62");
            addSyntax(uid, "1.2.840.10008.1.2.4.63");
            addSyntax(uid, "1.2.840.10008.1.2.4.64");
        }
        if (appSettings.isJpegLosslessEnabled()) {
            addSyntax(uid, "1.2.840.10008.1.2.4.57");
            addSyntax(uid, "1.2.840.10008.1.2.4.58");
            addSyntax(uid, "1.2.840.10008.1.2.4.65");
            addSyntax(uid, "1.2.840.10008.1.2.4.66");
            addSyntax(uid, "1.2.840.10008.1.2.4.70");
        }
        if (appSettings.isJpegLsEnabled()) {
            addSyntax(uid, "1.2.840.10008.1.2.4.80");
            addSyntax(uid, "1.2.840.10008.1.2.4.81");
        }
        if (appSettings.isJpeg2000Enabled()) {
            addSyntax(uid, "1.2.840.10008.1.2.4.90");
            addSyntax(uid, "1.2.840.10008.1.2.4.91");
            addSyntax(uid, "1.2.840.10008.1.2.4.92");
            addSyntax(uid, "1.2.840.10008.1.2.4.93");
        }
        if (appSettings.isJpipEnabled())
            addSyntax(uid, "1.2.840.10008.1.2.4.94");
        if (appSettings.isMpeg2MainEnabled())
            addSyntax(uid, "1.2.840.10008.1.2.4.100");
        if (appSettings.isMpeg2HighEnabled())
            addSyntax(uid, "1.2.840.10008.1.2.4.101");
        if (appSettings.isMpeg4AvcEnabled())
            addSyntax(uid, "1.2.840.10008.1.2.4.102");
        if (appSettings.isMpeg4BdEnabled())
            addSyntax(uid, "1.2.840.10008.1.2.4.103");
        if (appSettings.isRleEnabled())
            addSyntax(uid, "1.2.840.10008.1.2.5");
    }
              
}
