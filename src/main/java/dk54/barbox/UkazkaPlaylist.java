/*
 * Shows a read-only song list fetched from a server for the mail passed in the starting intent,
 * and lets the user add or remove any listed song from a favourites list. Four parallel lists hold
 * the songs, so index i in each describes one song; the network callbacks fill them, then the list
 * adapter and the detail dialog read them by position. onCreate sets up the shared
 * AndroidNetworking client, the image loader and the progress bar before it starts the first
 * request. Favourites are a comma-separated ID string in shared preferences that is only
 * overwritten after the server accepts the new value.
 */
package dk54.barbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

import dk54.lib.SSLSocketOkHttp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity screen; the list view, progress bar and refresh icon all live inside the
 * layoutPlaylistUkazka container.
 */
public class UkazkaPlaylist extends AppCompatActivity {

    SharedPreferences mojePref;
    /**
     * Screen width in pixels, read in onCreate; the song dialog is sized to 90% of it.
     */
    int width;
    ProgressBar progressBar;
    RelativeLayout layoutNaListView;

    /**
     * Parallel per-song lists: titles, artists, cover URLs and IDs. Every callback adds to all
     * four together, so they stay the same length and one position means one song.
     */
    List<String> nazevSongPlaylist;
    List<String> umelecSongPlaylist;
    List<String> coversSongPlaylist;
    List<String> idsSongPlaylist;

    DisplayImageOptions options;
    /**
     * Process-wide loader singleton; it can only display images after onCreate has initialised it.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Only on API levels 16 to 21 inclusive does this swap in a TLS 1.2 socket factory and
     * restrict connection specs. Other levels get the builder back untouched. Any exception is
     * logged and the builder is still returned, so the app keeps running.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments make the context use the platform's default key managers, trust
                // managers and random source.
                sc.init(null, null, null);
                client.sslSocketFactory(new SSLSocketOkHttp(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // OkHttp tries the specs in order: first the TLS 1.2-only modern spec, then
                // COMPATIBLE_TLS for servers with older settings, then CLEARTEXT so plain http
                // endpoints still connect.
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
     * Client for every request on this screen. It follows redirects, including between http and
     * https, does not retry failed connections and keeps no cache. Connecting and reading each
     * give up after 6 seconds.
     */
    private OkHttpClient getNormalHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(6000, TimeUnit.MILLISECONDS);

        return enableTls12OnPreLollipop(builder).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ukazka_playlist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        overridePendingTransition(R.animator.leftright, R.animator.rightleft);

        OkHttpClient okHttpClient = getNormalHttpClient();

        // Every AndroidNetworking.post below goes through this client, so this must run before
        // stahniPlaylist is first called.
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        layoutNaListView = (RelativeLayout) findViewById(R.id.layoutPlaylistUkazka);

        // The progress bar is built in code and centered in the list container. The network
        // methods show and hide it, and the refresh icon later takes the same center spot.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        layoutNaListView.addView(progressBar);

        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).build();
        // Default configuration; this must precede every displayImage call from the adapter and
        // the song dialog.
        ImageLoader.getInstance().init(config);

        // The noimage drawable is shown while a cover loads and when the URL is empty. RGB_565
        // stores 2 bytes per pixel and drops alpha, and decoded covers stay in memory for list
        // scrolling.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.noimage)
                .showImageForEmptyUri(R.drawable.noimage)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();

        nazevSongPlaylist = new ArrayList<>();
        umelecSongPlaylist = new ArrayList<>();
        coversSongPlaylist = new ArrayList<>();
        idsSongPlaylist = new ArrayList<>();

        progressBar.setVisibility(View.VISIBLE);

        // The "mail" extra is the only key sent to the server for the lookup; the refresh icon
        // reads it again from the same intent.
        String mail = getIntent().getExtras().getString("mail");
        stahniPlaylist(mail);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.coins, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through onBackPressed so it plays the same exit animation as the back
        // key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_vyber:
                ukazInfo();
                break;

        }

        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true;
    }

    /**
     * Info dialog about this screen; its OK listener is empty, so pressing OK only dismisses it.
     */
    public void ukazInfo() {
        AlertDialog.Builder alert = new AlertDialog.Builder(UkazkaPlaylist.this);
        alert.setTitle(R.string.alert_info_ukazka_title);
        alert.setMessage(R.string.alert_info_ukazka_mes);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.create();
        alert.show();
    }

    /**
     * Posts mail and ovladac=ANO to the "showFP" path. The base URL comes from the "api_endpoint"
     * preference, and an empty preference leaves just "showFP". The response decides whether the
     * list shows directly or falls back to a single song.
     */
    public void stahniPlaylist(final String mail) {

        progressBar.setVisibility(View.VISIBLE);

        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "showFP")
                .addBodyParameter("mail", mail)
                .addBodyParameter("ovladac", "ANO")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        JSONArray jsonArray = null;
                        // The default stands in when "onoff" is absent, so only an explicit
                        // "nejdeto" from the server takes the first branch.
                        String onoff = "jedeto";
                        try {
                            jsonArray = response.getJSONArray("playlistfull");
                            onoff = response.getString("onoff");
                            // Each array element must have id, title, artist and img. If one lacks
                            // a field, parsing stops there but the songs already added stay in the
                            // lists.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("id"), title = jsonObject.getString("title"),
                                        artist = jsonObject.getString("artist"), img = jsonObject.getString("img");
                                idsSongPlaylist.add(id);
                                nazevSongPlaylist.add(title);
                                umelecSongPlaylist.add(artist);
                                coversSongPlaylist.add(img);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // "nejdeto": the parsed songs are still listed, then the modal dialog
                        // appears, and its OK leaves the screen.
                        if (onoff.equals("nejdeto")) {
                            progressBar.setVisibility(View.GONE);
                            ukazPlaylist();
                            dialogNehrajeNic();
                        } else {
                            // An absent or empty array falls back to the single song from showRS.
                            // The progress bar stays visible until that request finishes.
                            if (jsonArray == null || jsonArray.length() == 0) {
                                ukazRadioSong(mail);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                ukazPlaylist();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // Any network or HTTP failure shows the alert and the refresh icon instead
                        // of a list.
                        chybaStahovani();
                    }
                });
    }

    /**
     * Posts only the mail to "showRS". The isFinishing guard stops a late callback from touching
     * views or starting requests for a closing activity.
     */
    public void ukazRadioSong(String mail) {

        if (isFinishing()) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "showRS")
                .addBodyParameter("mail", mail)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // This response is one song object rather than an array, so exactly one
                        // entry is added to each list, or none and the load error when a field is missing.
                        try {
                            String id = response.getString("id"), title = response.getString("title"),
                                    artist = response.getString("artist"), img = response.getString("img");
                            idsSongPlaylist.add(id);
                            nazevSongPlaylist.add(title);
                            umelecSongPlaylist.add(artist);
                            coversSongPlaylist.add(img);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed single-song response is reported like a network failure,
                            // with the alert and refresh icon.
                            chybaStahovani();
                            return;
                        }

                        progressBar.setVisibility(View.GONE);
                        ukazPlaylist();
                    }

                    @Override
                    public void onError(ANError anError) {
                        chybaStahovani();
                    }

                });
    }

    /**
     * Shared failure path: hides the progress bar, shows the sticky no-internet alert, then adds
     * the refresh icon.
     */
    public void chybaStahovani() {

        if (isFinishing()) {
            return;
        }

        progressBar.setVisibility(View.GONE);

        hlaska(getString(R.string.no_internet), AppMsg.STYLE_ALERT);

        pridejButtonNaObnoveni();
    }

    /**
     * setCancelable(false) means back or an outside tap cannot dismiss it; only OK closes it, and
     * OK also finishes the screen through onBackPressed.
     */
    public void dialogNehrajeNic() {

        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(R.string.alert_nehrajenic_title);

        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onBackPressed();
            }
        });

        dialogBuilder.create();
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * A new adapter is attached on each call and reads the shared lists live. A tap passes the row
     * position, which is the same index into all four lists.
     */
    public void ukazPlaylist() {

        ListView listView = (ListView) findViewById(R.id.playlistUkazka);
        listView.setAdapter(new ListAdapterPlaylist(UkazkaPlaylist.this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                dialogJestliChceUkazku(position);
            }
        });
    }

    /**
     * Detail dialog for one song at the given list position, with a favourite toggle and a close
     * button.
     */
    public void dialogJestliChceUkazku(final int position) {

        if (isFinishing()) {
            return;
        }

        final Dialog mySubDialog = new Dialog(UkazkaPlaylist.this, android.R.style.Theme_Dialog);
        mySubDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySubDialog.setContentView(R.layout.dialog_ukazka);

        TextView nazevSongTopSongu = (TextView) mySubDialog.findViewById(R.id.songNameTopSong);
        TextView umelecSkladbyTopSongu = (TextView) mySubDialog.findViewById(R.id.artistNameTopSongs);
        ImageView obrazekAlbaTopSongu = (ImageView) mySubDialog.findViewById(R.id.albumCoverTopSongs);
        Button btn = (Button) mySubDialog.findViewById(R.id.backButtonVyhledavani);
        final Button btnOblibene = (Button) mySubDialog.findViewById(R.id.addToFavouritesFromTopSongs);

        // The width is written into the window's current attributes object, so the dialog opens at
        // 90% of screen width. For example, 1080 px becomes 972.
        WindowManager.LayoutParams lp = mySubDialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.9);
        // The cover is a square of the same 90% size, so it fills the dialog's width.
        obrazekAlbaTopSongu.setLayoutParams(new RelativeLayout.LayoutParams((int) (width * 0.9), (int) (width * 0.9)));

        // The favourite state is read once when the dialog opens. The button text and its action
        // both follow this snapshot, and the dialog closes after one tap.
        final boolean jeVeFavs = jeSkladbaInFavs(idsSongPlaylist.get(position));
        if (jeVeFavs) {
            btnOblibene.setText(getString(R.string.remove_from_favs));
        }

        btnOblibene.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (jeVeFavs) {
                    odeberSongFromFavs(idsSongPlaylist.get(position));
                } else {
                    pridejSongDoOblibenych(idsSongPlaylist.get(position));
                }

                mySubDialog.cancel();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mySubDialog.cancel();
            }
        });

        nazevSongTopSongu.setText(nazevSongPlaylist.get(position));
        umelecSkladbyTopSongu.setText(umelecSongPlaylist.get(position));
        String cestaKobrazku = coversSongPlaylist.get(position);
        // The dialog asks for the big cover by adding a size query to the URL; list rows use the
        // URL unchanged.
        imageLoader.displayImage(cestaKobrazku + "?size=big", obrazekAlbaTopSongu, options);

        mySubDialog.show();
    }

    /**
     * With no favourites stored, the request carries just this ID. Otherwise, with "12,40" and ID
     * "7", the string "12,40,7" is sent; with ID "40", the duplicate message shows and nothing is
     * sent. The preference changes only in the success callback.
     */
    public void pridejSongDoOblibenych(String songID) {
        Log.e("pridavam song", songID);
        if (mojePref.getString("mojeOblibene", "").equals("")) {
            posliOblibenouNaServer(songID, true);
        } else {
            String songyString = mojePref.getString("mojeOblibene", "");
            List<String> mojeOblibene = Arrays.asList(songyString.split(","));
            boolean contains = mojeOblibene.contains(songID);
            if (!contains) {
                songyString = songyString + "," + songID;
                posliOblibenouNaServer(songyString, true);
            } else {
                hlaska(getString(R.string.song_f2), AppMsg.STYLE_CONFIRM);
            }
        }
    }

    /**
     * Matches whole split tokens, so with "12,40" stored, "40" is found but "4" is not.
     */
    public boolean jeSkladbaInFavs(String id) {
        if (mojePref.getString("mojeOblibene", "").equals("")) {
            return false;
        }
        String songyString = mojePref.getString("mojeOblibene", "");
        List<String> mojeOblibene = Arrays.asList(songyString.split(","));
        return mojeOblibene.contains(id);
    }

    public void odeberSongFromFavs(String id) {
        String songyString = mojePref.getString("mojeOblibene", "");
        // The copy is needed because the list from Arrays.asList has a fixed size, and remove on
        // it would throw UnsupportedOperationException.
        List<String> mojeOblibene = new ArrayList<>(Arrays.asList(songyString.split(",")));
        // Removes the first equal token: "12,40,7" minus "40" gives "12,7". If the ID is absent, a
        // message shows and the unchanged list is still sent.
        boolean contains = mojeOblibene.remove(id);
        if (!contains) {
            hlaska(getString(R.string.song_not_removed_from_favs), AppMsg.STYLE_CONFIRM);
        }
        posliOblibenouNaServer(TextUtils.join(",", mojeOblibene), false);
    }

    /**
     * Sends the whole new favourites string, not a single change, along with the "mojeID"
     * preference (default "0"). On success that string replaces the stored one, and pridani picks
     * the add or remove message.
     */
    public void posliOblibenouNaServer(final String songyString, final boolean pridani) {
        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "saveFavs")
                .addBodyParameter("idbb", mojePref.getString("mojeID", "0"))
                .addBodyParameter("songyString", songyString)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SharedPreferences.Editor mujedit = mojePref.edit();
                        mujedit.putString("mojeOblibene", songyString);
                        mujedit.commit();
                        mujedit.apply();
                        if (pridani) {
                            hlaska(getString(R.string.song_f1), AppMsg.STYLE_INFO);
                        } else {
                            hlaska(getString(R.string.song_removed_from_favs), AppMsg.STYLE_INFO);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the stored favourites stay as they were.
                        hlaska(getString(R.string.song_not_removed_from_favs), AppMsg.STYLE_CONFIRM);
                    }
                });
    }

    /**
     * Sticky message in the custom layout; tapping it dismisses it. The isFinishing guard stops it
     * from being shown on a closing activity.
     */
    public void hlaska(String text, AppMsg.Style style) {

        if (isFinishing()) {
            return;
        }

        AppMsg appMsg = AppMsg.makeText(UkazkaPlaylist.this, text, style, R.layout.appmsg_sticky_layout);
        appMsg.getView().setOnClickListener(new UkazkaPlaylist.CancelAppMsg(appMsg));
        appMsg.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse pair of the animations set in onCreate, so the screen slides back out.
        overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
    }

    /**
     * Centered refresh icon. A tap removes the icon and reruns stahniPlaylist with the same mail
     * extra, which shows the progress bar again.
     */
    public void pridejButtonNaObnoveni() {
        if (isFinishing()) {
            return;
        }

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ic_refresh);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layoutNaListView.removeView(v);
                String mail = getIntent().getExtras().getString("mail");
                stahniPlaylist(mail);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        layoutNaListView.addView(imageView);
    }

    /**
     * Tap listener for messages. Declared static, so it holds no reference to the activity.
     */
    static class CancelAppMsg implements View.OnClickListener {
        private final AppMsg mAppMsg;

        CancelAppMsg(AppMsg mAppMsg) {
            this.mAppMsg = mAppMsg;
        }

        public void onClick(View view) {
            // Cancels every queued or visible AppMsg, not only the one it was built with.
            AppMsg.cancelAll();
        }
    }

    /**
     * Inner class, so it reads the activity's lists directly. The row count comes from the titles
     * list and relies on the four lists having equal length.
     */
    public class ListAdapterPlaylist extends BaseAdapter {

        private Context mContext;

        public ListAdapterPlaylist(Context c) {
            mContext = c;
        }

        public int getCount() {
            return nazevSongPlaylist.size();
        }

        /**
         * No item objects or IDs are supplied; callers work by position instead, as the click
         * listener does.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View grid;

            // Inflates a row only when no recycled view is offered; a recycled row is reused as it
            // is.
            if (convertView == null) {
                grid = new View(mContext);
                LayoutInflater inflater = getLayoutInflater();
                grid = inflater.inflate(R.layout.playlist_column, parent, false);

            } else {
                grid = convertView;
            }

            TextView prvniLabel = (TextView) grid.findViewById(R.id.prvniLabelPlaylist);
            TextView druhyLabel = (TextView) grid.findViewById(R.id.druhyLabelPlaylist);
            ImageView obrazekPlaylist = (ImageView) grid.findViewById(R.id.playlistImage);
            TextView cislo = (TextView) grid.findViewById(R.id.cisloSongPlaylist);
            TextView yourSong = (TextView) grid.findViewById(R.id.yourSongPlaylist);
            TextView dolarLabel = (TextView) grid.findViewById(R.id.dolarLabelPlaylist);
            // These labels are cleared or hidden on every bind, because a recycled row may still
            // show values set elsewhere in the shared row layout.
            dolarLabel.setVisibility(View.GONE);
            yourSong.setText("");

            prvniLabel.setText(nazevSongPlaylist.get(position));
            druhyLabel.setText(umelecSongPlaylist.get(position));
            cislo.setText("");

            // List thumbnails load the cover URL unchanged, using the same placeholder and cache
            // options as the dialog.
            imageLoader.displayImage(coversSongPlaylist.get(position), obrazekPlaylist, options);

            return grid;

        }
    }
}
