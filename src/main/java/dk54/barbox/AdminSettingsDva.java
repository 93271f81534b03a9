/*
 * Loads and edits an admin's music rules over HTTP: song and artist bans, songs waiting for
 * approval, a white list, a song-repeat gap and banned countries. onCreate builds the shared
 * networking client and image loader. nactiData then starts four POST loaders in parallel, and
 * each one refills its set of index-aligned string lists. The lists are revealed only after
 * nactenoVse has counted all four answers. Every request sends the mail and heslo taken from the
 * launching intent. Edits are posted to the server and, on success, the affected list is fetched
 * again rather than patched locally.
 */
package dk54.barbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;
import com.loopj.android.http.RequestParams;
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

/**
 * The three list adapters read the outer list fields on each getCount and getView call. A loader
 * therefore only has to assign fresh lists and call notifyDataSetChanged. Within each family
 * (ban*, wait*, white*, songy*Search), index i in one list describes the same row as index i in
 * its siblings, and click handlers depend on that alignment.
 */
public class AdminSettingsDva extends AppCompatActivity {

    /**
     * Default shared preferences, read only for two base URLs: api_endpoint_stage for most calls,
     * and api_endpoint for the search and single-approval calls.
     */
    SharedPreferences mojePref;
    /**
     * Credentials read from the launching intent's extras and posted as the mail and heslo body
     * fields.
     */
    String mujMail, mojeHeslo;
    /**
     * The ban, waiting and white list views. Their click positions index straight into the
     * matching list family.
     */
    ListView listBan, listWait, listWhite;
    /**
     * The ban lists hold song bans first and artist bans after them. waitWhoAdded carries the
     * adder id that approval sends as idbb, and white lists carry a genre column that ban lists
     * lack.
     */
    List<String> banTitles, banIds, banArtists, waitTitles, waitIds, waitArtists, waitWhoAdded, waitGenres, whiteIds, whiteArtists, whiteTitles, whiteGenres;
    /**
     * Track search results for the ban dialog, filled by stahniVyhledavani. ListAdapterSearch
     * sizes itself by songyCoversSearch.
     */
    List<String> songyNamesSearch, songyIdsSearch, songyAlbumIdsSearch, songyAlbumsSearch, songyDurationsSearch, songyArtistsSearch, songyCoversSearch, songyArtistIdsSearch;
    /**
     * Container for the lists, and the shared host of the centered spinner and refresh icon.
     */
    RelativeLayout layoutNaListView;
    /**
     * The first three adapters are fixed for the activity's life. adapterSearch is replaced on
     * every search result.
     */
    BaseAdapter adapterBan, adapterWait, adapterWhite, adapterSearch;
    /**
     * Refresh icon, visible only after a loader fails. A tap reloads everything.
     */
    ImageView btnRef;
    ProgressBar progressBar;
    /**
     * Ban-search dialog, created by pridejBanSongAlert and read by zobrazListViewBanSongs, so a
     * search result needs the dialog to exist.
     */
    Dialog dialogBan;
    /**
     * Spinner shown while a track search runs. It is dismissed on both success and error.
     */
    ProgressDialog myDialog;

    /**
     * notRepeat mirrors the server's repeat setting shown on the button. zatimNacteno counts the
     * initial loaders that have finished (see nactenoVse).
     */
    int notRepeat, zatimNacteno;

    /**
     * Display options for search covers, built in onCreate before any search can run.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Forces TLS 1.2 on Android API 16 to 21, and returns the same builder so it can be chained.
     * On other versions the builder comes back untouched.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Both bounds are inclusive-exclusive as written: SDK 16 through 21 get the custom setup.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                // init with nulls uses the platform's default key managers, trust managers and
                // random source.
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                // The context's socket factory is wrapped in SSLSocketOkHttp before OkHttp
                // receives it.
                client.sslSocketFactory(new SSLSocketOkHttp(sc.getSocketFactory()));

                // The MODERN_TLS cipher set is limited to the TLS 1.2 protocol only.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // The TLS 1.2 spec is listed first, then the broader COMPATIBLE_TLS set. CLEARTEXT
                // is included so that plain http URLs are still permitted by OkHttp.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // Any failure is only logged, and the builder is still returned, so building the
                // client never throws from here.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        // The same builder instance is returned, so callers can keep chaining before build().
        return client;
    }

    /**
     * Client for all AndroidNetworking requests: redirects followed (including http/https
     * switches), no automatic retry, no response cache, and 8-second connect and read timeouts. A
     * stalled server therefore yields onError after about 8 s instead of a silent retry.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the toolbar, networking, image loading and views, then starts the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_admin_settings_dva);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        // Shows the toolbar's home arrow, which onOptionsItemSelected maps to back navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Slide-in animation. onBackPressed plays the reverse pair.
        overridePendingTransition(R.animator.leftright, R.animator.rightleft);
        setTitle(getString(R.string.nastaveni_dva_text));

        OkHttpClient okHttpClient = getNormalHttpClient();

        // AndroidNetworking is initialized with this client, so every post below uses its timeouts
        // and TLS setup.
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        // The global ImageLoader must be initialized before displayImage is used in
        // ListAdapterSearch.
        ImageLoader.getInstance().init(config);

        // Covers are cached in memory and on disc and decoded as RGB_565, which uses 2 bytes per
        // pixel instead of 4. The noimage drawable is shown while loading and for an empty URI.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showStubImage(R.drawable.noimage)
                .showImageForEmptyUri(R.drawable.noimage)
                .build();

        layoutNaListView = findViewById(R.id.hlavniLaySettingsDva);
        // The large spinner is added in code and centered over the list container. It stays
        // visible until nactenoVse reveals the lists or a loader fails.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        layoutNaListView.addView(progressBar);

        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        // Both strings go into every request.
        mujMail = getIntent().getExtras().getString("mailAdminPriPrihlaseni");
        mojeHeslo = getIntent().getExtras().getString("hesloAdminPriPrihlaseni");
        listBan = findViewById(R.id.listBanSongs);
        listWait = findViewById(R.id.listWaitingSongs);
        listWhite = findViewById(R.id.listWhiteList);
        // Cancelable spinner, so the user can back out of a slow search. The request itself keeps
        // running.
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setMessage(getString(R.string.loading_data));
        myDialog.setCancelable(true);

        // A tap on a ban row opens its action menu. The position indexes banTitles, banArtists and
        // banIds.
        listBan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                banSongyKliknul(position);
            }
        });

        // A tap on a waiting row opens the approve/erase menu for that index.
        listWait.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                ukazWaitingListAlert(position);
            }
        });

        // A tap on a white-list row offers erasing that entry.
        listWhite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                ukazWhiteListAlert(position);
            }
        });

        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The refresh icon reuses the spinner's centered layout params, so it appears in the same
        // spot. nactiData hides it again at once.
        btnRef = new ImageView(this);
        btnRef.setImageResource(R.drawable.ic_refresh);
        btnRef.setClickable(true);
        btnRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden before reloading so it cannot start a second parallel reload.
                btnRef.setVisibility(View.GONE);
                nactiData();
            }
        });

        btnRef.setLayoutParams(params);
        layoutNaListView.addView(btnRef);

        // Only starts the requests. The callbacks call notifyDataSetChanged on the adapters
        // assigned below, so those must be set before any response is handled.
        nactiData();

        // The second argument selects the list family: 0 is ban, 1 is waiting, 2 is white.
        adapterBan = new ListAdapterPlaylist(this, 0);
        listBan.setAdapter(adapterBan);

        adapterWait = new ListAdapterPlaylist(this, 1);
        listWait.setAdapter(adapterWait);

        adapterWhite = new ListAdapterPlaylist(this, 2);
        listWhite.setAdapter(adapterWhite);
    }

    /**
     * Resets the screen to its loading state and starts the four loaders. It is used on the first
     * load and from the refresh icon.
     */
    public void nactiData() {
        // Every list is replaced with an empty one first, so an adapter asked to draw before its
        // answer arrives sees zero rows instead of stale data.
        btnRef.setVisibility(View.GONE);
        banIds = new ArrayList<String>();
        banTitles = new ArrayList<String>();
        banArtists = new ArrayList<String>();
        waitIds = new ArrayList<String>();
        waitTitles = new ArrayList<String>();
        waitArtists = new ArrayList<String>();
        waitWhoAdded = new ArrayList<String>();
        waitGenres = new ArrayList<String>();
        whiteIds = new ArrayList<String>();
        whiteTitles = new ArrayList<String>();
        whiteArtists = new ArrayList<String>();
        whiteGenres = new ArrayList<String>();
        // The lists stay hidden until nactenoVse counts all four answers.
        listWhite.setVisibility(View.GONE);
        listWait.setVisibility(View.GONE);
        listBan.setVisibility(View.GONE);
        // The counter must go back to 0 here, or a reload would reveal the panel after the first
        // answer.
        notRepeat = 0;
        zatimNacteno = 0;

        ((Button) findViewById(R.id.buttonCekaniSonga)).setText("Loading..");
        progressBar.setVisibility(View.VISIBLE);
        // The four requests run in parallel, and they may answer in any order, because the counter
        // in nactenoVse does not care which one finishes first.
        zkontrolujWaitingList();
        stahniSongyBanList();
        stahniSongyWhiteList();
        prectiOpakovaniSkladby();
    }

    /**
     * Gate for the first load. Four loaders call this on success: waiting list, ban list, white
     * list and the repeat setting. The first three calls only raise the counter from 0 to 3, and
     * the fourth reveals the panel. So the lists appear only after all four have answered.
     * nactiData resets the counter to 0. Later calls, such as after a ban is removed, land
     * in the else branch and just show the same views again.
     */
    public void nactenoVse() {
        // If any loader fails it never calls this method. The counter then stops short and the
        // panel stays hidden until the refresh icon starts a full reload.
        if (zatimNacteno < 3) {
            zatimNacteno++;
        } else {
            listWhite.setVisibility(View.VISIBLE);
            listWait.setVisibility(View.VISIBLE);
            listBan.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linearLayout2)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linearLayout3)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linearLayout4)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linearLayout5)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textView6)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.buttonWhiteList)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.imageView)).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated leaves the toolbar with only the home arrow.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used on entry.
        overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow behaves like the back key, including the exit animation.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Every item is reported as handled, including unknown ids.
        return true;
    }

    /**
     * Fetches the songs waiting for approval and refills the wait lists. Besides the first load,
     * it runs after every waiting-list change to show the server's current state.
     */
    public void zkontrolujWaitingList() {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "showSForApprove")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Fresh lists are created before parsing. A JSON error part-way therefore
                        // leaves only the tracks read so far, and the old rows are not kept.
                        waitIds = new ArrayList<String>();
                        waitTitles = new ArrayList<String>();
                        waitArtists = new ArrayList<String>();
                        waitWhoAdded = new ArrayList<String>();
                        waitGenres = new ArrayList<String>();
                        try {
                            // A response without a tracks array throws here, which leaves all five
                            // lists empty.
                            JSONArray jsonArray = jsonObject.getJSONArray("tracks");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject soubor = jsonArray.getJSONObject(i);
                                waitIds.add(soubor.getString("id"));
                                waitTitles.add(soubor.getString("title"));
                                waitArtists.add(soubor.getString("artist"));
                                waitWhoAdded.add(soubor.getString("idkdopridal"));
                                waitGenres.add(soubor.getString("genre"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapterWait.notifyDataSetChanged();
                        // Re-enables taps that vymazJednuWait, povolJednuWait and the bulk actions
                        // disabled while their requests ran.
                        listWait.setEnabled(true);
                        // On the first load this counts toward the reveal. Later it only re-shows
                        // the already visible views.
                        nactenoVse();
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        // A failed load leaves the panel hidden and offers the refresh icon
                        // instead.
                        pridejButtonNaObnoveni();
                    }
                });

    }


    /**
     * Row adapter shared by the three lists. mjakyList picks which outer list family it reads.
     */
    public class ListAdapterPlaylist extends BaseAdapter {
        private Context mContext;
        private int mjakyList;

        public ListAdapterPlaylist(Context c, int list) {
            mContext = c;
            mjakyList = list;
        }

        /**
         * The row count comes from the id list of the chosen family. Titles and artists are
         * assumed to be at least as long.
         */
        public int getCount() {
            if (mjakyList == 0) {
                return banIds.size();
            } else if (mjakyList == 1) {
                return waitIds.size();
            } else {
                return whiteIds.size();
            }
        }

        /**
         * No item objects or ids are provided. Click handlers work from the position alone.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row when the ListView passes one, and inflates column_ban_wait
         * otherwise. Each call rewrites all three labels, so no text from the previous row's use
         * survives.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridView;
            if (convertView == null) {
                gridView = new View(mContext);
                gridView = getLayoutInflater().inflate(R.layout.column_ban_wait, parent, false);
            } else {
                gridView = convertView;
            }
            TextView textView1 = (TextView) gridView.findViewById(R.id.textPopisRadioGenre);
            TextView textView2 = (TextView) gridView.findViewById(R.id.labelDva);
            TextView textView3 = (TextView) gridView.findViewById(R.id.labelTri);

            // Ban rows have no genre, and the third label is cleared so a recycled row shows
            // nothing there.
            if (mjakyList == 0) {
                textView1.setText(banTitles.get(position));
                textView2.setText(banArtists.get(position));
                textView3.setText("");
            } else if (mjakyList == 1) {
                textView1.setText(waitTitles.get(position));
                textView2.setText(waitArtists.get(position));
                textView3.setText(waitGenres.get(position));
            } else {
                textView1.setText(whiteTitles.get(position));
                textView2.setText(whiteArtists.get(position));
                textView3.setText(whiteGenres.get(position));
            }


            return gridView;
        }

    }

    /**
     * Info dialog about the customer toggle, with a single OK that only closes it. Skipped while
     * the activity is finishing, since a dialog then has no window to attach to.
     */
    public void ukazCustomerPopisek(View w) {
        if (isFinishing()) { return; }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.customer_toggle);
        builder.setMessage(R.string.customer_message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }});
        builder.create();
        builder.show();

    }

    /**
     * Info dialog about genres, titled with the app name followed by the genres label.
     */
    public void infoGenre(View w) {
        if (isFinishing()) { return; }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name) + " " + getString(R.string.genres));
        builder.setMessage(R.string.genres_message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }});
        builder.create();
        builder.show();

    }

    /**
     * Removes one ban row. Song bans and artist bans go to different endpoints.
     */
    public void smazBanSong(int kliknuto) {
        String url = mojePref.getString("api_endpoint_stage", "") + "eraseBanS";
        // Artist bans are recognized by the placeholder text that stahniSongyBanList writes into
        // their artist column. If that resource text changes, both places still agree because they
        // read the same string.
        if (banArtists.get(kliknuto).equals(getString(R.string.all_songs_from_this_artist))) {
            url = mojePref.getString("api_endpoint_stage", "") + "eraseBanA";
        }

        // The id is the row's banIds entry, which is a song id or an artist id depending on the
        // endpoint chosen above.
        AndroidNetworking.post(url)
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", ""+banIds.get(kliknuto))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        hlaska(getString(R.string.remove_from_ban), AppMsg.STYLE_INFO);
                        // The ban list is fetched again instead of removing the row locally, so
                        // positions stay aligned with the server.
                        stahniSongyBanList();
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }

                });


    }

    /**
     * Removes one white-list entry by its whiteIds value. On success it shows a short OK message
     * and reloads the white list.
     */
    public void smazWhiteSong(int kliknuto) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "eraseWhiteS")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", ""+whiteIds.get(kliknuto))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        hlaska(getString(R.string.ok), AppMsg.STYLE_INFO);
                        stahniSongyWhiteList();
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }

                });
    }

    /**
     * Fetches song bans and artist bans and merges them into one list. Songs come first and
     * artists after. For example, 2 banned songs and 1 banned artist give 3 rows, and row 2 is the
     * artist with its name as the title.
     */
    public void stahniSongyBanList() {

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "showBanSWithA")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        banIds = new ArrayList<String>();
                        banTitles = new ArrayList<String>();
                        banArtists = new ArrayList<String>();
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("bansongs");
                            // Both arrays are read before either loop runs. A missing banartists
                            // key therefore throws before any song is added, and the ban list
                            // shows empty.
                            JSONArray jsonArray2 = jsonObject.getJSONArray("banartists");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject soubor = jsonArray.getJSONObject(i);
                                banTitles.add(soubor.getString("title"));
                                banIds.add(soubor.getString("id"));
                                banArtists.add(soubor.getString("artist"));
                            }
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject soubor2 = jsonArray2.getJSONObject(i);
                                banTitles.add(soubor2.getString("name"));
                                // Artist rows carry a fixed placeholder as their artist.
                                // smazBanSong relies on this text to choose the artist endpoint.
                                banArtists.add(getString(R.string.all_songs_from_this_artist));
                                banIds.add(soubor2.getString("id"));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.e("log_tag", "Error in http connection" + e.toString());
                        }
                        adapterBan.notifyDataSetChanged();
                        // Called even when parsing failed, so the first load can still finish with
                        // an empty ban list.
                        nactenoVse();
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        pridejButtonNaObnoveni();
                    }

                });
    }

    /**
     * Fetches the white list and refills the four white lists in the same index-aligned way as the
     * other loaders.
     */
    public void stahniSongyWhiteList() {
        RequestParams params = new RequestParams();
        params.put("mail", mujMail);
        params.put("json", "1");

        // Only mail and heslo are posted. The params object above is not attached to this request.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "showWhiteSWithA")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // New lists are created before parsing, so a failed or partial parse never
                        // mixes old and new rows.
                        whiteIds = new ArrayList<String>();
                        whiteTitles = new ArrayList<String>();
                        whiteArtists = new ArrayList<String>();
                        whiteGenres = new ArrayList<String>();
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("whitesongs");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject soubor = jsonArray.getJSONObject(i);
                                whiteTitles.add(soubor.getString("title"));
                                whiteIds.add(soubor.getString("id"));
                                whiteArtists.add(soubor.getString("artist"));
                                whiteGenres.add(soubor.getString("genre"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.e("log_tag", "Error in http connection" + e.toString());
                        }
                        adapterWhite.notifyDataSetChanged();
                        // Counts toward the first reveal. It also runs after a white-list edit or
                        // an approval sent with towlist set to 1.
                        nactenoVse();
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        pridejButtonNaObnoveni();
                    }
                });
    }

    /**
     * Action menu for a ban row, titled "title, artist". Only the first entry of
     * admin_settings_ban triggers removal; any other choice just closes the menu.
     */
    public void banSongyKliknul(int kliknuto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(banTitles.get(kliknuto) + ", " + banArtists.get(kliknuto))
                .setItems(R.array.admin_settings_ban, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                smazBanSong(kliknuto);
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
     * Explains the ban list. Its second button opens the track search for adding a new ban.
     */
    public void banSongyKliknulInfo(View w) {
        if (isFinishing()) { return; }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ban_list);
        builder.setMessage(R.string.ban_message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }});
        builder.setNegativeButton(R.string.add_new_ban, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pridejBanSongAlert();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Click handler for a sticky message. A tap cancels every AppMsg currently shown or queued,
     * not only the one tapped.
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
     * Shows a sticky AppMsg in the given style. A tap on it dismisses all messages. Nothing is
     * shown once the activity is finishing.
     */
    public void hlaska(String text, AppMsg.Style styl) {
        if (!isFinishing()) {
            AppMsg appMsg = AppMsg.makeText(this, text, styl, R.layout.appmsg_sticky_layout);
            appMsg.getView().setOnClickListener(new AdminSettingsDva.CancelAppMsg(appMsg));
            appMsg.show();
        }

    }

    /**
     * Failure path of the loaders: it hides the spinner and shows the refresh icon, which calls
     * nactiData to retry all four loads.
     */
    public void pridejButtonNaObnoveni() {
        if (isFinishing()) { return; }
        progressBar.setVisibility(View.GONE);
        btnRef.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a track to the ban list by its search-result id, then reloads the ban list. The search
     * dialog is not closed here.
     */
    public void pridejBanSong(String id) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "newSBan")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        hlaska(getString(R.string.add_to_ban), AppMsg.STYLE_INFO);
                        stahniSongyBanList();
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }

                });


    }

    /**
     * Attaches fresh search results to the list inside dialogBan. A tap on a result bans that
     * track, using the index into songyIdsSearch.
     */
    public void zobrazListViewBanSongs() {
        if (isFinishing()) { return; }
        // dialogBan must already exist, because it is created by pridejBanSongAlert before any
        // search can run.
        ListView listView = (ListView) dialogBan.findViewById(R.id.vyhledavaniListViewBanAndim);
        adapterSearch = new ListAdapterSearch(this);
        listView.setAdapter(adapterSearch);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                pridejBanSong(songyIdsSearch.get(position));
            }
        });
    }

    /**
     * Row adapter for the ban-search results. It shows the track name and artist with the cover
     * loaded asynchronously.
     */
    public class ListAdapterSearch extends BaseAdapter {
        private Context mContext;


        public ListAdapterSearch(Context c) {
            mContext = c;
        }

        public int getCount() {
            // The count comes from songyCoversSearch, which stahniVyhledavani fills last for each
            // track. A track that fails parsing adds to no list, so the lists stay the same
            // length.
            return songyCoversSearch.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View gridView;
            if (convertView == null) {
                gridView = new View(mContext);
                gridView = getLayoutInflater().inflate(R.layout.vyhledavani_column, parent, false);
            } else {
                gridView = convertView;
            }
            TextView prvniText = (TextView) gridView.findViewById(R.id.prvniLabelVyhledavani);
            TextView druhyText = (TextView) gridView.findViewById(R.id.druhyLabelVyhledavani);
            ImageView imageView = (ImageView) gridView.findViewById(R.id.vyhledavaniImage);
            prvniText.setText(songyNamesSearch.get(position));
            druhyText.setText(songyArtistsSearch.get(position));
            // Loads the cover URL with the shared options. The noimage drawable shows until the
            // image arrives or when the URI is empty.
            imageLoader.displayImage(songyCoversSearch.get(position), imageView, options);


            return gridView;
        }

    }

    /**
     * Clears every search list before asking the server, so the new adapter never shows results
     * from an earlier query.
     */
    public void nactiVyhledavaniBan(String dotaz) {
        songyNamesSearch = new ArrayList<String>();
        songyIdsSearch = new ArrayList<String>();
        songyAlbumIdsSearch = new ArrayList<String>();
        songyArtistsSearch = new ArrayList<String>();
        songyAlbumsSearch = new ArrayList<String>();
        songyCoversSearch = new ArrayList<String>();
        songyDurationsSearch = new ArrayList<String>();

        songyArtistIdsSearch = new ArrayList<String>();

        try {
            stahniVyhledavani(dotaz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog-themed window without a title. It holds a search field and a result list;
     * submitting the field runs a track search.
     */
    public void pridejBanSongAlert() {
        if (isFinishing()) { return; }
        dialogBan = new Dialog(this, android.R.style.Theme_Dialog);
        dialogBan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBan.setContentView(R.layout.vyhledavani_ban_songs);
        EditText text = (EditText) dialogBan.findViewById(R.id.editTextVyhledavaniBan);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action runs a query. Other actions return false, so
                // the field keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Spaces become plus signs before sending, for example "red hot" becomes
                    // "red+hot".
                    String dotaz = v.getText().toString().replace(" ", "+");
                    nactiVyhledavaniBan(dotaz);
                    return true;
                }
                return false;
            }
        });
        dialogBan.show();

    }

    /**
     * Search goes to the api_endpoint base, not the stage base used by the other calls, with idbb
     * fixed at "0". The loading dialog is closed when the answer or an error arrives.
     */
    public void stahniVyhledavani(String dotaz) throws JSONException {
        // The spinner appears before the request, and both callbacks dismiss it.
        myDialog.show();
        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "getSearch")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("q", dotaz)
                .addBodyParameter("idbb", "0")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // If tracks is missing, jsonArray stays null and the loop condition skips
                        // all parsing. An empty result list is then shown.
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = jsonObject.getJSONArray("tracks");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

                            try {
                                JSONObject soubor = jsonArray.getJSONObject(i);
                                // Every field is read before any list grows, so a track missing
                                // one is skipped whole and the lists stay aligned.
                                String title = soubor.getString("title"), id = soubor.getString("id"), albumId = soubor.getString("album_id"),
                                        artistId = soubor.getString("artist_id"), artist = soubor.getString("artist"),
                                        duration = soubor.getString("duration"), img = soubor.getString("img");

                                songyNamesSearch.add(title);
                                songyIdsSearch.add(id);
                                songyAlbumIdsSearch.add(albumId);
                                songyArtistIdsSearch.add(artistId);
                                songyArtistsSearch.add(artist);
                                songyDurationsSearch.add(duration);
                                songyCoversSearch.add(img);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter is built even for zero results, which clears the list left
                        // by the previous search.
                        zobrazListViewBanSongs();
                        myDialog.dismiss();
                    }

                    @Override
                    public void onError(ANError anError) {
                        myDialog.dismiss();
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }

                });


    }

    /**
     * Info dialog for the waiting list, with a single OK that only closes it.
     */
    public void infoWaiting(View w) {
        if (isFinishing()) { return; }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.waiting_list);
        builder.setMessage(R.string.waiting_message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }});
        builder.create();
        builder.show();
    }

    /**
     * Info dialog for the white list, with a single OK that only closes it.
     */
    public void whiteListKliknul(View w) {
        if (isFinishing()) { return; }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.white_nadpis);
        builder.setMessage(R.string.white_popis);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }});
        builder.create();
        builder.show();

    }

    /**
     * Dialog for one white-list row, titled "title, artist". The positive button only closes it;
     * the negative one erases the entry.
     */
    public void ukazWhiteListAlert(int kliknuto) {
        if (isFinishing()) { return; }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(whiteTitles.get(kliknuto) + ", " + whiteArtists.get(kliknuto));
        builder.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }});
        builder.setNegativeButton(R.string.erase, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                smazWhiteSong(kliknuto);
            }
        });
        builder.create();
        builder.show();

    }

    /**
     * Action menu for a waiting row. Choice 0 approves it, 1 approves it and also sets towlist to
     * 1, 2 erases it, 3 approves the whole list, and 4 erases the whole list. Any other index does
     * nothing.
     */
    public void ukazWaitingListAlert(int kliknuto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(waitTitles.get(kliknuto) + ", " + waitArtists.get(kliknuto))
                .setItems(R.array.admin_settings_wait, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                povolJednuWait(kliknuto, "0");
                                break;
                            case 1:
                                povolJednuWait(kliknuto, "1");
                                break;
                            case 2:
                                vymazJednuWait(kliknuto);
                                break;
                            case 3:
                                povolVseWait();
                                break;
                            case 4:
                                vymazCelyWait();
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
     * Erases one waiting song on the server. The list stays disabled until the reload in
     * zkontrolujWaitingList or an error re-enables it, so a second tap cannot act on a shifted
     * index.
     */
    public void vymazJednuWait(int kliknuto) {
        listWait.setEnabled(false);

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "eraseWaitingS")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", "" + waitIds.get(kliknuto))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // No explicit enable is needed here, because the reload's success sets
                        // listWait enabled again.
                        zkontrolujWaitingList();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the list is re-enabled with no message, and the row stays in
                        // place.
                        listWait.setEnabled(true);
                    }

                });
    }

    /**
     * Approves one waiting song through the api_endpoint base. vzdy is sent as towlist: "1" also
     * refreshes the white list after approval.
     */
    public void povolJednuWait(int kliknuto, String vzdy) {
        // An index beyond the current wait lists sends nothing and leaves the list enabled.
        if (kliknuto >= waitIds.size()) {
            return; }
        listWait.setEnabled(false);

        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "pA")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", waitIds.get(kliknuto))
                .addBodyParameter("idbb", waitWhoAdded.get(kliknuto))
                .addBodyParameter("jeOdAdmina", "1")
                .addBodyParameter("placeny", "0")
                .addBodyParameter("lang", "" + Locale.getDefault().toString())
                .addBodyParameter("towlist", vzdy)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // After approval the same index is erased from the waiting list, and that
                        // erase triggers the waiting-list reload.
                        vymazJednuWait(kliknuto);
                        if (vzdy.equals("1")) {
                            stahniSongyWhiteList();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure nothing else changes, and the row can be tried again.
                        listWait.setEnabled(true);
                    }

                });


    }

    /**
     * Approves every waiting song in one request, then wipes the waiting list. The songs and their
     * adders are sent as two comma-joined strings whose items pair by position: ids 12,15 with
     * adders 3,7 mean song 12 from adder 3 and song 15 from adder 7.
     */
    public void povolVseWait() {
        listWait.setEnabled(false);

        // The joined strings come from the lists as they are at tap time. An empty list sends an
        // empty string.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "addWholePAsync")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("mojeids", TextUtils.join(",", waitWhoAdded.toArray()))
                .addBodyParameter("placeny", "0")
                .addBodyParameter("jeOdAdmina", "1")
                .addBodyParameter("id", TextUtils.join(",", waitIds.toArray()))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The waiting list is wiped only once the server has taken the approved
                        // songs.
                        vymazCelyWait();
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        listWait.setEnabled(true);
                    }

                });
    }

    /**
     * Erases the whole waiting list on the server and, on success, reloads it, which normally
     * shows an empty list.
     */
    public void vymazCelyWait() {
        listWait.setEnabled(false);

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "eraseWholeWaiting")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The reload is started first; setEnabled here unlocks the list right away
                        // instead of waiting for the reload's answer.
                        zkontrolujWaitingList();
                        listWait.setEnabled(true);
                    }

                    @Override
                    public void onError(ANError anError) {
                        listWait.setEnabled(true);
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }

                });
    }

    /**
     * Confirmation for country bans. Its positive button fetches the current bans and opens the
     * country chooser.
     */
    public void banZemeKliknul(View w) {
        if (isFinishing()) { return; }

        String zprava = getString(R.string.ban_zeme_alert_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ban_zeme_button));
        builder.setMessage(zprava);

        builder.setPositiveButton(getString(R.string.ban_zeme_alert_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ukazBanyZeme();
            }
        });
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        });

        builder.create();
        builder.show();
    }

    //Opakovani pisnicek
    public void cekaniSongKliknul(View w) {
        // The displayed choices. The first entry is a string resource and the rest are counts. The
        // chosen position, not its label, is passed on and mapped to a value.
        String[] options = {getString(R.string.okamzite), "1", "2", "3", "5", "7", "10", "15"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.nadpis_opakovani))
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        nastavOpakovaniSkladby(which);
                    }
                });
        builder.create();
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Turns a menu position into the value sent as notrepeat. Positions 0 to 3 pass through
     * unchanged; 4 becomes 5, 5 becomes 7, 6 becomes 10 and 7 becomes 15. For example, tapping
     * "10" (position 6) sends 10.
     */
    public void nastavOpakovaniSkladby(int nastavKolik) {
        if (nastavKolik == 4) {
            nastavKolik = 5;
        } else if (nastavKolik == 5) {
            nastavKolik = 7;
        } else if (nastavKolik == 6) {
            nastavKolik = 10;
        } else if (nastavKolik == 7) {
            nastavKolik = 15;
        }

        // An effectively final copy is needed inside the callback, because nastavKolik is
        // reassigned above.
        final int pocetfinal = nastavKolik;
        
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "changeNotRepeat")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("notrepeat", ""+nastavKolik)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The local value and the button label change only after the server
                        // accepts the new setting.
                        notRepeat = pocetfinal;
                        ((Button) findViewById(R.id.buttonCekaniSonga)).setText(String.format(getString(R.string.pocet_opakovani), notRepeat));
                    }

                    // A failure is silent, and the button keeps showing the previous value.
                    @Override
                    public void onError(ANError anError) {
                    }

                });
    }

    /**
     * Reads the repeat setting and writes it on the button. This is the fourth loader that
     * nactenoVse waits for.
     */
    public void prectiOpakovaniSkladby() {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "showNotRepeat")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A missing or non-numeric notrepeat field reads as 0.
                        notRepeat = jsonObject.optInt("notrepeat",0);
                        ((Button) findViewById(R.id.buttonCekaniSonga)).setText(String.format(getString(R.string.pocet_opakovani), notRepeat));
                        nactenoVse();

                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        pridejButtonNaObnoveni();

                    }

                });
    }

    /**
     * Shows every country as a checkbox. Checked means not banned, as prepared by ukazBanyZeme.
     * nazvy_zeme and kody_zeme are parallel arrays, so which selects both the shown name and the
     * code sent.
     */
    public void ukazkaVsechZemi(boolean[] multichoice) {
        final String[] zeme = getResources().getStringArray(R.array.nazvy_zeme);
        final String[] kodyZeme = getResources().getStringArray(R.array.kody_zeme);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ban_zeme_button));
        builder.setMultiChoiceItems(zeme, multichoice, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Each tap is sent at once. Checking lifts the country's ban, and unchecking adds
                // one. Nothing is batched, and a failed request shows a message but leaves the
                // checkbox as tapped.
                if (isChecked) {
                    odeberBanZeme(kodyZeme[which]);
                } else {
                    pridejBanZeme(kodyZeme[which]);
                }
            }
        });
        builder.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }});
        builder.create();
        builder.show();

    }

    /**
     * Adds a ban for one country code. Success needs no action, since the checkbox already shows
     * the new state.
     */
    public void pridejBanZeme(String kod) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "newBanCountry")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", kod)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }

                });
    }

    /**
     * Info dialog using the hlaska_zeme_jedna message, with a single button that only closes it.
     */
    public void alertZeme() {
        if (isFinishing()) { return; }

        String zprava = getString(R.string.hlaska_zeme_jedna);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ban_zeme_button));
        builder.setMessage(zprava);

        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }});
        builder.create();
        builder.show();

    }

    /**
     * Removes the ban on one country code. Only a failure is reported.
     */
    public void odeberBanZeme(String kod) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "eraseBanCountry")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", kod)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }

                });
    }

    /**
     * Loads the banned country codes and opens the chooser with the matching checkboxes prepared.
     */
    public void ukazBanyZeme() {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "showBanCountry")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The server returns the banned codes as one comma-separated string in r.
                        String zeme = jsonObject.optString("r", "");
                        String[] odDb = zeme.split(",");
                        String[] nastaveneZeme = getResources().getStringArray(R.array.kody_zeme);

                        boolean[] multichoice = new boolean[nastaveneZeme.length];
                        // A code found in the server's list starts unchecked, and every other code
                        // starts checked. For example, if r is "X,Y" and kody_zeme holds X, Y and
                        // Z, the array is false, false, true.
                        for (int i = 0; i < nastaveneZeme.length; i++) {
                            // asList is built again for each code. That costs one linear scan of
                            // the server list per country.
                            if (Arrays.asList(odDb).contains(nastaveneZeme[i])) {
                                multichoice[i] = false;
                            } else {
                                multichoice[i] = true;
                            }
                        }

                        // The chooser opens only after this response, so a failure opens nothing.
                        ukazkaVsechZemi(multichoice);
                    }

                    @Override
                    public void onError(ANError anError) {
                    }

                });
    }
}
