package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import backend.StubBackend;

/** A5: CasovacZanru as the player's drawer opens it (ukazRadiaBan, request 15692) and NastaveniDen for one section. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    static final String MAIL = "ucho@bar.example", TOKEN = "tok-ucho";
    StubBackend b;
    StubBackend.Venue v;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        v = b.venue(MAIL);
        v.tokens.add(TOKEN);
        for (StubBackend.Day day : v.timer) {
            day.end1 = "18:00";
            day.end2 = "23:00";
            set(day.sekce[0], "2,3", "12,13,15", "0");
            set(day.sekce[2], "1,4", "11,14", "1");
        }
    }

    static void set(StubBackend.Sekce s, String radios, String genres, String exp) {
        s.radios = new ArrayList<>(Arrays.asList(radios.split(",")));
        s.genres = new ArrayList<>(Arrays.asList(genres.split(",")));
        s.exp = exp;
        s.vkladani = "1";
        s.cp = "0";
    }

    ActivityController<CasovacZanru> open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CasovacZanru.class)
                .putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", TOKEN);
        ActivityController<CasovacZanru> c = Robolectric.buildActivity(CasovacZanru.class, i).setup();
        Wait.until(() -> c.get().casovacOK && b.calls.stream().filter(x -> x.startsWith("showTimer")).count() >= 2);
        Wait.idle(500);
        return c;
    }

    /** Drags a border handle of a day to the screen x and lets it go. */
    static void drag(View handle, float x) {
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, handle.getX() + 30, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 10, 0));
    }

    String lastCall(String name) {
        String last = null;
        for (String c : b.calls) if (c.startsWith(name + " ")) last = c;
        return last;
    }

    /** Taps a day's section as the admin does (x left of, between or right of the borders) and opens NastaveniDen. */
    static NastaveniDen tap(CasovacZanru a, int den, float x) {
        float y = a.heightActionBar + (den + 0.6f) / 7 * (a.height - a.heightActionBar - a.getStatusBarHeight());
        a.rel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Intent n = shadowOf(a).getNextStartedActivity();
        NastaveniDen d = Robolectric.buildActivity(NastaveniDen.class, n).setup().get();
        Wait.idle(500);
        return d;
    }

    static void row(ListView l, int pos) {
        l.performItemClick(l.getChildAt(pos), pos, 0);
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Wait.idle(200);
    }

    @Test
    public void weekLoadsBordersMoveMondayCopiesAndASectionChanges() {
        ActivityController<CasovacZanru> c = open();
        CasovacZanru a = c.get();
        assertEquals("18:00", a.casJedna.get(0).getText().toString());
        assertEquals("23:00", a.casDva.get(0).getText().toString());
        assertEquals("Pop Radio, Jazz Lounge", a.zanryJedna.get(0).getText().toString());
        assertEquals("Rock Radio, Dance Floor", a.zanryTri.get(6).getText().toString());
        // the seven rows fit: each day's bar ends above the next day's time labels
        for (int d = 0; d < 6; d++)
            assertTrue("day " + d, a.marginHorniHlavni + d * a.sedmina + a.vyskaObdelnikaHodnota <= a.casJedna.get(d + 1).getTop());

        // Monday's first border to 13 h after 7:00
        drag(a.tahlo11.get(0), a.marginOkrajLevy + 13 * (a.width - a.marginOkrajLevy - a.marginOkrajPravy) / 24f + 1);
        assertEquals("20:00", a.casJedna.get(0).getText().toString());
        Wait.until(() -> v.timer[0].end1.equals("20:00"));
        assertTrue(lastCall("changeTimer").contains("den=0"));

        // copy Monday to the week
        shadowOf(a).clickMenuItem(R.id.menu_pondeli_kopirovani);
        answer(AlertDialog.BUTTON_POSITIVE);
        Wait.until(() -> v.timer[3].end1.equals("20:00") && a.casJedna.get(3).getText().toString().equals("20:00"));

        // Tuesday, section 1: radios, genres and the switches
        NastaveniDen d = tap(a, 1, a.marginOkrajLevy + 5);
        c.pause();
        assertEquals("Tuesday / section 1", d.getSupportActionBar().getTitle().toString());
        ListView radios = d.findViewById(R.id.listRadios), genres = d.findViewById(R.id.listGenres);
        row(radios, 0);   // Rock Radio on
        row(radios, 1);   // Pop Radio off
        row(genres, 0);   // Rock on
        row(genres, 1);   // Pop off
        Switch exp = d.findViewById(R.id.switchExplicit), add = d.findViewById(R.id.switchVkladni), cp = d.findViewById(R.id.switchCP);
        assertFalse(exp.isChecked());
        exp.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);   // labelled "No": the change stands
        assertTrue(exp.isChecked());
        cp.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);   // labelled "Yes": playlists only
        assertTrue(cp.isChecked());
        assertEquals(View.VISIBLE, d.findViewById(R.id.imageViewVypnuto).getVisibility());
        add.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);   // labelled "Yes": guests add nothing
        assertFalse(add.isChecked());
        assertEquals(View.GONE, genres.getVisibility());
        Wait.until(() -> b.calls.stream().filter(x -> x.contains("Section ")).count() == 3);
        StubBackend.Sekce s = v.timer[1].sekce[0];
        assertEquals(Arrays.asList("3", "1"), s.radios);
        assertEquals(Arrays.asList("13", "15", "11"), s.genres);
        assertEquals(Arrays.asList("1", "0", "1"), Arrays.asList(s.exp, s.vkladani, s.cp));
        assertEquals("2", v.timer[2].sekce[0].radios.get(0));   // other days keep theirs
        d.onBackPressed();

        c.resume();   // back on the week
        Wait.until(() -> a.zanryJedna.get(1).getText().toString().equals("Rock Radio, Jazz Lounge"));
    }

    @Test
    public void bordersRoundToTheHalfHourAndMeetWhenCrossed() {
        CasovacZanru a = open().get();
        int track = a.width - a.marginOkrajLevy - a.marginOkrajPravy;
        // minutes under 15 round down, 15 to 45 give :30, over 45 round up
        float[] minutes = {14 * 60 + 10, 14 * 60 + 20, 14 * 60 + 40, 14 * 60 + 50};
        String[] shown = {"21:00", "21:30", "21:30", "22:00"};
        for (int k = 0; k < minutes.length; k++) {
            drag(a.tahlo11.get(2), a.marginOkrajLevy + minutes[k] / 60 / 24 * track + 0.5f);
            assertEquals(shown[k], a.casJedna.get(2).getText().toString());
            sent(shown[k], "23:00");
            drag(a.tahlo11.get(2), a.marginOkrajLevy);   // back to the left end
            assertEquals("7:00", a.casJedna.get(2).getText().toString());
            sent("07:00", "23:00");
        }
        // the second border to the right end: 7:00 of the next morning, sent as 77:00
        drag(a.tahlo12.get(2), a.width);
        assertEquals("7:00", a.casDva.get(2).getText().toString());
        sent("07:00", "77:00");
        // the first border dragged past the second: both meet there
        drag(a.tahlo12.get(2), a.marginOkrajLevy + 10f / 24 * track + 0.5f);
        sent("07:00", "17:00");
        drag(a.tahlo11.get(2), a.marginOkrajLevy + 12f / 24 * track + 0.5f);
        assertEquals(a.poziceJedna[2], a.poziceDva[2]);
        assertEquals("19:00", a.casDva.get(2).getText().toString());
        sent("19:00", "19:00");
        // what was sent comes back: a new screen draws the same borders
        CasovacZanru again = open().get();
        assertEquals("19:00", again.casJedna.get(2).getText().toString());
        assertEquals(a.poziceJedna[2], again.poziceJedna[2], 2);
    }

    /** Waits until Wednesday's borders on the backend are these (each drag is sent before the next). */
    void sent(String end1, String end2) {
        Wait.until(() -> v.timer[2].end1.equals(end1) && v.timer[2].end2.equals(end2));
    }

    @Test
    public void theBottomEdgeOpensSundayAShortScreenOnlySaysSoAndAFailedMoveIsTold() {
        CasovacZanru a = open().get();
        a.rel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.marginOkrajLevy + 5, a.height - 1, 0));
        assertEquals(6, shadowOf(a).getNextStartedActivity().getIntExtra("den", -1));
        // landscape: too short for the week
        RuntimeEnvironment.setQualifiers("+land");
        CasovacZanru s = Robolectric.buildActivity(CasovacZanru.class, a.getIntent()).setup().get();
        Wait.idle(500);
        assertTrue(Wait.texts(s.getWindow().getDecorView()).contains(s.getString(R.string.hlaska_maly_display)));
        // a border moved while the backend is out of reach: the admin is told
        android.preference.PreferenceManager.getDefaultSharedPreferences(a).edit().putString("api_endpoint_stage", "http://127.0.0.1:1/").commit();
        drag(a.tahlo11.get(4), a.marginOkrajLevy + 5);
        Wait.idle(500);
        assertTrue(Wait.texts(a.getWindow().getDecorView()).contains(a.getString(R.string.problem_internet)));
    }

    @Test
    public void theLastRadioOfASectionIsKept() {
        set(v.timer[0].sekce[2], "1,2", "11", "1");
        CasovacZanru a = open().get();
        NastaveniDen d = tap(a, 0, a.width - a.marginOkrajPravy - 5);
        assertEquals("Monday / section 3", d.getSupportActionBar().getTitle().toString());
        ListView radios = d.findViewById(R.id.listRadios);
        row(radios, 0);
        AppMsg.cancelAll();
        row(radios, 1);   // the last one: refused
        Wait.idle(200);
        assertTrue(Wait.texts(d.getWindow().getDecorView()).contains(d.getString(R.string.aspon_jeden_zanr)));
        assertTrue(d.nastavenoR[1]);
        assertFalse(d.nastavenoR[0]);
        Wait.until(() -> v.timer[0].sekce[2].radios.equals(Arrays.asList("2")));
        assertEquals(1, b.calls.stream().filter(x -> x.startsWith("newGenreBan ")).count());
    }
}
