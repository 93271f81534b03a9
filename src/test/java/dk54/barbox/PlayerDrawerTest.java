/*
 * Robolectric tests that drive the venue player's drawer against a stub backend, which is started
 * fresh before each test. They check both the player's screen and the state the stub venue
 * records. Each test opens the player through AdminSteps.player, acts through its views and the
 * latest alert dialog, and waits for asynchronous work with Wait.until or Wait.idle. The field p
 * keeps the player so that tearDown can shut down its PubNub client.
 */
package dk54.barbox;

import static dk54.barbox.AdminSteps.MAIL;
import static dk54.barbox.AdminSteps.PASS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.devspark.appmsg.AppMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import backend.StubBackend;

/** A2 and DJ mode: the player's drawer: DJ mode, the subscription check, password, log, settings screens, logout. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDrawerTest {
    StubBackend b;
    StubBackend.Venue v;
    /**
     * Stays null if a test fails before opening the player, which is why tearDown checks it.
     */
    PlaylistAdminActivity p;

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        v = b.venue(MAIL);
        v.presence = 1;
    }

    @After
    public void tearDown() {
        if (p != null) p.pubnub.shutdown();
    }

    /**
     * Robolectric keeps only the most recently shown AlertDialog here, so each test calls this
     * right after the click that opens the dialog it wants.
     */
    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Cancelling every AppMsg after the match clears the screen, so a later notice check cannot
     * pass on a stale notice.
     */
    void notice(int text) {
        Wait.until(() -> AdminSteps.screen(p).contains(p.getString(text)));
        AppMsg.cancelAll();
    }

    @Test
    public void djModePausesThePlayerAndLeavingItSwitchesItOff() {
        p = AdminSteps.player();
        AdminSteps.play(p);
        p.findViewById(R.id.buttonDjModAdmin).performClick();
        // Confirms the DJ mode prompt; the player should pause before the DJ screen starts.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(500);
        assertFalse(AdminSteps.plays(p));
        // The player starts DJmodActivity for a result, and the test builds that activity from the
        // same intent.
        ShadowActivity.IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(DJmodActivity.class.getName(), started.intent.getComponent().getClassName());
        DJmodActivity dj = Robolectric.buildActivity(DJmodActivity.class, started.intent).setup().get();
        Wait.until(() -> v.djmod.equals("1"));
        // the DJ's end button closes the screen; back in the player, DJ mode goes off
        ((ViewGroup) dj.findViewById(R.id.djmodText).getParent()).getChildAt(2).performClick();
        assertTrue(dj.isFinishing());
        // Robolectric does not return results between activities by itself, so the test hands
        // RESULT_CANCELED back to the player as the closed DJ screen would.
        shadowOf(p).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Wait.until(() -> v.djmod.equals("0"));
        // play goes on from where it stopped and on into the next track
        p.findViewById(R.id.playButtonPlayer).performClick();
        Wait.idle(1000);
        assertTrue(AdminSteps.plays(p));
        Wait.idle(40000);
        // Track 101 follows 108 in the stub queue; the check also waits for the cross-fade to
        // finish, so plays() reads the settled player.
        Wait.until(() -> "101".equals(p.idSongCoPraveHraje) && !p.delamFade);
        assertTrue(AdminSteps.plays(p));
    }

    @Test
    public void anEndedSubscriptionPausesThePlayerAndLeadsToTheAccountPage() {
        // two-minute tracks: the check falls outside a cross-fade
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, StubHost.MEDIA_PREPARE_MS));
        p = AdminSteps.player();
        AdminSteps.play(p);
        // Set only after playback starts, so the ended subscription is caught by the periodic
        // check while playing.
        v.days = 0;
        // the check runs about once a minute while the player runs
        Wait.idle(50000);
        Wait.until(() -> dialog() != null && dialog().isShowing()
                && shadowOf(dialog()).getMessage().toString().equals(p.getString(R.string.need_buy_license)));
        assertFalse(AdminSteps.plays(p));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(200);
        Intent i = AdminSteps.started(p, WebViewSettings.class);
        assertEquals(MAIL, i.getStringExtra("mujMail"));
        // The default of true makes the assert fail if the extra is missing.
        assertFalse(i.getBooleanExtra("chciZadatKartu", true));
    }

    @Test
    public void changePasswordSendLogSettingsScreensAndLogout() throws Exception {
        p = AdminSteps.player();
        // The token from login; the settings screen must later get a different token that the stub
        // has issued.
        String token = p.getIntent().getStringExtra("hesloAdminPriPrihlaseni");
        // The wrong old password must leave the password as it is (heslo_still_same); only the
        // second round, with PASS, may change it (heslo_changed).
        for (String old : new String[]{"wrong", PASS}) {
            p.findViewById(R.id.buttonZmenHeslo).performClick();
            AlertDialog d = dialog();
            // The dialog's first EditText takes the old password and the second the new one.
            java.util.List<android.widget.EditText> f = AdminSteps.fields(d.getWindow().getDecorView(), new ArrayList<>());
            f.get(0).setText(old);
            f.get(1).setText("nove456");
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            notice(old.equals(PASS) ? R.string.heslo_changed : R.string.heslo_still_same);
        }
        assertEquals("nove456", v.password);
        // XLog writes the log on its own thread: the upload starts once it has written all it was given, and the
        // clock stands still until the upload is done, so that no tick makes the log longer than the length sent.
        java.io.File log = new java.io.File(p.getFilesDir(), "xlog/bug.log");
        Wait.until(log::exists);
        long size;
        do {
            // Reads the size, waits 200 ms and repeats until two readings match, so the log has
            // stopped growing before the upload is sent.
            size = log.length();
            Thread.sleep(200);
        } while (size != log.length());
        p.findViewById(R.id.buttonSendLog).performClick();
        AlertDialog d = dialog();
        AdminSteps.fields(d.getWindow().getDecorView(), new ArrayList<>()).get(0).setText("it skips");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (com.androidnetworking.common.ANRequest.pending() > 0) Thread.sleep(10);
        notice(R.string.sendbug_ans);
        // The report must start with the typed text and a bracket that does not open with 0, so an
        // upload that carried no log fails the assert.
        assertTrue(v.bugs.toString(), v.bugs.get(0).startsWith("it skips (") && !v.bugs.get(0).startsWith("it skips (0 "));
        // the drawer's settings screens get the session
        p.findViewById(R.id.buttonNastaveniDva).performClick();
        Intent i = AdminSteps.started(p, AdminSettingsDva.class);
        assertEquals(MAIL, i.getStringExtra("mailAdminPriPrihlaseni"));
        assertFalse(token.equals(i.getStringExtra("hesloAdminPriPrihlaseni")));
        // The settings screen gets a fresh token that the stub venue knows, not the one from
        // login.
        assertTrue(v.tokens.contains(i.getStringExtra("hesloAdminPriPrihlaseni")));
        p.findViewById(R.id.buttonRadiaAdmin).performClick();
        // The radio and offline-song screens are started for a result; only their request codes
        // are checked here.
        assertEquals(15692, shadowOf(p).getNextStartedActivityForResult().requestCode);
        p.findViewById(R.id.offlineSongyButton).performClick();
        assertEquals(19999, shadowOf(p).getNextStartedActivityForResult().requestCode);
        p.ukazPlaylisty(null);
        assertEquals(MAIL, AdminSteps.started(p, CustomPlaylistSections.class).getStringExtra("mailAdminPriPrihlaseni"));
        // back asks before logging out
        p.onBackPressed();
        // On the back prompt, the negative button is the one that logs out.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.idle(200);
        assertTrue(AdminSteps.started(p, MainActivity.class).getBooleanExtra("logOutAdmin", false));
        assertTrue(p.isFinishing());
        // The empty default makes the assert fail if logout never wrote the preference.
        assertEquals("NE", AdminSteps.prefs().getString("jsemAdmin", ""));
    }
}
