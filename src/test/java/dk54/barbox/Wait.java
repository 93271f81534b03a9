package dk54.barbox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidnetworking.common.ANRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the paused main looper while the backend answers on OkHttp's threads: the clock moves in fixed
 * steps (the player's timers repost forever, so nothing runs "all"), and after each step the requests sent so far
 * are let answer before the clock moves on.
 */
public final class Wait {

    private Wait() {
    }

    /** Moves the clock by steps of 100 ms until the condition holds; fails after 15 s of real time. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            step(100);
        }
    }

    /** Moves the clock by the given time in steps of 100 ms, letting network answers arrive in between. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            step(100);
        }
    }

    private static void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        long end = System.currentTimeMillis() + 5000;
        try {
            do {
                Thread.sleep(ANRequest.pending() == 0 ? 10 : 5);
                if (ANRequest.pending() == 0) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } while (ANRequest.pending() > 0 && System.currentTimeMillis() < end);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews (buttons included) below a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
