/*
 * Shared constants: broadcast actions and request codes, plus helpers that send the
 * reservation-refresh and personal-message broadcasts that BaseActivity listens for.
 */
package tmc.taxiid.partner;

import android.content.Context;
import android.content.Intent;

public class Constants {

    public static final boolean DELETE_TILE_CACHE_ON_STARTUP = false;
    public static final String HELP_URL = "https://helpdesk.example/hc/";
    public static final String BROADCAST_PERSONAL_MESSAGE = "tmc.taxiid.partner.broadcast.personalMessage";
    public static final String BROADCAST_FORCE_LOGOUT = "tmc.taxiid.partner.broadcast.logout";
    public static final String BROADCAST_ACTIEVE_RIT = "tmc.taxiid.partner.broadcast.actieveRit";
    public static final String BROADCAST_GET_RESERVERINGEN = "tmc.taxiid.partner.broadcast.getReserveringen";
    public static final int REQUEST_CODE_LOGIN = 10;

    public static final int REQUEST_CODE_WIRELESS_SETTNIGS = 9;

    public static final Environment ENVIRONMENT = Environment.PRODUCTION;

    /**
     * Plain broadcast with no extras, delivered to every registered receiver.
     */
    public final static void sendBroadcastGetReserveringen(Context context) {
        Intent i = new Intent(BROADCAST_GET_RESERVERINGEN);
        context.sendBroadcast(i);
    }

    /**
     * Sent ordered with no permission, so the first activity that shows the message can abort it.
     * Receivers read message_id with default 0, so 0 means no message.
     */
    public final static void sendBroadcastPersonalMessage(Context context, long message_id) {
        Intent i = new Intent(BROADCAST_PERSONAL_MESSAGE);
        i.putExtra("message_id", message_id);
        context.sendOrderedBroadcast(i, null);
    }

    public enum Environment {PRODUCTION, DEBUG}
}
