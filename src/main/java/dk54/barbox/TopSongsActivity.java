/*
 * Runs the top-songs screen. On creation it sets up the image loader and the shared
 * AndroidNetworking client, then fetches a top-tracks list and a set of named inspiration lists
 * from the API base stored in shared preferences. Track data lives in parallel string lists that
 * the grid adapter and the song dialog read at the same position, so each list of a family must be
 * appended to and cleared together. Tapping a cell opens a dialog that toggles the song in a
 * comma-separated favourites string or queues it on the bar playlist. Admin login runs a
 * credential check, then two presence queries two seconds apart, and opens an admin player or a
 * remote-control screen depending on whether the two answers match.
 */
package dk54.barbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

public class TopSongsActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Screen width in pixels, captured once in onCreate; it sizes the square grid cells (half of
     * it) and the song dialog (90% of it).
     */
    int width;
    /**
     * Default shared preferences holding the API base ("api_endpoint"), the login state
     * ("prihlaseniMail", where "zadnybar" means not logged in), the device id ("mojeID") and the
     * favourites string ("mojeOblibene").
     */
    SharedPreferences mojePref;
    /**
     * Album family: names, artists, covers and ids are parallel lists indexed by grid position and
     * read when coUkazat is 1.
     */
    List<String> albaNames;
    List<String> albaArtists;
    List<String> albaCovers;
    List<String> albaIds;
    /**
     * Artist family: names, pictures and ids are parallel lists read when coUkazat is 2.
     */
    List<String> umelciNames;
    List<String> umelciPictures;
    List<String> umelciIds;
    /**
     * Song family filled by stahniTop and vratInspiraci; all six lists get exactly one entry per
     * track so that one position addresses the same track in each of them.
     */
    List<String> songyNames;
    List<String> songyArtists;
    List<String> songyCovers;
    List<String> songyIds;
    List<String> songyAlbums;
    List<String> songyAlbumIds;
    /**
     * Favourite-song family read by the adapter and dialog when coUkazat is any value other than
     * 0, 1 or 2.
     */
    List<String> songyNamesOblibene;
    List<String> songyArtistsOblibene;
    List<String> songyCoversOblibene;
    List<String> songyIdsOblibene;
    List<String> songyAlbumsOblibene;
    /**
     * Parallel ids and display names of inspiration lists, filled by stahniInspiraci; the names
     * feed the chooser dialog.
     */
    List<String> inspirationIds;
    List<String> inspirationNames;
    /**
     * Selects which list family the grid and dialog show (0 songs, 1 albums, 2 artists, anything
     * else favourites); it starts at 0 and this class never reassigns it.
     */
    int coUkazat = 0;
    /**
     * Shared display options: cache in memory and on disk, RGB_565 bitmaps to halve memory per
     * pixel, and the noimage drawable while loading or for an empty URI.
     */
    DisplayImageOptions options;
    /**
     * Container holding the grid, into which the loading spinner and the refresh button are added
     * programmatically.
     */
    RelativeLayout layoutNaListView;
    /**
     * Large spinner created in onCreate, shown while a track list is loading.
     */
    ProgressBar progressBar;
    /**
     * Small spinner from the layout, shown across the whole admin login chain and hidden on each
     * failure branch or when the final screen is chosen.
     */
    ProgressBar progressBarAdmin;
    protected ImageLoader imageLoader= ImageLoader.getInstance();
    /**
     * Adapter rebuilt on every udelejGridView call.
     */
    BaseAdapter adapter;

    /**
     * Back never closes this screen directly: the first press opens the start drawer, and a press
     * while it is open sends the whole task to the background instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            moveTaskToBack(true);

        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * On API 16 to 21 it forces TLS 1.2 availability: it builds a TLSv1.2 SSLContext with default
     * key and trust managers, gives the builder its socket factory wrapped in SSLSocketOkHttp, and
     * lists connection specs in preference order (TLS 1.2-only modern spec, then the compatible
     * spec, then cleartext). Other API levels get the builder back untouched. A failure is only
     * logged, so the client still builds with whatever had been set before the exception.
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
     * Builds the client used by every request on this screen: redirects followed, no automatic
     * retry, no HTTP cache, and a 6-second limit on both connecting and reading, so a dead server
     * fails fast into the onError branches.
     */
    private OkHttpClient getNormalHttpClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(6000, TimeUnit.MILLISECONDS);

        return enableTls12OnPreLollipop(client).build();
    }

    /**
     * Setup order matters: the image loader must be initialised before any grid cell calls
     * displayImage, AndroidNetworking must be initialised before stahniTop and stahniInspiraci
     * issue requests, and every list must exist before their callbacks append to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_songs);
        overridePendingTransition(R.animator.leftright,R.animator.rightleft);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showStubImage(R.drawable.noimage)
                .showImageForEmptyUri(R.drawable.noimage)
                .build();

        // COMMAND FOR AndroidNetworking LIBRARY
        OkHttpClient okHttpClient = getNormalHttpClient();
        AndroidNetworking.initialize(getApplicationContext(),okHttpClient);

        // Preferences are read here before use by the coins label, the drawer actions and both
        // initial downloads.
        mojePref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        layoutNaListView = (RelativeLayout) findViewById(R.id.layoutNaGridTopSongs);
        progressBarAdmin = (ProgressBar) findViewById(R.id.progressAdminMaly);
        // The spinner is created in code and centred in the grid container rather than declared in
        // the layout; pridejButtonNaObnoveni places its refresh button in that same spot.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        layoutNaListView.addView(progressBar);

        songyNames=new ArrayList<>();
        songyIds=new ArrayList<>();
        songyArtists=new ArrayList<>();
        songyAlbums=new ArrayList<>();
        songyCovers=new ArrayList<>();
        songyAlbumIds=new ArrayList<>();

        albaArtists=new ArrayList<>();
        albaNames=new ArrayList<>();
        albaCovers=new ArrayList<>();
        albaIds=new ArrayList<>();

        umelciNames = new ArrayList<>();
        umelciPictures = new ArrayList<>();
        umelciIds=new ArrayList<>();

        songyNamesOblibene=new ArrayList<>();
        songyIdsOblibene=new ArrayList<>();
        songyArtistsOblibene=new ArrayList<>();
        songyAlbumsOblibene=new ArrayList<>();
        songyCoversOblibene=new ArrayList<>();

        inspirationIds = new ArrayList<>();
        inspirationNames = new ArrayList<>();

        // Width comes from the default display metrics, so it is the full screen width in pixels
        // regardless of this layout's size.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        width=displaymetrics.widthPixels;

        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_activity_main);
        // A semi-transparent black scrim dims the content behind an open drawer.
        mDrawerLayout.setScrimColor(Color.parseColor("#50000000"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        // The toggle ties the toolbar's home icon to the drawer; syncState below sets the icon to
        // match the current drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, // nav drawer open - description for accessibility
                R.string.drawer_open // nav drawer close - description for accessibility
        );
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.syncState();

        final Button playlistButton= (Button) findViewById(R.id.buttonPlaylistHlavniMenu);
        Button topSongsButton= (Button) findViewById(R.id.buttonTopSongsHlavniMenu);
        Button bbPlacesButton= (Button) findViewById(R.id.buttonBBPlacesHlavniMenu);
        Button coinsButton= (Button) findViewById(R.id.buttonCoinsHlavniMenu);
        Button adminButton= (Button) findViewById(R.id.buttonAdminHlavniMenu);

        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Light.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Bold.otf");

        playlistButton.setTypeface(lightFont);
        // The top-songs entry is marked as the current screen with a bold font and a darker
        // colour; the others stay light.
        topSongsButton.setTypeface(boldFont);
        topSongsButton.setTextColor(Color.parseColor("#484848"));
        bbPlacesButton.setTypeface(lightFont);
        coinsButton.setTypeface(lightFont);
        adminButton.setTypeface(lightFont);

        TextView pocetCoins=(TextView)findViewById(R.id.pocetCoinsMenu);
        // Shows the stored coin balance, 0 if none was ever saved; it is read only here and not
        // refreshed later while the screen lives.
        pocetCoins.setText(""+ mojePref.getInt("prachyUcet", 0));
        pocetCoins.setTypeface(lightFont);

        // Both downloads start at once and finish independently; the grid is built only when the
        // top-songs response or error arrives.
        stahniTop();
        stahniInspiraci();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_songs, menu);
        return true;
    }

    /**
     * Home opens the start drawer, menu_vyber the end drawer and menu_plusplusp the inspiration
     * chooser; true is returned for every item, including unknown ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.menu_vyber:
                mDrawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.menu_plusplusp:
                ukazAlertInspirace();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Opens the playlist only when a bar login is stored (any value other than the "zadnybar"
     * default); otherwise it asks the server whether a nearby network belongs to a bar.
     */
    public void openPlaylist(View view){

        if(!mojePref.getString("prihlaseniMail", "zadnybar").equals("zadnybar")){
            Intent intent = new Intent(this, PlaylistActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            koukniNaOstatniWifi();
        }

    }

    /**
     * Posts this device's id and the scanned network names joined by commas, e.g. "cafe,home" for
     * two networks; a dialog with network details appears only when the response has r true and a
     * non-empty wifipass, and every other outcome, network errors included, shows the not-in-a-bar
     * message.
     */
    public void koukniNaOstatniWifi(){

        AndroidNetworking.post(mojePref.getString("api_endpoint", "")+"isInBar")
                .addBodyParameter("idbb", mojePref.getString("mojeID", "-"))
                .addBodyParameter("wifis", TextUtils.join(",", ScanWifiNames.getInstance().getArray()))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String heslo = response.optString("wifipass","");
                        String nazev = response.optString("wifiname","");
                        String barname = response.optString("name","");
                        boolean response_ok = response.optBoolean("r",false);

                        if(response_ok && heslo.length()>0){
                            alertWifiHeslo(heslo,nazev,barname);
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
     * Non-cancelable dialog titled with the bar name; the message is the localized template filled
     * with the network name first and the password second, rendered as HTML. The positive button
     * opens the system network picker and the negative one repeats the not-in-a-bar message.
     */
    public void alertWifiHeslo(String zjistenoheslo, String zjistenajmenowifi, String barname){

        AlertDialog.Builder prihlaseni = new AlertDialog.Builder(TopSongsActivity.this);
        prihlaseni.setTitle(barname);
        prihlaseni.setMessage(Html.fromHtml(String.format(getString(R.string.wifialert_sugg_mes),
                zjistenajmenowifi,
                zjistenoheslo)));
        prihlaseni.setCancelable(false);
        prihlaseni
                .setPositiveButton(getString(R.string.wifialert_sugg_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                    }
                })

                .setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        hlaska(getString(R.string.hlaska_nejsi_bar), AppMsg.STYLE_CONFIRM);
                    }
                })
        ;

        final AlertDialog alertPrihlaseni = prihlaseni.create();
        alertPrihlaseni.show();

    }

    public void openBBPlaces(View view){

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

    }

    public void showBBcoins(View view){

        Intent intent = new Intent(this, CoinsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Already on this screen, so the drawer entry only closes the drawers.
     */
    public void openTopSongs (View view){
        mDrawerLayout.closeDrawers();
    }

    public void openFavourites (View view){
        mDrawerLayout.closeDrawers();
    }

    public void LogIn (View view){

        adminLogin();

    }

    /**
     * Login dialog with e-mail and password fields prefilled from the last successful login. Both
     * values are trimmed before the check, so leading or trailing spaces in a password are
     * dropped. The neutral button switches to the password-reset dialog and the negative one just
     * dismisses.
     */
    public void adminLogin(){

        AlertDialog.Builder prihlaseni = new AlertDialog.Builder(TopSongsActivity.this);
        prihlaseni.setTitle(R.string.admin_login_nadpis);
        prihlaseni.setMessage(R.string.admin_login_zprava);
        final LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText heslo = new EditText(this);
        final EditText mail = new EditText(this);
        mail.setSingleLine(true);
        heslo.setSingleLine(true);
        mail.setHint(R.string.email);
        mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        heslo.setHint(R.string.heslo);
        heslo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mail.setText(mojePref.getString("posledniSpravnePrihlaseni",""));
        heslo.setText(mojePref.getString("posledniSpravnePrihlaseniHeslo", ""));
        ll.addView(mail);
        ll.addView(heslo);
        prihlaseni.setView(ll);
        prihlaseni
                .setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String username = mail.getText().toString().trim();
                        String password = heslo.getText().toString().trim();
                        zkontrolujAdminPrihlaseni(username, password);
                    }
                })

                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })

                .setNeutralButton(R.string.forgot_pass_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        ukazAlertForgotPass();
                    }
                })
        ;

        final AlertDialog alertPrihlaseni = prihlaseni.create();
        // Keeps the soft keyboard visible as soon as the dialog opens so the prefilled fields can
        // be edited directly.
        alertPrihlaseni.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertPrihlaseni.show();

    }

    /**
     * One-field dialog that passes the trimmed address to odesliEmailNaResetHeslo; validation
     * happens there, not in the dialog.
     */
    public void ukazAlertForgotPass(){

        AlertDialog.Builder prihlaseni = new AlertDialog.Builder(TopSongsActivity.this);
        prihlaseni.setTitle(R.string.forgot_pass_title);
        prihlaseni.setMessage(R.string.forgot_pass_mes);
        final LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText mail = new EditText(this);
        mail.setSingleLine(true);
        mail.setHint(R.string.email);
        mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ll.addView(mail);
        prihlaseni.setView(ll);
        prihlaseni
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String username = mail.getText().toString().trim();
                        odesliEmailNaResetHeslo(username);
                    }
                })

                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
        ;

        final AlertDialog alertPrihlaseni = prihlaseni.create();
        alertPrihlaseni.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertPrihlaseni.show();

    }

    /**
     * Null or empty input is rejected before the platform's e-mail pattern is tried, so the
     * matcher is never given null.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * An address that fails isValidEmail gets a local error and no request is sent. Otherwise the
     * server's r flag picks the success or failure message. The scripts base falls back to a
     * built-in address when the "skripty_endpoint" preference is absent.
     */
    public void odesliEmailNaResetHeslo(String mail){

        if(!isValidEmail(mail)){
            if(!this.isFinishing()) {
                AppMsg.makeText(this, R.string.forgot_pass_response_wrong, AppMsg.STYLE_CONFIRM).show();
            }
            return;
        }

        AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://jukebox-service.example/skriptyphp/") + "posliMailResetHeslo.php")
                .addBodyParameter("mailNaReset",mail)
                .addBodyParameter("json","1")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean response_ok = response.optBoolean("r",false);
                        if(!response_ok){
                            hlaska(getString(R.string.forgot_pass_response_wrong),AppMsg.STYLE_ALERT);
                        } else {
                            hlaska(getString(R.string.forgot_pass_response_ok),AppMsg.STYLE_INFO);
                        }

                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                    }
                });

    }

    /**
     * Thin entry point used by the login dialog; all work happens in kontrolaPrihlaseni.
     */
    public void zkontrolujAdminPrihlaseni(String mail, String heslo){
        kontrolaPrihlaseni(mail,heslo);
    }

    /**
     * First step of admin login. The spinner stays visible until a later step hides it. The
     * response is read key by key; a missing key throws and stops the reads, so fields after it
     * stay null, and serverHeslo keeps "ne" if "kxkx" itself is missing. Any value of "kxkx" other
     * than "ne" counts as success.
     */
    public void kontrolaPrihlaseni(final String mail, final String heslo){

        progressBarAdmin.setVisibility(View.VISIBLE);

        AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://jukebox-service.example/skriptyphp/") + "kontrolaAdminSafe.php")
                .addBodyParameter("mail",mail)
                .addBodyParameter("heslo",heslo)
                .addBodyParameter("json","1")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String serverHeslo = "ne";
                        String cesticka = null;
                        String typbaru = null;
                        try {
                            serverHeslo = response.getString("kxkx");
                            cesticka = response.getString("cesta");
                            typbaru = response.getString("typ");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(!serverHeslo.equals("ne")){
                            hlaska(getString(R.string.logged_in),AppMsg.STYLE_INFO);

                            // On success the lower-cased mail, the typed password, the server's
                            // "kxkx" value, the path, the bar type and the admin flag are written
                            // synchronously with commit, so they are stored before the presence
                            // check starts.
                            SharedPreferences.Editor editor = mojePref.edit();
                            editor.putString("prihlaseniMail", mail.toLowerCase());
                            editor.putString("posledniSpravnePrihlaseni", mail.toLowerCase());
                            editor.putString("posledniSpravnePrihlaseniHeslo", heslo);
                            editor.putString("prihlaseniHeslo", serverHeslo);
                            editor.putString("cesticka", cesticka);
                            editor.putString("jsemAdmin", "ANO");
                            editor.putString("typBaru", typbaru);
                            editor.commit();

                            // The server's value, not the typed password, is carried through the
                            // rest of the chain and into the next screen's extras.
                            zapnoutOvladacNeboPlayer(mail,serverHeslo);

                        }else{

                            hlaska(getString(R.string.not_logged_in),AppMsg.STYLE_ALERT);
                            progressBarAdmin.setVisibility(View.GONE);
                        }

                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                        progressBarAdmin.setVisibility(View.GONE);

                    }
                });

    }

    /**
     * Takes a first presence snapshot for this mail, then hands it to CekaniTask, which waits two
     * seconds and calls rozhodnoutSeCoOpravduZapnout to take a second snapshot and compare the
     * two.
     */
    public void zapnoutOvladacNeboPlayer(final String mail, final String heslo){

        AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://jukebox-service.example/skriptyphp/") + "prezenceKdoJePripojeny.php")
                .addBodyParameter("mail",mail)
                .addBodyParameter("json","1")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String odpoved = response.optString("response","");
                        CekaniTask cekacka = new CekaniTask(mail,odpoved,heslo);
                        cekacka.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                        progressBarAdmin.setVisibility(View.GONE);
                    }
                });

    }


    /**
     * Background delay between the two presence queries: doInBackground sleeps 2000 ms off the
     * main thread and always returns null, and onPostExecute, back on the main thread, starts the
     * second query with the saved mail, first answer and server password.
     */
    private class CekaniTask extends AsyncTask<String, Integer, String> {

        String result = null;
        String mail = null;
        String prvniOdpoved = null;

        String heslo = null;

        /**
         * The params passed to executeOnExecutor are ignored; all inputs arrive through this
         * constructor.
         */
        private CekaniTask(String mail, String prvniOdpoved,String heslo) {
            this.mail = mail;
            this.prvniOdpoved = prvniOdpoved;
            this.heslo = heslo;
        }

        @Override
        protected String doInBackground(String... strings) {

            // An interrupted or failed sleep is only logged; onPostExecute still runs, just
            // sooner.
            try{
                Thread.sleep(2000);
            }catch(Exception e){
                Log.e("log_tag", "Error in http connection" + e.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result){
            rozhodnoutSeCoOpravduZapnout(mail, prvniOdpoved,heslo);
        }


    }

    /**
     * Second presence query, compared with the first. An unchanged answer opens
     * PlaylistAdminActivity with the first answer as an extra. A changed answer opens
     * PlaylistAdminOvladac as a remote control after a notice. Both screens get the lower-cased
     * mail and the server password. The admin spinner is hidden on every path.
     */
    public void rozhodnoutSeCoOpravduZapnout(final String mail, final String prvniOdpoved, final String heslo){

        AndroidNetworking.post(mojePref.getString("skripty_endpoint", "https://jukebox-service.example/skriptyphp/") + "prezenceKdoJePripojeny.php")
                .addBodyParameter("mail",mail)
                .addBodyParameter("json","1")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String novaOdpoved = response.optString("response","");

                        progressBarAdmin.setVisibility(View.GONE);
                        if(novaOdpoved.equals(prvniOdpoved)){

                            Intent intent = new Intent(getApplicationContext(), PlaylistAdminActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("mailAdminPriPrihlaseni", mail.toLowerCase());
                            intent.putExtra("hesloAdminPriPrihlaseni", heslo);
                            intent.putExtra("prvniPrihlaseni",prvniOdpoved);
                            startActivity(intent);

                        } else {

                            hlaska(getString(R.string.remote_control),AppMsg.STYLE_CONFIRM);
                            Intent intent = new Intent(getApplicationContext(), PlaylistAdminOvladac.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("mailAdminPriPrihlaseni", mail.toLowerCase());
                            intent.putExtra("hesloAdminPriPrihlaseni", heslo);
                            startActivity(intent);
                        }
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        progressBarAdmin.setVisibility(View.GONE);
                        hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * Loads the top tracks. The isFinishing guards keep a late response from touching a closing
     * screen. New tracks are appended, not replacing earlier entries, so callers must start from
     * empty lists to avoid duplicates.
     */
    public void stahniTop(){

        progressBar.setVisibility(View.VISIBLE);

        AndroidNetworking.get(mojePref.getString("api_endpoint","")+"showTS")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(TopSongsActivity.this.isFinishing()){
                            return;
                        }

                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONArray trackArray = response.getJSONArray("tracks");
                            for(int i=0; i<trackArray.length(); i++) {
                                JSONObject trackDic = trackArray.getJSONObject(i);
                                // All five fields are read before any list is touched, so a track
                                // missing a key throws before anything is added and the six lists
                                // stay the same length; tracks before it remain in the lists.
                                String title = trackDic.getString("title"), id = trackDic.getString("id"), artist = trackDic.getString("artist"),
                                        albumId = trackDic.getString("album_id"), img = trackDic.getString("img");
                                songyNames.add(title);
                                songyIds.add(id);
                                songyArtists.add(artist);
                                // The response has no album name, so "--" fills the slot to keep
                                // the album list aligned with the others.
                                songyAlbums.add("--");
                                songyAlbumIds.add(albumId);
                                songyCovers.add(img);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The grid is rebuilt even after a parse error, showing whatever tracks
                        // were added before it.
                        udelejGridView();
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        if(TopSongsActivity.this.isFinishing()){
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        if(!TopSongsActivity.this.isFinishing()) {
                            AppMsg.makeText(TopSongsActivity.this, R.string.problem_internet, AppMsg.STYLE_ALERT).show();
                        }
                        // On failure a refresh button is added in place of the spinner; pressing
                        // it repeats this download.
                        TopSongsActivity.this.pridejButtonNaObnoveni();
                    }
                });

    }

    /**
     * Fetches the inspiration lists that the chooser dialog offers. Errors are silent, so the
     * chooser then shows an empty or partial list. The name is appended before the id is read, so
     * if the id key is missing the name is kept while the id is not.
     */
    public void stahniInspiraci(){

        AndroidNetworking.get(mojePref.getString("api_endpoint","")+"showInspirationIds")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if(TopSongsActivity.this.isFinishing()){
                            return;
                        }

                        try {
                            JSONArray inspirations = response.getJSONArray("r");

                            for(int i=0; i<inspirations.length(); i++){
                                JSONObject inspiration = inspirations.getJSONObject(i);
                                inspirationNames.add(inspiration.getString("name"));
                                inspirationIds.add(inspiration.getString("id"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        if(TopSongsActivity.this.isFinishing()){
                            return;
                        }
                    }
                });

    }

    /**
     * Lists the inspiration names in download order; the chosen row's position plus one is sent,
     * e.g. tapping the third name requests number 3.
     */
    public void ukazAlertInspirace(){

        String[] nazvy = inspirationNames.toArray(new String[inspirationNames.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(TopSongsActivity.this);
        builder.setTitle(getString(R.string.top_songs))
                .setItems(nazvy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {

                        vratInspiraci(which+1);

                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Clears all six song lists together and rebuilds the grid at once, so the old tracks
     * disappear and an empty grid shows while the request runs. The response is then parsed like
     * stahniTop's, one entry per list per track with "--" as the album, and the grid is rebuilt
     * again.
     */
    public void vratInspiraci(int cislo){

        progressBar.setVisibility(View.VISIBLE);

        songyIds.clear();
        songyNames.clear();
        songyArtists.clear();
        songyAlbums.clear();
        songyAlbumIds.clear();
        songyCovers.clear();
        // udelej grid
        udelejGridView();

        AndroidNetworking.post(mojePref.getString("api_endpoint","")+"showInspiration")
                .addBodyParameter("cislo", ""+cislo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(TopSongsActivity.this.isFinishing()){
                            return;
                        }

                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONArray trackArray = response.getJSONArray("tracks");
                            for(int i=0; i<trackArray.length(); i++) {
                                JSONObject trackDic = trackArray.getJSONObject(i);
                                songyNames.add(trackDic.getString("title"));
                                songyIds.add(trackDic.getString("id"));
                                songyArtists.add(trackDic.getString("artist"));
                                songyAlbums.add("--");
                                songyAlbumIds.add(trackDic.getString("album_id"));
                                songyCovers.add(trackDic.getString("img"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        udelejGridView();
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        if(TopSongsActivity.this.isFinishing()){
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        if(!TopSongsActivity.this.isFinishing()) {
                            AppMsg.makeText(TopSongsActivity.this, R.string.problem_internet, AppMsg.STYLE_ALERT).show();
                        }
                        // The refresh button added after a failure reloads the top tracks, not the
                        // chosen inspiration list.
                        TopSongsActivity.this.pridejButtonNaObnoveni();
                    }
                });

    }

    /**
     * A fresh adapter is created on each call, and it reads the activity's lists directly when
     * asked for cells. The animation wrapper needs the grid reference to animate cells sliding up
     * from the bottom, starting 200 ms after display. Clicks open the song dialog only when
     * coUkazat is 0 or 3; other modes ignore taps.
     */
    public void udelejGridView(){

        GridView gridView = (GridView) findViewById(R.id.topSongsGrid);

        adapter = new GridAdapter(this);

        final SwingBottomInAnimationAdapter animace = new SwingBottomInAnimationAdapter(adapter);
        animace.setAbsListView(gridView);
        assert animace.getViewAnimator() != null;
        animace.getViewAnimator().setInitialDelayMillis(200);
        gridView.setAdapter(animace);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                switch (coUkazat){
                    case(0):
                        udelejDialog(position);
                        break;
                    case(3):
                        udelejDialog(position);
                        break;
                }

            }
        });

    } // KONEC UDELEJ GRID VIEW

    /**
     * Builds a title-less dialog for one grid position. Its window and the cover are sized to 90%
     * of the screen width, e.g. 972 px on a 1080 px wide screen, with the cover square. The
     * favourites button label is picked once, when the dialog opens, from the stored favourites.
     */
    public void udelejDialog(final int pozice){

        final Dialog mBottomSheetDialog = new Dialog (this, android.R.style.Theme_Dialog) ;
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView (R.layout.dialog_topsongs);
        TextView songName = (TextView) mBottomSheetDialog.findViewById(R.id.songNameTopSong);
        TextView artistName = (TextView) mBottomSheetDialog.findViewById(R.id.artistNameTopSongs);
        ImageView albumCover = (ImageView) mBottomSheetDialog.findViewById(R.id.albumCoverTopSongs);
        Button addToFavourites = (Button) mBottomSheetDialog.findViewById(R.id.addToFavouritesFromTopSongs);
        Button addToPlaylist = (Button) mBottomSheetDialog.findViewById(R.id.addToPlaylistFromTopSongs);
        Button backButton = (Button) mBottomSheetDialog.findViewById(R.id.backButtonVyhledavani);
        mBottomSheetDialog.getWindow().getAttributes().width  = (int) (width*0.9);
        albumCover.setLayoutParams(new RelativeLayout.LayoutParams((int) (width*0.9), (int) (width*0.9)));

        // Uses songyIds whatever coUkazat is; the favourite state is captured here and not
        // rechecked when the button is pressed.
        final boolean infavs = jeSkladbaInFavs(songyIds.get(pozice));
        if(infavs){
            addToFavourites.setText(getString(R.string.remove_from_favs));
        }

        addToFavourites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Bounds check because vratInspiraci can clear the song lists while this dialog is
                // still open; without it get would throw on a stale position.
                if(pozice<=songyIds.size()-1) {

                    if (infavs) {
                        // VYMAZ Z OBLIBENYCH

                        odeberZOblibenych(songyIds.get(pozice));

                    } else {
                        // PRIDEJ DO OBLIBENYCH

                        pridejDoOblibenych(songyIds.get(pozice));
                    }

                    mBottomSheetDialog.cancel();
                }
            }
        });


        // Queues the song at this position with both its id and album id; the request details are
        // handled by pridejSong.
        addToPlaylist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                pridejDoPlaylistu(songyIds.get(pozice), songyAlbumIds.get(pozice));
                mBottomSheetDialog.cancel();


            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mBottomSheetDialog.cancel();
            }
        });


        // Texts and cover URL start empty and are filled according to coUkazat; album and artist
        // modes also hide both action buttons.
        String titul = "";
        String umelec = "";
        String KDEujeto = "";


        if(coUkazat == 0){
            titul = songyNames.get(pozice);
            umelec = songyArtists.get(pozice);
            KDEujeto = songyCovers.get(pozice);
        } else if (coUkazat == 1){
            umelec = albaArtists.get(pozice);
            KDEujeto = albaCovers.get(pozice);
            addToFavourites.setVisibility(View.GONE);
            addToPlaylist.setVisibility(View.GONE);
        } else if (coUkazat == 2){
            umelec = umelciNames.get(pozice);
            KDEujeto = umelciPictures.get(pozice);
            addToFavourites.setVisibility(View.GONE);
            addToPlaylist.setVisibility(View.GONE);
        } else {
            addToFavourites.setText(R.string.remove_from_favs);
            titul = songyNamesOblibene.get(pozice);
            umelec = songyArtistsOblibene.get(pozice);
            KDEujeto = songyCoversOblibene.get(pozice);
        }

        // NASTAV VSECHNA TA POLE

        songName.setText(titul);
        artistName.setText(umelec);

        // The cover URL gets "?size=big" appended to fetch the large image; an empty cover string
        // yields just that suffix, and an empty URI in general shows the noimage drawable.
        imageLoader.displayImage(""+KDEujeto+"?size=big",albumCover,options);

        mBottomSheetDialog.show() ;
    }


    /**
     * Sends the whole new favourites string, not a single change. Preferences are updated only
     * after the server answers, so a failed request leaves the stored favourites as they were. The
     * pridani flag only picks the success message; on error the same not-removed message is shown
     * for adding and removing.
     */
    public void posliOblibenouNaServer(final String pole, final boolean pridani){

        AndroidNetworking.post(mojePref.getString("api_endpoint","")+"saveFavs")
                .addBodyParameter("idbb", mojePref.getString("mojeID","0"))
                .addBodyParameter("songyString", pole)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // ULOZ DO PREFERENCI NOVE POLE OBLIBENYCH

                        SharedPreferences.Editor editor0 = mojePref.edit();
                        editor0.putString("mojeOblibene",pole);
                        editor0.commit();
                        editor0.apply();
                        //  HLASKA ZE JSME PRIDALI / VYMAZALI Z OBLIBENYCH
                        if(pridani){
                            hlaska(getString(R.string.song_f1), AppMsg.STYLE_INFO);
                        } else {
                            hlaska(getString(R.string.song_removed_from_favs), AppMsg.STYLE_INFO);
                        }

                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        hlaska(getString(R.string.song_not_removed_from_favs), AppMsg.STYLE_CONFIRM);
                    }
                });


    }

    /**
     * Exact-match lookup in the comma-separated string: with "12,7,30", "7" is found but "3" is
     * not, because the string is split rather than searched as a substring. An empty string is
     * treated as no favourites.
     */
    public boolean jeSkladbaInFavs(String kterou){

        if(mojePref.getString("mojeOblibene","").equals("")){
            return false;
        } else if (!Arrays.asList(mojePref.getString("mojeOblibene","").split(",")).contains(kterou)){
            return false;
        }
        return true;

    }//  KONTROLA JESTLI JE SKLADBA V OBLIBENYCH

    /**
     * An empty list becomes just the new id. Otherwise the id is appended after a comma, e.g.
     * "12,7" plus "30" becomes "12,7,30", unless it is already present, in which case a notice is
     * shown and nothing is sent.
     */
    public void pridejDoOblibenych(String pridavanyID){

        if(mojePref.getString("mojeOblibene","").equals("")){
            posliOblibenouNaServer(pridavanyID, true);
        } else {
            String pole = mojePref.getString("mojeOblibene","");
            if(!Arrays.asList(pole.split(",")).contains(pridavanyID)) {
                pole = pole +","+pridavanyID;
                posliOblibenouNaServer(pole, true);
            } else {

                if(!TopSongsActivity.this.isFinishing()) {
                    AppMsg.makeText(this, R.string.song_f2, AppMsg.STYLE_CONFIRM).show();
                }

            }
        }

    }

    /**
     * Removes the first matching entry and rejoins the rest with commas, e.g. "12,7,30" minus "7"
     * becomes "12,30", and removing the only entry gives "". When the id is not found an alert is
     * shown, yet the rejoined, unchanged list is still sent to the server.
     */
    public void odeberZOblibenych(String odebiranyID){

        String pole = mojePref.getString("mojeOblibene","");
        List<String> mojeArray = new ArrayList<String>(Arrays.asList(pole.split(",")));
        if(!mojeArray.remove(odebiranyID)){
            if(!TopSongsActivity.this.isFinishing()) {
                AppMsg.makeText(this, R.string.song_not_removed_from_favs, AppMsg.STYLE_ALERT).show();
            }
        }

        pole = "";
        for(int i=0; i<mojeArray.size(); i++){
            if(i<mojeArray.size()-1){
                pole = pole + mojeArray.get(i)+",";
            } else {
                pole = pole + mojeArray.get(i);
            }
        }

        posliOblibenouNaServer(pole, false);

    }

    /**
     * Binds grid cells straight to the activity's lists; the count and the data come from the
     * family chosen by coUkazat, so getCount and getView must use the same branch.
     */
    public class GridAdapter extends BaseAdapter {
        private Context mContext;

        public GridAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {

            if(coUkazat == 0){
                return songyCovers.size();
            } else if(coUkazat == 1) {
                return albaCovers.size();
            } else if(coUkazat == 2) {
                return umelciPictures.size();
            } else {
                return songyCoversOblibene.size();
            }

        }

        /**
         * Null item and zero id are returned because clicks are resolved by position alone in
         * udelejGridView.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // inflates or reuses a grid cell for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent){

            // Only a new cell is sized and padded: it is square at half the screen width, e.g. 540
            // by 540 px on a 1080 px screen, giving two columns, with 18 px padding on each side.
            // Recycled cells already have these settings, and only their content is rebound below.
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                View grid;
                grid = new View(mContext);
                convertView = getLayoutInflater().inflate(R.layout.topsongs_column, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(width/2, width/2));

                int strankovani_vhled = (18);
                convertView.setPadding(strankovani_vhled, strankovani_vhled, strankovani_vhled, strankovani_vhled);

            }

            ImageView obrazek = (ImageView) convertView.findViewById(R.id.imageInTopGrid);
            TextView prvniLabel = (TextView) convertView.findViewById(R.id.prvniLabelTop);
            TextView druhyLabel = (TextView) convertView.findViewById(R.id.druhyLabelTop);
            obrazek.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Each branch reads position from lists of one family, so those lists must all be at
            // least as long as getCount reports.
            if(coUkazat == 0){
                // IMAGE
                String sourceObr = songyCovers.get(position);
                imageLoader.displayImage(sourceObr, obrazek, options);

                //LABELS
                prvniLabel.setText(songyNames.get(position));
                druhyLabel.setText(songyArtists.get(position));

            } else if(coUkazat == 1){
                // IMAGE
                String sourceObr = albaCovers.get(position);
                imageLoader.displayImage(sourceObr, obrazek, options);
                // LABELS
                prvniLabel.setText(albaNames.get(position));
                druhyLabel.setText(albaArtists.get(position));
            } else if(coUkazat == 2){
                // IMAGE
                String sourceObr = umelciPictures.get(position);
                imageLoader.displayImage(sourceObr, obrazek, options);
                // LABELS
                prvniLabel.setText(umelciNames.get(position));
                // Artists have no second line, so the label is cleared to avoid showing text left
                // over from a recycled cell.
                druhyLabel.setText("");
            } else {
                // IMAGE
                String sourceObr = songyCoversOblibene.get(position);
                imageLoader.displayImage(sourceObr, obrazek, options);
                // LABELS
                prvniLabel.setText(songyNamesOblibene.get(position));
                druhyLabel.setText(songyArtistsOblibene.get(position));
            }

            return convertView;
        }
    }

    /**
     * Playlist additions from this screen always go through as not paid.
     */
    public void pridejDoPlaylistu(String cisloskladby, String albumId){

        pridejSong(cisloskladby, false, albumId);

    }

    /**
     * Shows a sticky message unless the activity is finishing, since many callers run from network
     * callbacks that may arrive after the screen closes. Tapping the message dismisses it.
     */
    public void hlaska(String co,AppMsg.Style jaka){

        if(!isFinishing()){
            AppMsg hlaska = AppMsg.makeText(this, co, jaka, R.layout.appmsg_sticky_layout);
            hlaska.getView().setOnClickListener(new CancelAppMsg(hlaska));
            hlaska.show();
        }

    }

    /**
     * Click handler that clears every queued AppMsg, not only the one tapped.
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
     * Requires a stored bar login; without one only the not-in-a-bar notice appears. The request
     * carries the login mail, the stored server password, the device id, the paid flag as "544" or
     * "0", the song id and the default locale string (for example "en_US"). The server's text in
     * "r" is shown with a style taken from "type": 2 is confirm, 3 or a missing type is alert, any
     * other value is info.
     */
    public void pridejSong(String id, boolean placeny, String albumId){

        if (mojePref.getString("prihlaseniMail", "zadnybar").equals("zadnybar")){
            hlaska(getString(R.string.hlaska_nejsi_bar),AppMsg.STYLE_CONFIRM);
        } else {

            String mojeId = mojePref.getString("mojeID", "0");

            String placenyszto = "0";
            if(placeny){
                placenyszto = "544";
            } else {
                placenyszto = "0";
            }

            AndroidNetworking.post(mojePref.getString("api_endpoint","")+"pA")
                    .addBodyParameter("mail", mojePref.getString("prihlaseniMail", "zadnybar"))
                    .addBodyParameter("heslo", mojePref.getString("prihlaseniHeslo", "zadnybar"))
                    .addBodyParameter("idbb", mojeId)
                    .addBodyParameter("placeny", placenyszto)
                    .addBodyParameter("id", id)
                    .addBodyParameter("lang", ""+Locale.getDefault().toString())
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // hlaska
                            // kdyz uspech, zobraz ze jsi to pridal a co je na rade
                            String hlaskaNaPresent = response.optString("r","");
                            int type = response.optInt("type", 3);

                            AppMsg.Style sem = AppMsg.STYLE_INFO;
                            if(type == 2){
                                sem = AppMsg.STYLE_CONFIRM;
                            } else if(type == 3){
                                sem = AppMsg.STYLE_ALERT;
                            }

                            hlaska(hlaskaNaPresent, sem);
                        }
                        @Override
                        public void onError(ANError anError) {
                            hlaska(getString(R.string.problem_internet),AppMsg.STYLE_ALERT);
                        }
                    });
        }
    }

    /**
     * Adds a refresh icon centred where the spinner sits. Clicking it removes the icon first, so
     * repeated failures do not stack icons, and then restarts the top-songs download.
     */
    public void pridejButtonNaObnoveni(){

        if(isFinishing()){
            return;
        }

        ImageView buttonk = new ImageView(this);
        buttonk.setImageResource(R.drawable.ic_refresh);
        buttonk.setClickable(true);
        buttonk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutNaListView.removeView(v);
                stahniTop();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonk.setLayoutParams(params);
        layoutNaListView.addView(buttonk);

    }

} // KONEC CELE TRIDY
