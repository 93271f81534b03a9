package dk54.barbox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;
import com.elvishew.xlog.XLog;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistAdminActivity extends AppCompatActivity {


    SharedPreferences mojePref;

    ListView listview;
    GridView gridview;
    List<String> songyIds;

    int radioSongHraje = 0;
    List<String> radioIds;


    ExoPlayer exoP2;
    MediaCodecAudioTrackRenderer audioRenderer2;


    /**
     * Set while a song change is in progress; see urlSkladbyParse.
     */
    boolean delamFade;
    boolean posilamSiOSongu;
    boolean radioON;
    /**
     * True while player 1 is the active player; it decides which player takes the next track.
     */
    boolean hrajeTedExo1;
    String idSongCoPraveHraje = "";
    String idSongPraveDohral = "";
    String DurationSongCoPraveHraje = "";
    String AlbumIdSongCoPraveHraje = "";
    String idArtistSongyCoHraje = "";
    String nazevArtistSongyCoHraje = "";
    String genreIdSongyCoHraje = "";

    JSONObject aktualniRadioJSON;


    TextView radioSongNazevView;
    TextView radioSongArtistView;
    ImageView coverImage;

    RelativeLayout layoutAdmin;

    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    ImageView nextButton;
    ImageView pauseButton;
    ImageView playButton;

    TextView radioGenreLabel;
    TextView offlineLabel;

    boolean megaVyjimkaPoMazaniPlaylist;

    int aktualniSongaOffline = 0;

    boolean zahraloMeneNez20procent;


    /**
     * Parallel lists, all indexed by position in bufferIds.
     */
    List<String> bufferData;
    List<String> bufferIds;
    List<String> bufferTitles;
    List<String> bufferArtists;
    List<String> bufferAlbumIds;
    List<String> bufferArtistIds;
    List<String> bufferImages;
    List<String> bufferDurations;
    List<String> bufferGenres;


    boolean isTV;


    private String mojeHeslo;
    private String mujMail;

    Drawable x;

    ImageView jagerImage;

    boolean jePause;
    boolean kliknutoPause;

    PlayerControl plC2;
    boolean odeslanDoCelkoveDatabaze;
    TextView infoText;


    /**
     * The admin mail and password are passed on to the DJ mode activity as extras.
     */
    public void chciZapnoutDjMod() {
        Intent j = new Intent(getApplicationContext(), DJmodActivity.class);
        j.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        j.putExtra("mailAdminPriPrihlaseni", mujMail);
        j.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
        startActivity(j);
    }


    public void nahodPlayerZnova(final float zmenaHlasitostiOPolovinu) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {


        super.onConfigurationChanged(newConfig);


        // The radio views are removed before being re-added, since a view that still has a parent
        // cannot be added again. pridejRadio also sends the id to the database again on each
        // rebuild.
        if (radioON) {

            odeberRadio();
            if (aktualniRadioJSON != null) {
                pridejRadio(aktualniRadioJSON);
            }
        }


    }


    private int _getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void pridejRadio(final JSONObject volanaSongy) {

        // Kept so onConfigurationChanged can rebuild the views for the new orientation.
        aktualniRadioJSON = volanaSongy;

        String title = "";
        String artist = "";
        String artistKod = "";
        String id = "";
        String duration = "";
        String imageURL = "";
        String albumKod = "";
        String genre = "";


        // getString throws on the first missing key. That field and every field read after it keep
        // "". For example, with no "title" the id stays "" and "" is what gets sent to the
        // database.
        try {
            title = volanaSongy.getString("title");
            artist = volanaSongy.getString("artist");
            id = volanaSongy.getString("id");
            duration = volanaSongy.getString("duration");
            imageURL = volanaSongy.getString("image");
            albumKod = volanaSongy.getString("album_kod");
            genre = volanaSongy.getString("genre");
            artistKod = volanaSongy.getString("artist_kod");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        posliRadioSongDoDatabaze(id);

        final String titlefinal = title;
        final String artistfinal = artist;
        final String idfinal = id;


        final String finalImageURL = imageURL;
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int width = screenSize.x;
        int height = screenSize.y;
        int leftDesk = 25;
        int leftHor = 25;
        int pomocnaLeft = 10;
        int coverLeft = 0;
        // v portrait jsou popisky pod coverem, ktery ma sirku displeje
        int topGenre = width + 50;
        // Portrait example with width 1080: the cover is 1080x1080 and label tops are 1130, 1175
        // and 1220.
        int radioSongLabelTop = topGenre + 45;
        int radioArtistLabelTop = radioSongLabelTop + 45;
        int coverTop = 25;

        if (_getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

            // v landscape jsou popisky vedle coveru, ktery ma vysku displeje
            coverLeft = height;
            // Landscape example with height 720: the cover is 720x720 at the left, labels start at
            // x 725 with tops 50, 95 and 140, and the jager image gets a left margin of 695.
            coverTop = (coverLeft + 5);
            pomocnaLeft = (coverLeft - 25);
            topGenre = 50;
            radioSongLabelTop = 95;
            radioArtistLabelTop = 140;
            leftDesk = coverTop;
            leftHor = coverTop;

        } else {
            coverLeft = width;
        }

        DurationSongCoPraveHraje = duration;
        AlbumIdSongCoPraveHraje = albumKod;
        idArtistSongyCoHraje = artistKod;


        RelativeLayout.LayoutParams centerHor = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams centerDesk = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams centerDesk2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams centerDeskCover = new RelativeLayout.LayoutParams(
                coverLeft, coverLeft);


        radioSongArtistView.setText(getString(R.string.artist) + ":  " + artist);

        radioSongNazevView.setText(getString(R.string.song) + ":  " + title);

        radioSongNazevView.setSingleLine(true);
        radioSongArtistView.setSingleLine(true);


        radioGenreLabel.setText(getString(R.string.genre) + " " + genre);


        centerHor.setMargins(leftDesk, topGenre, 0, 0);

        layoutAdmin.addView(radioSongNazevView, centerHor);


        centerDesk2.setMargins(leftHor, radioSongLabelTop, 0, 0);

        layoutAdmin.addView(radioSongArtistView, centerDesk2);

        centerDesk.setMargins(coverTop, radioArtistLabelTop, 0, 0);


        layoutAdmin.addView(radioGenreLabel, centerDesk);

        centerDeskCover.setMargins(0, 15, 0, 0);

        layoutAdmin.addView(coverImage, centerDeskCover);
        coverImage.setClickable(true);

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogKdyzKliknesNaRadio(idfinal, titlefinal, artistfinal);


            }
        });


        // The cover URL is loaded asynchronously by the shared ImageLoader with the activity's
        // display options.
        imageLoader.displayImage(finalImageURL, coverImage, options);


        // typBaru defaults to "0"; only "1" adds jagerImage, and odeberRadio removes it under the
        // same test.
        if (mojePref.getString("typBaru", "0").equals("1")) {

            RelativeLayout.LayoutParams jager = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            jager.setMargins(pomocnaLeft, 0, 0, 10);

            if (_getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                jager.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }


            jager.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutAdmin.addView(jagerImage, jager);

        }

    }


    /**
     * Must remove exactly the views pridejRadio adds; it is harmless when they are not attached.
     */
    public void odeberRadio() {
        layoutAdmin.removeView(radioSongArtistView);
        layoutAdmin.removeView(radioSongNazevView);
        layoutAdmin.removeView(radioGenreLabel);
        layoutAdmin.removeView(coverImage);

        if (mojePref.getString("typBaru", "0").equals("1")) {

            layoutAdmin.removeView(jagerImage);
        }

    }


    public void urlSkladbyParse(final boolean hrajOffline, final String natvrdoId, final boolean doublecheck, int zeKdeToVolam, boolean smazatSong, boolean puvodneRadioZapnute, boolean vyjimkaKMazaniPlaylistu, final boolean spatnasonga) {


        // delamFade guards against re-entry: while one song change is in progress, later calls
        // return at once. Every path that calls urlSkladbyParse again clears it first, or the
        // nested call would stop here.
        if (delamFade) {
            XLog.e("USP posilam o songu true");
            return;
        }

        delamFade = true;
        posilamSiOSongu = true;

        XLog.e("player USP/" + hrajOffline + "//" + natvrdoId + "/" + doublecheck + "/" + zeKdeToVolam);

        layoutAdmin.removeView(infoText);


        nextButton.setEnabled(false);
        pauseButton.setEnabled(false);
        playButton.setEnabled(false);


        if (hrajOffline) {
            // Preferences are read again here. Offline songs are stored as one string joined by
            // ";,;,;", and an empty string gives no songs.
            mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String stringSongyOffline = mojePref.getString("stringSongyOffline", "");
            final String[] offlineSongy = TextUtils.split(stringSongyOffline, ";,;,;");
            if (offlineSongy.length == 0) {
                ukazAlertOfflineSongy();
                return;
            }

            // The offline index wraps around: with 3 songs an index of 3 goes back to 0. It is
            // advanced after every offline play.
            if (aktualniSongaOffline > offlineSongy.length - 1) {
                aktualniSongaOffline = 0;
            }

            prehrajSkladbuParse(offlineSongy[aktualniSongaOffline], "off");
            aktualniSongaOffline++;

            posilamSiOSongu = false;

            offlineLabel.setVisibility(View.VISIBLE);
            offlineLabel.bringToFront();

            if (isTV) {
                gridview.setEnabled(false);
            } else {
                listview.setEnabled(false);
            }

        } else {

            // A track that played under 20% while the offline label is shown, with playlist songs
            // waiting, makes the method call itself with vyjimkaKMazaniPlaylistu true (source code
            // 19). That call skips this branch and plays the playlist head, so the retry happens
            // only once.
            if (offlineLabel.isShown() && zahraloMeneNez20procent) {
                if (songyIds.size() > 0) {

                    megaVyjimkaPoMazaniPlaylist = true;
                    if (!vyjimkaKMazaniPlaylistu) {
                        delamFade = false;
                        urlSkladbyParse(hrajOffline, natvrdoId, doublecheck, 19, smazatSong, puvodneRadioZapnute, megaVyjimkaPoMazaniPlaylist, spatnasonga);

                        return;
                    }
                }

            }

            offlineLabel.setVisibility(View.GONE);

            if (isTV) {
                gridview.setEnabled(true);
            } else {
                listview.setEnabled(true);
            }

            String songaprohrani = "";

            // Branch order decides the next song. A forced id (length over 1) or the playlist
            // exception plays the head. With no player at all, the head plays unless it was just
            // reported as a bad song. If radio was off, index 1 plays because the head is the song
            // that just finished. If radio was on, the head has not played yet. Otherwise radio
            // takes over.
            if ((vyjimkaKMazaniPlaylistu || natvrdoId.length() > 1) && songyIds.size() > 0) {
                radioON = false;
                songaprohrani = songyIds.get(0);

            } else if (jeExo1Null() && jeExo2Null() && songyIds.size() > 0 && !spatnasonga) {
                radioON = false;

                songaprohrani = songyIds.get(0);
                Log.e("error", "error je obenull");

            } else if (songyIds.size() > 1 && !puvodneRadioZapnute) {
                songaprohrani = songyIds.get(1);

                if (smazatSong) {

                    smazSong(0);
                }

            } else if (songyIds.size() > 0 && puvodneRadioZapnute) {
                radioON = false;
                songaprohrani = songyIds.get(0);

            } else {


                // With neither playlist nor radio songs, the user is only alerted and nothing
                // plays.
                if (radioIds.size() == 0) {
                    //radio prázdný a není net
                    hlaska(getString(R.string.no_internet), AppMsg.STYLE_ALERT);

                    return;
                }

                // The radio index wraps to the start and then advances one per pick: with 4 ids,
                // index 4 becomes 0.
                if (radioSongHraje > radioIds.size() - 1) {
                    //jsem na konci -> znovu od zacatku

                    radioSongHraje = 0;
                }

                // The finished head is removed only when radio was off before, matching the
                // index-1 branch.
                if (!puvodneRadioZapnute && songyIds.size() > 0 && smazatSong) {

                    smazSong(0);
                }

                songaprohrani = radioIds.get(radioSongHraje);
                radioSongHraje = (radioSongHraje + 1);


                radioON = true;

            }
            // If the pick is the same string object as the song now playing, the method retries
            // once with doublecheck false, so this check cannot recurse again. The radio index is
            // stepped back so the advance made above is undone.
            if (songaprohrani == idSongCoPraveHraje && !vyjimkaKMazaniPlaylistu && doublecheck) {
                XLog.e("player kontrola 1 " + songaprohrani + " - " + idSongCoPraveHraje);

                delamFade = false;

                if (radioON && radioSongHraje > 0) {
                    radioSongHraje = radioSongHraje - 1;
                }

                urlSkladbyParse(false, "", false, 9, false, puvodneRadioZapnute, vyjimkaKMazaniPlaylistu, spatnasonga);
                return;
            }

            megaVyjimkaPoMazaniPlaylist = false;

            idSongPraveDohral = idSongCoPraveHraje;
            idSongCoPraveHraje = songaprohrani;


            // The buffer lists are parallel: one index taken from bufferIds is read from every
            // list, so all of them must be added to and removed from together.
            if (bufferIds.contains(songaprohrani)) {
                int idxInBuffer = bufferIds.indexOf(songaprohrani);

                nazevArtistSongyCoHraje = bufferArtists.get(idxInBuffer);
                idArtistSongyCoHraje = bufferArtistIds.get(idxInBuffer);
                genreIdSongyCoHraje = bufferGenres.get(idxInBuffer);

                odeberRadio();

                if (radioON) {

                    JSONObject bufferObjekt = new JSONObject();


                    try {
                        bufferObjekt.put("title", bufferTitles.get(idxInBuffer));
                        bufferObjekt.put("artist", bufferArtists.get(idxInBuffer));
                        bufferObjekt.put("id", bufferIds.get(idxInBuffer));
                        bufferObjekt.put("genre", bufferGenres.get(idxInBuffer));
                        bufferObjekt.put("duration", bufferDurations.get(idxInBuffer));
                        bufferObjekt.put("image", bufferImages.get(idxInBuffer));
                        bufferObjekt.put("album_kod", bufferAlbumIds.get(idxInBuffer));
                        bufferObjekt.put("artist_kod", bufferArtistIds.get(idxInBuffer));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    pridejRadio(bufferObjekt);
                }

                prehrajSkladbuParse(bufferData.get(idxInBuffer), songaprohrani);
                posilamSiOSongu = false;
            } else {

                AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "infoSA")
                        .addBodyParameter("id", songaprohrani)
                        .addBodyParameter("mail", mujMail)
                        .addBodyParameter("heslo", mojeHeslo)
                        .addBodyParameter("isRS", radioON ? "1" : "0")
                        .setPriority(Priority.HIGH)
                        .setOkHttpClient(getFastHttpClient())
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {

                            @Override
                            public void onResponse(JSONObject JSON) {
                                Log.e("usp", "usp" + JSON);


                                // A response counts only with url, id, artist and artist_kod
                                // present; genre may stay null. Otherwise the radio index is
                                // stepped back and the same choice is retried with doublecheck
                                // true.
                                String url = JSON.optString("url", null);
                                String id = JSON.optString("id", null);
                                String artist = JSON.optString("artist", null);
                                String artist_kod = JSON.optString("artist_kod", null);
                                String genre = JSON.optString("genre", null);


                                if (url != null && id != null && artist != null && artist_kod != null) {


                                    nazevArtistSongyCoHraje = artist;
                                    idArtistSongyCoHraje = artist_kod;
                                    genreIdSongyCoHraje = genre;

                                    odeberRadio();

                                    if (radioON) {
                                        pridejRadio(JSON);

                                    }

                                    XLog.e("USP url: " + url);
                                    XLog.e("json string: " + JSON.toString());
                                    prehrajSkladbuParse(url, id);

                                    posilamSiOSongu = false;
                                } else {

                                    posilamSiOSongu = false;
                                    delamFade = false;

                                    if (radioON && radioSongHraje > 0) {
                                        radioSongHraje = radioSongHraje - 1;
                                    }


                                    urlSkladbyParse(hrajOffline, natvrdoId, true, 8, false, puvodneRadioZapnute, vyjimkaKMazaniPlaylistu, spatnasonga);

                                }


                            }

                            @Override
                            public void onError(ANError anError) {
                                Log.e("usp", "USP kontrola 2" + anError);
                                XLog.e("USP kontrola 2" + anError);
                                posilamSiOSongu = false;
                                delamFade = false;


                                // After a network error, one more online attempt is made with
                                // doublecheck false. If that attempt fails too, playback falls
                                // back to the offline songs.
                                if (doublecheck) {
                                    if (radioON && radioSongHraje > 0) {
                                        radioSongHraje = radioSongHraje - 1;
                                    }
                                    urlSkladbyParse(hrajOffline, natvrdoId, false, 7, false, puvodneRadioZapnute, vyjimkaKMazaniPlaylistu, spatnasonga);
                                } else {

                                    urlSkladbyParse(true, "", false, 6, false, puvodneRadioZapnute, vyjimkaKMazaniPlaylistu, spatnasonga);

                                }
                            }
                        });


            }
        }


    }

    public void prehrajSkladbuParse(final String url, String idSongy) {

        // These flags are reset for every new track.
        odeslanDoCelkoveDatabaze = false;
        zahraloMeneNez20procent = true;

        // The players alternate: while player 1 is playing, the next track goes to player 2, which
        // allows a fade between them.
        if (hrajeTedExo1) {
            hrajPlayerDva(url, idSongy);
        } else {
            hrajPlayerJedna(url, idSongy);
        }


    }


    /**
     * Fire-and-forget report: both the response and any error are ignored.
     */
    public void maybeBadSong(String idSongy) {

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "maybeBadSong")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("id", idSongy)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject JSON) {
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }


    public void hrajPlayerDva(final String hudba, final String idSongy) {


        XLog.e("START PLAYER 2 start");

        // Player 2 starts only when player 1 is the current one and player 2 is absent. In any
        // other state both players are reset and nothing is started here.
        if (!hrajeTedExo1 || !jeExo2Null()) {
            vynulujExo2(true);
            vynulujExo1(true);

            return;
        }

        hrajeTedExo1 = false;

        // One renderer, playback starts after 1000 ms of buffered audio, and 5000 ms are needed
        // after a rebuffer.
        exoP2 = ExoPlayer.Factory.newInstance(1, 1000, 5000);

        DefaultAllocator allocator = new DefaultAllocator(5000);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(getBaseContext(), null, "userAgent");


        // The buffer holds 5,000,000 bytes, taken from the allocator in 5000-byte pieces: 1000
        // pieces.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(hudba), dataSource, allocator, 5000000);
        audioRenderer2 = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

        exoP2.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean b, int i) {
                XLog.e("exo2 state changed:" + i);


                // Callbacks are ignored once jeExo2Null reports that player 2 has been cleared.
                if (jeExo2Null()) {
                    return;
                }

                if (exoP2.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                    XLog.e("exo2 buffer:" + i);
                }

                if (exoP2.getPlaybackState() == ExoPlayer.STATE_PREPARING) {
                    XLog.e("exo2 PREPARING:" + i);
                }

                if (exoP2.getPlaybackState() == ExoPlayer.STATE_READY) {
                    XLog.e("exo2 reeady:" + i);
                }

                if (exoP2.getPlaybackState() == ExoPlayer.STATE_IDLE) {
                    XLog.e("exo2 idle:" + i);

                }

                if (exoP2.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                    XLog.e("exo2 ended:" + i);
                    vynulujExo2(true);


                }


            }

            @Override
            public void onPlayWhenReadyCommitted() {
                XLog.e("exo2 on play");
                if (jeExo2Null()) {
                    return;
                }


                // A commit right after a pause click is the pause itself taking effect. A commit
                // while paused is the resume. Any other commit is a fresh start, so volume goes to
                // 0 before the fade-in.
                if (kliknutoPause && !jePause) {
                    jePause = true;
                    kliknutoPause = false;
                    return;
                }

                kliknutoPause = false;
                if (jePause) {
                    jePause = false; // to je ZRUSENI PAUSE
                } else {

                    zmenHlasitostExoP2(0);

                    udelejPlayerFadeInPlayer2();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Log.e("er", "exo2 error:" + e + "/////" + e.getMessage());
                XLog.e("exo2 error:" + e);

                vynulujExo2(true);
                // Recovery runs only while player 2 is the active player.
                if (!hrajeTedExo1) {

                    // The error is matched by its exact message text, so any change to that text
                    // sends the error to the offline branch instead. A stream no extractor can
                    // read is reported through maybeBadSong. hrajeTedExo1 is set back so the next
                    // track routes to player 2 again. spatnasonga true keeps the "no player"
                    // branch from choosing the same head again.
                    if (e.getMessage().equals("com.google.android.exoplayer.extractor.ExtractorSampleSource$UnrecognizedInputFormatException: None of the available extractors (WebmExtractor, FragmentedMp4Extractor, Mp4Extractor, Mp3Extractor, AdtsExtractor, TsExtractor, FlvExtractor, OggExtractor, PsExtractor, WavExtractor) could read the stream.")) {
                        // stream nejde precist -> nahlasit song jako mozna vadny a hrat dalsi


                        maybeBadSong(idSongCoPraveHraje);

                        hrajeTedExo1 = true;
                        urlSkladbyParse(false, "", false, 3, true, radioON, megaVyjimkaPoMazaniPlaylist, true);

                    } else {

                        urlSkladbyParse(true, "", false, 3, true, radioON, megaVyjimkaPoMazaniPlaylist, false);
                    }
                }


            }

        });

        plC2 = new PlayerControl(exoP2);
        exoP2.prepare(audioRenderer2);

        exoP2.setPlayWhenReady(true);


    }


}
