/*
 * Shows a settings screen for one numbered section, optionally tied to one day. It lists radios
 * and genres as checkable rows and has three switches: explicit content, adding (vkladani) and CP.
 * Both lists are built from comma-separated ids, names and boolean arrays passed in the launching
 * Intent. The three arrays are index-aligned, and the row listeners flip the arrays in place. When
 * "den" is not -1, most changes are posted to the server at once as fire-and-forget requests. When
 * "den" is -1, orientation is locked, the CP switch is hidden, and the final arrays and switch
 * states go back to the caller through setResult on back. The kliknulUzivatel flag marks which
 * switch changes come from code rather than a tap, so they open no confirmation dialog.
 */
package dk54.barbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;

import dk54.lib.SSLSocketOkHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONObject;

public class NastaveniDen extends AppCompatActivity {

    /**
     * Read only for the "api_endpoint_stage" string, which every request uses as its URL prefix;
     * an unset key gives an empty prefix.
     */
    SharedPreferences mojePref;
    /**
     * Checked state per radio row; index i matches idsR[i] and nazvyR[i], and the adapter draws
     * the checkboxes from it.
     */
    boolean[] nastavenoR;
    boolean[] nastavenoG;
    /**
     * Split from the comma-separated "vseR" and "vseG" extras, so nastaveno arrays longer than
     * these lists make the adapter or listeners index past their end.
     */
    String[] idsR;
    String[] idsG;
    String[] nazvyR;
    String[] nazvyG;
    ListView listR;
    ListView listG;
    /**
     * Credentials from the launching Intent, sent as body parameters with every server request.
     */
    String mujMail;
    String mojeHeslo;

    /**
     * False means the next switch change comes from code and must not open a confirmation dialog;
     * each switch listener sets it back to true after running.
     */
    boolean kliknulUzivatel;

    /**
     * Only API 16 to 21 are changed; other levels get the builder back untouched. The socket
     * factory comes from a TLSv1.2 SSLContext wrapped in SSLSocketOkHttp. The spec list first
     * offers MODERN_TLS limited to TLS 1.2, then COMPATIBLE_TLS, then CLEARTEXT, so plain http
     * URLs still work. Any exception is logged and the builder is returned with whatever was
     * already applied.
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
     * Builds the client that onCreate passes to AndroidNetworking.initialize: redirects followed,
     * no retry after a failed connection, no cache, 8 second connect and read timeouts.
     */
    private OkHttpClient getNormalHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(8000, TimeUnit.MILLISECONDS)
                .readTimeout(8000, TimeUnit.MILLISECONDS);
        enableTls12OnPreLollipop(builder);
        return builder.build();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nastaveni_den);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        String vlozit = "";
        // A "den" of -1 gives no day prefix; any other value indexes R.array.pole_dny_cely, so it
        // must be a valid index into that array.
        if(getIntent().getExtras().getInt("den")!=-1)vlozit = getResources().getStringArray(R.array.pole_dny_cely)[getIntent().getExtras().getInt("den")] + " / ";
        getSupportActionBar().setTitle(vlozit+ getString(R.string.sekce) +" "+ getIntent().getExtras().getInt("sekce"));

        overridePendingTransition(R.animator.leftright, R.animator.rightleft);

        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        OkHttpClient okHttpClient = getNormalHttpClient();
        // Must run before any AndroidNetworking.post below, including posts from the row
        // listeners.
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);

        // The Intent must carry these extras and getExtras() must be non-null, or this line
        // throws. An empty string splits to one empty element, not to an empty array.
        idsR = getIntent().getExtras().getString("vseR").split(",");
        nazvyR = getIntent().getExtras().getString("nazvyR").split(",");
        idsG = getIntent().getExtras().getString("vseG").split(",");
        nazvyG = getIntent().getExtras().getString("nazvyG").split(",");

        mujMail = getIntent().getExtras().getString("mail");
        mojeHeslo = getIntent().getExtras().getString("heslo");

        // These arrays are kept and mutated in place; onBackPressed returns the same objects.
        nastavenoR = getIntent().getExtras().getBooleanArray("povoleneR");
        nastavenoG = getIntent().getExtras().getBooleanArray("povoleneG");


        // Reset before the listeners are attached, so the switch states restored below do not
        // count as taps.
        kliknulUzivatel = false;

        listR = findViewById(R.id.listRadios);
        ListAdapterPlaylist adapterR = new NastaveniDen.ListAdapterPlaylist(NastaveniDen.this,true);
        listR.setAdapter(adapterR);
        // Radio rows always post to the server, even when "den" is -1, and they never let the last
        // checked radio be cleared.
        listR.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row's own CheckBox is toggled here, and the array is kept in step so
                // recycled rows redraw correctly in getView.
                final CheckBox box = view.findViewById(R.id.checkBoxNastaveniDen);
                if (!box.isChecked()) {
                    vymazZBanuGenre(idsR[position]);
                    box.setChecked(true);
                    nastavenoR[position] = true;
                } else {
                    // Unchecking is refused when jePosledni reports at most one checked radio. The
                    // box is set back to checked, although it never left that state.
                    if(jePosledni()){
                        if (!isFinishing()) {
                            AppMsg.makeText(NastaveniDen.this, R.string.aspon_jeden_zanr, AppMsg.STYLE_CONFIRM).show();
                            box.setChecked(true);
                        }
                    } else {
                        nastavenoR[position] = false;
                        box.setChecked(false);
                        vlozDoBanuNovyGenre(idsR[position]);

                    }
                }
            }
        });

        listG = findViewById(R.id.listGenres);
        ListAdapterPlaylist adapterG = new NastaveniDen.ListAdapterPlaylist(NastaveniDen.this,false);
        listG.setAdapter(adapterG);
        // Genre rows change nastavenoG locally every time, but they post the ban or unban only for
        // a real day; with "den" -1 the change travels back through onBackPressed.
        listG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final CheckBox box = view.findViewById(R.id.checkBoxNastaveniDen);
                if (!box.isChecked()) {
                    if(getIntent().getExtras().getInt("den")!= -1)vymazZBanuGenreUser(idsG[position]);
                    box.setChecked(true);
                    nastavenoG[position] = true;
                } else {
                    nastavenoG[position] = false;
                    box.setChecked(false);
                    if(getIntent().getExtras().getInt("den")!= -1) vlozDoBanuNovyGenreUser(idsG[position]);
                }
            }
        });

        final Switch switchExplicit = findViewById(R.id.switchExplicit);
        // Programmatic setChecked calls also reach this listener; kliknulUzivatel decides whether
        // a dialog is shown. Type 1 is explicit.
        switchExplicit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(kliknulUzivatel)ukazAlertInfo(buttonView, isChecked, 1);
                kliknulUzivatel = true;
            }
        });

        final Switch switchVkladni = findViewById(R.id.switchVkladni);
        // Type 2 is adding. Whether the dialog shows or not, the genre list is enabled when
        // checked and disabled when unchecked, and the image stays hidden in both cases.
        switchVkladni.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(kliknulUzivatel) {
                    ukazAlertInfo(buttonView, isChecked, 2);
                }
                kliknulUzivatel = true;
                ImageView imageView = findViewById(R.id.imageViewVypnuto);
                if(isChecked){
                    imageView.setVisibility(View.GONE);
                    listG.setEnabled(true);
                } else {
                    imageView.setVisibility(View.GONE);
                    listG.setEnabled(false);
                }
            }
        });

        Switch switchCP = findViewById(R.id.switchCP);
        // Type 3 is CP. When on, it shows imageViewVypnuto and disables the genre list; when off,
        // it reverses both.
        switchCP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(kliknulUzivatel) ukazAlertInfo(buttonView, isChecked, 3);
                kliknulUzivatel = true;
                ImageView imageView = findViewById(R.id.imageViewVypnuto);
                if(isChecked){
                    imageView.setVisibility(View.VISIBLE);
                    listG.setEnabled(false);
                } else {
                    imageView.setVisibility(View.GONE);
                    listG.setEnabled(true);
                }
            }
        });

        Log.e("dennastaveni",""+getIntent().getExtras().getBoolean("explicit"));
        Log.e("dennastaveni",""+getIntent().getExtras().getBoolean("vkladani"));
        Log.e("dennastaveni",""+getIntent().getExtras().getBoolean("pouzeCP"));
        Log.e("dennastaveni",""+nastavenoR.length);
        Log.e("dennastaveni",""+nastavenoG);
        // Only setChecked depends on the if; the flag reset after the semicolon runs every time.
        // So if setChecked(true) fires the listener, which sets the flag back to true, the next
        // restore still starts with the flag false.
        if(getIntent().getExtras().getBoolean("explicit"))switchExplicit.setChecked(true); kliknulUzivatel = false;
        if(getIntent().getExtras().getBoolean("vkladani")) switchVkladni.setChecked(true);kliknulUzivatel = false;
        // Nothing resets the flag after this restore, so a change fired here leaves the flag true
        // through its listener.
        if(getIntent().getExtras().getBoolean("pouzeCP")) switchCP.setChecked(true);

        // From here on, real taps must open dialogs, so the flag is set to true, except when
        // pouzeCP was restored; then the value set by the listener stands.
        if(getIntent().getExtras().getInt("den")==-1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            switchCP.setVisibility(View.GONE);
            kliknulUzivatel = true;
        } else {
            if(!getIntent().getExtras().getBoolean("pouzeCP")) {
                kliknulUzivatel = true;
            }
        }

        // With adding off, the whole genre area is hidden: the list, the explicit and CP switches
        // and the heading text. zmenVkladani(true) shows it again.
        if(!switchVkladni.isChecked()){
            TextView nadpis = findViewById(R.id.den_nadpis_genres);
            listG.setVisibility(View.GONE);
            switchExplicit.setVisibility(View.GONE);
            switchCP.setVisibility(View.GONE);
            nadpis.setText("");
        }
    }

    /**
     * cotoje picks the text: 1 explicit, 2 adding, any other value CP (the default strings). Each
     * button forces the switch into a fixed state. Before that setChecked, the flag is cleared
     * only when the state will really change, because an unchanged state fires no listener and
     * would leave the flag false, hiding the next real tap. Example: the user turns explicit off
     * (isChecked false) and presses the positive button. The flag goes false, setChecked(true)
     * fires the listener with no dialog, and the listener sets the flag true again.
     */
    public void ukazAlertInfo(final CompoundButton buttonView, final boolean isChecked, final int cotoje){
        String zprava = getString(R.string.den_cp_mes);
        String titleText = getString(R.string.nastaveni_dva_playlistymod);
        if(cotoje==1){
            zprava = getString(R.string.den_explicit_mes);
            titleText = getString(R.string.den_explicit_title);
        } else if (cotoje==2){
            zprava = getString(R.string.den_vkladani_mes);
            titleText = getString(R.string.den_vkladani_title);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(NastaveniDen.this);
        builder.setTitle(titleText);
        builder.setMessage(zprava);
        builder.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        // Positive button: explicit and adding are forced on, CP is forced off. Explicit and CP
        // post only for a real day, while adding always calls zmenVkladani to update the views.
        if(cotoje==1){
            if(!isChecked)kliknulUzivatel = false;
            buttonView.setChecked(true);
            if(getIntent().getExtras().getInt("den")!=-1) zmenExplicit(true);
        }else if(cotoje==2) {
            if (!isChecked) kliknulUzivatel = false;
            buttonView.setChecked(true);
            zmenVkladani(true);
        } else {
            if(isChecked) kliknulUzivatel = false;
            buttonView.setChecked(false);
            if(getIntent().getExtras().getInt("den")!=-1) zmenCP(false);
        }

            }
        });
        builder.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        // Negative button: the mirror case, with explicit and adding forced off and CP forced on,
        // and the same rules for the flag and posting.
        if(cotoje==1){
            if(isChecked)kliknulUzivatel = false;
            buttonView.setChecked(false);
            if(getIntent().getExtras().getInt("den")!=-1) zmenExplicit(false);
        } else if (cotoje==2){
            if(isChecked) kliknulUzivatel = false;
            buttonView.setChecked(false);
            zmenVkladani(false);
        } else {
            if (!isChecked) kliknulUzivatel = false;
            buttonView.setChecked(true);
            if(getIntent().getExtras().getInt("den")!=-1) zmenCP(true);
        }
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A View parameter lets the layout call this and ukazInfoGenres from an onClick attribute;
     * both show a static message with a no-op back button.
     */
    public void ukazInfoRadios(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(NastaveniDen.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.radios_message));
        builder.setPositiveButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void ukazInfoGenres(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(NastaveniDen.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.genres_message));
        builder.setPositiveButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * With "den" -1, the screen refuses to close until at least one radio is checked. It then
     * returns both arrays, the section number and the three switch states with RESULT_OK. For a
     * real day it just finishes, because changes were already posted.
     */
    @Override
    public void onBackPressed() {
        boolean jeNastaveno = false;
        for(boolean bool: nastavenoR) if(bool) jeNastaveno = true;
        if(!jeNastaveno && getIntent().getExtras().getInt("den")==-1) {hlaska(getString(R.string.jeden_zanr_min), AppMsg.STYLE_CONFIRM);return;}

        overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
        if (getIntent().getExtras().getInt("den") == -1) {
            Log.e("odpoved", "with result");
            Switch switchExplicitRet = findViewById(R.id.switchExplicit);
            Switch switchVkladniRet = findViewById(R.id.switchVkladni);
            Switch switchCPRet = findViewById(R.id.switchCP);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("resultG", nastavenoG);
            returnIntent.putExtra("resultR", nastavenoR);
            returnIntent.putExtra("sekce", getIntent().getExtras().getInt("sekce"));
            returnIntent.putExtra("isExplicit", switchExplicitRet.isChecked());
            returnIntent.putExtra("isVkladani", switchVkladniRet.isChecked());
            returnIntent.putExtra("isCP", switchCPRet.isChecked());
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Counts checked radios and stops early once a second one is found. [true,false,true] reaches
     * a count of 2 at index 2 and returns false. [false,true,false] and an empty array both return
     * true, meaning at most one is checked.
     */
    public boolean jePosledni(){
        int pocet = 0;
        for (int i = 0; i < nastavenoR.length; i++) {
            if (nastavenoR[i]) {
                pocet++;
            }
            if (pocet > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts to prefix + "newGenreBan" with the radio id, section and day. The response and any
     * error are ignored, so the local checkbox and array have already changed whether or not the
     * server accepts it.
     */
    public void vlozDoBanuNovyGenre(String idRadia) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","")+"newGenreBan")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idRadia)
                .addBodyParameter("sekce", ""+getIntent().getExtras().getInt("sekce"))
                .addBodyParameter("den", ""+getIntent().getExtras().getInt("den"))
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

    /**
     * Reverse of vlozDoBanuNovyGenre, posting to "eraseGenreBan" with the same parameters and the
     * same ignored outcome.
     */
    public void vymazZBanuGenre(String idRadia) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","")+"eraseGenreBan")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idRadia)
                .addBodyParameter("sekce", ""+getIntent().getExtras().getInt("sekce"))
                .addBodyParameter("den", ""+getIntent().getExtras().getInt("den"))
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

    /**
     * Genre-list counterpart, posting to "newGenreBanUser"; the genre listener calls it only when
     * "den" is not -1.
     */
    public void vlozDoBanuNovyGenreUser(String idZanru) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","")+"newGenreBanUser")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idZanru)
                .addBodyParameter("sekce", ""+getIntent().getExtras().getInt("sekce"))
                .addBodyParameter("den", ""+getIntent().getExtras().getInt("den"))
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

    /**
     * Posts to "eraseGenreBanUser" when a genre row is checked again for a real day; the outcome
     * is ignored.
     */
    public void vymazZBanuGenreUser(String idZanru) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","")+"eraseGenreBanUser")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", idZanru)
                .addBodyParameter("sekce", ""+getIntent().getExtras().getInt("sekce"))
                .addBodyParameter("den", ""+getIntent().getExtras().getInt("den"))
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

    /**
     * Sends the explicit state as "ano" or "ne" in zmenitNa; callers invoke it only for a real
     * day.
     */
    public void zmenExplicit(boolean ano){
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","")+"changeExpSection")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("zmenitNa", (ano) ? "ano" : "ne")
                .addBodyParameter("sekce", ""+getIntent().getExtras().getInt("sekce"))
                .addBodyParameter("den", ""+getIntent().getExtras().getInt("den"))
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

    /**
     * Always updates the views, so the section mode gets the same show and hide behaviour; the CP
     * switch stays hidden when "den" is -1, as set in onCreate. The server post to
     * "changeAddingSection" happens only for a real day.
     */
    public void zmenVkladani(boolean ano){
        final Switch switchExplicit = findViewById(R.id.switchExplicit);
        final Switch switchCP = findViewById(R.id.switchCP);
        TextView nadpis = findViewById(R.id.den_nadpis_genres);
        if(ano){
            listG.setVisibility(View.VISIBLE);
            switchExplicit.setVisibility(View.VISIBLE);
            if(getIntent().getExtras().getInt("den")!=-1)switchCP.setVisibility(View.VISIBLE);
            nadpis.setText(R.string.nastaveni_dva_zanry);
        } else {
            listG.setVisibility(View.GONE);
            switchExplicit.setVisibility(View.GONE);
            if(getIntent().getExtras().getInt("den")!=-1)switchCP.setVisibility(View.GONE);
            nadpis.setText("");
        }
        if(getIntent().getExtras().getInt("den")!= -1) {
            AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "changeAddingSection")
                    .addBodyParameter("mail", mujMail)
                    .addBodyParameter("heslo", mojeHeslo)
                    .addBodyParameter("zmenitNa", (ano) ? "ano" : "ne")
                    .addBodyParameter("sekce", "" + getIntent().getExtras().getInt("sekce"))
                    .addBodyParameter("den", "" + getIntent().getExtras().getInt("den"))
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
    }

    /**
     * Sends the CP state as "ano" or "ne" to "changeCPSection"; ukazAlertInfo calls it only when
     * "den" is not -1.
     */
    public void zmenCP(boolean ano){
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage","")+"changeCPSection")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("zmenitNa", (ano) ? "ano" : "ne")
                .addBodyParameter("sekce", ""+getIntent().getExtras().getInt("sekce"))
                .addBodyParameter("den", ""+getIntent().getExtras().getInt("den"))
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


    /**
     * One inner class serves both lists: misR selects the radio arrays or the genre arrays of the
     * enclosing activity. Reading them live means in-place changes appear on the next redraw.
     */
    public class ListAdapterPlaylist extends BaseAdapter {
        private Context mContext;
        private boolean misR;

        public ListAdapterPlaylist(Context context, boolean isR) {
            mContext = context;
            misR = isR;
        }

        @Override
        public int getCount() {
            if(misR) return nastavenoR.length;
            else return nastavenoG.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridView;
            // Rows are recycled, so the checkbox is always set explicitly from the array;
            // otherwise a reused view could show another row's state.
            if (convertView == null) {
                gridView = new View(mContext);

                gridView = getLayoutInflater().inflate(R.layout.column_radio_genre, parent, false);
            } else {
                gridView = convertView;
            }
            final TextView textView = (TextView) gridView.findViewById(R.id.textPopisRadioGenre);
            final CheckBox box = gridView.findViewById(R.id.checkBoxNastaveniDen);
            if (misR) {
                textView.setText(""+nazvyR[position]);
                if(nastavenoR[position]) box.setChecked(true);
                else box.setChecked(false);
            } else {
                textView.setText(""+nazvyG[position]);
                if(nastavenoG[position]) box.setChecked(true);
                else box.setChecked(false);
            }

            return gridView;
        }

    }

    /**
     * Click handler for sticky messages; a click cancels every queued AppMsg, not only the one it
     * was built with.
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
     * Shows a sticky message that stays until it is clicked. It is skipped while the activity is
     * finishing, so no message is attached to a closing window.
     */
    public void hlaska(String txt, AppMsg.Style style) {
        if (isFinishing()) {
            return;
        }
        final AppMsg appMsg = AppMsg.makeText(NastaveniDen.this, txt, style, R.layout.appmsg_sticky_layout);
        appMsg.getView().setOnClickListener(new NastaveniDen.CancelAppMsg(appMsg));
        appMsg.show();

    }
}
