package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.devspark.appmsg.AppMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** G3 bar detection: isItBar from MainActivity and WifiONOffReceiver, the welcome, promo and update dialogs, isInBar. */
@RunWith(RobolectricTestRunner.class)
public class BarDetectionTest {

    /** G3: a venue's Wi-Fi signs the guest in, shows its promo and the welcome dialog, whose button opens the playlist. */
    @Test
    public void venueWifiWelcomesAndOpensPlaylist() throws Exception {
        Guest.start();
        Guest.wifi("UchoGuest");
        MainActivity a = Guest.main();
        AlertDialog welcome = welcome();
        assertEquals("ucho@bar.example gk-ucho", Guest.prefs().getString("prihlaseniMail", "") + " " + Guest.prefs().getString("prihlaseniHeslo", ""));
        Reklama promo = Guest.next(a, Reklama.class);
        assertTrue(Guest.screen(promo).containsAll(java.util.Arrays.asList("Happy hour", "Two for one until eight.", "More")));
        promo.findViewById(R.id.reklamaOdkaz).performClick();
        assertEquals("http://ucho.bar.example/akce", shadowOf(promo).getNextStartedActivity().getDataString());

        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(100);
        assertEquals(PlaylistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Guest.back();
        Wait.until(() -> Guest.backend.calls.stream().filter(c -> c.startsWith("isItBar") && c.contains("lang=")).count() == 2);
        Wait.idle(500);
        assertFalse(welcome.isShowing());
    }

    /** The promo shows at most every 8 hours unless the venue wants it at once ("ukaz_hned"). */
    @Test
    public void promoAtMostEvery8Hours() throws Exception {
        Guest.start();
        Guest.wifi("UchoGuest");
        Guest.prefs().edit().putLong("lastNoti", System.currentTimeMillis() - 3600000L).commit();
        MainActivity a = Guest.main();
        welcome().dismiss();
        assertNull(shadowOf(a).getNextStartedActivity());

        Guest.prefs().edit().putLong("lastNoti", System.currentTimeMillis() - 9 * 3600000L).putBoolean("vyskocilUvitaciAlert", false).commit();
        Guest.back();
        welcome().dismiss();
        assertEquals(Reklama.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Guest.backend.venue("ucho@bar.example").promo.put("hned", true);
        Guest.prefs().edit().putBoolean("vyskocilUvitaciAlert", false).commit();
        Guest.back();
        welcome().dismiss();
        assertEquals(Reklama.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** An older version than the backend's minimum gets the blocking new-version dialog; its Back closes the app. */
    @Test
    public void updateDialogBlocks() throws Exception {
        Guest.start();
        Guest.backend.minVerze = "99";
        Guest.wifi("HomeNet");
        MainActivity a = Guest.main();
        Wait.until(() -> Guest.dialogOf(a) != null);
        AlertDialog update = (AlertDialog) Guest.dialogOf(a);
        assertEquals(Guest.text(R.string.alert_new_version_title), shadowOf(update).getTitle().toString());
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.idle(100);
        assertTrue(a.isFinishing());
    }

    /** Outside a venue, Playlist asks isInBar with the scanned networks: a venue's Wi-Fi name and password, else the notice. */
    @Test
    public void outsideVenueOffersItsWifiElseNotice() throws Exception {
        Guest.start();
        Guest.wifi("HomeNet");
        MainActivity a = Guest.main();
        Guest.scan("HomeNet");
        a.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Guest.tap(a.findViewById(R.id.buttonPlaylistHlavniMenu));
        Wait.until(() -> Guest.screen(a).contains(Guest.text(R.string.hlaska_nejsi_bar)));
        assertTrue(Guest.last("isInBar"), Guest.last("isInBar").contains("wifis=HomeNet"));

        AppMsg.cancelAll();
        Guest.scan("HomeNet", "SklepWifi");
        a.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Guest.tap(a.findViewById(R.id.buttonPlaylistHlavniMenu));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Jazz Sklep", shadowOf(offer).getTitle().toString());
        assertEquals("This venue has Wi-Fi: SklepWifi, password: jazz4ever", shadowOf(offer).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** After Wi-Fi goes off, the venue it was on is forgotten: Playlist does not open it; on another venue's Wi-Fi it opens that one. */
    @Test
    public void wifiOffForgetsTheVenue() throws Exception {
        Guest.start();
        Guest.wifi("UchoGuest");
        MainActivity a = Guest.main();
        welcome().dismiss();
        Guest.wifi(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> Guest.prefs().getString("prihlaseniMail", "").equals("zadnybar"));
        while (shadowOf(a).getNextStartedActivity() != null) ;
        Guest.tap(a.findViewById(R.id.buttonPlaylistHlavniMenu));
        Wait.until(() -> Guest.screen(a).contains(Guest.text(R.string.hlaska_nejsi_bar)));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("zadnybar", Guest.prefs().getString("prihlaseniMail", ""));

        Guest.wifi("KotvaFree");
        Guest.tap(a.findViewById(R.id.buttonPlaylistHlavniMenu));
        Wait.until(() -> Guest.prefs().getString("prihlaseniMail", "").equals("kotva@bar.example"));
        Wait.idle(100);
        assertEquals(PlaylistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** WifiONOffReceiver: a venue's Wi-Fi signs in, another venue's switches, a failed request and Wi-Fi off sign out; an admin stays. */
    @Test
    public void receiverSignsInAndOut() throws Exception {
        Guest.start();
        Guest.wifi("UchoGuest");
        receive("ucho@bar.example");
        assertEquals("gk-ucho", Guest.prefs().getString("prihlaseniHeslo", ""));
        Guest.wifi("KotvaFree");
        receive("kotva@bar.example");
        assertTrue(Guest.prefs().getBoolean("preselJsemPrimoZBarBoxuDoBarBoxu", false));
        Guest.prefs().edit().putString("api_endpoint", "http://127.0.0.1:1/api/").commit();
        receive("zadnybar");
        Guest.prefs().edit().putString("api_endpoint", Guest.backend.apiUrl()).commit();
        receive("kotva@bar.example");
        Guest.wifi(null);
        receive("zadnybar");

        Guest.prefs().edit().putString("jsemAdmin", "ANO").putString("prihlaseniMail", "sklep@bar.example").commit();
        Guest.wifi("UchoGuest");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.idle(1000);
        assertEquals("sklep@bar.example", Guest.prefs().getString("prihlaseniMail", ""));
    }

    /** Coming back to the main screen leaves one connectivity receiver of its own, not one more per start. */
    @Test
    public void restartKeepsOneReceiver() throws Exception {
        Guest.start();
        Guest.main();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
        Guest.back();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
    }

    /** The welcome dialog, once the isItBar answer has shown it. */
    static AlertDialog welcome() {
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Guest.text(R.string.welcome), shadowOf(welcome).getTitle().toString());
        return welcome;
    }

    /** The system's connectivity broadcast, until the receiver has stored this venue login. */
    static void receive(String mail) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> Guest.prefs().getString("prihlaseniMail", "").equals(mail));
    }
}
