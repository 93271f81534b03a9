/*
 * These tests open UkolDetail with title, popis, lat and lng extras, all given as strings, and
 * read its map through getMapAsync. The first grants fine location and gives GPS a last known
 * position, then checks that the marker's info-window click starts an ACTION_VIEW maps URL from
 * that position to the marker. The second sets no permission or position, so the same click starts
 * nothing and shows no_location.
 */
package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A10: UkolDetail started with its extras: title, text, the map marker and Navigate. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    /**
     * The lat and lng extras are strings; the first test checks that the marker sits at their
     * parsed values within 1e-4.
     */
    static UkolDetail open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UkolDetail.class)
                .putExtra("title", "Fix the speaker").putExtra("popis", "The left speaker hums.").putExtra("lat", "50.0865").putExtra("lng", "14.4160");
        UkolDetail a = Robolectric.buildActivity(UkolDetail.class, i).setup().get();
        Wait.idle(300);
        return a;
    }

    static GoogleMap map(UkolDetail a) {
        // A one-element array lets the callback lambda store the map; if the callback has not run
        // by the end of the idle, null is returned.
        GoogleMap[] m = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(R.id.mapaUkol)).getMapAsync(g -> m[0] = g);
        Wait.idle(100);
        return m[0];
    }

    @Test
    public void taskShowsItsPlaceAndNavigatesFromHere() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.08);
        here.setLongitude(14.42);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the network provider off, GPS is the only provider left to give the last known
        // position, and so the saddr.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        UkolDetail a = open();
        assertTrue(Wait.texts(a.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Fix the speaker", "The left speaker hums.")));
        GoogleMap m = map(a);
        Marker marker = m.getMarkers().get(0);
        assertEquals("Navigate", marker.getTitle());
        assertEquals(50.0865, marker.getPosition().latitude, 1e-4);
        assertEquals(14.4160, marker.getPosition().longitude, 1e-4);
        m.performInfoWindowClick(marker);
        Intent go = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, go.getAction());
        // The daddr keeps the extras' text "14.4160"; a double formatted back to text would read
        // 14.416, so the URL is built from the strings.
        assertEquals("https://maps.google.com/maps?f=a&saddr=50.08,14.42&daddr=50.0865,14.4160", go.getDataString());
        assertEquals("50.08,14.42", go.getData().getQueryParameter("saddr"));
    }

    @Test
    public void noKnownPositionSaysSo() {
        // This test grants no permission and sets no position, so the app knows no position.
        UkolDetail a = open();
        GoogleMap m = map(a);
        m.performInfoWindowClick(m.getMarkers().get(0));
        Wait.idle(200);
        // A null next activity means the click started no navigation.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(Wait.texts(a.getWindow().getDecorView()).contains(a.getString(R.string.no_location)));
    }
}
