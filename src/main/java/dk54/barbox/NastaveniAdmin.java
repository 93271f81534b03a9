package dk54.barbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.braintreepayments.api.PaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.devspark.appmsg.AppMsg;
import com.loopj.android.http.RequestParams;

import dk54.lib.SSLSocketOkHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class NastaveniAdmin extends AppCompatActivity {

    /**
     * Taken from the intent extras and sent as credentials on every request. ulozZmenu sends mail
     * as stary_email and never updates it, so it keeps the value from the intent even after a mail
     * change is saved.
     */
    String mail, heslo;
    /**
     * Default shared preferences: each request reads "cesticka" from it, and odejit writes
     * "jsemAdmin" to it.
     */
    SharedPreferences mojePref;
    /**
     * Filled from the server reply in stahniInfoUcet and read back as the new values in ulozZmenu.
     */
    EditText textNazev, textMail, textMac;

    /**
     * Only on API 16 to 21 does this replace the socket factory with an SSLSocketOkHttp that wraps
     * a TLSv1.2 context and set the connection specs; on any other version the builder comes back
     * unchanged. If a step throws, the error is logged and the builder is returned with whatever
     * was already applied.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments make the context use the default key managers, trust managers and
                // random source.
                sc.init(null, null, null);
                client.sslSocketFactory(new SSLSocketOkHttp(sc.getSocketFactory()));

                // Narrows the MODERN_TLS spec down to TLS 1.2 only.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // The list puts the 1.2-only spec first, then COMPATIBLE_TLS, then CLEARTEXT, and
                // it replaces the builder's default specs.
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
     * Redirects are followed, including between http and https. There is no response cache, failed
     * connections are not retried, and connect and read each time out after 10 seconds.
     */
    private OkHttpClient getNormalHttpClient() {
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS);

        return enableTls12OnPreLollipop(b).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_nastaveni_admin);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        overridePendingTransition(R.animator.leftright, R.animator.rightleft);

        // Sets the global AndroidNetworking client, so it must run before any request in this
        // activity. It runs again on every onCreate.
        AndroidNetworking.initialize(getApplicationContext(), getNormalHttpClient());

        // Expects extras with the keys "mujMail" and "mojeHeslo"; these are the credentials for
        // every later request.
        Intent hlavniZpravy = getIntent();
        Bundle extrasZpravy = hlavniZpravy.getExtras();
        mail = extrasZpravy.getString("mujMail");
        heslo = extrasZpravy.getString("mojeHeslo");

        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        textNazev = findViewById(R.id.zmenaNazev);
        textMail = findViewById(R.id.zmenaMail);
        textMac = findViewById(R.id.zmenaWifi);

        // Runs last because its callback writes into the three fields and reads mojePref, which
        // must already be assigned.
        stahniInfoUcet();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, yet true is returned for every item, so no item reaches
        // the superclass.
        switch (item.getItemId()){
            case android.R.id.home :
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed(){
        // Plays the reverse animations and finishes directly, without calling super.onBackPressed.
        overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
        finish();
    }

    /**
     * Posts mail and heslo and copies name, mail and mac from the reply into the fields. A network
     * or parse failure shows "Error".
     */
    public void stahniInfoUcet(){
        final RequestParams params = new RequestParams();
        params.put("mail", mail);
        params.put("heslo", heslo);

        String mojeLink = mojePref.getString("cesticka", "");
        AndroidNetworking.post("https://"+mojeLink+"stahniInfoUcet.php")
                .addBodyParameter("mail", mail)
                .addBodyParameter("heslo", heslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stays false if any getString throws. For example, with "mac" missing,
                        // name and mail are already shown, but "zeme" is never read and the button
                        // stays hidden.
                        boolean ukazOsa = false;
                        try {
                            textNazev.setText(response.getString("name"));
                            textMail.setText(response.getString("mail"));
                            textMac.setText(response.getString("mac"));

                            String zemicko = response.getString("zeme");
                            // Only the exact value "CZ" reveals the button.
                            if (zemicko.equals("CZ"))
                                ukazOsa = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (ukazOsa){
                            // Only ever made visible here; this class never hides it again.
                            Button btOsaIntergram = (Button)findViewById(R.id.osaIntergram);
                            btOsaIntergram.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska("Error", AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * Information dialog only; its single button just closes it.
     */
    public void ukazInfoOSA (View view){
        AlertDialog.Builder popAlert = new AlertDialog.Builder(this);
        popAlert.setTitle("OSA + Intergram kalkulačka");
        popAlert.setMessage("Pokud chcete použít OSA + Intergram kalkulačku navštivte z počítače stránky www.kalkulacka.example a přihlaste se ke svému účtu pomocí vašich přihlašovacích údajů. Dále jděte do nastavení účtu a zvolte BarBox OSA + Intergram kalkulačka.");
        popAlert.setPositiveButton("Zpět", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        popAlert.create().show();
    }

    /**
     * Sends the stored mail as stary_email together with heslo, plus the current text of the three
     * fields as the new mail, name and mac.
     */
    public void ulozZmenu (View view){
        String mojeLink = mojePref.getString("cesticka", "");
        AndroidNetworking.post("https://"+mojeLink+"ulozZmenuUcet.php")
                .addBodyParameter("stary_email", mail)
                .addBodyParameter("heslo", heslo)
                .addBodyParameter("mail", textMail.getText().toString())
                .addBodyParameter("name", textNazev.getText().toString())
                .addBodyParameter("mac", textMac.getText().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stays null when "r" is missing, which shows "Error" below.
                        String serverOdpoved = null;
                        try {
                            serverOdpoved = response.getString("r");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Logs the whole reply at error level under the tag "rrrr".
                        Log.e("rrrr", response.toString());
                        if (serverOdpoved == null)
                            hlaska("Error", AppMsg.STYLE_ALERT);
                        else {
                            // Here success is the lowercase "ok". Any other value is shown to the
                            // user as alert text.
                            if (serverOdpoved.equals("ok"))
                                hlaska("Ok", AppMsg.STYLE_INFO);
                            else
                                hlaska(serverOdpoved, AppMsg.STYLE_ALERT);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska("Error", AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * Shows a progress message, then asks the server for a client token without sending
     * credentials. When a token arrives it opens the payment activity with request code 12333, and
     * onActivityResult handles the result.
     */
    public void zmenaKarty (View view){
        hlaska("Pripravuji..", AppMsg.STYLE_INFO);

        String mojeLink = mojePref.getString("cesticka", "");
        AndroidNetworking.post("https://"+mojeLink+"vratBraintreeToken.php")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String mojeToken;
                        // Falls back to null when "token" is absent, which leads to the "Error"
                        // branch.
                        mojeToken = response.optString("token", null);
                        if (mojeToken != null) {
                            PaymentRequest tahUcet = new PaymentRequest()
                                    .clientToken(mojeToken)
                                    .submitButtonText("Nastavit kartu");
                            startActivityForResult(tahUcet.getIntent(NastaveniAdmin.this), 12333);
                        }else
                            hlaska("Error", AppMsg.STYLE_ALERT);
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska("Error", AppMsg.STYLE_ALERT);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or without a data intent, are ignored entirely.
        if (requestCode == 12333 && data != null) {
            Log.e("karta", "activity result ok");
            switch(resultCode) {
                case RESULT_OK:
                    // Reads the nonce from the returned intent and posts it with mailBB, heslo and
                    // platform "a" so the server can change the customer's card.
                    PaymentMethodNonce vratCustomer = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                    String nonceStr = vratCustomer.getNonce();
                    Log.e("karta", "ok");

                    String mojeLink = mojePref.getString("cesticka", "");
                    AndroidNetworking.post("https://"+mojeLink+"zmenKartuCustomer.php")
                            .addBodyParameter("mailBB", mail)
                            .addBodyParameter("heslo", heslo)
                            .addBodyParameter("nonce", nonceStr)
                            .addBodyParameter("platform", "a")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Falls back to "-" when "r" is absent. Only the exact "Ok"
                                    // counts as success; any other text, "-" included, is shown as
                                    // an alert.
                                    String serverOdpoved = response.optString("r", "-");
                                    if (serverOdpoved.equals("Ok"))
                                        hlaska(serverOdpoved, AppMsg.STYLE_INFO);
                                    else
                                        hlaska(serverOdpoved, AppMsg.STYLE_ALERT);
                                }

                                @Override
                                public void onError(ANError anError) {
                                    hlaska("Error", AppMsg.STYLE_ALERT);
                                }
                            });

                    break;
                // Codes 2, 3, 4 and every other non-OK result behave the same: they read the error
                // extra and show "Error: " followed by its value, or "Error: null" if the extra is
                // missing.
                case 2:
                    Object error = data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR_MESSAGE");
                    hlaska("Error: " + error, AppMsg.STYLE_ALERT);
                    break;
                case 3:
                    Object error2 = data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR_MESSAGE");
                    hlaska("Error: " + error2, AppMsg.STYLE_ALERT);
                    break;
                case 4:
                    Object error3 = data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR_MESSAGE");
                    hlaska("Error: " + error3, AppMsg.STYLE_ALERT);
                    break;
                // Handle any errors ...
                default:
                    Object error4 = data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR_MESSAGE");
                    hlaska("Error: " + error4, AppMsg.STYLE_ALERT);
                    break;
            }
        }
    }

    /**
     * Posts mail, heslo and platform "a" to odeberPredplatne.php and shows the "r" value, using
     * the same exact "Ok" success rule.
     */
    public void smazatPlatebniUdaje (View view){
        String mojeLink = mojePref.getString("cesticka", "");
        AndroidNetworking.post("https://"+mojeLink+"odeberPredplatne.php")
                .addBodyParameter("mail", mail)
                .addBodyParameter("heslo", heslo)
                .addBodyParameter("platform", "a")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String serverOdpoved = response.optString("r", "-");
                        if (serverOdpoved.equals("Ok"))
                            hlaska(serverOdpoved, AppMsg.STYLE_INFO);
                        else
                            hlaska(serverOdpoved, AppMsg.STYLE_ALERT);
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska("Error", AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * Deletion starts only from the dialog's negative "Delete" button; the positive "Back" button
     * just closes the dialog.
     */
    public void smazatUcet(View view){
        AlertDialog.Builder popAlert = new AlertDialog.Builder(this);
        popAlert.setTitle(getString(R.string.app_name));
        popAlert.setMessage("Delete BarBox account?");
        popAlert.setPositiveButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        popAlert.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mojeLink = mojePref.getString("cesticka", "");
                AndroidNetworking.post("https://"+mojeLink+"vymazCelyUcet.php")
                        .addBodyParameter("mail", mail)
                        .addBodyParameter("heslo", heslo)
                        .addBodyParameter("platform", "a")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                String serverOdpoved = response.optString("r", "-");
                                // hlaska runs before odejit because hlaska shows nothing once the
                                // activity is finishing.
                                if (serverOdpoved.equals("Ok")) {
                                    hlaska(serverOdpoved, AppMsg.STYLE_INFO);
                                    odejit();
                                }
                                else
                                    hlaska(serverOdpoved, AppMsg.STYLE_ALERT);
                            }

                            @Override
                            public void onError(ANError anError) {
                                hlaska("Error", AppMsg.STYLE_ALERT);
                            }
                        });
            }
        });
        popAlert.create().show();
    }

    /**
     * Marks the user as no longer admin, then opens MainActivity with the "logOutAdmin" extra and
     * finishes this screen. commit writes synchronously, so the "NE" value is stored before
     * MainActivity is started.
     */
    public void odejit (){
        SharedPreferences.Editor preferencesMistniZmena = mojePref.edit();
        preferencesMistniZmena.putString("jsemAdmin", "NE");
        preferencesMistniZmena.commit();

        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mainIntent.putExtra("logOutAdmin", true);
        startActivity(mainIntent);
        finish();
    }

    /*------- Fce na zobrazeni hlasek ------*/
    public void hlaska (String zprava, AppMsg.Style styl){
        // Skips showing anything once the activity is finishing, for example when a request
        // answers after a back press.
        if(!NastaveniAdmin.this.isFinishing()){
            // Uses the sticky layout, so the message stays until it is tapped.
            AppMsg appMsg = AppMsg.makeText(NastaveniAdmin.this, zprava, styl, R.layout.appmsg_sticky_layout);
            appMsg.getView().setOnClickListener(new NastaveniAdmin.CancelAppMsg(appMsg));
            appMsg.show();
        }
    }
    /**
     * A tap on any message clears every queued and visible message through AppMsg.cancelAll.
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
}
