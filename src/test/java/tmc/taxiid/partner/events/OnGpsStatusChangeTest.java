/*
 * Checks the static expiry tracking of OnGpsStatusChange. A provider named in a newly constructed
 * event counts as fresh. Once the clock passes the limit, the provider is reported as expired and
 * listed by name. A new event for the same provider makes it fresh again. Constructing an event is
 * enough to record the provider.
 */
package tmc.taxiid.partner.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnGpsStatusChangeTest {

    @Test
    public void providerThatStopsReportingExpiresUntilItReportsAgain() {
        OnGpsStatusChange change = new OnGpsStatusChange(OnGpsStatusChange.GpsState.GPS_FIRST_FIX, "gps");
        assertFalse(OnGpsStatusChange.hasAnyOnExpired(30000));
        assertFalse(change.shouldShowGPSWarning());

        // Puts the clock 31 s past uptime, 1 s beyond the 30000 ms limit checked below.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 31000);
        ArrayList<String> changed = new ArrayList<>();
        // This overload also collects the names of the expired providers into the list.
        assertTrue(OnGpsStatusChange.hasAnyOnExpired(30000, changed));
        assertEquals("gps", changed.get(0));
        assertTrue(change.shouldShowGPSWarning());

        // A new event for "gps" refreshes its time, so the same check afterwards leaves the list
        // empty.
        new OnGpsStatusChange(OnGpsStatusChange.GpsState.GPS_LOCATION_UPDATE, "gps");
        assertFalse(OnGpsStatusChange.hasAnyOnExpired(30000, changed));
        assertTrue(changed.isEmpty());
    }
}
