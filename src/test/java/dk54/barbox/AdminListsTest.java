package dk54.barbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AdminListsTest {
    static final String MAIL = "ucho@bar.example", TOKEN = "tok-ucho";
    StubBackend b;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        b.venue(MAIL).tokens.add(TOKEN);
    }

    @Test
    public void explore() {
        StubBackend.Venue v = b.venue(MAIL);
        v.waiting.add(new StubBackend.Waiting("106", "dev-a"));
        v.waiting.add(new StubBackend.Waiting("113", "dev-b"));
        v.banSongs.add("102");
        v.banArtists.add("24");
        v.white.add("109");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AdminSettingsDva.class)
                .putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", TOKEN);
        AdminSettingsDva a = Robolectric.buildActivity(AdminSettingsDva.class, i).setup().get();
        Wait.idle(2000);
        System.out.println("TEXTS " + Wait.texts(a.getWindow().getDecorView()));
        System.out.println("CALLS " + b.calls);
    }
}
