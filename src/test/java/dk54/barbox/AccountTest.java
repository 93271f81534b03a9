/*
 * Robolectric tests for two account screens, each run against a stub backend started fresh for the
 * test. The first test shadows WebView.postUrl to capture the login post, and checks which page
 * WebViewSettings loads for each combination of extras. The second walks NastaveniAdmin through
 * showing, saving, changing the card, cancelling the subscription and deleting the account,
 * checking the backend's state after each step. The helpers find buttons by their visible text and
 * use Wait to poll until asynchronous answers arrive.
 */
package dk54.barbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.braintreepayments.api.BraintreePaymentActivity;
import com.devspark.appmsg.AppMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import backend.StubBackend;

/** A9: the account screens the player's drawer opens (accountSettingsTapped): WebViewSettings and NastaveniAdmin. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String MAIL = "ucho@bar.example", TOKEN = "tok-ucho";
    StubBackend b;
    StubBackend.Venue v;
    SharedPreferences pref;

    /** Keeps what the WebView is asked to post (the host's WebView posts nothing). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the test can read them after the activity is built. They hold the last post
         * and are not reset between pages.
         */
        static String url, body;

        @Implementation
        protected void postUrl(String u, byte[] data) {
            url = u;
            // The body is decoded as UTF-8 so its form encoding can be compared as text.
            body = new String(data, StandardCharsets.UTF_8);
        }
    }

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        v = b.venue(MAIL);
        v.tokens.add(TOKEN);
        // commit writes synchronously, so the preferences are stored before any activity is built.
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        pref.edit().putString("cesticka", b.cesta()).putString("jsemAdmin", "ANO").commit();   // as the login answer gave them
    }

    /** Clicks the button that shows this text. */
    static boolean click(View view, String text) {
        // Searches the view tree depth-first and clicks the first TextView whose text matches
        // exactly. performClick returns false when no click listener is set, and the search then
        // moves on to later views.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    static String texts(Activity a) {
        return Wait.texts(a.getWindow().getDecorView()).toString();
    }

    static WebView page(String mail, String pass, boolean card) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewSettings.class)
                .putExtra("mujMail", mail).putExtra("mojeHeslo", pass).putExtra("chciZadatKartu", card);
        // setup() runs create, start and resume, so the page has already been requested when the
        // WebView is returned.
        return Robolectric.buildActivity(WebViewSettings.class, i).setup().get().findViewById(R.id.webview);
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void webViewSettingsLoadsTheCardPageThePartnerPageOrPostsTheLogin() {
        WebView w = page(MAIL, TOKEN + "&x=1", false);
        assertEquals("https://www.venue.example/prihlaseni.php", PostingWebView.url);
        // The password "tok-ucho&x=1" arrives as "tok-ucho%26x%3D1" and "@" as "%40". Both fields
        // are form-encoded, so the "&" in the password cannot start a new field.
        assertEquals("compName=ucho%40bar.example&compPass=tok-ucho%26x%3D1", PostingWebView.body);
        assertTrue(w.getSettings().getJavaScriptEnabled());
        w = page("jagermeister", "", false);
        // This mail with an empty password loads the partner page and posts no login.
        assertEquals("https://partner.venue.example", shadowOf(w).getLastLoadedUrl());
        w = page(MAIL, "", true);   // as CustomPlaylistsActivity asks for a card
        assertEquals("https://venue.example/newdesign/playlistyNovy.php?mailBB=ucho@bar.example&zeme=CZ&android=ANO", shadowOf(w).getLastLoadedUrl());
        // A false answer means the WebView loads the link itself instead of handing it off.
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://venue.example/next"));
    }

    @Test
    public void nastaveniAdminShowsSavesChangesTheCardCancelsAndDeletes() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NastaveniAdmin.class)
                .putExtra("mujMail", MAIL).putExtra("mojeHeslo", TOKEN).putExtra("chciZadatKartu", false);
        NastaveniAdmin a = Robolectric.buildActivity(NastaveniAdmin.class, i).setup().get();
        // The account details arrive asynchronously, so the test waits for the name field before
        // reading any field.
        Wait.until(() -> a.textNazev.getText().length() > 0);
        assertEquals("U Zlatého ucha " + MAIL + " UchoGuest", a.textNazev.getText() + " " + a.textMail.getText() + " " + a.textMac.getText());
        assertEquals(View.VISIBLE, a.findViewById(R.id.osaIntergram).getVisibility());   // a Czech venue

        // another venue's e-mail: refused, then a new name saved
        a.textMail.setText("kotva@bar.example");
        assertTrue(click(a.getWindow().getDecorView(), "Save"));
        Wait.until(() -> texts(a).contains("This e-mail cannot be used."));
        // Removes the sticky alert so it does not stay on screen through the next steps.
        AppMsg.cancelAll();
        a.textMail.setText(MAIL);
        a.textNazev.setText("U Ucha");
        click(a.getWindow().getDecorView(), "Save");
        Wait.until(() -> v.name.equals("U Ucha"));
        Wait.until(() -> texts(a).contains("Ok"));

        // the card: the drop-in answers unpaid, nothing changes; paid, the card is set
        assertTrue(card(a, null) == null);
        assertFalse(v.card);
        assertFalse(b.calls.toString().contains("zmenKartuCustomer"));
        assertEquals(Activity.RESULT_OK, (int) card(a, "nonce-1"));
        Wait.until(() -> v.card);
        assertTrue(b.calls.toString().contains("nonce=nonce-1"));

        click(a.getWindow().getDecorView(), "Cancel subscription");
        Wait.until(() -> !v.card);

        click(a.getWindow().getDecorView(), "Delete account");
        answer(AlertDialog.BUTTON_POSITIVE);   // "Back"
        // The positive button keeps the account, so the venue still exists.
        assertTrue(b.venue(MAIL) != null);
        click(a.getWindow().getDecorView(), "Delete account");
        answer(AlertDialog.BUTTON_NEGATIVE);   // "Delete"
        Wait.until(a::isFinishing);
        assertEquals(null, b.venue(MAIL));
        assertEquals("NE", pref.getString("jsemAdmin", ""));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("logOutAdmin", false));
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Wait.idle(200);
    }

    /** "Change card": the drop-in (request 12333) runs and its answer comes back; returns its result code, null when canceled. */
    Integer card(NastaveniAdmin a, String nonce) {
        click(a.getWindow().getDecorView(), "Change card");
        // Waits until the click has queued an activity started for result.
        Wait.until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(12333, started.requestCode);
        if (nonce != null) BraintreePaymentActivity.payNextWith(nonce);
        // The drop-in is built from the exact intent the screen started. Its result code and
        // intent are then fed back through receiveResult, which delivers them to the screen's
        // onActivityResult.
        BraintreePaymentActivity drop = Robolectric.buildActivity(BraintreePaymentActivity.class, started.intent).setup().get();
        shadowOf(a).receiveResult(started.intent, shadowOf(drop).getResultCode(), shadowOf(drop).getResultIntent());
        // Lets any request started by the result run before the caller checks the backend.
        Wait.idle(500);
        return shadowOf(drop).getResultCode() == Activity.RESULT_CANCELED ? null : shadowOf(drop).getResultCode();
    }
}
