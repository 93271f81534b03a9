package dk54.barbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    @Test
    public void explore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.08); here.setLongitude(14.42);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UkolDetail.class)
                .putExtra("title", "Fix the speaker").putExtra("popis", "Left speaker hums").putExtra("lat", "50.0865").putExtra("lng", "14.4160");
        UkolDetail a = Robolectric.buildActivity(UkolDetail.class, i).setup().get();
        Wait.idle(500);
        System.out.println("UK " + Wait.texts(a.getWindow().getDecorView()));
        GoogleMap[] m = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(R.id.mapaUkol)).getMapAsync(g -> m[0] = g);
        Wait.idle(200);
        System.out.println("UK markers " + m[0].getMarkers().size());
        m[0].performInfoWindowClick(m[0].getMarkers().get(0));
        System.out.println("UK next " + shadowOf(a).getNextStartedActivity());
    }
}
