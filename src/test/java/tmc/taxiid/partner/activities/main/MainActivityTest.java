package tmc.taxiid.partner.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import tmc.taxiid.partner.AppHarness;

/** The main screen as the start-up sequence opens it for a logged-in driver. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Anna de Vries (driver 1) in the seed. */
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
    public void startUpOpensMainScreenWithMapTabAndRidesOnRequest() {
        MainActivity_ main = AppHarness.startApp();
        // The seed's app settings: map, rides and new ride, then messages and settings
        assertEquals(5, main.mMainBarView.getTabs().size());
        assertTrue(main.getSupportFragmentManager().findFragmentById(tmc.taxiid.partner.R.id.fragmentContainer) instanceof KaartFragment_);

        main.onNewIntent(new Intent(main, MainActivity_.class).putExtra("rides", true));
        assertTrue(main.getSupportFragmentManager().findFragmentById(tmc.taxiid.partner.R.id.fragmentContainer) instanceof RitOverzichtFragment_);
    }
}
