/*
 * Robolectric tests of AdminSettingsDva, the admin's screen for the ban list, the white list, the
 * waiting list, banned countries and the repeat distance. Each test seeds the venue's lists in the
 * stub backend, then opens the screen with the admin extras and waits until its progress bar is
 * gone. The helpers tap list rows, alert items and alert buttons, idling 200 ms after each dialog
 * tap so the backend reply can arrive. The checks cover the list counts, the shown text, and the
 * venue's state in the backend. setUp does not register the token, so each test decides whether
 * the session is accepted.
 */
package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.devspark.appmsg.AppMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.StubBackend;

/** A4: AdminSettingsDva as the player's drawer opens it (jdiDoNastaveniDva): lists, bans, waiting list, countries, repeat. */
@RunWith(RobolectricTestRunner.class)
public class AdminListsTest {
    /**
     * Mail and token passed as extras; a test must add TOKEN to the venue's tokens before the
     * backend accepts the session.
     */
    static final String MAIL = "ucho@bar.example", TOKEN = "tok-ucho";
    StubBackend b;
    StubBackend.Venue v;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        v = b.venue(MAIL);
    }

    /**
     * Builds the screen with the admin's mail and token and returns once the progress bar has
     * gone, whether the loads succeeded or failed.
     */
    AdminSettingsDva open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AdminSettingsDva.class)
                .putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", TOKEN);
        AdminSettingsDva a = Robolectric.buildActivity(AdminSettingsDva.class, i).setup().get();
        Wait.until(() -> a.progressBar.getVisibility() == View.GONE);
        return a;
    }

    static void clickRow(ListView l, int row) {
        l.performItemClick(null, row, 0);
    }

    /**
     * Clicks an item of the latest alert dialog's list by position.
     */
    static void item(int which) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Wait.idle(200);
    }

    static void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Wait.idle(200);
    }

    static String texts(AdminSettingsDva a) {
        return Wait.texts(a.getWindow().getDecorView()).toString();
    }

    @Test
    public void listsLoadAfterARefreshAndBansWhiteListAndRepeatChange() {
        v.waiting.add(new StubBackend.Waiting("106", "dev-a"));
        v.waiting.add(new StubBackend.Waiting("113", "dev-b"));
        v.banSongs.addAll(Arrays.asList("102", "104"));
        v.banArtists.add("24");
        v.white.addAll(Arrays.asList("109", "110"));
        // the backend does not know the session yet: every load fails, the refresh icon shows
        AdminSettingsDva a = open();
        // All four list loads are sent and refused, since the token is not yet known; the regex
        // counts one call of each kind.
        Wait.until(() -> b.calls.stream().filter(c -> c.matches("show(SForApprove|BanSWithA|WhiteSWithA|NotRepeat) .*")).count() == 4);
        Wait.idle(2000);
        assertTrue(texts(a), texts(a).contains(a.getString(R.string.problem_internet)));
        assertEquals(View.VISIBLE, a.btnRef.getVisibility());
        assertEquals(View.GONE, a.listBan.getVisibility());
        // Registering the token before the refresh tap makes the second round of loads succeed.
        v.tokens.add(TOKEN);
        a.btnRef.performClick();
        Wait.until(() -> a.listBan.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.btnRef.getVisibility());
        AppMsg.cancelAll();   // the admin taps the notices away
        assertEquals(View.VISIBLE, a.listBan.getVisibility());
        // The ban list has 3 rows: two songs and one artist row. The waiting list and the white
        // list have 2 rows each.
        assertEquals(3, a.listBan.getCount());
        assertEquals(2, a.listWait.getCount());
        assertEquals(2, a.listWhite.getCount());
        assertTrue(texts(a).contains("A song may repeat after 0 songs"));
        assertTrue(texts(a).contains("Brass Knuckle Waltz"));

        // ban list: a song, then the artist row ("all songs from this artist")
        clickRow(a.listBan, 0);
        item(0);
        Wait.until(() -> a.listBan.getCount() == 2);
        assertTrue(texts(a).contains(a.getString(R.string.remove_from_ban)));
        assertEquals(Arrays.asList("104"), Arrays.asList(v.banSongs.toArray()));
        assertEquals("Neon Pulse", a.banTitles.get(1));
        clickRow(a.listBan, 1);
        item(0);
        Wait.until(() -> a.listBan.getCount() == 1);
        assertTrue(v.banArtists.isEmpty());

        // a new ban through the search dialog
        a.banSongyKliknulInfo(null);
        button(AlertDialog.BUTTON_NEGATIVE);
        Dialog search = ShadowDialog.getLatestDialog();
        EditText q = search.findViewById(R.id.editTextVyhledavaniBan);
        q.setText("pulse code");
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search is done once myDialog closes; the call log shows the query URL-encoded as
        // pulse+code.
        Wait.until(() -> !a.myDialog.isShowing());
        assertTrue(b.calls.toString().contains("q=pulse+code"));
        ListView results = search.findViewById(R.id.vyhledavaniListViewBanAndim);
        assertEquals("Pulse Code", a.songyNamesSearch.get(0));
        AppMsg.cancelAll();
        // Tapping the hit bans song 112, and the ban list grows back to 2 rows.
        clickRow(results, 0);
        Wait.until(() -> a.listBan.getCount() == 2);
        assertTrue(v.banSongs.contains("112"));
        assertTrue(texts(a).contains(a.getString(R.string.add_to_ban)));

        // white list: erase one
        clickRow(a.listWhite, 0);
        button(AlertDialog.BUTTON_NEGATIVE);
        Wait.until(() -> a.listWhite.getCount() == 1);
        assertEquals(Arrays.asList("110"), Arrays.asList(v.white.toArray()));

        // no repeat within 7 songs (row 5 of the choice)
        a.cekaniSongKliknul(null);
        item(5);
        // Item 5 sets a repeat distance of 7, stored on the screen and on the venue, and shown on
        // the button.
        Wait.until(() -> a.notRepeat == 7);
        assertEquals(7, v.notrepeat);
        assertEquals("A song may repeat after 7 songs", ((Button) a.findViewById(R.id.buttonCekaniSonga)).getText().toString());
    }

    @Test
    public void waitingListActions() {
        v.tokens.add(TOKEN);
        // Five waiting songs, each paired with the device that asked for it.
        String[][] w = {{"106", "dev-a"}, {"113", "dev-b"}, {"107", "dev-c"}, {"118", "dev-d"}, {"119", "dev-e"}};
        for (String[] x : w) v.waiting.add(new StubBackend.Waiting(x[0], x[1]));
        AdminSettingsDva a = open();
        assertEquals(5, a.listWait.getCount());

        // In each act call, the second number is the dialog item and the third is the count of
        // waiting entries expected afterwards; every action takes row 0.
        act(a, 0, 0, 4);   // approve once
        assertTrue(queued("106", "dev-a"));
        assertFalse(v.white.contains("106"));
        act(a, 0, 1, 3);   // approve and add to the white list
        assertTrue(queued("113", "dev-b"));
        // a is reassigned further down, so the lambda captures this effectively final copy.
        AdminSettingsDva w1 = a;
        Wait.until(() -> w1.listWhite.getCount() == 1);
        assertTrue(v.white.contains("113"));
        act(a, 0, 2, 2);   // delete one
        assertFalse(queued("107", "dev-c"));
        act(a, 0, 3, 0);   // approve all
        assertTrue(queued("118", "dev-d") && queued("119", "dev-e"));

        v.waiting.add(new StubBackend.Waiting("120", "dev-f"));
        v.waiting.add(new StubBackend.Waiting("121", "dev-g"));
        // The screen is reopened so it loads the two newly added waiting entries.
        a = open();
        act(a, 1, 4, 0);   // delete all
        assertFalse(queued("120", "dev-f") || queued("121", "dev-g"));
    }

    @Test
    public void aFailedApproveAllWipesNothingAndAFailedWipeIsReportedOnce() {
        v.tokens.add(TOKEN);
        v.waiting.add(new StubBackend.Waiting("118", "dev-d"));
        v.waiting.add(new StubBackend.Waiting("119", "dev-e"));
        AdminSettingsDva a = open();
        // The stage endpoint is saved and pointed at an unreachable port, then restored after the
        // failure, so that only the approve-all request fails.
        String api = AdminSteps.prefs().getString("api_endpoint_stage", "");
        AdminSteps.prefs().edit().putString("api_endpoint_stage", "http://127.0.0.1:1/").commit();
        clickRow(a.listWait, 0);
        item(3);   // approve all, the backend out of reach
        Wait.until(() -> texts(a).contains(a.getString(R.string.problem_internet)) && a.listWait.isEnabled());
        AdminSteps.prefs().edit().putString("api_endpoint_stage", api).commit();
        Wait.idle(1000);
        // Both waiting entries survive the failed approve-all.
        assertEquals(2, v.waiting.size());
        AppMsg.cancelAll();
        v.tokens.remove(TOKEN);   // the backend refuses the session
        clickRow(a.listWait, 0);
        item(4);   // delete all
        Wait.until(() -> texts(a).contains(a.getString(R.string.problem_internet)) && a.listWait.isEnabled());
        Wait.idle(1000);
        // With the session refused, delete-all is requested once; the count of eraseWholeWaiting
        // calls shows no repeated request.
        assertEquals(1, b.calls.stream().filter(c -> c.startsWith("eraseWholeWaiting")).count());
    }

    /** A waiting-list row's action; waits until the list is back with the given number of rows. */
    void act(AdminSettingsDva a, int row, int action, int left) {
        clickRow(a.listWait, row);
        item(action);
        // The wait also requires the list to be enabled again, so the next action does not tap a
        // list that is still busy.
        Wait.until(() -> v.waiting.size() == left && a.listWait.getCount() == left && a.listWait.isEnabled());
    }

    /**
     * True only if some queue entry has both this song id and this requester.
     */
    boolean queued(String id, String kdo) {
        for (StubBackend.Entry e : v.queue) if (e.id.equals(id) && e.vlozil.equals(kdo)) return true;
        return false;
    }

    @Test
    public void countryBoxesAreTheCodesNotBanned() {
        v.tokens.add(TOKEN);
        v.banCountries.addAll(Arrays.asList("SK", "US"));
        AdminSettingsDva a = open();
        // The first dialog is informational; its positive button opens the multi-choice list of
        // countries.
        a.banZemeKliknul(null);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        button(AlertDialog.BUTTON_POSITIVE);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != info);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView l = d.getListView();
        String[] names = a.getResources().getStringArray(R.array.nazvy_zeme);
        String[] codes = a.getResources().getStringArray(R.array.kody_zeme);
        // Names and codes are parallel arrays; index i of one matches index i of the other.
        assertEquals(names.length, codes.length);
        assertTrue(l.getChildCount() > 2);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], l.getAdapter().getItem(i).toString());
            if (i < l.getChildCount())   // rows shown: checked = not banned
                assertEquals(names[i], !v.banCountries.contains(codes[i]), l.isItemChecked(i));
        }
        assertEquals("Slovakia", names[1]);
        shadowOf(d).clickOnItem(2);   // Germany off: banned
        shadowOf(d).clickOnItem(1);   // Slovakia on: allowed
        Wait.until(() -> v.banCountries.size() == 2 && !v.banCountries.contains("SK"));
        // Unchecking a country appends its code and checking one removes it, so SK goes and DE
        // follows US.
        assertEquals(Arrays.asList("US", "DE"), Arrays.asList(v.banCountries.toArray()));
    }
}
