package dk54.barbox;

import android.app.AlertDialog;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elvishew.xlog.XLog;
import com.google.android.exoplayer.ExoPlayer;
import com.pubnub.api.Pubnub;
import dk54.lib.SSLSocketOkHttp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class PlaylistAdminActivity extends AppCompatActivity
{
    TextView offlineLabel;
    AlertDialog alertOffline;

    ExoPlayer exoP1;
    ExoPlayer exoP2;

    ImageView playButton;
    ImageView pauseButton;
    ImageView nextButton;
    ProgressBar progressBarSong;

    boolean megaVyjimkaPoMazaniPlaylist;
    boolean jePause;
    boolean zahraloMeneNez20procent;
    boolean placenyAktualniSong;
    boolean praveStahujiPlaylist; //rika jestli zrovna staham playlist, aby se pak znova nespustil, kdyz uz to prave probiha...
    int pocetStahnutiPlaylistu; //kolikrat se ma playlist jeste stahnout
    boolean domazavamSongy; //ma probihat pouze kdyz zrovna nemazu songy, aby se to nestahlo zrovna ve stejnou chvili
    boolean kontrolaNotiTed=true;
    boolean radiaJsouVPohodeStahly;
    boolean delamFade;

    int fadeouttime;
    List<String> songyIds;
    List<String> kdoPridalSongAktualni;
    String idSongCoPraveHraje="";

    CountDownTimer cdt1out;
    CountDownTimer cdt2out;
    boolean chciReconnect=false;
    int posilaniDatServerPocet;
    private Handler handler;
    boolean prvniPlay=false;
    // kontrola stavu prehravani, opakuje se kazdych 500 ms
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pocetDotazuPlaylistDva++;
            XLog.e("stahuju "+praveStahujiPlaylist);
            XLog.e("stahuju "+delamFade);
            XLog.e("stahuju "+pocetStahnutiPlaylistu);
            XLog.e("stahuju "+jePause);
            XLog.e("stahuju "+idSongCoPraveHraje);
            // This guard keeps get(0) from throwing on an empty list.
            XLog.e("stahuju "+ (songyIds.size()>0 ? songyIds.get(0) : "nic"));
            if(chciReconnect){
                XLog.e("chci reconnect");
                chciReconnect=false;
                zapniKontrolovaniNotifikaci();
            }
            // While offline, this is forced to 1 on every tick, so the playlist keeps being
            // requested until the label hides.
            if(offlineLabel.isShown()){
                pocetStahnutiPlaylistu=1;
            }
            if (!praveStahujiPlaylist) {

                //kdyz nedelam fade, stahnu playlist a snizim pocet zbyvajicich stahnuti
                if (pocetStahnutiPlaylistu > 0 && !praveStahujiPlaylist && !delamFade && !domazavamSongy) {
                    XLog.e("down playlist1");
                    stahniPlaylistPouzeDatabaze(true);
                    pocetStahnutiPlaylistu--;
                }
                //kdyz delam fade, stahnu playlist bez snizeni poctu
                else if (pocetStahnutiPlaylistu > 0 && !praveStahujiPlaylist && !domazavamSongy) {
                    XLog.e("down playlist2");
                    stahniPlaylistPouzeDatabaze(true);
                }
            }
            // This runs once; it runs again only after kontrolaNotiTed is set back to true.
            if(kontrolaNotiTed){
                kontrolaNotiTed=false;
                zkontrolujWaitingList();
            }
            // This fires on every 10th tick, about every 5 s.
            if(pocetDotazuPlaylistDva>9){
                pocetDotazuPlaylistDva=0;
                if(!radiaJsouVPohodeStahly) stahniRadiaPriprav();
                preloadTracks();
            }
            // The counter reaches 121 after 121 ticks and triggers on the next one, so this runs
            // about once a minute.
            if(posilaniDatServerPocet>120){
                ukazKolikZbyvaPredplatneho();
                posilaniDatServerPocet=0;
            } else  posilaniDatServerPocet++;
            // The song playing differs from the head of the playlist, for example after the
            // playlist was edited. If both players run, the one further along is faded out. The
            // other is reset, and the head of the list is started. This is skipped while fading or
            // offline.
            if(songyIds.size()>0 && prvniPlay && !delamFade && !idSongCoPraveHraje.equals(songyIds.get(0)) && !offlineLabel.isShown() && alertOffline==null){
                XLog.e("chycenej "+idSongCoPraveHraje+" "+songyIds.get(0));
                if(hrajeExo1() && hrajeExo2()){
                    if(getCurrentPositionExo1()>getCurrentPositionExo2()) {udelejPlayerFadeOutPlayer1(true, 4); vynulujExo2(true);}
                    else  {udelejPlayerFadeOutPlayer2(true, 4); vynulujExo1(true);}
                } else if(hrajeExo2()) { udelejPlayerFadeOutPlayer2(true, 4); vynulujExo1(true);
                } else if(hrajeExo1()) { udelejPlayerFadeOutPlayer1(true, 4); vynulujExo2(true);
                } else  {vynulujExo1(true); vynulujExo2(true);}
                megaVyjimkaPoMazaniPlaylist=true;
                urlSkladbyParse(false,songyIds.get(0), true, 17, true,radioON, megaVyjimkaPoMazaniPlaylist,false);
            }


            if(!jePause) {
                boolean hrajuSesnulymStavem = false;
                if (hrajeExo1()) {

                    XLog.e("exoP1 current:" + getCurrentPositionExo1());
                    XLog.e("exoP1 duration:" + getDurationExo1());

                    playButton.setEnabled(false);
                    //blizi se konec songu 1, spustim fade
                    if (getDurationExo1()>0 && getDurationExo1() - getCurrentPositionExo1() < fadeouttime + 2000 && !delamFade) {
                        XLog.e("exoP1 dela fade player 1");
                        udelejPlayerFadeOutPlayer1(false, 3);
                    }
                    //dam pozici song 1
                    float progresACT = progressExo1();

                    progressBarSong.setProgress((int) progresACT);
                    //kdyz se neco pokazilo a nemuze to pres 4 vteriny jet tak to hodim na dalsi song

                    if (progresACT == progressHodnota && !posilamSiOSongu) {
                        if (rozmrdPlayer1 > 7) {

                            XLog.e("exoP1 rozmrd1");
                            rozmrdPlayer1 = 0;
                            if (hrajeTedExo1) {
                                vynulujExo1(true);
                                urlSkladbyParse(true, "", true, 16, true, radioON, megaVyjimkaPoMazaniPlaylist, false);
                            } else {
                                vynulujExo1(true);
                            }
                        }
                        rozmrdPlayer1++;
                    } else {
                        rozmrdPlayer1 = 0;
                    }
                    // Only progress strictly between 200 and 250 clears the flag, and never while
                    // offline.
                    if (progresACT > 200 && progresACT<250 && !offlineLabel.isShown()) {
                          zahraloMeneNez20procent = false;
                    }

                    // The play is reported once the buffer passes 50 %, and at most once until
                    // odeslanDoCelkoveDatabaze is cleared.
                    if(!odeslanDoCelkoveDatabaze&& exoP1!=null && exoP1.getBufferedPercentage()>50){
                        odeslanDoCelkoveDatabaze=true;
                        posliSongDoDatabazePrehranejch(idSongCoPraveHraje,placenyAktualniSong,kdoPridalSongAktualni.size() > 0 ? kdoPridalSongAktualni.get(0) : "0","ano",true,getCurrentPositionExo1());
                    }
                    progressHodnota = progresACT;
                    hrajuSesnulymStavem = true;
                }
                if (hrajeExo2()) {

                    XLog.e("exoP2 current:" + getCurrentPositionExo2());
                    XLog.e("exoP2 duration:" + getDurationExo2());

                    playButton.setEnabled(false);

                    //blizi se konec songu 2, spustim fade
                    if (getDurationExo2()>0 && getDurationExo2() - getCurrentPositionExo2() < fadeouttime + 2000 && !delamFade) {
                        XLog.e("exoP2 dela fade player 2");
                        udelejPlayerFadeOutPlayer2(false, 3);
                    }
                    //dam pozici song 2
                     float progresACT2 = progressExo2();

                      progressBarSong.setProgress((int) progresACT2);
                        //kdyz se neco pokazilo a nemuze to pres 4 vteriny jet tak to hodim na dalsi song
                        if (progresACT2 == progressHodnota && !posilamSiOSongu) {
                            if (rozmrdPlayer2 > 7) {
                                XLog.e("exoP2 rozmrd2");
                                rozmrdPlayer2 = 0;
                                if (!hrajeTedExo1) {
                                    vynulujExo2(true);
                                    urlSkladbyParse(true, "", true, 15, true, radioON, megaVyjimkaPoMazaniPlaylist,false);
                                } else {
                                    vynulujExo2(true);
                                }

                            }
                            rozmrdPlayer2++;
                       } else {
                            rozmrdPlayer2 = 0;
                        }
                        if (progresACT2 > 200 && progresACT2<250  && !offlineLabel.isShown()) {
                         zahraloMeneNez20procent = false;
                       }
                    if(!odeslanDoCelkoveDatabaze && exoP2!=null && exoP2.getBufferedPercentage()>50){
                        odeslanDoCelkoveDatabaze=true;
                        posliSongDoDatabazePrehranejch(idSongCoPraveHraje,placenyAktualniSong,kdoPridalSongAktualni.size() > 0 ? kdoPridalSongAktualni.get(0) : "0","ano",true,getCurrentPositionExo2());
                    }
                        progressHodnota = progresACT2;
                        hrajuSesnulymStavem = true;
                    }
                    if(alertOffline==null) {
                        // Both players are null after the first play. When this happens on more
                        // than 8 ticks in a row (about 4.5 s), delamFade is cleared so a stuck
                        // fade cannot block the next song.
                        if (jeExo1Null() && jeExo2Null() && prvniPlay) {
                            XLog.e("player nic nehraje");
                            pocetVterinNicNehraje++;
                            if (pocetVterinNicNehraje > 8) {
                                pocetVterinNicNehraje = 0;
                                XLog.e("player 8 nic - 1");
                                delamFade = false;
                                nextNovyPlayer(7);
                            }
                            hrajuSesnulymStavem = true;
                        } else pocetVterinNicNehraje = 0;

                        // Both players past fadeouttime + 2000 means a fade never finished and two
                        // songs overlap. The player hrajeTedExo1 points to wins: its fade-out
                        // timer is cancelled so it cannot fade itself, its volume goes back to 1,
                        // and the other player is reset.
                        if (!jeExo1Null() && !jeExo2Null() && getCurrentPositionExo1() > fadeouttime + 2000 && getCurrentPositionExo2() > fadeouttime + 2000) {
                            XLog.e("player hrajou dva pres sebe");
                            if (hrajeTedExo1) {
                                if (cdt1out != null) {
                                    cdt1out.cancel();
                                    cdt1out = null;
                                }
                                zmenHlasitostExoP1(1);
                                vynulujExo2(true);
                            } else {
                                if (cdt2out != null) {
                                    cdt2out.cancel();
                                    cdt2out = null;
                                }
                                zmenHlasitostExoP2(1);
                                vynulujExo1(true);
                            }
                            nextButton.setEnabled(true);
                            pauseButton.setEnabled(true);
                        }

                        if (!hrajuSesnulymStavem) {
                            XLog.e("player nic se nestalo");
                            if (pocetVterinNicNehraje > 8 && !delamFade) { //neresim pokusy o fade
                                pocetVterinNicNehraje = 0;
                                vynulujExo1(true);
                                vynulujExo2(true);
                                XLog.e("player 8 nic - 2");
                                nextNovyPlayer(6);
                            }
                        }

                        //oba playery stoji na 0 a nemaji delku, prepnu na offline
                        if(!delamFade && !jeExo1Null() && !jeExo2Null() && getCurrentPositionExo2()==0 && getDurationExo2()==-1 && getCurrentPositionExo1()==0 && getDurationExo1()==-1){
                            XLog.e("player pruser hod offline");
                            urlSkladbyParse(true, "", true, 14, true, radioON, megaVyjimkaPoMazaniPlaylist,false);
                        }
                    }
                }
                // The runnable reschedules itself, so the 500 ms tick that all the counters rely
                // on continues until the callback is removed.
                handler.postDelayed(this, 500);
        }
    };
    int pocetVterinNicNehraje;
    int rozmrdPlayer1;
    int rozmrdPlayer2;
    float progressHodnota;
    boolean posilamSiOSongu;
    boolean hrajeTedExo1;
    boolean radioON;
    int pocetDotazuPlaylistDva;
    boolean odeslanDoCelkoveDatabaze;
    String albumIdCoHledam = "";
    Pubnub pubnub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY","YOUR_PUBNUB_SUBSCRIBE_KEY", "", false);

    //nastavuje TLS v1.2 pro starsi androidy
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // This applies only on API 16 to 21. TLS 1.2 is requested explicitly there, because those
        // versions do not turn it on by default for these sockets.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new SSLSocketOkHttp(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // The specs are tried in order: TLS 1.2 first, then the compatible set. CLEARTEXT
                // keeps plain http URLs working.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                XLog.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }

    /**
     * This client has 2 s timeouts, no retry and no cache, so a dead server fails fast.
     */
    private OkHttpClient getFastHttpClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(2000, TimeUnit.MILLISECONDS)
                .readTimeout(2000, TimeUnit.MILLISECONDS);

        OkHttpClient client = enableTls12OnPreLollipop(builder).build();

        return client;
    }

    /**
     * This is the same as the fast client but with 8 s timeouts.
     */
    private OkHttpClient getNormalHttpClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(8000, TimeUnit.MILLISECONDS)
                .readTimeout(8000, TimeUnit.MILLISECONDS);

        OkHttpClient client = enableTls12OnPreLollipop(builder).build();

        return client;
    }
}
