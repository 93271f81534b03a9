package dk54.barbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class OfflineSongsTest {
    StubBackend b;

    public static class Music extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME});
            for (int i = 1; i <= 12; i++) c.addRow(new Object[]{"/sdcard/Music/song" + i + ".mp3", "Song " + i});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        Robolectric.buildContentProvider(Music.class).create("media");
    }

    @Test
    public void explore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("stringSongyOffline", "/sdcard/Music/song1.mp3;,;,;/sdcard/Music/song11.mp3").commit();
        NastaveniOfflineSongu a = Robolectric.buildActivity(NastaveniOfflineSongu.class, new Intent()).setup().get();
        Wait.idle(1000);
        System.out.println("OFF " + Wait.texts(a.getWindow().getDecorView()));
        a.ukazAlertOffSlozky(null);
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(0);
        Wait.idle(3000);
        System.out.println("OFF2 " + a.songyNazvy + " " + a.checkedSongs + " " + a.buttondownoff.isEnabled());
        a.onBackPressed();
        System.out.println("OFF3 " + PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("stringSongyOffline", "?"));
        System.out.println("CALLS " + b.calls);
    }
}
