/*
 * Robolectric tests of the admin login as started from MainActivity, PlaylistActivity and
 * TopSongsActivity, using the AdminSteps helpers against the stub backend. A successful login
 * stores the session and launches PlaylistAdminActivity with the mail, the token and
 * prvniPrihlaseni. Whether the player then opens PrvotniNastaveni depends on that prvniPrihlaseni
 * value. The player opened by a test is kept in p so tearDown can shut down its pubnub client.
 */
package dk54.barbox;

import static dk54.barbox.AdminSteps.MAIL;
import static dk54.barbox.AdminSteps.PASS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StubBackend;

/** A1: the admin's login from the drawers of MainActivity, TopSongsActivity and PlaylistActivity. */
@RunWith(RobolectricTestRunner.class)
public class AdminLoginTest {
    StubBackend b;
    /**
     * Set only by the tests that open the player; tearDown needs it to stop pubnub.
     */
    PlaylistAdminActivity p;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
    }

    @After
    public void tearDown() {
        if (p != null) p.pubnub.shutdown();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void wrongThenRightPasswordOpensThePlayerWhichStartsTheFirstSetup() {
        MainActivity m = AdminSteps.main();
        AdminSteps.logIn(m, MAIL, "wrong");
        Wait.until(() -> AdminSteps.screen(m).contains(m.getString(R.string.not_logged_in)));
        // A wrong password leaves jsemAdmin at "NE".
        assertEquals("NE", prefs().getString("jsemAdmin", ""));
        AdminSteps.logIn(m, MAIL, PASS);
        Wait.until(() -> AdminSteps.screen(m).contains(m.getString(R.string.logged_in)));
        Intent i = AdminSteps.started(m, PlaylistAdminActivity.class);
        String token = i.getStringExtra("hesloAdminPriPrihlaseni");
        // The token handed to the player is one the backend issued, and it is also saved as
        // prihlaseniHeslo.
        assertTrue(b.venue(MAIL).tokens.contains(token));
        assertEquals("ANO", prefs().getString("jsemAdmin", ""));
        assertEquals(token, prefs().getString("prihlaseniHeslo", ""));
        assertEquals(MAIL, i.getStringExtra("mailAdminPriPrihlaseni"));
        // no player has been seen at this venue yet: the player opens the first-time setup
        assertEquals("0", i.getStringExtra("prvniPrihlaseni"));
        p = AdminSteps.open(i);
        Intent setup = AdminSteps.started(p, PrvotniNastaveni.class);
        assertEquals(MAIL, setup.getStringExtra("mailAdminPriPrihlaseni"));
        assertEquals(token, setup.getStringExtra("hesloAdminPriPrihlaseni"));
        assertTrue(AdminSteps.screen(p).contains("Zimní světla"));
    }

    @Test
    public void forgotPasswordChecksTheEmailFormatBeforeAsking() {
        MainActivity m = AdminSteps.main();
        String[] answers = {m.getString(R.string.forgot_pass_response_wrong), m.getString(R.string.forgot_pass_response_ok)};
        String[] mails = {"ucho-at-bar", MAIL};
        // The first pass uses an address without an @, and the second a valid one; each pass
        // expects its own answer on screen.
        for (int k = 0; k < 2; k++) {
            String mail = mails[k], answer = answers[k];
            m.findViewById(R.id.buttonAdminHlavniMenu).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            Wait.idle(100);
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // AdminSteps.fields gathers the dialog's text fields; the first one takes the address.
            AdminSteps.fields(d.getWindow().getDecorView(), new java.util.ArrayList<>()).get(0).setText(mail);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Wait.until(() -> AdminSteps.screen(m).contains(answer));
            com.devspark.appmsg.AppMsg.cancelAll(); // the admin taps the notice away
        }
        // the badly formed address never reached the backend
        assertEquals(1, b.venue(MAIL).passwordResets.size());
        // Only the valid address produced a reset request.
        assertEquals(1, b.calls.stream().filter(c -> c.startsWith("posliMailResetHeslo")).count());
    }

    @Test
    public void topSongsAndPlaylistScreensLogInToo() {
        // A presence of 7 shows the venue has had a player, which comes back as prvniPrihlaseni
        // "7".
        b.venue(MAIL).presence = 7;
        // The device starts as a signed-in guest, so PlaylistActivity opens with the admin login
        // in its drawer.
        prefs().edit().putString("prihlaseniMail", MAIL).putString("prihlaseniHeslo", "gk-ucho").putString("jsemAdmin", "NE").commit();
        PlaylistActivity pa = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        AdminSteps.logIn(pa, MAIL, "wrong");
        Wait.until(() -> AdminSteps.screen(pa).contains(pa.getString(R.string.not_logged_in)));
        AdminSteps.logIn(pa, MAIL, PASS);
        assertEquals(MAIL, AdminSteps.started(pa, PlaylistAdminActivity.class).getStringExtra("mailAdminPriPrihlaseni"));
        MainActivity m = AdminSteps.main();
        m.findViewById(R.id.buttonTopSongsHlavniMenu).performClick();
        TopSongsActivity t = Robolectric.buildActivity(TopSongsActivity.class, AdminSteps.started(m, TopSongsActivity.class)).setup().get();
        // The mail typed in upper case still logs in, and the intent carries MAIL in lower case.
        AdminSteps.logIn(t, MAIL.toUpperCase(), PASS);
        Intent i = AdminSteps.started(t, PlaylistAdminActivity.class);
        assertEquals(MAIL, i.getStringExtra("mailAdminPriPrihlaseni"));
        assertEquals("7", i.getStringExtra("prvniPrihlaseni"));
        p = AdminSteps.open(i);
        // a venue that has had a player skips the first-time setup
        for (Intent s; (s = shadowOf(p).getNextStartedActivity()) != null; ) {
            assertFalse(s.toString(), s.getComponent().getClassName().endsWith("PrvotniNastaveni"));
        }
    }
}
