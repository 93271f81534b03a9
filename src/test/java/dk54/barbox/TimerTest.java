package dk54.barbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    static final String MAIL = "ucho@bar.example", TOKEN = "tok-ucho";
    StubBackend b;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        b.venue(MAIL).tokens.add(TOKEN);
    }

    @Test
    public void explore() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CasovacZanru.class)
                .putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", TOKEN);
        CasovacZanru a = Robolectric.buildActivity(CasovacZanru.class, i).setup().get();
        Wait.idle(2000);
        System.out.println("TEXTS " + Wait.texts(a.getWindow().getDecorView()));
        System.out.println("CALLS " + b.calls);
        System.out.println("DIM w=" + a.width + " h=" + a.height + " ab=" + a.heightActionBar + " sb=" + a.getStatusBarHeight() + " sed=" + a.sedmina + " m=" + a.marginHorniHlavni + " bar=" + a.vyskaObdelnikaHodnota + " p1=" + a.poziceJedna[0] + " p2=" + a.poziceDva[0]);
        System.out.println("LBL " + a.casJedna.get(1).getTop() + " " + a.zeleny.get(0).getTop()+ " rel " + a.rel.getHeight()+ " " + a.rel.getTop());
    }
}
