package dk54.barbox;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.elvishew.xlog.XLog;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two ExoPlayer instances alternate to crossfade tracks. The player fading in releases the other
 * when its fade ends, so after a fade only the new player remains.
 */
public class PlaylistAdminActivity extends AppCompatActivity {

    ExoPlayer exoP1; //nová inštácia prvého playera, ostatne chovajú sa rovnako
    ExoPlayer exoP2;
    MediaCodecAudioTrackRenderer audioRenderer1;
    MediaCodecAudioTrackRenderer audioRenderer2;
    PlayerControl plC1;
    PlayerControl plC2;
    ImageView playButton;
    ImageView pauseButton;
    ImageView nextButton;
    float progressHodnota;
    TextView offlineLabel;
    boolean delamFade;
    boolean kliknutoPause;
    boolean jePause;
    int fadeouttime;
    SharedPreferences mojePref;
    CountDownTimer cdt1;
    CountDownTimer cdt2;
    CountDownTimer cdt1out;
    CountDownTimer cdt2out;
    private String mojeHeslo;
    private String mujMail;
    boolean vlozeniNaPosledniChvili;
    boolean hrajeTedExo1; //bud hrá exo1 alebo exo2
    boolean radioON;

    public void hrajPlayerJedna(String url, final String timeHraje) {
        XLog.e("START PLAYER 1");
        // Returns without starting playback when exo1 is marked playing or still exists. Instead,
        // both players are released and the buttons re-enabled.
        if (hrajeTedExo1 || !jeExo1Null()) { //exo1 uz hrá alebo existuje - vynuluj oba playery
            vynulujExo1(true);
            vynulujExo2(true);
            return;
        }
        hrajeTedExo1 = true;
        // One renderer, 1000 ms buffered before playback starts and 5000 ms after a rebuffer.
        exoP1 = ExoPlayer.Factory.newInstance(1, 1000, 5000);
        DefaultAllocator allocator = new DefaultAllocator(5000);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(getBaseContext(), null, "userAgent");

        // Requests a 5,000,000-byte buffer made of 5000-byte allocator segments, which is about
        // 1000 segments.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(url), dataSource, allocator, 500 * 10000);
        audioRenderer1 = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT );

        exoP1.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                XLog.e("exo1 state changed:" + playbackState);
                // Callbacks can still arrive after vynulujExo1 has released and nulled exoP1.
                if (jeExo1Null()) {
                    return;
                }
                if (exoP1.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                    XLog.e("exo1 buffer:" + playbackState);

                }
                if (exoP1.getPlaybackState() == ExoPlayer.STATE_PREPARING) {
                    XLog.e("exo1 PREPARING:" + playbackState);
                }
                if (exoP1.getPlaybackState() == ExoPlayer.STATE_READY) {
                    XLog.e("exo1 reeady:" + playbackState);
                }
                if (exoP1.getPlaybackState() == ExoPlayer.STATE_IDLE) {
                    XLog.e("exo1 idle:" + playbackState);
                }
                // A finished track releases exo1 and re-enables the next and pause buttons.
                if (exoP1.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                    XLog.e("exo1 ended:" + playbackState);
                    vynulujExo1(true);
                }
            }

            @Override
            public void onPlayWhenReadyCommitted() { //play/pause fires play/pause over here
                XLog.e("exo1 on play");
                if (jeExo1Null()) {
                    return;
                }
                // playPauseNovyPlayer sets kliknutoPause before toggling playback, so this commit
                // is a user pause or resume and not a new track. The first such commit only marks
                // the pause. The next one clears jePause and skips the fade, so a resumed track
                // keeps its volume.
                if (kliknutoPause && !jePause) {
                    jePause = true;
                    kliknutoPause = false;
                    return;
                }
                kliknutoPause = false;
                if (jePause) {
                    jePause = false;
                } else {
                    // Any other commit is a fresh start: the volume drops to 0 and rises over
                    // fadeouttime. nextNovyPlayer clears jePause, so an incoming player always
                    // takes this path.
                    zmenHlasitostExoP1(0f);
                    udelejPlayerFadeInPlayer1();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Log.e("er", "exo1 error:" + e + "/////" + e.hashCode());
                XLog.e("exo1 error:" + e);
                // exo1 is released before the next track is requested.
                vynulujExo1(true);
                if(hrajeTedExo1) { //hraje exo1 ale pride error znamena to ze sa ma prehrat exo2
                    // The message must match this exact string. Only this case clears
                    // hrajeTedExo1, and the two urlSkladbyParse calls differ in their first and
                    // last flags.
                    if (e.getMessage().equals("com.google.android.exoplayer.extractor.ExtractorSampleSource$UnrecognizedInputFormatException: None of the available extractors (WebmExtractor, FragmentedMp4Extractor, Mp4Extractor, Mp3Extractor, AdtsExtractor, TsExtractor, FlvExtractor, OggExtractor, PsExtractor, WavExtractor) could read the stream.")) {
                        hrajeTedExo1 = false;
                        urlSkladbyParse(false, "", false, 2,true, radioON, megaVyjimkaPoMazaniPlaylist,true);

                    } else {
                        urlSkladbyParse(true, "", false, 2,true, radioON, megaVyjimkaPoMazaniPlaylist,false);
                    }
                }

            }
        });
        plC1 = new PlayerControl(exoP1);
        exoP1.prepare(audioRenderer1);
        exoP1.setPlayWhenReady(true); //spustí prehávanie hnéď ked spraví buffer
    }
    public boolean hrajeExo1() {
        if (jeExo1Null()) {
            return false;
        }
        if (plc1isPlaying()) {
            return true;
        } else {
            return false;
        }
    }
    public boolean hrajeExo2() {
        if (jeExo2Null()) {
            return false;
        }
        if (plc2isPlaying()) {
            return true;
        } else {
            return false;
        }
    }
    public boolean jeExo1Null() {
        return exoP1 == null;
    }
    public boolean jeExo2Null() {
        return exoP2 == null;
    }
    public boolean plc1isPlaying() {
        if (plC1 == null) {
            return false;
        }
        if (plC1.isPlaying()) {
            return true;
        } else {
            return false;
        }
    }
    public boolean plc2isPlaying() {
        if (plC2 == null) {
            return false;
        }
        if (plC2.isPlaying()) {
            return true;
        } else {
            return false;
        }
    }

    public float getCurrentPositionExo1() {
        if (jeExo1Null()) {
            return 0;
        }
        return exoP1.getCurrentPosition();
    }
    public float getCurrentPositionExo2() {
        if (jeExo2Null()) {
            return 0;
        }
        return exoP2.getCurrentPosition();
    }
    public float getDurationExo1() {
        if (jeExo1Null()) {
            return 0;
        }
        return exoP1.getDuration();
    }
    public float getDurationExo2() {
        if (jeExo2Null()) {
            return 0;
        }
        return exoP2.getDuration();
    }

    /**
     * Requires exoP1 and audioRenderer1 to be set; callers check jeExo1Null first.
     */
    public void zmenHlasitostExoP1(float hlasitost) {
        exoP1.sendMessage(audioRenderer1, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, hlasitost);
    }
    public void zmenHlasitostExoP2(float hlasitost) {
        exoP2.sendMessage(audioRenderer2, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, hlasitost);
    }
    public float progressExo1() {
        // Progress in thousandths: 30000 ms of 120000 ms gives 250. With no player both values are
        // 0, so the result is NaN.
        return ((getCurrentPositionExo1() / getDurationExo1()) * 1000.0f);
    }public float progressExo2() {
        return ((getCurrentPositionExo2() / getDurationExo2()) * 1000.0f);
    }

    public void nextNovyPlayer(int i) {
        XLog.e("nextP:" + i);
        if (delamFade) { //pokial kliknem next v strede fadu
            return;
        }
        jePause = false;
        // The player still allocated is the one playing, and exo2 is assumed when exo1 is null.
        if (jeExo1Null()) {
            udelejPlayerFadeOutPlayer2(false, 1);
        } else {
            udelejPlayerFadeOutPlayer1(false, 1);
        }
    }
    public void playPauseNovyPlayer() {
        progressHodnota = 0;
        if (delamFade) {
            return;
        }
        // Set before the toggle so that onPlayWhenReadyCommitted treats the resulting commit as a
        // pause or resume.
        kliknutoPause = true;
        if (jeExo1Null()) { //hraje player2
            if (plc2isPlaying()) {
                playButton.setEnabled(true);
                pauseButton.setEnabled(false);
                plC2.pause();
            } else {
                playButton.setEnabled(false);
                pauseButton.setEnabled(true);
                plC2.start();
            }
        } else { //hraje player1
            if (plc1isPlaying()) {
                playButton.setEnabled(true);
                pauseButton.setEnabled(false);
                plC1.pause();
            } else {
                playButton.setEnabled(false);
                pauseButton.setEnabled(true);
                plC1.start();
            }
        }
    }

    public void udelejPlayerFadeInPlayer1() {
        cdt1 = new CountDownTimer(fadeouttime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With fadeouttime 3000, 2400 ms left gives 0.2. Ticks need not land on 0 ms left,
                // so onFinish sets exactly 1.
                float zmenenaHlasitostDon1 = 1-(float)millisUntilFinished/fadeouttime; //from 0 to 1
                if (!jeExo1Null()) {
                    zmenHlasitostExoP1(zmenenaHlasitostDon1);
                }
            }

            @Override
            public void onFinish() {
                cdt1 = null;
                XLog.e("fadein finish1");

                pokudJeOfflineAlertTakVyhod();

                if (!jeExo1Null()) {
                    zmenHlasitostExoP1(1f); //teraz by mala hlasitost byt 1
                }
                vynulujExo2(true); //a teraz vynuluj ten druhy
            }
        }.start();
    }

    public void udelejPlayerFadeInPlayer2() {
        cdt2 = new CountDownTimer(fadeouttime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                float zmenenaHlasitostDon2 = 1- (float)millisUntilFinished/ fadeouttime; //from 0 to 1
                if (!jeExo2Null()) {
                    zmenHlasitostExoP2(zmenenaHlasitostDon2);
                }
            }

            @Override
            public void onFinish() {
                cdt2 = null;
                XLog.e("fadein finish2");

                pokudJeOfflineAlertTakVyhod();

                if (!jeExo2Null()) {
                    zmenHlasitostExoP2(1f);
                }
                vynulujExo1(true); //vynuluj exoP1
            }
        }.start();
    }

    public void udelejPlayerFadeOutPlayer1(boolean nemamPredstavu, int i) {
        // Unless nemamPredstavu is set, the next track is requested before the fade starts; player
        // 1 passes 1 and player 2 passes 0.
        if(!nemamPredstavu) {
            urlSkladbyParse(false, "", true, 1,true, radioON, megaVyjimkaPoMazaniPlaylist,false);
        }
        cdt1out = new CountDownTimer(fadeouttime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Falls from 1 to 0, for example 0.8 with 2400 of 3000 ms left. The player is not
                // released here; the other player's fade-in releases it when it finishes.
                float zmenenaHlasitostHore1 = (float) millisUntilFinished / fadeouttime;
                if (!jeExo1Null()) {
                    zmenHlasitostExoP1(zmenenaHlasitostHore1);
                }
            }

            @Override
            public void onFinish() {
                if (!jeExo1Null()) {
                    zmenHlasitostExoP1(0f);
                }
                vlozeniNaPosledniChvili = false;
                cdt1out = null;
            }
        }.start();
        XLog.e("player1 fo" + i);
    }
    public void udelejPlayerFadeOutPlayer2(boolean nemamPredstavu, int i) {
        if(!nemamPredstavu) {
            urlSkladbyParse(false, "", true, 0,true, radioON, megaVyjimkaPoMazaniPlaylist,false);
        }
        cdt2out = new CountDownTimer(fadeouttime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                float zmenenaHlasitostHore2 = (float) millisUntilFinished / fadeouttime;
                if (!jeExo2Null()) {
                    zmenHlasitostExoP2(zmenenaHlasitostHore2);
                }
            }

            @Override
            public void onFinish() {
                if (!jeExo2Null()) {
                    zmenHlasitostExoP2(0f);
                }
                vlozeniNaPosledniChvili = false;
                cdt2out = null;
            }
        }.start();
        XLog.e("player2 fo" + i);
    }

    public void vynulujExo1(boolean vypniTlacidla) {
        XLog.e("vynuluj out1");
        if (vypniTlacidla) {
            XLog.e("vynulujExo1 true");
            delamFade = false;
            nextButton.setEnabled(true);
            pauseButton.setEnabled(true);
        }
        if (!jeExo1Null()) {
            // Stop comes before release. Only the fade-in timer is cancelled; a running fade-out
            // timer keeps ticking and relies on its null checks.
            exoP1.stop();
            exoP1.release();
        }
        if (cdt1 != null) {
            cdt1.cancel();
        }
        cdt1 = null;
        exoP1 = null;
        plC1 = null;
        audioRenderer1 = null;
        // Clearing idSongPraveDohral lets checkDeadSongs delete the finished song's file.
        idSongPraveDohral = "";
    }

    public void vynulujExo2(boolean vypniTlacidla) {
        XLog.e("vynuluj out2");
        if (vypniTlacidla) {
            XLog.e("vynulujExo2 true");
            delamFade = false;
            nextButton.setEnabled(true);
            pauseButton.setEnabled(true);
        }
        if (!jeExo2Null()) {
            exoP2.stop();
            exoP2.release();
        }
        if (cdt2 != null) {
            cdt2.cancel();
        }
        cdt2 = null;
        exoP2 = null;
        plC2 = null;
        audioRenderer2 = null;
        idSongPraveDohral = "";
    }

    String idSongCoPraveHraje = "";
    int radioSongHraje = 0;
    /**
     * Parallel lists indexed by buffer slot, where a null bufferData entry marks a free slot.
     * nowBuffer holds the ids currently downloading.
     */
    List<String> bufferData, bufferIds, nowBuffer, bufferTitles, bufferArtists, bufferGenres, bufferArtistIds, bufferAlbumIds, bufferDurations, bufferImages;
    List<String> songyIds;
    List<String> radioIds;
    List<String> frontaToDelete;
    boolean megaVyjimkaPoMazaniPlaylist, domazavamSongy;
    int celkemBuffer = 0;
    /**
     * Deletes queued songs one at a time: the next request starts only after the previous one
     * succeeds. On error the id stays in frontaToDelete and domazavamSongy stays true, and
     * preloadTracks restarts the chain.
     */
    public void domazFrontuSong(final String idSong) {
        domazavamSongy = true;
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "eraseS")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idSong)
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                frontaToDelete.remove(idSong);
                if(frontaToDelete.size()>0) {
                    domazFrontuSong(frontaToDelete.get(0));
                } else {
                    domazavamSongy = false;
                }
            }

            @Override
            public void onError(ANError anError) {

            }
        });
    }
    String idSongPraveDohral = "";
    public void preloadTracks() {
        if(frontaToDelete.size()>0) {
            domazFrontuSong(frontaToDelete.get(0));
        }
        checkDeadSongs(); //zmaže mrtve pesnicky z buffra
        XLog.e("preload tracks");

        // Starts at most one download per call, for the first song not yet buffered. Queue songs
        // are also skipped while playing; radio songs are skipped only if already buffered.
        for (int i = 0; i < bufferData.size(); i++) {

            if (i < songyIds.size()) { //pridaj do buffra frontu pesniek
                if (!bufferIds.contains(songyIds.get(i)) && !idSongCoPraveHraje.equals(songyIds.get(i))) {
                    putIntoBuffer(songyIds.get(i), true);
                    break;
                }
            } else if (radioIds.size() > 0) { //vklada radio
                // Radio positions start right after the queue. Example: 2 queued songs, radio at 8
                // of 10 and slot 5 give 8 + 3 = 11, which wraps to 1.
                int c = (radioSongHraje + (i - songyIds.size()));
                if (c > radioIds.size() - 1) { //pretecenie za koniec radia - pokracuj od zaciatku
                    c = radioSongHraje + (i - songyIds.size()) - radioIds.size();
                }
                //vkladaj song ten aky je v radiu
                String id = radioIds.get(c);
                if (!bufferIds.contains(id)) {
                    putIntoBuffer(id, true);
                    break;
                }
            }

        }
    }

    /**
     * Free slots are checked before the request, after the metadata arrives and after the download
     * ends, because other downloads may fill slots meanwhile. No slot is reserved during the
     * download; the file goes into whichever slot is free when it completes.
     */
    public void putIntoBuffer(final String id, final boolean skusDruhyraz) {
        XLog.e("preload put into buffer");
        int slot = vyberCisloBuffer();
        if (slot < 0) {
            return;
        }
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "infoSA")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", id)
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                String url = response.optString("url", null);

                //vycucanie info o songe
                String idc = "";
                String artistc = "";
                String artist_kodc = "";
                String genrec = "";
                String album_kodc = "";
                String durationc = "";
                String titlec = "";
                String imagec = "";
                // Fields are read in order, and the first missing key aborts the rest, leaving the
                // later fields as "".
                try {
                    idc = response.getString("id");
                    artistc = response.getString("artist");
                    artist_kodc = response.getString("artist_kod");
                    album_kodc = response.getString("album_kod");
                    genrec = response.getString("genre");
                    durationc = response.getString("duration");
                    titlec = response.getString("title");
                    imagec = response.getString("image");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String idSC = idc;
                final String titleC = titlec;
                final String autorSC = artistc;
                final String genreSC = genrec;
                final String autorSidC = artist_kodc;
                final String albumSidC = album_kodc;
                final String imgURLC = imagec;
                final String durationC = durationc;

                int slot = vyberCisloBuffer();
                if (slot < 0) {
                    return;
                }
                if (url == null) {
                    return;
                }
                // The loop only confirms that a free slot exists; i is unused, and the slot is
                // picked when the download completes.
                for (int i = 0; i < bufferData.size(); i++) {
                    if (bufferData.get(i) == null) {
                        // nowBuffer holds the ids being downloaded, so a second request for the
                        // same song stops here instead of fetching it twice. Every download
                        // outcome removes the id again.
                        if (nowBuffer.contains(idSC)) { //ak uz stahuje tento song do bufra, skonci
                            return;
                        }
                        nowBuffer.add(idSC);

                        // checkDeadSongs deletes the file under this same buffer_ name.
                        final String filename = "buffer_" + idSC;
                        String fileURL = getFilesDir().toString() + "/";
                        final String cesta = fileURL + filename;

                        AndroidNetworking.download(url, fileURL, filename)
                                .setPriority(Priority.MEDIUM)
                                .setPercentageThresholdForCancelling(5) //cancelling is only possible while less than 5% is downloaded
                                .build()
                                .startDownload(new DownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        celkemBuffer++;
                                        XLog.e("celkembuffer:" + celkemBuffer);

                                        int slot = vyberCisloBuffer();
                                        // celkemBuffer has already counted this download even
                                        // though its file is deleted here.
                                        if (slot < 0) { //prazdnych slotov je menej ako novych piesni na stiahnutie
                                            smazSoubor(filename);
                                            nowBuffer.remove(idSC);
                                            return;
                                        }
                                        bufferData.set(slot, cesta); //zapises do slotu adresu skladby
                                        bufferIds.set(slot, idSC);
                                        bufferTitles.set(slot, titleC);
                                        bufferArtists.set(slot, autorSC);
                                        bufferGenres.set(slot, genreSC);
                                        bufferArtistIds.set(slot, autorSidC);
                                        bufferAlbumIds.set(slot, albumSidC);
                                        bufferImages.set(slot, imgURLC);
                                        bufferDurations.set(slot, durationC);
                                        nowBuffer.remove(idSC); //hotov stahovat tento song
                                    }

                                    @Override
                                    public void onError(ANError error) {
                                        nowBuffer.remove(idSC);
                                    }
                                });
                        return;
                    }
                }
            }

            @Override
            public void onError(ANError error) {
                // A failed metadata request is retried once; the retry passes false, so it does
                // not retry again.
                if (skusDruhyraz) { //skusi to este raz
                    putIntoBuffer(id, false);
                }
            }
        });
    }
    /**
     * Returns the lowest slot whose bufferData entry is null, or -1 when all slots are full.
     */
    public int vyberCisloBuffer() {
        for (int i = 0; i < bufferData.size(); i++) {
            if (bufferData.get(i) == null) {
                return i;
            }
        }
        return -1;
    }

    public void checkDeadSongs() {
        for (int i = 0; i < bufferIds.size(); i++) {

            // The song that just ended is also kept, until vynulujExo1 or vynulujExo2 clears
            // idSongPraveDohral.
            if (bufferIds.get(i).equals(idSongCoPraveHraje) && !offlineLabel.isShown()) { //prave hrajuci song nemaz, ak nie je offline
                continue; //preskoc tento song
            }
            if (bufferIds.get(i).equals(idSongPraveDohral)) {
                continue; //preskoc tento song
            }

            if (bufferData.get(i) == null) {
                continue; //nic nepotrebne chodis mazat lebo tam nic nie je
            }
            int n1 = radioSongHraje + 1;
            if (radioSongHraje + 1 >= radioIds.size()) {
                n1 = radioSongHraje + 1 - radioIds.size();
            }
            int n2 = radioSongHraje + 2;
            if (radioSongHraje + 2 >= radioIds.size()) {
                n2 = radioSongHraje + 2 - radioIds.size();
            }
            int n3 = radioSongHraje + 3;
            if (radioSongHraje + 3 >= radioIds.size()) {
                n3 = radioSongHraje + 3 - radioIds.size();
            }
            int n4 = radioSongHraje + 4;
            if (radioSongHraje + 4 >= radioIds.size()) {
                n4 = radioSongHraje + 4 - radioIds.size();
            }
            int n5 = radioSongHraje + 5;
            if (radioSongHraje + 5 >= radioIds.size()) {
                n5 = radioSongHraje + 5 - radioIds.size();
            }


            int c = (radioSongHraje);
            if (radioSongHraje >= radioIds.size()) {
                c = 0;
            }

            // Each index wraps at most once. The lookups stay in range only while radioIds is
            // non-empty and radioSongHraje + 5 is below twice its size. Example: 10 radio ids with
            // radioSongHraje 8 give indexes 8, 9, 0, 1, 2, 3.
            String[] s = {radioIds.get(c), radioIds.get(n1), radioIds.get(n2), radioIds.get(n3), radioIds.get(n4), radioIds.get(n5)};
            List<String> downBuffer = new ArrayList<>();
            int poradi = 0;
            int pp = 0;
            // Example: 2 queued songs with the radio at 3 give q0, q1, r3, r4, r5, r6.
            while (poradi < 6) { //najprv songy z fronty, zvysok doplni radio
                if (songyIds.size() <= poradi) {
                    downBuffer.add(s[pp]);
                    pp++;
                } else {
                    downBuffer.add(songyIds.get(poradi));
                }
                poradi++;
            }

            XLog.e("down buffer" + downBuffer.toString());
            XLog.e("down buffer ids " + bufferIds.toString());
            //ak song nie je medzi siestimi najblizsimi, zmaz ho z buffra
            if (!downBuffer.contains(bufferIds.get(i)) && bufferData.get(i) != null) {
                // Deleting frees the slot: bufferData goes to null so vyberCisloBuffer can reuse
                // it. The id becomes "" rather than null, so the equals calls above keep working.
                smazSoubor("buffer_" + bufferIds.get(i));
                bufferData.set(i, null);
                bufferIds.set(i, "");

            }
        }
    }


}
