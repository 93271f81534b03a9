/*
 * Shows one task. onCreate fills a title and description from intent extras and asks the map
 * fragment for its map. When the map arrives, onMapReady stores it, attaches the info-window
 * listener and calls mapisready, which sets the location layer, drops a marker at the "lat"/"lng"
 * extras and moves the camera. Tapping that marker's info window asks mojePoloha for the last
 * cached device fix and opens a directions URL from there to the task, or shows a sticky message
 * when there is no fix. The Up button, the back key and okButtonTapped all leave through
 * onBackPressed.
 */
package dk54.barbox;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class UkolDetail extends AppCompatActivity
{

/**
 * Null until the map-ready callback assigns it; initilizeMap relies on that null to request the
 * map only once.
 */
private GoogleMap map;
/**
 * Built in onCreate and read when the map-ready callback fires, so it must be assigned by then for
 * info-window taps to do anything.
 */
private GoogleMap.OnInfoWindowClickListener navigace;

@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ukol_detail);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setBackgroundResource(R.drawable.pozadi_hlavni);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    // Entry slide animation; onBackPressed plays the matching reverse pair.
    overridePendingTransition(R.animator.leftright,R.animator.rightleft);
    TextView tv = (TextView) findViewById(R.id.ukolPopis);
    TextView tvN = (TextView) findViewById(R.id.ukolNadpis);
    // The launching intent must carry extras; getExtras() returns null otherwise, and these calls
    // throw before the map is requested.
    tv.setText(getIntent().getExtras().getString("popis"));
    tvN.setText(getIntent().getExtras().getString("title"));
    // A missing or wrong-typed map fragment throws here; the trace is printed and the screen stays
    // usable without a map.
    try
    {
        // Loading map
        initilizeMap();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    Log.e("pozice", getIntent().getExtras().getString("lat"));

    {

        navigace = new GoogleMap.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick(Marker marker)
            {

                Location mojePoloha = mojePoloha();
                if (mojePoloha != null)
                {
                    // saddr is the device fix and daddr is the raw "lat"/"lng" extra strings. A
                    // fix at 50.08, 14.42 with extras "49.19" and "16.61" gives
                    // saddr=50.08,14.42&daddr=49.19,16.61, and ACTION_VIEW lets the system pick a
                    // handler for it.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?f=a&" + "saddr=" + mojePoloha.getLatitude() + "," + mojePoloha.getLongitude() + "&daddr=" + getIntent().getExtras().getString("lat") + "," + getIntent().getExtras().getString("lng")));
                    startActivity(myIntent);
                }
                else
                {
                    hlaska(getString(R.string.no_location), AppMsg.STYLE_CONFIRM);
                }

            }
        };

    }
}

/**
 * Nothing is inflated, so the action bar carries only the Up button.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu)
{
    return true;
}


public void hlaska(String text, AppMsg.Style style)
{
    // Nothing is shown while the activity is closing, so no message is attached to a window on its
    // way out.
    if (!isFinishing())
    {
        final AppMsg hlaska = AppMsg.makeText(this, text, style, R.layout.appmsg_sticky_layout);
        hlaska.getView().setOnClickListener(new CancelAppMsg(hlaska));
        hlaska.show();
    }
}

/**
 * Keeps the message it was built with, but onClick cancels every queued or visible AppMsg, not
 * only that one.
 */
static class CancelAppMsg implements View.OnClickListener
{
    private final AppMsg mAppMsg;
    CancelAppMsg(AppMsg appMsg)
    {
        mAppMsg = appMsg;
    }
    public void onClick(View v)
    {
        AppMsg.cancelAll();
    }
}
/**
 * Sets up the map once it is ready: location layer, marker at the task position and camera.
 */

public void mapisready()
{
    // The my-location layer needs fine or coarse permission; with neither granted it is switched
    // off rather than enabled.
    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
    {
        map.setMyLocationEnabled(false);
    }
    else
    {
        map.setMyLocationEnabled(true);
    }
    map.getUiSettings().setMapToolbarEnabled(false);

    // The extras arrive as strings; a missing or non-numeric value throws here, and float keeps
    // only about seven significant digits of each coordinate.
    float lat = Float.parseFloat(getIntent().getExtras().getString("lat"));
    float lng = Float.parseFloat(getIntent().getExtras().getString("lng"));
    Log.e("pozice", lat + "");
    Log.e("pozice", lng + "");
    // check if map is created successfully or not
    if (map == null)
    {
        if (!isFinishing())
        {
            AppMsg.makeText(this, "Sorry! unable to create map", AppMsg.STYLE_ALERT).show();
        }
    }
    else
    {
        Log.e("pozice", "jsem tady");
        LatLng barBoxPozice = new LatLng(lat, lng);
        // A title is needed for the info window to open on tap, and clicks on that window go to
        // navigace.
        map.addMarker(new MarkerOptions().title("Navigate").position(barBoxPozice).rotation(0));

        // moveCamera centres on the task at once, then animateCamera zooms to level 10 around that
        // centre.
        CameraUpdate center = CameraUpdateFactory.newLatLng(barBoxPozice);
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(10);
        try
        {
            map.moveCamera(center);
            map.animateCamera(zoom);
        }
        catch (IllegalStateException e)
        {
            Log.e("pozice", "chyba" + e);
        }
    }
}


@Override
public boolean onOptionsItemSelected(MenuItem item)
{

    // Only Up is handled; any other item is still reported as consumed by returning true.
    switch (item.getItemId())
    {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:

            onBackPressed();
            break;

    }
    return true;
}


/**
 * Returns the last cached fix, or null when there is no LocationManager, permission is missing on
 * API 23+, both providers are off or nothing is cached. GPS is read on API 23+ only with fine
 * permission; a cached network fix replaces the GPS one.
 */
public Location mojePoloha()
{
    Location nejnovejsiPoloha = null;
    LocationManager locationManager = (LocationManager) UkolDetail.this.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager != null)
    {
        // Below API 23 location permissions are granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= 23)
        {

            if (UkolDetail.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || UkolDetail.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {

                if (UkolDetail.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    nejnovejsiPoloha = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                {
                    Location sitova = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (sitova != null) nejnovejsiPoloha = sitova;
                }

            }

        }
        else
        {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                nejnovejsiPoloha = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                Location sitova = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (sitova != null) nejnovejsiPoloha = sitova;
            }
        }

    }

    return nejnovejsiPoloha;
}


//OnBackPressed-button.
@Override
public void onBackPressed()
{
    super.onBackPressed();
    overridePendingTransition(R.animator.backrightleft,R.animator.backleftright);
}

/**
 * Its single View parameter fits the android:onClick layout attribute; it leaves the same way the
 * back key does.
 */
public void okButtonTapped(View view) {
    onBackPressed();
}


private void initilizeMap()
{
    // Requests the map only while none is stored; the fragment delivers it asynchronously on the
    // main thread.
    if (map == null) {
        ((MapFragment) getFragmentManager().findFragmentById(R.id.mapaUkol)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setOnInfoWindowClickListener(navigace);
                mapisready();
            }
        });
    }
}
}
