package dk54.barbox;

import android.content.Context;
import android.preference.PreferenceManager;

import com.androidnetworking.common.ANRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.StubBackend;

/**
 * Points the app at the stand-in backend (stubs/java/backend) for tests and the start. start() runs the
 * backend once per JVM on 127.0.0.1 (a free port), sends PubNub's requests to it (http.proxyHost/Port;
 * 127.0.0.1 stays direct), and on every call puts the backend's state back to its seed, writes the app's
 * backend preferences and registers Robolectric media info for the media the app plays (the backend's
 * media URLs and the local files made from them). Call it before MainActivity starts, in each test.
 * HTTPS to the backend needs the JVM's javax.net.ssl.trustStore* settings (the pom's surefire argLine).
 */
public final class StubHost {

    public static final int MEDIA_DURATION_MS = 60000;
    public static final int MEDIA_PREPARE_MS = 100;

    private static StubBackend backend;

    private StubHost() {
    }

    public static synchronized StubBackend start() throws Exception {
        if (backend == null) {
            backend = new StubBackend();
            backend.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + backend.port());
        for (int i = 0; i < 500 && ANRequest.pending() > 0; i++) {
            Thread.sleep(10); // an earlier test's requests answer before the state goes back to its seed
        }
        backend.reset();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_endpoint", backend.apiUrl())
                .putString("api_endpoint_stage", backend.apiUrl())
                .putString("skripty_endpoint", backend.skriptyUrl())
                .commit();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, MEDIA_PREPARE_MS));
        return backend;
    }
}
