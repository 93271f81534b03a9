// Stand-in for Google Maps (Play services): a map drawn nowhere. It keeps its markers (getMarkers())
// and camera; after each camera move its camera listener hears the new position on the main looper.
// performInfoWindowClick stands for the user's tap on a marker's info window.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the camera at once: animateCamera only calls moveCamera, where the library animates over
 * time, and setMyLocationEnabled only stores its flag, where the library needs location permission
 * first.
 */
public class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(marker);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null)
            target = update.target;
        if (update.zoom != null)
            zoom = update.zoom;
        final CameraPosition position = new CameraPosition(target, zoom);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (cameraChangeListener != null)
                    cameraChangeListener.onCameraChange(position);
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
