package dk54.barbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps of the admin's jobs shared by the admin tests: the login dialog of the screens' drawers, the screens it
 * opens, the player's state.
 */
final class AdminSteps {

    static final String MAIL = "ucho@bar.example", PASS = "ucho123";

    private AdminSteps() {
    }

    /** The drawer's Admin button (MainActivity, PlaylistActivity, TopSongsActivity), then the login dialog filled in. */
    static void logIn(Activity a, String mail, String pass) {
        a.findViewById(R.id.buttonAdminHlavniMenu).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> f = fields(d.getWindow().getDecorView(), new ArrayList<>());
        f.get(0).setText(mail);
        f.get(1).setText(pass);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static List<EditText> fields(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Waits for the app to start the given screen from an activity, skipping others started meanwhile. */
    static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        Wait.until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** MainActivity once its start-up checks are done (its Wi-Fi check runs 1.2 s after the start, in real time). */
    static MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 2500;
        Wait.until(() -> System.currentTimeMillis() > end);
        return m;
    }

    /** MainActivity, the admin's login, and the player screen it opens, with its first downloads done. */
    static PlaylistAdminActivity player() {
        MainActivity m = main();
        logIn(m, MAIL, PASS);
        return open(started(m, PlaylistAdminActivity.class));
    }

    static PlaylistAdminActivity open(Intent i) {
        PlaylistAdminActivity p = Robolectric.buildActivity(PlaylistAdminActivity.class, i).setup().get();
        Wait.until(() -> p.radiaJsouVPohodeStahly && p.pocetStahnutiPlaylistu == 0 && !p.praveStahujiPlaylist);
        return p;
    }

    /** The play button, then the wait until a track plays and its fade-in has finished. */
    static void play(PlaylistAdminActivity p) {
        p.findViewById(R.id.playButtonPlayer).performClick();
        Wait.until(() -> (p.hrajeExo1() || p.hrajeExo2()) && !p.delamFade);
    }

    static boolean plays(PlaylistAdminActivity p) {
        return p.hrajeExo1() || p.hrajeExo2();
    }

    /** The view whose content description is the given text (the remote's play and pause buttons). */
    static View described(View v, CharSequence text) {
        if (text.equals(v.getContentDescription())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = described(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String screen(Activity a) {
        return String.join("|", Wait.texts(a.getWindow().getDecorView()));
    }
}
