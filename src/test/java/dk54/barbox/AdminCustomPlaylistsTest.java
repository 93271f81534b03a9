package dk54.barbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AdminCustomPlaylistsTest {
    static final String MAIL = "ucho@bar.example", TOKEN = "tok-ucho";
    StubBackend b;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        b.venue(MAIL).tokens.add(TOKEN);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("jsemAdmin", "ANO").putString("typBaru", "0").commit();
    }

    @Test
    public void explore() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomPlaylistSections.class)
                .putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", TOKEN);
        CustomPlaylistSections s = Robolectric.buildActivity(CustomPlaylistSections.class, i).setup().get();
        Wait.idle(1000);
        System.out.println("SEC " + Wait.texts(s.getWindow().getDecorView()));
        ListView l = s.findViewById(R.id.sekceList);
        l.performItemClick(l.getChildAt(0), 0, 0);
        Intent n = shadowOf(s).getNextStartedActivity();
        CustomPlaylistsActivity c = Robolectric.buildActivity(CustomPlaylistsActivity.class, n).setup().get();
        Wait.idle(1500);
        System.out.println("CP " + Wait.texts(c.getWindow().getDecorView()));
        shadowOf(c).clickMenuItem(R.id.menu_plus);
        Wait.idle(1000);
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DLG " + d + " " + (d == null ? "" : Wait.texts(d.getWindow().getDecorView())));
        GridView g = c.findViewById(R.id.customPlaylistsGrid);
        g.performItemClick(g.getChildAt(0), 0, 0);
        Intent dn = shadowOf(c).getNextStartedActivity();
        System.out.println("DN " + dn.getExtras());
        CustomPlaylistDetail det = Robolectric.buildActivity(CustomPlaylistDetail.class, dn).setup().get();
        Wait.idle(1500);
        System.out.println("DET " + Wait.texts(det.getWindow().getDecorView()));
        System.out.println("CALLS " + b.calls);
    }
}
