/*
 * Runs a first-time setup screen. It downloads the lists of radios and genres and draws a day
 * timeline from 7:00 to 7:00 that two draggable handles split into three sections. For each
 * section the user picks radios, genres and three flags in the NastaveniDen activity, and
 * everything is posted to the server together with the Wi-Fi name. The genre request is chained
 * after the radio request, and only its reply first builds the timeline through
 * stahniJakVypadaCasovac, which also rebuilds it after every section edit and rotation. The
 * boundary pixels in poziceJedna and poziceDva and the shown times in casy are state shared by the
 * drag handlers, the redraw and the rotation code. Back is intercepted, so the screen closes only
 * after the server accepts the settings.
 */
package dk54.barbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * The screen below the action bar and status bar is split into seven equal rows of height sedmina.
 * The timeline bar and its labels sit at the top of row 3, offset by marginHorniHlavni.
 */
public class PrvotniNastaveni extends AppCompatActivity {

    ListView list;
    SharedPreferences mojePref;
    RelativeLayout rel;
    Button bublina1, bublina2, bublina3;
    TextView hlaskaKrok, okNeboDokoncit, casJedna, casDva, zanryJedna, zanryDva, zanryTri;
    TextView levySedm, pravySedm;
    ImageView tahlo11, tahlo12;
    View zeleny, cyan, modry, hranaLeva, hranaPrava;
    EditText wifiname;
    ProgressBar progressBar;
    /**
     * Screen size in pixels, set by nahodPoOtoceni. sedmina is one seventh of the height left
     * after the action bar and status bar, e.g. (1920 - 168 - 72) / 7 = 240.
     */
    int width, height, sedmina;
    /**
     * 0-based index of the section last confirmed in NastaveniDen, or -1 before any. ukazVyber
     * offers to copy that section into an empty one, and nastavJakoPredchozi reads it as
     * minulaSekce + 1.
     */
    int minulaSekce;
    String mojeHeslo, mujMail;
    float scale;
    /**
     * Parallel lists filled from the server: an id and its display name share an index, and that
     * same index selects the entry in the nastavenoR and nastavenoG arrays.
     */
    List<String> povolenyRadioIds, povolenyRadioNazvy, povolenyGenresIds, povolenyGenresNazvy;
    /**
     * Ids chosen for each of the three sections, joined with commas when sent. While any section
     * has no radio, sending is refused.
     */
    List<String> radiosSekceJedna0, radiosSekceDva0, radiosSekceTri0, genresSekceJedna0, genresSekceDva0, genresSekceTri0;
    /**
     * Per-section selection flags sized to the downloaded lists. Radio flags start false and genre
     * flags start true; they are handed to NastaveniDen and replaced by the arrays it returns.
     */
    boolean[] nastavenoR1, nastavenoR2, nastavenoR3, nastavenoG1, nastavenoG2, nastavenoG3;
    /**
     * Per-section flags are kept as "1" or "0" so they can be joined straight into the request.
     * casy holds the two boundary times as shown on screen and uses only indices 0 and 1.
     */
    String[] explicit = new String[3], vkladani = new String[3], pouzeCP = new String[3], casy = new String[3];

    /**
     * Pixel margins from the screen edges to the two ends of the timeline. marginHorniHlavni is
     * the bar's top margin inside its row, converted to pixels from marginHlavniHorniHodnota.
     */
    int marginOkrajPravy = 20, marginOkrajLevy = 20, marginHorniHlavni;
    /**
     * Bar height and bar top margin in dp, used by the row-fit check in nahodPoOtoceni, which may
     * shrink both. Rectangle and Hrana use vyskaObdelnikaHodnota directly as a pixel height.
     */
    int vyskaObdelnikaHodnota = 40, marginHlavniHorniHodnota = 25;
    int heightActionBar;
    /**
     * x positions in screen pixels of the two section boundaries. prekresli keeps them between
     * marginOkrajLevy and width - marginOkrajPravy.
     */
    int poziceJedna, poziceDva;
    /**
     * Click listener for message views. It dismisses every queued AppMsg through cancelAll, not
     * only the one it was built with.
     */
    static class CancelAppMsg implements View.OnClickListener {
        private final AppMsg mAppMsg;

        CancelAppMsg(AppMsg appMsg) {
            mAppMsg = appMsg;
        }

        public void onClick(View v) {
            AppMsg.cancelAll();
        }
    }

    /**
     * Builds the HTTP client used for every request: it follows redirects, does not retry after a
     * failed connection, has no cache and has 6-second connect and read timeouts. The builder is
     * then passed through the TLS helper.
     */
    private OkHttpClient getNormalHttpClient() {
        return enableTls12OnPreLollipop(new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(6000, TimeUnit.MILLISECONDS)
        ).build();
    }

    /**
     * On API 16 to 21 it creates a TLS 1.2 SSLContext, hands its socket factory to
     * SSLSocketOkHttp, and sets the connection specs in this order: modern TLS limited to 1.2,
     * then compatible TLS, then cleartext. On other API levels the builder comes back unchanged.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null key managers, trust managers and random source make init fall back to the
                // platform defaults.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prvotni_nastaveni);
        Toolbar ab = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(ab);
        ab.setBackgroundResource(R.drawable.pozadi_hlavni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        overridePendingTransition(R.animator.leftright, R.animator.rightleft);
        // Installed as the client for AndroidNetworking before the requests that start at the end
        // of onCreate.
        OkHttpClient okHttpClient = getNormalHttpClient();
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);
        mojePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        hlaskaKrok = (TextView) findViewById(R.id.hlaskaJednotlivyKrok);
        okNeboDokoncit = (TextView) findViewById(R.id.okNeboDokoncit);
        hlaskaKrok.setText(getString(R.string.prvotni_nastaveni_text_krok_jedna));
        okNeboDokoncit.setText(getString(R.string.ok));
        // The launching intent must carry extras; if getExtras() returned null, these calls would
        // throw.
        mujMail = getIntent().getExtras().getString("mailAdminPriPrihlaseni");
        mojeHeslo = getIntent().getExtras().getString("hesloAdminPriPrihlaseni");
        // Kept non-null until pridejHrany replaces them with the end labels that are actually
        // shown.
        levySedm = new TextView(this);
        pravySedm = new TextView(this);
        scale = getResources().getDisplayMetrics().density;
        // The action bar height in pixels is resolved before nahodPoOtoceni, which subtracts it
        // from the screen height.
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            heightActionBar = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        // Must run before the boundaries are set, because it fills width. The boundaries start at
        // one and two thirds of the screen, e.g. 360 and 720 on a width of 1080.
        nahodPoOtoceni();
        poziceJedna = width/3;
        poziceDva = 2*width/3;
        // Per-section defaults: explicit and vkladani on, pouzeCP off. These are the values
        // NastaveniDen shows the first time.
        explicit[0] = "1";explicit[1] = "1";explicit[2] = "1";
        vkladani[0] = "1";vkladani[1] = "1";vkladani[2] = "1";
        pouzeCP[0] = "0";pouzeCP[1] = "0";pouzeCP[2] = "0";
        minulaSekce = -1;
        povolenyRadioIds = new ArrayList<>();
        povolenyRadioNazvy = new ArrayList<>();
        povolenyGenresIds = new ArrayList<>();
        povolenyGenresNazvy = new ArrayList<>();
        radiosSekceJedna0 = new ArrayList<>();
        radiosSekceDva0 = new ArrayList<>();
        radiosSekceTri0 = new ArrayList<>();
        genresSekceJedna0 = new ArrayList<>();
        genresSekceDva0 = new ArrayList<>();
        genresSekceTri0 = new ArrayList<>();
        rel = (RelativeLayout) findViewById(R.id.layoutPrvotniNastaveni);
        // A tap on the timeline rows opens the section under it. An x left of poziceJedna means
        // section 1, right of poziceDva section 3, and between them section 2.
        rel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // korekce is subtracted from the row value, 0.38 when width exceeds height and
                    // 0.14 otherwise, which shifts where one row ends and the next begins.
                    double korekce;
                    if(width>height){
                        korekce=0.38;
                    }
                    else
                        korekce=0.14;

                    // row index (of seven) under the touch point; the timeline lies in rows 2 and 3
                    int radek = (int)(7*(event.getRawY() - heightActionBar)/(height - heightActionBar -getStatusBarHeight())-korekce);
                    // Example in portrait with height 1920, action bar 168 and status bar 72, so
                    // 1680 usable pixels: a tap at rawY 1000 gives 7 * 832 / 1680 - 0.14 = 3.33,
                    // which is row 3.
                    if(event.getRawX()<poziceJedna && (radek == 3 || radek==2)) {
                        ukazVyber(1, true);
                        return false;
                    }
                    if(event.getRawX()>poziceDva && (radek == 3 || radek == 2)){
                        ukazVyber(3,true);
                        return false;
                    }
                    // A tap exactly on a boundary x matches none of the three branches and opens
                    // nothing.
                    if(event.getRawX()<poziceDva && event.getRawX()>poziceJedna && (radek == 3 || radek==2)){
                        ukazVyber(2, true);
                    }
                }
                return false;
            }

        });
        // The spinner is centred on the layout. It stays visible until the genre request answers
        // or either request fails.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams rprb = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rprb.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(rprb);
        rel.addView(progressBar);
        casJedna = new TextView(this);
        casDva = new TextView(this);
        zanryJedna = new TextView(this);
        zanryDva = new TextView(this);
        zanryTri = new TextView(this);
        wifiname = (EditText) findViewById(R.id.wifinamePrvotni);
        // Both a tap and every text change ask the server to check the field, so each edit sends
        // its own checkNewMac request.
        wifiname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kontrolaMac();
            }
        });
        wifiname.addTextChangedListener(textWatcher);
        // The radio request starts the chain that ends in drawing the timeline. The lookup of a
        // stored Wi-Fi name runs at the same time, independently.
        stahniDostupnaRadia();
        koukniJestliJeMacJiznastaven();
    }

    /**
     * Only afterTextChanged acts. It also fires when koukniJestliJeMacJiznastaven fills the field
     * from the server.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            kontrolaMac();
        }
    };

    /**
     * The up arrow behaves like back, so it also tries to send the settings. Every item is
     * reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The superclass is not called here. The screen stays until all three sections have a radio
     * and the server accepts the settings, and then ukonciActivitu closes it.
     */
    @Override
    public void onBackPressed() {
        if(radiosSekceJedna0.size()>0 && radiosSekceDva0.size()>0 && radiosSekceTri0.size()>0)
            odesliPrvotniNastaveni();
        else
            hlaska(getString(R.string.jeden_zanr_min), AppMsg.STYLE_CONFIRM);
    }

    /**
     * Confirm handler that takes a View so it can serve as a click callback. It runs the same
     * section check as back, then sends.
     */
    public void okNeboDokoncit(View v){
        if(radiosSekceJedna0.size()==0 ||radiosSekceDva0.size()==0 || radiosSekceTri0.size()==0 ){
            hlaska(getString(R.string.jeden_zanr_min), AppMsg.STYLE_CONFIRM);
            return;
        }
        odesliPrvotniNastaveni();
    }

    /**
     * Sets the reverse slide transition and finishes. It is called only after a successful send.
     */
    public void ukonciActivitu(){
        overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
        finish();
    }

    public void odesliPrvotniNastaveni(){
        // An empty Wi-Fi field stops the send with an alert. Otherwise the field content is sent
        // exactly as typed.
        if(wifiname.getText().toString().length()<1){
            hlaska(getString(R.string.prvotni_nastavit_wifi), AppMsg.STYLE_ALERT);
            return;
        }
        // Both ends of the timeline read "7:00". "77:00" tells the server that a boundary sits at
        // the closing 7:00 (right half), not at the opening one. Only what is sent changes; casy
        // keeps the shown time for a later rotation.
        String konecJedna = casy[0], konecDva = casy[1];
        if(casy[0].equals("7:00")&&poziceJedna>width/2)
            konecJedna="77:00";

        if(casy[1].equals("7:00")&&poziceDva>width/2)
            konecDva="77:00";

        // Each list is sent comma-joined, with an empty list giving an empty string. The three
        // flag arrays give strings such as "1,1,0".
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "setFirstSettings")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("heslo", mojeHeslo)
                .addBodyParameter("genresJedna", TextUtils.join(",", radiosSekceJedna0))
                .addBodyParameter("genresDva", TextUtils.join(",", radiosSekceDva0))
                .addBodyParameter("genresTri", TextUtils.join(",", radiosSekceTri0))
                .addBodyParameter("konecJedna", konecJedna)
                .addBodyParameter("konecDva", konecDva)
                .addBodyParameter("genresUzivateleJedna", TextUtils.join(",", genresSekceJedna0))
                .addBodyParameter("genresUzivateleDva", TextUtils.join(",", genresSekceDva0))
                .addBodyParameter("genresUzivateleTri", TextUtils.join(",", genresSekceTri0))
                .addBodyParameter("explicit", TextUtils.join(",", explicit))
                .addBodyParameter("vkladani", TextUtils.join(",", vkladani))
                .addBodyParameter("pouzeCP", TextUtils.join(",", pouzeCP))
                .addBodyParameter("wifiname", wifiname.getText().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("resps", "resps"+response.toString());
                        // A missing or false "ok" counts as failure, and the server's "r" text is
                        // shown. Success closes the screen.
                        boolean ok = response.optBoolean("ok",false);
                        if(ok){
                            ukonciActivitu();
                        }
                        else{
                            hlaska(response.optString("r"), AppMsg.STYLE_ALERT);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network failure changes nothing, so the user can press confirm again.
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                    }
                });
    }

    /**
     * Looks up the platform's status bar height dimension, or returns 0 when that resource isn't
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel: 20 dp at density 2.625 gives 52.5 + 0.5
     * = 53.
     */
    public int vratPixely(float pocet){
        return (int) (pocet * scale + 0.5f);
    }

    /**
     * Draws one filled section of the bar. The rectangle runs from leva to prava horizontally and
     * from marginHorni down by vyskaObdelnikaHodnota pixels.
     */
    private class Rectangle extends View {
        private int leva;
        private int prava;
        private int barva;
        private int marginHorni;
        Paint paint = new Paint();
        Rect rect;

        public Rectangle(Context context,int leva, int prava,int barva, int marginHorni) {
            super(context);
            this.leva = leva;
            this.prava = prava;
            this.barva = barva;
            this.marginHorni = marginHorni;
            init();
        }

        private void init() {
            // The rectangle is fixed at construction, so moving a boundary means creating new
            // Rectangle views, as prekresli does.
            rect = new Rect(leva, marginHorni, prava, marginHorni + vyskaObdelnikaHodnota);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(this.barva);
            canvas.drawRect(rect, paint);
        }

    }

    /**
     * Lays out the three bar sections between the left margin, the two boundaries and the right
     * margin, all at the top of row 3. prekresli later replaces them.
     */
    public void udelejObdelniky(){
        zeleny = new Rectangle(this,marginOkrajLevy,poziceJedna,Color.rgb(133, 205, 246),marginHorniHlavni+sedmina*3);
        cyan = new Rectangle(this,poziceJedna,poziceDva,Color.rgb(161, 143, 174),marginHorniHlavni+sedmina*3);
        modry = new Rectangle(this,poziceDva,width-marginOkrajPravy,Color.rgb(188, 88, 111),marginHorniHlavni+sedmina*3);
        rel.addView(zeleny);
        rel.addView(cyan);
        rel.addView(modry);
    }

    /**
     * Time labels sit 20 dp above the bar and genre labels sit on the bar, one line each. The
     * three genre labels share one params object here; prekresli later gives each its own width.
     */
    public void udelejZanryTextViewACasy(){
        RelativeLayout.LayoutParams rpc1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rpc1.setMargins(0, marginHorniHlavni+sedmina*3-vratPixely(20), 0, 0);
        RelativeLayout.LayoutParams rpc2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rpc2.setMargins(0, marginHorniHlavni+sedmina*3-vratPixely(20), 0, 0);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.setMargins(0, marginHorniHlavni+sedmina*3, 0, 0);
        casJedna.setLayoutParams(rpc1);
        casDva.setLayoutParams(rpc2);
        casJedna.setTextColor(Color.rgb(80, 80, 80));
        casDva.setTextColor(Color.rgb(80, 80, 80));
        zanryJedna.setLayoutParams(rp);
        zanryJedna.setMaxLines(1);
        zanryDva.setLayoutParams(rp);
        zanryDva.setMaxLines(1);
        zanryTri.setLayoutParams(rp);
        zanryTri.setMaxLines(1);
        rel.addView(zanryJedna);
        rel.addView(zanryDva);
        rel.addView(zanryTri);
        rel.addView(casJedna);
        rel.addView(casDva);
    }

    /**
     * Decides whether a fixed end label should be hidden. It returns true when the moving time
     * label's hit rectangle overlaps the end label, or when the moving label already reads "7:00",
     * so the time isn't shown twice.
     */
    public boolean dotykajise(TextView tv, TextView tvs){
        Rect rect1 = new Rect();
        tv.getHitRect(rect1);
        Rect rect2 = new Rect();
        tvs.getHitRect(rect2);
        boolean intersect = Rect.intersects(rect1, rect2);
        if(tv.getText().toString().equals("7:00"))
            return true;
        return intersect;
    }

    /**
     * A 5-pixel-wide end cap that starts 5 pixels above the bar top. It sits at the left or right
     * end of the timeline in the colour of the first or third section.
     */
    private class Hrana extends View {
        private boolean jeLeva;
        private int marginHorni;
        Paint paint = new Paint();
        Rect rect;

        public Hrana(Context context,boolean jeLeva, int marginHorni) {
            super(context);
            this.jeLeva = jeLeva;
            this.marginHorni = marginHorni;
            init();
        }

        public void init() {
            if(jeLeva)
                rect = new Rect(marginOkrajLevy, marginHorni-5, marginOkrajLevy + 5, marginHorni + vyskaObdelnikaHodnota);
            else
                rect = new Rect(width-marginOkrajPravy-5, marginHorni-5, width - marginOkrajPravy, marginHorni + vyskaObdelnikaHodnota);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            if(jeLeva){
                paint.setColor(Color.rgb(133, 205, 246));
                canvas.drawRect(rect, paint);
            }
            else{
                paint.setColor(Color.rgb(188, 88, 111));
                canvas.drawRect(rect, paint);
            }
        }

    }

    /**
     * Adds both end caps and fresh fixed "7:00" labels at the two ends, at about the height of the
     * moving time labels. prekresli hides each label when dotykajise reports a clash.
     */
    public void pridejHrany(){
        hranaLeva = new Hrana(this,true,marginHorniHlavni+sedmina*3);
        hranaPrava = new Hrana(this,false,marginHorniHlavni+sedmina*3);
        rel.addView(hranaLeva);
        rel.addView(hranaPrava);
        levySedm = new TextView(this);
        pravySedm = new TextView(this);
        levySedm.setText("7:00");
        pravySedm.setText("7:00");
        levySedm.setTextColor(Color.rgb(128,128,128));
        pravySedm.setTextColor(Color.rgb(128,128,128));
        levySedm.setTextSize(12);
        pravySedm.setTextSize(12);
        RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ls.setMargins(marginOkrajLevy-10, vratPixely(marginHlavniHorniHodnota-20)+sedmina*3, 0, 0);
        levySedm.setLayoutParams(ls);
        RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ps.setMargins(width-marginOkrajPravy-15, vratPixely(marginHlavniHorniHodnota-20)+sedmina*3, 0, 0);
        pravySedm.setLayoutParams(ps);

        rel.addView(levySedm);
        rel.addView(pravySedm);
    }

    /**
     * Adds a prompt button for each section whose genre label is still empty, so
     * upravTextViewZanry must have run first. Tapping a button removes it and opens its section.
     * All three buttons share one background drawable.
     */
    public void pridejBubliny(){

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(150, 150, 150));
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(0, 0);
        drawable.setCornerRadius(10);

        if(zanryJedna.getText().toString().length()==0){
            bublina1 = new Button(this);
            bublina1.setBackground(drawable);
            bublina1.setText(getString(R.string.prvotni_bublina));
            bublina1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rel.removeView(bublina1);
                    ukazVyber(1, true);
                }
            });
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The buttons use fixed x positions near one fourteenth, one third and two thirds of
            // the width; they don't follow the boundaries.
            rp.setMargins(width / 14, marginHorniHlavni + sedmina * 3 + 36, 0, 0);
            bublina1.setLayoutParams(rp);
            rel.addView(bublina1);
        }

        if(zanryDva.getText().toString().length()==0){
            bublina2 = new Button(this);
            bublina2.setBackground(drawable);
            bublina2.setText(getString(R.string.prvotni_bublina));
            bublina2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rel.removeView(bublina2);
                    ukazVyber(2, true);
                }
            });

            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The new button has not been measured yet, so getWidth() returns 0 and the left
            // margin works out to width / 3 + 20, e.g. 380 at width 1080.
            rp.setMargins(width / 3 - bublina2.getWidth()+20, marginHorniHlavni + sedmina * 3 + 36, 0, 0);
            bublina2.setLayoutParams(rp);
            rel.addView(bublina2);
        }

        if(zanryTri.getText().toString().length()==0){
            bublina3 = new Button(this);
            bublina3.setBackground(drawable);
            bublina3.setText(getString(R.string.prvotni_bublina));
            bublina3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rel.removeView(bublina3);
                    ukazVyber(3, true);
                }
            });
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // For the same reason the left margin here is two thirds of the width, e.g. 720 at
            // width 1080.
            rp.setMargins(2*width / 3-bublina3.getWidth()/2, marginHorniHlavni + sedmina * 3 + 36, 0, 0);
            bublina3.setLayoutParams(rp);
            rel.addView(bublina3);
        }
    }




    /**
     * Two dark circles with an intrinsic size of bar height + 20, which is 60 pixels with the
     * default bar height. They sit 10 pixels above the bar top, and prekresli sets their x to
     * boundary - 30, centring a 60-pixel circle on the boundary.
     */
    public void pridejTahla(){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(80, 80, 80));
        drawable.setShape(GradientDrawable.OVAL);
        // The 20-pixel stroke uses colour 0, which is fully transparent.
        drawable.setStroke(20, 0);
        drawable.setSize(vyskaObdelnikaHodnota+20, vyskaObdelnikaHodnota + 20);

        tahlo11 = new ImageView(this);
        tahlo11.setImageDrawable(drawable);
        // Being clickable matters. The drag listeners return false, so the view's own onTouchEvent
        // handles the down event and, because the view is clickable, claims the gesture; that
        // keeps MOVE and UP events arriving.
        tahlo11.setEnabled(true);
        tahlo11.setClickable(true);
        tahlo12 = new ImageView(this);
        tahlo12.setImageDrawable(drawable);
        tahlo12.setEnabled(true);
        tahlo12.setClickable(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, marginHorniHlavni - 10+sedmina*3, 0, 0);
        tahlo11.setLayoutParams(layoutParams);
        tahlo12.setLayoutParams(layoutParams);

        rel.addView(tahlo11);
        rel.addView(tahlo12);
    }

    /**
     * While a handle moves, only its own boundary changes and the bar is redrawn. On release, a
     * boundary that was crossed is pulled to the dragged one and the shown times are stored in
     * casy.
     */
    public void nastavDrag(){

        tahlo11.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // rawX is in screen coordinates, like the boundaries. A move within 15
                        // pixels of the handle's left edge (boundary - 30) produces no redraw.
                        float bodX = Math.max(0,motionEvent.getRawX());
                        if (Math.abs(bodX - tahlo11.getX()) > 15) {
                            poziceJedna = (int) bodX;
                            prekresli(true);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: dragging the first boundary to 800, past a second boundary at
                        // 700, sets the second to 800 as well, which matches how prekresli already
                        // drew them.
                        if(poziceJedna>=poziceDva)
                            poziceDva=poziceJedna;
                        nastavZmenaCasy(0);
                        break;
                }
                return false;
            }

        });
        tahlo12.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float bodX = Math.max(0,motionEvent.getRawX());
                        if (Math.abs(bodX - tahlo12.getX()) > 15) {
                            poziceDva = (int) bodX;
                            prekresli(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Mirror case: the first boundary follows the second down to the same
                        // position.
                        if(poziceDva<=poziceJedna)
                            poziceJedna=poziceDva;
                        nastavZmenaCasy(0);
                        break;
                }
                return false;
            }
        });
        tahlo11.bringToFront();
        tahlo12.bringToFront();

    }

    /**
     * Index 0 fills casy[0] and casy[1] from the two time labels, and that is the only call made.
     * index must be 0, because index 1 would reach past the three-element array.
     */
    public void nastavZmenaCasy(int index){
        casy[index*3] = casJedna.getText().toString();
        casy[index*3+1] = casDva.getText().toString();
    }

    // maps an x offset on the timeline (7:00 to 7:00 next day) to a time rounded to half hours
    public String vratCas(int xka){
        xka = Math.max(0,xka);
        // Example on width 1080 with 20-pixel margins, so a 1040-pixel bar: xka 520 gives 12.0
        // hours, and (12 + 7) % 24 = 19 gives "19:00". xka 78 gives 1.8 hours, i.e. 48 minutes
        // past the hour, which rounds up to "9:00". xka 1040 gives "7:00".
        float procent = ((float)xka)/((width-marginOkrajPravy-marginOkrajLevy));
        procent*=24;
        int otoceni = (int) Math.floor(procent);
        procent-=otoceni;
        procent*=60;
        int minuty = (int) Math.floor(procent);
        int skutecnaHodina = (otoceni+7)%24;
        String minSkutecneHod;
        // Minutes under 15 give :00, minutes from 15 to 45 give :30, and minutes over 45 move to
        // the next full hour, with 23 wrapping to 0.
        if(minuty<15)
            minSkutecneHod = "00";
        else
            minSkutecneHod = "30";
        if(minuty>45) {
            if(skutecnaHodina==23){
                skutecnaHodina = 0;
                minSkutecneHod = "00";
            }
            else{
                skutecnaHodina += 1;
                minSkutecneHod = "00";
            }
        }

        return skutecnaHodina+":"+minSkutecneHod;
    }

    /**
     * Inverse of vratCas; it returns an offset from marginOkrajLevy. jeJedna picks which stored
     * time and boundary decide whether 7:00 means the right end; that test looks at casy, not at
     * text.
     */
    public int vratPixel(String text, boolean jeJedna){
        String[] casFirst = text.split(":");
        float jakoCas = Float.parseFloat(casFirst[0]);
        // Only the hour part goes through the shift by 7, hours before 7:00 wrapping to the end
        // of the timeline (2 gives 19). The minutes are added afterwards as a fraction of an hour.
        jakoCas = (jakoCas+17)%24;
        if(casy[0].equals("7:00")&&poziceJedna>width/2&&jeJedna)
            jakoCas=24;
        if(casy[1].equals("7:00")&&poziceDva>width/2&&!jeJedna)
            jakoCas=24;

        // Example on width 1080: "19:30" gives hour 12 plus 0.5, and 12.5 / 24 of 1040 is 541
        // pixels. "7:00" gives 0, or 1040 when the right-end case has set 24.
        float minuty = Float.parseFloat(casFirst[1])/60;
        jakoCas+=minuty;
        float procentDne = jakoCas/24;
        float pixelNaDni = procentDne*(width-marginOkrajPravy-marginOkrajLevy);
        Log.e("casy","vracim "+text+" - "+(int)pixelNaDni);
        return (int)pixelNaDni;
    }

    /**
     * Clamps both boundaries to the bar, then redraws the sections, handles, time labels and genre
     * labels from them. jeJedna names the handle being dragged and decides what is drawn while the
     * boundaries are crossed.
     */
    public void prekresli(boolean jeJedna){
        rel.removeView(zeleny);
        rel.removeView(modry);
        rel.removeView(cyan);
        poziceJedna = Math.min(poziceJedna,width - marginOkrajPravy);
        poziceDva = Math.min(poziceDva,width - marginOkrajPravy);
        poziceJedna = Math.max(poziceJedna,marginOkrajLevy);
        poziceDva = Math.max(poziceDva,marginOkrajLevy);
        // While the boundaries are crossed, both handles are drawn at the dragged boundary and the
        // middle section has zero width. For example, poziceJedna 700 and poziceDva 500 with
        // jeJedna draw both at 700. The stored boundaries are reconciled only on release, in
        // nastavDrag.
        int maximalni = poziceDva;
        int minimalni = poziceJedna;

        if(poziceJedna>poziceDva)
            maximalni=poziceJedna;
        boolean prvniNahore=true;
        if(poziceDva > poziceJedna)
            prvniNahore=true;
        else{
            if(jeJedna){
                prvniNahore=true;
            }
            else{
                prvniNahore=false;
                maximalni = poziceDva;
                minimalni = poziceDva;
            }
        }

        // Handles are 60 pixels wide, so subtracting 30 centres them. Time labels start 20 pixels
        // left of the boundary.
        tahlo11.setX(minimalni-30);
        tahlo12.setX(maximalni-30);
        // Offsets are measured from the left margin, which is the zero point of vratCas.
        casJedna.setText(vratCas(minimalni-marginOkrajLevy));
        casDva.setText(vratCas(maximalni-marginOkrajLevy));
        casJedna.setX(minimalni-20);
        casDva.setX(maximalni-20);

        // Rectangles can't be moved, so all three sections are rebuilt on every redraw.
        zeleny = new Rectangle(this,marginOkrajLevy,minimalni,Color.rgb(133, 205, 246),marginHorniHlavni+sedmina*3);
        cyan = new Rectangle(this,minimalni,maximalni,Color.rgb(161, 143, 174),marginHorniHlavni+sedmina*3);
        modry = new Rectangle(this,maximalni,width-marginOkrajPravy,Color.rgb(188, 88, 111),marginHorniHlavni+sedmina*3);

        rel.addView(zeleny);
        rel.addView(cyan);
        rel.addView(modry);

        zanryJedna.setX(marginOkrajLevy);
        zanryDva.setX(minimalni+20);
        zanryTri.setX(maximalni+20);

        // The genre labels are brought above the freshly added rectangles, which would otherwise
        // cover them.
        zanryJedna.bringToFront();
        zanryDva.bringToFront();
        zanryTri.bringToFront();

        // Each genre label's width is cut to its section and never goes below zero, so long lists
        // are clipped inside the section.
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(Math.max(0,minimalni-marginOkrajLevy+10), RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp1.setMargins(0, marginHorniHlavni + sedmina * 3, 0, 0);
        zanryJedna.setLayoutParams(rp1);

        RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(Math.max(0,maximalni-minimalni-5), RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp2.setMargins(0, marginHorniHlavni + sedmina * 3, 0, 0);
        zanryDva.setLayoutParams(rp2);

        RelativeLayout.LayoutParams rp3 = new RelativeLayout.LayoutParams(Math.max(0,width - maximalni - marginOkrajPravy - 20), RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp3.setMargins(0, marginHorniHlavni + sedmina * 3, 0, 0);
        zanryTri.setLayoutParams(rp3);
        // tahlo11 goes on top except when the second handle is dragged onto or past the first.
        // That way the moving handle stays on top when both handles sit at one point.
        nastavTouchNaRect(prvniNahore);
        // Each fixed end label is hidden while a time label overlaps it or itself shows 7:00.
        if(dotykajise(casJedna, levySedm))
            levySedm.setVisibility(View.GONE);
        else
            levySedm.setVisibility(View.VISIBLE);

        if(dotykajise(casDva, pravySedm))
            pravySedm.setVisibility(View.GONE);
        else
            pravySedm.setVisibility(View.VISIBLE);

    }

    /**
     * The handle brought to front last is drawn on top, and where the handles overlap it gets
     * touches first.
     */
    public void nastavTouchNaRect(boolean prvniNahore){
        if(prvniNahore){
            tahlo12.bringToFront();
            tahlo11.bringToFront();
        }
        else{
            tahlo11.bringToFront();
            tahlo12.bringToFront();
        }
    }

    /**
     * Rebuilds the whole timeline from the current boundaries and selections, without any network
     * call. The reused label views must be detached first, because addView rejects a child that
     * already has a parent; the other views are recreated. The order matters: prekresli needs the
     * handles and labels, nastavZmenaCasy reads the labels prekresli set, and pridejBubliny reads
     * the genre text written by upravTextViewZanry.
     */
    public void stahniJakVypadaCasovac(){
        rel.removeView(zanryJedna);
        rel.removeView(zanryDva);
        rel.removeView(zanryTri);
        rel.removeView(casJedna);
        rel.removeView(casDva);
        rel.removeView(zeleny);
        rel.removeView(modry);
        rel.removeView(cyan);
        rel.removeView(hranaLeva);
        rel.removeView(hranaPrava);
        rel.removeView(levySedm);
        rel.removeView(pravySedm);
        rel.removeView(tahlo11);
        rel.removeView(tahlo12);
        rel.removeView(bublina1);
        rel.removeView(bublina2);
        rel.removeView(bublina3);
        udelejObdelniky();
        udelejZanryTextViewACasy();
        pridejTahla();
        pridejHrany();
        nastavTouchNaRect(true);
        nastavDrag();
        // One call per handle. With uncrossed boundaries both calls draw the same picture.
        prekresli(true);
        prekresli(false);
        nastavZmenaCasy(0);
        upravTextViewZanry();
        pridejBubliny();
    }

    /**
     * These four methods map a 1-based section number to that section's list or array; any other
     * number gives null.
     */
    public List<String> vratSpravnyRadia(int myIndex){
        if(myIndex==1) return radiosSekceJedna0;
        if(myIndex==2) return radiosSekceDva0;
        if(myIndex==3) return radiosSekceTri0;
        return null;
    }

    public List<String> vratSpravnyGenre(int myIndex){
        if(myIndex==1) return genresSekceJedna0;
        if(myIndex==2) return genresSekceDva0;
        if(myIndex==3) return genresSekceTri0;
        return null;
    }

    public boolean[] vratSpravnyGenreB(int myIndex){
        if(myIndex==1) return nastavenoG1;
        if(myIndex==2) return nastavenoG2;
        if(myIndex==3) return nastavenoG3;
        return null;
    }

    public boolean[] vratSpravnyRadiaB(int myIndex){
        if(myIndex==1) return nastavenoR1;
        if(myIndex==2) return nastavenoR2;
        if(myIndex==3) return nastavenoR3;
        return null;
    }

    /**
     * Fills each genre label with the names of the radios chosen for that section,
     * comma-separated, in the order of the downloaded list. Only radio names are shown, not genre
     * names.
     */
    public void upravTextViewZanry(){

        String zanryJednaText = "";
        String zanryDvaText = "";
        String zanryTriText = "";
        for(int a=0;a<povolenyRadioIds.size();a++){
            if(vratSpravnyRadia(1).contains(povolenyRadioIds.get(a)))
                zanryJednaText+=povolenyRadioNazvy.get(a)+", ";
            if(vratSpravnyRadia(2).contains(povolenyRadioIds.get(a)))
                zanryDvaText+=povolenyRadioNazvy.get(a)+", ";
            if(vratSpravnyRadia(3).contains(povolenyRadioIds.get(a)))
                zanryTriText+=povolenyRadioNazvy.get(a)+", ";
        }
        // Drops the trailing ", ": "Rock, Jazz, " becomes "Rock, Jazz", and an empty string stays
        // empty.
        zanryJednaText = zanryJednaText.length()>1?zanryJednaText.subSequence(0, zanryJednaText.length() - 2).toString():zanryJednaText;
        zanryDvaText = zanryDvaText.length()>1?zanryDvaText.subSequence(0, zanryDvaText.length() - 2).toString():zanryDvaText;
        zanryTriText = zanryTriText.length()>1?zanryTriText.subSequence(0, zanryTriText.length() - 2).toString():zanryTriText;
        zanryJedna.setText(zanryJednaText);
        zanryDva.setText(zanryDvaText);
        zanryTri.setText(zanryTriText);
    }

    /**
     * Copies the last edited section (minulaSekce, 0-based) into section index (1-based). The
     * explicit and vkladani flags are copied, and the radio and genre ids are copied element by
     * element; pouzeCP is not copied. It needs minulaSekce to be at least 0, which ukazVyber
     * checks before offering the copy.
     */
    public void nastavJakoPredchozi(int index){
        rel.removeView(zanryJedna);
        rel.removeView(zanryDva);
        rel.removeView(zanryTri);
        rel.removeView(casJedna);
        rel.removeView(casDva);
        explicit[index-1] = explicit[minulaSekce];
        vkladani[index-1] = vkladani[minulaSekce];
        if(index==1){
            radiosSekceJedna0.clear();
            List<String> stare = vratSpravnyRadia(minulaSekce+1);
            for(int a=0; a<stare.size(); a++){
                radiosSekceJedna0.add(stare.get(a));
            }

            genresSekceJedna0.clear();
            List<String> genrestare = vratSpravnyGenre(minulaSekce+1);
            for(int gg=0; gg<genrestare.size(); gg++){
                genresSekceJedna0.add(genrestare.get(gg));
            }
            // The flag arrays are assigned, not copied, so both sections then refer to one array
            // object. onActivityResult replaces a section's arrays rather than writing into them.
            nastavenoR1 = vratSpravnyRadiaB(minulaSekce+1);
            nastavenoG1 = vratSpravnyGenreB(minulaSekce+1);
        }
        else if(index==2){
            radiosSekceDva0.clear();
            List<String> stare = vratSpravnyRadia(minulaSekce+1);
            for(int a=0; a<stare.size(); a++){
                radiosSekceDva0.add(stare.get(a));
            }

            genresSekceDva0.clear();
            List<String> genrestare = vratSpravnyGenre(minulaSekce+1);
            for(int gg=0; gg<genrestare.size(); gg++){
                genresSekceDva0.add(genrestare.get(gg));
            }
            nastavenoR2 = vratSpravnyRadiaB(minulaSekce+1);
            nastavenoG2 = vratSpravnyGenreB(minulaSekce+1);
        }
        else if(index==3){
            radiosSekceTri0.clear();
            List<String> stare = vratSpravnyRadia(minulaSekce+1);
            for(int a=0; a<stare.size(); a++){
                radiosSekceTri0.add(stare.get(a));
            }

            genresSekceTri0.clear();
            List<String> genrestare = vratSpravnyGenre(minulaSekce+1);
            for(int gg=0; gg<genrestare.size(); gg++){
                genresSekceTri0.add(genrestare.get(gg));
            }
            nastavenoR3 = vratSpravnyRadiaB(minulaSekce+1);
            nastavenoG3 = vratSpravnyGenreB(minulaSekce+1);
        }
        // Redraws, so the copied section shows its radios and no longer has a prompt button.
        stahniJakVypadaCasovac();
    }

    /**
     * Opens the selection for a 1-based section. When that section is still empty, it first offers
     * to reuse the last edited section's settings. kontrolovat false skips the offer, which is
     * what the No answer does.
     */
    public void ukazVyber(final int index,boolean kontrolovat){
        // The chained choices end with the requested section's label: index 1 reads zanryJedna, 2
        // reads zanryDva, and 3 reads zanryTri.
        String naRadiaJednaText = zanryJedna.getText().toString();
        String naRadiaDvaText = index==2?zanryDva.getText().toString():naRadiaJednaText;
        String naRadiaTriText = index==3?zanryTri.getText().toString():naRadiaDvaText;
        if(minulaSekce>-1 && kontrolovat && naRadiaTriText.length()==0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.prvotni_stejne_nastaveni));

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    nastavJakoPredchozi(index);
                }
            });

            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ukazVyber(index,false);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            return;
        }
        // Index 4 opens nothing; every caller in this class passes 1 to 3.
        if(index!=4){
            Intent intent = new Intent(getApplicationContext(), NastaveniDen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("mail", mujMail);
            intent.putExtra("heslo", mojeHeslo);
            // Lists go as comma-joined strings in the same order as the boolean selection arrays,
            // so an index means the same entry on both sides.
            intent.putExtra("den", -1);
            intent.putExtra("sekce", index);
            intent.putExtra("vseR",TextUtils.join(",",povolenyRadioIds));
            intent.putExtra("nazvyR",TextUtils.join(",",povolenyRadioNazvy));
            intent.putExtra("vseG",TextUtils.join(",",povolenyGenresIds));
            intent.putExtra("nazvyG",TextUtils.join(",",povolenyGenresNazvy));
            intent.putExtra("povoleneR",vratPoleR(index));
            intent.putExtra("povoleneG",vratPoleG(index));
            intent.putExtra("explicit",explicit[index-1].equals("1"));
            intent.putExtra("vkladani",vkladani[index-1].equals("1"));
            intent.putExtra("pouzeCP",pouzeCP[index-1].equals("1"));


            // 11901 is the request code matched in onActivityResult.
            startActivityForResult(intent, 11901);
        }
    }

    /**
     * Like vratSpravnyRadiaB, but any number other than 1 or 2 gives the third section.
     */
    public boolean[] vratPoleR(int index){
        if(index==1) return nastavenoR1;
        if(index==2) return nastavenoR2;
        return nastavenoR3;
    }

    public boolean[] vratPoleG(int index){
        if(index==1) return nastavenoG1;
        if(index==2) return nastavenoG2;
        return nastavenoG3;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("odpoved",resultCode+"jsem tu"+requestCode);
        // Only a confirmed selection changes anything; a cancel leaves all sections as they were.
        if (requestCode == 11901) {
            if (resultCode == RESULT_OK) {
                rel.removeView(zanryJedna);
                rel.removeView(zanryDva);
                rel.removeView(zanryTri);
                rel.removeView(casJedna);
                rel.removeView(casDva);
                // The returned arrays are read by position in the downloaded lists: a true entry x
                // adds povolenyRadioIds[x]. The loops run over the stored array's length, so the
                // returned arrays are expected to be at least that long.
                boolean[] vybraneR = data.getExtras().getBooleanArray("resultR");
                boolean[] vybraneG = data.getExtras().getBooleanArray("resultG");
                if(data.getExtras().getInt("sekce")==1) {
                    // Records this section, 0-based, for the reuse offer in ukazVyber.
                    minulaSekce=0;
                    radiosSekceJedna0.clear();
                    for (int x = 0; x < nastavenoR1.length; x++) {
                        if (vybraneR[x])
                            radiosSekceJedna0.add(povolenyRadioIds.get(x));
                    }
                    genresSekceJedna0.clear();
                    for (int y = 0; y < nastavenoG1.length; y++) {
                        if (vybraneG[y])
                            genresSekceJedna0.add(povolenyGenresIds.get(y));
                    }
                    explicit[0] = data.getExtras().getBoolean("isExplicit") ? "1" : "0";
                    vkladani[0] = data.getExtras().getBoolean("isVkladani") ? "1" : "0";
                    pouzeCP[0] = data.getExtras().getBoolean("isCP") ? "1" : "0";
                    nastavenoG1 = vybraneG;
                    nastavenoR1 = vybraneR;
                }
                if(data.getExtras().getInt("sekce")==2) {
                    minulaSekce=1;
                    radiosSekceDva0.clear();
                    for (int x = 0; x < nastavenoR2.length; x++) {
                        if (vybraneR[x])
                            radiosSekceDva0.add(povolenyRadioIds.get(x));
                    }
                    genresSekceDva0.clear();
                    for (int y = 0; y < nastavenoG2.length; y++) {
                        if (vybraneG[y])
                            genresSekceDva0.add(povolenyGenresIds.get(y));
                    }
                    explicit[1] = data.getExtras().getBoolean("isExplicit") ? "1" : "0";
                    vkladani[1] = data.getExtras().getBoolean("isVkladani") ? "1" : "0";
                    pouzeCP[1] = data.getExtras().getBoolean("isCP") ? "1" : "0";
                    nastavenoG2 = vybraneG;
                    nastavenoR2 = vybraneR;
                }
                if(data.getExtras().getInt("sekce")==3) {
                    minulaSekce=2;
                    radiosSekceTri0.clear();
                    for (int x = 0; x < nastavenoR3.length; x++) {
                        if (vybraneR[x])
                            radiosSekceTri0.add(povolenyRadioIds.get(x));
                    }
                    genresSekceTri0.clear();
                    for (int y = 0; y < nastavenoG3.length; y++) {
                        if (vybraneG[y])
                            genresSekceTri0.add(povolenyGenresIds.get(y));
                    }
                    explicit[2] = data.getExtras().getBoolean("isExplicit") ? "1" : "0";
                    vkladani[2] = data.getExtras().getBoolean("isVkladani") ? "1" : "0";
                    pouzeCP[2] = data.getExtras().getBoolean("isCP") ? "1" : "0";
                    nastavenoG3 = vybraneG;
                    nastavenoR3 = vybraneR;
                }
                stahniJakVypadaCasovac();

                // Once all three sections have a radio, the settings are sent right away without
                // pressing confirm.
                if(radiosSekceJedna0.size()>0 && radiosSekceDva0.size()>0 && radiosSekceTri0.size()>0)
                    odesliPrvotniNastaveni();

            }
        }
    }

    /**
     * First loading step. It posts the device language name and reads the radio list from the
     * reply's "genres" array ("id" and "name"), with every radio flag starting false. Success and
     * a malformed reply both go on to the genre request; a network error shows an alert and a
     * refresh button instead.
     */
    public void stahniDostupnaRadia(){
        progressBar.setVisibility(View.VISIBLE);
        povolenyRadioIds.clear();
        povolenyRadioNazvy.clear();
        // getDisplayLanguage() gives the language name in the device's own language, not a
        // language code.
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "getRadioIds")
                .addBodyParameter("jazyk", "" + Locale.getDefault().getDisplayLanguage())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray dostupneRadia = response.getJSONArray("genres");
                            nastavenoR1 = new boolean[dostupneRadia.length()];
                            nastavenoR2 = new boolean[dostupneRadia.length()];
                            nastavenoR3 = new boolean[dostupneRadia.length()];
                            for (int i = 0; i < dostupneRadia.length(); i++) {
                                JSONObject ladeneRadio = dostupneRadia.getJSONObject(i);
                                povolenyRadioIds.add(ladeneRadio.getString("id"));
                                povolenyRadioNazvy.add(ladeneRadio.getString("name"));
                                nastavenoR1[i] = false;
                                nastavenoR2[i] = false;
                                nastavenoR3[i] = false;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stahniDostupnaGenresUzivatele();
                    }

                    @Override
                    public void onError(ANError error) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        progressBar.setVisibility(View.GONE);
                        pridejButtonNaObnoveni();
                    }
                });
    }

    /**
     * Second loading step. It reads "kod" and "name" pairs into the genre lists with every genre
     * flag true, hides the spinner, and only then draws the timeline.
     */
    public void stahniDostupnaGenresUzivatele(){
        progressBar.setVisibility(View.VISIBLE);
        povolenyGenresIds.clear();
        povolenyGenresNazvy.clear();
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "getGenresIds")
                .addBodyParameter("jazyk", "" + Locale.getDefault().getDisplayLanguage())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONArray dostupneGenres = response.getJSONArray("genres");
                            nastavenoG1 = new boolean[dostupneGenres.length()];
                            nastavenoG2 = new boolean[dostupneGenres.length()];
                            nastavenoG3 = new boolean[dostupneGenres.length()];
                            for (int i = 0; i < dostupneGenres.length(); i++) {
                                JSONObject genre = dostupneGenres.getJSONObject(i);
                                povolenyGenresIds.add(genre.getString("kod"));
                                povolenyGenresNazvy.add(genre.getString("name"));
                                nastavenoG1[i] = true;
                                nastavenoG2[i] = true;
                                nastavenoG3[i] = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs even when the reply failed to parse, so the timeline is drawn
                        // with whatever entries were read.
                        stahniJakVypadaCasovac();
                    }

                    @Override
                    public void onError(ANError error) {
                        hlaska(getString(R.string.problem_internet), AppMsg.STYLE_ALERT);
                        progressBar.setVisibility(View.GONE);
                        pridejButtonNaObnoveni();
                    }
                });
    }

    /**
     * Looks up a Wi-Fi name stored for this mail. When the reply's "r" is non-empty it fills the
     * field, which fires the watcher and so sends a checkNewMac request. A missing "r" or a
     * network error leaves the field as it is.
     */
    public void koukniJestliJeMacJiznastaven(){
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "getMacOfVenue")
                .addBodyParameter("mail", mujMail)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String odpoved="";
                        try {
                            odpoved = response.getString("r");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(odpoved != null && !odpoved.equals(""))
                            wifiname.setText(odpoved);
                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    /**
     * The confirm button is enabled only when the server answers "ok": true for the current field
     * text. Any other answer disables it, and a network error keeps its last state.
     */
    public void kontrolaMac(){
        AndroidNetworking.post(mojePref.getString("api_endpoint_stage", "") + "checkNewMac")
                .addBodyParameter("mail", mujMail)
                .addBodyParameter("mac", wifiname.getText().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean ok = response.optBoolean("ok", false);
                        if(ok)
                            okNeboDokoncit.setEnabled(true);
                        else
                            okNeboDokoncit.setEnabled(false);
                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    /**
     * Refresh icon shown after a failed load. Tapping it restarts from the radio request, which
     * chains to the genre request again, and removes the icon. Nothing is added while the activity
     * is finishing.
     */
    public void pridejButtonNaObnoveni(){
        if(isFinishing())
            return;
        ImageView bublina = new ImageView(this);
        bublina.setImageResource(R.drawable.ic_refresh);
        bublina.setClickable(true);
        bublina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stahniDostupnaRadia();
                rel.removeView(bublina);
            }
        });
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bublina.setLayoutParams(rp);
        rel.addView(bublina);
    }

    /**
     * Shows a sticky message that stays until tapped, and tapping dismisses all queued messages.
     * Nothing is shown once the activity is finishing, because network callbacks can arrive after
     * it closes.
     */
    public void hlaska(String text, AppMsg.Style styl){
        if(isFinishing())
            return;
        AppMsg appMsg = AppMsg.makeText(this, text, styl,R.layout.appmsg_sticky_layout);
        appMsg.getView().setOnClickListener(new CancelAppMsg(appMsg));
        appMsg.show();
    }

    /**
     * Pixel positions depend on the screen width, so after a rotation both boundaries are
     * recomputed from the stored times in casy, not carried over as pixels. Before the lists have
     * loaded there are no times yet: the boundaries go back to the thirds of the new width, and
     * the load draws the timeline.
     */
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The width must be updated first, because vratPixel scales the stored times by the new
        // width.
        nahodPoOtoceni();
        if(casy[0]==null){
            poziceJedna = width/3;
            poziceDva = 2*width/3;
            return;
        }
        // The left margin is added back because vratPixel returns an offset from it.
        poziceJedna = vratPixel(casy[0],true)+marginOkrajLevy;
        poziceDva = vratPixel(casy[1],false)+marginOkrajLevy;
        stahniJakVypadaCasovac();
    }

    /**
     * Reads the display size and tries to fit seven rows of bar margin plus bar height into the
     * usable height, shrinking both dp values when they fall short by up to 20 pixels per row. It
     * then sets marginHorniHlavni and sedmina.
     */
    public void nahodPoOtoceni(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // Example at density 2: each row needs vratPixely(25 + 40) = 130 pixels, so seven rows
        // need 910. With 840 usable pixels the shortfall is 70, or 10 per row.
        if(vratPixely(marginHlavniHorniHodnota+vyskaObdelnikaHodnota)*7>height-heightActionBar-getStatusBarHeight()){
            int prebytek = (vratPixely(marginHlavniHorniHodnota+vyskaObdelnikaHodnota)*7-(height-heightActionBar-getStatusBarHeight()))/7;
            // A shortfall of more than 20 pixels per row only shows a warning and returns.
            // marginHorniHlavni and sedmina then keep their old values, which are 0 on the first
            // call.
            if(prebytek>20){
                hlaska(getString(R.string.hlaska_maly_display), AppMsg.STYLE_CONFIRM);
                return;
            }
            else{
                // The per-row shortfall in dp is split 2 to 5 between margin and bar. 10 pixels at
                // density 2 is 5 dp, so the margin loses 1.43 and the bar 3.57, truncated to 23
                // and 36. The reduced values stay in the fields, and the next call starts from
                // them.
                marginHlavniHorniHodnota-=((prebytek/scale)/7*2);
                vyskaObdelnikaHodnota-=((prebytek/scale)/7*5);
            }
        }
        marginHorniHlavni = vratPixely(marginHlavniHorniHodnota);
        sedmina = (height-heightActionBar-getStatusBarHeight()) / 7;
    }
}
