/*
 * Walks a signed-in guest from PlaylistActivity through the venue's custom playlist sections, a
 * section's grid of playlists and one playlist's songs, into the add dialog a song row opens.
 * openPlaylist builds each screen from the intent the one before it started and waits for its list
 * to fill, while tapSong and addDialogAfter pick the add dialog out of the dialogs shown, passing
 * over a loading dialog. The tests check the rows and the total time, free and paid queueing
 * against the coin balance, favourites, and the ad shown first when ads are on, against the stub
 * backend's queue, device and calls.
 */
package dk54.barbox;

import static dk54.barbox.GuestSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import backend.StubBackend;

/** G7: a guest's way to the venue's custom playlists and from a playlist's song to the queue. */
@RunWith(RobolectricTestRunner.class)
public class GuestCustomPlaylistsTest {

    private StubBackend b;

    @Before
    public void setUp() throws Exception {
        // Every section of every day of the venue gets cp "1" on the stub before any screen of the
        // test asks for it.
        b = backend();
        for (StubBackend.Day d : b.venue(VENUE).timer) {
            for (StubBackend.Sekce s : d.sekce) {
                s.cp = "1";
            }
        }
    }

    /** PlaylistActivity's playlists button → a section → a playlist: the playlist's screen. */
    private CustomPlaylistDetail openPlaylist(String section, int playlist) {
        PlaylistActivity pa = signedIn();
        pa.findViewById(R.id.textviewPlaylistyModVyhledavani).performClick();
        CustomPlaylistSections sections = Robolectric.buildActivity(CustomPlaylistSections.class, started(pa, CustomPlaylistSections.class)).setup().get();
        ListView sectionList = sections.findViewById(R.id.sekceList);
        Wait.until(() -> sectionList.getCount() == 3);
        assertEquals(Arrays.asList("U Zlatého ucha", "Party", "Chill"), rows(sectionList.getAdapter(), sectionList));
        // The section is picked by its index among "0", "1" and "2", so "1" opens the second row,
        // Party.
        sectionList.performItemClick(null, Arrays.asList("0", "1", "2").indexOf(section), 0);
        CustomPlaylistsActivity grid = Robolectric.buildActivity(CustomPlaylistsActivity.class, started(sections, CustomPlaylistsActivity.class)).setup().get();
        GridView gridView = grid.findViewById(R.id.customPlaylistsGrid);
        // The grid and the detail fill after their answers come in; each wait ends once rows or
        // song ids are there, and the idle lets the list draw them.
        Wait.until(() -> gridView.getCount() > 0);
        Wait.idle(300);
        gridView.performItemClick(null, playlist, 0);
        CustomPlaylistDetail detail = Robolectric.buildActivity(CustomPlaylistDetail.class, started(grid, CustomPlaylistDetail.class)).setup().get();
        Wait.until(() -> detail.songyIds.size() > 0);
        Wait.idle(300);
        return detail;
    }

    private static Dialog tapSong(CustomPlaylistDetail detail, int row) {
        // The dialog shown before the tap is kept so that the wait can tell the add dialog from an
        // older one.
        Dialog before = dialog();
        ((ListView) detail.findViewById(R.id.playlistCustomDetail)).performItemClick(null, row, 0);
        return addDialogAfter(before);
    }

    private static Dialog addDialogAfter(Dialog before) {
        // A ProgressDialog, such as the ad's loading dialog, does not count; the wait goes on
        // until a different showing dialog of another kind is the latest.
        Wait.until(() -> dialog() != before && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
        return dialog();
    }

    @Test
    public void customPlaylistsJob() {
        CustomPlaylistDetail detail = openPlaylist("1", 0);
        assertEquals("Friday Rock", detail.getSupportActionBar().getTitle());
        ListView songs = detail.findViewById(R.id.playlistCustomDetail);
        assertEquals(Arrays.asList("1. Boiler Room The Copper Kettles 3m 34s", "2. Brass Knuckle Waltz The Copper Kettles 3m 7s",
                "3. Rust Belt (Live) The Copper Kettles 4m 5s", "4. Kovanie Kovadlina 3m 46s"), rows(songs.getAdapter(), songs));
        shadowOf(detail).clickMenuItem(R.id.menu_cas);
        // The total sums the four durations: 214 + 187 + 245 + 226 = 872 seconds, that is 14 min
        // 32 s.
        assertEquals("Total time: 0h 14m 32s", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Dialog add = tapSong(detail, 1);
        assertTrue(texts(add).toString(), texts(add).containsAll(Arrays.asList("Brass Knuckle Waltz", "Add at position 2", "Add ahead of position 1 for 10 coins")));
        add.findViewById(R.id.pridatButtonVyhledavani).performClick();
        notice(detail, "Your song plays as number 2.");
        // The stub's queue holds song 102 at index 2, the number the notice announced.
        assertEquals("102", b.venue(VENUE).queue.get(2).id);

        // a song already queued: only the paid jump
        add = tapSong(detail, 0);
        // The free add button stays disabled, and the jump for this already queued song costs 8
        // coins against 10 for the song added before.
        assertTrue(texts(add).toString(), texts(add).containsAll(Arrays.asList("Already in the playlist", "Add ahead of position 1 for 8 coins")));
        assertFalse(add.findViewById(R.id.pridatButtonVyhledavani).isEnabled());
    }

    @Test
    public void aSongMissingAFieldIsLeftOut() {
        // With song 104's duration cleared, the list is expected to hold only the first two rows.
        b.songs.get("104").duration = null;
        CustomPlaylistDetail detail = openPlaylist("1", 0);
        ListView songs = detail.findViewById(R.id.playlistCustomDetail);
        assertEquals(Arrays.asList("1. Boiler Room The Copper Kettles 3m 34s", "2. Brass Knuckle Waltz The Copper Kettles 3m 7s"),
                rows(songs.getAdapter(), songs));
    }

    @Test
    public void paidJumpAgainstTheCoinBalance() {
        CustomPlaylistDetail detail = openPlaylist("2", 0);
        assertEquals("Late Jazz", detail.getSupportActionBar().getTitle());
        tapSong(detail, 0).findViewById(R.id.pridatNahoruVyhledavani).performClick();
        notice(detail, "Paid 10 coins: the song plays as number 1.");
        // The jump takes 10 coins off the balance kept in prefs, leaving 30, and the stub's queue
        // gets song 109 at index 1 with placeno 544.
        assertEquals(30, prefs().getInt("prachyUcet", 0));
        assertEquals(Arrays.asList("109", "544"), Arrays.asList(b.venue(VENUE).queue.get(1).id, b.venue(VENUE).queue.get(1).placeno));

        // fewer coins than the jump costs: the coins screen, nothing sent
        prefs().edit().putInt("prachyUcet", 9).commit();
        // The call count taken before the tap bounds the calls searched at the end, so only calls
        // made after this tap are checked for pA.
        int calls = b.calls.size();
        Dialog add = tapSong(detail, 1);
        assertTrue(texts(add).contains("Add ahead of position 2 for 10 coins"));
        add.findViewById(R.id.pridatNahoruVyhledavani).performClick();
        // With 9 coins against a 10-coin jump, the coins screen opens instead of a request.
        assertNotNull(started(detail, CoinsActivity.class));
        Wait.idle(500);
        assertFalse(b.calls.subList(calls, b.calls.size()).toString().contains("pA "));
    }

    @Test
    public void favouritesAndTheAdGate() {
        CustomPlaylistDetail detail = openPlaylist("1", 1);
        Dialog add = tapSong(detail, 0);
        assertTrue(texts(add).containsAll(Arrays.asList("Pulse Code", "Add to favourites")));
        add.findViewById(R.id.pridatOdebratFavs).performClick();
        notice(detail, "The song was added to favourites.");
        // Song 112 is appended after the existing favourites, both in prefs and on the stub's
        // device.
        assertEquals("101,108,112", prefs().getString("mojeOblibene", ""));
        assertEquals(Arrays.asList("101", "108", "112"), b.device(ME).favs);

        // the venue shows ads: the rewarded video first, then the dialog, here to take the song out again
        prefs().edit().putBoolean("AdsON", true).commit();
        Dialog before = dialog();
        ((ListView) detail.findViewById(R.id.playlistCustomDetail)).performItemClick(null, 0, 0);
        assertEquals("Loading the ad…", shadowOf((ProgressDialog) dialog()).getMessage().toString());
        add = addDialogAfter(before);
        // The song now in favourites offers removal instead, and removing it brings the list back
        // to 101 and 108.
        assertTrue(texts(add).contains("Remove from favourites"));
        add.findViewById(R.id.pridatOdebratFavs).performClick();
        notice(detail, "The song was removed from favourites.");
        assertEquals(Arrays.asList("101", "108"), b.device(ME).favs);
    }
}
