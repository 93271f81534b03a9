/*
 * Shows the DJ-mode screen, and on creation posts "onoff" = "1" with the admin's mail and password
 * to the "onOffDjMode" path of the stored "api_endpoint_stage". A successful answer is ignored;
 * only a failed request shows a sticky alert. The end button and the up arrow both lead to
 * onBackPressed, which closes the screen with the back animation.
 */
package dk54.barbox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.devspark.appmsg.AppMsg;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * DJ mode: the player is paused, the venue switches DJ mode on, and guests' songs come to the DJ
 * as requests instead of joining the queue. Leaving the screen returns to the player, which
 * switches DJ mode off again.
 */
public class DJmodActivity extends AppCompatActivity {

    SharedPreferences mojePref;
    String mujMail, mojeHeslo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_djmod);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        setTitle(R.string.title_activity_djmod);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        overridePendingTransition(R.animator.leftright, R.animator.rightleft);

        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Same client settings as the other screens: no retry after a connection failure, and
        // 10-second connect and read timeouts.
        AndroidNetworking.initialize(getApplicationContext(), CustomPlaylistsActivity.enableTls12OnPreLollipop(
                new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)).build());

        // Both extras are read without a fallback, and getExtras() gives null for an intent that
        // carries no extras. The starting intent must therefore carry the admin's mail and
        // password.
        mujMail = getIntent().getExtras().getString("mailAdminPriPrihlaseni");
        mojeHeslo = getIntent().getExtras().getString("hesloAdminPriPrihlaseni");

        TextView text = (TextView) findViewById(R.id.djmodText);
        // The djmod_text format receives the text of poslat_dj as its argument.
        text.setText(getString(R.string.djmod_text, getString(R.string.poslat_dj)));

        posliDjMod("1");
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

    /**
     * Closes the screen through onBackPressed, so the button plays the same back animation as the
     * back key.
     */
    public void ukonciDjMod(View v) {
        onBackPressed();
    }

    /**
     * onoff is sent exactly as given; this screen only ever passes "1".
     */
    public void posliDjMod(String onoff) {
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "onOffDjMode")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("onoff", onoff)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onError(ANError anError) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    public void hlaska(String zprava, AppMsg.Style styl) {
        // Skips the alert when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        AppMsg appMsg = AppMsg.makeText(this, zprava, styl, R.layout.appmsg_sticky_layout);
        appMsg.getView().setOnClickListener(new CustomPlaylistsActivity.CancelAppMsg(appMsg));
        appMsg.show();
    }
}
