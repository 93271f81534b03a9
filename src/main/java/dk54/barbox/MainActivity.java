/*
 * Runs the app's main screen: a map and a right-hand drawer list of venues loaded from a web API
 * and sorted by distance, plus Wi‑Fi checks that decide whether the device is inside a venue, and
 * an admin login. onCreate resets the login preferences and builds the UI. nactiActivitu then
 * makes sure a device id and the endpoints exist, and one second later loads the venues and
 * registers the push token. Venue data lives in ten parallel lists that share one index; seradPole
 * sorts them in lockstep, and the list adapter, the map markers and the info-window clicks all
 * read them by that index. The map and the venue load may finish in either order, and the
 * mapaNactenaOk and baryNactenyOk flags make whichever finishes second place the markers. Login
 * state sits in the default preferences under prihlaseniMail, where "zadnybar" means no venue; the
 * Wi‑Fi checks started from onStart and from the playlist button set or clear it.
 */
package dk54.barbox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.loopj.android.http.RequestHandle;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dk54.lib.SSLSocketOkHttp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnMapReadyCallback lets initilizeMap pass this activity to getMapAsync; onMapReady
 * then builds the cluster manager that dejNaMapuMarkers fills.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Process-wide loader. onCreate initialises it with a configuration long before any list row
     * calls displayImage, which would fail on an uninitialised loader.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Built once in onCreate and reused by udelejAlert, which shows it only when it is not already
     * on screen, so repeated venue detections never stack copies of the dialog.
     */
    AlertDialog welcomeDialog;
    ListView listview;
    ImageView lehkyCernyPozadi;
    DisplayImageOptions options;
    /**
     * Small spinner for the admin login chain. kontrolaPrihlaseni shows it. It is hidden on each
     * failure of that chain and when rozhodnoutSeCoOpravduZapnout gets its final answer.
     */
    ProgressBar progressBarAdmin;
    /**
     * Large centred spinner created in code rather than in the layout. ukazVsechnyBary shows it,
     * and both its success and error callbacks hide it.
     */
    ProgressBar progressBar;

    GoogleCloudMessaging gcm;
    Context context;
    /**
     * Holds the venue list. It also hosts the large spinner and, after a failed load, the refresh
     * button added by pridejButtonNaObnoveni.
     */
    RelativeLayout layoutNaListView;
    RequestHandle handleBarDotaz;
    /**
     * Push registration id sent as mujToken by poslatToken. It is filled by getRegistrationId,
     * which yields "" when nothing valid is stored, or by the background registration task.
     */
    String regid;

    /**
     * SSID of the current connection, still wrapped in quotes. It is cleared at the start of each
     * zkontrolujWifi and stays empty when Wi‑Fi is off, not associated, or the name is too short.
     */
    String ssidPripojeni = "";
    WifiManager wifiMgr;
    /**
     * Default shared preferences. They are assigned in onCreate before nactiActivitu and onStart
     * read them, and hold the endpoints, device id, login state, coin balance and favourites.
     */
    SharedPreferences mojePref;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    AtomicInteger msgId = new AtomicInteger();

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * First of ten parallel venue lists, running through vzdalenostiOdMePolohy. Index i in every
     * list describes the same venue, so any change in length or order must be applied to all ten
     * together, as ukazVsechnyBary and seradPole do. Coordinates and distances are kept as strings
     * and parsed where they are used.
     */
    List<String> nazvyBaru;
    List<String> telefonBaru;
    List<String> mailBaru;
    List<String> webBaru;
    List<String> adresyBaru;
    List<String> urlLogoBaru;
    List<String> urlImageBaru;
    List<String> latBaru;
    List<String> lngBaru;
    /**
     * Distances in kilometres as decimal strings, or "0" for every venue when no last known
     * location is available.
     */
    List<String> vzdalenostiOdMePolohy;
    /**
     * When true, the list adapter adds one extra row at position 0 and shifts every venue row down
     * by one, so venue indexes become position minus one.
     */
    boolean zobrazitBarDoporuceni;

    SwingRightInAnimationAdapter swingRightInAnimationAdapter;
    private MyExpandableListItemAdapter mExpandableListItemAdapter;

    /**
     * Created in onMapReady with a custom renderer. dejNaMapuMarkers adds one item per venue, and
     * the camera-change listener lets it regroup markers as the user zooms.
     */
    private ClusterManager<MyItem> mClusterManager;
    private GoogleMap map;

    List<String> nazevSongPlaylist;
    List<String> umelecSongPlaylist;
    List<String> coversSongPlaylist;
    TextView yourCoinsMenu;


    /**
     * SSIDs from the latest Wi‑Fi scan, comma-joined and sent by koukniNaOstatniWifi; empty until
     * a scan result broadcast arrives.
     */
    List<String> wifiNamesAvailable;
    /**
     * Registered only after coarse location permission is held, by checkLocationPerm or
     * onRequestPermissionsResult. Each scan-results broadcast replaces the list rather than
     * appending to it, and hands the same list to the ScanWifiNames singleton.
     */
    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                wifiNamesAvailable = new ArrayList<>();
                List<ScanResult> mScanResults = wifiMgr.getScanResults();
                // Every scan entry is copied as is, so a network seen through several access
                // points appears once per access point.
                for (int i=0;i<mScanResults.size();i++){
                    Log.e("WIFI",mScanResults.get(i).SSID);
                    wifiNamesAvailable.add(mScanResults.get(i).SSID);
                }
                ScanWifiNames.getInstance().setArray(wifiNamesAvailable);
            }
        }
    };


    /**
     * Re-enables the coins button that showBBcoins disabled, and sends an explicit broadcast to
     * WifiONOffReceiver each time the screen comes back to the foreground.
     */
    @Override
    public void onResume(){
        super.onResume();
        findViewById(R.id.buttonCoinsHlavniMenu).setClickable(true);
        Intent intent = new Intent(getApplicationContext(), WifiONOffReceiver.class);
        sendBroadcast(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request handle if one is set, so a request cannot complete against a
        // destroyed activity.
        if(handleBarDotaz != null)
            handleBarDotaz.cancel(true);
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("on stop","stop");
        // Pairs with the registration in onStart. onStart creates a new receiver each time, so
        // every start must be matched by exactly one unregister here.
        unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver;


    @Override
    protected void onStart() {
        super.onStart();

        // Runs the delayed Wi‑Fi venue check on each start unless bylJsemDetailPodniku is true.
        // Because the flag is written back to false a few lines below, a true value skips only a
        // single start.
        if(!mojePref.getBoolean("bylJsemDetailPodniku", false)) {
            BcTask bcTask = new BcTask("");
            bcTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }


        // A fresh receiver is registered for connectivity changes on each start; onStop
        // unregisters it.
        receiver = new WifiONOffReceiver();
        MainActivity.this.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


        // commit writes synchronously, so the flag is already false before any later start reads
        // it.
        SharedPreferences.Editor editor = mojePref.edit();
        editor.putBoolean("bylJsemDetailPodniku", false);
        editor.commit();

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // 57890 is the request code used by checkLocationPerm. Only the first result is
            // checked because only coarse location is requested. A grant does the same
            // registration and scan as the already-granted branch there.
            case 57890:
                if((grantResults.length > 0) && (grantResults[0]==PackageManager.PERMISSION_GRANTED)){
                    IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    registerReceiver(mWifiScanReceiver, intentFilter);
                    wifiMgr.startScan();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Either path ends with the scan receiver registered and a scan started: directly when coarse
     * location is already granted, otherwise later in onRequestPermissionsResult if the user
     * grants it. A denial leaves wifiNamesAvailable empty.
     */
    public void checkLocationPerm(){
        int permissions_granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissions_granted != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    57890);
        }else{
            IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            registerReceiver(mWifiScanReceiver, intentFilter);
            wifiMgr.startScan();
        }

    }

    @Override
    public void onBackPressed() {
        // Logs whether the left drawer is open before deciding what Back does.
        Log.e("drawer","_"+mDrawerLayout.isDrawerOpen(GravityCompat.START));

        // The right drawer is closed first, and the left-drawer test below still runs. So with
        // only the right drawer open, one Back press closes it and then opens the left drawer.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {mDrawerLayout.closeDrawer(GravityCompat.END); }

        // With the left drawer open, Back sends the task to the background instead of finishing
        // the activity; otherwise it opens the left drawer. Back therefore never reaches the
        // default finish behaviour.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            // drawer je otevren, aplikace jde do pozadi
            this.moveTaskToBack(true);
        } else {
            // jinak se otevre drawer
            mDrawerLayout.openDrawer(GravityCompat.START);
        }

    }



    /**
     * Applies only to API levels 16 to 21. It builds a TLS 1.2 SSLContext, wraps its socket
     * factory in SSLSocketOkHttp, and sets connection specs. On other levels the builder is
     * returned untouched.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments make the context use the default key managers, trust managers and
                // random source.
                sc.init(null, null, null);
                client.sslSocketFactory(new SSLSocketOkHttp(sc.getSocketFactory()));

                // The TLS 1.2 spec is listed first. COMPATIBLE_TLS and CLEARTEXT follow so that
                // older TLS servers and plain http URLs can still connect.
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
     * Shared client for every AndroidNetworking call in this activity: redirects followed, no
     * automatic retry, no response cache, and 3-second connect and read timeouts. A slow server
     * therefore fails fast into each request's onError.
     */
    private OkHttpClient getNormalHttpClient() {
        return enableTls12OnPreLollipop(
                new OkHttpClient.Builder()
                        .followRedirects(true)
                        .followSslRedirects(true)
                        .retryOnConnectionFailure(false)
                        .cache(null)
                        .connectTimeout(3000, TimeUnit.MILLISECONDS)
                        .readTimeout(3000, TimeUnit.MILLISECONDS)

        ).build();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The order below matters: views and networking are set up first, then preferences, then
        // nactiActivitu, and only after that the context, the Wi‑Fi manager and the permission
        // check that depend on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Cleared on each create; onDestroy cancels it only when it is non-null.
        handleBarDotaz = null;
        overridePendingTransition(R.animator.leftright,R.animator.rightleft);


        // The venue lists start empty so the drawer, the adapter and the map code can read them
        // before the first load finishes.
        nazvyBaru = new ArrayList<String>();
        telefonBaru = new ArrayList<String>();
        mailBaru= new ArrayList<String>();
        webBaru = new ArrayList<String>();
        adresyBaru = new ArrayList<String>();
        urlLogoBaru = new ArrayList<String>();
        urlImageBaru = new ArrayList<String>();
        latBaru = new ArrayList<String>();
        lngBaru = new ArrayList<String>();
        vzdalenostiOdMePolohy = new ArrayList<String>();
        wifiNamesAvailable = new ArrayList<String>();

        zobrazitBarDoporuceni = false;

        // Gives the ScanWifiNames singleton an empty list before any scan result exists.
        List<String> vsechnyWifiNet = new ArrayList<>();
        ScanWifiNames.getInstance().setArray(vsechnyWifiNet);



        OkHttpClient okHttpClient = getNormalHttpClient();

        // Must run before any request. The deferred venue load and token upload in nactiActivitu
        // depend on this client.
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);


        layoutNaListView = (RelativeLayout) findViewById(R.id.pravyLayoutMain);

        //ListView

        listview = (ListView) findViewById(R.id.listViewSeznamBaru);
        progressBarAdmin = (ProgressBar) findViewById(R.id.progressAdminMaly);

        // Created in code and centred in the list container, so it overlays the list area while
        // venues load.
        progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        layoutNaListView.addView(progressBar);



        //DrawerLayout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_activity_main);
        // Semi-transparent black scrim behind an open drawer.
        mDrawerLayout.setScrimColor(Color.parseColor("#50000000"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);

        // The toolbar's home button toggles the drawer. Both the open and close descriptions use
        // the same string resource.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open,  R.string.drawer_open);

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerLayout.setFocusableInTouchMode(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Syncs the toggle icon with the drawer's current state after the listener is attached.
        mDrawerToggle.syncState();



        Button buttonPlaylistHlMenu = (Button) findViewById(R.id.buttonPlaylistHlavniMenu);
        Button buttonTopSongsHlMenu = (Button) findViewById(R.id.buttonTopSongsHlavniMenu);
        Button buttonBBPlacesHlMenu = (Button) findViewById(R.id.buttonBBPlacesHlavniMenu);
        Button buttonCoinsHlMenu = (Button) findViewById(R.id.buttonCoinsHlavniMenu);
        Button buttonAdminHlMenu = (Button) findViewById(R.id.buttonAdminHlavniMenu);

        yourCoinsMenu = (TextView) findViewById(R.id.pocetCoinsMenu);



        // A long press starts a 5-second wait in cekamJager. When it ends, adminLongClick is
        // called only if the button is still held down.
        buttonAdminHlMenu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cekamJager cekani = new cekamJager("");
                cekani.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                return true;
            }
        });
        // Fonts are loaded from assets. The places button, whose handler only closes the drawers,
        // gets the bold face and a darker colour, which marks it as the screen the user is on.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Light.otf");
        Typeface fontTucny = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Bold.otf");
        buttonPlaylistHlMenu.setTypeface(font);
        buttonTopSongsHlMenu.setTypeface(font);
        buttonBBPlacesHlMenu.setTypeface(fontTucny);
        buttonBBPlacesHlMenu.setTextColor(Color.parseColor("#484848"));
        buttonCoinsHlMenu.setTypeface(font);
        buttonAdminHlMenu.setTypeface(font);
        yourCoinsMenu.setTypeface(font);

        // Default loader configuration; it must be set before the first displayImage call in the
        // list rows.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);


        // Transparent stub while loading and for empty URIs. RGB_565 uses 2 bytes per pixel
        // instead of 4, and images are kept in memory for reuse while scrolling.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.pruhledny)          // Display Stub Image
                .showImageForEmptyUri(R.drawable.pruhledny)  // If Empty image found
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();

        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Each launch resets login to the "zadnybar" placeholder and admin to "NE". Venue login
        // therefore comes only from a new Wi‑Fi check or an admin login in this session. Clearing
        // bylJsemDetailPodniku lets the first onStart run its Wi‑Fi check.
        SharedPreferences.Editor editor = mojePref.edit();



        editor.putString("prihlaseniMail", "zadnybar");
        editor.putString("prihlaseniHeslo", "zadnybar");
        editor.putString("jsemAdmin", "NE");
        editor.putBoolean("bylJsemDetailPodniku",false);
        editor.commit();

        nazevSongPlaylist = new ArrayList<String>();
        umelecSongPlaylist= new ArrayList<String>();
        coversSongPlaylist = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        // Set a title for alert dialog
        builder.setTitle(R.string.welcome);

        // If a venue login already exists the playlist opens; otherwise the scanned networks are
        // sent to the server to look for a nearby venue.
        builder.setPositiveButton(R.string.open_playlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!mojePref.getString("prihlaseniMail", "zadnybar").equals("zadnybar")) {
                    jdiNaPl();
                }else{
                    koukniNaOstatniWifi();
                }
            }
        });
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        welcomeDialog = builder.create();


        // Runs before context is assigned below. Its delayed runnable reads context only after
        // onCreate has returned, because it is posted to the main thread, so by then context is
        // set.
        nactiActivitu();

        // The application context and the Wi‑Fi manager are needed by checkLocationPerm, which is
        // why the permission check comes last.
        context = getApplicationContext();
        wifiMgr= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        MapsInitializer.initialize(context);

        checkLocationPerm();


    }


    /**
     * Asks the server whether any scanned network belongs to a venue. A true "r" with a non-empty
     * wifipass shows the network's password dialog. Any other answer, or an error, shows the same
     * "not in a venue" message.
     */
    public void koukniNaOstatniWifi(){
        Log.e("wifis",TextUtils.join(",", wifiNamesAvailable));

        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "isInBar")
                .addBodyParameter("idbb", mojePref.getString("mojeID", "-"))
                .addBodyParameter("wifis", TextUtils.join(",", wifiNamesAvailable))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String wifipass = response.optString("wifipass", "");
                        String wifiname = response.optString("wifiname", "");
                        String name = response.optString("name", "");

                        // Both conditions are needed. For example, {"r":true,"wifipass":""} still
                        // counts as not in a venue.
                        if (response.optBoolean("r", false) && wifipass.length() > 0) {
                            alertWifiHeslo(wifipass, wifiname, name);
                        } else {
                            hlaska(getString(R.string.hlaska_nejsi_bar), AppMsg.STYLE_CONFIRM);
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.hlaska_nejsi_bar), AppMsg.STYLE_CONFIRM);
                    }
                });
    }

    /**
     * Title is the venue name. The message formats the network name and then the password into an
     * HTML string resource. The dialog cannot be cancelled, so the user must choose a button.
     */
    public void alertWifiHeslo(String heslo, String nazevWifi, String nazev){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(nazev);
        builder.setMessage(Html.fromHtml(String.format(getString(R.string.wifialert_sugg_mes), nazevWifi, heslo)));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.wifialert_sugg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens the system Wi‑Fi picker so the user can join the suggested network with
                // the shown password.
                startActivityForResult(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK), 9009);
            }
        }).setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                hlaska(getString(R.string.hlaska_nejsi_bar), AppMsg.STYLE_CONFIRM);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    public void adminLongClick(){
    }



    /**
     * Sends the token right away with the cached id, even if it is empty. If none is cached,
     * background registration runs and storeRegistrationId sends the token again once an id
     * exists. Without Play Services only the plain upload runs.
     */
    public void zaregistrujSeNotifikace(){
        // GCM notifikace
        if (checkPlayServices() && context != null) {
            regid = getRegistrationId(context);
            poslatToken(1);

            if (regid.isEmpty()) {
                registerInBackground();
            }


        } else {
            poslatToken(1);

        }
    }




    /**
     * Asks the server whether the connected SSID is a venue. The response may store a venue login,
     * show a promotion, force an update or show the welcome dialog. klikamNaMenu is true when the
     * user pressed the playlist button and false for the automatic check.
     */
    public void jeToBar(String ssid, boolean klikamNaMenu){

        if(!ssid.equals("")) {
            // Strips the quotes that getSSID wraps around names before sending the name as the mac
            // parameter.
            ssid = ssid.replace("\"","");

            AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "isItBar")
                    .addBodyParameter("mac",ssid)
                    .addBodyParameter("platform","a")
                    .addBodyParameter("verze",vratBuildName())
                    .addBodyParameter("lang", Locale.getDefault().toString())
                    .addBodyParameter("idbb",mojePref.getString("mojeID","-"))
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String mailBaru="nenibar";
                            String hesloBaru="nenibar";
                            String tit="";
                            String mes="";
                            String image="";
                            String bg="";
                            String hx1="";
                            String hx2="";
                            String hx3="";
                            String odkaz="";
                            String odkazText="";
                            boolean update=false;
                            boolean noti=false;
                            boolean ukazHned=false;
                            // All reads share one try block, so the first missing key stops the
                            // rest. For example, with no "update" key, mail and password are kept,
                            // but update, noti and ukazHned stay false and every text stays empty.
                            try {

                                mailBaru = response.getString("mail");
                                hesloBaru = response.getString("heslo");

                                update = response.getBoolean("update");
                                noti = response.getBoolean("noti");
                                ukazHned = response.getBoolean("ukaz_hned");

                                tit = response.getString("tit");
                                mes = response.getString("mes");
                                image = response.getString("image");
                                bg = response.getString("bg");
                                hx1 = response.getString("hx1");
                                hx2 = response.getString("hx2");
                                hx3 = response.getString("hx3");
                                odkaz = response.getString("odkaz");
                                odkazText = response.getString("odkaz_text");// odkaz button text



                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // From the button, a recognised venue stores the login, marks the
                            // welcome dialog as shown and opens the playlist. The return skips the
                            // promotion, update and welcome handling below.
                            if (klikamNaMenu && !mailBaru.equals("nenibar")) {
                                SharedPreferences.Editor editor = mojePref.edit();
                                editor.putString("prihlaseniMail", mailBaru);
                                editor.putString("prihlaseniHeslo", hesloBaru);
                                editor.putBoolean("vyskocilUvitaciAlert", true);
                                editor.commit();
                                jdiNaPl();
                                return;
                            }else if(klikamNaMenu){
                                koukniNaOstatniWifi();
                            }


                            // The promotion screen appears only for non-admins, and at most once
                            // per 28,800,000 ms (8 h × 3,600,000 ms) unless ukaz_hned is true.
                            // Example: last shown 5 h ago gives 18,000,000 ms, which is under the
                            // limit, so nothing opens.
                            if (noti) {
                                if (mojePref.getString("jsemAdmin", "NE").equals("NE")) {

                                    SharedPreferences comPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    long poslMinuty = comPreferences.getLong("lastNoti", 0);
                                    if ((System.currentTimeMillis() - poslMinuty) > 28800000 || ukazHned) {
                                        SharedPreferences.Editor editor = comPreferences.edit();
                                        editor.putLong("lastNoti", System.currentTimeMillis());
                                        editor.apply();



                                        // Opens the promotion screen without animation and passes
                                        // every text and URL from the response as extras.
                                        Intent dialogIntent = new Intent(getApplicationContext(), Reklama.class);
                                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        dialogIntent.putExtra("title", tit);
                                        dialogIntent.putExtra("message", mes);
                                        dialogIntent.putExtra("urlImage", image);
                                        dialogIntent.putExtra("urlBg", bg);
                                        dialogIntent.putExtra("hx1", hx1);
                                        dialogIntent.putExtra("hx2", hx2);
                                        dialogIntent.putExtra("hx3", hx3);
                                        dialogIntent.putExtra("odkazURL",odkaz);
                                        dialogIntent.putExtra("odkazButText",odkazText);

                                        startActivity(dialogIntent);
                                    }
                                }
                            }

                            // When an update is required, the forced-update dialog replaces all
                            // login handling for this response.
                            if (update) {
                                nutnostUpdate();
                            } else {


                                SharedPreferences comPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                                // "nenibar", which is also the default when "mail" is missing,
                                // clears the login and re-arms the welcome dialog for the next
                                // detected venue.
                                if (mailBaru.equals("nenibar")) {

                                    SharedPreferences.Editor editor = comPreferences.edit();
                                    editor.putString("prihlaseniMail", "zadnybar");
                                    editor.putString("prihlaseniHeslo", "zadnybar");
                                    editor.putBoolean("vyskocilUvitaciAlert", false);
                                    editor.commit();
                                } else if (mailBaru.length() > 2 && !mailBaru.equals("nenibar")) {
                                    // tady mi vysel bar, ulozim si to do preferences
                                    if (!comPreferences.getBoolean("vyskocilUvitaciAlert", false)) {
                                        // vyskocilUvitaciAlert limits the welcome dialog to one
                                        // showing per detected venue. It becomes false again only
                                        // when a response reports "nenibar".
                                        SharedPreferences.Editor editor = comPreferences.edit();
                                        editor.putString("prihlaseniMail", mailBaru);
                                        editor.putString("prihlaseniHeslo", hesloBaru);
                                        editor.putBoolean("vyskocilUvitaciAlert", true);
                                        editor.commit();


                                        udelejAlert();
                                    }

                                }

                            }
                        }

                        @Override
                        public void onError(ANError error) {
                        }
                    });
        }else{
            // With no SSID, the login is cleared at once. Only a button press goes on to the
            // server-side scan check.
            SharedPreferences comPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            SharedPreferences.Editor editor = comPreferences.edit();
            editor.putString("prihlaseniMail", "zadnybar");
            editor.putString("prihlaseniHeslo", "zadnybar");
            editor.commit();
            if (klikamNaMenu) koukniNaOstatniWifi();
        }
    }





    /**
     * Opens the playlist screen without a transition animation.
     */
    public void jdiNaPl(){
        Intent dialogIntent = new Intent(this, PlaylistActivity.class);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(dialogIntent);
    }



    /**
     * Cannot be cancelled. Both buttons finish the activity, so the app cannot be used until it is
     * updated.
     */
    public void nutnostUpdate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.alert_new_version_title));
        builder.setMessage(getString(R.string.alert_new_version_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.alert_new_version_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Launch Play Store, if it exists
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                // Market details link for this package. It is opened only when some app can handle
                // it, but the activity finishes either way.
                playStoreIntent.setData(Uri.parse("market://details?id=dk54.barbox"));
                // Start Play Store
                if (playStoreIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(playStoreIntent);
                }
                // Close application
                MainActivity.this.finish();
            }
        }).setNegativeButton(getString(R.string.alert_new_version_back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Close application
                MainActivity.this.finish();
            }
        });
        AlertDialog madeIt = builder.create();
        madeIt.show();
    }



    /**
     * Shows the welcome dialog unless the activity is finishing or the dialog is already visible.
     */
    public void udelejAlert() {

        if(!isFinishing()) {

            if(welcomeDialog.isShowing()){

            }else {
                welcomeDialog.show();
            }

        }
    }






    //Google Maps
    private void initilizeMap() {
        // Only requests the map once. getMapAsync later calls onMapReady on this activity.
        if (map == null) {
            SupportMapFragment mapFragment =
                    ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaHlavni));
            mapFragment.getMapAsync(this);
        }
    }






    /**
     * Rebuilds the list adapter from the current lists. The adapter constructor reads their sizes,
     * so the lists must be complete and sorted before this runs.
     */
    public void nactiListBaru(){
        //  nacti obsah do expandable listview

        mExpandableListItemAdapter = new MyExpandableListItemAdapter(MainActivity.this);


        // Wraps the expandable adapter in a swing-in animation. The list view must be attached
        // before setAdapter so the animator can drive it.
        swingRightInAnimationAdapter = new SwingRightInAnimationAdapter(mExpandableListItemAdapter);
        swingRightInAnimationAdapter.setAbsListView(listview);
        // At most one row is expanded at a time; opening another row collapses the previous one.
        mExpandableListItemAdapter.setLimit(1);
        assert swingRightInAnimationAdapter.getViewAnimator() != null;
        listview.setAdapter(swingRightInAnimationAdapter);


        // Markers are placed right after the list; if the map is not ready yet, dejNaMapuMarkers
        // flags that for onMapReady.
        dejNaMapuMarkers();

    }




    /**
     * Handshake between the map and the venue load. mapaNactenaOk is set when the map is ready,
     * and baryNactenyOk when venues arrived before the map. Whichever finishes second calls
     * dejNaMapuMarkers.
     */
    boolean mapaNactenaOk =false;
    boolean baryNactenyOk =false;


    /**
     * Opens the right drawer and scrolls the list to the given position; used by map info-window
     * clicks.
     */
    public void udelejDialog(final int position){

        ukazMenuPravo(true, position);

    }




    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored first because every later map call in this class reads the field.
        map = googleMap;


        // Enable MyLocation Button in the Map
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The my-location layer is on only when at least one location permission is held; with
            // neither, it is explicitly turned off.
            map.setMyLocationEnabled(false);
        }else {
            map.setMyLocationEnabled(true);
        }


        map.getUiSettings().setMapToolbarEnabled(false);

        // The cluster manager needs the map, and the renderer copies titles and snippets into
        // markers. Forwarding camera changes makes clusters regroup at each zoom level.
        mClusterManager = new ClusterManager<MyItem>(this, map);
        mClusterManager.setRenderer(new MyClusterRenderer(this, map, mClusterManager));
        map.setOnCameraChangeListener(mClusterManager);



        // If the venues were already loaded and flagged, markers are placed now; otherwise
        // nactiListBaru places them when the load finishes.
        if(map == null) {
            hlaska("Sorry! unable to create map",AppMsg.STYLE_ALERT);

        }else{
            mapaNactenaOk = true;
            if(baryNactenyOk) {
                dejNaMapuMarkers();
            }
        }

    }




    @SuppressLint("MissingPermission")
    public void zkontrolujWifi(boolean klikamNaMenu){
        // Reset first so a stale SSID from an earlier call cannot reach jeToBar.
        ssidPripojeni = "";



        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            int netID = wifiInfo.getNetworkId();
            // A network id of -1 means the adapter is on but not joined to any network.
            if(netID != -1) {
                if(wifiInfo != null) {
                    if (wifiInfo.getSSID() != null)
                    if (wifiInfo.getSSID() != null && wifiInfo.getSSID().length() > 2) {
                        // Requires more than two characters, so a quoted empty name such as ""
                        // (two quote characters) counts as no network.
                        ssidPripojeni = wifiInfo.getSSID();
                    }
                }
            }
        } else {
            // Wi‑Fi off clears the venue login right away.
            SharedPreferences comPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = comPreferences.edit();
            editor.putString("prihlaseniMail", "zadnybar");
            editor.putString("prihlaseniHeslo", "zadnybar");
            editor.commit();
        }

        // Always reaches jeToBar. An empty SSID there clears the login and, for a button press,
        // falls back to the server scan check.
        jeToBar(ssidPripojeni, klikamNaMenu);
    }




    @Override
    public void onPause() {
        super.onPause();
    }





    public void nactiActivitu() {



        // Map setup errors are only logged, so the device id, coins and venue load below still
        // run.
        try { // natahnuti google maps
            // Loading map
            initilizeMap();

        } catch (Exception e) {
            e.printStackTrace();
        }


        //nastaveni velikosti listu baru
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Screen metrics of the default display are read into displaymetrics.
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        String prvniPl = mojePref.getString("prvniPrihlaseni", "je");
        String mojeID = null;



        SharedPreferences.Editor editor = mojePref.edit();
        // Defaults are written only for missing keys, so endpoint values already stored are kept.
        if (!mojePref.contains("api_endpoint")) editor.putString("api_endpoint", "https://service.example/api/public/v1/");
        if (!mojePref.contains("api_endpoint_stage")) editor.putString("api_endpoint_stage", "https://service.example/api/public/v1/");
        if (!mojePref.contains("skripty_endpoint")) editor.putString("skripty_endpoint", "https://service.example/skriptyphp/");
        editor.commit();





        // A device id is created on the first run or whenever mojeID is absent.
        if (prvniPl.equals("je") || mojePref.getString("mojeID", "neni").equals("neni")) {
            String serial = Build.SERIAL.toString(); //Serial, nejjiste id

            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The id is ANDROID_ID followed by the serial; if either is null, a random id is used
            // instead.
            if (androidId == null || serial == null) {

                mojeID = null;

            }else{
                mojeID = androidId + serial;
            }



            if(mojeID == null) {
                Random rand = new Random();
                // Fallback id: the decimal string of the product of two random ints below
                // 100000000.
                int x = rand.nextInt(100000000);
                Random rand2 = new Random();
                int x2 = rand2.nextInt(100000000);
                mojeID = x * x2 + "";
            }
            // Also resets the last position to "0"/"0", marks the first run done, empties the
            // favourites, and opens the left drawer so a new user sees the menu.
            editor.putString("mojeID", mojeID);
            editor.putString("posledniLat", "0");
            editor.putString("posledniLng", "0");
            editor.putString("prvniPrihlaseni", "neni");
            editor.putString("mojeOblibene","");
            editor.commit();
            ukazMenuLevo();
        }
        // The id is written again only when it was created in this call; otherwise mojeID is still
        // null here.
        if(mojeID != null){
            editor.putString("mojeID", mojeID);
            editor.commit();
        }

        // Shows the stored coin balance; poslatToken refreshes it from the server later.
        yourCoinsMenu.setText(""+mojePref.getInt("prachyUcet",0));

        // Venue load and push registration start one second after onCreate, on the main thread, so
        // they run after context and wifiMgr are set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ukazVsechnyBary();
                zaregistrujSeNotifikace();

            }
        }, 1000);


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the left drawer, and menu_vyber toggles the right drawer at list
        // position 0.
        switch (item.getItemId()) {
            case android.R.id.home:
                ukazMenuLevo();
                break;
            case R.id.menu_vyber:
                ukazMenuPravo(false, 0);
                break;
        }

        // Returns true for every item, including ones not handled above, so the event is always
        // consumed.
        return true;
    }




    /**
     * Click handler for the playlist button. With a stored venue login the playlist opens;
     * otherwise a Wi‑Fi check runs in button mode, which may log in or fall back to the scan
     * lookup.
     */
    public void openPlaylist(View v)
    {
        if(!mojePref.getString("prihlaseniMail", "zadnybar").equals("zadnybar")) {
            jdiNaPl();
        }else{
            zkontrolujWifi(true);
        }
    }






    /**
     * Shows a sticky in-app message using the custom layout, but only while the activity is not
     * finishing. Tapping the message dismisses it through cancelAll.
     */
    public void hlaska(String text,AppMsg.Style styl) {

        if (!isFinishing()) {

        AppMsg appMsg = AppMsg.makeText(MainActivity.this, text, styl,R.layout.appmsg_sticky_layout);
        appMsg.getView().setOnClickListener(new CancelAppMsg(appMsg));
        appMsg.show();
    }
    }




    /**
     * Opens the top songs screen without animation.
     */
    public void openTopSongs(View v)
    {
        Intent dialogIntent = new Intent(this, TopSongsActivity.class);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(dialogIntent);
    }






    /**
     * This screen is the places view, so its menu button only closes the drawers.
     */
    public void openBBPlaces(View v)
    {
        mDrawerLayout.closeDrawers();
    }




    /**
     * The button is disabled before starting the coins screen, so a second tap does nothing;
     * onResume enables it again.
     */
    public void showBBcoins(View v)
    {
        v.setClickable(false);
        Intent dialogIntent = new Intent(this, CoinsActivity.class);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(dialogIntent);
    }


    /**
     * Click handler that opens the admin login dialog.
     */
    public void LogIn(View v) {
        adminLogin();
    }






    /**
     * Login dialog prefilled with the last successful mail and password. Values are trimmed before
     * the check, and the keyboard is forced visible when it opens.
     */
    public void adminLogin(){



        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.admin_login_nadpis);
        alert.setMessage(R.string.admin_login_zprava);
        LinearLayout ll=new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText mail = new EditText(this);
        final EditText heslo = new EditText(this);
        mail.setSingleLine(true);
        mail.setHint(R.string.email);
        mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        heslo.setHint(R.string.heslo);
        heslo.setSingleLine(true);
        heslo.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);


        mail.setText(mojePref.getString("posledniSpravnePrihlaseni",""));
        heslo.setText(mojePref.getString("posledniSpravnePrihlaseniHeslo",""));
        ll.addView(mail);
        ll.addView(heslo);

        alert.setView(ll);

        alert.setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String hodnotaMail = mail.getText().toString().trim();
                String hodnotaHeslo = heslo.getText().toString().trim();


                zkontrolujAdminPrihlaseni(hodnotaMail,hodnotaHeslo);

            }
        });

        alert.setNegativeButton(R.string.back,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The neutral button opens the password reset dialog in place of login.
        alert.setNeutralButton(R.string.forgot_pass_button,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                ukazAlertForgotPass();


            }
        });



        AlertDialog a = alert.create();
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        a.show();
    }

    /**
     * Single-field dialog; the trimmed mail is validated in odesliEmailNaResetHeslo before any
     * request is sent.
     */
    public void ukazAlertForgotPass(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.forgot_pass_title);
        alert.setMessage(R.string.forgot_pass_mes);
        LinearLayout ll=new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText mail = new EditText(this);
        mail.setSingleLine(true);
        mail.setHint(R.string.email);
        mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        ll.addView(mail);

        alert.setView(ll);

        alert.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String hodnotaMail = mail.getText().toString().trim();

                odesliEmailNaResetHeslo(hodnotaMail);
            }
        });

        alert.setNegativeButton(R.string.back,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog a = alert.create();
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        a.show();
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * An invalid address shows the error message locally and sends nothing. A valid one posts to
     * the reset script and reports success only when the JSON field "r" is true.
     */
    public void odesliEmailNaResetHeslo(String mail){
        if(!isValidEmail(mail)){
            hlaska(getString(R.string.forgot_pass_response_wrong),AppMsg.STYLE_CONFIRM);
        }else {
            AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://service.example/skriptyphp/") + "posliMailResetHeslo.php")
                    .addBodyParameter("mailNaReset", mail)
                    .addBodyParameter("json","1")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean r = response.optBoolean("r",false);
                            if(!r){
                                hlaska(getString(R.string.forgot_pass_response_wrong),AppMsg.STYLE_ALERT);
                            }else{
                                hlaska(getString(R.string.forgot_pass_response_ok),AppMsg.STYLE_INFO);
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);

                        }
                    });
        }
    }


    /**
     * Pass-through to kontrolaPrihlaseni.
     */
    public void zkontrolujAdminPrihlaseni(String mail, String heslo) {

        kontrolaPrihlaseni(mail, heslo);

    }




    /**
     * First step of the admin chain. It checks the credentials, then zapnoutOvladacNeboPlayer
     * reads the presence value, CekaniTask waits, and rozhodnoutSeCoOpravduZapnout reads it again
     * and opens an activity.
     */
    public void kontrolaPrihlaseni(final String mail, final String heslo) {

        progressBarAdmin.setVisibility(View.VISIBLE);

        AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://service.example/skriptyphp/") + "kontrolaAdminSafe.php")
                .addBodyParameter("mail", mail)
                .addBodyParameter("heslo", heslo)
                .addBodyParameter("json","1")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String odpoved = "ne";
                        String typ = null;
                        String cesticka = null;

                        try {

                            // "kxkx" is read first. If it is missing, odpoved stays "ne" and the
                            // login fails. If only "cesta" or "typ" is missing, the login still
                            // succeeds and null is stored for the unread values.
                            odpoved = response.getString("kxkx");
                            cesticka = response.getString("cesta");
                            typ = response.getString("typ");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Any value other than "ne" counts as a correct password.
                        if (!odpoved.equals("ne")) {
                            //spravne heslo
                            //koukni jestli neni prihlaseny v jinym zarizeni
                            hlaska(getString(R.string.logged_in),AppMsg.STYLE_INFO);


                            // The mail is stored lowercased. The server's kxkx value, not the
                            // typed password, becomes prihlaseniHeslo, while the typed password is
                            // kept only to prefill the next login dialog.
                            SharedPreferences.Editor editor = mojePref.edit();
                            editor.putString("prihlaseniMail", mail.toLowerCase());
                            editor.putString("posledniSpravnePrihlaseni", mail.toLowerCase());
                            editor.putString("posledniSpravnePrihlaseniHeslo", heslo);
                            editor.putString("prihlaseniHeslo", odpoved);
                            editor.putString("cesticka", cesticka);
                            editor.putString("jsemAdmin", "ANO");
                            editor.putString("typBaru", typ);
                            editor.commit();

                            // The server's kxkx value is passed on and reaches the admin activity
                            // as its password extra.
                            zapnoutOvladacNeboPlayer(mail, odpoved);


                        } else {
                            hlaska(getString(R.string.not_logged_in),AppMsg.STYLE_ALERT);
                            progressBarAdmin.setVisibility(View.GONE);
                        }



                    }

                    @Override
                    public void onError(ANError error) {
                        hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                        progressBarAdmin.setVisibility(View.GONE);

                    }
                });

    }


    /**
     * Reads the first presence answer for this mail, then starts CekaniTask to wait 2.5 s before
     * the second read. An error stops the chain and hides the spinner.
     */
    public void zapnoutOvladacNeboPlayer(String mail,String kxkx) {

        AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://service.example/skriptyphp/") + "prezenceKdoJePripojeny.php")
                .addBodyParameter("mail", mail)
                .addBodyParameter("json","1")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String odpoved = response.optString("response","");
                        CekaniTask cekaniTask = new CekaniTask(mail,odpoved, kxkx);
                        cekaniTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                    }

                    @Override
                    public void onError(ANError error) {
                        hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                        progressBarAdmin.setVisibility(View.GONE);

                    }
                });


    }

    /**
     * Second presence read; the spinner is hidden on both outcomes.
     */
    public void rozhodnoutSeCoOpravduZapnout(final String mail, final String prvniOdpoved, final String kxkx){


        AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://service.example/skriptyphp/") + "prezenceKdoJePripojeny.php")
                .addBodyParameter("mail", mail)
                .addBodyParameter("json","1")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String odpoved = response.optString("response","");

                        progressBarAdmin.setVisibility(View.GONE);


                        // porovnej s tou obdrzenou odpovedi


                        if(odpoved.equals(prvniOdpoved)) { // spusť klienta
                            // An unchanged answer opens the admin player, with the first answer
                            // passed as prvniPrihlaseni. A changed answer shows a remote-control
                            // message and opens the remote-control screen.
                            Intent dialogIntent = new Intent(getApplicationContext(), PlaylistAdminActivity.class);
                            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            dialogIntent.putExtra("mailAdminPriPrihlaseni", mail.toLowerCase());
                            dialogIntent.putExtra("hesloAdminPriPrihlaseni", kxkx);
                            dialogIntent.putExtra("prvniPrihlaseni", prvniOdpoved);
                            startActivity(dialogIntent);
                            //ADMIN


                        }else{ // spusť ovladač
                            hlaska(getString(R.string.remote_control),AppMsg.STYLE_CONFIRM);
                            Intent dialogIntent = new Intent(getApplicationContext(), PlaylistAdminOvladac.class);
                            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            dialogIntent.putExtra("mailAdminPriPrihlaseni", mail.toLowerCase());
                            dialogIntent.putExtra("hesloAdminPriPrihlaseni", kxkx);

                            //OVLADAC

                            startActivity(dialogIntent);

                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        progressBarAdmin.setVisibility(View.GONE);
                        hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                    }
                });


    }




    /**
     * Loads all venues, rebuilds the parallel lists, adds distances (sorted when a location is
     * known), and then builds the list and the markers through nactiListBaru. A failure shows a
     * message and a refresh button.
     */
    public void ukazVsechnyBary(){
        // ulozi do barych listu veskere bary, nazvy, vzdalenosti..
        // vzdalenosti spocte a setridi


        progressBar.setVisibility(View.VISIBLE);


        //Adapter
        AndroidNetworking.get(mojePref.getString("api_endpoint", "") + "showVenues")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray pole = null;

                        try {
                            pole = response.getJSONArray("places");
                        } catch(JSONException e){
                            e.printStackTrace();
                        }



                        // Views are not touched once the activity is finishing.
                        if(isFinishing())
                            return;
                        progressBar.setVisibility(View.GONE);
                        // A response without "places" is handled like a network error.
                        if (pole == null) {
                            //chyba
                            hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                            pridejButtonNaObnoveni();
                            return;

                        }
                        // Fresh lists, so a reload replaces the earlier data rather than appending
                        // to it; the adapter built later reads these new lists.
                        nazvyBaru = new ArrayList<String>();
                        telefonBaru = new ArrayList<String>();
                        mailBaru= new ArrayList<String>();
                        webBaru = new ArrayList<String>();
                        adresyBaru = new ArrayList<String>();
                        urlLogoBaru = new ArrayList<String>();
                        urlImageBaru = new ArrayList<String>();
                        latBaru = new ArrayList<String>();
                        lngBaru = new ArrayList<String>();
                        vzdalenostiOdMePolohy = new ArrayList<String>();
                        for (int i = 0; i < pole.length(); i++) {
                            try {
                                // All eight fields are read before anything is added. A row
                                // missing any key is skipped in every list, which keeps the
                                // indexes aligned.
                                JSONObject row = pole.getJSONObject(i);
                                String nazev = row.getString("name"), telefon = row.getString("tel"), mail = row.getString("mail"), web = row.getString("web");
                                String adresa = row.getString("address"), obrazek = row.getString("image"), lat = row.getString("lat"), lng = row.getString("lng");
                                nazvyBaru.add(nazev);
                                telefonBaru.add(telefon);
                                mailBaru.add(mail);
                                webBaru.add(web);
                                adresyBaru.add(adresa);
                                // The same "image" value fills both the logo and the image list.
                                urlLogoBaru.add(obrazek);
                                urlImageBaru.add(obrazek);
                                latBaru.add(lat);
                                lngBaru.add(lng);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // jeste vzdalenosti od me aspon
                        Location poloha=mojePoloha();
                        // With a known location the distances are computed and the lists sorted
                        // nearest first. Without one, every distance is "0" and the server's order
                        // is kept.
                        if(poloha!=null) {
                            double mojeSirka=poloha.getLatitude();
                            double mojeDelka=poloha.getLongitude();


                            //udelame pole vzdalenosti co se vejde k polu baru
                            seradPole(mojeSirka,mojeDelka);
                        }else{
                            //neni poloha, vsechny vzdalenosti budou 0
                            for(int i =0;i<nazvyBaru.size();i++){
                                vzdalenostiOdMePolohy.add("0");
                            }

                        }


                        // Runs only after the lists are complete, because the adapter constructor
                        // reads their size.
                        nactiListBaru();

                    }

                    @Override
                    public void onError(ANError error) {
                        if(isFinishing())
                            return;
                        progressBar.setVisibility(View.GONE);
                        //chyba
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        pridejButtonNaObnoveni();
                        return;
                    }
                });



    }




    /**
     * Appends one distance per venue, then bubble-sorts all ten lists by distance. Example: [5.2,
     * 0.8, 3.1]. In pass 1, j=0 swaps to [0.8, 5.2, 3.1] and j=1 swaps to [0.8, 3.1, 5.2]. Pass 2
     * makes no swap. With an empty list, size is -1 and neither loop runs.
     */
    public void seradPole(double mojeSirka,double mojeDelka){


        //cykli si pro delku seznamu

        for(int i =0; i <nazvyBaru.size();i++) {
            // spocte vzdalenosti

            float[] results = new float[1];
            // distanceBetween writes metres into results[0]; dividing by 1000 gives kilometres,
            // e.g. 2450 m becomes "2.45".
            Location.distanceBetween(mojeSirka,mojeDelka, Double.parseDouble(latBaru.get(i)), Double.parseDouble(lngBaru.get(i)), results);
            results[0] = results[0] / 1000; // vzdalenost v km
            vzdalenostiOdMePolohy.add(Float.toString(results[0]));

        }
        // size is the last index, so n venues get n-1 passes, each comparing the neighbours j and
        // j+1.
        final int size = this.nazvyBaru.size()-1;
        for (int i = 0; i < size; i++) {

            for (int j = 0; j < size; j++)

                if ((Float.parseFloat(this.vzdalenostiOdMePolohy.get(j))) > (Float.parseFloat(this.vzdalenostiOdMePolohy.get(j+1)))) {

                    // Every list is swapped at the same indexes, keeping each venue's fields
                    // together.
                    Collections.swap(this.vzdalenostiOdMePolohy,j,j+1);
                    Collections.swap(this.nazvyBaru,j,j+1);
                    Collections.swap(this.telefonBaru,j,j+1);
                    Collections.swap(this.mailBaru,j,j+1);
                    Collections.swap(this.webBaru,j,j+1);
                    Collections.swap(this.adresyBaru,j,j+1);
                    Collections.swap(this.urlLogoBaru,j,j+1);
                    Collections.swap(this.urlImageBaru,j,j+1);
                    Collections.swap(this.latBaru,j,j+1);
                    Collections.swap(this.lngBaru,j,j+1);

                }
        }

        // The recommendation row is turned off when the list is empty or the nearest venue is
        // within 3 km; otherwise the flag keeps its value.
        if(!this.vzdalenostiOdMePolohy.isEmpty() && Float.parseFloat(this.vzdalenostiOdMePolohy.get(0)) > 3)
        {

        }else{
            zobrazitBarDoporuceni = false;
        }

    }




    /**
     * Holds the login mail, the first presence answer and the server password across the 2.5 s
     * wait; onPostExecute runs on the main thread and makes the second read.
     */
    private class CekaniTask extends AsyncTask<String, Integer, String> {

        String result = null;
        String mail = null;
        String prvniOdpoved = null;
        String kxkx = null;
        private CekaniTask (String mail, String odpoved,String kxkx)
        {
            this.mail = mail;
            this.prvniOdpoved = odpoved;
            this.kxkx = kxkx;
        }

        protected String doInBackground(String... t)
        {

            try        {
                // An interrupted sleep is only logged, and the second read still follows.
                Thread.sleep(2500);
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection"+e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result)
        {

            rozhodnoutSeCoOpravduZapnout(mail, prvniOdpoved, kxkx);
        }
    }




    /**
     * Delays the automatic Wi‑Fi check started by onStart by 1.2 s; the constructor argument is
     * ignored.
     */
    private class BcTask extends AsyncTask<String, Integer, String> {

        String result = null;

        private BcTask(String mail) {

        }
        protected String doInBackground(String... t)
        {

            try        {
                Thread.sleep(1200);
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection"+e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result)
        {
            // Automatic mode: klikamNaMenu is false, so the playlist does not open on its own.
            zkontrolujWifi(false);
        }
    }




    /**
     * Toggles the left drawer; when opening it, any open right drawer is closed first so only one
     * drawer shows.
     */
    public void ukazMenuLevo(){
        Log.e("drawer",""+mDrawerLayout.isDrawerOpen(GravityCompat.START));

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Log.e("drawer",""+mDrawerLayout.isDrawerOpen(GravityCompat.END));
            mDrawerLayout.closeDrawer(GravityCompat.END);
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }



    /**
     * Toggles the right drawer; when opening it, the left drawer is closed and the list scrolls to
     * index with its top 400 px from the list's top.
     */
    public void ukazMenuPravo(boolean zRecycleru,int index){

        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END );
        } else {
            if(mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                //zavru levo
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
            mDrawerLayout.openDrawer(GravityCompat.END);
            listview.smoothScrollToPositionFromTop(index, 400);
        }



    }




    /**
     * Adds one cluster item per venue when the map and the cluster manager exist. It then centres
     * the camera on the user, or on a wide default view, and wires info-window clicks.
     */
    public void dejNaMapuMarkers(){



        if (map != null && mClusterManager !=null) {
            for (int i = 0; i < latBaru.size(); i++) {


                // Coordinates are parsed from strings; a value that is not a number throws here.
                MyItem offsetItem = new MyItem( Float.parseFloat(latBaru.get(i)),  Float.parseFloat(lngBaru.get(i)));

                // Adds markers to the map with the given title snippet.
                offsetItem.setTitle(nazvyBaru.get(i));
                offsetItem.setSnippet(adresyBaru.get(i));
                mClusterManager.addItem(offsetItem);
            }

        }else{

            // Venues are loaded but the map is not ready yet, so baryNactenyOk tells onMapReady to
            // place the markers later.
            if(map==null){
                hlaska("Map error",AppMsg.STYLE_ALERT);
                baryNactenyOk = true;
                return;
            }



            // nextInt(3) returns 0, 1 or 2, giving marker hue 300, 270 or 210; a single hue is
            // shared by all markers of one call.
            Random rand = new Random();
            float zelWinS = 300.0f;
            int x = rand.nextInt(3);
            if (x == 1)
                zelWinS = 270.0f;
            if (x == 2)
                zelWinS = 210.0f;
            if (x == 3)
                zelWinS = 330.0f;

            for (int i = 0; i < latBaru.size(); i++) {
                float latS1 = Float.parseFloat(latBaru.get(i));
                float lngS1 = Float.parseFloat(lngBaru.get(i));
                LatLng mojeSouradnice2 = new LatLng(latS1, lngS1);

                MarkerOptions mOpt2 = new MarkerOptions().title(nazvyBaru.get(i)).position(mojeSouradnice2).icon(BitmapDescriptorFactory.defaultMarker(zelWinS)).flat(true).rotation(0);

                map.addMarker(mOpt2);

            }

        }


        LatLng mojeSouradnice = null;
        Location poloha=mojePoloha();
        // With a known location the camera centres on it at zoom 11, saves and uploads the
        // position, and enables info-window clicks.
        if(poloha!=null && mapaNactenaOk) {
            double mojeSirka=poloha.getLatitude();
            double mojeDelka=poloha.getLongitude();
            mojeSouradnice = new LatLng(mojeSirka, mojeDelka);

            CameraUpdate center = CameraUpdateFactory.newLatLng(mojeSouradnice);
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(11);
            map.moveCamera(center);
            map.animateCamera(zoom);


            // posli posledni polohu na ulozeni
            String lat = poloha.getLatitude()+"";
            String lng = poloha.getLongitude()+"";

            // Stores the last position locally and sends it to the server; the response is
            // ignored.
            odesliPolohu(lat,lng);

            nahodclclist();
        }else if(mapaNactenaOk){
            //ukazat cely svet
            mojeSouradnice = new LatLng(50, 14);
            // Without a location, the camera shows latitude 50, longitude 14 at zoom 4.
            CameraUpdate center = CameraUpdateFactory.newLatLng(mojeSouradnice);
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(4);
            map.moveCamera(center);
            map.animateCamera(zoom);
            nahodclclist();

        }else{
            // Reached when the map was never ready. The flag lets a later onMapReady retry the
            // placement.
            hlaska("Map error",AppMsg.STYLE_ALERT);
            baryNactenyOk = true;
        }


    }


    /**
     * A tapped info window is matched to the list by name. indexOf returns the first venue with
     * that title, or -1 when none matches.
     */
    public void nahodclclist(){

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker infoWindow) {
                int index = nazvyBaru.indexOf(infoWindow.getTitle());
                udelejDialog(index);

            }
        });

    }




    /**
     * When Play Services is missing and the problem can be fixed by the user, a resolution dialog
     * with request code 9000 is shown while the activity is alive. Any non-success result returns
     * false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode) && !isFinishing()) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }


    /**
     * Key of the stored registration id in the GCM preferences file.
     */
    public static final String PROPERTY_REG_ID = "registration_id";



    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    private String getRegistrationId(Context context) {
        // An id stored under another app version code is discarded. Example: stored 12 and
        // installed 13 gives "", so a new registration starts. A missing version reads as
        // Integer.MIN_VALUE, so that entry is discarded too.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // registrace z jine verze aplikace se nepouzije
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }
    /**
     * Separate private preferences file named after this class, kept apart from the default
     * preferences.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * A missing own package is treated as fatal and rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Registration runs on the thread pool, so it does not wait behind other AsyncTasks.
     */
    private void registerInBackground() {
        registerId registrace = new registerId();
        registrace.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

    }


    /**
     * Saves the id together with the current version code, so getRegistrationId can reject it
     * after an update, then uploads the token.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
        //poslat token na server
        poslatToken(1);
    }


    /**
     * Creates the GCM client when first needed, registers with SENDER_ID and stores the result;
     * any failure is only logged.
     */
    private class registerId extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... t) {
            try        {

                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                regid = gcm.register(SENDER_ID);
                storeRegistrationId(context, regid);

            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection"+e.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            storeRegistrationId(context, regid);
        }
    }




    /**
     * Returns the installed versionName, or "0" when the package cannot be found; it is sent as
     * verze to isItBar.
     */
    public String vratBuildName(){
        String verzeAndroidVyfetch = "0";
        try {
            verzeAndroidVyfetch = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verzeAndroidVyfetch;
    }

    /**
     * Uploads the token, language, device id and local coin balance. The server's coins and
     * favourites overwrite the local values, and a failed request is retried.
     */
    public void poslatToken(int pokus){

        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "saveToken")
                .addBodyParameter("mujToken",regid)
                .addBodyParameter("jeAndroid","1")
                .addBodyParameter("lang", Locale.getDefault().toString())
                .addBodyParameter("name","android")
                .addBodyParameter("local","lokace")
                .addBodyParameter("idbb",mojePref.getString("mojeID",""))
                .addBodyParameter("coinsDev", mojePref.getInt("prachyUcet",0)+"")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        int coins = 0;
                        String oblibene = "";
                        try {
                            // "coins" is read first. If it is missing, favourites are not read
                            // either, and 0 and "" overwrite the stored values.
                            coins = response.getInt("coins");
                           oblibene = response.getString("favs");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.e("coins now",""+coins);

                        SharedPreferences.Editor editor = mojePref.edit();
                        editor.putInt("prachyUcet",coins);
                        editor.putString("mojeOblibene",oblibene);
                        editor.commit();

                        yourCoinsMenu.setText(""+mojePref.getInt("prachyUcet",0));

                    }

                    @Override
                    public void onError(ANError error) {
                        // A failure on attempt n < 4 retries with n+1. Starting from 1 this makes
                        // at most four requests: 1, 2, 3 and 4.
                        if(pokus < 4)
                            poslatToken(pokus+1);
                    }
                });
    }






    /**
     * Stores the position strings locally before posting them; the result of the upload is not
     * used.
     */
    public void odesliPolohu(final String lat, final String lng){
        SharedPreferences.Editor editor = mojePref.edit();
        editor.putString("posledniLat",lat);
        editor.putString("posledniLng",lng);
        editor.commit();

        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "saveMyLocation")
                .addBodyParameter("idbb",mojePref.getString("mojeID","neni"))
                .addBodyParameter("lat",lat)
                .addBodyParameter("lng",lng)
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



    // tlacitko pro opetovne nacteni baru po chybe
    public void pridejButtonNaObnoveni(){
        // Adds a centred refresh icon to the list container. A tap removes that icon and reloads,
        // so each failed reload adds just one new icon.
        if(isFinishing())
            return;

        ImageView obnovitButton = new ImageView(this);
        obnovitButton.setImageResource(R.drawable.ic_refresh);
        obnovitButton.setClickable(true);
        obnovitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutNaListView.removeView(v);
                ukazVsechnyBary();
            }
        });
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        obnovitButton.setLayoutParams(params);
        layoutNaListView.addView(obnovitButton);
    }




    /**
     * Used by the admin button's long press: it waits 5 s off the main thread, then checks the
     * button on the main thread.
     */
    private class cekamJager extends AsyncTask<String, Integer, String> {
        String result = null;



        private cekamJager (String mail)
        {

        }

        protected String doInBackground(String... t)
        {

            try        {
                Thread.sleep(5000);
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection"+e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result)
        {

            Button tlacitko = (Button) findViewById(R.id.buttonAdminHlavniMenu);
            // Only a button still held after 5 seconds triggers adminLongClick.
            if(tlacitko.isPressed()){
                adminLongClick();
            }

        }
    }


    //MAPA
    class MyClusterRenderer extends DefaultClusterRenderer<MyItem> {

        public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
            super(context, map, clusterManager);
        }

        /**
         * Copies each item's title and snippet into its marker options before drawing, so the info
         * window shows the venue name and address.
         */
        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
            // Set the info window to show their name.
            super.onBeforeClusterItemRendered(item, markerOptions);
            markerOptions.title(item.getTitle()) ;
            markerOptions.snippet(item.getSnippet()) ;
        }

        @Override
        protected void onClusterItemRendered(MyItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
        }



    }



    //bary itemy
    public class MyItem implements ClusterItem {
        /**
         * The position is fixed at construction; the title and snippet are set afterwards by
         * dejNaMapuMarkers and read by the renderer.
         */
        private final LatLng mPosition;
        private String mTitle;
        private String mSnippet;

        public MyItem(double lat, double lng) {
            mPosition = new LatLng(lat, lng);
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        public String getTitle() {
            return mTitle;
        }


        public void setTitle(String title) {
            mTitle = title;
        }

        public String getSnippet() {
            return mSnippet;
        }

        public void setSnippet(String snippet) {
            mSnippet = snippet;
        }


    }




    //appmsg
    static class CancelAppMsg implements View.OnClickListener {
        private final AppMsg mAppMsg;

        CancelAppMsg(AppMsg appMsg) {
            mAppMsg = appMsg;
        }

        @Override
        public void onClick(View v) {
            // Tapping any shown message calls cancelAll on it.
            mAppMsg.cancelAll();
        }
    }




    public class MyExpandableListItemAdapter extends ExpandableListItemAdapter<Integer> {

        private final Context mContext;

        /**
         * Adds one Integer per row, numbered 0 to n-1, with n including the recommendation row
         * when that flag is set. The row count is fixed at construction, so data loaded later
         * needs a new adapter.
         */
        public MyExpandableListItemAdapter(final Context context) {
            super(context);
            mContext = context;


            int velikost = nazvyBaru.size();
            if(zobrazitBarDoporuceni)
                velikost++;

            for (int i = 0; i < velikost ; i++) {


                add(Integer.valueOf(i));
            }



        }

        @Override
        public View getTitleView(int position, final View convertView, final ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so no row carries
            // over another row's content.
            View v = new View(mContext);

            LayoutInflater inflater=getLayoutInflater();
            if(zobrazitBarDoporuceni && position == 0)
                v = inflater.inflate(R.layout.vyhledavani_bar_doporuceni,parent,false);
            else
                v = inflater.inflate(R.layout.vyhledavani_bar_column, parent, false);

            if(zobrazitBarDoporuceni && position == 0){
                TextView labelDoporuceniBar = (TextView) v.findViewById(R.id.doporuceniBarText);
                labelDoporuceniBar.setText("Dporuceni baru - neco");

            }else{

                // With the recommendation row on top, list position 1 maps to venue 0, and so on.
                if(zobrazitBarDoporuceni) // snizi pozici o jeden, protze doporucenej bar vzdycky uplne na zacatku
                    position--;


                // Two-decimal formatting, e.g. "1.2345" shows as "1.23 km"; a missing location
                // shows "0.00 km".
                DecimalFormat df = new DecimalFormat("0.00");

                TextView labelPrvni = (TextView) v.findViewById(R.id.prvniLabelVyhledavaniBar);
                TextView labelDruhy = (TextView) v.findViewById(R.id.druhyLabelVyhledavaniBar);
                TextView labelVzdalenost = (TextView) v.findViewById(R.id.vzdalenostVyhledavaniBar);
                ImageView vyhledavaniImageLogo = (ImageView) v.findViewById(R.id.vyhledavaniImageBar);


                labelPrvni.setText(nazvyBaru.get(position));
                labelDruhy.setText(adresyBaru.get(position));
                labelVzdalenost.setText(df.format(Double.valueOf(vzdalenostiOdMePolohy.get(position))) + " km");
                // The logo loads asynchronously into the row using the shared stub options.
                imageLoader.displayImage(urlLogoBaru.get(position), vyhledavaniImageLogo, options);

            }

            return v;
        }

        @Override
        public View getContentView(final int position, final View convertView, final ViewGroup parent) {
            // Unlike the title row, the expanded row reuses convertView. The listeners are set
            // again on each call, so a reused view always acts on the current venue.
            View v = convertView;
            if (v == null) {
                v = new View(mContext);
                v = getLayoutInflater().inflate(R.layout.vyhledavani_bar_column_extra, parent, false);
            }



            int pozic = position;

            if(zobrazitBarDoporuceni)
                pozic = position -1;

            TextView webButton = (TextView) v.findViewById(R.id.baryExtraWeb);
            TextView hudbaButton = (TextView) v.findViewById(R.id.baryExtraHudba);
            TextView navigovatButton = (TextView) v.findViewById(R.id.baryExtraNavigovat);

            webButton.setEnabled(true);
            hudbaButton.setEnabled(true);
            navigovatButton.setEnabled(true);

            final int poz = pozic;
            webButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //MAME WEB?
                    if(webBaru.get(poz).length()>5){
                        // A web value longer than five characters opens in a browser; anything
                        // shorter shows the no-web message.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webBaru.get(poz)));
                        startActivity(intent);
                    }else {
                        hlaska(getString(R.string.bar_nema_web), AppMsg.STYLE_CONFIRM);
                    }
                }
            });



            hudbaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the venue's playlist preview, identified by the venue's mail.
                    Intent dialogIntent = new Intent(getApplicationContext(), UkazkaPlaylist.class);
                    dialogIntent.putExtra("mail", mailBaru.get(poz));
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(dialogIntent);

                }
            });

            navigovatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Directions need the current location as the start point; without one a
                    // message is shown instead.
                    Location mojePoloha = mojePoloha();
                    if (mojePoloha != null) {
                        // Opens a maps directions link from the current location to the venue's
                        // stored coordinates.
                        Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("https://maps.google.com/maps?f=a&saddr="+mojePoloha.getLatitude()+","+mojePoloha.getLongitude()+"&daddr=" + latBaru.get(poz) + "," + lngBaru.get(poz)));
                        startActivity(intent2);

                    }else {
                        hlaska(getString(R.string.no_location), AppMsg.STYLE_CONFIRM);
                    }
                }
            });




            return  v;
        }
    }




    /**
     * Returns the last known location without requesting updates, and null when nothing is
     * available. The network provider's value, when non-null, replaces the GPS value.
     */
    public Location mojePoloha(){

        Location location = null;
        // Get the location manager
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        if(locationManager!=null) {


            // From API 23, location access is checked at runtime before any last known location is
            // read.
            if (Build.VERSION.SDK_INT >= 23) {


                if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // GPS is read only with fine permission and the GPS provider enabled, so
                    // coarse-only access uses the network provider alone.
                    if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }



                    // Read even after a GPS result; a non-null network location wins over it.
                    if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                       Location sitova = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                       if (sitova != null) location = sitova;
                    }


                }


            }else{



                // Below API 23 the permissions were granted at install, so the providers are read
                // without checks.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){

                    Location sitova = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (sitova != null) location = sitova;
                }


            }
        }

        return location;
    }


}
