/*
 * These Robolectric tests drive the venue remote, PlaylistAdminOvladac, against the StubBackend
 * that setUp gets from StubHost, which puts the backend back to its seed before each test. The
 * first test starts a player, logs in from MainActivity and follows the started intent to the
 * remote, then checks each play, pause and next click against the player's fields. The other two
 * open the remote directly with a mail and token extra and cover search, favourites, top songs,
 * playlist sections, logout, add to top and a failed add. The fields b, v and p are shared by each
 * test and tearDown.
 */
package dk54.barbox;

import static dk54.barbox.AdminSteps.MAIL;
import static dk54.barbox.AdminSteps.PASS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.androidnetworking.common.ANRequest;
import com.devspark.appmsg.AppMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.StubBackend;

/** A3: the remote control, opened when the login finds a player running at the venue. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    /**
     * Its calls list records the requests the app made by name, so a test can count sendRemoteExe
     * calls before and after a click.
     */
    StubBackend b;
    /**
     * Tests change this venue's queue, tokens and radioSong before any screen opens, so the app's
     * first load already reads the changed state.
     */
    StubBackend.Venue v;
    PlaylistAdminActivity p;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        v = b.venue(MAIL);
        // Set before any activity starts, so every screen in the test reads the venue with
        // presence 1.
        v.presence = 1;
    }

    @After
    public void tearDown() {
        // Only the first test assigns p, so the other tests reach here with p still null; the
        // shutdown stops the player's PubNub client before the next test.
        if (p != null) p.pubnub.shutdown();
    }

    /**
     * Cancelling every AppMsg after the wait keeps a notice from one step on screen where a later
     * check could mistake it for its own.
     */
    static void notice(PlaylistAdminOvladac r, int text) {
        Wait.until(() -> AdminSteps.screen(r).contains(r.getString(text)));
        AppMsg.cancelAll();
    }

    @Test
    public void aSecondLoginWhileThePlayerRunsControlsItRemotely() {
        // The second queue entry gets a placeno; the remote then marks that row with "$", and once
        // it reaches the head the remote refuses to skip it.
        v.queue.get(1).placeno = "544";
        // The player has to be running before the login, so that the login opens the remote rather
        // than a player.
        p = AdminSteps.player();
        MainActivity m = AdminSteps.main();
        AdminSteps.logIn(m, MAIL, PASS);
        // Robolectric records the started intent without launching anything, so the remote is
        // built by hand from that intent on the next lines.
        Intent i = AdminSteps.started(m, PlaylistAdminOvladac.class);
        assertTrue(AdminSteps.screen(m).contains(m.getString(R.string.remote_control)));
        PlaylistAdminOvladac r = Robolectric.buildActivity(PlaylistAdminOvladac.class, i).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three rows, one for each song in the seeded queue, mean the remote's first poll has
        // answered.
        Wait.until(() -> r.songyIds.size() == 3);
        // The screen text is passed as the failure message, so a mismatch prints what was actually
        // shown.
        assertTrue(AdminSteps.screen(r), AdminSteps.screen(r).contains("►|Zimní světla|Lina Mráz|1.|Boiler Room|The Copper Kettles|$|2."));
        // play, pause, play: the player applies each command it finds with the queue
        View root = r.getWindow().getDecorView();
        View play = AdminSteps.described(root, r.getString(R.string.adm_play)), pause = AdminSteps.described(root, r.getString(R.string.adm_pause));
        play.performClick();
        // The player has to be playing with no fade in progress before the next command is sent.
        Wait.until(() -> AdminSteps.plays(p) && !p.delamFade);
        assertEquals("108", p.idSongCoPraveHraje);
        pause.performClick();
        Wait.until(() -> !AdminSteps.plays(p));
        play.performClick();
        Wait.until(() -> AdminSteps.plays(p));
        r.findViewById(R.id.nextButtonPlayer).performClick();
        // "101" is the entry given a placeno above, so the next click moves the player onto the
        // paid song.
        Wait.until(() -> "101".equals(p.idSongCoPraveHraje) && !p.delamFade);
        // the remote's next poll shows the paid song at the head; it can't be skipped from here
        Wait.until(() -> r.songyIds.size() == 2);
        // Counting sendRemoteExe calls before the refused click lets the assertion below prove
        // that the click sent no command.
        long sent = b.calls.stream().filter(c -> c.startsWith("sendRemoteExe")).count();
        r.findViewById(R.id.nextButtonPlayer).performClick();
        notice(r, R.string.cannot_skip_paid);
        assertEquals(sent, b.calls.stream().filter(c -> c.startsWith("sendRemoteExe")).count());
        assertEquals("101", p.idSongCoPraveHraje);
    }

    @Test
    public void radioRowSearchFavouritesTopPlaylistsAndLogout() {
        // The empty queue and a set radioSong make the remote show its radio row, marked "R", and
        // no songs.
        v.queue.clear();
        v.radioSong = "109";
        // The mail, admin flag and device id saved beforehand, together with the token added on
        // the next line, let the intent's mail and token open the remote without going through
        // MainActivity.
        AdminSteps.prefs().edit().putString("prihlaseniMail", MAIL).putString("jsemAdmin", "ANO").putString("mojeID", "host-device").commit();
        v.tokens.add("tok");
        Intent i = new Intent().putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", "tok");
        PlaylistAdminOvladac r = Robolectric.buildActivity(PlaylistAdminOvladac.class, i).setup().get();
        Wait.until(() -> AdminSteps.screen(r).contains("R|Low Tide|Blue Harbour Trio"));
        AutoCompleteTextView at = r.findViewById(R.id.autotv);
        // The text box is given focus before the text is set, so typing brings up the suggestion
        // list.
        shadowOf(r).setCurrentFocus(at);
        at.setText("Harbour");
        Wait.until(() -> at.getAdapter() != null && at.getAdapter().getCount() > 2);
        assertTrue(PlayerQueueTest.rows(at.getAdapter()).contains("Harbour Nights"));
        // The search action fills vyhledavaniListView with three rows, which differs from the
        // suggestion list.
        at.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = r.findViewById(R.id.vyhledavaniListView);
        Wait.until(() -> results.getAdapter() != null && results.getCount() == 3);
        // Clicking row 1 opens a dialog that offers play_now; its add button puts song "110" into
        // the empty queue.
        results.performItemClick(null, 1, 0);
        assertTrue(Wait.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(r.getString(R.string.play_now)));
        ShadowDialog.getLatestDialog().findViewById(R.id.pridatButtonVyhledavani).performClick();
        Wait.until(() -> v.queue.size() == 1 && r.songyIds.size() == 1);
        assertEquals("110", v.queue.get(0).id);
        // favourites: the device's saved songs; top songs from the backend
        r.ukazOblibene(null);
        Wait.until(() -> results.getCount() == 2 && PlayerQueueTest.rows(results.getAdapter()).contains("Boiler Room"));
        r.ukazTopSongs(null);
        Wait.until(() -> results.getCount() == 20 && PlayerQueueTest.rows(results.getAdapter()).contains("Pulse Code"));
        // the playlists button reaches the sections, and a section the venue's playlists
        r.ukazPlaylisty(null);
        // The playlists button only starts CustomPlaylistSections, and the test builds that
        // activity by hand from the started intent.
        CustomPlaylistSections s = Robolectric.buildActivity(CustomPlaylistSections.class, AdminSteps.started(r, CustomPlaylistSections.class)).setup().get();
        ListView sekce = s.findViewById(R.id.sekceList);
        Wait.until(() -> sekce.getCount() == 3);
        sekce.performItemClick(null, 0, 0);
        Intent cp = AdminSteps.started(s, CustomPlaylistsActivity.class);
        // The first section row, at position 0, passes the venue mail, the token and "0" as
        // idSection.
        assertEquals(Arrays.asList(MAIL, "tok", "0"), Arrays.asList(cp.getStringExtra("mailBaru"), cp.getStringExtra("hesloAdminPriPrihlaseni"), cp.getStringExtra("idSection")));
        Robolectric.buildActivity(CustomPlaylistsActivity.class, cp).setup();
        // logout
        r.onBackPressed();
        // The negative button of the back-press dialog logs out; the idle lets the logout finish
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.idle(200);
        assertTrue(AdminSteps.started(r, MainActivity.class).getBooleanExtra("logOutAdmin", false));
        assertTrue(r.isFinishing());
        // After logout the saved admin flag no longer reads "ANO".
        assertFalse(AdminSteps.prefs().getString("jsemAdmin", "").equals("ANO"));
    }

    @Test
    public void onlyTheLatestResultsShowAnAddToTopKeepsTheOrderAndAFailedAddIsReported() {
        AdminSteps.prefs().edit().putString("mojeID", "host-device").commit();
        v.tokens.add("tok");
        Intent i = new Intent().putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", "tok");
        PlaylistAdminOvladac r = Robolectric.buildActivity(PlaylistAdminOvladac.class, i).setup().get();
        Wait.until(() -> r.songyIds.size() == 3);
        // favourites, then a search before they answer: only the search's rows show
        r.ukazOblibene(null);
        // The search is started before the favourites answer, so both requests are in flight at
        // once.
        r.nactiVyhledavani("Harbour", false, false, false);
        ListView results = r.findViewById(R.id.vyhledavaniListView);
        // Once no ANRequest is pending, the extra idle gives a late favourites answer time to
        // replace the rows; three rows are the search's, while favourites would give two.
        Wait.until(() -> results.getAdapter() != null && ANRequest.pending() == 0);
        Wait.idle(500);
        assertEquals(3, results.getCount());
        // add to top: the backend puts it before the venue's next own song (117)
        results.performItemClick(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.pridatNahoruVyhledavani).performClick();
        Wait.until(() -> r.songyIds.size() == 4);
        // The remote's next poll shows the added song third, after the playing 108 and after 101.
        assertEquals(Arrays.asList("108", "101", "110", "117"), r.songyIds);
        // an add that can't reach the backend
        results.performItemClick(null, 0, 0);
        AdminSteps.prefs().edit().putString("api_endpoint", "http://127.0.0.1:1/").commit();
        ShadowDialog.getLatestDialog().findViewById(R.id.pridatButtonVyhledavani).performClick();
        notice(r, R.string.problem_internet);
    }
}
