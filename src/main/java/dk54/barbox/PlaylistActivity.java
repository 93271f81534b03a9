/*
 * Runs the guest screen for a venue's shared song queue. It polls the server's queue every 18
 * seconds and shows it in a sticky-header list, with a placeholder row where the user's next song
 * would land. The user can search, browse suggestions, top songs and favorites, then add a song
 * for free or as a paid add, optionally after a rewarded ad. stahniPlaylist merges each queue
 * reply into parallel songy* lists that must stay index-aligned, kamZaraditMujSong turns the adder
 * and paid columns into the placeholder slot, and ListAdapter reads both to draw rows. Text
 * search, favorites and top songs share the vyhledavaniCislo counter, and suggestions use
 * suggCislo, so a reply is used only if no newer request started after it. The same screen runs
 * the admin login chain (credential check, then two presence queries two seconds apart, then one
 * of two admin activities) and pushes the current song's title, artist and cover to connected
 * wearable nodes.
 */
package dk54.barbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dk54.barbox.listheader.Adapter;
import dk54.barbox.listheader.Adapter.RowType;
import dk54.barbox.listheader.Item;
import dk54.lib.SSLSocketOkHttp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves as the connection and failure callback for the wearable GoogleApiClient built in
 * initGoogleApiClient. Nearly all state sits in package-private fields that the anonymous
 * listeners, inner adapters and network callbacks read and write directly.
 */
public class PlaylistActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    //variables
    boolean jeDJmod, jePlaylistMod, jeAktivni,plusPovolit;


    /**
     * 1-based queue slot after the last paid entry, as returned by zaPosledniPlacenej;
     * udelejDialog reads it to price a move-up, and kamZaraditMujSong also writes it while
     * computing the user's slot.
     */
    int posledniPlacenej;
    /**
     * Data of the song the server reports as currently playing (showRS). aktualniRadioSongId
     * starts as an empty string, so the length()>2 checks in the click handlers and in ListAdapter
     * stay false until the first reply arrives.
     */
    String aktualniRadioSongTitle,aktualniRadioSongId = "",aktualniRadioSongArtist,aktualniRadioSongImg;
    /**
     * Parallel lists: each songy*Search list holds one column of the search, favorites or top-song
     * results at the same index, while songyIds, songyNames, songyArtists, songyCovers,
     * kdoPridalSong and jeSongPlaceny hold the queue's display data. Any insert or remove has to
     * touch every list of its group at the same index, or rows show the wrong data.
     */
    List<String> songyAlbumsSearch,songyArtistIdSearch,songyCoversSearch,songyCovers,songyIds,songyIdsSearch,songyReadableSuggestions,songyIdsSuggestions,songyArtists,songyArtistsSearch,songyArtistsSuggestions,songyAlbumIdsSearch,songyAlbumIdsSuggestions,kdoPridalSong,kdoPridalSongAktualni,jeSongPlaceny,jeSongPlacenyAktualni;
    /**
     * Artist and album columns of the latest suggestion reply, rebuilt by CekaniSugg and indexed
     * by ListItem.poradi.
     */
    List<String> artistNamesSuggestions,artistIdsSuggestions,artistPhotosSuggestions,albumsNamesSuggestions,albumsIdsSuggestions,albumsArtistsSuggestions,albumsCoversSuggestions;
    /**
     * aktualniPlaylist is the ordered list of queue ids from the last showFP reply; ListAdapter
     * and udelejDialog index it by queue position, with position 0 being the song drawn in the
     * header.
     */
    List<String> songyCoversSuggestions,aktualniPlaylist,songyNames,songyNamesSearch,songyNamesSuggestions,songyDuration;
    AutoCompleteTextView autoText;
    /**
     * stahujiPoprve forces a radio-song fetch on the first queue load. koukamNaOblibene marks that
     * the result list currently shows favorites. jduZeSuggestPredReklamou remembers where a click
     * came from across a rewarded ad. ukazZpetSuggestions reopens the keyboard and dropdown after
     * an add dialog closes. praveStahujiPlaylist keeps the poller, the swipe and onCreate from
     * starting a second showFP request while one is in flight.
     */
    boolean stahujiPoprve, jednouNehledej,koukamNaOblibene,jduZeSuggestPredReklamou,ukazZpetSuggestions,praveStahujiPlaylist;
    /**
     * mujPosledniSong is the 1-based row of the placeholder for the user's next song, 0 when there
     * is none, and 99999 until kamZaraditMujSong first runs. suggCislo and vyhledavaniCislo are
     * request counters: a request captures the value, the counter is bumped, and a reply is used
     * only if the counter has not moved again since.
     */
    int mujPosledniSong=99999,suggCislo,vyhledavaniCislo,height,width,kliknulJsemNaAlbumPresSugg,kliknulJsemPredReklamou;
    /**
     * Clear-text icon shown at the right end of autoText while the field has text.
     */
    Drawable krizek;
    /**
     * songReqON and adsON come from the queue reply (songreqon, adson); adsOK is set only by the
     * rewarded callback; mamWear becomes true once the wearable client connects, after which
     * onPause no longer stops polling.
     */
    boolean songReqON,adsON,adsOK,mamWear;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Universal Image Loader singleton; onCreate configures it before any displayImage call.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    SharedPreferences mojePref;
    /**
     * Shared display options: memory and disk cache, RGB_565 bitmaps, and the noimage drawable
     * while loading or for an empty URI.
     */
    DisplayImageOptions options;

    //interface elements
    StickyListHeadersListView listview;
    /**
     * progressBar and progressBarPlayer are created in code and added to layouts in onCreate;
     * progressBarAdmin and progressSugg come from the layout.
     */
    ProgressBar progressBarAdmin,progressBar,progressBarPlayer,progressSugg;
    RelativeLayout layoutNaListView,layoutNaPlayer;
    ListView listViewVyhledavani;
    BaseAdapter adapterSearch;
    Adapter adapterSugg;
    /**
     * The inner ListAdapter class below, not android.widget.ListAdapter; it reads the activity's
     * queue lists directly, so changing them needs only notifyDataSetChanged.
     */
    ListAdapter adapter;
    SwipeRefreshLayout swipe;
    TextView yourCoinsMenu;
    /**
     * Wraps the current ListAdapterSearch; both are replaced each time zobrazListViewVyhledavani
     * shows non-empty results, so both are null until the first results.
     */
    SwingRightInAnimationAdapter animationAdapter;

    //removing message queue
    private Handler handler;
    /**
     * Rewarded video instance fetched in each ukazReward call; dialogAd is the spinner shown until
     * the ad loads or fails.
     */
    private RewardedVideoAd mAd;
    ProgressDialog dialogAd;

    /**
     * Wearable client, connected in onCreate through initGoogleApiClient and disconnected in
     * onDestroy; sendMessageWear uses it from a worker thread.
     */
    GoogleApiClient mApiClient;

    /**
     * Back never finishes this activity. An open right drawer is closed first; then, if the left
     * menu is open, the whole task goes to the background, otherwise the left menu opens. From a
     * clean screen the first press therefore shows the menu and the second leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            moveTaskToBack(true);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * On API 16 to 21 builds a TLS 1.2 SSLContext with default key and trust managers and hands
     * its socket factory to OkHttp through the SSLSocketOkHttp wrapper; other API levels get the
     * builder back untouched. Any exception is only logged, so the caller gets the builder back in
     * every case.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new SSLSocketOkHttp(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }

    /**
     * OkHttp client that follows redirects, keeps no response cache, does not retry on its own and
     * gives up after 7 seconds to connect or read, passed through the TLS 1.2 patch above.
     */
    private OkHttpClient getNormalHttpClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(7000, TimeUnit.MILLISECONDS)
                .readTimeout(7000, TimeUnit.MILLISECONDS);
        return enableTls12OnPreLollipop(client).build();
    }

    /**
     * Builds the screen, wires its listeners, creates the queue lists and starts the first queue
     * download and the wearable connection; the 18-second polling itself starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        // Defaults until the first queue reply overrides songReqON and adsON; the right drawer
        // starts allowed through plusPovolit.
        songReqON=true;adsOK=false;adsON=false;
        jeDJmod = false; jePlaylistMod = false; jeAktivni = false; plusPovolit = true; koukamNaOblibene=false; suggCislo=0;vyhledavaniCislo=0; mamWear=false;


        ukazZpetSuggestions=false;
        overridePendingTransition(R.animator.leftright, R.animator.rightleft);
        // The image loader must be initialised before ListAdapter or any dialog calls
        // displayImage; it gets a default configuration here on every onCreate.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
        // RGB_565 stores two bytes per pixel instead of four, halving cover memory at the cost of
        // transparency.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showStubImage(R.drawable.noimage)
                .showImageForEmptyUri(R.drawable.noimage)
                .build();

        praveStahujiPlaylist=false;


        progressSugg=(ProgressBar)findViewById(R.id.progressSugg);


        //progressbar na search list view
        layoutNaListView=(RelativeLayout)findViewById(R.id.layoutVyhledavaniPlaylist);
        // Centred spinner for the search area, added in code and kept hidden until a search,
        // favorites or top-songs request shows it.
        progressBar = new ProgressBar(PlaylistActivity.this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams pravidla = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pravidla.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(pravidla);
        layoutNaListView.addView(progressBar);
        progressBar.setVisibility(View.GONE);



        //progressbar na playerbox
        layoutNaPlayer=(RelativeLayout)findViewById(R.id.layoutPlaylistHlavni);
        // Centred spinner over the player area; it stays visible from the start until a queue
        // reply is parsed or the retry also fails.
        progressBarPlayer = new ProgressBar(PlaylistActivity.this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams pravidlaplaylist = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pravidlaplaylist.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBarPlayer.setLayoutParams(pravidlaplaylist);
        layoutNaPlayer.addView(progressBarPlayer);



        // Default shared preferences hold the session (prihlaseniMail, prihlaseniHeslo, mojeID),
        // the coin balance, favorites and the endpoint bases the requests are built from.
        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        stahujiPoprve = true;
        jednouNehledej = false;

        //get width of display
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);

        //open also left menu
        mDrawerLayout = (DrawerLayout) findViewById(R.id.navigationDrawerPlaylist);
        // Colour of the dim overlay drawn behind an open drawer.
        mDrawerLayout.setScrimColor(Color.parseColor("#50000000"));


        //hamburger menu
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);


        // Hamburger toggle tied to the toolbar; closing either drawer also hides the soft keyboard
        // so it does not stay over the queue.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_open) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.e("dddd","close");
                zavriKlavesnici();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // syncState comes after the listener is registered so the toolbar icon matches the
        // drawer's current state.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.syncState();


        Button playlistButton = (Button)findViewById(R.id.buttonPlaylistHlavniMenu);
        Button topSongsButton = (Button)findViewById(R.id.buttonTopSongsHlavniMenu);
        Button bbPlacesButton = (Button)findViewById(R.id.buttonBBPlacesHlavniMenu);
        Button coinsButton = (Button)findViewById(R.id.buttonCoinsHlavniMenu);
        Button adminButton = (Button)findViewById(R.id.buttonAdminHlavniMenu);

        yourCoinsMenu = (TextView)findViewById(R.id.pocetCoinsMenu);


        // Both fonts are loaded from assets; the bold face and darker colour mark the playlist
        // entry as the current screen in the left menu.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeue-Light.otf");
        Typeface typeFaceBold = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeue-Bold.otf");
        playlistButton.setTypeface(typeFaceBold);
        playlistButton.setTextColor(Color.parseColor("#484848"));
        topSongsButton.setTypeface(typeFace);bbPlacesButton.setTypeface(typeFace);coinsButton.setTypeface(typeFace);adminButton.setTypeface(typeFace);
        yourCoinsMenu = (TextView)findViewById(R.id.pocetCoinsMenu);
        yourCoinsMenu.setTypeface(typeFace);

        // Only the queue lists and three suggestion lists are created here; the search lists are
        // created by the search, favorites and top-songs methods, and the remaining suggestion
        // lists by CekaniSugg.
        aktualniPlaylist =  new ArrayList<String>();
        kdoPridalSongAktualni=new ArrayList<String>();
        jeSongPlacenyAktualni=new ArrayList<String>();
        kdoPridalSong=new ArrayList<String>();
        jeSongPlaceny=new ArrayList<String>();
        songyNames = new ArrayList<String>();
        songyIds = new ArrayList<String>();
        songyArtists = new ArrayList<String>();
        songyCovers = new ArrayList<String>();
        songyDuration = new ArrayList<String>();

        songyNamesSuggestions=new ArrayList<String>();
        songyIdsSuggestions=new ArrayList<String>();
        songyArtistsSuggestions=new ArrayList<String>();


        //auto complete text, actionlistener when pressing search buttin
        autoText = (AutoCompleteTextView)findViewById(R.id.autotv);
        // The dropdown needs at least two characters, matching the length>1 checks that start
        // suggestion requests.
        autoText.setThreshold(2);
        autoText.addTextChangedListener(textWatcher);
        // The keyboard's search action hides the keyboard and runs a full text search; any other
        // action returns false and is left to default handling.
        autoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("oneditor","event:"+event);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


                    //stahni songy dle filtru
                    String coHledat = v.getText().toString();
                    nactiVyhledavani(coHledat,false,false,false);
                    return true;
                }
                return false;
            }
        });
        // Tapping the field with two or more characters requests suggestions again so the dropdown
        // comes back.
        autoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoText.getText().length() > 1) {
                    stahniSuggestionsVlastni(autoText.getText().toString(),suggCislo);
                }
            }
        });


        // The cross is drawn at a third of its intrinsic size and only while the field has text;
        // textWatcher keeps that in step as the text changes.
        krizek  =ContextCompat.getDrawable(this,R.drawable.kriz);
        krizek.setBounds(0, 0, krizek.getIntrinsicWidth()/3, krizek.getIntrinsicHeight()/3);
        autoText.setCompoundDrawables(null, null, autoText.getText().toString().equals("") ? null : krizek, null);
        // Clears the field when a finger lifts over the cross. Every path returns false, so the
        // field still receives the touch for focus and cursor placement.
        autoText.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch (View v, MotionEvent event) {
            if (autoText.getCompoundDrawables()[2] == null) {
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // Hit area is the rightmost half of the icon's intrinsic width: for a 600 px field and
            // a 90 px icon, a lift with x above 555 clears the text.
            if (event.getX() > autoText.getWidth() - krizek.getIntrinsicWidth()/2) {
                autoText.setText("");
                autoText.setCompoundDrawables(null, null, null, null);
            }
            return false;
        }
    });




    //list view with suggestions
    listViewVyhledavani = (ListView)findViewById(R.id.vyhledavaniListView);


    //swipe to refresh
    swipe = (SwipeRefreshLayout)findViewById(R.id.playlist_swipe_refresh_layout);
    // Pull to refresh first sends the user away if no venue is stored, then starts a queue
    // download unless one is already in flight, in which case the spinner is stopped at once.
    swipe.setColorSchemeColors(Color.rgb(133,205,246), Color.rgb(161,143,174), Color.rgb(188,88,111));
    swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            kontrolaJestliJeInBar();
            if (praveStahujiPlaylist == false) {
                stahniPlaylist(true,3);
                praveStahujiPlaylist = true;
            } else {
                swipe.setRefreshing(false);
            }
        }});


    //layout with playlist
    listview = (StickyListHeadersListView) findViewById(R.id.playlistListView);
    // The queue list uses the inner ListAdapter, whose single sticky header shows queue entry 0.
    adapter = new ListAdapter(PlaylistActivity.this);
    listview.setAdapter(adapter);

    //actionlistener when clicking in playlist to open dialog
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // With an empty queue and a known radio song the only row is the placeholder, so it
            // opens the right drawer.
            if (songyCovers.size()==0 && mujPosledniSong==0 && aktualniRadioSongId.length()>2) {
                mDrawerLayout.openDrawer(Gravity.END);
            } else {
                position= position + 1;
                if (position==mujPosledniSong) { mDrawerLayout.openDrawer(Gravity.END); }
                else {
                    if (position<mujPosledniSong) { udelejDialog(position); } else {udelejDialog(position-1); } }
                }
            }
    });
    // The header opens the dialog for the radio song when the queue is empty and its id is known,
    // otherwise for queue entry 0.
    listview.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
        @Override
        public void onHeaderClick(StickyListHeadersListView l, View header,
                                  int itemPosition, long headerId, boolean currentlySticky) {
            if (songyCovers.size()==0 && aktualniRadioSongId.length()>2) {
                udelejDialogProRadioSong();
            } else {
                udelejDialog(0);
            }
        }
    });

    // Coin balance cached in preferences; pridejSong updates it after a paid add.
    TextView yourCoins = (TextView)findViewById(R.id.pocetCoinsMenu);
    yourCoins.setText(mojePref.getInt("prachyUcet", 0)+"");



    //get width and height
    Display display1 = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display1.getSize(size);
    width = size.x;
    height = size.y;


    //get id of admin progress bar
    progressBarAdmin = (ProgressBar)findViewById(R.id.progressAdminMaly);


    // stahni playlist
    if (praveStahujiPlaylist== false) {
        stahniPlaylist(true,4);
        praveStahujiPlaylist = true;
    }
    // Connects to any paired wearable; onConnected reports success through mamWear.
    initGoogleApiClient(); 
}

    /**
     * If preselJsemPrimoZBarBoxuDoBarBoxu is set in preferences, the flag is cleared and the user
     * is sent to MainActivity. Polling then starts: runnable.run() does one refresh immediately
     * and reposts itself every 18 seconds. The last call delivers an explicit broadcast to the
     * app's WifiONOffReceiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mojePref.getBoolean("preselJsemPrimoZBarBoxuDoBarBoxu", false) == true) {
            SharedPreferences.Editor editor = mojePref.edit();
            editor.putBoolean("preselJsemPrimoZBarBoxuDoBarBoxu", false);
            editor.commit();
            Intent myIntent = new Intent(PlaylistActivity.this, MainActivity.class);
            myIntent.setFlags(myIntent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(myIntent);
            finish();
        }
        // A new Handler is created on each resume and the runnable is started on it; onPause and
        // onDestroy remove callbacks from whichever Handler the field holds at that time.
        handler = new Handler();
        runnable.run();
        sendBroadcast(new Intent(getApplicationContext(), WifiONOffReceiver.class));



    }


    /**
     * Layout click handler: the right drawer opens from this view only in DJ mode.
     */
    public void kliknulNaDJ(View v) {
    if (jeDJmod==true) { mDrawerLayout.openDrawer(Gravity.END); }
    }

    /**
     * Opens the venue playlists screen with the venue mail (zadnybar when none is stored) and the
     * current DJ and playlist-mode flags.
     */
    public void ukazPlaylisty(View v) {
        Intent newIntent = new Intent(getApplicationContext(), CustomPlaylistSections.class);
        newIntent.setFlags(newIntent.FLAG_ACTIVITY_NO_ANIMATION);
        newIntent.putExtra("mailBaru",mojePref.getString("prihlaseniMail", "zadnybar"));
        newIntent.putExtra("playlistModBool",jePlaylistMod);
        newIntent.putExtra("djModBool",jeDJmod);
        startActivity(newIntent);
    }


    /**
     * Polling stops while paused only when no wearable is connected; with one connected the
     * 18-second refresh keeps running and keeps sending the current song to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mamWear == false) { handler.removeCallbacks(runnable); }
    }

    /**
     * Disconnects the wearable client and stops polling; the null checks cover destruction before
     * onResume ever created the handler.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        mApiClient.disconnect();
        if (handler!=null && runnable!=null) { handler.removeCallbacks(runnable); }
    }


    //actions when openning right menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playlist, menu);
        return true;
    }

    /**
     * Home toggles the left menu, closing the right drawer before opening it; menu_plus toggles
     * the right drawer only while plusPovolit allows it. Every item, known or not, is reported as
     * handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                        mDrawerLayout.closeDrawer(Gravity.END);
                    }
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                return true;
            case R.id.menu_plus:
                if (plusPovolit==true) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                        mDrawerLayout.closeDrawer(Gravity.END);
                    } else
                    {
                        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        mDrawerLayout.openDrawer(Gravity.END);
                    }
                }
                return true;

            default:
                return true;
        }
    }

    /**
     * Left-menu targets: the playlist entry only closes the drawers because this is the playlist
     * screen; the others start their activities without animation.
     */
    public void openPlaylist(View v) {mDrawerLayout.closeDrawers();}
    public void openTopSongs(View v) {
        Intent topSongs = new Intent(this,TopSongsActivity.class);
        topSongs.setFlags(topSongs.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(topSongs);
    }
    public void openBBPlaces(View v) {
        Intent bbPlaces = new Intent(this,MainActivity.class);
        bbPlaces.setFlags(bbPlaces.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(bbPlaces);
    }
    public void showBBcoins(View v) {
        Intent bbCoins = new Intent(this,CoinsActivity.class);
        bbCoins.setFlags(bbCoins.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(bbCoins);
    }
    public void LogIn(View v) {
        adminLogin();
    }

    /**
     * Admin login dialog. Log in hands the trimmed mail and password to kontrolaPrihlaseni; the
     * neutral button switches to the password-reset dialog.
     */
    public void adminLogin() {
        //ukaza dialog, ktery zajisti prihlaseni admina

        android.app.AlertDialog.Builder alertName = new android.app.AlertDialog.Builder(PlaylistActivity.this);

        alertName.setTitle(R.string.admin_login_nadpis);
        alertName.setMessage(R.string.admin_login_zprava);
        LinearLayout ll1 = new LinearLayout(PlaylistActivity.this);
        ll1.setOrientation(LinearLayout.VERTICAL);
        final EditText mail = new EditText(PlaylistActivity.this);
        final EditText heslo = new EditText(PlaylistActivity.this);
        mail.setSingleLine(true);
        heslo.setSingleLine(true);
        mail.setHint(R.string.email);
        mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        heslo.setHint(R.string.heslo);
        heslo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Prefilled from the last successful login, which kontrolaPrihlaseni saves under these
        // keys.
        mail.setText(mojePref.getString("posledniSpravnePrihlaseni",""));
        heslo.setText(mojePref.getString("posledniSpravnePrihlaseniHeslo", ""));
        ll1.addView(mail);
        ll1.addView(heslo);
        alertName.setView(ll1);
        alertName.setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String mailAdmina = mail.getText().toString().trim();
                String hesloAdmina = heslo.getText().toString().trim();
                zkontrolujAdminPrihlaseni(mailAdmina,hesloAdmina);
            }
        });

        alertName.setNegativeButton(R.string.back,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertName.setNeutralButton(R.string.forgot_pass_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ukazAlertForgotPass();

                    }
                });


        android.app.AlertDialog alert = alertName.create();
        // Keeps the keyboard up as soon as the dialog appears so the fields can be typed into
        // directly.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert.show();
    }
    /**
     * Password-reset dialog with one mail field whose trimmed value goes to
     * odesliEmailNaResetHeslo.
     */
    public void ukazAlertForgotPass() {
        android.app.AlertDialog.Builder alertName = new android.app.AlertDialog.Builder(PlaylistActivity.this);

        alertName.setTitle(R.string.forgot_pass_title);
        alertName.setMessage(R.string.forgot_pass_mes);
        LinearLayout ll1 = new LinearLayout(PlaylistActivity.this);
        ll1.setOrientation(LinearLayout.VERTICAL);
        final EditText mail = new EditText(PlaylistActivity.this);
        mail.setSingleLine(true);
        mail.setHint(R.string.email);
        mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ll1.addView(mail);
        alertName.setView(ll1);
        alertName.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String mailAdmina = mail.getText().toString().trim();
                odesliEmailNaResetHeslo(mailAdmina);
            }
        });

        alertName.setNegativeButton(R.string.back,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        android.app.AlertDialog alert = alertName.create();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert.show();
    }

    /**
     * Null or empty input is rejected before the platform email pattern is matched against the
     * whole string.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * An address that fails the local check gets the same wrong-address message as a server
     * rejection, but no request is sent. Otherwise the reply's r decides: missing or false means
     * rejected, true means the reset mail was sent.
     */
    public void odesliEmailNaResetHeslo(String mail) {
        if (isValidEmail(mail)) {
            AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://jukebox-backend.example/skriptyphp/") + "posliMailResetHeslo.php")
                    .addBodyParameter("mailNaReset", mail).addBodyParameter("json", "1")
                    .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.optBoolean("r",false) == false) {
                        hlaska(getString(R.string.forgot_pass_response_wrong),AppMsg.STYLE_ALERT);
                    } else {
                        hlaska(getString(R.string.forgot_pass_response_ok),AppMsg.STYLE_INFO);
                    }
                }
                @Override
                public void onError(ANError error) {
                    hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                }
            });
        } else {
            hlaska(getString(R.string.forgot_pass_response_wrong),AppMsg.STYLE_CONFIRM);
        }
    }


    public void zkontrolujAdminPrihlaseni(String mail, String heslo) {kontrolaPrihlaseni(mail,heslo);}

     /**
      * Sends the credentials to the admin check script. On success the reply's kxkx, cesta and typ
      * are saved with the credentials, and zapnoutOvladacNeboPlayer continues the chain with kxkx
      * in place of the typed password. The admin spinner stays on across that chain and is
      * switched off by its last step or by any failure.
      */
     public void kontrolaPrihlaseni(final String mail, final String heslo) {
         //skript, ktery kontroluje prihlaseni + dle toho vraci i cesticku
            progressBarAdmin.setVisibility(View.VISIBLE); // zapne progress bar
            AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://jukebox-backend.example/skriptyphp/") + "kontrolaAdminSafe.php")
                    .addBodyParameter("mail", mail).addBodyParameter("heslo", heslo).addBodyParameter("json","1")
                    .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject response) {
                    // kxkx defaults to ne, so a reply without kxkx counts as a failed login; a
                    // reply that has kxkx but lacks cesta or typ still counts as success, with
                    // null stored for the missing values.
                    String kxkx="ne",cesta = null,typ = null;
                    try {
                        kxkx = response.getString("kxkx");
                        cesta = response.getString("cesta");
                        typ = response.getString("typ");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Mail is stored lower-cased in both keys, and jsemAdmin ANO records in
                    // preferences that an admin is logged in.
                    if (!kxkx.equals("ne")) //spravne prihlaseni
                    {
                        hlaska(getString(R.string.logged_in),AppMsg.STYLE_INFO);
                        SharedPreferences.Editor editor = mojePref.edit();
                        editor.putString("prihlaseniMail", mail.toLowerCase());
                        editor.putString("posledniSpravnePrihlaseni",mail.toLowerCase());
                        editor.putString("posledniSpravnePrihlaseniHeslo", heslo);

                        editor.putString("prihlaseniHeslo",kxkx);
                        editor.putString("cesticka",cesta);
                        editor.putString("jsemAdmin", "ANO"); // aby bylo jasne, ze je admin jiz prihlaseny
                        editor.putString("typBaru",typ);
                        editor.commit();
                        zapnoutOvladacNeboPlayer(mail,kxkx);
                    } else {
                        hlaska(getString(R.string.not_logged_in),AppMsg.STYLE_ALERT);
                        progressBarAdmin.setVisibility(View.GONE); // vypne progress bar
                    }
                }

                @Override
                public void onError(ANError anError) {
                    hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                    progressBarAdmin.setVisibility(View.GONE); // vypne progress bar
                }
            });



    }


    /**
     * First of two presence queries. Its response value, empty if missing, is carried by
     * CekaniTask, which waits two seconds and then calls rozhodnoutSeCoOpravduZapnout with it.
     */
    public void zapnoutOvladacNeboPlayer(final String mail,final String heslo) {
        AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://jukebox-backend.example/skriptyphp/") + "prezenceKdoJePripojeny.php")
                .addBodyParameter("mail", mail).addBodyParameter("json","1")
                .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                //vraci nazev zarizeni, ktere je prave pripojeno (nebo ne)

                String odpoved = response.optString("response", "");
                // executeOnExecutor on the thread pool so the two-second sleep does not queue
                // behind other AsyncTasks on the serial executor.
                new CekaniTask(mail, odpoved, heslo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");


            }
            @Override
            public void onError(ANError anError) {
                hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                progressBarAdmin.setVisibility(View.GONE); // vypne progress bar
            }
        });
    }


    /**
     * Second presence query. If the answer equals the one from two seconds earlier, the admin
     * player activity opens with it as prvniPrihlaseni; if it changed, a remote-control note is
     * shown and the controller activity opens instead. Both receive the lower-cased mail and the
     * kxkx token as heslo.
     */
    public void rozhodnoutSeCoOpravduZapnout(final String mail,final String odpoved,final String heslo) {
        AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://jukebox-backend.example/skriptyphp/") + "prezenceKdoJePripojeny.php")
                .addBodyParameter("mail", mail).addBodyParameter("json","1")
                .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                //vraci nazev zarizeni, ktere je prave pripojeno (nebo ne)

                String response2 = response.optString("response", "");
                progressBarAdmin.setVisibility(View.GONE); // vypne progress bar
                if (response2.equals(odpoved)) {
                    Intent intentSkniAdminHome = new Intent(getApplicationContext(), PlaylistAdminActivity.class);
                    intentSkniAdminHome.setFlags(intentSkniAdminHome.FLAG_ACTIVITY_NO_ANIMATION);
                    intentSkniAdminHome.putExtra("mailAdminPriPrihlaseni", mail.toLowerCase());
                    intentSkniAdminHome.putExtra("hesloAdminPriPrihlaseni", heslo);
                    intentSkniAdminHome.putExtra("prvniPrihlaseni", odpoved);
                    startActivity(intentSkniAdminHome);
                } else {
                    hlaska(getString(R.string.remote_control), AppMsg.STYLE_CONFIRM);
                    Intent intentSkniAdminHome = new Intent(getApplicationContext(), PlaylistAdminOvladac.class);
                    intentSkniAdminHome.setFlags(intentSkniAdminHome.FLAG_ACTIVITY_NO_ANIMATION);
                    intentSkniAdminHome.putExtra("mailAdminPriPrihlaseni", mail.toLowerCase());
                    intentSkniAdminHome.putExtra("hesloAdminPriPrihlaseni", heslo);
                    startActivity(intentSkniAdminHome);
                }

            }
            @Override
            public void onError(ANError anError) {
                progressBarAdmin.setVisibility(View.GONE); // vypne progress bar
                hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
            }
        });
    }


    /**
     * Favorites are one comma-separated id string in mojeOblibene. An empty string sends just this
     * id; otherwise the id is appended when absent (12,34 plus 56 gives 12,34,56), and a duplicate
     * only shows a message. The preference is rewritten only after the server accepts the new
     * string.
     */
    public void pridejSongDoOblibenych(String song) {
        Log.e("pridavam song",song);
        if (mojePref.getString("mojeOblibene","").equals("")) {
            posliOblibenouNaServer(song,true);
        } else {
            String oblibene = mojePref.getString("mojeOblibene","");
            // Split on commas and matched by whole element, so id 12 does not match a stored 123.
            List<String> oblibeneSeznam = Arrays.asList(oblibene.split(","));

            if (!oblibeneSeznam.contains(song)) {
                oblibene += ","+song;
                posliOblibenouNaServer(oblibene,true);
            } else { hlaska(getString(R.string.song_f2), AppMsg.STYLE_CONFIRM);}
        }
    }


    /**
     * Without a stored venue mail (default zadnybar) there is no queue to show, so the screen
     * starts MainActivity and finishes.
     */
    public void kontrolaJestliJeInBar() {
        if (mojePref.getString("prihlaseniMail","zadnybar").equals("zadnybar")) {
            Intent myIntent = new Intent(PlaylistActivity.this, MainActivity.class);
            myIntent.setFlags(myIntent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(myIntent);
            finish();
        }
    }

    /**
     * Downloads the venue's queue (showFP) and reconciles it into the local lists. zkusitZnova
     * allows one silent retry on a network error; odkud only tags the log line with the caller (4
     * onCreate, 3 swipe, 5 poller, 2 after an add, 1 reset, 0 retry). Callers set
     * praveStahujiPlaylist before calling, and each exit of the reply handler clears it.
     */
    public void stahniPlaylist(final boolean zkusitZnova,final int odkud) {

        kontrolaJestliJeInBar();

        AndroidNetworking.post(mojePref.getString("api_endpoint","") + "showFP")
                .addBodyParameter("mail",mojePref.getString("prihlaseniMail","zadnybar")).addBodyParameter("ovladac","ANO")
                .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
               // The *Aktualni lists are rebuilt from scratch in server order, while the songy*
               // lists are edited in place so known songs keep their data and only new ones are
               // appended.
               aktualniPlaylist = new ArrayList<String>();
               kdoPridalSongAktualni=new ArrayList<String>();
               jeSongPlacenyAktualni=new ArrayList<String>();
                Log.e("ppp",odkud+response.toString());
                JSONArray jsonArray = null;
                String djmod="",pouzeplaylisty="",onoff="";
                try {
                    jsonArray = response.getJSONArray("playlistfull");
                    djmod = response.getString("djmod");
                    pouzeplaylisty = response.getString("pouzeplaylisty");
                    onoff = response.getString("onoff");
                    // adson and songreqon are on only for the number 1; any other number means
                    // off.
                    adsON = (response.getInt("adson") == 1) ? true:false;
                    songReqON = (response.getInt("songreqon") == 1) ? true:false;

                    //vykresleni playlistu podle idecek konkretnim skladeb
                    for (int j = 0; j < jsonArray.length(); j++) {

                        JSONObject hlavni = jsonArray.getJSONObject(j);
                        String id = hlavni.getString("id"), vlozil = hlavni.getString("vlozil"), placeno = hlavni.getString("placeno");
                        aktualniPlaylist.add(id);
                        kdoPridalSongAktualni.add(vlozil);
                        jeSongPlacenyAktualni.add(placeno);

                        // A known id at the wrong index is moved: its data is inserted at j and
                        // the old copy, pushed to index+1 by the insert, is removed. With distinct
                        // ids the first j entries already match the server, so index lies beyond
                        // j. Example: local [A,B,C] with B first on the server gives j 0, index 1,
                        // [B,A,B,C] after the insert and [B,A,C] after removing index 2. Adder and
                        // paid flags come from the reply rather than being copied.
                        if (songyIds.contains(hlavni.getString("id"))) {
                            //zmena indexu pri zmene poradi playlistu
                            if (j<songyIds.size() && !hlavni.getString("id").equals(songyIds.get(j))) {
                                int index = songyIds.indexOf(hlavni.getString("id"));
                                songyIds.add(j,songyIds.get(index));
                                songyNames.add(j,songyNames.get(index));
                                songyDuration.add(j,songyDuration.get(index));
                                songyArtists.add(j,songyArtists.get(index));
                                songyCovers.add(j,songyCovers.get(index));
                                kdoPridalSong.add(j,hlavni.getString("vlozil"));
                                jeSongPlaceny.add(j,hlavni.getString("placeno"));
                                songyIds.remove(index+1);
                                songyNames.remove(index+1);
                                songyArtists.remove(index+1);
                                songyCovers.remove(index+1);
                                kdoPridalSong.remove(index+1);
                                jeSongPlaceny.remove(index+1);
                                songyDuration.remove(index+1);
                            }
                        } else
                        {
                            // Unknown ids are appended at the end, and a stale entry before them
                            // is dropped after the loop. Example: local [A,X] with server [A,N]
                            // gives [A,X,N] here and [A,N] after the cleanup.
                            if (!songyIds.contains(hlavni.getString("id")))
                            {
                                String title = hlavni.getString("title"), duration = hlavni.getString("duration"),
                                        artist = hlavni.getString("artist"), img = hlavni.getString("img");
                                songyNames.add(title);
                                songyIds.add(id);
                                songyDuration.add(duration);
                                songyArtists.add(artist);
                                kdoPridalSong.add(vlozil);
                                jeSongPlaceny.add(placeno);
                                songyCovers.add(img);
                            }}
                        // The list is redrawn after every entry of the reply.
                        obnovList();

                    }
                } catch (JSONException e) {
                    // A missing key anywhere abandons the rest of the update and clears the
                    // in-flight flag and the swipe spinner so the next poll can try again; edits
                    // already made in the loop stay.
                    e.printStackTrace();
                    praveStahujiPlaylist=false;
                    swipe.setRefreshing(false);
                    return;
                }

                    // Stores the ads switch under AdsON.
                    SharedPreferences.Editor editor = mojePref.edit();
                    editor.putBoolean("AdsON",adsON);
                    editor.commit();
                    editor.apply();

                //odstran songy, co uz v playlistu nejsou
                int pocet = songyIds.size();
                // Removes entries whose id is no longer queued, walking from the end so a removal
                // never shifts an index still to be checked. Example: [A,B,C] with only A and C
                // queued checks C, then B (removed), then A.
                for (int h=0; h<pocet;h++) { if (!aktualniPlaylist.contains(songyIds.get(pocet-h-1))) {
                    songyIds.remove(pocet-h-1);
                    songyNames.remove(pocet-h-1);
                    songyArtists.remove(pocet-h-1);
                    songyCovers.remove(pocet-h-1);
                    kdoPridalSong.remove(pocet-h-1);
                    jeSongPlaceny.remove(pocet-h-1);
                    songyDuration.remove(pocet-h-1);
                }  }




                if (jsonArray != null) {

                    //stahni aktualni title, cover a idecko aktualni song

                    if (stahujiPoprve==true || songyIds.size()==0) { stahniDataOAktualnimRadioSongu(true); }

                    // The first parsed queue hides the player spinner.
                    progressBarPlayer.setVisibility(View.GONE);

                    // Cleared so later polls fetch the radio song only while the queue is empty;
                    // the next call then recomputes the placeholder slot from the fresh lists
                    // before the modes are read.
                    stahujiPoprve = false;

                    //zjisti jestli je modpodniku jden z jeho modu
                 kamZaraditMujSong();
                    // Venue modes: djmod and pouzeplaylisty are on only for the string 1, and the
                    // venue counts as active only when onoff is jedeto.
                    if (djmod.equals("1")) {
                        jeDJmod = true;
                    } else { jeDJmod = false; }
                    if (pouzeplaylisty.equals("1")) {
                        jePlaylistMod = true;
                    } else { jePlaylistMod = false; }
                    if (onoff.equals("jedeto")) {
                        jeAktivni = true;
                    } else { jeAktivni = false; }




                    //ukaz layout s textem, aktualnim songem a tlacitkem / nebo vykresli playlist
                    TextView modyText = (TextView)findViewById(R.id.textviewMody);
                    TextView vyhledavaniModText = (TextView)findViewById(R.id.textviewPlaylistyModVyhledavani);
                    TextView oblibenyButton = (TextView)findViewById(R.id.oblibenyButtonVyhledavani);
                    TextView topButton = (TextView)findViewById(R.id.topButtonVyhledavani);


                    //vysunovaci lista vpravo
                    zapniDrawer();


                    // An active venue shows the queue; an inactive one without DJ mode hides it
                    // behind an explanation and locks the right drawer that zapniDrawer has just
                    // unlocked. The DJ block right after hides the queue and shows the DJ text
                    // whenever DJ mode is on, active or not.
                    if (jeAktivni)
                    {  //vypni modyText a layout s tlacitky
                        modyText.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    } else {
                        if (jeDJmod)
                        {
                            modyText.setVisibility(View.VISIBLE);
                            modyText.setText(getString(R.string.text_djmod_bb));
                            listview.setVisibility(View.GONE);
                             } else {
                                        modyText.setVisibility(View.VISIBLE); //zapni textpodniku je prave neaktivni
                                        listview.setVisibility(View.GONE);
                                        modyText.setText(getString(R.string.text_neaktivni_bb));
                                        vypniPravejDrawer();
                                    }
                    }
                    if (jeDJmod)
                    {  //dj mod je aktivni
                        modyText.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                        modyText.setText(getString(R.string.text_djmod_bb));
                    }


                    // Playlist mode blocks free search: the field, favorites and top buttons are
                    // disabled and results hidden. The queue is shown again here only when the
                    // venue is active and DJ mode is off, so the DJ text set above stays in place.
                    if (jePlaylistMod) //playlistovy mod
                    {
                        if (!jeDJmod && jeAktivni) { //aby to nezapnulo listview, kdyz je nahodou zapnute dj
                            listview.setVisibility(View.VISIBLE);
                        }
                        vyhledavaniModText.setVisibility(View.VISIBLE);
                        vyhledavaniModText.setText(getString(R.string.text_playlist_mod_bb));
                        autoText.setEnabled(false);
                        oblibenyButton.setClickable(false);
                        topButton.setClickable(false);
                        listViewVyhledavani.setVisibility(View.GONE);
                    } else {
                        vyhledavaniModText.setVisibility(View.GONE);
                        autoText.setEnabled(true);
                        oblibenyButton.setClickable(true);
                        topButton.setClickable(true);
                        listViewVyhledavani.setVisibility(View.VISIBLE);
                    }

                    // If the merged list does not end up the same length as the server's,
                    // everything is cleared and downloaded again instead of drawing a mismatched
                    // queue. Otherwise the first queued song is sent to the wearable just below.
                    if (songyIds.size() != jsonArray.length())
                    {
                        //udelej reset cele appky
                        udelejCelejReset();
                        praveStahujiPlaylist=false;
                        return;
                    }


                    //nastav aktualni song vespod
                    if (songyIds.size()>0) {stahniAktualniCover("/aktualni_song",songyNames.get(0), songyArtists.get(0), songyCovers.get(0));}

                }
                // Stops the swipe spinner, allows the next download and redraws the queue.
                swipe.setRefreshing(false);
                praveStahujiPlaylist=false;
                obnovList();
            }
            @Override
            public void onError(ANError anError) {

                // A first failure retries once with zkusitZnova false while praveStahujiPlaylist
                // stays set; a second failure shows the connection message, hides the player
                // spinner and clears the flag.
                if (zkusitZnova == true) { stahniPlaylist(false,0); } else {
                    hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    progressBarPlayer.setVisibility(View.GONE);
                    praveStahujiPlaylist=false;
                }
            }
        });
    }

    /**
     * Empties every queue list, redraws, and starts a fresh download marked as in flight.
     */
    public void udelejCelejReset() {
        songyIds.clear();
        songyNames.clear();
        songyArtists.clear();
        songyCovers.clear();
        kdoPridalSong.clear();
        jeSongPlaceny.clear();
        songyDuration.clear();
        aktualniPlaylist.clear();
        kdoPridalSongAktualni.clear();
        jeSongPlacenyAktualni.clear();
        adapter.notifyDataSetChanged();
        stahniPlaylist(true,1);
        praveStahujiPlaylist=true;
    }



    /**
     * Locks the right drawer shut and makes menu_plus ignore taps; zapniDrawer reverses both.
     */
    public void vypniPravejDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        plusPovolit=false;
    }
    public void zapniDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        plusPovolit=true;
    }

    public void obnovList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the 1-based queue slot where the user's next song would go and stores it in
     * mujPosledniSong for ListAdapter. It starts after the later of the user's own last song and
     * the last paid song, then walks forward past songs from distinct adders, stopping at an entry
     * whose adder is 0 or at the first adder seen twice in the walk; if it walks off the end the
     * slot is the queue length. A null adder or paid flag returns -10 instead.
     */
    public int kamZaraditMujSong() {
        // zadna skladba od tebe, dojdi na konec playlistu
        mujPosledniSong = 0;
        // With no own song the slot starts at 0, and the paid slot defaults to 1, just past entry
        // 0 in the header.
        posledniPlacenej=1;
        String mojeIdBB = mojePref.getString("mojeID","0");

        // Slot after the user's last entry, matched on the stored mojeID.
        for (int kk=0;kk<kdoPridalSongAktualni.size();kk++) {
            if (kdoPridalSongAktualni.get(kk)==null) { return -10; }
            if (kdoPridalSongAktualni.get(kk).equals(mojeIdBB)) {
                mujPosledniSong=kk+1;
            }
        }

        // Slot after the last entry flagged 544, the value pridejSong sends for a paid add.
        for (int ll=0;ll<jeSongPlacenyAktualni.size();ll++) {
            if (jeSongPlacenyAktualni.get(ll)==null) { return -10; }
            if (jeSongPlacenyAktualni.get(ll).equals("544")) {
                posledniPlacenej=ll+1;
            }
        }

        // The forward walk starts from whichever slot is later.
        if (posledniPlacenej>mujPosledniSong) { mujPosledniSong=posledniPlacenej; }

        // Example: mojeID 7, adders [3,7,5,9,5], 544 only at index 2. Own slot 2, paid slot 3, so
        // the walk starts at index 3: 9 is new, 5 has not been seen since the walk began and is
        // the last entry, giving slot 5. With adders [3,7,5,9,9] the walk stops at the repeated 9
        // and gives 4.
        List<String> userBylNejak =  new ArrayList<>();
       for (int i=mujPosledniSong;i<kdoPridalSongAktualni.size();i++) {
           if (kdoPridalSongAktualni.get(i).equals("0")) {mujPosledniSong=i;break;}
           if (userBylNejak.contains(kdoPridalSongAktualni.get(i))) {
               mujPosledniSong=i;break;
           } else {
               userBylNejak.add(kdoPridalSongAktualni.get(i));
               if (i==kdoPridalSongAktualni.size()-1) {mujPosledniSong=i+1;}
           }
       }

         // A non-empty queue is raised to at least slot 1, and an empty queue is forced to 0.
         if (mujPosledniSong==0 && songyIds.size()>0) {
             mujPosledniSong=1;
         }

        if (songyIds.size()==0) {mujPosledniSong=0;}

        // ListAdapter's row count depends on the slot, so the list is redrawn here.
        adapter.notifyDataSetChanged();



        return mujPosledniSong;
    }


/**
 * Shows a loading dialog and loads a rewarded video for the add chosen in reklamaJoNe. The add
 * goes ahead when the ad is closed after a reward or when the ad fails to load; closing it without
 * a reward drops the add.
 */
public void ukazReward() {
    // Reset so a reward from an earlier ad cannot carry over to this one.
    adsOK=false;
    dialogAd=ProgressDialog.show(PlaylistActivity.this, "", getString(R.string.loading_ad), true);
    // Each call fetches the rewarded instance again and sets a new listener on it.
    mAd = MobileAds.getRewardedVideoAdInstance(this);
    mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            // The ad shows as soon as it loads, replacing the loading dialog.
            mAd.show();
            dialogAd.dismiss();
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        // Runs when the user closes the ad; the add continues only if onRewarded has already set
        // adsOK.
        @Override
        public void onRewardedVideoAdClosed() {
            if (adsOK == true) {
                naJakyMistaSePridaSong(kliknulJsemPredReklamou, jduZeSuggestPredReklamou);
            }

        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            adsOK = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        // Without an ad the user is not held back: the pending add continues.
        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            dialogAd.dismiss();
            naJakyMistaSePridaSong(kliknulJsemPredReklamou, jduZeSuggestPredReklamou);
        }
    });
    mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }


    /**
     * Dialog for queue entry pozice, where 0 is the song in the header. It shows the cover, title
     * and artist, toggles the song in favorites and offers a paid move-up priced from the distance
     * to the last paid slot. An out-of-range pozice shows nothing, and a missing paid slot shows
     * Error.
     */
    public void udelejDialog(final int pozice) {

        // Delivers an explicit broadcast to the app's WifiONOffReceiver before the dialog is
        // built.
        sendBroadcast(new Intent(getApplicationContext(), WifiONOffReceiver.class));


        // A finishing activity gets no dialog, so no window is attached to an activity that is
        // going away.
        if (isFinishing()) { return;}

        //naplneni dialogu
        final Dialog dialog = new Dialog(PlaylistActivity.this, android.R.style.Theme_Dialog);
        // The title feature has to be removed before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
        dialog.setContentView(R.layout.dialog_playlist);
                //nastaveni primo jkaizku
                TextView nazevSong = (TextView)dialog.findViewById(R.id.nazevSongDialogPlaylist);
                TextView nazevArtist = (TextView)dialog.findViewById(R.id.nazevArtistDialogPlaylist);
                ImageView obrazekAlbumuDialog = (ImageView)dialog.findViewById(R.id.obrazekDialogPlaylist);
                Button pridejDoOblibenych = (Button)dialog.findViewById(R.id.pridejDoOblibenychPlaylist);
                Button posunNahoru = (Button)dialog.findViewById(R.id.posunNahoruPlaylist);
                Button backDialog = (Button)dialog.findViewById(R.id.backButtonPlaylist);

                    //velikost dialogu dle sirky telefonu
                    final LayoutParams params = dialog.getWindow().getAttributes();
                    // Dialog width and the square cover both take 90 percent of the screen width;
                    // 1080 px gives 972 px.
                    params.width = (int) (width*0.9);
                    obrazekAlbumuDialog.setLayoutParams(new RelativeLayout.LayoutParams((int) (width*0.9),
                            (int) (width*0.9)));

                    // An index past the local lists returns before anything is shown.
                    if (pozice>=songyIds.size()) {return;}

                    final boolean infavs = jeSkladbaInFavs(songyIds.get(pozice));
                    if (infavs) {
                        pridejDoOblibenych.setText(getString(R.string.remove_from_favs));
                    }

                    // Adds or removes this entry's id in favorites; the index is checked again
                    // because the queue may have changed while the dialog was open.
                    pridejDoOblibenych.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pozice<songyIds.size()) {
                                if (infavs) { odeberSongFromFavs(songyIds.get(pozice));
                                } else {
                                    pridejSongDoOblibenych(songyIds.get(pozice));
                                }
                                dialog.cancel();
                            }
                        }
                    });

                    posunNahoru.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Move-up re-sends the same song id through pridejSong as a paid add
                            // with an empty album id; the reply then triggers a queue refresh.
                            if (pozice>=aktualniPlaylist.size()) {return;}
                            int poradiNejakeSongu = songyIds.indexOf(aktualniPlaylist.get(pozice));
                            pridejSong(songyIds.get(poradiNejakeSongu),true,"",true);
                            dialog.cancel();
                        }
                    });


                    backDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });




                        //dle poradi nacti kokos a nastav tlacitka

                      if (jeSongPlacenyAktualni.size()>pozice-1) {
                          // Move-up is disabled for entry 0 and for an entry already flagged 544.
                          if (pozice<1 || (pozice<jeSongPlacenyAktualni.size() && jeSongPlacenyAktualni.get(pozice).equals("544"))) {
                              posunNahoru.setEnabled(false);
                          }
                      }

                        if (pozice>=aktualniPlaylist.size()) {return;} //kdyby to chtelo jit dal
                        int poradiNejakeSongu = songyIds.indexOf(aktualniPlaylist.get(pozice));
                        // Recomputed from the current flags; -10 means a null flag was found.
                        posledniPlacenej=zaPosledniPlacenej();

                    if (posledniPlacenej != -10 && poradiNejakeSongu < songyNames.size()) {

                                    // Price is (pozice minus the paid slot) to the power 0.8,
                                    // times 10, truncated. Example: pozice 5 and paid slot 2 give
                                    // 3^0.8 ≈ 2.41, so 24. A zero result, as for pozice equal to
                                    // the paid slot, or a NaN from a negative base, which the int
                                    // cast turns into 0, becomes 8.
                                    int CenaPosunu = (int) (Math.pow((pozice-posledniPlacenej),0.8)*10);
                                 if (CenaPosunu == 0)  { CenaPosunu = 8; }


                                // Button text from the veta1 format string, filled with the paid
                                // slot and the price.
                                posunNahoru.setText(String.format(getString(R.string.veta1),posledniPlacenej,CenaPosunu));

                                nazevSong.setText(songyNames.get(poradiNejakeSongu));
                                nazevArtist.setText(songyArtists.get(poradiNejakeSongu));
                                imageLoader.displayImage(songyCovers.get(poradiNejakeSongu), obrazekAlbumuDialog, options); //dej pres imageloader covery

                                dialog.show(); // ukazat dialog

                    } else {

                        hlaska("Error",AppMsg.STYLE_CONFIRM);
                    }
    }


    /**
     * Same dialog for the radio song when the queue is empty: favorites act on
     * aktualniRadioSongId, and the move-up button is disabled and labelled --.
     */
    public void udelejDialogProRadioSong() {

        if (isFinishing()) { return;}

        //naplneni dialogu
        final Dialog dialog = new Dialog(PlaylistActivity.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
        dialog.setContentView(R.layout.dialog_playlist);
        //nastaveni primo jkaizku
        TextView nazevSong = (TextView)dialog.findViewById(R.id.nazevSongDialogPlaylist);
        TextView nazevArtist = (TextView)dialog.findViewById(R.id.nazevArtistDialogPlaylist);
        ImageView obrazekAlbumuDialog = (ImageView)dialog.findViewById(R.id.obrazekDialogPlaylist);
        Button pridejDoOblibenych = (Button)dialog.findViewById(R.id.pridejDoOblibenychPlaylist);
        Button posunNahoru = (Button)dialog.findViewById(R.id.posunNahoruPlaylist);
        Button backDialog = (Button)dialog.findViewById(R.id.backButtonPlaylist);

        //velikost dialogu dle sirky telefonu
        final LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width*0.9);
        obrazekAlbumuDialog.setLayoutParams(new RelativeLayout.LayoutParams((int) (width*0.9),
                (int) (width*0.9)));


        final boolean infavs = jeSkladbaInFavs(aktualniRadioSongId);
        if (infavs) {
            pridejDoOblibenych.setText(getString(R.string.remove_from_favs));
        }

        pridejDoOblibenych.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infavs) { odeberSongFromFavs(aktualniRadioSongId);
                } else {
                    pridejSongDoOblibenych(aktualniRadioSongId);
                }
                dialog.cancel();
            }
        });

        backDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


                                // There is no move-up for the radio song.
                                posunNahoru.setEnabled(false);
                                posunNahoru.setText("--");

                                nazevSong.setText(aktualniRadioSongTitle);
                                nazevArtist.setText(aktualniRadioSongArtist);
                                imageLoader.displayImage(aktualniRadioSongImg, obrazekAlbumuDialog, options); //dej pres imageloader covery

                                dialog.show(); // ukazat dialog
    }


    /**
     * True only when the id is one whole element of the comma-separated mojeOblibene string; an
     * empty string means no favorites.
     */
    public boolean jeSkladbaInFavs(String song) {
        if (mojePref.getString("mojeOblibene","").equals("")) { return false; }
        String oblibene = mojePref.getString("mojeOblibene","");
        Log.e("bylo",oblibene);
        Log.e("id songy",song);
        // Logging aside, the check is a plain membership test on the split elements.
        List<String> oblibeneseznam = Arrays.asList(oblibene.split(","));
        if (oblibeneseznam.contains(song)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uploads the whole favorites string, replacing the server's list for this mojeID, and only on
     * success writes it to mojeOblibene. pridani picks the added or removed message; a failure
     * shows the not-removed message in both cases.
     */
    public void posliOblibenouNaServer(final String songyString,final boolean pridani) {
       AndroidNetworking.post(mojePref.getString("api_endpoint","") + "saveFavs")
                .addBodyParameter("idbb",mojePref.getString("mojeID","0")).addBodyParameter("songyString",songyString)
                .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                    SharedPreferences.Editor editor = mojePref.edit();
                    editor.putString("mojeOblibene", songyString);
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

            }
        });
    }

    /**
     * Removes one id from favorites and uploads the result; 12,34,56 without 34 gives 12,56. While
     * the favorites list is on screen the same row is removed from all seven search lists so it
     * disappears at once. If the id was not found a message is shown, and the upload below still
     * runs.
     */
    public void odeberSongFromFavs(String song) {
          String oblibene= mojePref.getString("mojeOblibene","");
        // Copied into an ArrayList because the fixed-size list from Arrays.asList throws on
        // remove.
        List<String> oblibeneListNew = new ArrayList<String>((Arrays.asList(oblibene.split(","))));
        if (  oblibeneListNew.remove(song)) {
            if (koukamNaOblibene == true) {
                int poradiNejakeSongu=songyIdsSearch.indexOf(song);
                if(poradiNejakeSongu>-1) {
                    songyNamesSearch.remove(poradiNejakeSongu);
                    songyIdsSearch.remove(poradiNejakeSongu);
                    songyAlbumIdsSearch.remove(poradiNejakeSongu);
                    songyArtistsSearch.remove(poradiNejakeSongu);
                    songyArtistIdSearch.remove(poradiNejakeSongu);
                    songyAlbumsSearch.remove(poradiNejakeSongu);
                    songyCoversSearch.remove(poradiNejakeSongu);                  }
                if (adapterSearch!=null) {adapterSearch.notifyDataSetChanged(); }
                if (animationAdapter!=null) {animationAdapter.notifyDataSetChanged();}
            }
        } else { hlaska(getString(R.string.song_not_removed_from_favs), AppMsg.STYLE_CONFIRM);}
        // Joins the remaining ids back into the stored comma format.
        String oblibeneUprava = TextUtils.join(",", oblibeneListNew);
        posliOblibenouNaServer(oblibeneUprava,false);
    }


    /**
     * Fetches the song currently playing at the venue (showRS), stores it in the aktualniRadioSong
     * fields, sends it to the wearable and redraws. One silent retry covers a network error, and a
     * reply missing any key leaves the old values untouched, since all four are read before any is
     * assigned.
     */
    public void stahniDataOAktualnimRadioSongu(final boolean zkusitZnova) {

        AndroidNetworking.post(mojePref.getString("api_endpoint","") + "showRS")
                .addBodyParameter("mail",mojePref.getString("prihlaseniMail","zadnybar"))
                .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {

                // The swipe spinner stops on any reply, usable or not.
                swipe.setRefreshing(false);
                try {
                    String title = response.getString("title"), id = response.getString("id"), artist = response.getString("artist"), img = response.getString("img");
                    aktualniRadioSongTitle = title;
                    aktualniRadioSongId = id;
                    aktualniRadioSongArtist = artist;
                    aktualniRadioSongImg = img;

                } catch (JSONException e) {
                    e.printStackTrace(); return;                }

                stahniAktualniCover("/aktualni_song",aktualniRadioSongTitle, aktualniRadioSongArtist, aktualniRadioSongImg);
                obnovList();
            }
            @Override
            public void onError(ANError anError) {

                if (zkusitZnova == true) {stahniDataOAktualnimRadioSongu(false);} else {
                    hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }




/**
 * Entry point for text, artist and album searches; passes the current vyhledavaniCislo, which
 * stahniVyhledavani then bumps, and allows one retry.
 */
public void nactiVyhledavani(final String coHledat,final boolean jduZUkazatVice,final boolean jduPresAutora, final boolean jduPresAlbum) {
        //prehoz do funkce v pozicuu
                stahniVyhledavani(coHledat, jduZUkazatVice, jduPresAutora, jduPresAlbum, vyhledavaniCislo,true);
                }

    /**
     * Searches the catalogue and fills the songy*Search lists. cisloDotazu is the counter value
     * before this call bumps it, so a reply is used only while it still equals vyhledavaniCislo-1.
     * Example: counter 4, search A sends 4 and bumps to 5, search B sends 5 and bumps to 6; A's
     * reply compares 4 with 5 and is dropped. Favorites and top songs share the counter, so
     * starting them also drops a pending search reply.
     */
    public void stahniVyhledavani(final String coHledat,final boolean jduZUkazatVice,final boolean jduPresAutora, final boolean jduPresAlbum,final int cisloDotazu,final boolean zkusitZnova) {
        koukamNaOblibene=false;

        // Closes the suggestion dropdown so it does not cover the results.
        if (autoText!=null) {
            autoText.dismissDropDown();
        }

        //mazani prvku z listu
        songyNamesSearch = new ArrayList<String>();
        // New empty lists replace the old ones; the search adapters read these fields on each
        // call, so notifying them clears the visible list.
        songyIdsSearch = new ArrayList<String>();
        songyAlbumIdsSearch = new ArrayList<String>();
        songyArtistsSearch = new ArrayList<String>();
        songyAlbumsSearch = new ArrayList<String>();
        songyCoversSearch = new ArrayList<String>();
        songyArtistIdSearch = new ArrayList<String>();
        if (adapterSearch!=null) {adapterSearch.notifyDataSetChanged(); }
        if (animationAdapter!=null) {animationAdapter.notifyDataSetChanged();}
        // Bumping suggCislo as well makes any suggestion task still sleeping give up its request.
        vyhledavaniCislo=vyhledavaniCislo+1;
        suggCislo=suggCislo+1;

        progressBar.setVisibility(View.VISIBLE); // zapne progress bar
        progressSugg.setVisibility(View.GONE);

        // Plain text goes to getSearch as q; an artist or album id goes to getWholeArtist or
        // getWholeAlbum as id.
        String oldApi = mojePref.getString("api_endpoint", "") + "getSearch";
        if (jduPresAutora) {oldApi = mojePref.getString("api_endpoint", "") + "getWholeArtist";} else
        {if(jduPresAlbum) {oldApi = mojePref.getString("api_endpoint", "") + "getWholeAlbum";}}

        AndroidNetworking.post(oldApi).addBodyParameter(jduPresAutora == false && jduPresAlbum == false ? "q" : "id", coHledat)
                .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {


                //list vsech songu
                if (cisloDotazu == vyhledavaniCislo - 1) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = response.getJSONArray("tracks");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject hlavni = null;
                            try {
                                hlavni = jsonArray.getJSONObject(i);
                                String title = hlavni.getString("title"), id = hlavni.getString("id"), artist = hlavni.getString("artist"),
                                        artistId = hlavni.getString("artist_id"), albumId = hlavni.getString("album_id"), img = hlavni.getString("img");

                                songyNamesSearch.add(title);
                                songyIdsSearch.add(id);
                                songyArtistsSearch.add(artist);
                                songyArtistIdSearch.add(artistId);
                                songyAlbumIdsSearch.add(albumId);
                                // No album name comes back, so -- keeps songyAlbumsSearch aligned
                                // with the other search lists.
                                songyAlbumsSearch.add("--");
                                songyCoversSearch.add(img);

                                if (adapterSearch != null) {
                                    adapterSearch.notifyDataSetChanged();
                                }
                                if (animationAdapter != null) {
                                    animationAdapter.notifyDataSetChanged();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (adapterSearch != null) {
                                    adapterSearch.notifyDataSetChanged();
                                }
                                if (animationAdapter != null) {
                                    animationAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    if (adapterSearch != null) {
                        adapterSearch.notifyDataSetChanged();
                    }
                    if (animationAdapter != null) {
                        animationAdapter.notifyDataSetChanged();
                    }
                    if (jduPresAlbum || jduPresAutora) {
                        zobrazListViewVyhledavani(true, false);
                    } else {
                        zobrazListViewVyhledavani(false, false);
                    }
                }
                // The spinner is hidden even when a stale reply was dropped.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onError(ANError anError) {
                if (zkusitZnova == true) {
                    // The retry takes the current counter value, so its own reply passes the
                    // staleness check.
                    stahniVyhledavani(coHledat, jduZUkazatVice, jduPresAutora, jduPresAlbum, vyhledavaniCislo, false);
                } else {
                    hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }



/**
 * Shows the filled search lists. With no results it shows a message matching the source: album or
 * artist, favorites, or a plain search, which also shows the no-result text. Otherwise it builds a
 * new search adapter behind a swing-in animation and sends row taps to reklamaJoNe with the row
 * index, which is also the index into the search lists.
 */
public void zobrazListViewVyhledavani(boolean presAlbumNeboAutor,boolean favs) {
    TextView textZadnyVysledek = (TextView)findViewById(R.id.textZadnyVysledekHledani);
    textZadnyVysledek.setVisibility(View.GONE);
    if (songyNamesSearch.size()==0) {
        if (presAlbumNeboAutor) {
            hlaska(getString(R.string.alert_album_nebo_autor_neni_readable), AppMsg.STYLE_CONFIRM);
        } else {
            if (favs) {
                hlaska(getString(R.string.favs_empty), AppMsg.STYLE_CONFIRM);
            } else {
                hlaska(getString(R.string.no_results), AppMsg.STYLE_CONFIRM);
                if (!PlaylistActivity.this.isFinishing()) {
                    textZadnyVysledek.setVisibility(View.VISIBLE);
                }
            }
        }
    } else {

        if (PlaylistActivity.this.isFinishing()) {return;}
        adapterSearch = new ListAdapterSearch(PlaylistActivity.this);
        animationAdapter =
                new SwingRightInAnimationAdapter(adapterSearch);
        animationAdapter.setAbsListView(listViewVyhledavani);
        listViewVyhledavani.setAdapter(animationAdapter);


        //actionlistener kdyz clicknu na vyhledavano
        listViewVyhledavani.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reklamaJoNe(position,false);
            }
        });

    }

}

/**
 * 1-based slot after the last entry flagged 544 in jeSongPlacenyAktualni; 1 when there is none or
 * the list is null, -10 when any entry is null. Example: flags [0,544,0,544,0] give 4.
 */
public int zaPosledniPlacenej() {
    int posledniPlacej=1;
    if (jeSongPlacenyAktualni==null) {return 1;}
    for (int l=0; l<jeSongPlacenyAktualni.size();l++) {

        if (jeSongPlacenyAktualni.get(l)==null) {return -10;}

        if (jeSongPlacenyAktualni.get(l).equals("544")) {posledniPlacej=l+1;}
    }
    return posledniPlacej;
}

/**
 * The clicked index and its source are stored first because, with ads on, the add resumes from the
 * rewarded callbacks, which read these fields rather than arguments.
 */
public void reklamaJoNe(int kliknuto,boolean jduZSuggesu){
    kliknulJsemPredReklamou = kliknuto;
    jduZeSuggestPredReklamou = jduZSuggesu;
    if (adsON) {
        ukazReward();
    } else {
        naJakyMistaSePridaSong(kliknuto, jduZSuggesu);
    }
}


/**
 * Offers an add only when the local queue is in step: if the adder list and songyIds differ in
 * length a wait message is shown. Both slots are computed fresh, and -10 from either aborts with
 * Error.
 */
public void naJakyMistaSePridaSong(int kliknuto,boolean jduZeSuggest) {

    if (kdoPridalSongAktualni!=null && songyIds!=null && kdoPridalSongAktualni.size() != songyIds.size()) {
        hlaska(getString(R.string.bb_wait), AppMsg.STYLE_CONFIRM);
         return;
    }
    int posledniPlacenej = zaPosledniPlacenej();





    int kamPridatSong = kamZaraditMujSong();
    if (posledniPlacenej==-10 || kamPridatSong==-10) {
        hlaska("Error", AppMsg.STYLE_CONFIRM);
        return;
    }

    chciPridatSong(kliknuto, posledniPlacenej,kamPridatSong,jduZeSuggest);
}

    /**
     * Add dialog for a search or suggestion row. A song already in the queue only gets the paid
     * move-up, priced from its queue index; a new song gets a free add at kamPridatSong and a paid
     * add. The price is (index minus paid slot) to the power 0.8, times 10, truncated:
     * kamPridatSong 6 and paid slot 2 give 4^0.8 ≈ 3.03, so 30.
     */
    public void chciPridatSong(int kliknuto,int posledniPlacenej,int kamPridatSong,boolean jduZeSuggestions) {

        sendBroadcast(new Intent(getApplicationContext(), WifiONOffReceiver.class));
        if (PlaylistActivity.this.isFinishing()) { return;}
        //naplneni dialogu
        final Dialog dialog = new Dialog(PlaylistActivity.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
        dialog.setContentView(R.layout.dialog_vyhledavani);

        final String songaidfinal,albumidfinal;
        final String nazevSongViewFin;
        final String nazevArtistViewFin;
        final String coverFin;
        // The clicked index points into the suggestion lists or the search lists, depending on
        // where the tap came from.
        if (jduZeSuggestions) {
            songaidfinal = songyIdsSuggestions.get(kliknuto);
            albumidfinal = songyAlbumIdsSuggestions.get(kliknuto);
            nazevSongViewFin=songyNamesSuggestions.get(kliknuto);
            nazevArtistViewFin=songyArtistsSuggestions.get(kliknuto);
            coverFin=songyCoversSuggestions.get(kliknuto);
        } else {
            songaidfinal = songyIdsSearch.get(kliknuto);
            albumidfinal = songyAlbumIdsSearch.get(kliknuto);
            nazevSongViewFin=songyNamesSearch.get(kliknuto);
            nazevArtistViewFin=songyArtistsSearch.get(kliknuto);
            coverFin=songyCoversSearch.get(kliknuto);
        }



        int poradiNejakeSongu;
        int CenaPosunu;
        final boolean muzuSkocitNahoru; // pokud uz je song v playlistu, nejde ho pridat znovu

        // muzuSkocitNahoru marks a song already queued, whose free add button is disabled below.
        // Such a song sitting exactly at the paid slot would price to 0, so it is set to 8.
        if (songyIds.contains(songaidfinal)) {
            poradiNejakeSongu = aktualniPlaylist.indexOf(songaidfinal);
            CenaPosunu = (int) (Math.pow((poradiNejakeSongu-posledniPlacenej),0.8)*10);
            muzuSkocitNahoru=true;
            if (poradiNejakeSongu == posledniPlacenej && poradiNejakeSongu > 0) {
                CenaPosunu = 8;
            }} else {
            poradiNejakeSongu=-1;
             CenaPosunu = (int) (Math.pow((kamPridatSong-posledniPlacenej),0.8)*10);
            muzuSkocitNahoru=false;
             // An empty queue gives paid slot 1 and slot 0, whose base of -1 makes pow return NaN
             // and the cast 0; that case and a slot equal to the paid slot are priced 8.
             if ( (posledniPlacenej == 1 && kamPridatSong == 0) || posledniPlacenej==kamPridatSong) {
                 CenaPosunu = 8;
             } }

        TextView nazevSong = (TextView)dialog.findViewById(R.id.nazevSongDialogVyhledavani);
        TextView nazevArtist = (TextView)dialog.findViewById(R.id.nazevArtistDialogVyhledavani);
        ImageView obrazekAlbumuDialog = (ImageView)dialog.findViewById(R.id.obrazekDialogVyhledavani);
        Button pridatSong = (Button)dialog.findViewById(R.id.pridatButtonVyhledavani);
        Button pridatSongNahoru = (Button)dialog.findViewById(R.id.pridatNahoruVyhledavani);
        Button backDialog = (Button)dialog.findViewById(R.id.backButtonVyhledavani);
        Button favsVyhledavaniDialog = (Button)dialog.findViewById(R.id.pridatOdebratFavs);

        //velikost dialogu dle sirky telefonu
        final LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width*0.9);
        obrazekAlbumuDialog.setLayoutParams(new RelativeLayout.LayoutParams((int) (width*0.9),
                (int) (width*0.9)));




        // Favorites toggle works the same as in the queue dialog.
        final boolean infavs = jeSkladbaInFavs(songaidfinal);
        if (infavs) {favsVyhledavaniDialog.setText(getString(R.string.remove_from_favs)); }

        favsVyhledavaniDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infavs) {odeberSongFromFavs(songaidfinal);
                } else {
                pridejSongDoOblibenych(songaidfinal);
                }
                dialog.cancel();
            }
        });



        // Free add sends the song with its album id; if the dialog came from the suggestion
        // dropdown, the keyboard and dropdown come back afterwards.
        pridatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                pridejSong(songaidfinal,false, albumidfinal,true);
                dialog.cancel();
                if (ukazZpetSuggestions == true) {
                    ukazZpetSuggestions = false;
                    otevriKlavesnici();
                }
            }
        });
        pridatSongNahoru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pridejSong(songaidfinal,true, albumidfinal,true);
                if (ukazZpetSuggestions == true) {
                    ukazZpetSuggestions = false;
                    otevriKlavesnici();
                }

                dialog.cancel();
            }
        });
        backDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (ukazZpetSuggestions == true) {
                    ukazZpetSuggestions = false;
                    otevriKlavesnici();
                }
            }
        });





        //nastaveni primo jkaizku
        if (jeDJmod) {
            // DJ mode has no paid placement, and the free button sends the song to the DJ.
            pridatSongNahoru.setText(R.string.no_better);
            pridatSongNahoru.setEnabled(false);
            pridatSong.setText(getString(R.string.poslat_dj));
        } else
        {


            // Free button label: play_now for slot 0, disabled for a song already queued,
            // otherwise the veta2 format with the slot.
            if (kamPridatSong==0) { pridatSong.setText(R.string.play_now); } else {
                if (muzuSkocitNahoru) {
                    pridatSong.setText(getString(R.string.odpoved1));
                    pridatSong.setEnabled(false);
                } else { //bude ukazovat klasiku
                    pridatSong.setText(String.format(getString(R.string.veta2),kamPridatSong)); }}


            // A zero price leaves the paid button disabled with no_better, except for a queued
            // song sitting at the paid slot.
            if (CenaPosunu==0) {
                if (posledniPlacenej==poradiNejakeSongu && poradiNejakeSongu>0) {
                    pridatSongNahoru.setText(String.format(getString(R.string.veta3),posledniPlacenej,CenaPosunu));
                } else {
                    pridatSongNahoru.setText(R.string.no_better);
                    pridatSongNahoru.setEnabled(false);
                }
            } else {
                pridatSongNahoru.setText(String.format(getString(R.string.veta3),posledniPlacenej,CenaPosunu));
            }
        }//konec else nahore pro djmod
        nazevSong.setText(nazevSongViewFin);
        nazevArtist.setText(nazevArtistViewFin);
        imageLoader.displayImage(coverFin, obrazekAlbumuDialog, options); //dej pres imageloader covery
        dialog.show(); // ukazat dialog

    }


    /**
     * Forces the keyboard up and reopens the suggestion dropdown after an add dialog that came
     * from suggestions closes.
     */
    public void otevriKlavesnici() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
        autoText.showDropDown();
    }
    /**
     * Hides the keyboard from whichever view has focus; with no focused view there is nothing to
     * hide.
     */
    public void zavriKlavesnici() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }




    /**
     * Keeps the clear icon in step with the text and starts a debounced suggestion request once
     * the text has two or more characters.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            autoText.setCompoundDrawables(null, null, autoText.getText().toString().equals("") ? null : krizek, null);

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (autoText.getText().toString().length() >1) {
                //stahni songy dle filtru
                String q = autoText.getText().toString();
                stahniSuggestionsVlastni(q,suggCislo);
            }
        }
    };


    /**
     * Sends an add (pA) with the venue session, mojeID, paid flag 544 or 0, song id, album id and
     * device locale. Without prihlaseniHeslo in preferences it only warns. The reply's text is
     * shown in a style chosen by type, the queue is refreshed, and one silent retry covers a
     * network error.
     */
    public void pridejSong(final String song,final boolean placenej, final String albumId,final boolean zkusitZnova) {

        if (mojePref.getString("prihlaseniHeslo","zadnybar").equals("zadnybar") ) {
            hlaska(getString(R.string.toast_nejste_v_podniku), AppMsg.STYLE_ALERT);
        } else {
           final String mojeid = mojePref.getString("mojeID", "0");

        String placenovaniSong = "0";
        if (placenej) {
            placenovaniSong = "544";
        }

            AndroidNetworking.post(mojePref.getString("api_endpoint","") + "pA")
                .addBodyParameter("mail", mojePref.getString("prihlaseniMail", "zadnybar")).addBodyParameter("heslo", mojePref.getString("prihlaseniHeslo", "zadnybar"))
                .addBodyParameter("idbb",mojeid).addBodyParameter("placeny",placenovaniSong)
                .addBodyParameter("id",song).addBodyParameter("albumid",albumId).addBodyParameter("jeOdAdmina","0").addBodyParameter("lang",""+Locale.getDefault().toString())
                .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                // Defaults if the reply lacks keys: empty text and type 3, which shows as an
                // alert.
                String vysledek = "";int type= 3;int coins=0;
                try {
                    vysledek = response.getString("r");
                    type = response.getInt("type");
                    coins=response.getInt("coins");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A paid add with mojeID other than 0 stores the returned coin balance and updates
                // the menu counter.
                if (placenej && !mojeid.equals("0")) {
                    SharedPreferences.Editor editor = mojePref.edit();
                    editor.putInt("prachyUcet",coins);yourCoinsMenu.setText(""+coins);
                    editor.commit();
                }

                // type 2 uses the confirm style, 3 and 4 alert, any other value info; type 4 also
                // opens the coins screen.
                AppMsg.Style jakejStyl = AppMsg.STYLE_INFO;
                if (type==2) {
                    jakejStyl=AppMsg.STYLE_CONFIRM; }
                if (type==3) { jakejStyl=AppMsg.STYLE_ALERT; }
                if (type==4) { jakejStyl=AppMsg.STYLE_ALERT; }


                hlaska(vysledek,jakejStyl);
                // Every reply refreshes the queue so the new song or position shows.
                stahniPlaylist(true,2);
                if (type==4) {
                    koupitDalsiBBMoney();
                }
            }

            @Override
            public void onError(ANError anError) {
                if (zkusitZnova == true) {pridejSong(song,placenej,albumId,false); } else {
                    hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                }
            }
        });


    }}


/**
 * Clears the field and the search lists, shows the spinner and loads favorites; the empty text is
 * under two characters, so no suggestion request starts.
 */
public void ukazOblibene(View v) {
    autoText.setText("");

    progressBar.setVisibility(View.VISIBLE); // zapne progress bar
    songyNamesSearch = new ArrayList<String>();
    songyIdsSearch = new ArrayList<String>();
    songyAlbumIdsSearch = new ArrayList<String>();
    songyArtistsSearch = new ArrayList<String>();
    songyAlbumsSearch = new ArrayList<String>();
    songyCoversSearch = new ArrayList<String>();
    songyArtistIdSearch = new ArrayList<String>();
    if (adapterSearch!=null) {adapterSearch.notifyDataSetChanged(); }
    if (animationAdapter!=null) {animationAdapter.notifyDataSetChanged();}
    stahniOblibene(vyhledavaniCislo,true);
}



    /**
     * Loads the user's favorites (showFavs by mojeID) into the search lists, dropping stale
     * replies through the shared search counter. koukamNaOblibene lets a removal in
     * odeberSongFromFavs take the row out at once. One retry on a network error.
     */
    public void stahniOblibene(final int cisloDotazu,final boolean zkusitZnova) {
        vyhledavaniCislo=vyhledavaniCislo+1;
        koukamNaOblibene=true;

        progressSugg.setVisibility(View.GONE);

        AndroidNetworking.post(mojePref.getString("api_endpoint","") + "showFavs")
                .addBodyParameter("idbb",mojePref.getString("mojeID","0"))
                .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (cisloDotazu != vyhledavaniCislo-1) { return; } //odpoved na starsi dotaz

                JSONArray jsonArray = null;
                try {
                    jsonArray = response.getJSONArray("tracks");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject hlavni = jsonArray.getJSONObject(i);
                        String title = hlavni.getString("title"), id = hlavni.getString("id"), albumId = hlavni.getString("albumid"),
                                artist = hlavni.getString("artist"), img = hlavni.getString("img");
                        songyNamesSearch.add(title);
                        songyIdsSearch.add(id);
                        songyAlbumIdsSearch.add(albumId);

                        songyArtistsSearch.add(artist);
                        // Favorites carry no artist id or album name, so fixed placeholders keep
                        // the search lists aligned.
                        songyArtistIdSearch.add("artistid");
                        songyCoversSearch.add(img);
                        songyAlbumsSearch.add("--");
                        if (adapterSearch!=null) { adapterSearch.notifyDataSetChanged(); }
                        if (animationAdapter!=null) { animationAdapter.notifyDataSetChanged(); }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing tracks array shows the empty-favorites message.
                if (jsonArray == null) {
                    hlaska(getString(R.string.favs_empty), AppMsg.STYLE_CONFIRM); }
                if (adapterSearch!=null) { adapterSearch.notifyDataSetChanged(); }
                if (animationAdapter!=null) { animationAdapter.notifyDataSetChanged(); }
                zobrazListViewVyhledavani(false,true);
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onError(ANError anError) {
                if (zkusitZnova==true) { stahniOblibene(vyhledavaniCislo,false);} else {
                    hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT); progressBar.setVisibility(View.GONE);}
            }
        });
    }


    /**
     * Clears the search lists and the field, then loads the top songs with the current search
     * counter.
     */
    public void ukazTopSongs(View v) {
        songyNamesSearch = new ArrayList<String>();
        songyIdsSearch = new ArrayList<String>();
        songyAlbumIdsSearch = new ArrayList<String>();
        songyArtistsSearch = new ArrayList<String>();
        songyArtistIdSearch = new ArrayList<String>();
        songyAlbumsSearch = new ArrayList<String>();
        songyCoversSearch = new ArrayList<String>();
        if (adapterSearch!=null) {adapterSearch.notifyDataSetChanged(); }
        if (animationAdapter!=null) {animationAdapter.notifyDataSetChanged();}
        autoText.setText("");
        stahniTop(vyhledavaniCislo, true);
    }


    /**
     * Loads the top songs (GET showTS) into the search lists, with the same stale-reply rule and
     * single retry as the text search.
     */
    public void stahniTop(final int cisloDotazu,final boolean zkusitZnova) {
    vyhledavaniCislo=vyhledavaniCislo+1;
    koukamNaOblibene=false;
    progressBar.setVisibility(View.VISIBLE); // zapne progress bar
    progressSugg.setVisibility(View.GONE);

        AndroidNetworking.get(mojePref.getString("api_endpoint", "") + "showTS")
                .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (cisloDotazu != vyhledavaniCislo-1) { return; } //odpoved na starsi dotaz

                JSONArray jsonArray = null;
                try {
                    jsonArray = response.getJSONArray("tracks");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject hlavni = jsonArray.getJSONObject(i);
                        String title = hlavni.getString("title"), id = hlavni.getString("id"), albumId = hlavni.getString("album_id"),
                                artist = hlavni.getString("artist"), artistId = hlavni.getString("artist_id"), img = hlavni.getString("img");
                        songyNamesSearch.add(title);
                        songyIdsSearch.add(id);
                        songyAlbumIdsSearch.add(albumId);
                        songyArtistsSearch.add(artist);
                        songyArtistIdSearch.add(artistId);
                        songyAlbumsSearch.add("--");
                        songyCoversSearch.add(img);

                        if (adapterSearch != null) {
                            adapterSearch.notifyDataSetChanged();
                        }
                        if (animationAdapter!=null) { animationAdapter.notifyDataSetChanged(); }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adapterSearch != null) {
                    adapterSearch.notifyDataSetChanged();
                }
                if (animationAdapter!=null) {animationAdapter.notifyDataSetChanged();}
                zobrazListViewVyhledavani(false,false);
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onError(ANError anError) {
                if (zkusitZnova==true) { stahniTop(vyhledavaniCislo,false);} else {
                    hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Adapter for the queue list. Rows cover queue entries 1 onward plus one placeholder row at
     * mujPosledniSong; entry 0 is drawn in the sticky header.
     */
    public class ListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private Context mContext;
        public ListAdapter(Context context) {
            mContext = context;
        }
        @Override
        public int getCount() {
            // An empty queue with a known radio song shows only the placeholder; a slot past the
            // last song gives one row fewer than the songs, otherwise one row per song. Example: 5
            // songs and slot 3 give 5 rows: entries 1 and 2, the placeholder, then entries 3 and
            // 4.
            if (songyCovers.size()==0 && mujPosledniSong==0 && aktualniRadioSongId.length()>2) { return 1; }
            if (songyCovers.size()<mujPosledniSong) { return (songyCovers.size()-1);}
            return songyCovers.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = new View(mContext);
                v = getLayoutInflater().inflate(R.layout.playlist_column, parent, false);
            } else {
                v = convertView;
            }


            // Resolves the row to an index in the songy* lists through its queue id: rows at or
            // after the placeholder show aktualniPlaylist[position], earlier rows
            // aktualniPlaylist[position+1]. A failed lookup, or no slot at all, gives -1, and then
            // the row's song fields are not set.
            int poradiNejakeSongu;
            if ((position + 1) >= mujPosledniSong && mujPosledniSong != 0) {
                try {
                     poradiNejakeSongu = songyIds.indexOf(aktualniPlaylist.get(position + 1 - 1));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    poradiNejakeSongu=-1;
                }


            } else if (mujPosledniSong != 0) {
                try {
                     poradiNejakeSongu = songyIds.indexOf(aktualniPlaylist.get(position + 1));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    poradiNejakeSongu=-1;
                }



            } else {
                poradiNejakeSongu = -1;
            }


            final TextView nazevSongView = (TextView) v.findViewById(R.id.prvniLabelPlaylist);
            final TextView nazevArtistView = (TextView) v.findViewById(R.id.druhyLabelPlaylist);
            final ImageView obrazekAlbumuView = (ImageView) v.findViewById(R.id.playlistImage);
            final TextView cisloPlaylist = (TextView) v.findViewById(R.id.cisloSongPlaylist);
            final TextView jsemPridal = (TextView)v.findViewById(R.id.yourSongPlaylist);
            final TextView dolarLabel = (TextView)v.findViewById(R.id.dolarLabelPlaylist);


            // Placeholder-only case for an empty queue: the row shows just the your-song label.
            if (songyCovers.size()==0 && mujPosledniSong==0 && aktualniRadioSongId.length()>2) {
                jsemPridal.setText(R.string.your_song);
                nazevSongView.setText(""); nazevArtistView.setText(""); cisloPlaylist.setText("");obrazekAlbumuView.setImageBitmap(null);dolarLabel.setVisibility(View.INVISIBLE);

            } else {

            // The row exactly at the slot becomes the your-song placeholder with the other fields
            // blanked.
            if ((position + 1) >= mujPosledniSong && mujPosledniSong != 0) {
                if ((position + 1) == mujPosledniSong) {
                    jsemPridal.setText(R.string.your_song);
                    nazevSongView.setText("");
                    nazevArtistView.setText("");
                    cisloPlaylist.setText("");
                    obrazekAlbumuView.setImageBitmap(null);dolarLabel.setVisibility(View.INVISIBLE);
                } else if (poradiNejakeSongu > -1) {
                    jsemPridal.setText("");
                    nazevSongView.setText(songyNames.get(poradiNejakeSongu));
                    nazevArtistView.setText(songyArtists.get(poradiNejakeSongu));
                    imageLoader.displayImage(songyCovers.get(poradiNejakeSongu), obrazekAlbumuView, options);

                    if ((position + 1) == 0) {
                        cisloPlaylist.setText("\u25BA");
                    } else {
                        cisloPlaylist.setText((position + 1) + ".");
                    }

                    // The dollar label follows the 544 flag at index position+1 and is hidden when
                    // that index is past the list.
                    if ((position + 1)<jeSongPlacenyAktualni.size()) {
                        if (jeSongPlacenyAktualni.get(position + 1).equals("544")) {
                            dolarLabel.setVisibility(View.VISIBLE);
                        } else {
                            dolarLabel.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        dolarLabel.setVisibility(View.INVISIBLE);
                    }

                }
            } else {
                if (poradiNejakeSongu > -1) {
                    jsemPridal.setText("");
                    nazevSongView.setText(songyNames.get(poradiNejakeSongu));
                    nazevArtistView.setText(songyArtists.get(poradiNejakeSongu));
                    imageLoader.displayImage(songyCovers.get(poradiNejakeSongu), obrazekAlbumuView, options);
                    cisloPlaylist.setText((position + 1) + ".");

                    if ((position + 1)<jeSongPlacenyAktualni.size()) {
                        if (jeSongPlacenyAktualni.get(position+1).equals("544")) {
                            dolarLabel.setVisibility(View.VISIBLE);
                        } else {
                            dolarLabel.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        dolarLabel.setVisibility(View.INVISIBLE);
                    }


                }
            }
            }


            return v;
        }

        /**
         * One header view for the whole list: queue entry 0 when the queue has songs, otherwise
         * the radio song.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = new View(mContext);
                v = getLayoutInflater().inflate(R.layout.playlist_column_mracno, parent, false);
            } else {
                v = convertView;
            }
            final TextView nazevSongView = (TextView) v.findViewById(R.id.prvniLabelPlaylist);
            final TextView nazevArtistView = (TextView) v.findViewById(R.id.druhyLabelPlaylist);
            final ImageView obrazekAlbumuView = (ImageView) v.findViewById(R.id.playlistImage);

            if (songyIds.size()>0) {
                nazevSongView.setText(songyNames.get(0));
                nazevArtistView.setText(songyArtists.get(0));
                imageLoader.displayImage(songyCovers.get(0), obrazekAlbumuView, options);
            } else {
                    nazevSongView.setText(aktualniRadioSongTitle);
                    nazevArtistView.setText(aktualniRadioSongArtist);
                    imageLoader.displayImage(aktualniRadioSongImg, obrazekAlbumuView, options);
            }

return v;
        }

        /**
         * Every row shares header id 0, so exactly one header exists and it stays stuck on top.
         */
        @Override
        public long getHeaderId(int position) {
            return 0;
        }
    }

    /**
     * Adapter for search, favorites and top-song results; it reads the songy*Search fields on each
     * call, so replacing those lists and notifying is enough to change what it shows.
     */
    public class ListAdapterSearch extends BaseAdapter {
        private Context mContext;
        public ListAdapterSearch(Context context) {
            mContext = context;
        }
        @Override
        public int getCount() {
            // Row count follows the covers list; getView also checks that the names list reaches
            // the row.
            return songyCoversSearch.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = new View(mContext);
                v = getLayoutInflater().inflate(R.layout.vyhledavani_column, parent, false);
            } else {
                v = convertView;
            }

            final TextView nazevSongView = (TextView) v.findViewById(R.id.prvniLabelVyhledavani);
            final TextView nazevArtistView = (TextView) v.findViewById(R.id.druhyLabelVyhledavani);
            final ImageView obrazekAlbumuView = (ImageView) v.findViewById(R.id.vyhledavaniImage);

            if (songyNamesSearch.size()>position) {
                nazevSongView.setText(songyNamesSearch.get(position));
                nazevArtistView.setText(songyArtistsSearch.get(position));
                imageLoader.displayImage(songyCoversSearch.get(position), obrazekAlbumuView, options);
            }


            return v;
        }


    }



    /**
     * Opens the coins screen with enableBack set; pridejSong calls it on a type 4 reply.
     */
    public void koupitDalsiBBMoney() {
        Intent coins = new Intent(this, CoinsActivity.class);
        coins.setFlags(coins.FLAG_ACTIVITY_NO_ANIMATION);
        coins.putExtra("enableBack", true);
        startActivity(coins);
    }

    /**
     * Suggestion debounce: waits half a second on a pool thread, then requests suggestions only if
     * no newer keystroke or search has bumped suggCislo in the meantime.
     */
    private class CekaniSugg extends AsyncTask<String, Integer, String> {

        int cisloSuggLocal;
        String coHledat="";
        private CekaniSugg(int cislo,String cohledatto) {
            this.cisloSuggLocal = cislo;
            this.coHledat=cohledatto;
        }
        @Override
        protected String doInBackground(String... params) {
            try {// pocka nejdriv 0,5 sec
                Thread.sleep(500);

            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // stahniSuggestionsVlastni passes the counter before bumping it, so an untouched
            // counter equals cisloSuggLocal+1. Example: counter 7, typing ab starts task 7 and
            // bumps to 8, typing abc starts task 8 and bumps to 9; task 7 wakes, sees 9 instead of
            // 8 and stops, while task 8 sees 9 and sends.
            if (suggCislo != cisloSuggLocal + 1) {
                Log.e("SUGG","STOP");
                //odeslali uz dalsi dotaz
                return;
            }
            AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "getSuggestions").addBodyParameter("q", coHledat)
                    .setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // Checked again because a newer request may have started while this one was on
                    // the network; a stale reply is ignored.
                    if (cisloSuggLocal+1==suggCislo) {
                        songyNamesSuggestions = new ArrayList<String>();
                        songyIdsSuggestions = new ArrayList<String>();
                        songyArtistsSuggestions = new ArrayList<String>();
                        songyAlbumIdsSuggestions = new ArrayList<String>();
                        songyReadableSuggestions = new ArrayList<String>();
                        songyCoversSuggestions = new ArrayList<String>();

                        artistNamesSuggestions = new ArrayList<String>();
                        artistIdsSuggestions = new ArrayList<String>();
                        artistPhotosSuggestions = new ArrayList<String>();

                        albumsNamesSuggestions = new ArrayList<String>();
                        albumsIdsSuggestions = new ArrayList<String>();
                        albumsArtistsSuggestions = new ArrayList<String>();
                        albumsCoversSuggestions = new ArrayList<String>();

                        if (adapterSugg!=null) { adapterSugg.notifyDataSetChanged();}

                        JSONArray jsonArraySongs;JSONArray jsonArrayArtists;JSONArray jsonArrayAlbums;

                        try {
                            jsonArraySongs = response.getJSONArray("tracks");
                            jsonArrayArtists = response.getJSONArray("artists");
                            jsonArrayAlbums = response.getJSONArray("albums");
                            for (int i = 0; i < jsonArraySongs.length(); i++) {
                                JSONObject hlavni = jsonArraySongs.getJSONObject(i);
                                // Parenthesised parts are removed with a lazy match, so Song
                                // (Live) becomes Song followed by a space.
                                songyNamesSuggestions.add(hlavni.getString("title").replaceAll("\\(.*?\\)", ""));
                                songyIdsSuggestions.add(hlavni.getString("id"));
                                // Every song from this reply is marked readable, so ListItem lets
                                // each one into the add flow.
                                songyReadableSuggestions.add("true");
                                songyArtistsSuggestions.add(hlavni.getString("artist").replaceAll("\\(.*?\\)", ""));
                                songyAlbumIdsSuggestions.add(hlavni.getString("album_id"));
                                songyCoversSuggestions.add(hlavni.getString("img"));

                            }

                            for (int i = 0; i < jsonArrayArtists.length(); i++) {
                                JSONObject hlavni = jsonArrayArtists.getJSONObject(i);
                                artistNamesSuggestions.add(hlavni.getString("name").replaceAll("\\(.*?\\)", ""));
                                artistIdsSuggestions.add(hlavni.getString("id"));
                                artistPhotosSuggestions.add(hlavni.getString("img"));
                            }

                            for (int i = 0; i < jsonArrayAlbums.length(); i++) {
                                JSONObject hlavni = jsonArrayAlbums.getJSONObject(i);
                                albumsNamesSuggestions.add(hlavni.getString("name").replaceAll("\\(.*?\\)", ""));
                                albumsIdsSuggestions.add(hlavni.getString("id"));
                                albumsCoversSuggestions.add(hlavni.getString("img"));
                                albumsArtistsSuggestions.add(hlavni.getString("artist"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        udelejListViewSuggestions();
                        progressSugg.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // Retries only a two-character query that is still the latest one.
                    if (coHledat.length()==2 && cisloSuggLocal+1==suggCislo) {stahniSuggestionsVlastni(coHledat,suggCislo);}
                    Log.e("posral","naseptavani");
                    progressSugg.setVisibility(View.GONE);
                }
            });
        }}

    /**
     * Holds the first presence answer for two seconds on a pool thread, then calls
     * rozhodnoutSeCoOpravduZapnout on the main thread to compare it with a second answer.
     */
    private class CekaniTask extends AsyncTask<String, Integer, String> {
        String result = null;
        String mail = null;
        String prvniOdpoved = null;
        String heslo = null;

        private CekaniTask(String mail, String prvniOdpoved, String heslo) {
            this.mail = mail;
            this.prvniOdpoved = prvniOdpoved;
            this.heslo = heslo;
        }

        @Override
        protected String doInBackground(String... params) {
            try {// pocka 2 sec
                Thread.sleep(2000);
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection" + e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            rozhodnoutSeCoOpravduZapnout(mail, prvniOdpoved, heslo);
        }
    }

    /**
     * Starts a debounced suggestion request: the caller's counter value goes to CekaniSugg, and
     * the bump here lets that task notice any later request.
     */
    public void stahniSuggestionsVlastni(String coHledat, final int cisloSuggLocal) {
        suggCislo = suggCislo + 1;
        progressSugg.setVisibility(View.VISIBLE); // zapne progress bar
        new CekaniSugg(cisloSuggLocal,coHledat).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Builds the sectioned dropdown from the current suggestion lists: songs (kind 0), albums
     * (kind 2) and artists (kind 1), each under a header only when non-empty, then a
     * request-a-song header and an empty row when song requests are on. Each ListItem gets its
     * index k into its own kind's lists.
     */
    public void udelejListViewSuggestions() {

        List<Item> items = new ArrayList<Item>();


        if (songyNamesSuggestions.size()>0) {
            items.add(new HeaderSug( getString(R.string.naseptavani_songs_header),false));

        }

        for(int k=0; k<songyNamesSuggestions.size();k++) {
            items.add(new ListItem(songyNamesSuggestions.get(k), songyArtistsSuggestions.get(k),songyCoversSuggestions.get(k),0,k));
        }


        if (albumsNamesSuggestions.size()>0) {
            items.add(new HeaderSug(getString(R.string.naseptavani_albums_header),false));

        }
        for(int k=0; k<albumsNamesSuggestions.size();k++) {
            items.add(new ListItem(albumsNamesSuggestions.get(k), albumsArtistsSuggestions.get(k),albumsCoversSuggestions.get(k),2,k));
        }

        if (artistNamesSuggestions.size() > 0) {
            items.add(new HeaderSug(getString(R.string.naseptavani_artists_header),false));

        }
        for(int k=0; k<artistNamesSuggestions.size();k++) {
            items.add(new ListItem(artistNamesSuggestions.get(k), "",artistPhotosSuggestions.get(k),1,k));
        }

        if (songReqON){
            items.add(new HeaderSug(getString(R.string.posli_song_title_naseptavani),true));
            items.add(new ListItem("", "", "drawable://" + R.drawable.noimage,0,0));

        }




        // No adapter is attached while the activity is finishing.
        if (PlaylistActivity.this.isFinishing()) {return;}
        adapterSugg = new Adapter(this, items);
        autoText.setAdapter(adapterSugg);
        autoText.showDropDown();

    }

    /**
     * One suggestion row. cotoje selects the kind (0 song, 1 artist, 2 album) and poradi the index
     * in that kind's lists; an empty title and artist make it the request-a-song row.
     */
    public class ListItem implements Item {
        private final String title;
        DisplayImageOptions options;
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private final String artist;
        private final String imageurl;
        private final int cotoje;
        private final int poradi;
        public ListItem(String title, String artist, String imageurl,int cotoje,int poradi) {
            this.title = title;
            this.artist = artist;
            this.imageurl = imageurl;
            this.cotoje = cotoje;
            this.poradi = poradi;

            // Each row builds its own display options with the same settings as the activity's.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showStubImage(R.drawable.noimage)
                    .showImageForEmptyUri(R.drawable.noimage).build();
        }

        @Override
        public int getViewType() {
            return RowType.LIST_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.suggestions_column, null);
            } else {
                view = convertView;
            }

            TextView nazevView = (TextView) view.findViewById(R.id.suggestionsNazev);
            TextView artistView = (TextView) view.findViewById(R.id.suggestionsArtist);
            TextView nicNenasloView = (TextView) view.findViewById(R.id.suggestionsNicNenaslo);
            ImageView imageView = (ImageView) view.findViewById(R.id.suggestionsImage);
            if (title.equals("") && artist.equals("")) {
                nicNenasloView.setText(getString(R.string.posli_song_sugg_mes));
            } else {
                nicNenasloView.setText("");
            }
            nazevView.setText(title);
            artistView.setText(artist);
            nazevView.setSingleLine();artistView.setSingleLine();nicNenasloView.setSingleLine();
            imageLoader.displayImage(imageurl, imageView, options);



            boolean presAlbum; boolean presSong;
            String kodNaHledani="";
            // Works out what a tap does: songs go to the add flow, artists load the whole artist
            // by id, albums the whole album, and any other kind takes the album path with an empty
            // id. When the id list has no entry at poradi the view is returned without a new click
            // listener.
            if (cotoje==0) { presAlbum=true;presSong=true;
            } else if (cotoje==1) {
                if (artistIdsSuggestions.size()<=poradi){return view;}
                kodNaHledani = artistIdsSuggestions.get(poradi);presAlbum=false;presSong=false;
            }
            else if (cotoje==2) {
                if (albumsIdsSuggestions.size()<=poradi){return view;}
                kodNaHledani = albumsIdsSuggestions.get(poradi);presAlbum=true;presSong=false;
            } else { presAlbum=true;presSong=false; }
            final String kodNaHledaniFin=kodNaHledani;
            final boolean presAlbumFinal=presAlbum;
            final boolean presSongufinal=presSong;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request-a-song row opens PosliSkladbu with the typed text; its result
                    // returns to onActivityResult as request 111.
                    if (title.equals("") && artist.equals("")) {
                        AppMsg.cancelAll();
                        progressSugg.setVisibility(View.GONE);
                        Intent sendsong = new Intent(getApplicationContext(), PosliSkladbu.class);
                        sendsong.setFlags(sendsong.FLAG_ACTIVITY_NO_ANIMATION);
                        sendsong.putExtra("text", autoText.getText().toString());
                        startActivityForResult(sendsong, 111);

                    } else {
                        if (cotoje == 2) {
                            kliknulJsemNaAlbumPresSugg = poradi;
                        }

                        jednouNehledej = true;

                        // A readable song goes through reklamaJoNe with its suggestion index and
                        // marks that the dropdown should come back after the dialog; an artist or
                        // album runs a search by id and closes the dropdown.
                        if (presSongufinal) { //je to song
                                if (Boolean.valueOf(songyReadableSuggestions.get(poradi)) == true) {
                                    ukazZpetSuggestions = true;
                                    reklamaJoNe(poradi, true);
                                } else {
                                    hlaska(getString(R.string.alert_song_neni_readable), AppMsg.STYLE_ALERT);
                                }
                            } else {
                                // presAlbumFinal is false for an artist, so !presAlbumFinal
                                // selects the artist endpoint.
                                nactiVyhledavani(kodNaHledaniFin,false,!presAlbumFinal,presAlbumFinal);
                                autoText.dismissDropDown();
                            }
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);



                    }
                }
            });

            return view;
        }
    }

    /**
     * Section header in the suggestion dropdown; only the request-a-song header (novySong) reacts
     * to taps.
     */
    public class HeaderSug implements Item {
        private final String name;
        private final boolean novySong;

        public HeaderSug(String name,boolean novySong) {
            this.novySong = novySong;
            this.name = name;
        }

        @Override
        public int getViewType() {
            return RowType.HEADER_ITEM.ordinal();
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
                public void onClick(View v) {
                    if (novySong==true) {
                        AppMsg.cancelAll();
                        progressSugg.setVisibility(View.GONE);
                        Intent sendsong = new Intent(getApplicationContext(), PosliSkladbu.class);
                        sendsong.setFlags(sendsong.FLAG_ACTIVITY_NO_ANIMATION);
                        sendsong.putExtra("text", autoText.getText().toString());
                        startActivityForResult(sendsong, 111);
                    }
                }
            });



            return view;

        }
    }


    /**
     * Layout click handler with the same effect as the request-a-song row.
     */
    public void jdiNaPosliSong(View v) {
        AppMsg.cancelAll();
        progressSugg.setVisibility(View.GONE);
        Intent sendsong = new Intent(getApplicationContext(), PosliSkladbu.class);
        sendsong.setFlags(sendsong.FLAG_ACTIVITY_NO_ANIMATION);
        sendsong.putExtra("text", autoText.getText().toString());
        startActivityForResult(sendsong, 111);

    }

    /**
     * Adds a centred refresh icon over the search area that removes itself when tapped.
     */
    public void pridejButtonNaObnoveni(int kliknuto) {
        if (PlaylistActivity.this.isFinishing()) {return;}
        final ImageView buttonNaObnoveni = new ImageView(PlaylistActivity.this);
        buttonNaObnoveni.setImageResource(R.drawable.ic_refresh);
        buttonNaObnoveni.setClickable(true);
        buttonNaObnoveni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutNaListView.removeView (view);
            }
        });
        RelativeLayout.LayoutParams pravidla = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pravidla.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonNaObnoveni.setLayoutParams(pravidla);
        layoutNaListView.addView(buttonNaObnoveni);}



    /**
     * Shows a sticky in-app message in the given style; tapping it dismisses all queued messages.
     * Skipped while finishing so nothing is attached to a closing activity.
     */
    public void hlaska(String mes, AppMsg.Style styl) {
        if (PlaylistActivity.this.isFinishing()) { return;}
            AppMsg appMsg = AppMsg.makeText(PlaylistActivity.this, mes, styl, R.layout.appmsg_sticky_layout);
            appMsg.getView().setOnClickListener(new CancelAppMsg(appMsg));
            appMsg.show();

    }

    /**
     * Tap handler for messages from hlaska; it cancels every pending AppMsg, not only its own.
     */
    static class CancelAppMsg implements View.OnClickListener {

        private final AppMsg mAppMsg;

        CancelAppMsg(AppMsg appMsg) {
            mAppMsg = appMsg;
        }

        @Override public void onClick(View v) {
            AppMsg.cancelAll();
        }
    }


    /**
     * Request 111 is the song-request screen; RESULT_OK confirms the request was sent.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // See which child activity is calling us back.
        switch (requestCode) {
            case 111: {
                if (resultCode == RESULT_OK) {
                    hlaska(getString(R.string.posli_song_odeslano),AppMsg.STYLE_INFO);
                }}}}


    /**
     * Polling body, reposted every 18000 ms on the current handler: checks the venue, refreshes
     * the queue if no download is in flight, fetches the radio song while the queue is empty, and
     * clears the redirect flag so onResume does not act on it later.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            kontrolaJestliJeInBar();
            if (praveStahujiPlaylist==false) {
                stahniPlaylist(true,5);
                praveStahujiPlaylist=true;
            }
            if (songyIds.size()==0) { stahniDataOAktualnimRadioSongu(true); }
            if (mojePref.getBoolean("preselJsemPrimoZBarBoxuDoBarBoxu",false)==true) {
                SharedPreferences.Editor editor = mojePref.edit();
                editor.putBoolean("preselJsemPrimoZBarBoxuDoBarBoxu",false);
                editor.commit();
            }

                handler.postDelayed(this, 1000 * 18);
        }
    };





    /**
     * Builds a client for the Wearable API with this activity as both callbacks and starts an
     * asynchronous connect.
     */
    private void initGoogleApiClient() {
        mApiClient = new GoogleApiClient.Builder( this )
                .addApi( Wearable.API )
                .addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this )
                .build();

        mApiClient.connect();
    }

    /**
     * Marks the wearable as present, which keeps polling alive in onPause, and sends a prompt text
     * with the cover marker, so no image is loaded.
     */
    @Override
    public void onConnected( Bundle bundle ) {
        Log.e("WEAR","spojeno");
        mamWear=true;

        stahniAktualniCover("/aktualni_song","Refresh playlist on your mobile..", "","cover");


    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("WEAR","suspended"+i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("WEAR","failed"+connectionResult);
    }





    /**
     * Sends a song to the wearable. The literal string cover is the no-image marker and sends text
     * only; any other value is loaded through the image loader and sent once the bitmap arrives,
     * so a cover that fails to load sends nothing.
     */
    public void stahniAktualniCover(final String path,final String title,final String artist,final String cover){
        if (cover.equals("cover")) {
            sendMessageWear(title, artist, null);
        } else {
            imageLoader.loadImage(cover, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    sendMessageWear(title, artist, loadedImage);
                }

            });
        }
    }


    /**
     * Runs on its own thread because each await blocks until the Wearable call completes. Every
     * connected node gets the title and artist as bytes in the platform default charset, plus the
     * cover as PNG bytes when a bitmap is given.
     */
    private void sendMessageWear( final String title, final String artist, final Bitmap asset ) {
        new Thread( new Runnable() {
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();
                for( Node node : nodes.getNodes() ) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            mApiClient, node.getId(), "/aktualni_song", title.getBytes() ).await();
                    Wearable.MessageApi.sendMessage(
                            mApiClient, node.getId(), "/aktualni_artist", artist.getBytes() ).await();
                    if (asset!=null) {
                        Wearable.MessageApi.sendMessage(
                                mApiClient, node.getId(), "/aktualni_cover", createAssetFromBitmap( asset ) ).await();
                    }

                }
            }
        }).start();
    }

    /**
     * PNG is lossless, so the encoder ignores the quality value 100.
     */
    private static byte[] createAssetFromBitmap( Bitmap bitmap ) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, byteStream );
        return byteStream.toByteArray();
    }



}
