package dk54.barbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

/**
 * Steps of the guest's jobs shared by the guest tests: the venue's Wi-Fi, the state the app writes for a guest
 * signed in to a venue, the screens' rows, dialogs and started activities.
 */
final class GuestSteps {

    static final String VENUE = "ucho@bar.example";
    static final String ME = "host-device";

    private GuestSteps() {
    }

    /**
     * The stand-in backend from its seed, with the venue's sections made alike (every genre, explicit songs
     * allowed), so that what a guest may add does not depend on the time of day the test runs.
     */
    static StubBackend backend() throws Exception {
        StubBackend b = StubHost.start();
        for (StubBackend.Day d : b.venue(VENUE).timer) {
            for (StubBackend.Sekce s : d.sekce) {
                s.genres = new ArrayList<>(b.genres.keySet());
                s.exp = "1";
            }
        }
        return b;
    }

    /** The device is on the given Wi-Fi network (what MainActivity and WifiONOffReceiver read). */
    static void wifi(String ssid) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(wm).setConnectionInfo(info);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A returning guest's device (its id "host-device" has 40 coins and favourites 101,108 in the seed). */
    static void returningDevice() {
        prefs().edit().putString("mojeID", ME).putString("prvniPrihlaseni", "neni").commit();
    }

    /**
     * The state the app writes once the guest is signed in to the venue (MainActivity after isItBar, the coin and
     * favourite sync of saveToken), then PlaylistActivity started as MainActivity.jdiNaPl starts it.
     */
    static PlaylistActivity signedIn() {
        wifi("UchoGuest");
        prefs().edit().putString("prihlaseniMail", VENUE).putString("prihlaseniHeslo", "gk-ucho").putString("jsemAdmin", "NE")
                .putString("mojeID", ME).putInt("prachyUcet", 40).putString("mojeOblibene", "101,108").commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PlaylistActivity pa = Robolectric.buildActivity(PlaylistActivity.class, i).setup().get();
        Wait.until(() -> !pa.stahujiPoprve);
        Wait.idle(500);
        return pa;
    }

    /** Sets a venue's queue: triples of song id, adder's device id ("0" the venue), "544" when paid. */
    static void queue(StubBackend b, String... rows) {
        List<StubBackend.Entry> q = b.venue(VENUE).queue;
        q.clear();
        for (int i = 0; i < rows.length; i += 3) {
            q.add(new StubBackend.Entry(rows[i], rows[i + 1], rows[i + 2]));
        }
    }

    /** The texts of every row an adapter gives (not only those on screen). */
    static List<String> rows(Adapter adapter, android.view.ViewGroup parent) {
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(String.join(" ", Wait.texts(adapter.getView(i, null, parent))));
        }
        return out;
    }

    /** Waits until a notice (an AppMsg, shown one after another) with the text is on the screen. */
    static void notice(Activity a, String text) {
        Wait.until(() -> screen(a).contains(text));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static List<String> texts(Dialog d) {
        return Wait.texts(d.getWindow().getDecorView());
    }

    static String screen(Activity a) {
        return String.join("|", Wait.texts(a.getWindow().getDecorView()));
    }

    /** The next activity the app started, skipping others started meanwhile (e.g. by MainActivity). */
    static Intent started(Activity from, Class<?> cls) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Types into the search field as the guest does (the field has focus) and waits for the suggestions. */
    static Adapter suggest(PlaylistActivity pa, String text) {
        AutoCompleteTextView at = pa.findViewById(R.id.autotv);
        shadowOf(pa).setCurrentFocus(at);
        Object before = at.getAdapter();
        at.setText(text);
        Wait.until(() -> at.getAdapter() != null && at.getAdapter() != before);
        return at.getAdapter();
    }

    /** The keyboard's search action on the search field, then the results list. */
    static ListView search(PlaylistActivity pa, String text) {
        AutoCompleteTextView at = pa.findViewById(R.id.autotv);
        shadowOf(pa).setCurrentFocus(at);
        at.setText(text);
        at.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ListView results = pa.findViewById(R.id.vyhledavaniListView);
        Wait.until(() -> results.getAdapter() != null && results.getCount() > 0);
        return results;
    }
}
