package tmc.taxiid.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;
import tmc.taxiid.partner.activities.LogoutTest;
import tmc.taxiid.partner.services.AppService;

/** A "logout" push: the forced-logout dialog, then the same end as logging out. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    /** Bram Jansen (driver 2, free) in the seed. */
    private static final String BRAM = "bram-2d8e41";

    private BackendServer server;

    @After
    public void stopBackend() {
        AppHarness.stopBackend(server);
    }

    @Test
    public void logoutPushShowsTheDialogAndLogsOut() throws IOException {
        server = AppHarness.startBackend(BRAM);
        AppService service = AppHarness.startAppService();
        AppHarness.startApp();

        // Play services starts the app's listener with the push; the listener hands it to the app service
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TaxiIDGCMListenerService.class)
                .putExtra("from", "gcm").putExtra("data", "logout").putExtra("message_id", "77")
                .putExtra("title", "Logged out").putExtra("body", "Your company logged you out.");
        Robolectric.buildService(TaxiIDGCMListenerService.class, push).create().startCommand(0, 1);
        final Intent[] handedOn = new Intent[1];
        AppHarness.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && next.hasExtra("pushMessage")) handedOn[0] = next;
            return handedOn[0] != null;
        });
        service.onStartCommand(handedOn[0], 0, 2);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Logged out", shadowOf(dialog).getTitle().toString());
        assertEquals("Your company logged you out.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LogoutTest.awaitLoggedOut(BRAM);
    }
}
