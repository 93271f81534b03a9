package dk54.barbox;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;
import com.elvishew.xlog.XLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk54.barbox.listheader.Adapter;
import dk54.barbox.listheader.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for managing the bar playlist. It also shows search results, a suggestions dropdown while
 * typing, and rotating ad images over the screen.
 */
public class PlaylistAdminActivity extends AppCompatActivity {
    //nastaveni data lokace imageloader
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    SharedPreferences mojePref;
    private String mujMail;
    AutoCompleteTextView autoText ;
    ImageView reklamaView ;
    ProgressBar progressSugg;

    // trojice: id, url obrazku, delka v sekundach
    List<String> dataForAds ;

    //playlist data
    List<String> songyNames;
    List<String> songyArtists;
    List<String> songyCovers;

    //vyhledavani data
    List<String> songyNamesSearch;
    List<String> songyArtistsSearch;
    List<String> songyCoversSearch;

    //suggestions data
    List<String> songyNamesSuggestions;
    List<String> songyIdsSuggestions;
    List<String> songyArtistsSuggestions;
    List<String> songyAlbumIdsSuggestions;
    List<String> artistPhotosSuggestions;
    List<String> songyCoversSuggestions;

    //suggestions data artisti
    List<String> artistNamesSuggestions;
    List<String> artistIdsSuggestions;

    //suggestions data albumy
    List<String> albumsNamesSuggestions;
    List<String> albumsIdsSuggestions;
    List<String> albumsArtistsSuggestions;
    List<String> albumsCoversSuggestions;

    private Handler handler;

    /**
     * Rises with each suggestions query. A query numbered k goes ahead only while this equals k+1,
     * so older queries are dropped.
     */
    int suggCislo = 0;
    int aktualniAdPoradi=0;

    int widthS;
    boolean isTV;
    boolean ukazZpetSuggestions = false;
    boolean jednouNehledej;
    int kliknulJsemNaAlbumPresSugg;

    List<String> jeSongPlacenyAktualni;

    /**
     * Deletes every file in the app files dir whose name contains "buffer_" anywhere, not just as
     * a prefix. listFiles can return null, and then nothing is deleted.
     */
    public void vymazCelyBuffer()
    {
        File[] files = getFilesDir().listFiles();
        if (files != null)
        {
            for (File file: files) {
                if (file.getName().contains("buffer_"))
                {
                    smazSoubor(file.getName());
                }
            }
        }
    }
    public void smazSoubor(String NazevSoubory)
    {
        deleteFile(NazevSoubory);
    }

    /**
     * Observer whose onChange does nothing beyond the superclass call.
     */
    public class SettingsContentObserver extends ContentObserver {
        Context context;

        public SettingsContentObserver( Context c, Handler handler) {
            super(handler);
            context=c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

        }
    }

    /**
     * Shows the next ad and hides it again after that ad's length in seconds. Needs at least one
     * full triple (size > 2). The index wraps to the first ad once the next triple would run past
     * the end. With two ads (size 6) and aktualniAdPoradi 2, 2*3+3 = 9 > 6, so it restarts at 0.
     */
    public void nahodReklamu()
    {
        if (dataForAds.size() > 2)
        {
            if (aktualniAdPoradi*3+3 > dataForAds.size())
            {
                aktualniAdPoradi = 0;
            }

            imageLoader.displayImage(dataForAds.get(aktualniAdPoradi*3+1), reklamaView, options);
            // The length is stored as text and turned into milliseconds. "15" gives 15000. A
            // non-numeric length throws NumberFormatException here.
            int delka = Integer.valueOf(dataForAds.get(aktualniAdPoradi*3+2)) * 1000;
            // The ticks do nothing; only onFinish matters.
            new CountDownTimer(delka, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    reklamaView.setVisibility(View.INVISIBLE);
                }
            }.start();
            reklamaView.setVisibility(View.VISIBLE);
            aktualniAdPoradi++;
        }
    }
    /**
     * Reloads the ad list from the server for this user's mail.
     */
    public void stahniReklamu()
    {
        Log.e("reklama","reklama start");
        AndroidNetworking.post("https://jukebox.example/apitest/public/v1/getAds")
                .addBodyParameter("mail",mujMail)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        reklamaView.setVisibility(View.VISIBLE);
                        Log.e("reklama","reklama stahnuto:"+response.toString());
                        // Cleared before parsing, so a reply with no active ads leaves no ads to
                        // show.
                        dataForAds.clear();
                        try {
                            JSONArray posts = response.getJSONArray("ads");

                            for (int i = 0; i < posts.length(); i++) {
                                JSONObject post = posts.getJSONObject(i);
                                String url = post.getString("img");
                                String kodAdu = post.getString("id");
                                String delkaAdu = post.getString("length");
                                String aktAdu = post.getString("active");

                                // Only ads whose "active" is exactly "1" are kept. Inactive ones
                                // are still logged below.
                                if (aktAdu.equals("1"))
                                {
                                    dataForAds.add(kodAdu);
                                    dataForAds.add(url);
                                    dataForAds.add(delkaAdu);
                                }

                                Log.e("reklama","reklama stahnuto:"+url);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("reklama","reklama error");
                    }
                });
    }

    /**
     * Clicking cancels every queued AppMsg, not only the one passed in.
     */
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
     * Debounce for typing. It waits 500 ms off the main thread, then sends the query only if no
     * newer one has started.
     */
    private class CekaniSugg extends AsyncTask<String, Integer, String> {

        int cisloSuggLocal;
        String coHledat = "";

        private CekaniSugg(int cisloSuggLocal, String CoHledat)
        {
            this.cisloSuggLocal = cisloSuggLocal;
            coHledat = CoHledat;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Thread.sleep(500);
            }
            catch (Exception e) {
                XLog.e("Error in http connection"+e.toString());
            }

            return null;
        }
        @Override
        protected void onPostExecute(String text) {
            // pokracuje jen posledni zadany dotaz
            if (suggCislo != this.cisloSuggLocal + 1)
                return;

            AndroidNetworking.post(mojePref.getString("api_endpoint","")+"getSuggestions")
                    .addBodyParameter("q",coHledat)
                    .addBodyParameter("mail",mojePref.getString("prihlaseniMail","zadnybar"))
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Checked again because a newer query may have started while this
                            // request was in flight.
                            if (cisloSuggLocal+1 != suggCislo)
                                return;

                            //pridej suggestions
                            songyNamesSuggestions = new ArrayList<String>();
                            songyIdsSuggestions = new ArrayList<String>();
                            songyArtistsSuggestions = new ArrayList<String>();
                            songyAlbumIdsSuggestions = new ArrayList<String>();
                            artistPhotosSuggestions = new ArrayList<String>();
                            songyCoversSuggestions = new ArrayList<String>();

                            artistNamesSuggestions = new ArrayList<String>();
                            artistIdsSuggestions = new ArrayList<String>();

                            albumsNamesSuggestions = new ArrayList<String>();
                            albumsIdsSuggestions = new ArrayList<String>();
                            albumsArtistsSuggestions = new ArrayList<String>();
                            albumsCoversSuggestions = new ArrayList<String>();

                            try {
                                JSONArray trackPoradi = response.getJSONArray("tracks");
                                JSONArray artistsPoradi = response.getJSONArray("artists");
                                JSONArray albumsPoradi = response.getJSONArray("albums");


                                for (int i = 0; i < trackPoradi.length(); i++) {
                                    JSONObject post = trackPoradi.getJSONObject(i);
                                    // The non-greedy pattern removes each bracketed part on its
                                    // own. "Song (Live) (Remix)" becomes "Song  " and keeps the
                                    // spaces. Album artists below are not stripped.
                                    songyNamesSuggestions.add(post.getString("title").replaceAll("\\(.*?\\)",""));
                                    songyIdsSuggestions.add(post.getString("id"));
                                    songyArtistsSuggestions.add(post.getString("artist").replaceAll("\\(.*?\\)",""));
                                    songyAlbumIdsSuggestions.add(post.getString("album_id"));
                                    songyCoversSuggestions.add(post.getString("img"));
                                }
                                for (int i = 0; i < artistsPoradi.length(); i++) {
                                    JSONObject post = artistsPoradi.getJSONObject(i);
                                    artistNamesSuggestions.add(post.getString("name").replaceAll("\\(.*?\\)",""));
                                    artistIdsSuggestions.add(post.getString("id"));
                                    artistPhotosSuggestions.add(post.getString("img"));
                                }
                                for (int i = 0; i < albumsPoradi.length(); i++) {
                                    JSONObject post = albumsPoradi.getJSONObject(i);
                                    albumsNamesSuggestions.add(post.getString("name").replaceAll("\\(.*?\\)",""));
                                    albumsIdsSuggestions.add(post.getString("id"));
                                    albumsCoversSuggestions.add(post.getString("img"));
                                    albumsArtistsSuggestions.add(post.getString("artist"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            udelejListViewSuggestions();
                            progressSugg.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError(ANError error) {
                            // Only two-character queries are retried, and only while still the
                            // latest. Longer ones show a connection alert instead.
                            if (coHledat.length()==2)
                            {
                                if (cisloSuggLocal+1 == suggCislo)
                                    stahniSuggestions(coHledat,suggCislo);
                            }
                            else
                            {
                                hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                            }
                            progressSugg.setVisibility(View.GONE);
                        }
                    });

        }
    }
    //podkurz pro behej suggestions
    public class HeaderSug implements Item {
        private final String name;
        private final boolean novySong;

        public HeaderSug(String name, boolean NovySong) {
            this.novySong = NovySong;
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
                view = (View) inflater.inflate(R.layout.suggestions_column_header, null);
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
                        // Passes the currently typed text on to PosliSkladbu.
                        myIntent.putExtra("text", autoText.getText().toString());
                        startActivity(myIntent);
                    }
                }
            });
            return view;
        }

    }
    // nastaveni adapteru pro zobrazeni suggestions
    public class ListItem implements Item
    {
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options;
        private final String str1;
        private final String str2;
        private final String imageurl;
        private final int cotoje;
        private final int poradi;

        public ListItem(String string1,String string2, String imageurls,int tohle,int tady) {
            super();
            this.str1 = string1;
            this.str2 = string2;
            this.imageurl = imageurls;
            this.cotoje = tohle;
            this.poradi = tady;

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
                view = (View) inflater.inflate(R.layout.suggestions_column, null);
            } else {
                view = convertView;
            }

            TextView textNazev = (TextView) view.findViewById(R.id.suggestionsNazev);
            TextView textArtist = (TextView) view.findViewById(R.id.suggestionsArtist);
            TextView textNicNenaslo = (TextView) view.findViewById(R.id.suggestionsNicNenaslo);
            ImageView ivImage = (ImageView) view.findViewById(R.id.suggestionsImage);

            // A row with both texts empty is the "nothing found" row. It shows a message and on
            // click opens PosliSkladbu.
            if (this.str1.equals("") && this.str2.equals(""))
            {
                textNicNenaslo.setText(getString(R.string.posli_song_sugg_mes));
            }
            else
                textNicNenaslo.setText("");
            textNazev.setText(this.str1);
            textArtist.setText(this.str2);

            textNazev.setSingleLine();
            textArtist.setSingleLine();

            imageLoader.displayImage(this.imageurl, ivImage, options);

            //pridani vyhledavani artistu
            String kodNaHledani = "";
            boolean presArtist = false;
            boolean presSongufinal = false;

            if (cotoje == 0)
            {
                presSongufinal = true;
            }
            else if (cotoje == 1)
            {
                presArtist = true;
                kodNaHledani = artistIdsSuggestions.get(poradi);
            }
            else if (cotoje == 2)
            {
                // An album index past the end of the album ids returns the row without setting a
                // click listener.
                if (albumsIdsSuggestions.size() > poradi)
                {
                    kodNaHledani = albumsIdsSuggestions.get(poradi);
                }
                else
                {
                    return view;
                }
            }

            final String finalKodNaHledani = kodNaHledani;final boolean finalPresArtist = presArtist;
            final boolean finalPresSongufinal = presSongufinal;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (str1.equals("") && str2.equals(""))
                    {
                        //poslat song
                        Intent myIntent = new Intent(getApplicationContext(), PosliSkladbu.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        myIntent.putExtra("text", autoText.getText().toString());
                        // Started with request code 111 so the result comes back to this activity.
                        startActivityForResult(myIntent, 111);
                    }
                    else {
                        if (cotoje == 2)
                            kliknulJsemNaAlbumPresSugg = poradi;
                        jednouNehledej = true;
                        if (finalPresSongufinal)
                        {
                            ukazZpetSuggestions = true;
                            // A track suggestion goes straight to choosing a playlist position,
                            // and the dropdown is to be shown again afterwards.
                            naJakyMistaSePridaSong(poradi,true);
                        }
                        else
                        {
                            // An artist opens an artist search, and anything else opens an album
                            // search, since the last flag is always the opposite of the artist
                            // flag.
                            nactiVyhledavani(finalKodNaHledani, false, finalPresArtist, !finalPresArtist);
                            autoText.dismissDropDown();
                        }

                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            return view;
        }
    }

    //adapter pro zobrazeni vyhledavani
    public class ListAdapterSearch extends BaseAdapter {
        private Context mContext;

        public ListAdapterSearch(Context c) {
            mContext = c;
        }

        public int getCount() {
            return songyCoversSearch.size();
        }
        @Override
       public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup arg2) {
            View linkToPhoto;

            if (convertView == null) {
                View photo = new View(mContext);

                LayoutInflater inflater = getLayoutInflater();
                photo = inflater.inflate(R.layout.vyhledavani_column, arg2, false);
                linkToPhoto = photo;
            } else {
                linkToPhoto = (View) convertView;
            }

            TextView prvniLabelVyhledavani = (TextView) linkToPhoto.findViewById(R.id.prvniLabelVyhledavani);
            TextView druhyLabelVyhledavani = (TextView) linkToPhoto.findViewById(R.id.druhyLabelVyhledavani);
            ImageView vyhledavaniImage = (ImageView) linkToPhoto.findViewById(R.id.vyhledavaniImage);

            // Names and artists are assumed to be as long as names. Rows beyond the names list
            // keep whatever text the layout has.
            if (songyNamesSearch.size() > position)
            {
                prvniLabelVyhledavani.setText(songyNamesSearch.get(position));
                druhyLabelVyhledavani.setText(songyArtistsSearch.get(position));
                imageLoader.displayImage(songyCoversSearch.get(position), vyhledavaniImage, options);
            }

            return linkToPhoto;
        }
    }
    //adapter pro prvni playlist pazice
    public class ListAdapter extends BaseAdapter {
        private Context mContext;

        public ListAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return songyCovers.size();
        }
        @Override
        public Object getItem(int position) {return null;}

        public long getItemId(int position) {return 0;}

        public View getView(int position, View convertView, ViewGroup arg2) {
            View linkToPhoto;
            LayoutInflater inflater = getLayoutInflater();

            // A view is inflated on every call and convertView is never reused. Because of this,
            // padding and background set for position 0 never carry over to other rows.
            if (isTV)
            {
                linkToPhoto = inflater.inflate(R.layout.playlist_column_admin_tv, arg2, false);
                // Square tiles, five across the screen width.
                linkToPhoto.setLayoutParams(new AbsListView.LayoutParams(widthS/5,widthS/5));
                RelativeLayout loPlay = (RelativeLayout) linkToPhoto.findViewById(R.id.mainLayGridAdmin);

                //To se postara o okraj kolem hraneho songu
                if (position == 0)
                {
                    loPlay.setPadding(3,3,3,3);
                    loPlay.setBackgroundColor(Color.parseColor("#C5E1A5")); // aplikuje se jen pro poradi = 0
                }
                else
                {
                    loPlay.setPadding(32,32,32,32);
                    loPlay.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            else
            {
                linkToPhoto = inflater.inflate(R.layout.playlist_column_admin, arg2, false);
            }
            TextView prvniLabelPlaylist = (TextView) linkToPhoto.findViewById(R.id.prvniLabelPlaylist);
            TextView druhyLabelPlaylist = (TextView) linkToPhoto.findViewById(R.id.druhyLabelPlaylist);
            ImageView playlistImage = (ImageView) linkToPhoto.findViewById(R.id.playlistImage);
            TextView cislosongPlaylist = (TextView) linkToPhoto.findViewById(R.id.cisloSongPlaylist);
            TextView yourSongPlaylist = (TextView) linkToPhoto.findViewById(R.id.yourSongPlaylist);
            final TextView dolarLabelPlaylist = (TextView) linkToPhoto.findViewById(R.id.dolarLabelPlaylist);

            yourSongPlaylist.setText("");

            if (position >= songyNames.size())
            {
                prvniLabelPlaylist.setText("");
            }
            else
            {
                prvniLabelPlaylist.setText(songyNames.get(position));

                // Only the exact string "544" shows the dollar label. Rows past the names list
                // leave the label as the layout has it.
                if (position < jeSongPlacenyAktualni.size())
                {
                    if (jeSongPlacenyAktualni.get(position).equals("544"))
                    {
                        dolarLabelPlaylist.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        dolarLabelPlaylist.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    dolarLabelPlaylist.setVisibility(View.INVISIBLE);
                }
            }
            if (position >= songyArtists.size())
            {
                druhyLabelPlaylist.setText("");
            }
            else
            {
                druhyLabelPlaylist.setText(songyArtists.get(position));
            }
            if (position >= songyCovers.size())
            {
                imageLoader.displayImage(null, playlistImage, options);
            }else {
                imageLoader.displayImage(songyCovers.get(position), playlistImage, options);
            }

            // The playing song gets "►" and the rest are numbered from "1.".
            if (position == 0)
            {
                cislosongPlaylist.setText("\u25BA");
            }
            else
            {
                cislosongPlaylist.setText(position + ".");
            }
            return linkToPhoto;
        }
    }
}
