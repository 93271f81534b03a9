package dk54.barbox;

import static dk54.barbox.AdminSteps.MAIL;
import static dk54.barbox.AdminSteps.PASS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

/** A2: the venue player's playback: queue head first, radio between guest songs, cross-fade, watchdog, offline. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    StubBackend b;
    StubBackend.Venue v;
    PlaylistAdminActivity p;
    final List<ShadowMediaPlayer> media = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        b = StubHost.start();
        v = b.venue(MAIL);
        v.presence = 1;
        ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer s) -> media.add(s));
    }

    @After
    public void tearDown() {
        if (p != null) p.pubnub.shutdown();
    }

    long count(String call) {
        return b.calls.stream().filter(c -> c.startsWith(call + " ")).count();
    }

    static DataSource source(String uri) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri));
    }

    String playingId() {
        return p.idSongCoPraveHraje;
    }

    @Test
    public void playsTheQueueHeadPausesAndCrossFadesToTheNextThenRadio() {
        v.queue.remove(2);
        p = AdminSteps.player();
        assertTrue(AdminSteps.screen(p).contains("►|Zimní světla|Lina Mráz|1.|Boiler Room"));
        AdminSteps.play(p);
        assertEquals("108", playingId());
        Wait.until(() -> b.calls.stream().anyMatch(c -> c.startsWith("savePlayedS") && c.contains("idSong=108")));
        p.findViewById(R.id.pauseButtonPlayer).performClick();
        Wait.idle(1000);
        assertFalse(AdminSteps.plays(p));
        int at = p.exoP1 != null ? (int) p.getCurrentPositionExo1() : (int) p.getCurrentPositionExo2();
        Wait.idle(2000);
        assertEquals(at, p.exoP1 != null ? (int) p.getCurrentPositionExo1() : (int) p.getCurrentPositionExo2());
        p.findViewById(R.id.playButtonPlayer).performClick();
        Wait.idle(1000);
        assertTrue(AdminSteps.plays(p));
        // the next song waits in the preload buffer, downloaded to a file
        Wait.until(() -> p.bufferIds.contains("101"));
        String file = p.getFilesDir() + "/buffer_101";
        assertTrue(new java.io.File(file).length() > 0);
        // next: the track fades out while the next one fades in on the other player, from the buffer
        p.findViewById(R.id.nextButtonPlayer).performClick();
        Wait.idle(3500);
        assertEquals("101", playingId());
        assertNotNull(p.exoP1);
        assertNotNull(p.exoP2);
        ShadowMediaPlayer out = media.get(0), in = media.get(media.size() - 1);
        assertEquals(source(file), in.getDataSource());
        assertTrue(out.getLeftVolume() > 0.15 && out.getLeftVolume() < 0.85);
        assertTrue(in.getLeftVolume() > 0.15 && in.getLeftVolume() < 0.85);
        Wait.idle(4000);
        assertTrue(p.exoP1 == null ^ p.exoP2 == null);
        assertEquals(1f, in.getLeftVolume(), 0.01);
        // the finished head left the queue
        assertEquals(1, v.queue.size());
        assertEquals("101", v.queue.get(0).id);
        // 101 runs to its end: the queue is empty, the radio follows with its cover and labels
        Wait.idle(40000);
        Wait.until(() -> p.radioON && !p.delamFade);
        assertTrue(p.radioIds.contains(playingId()));
        assertEquals(0, v.queue.size());
        assertEquals(playingId(), v.radioSong);
        String title = b.songs.get(playingId()).title;
        assertTrue(AdminSteps.screen(p).contains(p.getString(R.string.song) + ":  " + title));
    }

    @Test
    public void aGuestSongCutsInOnTheRadioAndAChangedSectionReloadsTheRadio() {
        v.queue.clear();
        p = AdminSteps.player();
        AdminSteps.play(p);
        assertTrue(p.radioON);
        String radio = playingId();
        assertTrue(p.radioIds.contains(radio));
        // a guest adds a song: the change message makes the player fetch the queue and fade over to it
        v.queue.add(new StubBackend.Entry("112", "dev-x", "0"));
        b.publish(MAIL, "zmena");
        Wait.until(() -> "112".equals(playingId()) && !p.delamFade);
        assertFalse(p.radioON);
        assertEquals(radio, v.radioSong);
        // the radio comes back after the guest song, which leaves the queue
        Wait.idle(45000);
        Wait.until(() -> p.radioON && !p.delamFade);
        assertTrue(v.queue.isEmpty());
        // the venue's timer moves to another section (whole days of the one not in force now): the play report
        // answers it and the radio list reloads
        int next = p.praveHrajuZeSekce == 2 ? 1 : 2;
        for (StubBackend.Day d : v.timer) {
            d.end1 = next == 2 ? "07:00" : "77:00";
            d.end2 = "77:00";
        }
        long before = count("savePlayedS"), loads = count("getBBRT");
        p.findViewById(R.id.nextButtonPlayer).performClick();
        Wait.until(() -> count("savePlayedS") > before);
        Wait.until(() -> count("getBBRT") > loads);
        assertEquals(next, p.praveHrajuZeSekce);
    }

    @Test
    public void aStalledTrackFallsToTheOfflineSongsAndTheHeadIsTriedAgainAfter() {
        ShadowMediaPlayer.MediaInfo stalled = new ShadowMediaPlayer.MediaInfo(StubHost.MEDIA_DURATION_MS, StubHost.MEDIA_PREPARE_MS);
        stalled.scheduleBufferUnderrunAtOffset(10000, 30000);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(source(b.baseUrl() + "media/108.wav"))
                ? stalled : new ShadowMediaPlayer.MediaInfo(StubHost.MEDIA_DURATION_MS, StubHost.MEDIA_PREPARE_MS));
        AdminSteps.prefs().edit().putString("stringSongyOffline", "/music/one.mp3;,;,;/music/two.mp3").commit();
        p = AdminSteps.player();
        AdminSteps.play(p);
        assertEquals("108", playingId());
        // the position stops at 10 s: after four seconds the watchdog gives the track up for the offline songs
        Wait.until(() -> p.offlineLabel.isShown());
        Wait.until(() -> AdminSteps.plays(p) && !p.delamFade);
        assertEquals(source("/music/one.mp3"), media.get(media.size() - 1).getDataSource());
        assertEquals(3, v.queue.size());
        // at the end of the offline song the queue head is tried online again
        Wait.idle(45000);
        Wait.until(() -> !p.offlineLabel.isShown() && AdminSteps.plays(p));
        assertEquals("108", playingId());
    }

    @Test
    public void withTheBackendUnreachableAndNoOfflineSongsThePlayerOffersTheirSettings() {
        p = AdminSteps.player();
        AdminSteps.prefs().edit().putString("api_endpoint_stage", "http://127.0.0.1:9/api/").commit();
        p.findViewById(R.id.playButtonPlayer).performClick();
        Wait.until(() -> p.alertOffline != null && p.alertOffline.isShowing());
        assertFalse(AdminSteps.plays(p));
        p.alertOffline.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(200);
        android.content.Intent i = org.robolectric.Shadows.shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(NastaveniOfflineSongu.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void aRadioOfTwoTracksPlaysAndBuffersBoth() {
        // all songs but two banned: the radio list has two tracks; the preload and its clean-up go round them
        for (String id : b.songs.keySet()) if (!id.equals("101") && !id.equals("102")) v.banSongs.add(id);
        v.queue.clear();
        p = AdminSteps.player();
        assertEquals(2, p.radioIds.size());
        AdminSteps.play(p);
        assertTrue(p.radioON);
        Wait.until(() -> p.bufferIds.containsAll(p.radioIds));
        Wait.idle(6000);
        assertTrue(AdminSteps.plays(p));
    }

    @Test
    public void withNoRadioTracksAGuestSongStillPlaysAndIsBufferedAfter() {
        // all songs banned: no radio tracks and an empty queue; play only tells so, and a guest song then plays
        v.banSongs.addAll(b.songs.keySet());
        v.queue.clear();
        p = AdminSteps.player();
        p.findViewById(R.id.playButtonPlayer).performClick();
        Wait.until(() -> AdminSteps.screen(p).contains(p.getString(R.string.no_internet)));
        v.queue.add(new StubBackend.Entry("112", "dev-x", "0"));
        v.queue.add(new StubBackend.Entry("113", "dev-y", "0"));
        b.publish(MAIL, "zmena");
        Wait.until(() -> "112".equals(playingId()) && !p.delamFade);
        Wait.until(() -> p.bufferIds.contains("113"));
        Wait.idle(6000);
        assertTrue(AdminSteps.plays(p));
    }

    @Test
    public void closingThePlayerReleasesItsTrack() {
        MainActivity m = AdminSteps.main();
        AdminSteps.logIn(m, MAIL, PASS);
        ActivityController<PlaylistAdminActivity> c = Robolectric.buildActivity(PlaylistAdminActivity.class,
                AdminSteps.started(m, PlaylistAdminActivity.class)).setup();
        p = c.get();
        Wait.until(() -> p.radiaJsouVPohodeStahly && p.pocetStahnutiPlaylistu == 0 && !p.praveStahujiPlaylist);
        AdminSteps.play(p);
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, media.get(media.size() - 1).getState());
    }
}
