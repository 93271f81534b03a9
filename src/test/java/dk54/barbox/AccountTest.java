package dk54.barbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String MAIL = "ucho@bar.example", TOKEN = "tok-ucho";
    StubBackend b;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        b.venue(MAIL).tokens.add(TOKEN);
    }

    @Test
    public void exploreNa() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("cesticka", b.cesta()).commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NastaveniAdmin.class)
                .putExtra("mujMail", MAIL).putExtra("mojeHeslo", TOKEN).putExtra("chciZadatKartu", false);
        NastaveniAdmin a = Robolectric.buildActivity(NastaveniAdmin.class, i).setup().get();
        Wait.idle(3000);
        System.out.println("NA " + Wait.texts(a.getWindow().getDecorView()));
        a.zmenaKarty(null);
        Wait.idle(2000);
        System.out.println("NA2 " + Wait.texts(a.getWindow().getDecorView()) + shadowOf(a).peekNextStartedActivityForResult());
        System.out.println("CALLS " + b.calls);
    }

    @Test
    public void explore() {
        for (int k = 0; k < 3; k++) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewSettings.class)
                    .putExtra("mujMail", k == 1 ? "jagermeister" : MAIL).putExtra("mojeHeslo", TOKEN).putExtra("chciZadatKartu", k == 0);
            WebViewSettings a = Robolectric.buildActivity(WebViewSettings.class, i).setup().get();
            WebView w = a.findViewById(R.id.webview);
            System.out.println("WV " + a.getSupportActionBar().getTitle() + " " + shadowOf(w).getLastLoadedUrl() + " " + w.getUrl() + " " + w.getSettings().getJavaScriptEnabled());
        }
    }
}
