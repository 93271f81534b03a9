/*
 * Checks the guest's first start, and the coin balance shown from each drawer, through the Guest
 * helper. On a first start MainActivity is expected to create a device id, sync coins and
 * favourites from the backend, open its drawer, ask for coarse location and collect the scanned
 * network names. The backend values are set after the activity is built and are picked up by the
 * sync that runs afterwards.
 */
package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.StubBackend;

/** G1 start and G6 coins. */
@RunWith(RobolectricTestRunner.class)
public class GuestStartTest {

    /** G1: first run makes the device id, syncs coins and favourites with saveToken, asks for location and scans Wi-Fi. */
    @Test
    public void firstStartSyncsCoinsAndScansWifi() throws Exception {
        // The backend is handed to Guest so that its helpers and the app use the same instance.
        StubBackend b = StubHost.start();
        Guest.backend = b;
        Guest.wifi("HomeNet");
        // The device is connected to HomeNet, and the scan will find HomeNet and UchoGuest.
        Guest.scan("HomeNet", "UchoGuest");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String id = Guest.prefs().getString("mojeID", "neni");
        // "neni" is the default used only when the key is missing, so this checks that
        // MainActivity wrote an id of its own.
        assertTrue(id, !id.equals("neni") && id.length() > 3);
        // These values are set after the activity starts; the wait below shows the later sync
        // picking them up.
        b.device(id).coins = 25;
        b.device(id).favs = Arrays.asList("103", "110");
        assertTrue(((DrawerLayout) a.findViewById(R.id.layout_activity_main)).isDrawerOpen(GravityCompat.START));

        Wait.until(() -> "25".equals(((TextView) a.findViewById(R.id.pocetCoinsMenu)).getText().toString()));
        assertEquals(25, Guest.prefs().getInt("prachyUcet", 0));
        // Favourites are stored as ids joined by commas, in the backend's order.
        assertEquals("103,110", Guest.prefs().getString("mojeOblibene", ""));
        assertTrue(Guest.last("saveToken"), Guest.last("saveToken").contains("idbb=" + id));
        // The token sent with saveToken starts with "local-".
        assertTrue(Guest.last("saveToken"), Guest.last("saveToken").contains("mujToken=local-"));

        // the system asks for location; the guest allows it and the scan finds two networks
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is written to the application's shadow and also delivered to the activity by
        // hand, because Robolectric shows no system prompt.
        a.onRequestPermissionsResult(57890, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        a.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Wait.idle(200);
        // The scan result names are collected in scan order.
        assertEquals(Arrays.asList("HomeNet", "UchoGuest"), ScanWifiNames.getInstance().getArray());
    }

    /** G6: the Coins button of the main drawer, tapped twice, and the one of the top songs drawer show the balance. */
    @Test
    public void coinsFromEveryDrawer() throws Exception {
        Guest.start();
        MainActivity a = Guest.main();
        assertEquals("40", ((TextView) a.findViewById(R.id.pocetCoinsMenu)).getText().toString());
        // The button is tapped twice to show it still opens the coins screen after coming back
        // from it.
        for (int i = 0; i < 2; i++) {
            Guest.tap(a.findViewById(R.id.buttonCoinsHlavniMenu));
            CoinsActivity coins = Guest.next(a, CoinsActivity.class);
            assertTrue(Guest.screen(coins).contains("40"));
            coins.onBackPressed();
            Guest.back();
        }

        Guest.tap(a.findViewById(R.id.buttonTopSongsHlavniMenu));
        TopSongsActivity top = Guest.next(a, TopSongsActivity.class);
        // The top songs screen has its own drawer, with a Coins button under the same id.
        Guest.tap(top.findViewById(R.id.buttonCoinsHlavniMenu));
        assertTrue(Guest.screen(Guest.next(top, CoinsActivity.class)).contains("40"));
    }
}
