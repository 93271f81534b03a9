package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** G2 venues: the map and the list by distance, a card's actions, the venue's queue (UkazkaPlaylist), load failures. */
@RunWith(RobolectricTestRunner.class)
public class VenuesTest {

    /** G2: markers and the END drawer's list nearest first; Music shows the venue's queue and a song goes to favourites;
     * Navigate. */
    @Test
    public void venuesByDistanceAndTheirMusic() throws Exception {
        Guest.start();
        // The location is set before the activity is built, so the first list already carries
        // distances and the backend records the location.
        Guest.location(50.0785, 14.4135);
        MainActivity a = Guest.main();
        List<String> titles = new ArrayList<>();
        for (Marker m : map(a).getMarkers()) titles.add(m.getTitle() + " / " + m.getSnippet());
        assertEquals(Arrays.asList("Kotva Pub / Nábřeží 7, Praha", "U Zlatého ucha / Karlova 1, Praha", "Jazz Sklep / Zelný trh 3, Brno"), titles);
        // The recorded call is also the assertion's message, so a failure shows the parameters
        // that were actually sent.
        assertTrue(Guest.last("saveMyLocation"), Guest.last("saveMyLocation").contains("lat=50.0785") && Guest.last("saveMyLocation").contains("lng=14.4135"));

        ListView list = venues(a);
        assertEquals(Arrays.asList("Kotva Pub", "Nábřeží 7, Praha", "0.07 km", "U Zlatého ucha", "Karlova 1, Praha", "0.91 km",
                "Jazz Sklep", "Zelný trh 3, Brno", "186.67 km"), Wait.texts(list));

        // Row 1 is U Zlatého ucha after the nearest-first sort. Its queue reads title, artist,
        // title, artist, one pair per song.
        UkazkaPlaylist music = music(a, list, 1);
        assertEquals(Arrays.asList("Zimní světla", "Lina Mráz", "Boiler Room", "The Copper Kettles", "Golden Hour", "Sally Marigold"),
                Wait.texts(music.findViewById(R.id.playlistUkazka)));
        ListView queue = music.findViewById(R.id.playlistUkazka);
        // Position 2 is the third row, Golden Hour, whose detail dialog is the latest dialog.
        queue.performItemClick(queue.getChildAt(2), 2, 0);
        android.app.Dialog song = ShadowDialog.getLatestDialog();
        assertTrue(Wait.texts(song.getWindow().getDecorView()).contains("Golden Hour"));
        song.findViewById(R.id.addToFavouritesFromTopSongs).performClick();
        Wait.until(() -> Guest.screen(music).contains(Guest.text(R.string.song_f1)));
        // The song's id 117 is appended after the two favourites already held. The same list must
        // reach both the preference and the backend's device record.
        assertEquals("101,108,117", Guest.prefs().getString("mojeOblibene", ""));
        assertEquals(Arrays.asList("101", "108", "117"), Guest.backend.device("host-device").favs);

        // Row 1 is still expanded from music(). The URL carries the guest's position as saddr and
        // the venue's coordinates as daddr.
        list.getChildAt(1).findViewById(R.id.baryExtraNavigovat).performClick();
        assertEquals("https://maps.google.com/maps?f=a&saddr=50.0785,14.4135&daddr=50.0865,14.4160", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** Without a location every distance is 0.00 km; a marker's info window opens the list; Web and Navigate. */
    @Test
    public void cardActionsAndMarkerWithoutLocation() throws Exception {
        Guest.start();
        MainActivity a = Guest.main();
        GoogleMap map = map(a);
        // Opening the marker's info window opens the END drawer. The 600 ms of frames let its
        // slide finish before isDrawerOpen is read.
        map.performInfoWindowClick(map.getMarkers().get(1));
        Guest.frames(a, 600);
        assertTrue(((DrawerLayout) a.findViewById(R.id.layout_activity_main)).isDrawerOpen(GravityCompat.END));
        ListView list = a.findViewById(R.id.listViewSeznamBaru);
        assertEquals(Arrays.asList("U Zlatého ucha", "Karlova 1, Praha", "0.00 km", "Kotva Pub", "Nábřeží 7, Praha", "0.00 km",
                "Jazz Sklep", "Zelný trh 3, Brno", "0.00 km"), Wait.texts(list));
        // With no location set, no saveMyLocation call may reach the backend.
        assertTrue(Guest.last("saveMyLocation") == null);

        expand(a, list, 0).findViewById(R.id.baryExtraWeb).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://ucho.bar.example", web.getAction() + " " + web.getData());
        list.getChildAt(0).findViewById(R.id.baryExtraNavigovat).performClick();
        Wait.idle(200);
        // Without a location, Navigate shows the no_location text instead of starting an activity,
        // so the 200 ms only let that text appear.
        assertTrue(Guest.screen(a).contains(Guest.text(R.string.no_location)));
    }

    /** The list that fails to load shows the notice and a refresh icon; a tap on the icon loads it. */
    @Test
    public void venuesFailToLoadThenRefresh() throws Exception {
        Guest.start();
        // Nothing is expected to answer on port 1, so the venue list's request fails and the
        // problem_internet notice is shown.
        Guest.prefs().edit().putString("api_endpoint", "http://127.0.0.1:1/api/").commit();
        MainActivity a = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> Guest.screen(a).contains(Guest.text(R.string.problem_internet)));
        ImageView refresh = refreshIcon(a.findViewById(R.id.pravyLayoutMain));
        // The endpoint must be restored before the tap, or the retry would fail again.
        Guest.prefs().edit().putString("api_endpoint", Guest.backend.apiUrl()).commit();
        refresh.performClick();
        Wait.until(() -> Guest.called("showVenues"));
        // A successful reload removes the icon, so refreshIcon finds no ImageView and gives null.
        // The adapter then holds the seed's three venues.
        assertEquals(null, refreshIcon(a.findViewById(R.id.pravyLayoutMain)));
        assertEquals(3, venues(a).getAdapter().getCount());
    }

    /** A venue whose player is off: its queue and the "nothing playing" alert, whose OK leaves; a failed load and its refresh. */
    @Test
    public void venueMusicNothingPlayingAndNetworkError() throws Exception {
        Guest.start();
        MainActivity a = Guest.main();
        ListView list = venues(a);
        UkazkaPlaylist off = music(a, list, 2);
        assertEquals(Arrays.asList("Low Tide", "Blue Harbour Trio"), Wait.texts(off.findViewById(R.id.playlistUkazka)));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Guest.text(R.string.alert_nehrajenic_title), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(100);
        // The alert's positive button finishes the queue screen. The 100 ms let that run on the
        // looper.
        assertTrue(off.isFinishing());

        Guest.prefs().edit().putString("api_endpoint", "http://127.0.0.1:1/api/").commit();
        // Row 0 is U Zlatého ucha, whose queue holds Golden Hour. With the endpoint broken its
        // load fails, and the later refresh must show that song.
        UkazkaPlaylist failed = music(a, list, 0);
        assertTrue(Guest.screen(failed).contains(Guest.text(R.string.no_internet)));
        Guest.prefs().edit().putString("api_endpoint", Guest.backend.apiUrl()).commit();
        refreshIcon(failed.findViewById(R.id.layoutPlaylistUkazka)).performClick();
        Wait.until(() -> Wait.texts(failed.findViewById(R.id.playlistUkazka)).contains("Golden Hour"));
    }

    /** The venue list that arrives before the map is ready: the map gets its markers when it comes. */
    @Test
    public void venuesBeforeTheMap() throws Exception {
        Guest.start();
        // Only create() is run, so the map fragment's hand-over is still waiting in the paused
        // queue.
        MainActivity a = org.robolectric.Robolectric.buildActivity(MainActivity.class).create().get();
        // The main looper's queue is walked through the private head field mMessages and each
        // message's next link. The walk looks for the callback whose class name begins with
        // SupportMapFragment's. If no such message exists, the walk reaches null and throws.
        java.lang.reflect.Field fronta = android.os.MessageQueue.class.getDeclaredField("mMessages"), dalsi = android.os.Message.class.getDeclaredField("next");
        fronta.setAccessible(true);
        dalsi.setAccessible(true);
        android.os.Message predani = (android.os.Message) fronta.get(android.os.Looper.getMainLooper().getQueue());
        while (predani.getCallback() == null || !predani.getCallback().getClass().getName().startsWith(SupportMapFragment.class.getName()))
            predani = (android.os.Message) dalsi.get(predani);   // the map's hand-over, queued by onCreate
        Runnable mapa = predani.getCallback();
        // The real callback is kept and a no-op is put in its place. The venue list then arrives
        // while the map is not ready, and running the kept callback afterwards must still add all
        // three markers.
        predani.setCallback(() -> { });   // held back until the list has come
        Wait.until(() -> Guest.called("showVenues"));
        Wait.idle(300);
        mapa.run();
        assertEquals(3, map(a).getMarkers().size());
    }

    /** A queue song lacking a field: the rows before it; the radio song lacking one: the load notice. */
    @Test
    public void venueMusicWithASongMissingAField() throws Exception {
        Guest.start();
        // JSONObject.put with a null value leaves the key out, so this song's JSON has no artist.
        // The two songs ahead of it must still be listed.
        Guest.backend.artists.get("26").name = null;   // Golden Hour's artist, last in U Zlatého ucha's queue
        UkazkaPlaylist music = ukazka();
        assertEquals(Arrays.asList("Zimní světla", "Lina Mráz", "Boiler Room", "The Copper Kettles"), Wait.texts(music.findViewById(R.id.playlistUkazka)));
        Guest.backend.venue("ucho@bar.example").queue.clear();
        // With the queue empty, the radio song 117 (the one lacking an artist) is the only song to
        // show, and the screen must fall back to the no_internet notice.
        Guest.backend.venue("ucho@bar.example").radioSong = "117";
        assertTrue(Guest.screen(ukazka()).contains(Guest.text(R.string.no_internet)));
    }

    /**
     * Opens the queue screen directly for one venue, without the list. It waits until the progress
     * bar is gone, then 300 ms more for the rows.
     */
    static UkazkaPlaylist ukazka() {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UkazkaPlaylist.class).putExtra("mail", "ucho@bar.example");
        UkazkaPlaylist u = org.robolectric.Robolectric.buildActivity(UkazkaPlaylist.class, i).setup().get();
        Wait.until(() -> u.progressBar.getVisibility() == View.GONE);
        Wait.idle(300);
        return u;
    }

    /**
     * getMapAsync answers through a callback, so the map is caught in a one-element array. It is
     * null if the callback has not run within the 100 ms.
     */
    static GoogleMap map(MainActivity a) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapaHlavni)).getMapAsync(m -> map[0] = m);
        Wait.idle(100);
        return map[0];
    }

    /** Opens the venue list as the guest does, with the toolbar's venue item. */
    static ListView venues(MainActivity a) {
        shadowOf(a).clickMenuItem(R.id.menu_vyber);
        Guest.frames(a, 600);
        return a.findViewById(R.id.listViewSeznamBaru);
    }

    /** Taps a card's title so that it opens; returns the card. */
    static View expand(MainActivity a, ListView list, int row) {
        ((ViewGroup) list.getChildAt(row)).getChildAt(0).performClick();
        // The 500 ms of frames let the card's expansion run. The row is fetched again after them,
        // and the visible Music button proves it opened.
        Guest.frames(a, 500);
        View card = list.getChildAt(row);
        assertEquals(View.VISIBLE, card.findViewById(R.id.baryExtraHudba).getVisibility());
        return card;
    }

    /** The card's Music: the venue's queue. */
    static UkazkaPlaylist music(MainActivity a, ListView list, int row) {
        // The card must be expanded first, because its Music button is shown only then.
        expand(a, list, row).findViewById(R.id.baryExtraHudba).performClick();
        UkazkaPlaylist music = Guest.next(a, UkazkaPlaylist.class);
        Wait.until(() -> music.progressBar.getVisibility() == View.GONE);
        Wait.idle(300);
        return music;
    }

    /**
     * Returns the first ImageView among the layout's direct children, or null when there is none.
     * Callers use that null to tell whether the refresh icon is present.
     */
    static ImageView refreshIcon(RelativeLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) return (ImageView) layout.getChildAt(i);
        }
        return null;
    }
}
