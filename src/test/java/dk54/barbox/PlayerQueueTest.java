/*
 * Robolectric tests of the venue player's queue rows, the radio song's dialog, PubNub messages and
 * search, each run against a fresh stub backend. After acting, a test reads the stub venue's
 * queue, bans, playlists, waiting list and call log. The helpers row and notice tap a row's menu
 * and wait for its feedback. The stub's seeded queue is 108, 101, 117, which the first test's move
 * shows. Row 0 is the playing head, and the menu items by index are: move up, move down, remove,
 * ban, favourite, add to playlist, erase all and ban artist.
 */
package dk54.barbox;

import static dk54.barbox.AdminSteps.MAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.devspark.appmsg.AppMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.StubBackend;

/** A2: the player's queue rows, the radio song's dialog, PubNub messages, search and the add dialog. */
@RunWith(RobolectricTestRunner.class)
public class PlayerQueueTest {
    StubBackend b;
    StubBackend.Venue v;
    PlaylistAdminActivity p;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        v = b.venue(MAIL);
        v.presence = 1;
    }

    @After
    public void tearDown() {
        // Shuts down the player's PubNub client after each test that opened a player.
        if (p != null) p.pubnub.shutdown();
    }

    /** Taps a queue row and picks an item of its menu. */
    void row(int row, int item) {
        ((ListView) p.findViewById(R.id.playlistAdminListView)).performItemClick(null, row, 0);
        // Picks the menu item by its index in the row's dialog, then gives the action a second to
        // reach the stub.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Wait.idle(1000);
    }

    /** Waits for a notice, then taps it away. */
    void notice(int text) {
        Wait.until(() -> AdminSteps.screen(p).contains(p.getString(text)));
        // Clears the notice so the next notice check cannot match a stale one.
        AppMsg.cancelAll();
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void queueRowsMoveRemoveBanFavouriteAddToAPlaylistBanTheArtistAndEraseAll() {
        p = AdminSteps.player();
        // Row 1 cannot move up past the playing head at row 0.
        row(1, 0);
        notice(R.string.cannot_move_song);
        row(2, 0);
        // Moving row 2 (117) up turns 108, 101, 117 into 108, 117, 101.
        Wait.until(() -> p.songyIds.equals(Arrays.asList("108", "117", "101")));
        // 101 is now last, so moving it down is refused.
        row(2, 1);
        notice(R.string.cannot_move_song);
        // Removes 101, leaving 108, 117 both in the stub and in the player's list.
        row(2, 2);
        Wait.until(() -> v.queue.size() == 2);
        assertEquals(Arrays.asList("108", "117"), p.songyIds);
        row(1, 3);
        notice(R.string.add_to_ban);
        assertTrue(v.banSongs.contains("117"));
        row(1, 4);
        notice(R.string.song_f1);
        // Favourites are kept as a comma-separated preference.
        assertTrue(Arrays.asList(AdminSteps.prefs().getString("mojeOblibene", "").split(",")).contains("117"));
        row(1, 5);
        // The playlist picker lists the stub's one playlist, "10".
        Wait.until(() -> dialog().getListView() != null && dialog().getListView().getCount() == 1);
        shadowOf(dialog()).clickOnItem(0);
        notice(R.string.song_was_added);
        assertTrue(b.playlists.get("10").songs.contains("117"));
        row(1, 7);
        notice(R.string.artist_je_ban);
        assertTrue(v.banArtists.contains(b.songs.get("117").artist));
        // erase all: the backend's message makes the player reload and, with nothing left, play the radio
        row(0, 6);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The player's list empties only after the backend's message, and the radio takes over
        // once the fade ends.
        Wait.until(() -> p.songyIds.isEmpty() && p.radioON && !p.delamFade);
        assertTrue(v.queue.isEmpty());
    }

    @Test
    public void paidSongsCannotMoveAndErasingAPaidHeadSkipsIt() {
        // Marks 108 and 101 as paid, which the screen shows with a "$".
        v.queue.get(0).placeno = "544";
        v.queue.get(1).placeno = "544";
        p = AdminSteps.player();
        AdminSteps.play(p);
        assertTrue(AdminSteps.screen(p).contains("$"));
        // 117 cannot move up past the paid 101, and the paid 101 cannot move down.
        row(2, 0);
        notice(R.string.cannot_move_paid);
        row(1, 1);
        notice(R.string.cannot_move_paid);
        // a paid row asks first; letting it play keeps it
        row(1, 2);
        assertEquals(p.getString(R.string.song_was_paid), shadowOf(dialog()).getTitle());
        // The positive button lets the paid song play, so the queue keeps all three entries.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(1000);
        assertEquals(3, v.queue.size());
        // erasing the paid song that plays skips it
        row(0, 2);
        // The negative button erases the playing paid 108, so 101 becomes the head and plays.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> "101".equals(p.idSongCoPraveHraje) && !p.delamFade);
        assertTrue(AdminSteps.plays(p));
        assertEquals("101", v.queue.get(0).id);
        // banning a paid song asks too: "play once" bans it and keeps it queued
        row(0, 3);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> v.banSongs.contains("101"));
        // 101 is banned yet stays queued, so the queue shrinks from three only by the erased 108.
        assertEquals(2, v.queue.size());
    }

    @Test
    public void theRadioSongsDialogActsOnTheSongThatPlays() {
        // An empty queue makes the radio play, and an empty playlist 10 lets the test check that
        // exactly the radio song was added.
        v.queue.clear();
        b.playlists.get("10").songs.clear();
        p = AdminSteps.player();
        AdminSteps.play(p);
        String radio = p.idSongCoPraveHraje;
        assertTrue(p.radioON);
        p.coverImage.performClick();
        // On the cover's dialog, item 2 adds the song to a playlist and item 0 bans it.
        shadowOf(dialog()).clickOnItem(2);
        Wait.until(() -> dialog().getListView() != null && dialog().getListView().getCount() == 1);
        shadowOf(dialog()).clickOnItem(0);
        notice(R.string.song_was_added);
        assertEquals(Arrays.asList(radio), b.playlists.get("10").songs);
        p.coverImage.performClick();
        shadowOf(dialog()).clickOnItem(0);
        notice(R.string.add_to_ban);
        assertEquals(Arrays.asList(radio), Arrays.asList(v.banSongs.toArray()));
    }

    @Test
    public void pubNubMessagesRefreshTheBadgeAndMoveTheChannel() {
        p = AdminSteps.player();
        View badge = p.findViewById(R.id.textViewNotifikace);
        assertEquals(View.GONE, badge.getVisibility());
        // Two waiting entries, so the badge should read 2 after the checkNoti message.
        v.waiting.add(new StubBackend.Waiting("106", "dev-a"));
        v.waiting.add(new StubBackend.Waiting("113", "dev-b"));
        b.publish(MAIL, "checkNoti");
        Wait.until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", ((android.widget.TextView) badge).getText().toString());
        // the account's e-mail changed: the player follows the venue to its new channel
        b.publish(MAIL, "nova@bar.example");
        Wait.until(() -> "nova@bar.example".equals(AdminSteps.prefs().getString("prihlaseniMail", "")));
        // Counts showFP calls for the new address before the change message, so the later wait
        // proves that a message on the new channel reached the player.
        long before = b.calls.stream().filter(c -> c.startsWith("showFP") && c.contains("nova@bar.example")).count();
        Wait.idle(3000);
        b.publish("nova@bar.example", "zmena");
        Wait.until(() -> b.calls.stream().filter(c -> c.startsWith("showFP") && c.contains("nova@bar.example")).count() > before);
    }

    @Test
    public void searchSuggestionsAndTheAddDialog() {
        p = AdminSteps.player();
        android.widget.AutoCompleteTextView at = p.findViewById(R.id.autotv);
        // Index 2 is the end drawable, the clear icon, which is absent while the field is empty.
        assertNull(at.getCompoundDrawables()[2]);
        shadowOf(p).setCurrentFocus(at);
        // nothing found, though an earlier search answers after it was sent
        at.setText("Harbour");
        at.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The Harbour search is sent first, yet the no-results notice must still win, so a late
        // answer to it cannot override the zzzz search.
        at.setText("zzzz");
        at.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        notice(R.string.no_results);
        assertEquals(View.VISIBLE, p.findViewById(R.id.textZadnyVysledekHledani).getVisibility());
        // suggestions drop down with their headers; the clear icon shows on a filled field
        at.setText("Harbour");
        // More than two rows means results came in beyond the headers.
        Wait.until(() -> at.getAdapter() != null && at.getAdapter().getCount() > 2);
        assertTrue(at.getCompoundDrawables()[2] != null);
        String rows = rows(at.getAdapter());
        assertTrue(rows, rows.contains(p.getString(R.string.naseptavani_albums_header)) && rows.contains("Harbour Nights"));
        assertTrue(rows, rows.contains(p.getString(R.string.posli_song_title_naseptavani)));
        // the album's suggestion lists its songs
        ListAdapter sugg = at.getAdapter();
        for (int i = 0; i < sugg.getCount(); i++) {
            View row = sugg.getView(i, null, null);
            if (Wait.texts(row).contains("Harbour Nights")) row.performClick();
        }
        ListView results = p.findViewById(R.id.vyhledavaniListView);
        // The album suggestion loads its three songs through getWholeAlbum for album id 34.
        Wait.until(() -> results.getAdapter() != null && results.getCount() == 3);
        assertTrue(b.calls.stream().anyMatch(c -> c.startsWith("getWholeAlbum") && c.contains("id=34")));
        // add: the dialog names the queue length; the song joins at the end
        results.performItemClick(null, 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog names the current queue length, 3.
        assertTrue(Wait.texts(d.getWindow().getDecorView()).contains(String.format(p.getString(R.string.veta2), 3)));
        d.findViewById(R.id.pridatButtonVyhledavani).performClick();
        Wait.until(() -> v.queue.size() == 4);
        assertEquals("109", v.queue.get(3).id);
        // jump over own songs: before the venue's first song after the head
        results.performItemClick(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.pridatNahoruVyhledavani).performClick();
        Wait.until(() -> v.queue.size() == 5);
        // Jumping ahead puts 110 at index 2 rather than at the end.
        assertEquals("110", v.queue.get(2).id);
        // the whole album adds what is missing
        results.performItemClick(null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.pridatCeleAlbum).performClick();
        Wait.until(() -> v.queue.size() == 6);
        // 109 and 110 are already queued, so the whole album adds only 111, which becomes the
        // sixth entry.
        assertEquals("111", v.queue.get(5).id);
        // favourites
        results.performItemClick(null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.pridatOdebratFavs).performClick();
        notice(R.string.song_f1);
        assertTrue(Arrays.asList(AdminSteps.prefs().getString("mojeOblibene", "").split(",")).contains("111"));
    }

    /**
     * Joins every row's texts with '|' into one string, used for contains checks and as the assert
     * message.
     */
    static String rows(ListAdapter a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) s.append(Wait.texts(a.getView(i, null, null))).append('|');
        return s.toString();
    }
}
