/*
 * Runs the admin playlist screen. It polls the server for the playlist and plays it on two players
 * in turn, falling back to a radio track list or a stored offline list when the playlist is empty
 * or the network fails. A 500 ms runnable does the routine work: it schedules downloads, notices a
 * changed playlist head, starts fades near a track's end and restarts stalled players.
 * urlSkladbyParse picks the next id and resolves it from a six-slot file buffer filled by
 * preloadTracks, or else through infoSA; prehrajSkladbuParse then hands it to the idle player.
 * PubNub messages on the mujMail channel trigger new downloads, and request counters keep only the
 * newest search or suggestion answer.
 */
package dk54.barbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.List;
import org.json.JSONObject;
import android.os.Build;
import com.elvishew.xlog.XLog;
import com.pubnub.api.Pubnub;
import dk54.lib.SSLSocketOkHttp;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import com.androidnetworking.AndroidNetworking;
import com.devspark.appmsg.AppMsg;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import java.io.File;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import java.util.Arrays;
import java.util.Random;
import android.app.Dialog;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import java.util.Locale;
import android.os.AsyncTask;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;
import dk54.barbox.listheader.Adapter;
import dk54.barbox.listheader.Item;
import android.net.Uri;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.androidnetworking.interfaces.DownloadListener;
import android.view.LayoutInflater;
import android.widget.AbsListView;

/**
 * Admin playlist screen for managing the bar playlist: search, favourites and adding songs. It
 * also shows search results, a suggestions dropdown while typing, and rotating ad images over the
 * screen.
 *
 * Two ExoPlayer instances alternate to crossfade tracks. The player fading in releases the other
 * when its fade ends, so after a fade only the new player remains.
 */
public class PlaylistAdminActivity extends AppCompatActivity {


    /**
     * Default shared preferences. They supply api_endpoint and api_endpoint_stage as the prefix of
     * every request URL, and they store favourites, the offline song list and a few flags read by
     * this screen.
     */
    SharedPreferences mojePref;
    /**
     * Password from the launching intent, sent with most write requests; menimHeslo replaces it
     * with the value the server returns after a password change.
     */
    private String mojeHeslo;
    /**
     * Admin mail from the launching intent. It identifies the account in requests and is also the
     * PubNub channel name, so prepojSeNaNovejChannel changes both at once.
     */
    private String mujMail;
    /**
     * Both fields are created each time zmenHeslo builds its dialog and are read by menimHeslo, so
     * they are null until that dialog has been shown once.
     */
    private EditText noveHeslo;
    private EditText stareHeslo;

    /**
     * Created in nactiAdminRozhrani before the first tick, because the runnable reposts itself on
     * it; onDestroy removes the pending tick.
     */
    private Handler handler;
    /**
     * Fade-in timers (cdt1, cdt2) and fade-out timers (cdt1out, cdt2out), one pair per player.
     * Each is set back to null when it finishes or is cancelled, so a non-null value means that
     * fade is still running.
     */
    CountDownTimer cdt1;
    CountDownTimer cdt1out;

    CountDownTimer cdt2;
    CountDownTimer cdt2out;
    /**
     * Fade length in milliseconds, 7000 from onCreate. The runnable starts the fade-out once less
     * than fadeouttime + 2000 ms of a track is left, and it treats two players that are both past
     * that mark as an overlap to resolve.
     */
    int fadeouttime;
    float minuleProgressp1;
    float minuleProgressp2;
    DisplayImageOptions options;
    /**
     * Consecutive ticks on which each player's progress did not move; the runnable resets a player
     * once its count is above 7.
     */
    int rozmrdPlayer1;
    int rozmrdPlayer2;
    int preskakujiNaRadio;
    /**
     * True while the current track came from radioIds rather than from the playlist.
     * urlSkladbyParse receives it as puvodneRadioZapnute to decide whether a playlist song ends
     * the radio run.
     */
    boolean radioON;
    /**
     * True while urlSkladbyParse is still resolving a song; the stall check in the runnable
     * ignores unchanged progress during that time.
     */
    boolean posilamSiOSongu;
    int kliknulJsemNaAlbumPresSugg;
    /**
     * Set when the add-song dialog was opened from a suggestion row; that dialog's add and cancel
     * buttons then reopen the dropdown and the keyboard and clear the flag.
     */
    boolean ukazZpetSuggestions = false;
    /**
     * Raised by the PubNub error callback; the next tick clears it and subscribes again.
     */
    boolean chciReconnect = false;
    /**
     * Radio track ids from getBBRT, replaced on each successful load; radioSongHraje indexes the
     * next one to play.
     */
    List<String> radioIds;
    List<String> povolenyRadioIds;
    List<String> povolenyRadioNazvy;
    ArrayAdapter<String> adapterSuggestions;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Ids of the last fully parsed download; rows of songyIds whose id is missing from it are
     * pruned after parsing.
     */
    List<String> aktualniPlaylist;
    int mujPosledniSong = 99999;
    /**
     * Display size in pixels read in onCreate. heightS sets the offline label's top margin at 10
     * %, and widthS sizes the TV grid cells.
     */
    int heightS;
    int widthS;

    /**
     * Replaced with empty lists on every successful download and filled only when no fade is
     * running. The row menu checks jeSongPlacenyAktualni for "544" before moving, deleting or
     * banning a row.
     */
    List<String> jeSongPlacenyAktualni;
    List<String> kdoPridalSongAktualni;

    /**
     * Section number last reported by savePlayedS; a different value from the server reloads the
     * radio list.
     */
    int praveHrajuZeSekce;
    int posledniPlacenej;
    /**
     * Tick counter. On every tenth tick, about every 5 s, the radio list is reloaded if the last
     * load failed and preloadTracks runs.
     */
    int pocetDotazuPlaylistDva;
    /**
     * Ticks since the last subscription check. It counts 0..120, and the following tick calls
     * ukazKolikZbyvaPredplatneho, roughly once a minute.
     */
    int posilaniDatServerPocet;
    /**
     * Cleared by prehrajSkladbuParse for each new track and set once the playing player has
     * buffered over 50 %, so each track is reported to savePlayedS only once.
     */
    boolean odeslanDoCelkoveDatabaze;

    /**
     * Last radio song JSON passed to pridejRadio; onConfigurationChanged uses it to rebuild the
     * radio views.
     */
    JSONObject aktualniRadioJSON;
    /**
     * False from the start of each getBBRT request until a response arrives; while it is false the
     * runnable requests the list again on every tenth tick.
     */
    boolean radiaJsouVPohodeStahly;
    /**
     * Index in radioIds of the next radio track; urlSkladbyParse advances it and steps it back
     * when a pick is retried.
     */
    int radioSongHraje = 0;
    /**
     * Song ids whose eraseS request failed while offline, with the offline track still
     * short-played; preloadTracks drains it through domazFrontuSong.
     */
    List<String> frontaToDelete;
    /**
     * Tells urlSkladbyParse to play songyIds.get(0) instead of moving on to index 1. It is set
     * when the playlist head changed under the player or after a whole-playlist erase, and cleared
     * once a song is committed.
     */
    boolean megaVyjimkaPoMazaniPlaylist;
    /**
     * Set by the "smazCelyPlaylist" PubNub message; the next parsed download restarts playback
     * from the new list and clears it.
     */
    boolean smazatVsePoMazaniPlaylist;
    boolean vlozeniNaPosledniChvili;
    /**
     * Counts ticks, not seconds, during which both players are null after the first play; above 8,
     * about 4.5 s, the runnable forces the next track.
     */
    int pocetVterinNicNehraje;
    /**
     * Set to true when a track starts and cleared once a tick sees progress between 200 and 250
     * thousandths (20–25 %). While it is true and offline mode is on, urlSkladbyParse returns to
     * the playlist and failed deletions are queued instead of retried.
     */
    boolean zahraloMeneNez20procent;
    boolean jednouNehledej;

    /**
     * Null whenever player 2 is idle; vynulujExo2 stops, releases and nulls it together with its
     * renderer and its control.
     */
    ExoPlayer exoP2;
    /**
     * Renderers are kept so volume messages can be addressed to them; each lives as long as its
     * player.
     */
    MediaCodecAudioTrackRenderer audioRenderer1;
    MediaCodecAudioTrackRenderer audioRenderer2;
    /**
     * PlayerControl wrappers used for isPlaying, pause and start; each is null whenever its player
     * is.
     */
    PlayerControl plC1;
    PlayerControl plC2;

    /**
     * Id that urlSkladbyParse committed as the current song; the runnable compares it with
     * songyIds.get(0) to spot a changed playlist head.
     */
    String idSongCoPraveHraje = "";
    /**
     * Previous current id. checkDeadSongs keeps its buffer slot, and either vynuluj call clears
     * it.
     */
    String idSongPraveDohral = "";
    /**
     * Metadata of the current song, filled from infoSA or from the buffer. It is sent with
     * savePlayedS and used when a radio song is added to a custom playlist.
     */
    String DurationSongCoPraveHraje = "";
    String AlbumIdSongCoPraveHraje = "";
    String idArtistSongyCoHraje = "";
    String nazevArtistSongyCoHraje = "";
    String genreIdSongyCoHraje = "";

    /**
     * Playlist columns kept in step by index with songyNames, songyArtists, songyCovers,
     * kdoPridalSong and jeSongPlaceny; index 0 is the song at the head of the playlist.
     */
    List<String> songyIds;
    List<String> songyAlbumsId;
    List<String> songyArtistsId;
    List<String> songyDuration;

    List<String> kdoPridalSong;
    List<String> jeSongPlaceny;

    boolean placenyAktualniSong;
    String kdoPridalAktualniSong;
    /**
     * Progress in thousandths seen on the previous tick; both players compare against this one
     * value to detect a stall.
     */
    float progressHodnota;
    /**
     * Number of completed buffer downloads, used only for logging.
     */
    int celkemBuffer = 0;
    double bpmAktualniSongy;
    /**
     * Large spinner centred in the search layout while a search, favourites or top songs load.
     */
    ProgressBar progressBar;
    /**
     * Track progress bar with max 1000, matching the thousandths returned by progressExo1 and
     * progressExo2.
     */
    ProgressBar progressBarSong;
    /**
     * True in television UI mode. It selects the grid with square cells instead of the list, and
     * it turns on the row-0 highlight in ListAdapter.
     */
    boolean isTV;
    float gainAktualniSongy;


    /**
     * Volume last set through prectiOvladac, from 0 to 1.
     */
    float aktualniHlasitost;
    /**
     * Becomes true on the first play request. Until then the next button does nothing, and the
     * runnable neither follows a changed head nor restarts idle players.
     */
    boolean prvniPlay = false;
    /**
     * Placeholder text over the layout; it is removed once the playlist has songs or a song change
     * starts.
     */
    TextView infoText;
    /**
     * Ad image; a tap hides it, and nahodReklamu shows it for the ad's length.
     */
    ImageView reklamaView;

    /**
     * Shown while offline songs play; many checks use offlineLabel.isShown() as the offline-mode
     * flag.
     */
    TextView offlineLabel;
    /**
     * Clear icon for the search field; onCreate sets its bounds to a third of its intrinsic size.
     */
    Drawable krizek;
    /**
     * True while the user has paused; the runnable skips its progress and idle checks then.
     */
    boolean jePause;
    /**
     * Non-null while the subscription-ended dialog is up, so repeated checks don't stack dialogs.
     */
    AlertDialog alertZaplaceno;
    /**
     * When true, the next tick refreshes the waiting-list badge once. It starts true, and the
     * "checkNoti" message sets it again.
     */
    boolean kontrolaNotiTed = true;



    boolean kontrolaZanruVeTriCtvrte;
    /**
     * Registered for system settings changes in onCreate and unregistered in onDestroy; its
     * onChange only calls the superclass.
     */
    SettingsContentObserver mSettingsContentObserver;
    /**
     * Non-null while the offline dialog is showing; the runnable leaves the players alone during
     * that time.
     */
    AlertDialog alertOffline;
    TextView radioSongNazevView;
    TextView radioSongArtistView;
    TextView radioGenreLabel;
    /**
     * Which ad triple nahodReklamu shows next.
     */
    int aktualniAdPoradi = 0;
    /**
     * Set just before a user pause or resume, so the player's play-when-ready callback treats that
     * commit as a pause toggle and not as a new track start.
     */
    boolean kliknutoPause;
    /**
     * Rotating index into the stored offline song list.
     */
    int aktualniSongaOffline = 0;
    ProgressBar progressSugg;
    ListView listview;
    GridView gridview;

    /**
     * Root layout that hosts the overlays added in code: the offline label, the info text, the
     * radio views and the logo.
     */
    RelativeLayout layoutAdmin;
    ImageView coverImage;
    /**
     * Logo added below the radio views only when the typBaru preference is "1".
     */
    ImageView jagerImage;
    ImageView nextButton;
    ImageView pauseButton;
    ImageView playButton;

    // Shows the clear icon while the search field has text and fetches suggestions for queries longer than one character.
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setCompoundDrawables draws each drawable at the bounds it already has, so krizek needs
            // setBounds before this runs or the icon will not show; autoText must also be assigned
            // before the watcher can fire.
            autoText.setCompoundDrawables( null, null, autoText.getText().toString().equals("")?null : krizek, null);
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Example: with suggCislo at 4, stahniSuggestions gets 4 and raises the counter to 5.
            // The task checks 4 + 1 == suggCislo, so a later keystroke that raises the counter to
            // 6 makes this request drop its answer.
            if(autoText.getText().toString().length()>1){
                String query = autoText.getText().toString();
                stahniSuggestions(query,suggCislo);
            }
        }

    };
    /**
     * Search field; the watcher and the editor-action, click and touch listeners are all attached
     * in onCreate.
     */
    AutoCompleteTextView autoText;
    /**
     * Playlist adapter shared by the list and the grid; every download or deletion calls
     * notifyDataSetChanged on it.
     */
    BaseAdapter adapter;
    /**
     * Search results adapter, null until the first non-empty result list is shown.
     */
    BaseAdapter adapterSearch;

    boolean praveStahujiPlaylist; //rika jestli zrovna staham playlist, aby se pak znova nespustil, kdyz uz to prave probiha...
    int pocetStahnutiPlaylistu; //kolikrat se ma playlist jeste stahnout
    boolean domazavamSongy; //ma probihat pouze kdyz zrovna nemazu songy, aby se to nestahlo zrovna ve stejnou chvili

    // kontrola stavu prehravani, opakuje se kazdych 500 ms
    private Runnable runnable = new Runnable() {
        // Each tick first schedules downloads and the periodic checks. It then watches whichever
        // player is playing: fade trigger, progress bar, stall detection and the one-time play
        // report. Last comes recovery when nothing plays or both players overlap.
        @Override
        public void run() {
            // Wraps at 10 further down, giving the five-second cycle for radio reloads and
            // preloading.
            pocetDotazuPlaylistDva++;
            // State logged each tick for the bug log; songyIds is read behind a size check because
            // it may be empty.
            XLog.e("stahuju "+praveStahujiPlaylist);
            XLog.e("stahuju "+delamFade);
            XLog.e("stahuju "+pocetStahnutiPlaylistu);
            XLog.e("stahuju "+jePause);
            XLog.e("stahuju "+idSongCoPraveHraje);
            XLog.e("stahuju "+ (songyIds.size()>0 ? songyIds.get(0) : "nic"));
            // Resubscribes on the tick after a PubNub error, not inside the error callback.
            if(chciReconnect){
                XLog.e("chci reconnect");
                chciReconnect=false;
                zapniKontrolovaniNotifikaci();
            }
            // While offline, the remaining count is pinned back to 1, so every tick without a
            // pending download asks for the playlist again.
            if(offlineLabel.isShown()){
                pocetStahnutiPlaylistu=1;
            }
            // Downloads count down only when no fade runs. During a fade they repeat on every free
            // tick without using up the count, so the downloads a PubNub message asked for still
            // happen after the fade. No download starts while domazavamSongy marks a deletion in
            // flight.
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
            // One-shot: the flag is cleared before the request, so the badge is fetched once per
            // request for it.
            if(kontrolaNotiTed){
                kontrolaNotiTed=false;
                zkontrolujWaitingList();
            }
            // Every tenth tick, about every 5 s.
            if(pocetDotazuPlaylistDva>9){
                pocetDotazuPlaylistDva=0;
                if(!radiaJsouVPohodeStahly) stahniRadiaPriprav();
                preloadTracks();
            }
            // Counts to 120, checks the subscription on the next tick and then starts over.
            if(posilaniDatServerPocet>120){
                ukazKolikZbyvaPredplatneho();
                posilaniDatServerPocet=0;
            } else  posilaniDatServerPocet++;
            // Follows a playlist head that is no longer the current song. The playing player fades
            // out without asking for a track, and the other is released. That release clears
            // delamFade, which lets the urlSkladbyParse call below run. Example: ids [B, C] while
            // A plays on player 1 → player 1 fades, player 2 is released, B is requested. Skipped
            // offline and while the offline dialog shows.
            if(songyIds.size()>0 && prvniPlay && !delamFade && !idSongCoPraveHraje.equals(songyIds.get(0)) && !offlineLabel.isShown() && alertOffline==null){
                XLog.e("chycenej "+idSongCoPraveHraje+" "+songyIds.get(0));
                if(hrajeExo1() && hrajeExo2()){
                    if(getCurrentPositionExo1()>getCurrentPositionExo2()) {udelejPlayerFadeOutPlayer1(true, 4); vynulujExo2(true);}
                    else  {udelejPlayerFadeOutPlayer2(true, 4); vynulujExo1(true);}
                } else if(hrajeExo2()) { udelejPlayerFadeOutPlayer2(true, 4); vynulujExo1(true);
                } else if(hrajeExo1()) { udelejPlayerFadeOutPlayer1(true, 4); vynulujExo2(true);
                } else  {vynulujExo1(true); vynulujExo2(true);}
                // Also passed as vyjimkaKMazaniPlaylistu, so the call skips the same-song check
                // and takes index 0.
                megaVyjimkaPoMazaniPlaylist=true;
                urlSkladbyParse(false,songyIds.get(0), true, 17, true,radioON, megaVyjimkaPoMazaniPlaylist,false);
            }


            // While paused, none of the playback checks run; only the rescheduling at the end
            // happens.
            if(!jePause) {
                boolean hrajuSesnulymStavem = false;
                // Player 1 is checked first. If both play during a crossfade, player 2's block
                // below sets the progress bar and progressHodnota last.
                if (hrajeExo1()) {

                    XLog.e("exoP1 current:" + getCurrentPositionExo1());
                    XLog.e("exoP1 duration:" + getDurationExo1());

                    // Play stays disabled while a player reports playing.
                    playButton.setEnabled(false);
                    //blizi se konec songu 1, spustim fade
                    if (getDurationExo1()>0 && getDurationExo1() - getCurrentPositionExo1() < fadeouttime + 2000 && !delamFade) {
                        XLog.e("exoP1 dela fade player 1");
                        udelejPlayerFadeOutPlayer1(false, 3);
                    }
                    //dam pozici song 1
                    float progresACT = progressExo1();

                    // Example: position 45000 of a 180000 ms track gives 250 thousandths on the
                    // bar.
                    progressBarSong.setProgress((int) progresACT);
                    //kdyz se neco pokazilo a nemuze to pres 4 vteriny jet tak to hodim na dalsi song

                    if (progresACT == progressHodnota && !posilamSiOSongu) {
                        if (rozmrdPlayer1 > 7) {

                            XLog.e("exoP1 rozmrd1");
                            rozmrdPlayer1 = 0;
                            // Only the current player asks for a new track, which comes from the
                            // offline list; a stalled player that is fading out is just released.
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
                    // This narrow window is the only place the flag is cleared, so a track whose
                    // ticks all miss 20–25 % keeps it set.
                    if (progresACT > 200 && progresACT<250 && !offlineLabel.isShown()) {
                          zahraloMeneNez20procent = false;
                    }

                    // Sends savePlayedS once per track. The adder comes from
                    // kdoPridalSongAktualni, or "0" when that list is empty, and the current
                    // position goes as halfbuffertime.
                    if(!odeslanDoCelkoveDatabaze&& exoP1!=null && exoP1.getBufferedPercentage()>50){
                        odeslanDoCelkoveDatabaze=true;
                        posliSongDoDatabazePrehranejch(idSongCoPraveHraje,placenyAktualniSong,kdoPridalSongAktualni.size() > 0 ? kdoPridalSongAktualni.get(0) : "0","ano",true,getCurrentPositionExo1());
                    }
                    // Stored after the comparison, so the next tick compares against this tick's
                    // value.
                    progressHodnota = progresACT;
                    hrajuSesnulymStavem = true;
                }
                // Same checks for player 2. A stall here requests the next track only when player
                // 2 is current, which is when hrajeTedExo1 is false.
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
                    // Recovery is skipped while the offline dialog waits for the admin.
                    if(alertOffline==null) {
                        // Both players gone after the first play: ticks are counted and the next
                        // track is forced on the ninth.
                        if (jeExo1Null() && jeExo2Null() && prvniPlay) {
                            XLog.e("player nic nehraje");
                            pocetVterinNicNehraje++;
                            if (pocetVterinNicNehraje > 8) {
                                pocetVterinNicNehraje = 0;
                                XLog.e("player 8 nic - 1");
                                // Cleared first because nextNovyPlayer returns at once while
                                // delamFade is set. With both players null it takes the player 2
                                // fade-out path, which then only asks for the next track.
                                delamFade = false;
                                nextNovyPlayer(7);
                            }
                            hrajuSesnulymStavem = true;
                        } else pocetVterinNicNehraje = 0;

                        // Both players have played past fadeouttime + 2000 ms, so a crossfade left
                        // the old track running. The current player's fade-out is cancelled and
                        // its volume set to full, and the other player is released.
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
                // The next tick is queued only after this one has finished, so the 500 ms gap is
                // measured from the end of each run.
                handler.postDelayed(this, 500);
        }
    };
    /**
     * PubNub client for the admin's channel. zapniKontrolovaniNotifikaci subscribes through it,
     * and logout and channel changes unsubscribe everything.
     */
    Pubnub pubnub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY","YOUR_PUBNUB_SUBSCRIBE_KEY", "", false);

    //nastavuje TLS v1.2 pro starsi androidy
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Only API 16 through 21 get the TLS 1.2 socket factory and connection specs. Other
        // versions get the builder back untouched, and a failure returns it with only the steps
        // done before the exception.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                // With null key managers, trust managers and random source, SSLContext.init uses
                // the platform defaults.
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new SSLSocketOkHttp(sc.getSocketFactory()));

                // The spec list offers TLS 1.2 alone first, then the broader COMPATIBLE_TLS and
                // then the plain-text spec.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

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
     * Short 2-second timeouts without retry or cache. urlSkladbyParse uses it for infoSA, so a
     * slow server falls through to its retry and offline path quickly.
     */
    private OkHttpClient getFastHttpClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(2000, TimeUnit.MILLISECONDS)
                .readTimeout(2000, TimeUnit.MILLISECONDS);

        return enableTls12OnPreLollipop(builder).build();
    }

    /**
     * 8-second timeouts; onCreate installs this client as the default for all AndroidNetworking
     * requests.
     */
    private OkHttpClient getNormalHttpClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(8000, TimeUnit.MILLISECONDS)
                .readTimeout(8000, TimeUnit.MILLISECONDS);

        return enableTls12OnPreLollipop(builder).build();
    }

    /**
     * Content observer registered on system settings in onCreate; both overrides only defer to
     * ContentObserver.
     */
    public class SettingsContentObserver extends ContentObserver {
        Context context;

        public SettingsContentObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs in a fixed order. Logging comes first, then the buffer slots and state
        // fields, then views and listeners, and last the calls that start network traffic and the
        // tick loop. The launching intent must carry extras, since getExtras() is read here and in
        // nactiAdminRozhrani without a null check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_admin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        overridePendingTransition(R.animator.leftright, R.animator.rightleft);

        // The log goes to files/xlog/bug.log, the same path that uploadBug sends.
        final Printer filePrinter = new FilePrinter
                .Builder(getFilesDir().toString()+ "/xlog/")
                .fileNameGenerator(new ChangelessFileNameGenerator("bug.log"))
                .build();
        // A failed XLog init is reported through android.util.Log only.
        try {
            XLog.init(LogLevel.VERBOSE, filePrinter);
        } catch (Exception e) {
            Log.e("xlog", "errr");
        }

        // Six buffer slots. bufferData holds a local file path, or null for a free slot, and the
        // other buffer lists keep that slot's id and metadata at the same index; vyberCisloBuffer
        // hands out the first null slot.
        bufferData = new ArrayList<>();
        bufferData.add(null);
        bufferData.add(null);
        bufferData.add(null);
        bufferData.add(null);
        bufferData.add(null);
        bufferData.add(null);

        bufferIds = new ArrayList<>();
        bufferIds.add("");
        bufferIds.add("");
        bufferIds.add("");
        bufferIds.add("");
        bufferIds.add("");
        bufferIds.add("");

        bufferTitles = new ArrayList<>();
        bufferTitles.add("");
        bufferTitles.add("");
        bufferTitles.add("");
        bufferTitles.add("");
        bufferTitles.add("");
        bufferTitles.add("");

        bufferArtists = new ArrayList<>();
        bufferArtists.add("");
        bufferArtists.add("");
        bufferArtists.add("");
        bufferArtists.add("");
        bufferArtists.add("");
        bufferArtists.add("");

        bufferGenres = new ArrayList<>();
        bufferGenres.add("");
        bufferGenres.add("");
        bufferGenres.add("");
        bufferGenres.add("");
        bufferGenres.add("");
        bufferGenres.add("");

        bufferImages = new ArrayList<>();
        bufferImages.add("");
        bufferImages.add("");
        bufferImages.add("");
        bufferImages.add("");
        bufferImages.add("");
        bufferImages.add("");

        bufferDurations = new ArrayList<>();
        bufferDurations.add("");
        bufferDurations.add("");
        bufferDurations.add("");
        bufferDurations.add("");
        bufferDurations.add("");
        bufferDurations.add("");

        bufferAlbumIds = new ArrayList<>();
        bufferAlbumIds.add("");
        bufferAlbumIds.add("");
        bufferAlbumIds.add("");
        bufferAlbumIds.add("");
        bufferAlbumIds.add("");
        bufferAlbumIds.add("");

        bufferArtistIds = new ArrayList<>();
        bufferArtistIds.add("");
        bufferArtistIds.add("");
        bufferArtistIds.add("");
        bufferArtistIds.add("");
        bufferArtistIds.add("");
        bufferArtistIds.add("");

        // Ids whose deletion must be retried once the app is back online.
        frontaToDelete = new ArrayList<>();

        // Ids whose buffer download is in progress, so the same song is not fetched twice at once.
        nowBuffer = new ArrayList<>();

        // Also the length of each fade-in and fade-out timer.
        fadeouttime = 7000;

        // Must run before the first request; vypniDjMod and stahniRadiaPriprav further down
        // already use this client.
        AndroidNetworking.initialize(getApplicationContext(), getNormalHttpClient());
        jagerImage = new ImageView(this);
        jagerImage.setImageResource(R.drawable.jagerlogo);
        aktualniHlasitost=1.0f;
        odeslanDoCelkoveDatabaze = false;
        kontrolaZanruVeTriCtvrte = false;
        gainAktualniSongy = 0.0f;
        bpmAktualniSongy = 0;
        praveHrajuZeSekce = 0;
        koukamNaOblibene = false;
        delamFade = false;
        pocetVterinNicNehraje = 0;
        minuleProgressp1 = 0.0f;
        minuleProgressp2 = 0.0f;
        jePause = false;
        megaVyjimkaPoMazaniPlaylist = false;
        smazatVsePoMazaniPlaylist = false;
        hrajeTedExo1 = true;
        vlozeniNaPosledniChvili = false;
        posilaniDatServerPocet = 0;
        rozmrdPlayer1 = 0;
        rozmrdPlayer2 = 0;
        posilamSiOSongu = false;
        domazavamSongy = false;
        kliknutoPause = false;
        layoutAdmin = (RelativeLayout) findViewById(R.id.layoutAdminPlaylist);
        praveStahujiPlaylist = false;
        pocetDotazuPlaylistDva = 0;
        preskakujiNaRadio = 2;
        // Starts at 3, so the first ticks fetch the playlist up to three times.
        pocetStahnutiPlaylistu = 3;
        alertZaplaceno = null;
        zahraloMeneNez20procent = false;
        progressHodnota = 0;
        final Button radioButton = (Button) findViewById(R.id.buttonRadiaAdmin);
        Button nastaveni = (Button) findViewById(R.id.buttonNastaveniDva);
        Button djMod = (Button) findViewById(R.id.buttonDjModAdmin);
        Button zmenaHesla = (Button) findViewById(R.id.buttonZmenHeslo);
        Button zmenaNastaveniUctu = (Button) findViewById(R.id.zmenaNastaveniUctu);
        Button offlineSongy = (Button) findViewById(R.id.offlineSongyButton);
        Button odhlaseni = (Button) findViewById(R.id.buttonOdhlasitAdmin);
        Button uploadMyLog = (Button) findViewById(R.id.buttonSendLog);
        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Light.otf");
        radioButton.setTypeface(myFont);
        nastaveni.setTypeface(myFont);
        djMod.setTypeface(myFont);
        zmenaHesla.setTypeface(myFont);
        zmenaNastaveniUctu.setTypeface(myFont);
        offlineSongy.setTypeface(myFont);
        odhlaseni.setTypeface(myFont);
        uploadMyLog.setTypeface(myFont);
        radioSongNazevView = new TextView(this);
        radioSongArtistView = new TextView(this);
        radioGenreLabel = new TextView(this);
        coverImage = new ImageView(this);
        radioSongNazevView.setTextSize(24f);
        radioSongArtistView.setTextSize(20f);
        radioGenreLabel.setTextSize(14f);
        radioON = false;
        jednouNehledej = false;
        progressSugg = (ProgressBar) findViewById(R.id.progressSugg);
        // ImageLoader must be initialised before any displayImage call. options shows the noimage
        // stub while loading and for empty URLs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showStubImage(R.drawable.noimage)
                .showImageForEmptyUri(R.drawable.noimage).build();

        kdoPridalSong = new ArrayList<>();
        jeSongPlaceny = new ArrayList<>();

        songyNames = new ArrayList<>();
        songyIds = new ArrayList<>();
        songyArtists = new ArrayList<>();
        songyAlbumsId = new ArrayList<>();
        songyArtistsId = new ArrayList<>();
        songyCovers = new ArrayList<>();
        songyDuration = new ArrayList<>();
        radioIds = new ArrayList<>();
        dataForAds = new ArrayList<>();
        povolenyRadioIds = new ArrayList<>();
        povolenyRadioNazvy = new ArrayList<>();

        // Only these three suggestion lists exist before the first suggestion response. The album,
        // cover and artist lists are created in CekaniSugg, which also builds the rows that read
        // them.
        songyNamesSuggestions = new ArrayList<>();
        songyIdsSuggestions = new ArrayList<>();
        songyArtistsSuggestions = new ArrayList<>();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Read once here; nothing in this class updates widthS or heightS later.
        widthS = displayMetrics.widthPixels;
        heightS = displayMetrics.heightPixels;
        RelativeLayout.LayoutParams tvparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        offlineLabel = new TextView(this);
        offlineLabel.setText(getString(R.string.text_offline_screen));
        offlineLabel.setTextColor(Color.BLACK);
        offlineLabel.setTypeface(offlineLabel.getTypeface(), Typeface.BOLD);
        offlineLabel.setTextSize(38f);
        offlineLabel.setVisibility(View.INVISIBLE);
        offlineLabel.setGravity(Gravity.CENTER);
        offlineLabel.setClickable(false);
        // The top margin is 10 % of the screen height, e.g. 192 px on a display 1920 px tall.
        tvparams.setMargins(5, (int) (heightS * 0.1), 5, 15);
        layoutAdmin.addView(offlineLabel, tvparams);

        // Tapping the ad hides it; reklamaView starts invisible.
        reklamaView = new ImageView(this);
        reklamaView.setClickable(true);
        reklamaView.setVisibility(View.INVISIBLE);
        reklamaView.setImageResource(R.drawable.ic_star_cerny);
        reklamaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
            }
        });

        RelativeLayout.LayoutParams present = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        present.setMargins(10, 10, 10, 10);

        // The observer's Handler is created on this thread, so onChange is delivered here.
        mSettingsContentObserver = new SettingsContentObserver(this,
                new Handler());
        this.getApplicationContext().getContentResolver()
                .registerContentObserver(android.provider.Settings.System.CONTENT_URI,
                        true, mSettingsContentObserver);
        // Drawer toggle wiring: closing a drawer hides the keyboard.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_activity_main);
        mDrawerLayout.setScrimColor(Color.parseColor("#50000000"));
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_open) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                zavriKlavesnici();
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        nextButton = (ImageView) findViewById(R.id.nextButtonPlayer);
        playButton = (ImageView) findViewById(R.id.playButtonPlayer);
        pauseButton = (ImageView) findViewById(R.id.pauseButtonPlayer);
        // Does nothing before the first play. Afterwards nextNovyPlayer fades out the current
        // track and requests the next one.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!prvniPlay) {
                    return;
                }
                nextNovyPlayer(9);
            }
        });

        RelativeLayout rll = (RelativeLayout) findViewById(R.id.layoutVyhledavaniPlaylist);
        // Added to the search layout and kept GONE until a search starts.
        progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        par.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(par);
        rll.addView(progressBar);
        progressBar.setVisibility(View.GONE);
        progressBarSong = (ProgressBar) findViewById(R.id.progressBar);
        progressBarSong.setMax(1000);
        autoText = (AutoCompleteTextView) findViewById(R.id.autotv);
        // Threshold 2 matches the watcher and the click handler, which only fetch for more than
        // one character.
        autoText.setThreshold(2);
        autoText.addTextChangedListener(textWatcher);
        // The keyboard's search action hides the keyboard and runs a full search on the typed
        // text.
        autoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    nactiVyhledavani(v.getText().toString(), false, false, false);
                    return true;
                }
                return false;
            }
        });
        // Tapping the field fetches suggestions again for its current text.
        autoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoText.getText().length() > 1) {
                    stahniSuggestions(autoText.getText().toString(), suggCislo);
                }
            }
        });

        krizek = ContextCompat.getDrawable(this, R.drawable.kriz);
        // The icon is drawn at a third of its intrinsic size, but the tap area below is half its
        // intrinsic width. Example: an icon 90 px wide is drawn 30 px wide, and a tap within the
        // field's rightmost 45 px clears the text.
        krizek.setBounds(0, 0, krizek.getIntrinsicWidth() / 3, krizek.getIntrinsicHeight() / 3);
        autoText.setCompoundDrawables(null, null, autoText.getText().toString().equals("") ? null : krizek, null);
        autoText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches clear the text only while the icon is showing and only on ACTION_UP.
                // Every path returns false, so the field still receives the touch.
                if (autoText.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // a tap on the right part of the field, where the cross icon is, clears the text
                if (event.getX() > autoText.getWidth()
                        - krizek.getIntrinsicWidth() / 2) {
                    autoText.setText("");
                    autoText.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });

        listview = (ListView) findViewById(R.id.playlistAdminListView);
        gridview = (GridView) findViewById(R.id.playlistAdminGridView);

        // Both UI modes use the same ListAdapter; only the visible widget differs.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            isTV = true;
            listview.setVisibility(View.GONE);
            adapter = new ListAdapter(this);
            gridview.setAdapter(adapter);
        } else {
            isTV = false;
            gridview.setVisibility(View.GONE);
            adapter = new ListAdapter(this);
            listview.setAdapter(adapter);
        }

        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Credentials passed by the login screen; they are forwarded to every child screen started
        // from here.
        mujMail = getIntent().getExtras().getString("mailAdminPriPrihlaseni");
        mojeHeslo = getIntent().getExtras().getString("hesloAdminPriPrihlaseni");
        (isTV ? gridview : listview).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int arg2,
                                    long arg3) {
                // Row actions are refused while a song change runs, and a tap on a row past the
                // current name list is ignored.
                if (delamFade) {
                    hlaska(getString(R.string.bb_wait), AppMsg.STYLE_CONFIRM);
                    return;
                }

                if (songyNames.size() <= arg2) {
                    return;
                }
                // Each menu index maps to one action below; the items come from the playlist_admin
                // array resource.
                AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistAdminActivity.this);
                builder.setTitle(songyNames.get(arg2))
                        .setItems(R.array.playlist_admin,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                // Move up. Rows 0 and 1 cannot move up, since row 0
                                                // is the song playing, and neither the row nor the
                                                // one above may be marked "544". Example: row 3
                                                // swaps with row 2 on the server, while row 1 gets
                                                // cannot_move_song. The local list changes only with
                                                // a later download.
                                                if (arg2 > 0 && jeSongPlacenyAktualni.size() > arg2 && !jeSongPlacenyAktualni.get(arg2).equals("544") && !jeSongPlacenyAktualni.get(arg2 - 1).equals("544")) {
                                                    if (arg2 > 1) {
                                                        prohodSongy(arg2, arg2 - 1);
                                                    }
                                                    if (arg2 == 1) {
                                                            hlaska(getString(R.string.cannot_move_song), AppMsg.STYLE_CONFIRM);
                                                    }
                                                } else {
                                                    if (arg2 == 0) {
                                                        if (!isFinishing()) {
                                                            hlaska(getString(R.string.cannot_move_song), AppMsg.STYLE_CONFIRM);
                                                        }
                                                    } else {
                                                        if(!isFinishing()){
                                                            hlaska(getString(R.string.cannot_move_paid), AppMsg.STYLE_CONFIRM);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 1:
                                                // Move down. Row 0 and the last row cannot move
                                                // down. A row marked "544", or one above a row so
                                                // marked, gets cannot_move_paid. Example: with five
                                                // rows, row 2 swaps with row 3 and row 4 gets
                                                // cannot_move_song.
                                                if (arg2 < songyIds.size() - 1 && jeSongPlacenyAktualni.size() > arg2 + 1 && !jeSongPlacenyAktualni.get(arg2).equals("544") && !jeSongPlacenyAktualni.get(arg2 + 1).equals("544")) {
                                                    if (arg2 > 0 && arg2 < songyIds.size() - 1) {
                                                        prohodSongy(arg2, arg2 + 1);
                                                    } else {
                                                        hlaska(getString(R.string.cannot_move_song), AppMsg.STYLE_CONFIRM);
                                                    }
                                                } else {
                                                    if (arg2 < songyIds.size() - 1) {
                                                        if (!isFinishing()) {
                                                            hlaska(getString(R.string.cannot_move_paid), AppMsg.STYLE_CONFIRM);
                                                        }
                                                    } else {
                                                        if (!isFinishing()) {
                                                            hlaska(getString(R.string.cannot_move_song), AppMsg.STYLE_CONFIRM);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 2:
                                                // Delete. Row 0 is skipped through a fade instead of
                                                // being removed here; other rows are removed locally
                                                // and on the server. Rows marked "544" ask for
                                                // confirmation first.
                                                if (jeSongPlacenyAktualni.size() > arg2 && !jeSongPlacenyAktualni.get(arg2).equals("544")) {

                                                    if (arg2 == 0) {
                                                        nextNovyPlayer(8);
                                                    } else {
                                                        smazSong(arg2);
                                                    }

                                                } else {
                                                    alertSmazaniPlacenej(arg2);
                                                }
                                                break;
                                            case 3:
                                                // Ban. Rows marked "544" open a dialog in which both
                                                // buttons ban and one also removes the row.
                                                if (jeSongPlacenyAktualni.size() > arg2 && !jeSongPlacenyAktualni.get(arg2).equals("544")) {
                                                    if (songyIds.size() > arg2) {
                                                        pridejBanSong(songyIds.get(arg2));
                                                    }
                                                } else {
                                                    alertBanPlacenej(arg2);
                                                }
                                                break;
                                            case 4:
                                                // Favourite. The index is checked against songyIds,
                                                // which the other playlist lists follow.
                                                if (songyIds.size() > arg2) {
                                                    pridejSongDoOblibenych(songyIds.get(arg2));
                                                } else {
                                                    hlaska("Error", AppMsg.STYLE_ALERT);
                                                }
                                                break;
                                            case 5:
                                                // Offers the admin's custom playlists for this row.
                                                nabidniPlaylistyNaPridani(arg2, false, null, null);
                                                break;
                                            case 6:
                                                // Erases the whole playlist after confirmation.
                                                clickOnSmazatCelyPlaylist(null);
                                                break;
                                            case 7:
                                                // Bans the artist, whom the server looks up from the
                                                // song id.
                                                if (songyIds.size() > arg2) {
                                                    vlozAutoraDoZakazanych(songyIds.get(arg2));
                                                } else {
                                                    hlaska("Error", AppMsg.STYLE_ALERT);
                                                }
                                                break;

                                        }
                                    }
                                });
                builder.create();
                builder.show();
            }
        });

        IntentFilter changeFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(null, changeFilter);
        // The server is told that DJ mode is off whenever this screen starts.
        vypniDjMod();
        TextView versionVerze = (TextView) findViewById(R.id.cisloAplikace);
        versionVerze.setText("Version " + vratBuildName() + " (" + Build.VERSION.RELEASE + ")");

        // nactiAdminRozhrani runs the first tick synchronously, but preloadTracks only starts on
        // the tenth tick. So the old buffer_ files deleted by vymazCelyBuffer are gone before any
        // new ones are downloaded.
        nactiAdminRozhrani();
        // Loads the radio list, which is the fallback whenever the playlist is empty.
        stahniRadiaPriprav();
        vymazCelyBuffer();
        // Fetches the ad list; nothing in onCreate shows an ad yet.
        stahniReklamu();
    }

    /**
     * Adds a smart banner aligned to the bottom of layoutAdmin and requests an ad for it.
     */
    public void udelejBanner() {

        final AdView mAdViewx = new AdView(this);
        mAdViewx.setAdSize(AdSize.SMART_BANNER);

        mAdViewx.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutAdmin.addView(mAdViewx, layoutParams);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdViewx.loadAd(adRequest);

    }

    /**
     * Returns the package versionName, or "" if the package info cannot be read; savePlayedS sends
     * it prefixed with "a".
     */
    public String vratBuildName() {
        String nameVerze="";

        try {
            PackageInfo packageinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            nameVerze= packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return nameVerze;
    }

    /**
     * Asks for a contact address in a single-line field and uploads the log together with it; the
     * keyboard is forced visible when the dialog opens.
     */
    public void sendLog(final View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.sendbug_title);
        alertDialogBuilder.setMessage(R.string.sendbug_placeholder);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText mes = new EditText(this);
        mes.setSingleLine(true);
        mes.setHint(R.string.sendbug_placeholder);
        mes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        linearLayout.addView(mes);
        alertDialogBuilder.setView(linearLayout);

        alertDialogBuilder.setPositiveButton(R.string.sendbug_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                uploadBug(mes.getText().toString().trim());
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();

    }

    /**
     * Uploads bug.log as multipart field "upload" with the mail and the typed text. The button
     * label shows progress, e.g. 50000 of 200000 bytes gives "25 %", and it is restored on success
     * or failure.
     */
    public void uploadBug(final String mes){

        File file = new File(getFilesDir().toString() + "/xlog/"  + "bug.log");
        final Button btnSL = findViewById(R.id.buttonSendLog);

        AndroidNetworking.upload(mojePref.getString("api_endpoint_stage","") + "uploadBug")
                .addMultipartFile("upload",file)
                .addMultipartParameter("mail",mujMail)
                .addMultipartParameter("mes",mes)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        float okolik = (((float)bytesUploaded*100)/(float)totalBytes);
                        btnSL.setText("" + (int)okolik + " %");
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success and error both restore the button label; only success shows the
                        // sendbug_ans notice.
                        XLog.e("OK BUG SEND");
                        btnSL.setText(getString(R.string.sendbug_title));
                        hlaska(getString(R.string.sendbug_ans),AppMsg.STYLE_INFO);
                    }
                    @Override
                    public void onError(ANError anError) {
                        XLog.e("ER BUG SEND " +anError);
                        btnSL.setText(getString(R.string.sendbug_title));
                        hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                    }
                });

    }

    /**
     * Runs in two steps: getArtistCode turns the song id into an artist id in "r", then
     * vkladamAutoraDoZakazanych bans that artist. An empty or missing "r", or any error, ends
     * silently.
     */
    public void vlozAutoraDoZakazanych(String idSongu){
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "getArtistCode")
                .addBodyParameter("id",idSongu)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String artistaId = response.optString("r","");
                        if (artistaId.length()>0){
                            vkladamAutoraDoZakazanych(artistaId);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {}
                });
    }

    /**
     * Adds the artist to the account's banned artists and confirms with a message; errors are
     * silent.
     */
    public void vkladamAutoraDoZakazanych(String idArtist){
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "newABan")
                .addBodyParameter("mail",mujMail)
                .addBodyParameter("heslo",mojeHeslo)
                .addBodyParameter("ida",idArtist)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hlaska(getString(R.string.artist_je_ban),AppMsg.STYLE_INFO);
                    }
                    @Override
                    public void onError(ANError anError) {}
                });
    }

    /**
     * Sends onoff "0" and ignores the response. It also runs when the DJ screen returns with
     * request 22222.
     */
    public void vypniDjMod(){
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "onOffDjMode")
                .addBodyParameter("mail",mujMail)
                .addBodyParameter("heslo",mojeHeslo)
                .addBodyParameter("onoff","0")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    /**
     * Opens the custom playlist sections with the same credentials.
     */
    public void ukazPlaylisty(View view) {
        Intent myIntent;
        myIntent = new Intent(getApplicationContext(), CustomPlaylistSections.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        myIntent.putExtra("mailAdminPriPrihlaseni", mujMail);
        myIntent.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
        startActivity(myIntent);
    }

    /**
     * Request code 19999 is handled in onActivityResult to leave offline mode.
     */
    public void ukazOfflineSongyActivity(View view) {
        Intent myIntent;
        myIntent = new Intent(getApplicationContext(), NastaveniOfflineSongu.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(myIntent, 19999);
    }

    /**
     * Loads the admin's custom playlists and offers them in a dialog. With radio false, arg2 is a
     * playlist row; with radio true, the song playing is used with the given title and artist. A
     * parse error offers the playlists read so far, and a failed request shows nothing.
     */
    public void nabidniPlaylistyNaPridani(final int arg2, final boolean radio, final String titleR, final String artistR) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "showMyCP")
                .addBodyParameter("mail",mujMail)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<String> namesCp = new ArrayList<String>();
                        List<String> idsCp = new ArrayList<String>();
                        try {
                            JSONArray playlisty = response.getJSONArray("customplaylists");
                            for (int i = 0; i < playlisty.length(); ++i) {
                                namesCp.add(playlisty.getJSONObject(i).getString("name"));
                                idsCp.add(playlisty.getJSONObject(i).getString("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String[] main = namesCp.toArray(new String[(namesCp.size())]);
                        final String[] idsMain = idsCp.toArray(new String[(idsCp.size())]);
                        alertNabidniPlaylistyNaPridani(main, idsMain, radio,titleR,artistR,arg2);
                    }
                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    /**
     * Dialog item indexes follow the order of main and idsMain, so idsMain[which] is the playlist
     * picked.
     */
    public void alertNabidniPlaylistyNaPridani(final String[] main, final String[] idsMain, final boolean radio, final String titleR, final String artistR,final int arg2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.kupovani_title)
                .setItems(main, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (radio==false){
                            // Only songyIds is checked; the other playlist lists are read at the
                            // same index.
                            if (songyIds.size()>arg2){
                                pridavamSongDoCustomPlaylistu(idsMain[which],songyIds.get(arg2), which,songyNames.get(arg2),songyArtists.get(arg2),songyAlbumsId.get(arg2),songyDuration.get(arg2),songyArtistsId.get(arg2));
                            }
                        } else {
                            // The radio path ignores arg2. It takes the ...SongCoPraveHraje fields
                            // instead.
                            pridavamSongDoCustomPlaylistu(idsMain[which],idSongCoPraveHraje,which,titleR, artistR,AlbumIdSongCoPraveHraje,DurationSongCoPraveHraje,idArtistSongyCoHraje);
                        }
                    }
                });
        builder.create();
        // No dialog is shown if the activity is closing.
        if (isFinishing()) {
            return;
        }
        builder.show();
    }

    /**
     * Sends the song with its metadata to addSCP. Success shows song_was_added, and errors are
     * silent.
     */
    public void pridavamSongDoCustomPlaylistu(final String idpcp, final String id, final int poradiPlaylistu,final String titulek,final String interpret,final String albumId,final String duration,final String artistId) {

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "addSCP")
                .addBodyParameter("mail",mujMail)
                .addBodyParameter("heslo",mojeHeslo)
                .addBodyParameter("id",id)
                .addBodyParameter("idp",idpcp)
                .addBodyParameter("title",titulek)
                .addBodyParameter("artist",interpret)
                .addBodyParameter("albumid",albumId)
                .addBodyParameter("duration",duration)
                .addBodyParameter("artistid",artistId)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hlaska(getString(R.string.song_was_added),AppMsg.STYLE_INFO);
                    }
                    @Override
                    public void onError(ANError anError) {

                    }
        });
    }

    /**
     * Confirmation for deleting a row marked "544": let_play keeps it and erase removes it.
     */
    public void alertSmazaniPlacenej(final int arg2){
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.song_was_paid);
        builder.setPositiveButton(R.string.let_play, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        }).setNegativeButton(R.string.erase, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Index 0 skips to the next song instead of smazSong. Other indexes are
                // deleted only while still inside songyIds.
                if (arg2==0) {
                    nextNovyPlayer(8);
                } else {
                    if (songyIds.size()>arg2)smazSong(arg2);
                }
            }
        });
        builder.create();
        builder.show();
    }

    public void alertBanPlacenej(final int arg2){
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.song_was_paid);
        // Both buttons ban the song. Only erase_and_move also removes it, or skips to the
        // next song for index 0.
        builder.setPositiveButton(R.string.play_once, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pridejBanSong(songyIds.get(arg2));
            }
        }).setNegativeButton(R.string.erase_and_move, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pridejBanSong(songyIds.get(arg2));
                if (arg2==0) {
                    nextNovyPlayer(8);
                } else {
                    smazSong(arg2);
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Closes the offline dialog if it is open; each completed fade-in calls this.
     */
    public void pokudJeOfflineAlertTakVyhod() {
        if (alertOffline!=null) {
            alertOffline.dismiss();
            alertOffline=null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void vypniDoze() {

    }

    /**
     * On each return to the screen, the subscription and the waiting list are checked. The radio
     * list is reloaded if another screen set menilJsemTimers; the flag is cleared first with
     * commit.
     */
    @Override
    public void onResume() {
        super.onResume();

        ukazKolikZbyvaPredplatneho();
        zkontrolujWaitingList();

        if (mojePref.getBoolean("menilJsemTimers",false)) {
            SharedPreferences.Editor edit=mojePref.edit();
            edit.putBoolean("menilJsemTimers",false);
            edit.commit();
            stahniRadiaPriprav();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ticks stop before the players are released, so no tick can start a new song afterwards.
        if (handler != null) handler.removeCallbacks(runnable);
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        // The players and their fade timers stop with the activity.
        vynulujExo1(false);
        vynulujExo2(false);
        if (cdt1out != null) cdt1out.cancel();
        if (cdt2out != null) cdt2out.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playlist_admin, menu);
        return true;
    }

    /**
     * Home toggles the left drawer and menu_plus the right one; opening one closes the other.
     * Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                else {
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
          case R.id.menu_plus:
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
                else {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                    mDrawerLayout.openDrawer(Gravity.RIGHT);

                }
                break;
            default:
        }
        return true;
    }

    /**
     * Adds the info text, starts the first download, creates handler, runs the first tick,
     * subscribes to PubNub and sends the first savePlayedS. The handler must exist before
     * runnable.run(), which ends by posting the next tick on it.
     */
    public void nactiAdminRozhrani() {

        infoText=new TextView(this);
        infoText.setText(getString(R.string.info_text_admin));
        infoText.setTextSize(20);
        infoText.setGravity(Gravity.CENTER);

        final RelativeLayout.LayoutParams dokresleniOkolku = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dokresleniOkolku.addRule(RelativeLayout.CENTER_IN_PARENT);
        dokresleniOkolku.setMargins(20,0,20,0);

        infoText.setLayoutParams(dokresleniOkolku);
        layoutAdmin.addView(infoText);

        // Skipped if a download is already pending. Starting one also sets praveStahujiPlaylist,
        // so the first tick does not start another.
        if (praveStahujiPlaylist==false) stahniPlaylistPouzeDatabaze(true);
        handler = new Handler();
        runnable.run();
        zapniKontrolovaniNotifikaci();

        // Sends id "0000" with adder "start"; its answer sets praveHrajuZeSekce and can reload the
        // radio list.
        posliSongDoDatabazePrehranejch("0000",false,"start","ano", true,0);

        // A prvniPrihlaseni of "0" opens PrvotniNastaveni over this screen.
        final boolean chciZapsat=getIntent().getExtras().getString("prvniPrihlaseni").equals("0");
        if (chciZapsat) {
            Intent prvotni = new Intent(getApplicationContext(), PrvotniNastaveni.class);
            prvotni.putExtra("mailAdminPriPrihlaseni", mujMail);
            prvotni.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
            startActivity(prvotni);
        }

        vypniDoze();
    }

    /**
     * Request codes map to screens started here: 15692 CasovacZanru, 111 PosliSkladbu, 19999
     * NastaveniOfflineSongu and 22222 DJmodActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Resetting the section to 0 before calling savePlayedS makes any non-zero section in its
        // answer reload the radio list.
        if (requestCode == 15692) {
            praveHrajuZeSekce=0;
            posliSongDoDatabazePrehranejch("0000",false,"0","ne", true,0);
        }

        if (requestCode == 111) { //111
            if(resultCode == RESULT_OK){
                hlaska(getString(R.string.posli_song_odeslano),AppMsg.STYLE_INFO);
            }
        }

        // Releases the song-change lock and re-enables next. An offline dialog is closed and
        // followed by a skip only if one is still open at this point.
        if (requestCode == 19999) { //19999
            if(resultCode == RESULT_OK){
                XLog.e("back from offline");
                delamFade=false;
                nextButton.setEnabled(true);
                if (alertOffline!=null) {
                    alertOffline.dismiss();
                    alertOffline=null;
                    nextNovyPlayer(5);
                }
            }
        }

        if (requestCode == 22221) {
            vypniDoze();
        }

        // DJ mode is switched off on the server whenever the DJ screen returns.
        if (requestCode == 22222) vypniDjMod();

    }

    /**
     * True only for one or more ASCII digits: "12" passes, while "" and "-1" fail.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /**
     * Returns the connected SSID as Android reports it. It returns "nepovedlo" when Wi-Fi is off,
     * when not connected (network id -1) or when the name has two characters or fewer.
     */
    public String vratSSID() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if(wifiManager .isWifiEnabled()){

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo.getNetworkId() == -1){
                return "nepovedlo";
            }

            if(wifiInfo != null && wifiInfo.getSSID()!=null && wifiInfo.getSSID().length()>2){
                return wifiInfo.getSSID();
            }
        }

        return "nepovedlo";
    }

    /**
     * Reports a played song to savePlayedS with the local time, the weekday and the current song's
     * metadata, and takes the section number from the answer. A failed send is retried once.
     */
    public void posliSongDoDatabazePrehranejch(final String idSongu, final boolean placeny, final String idUzivatel, final String chciZapsat, final boolean zkusitZnova,final float halfBufferTime) {

        String jePlaceny = "0";
        if (placeny) jePlaceny = "1";


        Calendar c = Calendar.getInstance();
        int seconds = c.get(Calendar.SECOND);
        int minutes = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int den = c.get(Calendar.DAY_OF_WEEK);
        int datum = c.get(Calendar.DATE);
        int mesic = c.get(Calendar.MONTH) + 1;
        int rok = c.get(Calendar.YEAR);
        int denTyden = 1;

        // Maps Calendar's Sunday-first weekday to Monday = 1 through Sunday = 7.
        switch (den) {
            case Calendar.SUNDAY:
                denTyden = 7;
                break;
            case Calendar.MONDAY:
                denTyden = 1;
                break;
            case Calendar.TUESDAY:
                denTyden = 2;
                break;
            case Calendar.WEDNESDAY:
                denTyden = 3;
                break;
            case Calendar.THURSDAY:
                denTyden = 4;
                break;
            case Calendar.FRIDAY:
                denTyden = 5;
                break;
            case Calendar.SATURDAY:
                denTyden = 6;
                break;
        }

        String mesicString = mesic + "";
        String datumString = datum + "";
        String minString = minutes + "";
        String hodString = hour + "";
        String denString = denTyden + "";

        // Month, day, hour and minute are padded to two digits but seconds are not; e.g. hour 9,
        // minute 5 and second 7 give "09:05:7".
        if (mesic < 10) {
            mesicString = 0 + mesicString;
        }
        if (datum < 10) {
            datumString = 0 + datumString;
        }
        if (hour < 10) {
            hodString = 0 + hodString;
        }
        if (minutes < 10) {
            minString = 0 + minString;
        }

        Log.e("posilam","posilam");

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "savePlayedS")
                .addBodyParameter("mail",mujMail)
                .addBodyParameter("idSong",idSongu)
                .addBodyParameter("placeny",jePlaceny)
                .addBodyParameter("idUzivatel",idUzivatel)
                .addBodyParameter("verze","a" + vratBuildName())
                .addBodyParameter("casZarizeni",rok + "-" + mesicString + "-" + datumString + " " + hodString + ":" + minString + ":" + seconds)
                .addBodyParameter("denNazev",denString)
                .addBodyParameter("chciZapsat",chciZapsat)
                .addBodyParameter("albumGenre",genreIdSongyCoHraje)
                .addBodyParameter("nazevArtist",nazevArtistSongyCoHraje)
                .addBodyParameter("idArtist",idArtistSongyCoHraje)
                .addBodyParameter("wifiname",vratSSID())
                .addBodyParameter("halfbuffertime",""+halfBufferTime)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt falls back to 0, and the value is compared as text with the
                        // stored section. A negative section such as -1 fails isNumeric and is
                        // stored as 1.
                        String pocitanaSekce = "" + response.optInt("section", 0);

                        if (!pocitanaSekce.equals("" + praveHrajuZeSekce)) {
                            if (isNumeric(pocitanaSekce) == false) pocitanaSekce = "1";
                            praveHrajuZeSekce = Integer.valueOf(pocitanaSekce);
                            stahniRadiaPriprav();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("posilam","posilam4" + anError);
                        // The retry passes zkusitZnova as false, so a failed send is retried at
                        // most once. The retry sends halfbuffertime as 0 instead of halfBufferTime.
                        if (zkusitZnova) {
                            posliSongDoDatabazePrehranejch(idSongu, placeny, idUzivatel, chciZapsat, false,0);
                        }
                    }
                });

    }

    /**
     * Options for the radio song behind the cover image: ban it, make it a favourite, add it to a
     * custom playlist, or ban its artist.
     */
    public void dialogKdyzKliknesNaRadio(final String idRadioSong, final String nazevR, final String artistR) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(nazevR)
                .setItems(R.array.playlist_admin_radio, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                //přidávám song do banů
                                pridejBanSong(idRadioSong);
                                break;
                            case 1:
                                //přidávám song do oblíbených
                                pridejSongDoOblibenych(idRadioSong);
                                break;
                            case 2:
                                //přidávám song do playlistů
                                nabidniPlaylistyNaPridani(0, true, nazevR, artistR);
                                break;
                            case 3:
                                //vložím autora radio do bannutých autorů
                                vlozAutoraDoZakazanych(idRadioSong);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Play button. With no data yet, before the first play and with downloads pending, it only
     * shows a loading message. With no player it starts the first song; otherwise it toggles
     * pause.
     */
    public void zapniPlayer(View view) {

        //pro jistotu
        if (radioIds.size()==0 && songyIds.size()==0 && prvniPlay==false && pocetStahnutiPlaylistu>0) {
            hlaska(getString(R.string.loading_data),AppMsg.STYLE_CONFIRM);
        } else {
            if (jeExo1Null() && jeExo2Null()) {
                XLog.e("player parse1");
                prvniPlay = true;
                urlSkladbyParse(false,"",true,13,true,radioON,megaVyjimkaPoMazaniPlaylist,false);
            } else {
                playPauseNovyPlayer();
            }
        }
    }

    /**
     * Pause button, ignored before the first play. With no player it starts a song instead of
     * pausing.
     */
    public void pausePlayer(View v) {
        if(!prvniPlay) {
            return;
        }
        if (jeExo1Null() && jeExo2Null()) {
            XLog.e("player parse2");
            urlSkladbyParse(false, "", true, 12, true, radioON, megaVyjimkaPoMazaniPlaylist, false);
        } else {
            playPauseNovyPlayer();
        }
    }

    public void odhlasitAdmin(View v) {
        odhlasAdmina();
    }

    /**
     * The positive button only closes the dialog; log_out runs the logout.
     */
    public void odhlasAdmina()
    {
        if(isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setNegativeButton(R.string.log_out, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                odhlaseniProvedeni();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stops both players, drops the PubNub subscription, stores jsemAdmin as "NE", opens
     * MainActivity with logOutAdmin and finishes.
     */
    public void odhlaseniProvedeni() {
        vynulujExo1(true);
        vynulujExo2(true);
        pubnub.unsubscribeAll();
        SharedPreferences.Editor editor = mojePref.edit();
        editor.putString("jsemAdmin", "NE");
        editor.commit();
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mainIntent.putExtra("logOutAdmin", true);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Downloads the playlist from showFP and rebuilds all the parallel playlist lists. It also
     * applies the remote operation in "operace", handles the restart after an erase, and switches
     * from radio to the playlist when songs appear. A failure is retried once when zkusitZnova is
     * set.
     */
    public void stahniPlaylistPouzeDatabaze(final boolean zkusitZnova) {
        // Set before the request, so neither the runnable nor nactiAdminRozhrani starts another
        // one.
        praveStahujiPlaylist = true;
        XLog.e("stahujiP true");
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "showFP")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("admin", "Y")
                .addBodyParameter("ovladac", "ne")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared as the first step of a response; after a failed retry, onError
                        // clears it too.
                        praveStahujiPlaylist = false;
                        XLog.e("stahujiP false");
                        aktualniPlaylist = new ArrayList<>();
                        kdoPridalSongAktualni = new ArrayList<String>();
                        jeSongPlacenyAktualni = new ArrayList<String>();
                        try {
                            JSONArray responze = response.getJSONArray("playlistfull");
                            // The remote operation runs even during a fade, before the fade check
                            // below. A missing "operace" or "playlistfull" key skips the list
                            // update but leaves the flag cleared.
                            prectiOvladac(response.getString("operace"));
                            // An empty playlist clears the lists even while a fade runs.
                            if (responze.length() == 0)
                            {
                                songyIds = new ArrayList<>();
                                songyNames = new ArrayList<String>();
                                songyArtists = new ArrayList<String>();
                                songyCovers = new ArrayList<String>();
                                kdoPridalSong = new ArrayList<String>();
                                jeSongPlaceny = new ArrayList<String>();
                                songyDuration = new ArrayList<String>();
                                songyAlbumsId = new ArrayList<String>();
                                songyArtistsId = new ArrayList<String>();
                            }

                            // During a fade the playlist lists are left as they are, so
                            // urlSkladbyParse keeps reading the same rows; the next download after
                            // the fade refreshes them. vlozeniNaPosledniChvili records that the
                            // current song is second in the new list.
                            if (delamFade){
                                if(responze.length() > 1) {
                                    if(!vlozeniNaPosledniChvili) {
                                        if (idSongCoPraveHraje.equals(responze.getJSONObject(1).getString("id")))
                                            vlozeniNaPosledniChvili = true;

                                    }
                                }
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            songyIds = new ArrayList<>();
                            songyNames = new ArrayList<String>();
                            songyArtists = new ArrayList<String>();
                            songyCovers = new ArrayList<String>();
                            kdoPridalSong = new ArrayList<String>();
                            jeSongPlaceny = new ArrayList<String>();
                            songyDuration = new ArrayList<String>();
                            songyAlbumsId = new ArrayList<String>();
                            songyArtistsId = new ArrayList<String>();
                            // Rows are appended column by column. getString throws on a missing
                            // key, which ends the loop at that row.
                            for(int i = 0; i < responze.length(); i++) {
                                JSONObject song = responze.getJSONObject(i);
                                aktualniPlaylist.add(song.getString("id"));
                                kdoPridalSongAktualni.add(song.getString("vlozil"));
                                jeSongPlacenyAktualni.add(song.getString("placeno"));
                                songyNames.add(song.getString("title"));
                                songyIds.add(song.getString("id"));
                                songyDuration.add(song.getString("duration"));
                                songyAlbumsId.add(song.getString("albumid"));
                                songyArtistsId.add(song.getString("artistid"));
                                songyArtists.add(song.getString("artist"));
                                kdoPridalSong.add(song.getString("vlozil"));
                                jeSongPlaceny.add(song.getString("placeno"));
                                songyCovers.add(song.getString("img"));
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Walks the indexes from the end, so each removal leaves the indexes still
                        // to visit unchanged. Example: with 4 rows, i = 0 checks index 3 and i = 3
                        // checks index 0.
                        int aktualniSize = songyIds.size();
                        for(int i = 0; i < aktualniSize; i++){
                            if (!aktualniPlaylist.contains(songyIds.get(aktualniSize - i - 1))) {
                                songyIds.remove(aktualniSize - i - 1);
                                songyNames.remove(aktualniSize - i - 1);
                                songyArtists.remove(aktualniSize - i - 1);
                                songyAlbumsId.remove(aktualniSize - i - 1);
                                songyArtistsId.remove(aktualniSize - i - 1);
                                songyCovers.remove(aktualniSize - i - 1);
                                kdoPridalSong.remove(aktualniSize - i - 1);
                                jeSongPlaceny.remove(aktualniSize - i - 1);
                                songyDuration.remove(aktualniSize - i - 1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Songs appeared while radio plays, so the radio track is faded out and
                        // the playlist takes over. This is skipped while a whole-playlist erase is
                        // pending or offline mode is on.
                        if(radioON && (songyIds.size() > 0) && !smazatVsePoMazaniPlaylist && !offlineLabel.isShown()) {
                            XLog.e("mega preskoceni 0");
                            nextNovyPlayer(4);
                            return;
                        }

                        preskakujiNaRadio--;
                        // After a whole-playlist erase message, the flag is cleared and playback
                        // restarts from the new list: the first play if none happened yet,
                        // otherwise an unpause and a skip. The first branch is taken when a player
                        // exists and the head differs from a non-empty current id.
                        if(smazatVsePoMazaniPlaylist && songyIds.size() > 0 && !idSongCoPraveHraje.equals(songyIds.get(0)) && !(jeExo1Null() && jeExo2Null()) && idSongCoPraveHraje.length() > 0) {
                            XLog.e("mega preskoceni 1");
                            smazatVsePoMazaniPlaylist = false;
                            if(!prvniPlay) {
                                zapniPlayer(null);
                            } else {
                                jePause = false;
                                nextNovyPlayer(3);
                            }
                        } else if(smazatVsePoMazaniPlaylist) {
                            XLog.e("mega preskoceni 2");
                            smazatVsePoMazaniPlaylist = false;
                            if(!prvniPlay) {
                                zapniPlayer(null);
                            } else {
                                jePause = false;
                                nextNovyPlayer(2);
                            }
                        }
                        // List taps are re-enabled except during a fade.
                        if(!delamFade) {
                            if (isTV)
                                gridview.setEnabled(true);
                            else
                                listview.setEnabled(true);
                        }
                        if(songyIds.size() > 0) {
                            layoutAdmin.removeView(infoText);
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // One retry; praveStahujiPlaylist stays set until it finishes.
                        if(zkusitZnova) {
                            XLog.e("stahujiP znova");
                            stahniPlaylistPouzeDatabaze(false);
                        } else {
                            praveStahujiPlaylist = false;
                            XLog.e("stahujiP false");
                        }
                    }
                });
    }


    /**
     * Applies the remote operation code from the playlist response: 0 does nothing, 1 starts or
     * toggles, 2 toggles and 3 skips to the next song. When a player exists, code 1 goes through
     * playPauseNovyPlayer, so it also pauses a playing track.
     */
    public void prectiOvladac(String response) {
        switch (Integer.parseInt(response)) {
            case 0:
                break;
            case 1:
                if(jeExo1Null() && jeExo2Null()) {
                    XLog.e("player parse1");
                    prvniPlay = true;
                    urlSkladbyParse(false, "", true, 11, true, radioON, megaVyjimkaPoMazaniPlaylist, false);
                } else {
                    playPauseNovyPlayer();
                }
                break;
            case 2:
                if(!(jeExo1Null() && jeExo2Null())) playPauseNovyPlayer();
                break;
            case 3:
                nextNovyPlayer(1);
                break;
            default:
                // values 4..104 carry the volume 0..100 %
                if (Integer.parseInt(response)>3 && Integer.parseInt(response)<105){
                    // Example: "54" gives (54 − 4) / 100 = 0.5. Values above 104 are ignored.
                    float nastaveneHlasitost = (Float.parseFloat(response)-4) / 100f;
                    if(!jeExo1Null()) zmenHlasitostExoP1(nastaveneHlasitost);
                    if(!jeExo2Null()) zmenHlasitostExoP2(nastaveneHlasitost);
                    aktualniHlasitost = nastaveneHlasitost;
                }
                break;
        }
    }




    /**
     * Only the server order changes; the local rows show the new order after a later download
     * replaces them.
     */
    public void prohodSongy(int songEnd1, int songEnd2) {
        String songId1 = songyIds.get(songEnd1);
        String songId2 = songyIds.get(songEnd2);
        prohodSongyDatabaze(songId1, songId2);
    }



    /**
     * When radio is on, or the last remaining song is deleted, preskakujiNaRadio is set to 2 to
     * cover the next two playlist downloads. smazSongString has already taken the song out of the
     * list, so the last one leaves it empty.
     */
    public void smazSong(final int songEnd) {
        smazSongString(songyIds.get(songEnd));
        if(radioON || songyIds.size() == 0)
            preskakujiNaRadio = 2;
    }

    /**
     * Loads the radio track list for the current local time and weekday and picks a random start
     * index. Monday has no case and keeps the default 1. A failure leaves radiaJsouVPohodeStahly
     * false, so the runnable retries on its tenth tick.
     */
    public void stahniRadiaPriprav() {
        radiaJsouVPohodeStahly = false;
        Calendar calendar = Calendar.getInstance();
        int sekunda    = calendar.get(Calendar.SECOND);
        int minuta     = calendar.get(Calendar.MINUTE);
        int hodina     = calendar.get(Calendar.HOUR_OF_DAY);
        int denVTydnu  = calendar.get(Calendar.DAY_OF_WEEK);
        int denVMesici = calendar.get(Calendar.DAY_OF_MONTH);
        int mesic      = calendar.get(Calendar.MONTH)+1;
        int rok        = calendar.get(Calendar.YEAR);

        int denDB = 1;
        switch(denVTydnu) {
            case Calendar.SUNDAY:
                denDB = 7;
                break;
            case Calendar.TUESDAY:
                denDB = 2;
                break;
            case Calendar.WEDNESDAY:
                denDB = 3;
                break;
            case Calendar.THURSDAY:
                denDB = 4;
                break;
            case Calendar.FRIDAY:
                denDB = 5;
                break;
            case Calendar.SATURDAY:
                denDB = 6;
                break;
        }

        String mesicString = ""+mesic;
        String denString = ""+denVMesici;
        String minString = ""+minuta;
        String hodString = ""+hodina;
        if(mesic<10) mesicString = "0"+mesic;
        if(denVMesici<10) denString = "0"+denVMesici;
        if(hodina<10) hodString = "0"+hodina;
        if(minuta<10) minString = "0"+minuta;

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "getBBRT")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("casZarizeni", rok + "-" + mesicString + "-" + denString + " " + hodString + ":" + minString + ":" + sekunda)
                .addBodyParameter("denNazev", ""+denDB)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Marked as loaded even if "tracks" cannot be read, in which case radioIds
                        // stays empty.
                        radiaJsouVPohodeStahly = true;
                        radioIds = new ArrayList<>();
                        try {
                            JSONArray responze = response.getJSONArray("tracks");
                            for(int i = 0; i<responze.length(); i++) {
                                // Each entry is kept in its string form.
                                radioIds.add(responze.get(i).toString());
                            }
                            Random rand = new Random();
                            // The start index falls in 0..size-3, so it is never one of the last
                            // two tracks; with three tracks or fewer it is 0.
                            radioSongHraje = rand.nextInt(Math.max(radioIds.size()-2, 1));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    /**
     * Removes the row locally at once, then deletes it on the server. domazavamSongy holds back
     * playlist downloads until the server confirms, so a download cannot bring the row back in
     * between.
     */
    public void smazSongString(final String idSong) {
        int aktual = songyIds.indexOf(idSong);
        if(aktual > -1) {
            songyIds.remove (aktual);
            songyNames.remove (aktual);
            songyArtists.remove (aktual);
            songyCovers.remove (aktual);
            kdoPridalSong.remove (aktual);
            jeSongPlaceny.remove (aktual);
            songyDuration.remove (aktual);
            songyAlbumsId.remove (aktual);
            songyArtistsId.remove (aktual);
            adapter.notifyDataSetChanged();
        }
        // Set even when the id is not in the local list.
        domazavamSongy = true;
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "eraseS")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idSong)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared only by a successful response; while a failed delete is retried
                        // or queued, it stays set.
                        domazavamSongy = false;
                        XLog.e("smazano " + idSong);
                    }
                    @Override
                    public void onError(ANError error) {
                        // retry shortly, or queue the deletion while offline
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Retries every 100 ms until the server answers. While an offline
                                // track is still short-played, the id goes to frontaToDelete
                                // instead.
                                if (offlineLabel.isShown() && zahraloMeneNez20procent) {
                                    frontaToDelete.add(idSong);
                                } else {
                                    smazSongString(idSong);
                                }
                            }
                        }, 100);
                    }
                });
    }

    /**
     * The result of the swap is not checked.
     */
    public void prohodSongyDatabaze(final String songId1, final String songId2) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "swapS")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("idSongPrvni", songId1)
                .addBodyParameter("idSongDruhy", songId2)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                    }
                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    /**
     * Favourites live in mojeOblibene as comma-separated ids; the whole new string is sent and is
     * stored only after the server accepts it. Example: "12,40" plus 7 sends "12,40,7", while an
     * id already present only shows song_f2.
     */
    public void pridejSongDoOblibenych (String idSong) {
        if(mojePref.getString("mojeOblibene", "").equals("")) {
            posliOblibenouNaServer(idSong, true);
        } else {
            String oblibene = mojePref.getString("mojeOblibene", "");
            if(!Arrays.asList(oblibene.split(",")).contains(idSong)) {
                posliOblibenouNaServer(oblibene + "," + idSong, true);
            } else {
                hlaska(getString(R.string.song_f2), AppMsg.STYLE_CONFIRM);
            }
        }
    }

    /**
     * Passes the counter as it is now; stahniVyhledavani raises it before sending.
     */
    public void nactiVyhledavani(String coHledat, boolean jduZUkazatVice, boolean jduPresAutora, boolean jduPresAlbum) {
        stahniVyhledavani(true, coHledat, jduZUkazatVice, jduPresAutora, jduPresAlbum, vyhledavaniCislo, true);
    }

    /**
     * Parallel search result columns shared by search, favourites and top songs; ListAdapterSearch
     * counts rows from songyCoversSearch.
     */
    List<String> songyNamesSearch;
    List<String> songyArtistsSearch;
    List<String> songyIdsSearch;
    List<String> songyCoversSearch;
    List<String> songyAlbumIdsSearch;
    List<String> songyAlbumsSearch;
    List<String> songyArtistIdSearch;

    /**
     * Request counters. Each request captures the current value and raises the counter, and an
     * answer is used only if its captured value + 1 still equals the counter. Example: search A
     * captures 3 and raises the counter to 4; search B captures 4 and raises it to 5, so A's late
     * answer fails 3 + 1 != 5 and is dropped.
     */
    int suggCislo = 0;
    int vyhledavaniCislo = 0;

    /**
     * True while favourites are listed, so removing a favourite also drops its row from the shown
     * results.
     */
    boolean koukamNaOblibene;

    /**
     * Album of the song last opened in the add dialog; pridejCeleAlbum adds this album.
     */
    String albumIdCoHledam = "";

    /**
     * Searches by text, or lists a whole artist or album by id, and fills the search lists. An
     * answer or error from a replaced request is ignored; an error is retried once and then shows
     * a network message.
     */
    public void stahniVyhledavani(final boolean normalniHledani, String coHledat, final boolean jduZUkazatVice, final boolean jduPresAutora, final boolean jduPresAlbum, final int cisloDotazu, final boolean zkusitZnova) {

        koukamNaOblibene = false;

        vyhledavaniCislo += 1;

        // Raising suggCislo too drops any suggestion answer still pending, so the dropdown cannot
        // reopen over the results.
        suggCislo += 1;
        progressBar.setVisibility(View.VISIBLE);


        // The old results are cleared before sending, so the list is empty while the request runs.
        songyNamesSearch = new ArrayList<String>();
        songyIdsSearch = new ArrayList<String>();
        songyAlbumIdsSearch = new ArrayList<String>();
        songyArtistsSearch = new ArrayList<String>();
        songyAlbumsSearch = new ArrayList<String>();
        songyCoversSearch = new ArrayList<String>();
        songyArtistIdSearch = new ArrayList<String>();

        if (adapterSearch != null) {
            adapterSearch.notifyDataSetChanged();
        }

        if (autoText != null) {
            autoText.dismissDropDown();
        }

        // Search uses api_endpoint, not api_endpoint_stage. The artist and album endpoints take
        // "id" instead of "q".
        String urlToUse = mojePref.getString("api_endpoint", "") + "getSearch";

        if (jduPresAutora) {
            urlToUse = mojePref.getString("api_endpoint", "") + "getWholeArtist";
        } else if (jduPresAlbum) {
            urlToUse = mojePref.getString("api_endpoint", "") + "getWholeAlbum";
        }

        AndroidNetworking.post(urlToUse)
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("idbb","0")
                .addBodyParameter((jduPresAlbum || jduPresAutora ? "id" : "q"), coHledat)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A newer search, favourites or top list has replaced the lists since.
                        if (cisloDotazu != vyhledavaniCislo - 1) return;

                        JSONArray pole = null;

                        JSONObject song = null;

                        try {
                            pole = response.getJSONArray("tracks");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Without a "tracks" array nothing is shown, and only the spinner is
                        // hidden.
                        if (pole != null) {
                            for (int i = 0; i < pole.length(); i++) {
                                try {
                                    song = pole.getJSONObject(i);
                                    // All fields are read first, so a track missing one is added to
                                    // none of the lists.
                                    String title = song.getString("title"), id = song.getString("id"), artist = song.getString("artist"),
                                            artistId = song.getString("artist_id"), albumId = song.getString("album_id"), img = song.getString("img");
                                    songyNamesSearch.add(title);
                                    songyIdsSearch.add(id);
                                    songyArtistsSearch.add(artist);
                                    songyArtistIdSearch.add(artistId);
                                    songyAlbumIdsSearch.add(albumId);
                                    songyAlbumsSearch.add("--");
                                    songyCoversSearch.add(img);

                                    if (adapterSearch != null) {
                                        adapterSearch.notifyDataSetChanged();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (adapterSearch != null) {
                                        adapterSearch.notifyDataSetChanged();
                                    }
                                }
                            }

                            if (adapterSearch != null) {
                                adapterSearch.notifyDataSetChanged();
                            }

                            // Results are shown only for full searches; an answer to a replaced
                            // request has already returned above.
                            if (normalniHledani) {
                                zobrazListViewVyhledavani();
                            }
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(ANError anError) {
                        // An error for a replaced request is ignored. The retry passes the current
                        // counter and then raises it, so the retry's answer passes the check.
                        if (cisloDotazu != vyhledavaniCislo - 1) return;
                        if (zkusitZnova) {
                            stahniVyhledavani(normalniHledani, coHledat, jduZUkazatVice, jduPresAutora, jduPresAlbum, vyhledavaniCislo, false);
                        } else {

                            hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);

                            progressBar.setVisibility(View.GONE);

                        }
                    }
                });
    }



    /**
     * Opens PosliSkladbu with the typed text.
     */
    public void jdiNaPosliSong(View v) {
        Intent i = new Intent(getApplicationContext(), PosliSkladbu.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("text", autoText.getText().toString());
        startActivity(i);
    }

    /**
     * Shows the search lists. When they are empty, a no-results message and label appear;
     * otherwise a new adapter is set, and a row tap opens the add dialog for that row.
     */
    public void zobrazListViewVyhledavani() {

        TextView textZadny = findViewById(R.id.textZadnyVysledekHledani);

        textZadny.setVisibility(View.GONE);

        if (songyNamesSearch.size() == 0) {
            hlaska(getString(R.string.no_results), AppMsg.STYLE_CONFIRM);

            if (!PlaylistAdminActivity.this.isFinishing()) {
                textZadny.setVisibility(View.VISIBLE);
            }

        } else {

            if (PlaylistAdminActivity.this.isFinishing()) {
                return;
            }

            final ListView songyListView = (ListView) findViewById(R.id.vyhledavaniListView);

            adapterSearch = new ListAdapterSearch(PlaylistAdminActivity.this);

            songyListView.setAdapter(adapterSearch);

            songyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                        long l) {

                    naJakyMistaSePridaSong(i, false);


                }
            });
        }
    }

    /**
     * Adds every song of albumIdCoHledam, the album of the song last opened in chciPridatSong; the
     * answer is ignored.
     */
    public void pridejCeleAlbum() {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "pAA")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("ida", albumIdCoHledam)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                    @Override
                    public void onError(ANError anError) {}});
    }

    /**
     * Passes the current playlist length, which sets the add dialog's button labels.
     */
    public void naJakyMistaSePridaSong(int cisloPozice, boolean isSkrzeSuggestions) {

        chciPridatSong(cisloPozice, songyIds.size(), isSkrzeSuggestions);

    }

    /**
     * Builds the add dialog for a search or suggestion row. It offers add, add ahead of the
     * admin's own songs, toggle favourite, add the whole album, and cancel.
     */
    public void chciPridatSong(final int pozice, int pocetSongu, boolean jsouZeSugg) {

        if (PlaylistAdminActivity.this.isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(PlaylistAdminActivity.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vyhledavani_admin);

        final TextView nazevSong = (TextView) dialog.findViewById(R.id.nazevSongDialogVyhledavani);
        final TextView nazevArtist = (TextView) dialog.findViewById(R.id.nazevArtistDialogVyhledavani);
        final ImageView obrazek = (ImageView) dialog.findViewById(R.id.obrazekDialogVyhledavani);
        final Button pridatButton = (Button) dialog.findViewById(R.id.pridatButtonVyhledavani);
        final Button cancelButton = (Button) dialog.findViewById(R.id.backButtonVyhledavani);
        final Button pridatOdebratFav = (Button) dialog.findViewById(R.id.pridatOdebratFavs);
        final Button pridatNahoru = (Button) dialog.findViewById(R.id.pridatNahoruVyhledavani);

        pridatNahoru.setVisibility(View.VISIBLE);

        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The width is 90 % of the screen width, or half the height in landscape. Example:
        // 1080×1920 portrait gives 972 px, and 1920×1080 landscape gives 540 px. The cover is
        // square at that width.
        int sirkaDialogu = (int) (size.x * 0.9);

        if (_getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            sirkaDialogu = size.y / 2;
        }

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = (sirkaDialogu);

        obrazek.setLayoutParams(new RelativeLayout.LayoutParams(sirkaDialogu, sirkaDialogu));

        final String songaidfinal;

        final String albumidfinal;

        final boolean infavs;

        final String songName;

        final String artistName;

        // Zde se rozhodnu, ze kterýho listu to beru.
        // Pokud normálně v listu budu klikat, tak to vždycky vezmu ze search listu.

        String obrCover = "";

        if (jsouZeSugg) {

            songaidfinal = songyIdsSuggestions.get(pozice);

            albumidfinal = songyAlbumIdsSuggestions.get(pozice);

            songName = songyNamesSuggestions.get(pozice);

            artistName = songyArtistsSuggestions.get(pozice);

            obrCover = songyCoversSuggestions.get(pozice);

        } else {

            songaidfinal = songyIdsSearch.get(pozice);

            albumidfinal = songyAlbumIdsSearch.get(pozice);

            songName = songyNamesSearch.get(pozice);

            artistName = songyArtistsSearch.get(pozice);

            obrCover = songyCoversSearch.get(pozice);
        }

        // Stored for the whole-album button below.
        albumIdCoHledam = albumidfinal;

        // Read once when the dialog opens, so the button label matches the state at that moment.
        infavs = jeSkladbaInFavs(songaidfinal);

        if (infavs) {
            pridatOdebratFav.setText(getString(R.string.remove_from_favs));
        }

        pridatOdebratFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (infavs) {
                    odeberSongFromFavs(songaidfinal);
                } else {
                    pridejSongDoOblibenych(songaidfinal);
                }

                dialog.cancel();
            }
        });

        pridatNahoru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passing true as chciPoslat sends adminPreskakujeSvoje "ANO".
                pridejSong(songaidfinal, true, albumidfinal, true);

                dialog.cancel();

                if (ukazZpetSuggestions) {
                    ukazZpetSuggestions = false;
                    autoText.showDropDown();
                    otevriKlavesnici();
                }
            }
        });

        pridatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pridejSong(songaidfinal, false, albumidfinal, true);

                dialog.cancel();

                if (ukazZpetSuggestions) {
                    ukazZpetSuggestions = false;
                    autoText.showDropDown();
                    otevriKlavesnici();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                if (ukazZpetSuggestions) {
                    ukazZpetSuggestions = false;
                    autoText.showDropDown();
                    otevriKlavesnici();
                }
            }
        });

        Button pridatCel = (Button) dialog.findViewById(R.id.pridatCeleAlbum);

        pridatCel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pridejCeleAlbum();
                dialog.cancel();

            }
        });

        pridatNahoru.setText(getString(R.string.jump_over_my_songs));

        // An empty playlist turns the add button into play_now and disables the jump button. A
        // one-song playlist disables only the jump button. Otherwise the label shows the count,
        // e.g. veta2 formatted with 4.
        if (pocetSongu == 0) {
            pridatButton.setText(R.string.play_now);
            pridatNahoru.setEnabled(false);
        } else {

            if (songyIds.size() == 1) {
                pridatNahoru.setEnabled(false);
            }

            pridatButton.setText(String.format(getString(R.string.veta2), pocetSongu));
        }

        nazevSong.setText(songName);
        nazevArtist.setText(artistName);

        imageLoader.displayImage(obrCover, obrazek, options);


        dialog.show();
    }

    /**
     * Matches whole ids from the comma list: "12,40" contains "40" but not "4".
     */
    public boolean jeSkladbaInFavs(String songid) {

        if (mojePref.getString("mojeOblibene", "").equals("")) {
            return false;
        }

        List<String> seznamOblibenychSongu = Arrays.asList(mojePref.getString("mojeOblibene", "").split(","));

        if (!seznamOblibenychSongu.contains(songid)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Sends the full favourites string. The preference is written only on success, and the message
     * depends on pridani; any error shows song_not_removed_from_favs.
     */
    public void posliOblibenouNaServer(final String favoritesString, final boolean pridani) {

        AndroidNetworking.post( mojePref.getString("api_endpoint", "") + "saveFavs")
                .addBodyParameter("idbb", mojePref.getString("mojeID","0"))
                .addBodyParameter("songyString", favoritesString)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        SharedPreferences.Editor editor = mojePref.edit();

                        editor.putString("mojeOblibene", favoritesString);

                        editor.commit();
                        editor.apply();

                        if (pridani) {
                            hlaska(getString(R.string.song_f1), AppMsg.STYLE_INFO);
                        } else {
                            hlaska(getString(R.string.song_removed_from_favs), AppMsg.STYLE_INFO);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.song_not_removed_from_favs), AppMsg.STYLE_CONFIRM);
                    }});

    }

    /**
     * Removes the first matching id and sends the rest, e.g. "12,40,7" without 40 becomes "12,7".
     * The list is sent in either case.
     */
    public void odeberSongFromFavs(String songAid) {

        String prefString = mojePref.getString("mojeOblibene", "");
        List<String> seznamOblibenychSongu = new ArrayList<>(Arrays.asList(prefString.split(",")));

         if (seznamOblibenychSongu.remove(songAid)) {

            if (koukamNaOblibene) {

                int ktery = songyIdsSearch.indexOf(songAid);

                // The song may have been picked from the suggestions and not be in the shown list.
                if (ktery >= 0) {
                    songyNamesSearch.remove(ktery);
                    songyIdsSearch.remove(ktery);
                    songyAlbumIdsSearch.remove(ktery);
                    songyArtistsSearch.remove(ktery);
                    songyArtistIdSearch.remove(ktery);
                    songyAlbumsSearch.remove(ktery);
                    songyCoversSearch.remove(ktery);
                }

                if (adapterSearch != null) {
                    adapterSearch.notifyDataSetChanged();
                }

            }


        } else {
            hlaska(getString(R.string.song_not_removed_from_favs), AppMsg.STYLE_CONFIRM);
        }

        posliOblibenouNaServer(TextUtils.join(",", seznamOblibenychSongu), false);
    }

    public void otevriKlavesnici() {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void zavriKlavesnici() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.

        View view = getCurrentFocus();

        //If no view currently has focus, there is nothing to hide.

        if (view == null) {
            return;
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Adds a song to the playlist on the admin's behalf. The server's message is shown in a style
     * chosen from "type": 2 is confirm, 3 or a missing type is alert, and anything else is info,
     * e.g. type 1 shows as info. An error is retried once.
     */
    public void pridejSong(final String songId, final boolean chciPoslat, String albumId, boolean zkusitZnova) {

        final String preskakujiSvoje = chciPoslat ? "ANO" : "ne";

        AndroidNetworking.post( mojePref.getString("api_endpoint", "") + "pA")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("idbb","0")
                .addBodyParameter("placeny","0")
                .addBodyParameter("id", songId)
                .addBodyParameter("albumid", albumId)
                .addBodyParameter("jeOdAdmina", "1")
                .addBodyParameter("adminPreskakujeSvoje", preskakujiSvoje)
                .addBodyParameter("lang", "" + Locale.getDefault().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        String odpoved = response.optString("r", "");
                        int typ = response.optInt("type", 3);

                        AppMsg.Style styl;

                        styl = AppMsg.STYLE_INFO;

                        styl = (typ == 2 ? AppMsg.STYLE_CONFIRM : styl);
                        styl = (typ == 3 ? AppMsg.STYLE_ALERT : styl);

                        hlaska(odpoved, styl);

                    }
                    @Override
                    public void onError(ANError anError) {
                        if (zkusitZnova) {
                            pridejSong(songId, chciPoslat, albumId, false);
                        } else {
                            hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        }
                    }});
    }

    /**
     * Clears the field, whose watcher then fetches nothing for the empty text, and the result
     * lists, then loads favourites with the current counter.
     */
    public void ukazOblibene(View v) {

        // Odstraňuju vše potřebný.

        autoText.setText("");

        progressBar.setVisibility(View.VISIBLE);

        songyNamesSearch = new ArrayList<String>();
        songyIdsSearch = new ArrayList<String>();
        songyAlbumIdsSearch = new ArrayList<String>();
        songyArtistsSearch = new ArrayList<String>();
        songyAlbumsSearch = new ArrayList<String>();
        songyCoversSearch = new ArrayList<String>();
        songyArtistIdSearch = new ArrayList<String>();

        if (adapterSearch != null) {
            adapterSearch.notifyDataSetChanged();
        }


        try {
            stahniOblibene(vyhledavaniCislo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists favourites from showFavs under the same counter rule as search. It sets
     * koukamNaOblibene, so removals also update the rows. A missing "tracks" array shows
     * favs_empty.
     */
    public void stahniOblibene(final int cisloDotazu) throws JSONException {

        String urlToUse;

        vyhledavaniCislo += 1;

        koukamNaOblibene = true;

        urlToUse = mojePref.getString("api_endpoint", "") + "showFavs";

        AndroidNetworking.post(urlToUse)
                .addBodyParameter("idbb", mojePref.getString("mojeID", "0"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (cisloDotazu != vyhledavaniCislo - 1) return;

                        JSONArray pole = null;

                        try {
                            pole = response.getJSONArray("tracks");

                            for (int i = 0; i < pole.length(); i++) {
                                JSONObject song = pole.getJSONObject(i);

                                songyNamesSearch.add(song.getString("title"));
                                songyIdsSearch.add(song.getString("id"));
                                songyAlbumIdsSearch.add(song.getString("albumid"));
                                songyArtistsSearch.add(song.getString("artist"));
                                songyArtistIdSearch.add("artistid");
                                songyCoversSearch.add(song.getString("img"));
                                songyAlbumsSearch.add("--");

                                if (adapterSearch != null) {
                                    adapterSearch.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (pole == null) {
                            hlaska(getString(R.string.favs_empty), AppMsg.STYLE_CONFIRM);
                        }

                        if (adapterSearch != null) {
                            adapterSearch.notifyDataSetChanged();
                        }


                        // Shows the list even when it is empty, which brings up the no-results
                        // label.
                        zobrazListViewVyhledavani();

                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * Clears the result lists and loads the top songs with the current counter.
     */
    public void ukazTopSongs(View v) {

        progressBar.setVisibility(View.VISIBLE);

        songyNamesSearch = new ArrayList<String>();
        songyIdsSearch = new ArrayList<String>();
        songyAlbumIdsSearch = new ArrayList<String>();
        songyArtistsSearch = new ArrayList<String>();
        songyAlbumsSearch = new ArrayList<String>();
        songyCoversSearch = new ArrayList<String>();
        songyArtistIdSearch = new ArrayList<String>();

        if (adapterSearch != null) {
            adapterSearch.notifyDataSetChanged();
        }

        try {
            stahniTop(vyhledavaniCislo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Top songs from showTS; a replaced request's answer is dropped by the counter check.
     */
    public void stahniTop(final int cisloDotazu) throws JSONException {
        vyhledavaniCislo++;
        koukamNaOblibene = false;
        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "showTS")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        if (cisloDotazu != vyhledavaniCislo - 1) return;
                        try {
                            JSONArray jsonArray = object.getJSONArray("tracks");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                songyNamesSearch.add(jsonObject.getString("title"));
                                songyIdsSearch.add(jsonObject.getString("id"));
                                songyAlbumIdsSearch.add(jsonObject.getString("album_id"));
                                songyArtistsSearch.add(jsonObject.getString("artist"));
                                songyArtistIdSearch.add(jsonObject.getString("artist_id"));

                                songyAlbumsSearch.add("--");
                                songyCoversSearch.add(jsonObject.getString("img"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        zobrazListViewVyhledavani();
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("error", "erroro" + error);
                        progressBar.setVisibility(View.INVISIBLE);
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * Opens CasovacZanru with request code 15692, which resets the section on return.
     */
    public void ukazRadiaBan(View v) {
        Intent i = new Intent(this, CasovacZanru.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("mailAdminPriPrihlaseni", mujMail);
        i.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
        startActivityForResult(i, 15692);
    }

    /**
     * Bans a song for the account and reports the result.
     */
    public void pridejBanSong(String idSongu) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "newSBan")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idSongu)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        hlaska(getString(R.string.add_to_ban), AppMsg.STYLE_INFO);
                    }

                    @Override
                    public void onError(ANError error) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * Counts the songs waiting for approval and shows the number on the badge, hiding the badge at
     * zero. A response without "tracks" leaves the badge as it was.
     */
    public void zkontrolujWaitingList() {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "showSForApprove")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = object.getJSONArray("tracks");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonArray == null)
                            return;

                        final TextView tv = (TextView) findViewById(R.id.textViewNotifikace);
                        if (jsonArray.length() > 0) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(jsonArray.length() + "");
                        } else
                            tv.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    /**
     * kolikaty is the counter before this call raises it. The task waits 500 ms and sends only if
     * no later keystroke has raised the counter again, so fast typing sends one request for the
     * last text.
     */
    public void stahniSuggestions(String hledany, int kolikaty) {
        suggCislo++;
        progressSugg.setVisibility(View.VISIBLE);
        new CekaniSugg(kolikaty, hledany).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Rows are songs, albums and artists, each under its header and only when non-empty, then a
     * send-song header and an empty row. ListItem types are 0 for songs, 2 for albums and 1 for
     * artists, and poradi indexes that type's own list.
     */
    public void udelejListViewSuggestions() {
        List<Item> rows = new ArrayList<Item>();
        if (songyNamesSuggestions.size() > 0)
            rows.add(new HeaderSug(getString(R.string.naseptavani_songs_header), false));
        for (int i = 0; i < songyNamesSuggestions.size(); i++) {
            rows.add(new ListItem(songyNamesSuggestions.get(i), songyArtistsSuggestions.get(i), songyCoversSuggestions.get(i), 0, i));
        }

        if (albumsNamesSuggestions.size() > 0)
            rows.add(new HeaderSug(getString(R.string.naseptavani_albums_header), false));
        for (int i = 0; i < albumsNamesSuggestions.size(); i++) {
            rows.add(new ListItem(albumsNamesSuggestions.get(i), albumsArtistsSuggestions.get(i), albumsCoversSuggestions.get(i), 2, i));
        }

        if (artistNamesSuggestions.size() > 0)
            rows.add(new HeaderSug(getString(R.string.naseptavani_artists_header), false));
        for (int i = 0; i < artistNamesSuggestions.size(); i++) {
            rows.add(new ListItem(artistNamesSuggestions.get(i), "", artistPhotosSuggestions.get(i), 1, i));
        }

        rows.add(new HeaderSug(getString(R.string.posli_song_title_naseptavani), true));
        // The empty name and artist make ListItem show the send-song prompt and open PosliSkladbu
        // on tap.
        rows.add(new ListItem("", "", "drawable://" + R.drawable.noimage, 0, 0));

        if (isFinishing()) return;

        Adapter datumAdapter = new Adapter(PlaylistAdminActivity.this, rows);
        autoText.setAdapter(datumAdapter);
        autoText.showDropDown();
    }

    /**
     * Back asks to log out instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        odhlasitAdmin(null);
    }

    public void infoRadio(View view) {
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.app_name) + " " + getString(R.string.radios));
        alert.setMessage(R.string.radios_message);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        final AlertDialog alertZprava = alert.create();
        alertZprava.show();
    }

    /**
     * Checks the days left, sent in "r". Only a numeric answer shorter than 20 characters is
     * parsed. Below 1, the player is toggled through playPauseNovyPlayer and the license dialog is
     * shown.
     */
    public void ukazKolikZbyvaPredplatneho() {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "isPaying")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        String daysLeft = object.optString("r", null);
                        if (daysLeft == null)
                            return;
                        else if (daysLeft.length() < 20 && isNumeric(daysLeft))
                        {
                            if (Integer.parseInt(daysLeft) < 1) {

                                if (!jeExo1Null() || !jeExo2Null())
                                    playPauseNovyPlayer();

                                ukazAlertKonecPredplatneho();
                            }
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });
    }


    /**
     * alertZaplaceno prevents a second dialog while one is open; both buttons clear it, and OK
     * opens the account settings.
     */
    public void ukazAlertKonecPredplatneho() {
        if (isFinishing()) return;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(getString(R.string.need_buy_license));

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertZaplaceno = null;
                accountSettingsTapped(null);
            }
        });

        alert.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertZaplaceno = null;
            }
        });

        if (alertZaplaceno == null) {
            alertZaplaceno = alert.create();
            alertZaplaceno.show();
        }
    }

    public void posliRadioSongDoDatabaze(String idSongu) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "changeRS")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idSongu)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                    }

                    @Override
                    public void onError(ANError error) {

                    }
                });
    }

    /**
     * Shows a sticky message that a tap dismisses; nothing is shown while the activity is
     * finishing.
     */
    public void hlaska(String text, AppMsg.Style typ) {
        if (isFinishing()) return;

        AppMsg appMsg = AppMsg.makeText((this), text,
                typ, R.layout.appmsg_sticky_layout);

        appMsg.getView().setOnClickListener(new CancelAppMsg(appMsg));
        appMsg.show();
    }

    /**
     * Builds the password dialog; the two fields stay in the class fields for menimHeslo.
     */
    public void zmenHeslo(View view) {
        if (isFinishing())
            return;


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.heslo_nadpis);

        LinearLayout mainLinear = new LinearLayout(this);
        mainLinear.setOrientation(LinearLayout.VERTICAL);

        stareHeslo = new EditText(this);
        noveHeslo = new EditText(this);
        stareHeslo.setSingleLine(true);
        noveHeslo.setSingleLine(true);
        stareHeslo.setHint(R.string.heslo_current);
        noveHeslo.setHint(R.string.heslo_new);
        mainLinear.addView(stareHeslo);
        mainLinear.addView(noveHeslo);


        builder.setView(mainLinear);

        builder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                menimHeslo();
            }
        });

        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog alert = builder.create();

        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert.show();
    }

    /**
     * Sends the typed old and new passwords. A reply "r" other than "Chyba" becomes mojeHeslo for
     * later requests; "Chyba" or a missing "r" keeps the old value.
     */
    public void menimHeslo() {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "changePass")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", stareHeslo.getText().toString())
                .addBodyParameter("noveHeslo", noveHeslo.getText().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        String response = object.optString("r", "Chyba");

                        if (!response.equals("Chyba")) {
                            hlaska(getString(R.string.heslo_changed), AppMsg.STYLE_INFO);
                            mojeHeslo = response;
                        } else
                            hlaska(getString(R.string.heslo_still_same), AppMsg.STYLE_ALERT);
                    }

                    @Override
                    public void onError(ANError error) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });

    }

    /**
     * Subscribes to the channel named by mujMail. "checkNoti" only schedules the waiting-list
     * check. A text containing "@" and "." moves the subscription to a new channel, and
     * "smazCelyPlaylist" arms the restart after an erase. Every message except "checkNoti" then
     * sets pocetStahnutiPlaylistu to 3.
     */
    public void zapniKontrolovaniNotifikaci() {

        try {
            pubnub.subscribe(mujMail, new Callback() {
                public void successCallback(String channel, Object message, String timeToken) {
                    super.successCallback(channel, message, timeToken);
                    String zprava = message.toString();

                    if (zprava.equals("checkNoti")) {
                        kontrolaNotiTed = true;
                        return;
                    }

                    // A message that looks like an e-mail address moves the admin to a new channel
                    if (zprava.contains("@") && zprava.contains(".")) {
                        Log.i("jsmee tu", "you");
                        prepojSeNaNovejChannel(zprava);
                    }

                    if (zprava.equals("smazCelyPlaylist")) {
                        megaVyjimkaPoMazaniPlaylist = true;
                        smazatVsePoMazaniPlaylist = true;
                    }

                    XLog.e("prisel pub:" + zprava);

                    pocetStahnutiPlaylistu = 3;
                    XLog.e("Pubnub success:" + channel);
                }

                // Reconnecting is left to the next tick through chciReconnect.
                public void errorCallback(String channel, PubnubError error) {
                    super.errorCallback(channel, error);
                    chciReconnect = true;
                    XLog.e("Pubnub error callback: " + error.toString() + "//" + channel);
                }

                public void connectCallback(String channel, Object message) {
                    super.connectCallback(channel, message);
                    XLog.e("Pubnub connect:" + channel);
                }

                public void reconnectCallback(String channel, Object message) {
                    super.reconnectCallback(channel, message);
                    XLog.e("Pubnub reconnect:" + channel);
                }

                public void disconnectCallback(String channel, Object message) {
                    super.disconnectCallback(channel, message);
                    XLog.e("Pubnub disconnect");

                }
            });
        } catch (Exception e) {
            XLog.e("Pubnub error subscribe: " + e.toString());
        }
    }

    /**
     * Stores the new mail under prihlaseniMail and posledniSpravnePrihlaseni, drops all
     * subscriptions and subscribes to the new channel.
     */
    public void prepojSeNaNovejChannel(String novyMail) {
        mujMail = novyMail;
        SharedPreferences.Editor prefEditor = mojePref.edit();
        prefEditor.putString("prihlaseniMail", novyMail);
        prefEditor.putString("posledniSpravnePrihlaseni", novyMail);
        prefEditor.commit();
        prefEditor.apply();

        pubnub.unsubscribeAll();
        zapniKontrolovaniNotifikaci();
    }

    /**
     * Confirmation before erasing the whole playlist.
     */
    public void clickOnSmazatCelyPlaylist(View view) {
        if (isFinishing())
            return;

        AlertDialog.Builder erasePlayerAlert = new AlertDialog.Builder(this);
        erasePlayerAlert.setTitle(R.string.erase_player);

        erasePlayerAlert.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        smazCelyPlaylist();
                    }
                }).setNegativeButton(R.string.back,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


        AlertDialog alert11 = erasePlayerAlert.create();
        alert11.show();
    }

    /**
     * Next and pause are disabled while the erase runs. A failure re-enables them; after success
     * they come back with the next vynuluj call. The change to the playlist reaches this screen
     * through later downloads.
     */
    public void smazCelyPlaylist() {
        nextButton.setEnabled(false);
        pauseButton.setEnabled(false);

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "eraseWholePlaylist")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                    }

                    @Override
                    public void onError(ANError error) {
                        nextButton.setEnabled(true);
                        pauseButton.setEnabled(true);
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * API 21 and up open WebViewSettings, older versions NastaveniAdmin, with the same extras.
     */
    public void accountSettingsTapped(View view) {
        if (isFinishing())
            return;

        if (Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent(this, WebViewSettings.class);
            intent.putExtra("mujMail", mujMail);
            intent.putExtra("mojeHeslo", mojeHeslo);
            intent.putExtra("chciZadatKartu", false);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NastaveniAdmin.class);
            intent.putExtra("mujMail", mujMail);
            intent.putExtra("mojeHeslo", mojeHeslo);
            intent.putExtra("chciZadatKartu", false);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    public boolean existujeTentoSong(String filePath) {
        File file = new File(filePath);
        if (file.exists())
            return true;
        else
            return false;
    }

    /**
     * Shown from urlSkladbyParse when no offline songs are stored, while delamFade is still set.
     * The dialog cannot be cancelled. Settings opens the offline screen and disables next; back
     * resets both players, which clears delamFade, and tries the playlist or radio again.
     */
    public void ukazAlertOfflineSongy() {
        if (isFinishing())
            return;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.nadpis_offline_nastaveni);
        alert.setCancelable(false);
        alert.setMessage(R.string.zprava_offline_nastaveni);

        alert.setPositiveButton(R.string.button_offline_nastaveni, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ukazOfflineSongyActivity(null);
                nextButton.setEnabled(false);
                dialog.cancel();
                alertOffline = null;
                XLog.e("offalert positive");
            }
        });

        alert.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                XLog.e("offalert negative");
                alertOffline = null;
                // With zapniTlacidla true these calls clear delamFade, which lets urlSkladbyParse
                // run.
                vynulujExo1(true);
                vynulujExo2(true);
                urlSkladbyParse(false, "", true, 10, false, radioON, megaVyjimkaPoMazaniPlaylist, false);
            }
        });


        // Only one offline dialog is kept.
        if (alertOffline == null) {
            alertOffline = alert.create();
            alertOffline.show();
        }
    }

    /**
     * Opens AdminSettingsDva with the credentials.
     */
    public void jdiDoNastaveniDva(View v) {
        Intent i = new Intent(getApplicationContext(), AdminSettingsDva.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("mailAdminPriPrihlaseni", mujMail);
        i.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
        startActivity(i);
    }

    /**
     * Pauses whichever player is playing and sets kliknutoPause so the player callback records the
     * pause, then opens DJ mode with request code 22222.
     */
    public void zapniDjMod(View v) {
        if (isFinishing() || delamFade)
            return;

        AlertDialog.Builder alertDjMod = new AlertDialog.Builder(PlaylistAdminActivity.this);
        alertDjMod.setTitle(getString(R.string.alert_djmod_title));
        alertDjMod.setMessage(getString(R.string.alert_djmod_message));

        // Button OK
        alertDjMod.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Pause whichever player is currently playing before switching to DJ mode
                if (!delamFade && (!jeExo1Null() || !jeExo2Null())) {
                    if (jeExo1Null()) {
                        if (plc2isPlaying()) {
                            kliknutoPause = true;
                            plC2.pause();
                            playButton.setEnabled(true);
                            pauseButton.setEnabled(false);
                        }
                    } else if (plc1isPlaying()) {
                        kliknutoPause = true;
                        plC1.pause();
                        playButton.setEnabled(true);
                        pauseButton.setEnabled(false);
                    }
                }

                chciZapnoutDjMod();

            }
        });


        alertDjMod.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog alert11 = alertDjMod.create();
        alert11.show();
    }

    /**
     * Song-change lock. urlSkladbyParse sets it, and it stays set until a vynuluj call with true,
     * such as the release at the end of a fade-in, or an error path clears it. While it is set,
     * next, play/pause, row actions and new song changes are refused.
     */
    boolean delamFade;
    /**
     * True while player 1 holds the current track; prehrajSkladbuParse gives the next track to the
     * other player.
     */
    boolean hrajeTedExo1;

    public void chciZapnoutDjMod() {
        Intent j = new Intent(getApplicationContext(), DJmodActivity.class);
        j.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        j.putExtra("mailAdminPriPrihlaseni", mujMail);
        j.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
        startActivityForResult(j, 22222);
    }


    public void nahodPlayerZnova(final float zmenaHlasitostiOPolovinu) {
    }

    /**
     * The radio views are removed and added again, so their positions follow the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {


        super.onConfigurationChanged(newConfig);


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

    /**
     * Shows the radio song: the cover, the title, artist and genre labels, and the logo when
     * typBaru is "1". Keys are read in order, and the first missing one leaves itself and all
     * later fields "". The song is also reported through changeRS, and its duration, album and
     * artist are stored for add-to-playlist.
     */
    public void pridejRadio(final JSONObject volanaSongy) {

        aktualniRadioJSON = volanaSongy;

        String title = "";
        String artist = "";
        String artistKod = "";
        String id = "";
        String duration = "";
        String imageURL = "";
        String albumKod = "";
        String genre = "";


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


        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int width = screenSize.x;
        int height = screenSize.y;
        int leftDesk = 25;
        int leftHor = 25;
        int pomocnaLeft = 10;
        int coverSize = 0;
        // v portrait jsou popisky pod coverem, ktery ma sirku displeje
        int topGenre = width + 50;
        // Portrait example for width 1080: title top 1130, artist 1175, genre 1220. topGenre
        // positions the title, radioSongLabelTop the artist and radioArtistLabelTop the genre.
        int radioSongLabelTop = topGenre + 45;
        int radioArtistLabelTop = radioSongLabelTop + 45;
        int labelLeft = 25;

        // In landscape the cover is height × height on the left, and the labels start at height +
        // 5 px with tops 50, 95 and 140.
        if (_getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

            // v landscape jsou popisky vedle coveru, ktery ma vysku displeje
            coverSize = height;
            labelLeft = (coverSize + 5);
            pomocnaLeft = (coverSize - 25);
            topGenre = 50;
            radioSongLabelTop = 95;
            radioArtistLabelTop = 140;
            leftDesk = labelLeft;
            leftHor = labelLeft;

        } else {
            coverSize = width;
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
                coverSize, coverSize);


        radioSongArtistView.setText(getString(R.string.artist) + ":  " + artist);

        radioSongNazevView.setText(getString(R.string.song) + ":  " + title);

        radioSongNazevView.setSingleLine(true);
        radioSongArtistView.setSingleLine(true);


        radioGenreLabel.setText(getString(R.string.genre) + " " + genre);


        centerHor.setMargins(leftDesk, topGenre, 0, 0);

        layoutAdmin.addView(radioSongNazevView, centerHor);


        centerDesk2.setMargins(leftHor, radioSongLabelTop, 0, 0);

        layoutAdmin.addView(radioSongArtistView, centerDesk2);

        centerDesk.setMargins(labelLeft, radioArtistLabelTop, 0, 0);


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


        imageLoader.displayImage(imageURL, coverImage, options);


        if (mojePref.getString("typBaru", "0").equals("1")) {

            RelativeLayout.LayoutParams jager = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The left margin is 10 px in portrait and 25 px less than the cover size in
            // landscape.
            jager.setMargins(pomocnaLeft, 0, 0, 10);

            if (_getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                jager.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }


            jager.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutAdmin.addView(jagerImage, jager);

        }

    }


    /**
     * removeView on a view that is not a child does nothing, so this can be called when no radio
     * views are shown.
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


    /**
     * Chooses and starts the next song. hrajOffline plays from the stored offline list. A
     * natvrdoId longer than one character, or vyjimkaKMazaniPlaylistu, forces the playlist head.
     * doublecheck allows one retry when the pick equals the current song, and smazatSong deletes
     * the finished head. puvodneRadioZapnute says radio was playing, and spatnasonga marks a retry
     * after an unreadable stream. zeKdeToVolam is only logged, and recursive retries clear
     * delamFade before calling again.
     */
    public void urlSkladbyParse(final boolean hrajOffline, final String natvrdoId, final boolean doublecheck, int zeKdeToVolam, boolean smazatSong, boolean puvodneRadioZapnute, boolean vyjimkaKMazaniPlaylistu, final boolean spatnasonga) {


        // delamFade is the lock: a second call during a song change returns at once.
        if (delamFade) {
            XLog.e("USP posilam o songu true");
            return;
        }

        delamFade = true;
        posilamSiOSongu = true;

        XLog.e("player USP/" + hrajOffline + "//" + natvrdoId + "/" + doublecheck + "/" + zeKdeToVolam);

        // The buttons stay disabled until a vynuluj call with true re-enables them.
        layoutAdmin.removeView(infoText);


        nextButton.setEnabled(false);
        pauseButton.setEnabled(false);
        playButton.setEnabled(false);


        if (hrajOffline) {
            mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String stringSongyOffline = mojePref.getString("stringSongyOffline", "");
            // Entries are split on ";,;,;" and played in rotation; e.g. with 3 entries, index 3
            // wraps to 0. The id passed is "off", and idSongCoPraveHraje is not changed.
            final String[] offlineSongy = TextUtils.split(stringSongyOffline, ";,;,;");
            if (offlineSongy.length == 0) {
                ukazAlertOfflineSongy();
                return;
            }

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

            // Back online while the offline track has played under 20 %: the call retries once
            // with the exception flag, which then takes songyIds.get(0).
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

            // Pick order: the forced head; the head when no player exists, unless spatnasonga;
            // index 1 after a finished playlist song; the head when coming back from radio;
            // otherwise radio. Example: ids [A, B, C] with A playing and next pressed give B, and
            // smazSong(0) removes A.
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
                // plays; the song change ends here, so the next one is not blocked.
                if (radioIds.size() == 0) {
                    //radio prázdný a není net
                    hlaska(getString(R.string.no_internet), AppMsg.STYLE_ALERT);
                    delamFade = false;
                    posilamSiOSongu = false;
                    nextButton.setEnabled(true);
                    pauseButton.setEnabled(true);
                    playButton.setEnabled(true);
                    return;
                }

                // Wraps radioSongHraje back to 0 past the end.
                if (radioSongHraje > radioIds.size() - 1) {
                    //jsem na konci -> znovu od zacatku

                    radioSongHraje = 0;
                }

                // A lone finished playlist song is deleted before radio takes over, e.g. [A] → A
                // removed.
                if (!puvodneRadioZapnute && songyIds.size() > 0 && smazatSong) {

                    smazSong(0);
                }

                songaprohrani = radioIds.get(radioSongHraje);
                radioSongHraje = (radioSongHraje + 1);


                radioON = true;

            }
            // The pick equals the current song. A radio pick steps the index back, and the method
            // runs once more with doublecheck false, so the second pass accepts its pick, and with
            // smazatSong false, so no further row is deleted.
            if (songaprohrani == idSongCoPraveHraje && !vyjimkaKMazaniPlaylistu && doublecheck) {
                XLog.e("player kontrola 1 " + songaprohrani + " - " + idSongCoPraveHraje);

                delamFade = false;

                if (radioON && radioSongHraje > 0) {
                    radioSongHraje = radioSongHraje - 1;
                }

                urlSkladbyParse(false, "", false, 9, false, puvodneRadioZapnute, vyjimkaKMazaniPlaylistu, spatnasonga);
                return;
            }

            // From here the pick is committed, and the previous id is kept for checkDeadSongs.
            megaVyjimkaPoMazaniPlaylist = false;

            idSongPraveDohral = idSongCoPraveHraje;
            idSongCoPraveHraje = songaprohrani;


            // A buffered song plays from its local file with no request, and the radio overlay is
            // rebuilt from the buffer metadata.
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

                // infoSA resolves the stream URL and the metadata, and isRS tells the server
                // whether this is a radio song. It uses the fast 2-second client.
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


                                String url = JSON.optString("url", null);
                                String id = JSON.optString("id", null);
                                String artist = JSON.optString("artist", null);
                                String artist_kod = JSON.optString("artist_kod", null);
                                String genre = JSON.optString("genre", null);


                                // URL, id, artist and artist code are required, but genre may be
                                // null. Without them, the radio index steps back and the pick is
                                // retried.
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


                                // On the first failure the pick is retried without doublecheck; on
                                // the second it switches to the offline list.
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

    /**
     * Resets the per-track flags and gives the URL to the idle player: while player 1 is current,
     * player 2 gets it.
     */
    public void prehrajSkladbuParse(final String url, String idSongy) {

        odeslanDoCelkoveDatabaze = false;
        zahraloMeneNez20procent = true;

        if (hrajeTedExo1) {
            hrajPlayerDva(url, idSongy);
        } else {
            hrajPlayerJedna(url, idSongy);
        }


    }


    /**
     * Reports a song whose stream could not be read; the answer is ignored.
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


    /**
     * Plays the URL on player 2 and fades it in. Player 1 must be current and player 2 free;
     * otherwise both players are reset and nothing starts, and that reset clears delamFade.
     * Playback continues in the listener.
     */
    public void hrajPlayerDva(final String hudba, final String idSongy) {


        XLog.e("START PLAYER 2 start");

        if (!hrajeTedExo1 || !jeExo2Null()) {
            vynulujExo2(true);
            vynulujExo1(true);

            return;
        }

        // Player 2 becomes current before it is prepared, so the next pick goes to player 1.
        hrajeTedExo1 = false;

        // ExoPlayer factory arguments: one renderer, 1000 ms of buffer to start and 5000 ms to
        // resume after rebuffering.
        exoP2 = ExoPlayer.Factory.newInstance(1, 1000, 5000);

        DefaultAllocator allocator = new DefaultAllocator(5000);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(getBaseContext(), null, "userAgent");


        // 5000-byte allocation segments with a 5,000,000-byte buffer, the same figures player 1
        // uses.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(hudba), dataSource, allocator, 5000000);
        audioRenderer2 = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

        exoP2.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                XLog.e("exo2 state changed:" + playbackState);


                // Callbacks can arrive after vynulujExo2 has released the player.
                if (jeExo2Null()) {
                    return;
                }

                if (exoP2.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                    XLog.e("exo2 buffer:" + playbackState);
                }

                if (exoP2.getPlaybackState() == ExoPlayer.STATE_PREPARING) {
                    XLog.e("exo2 PREPARING:" + playbackState);
                }

                if (exoP2.getPlaybackState() == ExoPlayer.STATE_READY) {
                    XLog.e("exo2 reeady:" + playbackState);
                }

                if (exoP2.getPlaybackState() == ExoPlayer.STATE_IDLE) {
                    XLog.e("exo2 idle:" + playbackState);

                }

                // A finished stream releases player 2, which also clears delamFade and enables
                // next and pause.
                if (exoP2.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                    XLog.e("exo2 ended:" + playbackState);
                    vynulujExo2(true);


                }


            }

            @Override
            public void onPlayWhenReadyCommitted() {
                // Called for every play-when-ready commit. A user pause sets jePause and a user
                // resume clears it; the first commit of a new track starts at volume 0 and fades
                // in.
                XLog.e("exo2 on play");
                if (jeExo2Null()) {
                    return;
                }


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
                // Only the current player triggers a new pick; an outgoing player just stops.
                if (!hrajeTedExo1) {

                    // The exact ExoPlayer message for an unreadable stream marks a bad file. The
                    // song is reported, and player 1 is made current again so player 2 takes the
                    // retry. spatnasonga makes the pick skip the head and take index 1. Any other
                    // error switches to the offline list.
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

        // Playback starts by itself once buffered; onPlayWhenReadyCommitted then starts the
        // fade-in.
        exoP2.setPlayWhenReady(true);


    }

    ExoPlayer exoP1; //nová inštácia prvého playera, ostatne chovajú sa rovnako

    /**
     * Mirror of hrajPlayerDva for player 1: player 2 must be current and player 1 free. It makes
     * player 1 current and fades it in when playback starts.
     */
    public void hrajPlayerJedna(String url, final String idSongy) {
        XLog.e("START PLAYER 1");
        if (hrajeTedExo1 || !jeExo1Null()) { //exo1 uz hrá alebo existuje - vynuluj oba playery
            vynulujExo1(true);
            vynulujExo2(true);
            return;
        }
        hrajeTedExo1 = true;
        exoP1 = ExoPlayer.Factory.newInstance(1, 1000, 5000);
        DefaultAllocator allocator = new DefaultAllocator(5000);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(getBaseContext(), null, "userAgent");

        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(url), dataSource, allocator, 500 * 10000);
        audioRenderer1 = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT );

        exoP1.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                XLog.e("exo1 state changed:" + playbackState);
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
                if (kliknutoPause && !jePause) {
                    jePause = true;
                    kliknutoPause = false;
                    return;
                }
                kliknutoPause = false;
                if (jePause) {
                    jePause = false;
                } else {
                    zmenHlasitostExoP1(0f);
                    udelejPlayerFadeInPlayer1();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Log.e("er", "exo1 error:" + e + "/////" + e.hashCode());
                XLog.e("exo1 error:" + e);
                vynulujExo1(true);
                if(hrajeTedExo1) { //hraje exo1 ale pride error znamena to ze sa ma prehrat exo2
                    if (e.getMessage().equals("com.google.android.exoplayer.extractor.ExtractorSampleSource$UnrecognizedInputFormatException: None of the available extractors (WebmExtractor, FragmentedMp4Extractor, Mp4Extractor, Mp3Extractor, AdtsExtractor, TsExtractor, FlvExtractor, OggExtractor, PsExtractor, WavExtractor) could read the stream.")) {
                        // Player 2 is made current again, so the retried pick goes to player 1.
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
    /**
     * Playing means the player exists and its PlayerControl reports isPlaying.
     */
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

    /**
     * Returns 0 for a missing player. Durations come straight from ExoPlayer, and the runnable
     * treats -1 as unknown.
     */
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
     * The player and the renderer must be non-null; the volume message goes through ExoPlayer's
     * message queue to the renderer.
     */
    public void zmenHlasitostExoP1(float hlasitost) {
        exoP1.sendMessage(audioRenderer1, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, hlasitost);
    }
    public void zmenHlasitostExoP2(float hlasitost) {
        exoP2.sendMessage(audioRenderer2, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, hlasitost);
    }
    /**
     * Progress in thousandths: 90000 of 180000 ms gives 500.
     */
    public float progressExo1() {
        return ((getCurrentPositionExo1() / getDurationExo1()) * 1000.0f);
    }public float progressExo2() {
        return ((getCurrentPositionExo2() / getDurationExo2()) * 1000.0f);
    }

    /**
     * Fades out the current track, preferring player 1 when it exists; the fade-out call also
     * picks the next song. Nothing happens while a song change runs.
     */
    public void nextNovyPlayer(int zeKdeToVolam) {
        XLog.e("nextP:" + zeKdeToVolam);
        if (delamFade) { //pokial kliknem next v strede fadu
            return;
        }
        jePause = false;
        // With no player 1 the player 2 path runs even if player 2 is null too; the fade-out call
        // then only asks for the next song.
        if (jeExo1Null()) {
            udelejPlayerFadeOutPlayer2(false, 1);
        } else {
            udelejPlayerFadeOutPlayer1(false, 1);
        }
    }
    /**
     * Toggles the existing player, player 1 first. kliknutoPause tells the play-when-ready
     * callback that this change is a pause or resume, not a new track.
     */
    public void playPauseNovyPlayer() {
        // Zeroed so the first tick after the toggle does not see unchanged progress.
        progressHodnota = 0;
        if (delamFade) {
            return;
        }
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

    /**
     * Raises player 1 from 0 to full volume over fadeouttime in 100 ms steps; e.g. 5250 ms left of
     * 7000 gives 0.25. At the end it closes the offline dialog, and releasing player 2 also clears
     * delamFade and re-enables next and pause, ending the song change.
     */
    public void udelejPlayerFadeInPlayer1() {
        cdt1 = new CountDownTimer(fadeouttime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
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

    public void udelejPlayerFadeOutPlayer1(boolean bezDalsiSkladby, int zeKdeToVolam) {
        // Unless bezDalsiSkladby is set, the next track is requested before the fade starts; player
        // 1 passes 1 and player 2 passes 0.
        if(!bezDalsiSkladby) {
            urlSkladbyParse(false, "", true, 1,true, radioON, megaVyjimkaPoMazaniPlaylist,false);
        }
        // The volume is the share of time left; e.g. 1400 ms left of 7000 gives 0.2, ending at 0.
        // The player is not released here; that happens when the other player's fade-in ends or
        // the track ends.
        cdt1out = new CountDownTimer(fadeouttime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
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
                // vlozeniNaPosledniChvili lasts for one fade only.
                vlozeniNaPosledniChvili = false;
                cdt1out = null;
            }
        }.start();
        XLog.e("player1 fo" + zeKdeToVolam);
    }
    /**
     * Player 2 counterpart; it asks for the next song with code 0.
     */
    public void udelejPlayerFadeOutPlayer2(boolean bezDalsiSkladby, int zeKdeToVolam) {
        if(!bezDalsiSkladby) {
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
        XLog.e("player2 fo" + zeKdeToVolam);
    }

    /**
     * Stops and releases player 1 and its fade-in timer, and forgets the previous song. With
     * zapniTlacidla true it also clears delamFade and enables next and pause; onDestroy passes
     * false. The fade-out timer cdt1out is not cancelled here.
     */
    public void vynulujExo1(boolean zapniTlacidla) {
        XLog.e("vynuluj out1");
        if (zapniTlacidla) {
            XLog.e("vynulujExo1 true");
            delamFade = false;
            nextButton.setEnabled(true);
            pauseButton.setEnabled(true);
        }
        if (!jeExo1Null()) {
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
        idSongPraveDohral = "";
    }

    /**
     * Player 2 counterpart of vynulujExo1.
     */
    public void vynulujExo2(boolean zapniTlacidla) {
        XLog.e("vynuluj out2");
        if (zapniTlacidla) {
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

    /**
     * Six-slot buffer: bufferData holds a local path or null, and the other lists hold that slot's
     * id and metadata. nowBuffer lists the ids being downloaded.
     */
    List<String> bufferData, bufferIds, nowBuffer, bufferTitles, bufferArtists, bufferGenres, bufferArtistIds, bufferAlbumIds, bufferDurations, bufferImages;
    /**
     * Deletes queued ids one after another. Each success removes its id and starts the next, and
     * the last one clears domazavamSongy. On error the id stays queued, and the next preloadTracks
     * call tries again.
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
    /**
     * Runs every tenth tick. It retries queued deletions, frees buffer slots that are no longer
     * needed, then starts at most one new buffer download. Playlist ids come first, then radio ids
     * from radioSongHraje onward, skipping ids already buffered and the current song.
     */
    public void preloadTracks() {
        if(frontaToDelete.size()>0) {
            domazFrontuSong(frontaToDelete.get(0));
        }
        checkDeadSongs(); //zmaže mrtve pesnicky z buffra
        XLog.e("preload tracks");

        for (int i = 0; i < bufferData.size(); i++) {

            if (i < songyIds.size()) { //pridaj do buffra frontu pesniek
                if (!bufferIds.contains(songyIds.get(i)) && !idSongCoPraveHraje.equals(songyIds.get(i))) {
                    putIntoBuffer(songyIds.get(i), true);
                    break;
                }
            } else if (radioIds.size() > 0) { //vklada radio
                // Radio position after the playlist rows, wrapping past the end. Example: with 2
                // playlist songs, radioSongHraje 4 and 6 radio ids, i = 2 gives 4 and i = 5 gives
                // 7 % 6 = 1.
                int c = (radioSongHraje + (i - songyIds.size()));
                if (c > radioIds.size() - 1) { //pretecenie za koniec radia - pokracuj od zaciatku
                    c = (radioSongHraje + (i - songyIds.size())) % radioIds.size();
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
     * Buffers one song into a free slot. Free slots are checked again after the info answer and
     * after the download, since other downloads may have taken them in between; if none is left,
     * the downloaded file is deleted. The info request is retried once.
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
                // The first missing key leaves itself and all later fields "".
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
                // Songs without a URL are not buffered.
                if (url == null) {
                    return;
                }
                for (int i = 0; i < bufferData.size(); i++) {
                    if (bufferData.get(i) == null) {
                        // The same id is never downloaded twice at once.
                        if (nowBuffer.contains(idSC)) { //ak uz stahuje tento song do bufra, skonci
                            return;
                        }
                        nowBuffer.add(idSC);

                        // The file name buffer_<id> is also what checkDeadSongs and
                        // vymazCelyBuffer delete.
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

                                        // The slot is taken when the download completes, not when
                                        // it started.
                                        int slot = vyberCisloBuffer();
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
                if (skusDruhyraz) { //skusi to este raz
                    putIntoBuffer(id, false);
                }
            }
        });
    }
    /**
     * Returns the first free slot, or -1 when all six hold a file.
     */
    public int vyberCisloBuffer() {
        for (int i = 0; i < bufferData.size(); i++) {
            if (bufferData.get(i) == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Frees every slot whose song is not among the next six wanted: playlist ids first, then radio
     * ids from radioSongHraje. The current song (except offline), the previous song and empty
     * slots are kept. Only the path and the id are cleared; the metadata is overwritten when the
     * slot is reused.
     */
    public void checkDeadSongs() {
        for (int i = 0; i < bufferIds.size(); i++) {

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
                n1 = (radioSongHraje + 1) % Math.max(radioIds.size(), 1);
            }
            int n2 = radioSongHraje + 2;
            if (radioSongHraje + 2 >= radioIds.size()) {
                n2 = (radioSongHraje + 2) % Math.max(radioIds.size(), 1);
            }
            int n3 = radioSongHraje + 3;
            if (radioSongHraje + 3 >= radioIds.size()) {
                n3 = (radioSongHraje + 3) % Math.max(radioIds.size(), 1);
            }
            int n4 = radioSongHraje + 4;
            if (radioSongHraje + 4 >= radioIds.size()) {
                n4 = (radioSongHraje + 4) % Math.max(radioIds.size(), 1);
            }
            int n5 = radioSongHraje + 5;
            if (radioSongHraje + 5 >= radioIds.size()) {
                n5 = (radioSongHraje + 5) % Math.max(radioIds.size(), 1);
            }


            int c = (radioSongHraje);
            if (radioSongHraje >= radioIds.size()) {
                c = 0;
            }

            // Each index wraps around the list as often as needed; with no radio ids only the queue
            // is kept. Example: 10 radio ids with radioSongHraje 8 give indexes 8, 9, 0, 1, 2, 3.
            String[] dalsiRadia = radioIds.isEmpty() ? new String[6] : new String[]{radioIds.get(c), radioIds.get(n1), radioIds.get(n2), radioIds.get(n3), radioIds.get(n4), radioIds.get(n5)};
            List<String> downBuffer = new ArrayList<>();
            int poradi = 0;
            int pp = 0;
            // Example: songs [A, B, C, D] with the radio window r8, r9, r0, … give [A, B, C, D,
            // r8, r9]. With no radio ids, the missing places are null.
            while (poradi < 6) { //najprv songy z fronty, zvysok doplni radio
                if (songyIds.size() <= poradi) {
                    downBuffer.add(dalsiRadia[pp]);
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
                smazSoubor("buffer_" + bufferIds.get(i));
                bufferData.set(i, null);
                bufferIds.set(i, "");

            }
        }
    }

    // trojice: id, url obrazku, delka v sekundach
    List<String> dataForAds ;

    //playlist data
    List<String> songyNames;
    List<String> songyArtists;
    List<String> songyCovers;

    //suggestions data
    List<String> songyNamesSuggestions;
    List<String> songyIdsSuggestions;
    List<String> songyArtistsSuggestions;
    List<String> songyAlbumIdsSuggestions;
    List<String> artistPhotosSuggestions;
    List<String> songyCoversSuggestions;

    //suggestions data artisti
    List<String> artistNamesSuggestions;
    List<String> artistIdsSuggestions;

    //suggestions data albumy
    List<String> albumsNamesSuggestions;
    List<String> albumsIdsSuggestions;
    List<String> albumsArtistsSuggestions;
    List<String> albumsCoversSuggestions;

    /**
     * Deletes every file in the files directory whose name contains "buffer_", clearing slots left
     * over from a previous run.
     */
    public void vymazCelyBuffer()
    {
        File[] files = getFilesDir().listFiles();
        if (files != null)
        {
            for (File file: files) {
                if (file.getName().contains("buffer_"))
                {
                    smazSoubor(file.getName());
                }
            }
        }
    }
    /**
     * deleteFile works on names in the files directory, where the buffer files are written.
     */
    public void smazSoubor(String NazevSoubory)
    {
        deleteFile(NazevSoubory);
    }

    /**
     * Shows the next ad and hides it after its length. Example: with 6 entries (2 ads) and index
     * 2, 2 × 3 + 3 = 9 exceeds 6, so the index wraps to 0.
     */
    public void nahodReklamu()
    {
        if (dataForAds.size() > 2)
        {
            if (aktualniAdPoradi*3+3 > dataForAds.size())
            {
                aktualniAdPoradi = 0;
            }

            imageLoader.displayImage(dataForAds.get(aktualniAdPoradi*3+1), reklamaView, options);
            // The length is given in seconds, e.g. "15" becomes 15000 ms.
            int delka = Integer.valueOf(dataForAds.get(aktualniAdPoradi*3+2)) * 1000;
            new CountDownTimer(delka, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    reklamaView.setVisibility(View.INVISIBLE);
                }
            }.start();
            reklamaView.setVisibility(View.VISIBLE);
            aktualniAdPoradi++;
        }
    }
    /**
     * Loads the ad list and keeps only ads whose "active" is "1", as id, image and length triples.
     * reklamaView is shown as soon as any answer arrives.
     */
    public void stahniReklamu()
    {
        Log.e("reklama","reklama start");
        AndroidNetworking.post("https://jukebox.example/apitest/public/v1/getAds")
                .addBodyParameter("mail",mujMail)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        reklamaView.setVisibility(View.VISIBLE);
                        Log.e("reklama","reklama stahnuto:"+response.toString());
                        // Cleared before parsing, so a parse error leaves only the ads read so
                        // far.
                        dataForAds.clear();
                        try {
                            JSONArray posts = response.getJSONArray("ads");

                            for (int i = 0; i < posts.length(); i++) {
                                JSONObject post = posts.getJSONObject(i);
                                String url = post.getString("img");
                                String kodAdu = post.getString("id");
                                String delkaAdu = post.getString("length");
                                String aktAdu = post.getString("active");

                                if (aktAdu.equals("1"))
                                {
                                    dataForAds.add(kodAdu);
                                    dataForAds.add(url);
                                    dataForAds.add(delkaAdu);
                                }

                                Log.e("reklama","reklama stahnuto:"+url);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("reklama","reklama error");
                    }
                });
    }

    /**
     * Click handler for messages from hlaska; a tap calls cancelAll on the message.
     */
    static class CancelAppMsg implements View.OnClickListener {
        private final AppMsg mAppMsg;

        CancelAppMsg(AppMsg appMsg) {
            mAppMsg = appMsg;
        }

        @Override
        public void onClick(View v) {
            mAppMsg.cancelAll();
        }
    }
    /**
     * Debounces suggestions. doInBackground only sleeps 500 ms, and onPostExecute sends the
     * request only if no newer keystroke has raised suggCislo. The answer is checked again before
     * it replaces the suggestion lists.
     */
    private class CekaniSugg extends AsyncTask<String, Integer, String> {

        int cisloSuggLocal;
        String coHledat = "";

        private CekaniSugg(int cisloSuggLocal, String CoHledat)
        {
            this.cisloSuggLocal = cisloSuggLocal;
            coHledat = CoHledat;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Thread.sleep(500);
            }
            catch (Exception e) {
                XLog.e("Error in http connection"+e.toString());
            }

            return null;
        }
        @Override
        protected void onPostExecute(String text) {
            // pokracuje jen posledni zadany dotaz
            if (suggCislo != this.cisloSuggLocal + 1)
                return;

            AndroidNetworking.post(mojePref.getString("api_endpoint","")+"getSuggestions")
                    .addBodyParameter("q",coHledat)
                    .addBodyParameter("mail",mojePref.getString("prihlaseniMail","zadnybar"))
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Checked again because typing may have continued while the request
                            // was out.
                            if (cisloSuggLocal+1 != suggCislo)
                                return;

                            //pridej suggestions
                            songyNamesSuggestions = new ArrayList<String>();
                            songyIdsSuggestions = new ArrayList<String>();
                            songyArtistsSuggestions = new ArrayList<String>();
                            songyAlbumIdsSuggestions = new ArrayList<String>();
                            artistPhotosSuggestions = new ArrayList<String>();
                            songyCoversSuggestions = new ArrayList<String>();

                            artistNamesSuggestions = new ArrayList<String>();
                            artistIdsSuggestions = new ArrayList<String>();

                            albumsNamesSuggestions = new ArrayList<String>();
                            albumsIdsSuggestions = new ArrayList<String>();
                            albumsArtistsSuggestions = new ArrayList<String>();
                            albumsCoversSuggestions = new ArrayList<String>();

                            try {
                                JSONArray trackPoradi = response.getJSONArray("tracks");
                                JSONArray artistsPoradi = response.getJSONArray("artists");
                                JSONArray albumsPoradi = response.getJSONArray("albums");


                                for (int i = 0; i < trackPoradi.length(); i++) {
                                    JSONObject post = trackPoradi.getJSONObject(i);
                                    // Removes every parenthesised part: "Song (Live)" becomes
                                    // "Song " with the space kept.
                                    songyNamesSuggestions.add(post.getString("title").replaceAll("\\(.*?\\)",""));
                                    songyIdsSuggestions.add(post.getString("id"));
                                    songyArtistsSuggestions.add(post.getString("artist").replaceAll("\\(.*?\\)",""));
                                    songyAlbumIdsSuggestions.add(post.getString("album_id"));
                                    songyCoversSuggestions.add(post.getString("img"));
                                }
                                for (int i = 0; i < artistsPoradi.length(); i++) {
                                    JSONObject post = artistsPoradi.getJSONObject(i);
                                    artistNamesSuggestions.add(post.getString("name").replaceAll("\\(.*?\\)",""));
                                    artistIdsSuggestions.add(post.getString("id"));
                                    artistPhotosSuggestions.add(post.getString("img"));
                                }
                                for (int i = 0; i < albumsPoradi.length(); i++) {
                                    JSONObject post = albumsPoradi.getJSONObject(i);
                                    albumsNamesSuggestions.add(post.getString("name").replaceAll("\\(.*?\\)",""));
                                    albumsIdsSuggestions.add(post.getString("id"));
                                    albumsCoversSuggestions.add(post.getString("img"));
                                    albumsArtistsSuggestions.add(post.getString("artist"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The dropdown is rebuilt even when parsing stopped early, from
                            // whatever lists were filled.
                            udelejListViewSuggestions();
                            progressSugg.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError(ANError error) {
                            // Errors for two-character queries retry while the query is still the
                            // newest; longer queries show a network message.
                            if (coHledat.length()==2)
                            {
                                if (cisloSuggLocal+1 == suggCislo)
                                    stahniSuggestions(coHledat,suggCislo);
                            }
                            else
                            {
                                hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                            }
                            progressSugg.setVisibility(View.GONE);
                        }
                    });

        }
    }
    //podkurz pro behej suggestions
    public class HeaderSug implements Item {
        /**
         * Header text, and whether tapping the header opens PosliSkladbu with the typed text.
         */
        private final String name;
        private final boolean novySong;

        public HeaderSug(String name, boolean NovySong) {
            this.novySong = NovySong;
            this.name = name;
        }

        @Override
        public int getViewType() {
            return Adapter.RowType.HEADER_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.suggestions_column_header, null);
            } else {
                view = convertView;
            }

            TextView text = (TextView) view.findViewById(R.id.suggestionsHeader);

            text.setText(name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (novySong) {
                        Intent myIntent = new Intent(getApplicationContext(), PosliSkladbu.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        myIntent.putExtra("text", autoText.getText().toString());
                        startActivity(myIntent);
                    }
                }
            });
            return view;
        }

    }
    // nastaveni adapteru pro zobrazeni suggestions
    public class ListItem implements Item
    {
        /**
         * A suggestion row: cotoje is 0 for a song, 1 for an artist and 2 for an album, and poradi
         * indexes that type's suggestion lists. An empty name and artist make it the send-song
         * row.
         */
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options;
        private final String nazev;
        private final String artist;
        private final String imageurl;
        private final int cotoje;
        private final int poradi;

        public ListItem(String nazev,String artist, String imageurl,int cotoje,int poradi) {
            super();
            this.nazev = nazev;
            this.artist = artist;
            this.imageurl = imageurl;
            this.cotoje = cotoje;
            this.poradi = poradi;

            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showStubImage(R.drawable.noimage)
                    .showImageForEmptyUri(R.drawable.noimage)
                    .build();
        }
        @Override
        public int getViewType() {
            return Adapter.RowType.LIST_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.suggestions_column, null);
            } else {
                view = convertView;
            }

            TextView textNazev = (TextView) view.findViewById(R.id.suggestionsNazev);
            TextView textArtist = (TextView) view.findViewById(R.id.suggestionsArtist);
            TextView textNicNenaslo = (TextView) view.findViewById(R.id.suggestionsNicNenaslo);
            ImageView ivImage = (ImageView) view.findViewById(R.id.suggestionsImage);

            if (this.nazev.equals("") && this.artist.equals(""))
            {
                textNicNenaslo.setText(getString(R.string.posli_song_sugg_mes));
            }
            else
                textNicNenaslo.setText("");
            textNazev.setText(this.nazev);
            textArtist.setText(this.artist);

            textNazev.setSingleLine();
            textArtist.setSingleLine();

            imageLoader.displayImage(this.imageurl, ivImage, options);

            //pridani vyhledavani artistu
            String kodNaHledani = "";
            boolean presArtist = false;
            boolean presSongufinal = false;

            // Songs open the add dialog; artists and albums run a full listing by id.
            if (cotoje == 0)
            {
                presSongufinal = true;
            }
            else if (cotoje == 1)
            {
                presArtist = true;
                kodNaHledani = artistIdsSuggestions.get(poradi);
            }
            else if (cotoje == 2)
            {
                if (albumsIdsSuggestions.size() > poradi)
                {
                    kodNaHledani = albumsIdsSuggestions.get(poradi);
                }
                else
                {
                    // An album row past the end of the id list returns without a tap handler.
                    return view;
                }
            }

            final String finalKodNaHledani = kodNaHledani;final boolean finalPresArtist = presArtist;
            final boolean finalPresSongufinal = presSongufinal;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nazev.equals("") && artist.equals(""))
                    {
                        //poslat song
                        Intent myIntent = new Intent(getApplicationContext(), PosliSkladbu.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        myIntent.putExtra("text", autoText.getText().toString());
                        startActivityForResult(myIntent, 111);
                    }
                    else {
                        if (cotoje == 2)
                            kliknulJsemNaAlbumPresSugg = poradi;
                        jednouNehledej = true;
                        if (finalPresSongufinal)
                        {
                            // Makes the add dialog reopen the dropdown afterwards.
                            ukazZpetSuggestions = true;
                            naJakyMistaSePridaSong(poradi,true);
                        }
                        else
                        {
                            // presAlbum is the opposite of presArtist, so album rows list the
                            // album and artist rows list the artist.
                            nactiVyhledavani(finalKodNaHledani, false, finalPresArtist, !finalPresArtist);
                            autoText.dismissDropDown();
                        }

                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            return view;
        }
    }

    //adapter pro zobrazeni vyhledavani
    public class ListAdapterSearch extends BaseAdapter {
        private Context mContext;

        public ListAdapterSearch(Context c) {
            mContext = c;
        }

        /**
         * Counts rows from songyCoversSearch. Items and ids are not used; row taps read the
         * position.
         */
        public int getCount() {
            return songyCoversSearch.size();
        }
        @Override
       public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup arg2) {
            View linkToPhoto;

            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                linkToPhoto = inflater.inflate(R.layout.vyhledavani_column, arg2, false);
            } else {
                linkToPhoto = convertView;
            }

            TextView prvniLabelVyhledavani = (TextView) linkToPhoto.findViewById(R.id.prvniLabelVyhledavani);
            TextView druhyLabelVyhledavani = (TextView) linkToPhoto.findViewById(R.id.druhyLabelVyhledavani);
            ImageView vyhledavaniImage = (ImageView) linkToPhoto.findViewById(R.id.vyhledavaniImage);

            // Artists and covers are assumed to be as long as names. Rows beyond the names list
            // keep whatever text the layout has.
            if (songyNamesSearch.size() > position)
            {
                prvniLabelVyhledavani.setText(songyNamesSearch.get(position));
                druhyLabelVyhledavani.setText(songyArtistsSearch.get(position));
                imageLoader.displayImage(songyCoversSearch.get(position), vyhledavaniImage, options);
            }

            return linkToPhoto;
        }
    }
    //adapter pro prvni playlist pazice
    public class ListAdapter extends BaseAdapter {
        private Context mContext;

        public ListAdapter(Context c) {
            mContext = c;
        }

        /**
         * Counts rows from songyCovers; each label checks its own list's length.
         */
        public int getCount() {
            return songyCovers.size();
        }
        @Override
        public Object getItem(int position) {return null;}

        public long getItemId(int position) {return 0;}

        public View getView(int position, View convertView, ViewGroup arg2) {
            View linkToPhoto;
            // A new row view is inflated every time and convertView is not used, so the TV padding
            // and colour set for row 0 never carry over to a reused row.
            LayoutInflater inflater = getLayoutInflater();

            if (isTV)
            {
                linkToPhoto = inflater.inflate(R.layout.playlist_column_admin_tv, arg2, false);
                // Square TV cells a fifth of the screen width, e.g. 384 px on a display 1920 px
                // wide.
                linkToPhoto.setLayoutParams(new AbsListView.LayoutParams(widthS/5,widthS/5));
                RelativeLayout loPlay = (RelativeLayout) linkToPhoto.findViewById(R.id.mainLayGridAdmin);

                //To se postara o okraj kolem hraneho songu
                if (position == 0)
                {
                    loPlay.setPadding(3,3,3,3);
                    loPlay.setBackgroundColor(Color.parseColor("#C5E1A5")); // aplikuje se jen pro poradi = 0
                }
                else
                {
                    loPlay.setPadding(32,32,32,32);
                    loPlay.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            else
            {
                linkToPhoto = inflater.inflate(R.layout.playlist_column_admin, arg2, false);
            }
            TextView prvniLabelPlaylist = (TextView) linkToPhoto.findViewById(R.id.prvniLabelPlaylist);
            TextView druhyLabelPlaylist = (TextView) linkToPhoto.findViewById(R.id.druhyLabelPlaylist);
            ImageView playlistImage = (ImageView) linkToPhoto.findViewById(R.id.playlistImage);
            TextView cislosongPlaylist = (TextView) linkToPhoto.findViewById(R.id.cisloSongPlaylist);
            TextView yourSongPlaylist = (TextView) linkToPhoto.findViewById(R.id.yourSongPlaylist);
            final TextView dolarLabelPlaylist = (TextView) linkToPhoto.findViewById(R.id.dolarLabelPlaylist);

            yourSongPlaylist.setText("");

            if (position >= songyNames.size())
            {
                prvniLabelPlaylist.setText("");
            }
            else
            {
                prvniLabelPlaylist.setText(songyNames.get(position));

                // The dollar label shows only for rows marked "544" in jeSongPlacenyAktualni; rows
                // beyond that list hide it.
                if (position < jeSongPlacenyAktualni.size())
                {
                    if (jeSongPlacenyAktualni.get(position).equals("544"))
                    {
                        dolarLabelPlaylist.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        dolarLabelPlaylist.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    dolarLabelPlaylist.setVisibility(View.INVISIBLE);
                }
            }
            if (position >= songyArtists.size())
            {
                druhyLabelPlaylist.setText("");
            }
            else
            {
                druhyLabelPlaylist.setText(songyArtists.get(position));
            }
            if (position >= songyCovers.size())
            {
                imageLoader.displayImage(null, playlistImage, options);
            }else {
                imageLoader.displayImage(songyCovers.get(position), playlistImage, options);
            }

            // Row 0, the song playing, is marked with ►; other rows show their position, e.g.
            // "2.".
            if (position == 0)
            {
                cislosongPlaylist.setText("\u25BA");
            }
            else
            {
                cislosongPlaylist.setText(position + ".");
            }
            return linkToPhoto;
        }
    }
}
