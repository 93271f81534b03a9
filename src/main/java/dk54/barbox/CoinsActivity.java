/*
 * Shows the coin balance as a number, read once when the screen is created, so a balance changed
 * elsewhere while the screen stays open is not redrawn. The opening and back animations mirror
 * each other.
 */
package dk54.barbox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The guest's coin balance, kept in the preference "prachyUcet". Opened from a drawer, or with
 * "enableBack" when a paid move-up lacks coins; only then does the toolbar show a back arrow.
 */
public class CoinsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        setTitle(R.string.title_activity_coins);

        boolean enableBack = getIntent().getBooleanExtra("enableBack", false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(enableBack);
        getSupportActionBar().setHomeButtonEnabled(enableBack);

        overridePendingTransition(R.animator.leftright, R.animator.rightleft);

        SharedPreferences mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        TextView pocetCoins = (TextView) findViewById(R.id.coinsPocet);
        // Prefixing an empty string turns the int into text, because setText(int) would look the
        // number up as a string resource id. A missing key shows 0.
        pocetCoins.setText("" + mojePref.getInt("prachyUcet", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so this back animation
        // replaces the default exit animation.
        overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
    }
}
