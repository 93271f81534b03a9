/*
 * Shows one server-side custom playlist and lets the user browse it, see its total time and act on
 * its songs. An owner with the admin preference can also rename it, add songs through a search
 * dialog, delete rows and send the whole list, in order or shuffled, to the player queue. onCreate
 * sets up the HTTP client and views and then calls asyncPlaylist, whose callback fills the
 * playlist lists and builds the list view through delamList. Tapping a row runs reklamaJoNe, which
 * may first show a rewarded ad, then stahniPlaylist. That call fetches the current queue,
 * kamZaraditMujSong and zaPosledniPlacenej derive insertion positions from it, and chciPridatSong
 * opens a dialog offering a plain add, a skip-ahead costed against a balance stored in
 * preferences, or a favourites toggle. State lives in fields as sets of parallel string lists that
 * stay aligned by index; network callbacks mutate them and then refresh the adapters.
 */
package dk54.barbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dk54.lib.SSLSocketOkHttp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

/**
 * Every list, flag and dialog lives in fields shared by the UI handlers and the network callbacks,
 * which change them in place and then refresh the views.
 */
public class CustomPlaylistDetail extends AppCompatActivity {



    /**
     * Assigned by delamList, so it stays null until a playlist load succeeds; its enabled state
     * also serves as a lock while a row deletion waits for the server.
     */
    DynamicListView listview;
    SharedPreferences mojePref;
    int cisloPlaylistu;
    Dialog dialogBan;
    /**
     * Seven parallel search-result lists in which index i describes one hit; nactiVyhledavaniBan
     * replaces all of them and stahniVyhledavani appends to all of them in the same order.
     */
    List<String> songyNamesSearch;
    List<String> songyIdsSearch;
    List<String> songyArtistsSearch;
    List<String> songyCoversSearch;
    List<String> songyDurationSearch;
    List<String> songyAlbumsIdSearch;
    List<String> songyArtistsIdSearch;
    /**
     * Seven parallel playlist lists (covers, ids, titles, artists, durations, album ids, artist
     * ids); each add or remove touches all seven at one index, so position i is row i of the list
     * view.
     */
    List<String> songyCovers;
    List<String> songyIds;
    List<String> songyNazvy;
    List<String> songyArtists;
    List<String> songyDuration;
    List<String> songyAlbumsId;
    List<String> songyArtistsId;
    /**
     * Null until delamList runs, which is why pridejSongDoPlaylistu checks it before notifying.
     */
    BaseAdapter adapter;
    BaseAdapter adapterSearch;
    private String mujMail;
    RelativeLayout layoutNaListView;
    ProgressBar progressBar;
    DisplayImageOptions options;
    /**
     * Written by spoctiCelkovyCas and shown as the dialog title by dialogCelkovyCas; it is null
     * until the first computation.
     */
    String celkovyCasString;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Comes from the intent extra and gates renaming, the full menu and the delete button on each
     * row.
     */
    boolean jePlaylistMuj;
    private String mojeHeslo;
    boolean playlistMod;
    /**
     * Spinner shown while the whole playlist is posted; both response paths dismiss it.
     */
    ProgressDialog myDialogVkladani;
    /**
     * Intent extra compared against "ANO"; it is separate from the preference key of the same name
     * that onCreate and the menu check.
     */
    String jsemAdmin;
    /**
     * kamZaraditMujSong resets this to 0 before computing, so the starting value never reaches the
     * dialog.
     */
    int mujPosledniSong=99999;
    /**
     * Current-queue lists filled together by stahniPlaylist: aktualniPlaylist holds song ids,
     * kdoPridalSongAktualni the adder ids and jeSongPlacenyAktualni the placeno flags, all at the
     * same index.
     */
    List<String> jeSongPlacenyAktualni;
    List<String> kdoPridalSongAktualni;
    List<String> aktualniPlaylist;
    /**
     * One-based position just after the last queue entry flagged "544", or 1 when there is none;
     * kamZaraditMujSong overwrites it.
     */
    int posledniPlacenej;
    /**
     * Screen width in pixels taken once in onCreate; chciPridatSong computes its own local width
     * from the current display.
     */
    int width;
    /**
     * When true, chciPridatSong disables skip-ahead and relabels the plain add, even for an admin.
     */
    boolean jeDjMod;
    /**
     * Playlist index of the row last tapped; the stahniPlaylist callback reads it after the
     * network round trip, so it must be set first.
     */
    int kliknulJsem;


    /**
     * Only on API 16 to 21 does this install a TLS 1.2 SSLContext, wrapped in SSLSocketOkHttp, and
     * restrict the specs; on other versions the builder is returned untouched. If SSLContext
     * lookup or init fails, the error is logged and the builder is returned as configured so far.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new SSLSocketOkHttp(sc.getSocketFactory()));

                // Specs are tried in list order: a MODERN_TLS variant limited to TLS 1.2 first,
                // then COMPATIBLE_TLS, then CLEARTEXT for plain http URLs.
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
     * Builds the client that AndroidNetworking uses for every request in this screen: it follows
     * redirects, does not retry failed connections, has no response cache and times out after 8
     * seconds on connect and on each read.
     */
    private OkHttpClient getNormalHttpClient() {
        return enableTls12OnPreLollipop(new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(8000, TimeUnit.MILLISECONDS)
                .readTimeout(8000, TimeUnit.MILLISECONDS))
                .build();
    }


    /**
     * Expects the launching intent to carry extras; getExtras() is dereferenced directly, so a
     * bare intent would throw here. The steps are ordered so that the networking client, the lists
     * and the progress spinner all exist before asyncPlaylist starts, because its callback uses
     * each of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_playlist_detail);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Renaming is reachable only by tapping the toolbar, and only for an owned playlist while
        // the stored admin flag is "ANO".
        myToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jePlaylistMuj) {
                    if (mojePref.getString("jsemAdmin","NE").equals("ANO")) {
                        udelejAlertNaPrejmenovani();
                    }
                }
            }
        });


        overridePendingTransition(R.animator.leftright, R.animator.rightleft);
        mojePref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The mail is always read, but the password only in the admin branch, so mojeHeslo stays
        // null for other users.
        mujMail = getIntent().getExtras().getString("mailAdminPriPrihlaseni");
        jsemAdmin=getIntent().getExtras().getString("jsemAdmin");
        if (mojePref.getString("jsemAdmin","NE").equals("ANO")) {
            mojeHeslo=getIntent().getExtras().getString("hesloAdminPriPrihlaseni");
        }
        else {
            // Non-admins get a fixed orientation, and the play and shuffle bar is collapsed to
            // zero height with both buttons made invisible.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            LinearLayout buttonyPlaylist=(LinearLayout)findViewById(R.id.layoutNaButtonyPlaylist);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
            buttonyPlaylist.setLayoutParams(params);
            Button playSong=(Button)findViewById(R.id.buttonPlaySongsCustom);
            playSong.setVisibility(View.INVISIBLE);
            Button shuffleSong=(Button)findViewById(R.id.buttonShuffleSongsCustom);
            shuffleSong.setVisibility(View.INVISIBLE);
        }
        // AndroidNetworking must be initialised with this client before the first request below.
        OkHttpClient okHttpClient =getNormalHttpClient();
        AndroidNetworking.initialize(getApplicationContext(),okHttpClient);





        jeDjMod=getIntent().getExtras().getBoolean("jeDjMod");


        cisloPlaylistu=getIntent().getExtras().getInt("cisloPlaylist");
        jePlaylistMuj=getIntent().getExtras().getBoolean("jeToMujPlaylist");
        playlistMod=getIntent().getExtras().getBoolean("playlistMod");

        songyNazvy=new ArrayList<>();
        songyArtists=new ArrayList<>();
        songyCovers=new ArrayList<>();
        songyIds=new ArrayList<>();
        songyDuration=new ArrayList<>();
        songyAlbumsId=new ArrayList<>();
        songyArtistsId=new ArrayList<>();

        // The global ImageLoader has to be initialised before any adapter calls displayImage.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);

        DisplayMetrics metrics=new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        width=metrics.widthPixels;

        // RGB_565 uses 2 bytes per pixel instead of 4, and the noimage drawable covers both
        // loading and an empty URI.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showStubImage(R.drawable.noimage)
                .showImageForEmptyUri(R.drawable.noimage)
                .build();

        myDialogVkladani=new ProgressDialog(this);
        myDialogVkladani.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialogVkladani.setMessage(getString(R.string.loading_vkladani_playlist));
        myDialogVkladani.setCancelable(true);

        layoutNaListView=(RelativeLayout)findViewById(R.id.layoutCustomPlaylistDetail);
        // A large spinner centred in the list container; asyncPlaylist hides it whether the load
        // succeeds or fails.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        layoutNaListView.addView(progressBar);

        // Started last because its callback hides progressBar and appends to the lists that were
        // created above.
        asyncPlaylist();
        // Explicit broadcast to WifiONOffReceiver, repeated in onResume and before each add
        // dialog.
        sendBroadcast(new Intent(getBaseContext(), WifiONOffReceiver.class));
    }

    @Override
    public void onResume(){
        super.onResume();
        sendBroadcast(new Intent(getBaseContext(), WifiONOffReceiver.class));
    }

    /**
     * The full menu, which includes the add button, is inflated only for an owned playlist with
     * the admin preference; every other case gets the total-time-only menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (jePlaylistMuj) {
            if (mojePref.getString("jsemAdmin","NE").equals("ANO")) {
                getMenuInflater().inflate(R.menu.custom_playlist_detail, menu);
            }else {
                getMenuInflater().inflate(R.menu.custom_playlist_detail_pouze_cas, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.custom_playlist_detail_pouze_cas, menu);
        }
        return true;
    }

    /**
     * Returns true for every id, including ones it does not handle; menu_plus passes null because
     * addSongs ignores its view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_cas:
                dialogCelkovyCas();
                break;
            case R.id.menu_plus:
                addSongs(null);
                break;
        }
        return true;
    }

    /**
     * The View argument is ignored; both entry points differ only in the shuffle flag they pass
     * on.
     */
    public void playSongs(View view) {
        zeptaniSeJestliChceSmazatOstatniSkladby(false);
    }
    public void shuffleSongs(View view) {
        zeptaniSeJestliChceSmazatOstatniSkladby(true);
    }

    /**
     * The positive button sends the playlist with smazatAdminSongy true and the negative one with
     * false; both show the progress spinner first.
     */
    public void zeptaniSeJestliChceSmazatOstatniSkladby(final boolean shuffle) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("BarBox");
        build.setMessage(getString(R.string.prehrat_playlist));
        build.setPositiveButton(getString(R.string.prehrat_okamzite), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                myDialogVkladani.show();
                pridejPlaylistDoPlayeru(shuffle,true);
            }
        });
        build.setNegativeButton(getString(R.string.dat_do_fronty), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                myDialogVkladani.show();
                pridejPlaylistDoPlayeru(shuffle,false);
            }
        });
        AlertDialog alert11 = build.create();
        alert11.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert11.show();
    }

    /**
     * Shown when the server reports customer songs in the queue; "yes" resends with
     * smazatAdminSongy false and the same shuffle choice, while "no" only closes the prompt.
     */
    public void zeptaniJestliTedaVlozitNeboSeNaToUplneVysrat(final boolean shuffle) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("BarBox");
        build.setMessage(getString(R.string.aspon_vlozit_alert_mes));
        build.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pridejPlaylistDoPlayeru(shuffle,false);
                myDialogVkladani.show();
            }
        });
        build.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = build.create();
        alert11.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert11.show();
    }

    /**
     * Sends the whole playlist to the player in one request, with ordering fixed by a permutation
     * of indices. Example for ids [A,B] shuffled to order [1,0]: songyString becomes
     * "B,0,0,A,0,0", and songyStringFull holds eight fields per song (id, "0", "0", title, artist,
     * duration, album id, artist id) joined with its own separator.
     */
    public void pridejPlaylistDoPlayeru(final boolean shuffle, boolean smazatAdminSongy) {
        List<String> songyString=new ArrayList<>();
        List<String> songyStringFull=new ArrayList<>();
        // An empty playlist, for example one still loading, only shows a notice and closes the
        // spinner without sending anything.
        if (songyIds.size()==0) {
            AppMsg msg=AppMsg.makeText(CustomPlaylistDetail.this, R.string.loading_data, AppMsg.STYLE_CONFIRM,R.layout.appmsg_sticky_layout);
            msg.getView().setOnClickListener(new CancelAppMsg(msg));
            msg.show();
            myDialogVkladani.dismiss();
            return;
        }

        // Shuffling a list of indices instead of the data keeps all seven parallel lists aligned
        // for each chosen song.
        List<Integer> poradiShodnePozice=new ArrayList<>();
        for (int i=0;i<songyIds.size();i++) {
            poradiShodnePozice.add(i);
        }
        if (shuffle) { Collections.shuffle(poradiShodnePozice); }

        for (int i=0;i<songyIds.size();i++) {
            songyString.add(songyIds.get(poradiShodnePozice.get(i)));
            songyString.add("0");
            songyString.add("0");
            songyStringFull.add((songyIds.get(poradiShodnePozice.get(i))));
            songyStringFull.add("0");
            songyStringFull.add("0");
            songyStringFull.add((songyNazvy.get(poradiShodnePozice.get(i))));
            songyStringFull.add((songyArtists.get(poradiShodnePozice.get(i))));
            songyStringFull.add((songyDuration.get(poradiShodnePozice.get(i))));
            songyStringFull.add((songyAlbumsId.get(poradiShodnePozice.get(i))));
            songyStringFull.add((songyArtistsId.get(poradiShodnePozice.get(i))));
        }

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","")  +"addCPAndroid")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo",mojeHeslo)
                .addBodyParameter("songyString",TextUtils.join(",",songyString))
                .addBodyParameter("songyStringFull",TextUtils.join(";88ys;",songyStringFull))
                .addBodyParameter("smazatAdminSongy",smazatAdminSongy ? "ano" : "ne")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response without "r" counts as success; only the exact server text
                        // leads to the follow-up prompt.
                        String r=response.optString("r","Ok");
                        if (r.equals("Jsou tam skladby od zakaznika")) {
                            zeptaniJestliTedaVlozitNeboSeNaToUplneVysrat(shuffle);
                        } else{
                            if (!isFinishing())
                            {
                                AppMsg msg=AppMsg.makeText(CustomPlaylistDetail.this, R.string.songs_were_added, AppMsg.STYLE_INFO,R.layout.appmsg_sticky_layout);
                                msg.getView().setOnClickListener(new CancelAppMsg(msg));
                                msg.show();
                            }
                        }
                        // Runs after either branch, so the spinner closes even while the follow-up
                        // prompt is open; that prompt shows it again if confirmed.
                        if (myDialogVkladani.isShowing()) {myDialogVkladani.dismiss();}
                    }
                    @Override
                    public void onError(ANError anError) {
                        if (myDialogVkladani.isShowing()) {myDialogVkladani.dismiss();}
                        hlaska(getString(R.string.no_internet),AppMsg.STYLE_ALERT);
                    }
                });

    }

    /**
     * Plays the reverse of the slide animation set in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
    }

    /**
     * Opens a search dialog; results load only on the keyboard's search action. Any other action
     * returns false so the system handles it normally.
     */
    public void addSongs(View v) {
        dialogBan= new Dialog(this,android.R.style.Theme_Dialog);
        dialogBan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBan.setContentView(R.layout.vyhledavani_ban_songs);
        EditText hledej = (EditText) dialogBan.findViewById(R.id.editTextVyhledavaniBan);
        hledej.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Spaces become plus signs, so "daft punk" is sent as "daft+punk".
                    String hledanyPojem=v.getText().toString().replace(" ","+");
                    nactiVyhledavaniBan(hledanyPojem);

                    handled = true;
                }
                return handled;
            }
        });
        dialogBan.show();
    }

    /**
     * Fresh lists drop the previous search's hits before the new request appends to them.
     */
    public void nactiVyhledavaniBan(String slovoHledane) {
        songyNamesSearch = new ArrayList<>();
        songyIdsSearch = new ArrayList<>();
        songyArtistsSearch = new ArrayList<>();
        songyCoversSearch = new ArrayList<>();
        songyDurationSearch = new ArrayList<>();
        songyAlbumsIdSearch= new ArrayList<>();
        songyArtistsIdSearch = new ArrayList<>();

        stahniVyhledavani(slovoHledane);
    }

    /**
     * Builds a new adapter on every search; a tapped position indexes the search lists, not the
     * playlist lists.
     */
    public void zobrazListViewBanSongs() {
        ListView listViewBan = (ListView) dialogBan.findViewById(R.id.vyhledavaniListViewBanAndim);
        adapterSearch = new CustomPlaylistDetail.ListAdapterSearch(this);
        listViewBan.setAdapter(adapterSearch);
        listViewBan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String idSkladby = songyIdsSearch.get(position);
                pridejSongDoPlaylistu(idSkladby,position);
            }
        });
    }

    /**
     * Posts the chosen hit with its metadata to the playlist. Only after the server responds are
     * all seven fields appended locally in the same order, so the playlist lists stay aligned. The
     * response body is not checked.
     */
    public void pridejSongDoPlaylistu(final String idSkladby,final int kliknulJsem) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","")  +"addSCP")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo",mojeHeslo)
                .addBodyParameter("id",songyIdsSearch.get(kliknulJsem))
                .addBodyParameter("idp",""+cisloPlaylistu)
                .addBodyParameter("title",songyNamesSearch.get(kliknulJsem))
                .addBodyParameter("artist",songyArtistsSearch.get(kliknulJsem))
                .addBodyParameter("albumid",songyAlbumsIdSearch.get(kliknulJsem))
                .addBodyParameter("duration",songyDurationSearch.get(kliknulJsem))
                .addBodyParameter("artistid",songyArtistsIdSearch.get(kliknulJsem))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isFinishing())
                        {AppMsg msg=AppMsg.makeText(CustomPlaylistDetail.this, R.string.song_was_added, AppMsg.STYLE_INFO,R.layout.appmsg_sticky_layout);
                            msg.getView().setOnClickListener(new CancelAppMsg(msg));
                            msg.show();}
                        songyIds.add(idSkladby);
                        songyNazvy.add(songyNamesSearch.get(kliknulJsem));
                        songyArtists.add(songyArtistsSearch.get(kliknulJsem));
                        songyCovers.add(songyCoversSearch.get(kliknulJsem));
                        songyDuration.add(songyDurationSearch.get(kliknulJsem));
                        songyAlbumsId.add(songyAlbumsIdSearch.get(kliknulJsem));
                        songyArtistsId.add(songyArtistsIdSearch.get(kliknulJsem));

                        // The adapter is null if the playlist never loaded, and then only the
                        // lists and the total time change.
                        if (adapter!=null){adapter.notifyDataSetChanged();}
                        spoctiCelkovyCas();
                    }
                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.no_internet),AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * Loads the playlist by id from the non-stage endpoint and fills the seven lists from
     * "playlistfull". The list view and the total time are built only here, after the data
     * arrives.
     */
    public void asyncPlaylist() {
        AndroidNetworking.post(mojePref.getString("api_endpoint","") +"showOneCP")
                .addBodyParameter("id", ""+cisloPlaylistu)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String nazev = "";
                        // If "name" is missing nothing is loaded; a malformed entry ends the loop,
                        // keeping the entries already added.
                        try {
                            nazev = response.getString("name");
                            JSONArray playlistJSONArray=response.getJSONArray("playlistfull");
                            for (int i=0;i<playlistJSONArray.length();i++){
                                JSONObject playlistItemJSONObject=playlistJSONArray.getJSONObject(i);
                                // All seven fields are read before any list is appended, so a
                                // missing key on one item leaves the lists aligned.
                                String img=playlistItemJSONObject.getString("img"), title=playlistItemJSONObject.getString("title"), artist=playlistItemJSONObject.getString("artist"),
                                        id=playlistItemJSONObject.getString("id"), duration=playlistItemJSONObject.getString("duration"),
                                        albumid=playlistItemJSONObject.getString("albumid"), artistid=playlistItemJSONObject.getString("artistid");
                                songyCovers.add(img);
                                songyNazvy.add(title);
                                songyArtists.add(artist);
                                songyIds.add(id);
                                songyDuration.add(duration);
                                songyAlbumsId.add(albumid);
                                songyArtistsId.add(artistid);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        progressBar.setVisibility(View.GONE);
                        delamList();
                        spoctiCelkovyCas();
                        if (getSupportActionBar()!=null) {
                            getSupportActionBar().setTitle(nazev);
                        }

                    }

                    // On failure a refresh icon replaces the spinner so the load can be retried.
                    @Override
                    public void onError(ANError anError) {
                        if (!isFinishing())
                        {
                            AppMsg.makeText(CustomPlaylistDetail.this, R.string.no_internet, AppMsg.STYLE_ALERT).show();
                        }
                        pridejButtonNaObnoveni();
                        progressBar.setVisibility(View.GONE);

                    }
                });
    }

    /**
     * The trimmed text is sent as typed, with no check for empty input; the back button only
     * closes the dialog.
     */
    public void udelejAlertNaPrejmenovani() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.change_name);
        final EditText naCoZmenit = new EditText(this);
        naCoZmenit.setLines(1);
        alert.setView(naCoZmenit);
        alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String novyNazev=naCoZmenit.getText().toString().trim();
                zmenNazevNa(novyNazev);
            }
        });
        alert.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        AlertDialog alert11 = alert.create();
        alert11.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert11.show();
    }

    /**
     * Shows the precomputed total as the dialog title; it is blank if spoctiCelkovyCas has not run
     * yet.
     */
    public void dialogCelkovyCas() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(celkovyCasString);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.create().show();
    }



    /**
     * Saving the name also resends the current id order: songyIds.toString() gives "[12, 40, 7]",
     * and the regex strips spaces and brackets to "12,40,7". The title changes only on success,
     * and errors are silent.
     */
    public void zmenNazevNa(String nazev) {

        final String noveJmeno=nazev;

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","")  +"saveCP")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo",mojeHeslo)
                .addBodyParameter("playlist",songyIds.toString().replaceAll("[\\s\\[\\]]", ""))
                .addBodyParameter("id", ""+cisloPlaylistu)
                .addBodyParameter("nazev", nazev)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getSupportActionBar()!=null) {
                            getSupportActionBar().setTitle(noveJmeno);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    /**
     * Called after each successful load, so it replaces the adapter each time.
     * AlphaInAnimationAdapter needs setAbsListView to know which list it animates.
     */
    public void delamList() {

        listview = (DynamicListView) findViewById(R.id.playlistCustomDetail);
        adapter = new CustomPlaylistDetail.ListAdapter(this);
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
        animAdapter.setAbsListView(listview);
        listview.setAdapter(animAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                udelejAlertProKliknutiNaSong(position);
            }
        });

    }

    /**
     * Stores the index first, because the queue fetch started by reklamaJoNe reads kliknulJsem
     * only when its response arrives.
     */
    public void udelejAlertProKliknutiNaSong(final int kliknulJsem) {
        this.kliknulJsem=kliknulJsem;
        reklamaJoNe(kliknulJsem);
    }

    /**
     * Sums the durations that are pure digit strings and formats them as hours, minutes and
     * seconds. Example: "200", "3725" and "abc" give 3925 s, which becomes 1h 5m 25s.
     */
    public void spoctiCelkovyCas() {
        int celkovyCas=0;
        for (int i=0;i<songyDuration.size();i++) {
            if (songyDuration.get(i).length()>0 && isNumeric(songyDuration.get(i)) && !songyDuration.get(i).equals("undefined") ) {
                celkovyCas=celkovyCas+Integer.parseInt(songyDuration.get(i));
            }
        }
        // The divisions are integer divisions already, so floor changes nothing: 3925/3600 = 1,
        // (3925/60)%60 = 5, 3925%60 = 25.
        int hodiny=(int)Math.floor(celkovyCas/3600);
        int minuty=(int)Math.floor(celkovyCas/60)%60;
        int vteriny= celkovyCas%60;
        celkovyCasString=getString(R.string.total_time)+hodiny+"h "+minuty+"m "+vteriny+"s";
    }

    /**
     * Accepts only one or more ASCII digits, so "", "-5", "3.5" and null all return false.
     */
    public static boolean isNumeric(String str) {
        return str != null ? str.matches("[0-9]+") : false;
    }

    /**
     * Fetches search results and appends each track into the search lists, then always shows the
     * result list. A network error leaves the dialog unchanged.
     */
    public void stahniVyhledavani(String hledany) {

        AndroidNetworking.post(mojePref.getString("api_endpoint","") +"getSearch")
                .addBodyParameter("q", hledany)
                .addBodyParameter("idbb",mojePref.getString("mojeID","0"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray songy;
                        try {
                            // A response without "tracks" leaves songy null and shows an empty
                            // result list.
                            songy = response.getJSONArray("tracks");
                        } catch (JSONException e1) {
                            songy=null;
                            e1.printStackTrace();
                        }
                        JSONObject aktualniSong;
                        if (songy!=null) {
                            for (int i=0;i<songy.length();i++) {
                                try {
                                    aktualniSong=songy.getJSONObject(i);
                                    // Each field is read before anything is added, so a track
                                    // missing a key is skipped whole and the lists stay aligned.
                                    String title=aktualniSong.getString("title"), id=aktualniSong.getString("id"), artist=aktualniSong.getString("artist"), img=aktualniSong.getString("img"),
                                            duration=aktualniSong.getString("duration"), albumId=aktualniSong.getString("album_id"), artistId=aktualniSong.getString("artist_id");
                                    songyNamesSearch.add(title); songyIdsSearch.add(id);
                                    songyArtistsSearch.add(artist); songyCoversSearch.add(img);
                                    songyDurationSearch.add(duration);
                                    songyAlbumsIdSearch.add(albumId); songyArtistsIdSearch.add(artistId);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        zobrazListViewBanSongs();
                    }
                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    /**
     * Adapter for the search dialog that reads the search lists straight from the activity;
     * getItem and getItemId are unused placeholders.
     */
    public class ListAdapterSearch extends BaseAdapter {
        private Context mContext;
        public ListAdapterSearch(Context context) {
            mContext = context;
        }
        /**
         * Row count comes from the covers list, which the fetch keeps the same length as the other
         * six.
         */
        public int getCount() {
            return songyCoversSearch.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // one search result row: title, artist and cover
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid;
            LayoutInflater inflater = getLayoutInflater();
            // Reuses a recycled row when given one, otherwise inflates a new one.
            if (convertView == null) {
                grid = new View(mContext);
                grid = inflater.inflate(R.layout.vyhledavani_column, parent, false);
            } else {
                grid = convertView;
            }
            TextView prvniLabelVyhledavani=(TextView)grid.findViewById(R.id.prvniLabelVyhledavani);
            TextView druhyLabelVyhledavani=(TextView)grid.findViewById(R.id.druhyLabelVyhledavani);
            ImageView obrazekVyhledavani=(ImageView)grid.findViewById(R.id.vyhledavaniImage);
            prvniLabelVyhledavani.setText(songyNamesSearch.get(position));
            druhyLabelVyhledavani.setText(songyArtistsSearch.get(position));
            imageLoader.displayImage(songyCoversSearch.get(position), obrazekVyhledavani, options);
            return grid;
        }
    }

    /**
     * Favourites are a comma-separated id string under "mojeOblibene". An empty store sends just
     * the id; otherwise an absent id is appended, for example "12,40" plus "7" becomes "12,40,7",
     * and the full string is sent. A duplicate only shows a notice.
     */
    public void pridejSongDoOblibenych(String idSkladby) {
        Log.e("pridavam song",idSkladby);
        if (mojePref.getString("mojeOblibene","").equals("")) {
            posliOblibenouNaServer(idSkladby,true);
        }
        else{
            String songyOblibene=mojePref.getString("mojeOblibene","");
            List<String> songyListOblibene=Arrays.asList(songyOblibene.split(","));
            if (!songyListOblibene.contains(idSkladby)) {
                songyOblibene=songyOblibene+","+idSkladby;
                posliOblibenouNaServer(songyOblibene,true);
            }
            else{
                if (!isFinishing())
                {AppMsg msg=AppMsg.makeText(this, R.string.song_f2, AppMsg.STYLE_CONFIRM,R.layout.appmsg_sticky_layout);
                    msg.getView().setOnClickListener(new CancelAppMsg(msg));
                    msg.show();}
            }

        }
    }

    /**
     * Fetches the current queue for the logged-in mail, then computes positions and opens the add
     * dialog for kliknulJsem. A network error opens no dialog.
     */
    public void stahniPlaylist() {
        AndroidNetworking.post(mojePref.getString("api_endpoint","") +"showFP")
                .addBodyParameter("mail", mojePref.getString("prihlaseniMail","zadnybar"))
                .addBodyParameter("ovladac","ANO")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // New lists on each response mean a partial parse leaves only what was
                        // read this time.
                        kdoPridalSongAktualni=new ArrayList<>();
                        jeSongPlacenyAktualni=new ArrayList<>();
                        aktualniPlaylist=new ArrayList<>();

                        try {

                                JSONArray playlistJSONArray=response.getJSONArray("playlistfull");
                                for (int i=0;i<playlistJSONArray.length();i++){
                                    JSONObject playlistItemJSONObject=playlistJSONArray.getJSONObject(i);
                                    aktualniPlaylist.add(playlistItemJSONObject.getString("id"));
                                    kdoPridalSongAktualni.add(playlistItemJSONObject.getString("vlozil"));
                                    jeSongPlacenyAktualni.add(playlistItemJSONObject.getString("placeno"));
                                }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // Called here for its side effects on mujPosledniSong and
                        // posledniPlacenej; naJakyMistaSePridaSong calls it again for the value it
                        // passes on.
                        kamZaraditMujSong();

                        naJakyMistaSePridaSong(kliknulJsem);

                    }

                    @Override
                    public void onError(ANError anError) {


                    }
                });
    }

    /**
     * Returns the one-based queue position where this user's song would go, and sets
     * mujPosledniSong and posledniPlacenej on the way. It starts just after this user's last song
     * or the last "544"-flagged entry, whichever is later, then moves forward over entries whose
     * adders have not repeated yet. It stops at the first adder "0" or repeated adder.
     */
    public int kamZaraditMujSong() {
        mujPosledniSong=0;
        posledniPlacenej=1;
        final String mojeid=mojePref.getString("mojeID","0");
        for (int i=0;i<kdoPridalSongAktualni.size();i++) {
            if (kdoPridalSongAktualni.get(i).equals(mojeid)) {
                mujPosledniSong=i+1;
            }
        }

        // "544" is the same value pridejSong sends as placeny for a non-admin skip-ahead.
        for (int i=0;i<jeSongPlacenyAktualni.size();i++) {
            if (jeSongPlacenyAktualni.get(i).equals("544")) {
                posledniPlacenej=i+1;
            }
        }

        if (posledniPlacenej>mujPosledniSong) {
            mujPosledniSong=posledniPlacenej;
        }

        // Example: adders [0,7,9,7,12] with my id 7 and only index 0 flagged gives a start of 4;
        // index 4 ("12") is new and last, so the result is 5. Adders [0,3,5,3] with my id absent
        // start at 1, pass "3" and "5", and stop at the repeated "3", which gives 3.
        List<String> pomocny=new ArrayList<>();
        for (int i=mujPosledniSong;i<kdoPridalSongAktualni.size();i++) {
            if (kdoPridalSongAktualni.get(i).equals("0")) {
                mujPosledniSong=i;
                break;
            }
            if (pomocny.contains(kdoPridalSongAktualni.get(i))) {
                mujPosledniSong=i;
                break;
            }
            pomocny.add(kdoPridalSongAktualni.get(i));
            if (i==kdoPridalSongAktualni.size()-1) {
                mujPosledniSong=i+1;
            }
        }

        // A non-empty queue never yields 0, which chciPridatSong treats as "play now"; only an
        // empty queue does.
        if (mujPosledniSong==0&&aktualniPlaylist.size()>0) {
            mujPosledniSong=1;
        }

        if (aktualniPlaylist.size()==0) {
            mujPosledniSong=0;
        }
        return mujPosledniSong;
    }

    /**
     * Skips the dialog if the id and adder lists differ in length, which happens when parsing
     * stopped after an id was added but before its adder. Java evaluates zaPosledniPlacenej before
     * kamZaraditMujSong.
     */
    public void naJakyMistaSePridaSong(int naPozici) {
        if (kdoPridalSongAktualni.size()==aktualniPlaylist.size()) {
        chciPridatSong(naPozici,zaPosledniPlacenej(),kamZaraditMujSong());
        }
    }

    /**
     * Reports the orientation from the current resources, which chciPridatSong uses to size the
     * dialog.
     */
    private int _getScreenOrientation(){

        return getResources().getConfiguration().orientation;
    }

    /**
     * Matches whole comma-separated tokens, so "4" does not match a stored "14".
     */
    public boolean jeSkladbaInFavs(String idSkladby) {
        if (mojePref.getString("mojeOblibene","").equals("")) {
            return false;
        }
        String songyOblibene=mojePref.getString("mojeOblibene","");
        List<String> songyListOblibene=Arrays.asList(songyOblibene.split(","));
        if (songyListOblibene.contains(idSkladby)) {
            return true;
        }
        return false;
    }


    /**
     * Sends the complete favourites string, not a single change. The local preference is written
     * only after the server responds, so a failed request leaves the stored list as it was. The
     * pridani flag only picks which message is shown.
     */
    public void posliOblibenouNaServer(final String songyOblibene, final boolean pridani) {
        AndroidNetworking.post(mojePref.getString("api_endpoint","") +"saveFavs")
                .addBodyParameter("idbb",mojePref.getString("mojeID","0"))
                .addBodyParameter("songyString",songyOblibene)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SharedPreferences.Editor editor = mojePref.edit();
                        editor.putString("mojeOblibene",songyOblibene);
                        editor.commit();
                        editor.apply();
                        if (pridani) {

                            if (!isFinishing())
                            {AppMsg msg=AppMsg.makeText(CustomPlaylistDetail.this, R.string.song_f1, AppMsg.STYLE_INFO,R.layout.appmsg_sticky_layout);
                                msg.getView().setOnClickListener(new CancelAppMsg(msg));
                                msg.show();}
                        }
                        else {

                            if (!isFinishing())
                            {AppMsg msg=AppMsg.makeText(CustomPlaylistDetail.this, R.string.song_removed_from_favs, AppMsg.STYLE_INFO,R.layout.appmsg_sticky_layout);
                                msg.getView().setOnClickListener(new CancelAppMsg(msg));
                                msg.show();
                            }
                        }
                    }
                    @Override
                    public void onError(ANError anError) {

                        if (!isFinishing())
                        {AppMsg msg=AppMsg.makeText(CustomPlaylistDetail.this, R.string.song_not_removed_from_favs, AppMsg.STYLE_CONFIRM,R.layout.appmsg_sticky_layout);
                            msg.getView().setOnClickListener(new CancelAppMsg(msg));
                            msg.show();
                        }

                    }
                });
    }

    /**
     * Removes the first matching id and sends the rest joined with commas, for example "12,40,7"
     * minus "40" gives "12,7". A missing id shows an alert, but the unchanged list is still sent.
     */
    public void odeberSongFromFavs(String idSkladby) {
        String songyOblibene=mojePref.getString("mojeOblibene","");
        List<String> songyListOblibene=new ArrayList<>(Arrays.asList(songyOblibene.split(",")));

        if (!songyListOblibene.remove(idSkladby)) {
            if (!isFinishing()) {
                AppMsg.makeText(this, R.string.song_not_removed_from_favs, AppMsg.STYLE_ALERT).show();
            }
        }
        String vystupni="";
        for (int i=0;i<songyListOblibene.size();i++) {
            if (i<songyListOblibene.size()-1) {
                vystupni=vystupni+songyListOblibene.get(i)+",";
            }
            else {
                vystupni=vystupni+songyListOblibene.get(i);
            }
        }
        posliOblibenouNaServer(vystupni,false);
    }


    /**
     * Builds the per-song dialog from the queue positions. naPozici indexes the playlist lists,
     * and the two positions come from zaPosledniPlacenej and kamZaraditMujSong. posunuti is the
     * skip-ahead cost shown on the button and compared against the stored balance.
     */
    public void chciPridatSong(final int naPozici, int posledniPlacenejPozice, int mujPosledniSongPozice) {


        // Returns early because a dialog cannot be shown once the activity is finishing.
        if (isFinishing())
        {
            return;
        }

        sendBroadcast(new Intent(getBaseContext(), WifiONOffReceiver.class));

        int posunuti;

        final Dialog dialog = new Dialog(this,android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vyhledavani);
        boolean jeVlastni=false;
        // When the song is already queued, the cost uses its zero-based index. Example: index 3
        // with a last flagged position of 1 gives 10*2^0.8 = 17.41, which truncates to 17.
        if (aktualniPlaylist.contains(songyIds.get(naPozici))) {
            int nejakaPozice=aktualniPlaylist.indexOf(songyIds.get(naPozici));
            posunuti=(int)(10*Math.pow(nejakaPozice-posledniPlacenejPozice, 0.8d));
            jeVlastni=true;

            // A song sitting exactly at the last flagged position, past the first slot, costs a
            // fixed 8.
            if (nejakaPozice==posledniPlacenejPozice&&nejakaPozice>0) {
                posunuti=8;

            }

        }
        else {
            // Example: my position 5 with a last flagged position of 1 gives 10*4^0.8 = 30.31,
            // which truncates to 30. A negative difference makes Math.pow return NaN, which casts
            // to 0, and the branch below then disables skip-ahead.
            posunuti=(int)(10*Math.pow(mujPosledniSongPozice-posledniPlacenejPozice,0.8d));
            if (posledniPlacenejPozice==1&&mujPosledniSongPozice==0) {
                posunuti=8;
            }
            else{
                if (posledniPlacenejPozice==mujPosledniSongPozice) {
                    posunuti=8;

                }
            }
        }



        TextView nazevSong = (TextView) dialog.findViewById(R.id.nazevSongDialogVyhledavani);
        TextView nazevArtist=(TextView) dialog.findViewById(R.id.nazevArtistDialogVyhledavani);
        ImageView obrazek=(ImageView) dialog.findViewById(R.id.obrazekDialogVyhledavani);
        final Button pridat=(Button)dialog.findViewById(R.id.pridatButtonVyhledavani);
        final Button pridatPositNahoru=(Button)dialog.findViewById(R.id.pridatNahoruVyhledavani);
        Button back=(Button)dialog.findViewById(R.id.backButtonVyhledavani);
        final Button pridatFavs=(Button)dialog.findViewById(R.id.pridatOdebratFavs);

        // The dialog is 90% of the screen width, or half the height in landscape, and the cover is
        // a square of that size.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = (int) (size.x * 0.9);
        if (_getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
            width = size.y / 2;
        }
        dialog.getWindow().getAttributes().width = width;
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(width, width);
        obrazek.setLayoutParams(layoutParams);

        // Captured once, so the button toggles according to the state at the moment the dialog
        // opened.
        final boolean infavs;
        infavs=jeSkladbaInFavs(songyIds.get(naPozici));

        if (infavs) {
            pridatFavs.setText(getString(R.string.remove_from_favs));
        }

        pridatFavs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infavs) {
                    odeberSongFromFavs(songyIds.get(naPozici));
                }
                else {
                    pridejSongDoOblibenych(songyIds.get(naPozici));
                }
                dialog.cancel();
            }
        });
        // A plain add sends placenej false and a balance of 0.
        pridat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pridejSong(songyIds.get(naPozici),false,songyAlbumsId.get(naPozici),0);
                dialog.cancel();
            }
        });
        final int kolikPosunutiStoji=posunuti;
        pridatPositNahoru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An admin outside DJ mode skips ahead at no cost; everyone else needs a stored
                // balance of at least the cost, or is sent to CoinsActivity.
                if (jsemAdmin.equals("ANO")&&!jeDjMod) {
                    pridejSong(songyIds.get(naPozici),true,songyAlbumsId.get(naPozici),0);
                    dialog.cancel();
                }
                else {

                    SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    int aktualniPrachy=pref.getInt("prachyUcet",0);
                    if (aktualniPrachy>=kolikPosunutiStoji) {
                        int naUctuPoKupe=aktualniPrachy-kolikPosunutiStoji;
                        pridejSong(songyIds.get(naPozici),true,songyAlbumsId.get(naPozici), naUctuPoKupe);
                    }
                    else {
                        koupitDalsiBBMoney();
                    }
                    dialog.cancel();
                }
            }
        });




        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // The labels follow the same cases: an admin outside DJ mode at position 0 sees play-now
        // with skip disabled, and otherwise the queue length. DJ mode disables skip. Everyone else
        // sees play-now at 0, a disabled add if the song is already queued, or their position.
        if (jsemAdmin.equals("ANO")&&!jeDjMod) {
                if (mujPosledniSongPozice==0) {
                    pridat.setText(R.string.play_now);
                    pridatPositNahoru.setEnabled(false);
                }
                else {
                    pridat.setText(String.format(getString(R.string.veta2), aktualniPlaylist.size()));
                }
        }
        else {
            if (jeDjMod) {
                pridatPositNahoru.setText(R.string.no_better);
                pridatPositNahoru.setEnabled(false);
                pridat.setText(getString(R.string.poslat_dj));
            } else {
                if (mujPosledniSongPozice == 0) {
                    pridat.setText(R.string.play_now);
                } else {
                    if (jeVlastni) {
                        pridat.setText(getString(R.string.odpoved1));
                        pridat.setEnabled(false);
                    } else {
                        pridat.setText(String.format(getString(R.string.veta2), mujPosledniSongPozice));
                    }
                }
                // A cost of 0, from equal positions or a NaN result, means skip-ahead can't help,
                // so it is disabled.
                if (posunuti == 0) {
                    pridatPositNahoru.setText(R.string.no_better);
                    pridatPositNahoru.setEnabled(false);
                } else {
                    pridatPositNahoru.setText(String.format(getString(R.string.veta3), posledniPlacenejPozice, posunuti));
                }
            }
        }
        nazevSong.setText(songyNazvy.get(naPozici)); nazevArtist.setText(songyArtists.get(naPozici));
        imageLoader.displayImage(songyCovers.get(naPozici), obrazek, options);
        dialog.show();
    }

    /**
     * Same scan as in kamZaraditMujSong but without touching fields: the one-based position after
     * the last "544" entry, for example flags [0,544,0] give 2, and none gives 1.
     */
    public int zaPosledniPlacenej() {
        int posledniPlacenej=1;
        for (int i=0;i<jeSongPlacenyAktualni.size();i++) {
            if (jeSongPlacenyAktualni.get(i).equals("544")) {
                posledniPlacenej=i+1;
            }
        }
        return posledniPlacenej;
    }

    public void koupitDalsiBBMoney() {
        Intent intent = new Intent(this, CoinsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Needs a stored login password other than the "zadnybar" default, otherwise it only shows a
     * notice. Admin requests send idbb "0" and placeny "0" even for skip-ahead, and mark it with
     * adminPreskakujeSvoje instead.
     */
    public void pridejSong(String idSkladby,boolean placenej,String albumId, int naucetZbyvaPenez) {

        if (mojePref.getString("prihlaseniHeslo","zadnybar").equals("zadnybar"))
        {
            if (!isFinishing()) {
                AppMsg.makeText(this, R.string.toast_nejste_v_podniku, AppMsg.STYLE_CONFIRM).show();
            }
            return;
        }

        final String mojeid= mojePref.getString("mojeID","0");

        AndroidNetworking.post(mojePref.getString("api_endpoint","") +"pA")
                .addBodyParameter("mail", mojePref.getString("prihlaseniMail","zadnybar"))
                .addBodyParameter("heslo",mojePref.getString("prihlaseniHeslo","zadnybar"))
                .addBodyParameter("id", idSkladby)
                .addBodyParameter("albumid",albumId)
                .addBodyParameter("lang",""+ Locale.getDefault().toString())
                .addBodyParameter("placeny",placenej&&!jsemAdmin.equals("ANO") ? "544" : "0")
                .addBodyParameter("jeOdAdmina",jsemAdmin.equals("ANO") ? "1" : "0" )
                .addBodyParameter("idbb",jsemAdmin.equals("ANO") ? "0" : mojeid)
                .addBodyParameter("adminPreskakujeSvoje",jsemAdmin.equals("ANO")&&placenej?"ANO" : "NE")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The server supplies the message text; type 2 selects the confirm style,
                        // 3 the alert style, and anything else info.
                        String r=response.optString("r","");
                        int type = response.optInt("type", 0);
                        int zbyvaPrachu=response.optInt("coins",0);

                        // After any paid request from a user with an id, the stored balance is
                        // replaced with the server's "coins" value, which becomes 0 if the key is
                        // missing.
                        if (placenej&&!mojeid.equals("0")) {
                            SharedPreferences.Editor editor = mojePref.edit();
                            editor.putInt("prachyUcet",zbyvaPrachu);
                            editor.commit();
                        }

                        AppMsg.Style stylZpravy = AppMsg.STYLE_INFO;
                        if (type == 2) { stylZpravy = AppMsg.STYLE_CONFIRM;}
                        if (type == 3) { stylZpravy = AppMsg.STYLE_ALERT; }
                        if (!isFinishing())
                        {
                            AppMsg msg=AppMsg.makeText(CustomPlaylistDetail.this, r, stylZpravy,R.layout.appmsg_sticky_layout);
                            msg.getView().setOnClickListener(new CancelAppMsg(msg));
                            msg.show();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.no_internet),AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * Adds a centred refresh icon that removes itself, shows the spinner again and repeats
     * asyncPlaylist. Nothing is added if the activity is finishing.
     */
    public void pridejButtonNaObnoveni() {
        if (isFinishing()) {return;}
        ImageView obnovit=new ImageView(this);
        obnovit.setImageResource(R.drawable.ic_refresh);



        obnovit.setClickable(true);
        obnovit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutNaListView.removeView(view);
                progressBar.setVisibility(View.VISIBLE);
                asyncPlaylist();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        obnovit.setLayoutParams(params);
        layoutNaListView.addView(obnovit);
    }

    /**
     * Shows a sticky message that is dismissed by a tap, unless the activity is already finishing.
     */
    public void hlaska(String text,AppMsg.Style style) {
        if (!isFinishing())
        {
            AppMsg msg=AppMsg.makeText(this, text, style,R.layout.appmsg_sticky_layout);
            msg.getView().setOnClickListener(new CancelAppMsg(msg));
            msg.show();
        }
    }






    /**
     * A tap on a sticky message calls AppMsg.cancelAll, which clears every pending message, not
     * only this one.
     */
    static class CancelAppMsg implements View.OnClickListener {

        private final AppMsg mAppMsg;

        CancelAppMsg(AppMsg appMsg) {
            mAppMsg = appMsg;
        }

        @Override
        public void onClick(View v) {
            AppMsg.cancelAll();
        }
    }

    /**
     * Adapter for the playlist rows, reading the activity's lists directly; the row count comes
     * from songyNazvy.
     */
    public class ListAdapter extends BaseAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            return songyNazvy.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public boolean hasStableIds() {
            return true;
        }



        // one playlist row: title, artist, order, duration and delete button
        public View getView(final int position, View convertView, ViewGroup parent) {
            View grid;
            LayoutInflater inflater = getLayoutInflater();
            if (convertView == null) {
                grid = new View(mContext);
                grid = inflater.inflate(R.layout.custom_playlist_detail_column, parent, false);
            } else {
                grid = convertView;
            }

            TextView nazevSong = (TextView) grid.findViewById(R.id.nazevSongCustomDetail);
            TextView nazevAutor=(TextView) grid.findViewById(R.id.nazevAutorCustomDetail);
            TextView poradi=(TextView) grid.findViewById(R.id.poradiCustomDetail);
            TextView casSong=(TextView) grid.findViewById(R.id.casSongCustomDetail);
            Button smazat=(Button)grid.findViewById(R.id.smazatButtonCustomDetail);
            ImageView cover = (ImageView) grid.findViewById(R.id.coverAlbumCustomPlaylist);
            // The cover is hidden by default and shown only for playlists that are not the user's
            // own, so a recycled row must reset it.
            cover.setVisibility(View.GONE);
            nazevSong.setText(songyNazvy.get(position));
            nazevAutor.setText(songyArtists.get(position));
            poradi.setText((position+1)+".");
            int minuty=0;
            int sekundy=0;
            // Durations are in seconds, so "245" shows as 4m 5s; a non-numeric value shows 0m 0s.
            if (isNumeric(songyDuration.get(position))) {
                minuty=(int)Math.floor(Integer.parseInt(songyDuration.get(position))/60);
                sekundy=Integer.parseInt(songyDuration.get(position))%60;
            }
            casSong.setText(minuty+"m "+sekundy+"s");
            if (!jePlaylistMuj) {
                smazat.setVisibility(View.INVISIBLE);
                smazat.setEnabled(false);
                cover.setVisibility(View.VISIBLE);
                imageLoader.displayImage(songyCovers.get(position), cover, options);
            }
            smazat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Disabling the list blocks another delete until this one finishes, and both
                    // callbacks enable it again.
                    if (!listview.isEnabled()) {return;}
                    listview.setEnabled(false);

                    // The position was captured when the row was bound, so it is checked against
                    // the current size in case earlier deletes shrank the lists.
                    if (songyIds.size()<=position) {
                        listview.setEnabled(true);
                        return;
                    }

                    AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") +"eraseSCP")
                            .addBodyParameter("mail", mujMail)
                            .addBodyParameter("heslo",mojeHeslo)
                            .addBodyParameter("id", ""+songyIds.get(position))
                            .addBodyParameter("idp", ""+cisloPlaylistu)
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Removing the same index from all seven lists keeps the
                                    // remaining rows aligned.
                                    songyNazvy.remove(position);
                                    songyIds.remove(position);
                                    songyArtists.remove(position);
                                    songyDuration.remove(position);
                                    songyAlbumsId.remove(position);
                                    songyArtistsId.remove(position);
                                    songyCovers.remove(position);
                                    adapter.notifyDataSetChanged();
                                    spoctiCelkovyCas();
                                    listview.setEnabled(true);
                                }
                                @Override
                                public void onError(ANError anError) {
                                    listview.setEnabled(true);
                                }
                            });
                }
            });
            return grid;
        }
    }

    /**
     * On each move it cancels the previous toast before showing a new one, so rapid moves don't
     * stack toasts.
     */
    private class MyOnItemMovedListener implements OnItemMovedListener {

        private final List<String> mAdapter;

        private Toast mToast;

        MyOnItemMovedListener(final List<String> adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onItemMoved(final int originalPosition, final int newPosition) {
            if (mToast != null) {
                mToast.cancel();
            }

            mToast = Toast.makeText(getApplicationContext(), "moved @d" , Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * A long press starts dragging the row, with header views subtracted from the position. It
     * returns true so no click follows, even when there is no list view.
     */
    private static class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private final DynamicListView mListView;

        MyOnItemLongClickListener(final DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (mListView != null) {
                mListView.startDragging(position - mListView.getHeaderViewsCount());
            }
            return true;
        }
    }

    /**
     * Shows a rewarded ad first when the "AdsON" preference is true; otherwise it fetches the
     * queue directly.
     */
    public void reklamaJoNe(int kliknul) {

        kliknulJsemPredReklamou=kliknul;

        if (mojePref.getBoolean("AdsON",false)) {
          ukazReward();
        }
        else {
            stahniPlaylist();
        }
    }


    ProgressDialog dialogAd;
    private RewardedVideoAd mAd;
    int kliknulJsemPredReklamou;
    boolean adsOK=false;
    /**
     * The queue is fetched only if the ad is closed after a reward was granted, or if the ad fails
     * to load. Closing without a reward ends the flow with no dialog. adsOK is reset on each call
     * so an earlier reward does not carry over.
     */
    public void ukazReward() {
        adsOK=false;
        dialogAd=ProgressDialog.show(CustomPlaylistDetail.this, "", getString(R.string.loading_ad), true);
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                // The ad is shown as soon as it loads, and the loading spinner is closed.
                mAd.show();
                dialogAd.dismiss();
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
               if (adsOK) {
                   stahniPlaylist();
               }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                adsOK=true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                dialogAd.dismiss();
                stahniPlaylist();

            }
        });
        // The listener is attached before the load, so the callbacks above handle this request.
        mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }




}
