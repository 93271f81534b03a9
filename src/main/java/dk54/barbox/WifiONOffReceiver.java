/*
 * On each broadcast, reads the connected Wi-Fi SSID and posts it to "isItBar" under the base URL
 * stored in the "api_endpoint" preference. The reply is recorded in default SharedPreferences: the
 * bar's login mail and password, "jsemPravePripojen", and flags for the welcome alert and for
 * moving straight from one bar to another. When "jsemAdmin" is "ANO" and the SSID is readable, no
 * request is made. Otherwise an unreadable SSID, a failed request or a "nenibar" reply resets a
 * non-admin login to "zadnybar". onReceive stores the context in contextLocal before calling
 * jeToBar, and the asynchronous handlers read it later.
 */
package dk54.barbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dk54.lib.TLSSocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiONOffReceiver extends BroadcastReceiver
{


/**
 * Set by onReceive and read by jeToBar and its response handlers, which run after onReceive has
 * returned.
 */
Context contextLocal;


@Override
public void onReceive(Context context, Intent intent)
{

    contextLocal = context;
    KeyStore keyStore = null;
    TLSSocketFactory tlsSocketFactory = null;
    try
    {
        // Loading with a null stream gives an empty key store for TLSSocketFactory; if any listed
        // exception occurs, the trace is printed and the factory stays null.
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        tlsSocketFactory = new TLSSocketFactory(keyStore);
    }
    catch (KeyStoreException e)
    {
        e.printStackTrace();
    }
    catch (UnrecoverableKeyException e)
    {
        e.printStackTrace();
    }
    catch (NoSuchAlgorithmException e)
    {
        e.printStackTrace();
    }
    catch (KeyManagementException e)
    {
        e.printStackTrace();
    }
    catch (java.security.cert.CertificateException e)
    {
        e.printStackTrace();
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
    // The client is static, so this replaces the factory for every later request from any receiver
    // instance.
    client.setSSLSocketFactory(tlsSocketFactory);


    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);


    // Stays empty when Wi-Fi is off, and the empty SSID is still sent to the server.
    String ssidPripojeni = "";
    if (wifiManager.isWifiEnabled())
    { // Wi-Fi adapter is ON
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // Use the SSID only when connected to a network and it is longer than its surrounding quotes
        if (wifiInfo.getNetworkId() == -1 || wifiInfo == null || wifiInfo.getSSID() == null || wifiInfo.getSSID().length() <= 2)
        {
            // A network id of -1 means no network is associated; an SSID of just two quote
            // characters also lands here.
            ssidPripojeni = "";
        }
        else
        {
            // Keeps the surrounding quotes; jeToBar strips them.
            ssidPripojeni = wifiInfo.getSSID();
        }
    }

    jeToBar(ssidPripojeni);
}


private static AsyncHttpClient client = new AsyncHttpClient();

public void jeToBar(String ssid)
{

    // Android reports "<unknown ssid>" when the SSID cannot be read; that case goes to the reset
    // branch below without any request.
    if (!ssid.equals("<unknown ssid>"))
    {
        // Strips the quotes around the SSID, so a network shown with quotes as Bar is sent as
        // plain Bar.
        ssid = ssid.replace("\"", "");

        SharedPreferences prefsNastaveni = PreferenceManager.getDefaultSharedPreferences(contextLocal);
        // Admins return before any request, so nothing is written for them when the SSID is
        // readable.
        if (prefsNastaveni.getString("jsemAdmin", "NE").equals("ANO"))
        {
            return;
        }

        final RequestParams requestParams = new RequestParams();
        // The SSID travels under the "mac" key, with "a" as the platform.
        requestParams.put("mac", ssid);
        requestParams.put("platform", "a");

        // With no "api_endpoint" stored, the URL is just "isItBar"; the handler runs later, on the
        // response.
        client.post(prefsNastaveni.getString("api_endpoint", "") + "isItBar", requestParams, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {

                Log.e("receiver", "isItBar response received");
                String mail = null;
                String heslo = null;
                try
                {
                    // If "mail" is absent, both values stay null and nothing is written. If only
                    // "heslo" is absent, a "nenibar" reply still resets the login, but no bar
                    // login is stored.
                    mail = response.getString("mail");
                    heslo = response.getString("heslo");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (mail == null)
                {

                }
                else
                {
                    // "nenibar" resets a non-admin login to "zadnybar" yet still marks
                    // jsemPravePripojen true.
                    if (mail.equals("nenibar"))
                    {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextLocal);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (prefs.getString("jsemAdmin", "NE").equals("NE"))
                        {
                            editor.putString("prihlaseniMail", "zadnybar");

                            editor.putString("prihlaseniHeslo", "zadnybar");
                            editor.putBoolean("vyskocilUvitaciAlert", false);
                        }

                        editor.putBoolean("jsemPravePripojen", true);
                        editor.commit();
                        Log.e("WIFI", "zadna wifi");
                    }
                    else
                    {
                        Log.e("WIFI", "zeptani wifi je to wifi");
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextLocal);
                        if (mail != null && heslo != null)
                        {
                            SharedPreferences.Editor editor = prefs.edit();

                            editor.putBoolean("jsemPravePripojen", true);
                            // A stored mail of "zadnybar", no stored mail, or the same mail as the
                            // reply just stores the login. A stored "a@x" with a reply of "b@y"
                            // also sets preselJsemPrimoZBarBoxuDoBarBoxu.
                            if (prefs.getString("prihlaseniMail", "zadnybar").equals("zadnybar") || prefs.getString("prihlaseniMail", "zadnybar").equals(mail))
                            {
                                // no bar stored yet, or already logged into this bar
                                if (prefs.getString("jsemAdmin", "NE").equals("NE"))
                                {
                                    editor.putString("prihlaseniMail", mail);
                                    editor.putString("prihlaseniHeslo", heslo);
                                }
                            }
                            else
                            {
                                // switched directly from another bar to this one
                                if (prefs.getString("jsemAdmin", "NE").equals("NE"))
                                {
                                    editor.putBoolean("preselJsemPrimoZBarBoxuDoBarBoxu", true);
                                    editor.putString("prihlaseniMail", mail);
                                    editor.putString("prihlaseniHeslo", heslo);
                                }
                            }
                            // commit writes synchronously, so the values are in place when the
                            // handler returns.
                            editor.commit();
                        }
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response)
            {
                // A failed request is handled like no bar: the non-admin login is reset and
                // jsemPravePripojen is set false.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextLocal);
                SharedPreferences.Editor editor = prefs.edit();
                if (prefs.getString("jsemAdmin", "NE").equals("NE"))
                {
                    editor.putString("prihlaseniMail", "zadnybar");
                    editor.putString("prihlaseniHeslo", "zadnybar");
                    editor.putBoolean("vyskocilUvitaciAlert", false);
                }

                editor.putBoolean("jsemPravePripojen", false);
                editor.commit();
                // Reads back the value just committed, which is "zadnybar" for non-admins.
                Log.e("WIFI", "zadna wifi fail" + prefs.getString("prihlaseniMail", "xx"));
            }
        });


    }
    else
    {
        // Same reset as a failed request, for the unreadable-SSID case; admins keep their login
        // but still get jsemPravePripojen false.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextLocal);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getString("jsemAdmin", "NE").equals("NE"))
        {
            editor.putString("prihlaseniMail", "zadnybar");
            editor.putString("prihlaseniHeslo", "zadnybar");
            editor.putBoolean("vyskocilUvitaciAlert", false);
        }

        editor.putBoolean("jsemPravePripojen", false);
        editor.commit();
        Log.e("WIFI", "zadna wifi unknown");
    }
}


}
