/*
 * Builds the app's AlertDialogs and hands every builder to show, which creates the dialog through
 * the activity's runOnUiThread, so callers can be on any thread, such as a REST callback. Texts
 * are looked up by tag through getString. Personal messages are removed from storage when they are
 * dismissed. A list of them is shown by chaining dismiss listeners. The REST error overload picks
 * a message from the result or the failure type and then uses the plain error dialog.
 */
package tmc.taxiid.partner.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.data.PersonalMessage;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.DialogClosedEvent;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;

/**
 * The app's dialogs: personal messages, errors and the GPS prompt. Texts go through the app's
 * translations; each dialog is shown on the activity's UI thread.
 */
public class Messages {

    /**
     * The tag is the translation key; with a null activity the tag itself comes back untranslated.
     */
    public static String getString(BaseActivity act, String tag) {
        return act != null ? act.getString(tag) : tag;
    }

    public static void dialog(BaseActivity act, PersonalMessage message) {
        dialog(act, message, null);
    }

    /**
     * Dismissing the message removes it from the database and posts a DialogClosedEvent.
     */
    public static void dialog(final BaseActivity act, final PersonalMessage message, final DialogInterface.OnDismissListener listener) {
        // The OK button has no click listener; it only dismisses, which fires the dismiss listener
        // below.
        show(act, new AlertDialog.Builder(act)
                .setTitle(message.title)
                .setMessage(message.message)
                .setPositiveButton(getString(act, "alert_ok"), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs on every dismissal, whether by OK, back or touching outside,
                        // so a message seen once is removed.
                        DataService_.getInstance_(act).removePersonalMessage(message.message_id);
                        // The event is posted before the caller's listener runs, so subscribers
                        // hear of the close first.
                        EventBus.getDefault().post(new DialogClosedEvent(dialog));
                        if (listener != null) {
                            listener.onDismiss(dialog);
                        }
                    }
                }));
    }

    /**
     * Shows the messages one after the other: the next when the one before is dismissed.
     */
    public static void dialog(final BaseActivity act, List<PersonalMessage> messages) {
        // An empty list ends the chain that the dismiss listener below starts.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // subList is a view of the caller's list; copying it keeps the chain apart from later
        // changes to that list. For three messages: the first is shown with two left, then the
        // second with one, then the third with none, and the empty call returns.
        final List<PersonalMessage> rest = new ArrayList<PersonalMessage>(messages.subList(1, messages.size()));
        dialog(act, messages.get(0), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each message appears only after the one before it is dismissed, so only one of
                // these dialogs is open at a time.
                dialog(act, rest);
            }
        });
    }

    public static void error(BaseActivity act, String message) {
        error(act, message, null);
    }

    /**
     * A null listener just means nothing extra happens on dismiss.
     */
    public static void error(BaseActivity act, String message, DialogInterface.OnDismissListener listener) {
        show(act, new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton(getString(act, "alert_ok"), null)
                .setOnDismissListener(listener));
    }

    public static void error(BaseActivity act, HttpResponse response, RestResult result, RestService.RestFailure failure) {
        error(act, response, result, failure, null);
    }

    /**
     * The text is the server's error_msg or error, translated; without one it tells the failure.
     */
    public static void error(BaseActivity act, HttpResponse response, RestResult result, RestService.RestFailure failure, DialogInterface.OnDismissListener listener) {
        // The checks run in order: error_msg, then error, then the connection text, then the
        // generic text. A result with an empty error_msg and error "x" shows the translation of
        // "x".
        String message;
        if (result != null && !TextUtils.isEmpty(result.error_msg)) {
            message = getString(act, result.error_msg);
        } else if (result != null && !TextUtils.isEmpty(result.error)) {
            message = getString(act, result.error);
        } else if (failure == RestService.RestFailure.CONNECTION) {
            message = getString(act, "error_message_noconnection");
        } else {
            // This covers a null result, or one with both fields empty, with any failure other
            // than CONNECTION.
            message = getString(act, "error_message_onbekend");
        }
        error(act, message, listener);
    }

    /**
     * Asks to switch GPS on and offers the location settings.
     */
    public static void noGps(final BaseActivity act) {
        show(act, new AlertDialog.Builder(act)
                .setTitle(getString(act, "popup_gps_disabled_title"))
                .setMessage(getString(act, "popup_gps_disabled"))
                .setPositiveButton(getString(act, "popup_gps_disabled_settings"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; the negative button has no listener
                        // and only dismisses.
                        act.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(act, "popup_gps_disabled_cancel"), null));
    }

    /**
     * The builder is created on the caller's thread, but show, which creates and displays the
     * dialog, always runs on the UI thread.
     */
    private static void show(BaseActivity act, final AlertDialog.Builder builder) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }
}
