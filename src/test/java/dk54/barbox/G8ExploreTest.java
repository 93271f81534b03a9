package dk54.barbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class G8ExploreTest {
    backend.StubBackend b;
    static void p(String s) { System.out.println("XX " + s); }

    PlaylistActivity enter() throws Exception {
        if (b == null) b = StubHost.start();
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("UchoGuest");
        shadowOf(info).setNetworkId(3);
        shadowOf(wm).setConnectionInfo(info);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.idle(3000);
        main.findViewById(R.id.buttonPlaylistHlavniMenu).performClick();
        Wait.idle(500);
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().endsWith("PlaylistActivity")) next = shadowOf(main).getNextStartedActivity();
        PlaylistActivity pa = Robolectric.buildActivity(PlaylistActivity.class, next).setup().get();
        Wait.idle(3000);
        return pa;
    }

    void modes(String what) throws Exception {
        b = StubHost.start();
        backend.StubBackend.Venue v = b.venue("ucho@bar.example");
        if (what.equals("off")) v.days = 0;
        if (what.equals("dj")) v.djmod = "1";
        if (what.equals("cp")) for (backend.StubBackend.Day d : v.timer) for (backend.StubBackend.Sekce k : d.sekce) k.cp = "1";
        if (what.equals("ads")) v.adson = 1;
        if (what.equals("noreq")) v.songreqon = 0;
        PlaylistActivity pa = enter();
        p(what + " TEXTS " + Wait.texts(pa.getWindow().getDecorView()));
        android.support.v4.widget.DrawerLayout dl = pa.findViewById(R.id.navigationDrawerPlaylist);
        p(what + " lock " + dl.getDrawerLockMode(android.view.Gravity.END) + " autotext enabled " + pa.findViewById(R.id.autotv).isEnabled()
            + " mody " + pa.findViewById(R.id.textviewMody).getVisibility() + " list " + pa.findViewById(R.id.playlistListView).getVisibility()
            + " pl " + pa.findViewById(R.id.textviewPlaylistyModVyhledavani).getVisibility());
        shadowOf(pa).clickMenuItem(R.id.menu_plus);
        Wait.idle(300);
        p(what + " drawer open " + dl.isDrawerOpen(android.view.Gravity.END));
        AutoCompleteTextView at = pa.findViewById(R.id.autotv);
        shadowOf(pa).setCurrentFocus(at);
        at.setText("marig");
        try { Wait.until(() -> at.getAdapter() != null); } catch (AssertionError e) { p(what + " no sugg"); }
        ListAdapter ad = at.getAdapter();
        if (ad != null) for (int i = 0; i < ad.getCount(); i++) p(what + "  sugg " + Wait.texts(ad.getView(i, null, null)));
        if (ad != null) { ad.getView(1, null, null).performClick(); Wait.idle(1500);
        Dialog d = ShadowDialog.getLatestDialog();
        p(what + " ADD DIALOG " + (d == null ? null : Wait.texts(d.getWindow().getDecorView())));
        if (d != null) { d.findViewById(R.id.pridatButtonVyhledavani).performClick(); Wait.idle(1500); }
        p(what + " after " + Wait.texts(pa.getWindow().getDecorView()));
        p(what + " CALLS " + b.calls.subList(b.calls.size() - 4, b.calls.size()));
        }
    }
    @Test public void off() throws Exception { modes("off"); }
    @Test public void dj() throws Exception { modes("dj"); }
    @Test public void cp() throws Exception { modes("cp"); }
    @Test public void ads() throws Exception { modes("ads"); }
    @Test public void noreq() throws Exception { modes("noreq"); }

    @Test
    public void g7() throws Exception {
        PlaylistActivity pa0 = null;
        b = StubHost.start();
        for (backend.StubBackend.Day d : b.venue("ucho@bar.example").timer) for (backend.StubBackend.Sekce k : d.sekce) k.cp = "1";
        PlaylistActivity pa = enter();
        p("TEXTS " + Wait.texts(pa.getWindow().getDecorView()));
        View btn = pa.findViewById(R.id.textviewPlaylistyModVyhledavani);
        p("btn vis " + btn.getVisibility());
        btn.performClick();
        Intent n = shadowOf(pa).getNextStartedActivity();
        p("next " + n + " " + n.getExtras());
        CustomPlaylistSections cs = Robolectric.buildActivity(CustomPlaylistSections.class, n).setup().get();
        Wait.idle(1500);
        ListView l = cs.findViewById(R.id.sekceList);
        p("sections " + Wait.texts(cs.getWindow().getDecorView()) + " " + l.getCount());
        l.performItemClick(null, 1, 0);
        n = shadowOf(cs).getNextStartedActivity();
        p("next " + n + " " + n.getExtras());
        CustomPlaylistsActivity cp = Robolectric.buildActivity(CustomPlaylistsActivity.class, n).setup().get();
        Wait.idle(1500);
        android.widget.GridView g = cp.findViewById(R.id.customPlaylistsGrid);
        p("playlists " + Wait.texts(cp.getWindow().getDecorView()) + " " + g.getCount());
        g.performItemClick(null, 0, 0);
        n = shadowOf(cp).getNextStartedActivity();
        p("next " + n + " " + n.getExtras());
        CustomPlaylistDetail det = Robolectric.buildActivity(CustomPlaylistDetail.class, n).setup().get();
        Wait.idle(1500);
        p("detail " + Wait.texts(det.getWindow().getDecorView()) + " title " + det.getSupportActionBar().getTitle());
        shadowOf(det).clickMenuItem(R.id.menu_cas);
        p("time " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        ListView dl = det.findViewById(R.id.playlistCustomDetail);
        dl.performItemClick(null, 1, 0);
        Wait.idle(1500);
        Dialog d = ShadowDialog.getLatestDialog();
        p("ADD DIALOG " + Wait.texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.pridatNahoruVyhledavani).performClick();
        Wait.idle(1500);
        p("after " + Wait.texts(det.getWindow().getDecorView()));
        while ((n = shadowOf(det).getNextStartedActivity()) != null) p("started " + n);
        p("CALLS " + b.calls.subList(b.calls.size() - 4, b.calls.size()));
    }

    @Test
    public void explore() throws Exception {
        PlaylistActivity pa = enter();
        p("TEXTS " + Wait.texts(pa.getWindow().getDecorView()));
        StickyListHeadersListView lv = pa.findViewById(R.id.playlistListView);
        ListView w = lv.getWrappedList();
        p("count " + w.getCount());
        w.performItemClick(null, 0, 0);
        Wait.idle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        p("DIALOG " + Wait.texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.posunNahoruPlaylist).performClick();
        Wait.idle(2000);
        p("AFTER " + Wait.texts(pa.getWindow().getDecorView()));
        p("CALLS " + b.calls);
        // search
        AutoCompleteTextView at = pa.findViewById(R.id.autotv);
        pa.findViewById(R.id.navigationDrawerPlaylist);
        ((android.support.v4.widget.DrawerLayout) pa.findViewById(R.id.navigationDrawerPlaylist)).openDrawer(android.view.Gravity.END);
        p("focus " + at.requestFocus() + at.isFocusable() + at.isEnabled() + at.isShown() + " wf " + pa.hasWindowFocus());
        at.setText("harb");
        long t0 = System.currentTimeMillis();
        Wait.until(() -> at.getAdapter() != null);
        p("took " + (System.currentTimeMillis() - t0));
        p("CALLS2 " + b.calls.subList(b.calls.size()-3, b.calls.size()));
        p("popup " + at.isPopupShowing() + " adapter " + at.getAdapter());
        ListAdapter ad = at.getAdapter();
        if (ad != null) for (int i = 0; i < ad.getCount(); i++) p("  sugg " + Wait.texts(ad.getView(i, null, w)));
        shadowOf(pa).setCurrentFocus(at);
        at.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Wait.idle(2000);
        ListView sl = pa.findViewById(R.id.vyhledavaniListView);
        p("search count " + sl.getCount());
        sl.performItemClick(null, 0, 0);
        Wait.idle(500);
        d = ShadowDialog.getLatestDialog();
        p("ADD DIALOG " + Wait.texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.pridatButtonVyhledavani).performClick();
        Wait.idle(2000);
        p("AFTER ADD " + Wait.texts(pa.getWindow().getDecorView()));
        p("CALLS " + b.calls);
        Intent n; while ((n = shadowOf(pa).getNextStartedActivity()) != null) p("started " + n);
        // favourites
        pa.findViewById(R.id.oblibenyButtonVyhledavani).performClick();
        Wait.idle(1500);
        p("favs count " + sl.getCount() + " " + Wait.texts(pa.findViewById(R.id.layoutVyhledavaniPlaylist)));
        pa.findViewById(R.id.topButtonVyhledavani).performClick();
        Wait.idle(1500);
        p("top count " + sl.getCount() + " " + Wait.texts(pa.findViewById(R.id.layoutVyhledavaniPlaylist)));
        sl.performItemClick(null, 1, 0);
        Wait.idle(500);
        d = ShadowDialog.getLatestDialog();
        p("TOP DIALOG " + Wait.texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.pridatOdebratFavs).performClick();
        Wait.idle(1500);
        p("AFTER FAV " + Wait.texts(pa.getWindow().getDecorView()) + PreferenceManager.getDefaultSharedPreferences(pa).getString("mojeOblibene", "?"));
        pa.findViewById(R.id.oblibenyButtonVyhledavani).performClick();
        Wait.idle(1500);
        p("favs count " + sl.getCount() + " " + Wait.texts(pa.findViewById(R.id.layoutVyhledavaniPlaylist)));
        p("SENT " + com.google.android.gms.wearable.MessageApi.SENT.size());
    }
}
