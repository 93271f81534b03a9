/*
 * Drives PrvotniNastaveni, the admin's first setup, with the venue's mail and a token the stub
 * backend accepts, and checks what it shows and sends. The helpers run in order: open waits for
 * the screen to load, bubble taps a section's bubble and yields the NastaveniDen request it
 * started, and section runs that NastaveniDen, ticks radio rows and hands its result back through
 * receiveResult, as the platform would. The tests set all three sections and the Wi-Fi name and
 * read the saved days from the stub, check that a rotation keeps the dragged times, and check what
 * NastaveniDen gets and returns.
 */
package dk54.barbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import com.devspark.appmsg.AppMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import backend.StubBackend;

/** A6: PrvotniNastaveni started with the extras the admin player hands on, its sections set through NastaveniDen (local mode). */
@RunWith(RobolectricTestRunner.class)
public class FirstSetupTest {
    static final String MAIL = "ucho@bar.example", TOKEN = "tok-ucho";
    StubBackend b;
    StubBackend.Venue v;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own stub backend; the venue then accepts TOKEN and has UchoGuest as
        // its only Wi-Fi name, which the first test expects in the name field.
        b = StubHost.start();
        v = b.venue(MAIL);
        v.tokens.add(TOKEN);
        v.wifi = new java.util.ArrayList<>(Arrays.asList("UchoGuest"));
    }

    PrvotniNastaveni open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrvotniNastaveni.class)
                .putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", TOKEN);
        PrvotniNastaveni a = Robolectric.buildActivity(PrvotniNastaveni.class, i).setup().get();
        // The test waits for both the third bubble and a checkNewMac call before it touches the
        // screen; the idle after that lets later answers arrive.
        Wait.until(() -> a.bublina3 != null && b.calls.toString().contains("checkNewMac"));
        Wait.idle(500);
        return a;
    }

    static String texts(Activity a) {
        return Wait.texts(a.getWindow().getDecorView()).toString();
    }

    /** Taps a section's bubble; answers the copy question when it comes; returns the NastaveniDen started, or null. */
    static ShadowActivity.IntentForResult bubble(PrvotniNastaveni a, Button bubble, Integer answer) {
        bubble.performClick();
        Wait.idle(200);
        // A null answer means no copy question is expected, as for the first section or when the
        // test wants to see the request itself.
        if (answer != null) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
            Wait.idle(200);
        }
        // Null when the tap started no NastaveniDen, which is how a section answered as a copy
        // shows up.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** In NastaveniDen: ticks the radio rows given, then goes back with the result to the first setup. */
    static NastaveniDen section(PrvotniNastaveni a, ShadowActivity.IntentForResult started, int... radios) {
        NastaveniDen d = Robolectric.buildActivity(NastaveniDen.class, started.intent).setup().get();
        Wait.idle(300);
        ListView l = d.findViewById(R.id.listRadios);
        // Item clicks go by row position, so row 0 is the first radio listed; the order of clicks
        // does not set the order shown, since rows 1 then 0 still read "Rock Radio, Pop Radio" in
        // the first test.
        for (int r : radios) l.performItemClick(l.getChildAt(r), r, 0);
        d.onBackPressed();
        // NastaveniDen refuses to close without a radio, so a result reaches the first setup only
        // when Back really finished it; otherwise the caller gets the still open screen back.
        if (d.isFinishing()) {
            shadowOf(a).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
            Wait.idle(300);
        }
        return d;
    }

    @Test
    public void firstSetupSetsThreeSectionsAndTheWifiName() {
        PrvotniNastaveni a = open();
        assertEquals("UchoGuest", a.wifiname.getText().toString());
        assertTrue(a.okNeboDokoncit.isEnabled());
        // OK before any section is set
        a.okNeboDokoncit.performClick();
        Wait.idle(200);
        assertTrue(texts(a).contains(a.getString(R.string.jeden_zanr_min)));
        AppMsg.cancelAll();
        // another venue's Wi-Fi name: not allowed, OK goes grey
        a.wifiname.setText("KotvaFree");
        Wait.until(() -> !a.okNeboDokoncit.isEnabled());
        // the bar, the bubbles under it (the third one where it started) and the times
        int bar = a.marginHorniHlavni + a.sedmina * 3 + a.vyskaObdelnikaHodnota;
        int third = a.bublina3.getLeft();
        assertTrue(a.bublina1.getTop() >= bar);
        assertEquals("14:30", a.casJedna.getText().toString());
        TimerTest.drag(a.tahlo12, a.width);   // the second border to the right end: 7:00 next morning
        assertEquals("7:00", a.casDva.getText().toString());

        section(a, bubble(a, a.bublina1, null), 0);   // Rock Radio
        assertEquals("Rock Radio", a.zanryJedna.getText().toString());
        Wait.idle(300);
        // Setting section 1 must not move the third bubble from where it stood before any section
        // was set.
        assertEquals(third, a.bublina3.getLeft());
        section(a, bubble(a, a.bublina2, AlertDialog.BUTTON_NEGATIVE), 1, 0);   // not a copy: Pop and Rock
        assertEquals("Rock Radio, Pop Radio", a.zanryDva.getText().toString());
        a.wifiname.setText("");
        // Answered as a copy, the bubble starts no NastaveniDen and section 3 takes section 2's
        // radios; the Wi-Fi name is cleared first so that Back can be seen to stop on it.
        assertEquals(null, bubble(a, a.bublina3, AlertDialog.BUTTON_POSITIVE));   // a copy of section 2
        assertEquals("Rock Radio, Pop Radio", a.zanryTri.getText().toString());
        a.onBackPressed();   // Back submits too: no Wi-Fi name yet
        Wait.idle(200);
        assertTrue(texts(a).contains(a.getString(R.string.prvotni_nastavit_wifi)));
        assertFalse(a.isFinishing());
        a.wifiname.setText("Ucho Bar");
        Wait.until(() -> a.okNeboDokoncit.isEnabled());
        a.okNeboDokoncit.performClick();
        Wait.until(a::isFinishing);
        // Every day in the stub's timer gets the same two ends and sections; radio rows 0 and 1
        // arrive as ids "1" and "2", and section 3, copied from section 2, carries five genres.
        for (StubBackend.Day day : v.timer) {
            assertEquals("14:30 77:00", day.end1 + " " + day.end2);
            assertEquals(Arrays.asList("1"), day.sekce[0].radios);
            assertEquals(Arrays.asList("1", "2"), day.sekce[1].radios);
            assertEquals(Arrays.asList("1", "2"), day.sekce[2].radios);
            assertEquals(5, day.sekce[2].genres.size());
        }
        // The typed name replaces UchoGuest in the venue's Wi-Fi list rather than being added to
        // it.
        assertEquals(Arrays.asList("Ucho Bar"), v.wifi);
    }

    @Test
    public void aRotationKeepsTheBoundaries() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrvotniNastaveni.class)
                .putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", TOKEN);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With the stage endpoint on port 1 of the loopback address, the first load gets no lists,
        // so the rotation happens before they exist; the endpoint is restored before the refresh.
        pref.edit().putString("api_endpoint_stage", "http://127.0.0.1:1/").commit();
        ActivityController<PrvotniNastaveni> c = Robolectric.buildActivity(PrvotniNastaveni.class, i).setup();
        PrvotniNastaveni a = c.get();
        Wait.idle(300);
        rotate(c, "+land");   // the lists not loaded yet
        pref.edit().putString("api_endpoint_stage", b.apiUrl()).commit();
        // The refresh mark is the last child added to rel; tapping it loads again from the
        // restored endpoint.
        a.rel.getChildAt(a.rel.getChildCount() - 1).performClick();   // the refresh mark
        Wait.until(() -> a.bublina3 != null);
        // The drag track is the screen width minus both side margins and spans 24 hours from 7:00
        // to 7:00 next morning, so 12.5/24 of it is 19:30 and 19/24 is 26:00, shown as 2:00.
        int track = a.width - a.marginOkrajLevy - a.marginOkrajPravy;
        TimerTest.drag(a.tahlo11, a.marginOkrajLevy + 12.5f / 24 * track + 0.5f);
        TimerTest.drag(a.tahlo12, a.marginOkrajLevy + 19f / 24 * track + 0.5f);   // after midnight
        assertEquals("19:30 2:00", a.casJedna.getText() + " " + a.casDva.getText());
        rotate(c, "+port");
        // After landscape and then portrait, both times must still read as dragged.
        assertEquals("19:30 2:00", a.casJedna.getText() + " " + a.casDva.getText());
    }

    static void rotate(ActivityController<PrvotniNastaveni> c, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        c.configurationChange();
        Wait.idle(300);
    }

    @Test
    public void localModeHandsTheSectionBackAsResultExtras() {
        PrvotniNastaveni a = open();
        ShadowActivity.IntentForResult started = bubble(a, a.bublina2, null);
        // The second bubble sends request code 11901 with den -1 and sekce 2, and four false
        // entries for the allowed radios.
        assertEquals(11901, started.requestCode);
        Intent i = started.intent;
        assertEquals(-1, i.getIntExtra("den", 0));
        assertEquals(2, i.getIntExtra("sekce", 0));
        assertArrayEquals(new boolean[4], i.getBooleanArrayExtra("povoleneR"));
        assertTrue(i.getBooleanExtra("explicit", false) && i.getBooleanExtra("vkladani", false) && !i.getBooleanExtra("pouzeCP", true));

        NastaveniDen d = Robolectric.buildActivity(NastaveniDen.class, i).setup().get();
        Wait.idle(300);
        assertEquals("section 2", d.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, d.findViewById(R.id.switchCP).getVisibility());
        d.onBackPressed();   // no radio yet: it stays
        Wait.idle(200);
        assertFalse(d.isFinishing());
        assertTrue(texts(d).contains(d.getString(R.string.jeden_zanr_min)));
        ListView radios = d.findViewById(R.id.listRadios), genres = d.findViewById(R.id.listGenres);
        radios.performItemClick(radios.getChildAt(1), 1, 0);
        genres.performItemClick(genres.getChildAt(0), 0, 0);
        ((Switch) d.findViewById(R.id.switchExplicit)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // "Yes"
        Wait.idle(300);
        d.onBackPressed();
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        Intent r = shadowOf(d).getResultIntent();
        assertArrayEquals(new boolean[]{false, true, false, false}, r.getBooleanArrayExtra("resultR"));
        // Genre row 0 comes back false and rows 1 to 4 true; those four are what the first setup
        // later stores as ids 12 to 15.
        assertArrayEquals(new boolean[]{false, true, true, true, true}, r.getBooleanArrayExtra("resultG"));
        assertEquals(2, r.getIntExtra("sekce", 0));
        // The explicit switch, on at the start from the explicit extra, is off after the tap and
        // the confirming button; vkladani passes through unchanged and CP stays off.
        assertEquals("false true false", r.getBooleanExtra("isExplicit", true) + " " + r.getBooleanExtra("isVkladani", false) + " " + r.getBooleanExtra("isCP", true));
        Wait.idle(500);
        // NastaveniDen stores nothing on the backend in this mode, so no call containing User or
        // Section may appear.
        assertFalse(b.calls.toString(), b.calls.toString().contains("User") || b.calls.toString().contains("Section"));

        shadowOf(a).receiveResult(i, Activity.RESULT_OK, r);
        Wait.idle(300);
        // Fed the result, the first setup shows section 2's single radio and records its genres
        // and its explicit flag; "1,0,1" holds the three sections' flags with section 2's now off.
        assertEquals("Pop Radio", a.zanryDva.getText().toString());
        assertEquals(Arrays.asList("12", "13", "14", "15"), a.genresSekceDva0);
        assertEquals("1,0,1", String.join(",", a.explicit));
    }
}
