/*
 * An event around a partner poll response. Its accessors return defaults when no result was given:
 * null for the objects, false for emergency and phone for GPS status. Push messages are unwrapped
 * on the first request and cached.
 */
package tmc.taxiid.partner.events;

import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.data.PushMessage;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;

public class OnPartnerPollUpdate extends TaxiIDEvent {

    private final PartnerPollRestResult data;
    ArrayList<PushMessage> pushMessages;

    public OnPartnerPollUpdate(Class at) {
        super(at);
        this.data = null;
    }

    public OnPartnerPollUpdate(Class at, PartnerPollRestResult restResult) {
        super(at);
        this.data = restResult;
    }

    public PartnerPollRestResult.BarMessage getBarMessage() {
        return data == null ? null : data.bar_message;
    }

    public boolean isEmergency() {
        return data == null ? false : data.noodoproepstatus;
    }

    public PartnerPollRestResult.PollSettings getSettings() {
        return data == null ? null : data.settings;
    }

    public PartnerPollRestResult.SystemStatus getSystemStatus() {
        return data == null ? null : data.system_status;
    }

    /**
     * Built once and then reused, so later calls return the same list object, including any
     * changes a caller made to it. Without data it is an empty list.
     */
    public List<PushMessage> getPushMessages() {
        if (pushMessages == null) {
            pushMessages = new ArrayList<PushMessage>();
            if (data != null) {
                for (PushMessage.PushMessageWrapper message : data.pushmessage) {
                    pushMessages.add(message.message);
                }
            }
        }
        return pushMessages;
    }


    /**
     * Defaults to the phone GPS source when the event carries no poll result.
     */
    public PartnerPollRestResult.GpsStatus getGpsStatus() {
        return data == null ? PartnerPollRestResult.GpsStatus.phone : data.gps_status;
    }

}
