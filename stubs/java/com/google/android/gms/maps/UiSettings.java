// Stand-in for Google Maps (Play services): the map's controls.
package com.google.android.gms.maps;

public class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
