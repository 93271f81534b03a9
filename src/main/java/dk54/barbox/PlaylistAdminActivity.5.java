package dk54.barbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;
import com.elvishew.xlog.XLog;
import com.pubnub.api.Pubnub;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistAdminActivity extends AppCompatActivity {

    SharedPreferences mojePref;
    private String mujMail;
    private String mojeHeslo;
    GridView gridview;
    ListView listview;
    TextView infoText;
    BaseAdapter adapter;
    RelativeLayout layoutAdmin;
    TextView offlineLabel;
    boolean isTV;
    boolean praveStahujiPlaylist;
    boolean domazavamSongy;
    List<String> aktualniPlaylist;
    List<String> kdoPridalSongAktualni;
    List<String> songyIds;
    List<String> jeSongPlacenyAktualni;
    List<String> songyNames;
    List<String> songyArtists;
    List<String> songyAlbumsId;
    List<String> songyArtistsId;
    List<String> songyCovers;
    List<String> kdoPridalSong;
    List<String> jeSongPlaceny;
    List<String> songyDuration;
    List<String> frontaToDelete;
    List<String> radioIds;
    boolean radiaJsouVPohodeStahly;
    boolean vlozeniNaPosledniChvili;
    boolean zahraloMeneNez20procent;
    int radioSongHraje = 0;
    float aktualniHlasitost;
    String idSongCoPraveHraje = "";
    int vyhledavaniCislo = 0;
    boolean prvniPlay = false;
    boolean radioON;
    boolean megaVyjimkaPoMazaniPlaylist;
    boolean delamFade;
    boolean jePause;
    boolean smazatVsePoMazaniPlaylist;
    int preskakujiNaRadio;


    Pubnub pubnub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY", "", false);

    /**
     * Ignored until the first play. When neither player exists, the track is loaded from scratch
     * instead of toggled.
     */
    public void pausePlayer(View v) {
        if(!prvniPlay) {
            return;
        }
        if (jeExo1Null() && jeExo2Null()) {
            XLog.e("player parse2");
            urlSkladbyParse(false, "", true, 12, true, radioON, megaVyjimkaPoMazaniPlaylist, false);
        } else {
            playPauseNovyPlayer();
        }
    }

    public void odhlasitAdmin(View v) {
        odhlasAdmina();
    }

    public void odhlasAdmina()
    {
        // Android rejects showing a dialog on a finishing activity, so the dialog is skipped in
        // that case.
        if(isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive "back" button only closes the dialog. Logging out is on the negative
        // button.
        builder.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setNegativeButton(R.string.log_out, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                odhlaseniProvedeni();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Players are released and PubNub is unsubscribed before leaving. The flag is written with
     * commit(), which runs synchronously, so MainActivity already reads "NE" when it starts.
     */
    public void odhlaseniProvedeni() {
        vynulujExo1(true);
        vynulujExo2(true);
        pubnub.unsubscribeAll();
        SharedPreferences.Editor editor = mojePref.edit();
        editor.putString("jsemAdmin", "NE");
        editor.commit();
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mainIntent.putExtra("logOutAdmin", true);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Downloads the admin playlist and applies the remote command sent with it.
     * praveStahujiPlaylist stays true until a response arrives or the single retry also fails.
     */
    public void stahniPlaylistPouzeDatabaze(final boolean zkusitZnova) {
        praveStahujiPlaylist = true;
        XLog.e("stahujiP true");
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "showFP")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("admin", "Y")
                .addBodyParameter("ovladac", "ne")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        praveStahujiPlaylist = false;
                        XLog.e("stahujiP false");
                        aktualniPlaylist = new ArrayList<>();
                        kdoPridalSongAktualni = new ArrayList<String>();
                        jeSongPlacenyAktualni = new ArrayList<String>();
                        try {
                            JSONArray responze = response.getJSONArray("playlistfull");
                            // The remote command in "operace" is applied before the playlist
                            // itself is processed.
                            prectiOvladac(response.getString("operace"));
                            // An empty playlist clears every song list, including on the fade
                            // path, which returns before the lists are rebuilt below.
                            if (responze.length() == 0)
                            {
                                songyIds = new ArrayList<>();
                                songyNames = new ArrayList<String>();
                                songyArtists = new ArrayList<String>();
                                songyCovers = new ArrayList<String>();
                                kdoPridalSong = new ArrayList<String>();
                                jeSongPlaceny = new ArrayList<String>();
                                songyDuration = new ArrayList<String>();
                                songyAlbumsId = new ArrayList<String>();
                                songyArtistsId = new ArrayList<String>();
                            }

                            // While a fade runs, the displayed lists are left as they are. The
                            // only change is to set vlozeniNaPosledniChvili when the second entry
                            // is the song now playing. The list view also stays disabled, because
                            // re-enabling happens further down.
                            if (delamFade){
                                if(responze.length() > 1) {
                                    if(!vlozeniNaPosledniChvili) {
                                        if (idSongCoPraveHraje.equals(responze.getJSONObject(1).getString("id")))
                                            vlozeniNaPosledniChvili = true;

                                    }
                                }
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            songyIds = new ArrayList<>();
                            songyNames = new ArrayList<String>();
                            songyArtists = new ArrayList<String>();
                            songyCovers = new ArrayList<String>();
                            kdoPridalSong = new ArrayList<String>();
                            jeSongPlaceny = new ArrayList<String>();
                            songyDuration = new ArrayList<String>();
                            songyAlbumsId = new ArrayList<String>();
                            songyArtistsId = new ArrayList<String>();
                            for(int i = 0; i < responze.length(); i++) {
                                JSONObject song = responze.getJSONObject(i);
                                // The song lists are parallel: index i refers to the same song in
                                // every one, so they must always be added to and removed from
                                // together.
                                aktualniPlaylist.add(song.getString("id"));
                                kdoPridalSongAktualni.add(song.getString("vlozil"));
                                jeSongPlacenyAktualni.add(song.getString("placeno"));
                                songyNames.add(song.getString("title"));
                                songyIds.add(song.getString("id"));
                                songyDuration.add(song.getString("duration"));
                                songyAlbumsId.add(song.getString("albumid"));
                                songyArtistsId.add(song.getString("artistid"));
                                songyArtists.add(song.getString("artist"));
                                kdoPridalSong.add(song.getString("vlozil"));
                                jeSongPlaceny.add(song.getString("placeno"));
                                songyCovers.add(song.getString("img"));
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Walks from the end so each removal leaves the indexes still to be
                        // checked unshifted. For example, with size 5, removing index 4 leaves
                        // indexes 0 to 3 where they were.
                        int aktualniSize = songyIds.size();
                        for(int i = 0; i < aktualniSize; i++){
                            if (!aktualniPlaylist.contains(songyIds.get(aktualniSize - i - 1))) {
                                songyIds.remove(aktualniSize - i - 1);
                                songyNames.remove(aktualniSize - i - 1);
                                songyArtists.remove(aktualniSize - i - 1);
                                songyAlbumsId.remove(aktualniSize - i - 1);
                                songyArtistsId.remove(aktualniSize - i - 1);
                                songyCovers.remove(aktualniSize - i - 1);
                                kdoPridalSong.remove(aktualniSize - i - 1);
                                jeSongPlaceny.remove(aktualniSize - i - 1);
                                songyDuration.remove(aktualniSize - i - 1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // With radio playing, any queued song takes over unless the offline label
                        // is shown. Returning here also skips the preskakujiNaRadio decrement.
                        if(radioON && (songyIds.size() > 0) && !smazatVsePoMazaniPlaylist && !offlineLabel.isShown()) {
                            XLog.e("mega preskoceni 0");
                            nextNovyPlayer(4);
                            return;
                        }

                        // Counts down once per successful download. smazSong sets it to 2.
                        preskakujiNaRadio--;
                        // After a playlist wipe, jump to the new first song, but only if it
                        // differs from the one playing and a player exists. If nothing has played
                        // yet, start the player instead.
                        if(smazatVsePoMazaniPlaylist && songyIds.size() > 0 && !idSongCoPraveHraje.equals(songyIds.get(0)) && !(jeExo1Null() && jeExo2Null()) && idSongCoPraveHraje.length() > 0) {
                            XLog.e("mega preskoceni 1");
                            smazatVsePoMazaniPlaylist = false;
                            if(!prvniPlay) {
                                zapniPlayer(null);
                            } else {
                                jePause = false;
                                nextNovyPlayer(3);
                            }
                        } else if(smazatVsePoMazaniPlaylist) {
                            XLog.e("mega preskoceni 2");
                            smazatVsePoMazaniPlaylist = false;
                            if(!prvniPlay) {
                                zapniPlayer(null);
                            } else {
                                jePause = false;
                                nextNovyPlayer(2);
                            }
                        }
                        // The list is re-enabled only when no fade is running.
                        if(!delamFade) {
                            if (isTV)
                                gridview.setEnabled(true);
                            else
                                listview.setEnabled(true);
                        }
                        if(songyIds.size() > 0) {
                            layoutAdmin.removeView(infoText);
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // zkusitZnova is passed as false, so a failed download is retried at most
                        // once.
                        if(zkusitZnova) {
                            XLog.e("stahujiP znova");
                            stahniPlaylistPouzeDatabaze(false);
                        } else {
                            praveStahujiPlaylist = false;
                            XLog.e("stahujiP false");
                        }
                    }
                });
    }


    /**
     * Command codes: 0 does nothing. 1 starts playback, or toggles play/pause if a player exists.
     * 2 toggles only when a player exists. 3 skips to the next song. Codes 4 to 104 set the
     * volume.
     */
    public void prectiOvladac(String response) {
        switch (Integer.parseInt(response)) {
            case 0:
                break;
            case 1:
                if(jeExo1Null() && jeExo2Null()) {
                    XLog.e("player parse1");
                    prvniPlay = true;
                    urlSkladbyParse(false, "", true, 11, true, radioON, megaVyjimkaPoMazaniPlaylist, false);
                } else {
                    playPauseNovyPlayer();
                }
                break;
            case 2:
                if(!(jeExo1Null() && jeExo2Null())) playPauseNovyPlayer();
                break;
            case 3:
                nextNovyPlayer(1);
                break;
            default:
                // values 4..104 carry the volume 0..100 %
                if (Integer.parseInt(response)>3 && Integer.parseInt(response)<105){
                    // For example, "54" gives (54 - 4) / 100 = 0.5. The value is applied to each
                    // player that exists and is kept for players created later.
                    float nastaveneHlasitost = (Float.parseFloat(response)-4) / 100f;
                    if(!jeExo1Null()) zmenHlasitostExoP1(nastaveneHlasitost);
                    if(!jeExo2Null()) zmenHlasitostExoP2(nastaveneHlasitost);
                    aktualniHlasitost = nastaveneHlasitost;
                }
                break;
        }
    }




    /**
     * Only the server order is swapped here. The local lists are not reordered.
     */
    public void prohodSongy(int songEnd1, int songEnd2) {
        String songId1 = songyIds.get(songEnd1);
        String songId2 = songyIds.get(songEnd2);
        prohodSongyDatabaze(songId1, songId2);
    }



    /**
     * When radio is on, or the last remaining song is deleted, preskakujiNaRadio is set to 2 to
     * cover the next two playlist downloads.
     */
    public void smazSong(final int songEnd) {
        smazSongString(songyIds.get(songEnd));
        if(radioON || songyIds.size() == 1)
            preskakujiNaRadio = 2;
    }

    public void stahniRadiaPriprav() {
        radiaJsouVPohodeStahly = false;
        Calendar calendar = Calendar.getInstance();
        int sekunda    = calendar.get(Calendar.SECOND);
        int minuta     = calendar.get(Calendar.MINUTE);
        int hodina     = calendar.get(Calendar.HOUR_OF_DAY);
        int denVTydnu  = calendar.get(Calendar.DAY_OF_WEEK);
        int denVMesici = calendar.get(Calendar.DAY_OF_MONTH);
        int mesic      = calendar.get(Calendar.MONTH)+1;
        int rok        = calendar.get(Calendar.YEAR);

        int denDB = 1;
        // Calendar numbers Sunday as 1 and Monday as 2. This maps Monday to 1 through Sunday to 7,
        // with Monday left at the default value.
        switch(denVTydnu) {
            case 1:
                denDB = 7;
                break;
            case 3:
                denDB = 2;
                break;
            case 4:
                denDB = 3;
                break;
            case 5:
                denDB = 4;
                break;
            case 6:
                denDB = 5;
                break;
            case 7:
                denDB = 6;
                break;
        }

        // Month, day, hour and minute are zero-padded to two digits. For example, month 3 becomes
        // "03".
        String mesicString = ""+mesic;
        String denString = ""+denVMesici;
        String minString = ""+minuta;
        String hodString = ""+hodina;
        if(mesic<10) mesicString = "0"+mesic;
        if(denVMesici<10) denString = "0"+denVMesici;
        if(hodina<10) hodString = "0"+hodina;
        if(minuta<10) minString = "0"+minuta;

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "getBBRT")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("casZarizeni", rok + "-" + mesicString + "-" + denString + " " + hodString + ":" + minString + ":" + sekunda)
                .addBodyParameter("denNazev", ""+denDB)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        radiaJsouVPohodeStahly = true;
                        radioIds = new ArrayList<>();
                        try {
                            JSONArray responze = response.getJSONArray("tracks");
                            for(int i = 0; i<responze.length(); i++) {
                                radioIds.add(responze.get(i).toString());
                            }
                            Random rand = new Random();
                            // The start index falls in 0..size-3, so it is never one of the last
                            // two tracks.
                            radioSongHraje = rand.nextInt(radioIds.size()-2);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    /**
     * Removes the song locally first, so the list updates at once, and then asks the server to
     * delete it. The request is sent even when the id is not in the local list.
     */
    public void smazSongString(final String idSong) {
        final String idS = idSong;
        int aktual = songyIds.indexOf(idSong);
        if(aktual > -1) {
            songyIds.remove (aktual);
            songyNames.remove (aktual);
            songyArtists.remove (aktual);
            songyCovers.remove (aktual);
            kdoPridalSong.remove (aktual);
            jeSongPlaceny.remove (aktual);
            songyDuration.remove (aktual);
            songyAlbumsId.remove (aktual);
            songyArtistsId.remove (aktual);
            adapter.notifyDataSetChanged();
        }
        domazavamSongy = true;
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "eraseS")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idSong)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        domazavamSongy = false;
                        XLog.e("smazano " + idS);
                    }
                    @Override
                    public void onError(ANError error) {
                        // retry shortly, or queue the deletion while offline
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // While offline, and while zahraloMeneNez20procent holds, the id
                                // waits in frontaToDelete. Otherwise the delete is retried every
                                // 100 ms until it succeeds.
                                if (offlineLabel.isShown() && zahraloMeneNez20procent) {
                                    frontaToDelete.add(idS);
                                } else {
                                    smazSongString(idS);
                                }
                            }
                        }, 100);
                    }
                });
    }

    public void prohodSongyDatabaze(final String songId1, final String songId2) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "swapS")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("idSongPrvni", songId1)
                .addBodyParameter("idSongDruhy", songId2)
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

    /**
     * Favourites are stored as one comma-separated string of ids. The first id has no leading
     * comma, and a new id is appended, so "a,b" plus "c" gives "a,b,c". An exact duplicate is not
     * sent; a message is shown instead.
     */
    public void pridejSongDoOblibenych (String idSong) {
        if(mojePref.getString("mojeOblibene", "").equals("")) {
            posliOblibenouNaServer(idSong, true);
        } else {
            String oblibene = mojePref.getString("mojeOblibene", "");
            if(!Arrays.asList(oblibene.split(",")).contains(idSong)) {
                posliOblibenouNaServer(oblibene + "," + idSong, true);
            } else {
                hlaska(getString(R.string.song_f2), AppMsg.STYLE_CONFIRM);
            }
        }
    }

    /**
     * The search is continued from the current vyhledavaniCislo.
     */
    public void nactiVyhledavani(String coHledat, boolean jduZUkazatVice, boolean jduPresAutora, boolean jduPresAlbum) {
        stahniVyhledavani(true, coHledat, jduZUkazatVice, jduPresAutora, jduPresAlbum, vyhledavaniCislo, true);
    }





}
