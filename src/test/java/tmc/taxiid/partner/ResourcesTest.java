/*
 * Checks that each resource the app relies on resolves: the settings rows and their icons, the
 * empty-messages state, the broadcast-offer layout, and a stored ride in its detail screen. It
 * also checks the phone login screen with a flag for every country, and the three raw sounds as
 * uncompressed WAVE files. Each test builds its activity with Robolectric and looks up views by
 * id, so a missing or mistyped layout or drawable fails the matching test.
 */
package tmc.taxiid.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tmc.taxiid.partner.activities.BerichtenActivity_;
import tmc.taxiid.partner.activities.InstellingenActivity_;
import tmc.taxiid.partner.activities.NewLoginActivity;
import tmc.taxiid.partner.activities.main.RitDetailActivity_;
import tmc.taxiid.partner.activities.ritaanbod.ParallelRitAanbodActivity;
import tmc.taxiid.partner.adapters.FlagAdapter;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.views.RideItemView;
import tmc.taxiid.partner.views.TimeoutProgressView;

/**
 * The resources the code reads: each screen family inflates its layouts in its own class, the
 * art and sounds load, and the ORMLite config lets rides be stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void settingsScreenShowsEveryRowWithItsIcon() {
        InstellingenActivity_ activity = Robolectric.buildActivity(InstellingenActivity_.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // Requiring more than two rows keeps an empty adapter from passing the icon loop with
        // nothing checked.
        assertTrue(adapter.getCount() > 2);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            ImageView icon = (ImageView) row.findViewById(R.id.imgIcon);
            // Rows with no icon view, or with a hidden one, are skipped. Only a visible icon must
            // have a drawable.
            if (icon != null && icon.getVisibility() == View.VISIBLE) {
                assertNotNull("row " + i, icon.getDrawable());
            }
        }
    }

    @Test
    public void messagesScreenWithNoMessagesShowsTheEmptyText() {
        BerichtenActivity_ activity = Robolectric.buildActivity(BerichtenActivity_.class).setup().get();
        // Drained so that work posted during setup has run before the visibilities are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoMessages).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void broadcastOfferBindsItsViewsAndClosesWithoutARide() {
        // Only create runs here. The activity is already finishing without a ride, yet its layout
        // is inflated, so the header and progress view can still be checked.
        ParallelRitAanbodActivity activity = Robolectric.buildActivity(ParallelRitAanbodActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertTrue(((TextView) activity.findViewById(R.id.headerTitle)).getText().length() > 0);
        // The progress id must inflate as the custom TimeoutProgressView, not as a platform
        // widget.
        assertTrue(activity.findViewById(R.id.progress) instanceof TimeoutProgressView);
    }

    @Test
    public void rideDetailShowsTheRideInItsRideItemView() {
        Rit rit = new Rit();
        rit.rit_id = 8;
        rit.datum = new Date();
        // The ride is stored before the launch so that the rit_id extra in the intent, the long
        // 8L, names an existing ride.
        DataService_.getInstance_(RuntimeEnvironment.getApplication()).createOrUpdateRit(rit);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RitDetailActivity_.class)
                .putExtra("rit_id", 8L);
        RitDetailActivity_ activity = Robolectric.buildActivity(RitDetailActivity_.class, intent).setup().get();
        RideItemView view = (RideItemView) activity.findViewById(R.id.rit);
        // The ride view's inner table must exist, which shows that its own layout was inflated
        // inside the detail screen.
        assertNotNull(view.findViewById(R.id.table));
    }

    @Test
    public void phoneLoginScreenOpensAndEveryCountryHasAFlag() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before setup, so the login screen sees a SIM country of "nl" when it opens.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("nl");
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.login_phonenumber));

        String[] countries = context.getResources().getStringArray(R.array.countries);
        FlagAdapter flags = new FlagAdapter(context, countries);
        for (String country : countries) {
            // Each entry of the countries array must map to a non-zero drawable id that decodes to
            // a bitmap. The country name serves as the failure message.
            int id = flags.getResId(country, "drawable");
            assertNotEquals(country, 0, id);
            assertNotNull(country, BitmapFactory.decodeResource(context.getResources(), id));
        }
    }

    @Test
    public void soundsOpenAsUncompressedWaves() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int id : new int[] {R.raw.tuut, R.raw.tuut2, R.raw.ping}) {
            // SoundPool plays from a file descriptor: aapt must have stored the sound uncompressed.
            AssetFileDescriptor fd = context.getResources().openRawResourceFd(id);
            // A canonical WAVE header takes 44 bytes, so a longer length means sound data follows.
            // openRawResourceFd also throws when the resource was stored compressed.
            assertTrue(fd.getLength() > 44);
            byte[] head = new byte[4];
            try (InputStream in = context.getResources().openRawResource(id)) {
                // The read must fill all four bytes, or the tag check would run on a partly
                // unfilled array.
                assertEquals(4, in.read(head));
            }
            // A WAVE file starts with the ASCII tag "RIFF".
            assertEquals("RIFF", new String(head, "US-ASCII"));
        }
    }
}
