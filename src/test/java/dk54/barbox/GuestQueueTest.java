/*
 * Drives PlaylistActivity under Robolectric against a backend started fresh before each test, and
 * checks the venue's queue as the guest sees it. Rows and the header are read back through the
 * sticky list's adapter, and row or header clicks open the song dialog. Coins are paid to move a
 * song up, and the venue's modes are switched by editing the backend's venue and then pulling to
 * refresh. A timed poll picks up queue changes and ends the screen once the device has left the
 * venue's Wi-Fi. Most tests start from GuestSteps.signedIn, which writes the signed-in preferences
 * before building the activity; guestQueueJob instead reaches the screen through MainActivity.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import backend.StubBackend;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** G4: the venue's queue in PlaylistActivity, adding and moving songs up, the venue modes, refresh and leaving. */
@RunWith(RobolectricTestRunner.class)
public class GuestQueueTest {

    /**
     * Tests edit this backend's venue, songs and devices between steps; the app sees a change only
     * on its next request, which is why most edits are followed by a refresh, a poll wait or
     * Wait.until.
     */
    private StubBackend b;

    @Before
    public void setUp() throws Exception {
        // backend() lets every section take every genre and explicit songs, so the search results
        // and add dialogs below don't depend on the clock.
        b = backend();
    }

    private static List<String> queueRows(PlaylistActivity pa) {
        // Every row is built through the adapter against the wrapped ListView rather than read
        // from drawn children, so rows below the visible part count too; the playing song's header
        // is not part of this list.
        StickyListHeadersListView list = pa.findViewById(R.id.playlistListView);
        return rows(pa.adapter, list.getWrappedList());
    }

    /** Waits for the queue's next refresh to show the rows. */
    private static void rowsBecome(PlaylistActivity pa, String... expected) {
        List<String> want = Arrays.asList(expected);
        // Wait.until signals a timeout with AssertionError; turning it into assertEquals gives a
        // failure that shows the expected and the actual rows.
        try {
            Wait.until(() -> queueRows(pa).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, queueRows(pa));
        }
    }

    private static String header(PlaylistActivity pa) {
        StickyListHeadersListView list = pa.findViewById(R.id.playlistListView);
        // Only the header of item 0 is read: the song shown above the queue, for example "Zimní
        // světla Lina Mráz" in guestQueueJob, or the radio song when the queue is empty.
        return String.join(" ", Wait.texts(pa.adapter.getHeaderView(0, null, list)));
    }

    private static Dialog clickRow(PlaylistActivity pa, int position) {
        StickyListHeadersListView list = pa.findViewById(R.id.playlistListView);
        // Positions index the wrapped list from 0, so position 2 is the third row; the view
        // argument is null because nothing here reads it.
        list.getWrappedList().performItemClick(null, position, 0);
        // Returns the latest dialog shown; if the click opened none, this is whatever dialog came
        // before.
        return dialog();
    }

    private static void clickHeader(PlaylistActivity pa) throws Exception {
        // The header listener is private in the library, so it is read by reflection and called as
        // a tap on the sticky header of the first item; renaming the field breaks this with
        // NoSuchFieldException.
        Field f = StickyListHeadersListView.class.getDeclaredField("mOnHeaderClickListener");
        f.setAccessible(true);
        StickyListHeadersListView list = pa.findViewById(R.id.playlistListView);
        ((StickyListHeadersListView.OnHeaderClickListener) f.get(list)).onHeaderClick(list, null, 0, 0, true);
    }

    private static void pullToRefresh(PlaylistActivity pa) throws Exception {
        // Calling the private refresh listener skips the swipe gesture; the 1.5 s idle that
        // follows gives the reload time to land, because the assertions after a refresh read the
        // views without waiting.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(pa.findViewById(R.id.playlist_swipe_refresh_layout))).onRefresh();
        Wait.idle(1500);
    }

    @Test
    public void guestQueueJob() {
        // SENT is static and outlives a test, so it is emptied here; otherwise the scan at the end
        // could match a message from an earlier test.
        MessageApi.SENT.clear();
        // The device id becomes ME, so coins and favourites come from the seed's host-device
        // record.
        returningDevice();
        wifi("UchoGuest");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity has signed the guest in once it writes VENUE under prihlaseniMail; the
        // playlist button is tapped only after that.
        Wait.until(() -> VENUE.equals(prefs().getString("prihlaseniMail", "")));
        main.findViewById(R.id.buttonPlaylistHlavniMenu).performClick();
        // PlaylistActivity is built from the intent MainActivity recorded, so it gets the same
        // extras it would get from the system.
        PlaylistActivity pa = Robolectric.buildActivity(PlaylistActivity.class, started(main, PlaylistActivity.class)).setup().get();
        // Three ids mean the first queue reply has been shown; the idle lets the list and header
        // finish binding.
        Wait.until(() -> pa.songyIds.size() == 3);
        Wait.idle(500);

        assertEquals("Zimní světla Lina Mráz", header(pa));
        // A "Your song" row sits among the numbered rows and uses up a number of its own, so the
        // row after it is 3.
        assertEquals(Arrays.asList("1. Boiler Room The Copper Kettles", "Your song", "3. Golden Hour Sally Marigold"), queueRows(pa));

        ListView results = search(pa, "harbour");
        assertEquals(3, results.getCount());
        results.performItemClick(null, 0, 0);
        Dialog add = dialog();
        // The first search result opens the add dialog, which offers the free position 2 and a
        // paid place ahead of position 1.
        assertTrue(texts(add).toString(), texts(add).containsAll(Arrays.asList("Low Tide", "Add at position 2", "Add ahead of position 1 for 10 coins")));
        add.findViewById(R.id.pridatButtonVyhledavani).performClick();
        notice(pa, "Your song plays as number 2.");
        // The new song takes number 2 and pushes the "Your song" row down to 3.
        rowsBecome(pa, "1. Boiler Room The Copper Kettles", "2. Low Tide Blue Harbour Trio", "Your song", "4. Golden Hour Sally Marigold");
        // Checks the backend's own queue as well as the screen, so a row drawn only locally would
        // not pass.
        assertEquals("109", b.venue(VENUE).queue.get(2).id);

        // Waits for a wearable message on "/aktualni_song" whose UTF-8 payload is the playing
        // title from the header.
        Wait.until(() -> {
            // The scan holds the list's monitor, so appends made under the same monitor can't
            // interleave with the iteration.
            synchronized (MessageApi.SENT) {
                for (MessageApi.SentMessage m : MessageApi.SENT) {
                    if (m.path.equals("/aktualni_song") && new String(m.data, StandardCharsets.UTF_8).equals("Zimní světla")) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void yourSongSlotAndMoveUpPrice() throws Exception {
        // Six entries; the 101 entry carries the paid mark, so its row ends in "$", and the 112
        // entry is this device's.
        queue(b, "108", "0", "0", "101", "g1", "544", "112", ME, "0", "113", "g2", "0", "114", "g2", "0", "117", "0", "0");
        PlaylistActivity pa = signedIn();
        // The "Your song" row takes number 4, so the rows after it read 5 and 6.
        assertEquals(Arrays.asList("1. Boiler Room The Copper Kettles $", "2. Pulse Code Neon Pulse", "3. Strobe Neon Pulse",
                "Your song", "5. Bassline Theory Neon Pulse", "6. Golden Hour Sally Marigold"), queueRows(pa));

        // The price grows with the distance: Strobe, going from 3 to ahead of 2, costs 10 coins,
        // and Golden Hour, at row index 5, costs 24.
        List<String> strobe = texts(clickRow(pa, 2));
        assertTrue(strobe.toString(), strobe.containsAll(Arrays.asList("Strobe", "Move ahead of position 2 for 10 coins")));
        assertTrue(dialog().findViewById(R.id.posunNahoruPlaylist).isEnabled());
        assertTrue(texts(clickRow(pa, 5)).contains("Move ahead of position 2 for 24 coins"));
        // A row already paid for can't be moved up again.
        assertFalse("paid", clickRow(pa, 0).findViewById(R.id.posunNahoruPlaylist).isEnabled());
        clickHeader(pa);
        // The header's dialog shows the playing song, which can't be moved either.
        assertFalse("playing", dialog().findViewById(R.id.posunNahoruPlaylist).isEnabled());
        DrawerLayout drawer = pa.findViewById(R.id.navigationDrawerPlaylist);
        // Tapping the "Your song" row opens the search drawer rather than a dialog.
        clickRow(pa, 3);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Ten rounds of 100 ms idle followed by a full draw into a 320×470 bitmap give the
        // drawer's slide enough frames to finish.
        for (int i = 0; i < 10; i++) {
            Wait.idle(100);
            pa.getWindow().getDecorView().draw(canvas); // the drawer slides open as frames are drawn
        }
        assertTrue("your song opens the search", drawer.isDrawerOpen(Gravity.END));

        // move Strobe up: 10 of the 40 coins, the balance in the drawer
        clickRow(pa, 2).findViewById(R.id.posunNahoruPlaylist).performClick();
        // After the move Strobe is paid and second, and the "Your song" row drops to 5.
        rowsBecome(pa, "1. Boiler Room The Copper Kettles $", "2. Strobe Neon Pulse $", "3. Pulse Code Neon Pulse",
                "4. Bassline Theory Neon Pulse", "Your song", "6. Golden Hour Sally Marigold");
        // The new balance is checked in three places: the preference, the drawer label and the
        // backend's device record.
        assertEquals(30, prefs().getInt("prachyUcet", 0));
        assertEquals("30", ((TextView) pa.findViewById(R.id.pocetCoinsMenu)).getText().toString());
        assertEquals(30, b.device(ME).coins);

        // not enough coins: the server's notice and the coins screen
        b.device(ME).coins = 5;
        // Golden Hour is still the row at index 5; with only 5 coins the server refuses the move.
        clickRow(pa, 5).findViewById(R.id.posunNahoruPlaylist).performClick();
        notice(pa, "You need 17 coins, you have 5.");
        // The balance follows the refusal: the preference now holds 5, not the 30 it held before.
        assertEquals(5, prefs().getInt("prachyUcet", 0));
        assertNotNull(started(pa, CoinsActivity.class));
    }

    @Test
    public void emptyQueueShowsTheRadioSong() throws Exception {
        // queue(b) with no triples leaves the venue's queue empty.
        queue(b);
        b.venue(VENUE).radioSong = "110";
        PlaylistActivity pa = signedIn();
        // With nothing queued, the header shows the radio song, and the list holds only the "Your
        // song" row.
        Wait.until(() -> header(pa).equals("Lighthouse Keeper Blue Harbour Trio"));
        assertEquals(Arrays.asList("Your song"), queueRows(pa));
        clickHeader(pa);
        Dialog d = dialog();
        // The radio song's dialog shows "--" and the move-up button is disabled.
        assertTrue(texts(d).containsAll(Arrays.asList("Lighthouse Keeper", "--")));
        assertFalse(d.findViewById(R.id.posunNahoruPlaylist).isEnabled());
        ListView results = search(pa, "lampy");
        results.performItemClick(null, 0, 0);
        // With an empty queue, the add dialog offers to play the song at once.
        assertTrue(texts(dialog()).contains("Play now"));
    }

    @Test
    public void radioSongReplyMissingAField() {
        queue(b);
        // The radio song's reply now lacks its title.
        b.songs.get("110").title = null;
        b.venue(VENUE).radioSong = "110";
        PlaylistActivity pa = signedIn();   // no crash: the reply is left out, as a failed one is
        // Even the "Your song" row is missing, unlike the empty queue with a full reply.
        assertTrue(queueRows(pa).isEmpty());
        assertFalse(pa.isFinishing());
    }

    @Test
    public void venueModes() throws Exception {
        // v is the backend's live venue object, so each change below takes effect on the app's
        // next fetch.
        StubBackend.Venue v = b.venue(VENUE);
        v.djmod = "1";
        PlaylistActivity pa = signedIn();
        View mody = pa.findViewById(R.id.textviewMody);
        assertEquals(View.VISIBLE, mody.getVisibility());
        assertEquals("The DJ is playing now: songs are sent to the DJ.", ((TextView) mody).getText().toString());
        // In DJ mode the queue list is hidden and the notice takes its place.
        assertEquals(View.GONE, pa.findViewById(R.id.playlistListView).getVisibility());
        ListView results = search(pa, "lampy");
        results.performItemClick(null, 0, 0);
        Dialog add = dialog();
        assertTrue(texts(add).containsAll(Arrays.asList("Send to the DJ", "No better position")));
        // Paying for a better place is disabled while the DJ plays.
        assertFalse(add.findViewById(R.id.pridatNahoruVyhledavani).isEnabled());
        add.findViewById(R.id.pridatButtonVyhledavani).performClick();
        notice(pa, "The song was sent to the DJ.");
        // The sent song goes to the venue's waiting list, not to its queue.
        assertEquals("107", v.waiting.get(0).id);

        // playlists only: search off, the playlists button shown
        v.djmod = "0";
        // Every section of every day gets cp "1".
        for (StubBackend.Day d : v.timer) {
            for (StubBackend.Sekce s : d.sekce) {
                s.cp = "1";
            }
        }
        pullToRefresh(pa);
        assertEquals(View.GONE, mody.getVisibility());
        assertEquals(View.VISIBLE, pa.findViewById(R.id.playlistListView).getVisibility());
        assertEquals(View.VISIBLE, pa.findViewById(R.id.textviewPlaylistyModVyhledavani).getVisibility());
        // The search field is disabled in this mode.
        assertFalse(pa.findViewById(R.id.autotv).isEnabled());

        // the player off: the notice instead of the queue, the search drawer locked
        for (StubBackend.Day d : v.timer) {
            for (StubBackend.Sekce s : d.sekce) {
                s.cp = "0";
            }
        }
        // With no section set to cp "1" and no days left, the player is off.
        v.days = 0;
        pullToRefresh(pa);
        assertEquals("The player is not active now.", ((TextView) mody).getText().toString());
        DrawerLayout drawer = pa.findViewById(R.id.navigationDrawerPlaylist);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.END));
        // The search field is enabled again, but the drawer that holds the results stays locked
        // closed.
        assertTrue(pa.findViewById(R.id.autotv).isEnabled());

        // running again, no song requests: no "send us the song" row; ads on: the rewarded video before the add dialog
        v.days = 30;
        v.songreqon = 0;
        v.adson = 1;
        pullToRefresh(pa);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.END));
        Adapter sugg = suggest(pa, "lampy");
        // The suggestions hold a "Songs" heading and the one match, with no extra row for sending
        // a song request.
        assertEquals(Arrays.asList("Songs", "Lampy Lina Mráz"), rows(sugg, null));
        // The dialog shown before the tap is kept, so the check below can tell that a new one
        // appeared after the ad.
        Dialog before = dialog();
        sugg.getView(1, null, null).performClick();
        // With ads on, picking a suggestion first shows a progress dialog for the rewarded video.
        assertEquals("Loading the ad…", shadowOf((ProgressDialog) dialog()).getMessage().toString());
        Wait.idle(500);
        assertTrue(dialog() != before && texts(dialog()).contains("Lampy"));
        assertTrue(prefs().getBoolean("AdsON", false));
    }

    @Test
    public void drawerButtonsAndAdminLogin() {
        PlaylistActivity pa = signedIn();
        // started() drains the recorded intents in order up to each match, so every check only
        // sees intents from its own tap onward.
        pa.findViewById(R.id.buttonTopSongsHlavniMenu).performClick();
        assertNotNull(started(pa, TopSongsActivity.class));
        pa.findViewById(R.id.buttonBBPlacesHlavniMenu).performClick();
        assertNotNull(started(pa, MainActivity.class));
        pa.findViewById(R.id.buttonCoinsHlavniMenu).performClick();
        assertNotNull(started(pa, CoinsActivity.class));
        // 40 is the balance signedIn wrote to the preferences.
        assertEquals("40", ((TextView) pa.findViewById(R.id.pocetCoinsMenu)).getText().toString());

        pa.findViewById(R.id.buttonAdminHlavniMenu).performClick();
        AlertDialog login = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The login dialog's view holds the e-mail field as child 0 and the password as child 1.
        ViewGroup fields = (ViewGroup) shadowOf(login).getView();
        ((TextView) fields.getChildAt(0)).setText(VENUE);
        ((TextView) fields.getChildAt(1)).setText("wrong");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        notice(pa, "Wrong e-mail or password.");
        // A failed login leaves jsemAdmin at "NE".
        assertEquals("NE", prefs().getString("jsemAdmin", ""));
    }

    @Test
    public void pollAndLeaving() {
        PlaylistActivity pa = signedIn();
        // The row is added only on the backend; no refresh is triggered, so only the activity's
        // own poll can show it.
        b.venue(VENUE).queue.add(new StubBackend.Entry("122", "g3", "0"));
        // 18.5 s of idle time lets at least one poll run before the rows are compared.
        Wait.idle(18500);
        rowsBecome(pa, "1. Boiler Room The Copper Kettles", "Your song", "3. Golden Hour Sally Marigold", "4. Poslední tramvaj Midnight Tram");

        // the guest leaves the venue's Wi-Fi: the receiver signs him out, the next poll returns to MainActivity
        wifi("Elsewhere");
        // The connectivity broadcast makes the receiver read the new SSID.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // The receiver marks the sign-out by writing "zadnybar" under prihlaseniMail.
        Wait.until(() -> "zadnybar".equals(prefs().getString("prihlaseniMail", "")));
        // The next poll sees the sign-out, finishes the activity and starts MainActivity.
        Wait.idle(18000);
        assertTrue(pa.isFinishing());
        assertNotNull(started(pa, MainActivity.class));
    }
}
