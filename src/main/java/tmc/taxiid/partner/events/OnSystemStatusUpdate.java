/*
 * An event that wraps a poll system status and treats a missing status as an error.
 */
package tmc.taxiid.partner.events;

import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;

public class OnSystemStatusUpdate {

    private final PartnerPollRestResult.SystemStatus systemStatus;
    private final boolean hasError;

    public OnSystemStatusUpdate(PartnerPollRestResult.SystemStatus systemStatus) {
        this.systemStatus = systemStatus;
        // Fixed at construction: hasError is true exactly when systemStatus is null, so a caller
        // can test it before reading the status.
        this.hasError = systemStatus == null ? true : false;
    }

    public PartnerPollRestResult.SystemStatus getSystemStatus() {
        return systemStatus;
    }

    public boolean hasError() {
        return hasError;
    }
}
