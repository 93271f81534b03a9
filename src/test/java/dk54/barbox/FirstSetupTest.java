package dk54.barbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class FirstSetupTest {
    static final String MAIL = "ucho@bar.example", TOKEN = "tok-ucho";
    StubBackend b;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        b.venue(MAIL).tokens.add(TOKEN);
    }

    @Test
    public void explore() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrvotniNastaveni.class)
                .putExtra("mailAdminPriPrihlaseni", MAIL).putExtra("hesloAdminPriPrihlaseni", TOKEN);
        PrvotniNastaveni a = Robolectric.buildActivity(PrvotniNastaveni.class, i).setup().get();
        Wait.idle(2000);
        System.out.println("TEXTS " + Wait.texts(a.getWindow().getDecorView()));
        System.out.println("CALLS " + b.calls);
        System.out.println("DIM w=" + a.width + " sed=" + a.sedmina + " m=" + a.marginHorniHlavni + " bar=" + a.vyskaObdelnikaHodnota + " b1=" + a.bublina1.getLeft()+"/"+a.bublina1.getWidth()+"/"+a.bublina1.getTop() + " b2=" + a.bublina2.getLeft() + " b3=" + a.bublina3.getLeft() + " ok=" + a.okNeboDokoncit.isEnabled());
        for (int s = 1; s <= 3; s++) {
            Button bb = s == 1 ? a.bublina1 : s == 2 ? a.bublina2 : a.bublina3;
            if (s == 2) { /* dialog copy? */ }
            bb.performClick();
            Wait.idle(300);
            android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing()) { System.out.println("DIALOG"); d.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick(); Wait.idle(300);}
            Intent n = shadowOf(a).getNextStartedActivityForResult().intent;
            NastaveniDen den = Robolectric.buildActivity(NastaveniDen.class, n).setup().get();
            Wait.idle(500);
            System.out.println("DEN " + Wait.texts(den.getWindow().getDecorView()));
            ListView lr = den.findViewById(R.id.listRadios);
            int r = s == 2 ? 1 : 0; lr.performItemClick(lr.getChildAt(r), r, 0);
            den.onBackPressed();
            shadowOf(a).receiveResult(n, shadowOf(den).getResultCode(), shadowOf(den).getResultIntent());
            Wait.idle(1000);
            System.out.println("AFTER " + s + " " + Wait.texts(a.getWindow().getDecorView()) + " b3=" + (a.bublina3 == null ? "-" : a.bublina3.getLeft()));
        }
        System.out.println("CALLS " + b.calls);
        System.out.println("FIN " + a.isFinishing());
    }
}
