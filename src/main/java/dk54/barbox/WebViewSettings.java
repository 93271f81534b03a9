/*
 * Opens one web page inside a WebView, chosen from intent extras. When "chciZadatKartu" is true it
 * opens a card-entry page with the user's mail in the query. One special "mujMail" value opens a
 * partner site, and any other value sends a POST login carrying the form-encoded mail and
 * password. Every path installs Callback before loading, and Up and back leave with the reverse
 * slide animation.
 */
package dk54.barbox;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewSettings extends AppCompatActivity
{
/**
 * Assigned in onCreate before gotoPage, which needs it set.
 */
WebView webView;

@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view_settings);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    overridePendingTransition(R.animator.leftright, R.animator.rightleft);

    webView = (WebView) findViewById(R.id.webview);
    gotoPage();
}


@SuppressLint("SetJavaScriptEnabled")
private void gotoPage() {
    WebSettings webSettings = webView.getSettings();
    webSettings.setBuiltInZoomControls(true);
    webSettings.setJavaScriptEnabled(true);
    // getBoolean yields false when the key is absent, so a missing flag falls through to the login
    // branches.
    if (getIntent().getExtras().getBoolean("chciZadatKartu")) {
        getSupportActionBar().setTitle(getString(R.string.webview_title_jager_zadat_kartu));
        webView.setWebViewClient(new Callback());
        String url = "https://venue.example/newdesign/playlistyNovy.php?mailBB=" + Uri.encode(getIntent().getExtras().getString("mujMail"), "@") + "&zeme=CZ&android=ANO";
        webView.loadUrl(url);
    } else {
        String mailBB = getIntent().getExtras().getString("mujMail");
        String pass = getIntent().getExtras().getString("mojeHeslo");
        // "mujMail" must be present; a null here throws.
        if (mailBB.equals("jagermeister")) {
            getSupportActionBar().setTitle("Partner");
            webView.setWebViewClient(new Callback());
            webView.loadUrl("https://partner.venue.example");
        } else {
            // Starts empty, so an empty body is posted if encoding fails. UTF-8 support is
            // guaranteed by Java, so the catch does not run.
            byte[] post = new byte[0];
            try {
                // Form-encode the credentials so special characters cannot break the request body
                String postData = "compName=" + URLEncoder.encode(mailBB, "UTF-8") + "&compPass=" + URLEncoder.encode(String.valueOf(pass), "UTF-8");
                post = postData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webView.setWebViewClient(new Callback());
            webView.postUrl("https://www.venue.example/prihlaseni.php", post);
        }
    }
}

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{

    switch (item.getItemId())
    {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:

            onBackPressed();
            break;

    }
    return true;
}


//OnBackPressed-button.
@Override
public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.animator.backrightleft, R.animator.backleftright);
}

// Keeps all navigation inside the WebView
private class Callback extends WebViewClient
{
    /**
     * Returning false lets the WebView load each requested URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return (false);
    }
}
}
