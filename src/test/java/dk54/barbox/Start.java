package dk54.barbox;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app in its host (README: "Start"). Starts the stand-in backend, points the app at it,
 * starts MainActivity through its lifecycle, lets the first loads answer, opens the venue list with the
 * toolbar's venue item as a user does, prints the screen's texts and writes a PNG of the screen to
 * target/barbox-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Start {

    @Test
    public void start() throws Exception {
        StubHost.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView venues = activity.findViewById(R.id.listViewSeznamBaru);
        Wait.until(() -> venues.getAdapter() != null);
        shadowOf(activity).clickMenuItem(R.id.menu_vyber);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 10; frame++) { // the drawers slide as frames are drawn
            screen.draw(new Canvas(bitmap));
            Wait.idle(100);
        }
        System.out.println("Screen texts: " + Wait.texts(screen));
        String file = "target/barbox-start.png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen image: " + file);
    }
}
