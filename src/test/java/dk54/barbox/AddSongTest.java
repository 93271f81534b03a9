/*
 * Robolectric tests of the guest's search drawer in PlaylistActivity, run against a StubBackend
 * that setUp obtains afresh for each test. Each test signs in through GuestSteps, then works the
 * views the way a guest would: it types into the suggestion field, taps rows, dialogs and buttons,
 * and waits with Wait.until or Wait.idle for the asynchronous backend replies. It then checks
 * three things: the rows shown, the notices, and the backend's side. The backend's side is the
 * calls log and the stored venue and device state, which show what the app actually sent.
 */
package dk54.barbox;

import static dk54.barbox.GuestSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import backend.StubBackend;

/** G4's search drawer: suggestions, album and artist, sending a song, the add dialog, favourites. */
@RunWith(RobolectricTestRunner.class)
public class AddSongTest {

    /**
     * The stub backend for the current test; its calls list records each request the app makes, so
     * assertions can prove that a request happened or never happened.
     */
    private StubBackend b;

    @Before
    public void setUp() throws Exception {
        b = backend();
    }

    /**
     * Reads the search result list as one string per row, via GuestSteps.rows with the list itself
     * passed as the parent view.
     */
    private static List<String> results(PlaylistActivity pa) {
        ListView list = pa.findViewById(R.id.vyhledavaniListView);
        return rows(list.getAdapter(), list);
    }

    @Test
    public void suggestionsAlbumArtistAndSendingASong() {
        PlaylistActivity pa = signedIn();
        // Suggestions come grouped under header rows, and the headers count as positions: "Songs"
        // is 0, the songs are 1 to 3, "Albums" is 4, the album is 5, "Artists" is 6, the artist is
        // 7, then the two not-found rows.
        Adapter sugg = suggest(pa, "harb");
        List<String> all = Arrays.asList("Songs", "Low Tide Blue Harbour Trio", "Lighthouse Keeper Blue Harbour Trio",
                "Fog Horn Serenade Blue Harbour Trio", "Albums", "Harbour Nights Blue Harbour Trio", "Artists", "Blue Harbour Trio",
                "Not found? Send us the song", "Send a song that is not in the catalogue");
        assertEquals(all, rows(sugg, null));
        ((android.widget.Filterable) sugg).getFilter().filter("harb");
        Wait.idle(300);
        assertEquals(all, rows(sugg, null));
        assertTrue(((AutoCompleteTextView) pa.findViewById(R.id.autotv)).isPopupShowing());

        // Position 5 is the album row from the layout above; tapping it loads that album's three
        // songs through getWholeAlbum.
        sugg.getView(5, null, null).performClick();
        Wait.until(() -> results(pa).size() == 3);
        assertEquals(Arrays.asList("Low Tide Blue Harbour Trio", "Lighthouse Keeper Blue Harbour Trio", "Fog Horn Serenade Blue Harbour Trio"), results(pa));
        assertTrue(b.calls.toString(), b.calls.contains("getWholeAlbum {id=34}"));
        sugg = suggest(pa, "marigold");
        // For "marigold" the artist name also sits at position 7, so the artist row is tapped by
        // the same index.
        assertEquals("Sally Marigold", rows(sugg, null).get(7));
        sugg.getView(7, null, null).performClick();
        Wait.until(() -> b.calls.contains("getWholeArtist {id=26}"));
        // Both the album and the artist give three rows, so the first title is what proves the
        // list was replaced by the artist's songs.
        Wait.until(() -> results(pa).size() == 3 && results(pa).get(0).startsWith("Golden Hour"));

        // a song not in the catalogue: the search finds nothing, and the form is offered from the notice's text
        // and from the suggestions; sent without a name it is refused, with one it reaches the venue
        AutoCompleteTextView at = pa.findViewById(R.id.autotv);
        at.setText("Moonlight");
        // The search action runs the full search rather than the suggestion filter; with no hits
        // the empty-result notice appears.
        at.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        notice(pa, "Nothing was found.");
        View nothing = pa.findViewById(R.id.textZadnyVysledekHledani);
        assertEquals(View.VISIBLE, nothing.getVisibility());
        nothing.performClick();
        // The typed text travels to PosliSkladbu as the "text" extra, so the form starts
        // prefilled.
        assertEquals("Moonlight", started(pa, PosliSkladbu.class).getStringExtra("text"));
        sugg = suggest(pa, "Moonlight");
        // With no catalogue hits only the not-found pair is left, and position 1 is the row that
        // opens the form.
        assertEquals(Arrays.asList("Not found? Send us the song", "Send a song that is not in the catalogue"), rows(sugg, null));
        sugg.getView(1, null, null).performClick();
        Intent send = started(pa, PosliSkladbu.class);
        assertEquals("Moonlight", send.getStringExtra("text"));
        // The form is built from the very intent the playlist screen launched, so it sees the same
        // extra.
        PosliSkladbu form = Robolectric.buildActivity(PosliSkladbu.class, send).setup().get();
        ((EditText) form.findViewById(R.id.posliNazev)).setText("");
        form.findViewById(R.id.posliOdeslat).performClick();
        notice(form, "The request was not accepted.");
        ((EditText) form.findViewById(R.id.posliNazev)).setText("Moonlight Drive");
        ((EditText) form.findViewById(R.id.posliArtist)).setText("The Doors");
        form.findViewById(R.id.posliOdeslat).performClick();
        Wait.until(form::isFinishing);
        // The venue stores each request as "device: title - artist", with the guest's device
        // first.
        assertEquals(Arrays.asList(ME + ": Moonlight Drive - The Doors"), b.venue(VENUE).songRequests);
        // Robolectric does not pass results between activities on its own, so the form's result
        // code and intent are handed back by hand; only then does the playlist screen show its
        // thank-you notice.
        shadowOf(pa).receiveResult(send, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        notice(pa, "The song was sent. Thank you!");

        // the clear icon at the field's right end
        assertTrue(at.getCompoundDrawables()[2] != null);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x = width - 1 lands on the right-hand compound drawable; that tap clears
        // the field, and once the field is empty the icon is removed.
        at.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.getWidth() - 1, 5, 0));
        assertEquals("", at.getText().toString());
        assertTrue(at.getCompoundDrawables()[2] == null);
    }

    @Test
    public void addDialogQueuedPaidAndSignedOut() {
        // Adding from search: an already queued song, a paid jump up the queue, and an add after
        // the guest has left the venue's Wi-Fi.
        PlaylistActivity pa = signedIn();
        ListView list = search(pa, "boiler");
        list.performItemClick(null, 0, 0);
        Dialog d = dialog();
        // A song already in the playlist offers only the paid jump, so the plain add button is
        // disabled.
        assertTrue(texts(d).toString(), texts(d).containsAll(Arrays.asList("Boiler Room", "Already in the playlist", "Add ahead of position 1 for 8 coins")));
        assertFalse(d.findViewById(R.id.pridatButtonVyhledavani).isEnabled());

        // a paid jump: ahead of the songs not paid for, 40 - 10 coins
        list = search(pa, "lampy");
        list.performItemClick(null, 0, 0);
        d = dialog();
        assertTrue(texts(d).toString(), texts(d).containsAll(Arrays.asList("Lampy", "Add at position 2", "Add ahead of position 1 for 10 coins")));
        d.findViewById(R.id.pridatNahoruVyhledavani).performClick();
        notice(pa, "Paid 10 coins: the song plays as number 1.");
        // The balance under prachyUcet goes from 40 to 30 after paying 10 coins.
        assertEquals(30, prefs().getInt("prachyUcet", 0));
        notice(pa, "1.|Lampy|Lina Mráz|$");

        // the guest's Wi-Fi is gone: the add stays on the phone with the notice
        list = search(pa, "golden");
        list.performItemClick(null, 0, 0);
        d = dialog();
        wifi("Elsewhere");
        // Changing the Wi-Fi name alone is not noticed; the connectivity broadcast makes the app
        // re-check, and the wait lasts until it has rewritten prihlaseniHeslo.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Wait.until(() -> "zadnybar".equals(prefs().getString("prihlaseniHeslo", "")));
        // The call count before the tap marks where to start looking, so only requests made after
        // the tap are searched for an add call.
        int calls = b.calls.size();
        d.findViewById(R.id.pridatButtonVyhledavani).performClick();
        notice(pa, "You are not in the venue.");
        assertFalse(b.calls.subList(calls, b.calls.size()).toString().contains("pA "));
    }

    @Test
    public void favourites() {
        PlaylistActivity pa = signedIn();
        pa.findViewById(R.id.oblibenyButtonVyhledavani).performClick();
        // The favourites button replaces the results with the device's two favourites.
        Wait.until(() -> results(pa).size() == 2);
        assertEquals(Arrays.asList("Boiler Room The Copper Kettles", "Zimní světla Lina Mráz"), results(pa));
        ((ListView) pa.findViewById(R.id.vyhledavaniListView)).performItemClick(null, 0, 0);
        Dialog d = dialog();
        assertTrue(texts(d).contains("Remove from favourites"));
        d.findViewById(R.id.pridatOdebratFavs).performClick();
        notice(pa, "The song was removed from favourites.");
        // Removing the first favourite updates both the local list kept in mojeOblibene and the
        // device's list on the backend, and its row leaves the results.
        assertEquals("108", prefs().getString("mojeOblibene", ""));
        assertEquals(Arrays.asList("108"), b.device(ME).favs);
        assertEquals(Arrays.asList("Zimní světla Lina Mráz"), results(pa));

        pa.findViewById(R.id.topButtonVyhledavani).performClick();
        Wait.until(() -> results(pa).size() == 20);
        // The top list shows 20 rows; row 1 is the song that then gets added, which appends "112"
        // after "108".
        assertEquals("Pulse Code Neon Pulse", results(pa).get(1));
        ((ListView) pa.findViewById(R.id.vyhledavaniListView)).performItemClick(null, 1, 0);
        d = dialog();
        assertTrue(texts(d).contains("Add to favourites"));
        d.findViewById(R.id.pridatOdebratFavs).performClick();
        notice(pa, "The song was added to favourites.");
        assertEquals(Arrays.asList("108", "112"), b.device(ME).favs);

        // the backend out of reach: the notice, and the spinner goes
        prefs().edit().putString("api_endpoint", "http://127.0.0.1:1/").commit();
        pa.findViewById(R.id.oblibenyButtonVyhledavani).performClick();
        notice(pa, "A problem with the internet connection.");
        // After the failure the progress bar must be gone, not left spinning under the notice.
        assertEquals(View.GONE, pa.progressBar.getVisibility());
    }
}
