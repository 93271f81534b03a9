/*
 * Sends a song request, with a name and an artist from two text fields, to the "songRequest" path
 * of the stored "api_endpoint". The mail and id come from preferences, not from the intent. The
 * send button is disabled during the request and enabled again on either outcome. Only an answer
 * whose "r" is "ok" closes the screen with RESULT_OK; any other answer, or a network failure,
 * shows a sticky alert and keeps the form.
 */
package dk54.barbox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Asks the venue for a song that the search did not find. The form starts with the typed text
 * ("text") as the song name and returns RESULT_OK once the server has accepted the request.
 */
public class PosliSkladbu extends AppCompatActivity {

    SharedPreferences mojePref;
    EditText textNazev, textArtist;
    Button odeslat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posli_skladbu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        setTitle(R.string.title_activity_posli_skladbu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        overridePendingTransition(R.animator.leftright, R.animator.rightleft);

        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AndroidNetworking.initialize(getApplicationContext(), CustomPlaylistsActivity.enableTls12OnPreLollipop(
                new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)).build());

        textNazev = (EditText) findViewById(R.id.posliNazev);
        textArtist = (EditText) findViewById(R.id.posliArtist);
        odeslat = (Button) findViewById(R.id.posliOdeslat);
        // A missing "text" extra gives null, which leaves the field empty.
        textNazev.setText(getIntent().getStringExtra("text"));
    }

    public void odeslatSkladbu(View v) {
        // Disabled first, so repeated taps cannot post a second request while one is in flight.
        odeslat.setEnabled(false);
        AndroidNetworking.post(mojePref.getString("api_endpoint", "") + "songRequest")
                .addBodyParameter("mail", mojePref.getString("prihlaseniMail", "zadnybar"))
                .addBodyParameter("idbb", mojePref.getString("mojeID", "0"))
                .addBodyParameter("song", textNazev.getText().toString())
                .addBodyParameter("artist", textArtist.getText().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Re-enabled before the outcome is checked, so after a refusal the user
                        // can send again.
                        odeslat.setEnabled(true);
                        // optString gives "" for a missing key, so an answer without "r" counts as
                        // refused instead of throwing.
                        if (response.optString("r").equals("ok")) {
                            // The caller sees RESULT_OK only here; leaving by back keeps the
                            // default RESULT_CANCELED.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            hlaska(getString(R.string.posli_song_neprijato), AppMsg.STYLE_ALERT);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        odeslat.setEnabled(true);
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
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
        // The alert is dropped if the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        AppMsg appMsg = AppMsg.makeText(this, zprava, styl, R.layout.appmsg_sticky_layout);
        appMsg.getView().setOnClickListener(new CustomPlaylistsActivity.CancelAppMsg(appMsg));
        appMsg.show();
    }
}
