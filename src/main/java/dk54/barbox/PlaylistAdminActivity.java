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

public class PlaylistAdminActivity extends AppCompatActivity {


    SharedPreferences mojePref;
    private String mojeHeslo;
    private String mujMail;
    private EditText noveHeslo;
    private EditText stareHeslo;

    private Handler handler;
    CountDownTimer cdt1;
    CountDownTimer cdt1out;

    CountDownTimer cdt2;
    CountDownTimer cdt2out;
    int fadeouttime;
    boolean delamFade;
    float minuleProgressp1;
    float minuleProgressp2;
    DisplayImageOptions options;
    List<String> nowBuffer;
    int rozmrdPlayer1;
    int rozmrdPlayer2;
    int preskakujiNaRadio;
    boolean radioON;
    boolean koukamNaOblibene;
    boolean domazavamSongy;
    boolean posilamSiOSongu;
    int kliknulJsemNaAlbumPresSugg;
    /**
     * Both flags start false and need an explicit later assignment to turn on.
     */
    boolean ukazZpetSuggestions = false;
    boolean chciReconnect = false;
    List<String> radioIds;
    List<String> povolenyRadioIds;
    List<String> povolenyRadioNazvy;
    ArrayAdapter<String> adapterSuggestions;
    /**
     * ImageLoader is a process-wide singleton that has to be initialised with a configuration
     * before any display call, or those calls throw.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    List<String> songyArtistsSuggestions;
    List<String> songyNamesSuggestions;
    List<String> songyIdsSuggestions;
    List<String> songyAlbumIdsSuggestions;
    List<String> songyCoversSuggestions;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    List<String> aktualniPlaylist;
    /**
     * The starting value is 99999 rather than 0, so code that reads this before it is first set
     * sees 99999.
     */
    int mujPosledniSong = 99999;
    int heightS;
    int widthS;

    List<String> jeSongPlacenyAktualni;
    List<String> kdoPridalSongAktualni;

    int praveHrajuZeSekce;
    int pocetStahnutiPlaylistu;
    boolean praveStahujiPlaylist;
    int posledniPlacenej;
    int pocetDotazuPlaylistDva;
    int posilaniDatServerPocet;
    boolean odeslanDoCelkoveDatabaze;

    JSONObject aktualniRadioJSON;
    boolean radiaJsouVPohodeStahly;
    int radioSongHraje = 0;
    boolean hrajeTedExo1;
    List<String> frontaToDelete;
    boolean megaVyjimkaPoMazaniPlaylist;
    boolean smazatVsePoMazaniPlaylist;
    boolean vlozeniNaPosledniChvili;
    int pocetVterinNicNehraje;
    boolean zahraloMeneNez20procent;
    boolean jednouNehledej;

    ExoPlayer exoP1;
    ExoPlayer exoP2;
    MediaCodecAudioTrackRenderer audioRenderer1;
    MediaCodecAudioTrackRenderer audioRenderer2;
    PlayerControl plC1;
    PlayerControl plC2;

    /**
     * These start as empty strings rather than null, so calling equals or length on them before
     * the first assignment does not throw.
     */
    String idSongCoPraveHraje = "";
    String idSongPraveDohral = "";
    String DurationSongCoPraveHraje = "";
    String AlbumIdSongCoPraveHraje = "";
    String idArtistSongyCoHraje = "";
    String nazevArtistSongyCoHraje = "";
    String genreIdSongyCoHraje = "";

    List<String> artistIdsSuggestions;
    List<String> albumsIdsSuggestions;
    List<String> albumsNamesSuggestions;
    List<String> artistNamesSuggestions;
    List<String> albumsArtistsSuggestions;
    List<String> albumsCoversSuggestions;
    List<String> artistPhotosSuggestions;


    List<String> songyIds;
    List<String> songyNames;
    List<String> songyArtists;
    List<String> songyAlbumsId;
    List<String> songyArtistsId;
    List<String> songyAlbumIdsSearch;
    List<String> songyCovers;
    List<String> songyDuration;

    List<String> bufferIds;
    List<String> bufferTitles;
    List<String> bufferDurations;
    List<String> bufferArtists;
    List<String> bufferGenres;
    List<String> bufferAlbumIds;
    List<String> bufferArtistIds;
    List<String> bufferImages;
    List<String> bufferData;

    List<String> songyArtistsSearch;
    List<String> songyNamesSearch;
    List<String> songyIdsSearch;
    List<String> songyCoversSearch;
    List<String> songyAlbumsSearch;
    List<String> songyArtistIdSearch;

    List<String> kdoPridalSong;
    List<String> jeSongPlaceny;
    List<String> dataForAds;


    boolean placenyAktualniSong;
    String kdoPridalAktualniSong;
    float progressHodnota;
    int celkemBuffer = 0;
    double bpmAktualniSongy;
    ProgressBar progressBar;
    ProgressBar progressBarSong;
    boolean isTV;
    float gainAktualniSongy;


    float aktualniHlasitost;
    boolean prvniPlay = false;
    TextView infoText;
    int suggCislo = 0;
    ImageView reklamaView;
    int vyhledavaniCislo = 0;

    TextView offlineLabel;
    Drawable x;
    boolean jePause;
    AlertDialog alertZaplaceno;
    boolean kontrolaNotiTed = true;



    boolean kontrolaZanruVeTriCtvrte;
    SettingsContentObserver mSettingsContentObserver;
    AlertDialog alertOffline;
    TextView radioSongNazevView;
    TextView radioSongArtistView;
    TextView radioGenreLabel;
    int aktualniAdPoradi = 0;
    boolean kliknutoPause;
    int aktualniSongaOffline = 0;
    ProgressBar progressSugg;
    ListView listview;
    GridView gridview;

    RelativeLayout layoutAdmin;
    ImageView coverImage;
    ImageView jagerImage;
    ImageView nextButton;
    ImageView pauseButton;
    ImageView playButton;


    /**
     * Because the handler is passed to ContentObserver, onChange runs on that handler's thread
     * rather than on a binder thread.
     */
    public class SettingsContentObserver extends ContentObserver {
        Context context;
        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;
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

    // Shows the clear icon while the search field has text and fetches suggestions for queries longer than one character.
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setCompoundDrawables draws each drawable at the bounds it already has, so x needs
            // setBounds before this runs or the icon will not show; autoText must also be assigned
            // before the watcher can fire.
            autoText.setCompoundDrawables( null, null, autoText.getText().toString().equals("")?null : x, null);
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Two characters is the minimum that triggers a fetch, so a single typed character or
            // a cleared field sends no request.
            if(autoText.getText().toString().length()>1){
                String query = autoText.getText().toString();
                stahniSuggestions(query,suggCislo);
            }
        }

    };
    AutoCompleteTextView autoText;
    BaseAdapter adapter;
    BaseAdapter adapterSearch;



}
