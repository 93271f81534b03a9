package dk54.barbox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Admin playlist screen: search, favourites and adding songs.
public class PlaylistAdminActivity extends AppCompatActivity {

    private String mujMail;
    private String mojeHeslo;

    BaseAdapter adapterSearch;

    List<String> songyIds;

    List<String> songyNamesSuggestions;
    List<String> songyArtistsSuggestions;
    List<String> songyIdsSuggestions;
    List<String> songyCoversSuggestions;
    List<String> songyAlbumIdsSuggestions;

    /**
     * Parallel lists: index i in every one of them describes the same track. Any add or remove
     * must touch all seven at the same position.
     */
    List<String> songyNamesSearch;
    List<String> songyArtistsSearch;
    List<String> songyIdsSearch;
    List<String> songyCoversSearch;
    List<String> songyAlbumIdsSearch;
    List<String> songyAlbumsSearch;
    List<String> songyArtistIdSearch;

    /**
     * Request counters. Each new request bumps them, and a response compares its own number
     * against them to find out whether it is still the latest.
     */
    int suggCislo = 0;
    int vyhledavaniCislo = 0;

    /**
     * True while the list shows favourites. Removing a favourite then also removes its row.
     */
    boolean koukamNaOblibene;

    /**
     * Set when a dialog was opened from the suggestions dropdown, so it can be reopened after the
     * dialog closes.
     */
    boolean ukazZpetSuggestions = false;

    /**
     * Album of the song in the last opened dialog, used by pridejCeleAlbum.
     */
    String albumIdCoHledam = "";

    ProgressBar progressBar;

    Drawable x;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    SharedPreferences mojePref;

    AutoCompleteTextView autoText;

    public void stahniVyhledavani(final boolean normalniHledani, String coHledat, final boolean jduZUkazatVice, final boolean jduPresAutora, final boolean jduPresAlbum, final int cisloDotazu, final boolean zkusitZnova) {

        // Leaving the favourites view, so removing a favourite will no longer edit the shown list.
        koukamNaOblibene = false;

        vyhledavaniCislo += 1;

        suggCislo += 1;
        progressBar.setVisibility(View.VISIBLE);


        // Fresh lists replace the old ones before the request, so an adapter built over the old
        // instances no longer sees the new data.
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

        String urlToUse = mojePref.getString("api_endpoint", "") + "getSearch";

        if (jduPresAutora) {
            urlToUse = mojePref.getString("api_endpoint", "") + "getWholeArtist";
        } else if (jduPresAlbum) {
            urlToUse = mojePref.getString("api_endpoint", "") + "getWholeAlbum";
        }

        AndroidNetworking.post(urlToUse)
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("idbb","0")
                .addBodyParameter((jduPresAlbum || jduPresAutora ? "id" : "q"), coHledat)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        JSONArray pole = null;

                        JSONObject tmp = null;

                        try {
                            pole = response.getJSONArray("tracks");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Without a "tracks" array nothing is shown and only the progress bar is
                        // hidden.
                        if (pole != null) {
                            for (int i = 0; i < pole.length(); i++) {
                                try {
                                    tmp = pole.getJSONObject(i);
                                    songyNamesSearch.add(tmp.getString("title"));
                                    songyIdsSearch.add(tmp.getString("id"));
                                    songyArtistsSearch.add(tmp.getString("artist"));
                                    songyArtistIdSearch.add(tmp.getString("artist_id"));
                                    songyAlbumIdsSearch.add(tmp.getString("album_id"));
                                    // The album name is not in the response. A placeholder keeps
                                    // this list the same length as the others.
                                    songyAlbumsSearch.add("--");
                                    songyCoversSearch.add(tmp.getString("img"));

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

                            // Results are shown only if no newer search started meanwhile. A
                            // caller passes the counter before this method bumps it. For example,
                            // a call with 4 raises the counter to 5, and 4 == 5 - 1 holds unless
                            // another search has since raised it to 6.
                            if (normalniHledani && cisloDotazu == (vyhledavaniCislo - 1)) {
                                zobrazListViewVyhledavani();
                            }
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(ANError anError) {
                        if (zkusitZnova) {
                            // The retry is made only once, since it passes false. It passes the
                            // current counter as its own request number, so the retried request is
                            // the one whose answer may be shown.
                            stahniVyhledavani(normalniHledani, coHledat, jduZUkazatVice, jduPresAutora, jduPresAlbum, vyhledavaniCislo, false);
                        } else {

                            hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);

                            progressBar.setVisibility(View.GONE);

                        }
                    }
                });
    }



    public void jdiNaPosliSong(View v) {
        Intent i = new Intent(getApplicationContext(), PosliSkladbu.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The typed search text goes along so the next screen can start from it.
        i.putExtra("text", autoText.getText().toString());
        startActivity(i);
    }

    public void zobrazListViewVyhledavani() {

        TextView textZadny = findViewById(R.id.textZadnyVysledekHledani);

        textZadny.setVisibility(View.GONE);

        if (songyNamesSearch.size() == 0) {
            hlaska(getString(R.string.no_results), AppMsg.STYLE_CONFIRM);

            // Views are touched only while the activity is not finishing.
            if (!PlaylistAdminActivity.this.isFinishing()) {
                textZadny.setVisibility(View.VISIBLE);
            }

        } else {

            if (PlaylistAdminActivity.this.isFinishing()) {
                return;
            }

            final ListView songyListView = (ListView) findViewById(R.id.vyhledavaniListView);

            // A new adapter is built over the current lists on every display.
            adapterSearch = new ListAdapterSearch(PlaylistAdminActivity.this);

            songyListView.setAdapter(adapterSearch);

            songyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                        long l) {

                    // Clicks on the list always refer to the search lists, never to the
                    // suggestions.
                    naJakyMistaSePridaSong(i, false);


                }
            });
        }
    }

    public void pridejCeleAlbum() {
        // This request uses the "api_endpoint_stage" preference, and its response is ignored
        // either way.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "pAA")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("ida", albumIdCoHledam)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                    @Override
                    public void onError(ANError anError) {}});
    }

    public void naJakyMistaSePridaSong(int cisloPozice, boolean isSkrzeSuggestions) {

        // The queue length comes from songyIds, so the dialog labels reflect its current size.
        chciPridatSong(cisloPozice, songyIds.size(), isSkrzeSuggestions);

    }

    public void chciPridatSong(final int pozice, int pocetSongu, boolean jsouZeSugg) {

        if (PlaylistAdminActivity.this.isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(PlaylistAdminActivity.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vyhledavani_admin);

        final TextView nazevSong = (TextView) dialog.findViewById(R.id.nazevSongDialogVyhledavani);
        final TextView nazevArtist = (TextView) dialog.findViewById(R.id.nazevArtistDialogVyhledavani);
        final ImageView obrazek = (ImageView) dialog.findViewById(R.id.obrazekDialogVyhledavani);
        final Button pridatButton = (Button) dialog.findViewById(R.id.pridatButtonVyhledavani);
        final Button cancelButton = (Button) dialog.findViewById(R.id.backButtonVyhledavani);
        final Button pridatOdebratFav = (Button) dialog.findViewById(R.id.pridatOdebratFavs);
        final Button pridatNahoru = (Button) dialog.findViewById(R.id.pridatNahoruVyhledavani);

        pridatNahoru.setVisibility(View.VISIBLE);

        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog takes 90% of the screen width. For example, 1080 px wide gives 972. In
        // landscape it takes half the height instead: 1920x1080 gives 540.
        int sirkaDialogu = (int) (size.x * 0.9);

        if (_getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            sirkaDialogu = size.y / 2;
        }

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = (sirkaDialogu);

        // The cover is a square as wide as the dialog.
        obrazek.setLayoutParams(new RelativeLayout.LayoutParams(sirkaDialogu, sirkaDialogu));

        final String songaidfinal;

        final String albumidfinal;

        final boolean infavs;

        final String songName;

        final String artistName;

        // Zde se rozhodnu, ze kterýho listu to beru.
        // Pokud normálně v listu budu klikat, tak to vždycky vezmu ze search listu.

        String obrCover = "";

        // The index refers to the suggestion lists when picked from the dropdown, and otherwise to
        // the search lists.
        if (jsouZeSugg) {

            songaidfinal = songyIdsSuggestions.get(pozice);

            albumidfinal = songyAlbumIdsSuggestions.get(pozice);

            songName = songyNamesSuggestions.get(pozice);

            artistName = songyArtistsSuggestions.get(pozice);

            obrCover = songyCoversSuggestions.get(pozice);

        } else {

            songaidfinal = songyIdsSearch.get(pozice);

            albumidfinal = songyAlbumIdsSearch.get(pozice);

            songName = songyNamesSearch.get(pozice);

            artistName = songyArtistsSearch.get(pozice);

            obrCover = songyCoversSearch.get(pozice);
        }

        // Stored in a field so pridejCeleAlbum adds the album of the song whose dialog was opened
        // last.
        albumIdCoHledam = albumidfinal;

        // Read once when the dialog opens. The favourites button adds or removes based on this
        // snapshot.
        infavs = jeSkladbaInFavs(songaidfinal);

        if (infavs) {
            pridatOdebratFav.setText(getString(R.string.remove_from_favs));
        }

        pridatOdebratFav.setOnClickListener(new View.OnClickListener() {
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

                pridejSong(songaidfinal, true, albumidfinal, true);

                dialog.cancel();

                // When the dialog was opened from the suggestions, the dropdown and keyboard are
                // brought back once, and the flag is cleared.
                if (ukazZpetSuggestions) {
                    ukazZpetSuggestions = false;
                    autoText.showDropDown();
                    otevriKlavesnici();
                }
            }
        });

        pridatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pridejSong(songaidfinal, false, albumidfinal, true);

                dialog.cancel();

                if (ukazZpetSuggestions) {
                    ukazZpetSuggestions = false;
                    autoText.showDropDown();
                    otevriKlavesnici();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                if (ukazZpetSuggestions) {
                    ukazZpetSuggestions = false;
                    autoText.showDropDown();
                    otevriKlavesnici();
                }
            }
        });

        Button pridatCel = (Button) dialog.findViewById(R.id.pridatCeleAlbum);

        pridatCel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pridejCeleAlbum();
                dialog.cancel();

            }
        });

        pridatNahoru.setText(getString(R.string.jump_over_my_songs));

        // With an empty queue the song plays at once, and jumping ahead has nothing to jump over.
        // A single queued song also disables the jump.
        if (pocetSongu == 0) {
            pridatButton.setText(R.string.play_now);
            pridatNahoru.setEnabled(false);
        } else {

            if (songyIds.size() == 1) {
                pridatNahoru.setEnabled(false);
            }

            pridatButton.setText(String.format(getString(R.string.veta2), pocetSongu));
        }

        nazevSong.setText(songName);
        nazevArtist.setText(artistName);

        imageLoader.displayImage(obrCover, obrazek, options);


        dialog.show();
    }

    public boolean jeSkladbaInFavs(String songid) {

        // "".split(",") yields one empty element, so an empty preference is handled here rather
        // than as a list.
        if (mojePref.getString("mojeOblibene", "").equals("")) {
            return false;
        }

        // Favourites are stored as one comma-separated string of song ids under "mojeOblibene".
        List<String> seznamOblibenychSongu = Arrays.asList(mojePref.getString("mojeOblibene", "").split(","));

        if (!seznamOblibenychSongu.contains(songid)) {
            return false;
        } else {
            return true;
        }

    }

    public void posliOblibenouNaServer(final String favoritesString, final boolean pridani) {

        AndroidNetworking.post( mojePref.getString("api_endpoint", "") + "saveFavs")
                .addBodyParameter("idbb", mojePref.getString("mojeID","0"))
                .addBodyParameter("songyString", favoritesString)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The local favourites string follows the server and is updated only on
                        // success, so a failed request leaves it untouched.
                        SharedPreferences.Editor editor = mojePref.edit();

                        editor.putString("mojeOblibene", favoritesString);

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
                    }});

    }

    public void odeberSongFromFavs(String songAid) {

        String prefString = mojePref.getString("mojeOblibene", "");
        // A mutable copy is needed because the list from Arrays.asList rejects remove.
        List<String> seznamOblibenychSongu = new ArrayList<>(Arrays.asList(prefString.split(",")));

         if (seznamOblibenychSongu.remove(songAid)) {

            // Rows are dropped from the shown list only in the favourites view. In a search view
            // the song stays listed.
            if (koukamNaOblibene) {

                int ktery = songyIdsSearch.indexOf(songAid);

                // The song may have been picked from the suggestions and not be in the shown list.
                if (ktery >= 0) {
                    songyNamesSearch.remove(ktery);
                    songyIdsSearch.remove(ktery);
                    songyAlbumIdsSearch.remove(ktery);
                    songyArtistsSearch.remove(ktery);
                    songyArtistIdSearch.remove(ktery);
                    songyAlbumsSearch.remove(ktery);
                    songyCoversSearch.remove(ktery);
                }

                if (adapterSearch != null) {
                    adapterSearch.notifyDataSetChanged();
                }

            }


        } else {
            hlaska(getString(R.string.song_not_removed_from_favs), AppMsg.STYLE_CONFIRM);
        }

        // The joined list is sent even when the id was not found, in which case it is unchanged.
        // The local preference is rewritten only after the server accepts it.
        posliOblibenouNaServer(TextUtils.join(",", seznamOblibenychSongu), false);
    }

    public void otevriKlavesnici() {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void zavriKlavesnici() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.

        View view = getCurrentFocus();

        //If no view currently has focus, there is nothing to hide.

        if (view == null) {
            return;
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void pridejSong(final String songId, final boolean chciPoslat, String albumId, boolean zkusitZnova) {

        // The server reads this flag as "ANO" for jumping ahead of the admin's own songs and "ne"
        // otherwise.
        final String stytopka = chciPoslat ? "ANO" : "ne";

        AndroidNetworking.post( mojePref.getString("api_endpoint", "") + "pA")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("idbb","0")
                .addBodyParameter("placeny","0")
                .addBodyParameter("id", songId)
                .addBodyParameter("albumid", albumId)
                .addBodyParameter("jeOdAdmina", "1")
                .addBodyParameter("adminPreskakujeSvoje", stytopka)
                .addBodyParameter("lang", "" + Locale.getDefault().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        String odpoved = response.optString("r", "");
                        int typ = response.optInt("type", 3);

                        AppMsg.Style styl;

                        styl = AppMsg.STYLE_INFO;

                        // Type 2 maps to confirm, while type 3 or a missing type maps to alert.
                        // Any other type stays info.
                        styl = (typ == 2 ? AppMsg.STYLE_CONFIRM : styl);
                        styl = (typ == 3 ? AppMsg.STYLE_ALERT : styl);

                        hlaska(odpoved, styl);

                    }
                    @Override
                    public void onError(ANError anError) {
                        // Retried once, with zkusitZnova false the second time.
                        if (zkusitZnova) {
                            pridejSong(songId, chciPoslat, albumId, false);
                        } else {
                            hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        }
                    }});
    }

    public void ukazOblibene(View v) {

        // Odstraňuju vše potřebný.

        autoText.setText("");

        progressBar.setVisibility(View.VISIBLE);

        // Lists are replaced and the adapter refreshed so the previous results disappear while
        // favourites load.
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
            // The current counter is passed before stahniOblibene increments it, so its response
            // can tell whether it is still the latest.
            stahniOblibene(vyhledavaniCislo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void stahniOblibene(final int cisloDotazu) throws JSONException {

        String urlToUse;

        vyhledavaniCislo += 1;

        koukamNaOblibene = true;

        urlToUse = mojePref.getString("api_endpoint", "") + "showFavs";

        AndroidNetworking.post(urlToUse)
                .addBodyParameter("idbb", mojePref.getString("mojeID", "0"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        JSONArray pole = null;

                        try {
                            pole = response.getJSONArray("tracks");

                            for (int i = 0; i < pole.length(); i++) {
                                JSONObject song = pole.getJSONObject(i);

                                songyNamesSearch.add(song.getString("title"));
                                songyIdsSearch.add(song.getString("id"));
                                songyAlbumIdsSearch.add(song.getString("albumid"));
                                songyArtistsSearch.add(song.getString("artist"));
                                songyArtistIdSearch.add("artistid");
                                songyCoversSearch.add(song.getString("img"));
                                songyAlbumsSearch.add("--");

                                if (adapterSearch != null) {
                                    adapterSearch.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A missing "tracks" array is treated as no favourites. A parse error in
                        // one entry stops the loop at that entry.
                        if (pole == null) {
                            hlaska(getString(R.string.favs_empty), AppMsg.STYLE_CONFIRM);
                        }

                        if (adapterSearch != null) {
                            adapterSearch.notifyDataSetChanged();
                        }


                        // Same staleness check as in stahniVyhledavani: the caller passes the
                        // counter value from before the increment, so only the latest request
                        // shows its list.
                        if (cisloDotazu == (vyhledavaniCislo - 1)) {
                            zobrazListViewVyhledavani();
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    public void ukazTopSongs(View v) {

        progressBar.setVisibility(View.VISIBLE);

        // Lists are replaced and the adapter refreshed so the previous results disappear while the
        // top songs load.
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

}
