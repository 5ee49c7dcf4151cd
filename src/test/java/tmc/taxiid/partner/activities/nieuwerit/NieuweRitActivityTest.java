package tmc.taxiid.partner.activities.nieuwerit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.data.VasteKlant;

/** A new ride from the main screen: pickup at a fixed client, automatic dispatch, sent. */
@RunWith(RobolectricTestRunner.class)
public class NieuweRitActivityTest {

    /** Anna de Vries (driver 1) in the seed; her company has the fixed client Hotel Damrak. */
    private static final String TOKEN = "anna-7f3a9c";

    private BackendServer server;

    @Before
    public void startBackend() throws IOException {
        server = AppHarness.startBackend(TOKEN);
        AppHarness.startAppService();
    }

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void newRideGoesThroughAddressTaxiAndPaymentSteps() {
        MainActivity_ main = AppHarness.startApp();
        main.findViewById(R.id.btnNieuweRit).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NieuweRitActivity_.class.getName(), next.getComponent().getClassName());
        NieuweRitActivity_ nieuweRit = Robolectric.buildActivity(NieuweRitActivity_.class, next).setup().get();
        assertTrue(step(nieuweRit) instanceof AdresFragment_);

        // The nav bar button switches the address list to the fixed clients
        ((ViewGroup) nieuweRit.mNavBar).getChildAt(2).performClick();
        ListView locations = (ListView) nieuweRit.findViewById(R.id.locationList);
        AppHarness.idleUntil(() -> locations.getAdapter().getCount() > 0);
        assertEquals("Hotel Damrak", ((VasteKlant) locations.getAdapter().getItem(0)).getTitle());
        shadowOf(locations).performItemClick(0);
        AppHarness.idleUntil(() -> step(nieuweRit) instanceof KiesTaxiFragment_);
        assertEquals("Damrak", nieuweRit.mSelectedLocation.street);

        nieuweRit.findViewById(R.id.btnDispatchAutomatisch).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHarness.idleUntil(() -> step(nieuweRit) instanceof BetaalWijzeFragment_);

        nieuweRit.findViewById(R.id.btnDispatch).performClick();
        AppHarness.idleUntil(nieuweRit::isFinishing);
    }

    private static Fragment step(NieuweRitActivity_ activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
