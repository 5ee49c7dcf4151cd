/*
 * Drives the new-ride flow end to end under Robolectric against a local backend. Each test logs in
 * with a seed token, which starts the backend, the app service and the main screen, then opens the
 * new-ride activity from the main screen's button. It steps through the address, taxi and payment
 * fragments by clicking views and answering the latest alert dialog, waiting with
 * AppHarness.idleUntil for each step to land in the fragment container. At the end it reads the
 * dispatched ride back from the backend to check what was sent. The backend that login starts is
 * the one stopped after each test.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.location.places.AutocompletePrediction;

import java.io.IOException;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.FavoriteAddress;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.data.VasteKlant;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/** A new ride from the main screen through the address, taxi and payment steps to its dispatch. */
@RunWith(RobolectricTestRunner.class)
public class NieuweRitActivityTest {

    /** In the seed: Anna de Vries (driver 1, Amsterdam; her company has the fixed client Hotel Damrak), */
    private static final String ANNA = "anna-7f3a9c";
    /** her free colleague Bram Jansen (driver 2, car for 8), */
    private static final String BRAM = "bram-2d8e41";
    /** and Dewi Smit (driver 4, Utrecht; her company takes cash and debit cards only). */
    private static final String DEWI = "5c62aa0d1e";

    /**
     * Set by login and stopped by stopBackend after each test.
     */
    private BackendServer server;
    private MainActivity_ main;
    /**
     * Kept so the activity can be recreated; nieuweRit holds the current instance and must be
     * reassigned after a recreate.
     */
    private ActivityController<NieuweRitActivity_> newRide;
    private NieuweRitActivity_ nieuweRit;

    /**
     * Starts the backend for the given token first, then the app service, then the main activity,
     * in that order.
     */
    private void login(String token) throws IOException {
        server = AppHarness.startBackend(token);
        AppHarness.startAppService();
        main = AppHarness.startApp();
    }

    private void openNewRide() {
        main.findViewById(R.id.btnNieuweRit).performClick();
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that same intent with its extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NieuweRitActivity_.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and first
        // fragment exist on return.
        newRide = Robolectric.buildActivity(NieuweRitActivity_.class, next).setup();
        nieuweRit = newRide.get();
        // Every flow starts at the address step.
        assertTrue(step() instanceof AdresFragment_);
    }

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void fixedClientIsOfferedToTheNearestFreeTaxi() throws IOException {
        login(ANNA);
        openNewRide();
        pickFixedClient();
        // The fixed client's address becomes the selected location, with street Damrak.
        assertEquals("Damrak", nieuweRit.mSelectedLocation.street);

        // Item 0 of the dispatch menu is automatic dispatch, which leads to the payment step.
        dispatchMenu(0);
        enterPassenger((BetaalWijzeFragment) step(), "+31611112222");
        nieuweRit.findViewById(R.id.btnDispatch).performClick();
        // Waiting for the activity to finish comes before reading the ride back from the backend
        // below.
        AppHarness.idleUntil(nieuweRit::isFinishing);
        // Automatic dispatch offers the ride to driver 2, the free colleague, so it is read
        // through that driver's status; the fixed client's name arrives as the departure synonym.
        assertEquals("Hotel Damrak", ride(BRAM).path("dep_synoniem_text").asText());
    }

    @Test
    public void placeFromTheSearchGoesToAChosenColleagueWithThePassengersDetails() throws IOException {
        login(DEWI);
        openNewRide();
        AutoCompleteTextView search = (AutoCompleteTextView) nieuweRit.findViewById(R.id.txtSearch);
        // The autocomplete adapter fills asynchronously, hence the wait until it has a prediction.
        search.setText("Neude 1, Utr");
        AppHarness.idleUntil(() -> search.getAdapter().getCount() > 0);
        assertEquals("Neude 1, Utrecht, Nederland", ((AutocompletePrediction) search.getAdapter().getItem(0)).getFullText(null).toString());
        // Position 0 selects the prediction checked above; parent and view are passed as null.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppHarness.idleUntil(() -> step() instanceof KiesTaxiFragment_);
        assertEquals("Utrecht", nieuweRit.mSelectedLocation.city);

        // the list of taxis instead of the map
        ((ViewGroup) nieuweRit.mNavBar).getChildAt(2).performClick();
        // taxiRow returns -1 until the list exists and shows driver 2, so this wait covers both
        // loading and content.
        AppHarness.idleUntil(() -> taxiRow(2) >= 0);
        shadowOf((ListView) nieuweRit.findViewById(R.id.listView)).performItemClick(taxiRow(2));
        AppHarness.idleUntil(() -> step() instanceof BetaalWijzeFragment_);
        BetaalWijzeFragment payment = (BetaalWijzeFragment) step();

        payment.mBetaalWijzeItemVoertuigType.performClick();
        AlertDialog persons = ShadowAlertDialog.getLatestAlertDialog();
        // Driver 2's car is for 8, so the person dialog lists 8 counts; item 2 is the third, 3
        // persons, as the ride shows below.
        assertEquals(8, persons.getListView().getCount());
        shadowOf(persons).clickOnItem(2);
        persons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        payment.mBetaalWijzeItemBetaalWijze.performClick();
        AlertDialog methods = ShadowAlertDialog.getLatestAlertDialog();
        // Driver 4's company takes only cash and debit card, so two methods; item 1 is sent as
        // "pin".
        assertEquals(2, methods.getListView().getCount());
        shadowOf(methods).clickOnItem(1);
        // the contacts, loaded at the first opening, come again at the second
        enterPassenger(payment, "+31600000000");
        // The first opening loads the contacts behind the loading overlay; the next entry waits
        // for it to hide.
        AppHarness.idleUntil(() -> spinner() == View.GONE);
        // The second number replaces the first; the overlay stays hidden since the contacts are
        // already loaded.
        enterPassenger(payment, "+31611112222");
        assertEquals(View.GONE, spinner());
        payment.btnCallYes.performClick();
        payment.txtOpmerking.setText("Ring twice");
        payment.btnDispatch.performClick();
        AppHarness.idleUntil(nieuweRit::isFinishing);

        // Read through driver 2's status, the colleague picked from the list.
        JsonNode ride = ride(BRAM);
        // Street and city are joined here only to compare them in one assertion.
        assertEquals("Neude 1, Utrecht", ride.path("dep_adress").asText() + ", " + ride.path("dep_city").asText());
        assertEquals(3, ride.path("aantal_personen").asInt());
        assertEquals("pin", ride.path("payment_method").asText());
        assertEquals("+31611112222", ride.path("telefoon").asText());
        assertEquals("Ring twice", ride.path("opmerking").asText());
    }

    @Test
    public void favouriteIsUnstarredAndStarredAgainAndDrivenByTheDriverSelf() throws IOException {
        login(ANNA);
        // Added before the new-ride screen opens so the address list includes it; it is expected
        // as the list's last entry.
        HttpRequest.post("addFavoriteAddress", ANNA, "address", "Rokin", "housenumber", "5", "plaatsnaam", "Amsterdam", "plaats_syn", "Work");
        openNewRide();
        ListView locations = (ListView) nieuweRit.findViewById(R.id.locationList);
        AppHarness.idleUntil(() -> locations.getAdapter().getCount() > 0
                && locations.getAdapter().getItem(locations.getAdapter().getCount() - 1) instanceof FavoriteAddress);
        shadowOf(locations).performItemClick(locations.getAdapter().getCount() - 1);
        AppHarness.idleUntil(() -> step() instanceof KiesTaxiFragment_);
        KiesTaxiFragment choose = (KiesTaxiFragment) step();
        // A location picked from the favourites opens the taxi step with the star already on.
        assertTrue(choose.favbutton.isSelected());

        choose.favbutton.performClick();
        // Each click toggles the favourite on the backend; the wait checks the star, the backend
        // list and the hidden overlay together, so the next click comes only after the request is
        // done.
        AppHarness.idleUntil(() -> !choose.favbutton.isSelected() && favourites().size() == 0 && spinner() == View.GONE);
        choose.favbutton.performClick();
        AppHarness.idleUntil(() -> choose.favbutton.isSelected() && favourites().size() == 1 && spinner() == View.GONE);
        // Starring again stores the address anew, street included.
        assertEquals("Rokin", favourites().path(0).path("address").asText());
        choose.favbutton.performClick();
        // Left unstarred for the dispatch below.
        AppHarness.idleUntil(() -> !choose.favbutton.isSelected() && favourites().size() == 0);

        // Item 2 dispatches to the driver self, so the ride is read through driver 1 and is
        // already accepted.
        dispatchMenu(2);
        nieuweRit.findViewById(R.id.btnDispatch).performClick();
        AppHarness.idleUntil(nieuweRit::isFinishing);
        JsonNode ride = ride(ANNA);
        assertEquals("accepted", ride.path("status").asText());
        // Street and house number arrive joined with a space.
        assertEquals("Rokin 5", ride.path("dep_adress").asText());
    }

    @Test
    public void rideSavedForLaterAtAPassedTimeIsRefusedWithTheServersMessage() throws IOException {
        login(ANNA);
        openNewRide();
        pickFixedClient();
        // Item 1 dispatches later, which adds the date row used below.
        dispatchMenu(1);
        BetaalWijzeFragment payment = (BetaalWijzeFragment) step();
        // OK in the debtors without picking one drops the fixed client
        payment.mBetaalWijzeItemDebiteur.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's result reach the debtor row before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // With no debtor, the row falls back to its plain label.
        assertEquals(nieuweRit.getString("dispatchview_debiteur_label"),
                ((TextView) payment.mBetaalWijzeItemDebiteur.findViewById(android.R.id.text2)).getText().toString());
        payment.mBetaalWijzeItemDatum.performClick();
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        // One day back from now, so the chosen time has certainly passed.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) date.findViewById(R.id.DatePicker)).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        payment.btnDispatch.performClick();
        // The refusal arrives as a toast holding the server's message; the screen stays open and
        // dispatch stays enabled for another try.
        AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(nieuweRit.getString("error_message_change_time_error_passed"), ShadowToast.getTextOfLatestToast());
        assertFalse(nieuweRit.isFinishing());
        assertTrue(payment.btnDispatch.isEnabled());
    }

    /** A fixed client and the dispatch later, both taken back, don't reach a colleague's ride. */
    @Test
    public void stepsTakenBackAreNotSentWithTheNextChoice() throws IOException {
        login(ANNA);
        HttpRequest.post("addFavoriteAddress", ANNA, "address", "Rokin", "housenumber", "5", "plaatsnaam", "Amsterdam", "plaats_syn", "Work");
        openNewRide();
        pickFixedClient();
        dispatchMenu(1);
        // Two back presses leave the payment and taxi steps, back to the address step.
        nieuweRit.onBackPressed();
        nieuweRit.onBackPressed();
        AppHarness.idleUntil(() -> step() instanceof AdresFragment_);

        ((ViewGroup) nieuweRit.mNavBar).getChildAt(2).performClick();
        ListView locations = (ListView) nieuweRit.findViewById(R.id.locationList);
        // Pressing the same nav button again now shows the favourite first.
        AppHarness.idleUntil(() -> locations.getAdapter().getCount() > 0 && locations.getAdapter().getItem(0) instanceof FavoriteAddress);
        shadowOf(locations).performItemClick(0);
        AppHarness.idleUntil(() -> step() instanceof KiesTaxiFragment_);
        ((ViewGroup) nieuweRit.mNavBar).getChildAt(2).performClick();
        // Driver 2 is picked from the taxi list, so the ride is automatic to a colleague, not
        // later.
        AppHarness.idleUntil(() -> taxiRow(2) >= 0);
        shadowOf((ListView) nieuweRit.findViewById(R.id.listView)).performItemClick(taxiRow(2));
        AppHarness.idleUntil(() -> step() instanceof BetaalWijzeFragment_);
        nieuweRit.findViewById(R.id.btnDispatch).performClick();
        AppHarness.idleUntil(nieuweRit::isFinishing);

        JsonNode ride = ride(BRAM);
        assertEquals("Rokin 5", ride.path("dep_adress").asText());
        // An empty synonym shows the fixed client picked earlier was not sent.
        assertEquals("", ride.path("dep_synoniem_text").asText());
    }

    /** Turned (the activity recreated) on the address step, the restored step is the only screen. */
    @Test
    public void turnedAddressStepIsShownOnce() throws IOException {
        login(DEWI);
        openNewRide();
        // recreate stands in for turning the device; the controller then holds a new instance,
        // hence the reassignment.
        newRide.recreate();
        nieuweRit = newRide.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Null entries in the manager's list are skipped; exactly one added fragment means the
        // restored step wasn't added twice.
        int screens = 0;
        for (Fragment fragment : nieuweRit.getSupportFragmentManager().getFragments()) {
            screens += fragment != null && fragment.isAdded() ? 1 : 0;
        }
        assertEquals(1, screens);
    }

    /** The nav bar button switches the address list to the fixed clients; the first is picked. */
    private void pickFixedClient() {
        ((ViewGroup) nieuweRit.mNavBar).getChildAt(2).performClick();
        ListView locations = (ListView) nieuweRit.findViewById(R.id.locationList);
        AppHarness.idleUntil(() -> locations.getAdapter().getCount() > 0);
        // The first fixed client in the seed is Hotel Damrak.
        assertEquals("Hotel Damrak", ((VasteKlant) locations.getAdapter().getItem(0)).getTitle());
        shadowOf(locations).performItemClick(0);
        AppHarness.idleUntil(() -> step() instanceof KiesTaxiFragment_);
    }

    /** The passenger's number typed in the payment step's passenger dialog. */
    private static void enterPassenger(BetaalWijzeFragment payment, String number) {
        payment.mBetaalWijzeItemPassagier.performClick();
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(phone).getView()).getChildAt(0)).setText(number);
        phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's result be handled before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The loading overlay's visibility. */
    private int spinner() {
        return ((View) nieuweRit.getLoaderView()).getVisibility();
    }

    /** The taxi step's menu: automatic, later, self. */
    private void dispatchMenu(int item) {
        // The dispatch button opens a menu dialog; the index picks the mode, and every mode leads
        // to the payment step.
        nieuweRit.findViewById(R.id.btnDispatchAutomatisch).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppHarness.idleUntil(() -> step() instanceof BetaalWijzeFragment_);
    }

    private Fragment step() {
        // Null while no fragment is in the container.
        return nieuweRit.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Returns the row of the given driver's taxi, or -1 while the list or its adapter is missing
     * or has no such driver; rows that aren't Taxi are skipped.
     */
    private int taxiRow(int driverId) {
        ListView taxis = (ListView) nieuweRit.findViewById(R.id.listView);
        for (int i = 0; taxis != null && taxis.getAdapter() != null && i < taxis.getAdapter().getCount(); i++) {
            Object taxi = taxis.getAdapter().getItem(i);
            if (taxi instanceof Taxi && ((Taxi) taxi).driver_id == driverId) {
                return i;
            }
        }
        return -1;
    }

    /** The ride that the driver's status is about, as the backend tells it. */
    private static JsonNode ride(String token) {
        // The poll's system status names the driver's current ride; with no status, asLong gives
        // 0, and that id is then fetched.
        long ritId = RestService.parseResponse(HttpRequest.get("partnerAppPoll", token, null).second).path("system_status").path("rit_id").asLong();
        return RestService.parseResponse(HttpRequest.get("getRitAndroid", token, null, "rit_id", Long.toString(ritId)).second).path("rit");
    }

    private static JsonNode favourites() {
        // Always the favourites of driver 1, whatever the test logged in with.
        return RestService.parseResponse(HttpRequest.get("getFavoriteAddresses", ANNA, null).second).path("addresses");
    }
}
