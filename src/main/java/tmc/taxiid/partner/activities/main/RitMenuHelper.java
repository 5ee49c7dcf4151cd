/*
 * Builds and runs the context menu for one ride (Rit). getOptionsForRit picks menu entries from
 * the ride's status, filter tags, phone numbers, coordinates, a time-change preference and the
 * hosting fragment, then drops repeated tags. Each entry is a RitMenuOption whose tag serves both
 * as the key for its label and as the command name. When an entry is chosen, performRitMenuAction
 * dispatches on that tag to dial, navigate, open another activity, or confirm and then call a REST
 * endpoint. After most state-changing actions the code forces a data poll and posts a sticky
 * RitstatusUpdateEvent with the ride id so subscribers refresh.
 */
package tmc.taxiid.partner.activities.main;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.RitstatusUpdateEvent;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService_;
import tmc.taxiid.partner.views.Messages;

/**
 * Only static methods and the nested option type live here, with no fields of its own; shared
 * state is reached through the service singletons, DataService.lastGetReserveringen and the
 * default EventBus.
 */
public class RitMenuHelper {

    /**
     * Returns an unshown builder, so the caller must show it. For "scherm_ritmenu_button_1" it
     * sets up a yes/no confirmation that reports the client in the car. For
     * "scherm_ritmenu_button_2" it sets up a one-item list. Any other tag gets a builder with
     * nothing set.
     */
    public static AlertDialog.Builder confirmRitMenuOption(final BaseFragment baseFragment, final Rit rit, RitMenuOption tag, final DialogInterface.OnClickListener listener) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(baseFragment.getBaseActivity());
        // Tags here are compared with equals, unlike the reference comparisons in
        // performRitMenuAction.
        if (tag.tag.equals("scherm_ritmenu_button_1")) {
            dlg.setTitle(baseFragment.getString("popup_klantintaxi_title")).setMessage(baseFragment.getString("popup_klantintaxi"))
                    .setPositiveButton(baseFragment.getString("popup_button_1"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request carries the login token and the ride id. Its outcome
                            // arrives only through the listener below.
                            RestService_.getInstance_(baseFragment.getBaseActivity()).clientInCar(new RestService.RestResultListener<RestResult>() {
                                @Override
                                public void onRestSuccess(HttpResponse response, RestResult result) {
                                    // A forced poll pulls the new status into local data. The
                                    // event is sticky so a subscriber that registers later still
                                    // receives the last update for this ride.
                                    PollService_.getInstance_(baseFragment.getBaseActivity()).forceDataPollUpdate();
                                    if (rit != null)
                                        EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitMenuHelper.class, false, rit.rit_id));
                                }

                                @Override
                                public void onRestFailure(HttpResponse response, RestResult result, RestService.RestFailure failure) {
                                    // On failure only an error message is shown; no poll is forced
                                    // and no event is posted.
                                    Messages.error(baseFragment.getBaseActivity(), response, result, failure);
                                }
                            }, LoginManager_.getInstance_(baseFragment.getBaseActivity()).getToken(), rit.rit_id);
                            // Dismissal happens right after clientInCar is called, not from its
                            // callbacks, so the dialog closes whatever the result.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(baseFragment.getString("popup_button_2"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling sends no request.
                            dialog.cancel();
                        }
                    });
        } else if (tag.tag.equals("scherm_ritmenu_button_2")) {
            // RitMenuOption is a CharSequence, so an array of them can be passed straight to
            // setItems; the single item shows the label for "popup_bevestigen_aangekomen_title".
            dlg.setItems(new RitMenuOption[]{new RitMenuOption(baseFragment.getBaseActivity(), "popup_bevestigen_aangekomen_title")}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The caller's listener runs only for index 0, the only item. The status event
                    // below is posted on every click, even when listener is null.
                    if (listener != null && which == 0)
                        listener.onClick(dialog, which);
                    if (rit != null)
                        EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitMenuHelper.class, false, rit.rit_id));
                }
            });
        }
        return dlg;
    }

    /**
     * Entries appear in the order they are added, and removeDuplicates keeps the first copy of
     * each tag, so the earliest add decides an entry's position. After the general entries,
     * exactly one of three branches runs: not yet active or finished, finished (canceled or
     * completed), or active/accepted. For example, a completed ride with a client phone gets
     * "action_options_contactmetklant" added twice, and only the earlier copy survives.
     */
    public static RitMenuOption[] getOptionsForRit(BaseFragment baseFragment, Rit rit, Preferences_ preferences_, Driver_ driver) {

        ArrayList<RitMenuOption> arrayList = new ArrayList<>();

        // Both rit and rit.status must be non-null here, since status is turned into a string on
        // every call.
        Log.e("ritStatus", rit.status.toString());

        // general
        if (baseFragment instanceof ActiveRitFragment || baseFragment instanceof RitOverzichtFragment)
            arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "scherm_ritmenu_button_3"));

        // region -- conditional
        if (Filter.hasFilterSet(rit, "operator"))
            arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_change_driver_2"));

        // contact met klant
        if (!TextUtils.isEmpty(rit.telefoon) && rit.telefoon != null)
            arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_contactmetklant"));

        // refuse or to change rit
        if (Filter.hasFilterSet(rit, "send") && rit.status == Rit.Status.refused)
            arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_change_driver_2"));

        // This branch covers rides that are not actief and whose status is anything other than
        // accepted, canceled or completed.
        if (!rit.isActief() && rit.status != Rit.Status.accepted && rit.status != Rit.Status.canceled && rit.status != Rit.Status.completed) {

            // opties voor ritten die nog niet actief en niet afgerond zijn
            if (!Filter.hasFilterSet(rit, "todo") && rit.driver_phonenumber != null && !TextUtils.isEmpty(rit.driver_phonenumber))
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_call_driver"));

            if (Filter.hasFilterSet(rit, "todo")) {
                if (rit.dispatcher_phone_number != null && !TextUtils.isEmpty(rit.dispatcher_phone_number))
                    arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_call_dispatcher"));

                // A position counts as present only when both coordinates are nonzero.
                if (rit.latitude != 0 && rit.longitude != 0)
                    arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "button_rit_overzicht_navigeervertrek"));

                // The arrival point follows the same both-nonzero rule as the departure point.
                if (rit.arr_latitude != 0 && rit.arr_longitude != 0)
                    arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "button_rit_overzicht_navigeeraankomst"));
            }

        } else if (!rit.isActief() && (rit.status == Rit.Status.canceled || rit.status == Rit.Status.completed)) {

            // opties voor oude rit
            if (!Filter.hasFilterSet(rit, "send") && rit.dispatcher_phone_number != null && !TextUtils.isEmpty(rit.dispatcher_phone_number))
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_bel_dispatcher"));

            if (!Filter.hasFilterSet(rit, "todo") && rit.driver_phonenumber != null && !TextUtils.isEmpty(rit.driver_phonenumber))
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_call_driver"));

            if (rit.telefoon != null && !TextUtils.isEmpty(rit.telefoon))
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_contactmetklant"));

            // Finished rides get navigation entries only when they are not in the "send" filter.
            if (!Filter.hasFilterSet(rit, "send")) {
                if (rit.latitude != 0 && rit.longitude != 0)
                    arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "button_rit_overzicht_navigeervertrek"));

                if (rit.arr_latitude != 0 && rit.arr_longitude != 0)
                    arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "button_rit_overzicht_navigeeraankomst"));
            }
        } else {

            // opties voor actieve en geaccepteerde ritten
            if (!Filter.hasFilterSet(rit, "send") && rit.dispatcher_phone_number != null && !TextUtils.isEmpty(rit.dispatcher_phone_number))
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_bel_dispatcher"));

            // The final branch catches every ride that is actief, as well as inactive rides with
            // status accepted.
            if (!Filter.hasFilterSet(rit, "todo") && rit.driver_phonenumber != null && !TextUtils.isEmpty(rit.driver_phonenumber))
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_call_driver"));

            if (Filter.hasFilterSet(rit, "todo")) {
                if (rit.dispatcher_phone_number != null && !TextUtils.isEmpty(rit.dispatcher_phone_number))
                    arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_call_dispatcher"));
                else if (rit.telefoon != null && !TextUtils.isEmpty(rit.telefoon))
                    arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_call_dispatcher"));

            }

            if (preferences_.appSettingsTimeChange().get()) {
                if (rit.status != Rit.Status.accepted && rit.status != Rit.Status.active)
                    arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_wijzigpickuptijd"));
            }

            // ter plaatse
            if (rit.status == Rit.Status.accepted || rit.status == Rit.Status.active)
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "scherm_ritdetails_button_1"));

            // contact met klant
            if (rit.telefoon != null && !TextUtils.isEmpty(rit.telefoon))
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_contactmetklant"));

            // redispatch rit
            if ((rit.status != Rit.Status.arrived) && rit.allow_redispatch)
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_change_driver"));

            // te laat / ter plaatse
            if (rit.status == Rit.Status.accepted || rit.status == Rit.Status.active)
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "scherm_ritdetails_button_2_tekst"));

            if (rit.status == Rit.Status.accepted || rit.status == Rit.Status.active) {
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "action_options_wijzigpickuptijd"));
            }

            // klant is ingestapt
            if ((rit.status != Rit.Status.client_pickup && baseFragment instanceof RitOverzichtFragment) || rit.status == Rit.Status.arrived)
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "scherm_ritmenu_button_1"));

            // rit voltooid
            if (rit.status == Rit.Status.client_pickup || rit.status == Rit.Status.arrived)
                arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "scherm_ritmenu_button_2"));

            // The navigation target follows the ride's phase: the arrival point once the client is
            // picked up, the departure point while still accepted or active.
            if (!Filter.hasFilterSet(rit, "send")) {

                // The arrival coordinates must also be nonzero for this entry.
                if (rit.status == Rit.Status.client_pickup && rit.arr_latitude != 0 && rit.arr_longitude != 0)
                    arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "button_rit_overzicht_navigeeraankomst"));

                // The departure coordinates must also be nonzero for this entry.
                if ((rit.status == Rit.Status.active || rit.status == Rit.Status.accepted) && rit.latitude != 0 && rit.longitude != 0)
                    arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "button_rit_overzicht_navigeervertrek"));
            }

            // annuleren
            arrayList.add(new RitMenuOption(baseFragment.getBaseActivity(), "scherm_ritmenu_button_4"));
        }

        //endregion
        return removeDuplicates(arrayList);
    }

    /**
     * Keys on tag alone, keeping the first item per tag in its original order. Titles are ignored.
     * For example, [button_3, contactmetklant, button_3] becomes [button_3, contactmetklant]. An
     * empty list gives an empty array.
     */
    private static RitMenuOption[] removeDuplicates(ArrayList<RitMenuOption> list) {

        // Store unique items in result.
        ArrayList<RitMenuOption> result = new ArrayList<>();

        // Record encountered Strings in HashSet.
        HashSet<String> set = new HashSet<>();

        // Loop over argument list.
        for (RitMenuOption item : list) {

            // If String is not in set, add it to the list and the set.
            if (!set.contains(item.tag)) {
                // The tag is recorded before the item is kept, so later items with the same tag
                // fail the contains check.
                set.add(item.tag);
                result.add(item);
            }
        }
        // The array is sized exactly to the unique count.
        return result.toArray(new RitMenuOption[result.size()]);
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the ones an
     * implicit startActivity can reach. The method returns true when at least one matches.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An empty result means no installed activity handles the intent.
        if (infos.size() > 0) {
            //Then there is an application which can handle this intent
            return true;
        }
        //No Application can handle this intent
        return false;
    }


    /**
     * Tags are compared with ==, so a tag matches only when it is the same String instance as the
     * literal. Tags built from literals in getOptionsForRit meet this because Java interns string
     * literals. The last branch uses equals. A tag that matches no branch does nothing.
     */
    public static void performRitMenuAction(final BaseActivity baseActivity, final DataService dataService, final String tag, final long rit_id, final DataListener dataListener) {

        // Arrival navigation: the ride is looked up again by id, so a ride no longer in the data
        // service skips the intent but still triggers the event below.
        if (tag == "button_rit_overzicht_navigeeraankomst") {
            Rit rit = dataService.getRit(rit_id);

            if (rit != null) {
                Intent intent;
                // The query is "address+city" only when both are non-empty; otherwise it uses the
                // synonym text. For example, address "Dorpsstraat 1" and city "Breda" give
                // "google.navigation:q=Dorpsstraat 1+Breda".
                if (!"".equals(rit.arr_adress) && !"".equals(rit.arr_city))
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:q=%s+%s", rit.arr_adress, rit.arr_city)));
                else
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:q=%s", rit.arr_synoniem_text)));

                // When no app handles the navigation URI, the point is shown on the in-app map
                // instead. This fallback casts to MainActivity, so it requires baseActivity to be
                // one.
                if (canHandleIntent(baseActivity.getBaseContext(), intent)) {
                    baseActivity.startActivity(intent);
                } else {
                    ((MainActivity) baseActivity).showOnMap(rit.arr_latitude, rit.arr_longitude);
                }
            }

            // The event is posted whether or not a ride was found.
            EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitMenuHelper.class, false, rit_id));
        } else if (tag == "button_rit_overzicht_navigeervertrek") {
            // Departure navigation mirrors the arrival branch but uses the dep_ fields and the
            // pickup coordinates.
            Rit rit = dataService.getRit(rit_id);

            if (rit != null) {


                Intent intent;
                // The same address-and-city rule applies here, with the departure fields.
                if (!"".equals(rit.dep_adress) && !"".equals(rit.dep_city))
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:q=%s+%s", rit.dep_adress, rit.dep_city)));
                else
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:q=%s", rit.dep_synoniem_text)));

                // The fallback shows the pickup coordinates on the in-app map.
                if (canHandleIntent(baseActivity.getBaseContext(), intent)) {
                    baseActivity.startActivity(intent);
                } else {
                    ((MainActivity) baseActivity).showOnMap(rit.latitude, rit.longitude);
                }
            }
            // As with arrival, the event is posted even when the ride was not found.
            EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitMenuHelper.class, false, rit_id));
        } else if (tag == "action_options_account") {

        } else if ((tag == "action_options_bel_dispatcher") || (tag == "action_options_call_dispatcher")) {
            // Both dispatcher tags dial the same number; a missing ride ends the action quietly.
            Rit rit = dataService.getRit(rit_id);
            if (rit == null) return;

            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rit.dispatcher_phone_number));
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getInstance().startActivity(dialIntent);
        } else if (tag == "action_options_call_driver") {
            // A missing ride ends the action without dialing.
            Rit rit = dataService.getRit(rit_id);
            if (rit == null) return;

            // The driver's number is prefilled in the dialer, as with the dispatcher.
            Intent dialerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rit.driver_phonenumber));
            dialerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The application context is used here too, which is why the flag above is set.
            Application.getInstance().startActivity(dialerIntent);
        } else if ((tag == "action_options_cancel") || (tag == "scherm_ritmenu_button_4")) {

            /* STAP 2 */
            DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener() {
                // The confirm buttons invoke this listener with which 0 for choice_1 and 1 for
                // choice_2. It is defined before the dialog so both button handlers can share it.
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // The final argument is true only for the first button, so the two buttons
                    // request the two variants cancelRit distinguishes.
                    dataService.cancelRit(new DataListener() {
                        @Override
                        public void onDataUpdateSuccess(Class<?> dataClass) {
                            // The counter is zeroed on both success and failure, as in the
                            // pickup-time action.
                            DataService.lastGetReserveringen = 0;
                            if (dataListener != null)
                                dataListener.onDataUpdateSuccess(dataClass);
                            PollService_.getInstance_(baseActivity).forceDataPollUpdate();
                            // Clearing the active ride follows a successful cancel, before the
                            // event goes out.
                            Application.getAppService(baseActivity).setActiveRit(null);
                            EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitMenuHelper.class, false, rit_id));
                        }

                        @Override
                        public void onDataUpdateFailure(Class<?> dataClass, HttpResponse response, RestResult restResult, RestService.RestFailure failure) {
                            // On failure the error is shown and passed to the caller's listener.
                            // The active ride is left as it was.
                            DataService.lastGetReserveringen = 0;
                            Messages.error(baseActivity, response, restResult, failure);

                            if (dataListener != null)
                                dataListener.onDataUpdateFailure(dataClass, response, restResult, failure);
                        }
                    }, rit_id, which == 0);
                }
            };

            /* STAP 1 */
            android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(baseActivity);
            // Builds the cancel dialog from a custom layout instead of standard buttons.
            adb.setTitle(baseActivity.getString("popup_annuleren_titel"));
            // The layout's views exist only after show, which is why findViewById calls come after
            // alert.show().
            adb.setView(R.layout.dialog_cancel_ride);

            // setCancelable(true) lets back or an outside tap close the dialog without calling
            // mListener.
            android.support.v7.app.AlertDialog alert = adb.setCancelable(true).create();

            // The warning combines a bold subtitle and the body text, joined by a line break.
            Spanned warningText = Html.fromHtml("<b>" + baseActivity.getString("popup_annuleren_subtitel") + "</b><br>" + baseActivity.getString("popup_annuleren_text"));
            //text display

            String button1String = baseActivity.getString("popup_annuleren_button_2");
            // choice_1 shows the text for "popup_annuleren_button_2" and choice_2 shows
            // "popup_annuleren_button_1".
            String button2String = baseActivity.getString("popup_annuleren_button_1");
            // Showing must come first; before this, the lookups below would find no views.
            alert.show();
            ((TextView) alert.findViewById(R.id.warning)).setText(warningText); // text
            // These ids come from dialog_cancel_ride; if either is missing, the cast result is
            // null and setText fails.
            Button b1 = (Button) alert.findViewById(R.id.choice_1);
            Button b2 = (Button) alert.findViewById(R.id.choice_2);
            b1.setText(button1String);
            b2.setText(button2String);
            // The first button sends which 0, the flag value true, then closes the dialog.
            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The listener runs before dismissal, so the cancel request starts even though
                    // the dialog then closes.
                    mListener.onClick(alert, 0);
                    alert.dismiss();
                }
            });
            // The second button sends which 1, the flag value false.
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    mListener.onClick(alert, 1);
                    alert.dismiss();
                }
            });
        } else if ((tag == "action_options_change_driver") || (tag == "action_options_change_driver_2")) {

            // Both change-driver tags open the same screen, keyed by ride id.
            ChangeDriverActivity_.intent(baseActivity).rit_id(rit_id).start();

        } else if (tag == "action_options_contactmetklant") {

            // The ride comes from the passed data service.
            Rit rit = dataService.getRit(rit_id);

            // With no ride or no client phone nothing is dialed; the call only obtains the rest
            // service instance.
            if (rit == null || TextUtils.isEmpty(rit.telefoon) || rit.telefoon == null) {
                RestService_.getInstance_(baseActivity);
            } else {
                // Started from the activity, so no NEW_TASK flag is needed, unlike the dispatcher
                // and driver calls.
                baseActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rit.telefoon)));
            }

        } else if (tag == "action_options_wijzigpickuptijd") {
            // The lookup uses the DataService_ singleton rather than the dataService argument.
            Rit rit = DataService_.getInstance_(baseActivity).getRit(rit_id);
            // A missing ride ends the action before any picker is shown.
            if (rit == null) return;
            final Calendar cal = Calendar.getInstance();

            // Without an estimated pickup, the calendar keeps the current time and the cached ride
            // gets est_min_pickup set to now, so the difference below is measured from now.
            if (rit.est_min_pickup != null)
                cal.setTime(rit.est_min_pickup);
            else
                rit.est_min_pickup = new Date();

            // The picker starts at the current estimate in 24-hour mode.
            TimePickerDialog tpd = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Only hour and minute change; the date, seconds and milliseconds stay those
                    // of the original estimate.
                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    cal.set(Calendar.MINUTE, minute);

                    // Whole-minute difference from the old estimate. For example, an estimate of
                    // 14:05 moved to 14:30 gives 1,500,000 ms / 60,000 = 25.
                    int minutesDiff = (int) ((cal.getTime().getTime() - rit.est_min_pickup.getTime()) / (1000 * 60));
                    // The server receives the minute offset, not the new clock time.
                    RestService_.getInstance_(baseActivity).changeTime(new RestService.RestResultListener<RestResult>() {
                        @Override
                        public void onRestSuccess(HttpResponse response, RestResult result) {
                            // On success the caller is told the Rit data changed before the
                            // counter is zeroed and the event posted.
                            if (dataListener != null) dataListener.onDataUpdateSuccess(Rit.class);
                            DataService.lastGetReserveringen = 0;
                            EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitMenuHelper.class, false, rit_id));
                        }

                        @Override
                        public void onRestFailure(HttpResponse response, RestResult result, RestService.RestFailure failure) {
                            // On failure the error is shown, the caller's listener is notified,
                            // and the counter is still zeroed.
                            Messages.error(baseActivity, response, result, failure);
                            if (dataListener != null)
                                dataListener.onDataUpdateFailure(Rit.class, response, result, failure);
                            DataService.lastGetReserveringen = 0;
                        }
                    }, LoginManager_.getInstance_(baseActivity).getToken(), rit_id, minutesDiff);
                }
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
            // The change request starts only from onTimeSet, so closing the picker without
            // choosing sends nothing.
            tpd.show();

        } else if (tag == "scherm_ritmenu_button_1") {

            // Unlike confirmRitMenuOption, this version zeroes lastGetReserveringen on success and
            // shows nothing on failure.
            new AlertDialog.Builder(baseActivity).setTitle(baseActivity.getString("popup_klantintaxi_title")).setMessage(baseActivity.getString("popup_klantintaxi"))
                    .setPositiveButton(baseActivity.getString("alert_yes"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports the client in the car using the token and ride id.
                            RestService_.getInstance_(baseActivity).clientInCar(new RestService.RestResultListener<RestResult>() {
                                @Override
                                public void onRestSuccess(HttpResponse response, RestResult result) {
                                    // After success the counter is zeroed, a poll forced and the
                                    // event posted, in that order.
                                    DataService.lastGetReserveringen = 0;
                                    PollService_.getInstance_(baseActivity).forceDataPollUpdate();
                                    EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitMenuHelper.class, false, rit_id));
                                }

                                @Override
                                public void onRestFailure(HttpResponse response, RestResult result, RestService.RestFailure failure) {
                                }
                            }, LoginManager_.getInstance_(baseActivity).getToken(), rit_id);

                        }
                    }).setNegativeButton(baseActivity.getString("alert_no"), new DialogInterface.OnClickListener() {
                // "No" only closes the dialog.
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing.
                }
            }).show();
        } else if (tag == "scherm_ritdetails_button_2_tekst") {

            // Confirms that the driver is on the way to the pickup, then reports it through
            // arrivingAtLocation.
            new AlertDialog.Builder(baseActivity).setTitle(baseActivity.getString("scherm_ritdetails_button_2_titel")).setMessage(baseActivity.getString("scherm_ritdetails_button_2_tekst"))
                    .setPositiveButton(baseActivity.getString("popup_button_1"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only success triggers a poll and an event; failure does nothing.
                            RestService_.getInstance_(baseActivity).arrivingAtLocation(new RestService.RestResultListener<RestResult>() {
                                @Override
                                public void onRestSuccess(HttpResponse response, RestResult result) {
                                    // The forced poll picks up the new status before the event is
                                    // posted.
                                    PollService_.getInstance_(baseActivity).forceDataPollUpdate();
                                    EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitMenuHelper.class, false, rit_id));
                                }

                                @Override
                                public void onRestFailure(HttpResponse response, RestResult result, RestService.RestFailure failure) {
                                }
                            }, LoginManager_.getInstance_(baseActivity).getToken(), rit_id);

                        }
                    }).setNegativeButton(baseActivity.getString("popup_button_2"), new DialogInterface.OnClickListener() {
                // Declining sends nothing.
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing.
                }
            }).show();

        } else if (tag == "scherm_ritdetails_button_1") {

            // Confirms arrival at the pickup point, then reports it through arrivedAtLocation.
            new AlertDialog.Builder(baseActivity).setTitle(baseActivity.getString("overzicht_filter_arrived_text")).setMessage(baseActivity.getString("schermritten_confirm_arrived"))
                    .setPositiveButton(baseActivity.getString("popup_bevestigen_aangekomen_button_1"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // As above, failure produces no message or event.
                            RestService_.getInstance_(baseActivity).arrivedAtLocation(new RestService.RestResultListener<RestResult>() {
                                @Override
                                public void onRestSuccess(HttpResponse response, RestResult result) {
                                    // The forced poll picks up the arrived status before
                                    // subscribers are told.
                                    PollService_.getInstance_(baseActivity).forceDataPollUpdate();
                                    EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitMenuHelper.class, false, rit_id));

                                }

                                @Override
                                public void onRestFailure(HttpResponse response, RestResult result, RestService.RestFailure failure) {
                                }
                            }, LoginManager_.getInstance_(baseActivity).getToken(), rit_id);

                        }
                    }).setNegativeButton(baseActivity.getString("alert_cancel"), new DialogInterface.OnClickListener() {
                // Cancelling the confirmation sends nothing.
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing.
                }
            }).show();

        } else if (tag == "scherm_ritmenu_button_2") {

            // Completion makes no REST call here; confirming opens RitCompleteActivity for the
            // ride.
            new AlertDialog.Builder(baseActivity).setTitle(baseActivity.getString("popup_bevestigen_aangekomen_title")).setMessage(baseActivity.getString("popup_bevestigen_aangekomen"))
                    .setPositiveButton(baseActivity.getString("popup_bevestigen_aangekomen_button_1"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The poll and event follow immediately after the activity is started,
                            // not after it finishes.
                            baseActivity.startActivity(RitCompleteActivity_.intent(baseActivity).rit_id(rit_id).get());

                            // The poll is forced right away, while RitCompleteActivity is still
                            // open.
                            PollService_.getInstance_(baseActivity).forceDataPollUpdate();
                            EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitMenuHelper.class, false, rit_id));
                        }
                    }).setNegativeButton(baseActivity.getString("alert_cancel"), new DialogInterface.OnClickListener() {
                // Cancelling leaves the ride untouched.
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing.
                }
            }).show();

        } else if (tag == "scherm_ritmenu_button_3") {
            // Opens the ride detail screen for this id.
            baseActivity.startActivity(RitDetailActivity_.intent(baseActivity).rit_id(rit_id).get());
        } else if (tag.equals("Vernieuw rit")) {
            // A refresh only forces a poll and posts no event.
            PollService_.getInstance_(baseActivity).forceDataPollUpdate();
        }
    }

    /**
     * Being a CharSequence lets option arrays go straight into AlertDialog.setItems, which
     * displays title, while tag stays the identity used for dispatch and for removing duplicates.
     */
    public static class RitMenuOption implements CharSequence {

        /**
         * The label shown to the user, read from tag once at construction.
         */
        String title;
        /**
         * The command name, read directly by the helper for comparisons and duplicate removal.
         */
        String tag;


        /**
         * The label is looked up once from the tag through baseActivity.getString, so it does not
         * change later.
         */
        public RitMenuOption(BaseActivity baseActivity, String tag) {
            this.tag = tag;
            this.title = baseActivity.getString(tag);
        }

        @Override
        public char charAt(int index) {
            // The CharSequence methods all delegate to title, so the option reads exactly like its
            // label.
            return this.title.charAt(index);
        }

        @Override
        public int length() {
            // The length is the label's length, not the tag's.
            return this.title.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // The returned subsequence comes from the label.
            return this.title.subSequence(start, end);
        }

        @Override
        public String toString() {
            // Returns the label, so any list or text view that calls toString shows what the user
            // expects.
            return this.title;
        }
    }

}
