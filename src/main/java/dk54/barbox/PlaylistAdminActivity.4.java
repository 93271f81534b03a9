package dk54.barbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.devspark.appmsg.AppMsg;
import com.elvishew.xlog.XLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistAdminActivity extends AppCompatActivity {

    RelativeLayout layoutAdmin;
    private DrawerLayout mDrawerLayout;
    List<String> radioIds;
    ImageView nextButton;
    int radioSongHraje=0;
    String DurationSongCoPraveHraje="";
    String AlbumIdSongCoPraveHraje="";
    String idArtistSongyCoHraje="";
    String nazevArtistSongyCoHraje="";
    String genreIdSongyCoHraje="";
    AlertDialog alertOffline;



    private String mojeHeslo;
    private String mujMail;
    private Handler handler;
    TextView infoText;
    boolean praveStahujiPlaylist;
    int pocetStahnutiPlaylistu;
    boolean megaVyjimkaPoMazaniPlaylist;
    SharedPreferences mojePref;
    List<String> songyIds;
    List<String> songyNames;
    List<String> songyArtists;
    List<String> songyAlbumsId;
    List<String> songyDuration;
    List<String> songyArtistsId;
    int praveHrajuZeSekce;
    boolean prvniPlay=false;
    boolean delamFade;

    public void udelejBanner() {

        final AdView mAdViewx = new AdView(this);
        mAdViewx.setAdSize(AdSize.SMART_BANNER);

        // The banner is pinned to the bottom of layoutAdmin, so layoutAdmin must already be set.
        mAdViewx.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutAdmin.addView(mAdViewx, layoutParams);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdViewx.loadAd(adRequest);

    }

    public String vratBuildName() {
        // Returns an empty string when the package lookup fails, and savePlayedS then sends
        // "verze" as just "a".
        String nameVerze="";

        try {
            PackageInfo packageinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            nameVerze= packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return nameVerze;
    }

    public void sendLog(final View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.sendbug_title);
        alertDialogBuilder.setMessage(R.string.sendbug_placeholder);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText mes = new EditText(this);
        mes.setSingleLine(true);
        mes.setHint(R.string.sendbug_placeholder);
        mes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        linearLayout.addView(mes);
        alertDialogBuilder.setView(linearLayout);

        alertDialogBuilder.setPositiveButton(R.string.sendbug_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The trimmed text is sent as "mes", and an empty string is still uploaded.
                String cokoliv = mes.getText().toString().trim();
                uploadBug(cokoliv);
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The keyboard is forced open so the single text field can be typed into at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();

    }

    public void uploadBug(final String mes){

        // The log uploaded is the fixed file xlog/bug.log under the app's files directory.
        File file = new File(getFilesDir().toString() + "/xlog/"  + "bug.log");
        final Button btnSL = findViewById(R.id.buttonSendLog);

        AndroidNetworking.upload(mojePref.getString("api_endpoint_stage","") + "uploadBug")
                .addMultipartFile("upload",file)
                .addMultipartParameter("mail",mujMail)
                .addMultipartParameter("mes",mes)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // This is the upload percentage, truncated to an int. For example, 512 of
                        // 2048 bytes gives 25.0, shown as "25 %".
                        float okolik = (((float)bytesUploaded*100)/(float)totalBytes);
                        btnSL.setText("" + (int)okolik + " %");
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success and error both restore the button label and show the same
                        // sendbug_ans notice.
                        XLog.e("OK BUG SEND");
                        btnSL.setText(getString(R.string.sendbug_title));
                        hlaska(getString(R.string.sendbug_ans),AppMsg.STYLE_INFO);
                    }
                    @Override
                    public void onError(ANError anError) {
                        XLog.e("ER BUG SEND " +anError);
                        btnSL.setText(getString(R.string.sendbug_title));
                        hlaska(getString(R.string.sendbug_ans),AppMsg.STYLE_INFO);
                    }
                });

    }

    public void vlozAutoraDoZakazanych(String idSongu){
        // Banning an artist takes two requests. First the song id is resolved to an artist id
        // through getArtistCode, then vkladamAutoraDoZakazanych sends it.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "getArtistCode")
                .addBodyParameter("id",idSongu)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String artistaId = response.optString("r","");
                        // An empty or missing "r" means no artist id was returned, and nothing is
                        // banned.
                        if (artistaId.length()>0){
                            vkladamAutoraDoZakazanych(artistaId);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {}
                });
    }

    public void vkladamAutoraDoZakazanych(String idArtist){
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "newABan")
                .addBodyParameter("mail",mujMail)
                .addBodyParameter("heslo",mojeHeslo)
                .addBodyParameter("ida",idArtist)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hlaska(getString(R.string.artist_je_ban),AppMsg.STYLE_INFO);
                    }
                    @Override
                    public void onError(ANError anError) {}
                });
    }

    public void vypniDjMod(){
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "onOffDjMode")
                .addBodyParameter("mail",mujMail)
                .addBodyParameter("heslo",mojeHeslo)
                .addBodyParameter("onoff","0")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    public void ukazPlaylisty(View view) {
        Intent myIntent;
        myIntent = new Intent(getApplicationContext(), CustomPlaylistSections.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The admin mail and password are handed to CustomPlaylistSections as intent extras.
        myIntent.putExtra("mailAdminPriPrihlaseni", mujMail);
        myIntent.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
        startActivity(myIntent);
    }

    public void ukazOfflineSongyActivity(View view) {
        Intent myIntent;
        myIntent = new Intent(getApplicationContext(), NastaveniOfflineSongu.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 19999 is matched in onActivityResult to re-enable nextButton and clear fade
        // state.
        startActivityForResult(myIntent, 19999);
    }

    public void nabidniPlaylistyNaPridani(final int arg2, final boolean radio, final String titleR, final String artistR) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "showMyCP")
                .addBodyParameter("mail",mujMail)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<String> namesCp = new ArrayList<String>();
                        List<String> idsCp = new ArrayList<String>();
                        try {
                            JSONArray schedule = response.getJSONArray("customplaylists");
                            for (int i = 0; i < schedule.length(); ++i) {
                                namesCp.add(schedule.getJSONObject(i).getString("name"));
                                idsCp.add(schedule.getJSONObject(i).getString("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Entries read before a JSONException are kept, and the dialog still opens
                        // with them. When parsing finishes, main and idsMain share indexes, so the
                        // dialog's "which" picks the matching id.
                        final String[] main = namesCp.toArray(new String[(namesCp.size())]);
                        final String[] idsMain = idsCp.toArray(new String[(idsCp.size())]);
                        alertNabidniPlaylistyNaPridani(main, idsMain, radio,titleR,artistR,arg2);
                    }
                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    public void alertNabidniPlaylistyNaPridani(final String[] main, final String[] idsMain, final boolean radio, final String titleR, final String artistR,final int arg2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.kupovani_title)
                .setItems(main, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // When radio is false, arg2 indexes the parallel songy* lists. It is
                        // checked against songyIds when the item is tapped, because the lists are
                        // read then and not when the dialog was built.
                        if (radio==false){
                            if (songyIds.size()>arg2){
                                pridavamSongDoCustomPlaylistu(idsMain[which],songyIds.get(arg2), which,songyNames.get(arg2),songyArtists.get(arg2),songyAlbumsId.get(arg2),songyDuration.get(arg2),songyArtistsId.get(arg2));
                            }
                        } else {
                            // The radio path ignores arg2. It takes the id at radioSongHraje and
                            // the ...SongCoPraveHraje fields instead.
                            pridavamSongDoCustomPlaylistu(idsMain[which],radioIds.get(radioSongHraje),which,titleR, artistR,AlbumIdSongCoPraveHraje,DurationSongCoPraveHraje,idArtistSongyCoHraje);
                        }
                    }
                });
        builder.create();
        // Showing a dialog on a finishing activity would fail, so the method returns here. The
        // same check guards the other dialogs.
        if (isFinishing()) {
            return;
        }
        builder.show();
    }

    public void pridavamSongDoCustomPlaylistu(final String idpcp, final String id, final int tridaUsera,final String titulek,final String interpret,final String albumId,final String duration,final String artistId) {

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "addSCP")
                .addBodyParameter("mail",mujMail)
                .addBodyParameter("heslo",mojeHeslo)
                .addBodyParameter("id",id)
                .addBodyParameter("idp",idpcp)
                .addBodyParameter("title",titulek)
                .addBodyParameter("artist",interpret)
                .addBodyParameter("albumid",albumId)
                .addBodyParameter("duration",duration)
                .addBodyParameter("artistid",artistId)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hlaska(getString(R.string.song_was_added),AppMsg.STYLE_INFO);
                    }
                    @Override
                    public void onError(ANError anError) {

                    }
        });
    }

    public void alertSmazaniPlacenej(final int arg2){
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.song_was_paid);
        builder.setPositiveButton(R.string.let_play, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        }).setNegativeButton(R.string.erase, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Index 0 goes to playPauseNovyPlayer instead of smazSong. Other indexes are
                // deleted only while still inside songyIds.
                if (arg2==0) {
                    playPauseNovyPlayer();
                } else {
                    if (songyIds.size()>arg2)smazSong(arg2);
                }
            }
        });
        builder.create();
        builder.show();
    }

    public void alertBanPlacenej(final int arg2){
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.song_was_paid);
        // Both buttons ban the song. Only erase_and_move also removes it, or calls
        // playPauseNovyPlayer for index 0.
        builder.setPositiveButton(R.string.play_once, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pridejBanSong(songyIds.get(arg2));
            }
        }).setNegativeButton(R.string.erase_and_move, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pridejBanSong(songyIds.get(arg2));
                if (arg2==0) {
                    playPauseNovyPlayer();
                } else {
                    smazSong(arg2);
                }
            }
        });
        builder.create();
        builder.show();
    }

    public void pokudJeOfflineAlertTakVyhod() {
        if (alertOffline!=null) {
            // Setting the field to null lets onActivityResult tell whether an offline alert was
            // still open.
            alertOffline.dismiss();
            alertOffline=null;
        }
    }

    SettingsContentObserver mSettingsContentObserver;

    @Override
    public void onPause() {
        super.onPause();
    }

    public void vypniDoze() {

    }

    @Override
    public void onResume() {
        super.onResume();

        ukazKolikZbyvaPredplatneho();
        zkontrolujWaitingList();

        // The flag is cleared with commit, which writes synchronously, before the reload. Each
        // change to the timers therefore causes a single stahniRadiaPriprav on resume.
        if (mojePref.getBoolean("menilJsemTimers",false)) {
            SharedPreferences.Editor edit=mojePref.edit();
            edit.putBoolean("menilJsemTimers",false);
            edit.commit();
            stahniRadiaPriprav();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler is created only in nactiAdminRozhrani, hence the null check. Removing the
        // callbacks stops runnable after the activity is gone.
        if (handler != null) handler.removeCallbacks(runnable);
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playlist_admin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button toggles the left drawer and closes the right one first, so at
                // most one drawer is open. menu_plus does the same for the right drawer.
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                else {
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
          case R.id.menu_plus:
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
                else {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                    mDrawerLayout.openDrawer(Gravity.RIGHT);

                }
                break;
            default:
        }
        return true;
    }

    public void nactiAdminRozhrani() {

        infoText=new TextView(this);
        infoText.setText(getString(R.string.info_text_admin));
        infoText.setTextSize(20);
        infoText.setGravity(Gravity.CENTER);

        final RelativeLayout.LayoutParams dokresleniOkolku = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dokresleniOkolku.addRule(RelativeLayout.CENTER_IN_PARENT);
        dokresleniOkolku.setMargins(20,0,20,0);

        infoText.setLayoutParams(dokresleniOkolku);
        layoutAdmin.addView(infoText);

        // A new playlist download starts only when none is in progress.
        if (praveStahujiPlaylist==false) stahniPlaylistPouzeDatabaze(true);
        handler = new Handler();
        // runnable runs once right away on the main thread.
        runnable.run();
        zapniKontrolovaniNotifikaci();

        // This sends the session start record: song id "0000", idUzivatel "start", chciZapsat
        // "ano", with one retry allowed.
        posliSongDoDatabazePrehranejch("0000",false,"start","ano", true,0);

        final boolean chciZapsat=getIntent().getExtras().getString("prvniPrihlaseni").equals("0");

        vypniDoze();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 15692) {
            praveHrajuZeSekce=0;
            // Resetting the section to 0 makes any nonzero section in the next response differ,
            // which forces a playlist reload.
            posliSongDoDatabazePrehranejch("0000",false,"0","ne", true,0);
        }

        if (requestCode == 111) { //111
            if(resultCode == RESULT_OK){
                hlaska(getString(R.string.posli_song_odeslano),AppMsg.STYLE_INFO);
            }
        }

        if (requestCode == 19999) { //19999
            if(resultCode == RESULT_OK){
                XLog.e("back from offline");
                delamFade=false;
                nextButton.setEnabled(true);
                if (alertOffline!=null) {
                    alertOffline.dismiss();
                    alertOffline=null;
                    // nextNovyPlayer(5) is called only when the offline alert was showing on
                    // return, not on every RESULT_OK.
                    nextNovyPlayer(5);
                }
            }
        }

        if (requestCode == 22221) {
            vypniDoze();
        }

    }

    public static boolean isNumeric(String str) {
        // Returns false for null, for an empty string and for anything with a sign, space or
        // decimal point.
        return str != null && str.matches("[0-9]+");
    }

    public String vratSSID() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if(wifiManager .isWifiEnabled()){

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A network id of -1 means Wi-Fi is on but not connected. "nepovedlo" is the value
            // sent when no SSID is available.
            if(wifiInfo.getNetworkId() == -1){
                return "nepovedlo";
            }

            // Android returns a UTF-8 SSID wrapped in double quotes, so a length over 2 requires
            // at least one character inside the quotes.
            if(wifiInfo != null && wifiInfo.getSSID()!=null && wifiInfo.getSSID().length()>2){
                return wifiInfo.getSSID();
            }
        }

        return "nepovedlo";
    }

    public void posliSongDoDatabazePrehranejch(final String idSongu, final boolean placeny, final String idUzivatel, final String chciZapsat, final boolean zkusitZnova,final float f) {

        String jePlaceny = "0";
        if (placeny) jePlaceny = "1";


        Calendar c = Calendar.getInstance();
        int seconds = c.get(Calendar.SECOND);
        int minutes = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int den = c.get(Calendar.DAY_OF_WEEK);
        int datum = c.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so January comes back as 0 and is sent as 1.
        int mesic = c.get(Calendar.MONTH) + 1;
        int rok = c.get(Calendar.YEAR);
        int denTyden = 1;

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. This switch shifts it so
        // Monday is 1 and Sunday is 7. For example, Sunday (1) becomes 7 and Monday (2) becomes 1.
        switch (den) {
            case 1:
                denTyden = 7;
                break;
            case 2:
                denTyden = 1;
                break;
            case 3:
                denTyden = 2;
                break;
            case 4:
                denTyden = 3;
                break;
            case 5:
                denTyden = 4;
                break;
            case 6:
                denTyden = 5;
                break;
            case 7:
                denTyden = 6;
                break;
        }

        String s2 = mesic + ""; // Mesic
        String s3 = datum + ""; // Datum
        String s4 = minutes + ""; // minuty
        String s5 = hour + ""; // hodiny
        String s6 = denTyden + "";

        // Month, date, hour and minutes are padded to two digits, so 9 becomes "09". Seconds are
        // not padded, so 7 seconds is sent as "7" in casZarizeni.
        if (mesic < 10) {
            s2 = 0 + s2;
        }
        if (datum < 10) {
            s3 = 0 + s3;
        }
        if (hour < 10) {
            s5 = 0 + s5;
        }
        if (minutes < 10) {
            s4 = 0 + s4;
        }

        Log.e("posilam","posilam");

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","") + "savePlayedS")
                .addBodyParameter("mail",mujMail)
                .addBodyParameter("idSong",idSongu)
                .addBodyParameter("placeny",jePlaceny)
                .addBodyParameter("idUzivatel",idUzivatel)
                .addBodyParameter("verze","a" + vratBuildName())
                .addBodyParameter("casZarizeni",rok + "-" + s2 + "-" + s3 + " " + s5 + ":" + s4 + ":" + seconds)
                .addBodyParameter("denNazev",s6)
                .addBodyParameter("chciZapsat",chciZapsat)
                .addBodyParameter("albumGenre",genreIdSongyCoHraje)
                .addBodyParameter("nazevArtist",nazevArtistSongyCoHraje)
                .addBodyParameter("idArtist",idArtistSongyCoHraje)
                .addBodyParameter("wifiname",vratSSID())
                .addBodyParameter("halfbuffertime",""+f)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt gives 0 when "section" is missing or not a number. A reload
                        // through stahniRadiaPriprav happens only when the returned section
                        // differs from praveHrajuZeSekce.
                        String pocitanaSekce = "" + response.optInt("section", 0);

                        if (!pocitanaSekce.equals("" + praveHrajuZeSekce)) {
                            // isNumeric accepts only unsigned digits, so a negative section such
                            // as "-1" is replaced by "1" before parsing.
                            if (isNumeric(pocitanaSekce) == false) pocitanaSekce = "1";
                            praveHrajuZeSekce = Integer.valueOf(pocitanaSekce);
                            stahniRadiaPriprav();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("posilam","posilam4" + anError);
                        // The retry passes zkusitZnova as false, so a failed send is retried at
                        // most once. The retry sends halfbuffertime as 0 instead of f.
                        if (zkusitZnova) {
                            posliSongDoDatabazePrehranejch(idSongu, placeny, idUzivatel, chciZapsat, false,0);
                        }
                    }
                });

    }

    public void dialogKdyzKliknesNaRadio(final String idRadioSong, final String nazevR, final String artistR) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(nazevR)
                .setItems(R.array.playlist_admin_radio, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                //přidávám song do banů
                                pridejBanSong(idRadioSong);
                                break;
                            case 1:
                                //přidávám song do oblíbených
                                pridejSongDoOblibenych(idRadioSong);
                                break;
                            case 2:
                                //přidávám song do playlistů
                                nabidniPlaylistyNaPridani(0, true, nazevR, artistR);
                                break;
                            case 3:
                                //vložím autora radio do bannutých autorů
                                vlozAutoraDoZakazanych(idRadioSong);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    public void zapniPlayer(View view) {

        //pro jistotu
        if (radioIds.size()==0 && songyIds.size()==0 && prvniPlay==false && pocetStahnutiPlaylistu>0) {
            hlaska(getString(R.string.loading_data),AppMsg.STYLE_CONFIRM);
        } else {
            // When jeExo1Null and jeExo2Null both hold, playback starts through urlSkladbyParse
            // and prvniPlay is set. Otherwise only playPauseNovyPlayer is called.
            if (jeExo1Null() && jeExo2Null()) {
                XLog.e("player parse1");
                prvniPlay = true;
                urlSkladbyParse(false,"",true,13,true,radioON,megaVyjimkaPoMazaniPlaylist,false);
            } else {
                playPauseNovyPlayer();
            }
        }
    }

    boolean radioON;

}
