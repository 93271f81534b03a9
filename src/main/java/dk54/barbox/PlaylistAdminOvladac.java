/*
 * Runs the remote-control screen for a signed-in bar admin. It polls the server playlist every 10
 * seconds and shows it, sends play, pause and next commands, and lets the admin search songs,
 * browse favourites, top songs and typed suggestions, then queue a chosen song. Data flows from
 * AndroidNetworking JSON callbacks into groups of parallel string lists held in fields, and the
 * list adapters read those lists by row index, so the lists of a group must grow and shrink
 * together. Searches are tagged by the counter vyhledavaniCislo and suggestions by suggCislo, so
 * that only the newest answer updates the lists. onCreate must run first: it sets up the HTTP
 * client, the image loader, the lists and the handler before the polling runnable starts.
 */
package dk54.barbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dk54.barbox.listheader.Adapter;
import dk54.barbox.listheader.Item;
import dk54.lib.SSLSocketOkHttp;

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

public class PlaylistAdminOvladac extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Default shared preferences. They hold the API base URLs (api_endpoint and
     * api_endpoint_stage), the favourites string mojeOblibene, and the ids that several requests
     * send.
     */
    SharedPreferences mojePref;
    private String mujMail, mojeHeslo;
    /**
     * The song the radio is playing. It fills the single placeholder row that ListAdapter shows
     * while the playlist is empty, is set by stahniDataOAktualnimRadioSongu, and starts blank
     * until the first answer.
     */
    String aktualniRadioSongId = "", aktualniRadioSongTitle = "", aktualniRadioSongArtist = "", aktualniRadioSongImg = "";
    ListView listview;
    BaseAdapter adapter, adapterSearch;
    Adapter adapterSugg;
    LinearLayout layoutAdmin;
    /**
     * praveStahujiPlaylist is true while a playlist request is in flight, so the poll never starts
     * a second one. koukamNaOblibene says whether the search lists hold favourites, which decides
     * whether removing a favourite also removes its row.
     */
    boolean jeDialogPlatim, praveStahujiPlaylist, skokNaDalsiSong, ukazZpetSuggestions, koukamNaOblibene, jednouNehledej, prvniStahnuti, radioON;
    /**
     * vyhledavaniCislo and suggCislo count the requests issued. Each request keeps the value from
     * before its increment, and its answer is used only if the counter has since risen by exactly
     * one.
     */
    int pocetDotazuPlaylist, pocetDotazuPlaylistDva, progressHodnota, posledniPlacenej, preskakujiNaRadio, suggCislo, vyhledavaniCislo, widthS, kliknulJsemNaAlbumPresSugg;
    TextView radioLabel;
    Drawable krizek;
    ImageView coverImage;
    TextView radioSongNazevView, radioSongArtistView;
    ArrayAdapter<String> adapterSuggestions;
    Button nextButton, playPause;
    Dialog dialogBan;
    ProgressDialog myDialogDva;
    ProgressBar progressBar, progressSugg;
    /**
     * These fields form three groups of parallel lists. songyIds, songyNames, songyArtists,
     * songyCovers, songyDuration, kdoPridalSong and jeSongPlaceny mirror the playlist as shown;
     * the ...Search lists hold the search rows; the ...Suggestions lists hold the typed
     * suggestions for each section. Within a group, index i describes one song, and the code adds
     * to and removes from the lists of a group together. aktualniPlaylist, kdoPridalSongAktualni
     * and jeSongPlacenyAktualni are rebuilt in server order from each playlist answer.
     */
    List<String> aktualniPlaylist, kdoPridalSong, kdoPridalSongAktualni, jeSongPlacenyAktualni, jeSongPlaceny, radioIds, songyNames, songyIds, songyArtists, songyCovers
            , songyCoversSearch, songyNamesSearch, songyIdsSearch, songyAlbumsSearch, songyAlbumIdsSearch, songyArtistsSearch, songyDuration,
            songyIdsSuggestions, songyNamesSuggestions, songyArtistsSuggestions, songyCoversSuggestions, songyAlbumIdsSuggestions, artistNamesSuggestions,
            artistIdsSuggestions, artistPhotosSuggestions, albumsNamesSuggestions, albumsIdsSuggestions, albumsArtistsSuggestions, albumsCoversSuggestions,
            songyReadableSuggestions, songyArtistIdSearch;
    private Handler handler;
    AutoCompleteTextView autoText;
    int mujPosledniSong = 99999;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    boolean[] povolenaRadia = new boolean[]{true, true, true, true, true, true, true, true};
    List<String> povolenyRadioIds, povolenyRadioNazvy, povolenyGenresIds, povolenyGenresNazvy;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Only two or more characters request suggestions, which matches setThreshold(2) in
            // onCreate. Typing "a" sends nothing, while "ab" schedules a debounced request.
            if (autoText.getText().toString().length() > 1) {
                String cohledam = autoText.getText().toString();
                stahniSuggestionsVlastni(cohledam, suggCislo);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the clear icon krizek at the right end while the box holds text and removes it
            // when the box is empty. The touch listener checks whether the icon is present to
            // decide whether a tap can clear the box.
            autoText.setCompoundDrawables(null, null, autoText.getText().toString().equals("") ? null : krizek, null);
        }
    };


    /**
     * On API 16 through 21 this builds a TLS 1.2 SSLContext and hands its socket factory to OkHttp
     * wrapped in SSLSocketOkHttp. It then sets the connection specs in this order: modern TLS
     * limited to 1.2, then compatible TLS, then cleartext. Other API levels get the builder back
     * untouched. A failure is only logged, and the builder is still returned so a client can be
     * built.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Passing null for all three arguments makes init use the platform's default key
                // managers, trust managers and random source.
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
     * Builds the one client handed to AndroidNetworking. It follows redirects, does not retry on
     * connection failure, has no response cache, uses 6-second connect and read timeouts, and gets
     * the TLS 1.2 setup on older APIs.
     */
    private OkHttpClient getNormalHttpClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder()

                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(6 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(6 * 1000, TimeUnit.MILLISECONDS)
                ;

        client = enableTls12OnPreLollipop(client);

        return client.build();
    }

    /**
     * Set-up runs in an order that later code relies on: the networking client before any request,
     * the image loader before any row loads a cover, the list fields before the adapter and the
     * poll read them, and the handler before runnable.run() posts to it. The intent must carry the
     * extras mailAdminPriPrihlaseni and hesloAdminPriPrihlaseni, because getExtras() is used
     * without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ovladac_playlist_admin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        overridePendingTransition(R.animator.leftright, R.animator.rightleft);

        OkHttpClient okHttpClient = getNormalHttpClient();
        // Every later post and get in this class goes through this client, so it must be set
        // before runnable.run() below sends the first playlist request.
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);

        layoutAdmin = (LinearLayout) findViewById(R.id.layoutAdminPlaylist);
        jeDialogPlatim = false;
        praveStahujiPlaylist = false;
        pocetDotazuPlaylist = 0;
        pocetDotazuPlaylistDva = 0;
        preskakujiNaRadio = 2;
        ukazZpetSuggestions = false;
        koukamNaOblibene = false;
        suggCislo = 0;
        vyhledavaniCislo = 0;
        Button odhlasitButton = (Button) findViewById(R.id.buttonOdhlasitAdmin);
        odhlasitButton.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/HelveticaNeue-Light.otf"));
        ImageView nextButtonPlayer = (ImageView) findViewById(R.id.nextButtonPlayer);
        nextButtonPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preskocNaDalsiSong(null);
            }
        });
        skokNaDalsiSong = true;
        progressHodnota = 0;
        // These views are created in code and are not added to any layout here.
        radioSongNazevView = new TextView(this);
        radioSongArtistView = new TextView(this);
        radioLabel = new TextView(this);
        coverImage = new ImageView(this);
        prvniStahnuti = false;
        radioON = false;
        jednouNehledej = false;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .build();

        // The loader is a singleton. init must run before the first displayImage call, which the
        // list adapters make as soon as rows are drawn.
        ImageLoader.getInstance().init(config);
        // Display options shared by both adapters. Covers are cached in memory and on disk and
        // decoded as RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888. The noimage
        // drawable shows while an image loads and for an empty URI.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showStubImage(R.drawable.noimage)
                .showImageForEmptyUri(R.drawable.noimage)
                .build();

        // The playlist lists start empty rather than null, because the poll reads songyIds.size()
        // and ListAdapter.getCount reads songyCovers before any answer has arrived.
        kdoPridalSong = new ArrayList<String>();
        jeSongPlaceny = new ArrayList<String>();
        songyNames = new ArrayList<String>();
        songyIds = new ArrayList<String>();
        songyArtists = new ArrayList<String>();
        songyCovers = new ArrayList<String>();
        songyDuration = new ArrayList<String>();
        radioIds = new ArrayList<String>();

        songyNamesSuggestions = new ArrayList<String>();
        songyIdsSuggestions = new ArrayList<String>();
        songyArtistsSuggestions = new ArrayList<String>();

        povolenyRadioIds = new ArrayList<String>();
        povolenyRadioNazvy = new ArrayList<String>();
        povolenyGenresIds = new ArrayList<String>();
        povolenyGenresNazvy = new ArrayList<String>();

        // Screen width in pixels. It is kept in widthS to size the add dialog and its cover.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);
        widthS = displaymetrics.widthPixels;

        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.layoutVyhledavaniPlaylist);
        // A large spinner created in code, centred over the search area. It stays hidden until a
        // search, favourites or top-songs request starts.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(layoutParams);
        mRelativeLayout.addView(progressBar);
        progressBar.setVisibility(View.GONE);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_activity_main);

        // Background Color for the drawer background overlay
        mDrawerLayout.setScrimColor(Color.parseColor("#50000000"));

        // Closing a drawer also hides the soft keyboard; the opened handler adds nothing to the
        // default behaviour.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_open) {
            @Override
            public void onDrawerClosed(View arg0) {
                super.onDrawerClosed(arg0);
                zavriKlavesnici();
            }

            @Override
            public void onDrawerOpened(View arg0) {
                super.onDrawerOpened(arg0);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState sets the toggle icon to match the drawer's current state once the listener is
        // attached.
        mDrawerToggle.syncState();

        progressSugg = (ProgressBar) findViewById(R.id.progressSugg);
        // One cancelable spinner dialog shared by the play, pause and next commands. An error
        // answer dismisses it. Otherwise it stays up until the next playlist answer dismisses it
        // or the user cancels it.
        myDialogDva = new ProgressDialog(this);
        myDialogDva.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialogDva.setMessage(getString(R.string.prave_operuji));
        myDialogDva.setCancelable(true);
        autoText = (AutoCompleteTextView) findViewById(R.id.autotv);
        autoText.setThreshold(2);
        autoText.addTextChangedListener(textWatcher);
        // The keyboard's search action hides the keyboard and runs a full text search for the
        // typed string. Other actions return false, so the default handling still applies.
        autoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                               @Override
                                               public boolean onEditorAction(TextView v, int actionId,
                                                                             KeyEvent event) {
                                                   boolean handled = false;
                                                   if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                                       InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                       imm.hideSoftInputFromWindow(
                                                               getCurrentFocus()
                                                                       .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                       String cohledam = v.getText().toString();
                                                       nactiVyhledavani(cohledam, false, false, false);
                                                       handled = true;
                                                   }
                                                   return handled;
                                               }
                                           }
        );

        krizek = ContextCompat.getDrawable(this, R.drawable.kriz);
        // The clear icon is drawn at a third of its intrinsic width and height.
        krizek.setBounds(0, 0, krizek.getIntrinsicWidth() / 3, krizek.getIntrinsicHeight() / 3);
        autoText.setCompoundDrawables(null, null, autoText.getText().toString().equals("") ? null : krizek, null);
        // A touch clears the text only on ACTION_UP, only while the icon is showing, and only when
        // x lies within half the icon's intrinsic width of the right edge. For example, a 600 px
        // box with a 90 px icon clears for x above 555. Every branch returns false, so normal
        // text-field touch handling still applies.
        autoText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (autoText.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                if (event.getX() > autoText.getWidth() - krizek.getIntrinsicWidth() / 2) {
                    autoText.setText("");
                    autoText.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });

        listview = (ListView) findViewById(R.id.playlistAdminListView);
        // ListAdapter reads the playlist lists directly, so code that changes them must call
        // adapter.notifyDataSetChanged afterwards.
        adapter = new ListAdapter(this);
        listview.setAdapter(adapter);

        mojePref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        mujMail = getIntent().getExtras().getString("mailAdminPriPrihlaseni");
        mojeHeslo = getIntent().getExtras().getString("hesloAdminPriPrihlaseni");


        IntentFilter ifilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(null, ifilter);


        // The handler must exist before runnable.run(), because the runnable re-posts itself
        // through it.
        handler = new Handler();

        // Runs the first poll at once instead of waiting 10 seconds. Later polls come from the
        // runnable's own postDelayed.
        runnable.run();

        // This dialog appears on every creation of the activity, and its OK button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.jsem_ovladac);
        builder.setMessage(R.string.jsem_ovladac_zprava);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create();
        builder.show();

    }

    /**
     * Opens CustomPlaylistSections and passes on the admin credentials this screen received, under
     * the same extra names.
     */
    public void ukazPlaylisty(View view) {
        Intent myIntent = new Intent(getBaseContext(), CustomPlaylistSections.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        myIntent.putExtra("mailAdminPriPrihlaseni", mujMail);
        myIntent.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
        startActivity(myIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending runnable stops the 10-second poll, so no request is started for a
        // destroyed activity.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.playlist_admin, menu);
        return true;
    }

    /**
     * The home button toggles the left drawer and menu_plus toggles the right one. Opening one
     * side first closes the other, so at most one drawer is open. Every item, handled or not,
     * returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {

                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }

                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.menu_plus:
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }

                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
        }

        return true;
    }

    /**
     * Handles the player bar's next button. A user tap is never forced.
     */
    public void preskocNaDalsiSong(View v) {
        posunNaDalsi(false);
    }

    /**
     * With two or more songs in the playlist, if the head's jeSongPlaceny value is "544", only a
     * forced call sends next; an unforced call shows cannot_skip_paid instead. Any other head
     * value sends next. With zero or one song, radioON is set and next is sent.
     */
    public void posunNaDalsi(boolean vynucene) {

        if (songyIds.size() > 1) {
            if (jeSongPlaceny.get(0).equals("544")) {
                if (vynucene) {
                    nextButton.setClickable(false);
                    preskocNaDalsiOvladac();
                } else {
                    hlaska(getString(R.string.cannot_skip_paid), AppMsg.STYLE_CONFIRM);
                }
            } else {
                Log.i("neni placena", "true");
                preskocNaDalsiOvladac();
            }

        } else {
            radioON = true;
            preskocNaDalsiOvladac();
        }

    }

    /**
     * Sends operace "play" to sendRemoteExe on the api_endpoint_stage base, together with the
     * admin mail and password. The success callback does nothing: the new state appears through
     * the regular playlist poll, whose answer also dismisses myDialogDva.
     */
    public void zapniPlayer(View v) {

        myDialogDva.show();

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "sendRemoteExe")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("operace", "play")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onError(ANError error) {
                        myDialogDva.dismiss();
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });


    }

    /**
     * Sends the same request as zapniPlayer, with operace "pause".
     */
    public void pausePlayer(View v) {

        myDialogDva.show();

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "sendRemoteExe")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("operace", "pause")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onError(ANError error) {
                        myDialogDva.dismiss();
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });


    }


    /**
     * Sends the same request with operace "next". posunNaDalsi calls it after checking whether the
     * head song may be skipped.
     */
    public void preskocNaDalsiOvladac() {

        myDialogDva.show();

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "sendRemoteExe")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("operace", "next")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onError(ANError error) {
                        myDialogDva.dismiss();
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });


    }


    public void odhlasitAdmin(View v) {
        odhlasAdmina();
    }

    /**
     * The positive button only closes the dialog. The negative log_out button clears the admin
     * flags, opens MainActivity with logOutAdmin set, and finishes this screen.
     */
    public void odhlasAdmina() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        })
                .setNegativeButton(R.string.log_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = mojePref.edit();
                        editor.putString("jsemAdmin", "NE");
                        editor.putString("typBaru", "0");
                        // commit writes synchronously, so the MainActivity started next already
                        // reads jsemAdmin "NE" and typBaru "0".
                        editor.commit();
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("logOutAdmin", true);
                        startActivity(intent);
                        finish();


                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Fetches the song the radio is playing (showRS) for the bar mail in preference
     * prihlaseniMail, for the placeholder row. The keys are read one after another, so if one is
     * missing, the fields read before it keep their new values and the rest keep their old ones.
     * The adapter is refreshed either way. Errors are ignored; the poll calls this again while the
     * playlist stays empty.
     */
    public void stahniDataOAktualnimRadioSongu() throws JSONException {
        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "showRS")
                .addBodyParameter("mail", mojePref.getString("prihlaseniMail", "zadnybar"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            aktualniRadioSongTitle = response.getString("title");
                            aktualniRadioSongId = response.getString("id");
                            aktualniRadioSongArtist = response.getString("artist");
                            aktualniRadioSongImg = response.getString("img");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    /**
     * The 10-second poll. A playlist request starts only when none is in flight:
     * praveStahujiPlaylist is set here and cleared by that request's response or error, so a slow
     * answer never overlaps a new request. While the playlist is empty, the radio song is also
     * fetched.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            if (!praveStahujiPlaylist) {
                stahniPlaylistPouzeDatabaze();
                praveStahujiPlaylist = true;
            }

            if (songyIds.size() == 0) {
                try {
                    stahniDataOAktualnimRadioSongu();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Re-posting on every run keeps the poll going until onDestroy removes it.
            handler.postDelayed(this, 10000);
        }

    };


    /**
     * Fetches the full playlist (showFP with ovladac "ANO") and merges it into the shown lists in
     * place instead of replacing them. Each answer first rebuilds the ...Aktualni lists in server
     * order. It then moves or inserts songs in the seven parallel shown lists to match, and
     * finally drops songs the server no longer lists. If the playlist ends up empty, the radio
     * song is fetched for the placeholder row.
     */
    public void stahniPlaylistPouzeDatabaze() {
        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "showFP")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("ovladac", "ANO")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Any playlist answer closes the command spinner opened by play, pause or
                        // next.
                        myDialogDva.dismiss();

                        // These lists are rebuilt on every answer. If parsing stops partway, they
                        // hold only the entries read so far, and the pruning below works from that
                        // shorter list.
                        aktualniPlaylist = new ArrayList<String>();
                        kdoPridalSongAktualni = new ArrayList<String>();
                        jeSongPlacenyAktualni = new ArrayList<String>();


                        try {
                            JSONArray tracks = response.getJSONArray("playlistfull");

                            for (int i = 0; i < tracks.length(); i++) {
                                JSONObject c = tracks.getJSONObject(i);
                                String id = c.getString("id"), vlozil = c.getString("vlozil"), placeno = c.getString("placeno");

                                aktualniPlaylist.add(id);
                                kdoPridalSongAktualni.add(vlozil);
                                jeSongPlacenyAktualni.add(placeno);


                                // A song not yet known is inserted at slot i with all of its
                                // parallel fields, so the slots before i keep the server's order
                                // and a known song is always found at i or later.
                                if (!songyIds.contains(c.getString("id"))) {


                                    if (!songyIds.contains(c.getString("id"))) {
                                        // Math.min keeps the index between 0 and the list size,
                                        // the range that List.add(index, element) accepts.
                                        int kam = Math.min(i, songyIds.size());
                                        String title = c.getString("title"), duration = c.getString("duration"),
                                                artist = c.getString("artist"), img = c.getString("img");
                                        songyNames.add(kam, title);
                                        songyIds.add(kam, id);
                                        songyDuration.add(kam, duration);
                                        songyArtists.add(kam, artist);
                                        kdoPridalSong.add(kam, vlozil);
                                        jeSongPlaceny.add(kam, placeno);
                                        songyCovers.add(kam, img);
                                    }


                                } else {

                                    // A known song already at slot i needs no change. A song found
                                    // elsewhere is copied to slot i and its old copy is removed.
                                    if (i < songyIds.size()) {
                                        if (!c.getString("id").equals(songyIds.get(i))) {
                                            int predchoziPoradi = songyIds.indexOf(c.getString("id"));
                                            // Example: shown [A,B,C], server [C,A,B]. At i = 0, C
                                            // sits at slot 2; inserting it at 0 gives [C,A,B,C],
                                            // and removing slot 3 gives [C,A,B]. kdoPridalSong and
                                            // jeSongPlaceny take the server's current values,
                                            // while the other five lists copy the old ones.
                                            songyIds.add(i, songyIds.get(predchoziPoradi));
                                            songyNames.add(i, songyNames.get(predchoziPoradi));
                                            songyDuration.add(i, songyDuration.get(predchoziPoradi));
                                            songyArtists.add(i, songyArtists.get(predchoziPoradi));
                                            songyCovers.add(i, songyCovers.get(predchoziPoradi));
                                            kdoPridalSong.add(i, c.getString("vlozil"));
                                            jeSongPlaceny.add(i, c.getString("placeno"));

                                            // The old copy lies after i, so the insertion at i
                                            // moved it one slot right; that is why the index is
                                            // predchoziPoradi + 1.
                                            songyIds.remove(predchoziPoradi + 1);
                                            songyNames.remove(predchoziPoradi + 1);
                                            songyArtists.remove(predchoziPoradi + 1);
                                            songyCovers.remove(predchoziPoradi + 1);
                                            kdoPridalSong.remove(predchoziPoradi + 1);
                                            jeSongPlaceny.remove(predchoziPoradi + 1);
                                            songyDuration.remove(predchoziPoradi + 1);
                                        }
                                    }


                                }

                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Pruning walks from the end, so removing an entry never shifts an index
                        // that has not been checked yet. For example, [C,A,B,D] against server
                        // [C,A,B] checks D at slot 3 first and removes it.
                        int velkostSongu = songyIds.size();

                        for (int j = 0; j < velkostSongu; j++) {
                            if (!aktualniPlaylist.contains(songyIds.get(velkostSongu - j - 1))) {
                                songyIds.remove(velkostSongu - j - 1);
                                songyNames.remove(velkostSongu - j - 1);
                                songyArtists.remove(velkostSongu - j - 1);
                                songyCovers.remove(velkostSongu - j - 1);
                                kdoPridalSong.remove(velkostSongu - j - 1);
                                jeSongPlaceny.remove(velkostSongu - j - 1);
                                songyDuration.remove(velkostSongu - j - 1);
                            }
                        }

                        adapter.notifyDataSetChanged();
                        // Clearing the flag lets the next poll start a new request.
                        praveStahujiPlaylist = false;

                        if (songyIds.size() == 0) {
                            try {
                                stahniDataOAktualnimRadioSongu();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // On failure only the flag is cleared. The lists keep their last state,
                        // and the next poll retries.
                        praveStahujiPlaylist = false;
                    }
                });
    }


    /**
     * Favourites are one comma-joined id string in preference mojeOblibene. Adding sends the new
     * string to the server, and the preference changes only in posliOblibenouNaServer after the
     * server accepts it. An empty preference sends the id alone, and an id already present only
     * shows song_f2. Otherwise ",id" is appended: "5,9" plus 12 sends "5,9,12".
     */
    public void pridejSongDoOblibenych(String id) {
        SharedPreferences.Editor editor = mojePref.edit();
        if (mojePref.getString("mojeOblibene", "").equals("")) {
            posliOblibenouNaServer(id, true);
        } else {
            String songyString = mojePref.getString("mojeOblibene", "");
            List<String> oblibeneList = Arrays.asList(songyString.split(","));
            if (!oblibeneList.contains(id)) {
                posliOblibenouNaServer(songyString + "," + id, true);
            } else {
                hlaska(getString(R.string.song_f2), AppMsg.STYLE_CONFIRM);
            }
        }
        editor.commit();
        editor.apply();
    }

    /**
     * Entry point for a fresh search. It clears the search lists and passes the current
     * vyhledavaniCislo, which stahniVyhledavani then raises so that older answers are dropped.
     */
    public void nactiVyhledavani(String coJsmeZadali, boolean pocatecniNacitaniSearch, boolean jenArtist, boolean jenAlbum) {
        songyNamesSearch = new ArrayList<String>();
        songyIdsSearch = new ArrayList<String>();
        songyAlbumIdsSearch = new ArrayList<String>();
        songyArtistsSearch = new ArrayList<String>();
        songyAlbumsSearch = new ArrayList<String>();
        songyCoversSearch = new ArrayList<String>();
        songyArtistIdSearch = new ArrayList<String>();
        try {
            stahniVyhledavani(true, coJsmeZadali, pocatecniNacitaniSearch, jenArtist, jenAlbum, vyhledavaniCislo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the endpoint: getSearch with parameter "q" for text, or getWholeArtist or
     * getWholeAlbum with parameter "id" for an artist or album id; jenArtist wins if both flags
     * are set. The lists are replaced and the adapter notified before the request, so old rows
     * vanish at once, and the suggestion drop-down is closed.
     */
    public void stahniVyhledavani(final boolean normalniHledani, String coJsmeZadali, final boolean pocatecniNacitaniSearch, final boolean jenArtist, final boolean jenAlbum, final int cisloDotazu) throws JSONException {
        // Marks the search lists as not holding favourites, so odeberSongFromFavs leaves these
        // rows alone.
        koukamNaOblibene = false;
        vyhledavaniCislo++;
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
        if (autoText != null) {
            autoText.dismissDropDown();
        }


        String apiEndpoint = mojePref.getString("api_endpoint", "") + "getSearch";
        if (jenArtist) {
            apiEndpoint = mojePref.getString("api_endpoint", "") + "getWholeArtist";
        } else if (jenAlbum) {
            apiEndpoint = mojePref.getString("api_endpoint", "") + "getWholeAlbum";

        }

        String reference = (jenArtist || jenAlbum) ? "id" : "q";

        AndroidNetworking.post(apiEndpoint)
                .addBodyParameter(reference, coJsmeZadali)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An answer to a request that a newer search, favourites or top-songs
                        // request has replaced is dropped, so its tracks never join the new lists.
                        if (cisloDotazu != vyhledavaniCislo - 1) {
                            return;
                        }
                        JSONArray tracks = null;
                        try {
                            tracks = response.getJSONArray("tracks");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (tracks != null) {
                            for (int i = 0; i < tracks.length(); i++) {
                                try {
                                    JSONObject c = tracks.getJSONObject(i);
                                    // All keys are read before any list grows, so a track missing
                                    // one key is skipped whole and the seven lists stay the same
                                    // length. The answer has no album name, so "--" fills that
                                    // slot.
                                    String title = c.getString("title"), id = c.getString("id"), artist = c.getString("artist"),
                                            artistId = c.getString("artist_id"), albumId = c.getString("album_id"), img = c.getString("img");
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

                        // The spinner is hidden whether or not tracks were found. A dropped stale
                        // answer returns earlier and leaves the spinner to the newer request.
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(ANError error) {
                        progressBar.setVisibility(View.INVISIBLE);
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });

    }


    /**
     * With no rows, shows no_results and leaves the previous list view as it is. Otherwise it
     * creates a new ListAdapterSearch and stores it in adapterSearch, so later notify calls reach
     * the visible list. Row taps open the add dialog with the row's position in the search lists.
     */
    public void zobrazListViewVyhledavani() {

        if (songyNamesSearch.size() == 0) {
            hlaska(getString(R.string.no_results), AppMsg.STYLE_CONFIRM);
        } else {
            ListView listView = (ListView) findViewById(R.id.vyhledavaniListView);
            adapterSearch = new ListAdapterSearch(this);
            listView.setAdapter(adapterSearch);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    naJakyMistaSePridaSong(position, false);
                }
            });
        }
    }

    /**
     * Passes the current playlist length, which the dialog uses to label its add button.
     */
    public void naJakyMistaSePridaSong(final int position, final boolean jduZeSuggest) {
        chciPridatSong(position, songyIds.size(), jduZeSuggest);
    }

    /**
     * When jduZeSuggest is true, position indexes the song suggestion lists; otherwise it indexes
     * the search result lists. In both cases it must be within range.
     */
    public void chciPridatSong(final int position, int velikostSongu, final boolean jduZeSuggest) {

        // A new dialog is built on every call. The song's fields are copied into finals first, so
        // the button handlers keep them even if the suggestion or search lists are replaced while
        // the dialog is open.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vyhledavani);

        TextView songNazev = (TextView) dialog.findViewById(R.id.nazevSongDialogVyhledavani);
        TextView songArtist = (TextView) dialog.findViewById(R.id.nazevArtistDialogVyhledavani);
        ImageView songCover = (ImageView) dialog.findViewById(R.id.obrazekDialogVyhledavani);
        Button pridatSongButton = (Button) dialog.findViewById(R.id.pridatButtonVyhledavani);
        Button backButton = (Button) dialog.findViewById(R.id.backButtonVyhledavani);
        Button pridatAliboDoOblibenychButton = (Button) dialog.findViewById(R.id.pridatOdebratFavs);
        Button pridatNahoru = (Button) dialog.findViewById(R.id.pridatNahoruVyhledavani);

        // The dialog is 90% of the screen width and the cover is a square of the same size; widthS
        // 1080 gives 972 px.
        dialog.getWindow().getAttributes().width = (int) (widthS * 0.9);
        songCover.setLayoutParams(new RelativeLayout.LayoutParams((int) (widthS * 0.9), (int) (widthS * 0.9)));

        final String songaidfinal;
        final String albumidfinal;
        final String songnamefinal;
        final String artistnamefinal;
        final String coverfinal;

        if (jduZeSuggest) {
            songaidfinal = songyIdsSuggestions.get(position);
            albumidfinal = songyAlbumIdsSuggestions.get(position);
            songnamefinal = songyNamesSuggestions.get(position);
            artistnamefinal = songyArtistsSuggestions.get(position);
            coverfinal = songyCoversSuggestions.get(position);
        } else {
            songaidfinal = songyIdsSearch.get(position);
            albumidfinal = songyAlbumIdsSearch.get(position);
            songnamefinal = songyNamesSearch.get(position);
            artistnamefinal = songyArtistsSearch.get(position);
            coverfinal = songyCoversSearch.get(position);
        }

        // The favourite state is read once, when the dialog opens. The button acts on that
        // snapshot, and the dialog closes after one tap.
        final boolean infavs = jeSkladbaInFavs(songaidfinal);
        if (infavs) {
            pridatAliboDoOblibenychButton.setText(getString(R.string.remove_from_favs));
        }
        pridatAliboDoOblibenychButton.setOnClickListener(new View.OnClickListener() {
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
                pridejSong(songaidfinal, true, albumidfinal);
                dialog.cancel();
                // After a tap on a suggestion song, closing the dialog with any button reopens the
                // drop-down and the keyboard once. The flag is then cleared, so later dialogs
                // opened from the search list do not do this.
                if (ukazZpetSuggestions) {
                    ukazZpetSuggestions = false;
                    autoText.showDropDown();
                    otevriKlavesnici();
                }
            }
        });

        pridatSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pridejSong(songaidfinal, false, albumidfinal);
                dialog.cancel();
                if (ukazZpetSuggestions) {
                    ukazZpetSuggestions = false;
                    autoText.showDropDown();
                    otevriKlavesnici();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (ukazZpetSuggestions) {
                    ukazZpetSuggestions = false;
                    autoText.showDropDown();
                    otevriKlavesnici();
                }
            }
        });

        // With an empty playlist, the main button reads play_now and the add-to-top button is
        // disabled. Otherwise veta2 is formatted with the song count, for example 3.
        if (velikostSongu == 0) {
            pridatSongButton.setText(R.string.play_now);
            pridatNahoru.setEnabled(false);
        } else {
            pridatSongButton.setText(String.format(getString(R.string.veta2), velikostSongu));

        }
        songNazev.setText(songnamefinal);
        songArtist.setText(artistnamefinal);
        imageLoader.displayImage(coverfinal, songCover, options);

        dialog.show();
    }

    /**
     * Checks for an exact match among the comma-split favourites, so id "12" does not match "123"
     * in "5,123".
     */
    public boolean jeSkladbaInFavs(String idSkladby) {
        if (mojePref.getString("mojeOblibene", "").equals("")) {
            return false;
        } else {
            String songyString = mojePref.getString("mojeOblibene", "");
            List<String> oblibeneList = Arrays.asList(songyString.split(","));
            if (!oblibeneList.contains(idSkladby)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Sends the whole new favourites string, not a change, to saveFavs, with mojeID as idbb.
     * mojeOblibene is overwritten only on success, so this method changes the local list only
     * after the server accepts it. zdaSeJednaOPridani picks the success message; a failure shows
     * song_not_removed_from_favs for adds and removals alike.
     */
    public void posliOblibenouNaServer(final String zapisovanyString, final boolean zdaSeJednaOPridani) {
        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "saveFavs")
                .addBodyParameter("idbb", mojePref.getString("mojeID", "0"))
                .addBodyParameter("songyString", zapisovanyString)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        SharedPreferences.Editor editor = mojePref.edit();
                        editor.putString("mojeOblibene", zapisovanyString);
                        editor.commit();
                        editor.apply();

                        if (zdaSeJednaOPridani) {
                            hlaska(getString(R.string.song_f1), AppMsg.STYLE_INFO);
                        } else {
                            hlaska(getString(R.string.song_removed_from_favs), AppMsg.STYLE_INFO);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        hlaska(getString(R.string.song_not_removed_from_favs), AppMsg.STYLE_CONFIRM);
                    }
                });
    }

    /**
     * Removes the id from the favourites string and sends the result; removing 9 from "5,9,12"
     * sends "5,12". When favourites are on screen, the song's row is also dropped from the seven
     * search lists at its index. An id not in the string shows song_not_removed_from_favs, and the
     * unchanged string is still sent.
     */
    public void odeberSongFromFavs(String idSkladby) {
        String songyString = mojePref.getString("mojeOblibene", "");
        // The ArrayList copy is needed because Arrays.asList returns a fixed-size list, whose
        // remove throws UnsupportedOperationException.
        List<String> oblibeneList = new ArrayList<String>(Arrays.asList(songyString.split(",")));
        if (oblibeneList.remove(idSkladby)) {
            if (koukamNaOblibene) {
                int indexskladby = songyIdsSearch.indexOf(idSkladby);
                songyNamesSearch.remove(indexskladby);
                songyIdsSearch.remove(indexskladby);
                songyAlbumIdsSearch.remove(indexskladby);
                songyArtistsSearch.remove(indexskladby);
                songyArtistIdSearch.remove(indexskladby);
                songyAlbumsSearch.remove(indexskladby);
                songyCoversSearch.remove(indexskladby);
                if (adapterSearch != null) {
                    adapterSearch.notifyDataSetChanged();
                }
            }
        } else {
            hlaska(getString(R.string.song_not_removed_from_favs), AppMsg.STYLE_CONFIRM);
        }
        posliOblibenouNaServer(TextUtils.join(",", oblibeneList), false);
    }

    public void otevriKlavesnici() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state rather than only showing it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void zavriKlavesnici() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (v == null) {
            return;
        } else {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Queues a song as the admin through pA. idbb "0", placeny "0" and jeOdAdmina "1" are fixed
     * values. adminPreskakujeSvoje is "ANO" for the top of the queue and "ne" otherwise, and lang
     * carries the default locale, such as "en_US". The playlist change itself appears at the next
     * poll.
     */
    public void pridejSong(final String idSongu, final boolean pridatNahoru, String albumId) {
        String adminPreskakuje = "ne";
        if (pridatNahoru) {
            adminPreskakuje = "ANO";
        }
        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "pA")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("idbb", "0")
                .addBodyParameter("placeny", "0")
                .addBodyParameter("id", idSongu)
                .addBodyParameter("albumid", albumId)
                .addBodyParameter("jeOdAdmina", "1")
                .addBodyParameter("adminPreskakujeSvoje", adminPreskakuje)
                .addBodyParameter("lang", "" + Locale.getDefault().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Shows the server's own text "r", with the style picked by "type": 2
                        // gives confirm, 3 or a missing type gives alert, and any other value,
                        // such as 1, gives info.
                        String vysledekSpusteni = response.optString("r", "");
                        AppMsg.Style status = AppMsg.STYLE_INFO;
                        int type = response.optInt("type", 3);
                        if (type == 2) {
                            status = AppMsg.STYLE_CONFIRM;
                        }
                        if (type == 3) {
                            status = AppMsg.STYLE_ALERT;
                        }
                        hlaska(vysledekSpusteni, status);
                    }

                    @Override
                    public void onError(ANError error) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    public void ukazOblibene(View v) {
        // Clearing the box also runs textWatcher, which hides the clear icon and, with fewer than
        // two characters, requests no suggestions.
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
     * Uses the same counter as the searches, so only the newer of a favourites answer and a search
     * answer fills the lists. Setting koukamNaOblibene lets a removal from the add dialog drop the
     * row here too.
     */
    public void stahniOblibene(final int cisloDotazu) throws JSONException {
        vyhledavaniCislo++;
        koukamNaOblibene = true;

        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "showFavs")
                .addBodyParameter("idbb", mojePref.getString("mojeID", "0"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The same check as in stahniVyhledavani: an answer to a replaced request
                        // is dropped.
                        if (cisloDotazu != vyhledavaniCislo - 1) {
                            return;
                        }
                        JSONArray tracks = null;
                        try {
                            tracks = response.getJSONArray("tracks");
                            // The whole loop shares one try, so a track missing a key ends the
                            // loop and keeps the tracks read before it. The answer has no artist
                            // id, so the literal "artistid" and the album "--" keep the lists the
                            // same length.
                            for (int i = 0; i < tracks.length(); i++) {

                                JSONObject c = tracks.getJSONObject(i);
                                String title = c.getString("title"), id = c.getString("id"), albumId = c.getString("albumid"),
                                        artist = c.getString("artist"), img = c.getString("img");
                                songyNamesSearch.add(title);
                                songyIdsSearch.add(id);
                                songyAlbumIdsSearch.add(albumId);
                                songyArtistsSearch.add(artist);
                                songyArtistIdSearch.add("artistid");
                                songyCoversSearch.add(img);
                                songyAlbumsSearch.add("--");

                                if (adapterSearch != null) {
                                    adapterSearch.notifyDataSetChanged();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Without a "tracks" array, favs_empty is shown. zobrazListViewVyhledavani
                        // runs in every case, showing the rows or no_results.
                        if (tracks == null) {
                            hlaska(getString(R.string.favs_empty), AppMsg.STYLE_CONFIRM);
                        }
                        if (adapterSearch != null) {
                            adapterSearch.notifyDataSetChanged();
                        }
                        zobrazListViewVyhledavani();

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError error) {
                        progressBar.setVisibility(View.GONE);
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });

    }


    /**
     * Unlike ukazOblibene, this does not clear the search box before loading.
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
     * Sends a GET to showTS with no parameters. These rows are not favourites, so koukamNaOblibene
     * is cleared. As in stahniOblibene, a malformed track ends parsing.
     */
    public void stahniTop(final int cisloDotazu) throws JSONException {
        vyhledavaniCislo++;
        koukamNaOblibene = false;

        AndroidNetworking.get(mojePref.getString("api_endpoint", "") + "showTS")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The same check as in stahniVyhledavani: an answer to a replaced request
                        // is dropped.
                        if (cisloDotazu != vyhledavaniCislo - 1) {
                            return;
                        }
                        try {
                            JSONArray tracks = response.getJSONArray("tracks");
                            for (int i = 0; i < tracks.length(); i++) {
                                JSONObject c = tracks.getJSONObject(i);
                                String title = c.getString("title"), id = c.getString("id"), albumId = c.getString("album_id"),
                                        artist = c.getString("artist"), artistId = c.getString("artist_id"), img = c.getString("img");
                                songyNamesSearch.add(title);
                                songyIdsSearch.add(id);
                                songyAlbumIdsSearch.add(albumId);
                                songyArtistsSearch.add(artist);
                                songyArtistIdSearch.add(artistId);
                                songyAlbumsSearch.add("--");
                                songyCoversSearch.add(img);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        zobrazListViewVyhledavani();
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.INVISIBLE);
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    public class ListAdapter extends BaseAdapter {
        private Context mContext;

        public ListAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            // There is always at least one row; with an empty playlist, that row shows the radio
            // song.
            return Math.max(songyCovers.size(), 1);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                convertView = new View(mContext);
                convertView = getLayoutInflater().inflate(R.layout.playlist_column, parent, false);
            }

            TextView prvniLabel = (TextView) convertView.findViewById(R.id.prvniLabelPlaylist);
            TextView druhyLabel = (TextView) convertView.findViewById(R.id.druhyLabelPlaylist);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.playlistImage);
            TextView poradiSong = (TextView) convertView.findViewById(R.id.cisloSongPlaylist);
            TextView yourSong = (TextView) convertView.findViewById(R.id.yourSongPlaylist);
            TextView dolar = (TextView) convertView.findViewById(R.id.dolarLabelPlaylist);

            yourSong.setText("");

            // With an empty playlist, the single row shows the radio song marked "R", with no
            // dolar label.
            if (songyIds.size() == 0) {

                prvniLabel.setText(aktualniRadioSongTitle);
                druhyLabel.setText(aktualniRadioSongArtist);
                poradiSong.setText("R");
                imageLoader.displayImage(aktualniRadioSongImg, imageView, options);
                dolar.setVisibility(View.INVISIBLE);

            } else {

                // Each field is guarded by its own list's size, so a row past the end of one list
                // shows blank text or the noimage stub instead of throwing.
                if (position < songyNames.size()) {
                    prvniLabel.setText(songyNames.get(position));
                } else {
                    prvniLabel.setText("");
                }

                if (position < songyArtists.size()) {
                    druhyLabel.setText(songyArtists.get(position));
                } else {
                    druhyLabel.setText("");
                }

                if (position < songyCovers.size()) {
                    imageLoader.displayImage(songyCovers.get(position), imageView, options);
                } else {
                    imageLoader.displayImage(null, imageView, options);
                }

                // Slot 0 is the song playing and shows "►". Later rows are numbered from 1, so
                // position 2 shows "2.".
                if (position == 0) {
                    poradiSong.setText("►");
                } else {
                    poradiSong.setText(position + ".");
                }

                // The dolar label follows jeSongPlacenyAktualni, the server-order list from the
                // last answer, not the merged jeSongPlaceny. "544" shows the label, any other
                // value hides it, and a position past that list shows it. That list is not null
                // here, because songyIds gains entries only in the playlist callback, after the
                // list has been assigned.
                if (position < jeSongPlacenyAktualni.size()) {
                    if (jeSongPlacenyAktualni.get(position).equals("544")) {
                        dolar.setVisibility(View.VISIBLE);
                    } else {
                        dolar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    dolar.setVisibility(View.VISIBLE);
                }

            }

            return convertView;
        }

    }

    /**
     * Back does not leave the screen directly; it opens the log-out dialog.
     */
    @Override
    public void onBackPressed() {
        odhlasitAdmin(null);
    }


    /**
     * Search result rows. getCount follows songyCoversSearch, and getView reads the name and
     * artist lists at the same index, so those lists must stay the same length.
     */
    public class ListAdapterSearch extends BaseAdapter {

        private Context mContext;

        public ListAdapterSearch(Context c) {
            mContext = c;
        }

        public int getCount() {
            return songyCoversSearch.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                convertView = new View(mContext);
                convertView = getLayoutInflater().inflate(R.layout.vyhledavani_column, parent, false);
            }

            TextView prvniLabel = (TextView) convertView.findViewById(R.id.prvniLabelVyhledavani);
            TextView druhyLabel = (TextView) convertView.findViewById(R.id.druhyLabelVyhledavani);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.vyhledavaniImage);
            prvniLabel.setText(songyNamesSearch.get(position));
            druhyLabel.setText(songyArtistsSearch.get(position));
            imageLoader.displayImage(songyCoversSearch.get(position), imageView, options);

            return convertView;
        }

    }

    /**
     * Messages are skipped once the activity is finishing. Each message uses the sticky layout,
     * and tapping it cancels all messages.
     */
    public void hlaska(String zprava, AppMsg.Style stylZpravy) {
        if (!isFinishing()) {
            final AppMsg appMsg = AppMsg.makeText(this, zprava, stylZpravy, R.layout.appmsg_sticky_layout);
            appMsg.getView().setOnClickListener(new PlaylistAdminOvladac.CancelAppMsg(appMsg));
            appMsg.show();
        }

    }

    /**
     * As a static nested class, it keeps no hidden reference to the enclosing activity.
     */
    static class CancelAppMsg implements View.OnClickListener {

        private final AppMsg mAppMsg;

        CancelAppMsg(AppMsg appMsg) {
            mAppMsg = appMsg;
        }

        @Override
        public void onClick(View view) {
            mAppMsg.cancelAll();
        }

    }



    /**
     * Builds a new dialog on every call. Its keyboard search action passes the typed text to
     * nactiVyhledavaniBan.
     */
    public void pridejBanSong(){
        dialogBan = new Dialog(this, android.R.style.Theme_Dialog);
        dialogBan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBan.setContentView(R.layout.vyhledavani_ban_songs);
        EditText editText = (EditText)dialogBan.findViewById(R.id.editTextVyhledavaniBan);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String cohledam = v.getText().toString();
                    nactiVyhledavaniBan(cohledam);
                    handled = true;
                }
                return handled;
            }
        });
        dialogBan.show();

    }

    public void nactiVyhledavaniBan(String cohledam){
        songyNamesSearch = new ArrayList<String>();
        songyIdsSearch = new ArrayList<String>();
        songyAlbumIdsSearch = new ArrayList<String>();
        songyArtistsSearch = new ArrayList<String>();
        songyAlbumsSearch = new ArrayList<String>();
        songyCoversSearch = new ArrayList<String>();

    }

    /**
     * Info dialog; its OK button only closes it.
     */
    public void infoWaiting(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.waiting_list);
        builder.setMessage(R.string.waiting_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    public void infoRadio(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name) + " " + getString(R.string.radios));
        builder.setMessage(R.string.radios_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    public void infoGenre(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name) + " " + getString(R.string.genres));
        builder.setMessage(R.string.genres_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    /**
     * Debounces typing. The counter value from before the increment goes to a task that waits 500
     * ms, and only the task for the latest keystroke goes on to query. Typing "ab" then "abc"
     * within 500 ms starts tasks tagged 0 and 1 and raises suggCislo to 2. Task 0 then wakes, sees
     * 2 ≠ 1 and stops. The small spinner stays visible until an answer or error hides it.
     */
    public void stahniSuggestionsVlastni(String cohledam, int cisloSugg) {

        suggCislo++;
        progressSugg.setVisibility(View.VISIBLE);
        // THREAD_POOL_EXECUTOR lets the waits run side by side; on the serial default executor,
        // each 500 ms wait would queue behind the previous one.
        new CekaniSugg(cisloSugg, cohledam).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

    }

    /**
     * Waits off the main thread, then checks its tag in onPostExecute on the main thread before
     * sending the request.
     */
    private class CekaniSugg extends AsyncTask<String, Integer, String> {
        String coHledat = "";
        int cisloSuggLocal = 0;

        private CekaniSugg(int cisloSugg, String cohledam) {
            cisloSuggLocal = cisloSugg;
            coHledat = cohledam;
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // The sleep is the debounce window. An interruption is only logged, and the tag
                // check still runs.
                Thread.sleep(500);
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String vysledek) {
            if (suggCislo != cisloSuggLocal + 1) {
                Log.e("SUGG", "STOP");
                return;
            }

            AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "getSuggestions")
                    .addBodyParameter("q", coHledat)
                    .addBodyParameter("mail", mojePref.getString("prihlaseniMail", "zadnybar"))
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The tag is checked again when the answer arrives, because the user
                            // may have typed more while the request was out.
                            if (cisloSuggLocal + 1 != suggCislo) {
                                return;
                            }

                            songyNamesSuggestions = new ArrayList<String>();
                            songyIdsSuggestions = new ArrayList<String>();
                            songyArtistsSuggestions = new ArrayList<String>();
                            songyAlbumIdsSuggestions = new ArrayList<>();
                            artistPhotosSuggestions = new ArrayList<>();
                            songyCoversSuggestions = new ArrayList<>();
                            artistNamesSuggestions = new ArrayList<>();
                            artistIdsSuggestions = new ArrayList<>();
                            albumsNamesSuggestions = new ArrayList<>();
                            albumsIdsSuggestions = new ArrayList<>();
                            albumsArtistsSuggestions = new ArrayList<>();
                            albumsCoversSuggestions = new ArrayList<>();
                            JSONArray tracks = null;
                            JSONArray artists = null;
                            JSONArray albums = null;

                            // All three arrays are fetched before any loop runs. If "tracks",
                            // "artists" or "albums" is missing, all twelve lists stay empty and
                            // only the send-song entry is shown.
                            try {
                                tracks = response.getJSONArray("tracks");
                                artists = response.getJSONArray("artists");
                                albums = response.getJSONArray("albums");

                                for (int i = 0; i < tracks.length(); i++) {
                                    JSONObject c = tracks.getJSONObject(i);
                                    // The non-greedy pattern removes each parenthesised part
                                    // separately: "Song (Remix) (Live)" becomes "Song  ", keeping
                                    // the text between the pairs. Album artist names are stored
                                    // unstripped.
                                    String songName = c.getString("title").replaceAll("\\(.*?\\)", "");
                                    String artist = c.getString("artist").replaceAll("\\(.*?\\)", "");
                                    songyNamesSuggestions.add(songName);
                                    songyIdsSuggestions.add(c.getString("id"));
                                    songyArtistsSuggestions.add(artist);
                                    songyAlbumIdsSuggestions.add(c.getString("album_id"));
                                    songyCoversSuggestions.add(c.getString("img"));
                                }
                                for (int i = 0; i < artists.length(); i++) {
                                    JSONObject c = artists.getJSONObject(i);
                                    String artist = c.getString("name").replaceAll("\\(.*?\\)", "");
                                    artistNamesSuggestions.add(artist);
                                    artistIdsSuggestions.add(c.getString("id"));
                                    artistPhotosSuggestions.add(c.getString("img"));
                                }

                                for (int i = 0; i < albums.length(); i++) {
                                    JSONObject c = albums.getJSONObject(i);
                                    String album = c.getString("name").replaceAll("\\(.*?\\)", "");
                                    albumsNamesSuggestions.add(album);
                                    albumsIdsSuggestions.add(c.getString("id"));
                                    albumsCoversSuggestions.add(c.getString("img"));
                                    albumsArtistsSuggestions.add(c.getString("artist"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The drop-down is rebuilt even when parsing failed, and then the
                            // small spinner is hidden.
                            udelejListViewSuggestions();
                            progressSugg.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError(ANError error) {

                            // A failed two-character query is retried with a new debounced
                            // request, as long as no newer input has arrived. This repeats until a
                            // request succeeds or the text changes. Longer queries show
                            // problem_internet instead.
                            if (coHledat.length() == 2) {
                                if (cisloSuggLocal + 1 == suggCislo) {
                                    stahniSuggestionsVlastni(coHledat, suggCislo);
                                }
                            } else {
                                hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                            }

                            Log.e("posral", "naseptavani");
                            progressSugg.setVisibility(View.GONE);

                        }
                    });

        }
    }


    /**
     * Builds the drop-down rows: a header with items for songs, then albums, then artists, each
     * header only when its section has entries. A send-song header and a blank item always come
     * last. Each ListItem keeps its index into its own section's lists and a section code, which
     * its tap handler uses to pick an action. Nothing is shown once the activity is finishing.
     */
    public void udelejListViewSuggestions() {
        // songy
        List<Item> items = new ArrayList<Item>();
        if (songyNamesSuggestions.size() > 0) {
            items.add(new HeaderSug(getString(R.string.naseptavani_songs_header), false));
        }
        for (int i = 0; i < songyNamesSuggestions.size(); i++) {
            items.add(new ListItem(songyNamesSuggestions.get(i), songyArtistsSuggestions.get(i), songyCoversSuggestions.get(i), 0, i));
        }

        // alba
        if (albumsNamesSuggestions.size() > 0) {
            items.add(new HeaderSug(getString(R.string.naseptavani_albums_header), false));
        }
        for (int i = 0; i < albumsNamesSuggestions.size(); i++) {
            items.add(new ListItem(albumsNamesSuggestions.get(i), albumsArtistsSuggestions.get(i), albumsCoversSuggestions.get(i), 2, i));
        }

        // artists
        if (artistNamesSuggestions.size() > 0) {
            items.add(new HeaderSug(getString(R.string.naseptavani_artists_header), false));
        }
        for (int i = 0; i < artistNamesSuggestions.size(); i++) {
            items.add(new ListItem(artistNamesSuggestions.get(i), "", artistPhotosSuggestions.get(i), 1, i));
        }

        items.add(new HeaderSug(getString(R.string.posli_song_title_naseptavani), true));
        // The empty name and artist mark this item as the send-song entry in ListItem.
        items.add(new ListItem("", "", "drawable://" + R.drawable.noimage, 0, 0));


        if (!isFinishing()) {
            adapterSugg = new Adapter(this, items);
            autoText.setAdapter(adapterSugg);
            autoText.showDropDown();
        }
    }


    /**
     * A section header row. Only the header with novySong true reacts to a tap, by opening
     * PosliSkladbu with the current search text.
     */
    public class HeaderSug implements Item {
        private final String name;
        private final boolean novySong;

        public HeaderSug(String name, boolean novySong) {
            this.novySong = novySong;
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


    /**
     * One suggestion row. poradi indexes the lists of the section given by cotoje.
     */
    public class ListItem implements Item {
        private final String nazev, artist, imageurl;
        private final int cotoje; //album es 2, artist je 1, song 0
        private final int poradi;
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options;

        public ListItem(String nazev, String artist, String imageurl, int cotoje, int poradi) {
            this.nazev = nazev;
            this.artist = artist;
            this.imageurl = imageurl;
            this.cotoje = cotoje;
            this.poradi = poradi;
            // Uses the same display options as the activity, built anew for each item.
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
            TextView nazevSong = (TextView) view.findViewById(R.id.suggestionsNazev);
            TextView artistSong = (TextView) view.findViewById(R.id.suggestionsArtist);
            TextView nicNeniTady = (TextView) view.findViewById(R.id.suggestionsNicNenaslo);
            ImageView obrazek = (ImageView) view.findViewById(R.id.suggestionsImage);
            // The blank send-song item shows posli_song_sugg_mes in place of the song fields.
            if (nazev.equals("") && artist.equals("")) {
                nicNeniTady.setText(getString(R.string.posli_song_sugg_mes));
            } else {
                nicNeniTady.setText("");
            }
            nazevSong.setText(nazev);
            artistSong.setText(artist);

            nazevSong.setSingleLine();
            artistSong.setSingleLine();
            nicNeniTady.setSingleLine();

            imageLoader.displayImage(imageurl, obrazek, options);

            final boolean presSongufinal;
            final boolean presAlbum;
            final String kodNaHledani;


            // The section code decides what a tap does. A song opens the add dialog. An artist
            // runs nactiVyhledavani with jenArtist set, because jenArtist is passed as !presAlbum
            // and presAlbum is false. An album runs it with jenAlbum set. kodNaHledani carries the
            // artist or album id sent as the "id" parameter.
            if (cotoje == 0) {
                presSongufinal = true;
                presAlbum = true;
                kodNaHledani = "";
            } else if (cotoje == 1) {
                presSongufinal = false;
                presAlbum = false;
                kodNaHledani = artistIdsSuggestions.get(poradi);
            } else if (cotoje == 2) {
                // An album index past the current album ids returns the view without a tap
                // handler; this can happen if the suggestion lists were replaced after the item
                // was built.
                if (albumsIdsSuggestions.size() <= poradi) {
                    return view;
                }
                presSongufinal = false;
                presAlbum = true;
                kodNaHledani = albumsIdsSuggestions.get(poradi);
            } else {
                presSongufinal = false;
                presAlbum = true;
                kodNaHledani = "";
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The blank item opens PosliSkladbu with the typed text instead of running a
                    // lookup.
                    if (nazev.equals("") && artist.equals("")) {
                        Intent myIntent = new Intent(getApplicationContext(), PosliSkladbu.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        myIntent.putExtra("text", autoText.getText().toString());
                        startActivity(myIntent);
                    } else {

                        if (cotoje == 2) {
                            kliknulJsemNaAlbumPresSugg = poradi;
                        }

                        jednouNehledej = true;
                        if (presSongufinal) {
                            // ukazZpetSuggestions makes the add dialog reopen the drop-down when
                            // it closes.
                            ukazZpetSuggestions = true;
                            naJakyMistaSePridaSong(poradi, true);
                        } else {
                            nactiVyhledavani(kodNaHledani, false, !presAlbum, presAlbum);
                            autoText.dismissDropDown();
                        }
                        // The keyboard is hidden after any lookup so it does not cover the
                        // results.
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }
            });

            return view;
        }
    }


}
