/*
 * Exercises NastaveniOfflineSongu, the screen where songs are picked for the offline player. The
 * device's music comes from a content provider registered under "media" with twelve rows, and
 * server folders are downloaded into the app's files. The pick is saved under stringSongyOffline
 * as file paths joined by SEP, in list order. Each test builds the screen fresh with open();
 * within a test, preferences and downloaded files carry over from one open() to the next.
 */
package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import backend.StubBackend;

/** A7: NastaveniOfflineSongu as the player's drawer opens it (ukazOfflineSongyActivity, request 19999, no extras). */
@RunWith(RobolectricTestRunner.class)
public class OfflineSongsTest {
    /**
     * Separator between the paths stored in stringSongyOffline.
     */
    static final String SEP = ";,;,;";
    StubBackend b;
    SharedPreferences pref;

    /** The device's music (MediaStore): twelve songs. */
    public static class Music extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME});
            for (int i = 1; i <= 12; i++) c.addRow(new Object[]{path(i), "Song " + i});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static String path(int i) {
        return "/sdcard/Music/song" + i + ".mp3";
    }

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        Robolectric.buildContentProvider(Music.class).create("media");
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    NastaveniOfflineSongu open() {
        NastaveniOfflineSongu a = Robolectric.buildActivity(NastaveniOfflineSongu.class).setup().get();
        // The idle lets the screen's first load run before the test looks at it.
        Wait.idle(500);
        return a;
    }

    /** The system's answer to the permission request (as the framework delivers it). */
    static void answer(Activity a, int granted) {
        // Calling onRequestPermissionsResult directly leaves this flag set, and Activity would
        // then treat the next permission request as overlapping, so the flag is cleared first.
        ReflectionHelpers.setField(Activity.class, a, "mHasCurrentPermissionsRequest", false);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{granted});
    }

    /** Picks a server folder and waits until its songs are in the app's files. */
    static void download(NastaveniOfflineSongu a, int folder, int rows) {
        // The download button opens a list of server folders, and clickOnItem picks one by index.
        a.findViewById(R.id.buttonDownBBOff).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(folder);
        // The download is done once the button is enabled again and the list has reached the given
        // size, for example 12 device songs plus 3 from folder 0 gives 15.
        Wait.until(() -> a.buttondownoff.isEnabled() && a.songyCesty.size() == rows);
    }

    @Test
    public void deviceAndServerSongsAreChosenForThePlayer() throws Exception {
        // asked for the storage permission: refused once, OK asks again, then granted
        NastaveniOfflineSongu a = open();
        // Request code 1 is the one answer() replays.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        answer(a, PackageManager.PERMISSION_DENIED);
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission denied", shadowOf(denied).getTitle().toString());
        Object first = shadowOf(a).getLastRequestedPermission();
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.idle(200);
        // The shadow records each request as a new object, so a different reference proves the OK
        // button asked again.
        assertTrue(first != shadowOf(a).getLastRequestedPermission());   // asked again
        // Nothing is listed until the permission is granted.
        assertEquals(0, a.songyCesty.size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(a, PackageManager.PERMISSION_GRANTED);
        Wait.until(() -> a.offlineSongs != null);
        assertEquals(12, a.songyCesty.size());
        assertTrue(Wait.texts(a.getWindow().getDecorView()).contains("Song 1"));

        // a server folder into the app's files
        download(a, 0, 15);
        File got = new File(a.getFilesDir(), "bb_off_101.wav");
        assertTrue(got.length() > 0);
        // The row's title comes from the server track, written as "title, artist".
        assertEquals("Boiler Room, The Copper Kettles", a.songyNazvy.get(a.songyCesty.indexOf(got.getPath())));

        // select all, then none, then all and back: the player's list
        shadowOf(a).clickMenuItem(R.id.menu_plus);
        // The first tap selects all 15 rows.
        assertEquals(15, pref.getString("stringSongyOffline", "").split(SEP).length);
        shadowOf(a).clickMenuItem(R.id.menu_plus);
        // The default "?" shows that the key was written as an empty string, not removed.
        assertEquals("", pref.getString("stringSongyOffline", "?"));
        shadowOf(a).clickMenuItem(R.id.menu_plus);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result carries the extra "result" set to 1.
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("result", 0));
        // The saved string is every listed path, in list order.
        assertEquals(String.join(SEP, a.songyCesty), pref.getString("stringSongyOffline", ""));

        // the next time: the downloaded songs are listed with their titles, and the same folder is not fetched again
        NastaveniOfflineSongu again = open();
        assertEquals(15, again.songyCesty.size());
        assertEquals("Boiler Room, The Copper Kettles", again.songyNazvy.get(again.songyCesty.indexOf(got.getPath())));
        // Fetching folder 0 again leaves 15 rows, so no track is listed twice; folder 1 then adds
        // three more, for 18.
        download(again, 0, 15);
        download(again, 1, 18);
    }

    @Test
    public void anInterruptedRequestAndAFolderWithBrokenTracksLeaveTheScreenUsable() throws Exception {
        NastaveniOfflineSongu a = open();
        ReflectionHelpers.setField(Activity.class, a, "mHasCurrentPermissionsRequest", false);
        // Empty arrays are what the framework delivers for an interrupted request, and they lead
        // to the same denied dialog as a refusal.
        a.onRequestPermissionsResult(1, new String[0], new int[0]);   // interrupted: nothing granted
        assertEquals("Permission denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(a, PackageManager.PERMISSION_GRANTED);
        Wait.until(() -> a.offlineSongs != null);
        // the first track's file can't be fetched, the second has no file name
        a.offlineSongs.getJSONObject(1).getJSONArray("tracks").getJSONObject(0).put("url", "http://127.0.0.1:1/x.wav");
        a.offlineSongs.getJSONObject(1).getJSONArray("tracks").getJSONObject(1).remove("name");
        a.findViewById(R.id.buttonDownBBOff).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The idle is fixed rather than a wait, because the list is expected to stay at 12 songs.
        Wait.idle(500);
        assertTrue(a.buttondownoff.isEnabled());
        // After the failure the button is enabled again, the progress dialog is closed and the
        // problem_internet text is shown.
        assertFalse(a.myDialogVkladani.isShowing());
        assertTrue(Wait.texts(a.getWindow().getDecorView()).contains(a.getString(R.string.problem_internet)));
        assertEquals(12, a.songyCesty.size());
    }

    @Test
    public void theSavedChoiceIsKeptForRowsNeverShownAndUntickingSticks() {
        // The permission is granted in advance, so no permission dialog shows and the list loads
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pref.edit().putString("stringSongyOffline", path(1) + SEP + path(2) + SEP + path(11)).commit();
        NastaveniOfflineSongu a = open();
        // Song 11's row is past the last drawn row, so its checkbox is never bound.
        assertTrue(a.listview.getLastVisiblePosition() < 10);   // song 11's row is never drawn
        a.listview.performItemClick(a.listview.getChildAt(0), 0, 0);   // song 1 off
        a.listview.performItemClick(a.listview.getChildAt(2), 2, 0);   // song 3 on
        Wait.until(() -> a.offlineSongs != null);
        // Downloading folder 1 (12 to 15 songs) redraws the list, so the check below shows whether
        // the untick survived a rebind.
        download(a, 1, 15);   // the list is drawn again
        assertFalse(((android.widget.CheckBox) a.listview.getChildAt(0).findViewById(R.id.checkBoxOfflineSong)).isChecked());
        a.backTapped(null);
        // Song 11 keeps its place although its row was never shown, song 1 is dropped, and the
        // newly ticked song 3 is added at the end.
        assertEquals(path(2) + SEP + path(11) + SEP + path(3), pref.getString("stringSongyOffline", ""));
    }
}
