/*
 * Lets the user choose which songs the app keeps as offline backups and saves that choice as one
 * preference string. The songs come from device music and from tracks downloaded into the app's
 * private files folder. onCreate reads the saved choice. Once storage permission is held, priprav
 * fills the parallel path and title lists, ticks the saved paths and asks the server for
 * downloadable folders. Row taps, the select-all menu item and folder downloads all change
 * checkedSongs, which ListAdapter draws as checkboxes. Leaving through back, home or backTapped
 * stores checkedSongs joined with ";,;,;" and finishes with RESULT_OK.
 */
package dk54.barbox;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;

import dk54.lib.SSLSocketOkHttp;

import java.io.File;
import java.io.IOException;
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

public class NastaveniOfflineSongu extends AppCompatActivity {

    /**
     * Rows are drawn by ListAdapter, whose getView ticks each box from checkedSongs rather than
     * from any stored view state.
     */
    ListView listview;
    BaseAdapter adapter;
    /**
     * Full path of every listed song; index i matches the title at index i of songyNazvy, and
     * every code path that adds to one list adds to the other in the same step.
     */
    List<String> songyCesty;
    List<String> songyNazvy;
    /**
     * Paths of the ticked songs; this list, not the checkbox views, is what gets saved and what
     * getView draws from.
     */
    List<String> checkedSongs;
    boolean vseOznaceno;
    boolean vseNeoznaceno;
    SharedPreferences mojePref;
    SharedPreferences.Editor editor;
    /**
     * Saved paths split out in onCreate and replaced by checkAllTapped; updateSongList ticks rows
     * whose path appears here.
     */
    List<String> poleSongyOffline;
    private Menu menu;
    /**
     * The server's "genres" array of folders, each with a "name" and a "tracks" array; it stays
     * null until stahniOfflineSlozky succeeds, and ukazAlertOffSlozky treats null as no
     * connection.
     */
    JSONArray offlineSongs;
    Button buttondownoff;
    ProgressDialog myDialogVkladani;
    /**
     * Tracks of the current folder download that have finished, failed or been skipped; reaching
     * the folder's track count re-enables the button.
     */
    int pocetOffStazeno;

    //TLS 1.2 to 4.1
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Only API 16 to 21 get the change; on other versions the builder comes back untouched.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                // A TLSv1.2 context with default key and trust managers supplies the socket
                // factory, which is wrapped by SSLSocketOkHttp before OkHttp uses it.
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new SSLSocketOkHttp(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // Specs are tried in this order: TLS 1.2 only, then the broader compatible set,
                // then plain connections for http URLs.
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

    private OkHttpClient getNormalHttpClient() {
        // 25 second connect and read limits, no automatic retry and no response cache; redirects
        // are followed, including switches between http and https.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(25000, TimeUnit.MILLISECONDS)
                .readTimeout(25000, TimeUnit.MILLISECONDS);
        builder = enableTls12OnPreLollipop(builder);
        return builder.build();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nastaveni_offline_songu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        OkHttpClient okHttpClient = getNormalHttpClient();
        // AndroidNetworking is set up globally with this client, so the later post and download
        // calls here use these settings.
        AndroidNetworking.initialize(getApplicationContext(),okHttpClient);
        overridePendingTransition(R.animator.leftright, R.animator.rightleft);
        buttondownoff = (Button) findViewById(R.id.buttonDownBBOff);

        vseOznaceno = false;
        vseNeoznaceno = false;
        pocetOffStazeno = 0;
        songyCesty = new ArrayList<String>();
        songyNazvy = new ArrayList<String>();
        checkedSongs = new ArrayList<String>();

        /* načítání offline songů */
        mojePref = PreferenceManager.getDefaultSharedPreferences(NastaveniOfflineSongu.this);
        editor = mojePref.edit();
        listview = (ListView) findViewById(R.id.seznamOfflineSongu);


        adapter = new ListAdapter(this);
        listview.setAdapter(adapter);

        // Entries are joined with ";,;,;", e.g. "/a.mp3;,;,;/b.mp3" splits into two paths.
        String stringSongyOffline = mojePref.getString("stringSongyOffline", "");
        String[] arrayKSongyOffline = TextUtils.split(stringSongyOffline, ";,;,;");
        // The stored choice is blanked right after reading; it is written again only by
        // checkAllTapped and zapamatujSongyPotomZpet.
        editor.putString("stringSongyOffline", "");
        editor.commit();
        editor.apply();
        // A fixed-size list that is only read with contains here and is replaced whole by
        // checkAllTapped.
        poleSongyOffline = Arrays.asList(arrayKSongyOffline);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CheckBox checkBoxOfflineSong = (CheckBox) view.findViewById(R.id.checkBoxOfflineSong);
                // performClick toggles the box first, so isChecked below already holds the new
                // state: a tick adds the row's path, an untick removes one copy of it.
                checkBoxOfflineSong.performClick();
                if (checkBoxOfflineSong.isChecked()) {
                    checkedSongs.add(songyCesty.get(position));
                    checkBoxOfflineSong.setChecked(true);
                } else if (!checkBoxOfflineSong.isChecked()) {
                    checkedSongs.remove(songyCesty.get(position));
                    checkBoxOfflineSong.setChecked(false);
                }
            }
        });

        // One spinner dialog is reused for every folder download; cancelling it only hides it, and
        // downloads keep running.
        myDialogVkladani = new ProgressDialog(NastaveniOfflineSongu.this);
        myDialogVkladani.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialogVkladani.setMessage(getString(R.string.bb_wait));
        myDialogVkladani.setCancelable(true);


        // Without permission a request is started instead, and priprav runs from
        // onRequestPermissionsResult once the permission is granted.
        if(isStoragePermissionGranted()){
            priprav();
        }

    }

    /**
     * Must run after the saved choice is loaded in onCreate, since updateSongList ticks rows from
     * poleSongyOffline.
     */
    public void priprav(){
        /* nastaveni this adapteru */
        updateSongList();
        stahniOfflineSlozky();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission result is checked, matching the single permission requested.
        // An interrupted request delivers no result and counts as refused.
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
            Log.v("perm","Permission: "+permissions[0]+ "was "+grantResults[0]);
            //resume tasks needing this permission
            priprav();
        }else {
            Log.v("perm","musis");

            //Uzivatel odmitl povoleni
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    NastaveniOfflineSongu.this);

            // Setting Dialog Title
            alertDialog.setTitle("Permission denied");

            // Setting Dialog Message
            alertDialog.setMessage("Backup songs are chosen from device storage. We need the permission to read it.");

            // On pressing OK button
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    // Asks again, and the answer comes back into this method, so the dialog
                    // repeats until the user grants permission or leaves.
                    isStoragePermissionGranted();
                }

            });

            // on pressing cancel button
            alertDialog.setNegativeButton(R.string.back,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaves through the normal save-and-finish path.
                            onBackPressed();
                        }
                    });

            // Showing Alert Message
            alertDialog.create().show();
        }
    }
    /**
     * Returns true only when storage can be used now; on API 23 and up without permission it sends
     * request code 1 and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("perm","Permission is granted");
                return true;
            } else {

                Log.v("perm","Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("perm","Permission is granted");
            return true;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nastaveni_offline_songu, menu);
        // Kept so checkAllTapped can read and swap the icon of item 0.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item reports itself handled by returning true, including ids not matched here.
        switch (item.getItemId()) {
            case  R.id.menu_plus :
                checkAllTapped(null);
                break;
            case  android.R.id.home :
                onBackPressed();
                break;
        }

        return true;
    }

    /**
     * Appends to songyCesty and songyNazvy without clearing them first, MediaStore songs before
     * downloaded files.
     */
    public void updateSongList(){
        ContentResolver cr = getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Only MediaStore rows flagged as music, ordered by title; DATA gives the path used as the
        // song's key and DISPLAY_NAME the shown name.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        Cursor cur = cr.query(uri, null, selection, null, sortOrder);
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    songyCesty.add(cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    songyNazvy.add(cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                }
            }
        }

        if (cur != null) {
            cur.close();
        }

        /* načti si ještě songy, co máš už stažené */
        String[] nazvySToServeru = TextUtils.split(mojePref.getString("offSongsFromServerNames", ""), ";,;,;");
        List<String> nazvySToServeruSeznam = Arrays.asList(nazvySToServeru);
        File filesDirectory = getFilesDir();

        // Only files whose name contains "bb_off_" are listed; one with no recorded pair is shown
        // as "Error".
        for (String f : filesDirectory.list()) {
            if (f.contains("bb_off_")) {
                Log.e("file",filesDirectory.toString() + "/" + f);
                songyCesty.add(filesDirectory.toString() + "/" + f);
                if(nazvySToServeruSeznam.contains(filesDirectory.toString() + "/" + f)){
                    int ukazatel = nazvySToServeruSeznam.indexOf(filesDirectory.toString() + "/" + f);
                    songyNazvy.add(nazvySToServeruSeznam.get(ukazatel + 1));
                } else{
                    songyNazvy.add("Error");
                }

            }
        }
        // Saved paths that are listed stay selected, whether or not their row is ever drawn.
        for (String cesta : songyCesty) if (poleSongyOffline.contains(cesta) && !checkedSongs.contains(cesta)) checkedSongs.add(cesta);

        adapter.notifyDataSetChanged();
    }

    /**
     * The current icon decides the action. With the plus icon every listed path is ticked and the
     * icon becomes the clear icon; otherwise the ticks stay cleared and the plus icon returns.
     * Either way the result is saved at once.
     */
    public void checkAllTapped(View view){
        checkedSongs.clear();
        // The drawables' constant states are compared, since the menu item stores no separate
        // select-all flag.
        if(menu.getItem(0).getIcon().getConstantState().equals(ContextCompat.getDrawable(NastaveniOfflineSongu.this, R.drawable.ic_action_plus).getConstantState())) {

            for (int i = 0; i < songyCesty.size(); i++) {
                checkedSongs.add(songyCesty.get(i));
            }
            menu.getItem(0).setIcon(ContextCompat.getDrawable(NastaveniOfflineSongu.this, R.drawable.ic_vymaz_djmod));
        }else {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(NastaveniOfflineSongu.this, R.drawable.ic_action_plus));

        }

        // Joins without a trailing separator: ["/a","/b"] becomes "/a;,;,;/b", and an empty list
        // becomes an empty string.
        String string = "";
        for (int i = 0; i < checkedSongs.size(); i++) {
            if(i == checkedSongs.size() - 1){
                string += checkedSongs.get(i);
            }else{
                string += checkedSongs.get(i) + ";,;,;";
            }

        }

        editor.putString("stringSongyOffline", string);
        editor.commit();
        editor.apply();
        String[] arrayKSongyOffline = TextUtils.split(string, ";,;,;");
        // Kept in step with the string just saved.
        poleSongyOffline = Arrays.asList(arrayKSongyOffline);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; zapamatujSongyPotomZpet finishes the activity itself
        // after saving.
        overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
        zapamatujSongyPotomZpet();
    }

    public void backTapped(View view){
        zapamatujSongyPotomZpet();

    }

    /**
     * Uses the same join as checkAllTapped, then finishes with RESULT_OK and extra "result" set to
     * 1.
     */
    public void zapamatujSongyPotomZpet(){
        String string = "";
        for (int i = 0; i < checkedSongs.size(); i++) {
            if(i == checkedSongs.size() - 1){
                string += checkedSongs.get(i);
            }else{
                string += checkedSongs.get(i) + ";,;,;";
            }

        }

        Log.i("string", string);

        editor.putString("stringSongyOffline", string);
        editor.commit();
        editor.apply();

        Intent intent = new Intent();
         intent.putExtra("result", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void stahniOfflineSlozky(){
        // The endpoint base comes from preferences, and the device's display language is sent as
        // "jazyk".
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "getBBOffS")
                .addBodyParameter("jazyk", "" + Locale.getDefault().getDisplayLanguage())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without "genres" leaves offlineSongs as it was.
                            offlineSongs = response.getJSONArray("genres");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    public void ukazAlertOffSlozky(View view){
        if(offlineSongs == null){
            hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
            return;
        }
        List<String> labels = new ArrayList<String>();
        try {
            for (int i = 0; i < offlineSongs.length(); i++) {
                labels.add(offlineSongs.getJSONObject(i).getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The chosen index is passed on as the folder's position in offlineSongs, matching the
        // labels one to one when every folder has a name.
        String[] allLabels = labels.toArray(new String[offlineSongs.length()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_activity_nastaveni_offline_songu))
                .setItems(allLabels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        stahniJednotlivouOffSlozku(which);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Downloads every track of one folder into the private files folder. Tracks that are already
     * listed, or whose name would resolve outside that folder, are skipped. Each finish, failure
     * or skip is counted so the button and dialog come back after the last track.
     */
    public void stahniJednotlivouOffSlozku(int index){
        List<String> offUrl = new ArrayList<String>();
        List<String> offTitle = new ArrayList<String>();
        List<String> offName = new ArrayList<String>();
        try {
            String nazevSlozky = offlineSongs.getJSONObject(index).getString("name");
            JSONArray soubory = offlineSongs.getJSONObject(index).getJSONArray("tracks");
            for (int i = 0; i < soubory.length(); i++) {
                // All fields are read first, so a track is added to all three lists or to none.
                String url = soubory.getJSONObject(i).getString("url");
                String title = soubory.getJSONObject(i).getString("title") + ", " + soubory.getJSONObject(i).getString("artist");
                String name = soubory.getJSONObject(i).getString("name");
                offUrl.add(url);
                offTitle.add(title);
                offName.add(name);
            }
        } catch (JSONException e) {
            // A JSON error stops reading, so tracks before it are still downloaded and later ones
            // are dropped.
            e.printStackTrace();
        }

        // The button stays disabled until pocetOffStazeno reaches pocetOff.
        buttondownoff.setEnabled(false);
        pocetOffStazeno = 0;
        final int pocetOff = offUrl.size();
        myDialogVkladani.show();
        for (int i = 0; i < offUrl.size(); i++){
            // A track is skipped when its target path is already listed or when zustavaVeSlozce
            // rejects the server's name; a skip counts as done.
            if(!(songyCesty.contains(getFilesDir().toString() + "/" + offName.get(i)))
                    && zustavaVeSlozce(getFilesDir(), offName.get(i))){
                final String nazevSong = offName.get(i);
                final String showTitleSong = offTitle.get(i);
                final String folderPath = getFilesDir().toString() + "/";
                final String cesta = folderPath + nazevSong;

                // The server-given name becomes the file name inside the files folder.
                AndroidNetworking.download(offUrl.get(i),folderPath,nazevSong)
                        .setPriority(Priority.MEDIUM)
                        .setPercentageThresholdForCancelling(5)
                        .build()
                        .startDownload(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                songyCesty.add(getFilesDir().toString() + "/" + nazevSong);
                                songyNazvy.add(showTitleSong);
                                adapter.notifyDataSetChanged();
                                String[] nazvySToServeru = TextUtils.split(mojePref      .getString("offSongsFromServerNames", ""), ";,;,;");
                                List<String> nazvySToServeruSeznam = new ArrayList<String>(Arrays.asList(nazvySToServeru));
                                if(nazvySToServeruSeznam.contains(cesta)){
                                    int ukazatel = nazvySToServeruSeznam.indexOf(cesta);
                                    // The title at ukazatel + 1 is removed before the path at
                                    // ukazatel, so the first removal does not shift the second
                                    // index.
                                    nazvySToServeruSeznam.remove(ukazatel + 1);
                                    nazvySToServeruSeznam.remove(ukazatel);
                                }
                                editor.putString("offSongsFromServerNames", TextUtils.join(";,;,;", nazvySToServeruSeznam));
                                editor.commit();
                                editor.apply();
                                // A stored list of fewer than two entries cannot hold a full pair,
                                // so it is started empty; a lone leftover entry is dropped.
                                if(nazvySToServeru.length < 2){
                                    nazvySToServeruSeznam = new ArrayList<String>();
                                }
                                // The new pair goes at the end, so each path appears at most once,
                                // with its latest title.
                                nazvySToServeruSeznam.add(cesta);
                                nazvySToServeruSeznam.add(showTitleSong);
                                editor.putString("offSongsFromServerNames", TextUtils.join(";,;,;", nazvySToServeruSeznam));
                                editor.commit();
                                editor.apply();

                                // After the last track of the folder, the button returns and the
                                // dialog closes.
                                pocetOffStazeno++;
                                if(pocetOffStazeno == pocetOff){
                                    buttondownoff.setEnabled(true);
                                    myDialogVkladani.dismiss();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // A failed download closes the dialog with a notice. It still counts
                                // as done, so the button comes back once every track has finished.
                                myDialogVkladani.dismiss();
                                hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                                pocetOffStazeno++;
                                if(pocetOffStazeno == pocetOff){
                                    buttondownoff.setEnabled(true);
                                }
                            }
                        });
            }else{
                pocetOffStazeno++;
                if(pocetOffStazeno == pocetOff){
                    buttondownoff.setEnabled(true);
                    myDialogVkladani.dismiss();
                }
            }
        }
        // A folder with no readable track has nothing to wait for.
        if(pocetOff == 0){
            buttondownoff.setEnabled(true);
            myDialogVkladani.dismiss();
        }


    }


    /**
     * Both paths are resolved canonically, so ".." parts and links are followed before comparing.
     * For example, base "/d/files" with "../x" gives "/d/x", which lacks the "/d/files/" prefix
     * and is rejected. An IOException also rejects the name.
     */
    private boolean zustavaVeSlozce(File slozka, String nazev) {
        try {
            String zaklad = slozka.getCanonicalPath();
            String cil = new File(slozka, nazev).getCanonicalPath();
            // The appended separator keeps a sibling such as "/d/files2/x" from passing as inside
            // "/d/files".
            return cil.startsWith(zaklad + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Nothing is shown once the activity is finishing; a tap on the shown message cancels all
     * messages through CancelAppMsg.
     */
    public void hlaska(String hlaska, AppMsg.Style barva){
        if(!this.isFinishing()) {
            AppMsg appMsg = AppMsg.makeText(this, hlaska, barva, R.layout.appmsg_sticky_layout);
            appMsg.getView().setOnClickListener(new CancelAppMsg(appMsg));
            appMsg.show();
        }
    }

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
     * Rows are read only by position from the parallel lists, so getItem and getItemId just return
     * null and 0.
     */
    public class ListAdapter extends BaseAdapter {
        private Context mContext;

        public ListAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return songyCesty.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a row view for each song referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridView;

            // A recycled row is reused as is, so the checkbox and the text are both set again
            // below on every call.
            if (convertView == null) {
                gridView = new View(mContext);

                gridView = getLayoutInflater().inflate(R.layout.radka_offline_songy, parent, false);

            } else {
                gridView = convertView;
            }

            TextView nazevOfflineSong = (TextView) gridView.findViewById(R.id.nazevOfflineSong);
            CheckBox checkBoxOfflineSong = (CheckBox) gridView.findViewById(R.id.checkBoxOfflineSong);

            // The box follows checkedSongs, which holds the saved paths once the list is built
            // and every tap after that.
            if (checkedSongs.contains(songyCesty.get(position))) {
                checkBoxOfflineSong.setChecked(true);
            } else {
                checkBoxOfflineSong.setChecked(false);
            }
            nazevOfflineSong.setText(songyNazvy.get(position));
            return gridView;
        }
    }


}
