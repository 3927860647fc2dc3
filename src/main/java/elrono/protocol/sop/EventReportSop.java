package elrono.protocol.sop;

import elrono.protocol.command.DimseMessage;

/**
 * SOP that accepts N-EVENT-REPORT requests.
 *
 */
public class EventReportSop extends SopBase {
    
    /**
     * Accepts every event report by returning 0 without reading msg.
     */
    @Override
    public int handleNEventReport(DimseMessage msg) {
        return 0;
    }
}
