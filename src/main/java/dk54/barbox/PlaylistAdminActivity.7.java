package dk54.barbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;
import com.elvishew.xlog.XLog;
import com.google.android.exoplayer.util.PlayerControl;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;

import dk54.barbox.listheader.Adapter;
import dk54.barbox.listheader.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistAdminActivity extends AppCompatActivity {

    ProgressBar progressBar;
    ProgressBar progressSugg;
    AutoCompleteTextView autoText;

    private EditText noveHeslo;
    private EditText stareHeslo;

    ImageView playButton;
    ImageView pauseButton;
    ImageView nextButton;

    PlayerControl plC1;
    PlayerControl plC2;

    AlertDialog alertOffline;
    AlertDialog alertZaplaceno;

    boolean delamFade;
    boolean jePause;
    boolean koukamNaOblibene;
    boolean megaVyjimkaPoMazaniPlaylist;
    boolean smazatVsePoMazaniPlaylist;
    boolean radioON;
    boolean chciReconnect = false;
    boolean kontrolaNotiTed = true;

    int pocetStahnutiPlaylistu;
    List<String> songyNamesSearch, songyArtistsSearch, songyArtistIdSearch, songyIdsSearch, songyAlbumIdsSearch, songyAlbumsSearch, songyCoversSearch;
    List<String> albumsNamesSuggestions, albumsCoversSuggestions, albumsArtistsSuggestions;
    List<String> artistNamesSuggestions, artistPhotosSuggestions;
    List<String> songyNamesSuggestions, songyCoversSuggestions, songyArtistsSuggestions;
    int suggCislo = 0;
    int vyhledavaniCislo = 0;

    SharedPreferences mojePref;
    Pubnub pubnub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY", "", false);
    private String mujMail, mojeHeslo;

    // Tapping a shown message dismisses all messages
    static class CancelAppMsg implements View.OnClickListener {
        private final AppMsg mAppMsg;

        CancelAppMsg(AppMsg appMsg) {
            mAppMsg = appMsg;
        }

        @Override
        public void onClick(View view) {
            AppMsg.cancelAll();
        }
    }

    public void stahniTop(final int cisloDotazu) throws JSONException {
        vyhledavaniCislo++;
        koukamNaOblibene = false;
        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "showTS")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            JSONArray jsonArray = object.getJSONArray("tracks");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                songyNamesSearch.add(jsonObject.getString("title"));
                                songyIdsSearch.add(jsonObject.getString("id"));
                                songyAlbumIdsSearch.add(jsonObject.getString("album_id"));
                                songyArtistsSearch.add(jsonObject.getString("artist"));
                                songyArtistIdSearch.add(jsonObject.getString("artist_id"));

                                songyAlbumsSearch.add("--");
                                songyCoversSearch.add(jsonObject.getString("img"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (cisloDotazu == vyhledavaniCislo - 1)
                            zobrazListViewVyhledavani();
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("error", "erroro" + error);
                        progressBar.setVisibility(View.INVISIBLE);
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    public void ukazRadiaBan(View v) {
        Intent i = new Intent(this, CasovacZanru.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("mailAdminPriPrihlaseni", mujMail);
        i.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
        startActivityForResult(i, 15692);
    }

    public void pridejBanSong(String idSongu) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "newSBan")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idSongu)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        hlaska(getString(R.string.add_to_ban), AppMsg.STYLE_INFO);
                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    public void zkontrolujWaitingList() {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "showSForApprove")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = object.getJSONArray("tracks");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonArray == null)
                            return;

                        final TextView tv = (TextView) findViewById(R.id.textViewNotifikace);
                        if (jsonArray.length() > 0) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(jsonArray.length() + "");
                        } else
                            tv.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    public void stahniSuggestions(String hledany, int kolikaty) {
        suggCislo++;
        progressSugg.setVisibility(View.VISIBLE);
        new CekaniSugg(kolikaty, hledany).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public void udelejListViewSuggestions() {
        List<Item> rows = new ArrayList<Item>();
        if (songyNamesSuggestions.size() > 0)
            rows.add(new HeaderSug(getString(R.string.naseptavani_songs_header), false));
        for (int i = 0; i < songyNamesSuggestions.size(); i++) {
            rows.add(new ListItem(songyNamesSuggestions.get(i), songyArtistsSuggestions.get(i), songyCoversSuggestions.get(i), 0, i));
        }

        if (albumsNamesSuggestions.size() > 0)
            rows.add(new HeaderSug(getString(R.string.naseptavani_albums_header), false));
        for (int i = 0; i < albumsNamesSuggestions.size(); i++) {
            rows.add(new ListItem(albumsNamesSuggestions.get(i), albumsArtistsSuggestions.get(i), albumsCoversSuggestions.get(i), 2, i));
        }

        if (artistNamesSuggestions.size() > 0)
            rows.add(new HeaderSug(getString(R.string.naseptavani_artists_header), false));
        for (int i = 0; i < artistNamesSuggestions.size(); i++) {
            rows.add(new ListItem(artistNamesSuggestions.get(i), "", artistPhotosSuggestions.get(i), 1, i));
        }

        rows.add(new HeaderSug(getString(R.string.posli_song_title_naseptavani), true));
        rows.add(new ListItem("", "", "drawable://2130837588", 0, 0));

        if (isFinishing()) return;

        Adapter datumAdapter = new Adapter(PlaylistAdminActivity.this, rows);
        autoText.setAdapter(datumAdapter);
        autoText.showDropDown();
    }

    @Override
    public void onBackPressed() {
        odhlasitAdmin(null);
    }

    public void infoRadio(View view) {
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.app_name) + " " + getString(R.string.radios));
        alert.setMessage(R.string.radios_message);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        final AlertDialog alertZprava = alert.create();
        alertZprava.show();
    }

    public void ukazKolikZbyvaPredplatneho() {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "isPaying")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        String daysLeft = object.optString("r", null);
                        if (daysLeft == null)
                            return;
                        else if (daysLeft.length() < 20 && isNumeric(daysLeft))
                        {
                            if (Integer.parseInt(daysLeft) < 1) {

                                if (!jeExo1Null() || !jeExo2Null())
                                    playPauseNovyPlayer();

                                ukazAlertKonecPredplatneho();
                            }
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });
    }


    public void ukazAlertKonecPredplatneho() {
        if (isFinishing()) return;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(getString(R.string.need_buy_license));

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertZaplaceno = null;
                accountSettingsTapped(null);
            }
        });

        alert.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertZaplaceno = null;
            }
        });

        if (alertZaplaceno == null) {
            alertZaplaceno = alert.create();
            alertZaplaceno.show();
        }
    }

    public void posliRadioSongDoDatabaze(String idSongu) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "changeRS")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idSongu)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                    }

                    @Override
                    public void onError(ANError error) {

                    }
                });
    }

    public void hlaska(String text, AppMsg.Style typ) {
        if (isFinishing()) return;

        AppMsg appMsg = AppMsg.makeText((this), text,
                typ, R.layout.appmsg_sticky_layout);

        appMsg.getView().setOnClickListener(new CancelAppMsg(appMsg));
        appMsg.show();
    }

    public void zmenHeslo(View view) {
        if (isFinishing())
            return;


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.heslo_nadpis);

        LinearLayout mainLinear = new LinearLayout(this);
        mainLinear.setOrientation(LinearLayout.VERTICAL);

        stareHeslo = new EditText(this);
        noveHeslo = new EditText(this);
        stareHeslo.setSingleLine(true);
        noveHeslo.setSingleLine(true);
        stareHeslo.setHint(R.string.heslo_current);
        noveHeslo.setHint(R.string.heslo_new);
        mainLinear.addView(stareHeslo);
        mainLinear.addView(noveHeslo);


        builder.setView(mainLinear);

        builder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                menimHeslo();
            }
        });

        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog alert = builder.create();

        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert.show();
    }

    public void menimHeslo() {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "changePass")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", stareHeslo.getText().toString())
                .addBodyParameter("noveHeslo", noveHeslo.getText().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        String response = object.optString("r", "Chyba");

                        if (!response.equals("Chyba")) {
                            hlaska(getString(R.string.heslo_changed), AppMsg.STYLE_INFO);
                            mojeHeslo = response;
                        } else
                            hlaska(getString(R.string.heslo_still_same), AppMsg.STYLE_ALERT);
                    }

                    @Override
                    public void onError(ANError error) {

                    }
                });

    }

    public void zapniKontrolovaniNotifikaci() {

        try {
            pubnub.subscribe(mujMail, new Callback() {
                public void successCallback(String channel, Object message, String timeToken) {
                    super.successCallback(channel, message, timeToken);
                    String zprava = message.toString();

                    if (zprava.equals("checkNoti")) {
                        kontrolaNotiTed = true;
                        return;
                    }

                    // A message that looks like an e-mail address moves the admin to a new channel
                    if (zprava.contains("@") && zprava.contains(".")) {
                        Log.i("jsmee tu", "you");
                        prepojSeNaNovejChannel(zprava);
                    }

                    if (zprava.equals("smazCelyPlaylist")) {
                        megaVyjimkaPoMazaniPlaylist = true;
                        smazatVsePoMazaniPlaylist = true;
                    }

                    XLog.e("prisel pub:" + zprava);

                    pocetStahnutiPlaylistu = 3;
                    XLog.e("Pubnub success:" + channel);
                }

                public void errorCallback(String channel, PubnubError error) {
                    super.errorCallback(channel, error);
                    chciReconnect = true;
                    XLog.e("Pubnub error callback: " + error.toString() + "//" + channel);
                }

                public void connectCallback(String channel, Object message) {
                    super.connectCallback(channel, message);
                    XLog.e("Pubnub connect:" + channel);
                }

                public void reconnectCallback(String channel, Object message) {
                    super.reconnectCallback(channel, message);
                    XLog.e("Pubnub reconnect:" + channel);
                }

                public void disconnectCallback(String channel, Object message) {
                    super.disconnectCallback(channel, message);
                    XLog.e("Pubnub disconnect");

                }
            });
        } catch (Exception e) {
            XLog.e("Pubnub error subscribe: " + e.toString());
        }
    }

    public void prepojSeNaNovejChannel(String novyMail) {
        mujMail = novyMail;
        SharedPreferences.Editor prefEditor = mojePref.edit();
        prefEditor.putString("prihlaseniMail", novyMail);
        prefEditor.putString("posledniSpravnePrihlaseni", novyMail);
        prefEditor.commit();
        prefEditor.apply();

        pubnub.unsubscribeAll();
        zapniKontrolovaniNotifikaci();
    }

    public void clickOnSmazatCelyPlaylist(View view) {
        if (isFinishing())
            return;

        AlertDialog.Builder erasePlayerAlert = new AlertDialog.Builder(this);
        erasePlayerAlert.setTitle(R.string.erase_player);

        erasePlayerAlert.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        smazCelyPlaylist();
                    }
                }).setNegativeButton(R.string.back,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


        AlertDialog alert11 = erasePlayerAlert.create();
        alert11.show();
    }

    public void smazCelyPlaylist() {
        nextButton.setEnabled(false);
        pauseButton.setEnabled(false);

        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "eraseWholePlaylist")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                    }

                    @Override
                    public void onError(ANError error) {
                        nextButton.setEnabled(true);
                        pauseButton.setEnabled(true);
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    public void accountSettingsTapped(View view) {
        if (isFinishing())
            return;

        if (Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent(this, WebViewSettings.class);
            intent.putExtra("mujMail", mujMail);
            intent.putExtra("mojeHeslo", mojeHeslo);
            intent.putExtra("chciZadatKartu", false);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NastaveniAdmin.class);
            intent.putExtra("mujMail", mujMail);
            intent.putExtra("mojeHeslo", mojeHeslo);
            intent.putExtra("chciZadatKartu", false);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    public boolean existujeTentoSong(String filePath) {
        File file = new File(filePath);
        if (file.exists())
            return true;
        else
            return false;
    }

    public void ukazAlertOfflineSongy() {
        if (isFinishing())
            return;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.nadpis_offline_nastaveni);
        alert.setCancelable(false);
        alert.setMessage(R.string.zprava_offline_nastaveni);

        alert.setPositiveButton(R.string.button_offline_nastaveni, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ukazOfflineSongyActivity(null);
                nextButton.setEnabled(false);
                dialog.cancel();
                alertOffline = null;
                XLog.e("offalert positive");
            }
        });

        alert.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                XLog.e("offalert negative");
                alertOffline = null;
                vynulujExo1(true);
                vynulujExo2(true);
                urlSkladbyParse(false, "", true, 10, false, radioON, megaVyjimkaPoMazaniPlaylist, false);
            }
        });


        if (alertOffline == null) {
            alertOffline = alert.create();
            alertOffline.show();
        }
    }

    public void jdiDoNastaveniDva(View v) {
        Intent i = new Intent(getApplicationContext(), AdminSettingsDva.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("mailAdminPriPrihlaseni", mujMail);
        i.putExtra("hesloAdminPriPrihlaseni", mojeHeslo);
        startActivity(i);
    }

    public void zapniDjMod(View v) {
        if (isFinishing() || delamFade)
            return;

        AlertDialog.Builder alertDegraded = new AlertDialog.Builder(PlaylistAdminActivity.this);
        alertDegraded.setTitle(getString(R.string.alert_djmod_title));
        alertDegraded.setMessage(getString(R.string.alert_djmod_message));

        // Button OK
        alertDegraded.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Pause whichever player is currently playing before switching to DJ mode
                if (!delamFade && (!jeExo1Null() || !jeExo2Null())) {
                    if (jeExo1Null()) {
                        if (plc2isPlaying()) {
                            jePause = true;
                            plC2.pause();
                            playButton.setEnabled(true);
                            pauseButton.setEnabled(false);
                        }
                    } else if (plc1isPlaying()) {
                        jePause = true;
                        plC1.pause();
                        playButton.setEnabled(true);
                        pauseButton.setEnabled(false);
                    }
                }

                chciZapnoutDjMod();

            }
        });


        alertDegraded.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog alert11 = alertDegraded.create();
        alert11.show();
    }

}
