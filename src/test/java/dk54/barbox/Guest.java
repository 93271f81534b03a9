package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

/** The guest's device for the guest jobs' tests: its Wi-Fi, location and taps, and the screens it reaches. */
final class Guest {

    static StubBackend backend;
    /** The last main screen's lifecycle. */
    static ActivityController<MainActivity> mainScreen;

    private Guest() {
    }

    /** The stand-in backend, with this device known to it as the seed's "host-device" (40 coins, favourites 101,108),
     * location allowed but unknown and Wi-Fi off. */
    static StubBackend start() throws Exception {
        backend = StubHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        wifi(null);
        prefs().edit().putString("mojeID", "host-device").putString("prvniPrihlaseni", "neni").commit();
        return backend;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Connects to the Wi-Fi network of this name; null turns Wi-Fi off. */
    static void wifi(String ssid) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(ssid != null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
        shadowOf(info).setNetworkId(ssid == null ? -1 : 1);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** The networks the next Wi-Fi scan finds. */
    static void scan(String... ssids) {
        List<ScanResult> found = new ArrayList<>();
        for (String s : ssids) found.add(ShadowScanResult.newInstance(s, "00:00:00:00:00:0" + found.size(), "", -50, 2412));
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(found);
    }

    /** Sets the last known network fix. */
    static void location(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** The launcher screen, once its venue list has arrived. */
    static MainActivity main() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = mainScreen.get();
        Wait.until(() -> called("showVenues") && called("saveToken"));
        frames(a, 500);
        return a;
    }

    static boolean called(String call) {
        synchronized (backend.calls) {
            for (String c : backend.calls) if (c.startsWith(call + " ")) return true;
        }
        return false;
    }

    /** The last call of this name, with its parameters. */
    static String last(String call) {
        String found = null;
        synchronized (backend.calls) {
            for (String c : backend.calls) if (c.startsWith(call + " ")) found = c;
        }
        return found;
    }

    /** Lets the time pass frame by frame, drawing the screen as the device does, so that drawers slide. */
    static void frames(Activity a, long ms) {
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (long t = 0; t < ms; t += 100) {
            a.getWindow().getDecorView().draw(new Canvas(bitmap));
            Wait.idle(100);
        }
    }

    /** The guest comes back to the main screen from another one. */
    static void back() {
        mainScreen.pause().stop().restart().resume();
        Wait.idle(200);
    }

    /** The texts on the activity's screen (its notices included). */
    static List<String> screen(Activity a) {
        return Wait.texts(a.getWindow().getDecorView());
    }

    /** The last dialog this activity showed (a screen left by an earlier test may still show its own). */
    static Dialog dialogOf(Activity a) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != a) c = ((ContextWrapper) c).getBaseContext();
            if (c == a) found = d;
        }
        return found;
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** A finger's tap: down and up on the view, so that an unclickable view ignores it. */
    static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Wait.idle(200);
    }

    /** The screen the activity started last, which must be of this class, brought up from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
