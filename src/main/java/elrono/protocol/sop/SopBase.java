package elrono.protocol.sop;

import elrono.dataset.DataSet;
import elrono.protocol.association.DimseManager;
import elrono.protocol.command.DimseMessage;

/**
 * Base for SOP objects. setConnection must be called before a subclass builds or sends, because
 * those paths read the association through connection.
 */
public class SopBase {
    protected DimseManager connection = null;
    /**
     * Both UIDs start empty; the print SOP subclasses set the class UID and generate the instance
     * UID in their constructors.
     */
    protected String sopClassUid = "";
    protected String sopInstanceUid = "";
    protected DataSet dataSet = null;

    @Override
    public boolean equals(Object value) {
        if (!(value instanceof SopBase)) {
            return false;
        }

        SopBase sop = (SopBase)value;

        return this.sopInstanceUid.equals(sop.sopInstanceUid);
    }
    
    /**
     * Default handler for NCreate Requests; does nothing and returns 0.
     */
    public int handleNCreate(DimseMessage msg) {
        return 0;
    }

    /**
     * Default handler for NGet Requests; does nothing and returns 0.
     */
    public int handleNGet(DimseMessage msg) {
        return 0;
    }
    
    /**
     * Default handler for NSet Requests; does nothing and returns 0.
     */
    public int handleNSet(DimseMessage msg) {
        return 0;
    }

    /**
     * Default handler for NAction Requests; does nothing and returns 0.
     */
    public int handleNAction(DimseMessage msg) {
        return 0;
    }
    
    /**
     * Default handler for NDelete Requests; does nothing and returns 0.
     */
    public int handleNDelete(DimseMessage msg) {
        return 0;
    }
    
    /**
     * Default handler for NEventReport Requests; does nothing and returns 0.
     */
    public int handleNEventReport(DimseMessage msg) {
        return 0;
    }

    // ---------------------------------------------------------
    //
    //                      Accessors
    //
    // ---------------------------------------------------------

    public void setConnection(DimseManager value) {
        this.connection = value;
    }

    public String getSopClassUid() {
        return sopClassUid;
    }

    public void setSopClassUid(String sopClassUid) {
        this.sopClassUid = sopClassUid;
    }

    public String getSopInstanceUid() {
        return sopInstanceUid;
    }

    public void setSopInstanceUid(String sopInstanceUid) {
        this.sopInstanceUid = sopInstanceUid;
    }
    
    public DataSet getDataSet() {
        return dataSet;
    }
}
