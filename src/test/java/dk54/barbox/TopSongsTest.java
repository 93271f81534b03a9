/*
 * These tests cover TopSongsActivity as a guest opens it from MainActivity's drawer, using Guest
 * for the backend, Wi-Fi, preferences and screen texts. open taps the drawer button and builds the
 * started activity, cells draws frames and reads the grid's texts, and song clicks a cell and
 * returns the dialog it opens. The tests cover adding to the queue and to favourites, the
 * inspiration menu and drawers, and a failed load with its refresh, along with adding while not
 * signed in to a venue.
 */
package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** G5 top songs: the grid, inspirations, the song dialog (add to the queue, favourites), the drawers, a failed load. */
@RunWith(RobolectricTestRunner.class)
public class TopSongsTest {

    /** G5: a guest signed in by the venue's Wi-Fi opens Top songs, adds a song to the queue and one to favourites. */
    @Test
    public void topSongsAddToQueueAndFavourites() throws Exception {
        Guest.start();
        // Song "112" goes into this venue's white list before the guest adds that song from cell
        // 1.
        Guest.backend.venue("ucho@bar.example").white.add("112");
        // Connecting to the venue's guest Wi-Fi is what signs the guest in to the venue; the
        // welcome dialog it brings is dismissed first.
        Guest.wifi("UchoGuest");
        MainActivity a = Guest.main();
        BarDetectionTest.welcome().dismiss();
        TopSongsActivity top = open(a);
        // Each cell shows a title and then an artist, so these first six texts are the first three
        // songs.
        assertEquals(Arrays.asList("Zimní světla", "Lina Mráz", "Pulse Code", "Neon Pulse", "Boiler Room", "The Copper Kettles"), cells(top).subList(0, 6));

        song(top, 1).findViewById(R.id.addToPlaylistFromTopSongs).performClick();
        Wait.until(() -> Guest.screen(top).stream().anyMatch(t -> t.startsWith("Your song plays as number ")));
        // The new queue entry records the guest's device id, "host-device", as vlozil.
        assertTrue(Guest.backend.venue("ucho@bar.example").queue.stream().anyMatch(e -> e.id.equals("112") && e.vlozil.equals("host-device")));

        song(top, 2).findViewById(R.id.addToFavouritesFromTopSongs).performClick();
        Wait.until(() -> Guest.screen(top).contains(Guest.text(R.string.song_removed_from_favs)));
        // After the favourites click, the saved favourites preference holds just "108".
        assertEquals("108", Guest.prefs().getString("mojeOblibene", ""));
    }

    /** The inspiration menu lists showInspirationIds; a pick loads its songs into the grid. The drawers open from the toolbar. */
    @Test
    public void inspirationsAndDrawers() throws Exception {
        Guest.start();
        TopSongsActivity top = open(Guest.main());
        shadowOf(top).clickMenuItem(R.id.menu_plusplusp);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Warm-up", "Friday night", "Czech corner"), Arrays.asList(toStrings(shadowOf(pick).getItems())));
        // Picking the item at index 1, "Friday night", sends a showInspiration call carrying
        // cislo=2.
        shadowOf(pick).clickOnItem(1);
        Wait.until(() -> cells(top).contains("Bassline Theory"));
        // Texts come in title and artist pairs, so "Neon Pulse" appears once as an artist and once
        // as a title.
        assertEquals(Arrays.asList("Pulse Code", "Neon Pulse", "Strobe", "Neon Pulse"), cells(top).subList(0, 4));
        assertTrue(Guest.last("showInspiration"), Guest.last("showInspiration").contains("cislo=2"));

        DrawerLayout drawers = top.findViewById(R.id.layout_activity_main);
        shadowOf(top).clickMenuItem(R.id.menu_vyber);
        // The drawer slides only as frames are drawn, so frames are run before its state is
        // checked.
        Guest.frames(top, 600);
        assertTrue(drawers.isDrawerOpen(GravityCompat.END));
        shadowOf(top).clickMenuItem(android.R.id.home);
        Guest.frames(top, 600);
        assertTrue(drawers.isDrawerOpen(GravityCompat.START));
        top.findViewById(R.id.buttonBBPlacesHlavniMenu).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    /** A failed load shows the refresh icon, which reloads. Not signed in to a venue: Playlist offers the scanned venue's
     * Wi-Fi, adding gives the notice and sends nothing. */
    @Test
    public void notInVenueAndLoadFailure() throws Exception {
        Guest.start();
        MainActivity a = Guest.main();
        // The scan broadcast tells the app about the KotvaFree network without signing in, and the
        // port-1 endpoint makes the first grid load fail.
        Guest.scan("KotvaFree");
        a.sendBroadcast(new android.content.Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Guest.prefs().edit().putString("api_endpoint", "http://127.0.0.1:1/api/").commit();
        TopSongsActivity top = open(a);
        Wait.until(() -> Guest.screen(top).contains(Guest.text(R.string.problem_internet)));
        Guest.prefs().edit().putString("api_endpoint", Guest.backend.apiUrl()).commit();
        // The endpoint is restored before the refresh icon is clicked, so the reload succeeds and
        // the icon goes away.
        VenuesTest.refreshIcon(top.findViewById(R.id.layoutNaGridTopSongs)).performClick();
        Wait.until(() -> cells(top).contains("Golden Hour"));
        assertNull(VenuesTest.refreshIcon(top.findViewById(R.id.layoutNaGridTopSongs)));

        Guest.tap(top.findViewById(R.id.buttonPlaylistHlavniMenu));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The Playlist button offers the scanned venue, titled "Kotva Pub", instead of opening a
        // playlist.
        assertEquals("Kotva Pub", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        song(top, 0).findViewById(R.id.addToPlaylistFromTopSongs).performClick();
        Wait.until(() -> Guest.screen(top).contains(Guest.text(R.string.hlaska_nejsi_bar)));
        // A null last pA call shows that the add sent no request.
        assertNull(Guest.last("pA"));
    }

    /** The main drawer's Top songs button. */
    static TopSongsActivity open(MainActivity a) {
        Guest.tap(a.findViewById(R.id.buttonTopSongsHlavniMenu));
        // Guest.next builds the activity that the tap started; the idle lets its first loads
        // answer.
        TopSongsActivity top = Guest.next(a, TopSongsActivity.class);
        Wait.idle(600);
        return top;
    }

    static List<String> cells(TopSongsActivity top) {
        // Frames are drawn first so the grid has laid out its cells before their texts are read.
        Guest.frames(top, 100);
        return Wait.texts(top.findViewById(R.id.topSongsGrid));
    }

    /** Taps a cell of the grid; returns the song dialog. */
    static Dialog song(TopSongsActivity top, int cell) {
        GridView grid = top.findViewById(R.id.topSongsGrid);
        // getChildAt needs the cell laid out; the helper returns the latest dialog, which the
        // click opened.
        grid.performItemClick(grid.getChildAt(cell), cell, 0);
        return ShadowDialog.getLatestDialog();
    }

    static String[] toStrings(CharSequence[] items) {
        String[] out = new String[items.length];
        for (int i = 0; i < items.length; i++) out[i] = items[i].toString();
        return out;
    }
}
