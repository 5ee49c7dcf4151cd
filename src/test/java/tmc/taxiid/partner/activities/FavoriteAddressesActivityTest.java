/*
 * Tests the favourite-address screen, which is reached by selecting the last entry of the map's
 * spinner. The setup takes the intent that the main screen starts, builds the activity from it and
 * waits until the city field has its suggestion adapter. One test adds an address using the city
 * and street suggestions, renames it through the dialog that a tap opens, and deletes it through
 * the dialog that a long press opens. The other test gives an unknown city. Each outcome is
 * checked on the screen and again on the server through favourites.
 */
package tmc.taxiid.partner.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.FavoriteAddress;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.RestService;

/** Favourite addresses from the map's spinner: added with the city and street suggestions, renamed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteAddressesActivityTest {

    /** Anna de Vries (driver 1) in the seed, without favourite addresses. */
    private static final String TOKEN = "anna-7f3a9c";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend(TOKEN);
    private FavoriteAddressesActivity_ screen;

    @Before
    public void openFromTheMap() {
        MainActivity_ main = AppHarness.startApp();
        Spinner spinner = (Spinner) main.findViewById(R.id.favoAddressesSpinner);
        // its last entry adds a favourite
        spinner.setSelection(spinner.getCount() - 1);
        // The activity starts only after the spinner selection has been handled, so the test waits
        // for a started intent before taking it.
        AppHarness.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteAddressesActivity_.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(FavoriteAddressesActivity_.class, next).setup().get();
        // The city suggestions come from the server, so the first suggestion check needs this
        // adapter to be set first.
        AppHarness.idleUntil(() -> ((AutoCompleteTextView) screen.mInputSearchPlace).getAdapter() != null);
    }

    @Test
    public void favouriteIsAddedRenamedAndDeleted() {
        AutoCompleteTextView city = (AutoCompleteTextView) screen.mInputSearchPlace;
        AutoCompleteTextView street = (AutoCompleteTextView) screen.mInputSearchStreet;
        assertEquals("Amsterdam", city.getAdapter().getItem(0));
        city.setText("Amsterdam");
        // Street suggestions are awaited only after the city is filled in and the street field has
        // focus.
        street.requestFocus();
        AppHarness.idleUntil(() -> street.getAdapter() != null);
        assertEquals("Rokin", street.getAdapter().getItem(2));
        street.setText("Rokin");
        screen.mInputSearchHouseNumber.setText("5");
        screen.mInputTitle.setText("Work");
        // Pressing DONE on the house-number field submits the form, and no save button is clicked.
        screen.mInputSearchHouseNumber.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.idleUntil(() -> screen.mAdapter != null && screen.mAdapter.getCount() == 1);
        // The label puts the title first and the address in brackets: title Work, street Rokin,
        // number 5 and city Amsterdam give Work (Rokin 5, Amsterdam).
        assertEquals("Work (Rokin 5, Amsterdam)", screen.mAdapter.getItem(0).toString());
        // After a successful add the street field is emptied, whereas a refused city is kept in
        // its field.
        assertEquals("", street.getText().toString());

        shadowOf(screen.mListView).performItemClick(0);
        // The rename dialog's custom view holds the text field as its second child, which the cast
        // on the next line depends on.
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(1)).setText("Office");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> "Office".equals(((FavoriteAddress) screen.mAdapter.getItem(0)).title));
        // On the server the favourite's title is stored under plaats_syn.
        assertEquals("Office", favourites().path(0).path("plaats_syn").asText());

        // The long-click listener is called directly with a null view, position 0 and id 0; the
        // positive button then confirms the delete.
        screen.mListView.getOnItemLongClickListener().onItemLongClick(screen.mListView, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> screen.mAdapter.getCount() == 0);
        assertEquals(0, favourites().size());
    }

    @Test
    public void unknownCityIsRefusedAndTheInputKept() {
        screen.mInputSearchPlace.setText("Atlantis");
        screen.mInputSearchStreet.setText("Rokin");
        screen.mInputSearchHouseNumber.setText("5");
        screen.mInputSearchHouseNumber.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unknown city is refused with a toast, and nothing is added on the server.
        assertEquals(screen.getString("completion_error_title_1"), ShadowToast.getTextOfLatestToast());
        assertEquals("Atlantis", screen.mInputSearchPlace.getText().toString());
        assertEquals(0, favourites().size());
    }

    /**
     * Fetches this driver's favourites from the server and returns the addresses array. If the key
     * is absent, path gives a missing node whose size is 0.
     */
    private static JsonNode favourites() {
        return RestService.parseResponse(HttpRequest.get("getFavoriteAddresses", TOKEN, null).second).path("addresses");
    }
}
