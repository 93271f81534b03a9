/*
 * Robolectric tests of the admin's custom playlists, walked through the chain
 * CustomPlaylistSections, then CustomPlaylistsActivity, then CustomPlaylistDetail. Robolectric
 * does not start activities by itself, so the helpers build each next activity from the intent the
 * previous one launched. setUp seeds the venue in the stub backend. It has a valid token and no
 * card, the admin's playlists are replaced by a single playlist "50" of three songs, and the queue
 * holds two entries. The admin flags are also written to the default preferences. The tests then
 * check the grid, the detail screen, the notices, and the backend's playlists, queue and call log.
 */
package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.Arrays;

import backend.StubBackend;

/** A8: the admin's own custom playlists, from the player's drawer (ukazPlaylisty) through section "0". */
@RunWith(RobolectricTestRunner.class)
public class AdminCustomPlaylistsTest {
    /**
     * The admin mail and the session token passed as extras; setUp registers the token with the
     * venue so the backend accepts the session.
     */
    static final String MAIL = "kotva@bar.example", TOKEN = "tok-kotva";
    StubBackend b;
    StubBackend.Venue v;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        v = b.venue(MAIL);
        v.tokens.add(TOKEN);
        // Without a card, the first purchase is sent to the card page instead of the program list.
        v.card = false;
        // Any playlists this admin already owns are dropped first, so the grid starts with
        // playlist 50 alone and its tile sits at position 0.
        b.playlists.values().removeIf(p -> p.owner.equals(MAIL));
        StubBackend.Playlist p = new StubBackend.Playlist();
        p.id = "50";
        p.name = "Kotva evenings";
        p.owner = MAIL;
        p.songs = new ArrayList<>(Arrays.asList("105", "108", "115"));
        b.playlists.put(p.id, p);
        // Two entries already queued; the play test expects 2 + 3 = 5 entries after the playlist
        // is queued behind them.
        v.queue = new ArrayList<>(Arrays.asList(new StubBackend.Entry("108", "0", "0"), new StubBackend.Entry("101", "host-device", "0")));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("jsemAdmin", "ANO").putString("typBaru", "1").commit();
    }

    /**
     * All the text under the window's decor view as one string, for contains checks on labels and
     * notices.
     */
    static String texts(Activity a) {
        return Wait.texts(a.getWindow().getDecorView()).toString();
    }

    /**
     * Taps a button of the latest alert dialog, then idles 200 ms so the resulting backend request
     * can finish.
     */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Wait.idle(200);
    }

    /**
     * Opens the sections screen as the admin, requires the first section id to be "0", taps it and
     * builds the playlist grid from the launched intent. The idle lets the list lay out its rows
     * so getChildAt returns a view.
     */
    CustomPlaylistsActivity ownSection() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomPlaylistSections.class)
                .putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", TOKEN);
        CustomPlaylistSections s = Robolectric.buildActivity(CustomPlaylistSections.class, i).setup().get();
        Wait.until(() -> s.sekceIds.size() > 0);
        assertEquals("0", s.sekceIds.get(0));
        ListView l = s.findViewById(R.id.sekceList);
        Wait.idle(300);
        l.performItemClick(l.getChildAt(0), 0, 0);
        CustomPlaylistsActivity c = Robolectric.buildActivity(CustomPlaylistsActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        Wait.until(() -> c.playlistIds.size() > 0);
        Wait.idle(300);
        return c;
    }

    /**
     * Taps a grid tile and builds the detail screen from the launched intent; it returns once the
     * detail's adapter is set and the rows have had time to appear.
     */
    CustomPlaylistDetail tile(CustomPlaylistsActivity c, int position) {
        GridView g = c.findViewById(R.id.customPlaylistsGrid);
        g.performItemClick(g.getChildAt(position), position, 0);
        CustomPlaylistDetail d = Robolectric.buildActivity(CustomPlaylistDetail.class, shadowOf(c).getNextStartedActivity()).setup().get();
        Wait.until(() -> d.adapter != null);
        Wait.idle(300);
        return d;
    }

    @Test
    public void buyRenameAddRemoveAndPlayTheVenuesOwnPlaylist() {
        CustomPlaylistsActivity c = ownSection();
        assertTrue(texts(c).contains("Kotva evenings"));
        // buying without a card: the card page
        shadowOf(c).clickMenuItem(R.id.menu_plus);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        answer(AlertDialog.BUTTON_POSITIVE);
        // The positive answer sends the admin to WebViewSettings with chciZadatKartu set and the
        // admin's mail.
        Intent card = shadowOf(c).getNextStartedActivity();
        assertEquals(WebViewSettings.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getBooleanExtra("chciZadatKartu", false));
        assertEquals(MAIL, card.getStringExtra("mujMail"));
        // with a card: the program list, then the new playlist in the grid
        v.card = true;
        shadowOf(c).clickMenuItem(R.id.menu_plus);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog programs = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the program list is the three-a-month plan; choosing it sends
        // program=programDva and adds a second tile.
        assertEquals("3 playlists a month", programs.getListView().getAdapter().getItem(1).toString());
        shadowOf(programs).clickOnItem(1);
        Wait.until(() -> c.playlistIds.size() == 2);
        assertTrue(b.calls.toString().contains("program=programDva"));
        assertTrue(texts(c).contains(c.getString(R.string.playlisty_koupeny)));

        // the owner's playlist: rename, add through search, remove, play
        CustomPlaylistDetail d = tile(c, 0);
        assertEquals("Kotva evenings", d.getSupportActionBar().getTitle().toString());
        // Tapping the toolbar opens a rename dialog whose view is the EditText; the new name must
        // reach both the title and the backend.
        d.findViewById(R.id.toolbar).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Late at Kotva");
        answer(AlertDialog.BUTTON_POSITIVE);
        Wait.until(() -> d.getSupportActionBar().getTitle().toString().equals("Late at Kotva"));
        assertEquals("Late at Kotva", b.playlists.get("50").name);

        shadowOf(d).clickMenuItem(R.id.menu_plus);
        Dialog search = ShadowDialog.getLatestDialog();
        EditText q = search.findViewById(R.id.editTextVyhledavaniBan);
        q.setText("low tide");
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> d.adapterSearch != null && d.adapterSearch.getCount() == 1);
        ListView results = search.findViewById(R.id.vyhledavaniListViewBanAndim);
        // Tapping the single search hit appends song 109 to the end of the playlist, which then
        // has 4 songs.
        results.performItemClick(null, 0, 0);
        Wait.until(() -> d.songyIds.size() == 4);
        assertEquals(Arrays.asList("105", "108", "115", "109"), b.playlists.get("50").songs);

        ListView rows = d.findViewById(R.id.playlistCustomDetail);
        Wait.idle(300);
        // Row 1 holds song 108; deleting it leaves 105, 115, 109 on the server.
        rows.getChildAt(1).findViewById(R.id.smazatButtonCustomDetail).performClick();
        Wait.until(() -> d.songyIds.size() == 3);
        assertEquals(Arrays.asList("105", "115", "109"), b.playlists.get("50").songs);

        // play now: guests' songs are queued, so the app asks; "yes" queues after them
        d.findViewById(R.id.buttonPlaySongsCustom).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The first "yes" sends smazatAdminSongy=ano; a second dialog with aspon_vlozit_alert_mes
        // then asks again before anything is queued.
        Wait.until(() -> b.calls.toString().contains("smazatAdminSongy=ano"));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(d.getString(R.string.aspon_vlozit_alert_mes)));
        AppMsg.cancelAll();
        answer(AlertDialog.BUTTON_POSITIVE);
        Wait.until(() -> v.queue.size() == 5);
        // The three songs 105, 115, 109 land at indexes 2 to 4 after the two existing entries, so
        // 115 is at index 3.
        assertEquals("115", v.queue.get(3).id);
        assertFalse(d.myDialogVkladani.isShowing());
        assertTrue(texts(d).contains(d.getString(R.string.songs_were_added)));
        // shuffle into the queue
        v.queue.subList(2, 5).clear();
        d.findViewById(R.id.buttonShuffleSongsCustom).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        Wait.until(() -> v.queue.size() == 5 && !d.myDialogVkladani.isShowing());
    }

    @Test
    public void aSearchResultMissingAFieldAndTwoQuickDeletes() {
        // Song 109 loses its duration, so the search for it must show no row instead of failing on
        // the missing field.
        b.songs.get("109").duration = null;
        CustomPlaylistDetail d = tile(ownSection(), 0);
        shadowOf(d).clickMenuItem(R.id.menu_plus);
        EditText q = ShadowDialog.getLatestDialog().findViewById(R.id.editTextVyhledavaniBan);
        q.setText("low tide");
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> d.adapterSearch != null);
        assertEquals(0, d.adapterSearch.getCount());
        // two rows' delete tapped before the first answer: the screen keeps what the server keeps
        ListView rows = d.findViewById(R.id.playlistCustomDetail);
        rows.getChildAt(0).findViewById(R.id.smazatButtonCustomDetail).performClick();
        rows.getChildAt(1).findViewById(R.id.smazatButtonCustomDetail).performClick();
        Wait.idle(500);
        // Two deletes are sent before either reply arrives; once both settle, the screen's ids
        // must equal the server's list.
        assertEquals(b.playlists.get("50").songs, d.songyIds);
    }

    @Test
    public void anEmptyPlaylistOrNoAccountSaySo() {
        // Here typBaru is "0" and playlist 50 is emptied, so both the purchase and the play start
        // from an empty case.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("typBaru", "0").commit();
        b.playlists.get("50").songs.clear();
        CustomPlaylistsActivity c = ownSection();
        // no card here: the purchase is refused
        shadowOf(c).clickMenuItem(R.id.menu_plus);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Choosing a program here is refused with potrebuji_BB_ucet, and the grid keeps its single
        // tile.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Wait.until(() -> texts(c).contains(c.getString(R.string.potrebuji_BB_ucet)));
        assertEquals(1, c.playlistIds.size());
        // playing an empty playlist: a notice, and no spinner left up
        CustomPlaylistDetail d = tile(c, 0);
        d.findViewById(R.id.buttonPlaySongsCustom).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(texts(d).contains(d.getString(R.string.loading_data)));
        assertFalse(d.myDialogVkladani.isShowing());
        // Playing an empty playlist shows loading_data, closes the progress dialog, and sends no
        // addCPAndroid request.
        assertFalse(b.calls.toString().contains("addCPAndroid"));
    }
}
