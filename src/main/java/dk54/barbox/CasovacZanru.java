/*
 * Lets a signed-in user lay out a weekly timer as seven rows, one per day. Each row is a 24-hour
 * bar from 7:00 to 7:00, split by two draggable handles into three sections, and tapping a section
 * opens NastaveniDen with that section's radio and genre selections. nactiData runs three POST
 * requests in a chain, each started from the previous one's success: the offered radios, then the
 * offered genres, then the saved timer. The timer response sets each day's boundary positions and
 * redraws the rows through prekresli. Releasing a handle copies the rounded times shown above the
 * handles into casy and posts them with changeTimer. State is kept in parallel arrays and lists
 * indexed by day, or by day * 3 plus section.
 */
package dk54.barbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.loopj.android.http.RequestParams;

import dk54.lib.SSLSocketOkHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CasovacZanru extends AppCompatActivity {

    /**
     * Taken from the launching Intent's extras in onCreate and sent as body parameters with the
     * timer and ban requests, and passed on to NastaveniDen.
     */
    String mujMail, mojeHeslo;

    // uzivatelovo rozdeleni
    boolean[] explicit = new boolean[21];
    /**
     * Together with explicit and pouzeCP, holds one flag per section: 21 slots are 7 days times 3
     * sections, indexed day * 3 + section - 1, so day 2, section 3 is slot 8. showTimer's exp,
     * vkladani and cp values fill them, and ukazVyber forwards the chosen slot.
     */
    boolean[] vkladani = new boolean[21];
    boolean[] pouzeCP = new boolean[21];
    /**
     * Slot day * 3 holds the first boundary time and day * 3 + 1 the second, as strings such as
     * "9:30" or "77:00"; slot day * 3 + 2 is set to "-" on load.
     */
    String[] casy = new String[21];

    // display
    int width, height;
    /**
     * Display density, used by vratPixely to turn dp into pixels and by onCreate to convert a
     * pixel shortfall back into dp.
     */
    float scale;
    /**
     * Top of the first row's bar in pixels; row i's bar top is this plus i * sedmina.
     */
    int marginHorniHlavni;
    /**
     * One seventh of the screen height left after the action bar and status bar, used as the
     * vertical stride between day rows.
     */
    int sedmina;
    /**
     * Stays 0 when the theme has no actionBarSize attribute.
     */
    int heightActionBar;

    // pozice rozdeleni
    int[] poziceJedna = new int[7];
    /**
     * Together with poziceJedna, the screen X in pixels of each day's first and second boundary;
     * prekresli clamps both into [marginOkrajLevy, width - marginOkrajPravy].
     */
    int[] poziceDva = new int[7];
    /**
     * Bar top margin and bar height in dp, which onCreate may shrink so seven rows fit; the
     * Rectangle and Hrana views use vyskaObdelnikaHodnota directly as pixels.
     */
    int marginHlavniHorniHodnota = 25;
    int vyskaObdelnikaHodnota = 40;
    /**
     * Both edge margins are raw pixels, so the bar spans width - 100 px for 24 hours; on a 1080 px
     * wide screen that is 980 px, about 40.8 px per hour.
     */
    int marginOkrajPravy = 20;
    int marginOkrajLevy = 80;

    // view
    RelativeLayout rel;
    /**
     * Each day's three bar views by day index; prekresli removes and replaces the entry for its
     * day, so these lists always hold the views currently in rel.
     */
    List<View> zeleny, cyan, modry;
    /**
     * Per-day labels: casJedna and casDva show the boundary times above the handles, zanryJedna to
     * zanryTri list the radios of sections 1 to 3, and levySedm and pravySedm are the fixed "7:00"
     * labels at the bar ends.
     */
    List<TextView> casJedna, casDva, zanryJedna, zanryDva, zanryTri, levySedm, pravySedm;
    /**
     * Per-day handle views: tahlo11 moves the first boundary, tahlo12 the second.
     */
    List<ImageView> tahlo11, tahlo12;
    /**
     * False until the first timer response arrives; the layout's touch listener ignores touches
     * while it is false, so ukazVyber never runs before the genre section lists are created.
     */
    boolean casovacOK;
    RelativeLayout layCely;
    ProgressBar progressBar;
    /**
     * Shown in place of the spinner when a load fails; tapping it restarts loading.
     */
    ImageView btnRef;

    // sekce
    List<String> povolenyRadioIds, povolenyRadioNazvy, povolenyGenreIds, povolenyGenreNazvy;
    /**
     * Chosen radio ids for each day 0 to 6 (the digit) and section 1 to 3 (Jedna, Dva, Tri);
     * always reached through vratSpravnyRadia, and the genre lists below through vratSpravnyGenre.
     */
    List<String> radiosSekceJedna0, radiosSekceDva0, radiosSekceTri0;
    List<String> radiosSekceJedna1, radiosSekceDva1, radiosSekceTri1;
    List<String> radiosSekceJedna2, radiosSekceDva2, radiosSekceTri2;
    List<String> radiosSekceJedna3, radiosSekceDva3, radiosSekceTri3;
    List<String> radiosSekceJedna4, radiosSekceDva4, radiosSekceTri4;
    List<String> radiosSekceJedna5, radiosSekceDva5, radiosSekceTri5;
    List<String> radiosSekceJedna6, radiosSekceDva6, radiosSekceTri6;
    List<String> genresSekceJedna0, genresSekceDva0, genresSekceTri0;
    List<String> genresSekceJedna1, genresSekceDva1, genresSekceTri1;
    List<String> genresSekceJedna2, genresSekceDva2, genresSekceTri2;
    List<String> genresSekceJedna3, genresSekceDva3, genresSekceTri3;
    List<String> genresSekceJedna4, genresSekceDva4, genresSekceTri4;
    List<String> genresSekceJedna5, genresSekceDva5, genresSekceTri5;
    List<String> genresSekceJedna6, genresSekceDva6, genresSekceTri6;

    //settings
    SharedPreferences mojePref;

    /**
     * Builds the whole screen before any data arrives: reads credentials, installs the HTTP
     * client, fits the rows to the screen, creates every row's views, then shows the spinner and
     * starts loading. Views are added in call order, so later ones draw above earlier ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casovac_zanru);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        overridePendingTransition(R.animator.leftright, R.animator.rightleft);
        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //inicializace promenych
        mujMail = getIntent().getExtras().getString("mailAdminPriPrihlaseni");
        mojeHeslo = getIntent().getExtras().getString("hesloAdminPriPrihlaseni");
        levySedm = new ArrayList<>();
        pravySedm = new ArrayList<>();
        scale = getResources().getDisplayMetrics().density;

        // nastaveni
        OkHttpClient okHttpClient = getNormalHttpClient();
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);

        // rozmery
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            heightActionBar = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(this.getApplicationContext().WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        // If seven rows of top margin plus bar (65 dp at the start) don't fit the usable height,
        // the shortfall is spread over the rows. Example: at density 2, 65 dp is 130 px and seven
        // rows need 910 px; a usable 896 px leaves 14 px, which is 2 px per row.
        if (vratPixely(marginHlavniHorniHodnota + vyskaObdelnikaHodnota) * 7 > height - heightActionBar - getStatusBarHeight()) {
            int chybejePx = vratPixely(marginHlavniHorniHodnota + vyskaObdelnikaHodnota) * 7 - (height - heightActionBar - getStatusBarHeight());
            chybejePx = chybejePx / 7;
            // A per-row shortfall above 20 px shows a message and returns before rel and the views
            // exist; onResume and onCreateOptionsMenu check rel for this case.
            if (chybejePx > 20) { // uz by se to vubec nemelo udat
                if (!isFinishing()) {
                    AppMsg.makeText(CasovacZanru.this, R.string.hlaska_maly_display, AppMsg.STYLE_CONFIRM).show();
                }
                return;
            }
            // The per-row shortfall is divided by density and by 7 again, then split 2 to 5
            // between margin and bar height, and truncated. With 2 px at density 2, the margin
            // drops from 25 to 24 and the bar from 40 to 39.
            marginHlavniHorniHodnota = (int) (marginHlavniHorniHodnota - (float) chybejePx / scale / 7 * 2);
            vyskaObdelnikaHodnota = (int) (vyskaObdelnikaHodnota - (float) chybejePx / scale / 7 * 5);
        }
        marginHorniHlavni = vratPixely(marginHlavniHorniHodnota);
        // Uses the full usable height rather than the shrunk row size, so the rows spread evenly
        // down the screen.
        sedmina = (height - heightActionBar - getStatusBarHeight()) / 7;

        // Touches on the week stay ignored until the timer has loaded. The genre section lists are
        // not created here; the timer response creates them.
        casovacOK = false;
        povolenyRadioIds = new ArrayList<>();
        povolenyRadioNazvy = new ArrayList<>();
        povolenyGenreIds = new ArrayList<>();
        povolenyGenreNazvy = new ArrayList<>();
        radiosSekceJedna0 = new ArrayList<>();
        radiosSekceDva0 = new ArrayList<>();
        radiosSekceTri0 = new ArrayList<>();
        radiosSekceJedna1 = new ArrayList<>();
        radiosSekceDva1 = new ArrayList<>();
        radiosSekceTri1 = new ArrayList<>();
        radiosSekceJedna2 = new ArrayList<>();
        radiosSekceDva2 = new ArrayList<>();
        radiosSekceTri2 = new ArrayList<>();
        radiosSekceJedna3 = new ArrayList<>();
        radiosSekceDva3 = new ArrayList<>();
        radiosSekceTri3 = new ArrayList<>();
        radiosSekceJedna4 = new ArrayList<>();
        radiosSekceDva4 = new ArrayList<>();
        radiosSekceTri4 = new ArrayList<>();
        radiosSekceJedna5 = new ArrayList<>();
        radiosSekceDva5 = new ArrayList<>();
        radiosSekceTri5 = new ArrayList<>();
        radiosSekceJedna6 = new ArrayList<>();
        radiosSekceDva6 = new ArrayList<>();
        radiosSekceTri6 = new ArrayList<>();

        // view
        rel = (RelativeLayout) this.findViewById(R.id.layout_casovac);
        // Every branch returns false, so the touch is never consumed and the handles' own
        // listeners still get their events.
        rel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!casovacOK)
                    return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    double uprava = .14;
                    if (width > height)
                        uprava = 0.38;
                    // Picks the day row from the raw screen Y, measured below the action bar,
                    // within the usable height split into seven. The .14 (portrait) or .38
                    // (landscape) is subtracted before truncating toward zero. Example: height
                    // 1920, action bar 168, status bar 72 gives a usable 1680; a touch at Y 600
                    // gives (600 - 168) / 1680 * 7 - .14 = 1.66, so day 1. The bottom strip of the
                    // screen, which would give 7, belongs to day 6.
                    int vybranyDen = Math.min(6, (int) (7 * ((event.getRawY() - heightActionBar) / (height - heightActionBar - getStatusBarHeight())) - uprava));
                    // A touch left of the first boundary opens section 1 and one right of the
                    // second boundary opens section 3; only X strictly between them opens section
                    // 2, so a touch exactly on a boundary opens nothing.
                    if (event.getRawX() < poziceJedna[vybranyDen])
                        ukazVyber(1, vybranyDen);
                    else if (event.getRawX() > poziceDva[vybranyDen])
                        ukazVyber(3, vybranyDen);
                    else if (event.getRawX() < poziceDva[vybranyDen] && event.getRawX() > poziceJedna[vybranyDen])
                        ukazVyber(2, vybranyDen);
                    return false;
                } else {
                    return false;
                }
            }
        });
        // The order matters: nastavTouchNaRect and nastavDrag index the handle lists that
        // pridejTahla fills, and prekresli later needs the end labels that pridejHrany adds.
        udelejObdelniky();
        udelejZanryTextViewACasy();
        pridejTahla();
        pridejHrany();
        // Starts every row with the first-boundary handle stacked above the second.
        for (int i = 0; i < 7; i++)
            nastavTouchNaRect(true, i);
        nastavDrag();
        pridejDny();

        // The spinner and refresh button sit in the outer layout, centred with shared
        // LayoutParams, so they stay visible while rel is hidden.
        layCely = (RelativeLayout) findViewById(R.id.layCelyCasovac);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(layoutParams1);
        layCely.addView(progressBar);
        btnRef = new ImageView(this);
        btnRef.setImageResource(R.drawable.ic_refresh);
        btnRef.setClickable(true);
        btnRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides itself and restarts the full three-request chain.
                btnRef.setVisibility(View.GONE);
                nactiData();
            }
        });
        btnRef.setLayoutParams(layoutParams1);
        layCely.addView(btnRef);
        nactiData();
        // commit writes the flag synchronously before onCreate returns.
        SharedPreferences.Editor editMojePref = mojePref.edit();
        editMojePref.putBoolean("menilJsemTimers", true);
        editMojePref.commit();
    }

    /**
     * Hides the week and the refresh button and shows the spinner; the chain stahniDostupnaRadia,
     * stahniDostupneGenres, stahniJakVypadaCasovac ends by hiding the spinner and showing the
     * week, or by showing the refresh button on a network error.
     */
    public void nactiData() {
        rel.setVisibility(View.GONE);
        btnRef.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        stahniDostupnaRadia();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return from NastaveniDen, so edits made there show up. On the first start
        // it also runs next to the chain started in onCreate, so the timer can load twice; each
        // load replaces the section lists. After onCreate's early return (screen too short) there
        // is no week to load into.
        if (rel != null)
            stahniJakVypadaCasovac();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default close transition with the backward pair, mirroring the one set in
        // onCreate.
        overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
    }

    public int getStatusBarHeight() {
        int vyska = 0;
        // Looks up the platform's status_bar_height dimension and returns 0 when it is absent, so
        // the usable height then includes the status bar area.
        int vyskaID = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (vyskaID > 0) {
            vyska = getResources().getDimensionPixelSize(vyskaID);
        }
        return vyska;
    }

    public int vratPixely(float dps) {
        // Rounds to the nearest pixel: 25 dp at density 2.625 is 65.625 px, plus 0.5 gives 66.
        float fpixels = scale * dps;
        return (int) ((fpixels) + 0.5f);
    }

    public void udelejObdelniky() {
        zeleny = new ArrayList<View>();
        cyan = new ArrayList<View>();
        modry = new ArrayList<View>();
        // Three bars per row: left edge to the first boundary, between the boundaries, and second
        // boundary to the right edge. Until the timer response, the positions hold the int array
        // default 0; prekresli then redraws them from real data.
        for (int i = 0; i < 7; i++) {
            Rectangle obdZelenejRect = new Rectangle(this, marginOkrajLevy, poziceJedna[i], Color.rgb(133, 205, 246), marginHorniHlavni + i * sedmina);
            Rectangle obdCyanRect = new Rectangle(this, poziceJedna[i], poziceDva[i], Color.rgb(161, 143, 174), marginHorniHlavni + i * sedmina);
            Rectangle obdModryRect = new Rectangle(this, poziceDva[i], width - marginOkrajPravy, Color.rgb(188, 88, 111), marginHorniHlavni + i * sedmina);
            rel.addView(obdZelenejRect);
            rel.addView(obdCyanRect);
            rel.addView(obdModryRect);
            zeleny.add(obdZelenejRect);
            cyan.add(obdCyanRect);
            modry.add(obdModryRect);
        }
    }

    public void udelejZanryTextViewACasy() {
        casJedna = new ArrayList<>();
        casDva = new ArrayList<>();
        zanryJedna = new ArrayList<>();
        zanryDva = new ArrayList<>();
        zanryTri = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            TextView tvCasOd = new TextView(this);
            TextView tvCasDo = new TextView(this);
            TextView tvZanryOd = new TextView(this);
            TextView tvZanryDo = new TextView(this);
            TextView tvCyan = new TextView(this);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Time labels sit 20 dp above the bar top, and section labels sit on the bar line
            // limited to one line; prekresli sets their X and widths.
            param.setMargins(0, marginHorniHlavni + i * sedmina - vratPixely(20), 0, 0);
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param2.setMargins(0, marginHorniHlavni + i * sedmina - vratPixely(20), 0, 0);
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            para.setMargins(0, marginHorniHlavni + i * sedmina, 0, 0);
            tvCasOd.setLayoutParams(param);
            tvCasDo.setLayoutParams(param2);
            tvCasOd.setTextColor(Color.rgb(80, 80, 80));
            tvCasDo.setTextColor(Color.rgb(80, 80, 80));
            tvZanryOd.setLayoutParams(para);
            tvZanryOd.setMaxLines(1);
            tvZanryDo.setLayoutParams(para);
            tvZanryDo.setMaxLines(1);
            tvCyan.setLayoutParams(para);
            tvCyan.setMaxLines(1);
            rel.addView(tvZanryOd);
            rel.addView(tvZanryDo);
            rel.addView(tvCyan);
            rel.addView(tvCasOd);
            rel.addView(tvCasDo);
            casJedna.add(tvCasOd);
            casDva.add(tvCasDo);
            zanryJedna.add(tvZanryOd);
            zanryDva.add(tvZanryDo);
            zanryTri.add(tvCyan);
        }
    }

    /**
     * Returns true when the first label reads "7:00" or the two labels' hit rectangles overlap.
     * prekresli then hides the fixed end label, so a boundary at 7:00 at either end, or a label
     * touching the end label, never shows two "7:00" texts side by side.
     */
    public boolean dotykajise(TextView textView, TextView textView2) {
        Rect viewRect1 = new Rect();
        textView.getHitRect(viewRect1);
        Rect viewRect2 = new Rect();
        textView2.getHitRect(viewRect2);
        if (textView.getText().toString().equals("7:00"))
            return true;
        if (Rect.intersects(viewRect1, viewRect2)) {
            return true;
        }
        return false;
    }

    public void pridejHrany() {
        for (int i = 0; i < 7; i++) {
            // Adds a coloured end cap at each end of every row, plus grey fixed "7:00" labels
            // placed 25 px left of each edge.
            Hrana zelenaHrana = new Hrana(this, true, marginHorniHlavni + i * sedmina);
            Hrana modraHrana = new Hrana(this, false, marginHorniHlavni + i * sedmina);
            rel.addView(zelenaHrana);
            rel.addView(modraHrana);
            TextView casService1 = new TextView(this);
            TextView casService2 = new TextView(this);
            casService1.setText("7:00");
            casService2.setText("7:00");
            casService1.setTextColor(Color.rgb(128, 128, 128));
            casService2.setTextColor(Color.rgb(128, 128, 128));
            casService1.setTextSize(12);
            casService2.setTextSize(12);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Top is (marginHlavniHorniHodnota - 20) dp, 20 dp above the first bar, stepped down
            // by sedmina for each row.
            param.setMargins(marginOkrajLevy - 25, vratPixely(marginHlavniHorniHodnota - 20) + i * sedmina, 0, 0);
            casService1.setLayoutParams(param);
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param2.setMargins(width - marginOkrajPravy - 25, vratPixely(marginHlavniHorniHodnota - 20) + i * sedmina, 0, 0);
            casService2.setLayoutParams(param2);
            rel.addView(casService1);
            rel.addView(casService2);
            levySedm.add(casService1);
            pravySedm.add(casService2);
        }
    }

    public void pridejTahla() {
        tahlo11 = new ArrayList<>();
        tahlo12 = new ArrayList<>();
        // A single GradientDrawable is shared by all fourteen handles: a dark oval with a 20 px
        // stroke in colour 0, which is fully transparent, so the visible dot is smaller than the
        // view. The size is set in raw pixels from the dp value.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.rgb(80, 80, 80));
        shape.setShape(GradientDrawable.OVAL);
        shape.setStroke(20, 0);
        shape.setSize(vyskaObdelnikaHodnota + 20, vyskaObdelnikaHodnota + 20);
        for (int i = 0; i < 7; i++) {
            final ImageView zelenyKolecekImage = new ImageView(this);
            zelenyKolecekImage.setImageDrawable(shape);
            zelenyKolecekImage.setEnabled(true);
            zelenyKolecekImage.setClickable(true);
            final ImageView modryKolecekImage = new ImageView(this);
            modryKolecekImage.setImageDrawable(shape);
            modryKolecekImage.setEnabled(true);
            modryKolecekImage.setClickable(true);
            final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Handles sit 10 px above the bar top; prekresli sets their X to the boundary minus
            // 30.
            param.setMargins(0, marginHorniHlavni - 10 + i * sedmina, 0, 0);
            zelenyKolecekImage.setLayoutParams(param);
            modryKolecekImage.setLayoutParams(param);
            rel.addView(zelenyKolecekImage);
            rel.addView(modryKolecekImage);
            tahlo11.add(zelenyKolecekImage);
            tahlo12.add(modryKolecekImage);
        }
    }

    public void pridejDny() {
        // The array must hold at least seven entries, read by day index 0 to 6; each goes into a
        // 50 px wide column at x 10.
        String[] polePismen = getResources().getStringArray(R.array.pole_dny_zkratky);
        for (int i = 0; i < 7; i++) {
            TextView dny = new TextView(this);
            dny.setText(polePismen[i]);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(50, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(10, marginHorniHlavni + i * sedmina, 0, 0);
            dny.setLayoutParams(param);
            dny.setTextSize(20);
            rel.addView(dny);
        }
    }

    public void nastavDrag() {
        for (int i = 0; i < 7; i++) {
            // Each listener captures its own day index, so both handles of a row edit only that
            // row's entry in poziceJedna and poziceDva.
            final int cisloLocal = i;
            tahlo11.get(i).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // Raw X is clamped at 0. The boundary only moves when the finger is
                            // more than 15 px from the handle's view X, which sits 30 px left of
                            // the boundary: with the boundary at 400 (handle X 370), a finger at
                            // 380 moves nothing, while one at 390 sets the boundary to 390.
                            float pozX = Math.max(0, event.getRawX());
                            if (Math.abs(pozX - tahlo11.get(cisloLocal).getX()) > 15) {
                                poziceJedna[cisloLocal] = (int) pozX;
                                prekresli(true, cisloLocal);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // On release, a first boundary dragged past the second pulls the
                            // second along, so the stored values again satisfy poziceJedna <=
                            // poziceDva; during the drag, prekresli only drew them merged. The
                            // times are then saved.
                            if (poziceJedna[cisloLocal] >= poziceDva[cisloLocal]) {
                                poziceDva[cisloLocal] = poziceJedna[cisloLocal];
                            }
                            nastavZmenaCasy(cisloLocal);
                            break;
                    }
                    return false;
                }
            });
            tahlo12.get(i).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            float pozX = Math.max(0, event.getRawX());
                            if (Math.abs(pozX - tahlo12.get(cisloLocal).getX()) > 15) {
                                poziceDva[cisloLocal] = (int) pozX;
                                prekresli(false, cisloLocal);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Mirror of the first handle: a second boundary dragged left of the
                            // first pulls the first along before saving.
                            if (poziceDva[cisloLocal] <= poziceJedna[cisloLocal]) {
                                poziceJedna[cisloLocal] = poziceDva[cisloLocal];
                            }
                            nastavZmenaCasy(cisloLocal);
                            break;
                    }
                    return false;
                }
            });
            // Handles are raised above the bars and labels added before them, so they stay
            // touchable.
            tahlo11.get(i).bringToFront();
            tahlo12.get(i).bringToFront();
        }
    }

    public void nastavZmenaCasy(int pozice) {
        // Reads the times from the labels that prekresli wrote, so the rounded half-hour text, not
        // the raw pixel position, is stored and posted.
        casy[pozice * 3] = casJedna.get(pozice).getText().toString();
        casy[pozice * 3 + 1] = casDva.get(pozice).getText().toString();
        zmenJednotliveZanry(pozice);
    }

    public String vratCas(int pozice) {
        // Maps a pixel offset from the bar's left edge to a clock time: the offset's share of the
        // bar times 24 hours, shifted by 7. Example at width 1080 (980 px bar): offset 100 gives
        // 2.449 h, so 2 h 26 min, rounded to 9:30; offset 490 gives 12.0 h, so 19:00.
        float pomer = ((float) (Math.max(0, pozice)) / (float) (width - marginOkrajPravy - marginOkrajLevy)) * 24;
        int diff = (int) (Math.floor(pomer));
        int minuty = (int) Math.floor((pomer - diff) * 60);
        // The day wraps at 24: an offset of the full bar gives 24 h, and (24 + 7) % 24 = 7, so the
        // right end reads "7:00" like the left end; zmenJednotliveZanry tells the two apart.
        diff = (diff + 7) % 24;
        // Minutes below 15 round to ":00" and 15 through 45 to ":30"; above 45 round up to the
        // next full hour, with 23 wrapping to 0, so 23:50 becomes "0:00".
        String minPoZaokrouhleni = "30";
        if (minuty < 15)
            minPoZaokrouhleni = "00";
        if (minuty > 45) {
            if (diff == 23) {
                diff = 0;
                minPoZaokrouhleni = "00";
            } else {
                diff += 1;
                minPoZaokrouhleni = "00";
            }
        }
        return "" + diff + ":" + minPoZaokrouhleni;
    }


    public void prekresli(boolean leva, int pozice) {
        // Rebuilds one day's row from poziceJedna and poziceDva: clamps them, picks where each
        // boundary is drawn, moves handles and time labels, replaces the three bars, resizes the
        // section labels, restacks the handles and toggles the end labels. leva tells which handle
        // is moving.
        rel.removeView(zeleny.get(pozice));
        rel.removeView(modry.get(pozice));
        rel.removeView(cyan.get(pozice));

        // Clamps into the bar; at width 1080 a value of 1200 becomes 1060 and a value of 30
        // becomes 80.
        poziceJedna[pozice] = Math.min(poziceJedna[pozice], width - marginOkrajPravy);
        poziceDva[pozice] = Math.min(poziceDva[pozice], width - marginOkrajPravy);
        poziceJedna[pozice] = Math.max(poziceJedna[pozice], marginOkrajLevy);
        poziceDva[pozice] = Math.max(poziceDva[pozice], marginOkrajLevy);

        // When the boundaries cross, both are drawn at the moving handle: with leva true at
        // poziceJedna, otherwise at poziceDva. The stored values stay crossed until the handle is
        // released in nastavDrag.
        int minimum = poziceJedna[pozice];
        int maximum = poziceDva[pozice];
        if (poziceJedna[pozice] > poziceDva[pozice]) {
            maximum = poziceJedna[pozice];
        }
        boolean touchLeftRectAsLast = true;
        if (poziceDva[pozice] <= poziceJedna[pozice]) {
            if (!leva) {
                minimum = poziceDva[pozice];
                maximum = poziceDva[pozice];
                touchLeftRectAsLast = false;
            } else {
                touchLeftRectAsLast = true;
            }
        }
        // Handles and time labels are shifted 30 px left so they sit roughly centred over their
        // boundary.
        tahlo11.get(pozice).setX(minimum - 30);
        tahlo12.get(pozice).setX(maximum - 30);
        // Labels take the offset from the bar's left edge, since vratCas measures from there.
        casJedna.get(pozice).setText(vratCas(minimum - marginOkrajLevy));
        casDva.get(pozice).setText(vratCas(maximum - marginOkrajLevy));
        casJedna.get(pozice).setX(minimum - 30);
        casDva.get(pozice).setX(maximum - 30);
        // Bar bounds are fixed when a Rectangle is built, so new views replace the old ones
        // removed above; they go to the end of rel's children and draw on top, which is why the
        // labels and handles are raised afterwards.
        Rectangle obdZelenejRect = new Rectangle(this, marginOkrajLevy, minimum, Color.rgb(133, 205, 246), marginHorniHlavni + pozice * sedmina);
        Rectangle obdCyanRect = new Rectangle(this, minimum, maximum, Color.rgb(161, 143, 174), marginHorniHlavni + pozice * sedmina);
        Rectangle obdModryRect = new Rectangle(this, maximum, width - marginOkrajPravy, Color.rgb(188, 88, 111), marginHorniHlavni + pozice * sedmina);
        rel.addView(obdZelenejRect);
        rel.addView(obdCyanRect);
        rel.addView(obdModryRect);
        zeleny.set(pozice, obdZelenejRect);
        cyan.set(pozice, obdCyanRect);
        modry.set(pozice, obdModryRect);
        // Section labels start 20 px right of their section's left boundary and are raised above
        // the new bars.
        zanryJedna.get(pozice).setX(marginOkrajLevy);
        zanryDva.get(pozice).setX(minimum + 20);
        zanryTri.get(pozice).setX(maximum + 20);
        zanryJedna.get(pozice).bringToFront();
        zanryDva.get(pozice).bringToFront();
        zanryTri.get(pozice).bringToFront();

        // Each section label is as wide as its section so that text stays inside its own bar.
        // Math.max(0, ...) prevents a negative width when a section has zero length or reaches the
        // right end.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Math.max(0, minimum - marginOkrajLevy + 10), RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, marginHorniHlavni + pozice * sedmina, 0, 0);
        zanryJedna.get(pozice).setLayoutParams(param);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(Math.max(0, maximum - minimum - 5), RelativeLayout.LayoutParams.WRAP_CONTENT);
        param2.setMargins(0, marginHorniHlavni + pozice * sedmina, 0, 0);
        zanryDva.get(pozice).setLayoutParams(param2);
        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(Math.max(0, width - maximum - marginOkrajPravy - 20), RelativeLayout.LayoutParams.WRAP_CONTENT);
        param3.setMargins(0, marginHorniHlavni + pozice * sedmina, 0, 0);
        zanryTri.get(pozice).setLayoutParams(param3);

        // Keeps the handle being pushed on top when the second handle is dragged onto or past the
        // first; in every other case the first handle ends on top.
        nastavTouchNaRect(touchLeftRectAsLast, pozice);
        if (dotykajise(casJedna.get(pozice), levySedm.get(pozice))) {
            levySedm.get(pozice).setVisibility(View.GONE);
        } else {
            levySedm.get(pozice).setVisibility(View.VISIBLE);
        }
        if (dotykajise(casDva.get(pozice), pravySedm.get(pozice))) {
            pravySedm.get(pozice).setVisibility(View.GONE);
        } else {
            pravySedm.get(pozice).setVisibility(View.VISIBLE);
        }
    }

    public void nastavTouchNaRect(boolean leva, int pozice) {
        // The view raised second ends topmost, so leva true leaves the first-boundary handle on
        // top; where both handles overlap, that handle receives the touch.
        if (leva) {
            tahlo12.get(pozice).bringToFront();
            tahlo11.get(pozice).bringToFront();
        } else {
            tahlo11.get(pozice).bringToFront();
            tahlo12.get(pozice).bringToFront();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu after onCreate's early return: copying Monday would reload a week never built.
        if (rel == null)
            return false;
        getMenuInflater().inflate(R.menu.casovac_zanru, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like Back, the copy item asks for confirmation first, and the
        // other item shows help; true is returned for any item.
        switch (item.getItemId()) {
            case android.R.id.home:
                CasovacZanru.this.onBackPressed();
                break;
            case R.id.menu_pondeli_kopirovani:
                zkopirujPondeli();
                break;
            case R.id.menu_vyber:
                ukazInfoCasovac();
                break;
        }
        return true;

    }

    public void ukazInfoCasovac() {
        // Help dialog whose only button just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(CasovacZanru.this);
        builder.setTitle(R.string.info_casovac_nadpis);
        builder.setMessage(R.string.info_casovac_zprava);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create();
        builder.show();
    }


    // FUNKCE PRO API

    public void stahniJakVypadaCasovac() {
        // Posts the user's mail with json=1 to the showTimer endpoint, whose base URL is read from
        // the api_endpoint_stage preference like every other request here.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "showTimer")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("json", "1")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Fresh lists for every day and section before parsing, so a reload
                        // replaces the previous selections instead of appending to them.
                        radiosSekceJedna0 = new ArrayList<String>();
                        radiosSekceDva0 = new ArrayList<String>();
                        radiosSekceTri0 = new ArrayList<String>();
                        radiosSekceJedna1 = new ArrayList<String>();
                        radiosSekceDva1 = new ArrayList<String>();
                        radiosSekceTri1 = new ArrayList<String>();
                        radiosSekceJedna2 = new ArrayList<String>();
                        radiosSekceDva2 = new ArrayList<String>();
                        radiosSekceTri2 = new ArrayList<String>();
                        radiosSekceJedna3 = new ArrayList<String>();
                        radiosSekceDva3 = new ArrayList<String>();
                        radiosSekceTri3 = new ArrayList<String>();
                        radiosSekceJedna4 = new ArrayList<String>();
                        radiosSekceDva4 = new ArrayList<String>();
                        radiosSekceTri4 = new ArrayList<String>();
                        radiosSekceJedna5 = new ArrayList<String>();
                        radiosSekceDva5 = new ArrayList<String>();
                        radiosSekceTri5 = new ArrayList<String>();
                        radiosSekceJedna6 = new ArrayList<String>();
                        radiosSekceDva6 = new ArrayList<String>();
                        radiosSekceTri6 = new ArrayList<String>();

                        genresSekceJedna0 = new ArrayList<String>();
                        genresSekceDva0 = new ArrayList<String>();
                        genresSekceTri0 = new ArrayList<String>();
                        genresSekceJedna1 = new ArrayList<String>();
                        genresSekceDva1 = new ArrayList<String>();
                        genresSekceTri1 = new ArrayList<String>();
                        genresSekceJedna2 = new ArrayList<String>();
                        genresSekceDva2 = new ArrayList<String>();
                        genresSekceTri2 = new ArrayList<String>();
                        genresSekceJedna3 = new ArrayList<String>();
                        genresSekceDva3 = new ArrayList<String>();
                        genresSekceTri3 = new ArrayList<String>();
                        genresSekceJedna4 = new ArrayList<String>();
                        genresSekceDva4 = new ArrayList<String>();
                        genresSekceTri4 = new ArrayList<String>();
                        genresSekceJedna5 = new ArrayList<String>();
                        genresSekceDva5 = new ArrayList<String>();
                        genresSekceTri5 = new ArrayList<String>();
                        genresSekceJedna6 = new ArrayList<String>();
                        genresSekceDva6 = new ArrayList<String>();
                        genresSekceTri6 = new ArrayList<String>();
                        try {
                            // Each array entry is one day, by position; at most seven entries fit
                            // the 21-slot arrays.
                            JSONArray arr = response.getJSONArray("timer");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                casy[i * 3] = obj.getString("end1");
                                casy[i * 3 + 1] = obj.getString("end2");
                                casy[i * 3 + 2] = "-";
                                // j 0 to 2 reads the JSON keys section1 to section3 (radios) and
                                // section1g to section3g (genres) into sections 1 to 3; empty
                                // strings are skipped.
                                for (int j = 0; j < 3; j++) {
                                    JSONArray poleRadiosJSON = obj.getJSONArray("section" + (j + 1));
                                    JSONArray poleGenresJSON = obj.getJSONArray("section" + (j + 1) + "g");
                                    for (int u = 0; u < poleRadiosJSON.length(); u++) {
                                        if (j == 0 && poleRadiosJSON.getString(u).length() > 0)
                                            vratSpravnyRadia(i, 1).add(poleRadiosJSON.getString(u));
                                        if (j == 1 && poleRadiosJSON.getString(u).length() > 0)
                                            vratSpravnyRadia(i, 2).add(poleRadiosJSON.getString(u));
                                        if (j == 2 && poleRadiosJSON.getString(u).length() > 0)
                                            vratSpravnyRadia(i, 3).add(poleRadiosJSON.getString(u));
                                    }
                                    for (int u = 0; u < poleGenresJSON.length(); u++) {
                                        if (j == 0 && poleGenresJSON.getString(u).length() > 0)
                                            vratSpravnyGenre(i, 1).add(poleGenresJSON.getString(u));
                                        if (j == 1 && poleGenresJSON.getString(u).length() > 0)
                                            vratSpravnyGenre(i, 2).add(poleGenresJSON.getString(u));
                                        if (j == 2 && poleGenresJSON.getString(u).length() > 0)
                                            vratSpravnyGenre(i, 3).add(poleGenresJSON.getString(u));
                                    }
                                    // Each flag is true only for the string "1" and false for any
                                    // other value.
                                    if (obj.getString("exp" + (j + 1)).equals("1"))
                                        explicit[i * 3 + j] = true;
                                    else
                                        explicit[i * 3 + j] = false;
                                    if (obj.getString("vkladani" + (j + 1)).equals("1"))
                                        vkladani[i * 3 + j] = true;
                                    else
                                        vkladani[i * 3 + j] = false;
                                    if (obj.getString("cp" + (j + 1)).equals("1"))
                                        pouzeCP[i * 3 + j] = true;
                                    else
                                        pouzeCP[i * 3 + j] = false;
                                }

                                // Turns a time into hours after 7:00. The hour comes from the
                                // first two characters, and half an hour is added when characters
                                // 3 to 4 read "30". Hours 7 to 24 lose 7, 77 marks the right end
                                // (24), and earlier hours count as next morning (+17). At width
                                // 1080, "09:30" gives 2.5 h, X 182; "02:00" gives 19 h, X 855.
                                float konecJedna = Float.valueOf(casy[i * 3].substring(0, 2));
                                float konecDva = Float.valueOf(casy[i * 3 + 1].substring(0, 2));
                                if (casy[i * 3].substring(3, 5).equals("30"))
                                    konecJedna += 0.5;
                                if (casy[i * 3 + 1].substring(3, 5).equals("30"))
                                    konecDva += 0.5;
                                konecJedna = konecJedna <= 24 && konecJedna >= 7 ? konecJedna - 7 : (konecJedna == 77 ? 24 : 17 + konecJedna);
                                konecDva = konecDva <= 24 && konecDva >= 7 ? konecDva - 7 : (konecDva == 77 ? 24 : 17 + konecDva);
                                poziceJedna[i] = (int) ((konecJedna / (float) 24) * (width - marginOkrajPravy - marginOkrajLevy) + marginOkrajLevy);
                                poziceDva[i] = (int) ((konecDva / (float) 24) * (width - marginOkrajPravy - marginOkrajLevy) + marginOkrajLevy);
                                // Draws the row once per handle; the second call, with leva false,
                                // decides the final handle stacking and, if the stored boundaries
                                // cross, draws both at poziceDva.
                                prekresli(true, i);
                                prekresli(false, i);
                                // Section labels list only radios that appear in povolenyRadioIds,
                                // so an id missing from that list shows no name.
                                upravTextViewZanry(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only now are touches on the week accepted and the week made visible.
                        casovacOK = true;
                        progressBar.setVisibility(View.GONE);
                        rel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        pridejButtonNaObnoveni();
                    }
                });
    }

    public List<String> vratSpravnyRadia(int den, int sekce) {
        // Maps day 0 to 6 and section 1 to 3 onto one of the 21 radio list fields; any other pair
        // returns null.
        switch (den) {
            case 0:
                if (sekce == 1)
                    return radiosSekceJedna0;
                if (sekce == 2)
                    return radiosSekceDva0;
                if (sekce == 3)
                    return radiosSekceTri0;
                break;
            case 1:
                if (sekce == 1)
                    return radiosSekceJedna1;
                if (sekce == 2)
                    return radiosSekceDva1;
                if (sekce == 3)
                    return radiosSekceTri1;
                break;
            case 2:
                if (sekce == 1)
                    return radiosSekceJedna2;
                if (sekce == 2)
                    return radiosSekceDva2;
                if (sekce == 3)
                    return radiosSekceTri2;
                break;
            case 3:
                if (sekce == 1)
                    return radiosSekceJedna3;
                if (sekce == 2)
                    return radiosSekceDva3;
                if (sekce == 3)
                    return radiosSekceTri3;
                break;
            case 4:
                if (sekce == 1)
                    return radiosSekceJedna4;
                if (sekce == 2)
                    return radiosSekceDva4;
                if (sekce == 3)
                    return radiosSekceTri4;
                break;
            case 5:
                if (sekce == 1)
                    return radiosSekceJedna5;
                if (sekce == 2)
                    return radiosSekceDva5;
                if (sekce == 3)
                    return radiosSekceTri5;
                break;
            case 6:
                if (sekce == 1)
                    return radiosSekceJedna6;
                if (sekce == 2)
                    return radiosSekceDva6;
                if (sekce == 3)
                    return radiosSekceTri6;
                break;

        }
        return null;
    }

    public List<String> vratSpravnyGenre(int den, int sekce) {
        // Same mapping for the genre lists, which stay null until the first timer response creates
        // them.
        switch (den) {
            case 0:
                if (sekce == 1)
                    return genresSekceJedna0;
                if (sekce == 2)
                    return genresSekceDva0;
                if (sekce == 3)
                    return genresSekceTri0;
                break;
            case 1:
                if (sekce == 1)
                    return genresSekceJedna1;
                if (sekce == 2)
                    return genresSekceDva1;
                if (sekce == 3)
                    return genresSekceTri1;
                break;
            case 2:
                if (sekce == 1)
                    return genresSekceJedna2;
                if (sekce == 2)
                    return genresSekceDva2;
                if (sekce == 3)
                    return genresSekceTri2;
                break;
            case 3:
                if (sekce == 1)
                    return genresSekceJedna3;
                if (sekce == 2)
                    return genresSekceDva3;
                if (sekce == 3)
                    return genresSekceTri3;
                break;
            case 4:
                if (sekce == 1)
                    return genresSekceJedna4;
                if (sekce == 2)
                    return genresSekceDva4;
                if (sekce == 3)
                    return genresSekceTri4;
                break;
            case 5:
                if (sekce == 1)
                    return genresSekceJedna5;
                if (sekce == 2)
                    return genresSekceDva5;
                if (sekce == 3)
                    return genresSekceTri5;
                break;
            case 6:
                if (sekce == 1)
                    return genresSekceJedna6;
                if (sekce == 2)
                    return genresSekceDva6;
                if (sekce == 3)
                    return genresSekceTri6;
                break;

        }
        return null;
    }

    public void upravTextViewZanry(int den) {
        String s1 = "";
        String s2 = "";
        String s3 = "";
        // Builds each section's label from the names of offered radios that the section contains,
        // in povolenyRadioIds order, separated by ", "; a section holding the second and fourth
        // offered radios shows "B, D" if those are their names.
        for (int i = 0; i < povolenyRadioIds.size(); i++) {
            s1 = vratSpravnyRadia(den, 1).contains(povolenyRadioIds.get(i)) ? s1 + povolenyRadioNazvy.get(i) + ", " : s1;
            s2 = vratSpravnyRadia(den, 2).contains(povolenyRadioIds.get(i)) ? s2 + povolenyRadioNazvy.get(i) + ", " : s2;
            s3 = vratSpravnyRadia(den, 3).contains(povolenyRadioIds.get(i)) ? s3 + povolenyRadioNazvy.get(i) + ", " : s3;
        }
        // Cuts the trailing ", " only when something was appended; an empty section keeps an empty
        // label.
        if (s1.length() > 1)
            s1 = s1.subSequence(0, s1.length() - 2).toString();
        if (s2.length() > 1)
            s2 = s2.subSequence(0, s2.length() - 2).toString();
        if (s3.length() > 1)
            s3 = s3.subSequence(0, s3.length() - 2).toString();
        zanryJedna.get(den).setText(s1);
        zanryDva.get(den).setText(s2);
        zanryTri.get(den).setText(s3);
    }

    public void ukazVyber(int sekce, int den) {
        // For every offered radio and genre, records whether it is in the chosen section, as
        // boolean arrays parallel to the id lists passed below.
        boolean[] povoleneR = new boolean[povolenyRadioIds.size()];
        for (int i = 0; i < povolenyRadioIds.size(); i++) {
            if (vratSpravnyRadia(den, sekce).contains(povolenyRadioIds.get(i)))
                povoleneR[i] = true;
            else
                povoleneR[i] = false;
        }
        boolean[] povoleneG = new boolean[povolenyGenreIds.size()];
        for (int i = 0; i < povolenyGenreIds.size(); i++) {
            if (vratSpravnyGenre(den, sekce).contains(povolenyGenreIds.get(i)))
                povoleneG[i] = true;
            else
                povoleneG[i] = false;
        }

        Intent intentDen = new Intent(getApplicationContext(), NastaveniDen.class);
        intentDen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intentDen.putExtra("mail", mujMail);
        intentDen.putExtra("heslo", mojeHeslo);
        intentDen.putExtra("den", den);
        intentDen.putExtra("sekce", sekce);
        // Ids and names go as comma-joined strings in the same order as the boolean arrays, so
        // NastaveniDen can match them by index.
        intentDen.putExtra("vseR", TextUtils.join(",", povolenyRadioIds));
        intentDen.putExtra("nazvyR", TextUtils.join(",", povolenyRadioNazvy));
        intentDen.putExtra("vseG", TextUtils.join(",", povolenyGenreIds));
        intentDen.putExtra("nazvyG", TextUtils.join(",", povolenyGenreNazvy));
        intentDen.putExtra("povoleneR", povoleneR);
        intentDen.putExtra("povoleneG", povoleneG);
        // The section's flag slot is day * 3 + section - 1; day 4, section 2 reads slot 13.
        intentDen.putExtra("explicit", explicit[den * 3 + sekce - 1]);
        intentDen.putExtra("vkladani", vkladani[den * 3 + sekce - 1]);
        intentDen.putExtra("pouzeCP", pouzeCP[den * 3 + sekce - 1]);
        startActivity(intentDen);
    }

    public void ukazRadiaBanAlert(boolean[] chcemZaskrtnout, final int cislo, final int poradi) {
        // Multi-choice dialog of the offered radio names, titled with the full day name and
        // section number. Each tick change posts at once and updates the local section list; OK
        // only refreshes that day's labels.
        final String[] stringPoleDny = getResources().getStringArray(R.array.pole_dny_cely);
        final String[] radios = new String[povolenyRadioNazvy.size()];
        povolenyRadioNazvy.toArray(radios);
        AlertDialog.Builder builder = new AlertDialog.Builder(CasovacZanru.this);
        builder.setTitle(stringPoleDny[poradi] + "-" + getString(R.string.sekce) + " " + cislo);
        builder.setMultiChoiceItems(radios, chcemZaskrtnout, new android.content.DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Ticking posts eraseGenreBan and adds the radio's id to the section.
                if (isChecked) {
                    vymazZBanuGenre(povolenyRadioIds.get(which), cislo, poradi);
                    vratSpravnyRadia(poradi, cislo).add(povolenyRadioIds.get(which));
                } else {
                    // The last radio in a section can't be unticked: a message is shown, the item
                    // is ticked again in the dialog's list, and nothing is posted.
                    if (vratSpravnyRadia(poradi, cislo).size() == 1) { // musi tu zustat aspon jeden genre
                        if (!isFinishing()) {
                            AppMsg.makeText(CasovacZanru.this, R.string.aspon_jeden_zanr, AppMsg.STYLE_CONFIRM).show();
                        }
                        AlertDialog a = (AlertDialog) dialog;
                        ListView list = a.getListView();
                        list.setItemChecked(which, true);
                        return;
                    }
                    // Unticking posts newGenreBan and removes the radio's id from the section.
                    vlozDoBanuNovyGenre(povolenyRadioIds.get(which), cislo, poradi);
                    vratSpravnyRadia(poradi, cislo).remove(povolenyRadioIds.get(which));
                }
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                upravTextViewZanry(poradi);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void vlozDoBanuNovyGenre(String id, int sekce, int den) {
        // Posts newGenreBan with credentials, id, section and day. Both handlers are empty, so the
        // local list changed by the caller stays as it is whatever the server answers.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "newGenreBan")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", id)
                .addBodyParameter("sekce", "" + sekce)
                .addBodyParameter("den", "" + den)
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

    public void vymazZBanuGenre(String id, int sekce, int den) {
        // Posts eraseGenreBan with the same parameters; like the ban request, its result is not
        // used.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "eraseGenreBan")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("id", id)
                .addBodyParameter("sekce", "" + sekce)
                .addBodyParameter("den", "" + den)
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

    public void stahniDostupnaRadia() {
        // Clears all four offered lists, including the genre ones refilled by the next step, so a
        // reload never duplicates entries.
        povolenyRadioIds.clear();
        povolenyRadioNazvy.clear();
        povolenyGenreIds.clear();
        povolenyGenreNazvy.clear();

        // Sends the device language's display name; the radios come back under the "genres" key.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "getRadioIds")
                .addBodyParameter("jazyk", "" + Locale.getDefault().getDisplayLanguage())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray arr = response.getJSONArray("genres");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                povolenyRadioIds.add(obj.getString("id"));
                                povolenyRadioNazvy.add(obj.getString("name"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Continues to the genre request even after a JSON error, with whatever
                        // radios were parsed.
                        stahniDostupneGenres();
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        pridejButtonNaObnoveni();
                    }
                });
    }

    public void stahniDostupneGenres() {
        // Second link of the chain; it fills the offered genre lists and, on any response, loads
        // the saved timer.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "getBBGenres")
                .addBodyParameter("jazyk", "" + Locale.getDefault().getDisplayLanguage())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray arr = response.getJSONArray("genres");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                povolenyGenreNazvy.add(obj.getString("name"));
                                povolenyGenreIds.add(obj.getString("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stahniJakVypadaCasovac();
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        pridejButtonNaObnoveni();
                    }
                });
    }

    public void zmenJednotliveZanry(int den) {
        // "7:00" can mean either end of the bar, so a boundary past half the screen width is sent
        // as "77:00", which the showTimer parsing maps back to 24 h; at width 1080, a boundary at
        // 1060 (> 540) becomes "77:00".
        if (casy[den * 3].equals("7:00") && poziceJedna[den] > width / 2)
            casy[den * 3] = "77:00";
        if (casy[den * 3 + 1].equals("7:00") && poziceDva[den] > width / 2)
            casy[den * 3 + 1] = "77:00";
        // Posts both of the day's times; on success nothing changes locally, since the row already
        // shows them.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "changeTimer")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("konecJedna", casy[den * 3])
                .addBodyParameter("konecDva", casy[den * 3 + 1])
                .addBodyParameter("den", "" + den)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure only a message appears; the row keeps the dragged positions.
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    public void zkopirujPondeli() {
        // Asks before copying Monday; OK runs kopirujPondeli and the other button just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(CasovacZanru.this);
        builder.setTitle(R.string.kopirovani_pondeli_title);
        builder.setMessage(R.string.kopirovani_pondeli_mes);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                kopirujPondeli();
            }
        });
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create();
        builder.show();
    }

    public void kopirujPondeli() {
        RequestParams params = new RequestParams();
        params.put("mail", mujMail);
        params.put("heslo", mojeHeslo);

        // Posts changeTimerAsMonday with the credentials; on success the whole chain reloads from
        // the radio list, redrawing every row from the server's copy.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "changeTimerAsMonday")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stahniDostupnaRadia();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The error message is skipped while the activity is finishing.
                        if (!isFinishing()) {
                            hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        }
                    }
                });
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Acts only on API 16 to 21. There it builds a TLSv1.2 SSLContext with default keys, trust
        // and randomness, wraps its socket factory in SSLSocketOkHttp, and offers MODERN_TLS
        // limited to TLS 1.2, then COMPATIBLE_TLS, then CLEARTEXT. Any exception is logged, and
        // the builder is returned in every case.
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

    private OkHttpClient getNormalHttpClient() {
        // 8-second connect and read timeouts, no automatic retry, no response cache, and redirects
        // followed, including between HTTP and HTTPS.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(8000, TimeUnit.MILLISECONDS)
                .readTimeout(8000, TimeUnit.MILLISECONDS);
        return enableTls12OnPreLollipop(client).build();
    }


    public void hlaska(String text, AppMsg.Style style) {
        // Shows a sticky message with the custom layout, which stays until tapped; tapping cancels
        // it. Nothing is shown once the activity is finishing.
        if (!isFinishing()) {
            AppMsg appMsg = AppMsg.makeText(CasovacZanru.this, text, style, R.layout.appmsg_sticky_layout);
            appMsg.getView().setOnClickListener(new CancelAppMsg(appMsg));
            appMsg.show();
        }

    }

    public void pridejButtonNaObnoveni() {
        // Swaps the spinner for the refresh button; skipped while the activity is finishing.
        if (isFinishing()) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        btnRef.setVisibility(View.VISIBLE);
    }

    // TRIDY

    static class CancelAppMsg implements View.OnClickListener {

        /**
         * Kept from the constructor, but onClick cancels every queued message through cancelAll
         * rather than just this one.
         */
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
     * 5 px cap at one end of a row's bar, reaching from 5 px above the bar top down to its bottom;
     * the left cap uses the first section's colour and the right cap the third's.
     */
    private class Hrana extends View {
        Rect rect;
        Paint paint = new Paint();
        private int marginHorni;
        private boolean jeLeva;

        public Hrana(Context context, boolean jeLeva, int marginHorni) {
            super(context);
            this.jeLeva = jeLeva;
            this.marginHorni = marginHorni;
            init();

        }

        public void init() {
            // The rectangle is computed once, from the width and margins current at construction.
            if (jeLeva)
                rect = new Rect(marginOkrajLevy, marginHorni - 5, marginOkrajLevy + 5, marginHorni + vyskaObdelnikaHodnota);
            else
                rect = new Rect(width - marginOkrajPravy - 5, marginHorni - 5, width - marginOkrajPravy, marginHorni + vyskaObdelnikaHodnota);

        }

        @Override
        public void onDraw(Canvas canvas) {
            if (jeLeva) {
                paint.setColor(Color.rgb(133, 205, 246));
                canvas.drawRect(rect, paint);
            } else {
                paint.setColor(Color.rgb(188, 88, 111));
                canvas.drawRect(rect, paint);
            }
        }
    }

    /**
     * Fills the rectangle from x leva to x prava, starting at marginHorni and
     * vyskaObdelnikaHodnota pixels tall; the bounds are fixed at construction, so prekresli
     * replaces these views instead of moving them.
     */
    private class Rectangle extends View {
        Rect rect;
        Paint paint = new Paint();
        private int leva;
        private int prava;
        private int barva;
        private int marginHorni;

        public Rectangle(Context context, int leva, int prava, int barva, int marginHorni) {
            super(context);
            this.leva = leva;
            this.prava = prava;
            this.barva = barva;
            this.marginHorni = marginHorni;
            init();

        }

        private void init() {
            rect = new Rect(leva, marginHorni, prava, marginHorni + vyskaObdelnikaHodnota);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The colour is set on the shared Paint at every draw.
            paint.setColor(barva);
            canvas.drawRect(rect, paint);
        }
    }
}
