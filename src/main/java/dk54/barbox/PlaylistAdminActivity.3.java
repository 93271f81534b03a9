package dk54.barbox;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.devspark.appmsg.AppMsg;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;

public class PlaylistAdminActivity extends AppCompatActivity {

    BaseAdapter adapter;
    GridView gridview;
    ListView listview;
    boolean isTV;
    AutoCompleteTextView autoText;
    ProgressBar progressBar;
    ProgressBar progressBarSong;
    ProgressBar progressSugg;
    List<String> songyNames;
    List<String> songyIds;
    List<String> songyArtists;
    List<String> songyAlbumsId;
    List<String> songyArtistsId;
    List<String> songyCovers;
    List<String> songyDuration;
    List<String> radioIds;
    List<String> dataForAds;
    int posilaniDatServerPocet;
    int rozmrdPlayer1;
    int rozmrdPlayer2;
    boolean posilamSiOSongu;
    boolean domazavamSongy;
    List<String> povolenyRadioIds;
    List<String> povolenyRadioNazvy;
    List<String> bufferTitles;
    List<String> bufferArtists;
    List<String> bufferDurations;
    List<String> bufferGenres;
    List<String> bufferImages;
    List<String> bufferIds;
    List<String> bufferData;
    List<String> bufferAlbumIds;
    List<String> bufferArtistIds;
    List<String> frontaToDelete;
    TextView radioSongNazevView;
    TextView radioSongArtistView;
    TextView radioGenreLabel;
    Drawable x;
    ImageView coverImage;
    boolean radioON;
    ImageView jagerImage;
    boolean hrajeTedExo1;
    int fadeouttime;
    boolean kontrolaZanruVeTriCtvrte;
    boolean odeslanDoCelkoveDatabaze;
    float gainAktualniSongy;
    double bpmAktualniSongy;
    int heightS;
    int widthS;
    int praveHrajuZeSekce;
    boolean koukamNaOblibene;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    ImageView nextButton;
    ImageView playButton;
    ImageView pauseButton;
    List<String> songyArtistsSuggestions;
    List<String> songyNamesSuggestions;
    List<String> songyIdsSuggestions;
    List<String> kdoPridalSong;
    List<String> jeSongPlaceny;
    List<String> jeSongPlacenyAktualni;
    RelativeLayout layoutAdmin;
    ImageView reklamaView;
    boolean vlozeniNaPosledniChvili;
    TextView offlineLabel;
    List<String> nowBuffer;
    SettingsContentObserver mSettingsContentObserver;
    float aktualniHlasitost;
    SharedPreferences mojePref;
    DisplayImageOptions options;
    private String mojeHeslo;
    private String mujMail;
    boolean zahraloMeneNez20procent;
    int suggCislo = 0;
    float minuleProgressp1;
    float minuleProgressp2;
    boolean jePause;
    boolean megaVyjimkaPoMazaniPlaylist;
    boolean smazatVsePoMazaniPlaylist;
    boolean delamFade;
    int pocetVterinNicNehraje;
    boolean kliknutoPause;
    boolean praveStahujiPlaylist;
    int pocetDotazuPlaylistDva;
    int preskakujiNaRadio;
    int pocetStahnutiPlaylistu;
    AlertDialog alertZaplaceno;
    float progressHodnota;
    boolean jednouNehledej;
    boolean prvniPlay = false;

    /**
     * This observer is registered on Settings.System in onCreate. Both overrides only delegate to
     * ContentObserver, so a settings change has no effect of its own here.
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_admin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        overridePendingTransition(R.animator.leftright, R.animator.rightleft);

        final Printer filePrinter = new FilePrinter
                .Builder(getFilesDir().toString()+ "/xlog/")
                .fileNameGenerator(new ChangelessFileNameGenerator("bug.log"))
                .build();
        // If XLog fails to initialise, the failure goes only to logcat and the activity carries
        // on.
        try {
            XLog.init(LogLevel.VERBOSE, filePrinter);
        } catch (Exception e) {
            Log.e("xlog", "errr");
        }

        // All nine buffer lists start with exactly six slots, so an index that is valid in one is
        // valid in all of them. bufferData starts with nulls, the others with empty strings.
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

        frontaToDelete = new ArrayList<>();

        nowBuffer = new ArrayList<>();

        fadeouttime = 7000;

        // The networking library is set up with this client before the download calls at the end
        // of onCreate.
        OkHttpClient client = getNormalHttpClient();
        AndroidNetworking.initialize(getApplicationContext(), client);
        jagerImage = new ImageView(this);
        jagerImage.setImageResource(R.drawable.jagerlogo);
        // Volume starts at 1.0, the full level.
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
        ImageLoaderConfiguration eee;
        // ImageLoader must be initialised before any getInstance().displayImage call, and the
        // options below apply only where they are passed in.
        eee = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(eee);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory
        // but drops alpha. Both the loading stub and an empty URI show noimage.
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

        songyNamesSuggestions = new ArrayList<>();
        songyIdsSuggestions = new ArrayList<>();
        songyArtistsSuggestions = new ArrayList<>();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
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
        // The top margin is 10% of the screen height, so a 1920-pixel-high display gives 192 px.
        tvparams.setMargins(5, (int) (heightS * 0.1), 5, 15);
        layoutAdmin.addView(offlineLabel, tvparams);

        reklamaView = new ImageView(this);
        reklamaView.setClickable(true);
        reklamaView.setVisibility(View.INVISIBLE);
        reklamaView.setImageResource(R.drawable.ic_star_cerny);
        // Tapping the image hides it again.
        reklamaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
            }
        });

        RelativeLayout.LayoutParams present = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        present.setMargins(10, 10, 10, 10);

        mSettingsContentObserver = new SettingsContentObserver(this,
                new Handler());
        // notifyForDescendants is true, so a change anywhere under Settings.System calls onChange.
        // That onChange only calls super.
        this.getApplicationContext().getContentResolver()
                .registerContentObserver(android.provider.Settings.System.CONTENT_URI,
                        true, mSettingsContentObserver);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_activity_main);
        // An alpha of 0x50 (80 of 255) darkens the content behind an open drawer to about 31%
        // black.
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
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next does nothing while prvniPlay is still false, which is its initial value.
                if (!prvniPlay) {
                    return;
                }
                nextNovyPlayer(9);
            }
        });

        RelativeLayout rll = (RelativeLayout) findViewById(R.id.layoutVyhledavaniPlaylist);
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
        // A maximum of 1000 gives progress in tenths of a percent. For example, half of a song is
        // 500.
        progressBarSong.setMax(1000);
        autoText = (AutoCompleteTextView) findViewById(R.id.autotv);
        // Suggestions drop down once two characters are typed.
        autoText.setThreshold(2);
        autoText.addTextChangedListener(textWatcher);
        autoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. The keyboard is hidden before the search
                // starts, and returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String cisloentry = v.getText().toString();
                    nactiVyhledavani(cisloentry, false, false, false);
                    return true;
                }
                return false;
            }
        });
        autoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the field fetches suggestions again, but only with at least two
                // characters, which matches the threshold above.
                if (autoText.getText().length() > 1) {
                    stahniSuggestions(autoText.getText().toString(), suggCislo);
                }
            }
        });

        x = ContextCompat.getDrawable(this, R.drawable.kriz);
        // The cross icon is drawn at a third of its intrinsic size, so a 96x96 drawable becomes
        // 32x32.
        x.setBounds(0, 0, x.getIntrinsicWidth() / 3, x.getIntrinsicHeight() / 3);
        autoText.setCompoundDrawables(null, null, autoText.getText().equals("") ? null : x, null);
        autoText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener always returns false, so the field still gets its normal
                // touch handling. It only acts on ACTION_UP while the right-hand drawable is set.
                if (autoText.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // a tap on the right part of the field, where the cross icon is, clears the text
                if (event.getX() > autoText.getWidth()
                        - x.getIntrinsicWidth() / 2) {
                    autoText.setText("");
                    // Removing the drawable means later taps are ignored by the check above until
                    // the icon is set again.
                    autoText.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });

        listview = (ListView) findViewById(R.id.playlistAdminListView);
        gridview = (GridView) findViewById(R.id.playlistAdminGridView);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // On a TV-type UI mode the grid is shown and the list hidden, and the reverse otherwise.
        // Both views use the same ListAdapter class, and the item click listener below is attached
        // only to the visible one.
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
        // The launching intent must carry extras. getExtras() returning null would throw here.
        mujMail = getIntent().getExtras().getString("mailAdminPriPrihlaseni");
        mojeHeslo = getIntent().getExtras().getString("hesloAdminPriPrihlaseni");
        (isTV ? gridview : listview).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> AdapterView, View view, final int arg2,
                                    long arg3) {
                // No menu opens while delamFade is true, so a move or delete cannot start in the
                // middle of a fade.
                if (delamFade) {
                    hlaska(getString(R.string.bb_wait), AppMsg.STYLE_CONFIRM);
                    return;
                }

                // The clicked position can be stale if songyNames shrank after the list was drawn,
                // so an out-of-range row is ignored rather than throwing on get().
                if (songyNames.size() <= arg2) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistAdminActivity.this);
                builder.setTitle(songyNames.get(arg2))
                        .setItems(R.array.playlist_admin,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface __, int info) {
                                        switch (info) {
                                            case 0:
                                                // Moving a song up needs a row above it, and neither
                                                // this entry nor the one above may be "544" in
                                                // jeSongPlacenyAktualni. A swap only happens from
                                                // row 2 down, so row 0 never changes: tapping row 3
                                                // swaps rows 3 and 2, while row 1 gets
                                                // cannot_move_song. If jeSongPlacenyAktualni is
                                                // shorter than arg2 + 1, the tap falls into the else
                                                // branch and shows the cannot_move_paid message.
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
                                                // Moving a song down needs a row below it, and
                                                // neither this entry nor the next may be "544". With
                                                // four songs, row 2 swaps with row 3, and row 3,
                                                // being last, gets cannot_move_song. The inner check
                                                // arg2 > 0 keeps row 0 in place even when the outer
                                                // test passes.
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
                                                // Removing row 0 goes through nextNovyPlayer(8)
                                                // instead of smazSong. A "544" entry, or a missing
                                                // entry for this row, goes to the separate
                                                // confirmation in alertSmazaniPlacenej.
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
                                                // A "544" entry, or a missing one, is routed to
                                                // alertBanPlacenej instead of banning directly. The
                                                // songyIds size check stops an out-of-range get when
                                                // the two lists differ in length.
                                                if (jeSongPlacenyAktualni.size() > arg2 && !jeSongPlacenyAktualni.get(arg2).equals("544")) {
                                                    if (songyIds.size() > arg2) {
                                                        pridejBanSong(songyIds.get(arg2));
                                                    }
                                                } else {
                                                    alertBanPlacenej(arg2);
                                                }
                                                break;
                                            case 4:
                                                // Both this action and case 7 read songyIds
                                                // directly, so the size check turns a stale row into
                                                // an "Error" message instead of an exception.
                                                if (songyIds.size() > arg2) {
                                                    pridejSongDoOblibenych(songyIds.get(arg2));
                                                } else {
                                                    hlaska("Error", AppMsg.STYLE_ALERT);
                                                }
                                                break;
                                            case 5:
                                                nabidniPlaylistyNaPridani(arg2, false, null, null);
                                                break;
                                            case 6:
                                                clickOnSmazatCelyPlaylist(null);
                                                break;
                                            case 7:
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
        vypniDjMod();
        TextView versionVerze = (TextView) findViewById(R.id.cisloAplikace);
        versionVerze.setText("Version " + vratBuildName() + " (" + Build.VERSION.RELEASE + ")");

        // These calls run last, after every list, buffer and view above has been created.
        nactiAdminRozhrani();
        stahniRadiaPriprav();
        vymazCelyBuffer();
        stahniReklamu();
    }
}
