/*
 * Lists the sections of custom playlists fetched from the server and opens the chosen one in
 * CustomPlaylistsActivity, passing on the mail, both mode flags and the section id. onCreate reads
 * the caller's extras, sets up the shared networking client and the list, then calls stahniSekce.
 * The answer to stahniSekce fills two parallel lists, which both the adapter and the click handler
 * read. A network failure hides the progress bar and shows a sticky alert.
 */
package dk54.barbox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sections of custom playlists: section "0" holds the venue's own playlists, the others come
 * from the server. A section opens CustomPlaylistsActivity. Guests arrive with "mailBaru" and the
 * venue modes, the admin with "mailAdminPriPrihlaseni" and "hesloAdminPriPrihlaseni".
 */
public class CustomPlaylistSections extends AppCompatActivity {

    SharedPreferences mojePref;
    String mujMail, mojeHeslo;
    boolean playlistMod, djMod;
    /**
     * Section names shown by the list, and the ids of the same sections, kept index for index. The
     * click handler relies on position n meaning the same section in both lists.
     */
    List<String> sekceNazvy = new ArrayList<>();
    List<String> sekceIds = new ArrayList<>();
    ArrayAdapter<String> adapter;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_playlist_sections);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        setTitle(R.string.title_activity_custom_playlist_sections);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        overridePendingTransition(R.animator.leftright, R.animator.rightleft);

        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Sets up the networking library's shared client with no automatic retry after a
        // connection failure and with 10-second connect and read timeouts. The builder passes
        // through CustomPlaylistsActivity.enableTls12OnPreLollipop, which returns the builder that
        // is then built.
        AndroidNetworking.initialize(getApplicationContext(), CustomPlaylistsActivity.enableTls12OnPreLollipop(
                new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)).build());

        Bundle extras = getIntent().getExtras();
        // Bundle.getString with a default falls back to the admin extra when "mailBaru" is
        // missing, so both guests and the admin end up with a mail. The password stays null for
        // guests.
        mujMail = extras.getString("mailBaru", extras.getString("mailAdminPriPrihlaseni"));
        mojeHeslo = extras.getString("hesloAdminPriPrihlaseni");
        playlistMod = extras.getBoolean("playlistModBool");
        djMod = extras.getBoolean("djModBool");

        progressBar = (ProgressBar) findViewById(R.id.sekceProgress);
        ListView listView = (ListView) findViewById(R.id.sekceList);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sekceNazvy);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(getApplicationContext(), CustomPlaylistsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.putExtra("mailBaru", mujMail);
                // The admin password goes along only while the stored "jsemAdmin" flag is "ANO". A
                // missing flag counts as "NE".
                if (mojePref.getString("jsemAdmin", "NE").equals("ANO"))
                    i.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
                i.putExtra("playlistModBool", playlistMod);
                i.putExtra("djModBool", djMod);
                // For example, a click on the third row sends sekceIds.get(2), which is the id
                // stored next to the third name.
                i.putExtra("idSection", sekceIds.get(position));
                startActivity(i);
            }
        });

        stahniSekce();
    }

    public void stahniSekce() {
        // Posts the mail to the "showCPSections" path of the stored "api_endpoint". When no
        // endpoint is stored, the path alone is used.
        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "showCPSections")
                .addBodyParameter("mail", mujMail)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        // Both lists are emptied before refilling, so a repeated call replaces the
                        // sections instead of appending duplicates.
                        sekceNazvy.clear();
                        sekceIds.clear();
                        try {
                            JSONArray sekce = response.getJSONArray("sections");
                            for (int i = 0; i < sekce.length(); i++) {
                                JSONObject n = sekce.getJSONObject(i);
                                // Both fields are read before either list grows, so an entry
                                // lacking "id" or "name" adds to neither list and the lists stay
                                // aligned. The JSONException then ends the loop and keeps the
                                // sections read before that entry.
                                String id = n.getString("id");
                                sekceNazvy.add(n.getString("name"));
                                sekceIds.add(id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse error, so the list shows whatever was read.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        hlaska(getString(R.string.no_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
    }

    public void hlaska(String zprava, AppMsg.Style styl) {
        // No message is shown once the activity is finishing, since its window is going away.
        if (isFinishing()) {
            return;
        }
        // Uses the sticky layout, with a click listener built around this same message.
        AppMsg appMsg = AppMsg.makeText(this, zprava, styl, R.layout.appmsg_sticky_layout);
        appMsg.getView().setOnClickListener(new CustomPlaylistsActivity.CancelAppMsg(appMsg));
        appMsg.show();
    }
}
